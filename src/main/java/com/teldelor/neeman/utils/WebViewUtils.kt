/*
 * Sets up a WebView for a NeemanWebFragment. Downloads and the JavaScript bridge named "android"
 * go to the fragment, and the settings turn on scripts, popups, autoplay and mixed content.
 */
package com.teldelor.neeman.utils

import android.webkit.WebSettings
import android.webkit.WebView
import com.teldelor.neeman.impl.NeemanWebFragment
import com.teldelor.neeman.impl.NeemanWebViewInterface

fun WebView.applyNeemanSettings(fragment: NeemanWebFragment) {
    // This is a static call, so it turns off remote debugging for every WebView in the process.
    WebView.setWebContentsDebuggingEnabled(false)
    setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength -> fragment.downloadFile(url) }
    addJavascriptInterface(NeemanWebViewInterface(fragment), "android")
    settings.javaScriptEnabled = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.mediaPlaybackRequiresUserGesture = false
    settings.setSupportMultipleWindows(true)
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

    settings.setAppCacheEnabled(true)
    val userAgent = settings.userAgentString
    // The default agent is read first so the app tag is put in front of it, turning X into
    // "Neeman-Android; v1.7.8(118) => X".
    settings.userAgentString = "Neeman-Android; v1.7.8(118) => $userAgent"
}
