/*
 * Dagger members injector that fills MoreMenuFragment's dataManager field. It takes the value from
 * its provider on every injectMembers call.
 */
package com.teldelor.exceed.ui.main.more;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link MoreMenuFragment}.
 */
public final class MoreMenuFragment_MembersInjector implements MembersInjector<MoreMenuFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public MoreMenuFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<MoreMenuFragment> create(Provider<DataManager> dataManagerProvider) {
    return new MoreMenuFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(MoreMenuFragment instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  /**
   * Static so the field can be set directly with any DataManager, without building an injector or
   * a provider.
   */
  public static void injectDataManager(MoreMenuFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
