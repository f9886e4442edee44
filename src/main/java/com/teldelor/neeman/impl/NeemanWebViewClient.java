/*
 * Abstract WebViewClient base that keeps the fragment given at construction and an optional page
 * listener, leaving CSS injection to subclasses.
 */
package com.teldelor.neeman.impl;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldelor.neeman.NeemanPageListener;

public abstract class NeemanWebViewClient extends WebViewClient {

    private NeemanWebFragment webFragment;
    /**
     * Null until setListener is called; getListener returns whatever was last set, including null.
     */
    private NeemanPageListener pageListener;

    public NeemanWebViewClient(NeemanWebFragment webFragment) {
        this.webFragment = webFragment;
    }

    public abstract void injectCss(WebView view, String css );

    public NeemanWebFragment getWebFragment(){
        return webFragment;
    }

    public void setListener(NeemanPageListener listener){
        this.pageListener = listener;
    }

    public NeemanPageListener getListener(){
        return pageListener;
    }
}
