package com.teldelor.exceed.ui.main.history;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the fragment's DataManager field. The provider is queried on each injectMembers call, not
 * when the injector is built.
 */
public final class HistoryFilterDialogFragment_MembersInjector implements MembersInjector<HistoryFilterDialogFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public HistoryFilterDialogFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<HistoryFilterDialogFragment> create(Provider<DataManager> dataManagerProvider) {
    return new HistoryFilterDialogFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(HistoryFilterDialogFragment instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  /**
   * Assigns the field directly, so the fragment's dataManager must stay non-private.
   */
  public static void injectDataManager(HistoryFilterDialogFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
