/*
 * Dagger MembersInjector that sets AuthService's two package-private @Inject fields from
 * providers. injectMembers calls get() on each provider once per call and assigns dataManager
 * first, then mBus. The static inject methods set one field directly on a given instance. It sits
 * in the same package as AuthService because it writes those fields directly, so they can't become
 * private without breaking it.
 */
package com.teldelor.exceed.data.remote.service;

import com.teldelor.exceed.data.DataManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthService_MembersInjector implements MembersInjector<AuthService> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Bus> mBusProvider;

  public AuthService_MembersInjector(
      Provider<DataManager> dataManagerProvider, Provider<Bus> mBusProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.mBusProvider = mBusProvider;
  }

  public static MembersInjector<AuthService> create(
      Provider<DataManager> dataManagerProvider, Provider<Bus> mBusProvider) {
    return new AuthService_MembersInjector(dataManagerProvider, mBusProvider);
  }

  @Override
  public void injectMembers(AuthService instance) {
    injectDataManager(instance, dataManagerProvider.get());
    injectMBus(instance, mBusProvider.get());
  }

  public static void injectDataManager(AuthService instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectMBus(AuthService instance, Bus mBus) {
    instance.mBus = mBus;
  }
}
