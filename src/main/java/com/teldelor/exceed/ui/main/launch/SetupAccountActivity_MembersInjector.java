/*
 * Injects a SetupAccountActivity through the three BaseActivity field setters. injectMembers takes
 * one Bus, one DataManager and one PrefsHelper from its providers and passes each to
 * BaseActivity_MembersInjector. The constructor and create only keep the providers, so nothing is
 * fetched before injectMembers runs.
 */
package com.teldelor.exceed.ui.main.launch;

import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.local.PrefsHelper;
import com.teldelor.exceed.ui.base.BaseActivity_MembersInjector;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetupAccountActivity_MembersInjector implements MembersInjector<SetupAccountActivity> {
  private final Provider<Bus> busProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<PrefsHelper> prefsProvider;

  public SetupAccountActivity_MembersInjector(
      Provider<Bus> busProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<PrefsHelper> prefsProvider) {
    this.busProvider = busProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<SetupAccountActivity> create(
      Provider<Bus> busProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<PrefsHelper> prefsProvider) {
    return new SetupAccountActivity_MembersInjector(busProvider, dataManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(SetupAccountActivity instance) {
    // Every injectMembers call asks each provider again, so whether instances are shared depends
    // on the providers' scope. Each setter assigns a separate inherited field, so their order has
    // no effect.
    BaseActivity_MembersInjector.injectBus(instance, busProvider.get());
    BaseActivity_MembersInjector.injectDataManager(
        instance, dataManagerProvider.get());
    BaseActivity_MembersInjector.injectPrefs(
        instance, prefsProvider.get());
  }
}
