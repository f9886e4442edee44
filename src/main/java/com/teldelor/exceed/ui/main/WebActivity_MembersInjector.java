/*
 * Fills a WebActivity's inherited bus, dataManager and prefs fields by delegating to
 * BaseActivity_MembersInjector's static helpers, with one provider get per field on each
 * injectMembers call. Only these three BaseActivity fields are set here; nothing declared by
 * WebActivity itself is injected.
 */
package com.teldelor.exceed.ui.main;

import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.local.PrefsHelper;
import com.teldelor.exceed.ui.base.BaseActivity_MembersInjector;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebActivity_MembersInjector implements MembersInjector<WebActivity> {
  private final Provider<Bus> busProvider;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<PrefsHelper> prefsProvider;

  public WebActivity_MembersInjector(Provider<Bus> busProvider,
      Provider<DataManager> dataManagerProvider, Provider<PrefsHelper> prefsProvider) {
    this.busProvider = busProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<WebActivity> create(Provider<Bus> busProvider, Provider<DataManager> dataManagerProvider, Provider<PrefsHelper> prefsProvider) {
    return new WebActivity_MembersInjector(busProvider, dataManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(WebActivity instance) {
    // Same field order as BaseActivity_MembersInjector.injectMembers; each assignment is
    // independent of the others.
    BaseActivity_MembersInjector.injectBus(instance, busProvider.get());
    BaseActivity_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    BaseActivity_MembersInjector.injectPrefs(instance, prefsProvider.get());
  }
}
