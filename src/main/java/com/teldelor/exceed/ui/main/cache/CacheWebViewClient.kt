/*
 * Serves a WebView only from bundled files. The constructor maps three URLs to local resource
 * files on the shared asset server. Each intercepted request goes to that server first. When the
 * server has no match, the request gets an empty response instead.
 */
package com.teldelor.exceed.ui.main.cache

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.google.webviewlocalserver.WebViewLocalServer
import com.teldelor.exceed.ui.main.offline.OfflineCoursePopFragment
import com.teldelor.neeman.impl.DefaultWebViewClient
import com.teldelor.neeman.impl.NeemanWebFragment

import timber.log.Timber

class CacheWebViewClient(webFragment: NeemanWebFragment?, val assetServer: WebViewLocalServer) :
    DefaultWebViewClient(webFragment) {

    /**
     * Runs before this client is attached to any WebView, so all three mappings exist by the first
     * intercepted request.
     */
    init {
        assetServer.register(
            Uri.parse("https://portal.example/assets/student/neeman-hybrid-app-7d6e9f25801fb886fb0e3b26dd86dc25f21f48690ab232cef74186bcb530093e.css"),
            OfflineCoursePopFragment.UrlAssetHandler(assetServer, "resources/neeman-hybrid-app.css")
        )
        assetServer.register(
            Uri.parse("https://portal.example/assets/google/all-4e054fb28a92c8a026c16d65cc5178d146d8aab18735abb503518a7279edebd4.css"),
            OfflineCoursePopFragment.UrlAssetHandler(assetServer, "resources/all.css")
        )
        assetServer.register(
            Uri.parse("https://portal.example/student/catalog"),
            OfflineCoursePopFragment.UrlAssetHandler(assetServer, "resources/catalog.html")
        )
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // A null request has no URL to match, so the superclass decides.
        request ?: return super.shouldInterceptRequest(view, request)

        // Yields null when the request's URL is not registered.
        val finalResponse = assetServer.shouldInterceptRequest(request)
        Timber.d("Loading Resource [Offline]: %s :: %s - %s", request.method, request.url, finalResponse)

        // Requests that are not served locally get an empty response instead of going online
        if (finalResponse == null) {
            "".toByteArray().inputStream().also {
                // MIME type, encoding and headers are null, and the stream holds zero bytes, so
                // the page receives status 200 with an empty body.
                return WebResourceResponse(null, null, 200, "OK", null, it)
            }
        }
        return finalResponse
    }
}
