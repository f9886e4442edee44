/*
 * Runtime-retained Dagger qualifier that separates bindings of the same type.
 */
package com.teldelor.exceed.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityContext {
}
