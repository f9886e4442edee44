/*
 * Dagger member injector that fills the dataManager field of an existing SyncWorker. The provider
 * is stored at construction, and each injectMembers call asks it for a DataManager and passes that
 * to the static injectDataManager, which assigns the field directly.
 */
package com.teldelor.exceed.data.offline;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncWorker_MembersInjector implements MembersInjector<SyncWorker> {
  private final Provider<DataManager> dataManagerProvider;

  public SyncWorker_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<SyncWorker> create(Provider<DataManager> dataManagerProvider) {
    return new SyncWorker_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(SyncWorker instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectDataManager(SyncWorker instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
