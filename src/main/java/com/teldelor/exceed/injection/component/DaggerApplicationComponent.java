/*
 * Builds the application-wide object graph from one ApplicationModule and hands out its objects,
 * either through accessor methods or by filling fields of services and workers passed to the
 * inject overloads. The Builder must be given a non-null module before build, which then runs
 * initialize once to wire factories into providers. The PrefsHelper, ExceedApi, DataManager and
 * Bus providers are wrapped in DoubleCheck, so each is created on first request and the same
 * instance is returned afterwards for the life of this component. Context and Application are
 * asked of the module anew on each call.
 */
package com.teldelor.exceed.injection.component;

import android.app.Application;
import android.content.Context;

import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.DataManager_Factory;
import com.teldelor.exceed.data.local.PrefsHelper;
import com.teldelor.exceed.data.local.PrefsHelper_Factory;
import com.teldelor.exceed.data.offline.DownloadWorker;
import com.teldelor.exceed.data.offline.DownloadWorker_MembersInjector;
import com.teldelor.exceed.data.offline.SyncWorker;
import com.teldelor.exceed.data.offline.SyncWorker_MembersInjector;
import com.teldelor.exceed.data.remote.ExceedApi;
import com.teldelor.exceed.data.remote.service.AuthService;
import com.teldelor.exceed.data.remote.service.AuthService_MembersInjector;
import com.teldelor.exceed.data.remote.service.DomainInfoService;
import com.teldelor.exceed.data.remote.service.DomainInfoService_MembersInjector;
import com.teldelor.exceed.data.remote.service.StartupDataService;
import com.teldelor.exceed.data.remote.service.StartupDataService_MembersInjector;
import com.teldelor.exceed.fcm.FcmService;
import com.teldelor.exceed.fcm.FcmService_MembersInjector;
import com.teldelor.exceed.fcm.FcmTokenSenderService;
import com.teldelor.exceed.fcm.FcmTokenSenderService_MembersInjector;
import com.teldelor.exceed.injection.module.ApplicationModule;
import com.teldelor.exceed.injection.module.ApplicationModule_ProvideApplicationFactory;
import com.teldelor.exceed.injection.module.ApplicationModule_ProvideContextFactory;
import com.teldelor.exceed.injection.module.ApplicationModule_ProvideEventBusFactory;
import com.teldelor.exceed.injection.module.ApplicationModule_ProvideExceedApiFactory;
import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Kept for context() and application(), which call the module directly instead of going through
   * a provider.
   */
  private ApplicationModule applicationModule;

  private Provider<PrefsHelper> prefsHelperProvider;

  private Provider<ExceedApi> provideExceedApiProvider;

  private Provider<DataManager> dataManagerProvider;

  /**
   * Not cached: each get asks the module again; PrefsHelper receives this provider, not a fixed
   * context.
   */
  private ApplicationModule_ProvideContextFactory provideContextProvider;

  private Provider<Bus> provideEventBusProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Providers are assigned in dependency order because each factory captures the provider object
    // passed to create; passing a field before it is assigned would capture null. Context comes
    // before PrefsHelper, and PrefsHelper and ExceedApi come before DataManager.
    this.provideContextProvider = ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.prefsHelperProvider =
        DoubleCheck.provider(
            PrefsHelper_Factory.create(provideContextProvider));

    this.provideExceedApiProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideExceedApiFactory.create(builder.applicationModule));

    // DataManager is built from the same cached PrefsHelper and ExceedApi providers that
    // prefsHelper() and the DownloadWorker injection use.
    this.dataManagerProvider =
        DoubleCheck.provider(
            DataManager_Factory.create(prefsHelperProvider, provideExceedApiProvider));

    this.provideEventBusProvider =
        DoubleCheck.provider(ApplicationModule_ProvideEventBusFactory.create(builder.applicationModule));

    // Stored last; only the proxy accessors below read it.
    this.applicationModule = builder.applicationModule;
  }

  @Override
  public void inject(DomainInfoService domainInfoService) {
    injectDomainInfoService(domainInfoService);
  }

  @Override
  public void inject(AuthService authService) {
    injectAuthService(authService);
  }

  @Override
  public void inject(DataManager dataManager) {}

  @Override
  public void inject(StartupDataService startupDataService) {
    injectStartupDataService(startupDataService);
  }

  @Override
  public void inject(FcmTokenSenderService fcmTokenSenderService) {
    injectFcmTokenSenderService(fcmTokenSenderService);
  }

  @Override
  public void inject(FcmService service) {
    injectFcmService(service);
  }

  @Override
  public void inject(DownloadWorker worker) {
    injectDownloadWorker(worker);
  }

  @Override
  public void inject(SyncWorker worker) {
    injectSyncWorker(worker);
  }

  @Override
  public Context context() {
    // Calls the module's provideContext on every call; nothing is cached here.
    return ApplicationModule_ProvideContextFactory.proxyProvideContext(applicationModule);
  }

  @Override
  public PrefsHelper prefsHelper() {
    return prefsHelperProvider.get();
  }

  @Override
  public DataManager dataManager() {
    return dataManagerProvider.get();
  }

  @Override
  public Application application() {
    return ApplicationModule_ProvideApplicationFactory.proxyProvideApplication(applicationModule);
  }

  @Override
  public Bus eventBus() {
    return provideEventBusProvider.get();
  }

  /**
   * Each inject helper pulls from the DoubleCheck providers, so every injected service and worker
   * gets the same DataManager and Bus, with the DataManager created by whichever call needs it
   * first.
   */
  private DomainInfoService injectDomainInfoService(DomainInfoService instance) {
    DomainInfoService_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    DomainInfoService_MembersInjector.injectBus(instance, provideEventBusProvider.get());
    return instance;
  }

  private AuthService injectAuthService(AuthService instance) {
    AuthService_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    AuthService_MembersInjector.injectMBus(instance, provideEventBusProvider.get());
    return instance;
  }

  private StartupDataService injectStartupDataService(StartupDataService instance) {
    StartupDataService_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    StartupDataService_MembersInjector.injectMBus(instance, provideEventBusProvider.get());
    return instance;
  }

  private FcmTokenSenderService injectFcmTokenSenderService(FcmTokenSenderService instance) {
    FcmTokenSenderService_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    return instance;
  }

  private FcmService injectFcmService(FcmService instance) {
    FcmService_MembersInjector.injectBus(instance, provideEventBusProvider.get());
    return instance;
  }

  /**
   * The worker receives the ExceedApi directly rather than the DataManager; it is the same cached
   * instance the DataManager factory is given.
   */
  private DownloadWorker injectDownloadWorker(DownloadWorker instance) {
    DownloadWorker_MembersInjector.injectApiService(instance, provideExceedApiProvider.get());
    return instance;
  }

  private SyncWorker injectSyncWorker(SyncWorker instance) {
    SyncWorker_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    return instance;
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // Fails fast when applicationModule(...) was never called, naming the module's class in the
      // message.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // checkNotNull throws NullPointerException for a null module, so the check in build only
      // catches a missing call.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
