/*
 * Dagger MembersInjector that sets StartupDataService's two package-private @Inject fields. It
 * keeps one provider per field. injectMembers calls get() on each provider and assigns dataManager
 * before mBus. The public static methods set a single field on a given instance. It has to stay in
 * StartupDataService's package, because it writes those fields directly and they can't become
 * private.
 */
package com.teldelor.exceed.data.remote.service;

import com.teldelor.exceed.data.DataManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartupDataService_MembersInjector implements MembersInjector<StartupDataService> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Bus> mBusProvider;

  public StartupDataService_MembersInjector(
      Provider<DataManager> dataManagerProvider, Provider<Bus> mBusProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.mBusProvider = mBusProvider;
  }

  public static MembersInjector<StartupDataService> create(
      Provider<DataManager> dataManagerProvider, Provider<Bus> mBusProvider) {
    return new StartupDataService_MembersInjector(dataManagerProvider, mBusProvider);
  }

  @Override
  public void injectMembers(StartupDataService instance) {
    injectDataManager(instance, dataManagerProvider.get());
    injectMBus(instance, mBusProvider.get());
  }

  public static void injectDataManager(StartupDataService instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectMBus(StartupDataService instance, Bus mBus) {
    instance.mBus = mBus;
  }
}
