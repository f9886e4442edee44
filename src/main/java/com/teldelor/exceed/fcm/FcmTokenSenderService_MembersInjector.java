/*
 * Dagger members injector that writes FcmTokenSenderService's dataManager field. injectMembers
 * asks the provider for a DataManager each time it runs. The static injectDataManager lets a
 * component set the field directly with an instance it already has. The field must be set before
 * onHandleIntent reads it.
 */
package com.teldelor.exceed.fcm;

import com.teldelor.exceed.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FcmTokenSenderService_MembersInjector implements MembersInjector<FcmTokenSenderService> {
  private final Provider<DataManager> dataManagerProvider;

  public FcmTokenSenderService_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<FcmTokenSenderService> create(
      Provider<DataManager> dataManagerProvider) {
    return new FcmTokenSenderService_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(FcmTokenSenderService instance) {
    injectDataManager(instance, dataManagerProvider.get());
  }

  public static void injectDataManager(FcmTokenSenderService instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }
}
