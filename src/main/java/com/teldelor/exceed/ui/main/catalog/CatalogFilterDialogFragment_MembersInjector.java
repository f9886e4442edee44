/*
 * Supplies the dataManager field of a CatalogFilterDialogFragment. The constructor and create only
 * keep the Provider, and each injectMembers call asks it for a DataManager and passes that to the
 * static setter.
 */
package com.teldelor.exceed.ui.main.catalog;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CatalogFilterDialogFragment_MembersInjector implements MembersInjector<CatalogFilterDialogFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public CatalogFilterDialogFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<CatalogFilterDialogFragment> create(Provider<DataManager> dataManagerProvider) {
    return new CatalogFilterDialogFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(CatalogFilterDialogFragment instance) {
    // A fresh get() runs for every instance injected, so whether instances share one DataManager
    // depends on the provider's scope.
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectDataManager(CatalogFilterDialogFragment instance, DataManager dataManager) {
    // Static so a DataManager already in hand can be set on a fragment without going through a
    // provider.
    instance.dataManager = dataManager;
  }
}
