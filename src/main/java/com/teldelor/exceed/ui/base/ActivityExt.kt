/*
 * Adds an extension that builds a Dagger activity component for any Activity, joining an
 * ActivityModule for it to the app-wide component.
 */
package com.teldelor.exceed.ui.base

import android.app.Activity

import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.injection.component.ActivityComponent
import com.teldelor.exceed.injection.component.DaggerActivityComponent
import com.teldelor.exceed.injection.module.ActivityModule

/**
 * Each call builds a new component, because nothing here caches the result.
 */
fun Activity.activityComponent(): ActivityComponent = DaggerActivityComponent.builder()
        .activityModule(ActivityModule(this))
        .applicationComponent(ExceedApp.get().component)
        .build()
