/*
 * Dagger members injector that writes FcmService's bus field. injectMembers asks the provider for
 * a Bus on each call, and the static injectBus lets a generated component set the field with a bus
 * it already holds.
 */
package com.teldelor.exceed.fcm;

import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FcmService_MembersInjector implements MembersInjector<FcmService> {
  private final Provider<Bus> busProvider;

  public FcmService_MembersInjector(Provider<Bus> busProvider) {
    this.busProvider = busProvider;
  }

  public static MembersInjector<FcmService> create(Provider<Bus> busProvider) {
    return new FcmService_MembersInjector(busProvider);
  }

  @Override
  public void injectMembers(FcmService instance) {
    injectBus(instance, busProvider.get());
  }

  public static void injectBus(FcmService instance, Bus bus) {
    instance.bus = bus;
  }
}
