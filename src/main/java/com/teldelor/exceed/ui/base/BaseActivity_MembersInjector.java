/*
 * Fills the bus, dataManager and prefs fields of a BaseActivity from three providers.
 * injectMembers takes one value from each provider per call and assigns it through the static
 * helpers, which WebActivity_MembersInjector also calls directly to fill the same inherited
 * fields. Because the fields are assigned from this class, they cannot be private.
 */
package com.teldelor.exceed.ui.base;

import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.local.PrefsHelper;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<Bus> busProvider;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<PrefsHelper> prefsProvider;

  public BaseActivity_MembersInjector(Provider<Bus> busProvider,
      Provider<DataManager> dataManagerProvider, Provider<PrefsHelper> prefsProvider) {
    this.busProvider = busProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<Bus> busProvider, Provider<DataManager> dataManagerProvider, Provider<PrefsHelper> prefsProvider) {
    return new BaseActivity_MembersInjector(busProvider, dataManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectBus(instance, busProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectBus(BaseActivity instance, Bus bus) {
    instance.bus = bus;
  }

  public static void injectDataManager(BaseActivity instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectPrefs(BaseActivity instance, PrefsHelper prefs) {
    instance.prefs = prefs;
  }
}
