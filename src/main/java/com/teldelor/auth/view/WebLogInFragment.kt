/*
 * Hosts a WebView that runs a web login and passes the resulting cookie to the host activity.
 * onViewCreated installs LoginWebViewClient and the WebView settings, then loads the URL taken
 * from the fragment arguments while the activity shows its loading indicator. After each page
 * finishes, the client hides the indicator; when AuthApi recognizes the URL as logged in, it hides
 * the WebView and hands that URL's cookies to LoginActivity. The host activity must be a
 * LoginActivity, because the casts here fail for any other type.
 */
package com.teldelor.auth.view

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.teldelor.auth.R
import com.teldelor.auth.data.AuthApi
import com.teldelor.auth.data.AuthStore

import java.net.MalformedURLException
import java.net.URL

import timber.log.Timber

class WebLogInFragment: Fragment() {

    companion object {

        val TAG: String = "WebLoginFragment"

        val EXTRA_KEY_URL = "url"
        val EXTRA_KEY_APP_DOMAIN = "EXTRA_KEY_APP_DOMAIN"

        /**
         * Puts both values in the arguments bundle, where the lazy url and appDomain properties
         * read them later.
         */
        fun newInstance(url: String, appDomain: String): WebLogInFragment {
            val bundle: Bundle = Bundle().apply {
                putString(EXTRA_KEY_URL, url)
                putString(EXTRA_KEY_APP_DOMAIN, appDomain)
            }

            return WebLogInFragment().apply {
                arguments = bundle
            }
        }

        // Any host outside the base domain is treated as a SAML identity provider page
        fun isSamlPage(host: String): Boolean {
            // This is a substring test: a host such as a subdomain of the base domain contains it
            // and is not a SAML page, while any other host is.
            return !host.contains(AuthStore.baseDomain)
        }
    }

    /**
     * Evaluated on first access; a missing argument becomes an empty string.
     */
    private val url: String by lazy { arguments?.getString(EXTRA_KEY_URL) ?: "" }
    private val appDomain: String by lazy { arguments?.getString(EXTRA_KEY_APP_DOMAIN) ?: "" }

    // ---------- Overrides -----------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auth_web_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The client and settings must be in place before loading, so the first page already runs
        // with JavaScript and through LoginWebViewClient.
        setupWebview()
        loadUrl()
    }

    // ---------- Main logic -----------

    private fun loadUrl() {
        showLoading()
        // The view!! calls in this fragment work only after onCreateView has returned a view.
        view!!.findViewById<WebView>(R.id.vWebView).loadUrl(url)
    }

    // ---------- Setup Web View -----------

    private fun setupWebview() {
        setupWebviewClient()
        setupWebviewSettings()
    }

    private fun setupWebviewClient() {
        view!!.findViewById<WebView>(R.id.vWebView).webViewClient = LoginWebViewClient()
    }

    private fun setupWebviewSettings() {
        view!!.findViewById<WebView>(R.id.vWebView).settings.javaScriptEnabled = true
        view!!.findViewById<WebView>(R.id.vWebView).settings.javaScriptCanOpenWindowsAutomatically = true
        // Blocks mixed content and disables caching, so every page loads from the network.
        view!!.findViewById<WebView>(R.id.vWebView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        view!!.findViewById<WebView>(R.id.vWebView).settings.setAppCacheEnabled(false)
        view!!.findViewById<WebView>(R.id.vWebView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    // -------------- Inner classes -----------------

    inner class LoginWebViewClient: WebViewClient() {

        /**
         * Overwritten at the start of every page load, so it reflects only the most recent page.
         */
        var isSamlActive = false

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            val host = getHost(url)
            isSamlActive = isSamlPage(host)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Page callbacks can still arrive after the fragment is detached, when activity and
            // view would be unavailable.
            if(!isAdded) return;
            hideLoading()

            // The WebView is made visible on every finished page, so on success it is shown
            // briefly and then hidden again by handleLoginSuccess.
            if (AuthApi.isLoggedInUrl(url)) {
                handleLoginSuccess(url)
            }
        }

        fun handleLoginSuccess(url: String) {
            view!!.findViewById<WebView>(R.id.vWebView).visibility = View.GONE

            // The cookie string for this URL, or null if there is none, is passed on unchanged.
            val exceedCookie = CookieManager.getInstance().getCookie(url)
            Timber.d("Auth: exceed token fetched")

            (activity as LoginActivity).onExceedLoginSuccess(exceedCookie)
        }

        // ---------- Utils -----------

        private fun getHost(url: String): String {
            // A malformed URL yields an empty host, which then goes through isSamlPage.
            return try {
                URL(url).host
            } catch (e: MalformedURLException) {
                ""
            }
        }

    }

    // ---------- Loading ---------

    private fun showLoading() {
        activity?.let {
            (activity as LoginActivity).showLoading()
        }
    }

    private fun hideLoading() {
        // Does nothing when the fragment has no activity.
        activity?.let {
            view!!.findViewById<WebView>(R.id.vWebView).visibility = View.VISIBLE
            (activity as LoginActivity).hideLoading()
        }
    }

}
