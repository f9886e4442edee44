package com.teldelor.exceed.injection.module;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teldelor.exceed.data.remote.ExceedApi;
import com.teldelor.exceed.injection.ApplicationContext;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the application-wide objects. Dagger calls these through the ApplicationModule_*Factory
 * classes; the component caches the API and the bus.
 */
@Module
public class ApplicationModule {
    protected final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    ExceedApi provideExceedApi() {
        return ExceedApi.Creator.INSTANCE.newExceedService();
    }

    /**
     * The services post from their worker threads while subscribers are activities, so an event
     * posted off the main thread is delivered on the main thread.
     */
    @Provides
    @Singleton
    Bus provideEventBus() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Bus() {
            @Override
            public void post(final Object event) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    super.post(event);
                } else {
                    mainHandler.post(() -> super.post(event));
                }
            }
        };
    }
}
