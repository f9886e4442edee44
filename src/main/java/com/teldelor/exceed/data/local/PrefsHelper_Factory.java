/*
 * Lets Dagger create a PrefsHelper from a Context provider. Each get() call builds a new instance
 * with the Context the provider returns at that moment.
 */
package com.teldelor.exceed.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrefsHelper_Factory implements Factory<PrefsHelper> {
  private final Provider<Context> contextProvider;

  public PrefsHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefsHelper get() {
    return new PrefsHelper(contextProvider.get());
  }

  public static PrefsHelper_Factory create(Provider<Context> contextProvider) {
    return new PrefsHelper_Factory(contextProvider);
  }
}
