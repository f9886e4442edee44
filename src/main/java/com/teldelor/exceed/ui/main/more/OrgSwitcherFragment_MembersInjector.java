/*
 * Dagger members injector for OrgSwitcherFragment. It calls its DataManager provider once per
 * injection and writes the result straight into the fragment's dataManager field.
 */
package com.teldelor.exceed.ui.main.more;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A {@link MembersInjector} for {@link OrgSwitcherFragment}.
 */
public final class OrgSwitcherFragment_MembersInjector
    implements MembersInjector<OrgSwitcherFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public OrgSwitcherFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<OrgSwitcherFragment> create(
      Provider<DataManager> dataManagerProvider) {
    return new OrgSwitcherFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(OrgSwitcherFragment instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  /**
   * Plain field assignment; a null dataManager is stored as given.
   */
  public static void injectDataManager(OrgSwitcherFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
