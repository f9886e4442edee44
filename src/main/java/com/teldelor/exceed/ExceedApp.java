/*
 * On create, the application starts crash reporting and analytics, plants a logging tree,
 * publishes itself as a static singleton and opens the Room database that database() exposes.
 * get() returns null until onCreate assigns the instance, and that happens only after initFabric
 * and Timber.plant. database() needs both the instance and the finished build. The dependency
 * graph is built lazily by getComponent and then reused.
 */
package com.teldelor.exceed;

import android.arch.persistence.room.Room;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.teldelor.exceed.injection.component.ApplicationComponent;
import com.teldelor.exceed.injection.component.DaggerApplicationComponent;
import com.teldelor.exceed.injection.module.ApplicationModule;
import com.teldelor.exceed.utils.CrashlyticsTree;
import com.torleren.app.data.local.ExceedRoomDatabase;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

/**
 * Main application class.
 */
public class ExceedApp extends MultiDexApplication {

    ExceedRoomDatabase database = null;

    private static ExceedApp instance;

    public static ExceedRoomDatabase database() {
        return ExceedApp.get().database;
    }

    public static ExceedApp get() {
        return instance;
    }

    @Override public void onCreate() {
        super.onCreate();
        initFabric();
        Timber.plant(new CrashlyticsTree());
        instance = this;

        // Schema changes without a migration drop and rebuild the "exceedlms" tables, losing
        // stored rows. Queries are also allowed on the main thread.
        database = Room.databaseBuilder(this, ExceedRoomDatabase.class, "exceedlms")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();


    }

    private void initFabric() {
        Fabric.Builder builder = new Fabric.Builder(this);
        builder.kits(new Crashlytics(), new Answers());
        builder.appIdentifier("com.teldelor.exceed");
        Fabric.with(builder.build());
    }

    private ApplicationComponent mApplicationComponent;

    public ApplicationComponent getComponent() {
        // Built on the first call; every later call returns that same component.
        if (mApplicationComponent == null) {
            mApplicationComponent = DaggerApplicationComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
        return mApplicationComponent;
    }
}
