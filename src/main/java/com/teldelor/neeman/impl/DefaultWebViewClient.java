package com.teldelor.neeman.impl;

import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.teldelor.neeman.NeemanPageListener;

import java.nio.charset.StandardCharsets;

/**
 * The root WebView's client: links go to the fragment first, external ones open in a custom tab,
 * and page starts, finishes and errors are reported to the page listener.
 */
public class DefaultWebViewClient extends NeemanWebViewClient {

    public DefaultWebViewClient(NeemanWebFragment webFragment) {
        super(webFragment);
    }

    /**
     * The fragment's openUrl decides first; an external link it leaves alone opens in a custom
     * tab. Anything else loads in this WebView.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        NeemanWebFragment fragment = getWebFragment();
        if (fragment.openUrl(url)) {
            return true;
        }
        if (fragment.isExternalUrl(url)) {
            fragment.showCustomTab(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NeemanPageListener listener = getListener();
        if (listener != null) {
            listener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        NeemanPageListener listener = getListener();
        if (listener != null) {
            listener.onPageFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        NeemanPageListener listener = getListener();
        if (listener != null) {
            listener.onReceivedError(description, errorCode, failingUrl);
        }
    }

    /**
     * HTTP errors of the page itself (not of its images, scripts or other resources) are reported
     * with the status code as the error code.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        NeemanPageListener listener = getListener();
        if (listener != null && request.isForMainFrame()) {
            listener.onReceivedError(errorResponse.getReasonPhrase(), errorResponse.getStatusCode(),
                    request.getUrl().toString());
        }
    }

    /**
     * Appends the css to the page's head as a style element. The css is passed base64-encoded so
     * quotes and line breaks in it cannot break the script.
     */
    @Override
    public void injectCss(WebView view, String css) {
        String encoded = Base64.encodeToString(css.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        view.evaluateJavascript("javascript:(function() {" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = decodeURIComponent(escape(window.atob('" + encoded + "')));" +
                "document.head.appendChild(style);" +
                "})()", null);
    }
}
