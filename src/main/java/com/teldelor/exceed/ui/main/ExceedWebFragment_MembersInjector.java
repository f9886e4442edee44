/*
 * Sets the dataManager field of an ExceedWebFragment from a provider, taking one value per
 * injectMembers call; the static injectDataManager also lets callers set the field directly, which
 * requires it to be non-private.
 */
package com.teldelor.exceed.ui.main;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExceedWebFragment_MembersInjector implements MembersInjector<ExceedWebFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public ExceedWebFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<ExceedWebFragment> create(Provider<DataManager> dataManagerProvider) {
    return new ExceedWebFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(ExceedWebFragment instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectDataManager(ExceedWebFragment instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
