/*
 * Base activity that builds its Dagger activity component on first use and injects itself during
 * onCreate. The component is kept in a field, so later callers reuse the same instance instead of
 * building another.
 */
package com.teldelor.exceed.ui.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.teldelor.exceed.ExceedApp
import com.teldelor.exceed.injection.component.ActivityComponent
import com.teldelor.exceed.injection.component.DaggerActivityComponent
import com.teldelor.exceed.injection.module.ActivityModule

abstract class InjectableActivity : AppCompatActivity() {

    var mActivityComponent: ActivityComponent? = null

    val activityComponent: ActivityComponent
        get() {
            // On first access the component is built and stored. Later reads return the stored
            // one.
            if (mActivityComponent == null) {
                mActivityComponent = DaggerActivityComponent.builder()
                        .activityModule(ActivityModule(this))
                        .applicationComponent(ExceedApp.get().component)
                        .build()
            }

            // The !! holds because the branch above assigns a non-null component whenever the
            // field was null.
            return mActivityComponent!!
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs only after super.onCreate has returned.
        activityComponent.inject(this)
    }

}
