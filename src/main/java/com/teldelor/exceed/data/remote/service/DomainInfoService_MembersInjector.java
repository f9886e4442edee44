/*
 * Dagger MembersInjector that fills DomainInfoService's package-private @Inject fields. The
 * constructor keeps a provider for each field; injectMembers calls get() on both and assigns
 * dataManager first, then bus. The static setters write one field on a given instance. It must
 * stay in DomainInfoService's package, since it writes those fields directly and they can't be
 * made private.
 */
package com.teldelor.exceed.data.remote.service;

import com.teldelor.exceed.data.DataManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DomainInfoService_MembersInjector implements MembersInjector<DomainInfoService> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Bus> busProvider;

  public DomainInfoService_MembersInjector(
      Provider<DataManager> dataManagerProvider, Provider<Bus> busProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.busProvider = busProvider;
  }

  public static MembersInjector<DomainInfoService> create(
      Provider<DataManager> dataManagerProvider, Provider<Bus> busProvider) {
    return new DomainInfoService_MembersInjector(dataManagerProvider, busProvider);
  }

  @Override
  public void injectMembers(DomainInfoService instance) {
    injectDataManager(instance, dataManagerProvider.get());
    injectBus(instance, busProvider.get());
  }

  public static void injectDataManager(DomainInfoService instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectBus(DomainInfoService instance, Bus bus) {
    instance.bus = bus;
  }
}
