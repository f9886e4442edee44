/*
 * Singleton Dagger root component built from ApplicationModule. Its inject methods fill fields in
 * the data manager, the offline workers, the remote services and both FCM services. The provision
 * methods expose the prefs helper, bus, application, context and data manager. Dependent
 * components such as ActivityComponent can reach only those five bindings.
 */
package com.teldelor.exceed.injection.component;

import android.app.Application;
import android.content.Context;

import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.local.PrefsHelper;
import com.teldelor.exceed.data.offline.DownloadWorker;
import com.teldelor.exceed.data.offline.SyncWorker;
import com.teldelor.exceed.data.remote.service.AuthService;
import com.teldelor.exceed.data.remote.service.DomainInfoService;
import com.teldelor.exceed.data.remote.service.StartupDataService;
import com.teldelor.exceed.fcm.FcmService;
import com.teldelor.exceed.fcm.FcmTokenSenderService;
import com.teldelor.exceed.injection.ApplicationContext;
import com.teldelor.exceed.injection.module.ApplicationModule;
import com.squareup.otto.Bus;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    void inject(DataManager dataManager);

    void inject(DownloadWorker downloadWorker);

    void inject(SyncWorker syncWorker);

    void inject(AuthService authService);

    void inject(DomainInfoService domainInfoService);

    void inject(StartupDataService startupDataService);

    void inject(FcmService fcmService);

    void inject(FcmTokenSenderService fcmTokenSenderService);

    PrefsHelper prefsHelper();

    Bus eventBus();

    Application application();

    /**
     * The Context is exposed under the ApplicationContext qualifier, so a dependent component must
     * ask for it with that qualifier.
     */
    @ApplicationContext
    Context context();

    DataManager dataManager();
}
