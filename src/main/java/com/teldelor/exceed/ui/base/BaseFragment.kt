package com.teldelor.exceed.ui.base

import android.support.v4.app.Fragment

import com.teldelor.exceed.navigation.NavigationManager

import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the native (non-web) fragments hosted by a [BaseActivity]. It declares no injected
 * fields; subclasses inject their own through the activity component.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Subscriptions made by the fragment; cleared when it is destroyed.
     */
    var cp = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        cp.clear()
    }

    /**
     * The host activity's tab navigation, set up in its onPostCreate when the activity is
     * Navigable.
     */
    fun navHelper(): NavigationManager = (activity as BaseActivity).navHelper!!

    fun setProgressVisible(isVisible: Boolean) {
        (activity as? BaseActivity)?.setProgressVisible(isVisible)
    }

    fun setProgressVisible(isVisible: Boolean, isDialog: Boolean) {
        (activity as? BaseActivity)?.setProgressVisible(isVisible, isDialog)
    }
}
