/*
 * Dagger members injector for MoreActivity. Each injection pulls a fresh value from each of its
 * three providers (Bus, DataManager, PrefsHelper) and hands them to BaseActivity_MembersInjector's
 * static inject methods, so the fields are filled by the base-activity injection code.
 */
package com.teldelor.exceed.ui.main.more;

import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.local.PrefsHelper;
import com.teldelor.exceed.ui.base.BaseActivity_MembersInjector;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link MoreActivity}.
 */
public final class MoreActivity_MembersInjector implements MembersInjector<MoreActivity> {
  private final Provider<Bus> busProvider;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<PrefsHelper> prefsProvider;

  public MoreActivity_MembersInjector(Provider<Bus> busProvider,
      Provider<DataManager> dataManagerProvider, Provider<PrefsHelper> prefsProvider) {
    this.busProvider = busProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<MoreActivity> create(Provider<Bus> busProvider,
      Provider<DataManager> dataManagerProvider, Provider<PrefsHelper> prefsProvider) {
    return new MoreActivity_MembersInjector(busProvider, dataManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(MoreActivity instance) {
    // Each get() runs once per injectMembers call, in the order bus, data manager, prefs. Any
    // scoping of the values is decided by the providers.
    BaseActivity_MembersInjector.injectBus(instance, busProvider.get());
    BaseActivity_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider.get());
  }
}
