/*
 * Runtime-retained qualifier; ApplicationComponent uses it to mark its exposed Context.
 */
package com.teldelor.exceed.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplicationContext {
}
