package com.teldelor.exceed.injection.module;

import android.app.Activity;
import android.content.Context;

import com.teldelor.exceed.injection.ActivityContext;

import dagger.Module;
import dagger.Provides;

/**
 * Activity-bound objects for ActivityComponent. Its Context is qualified with @ActivityContext so it
 * stays apart from the application Context.
 */
@Module
public class ActivityModule {

    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    Activity provideActivity() {
        return activity;
    }

    @Provides
    @ActivityContext
    Context provideContext() {
        return activity;
    }
}
