/*
 * Builds a DataManager for Dagger from two providers, one for the preference store and one for the
 * API.
 */
package com.teldelor.exceed.data;

import com.teldelor.exceed.data.local.PrefsHelper;
import com.teldelor.exceed.data.remote.ExceedApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<PrefsHelper> prefsStoreProvider;
  private final Provider<ExceedApi> apiServiceProvider;

  public DataManager_Factory(
      Provider<PrefsHelper> prefsStoreProvider, Provider<ExceedApi> apiServiceProvider) {

    this.prefsStoreProvider = prefsStoreProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DataManager get() {
    // Each call pulls current values from both providers and constructs a new DataManager, so
    // whether instances are shared depends on how those providers scope their objects.
    return new DataManager(prefsStoreProvider.get(), apiServiceProvider.get());
  }

  public static DataManager_Factory create(
      Provider<PrefsHelper> prefsStoreProvider, Provider<ExceedApi> apiServiceProvider) {

    return new DataManager_Factory(prefsStoreProvider, apiServiceProvider);
  }
}
