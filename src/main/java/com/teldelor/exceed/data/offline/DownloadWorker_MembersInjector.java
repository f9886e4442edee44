/*
 * Dagger member injector that fills the apiService field of an existing DownloadWorker. The
 * provider is stored at construction, and each injectMembers call asks it for an ExceedApi and
 * passes that to the static injectApiService, which assigns the field directly.
 */
package com.teldelor.exceed.data.offline;

import com.teldelor.exceed.data.remote.ExceedApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadWorker_MembersInjector implements MembersInjector<DownloadWorker> {
  private final Provider<ExceedApi> apiServiceProvider;

  public DownloadWorker_MembersInjector(Provider<ExceedApi> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<DownloadWorker> create(Provider<ExceedApi> apiServiceProvider) {
    return new DownloadWorker_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(DownloadWorker instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(DownloadWorker instance, ExceedApi apiService) {
    instance.apiService = apiService;
  }
}
