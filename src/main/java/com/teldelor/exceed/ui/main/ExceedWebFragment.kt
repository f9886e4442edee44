/*
 * Connects a NeemanWebFragment to the app's session and navigation. It supplies the stored auth
 * token as the cookie, sends in-app links to native screens, and reacts to load errors.
 * Dependencies are injected in onCreate through a component built for the host activity, and the
 * starting url is saved then. Each error is first sent to analytics and the log. After that,
 * authentication failures log the user out, while timeouts and host lookup failures replace the
 * screen with ErrorActivity.
 */
package com.teldelor.exceed.ui.main

import android.os.Bundle
import android.webkit.WebViewClient

import com.teldelor.exceed.Config
import com.teldelor.exceed.data.AnalyticsManager
import com.teldelor.exceed.data.DataManager
import com.teldelor.exceed.navigation.NavigationManager
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.base.activityComponent
import com.teldelor.exceed.ui.main.launch.LauncherActivity
import com.teldelor.exceed.utils.UrlUtils
import com.teldelor.neeman.impl.NeemanWebFragment

import java.util.HashMap

import javax.inject.Inject

import timber.log.Timber

import unnamed.isExternalLink

/**
 * Used inside [WebActivity].
 */
open class ExceedWebFragment : NeemanWebFragment() {

    @Inject
    lateinit var dataManager: DataManager

    var originalUrl: String? = null
    protected var urlParams: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no activity, the safe call skips injection entirely.
        activity?.activityComponent()?.inject(this)
        originalUrl = url
    }

    override fun onReceivedError(description: String, code: Int, failingUrl: String) {
        super.onReceivedError(description, code, failingUrl)
        // The web view's own original URL is reported rather than failingUrl. Nothing is reported
        // when the view or that URL is null.
        vWebView?.originalUrl?.let { reportHttpProblem(it, code) }

        when (code) {
            // HTTP status codes and WebViewClient error constants share one branch, so 401, 403
            // and ERROR_AUTHENTICATION all end the session.
            401, 403, WebViewClient.ERROR_AUTHENTICATION -> logOut()
            WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_HOST_LOOKUP -> activity?.let {
                ErrorActivity.start(it)
                it.finish()
            }
        }
    }



    private fun reportHttpProblem(url: String, errorCode: Int) {
        AnalyticsManager.logHttpError(url, errorCode)
        Timber.w(Exception(errorCode.toString()), "Url: $url")
    }

    /**
     * Clears the session and opens the launcher, then finishes the host activity.
     */
    protected fun logOut() {
        dataManager.logout()
        LauncherActivity.start(activity)
        activity?.finish()
    }

    protected open fun setFullScreen(isFullScreen: Boolean) {
        (activity as WebActivity).setFullScreen(isFullScreen)
    }

    override fun getAuthCookie(): String? {
        return dataManager.authToken
    }

    /**
     * Checks each screen of the logged-in user. When BASE_URL plus screen.url has the same path as
     * url, for example BASE_URL + "/courses" against a link to that path, it navigates to that
     * screen natively and returns true. Otherwise it returns false.
     */
    override fun openUrl(url: String): Boolean {
        // Navigate to another screen
        if (activity is BaseActivity) {
            dataManager.loggedInUser.screens?.let {
                it.forEach { screen ->
                    if (UrlUtils.isSamePath(Config.BASE_URL + screen.url, url)) {
                        NavigationManager.goTo(activity as BaseActivity, screen.id, screen.url)
                        return true
                    }
                }
            }
        }

        return false
    }

    override fun isExternalUrl(urlStr: String): Boolean {
        return urlStr.isExternalLink()
    }
}
