/*
 * Runtime-retained Dagger scope; ActivityComponent is annotated with it.
 */
package com.teldelor.exceed.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
