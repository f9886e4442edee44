/*
 * Shows pages' new windows as popup WebViews stacked over the root content in a shared
 * FrameLayout, and tracks them in a stack. Back presses, closeTopPopup and window-close requests
 * remove popups, and the fragment is told when none remain. Each popup uses this same chrome
 * client, so nested windows also land here. Its own WebViewClient sends external non-Stripe links
 * to a custom tab, drives the progress indicator and prints print URLs. The class also starts the
 * file chooser, shows fullscreen custom views on the activity's decor view, and saves or restores
 * the top popup's state.
 */
package com.teldelor.neeman.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.teldelor.neeman.IWebFragment;
import com.teldelor.neeman.utils.WebViewUtilsKt;

import java.util.Locale;
import java.util.Stack;

public class NeemanChromeClient extends WebChromeClient {
    public static final String TAG = "NeemanChromeClient";
    public static final String POPUP_TAG = "POPUP";

    private FrameLayout container;
    private Stack<WebView> popups;
    private IWebFragment webFragment;
    private View customView;
    /**
     * Children the container already had before any popup, so removal can tell when only those are
     * left.
     */
    private int containerInitialChildCount = 0;


    public NeemanChromeClient(FrameLayout container, IWebFragment webFragment) {
        popups = new Stack<>();
        this.container = container;
        this.webFragment = webFragment;
        this.containerInitialChildCount = container.getChildCount();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup is shown before the transport is filled, and sending resultMsg makes WebView
        // load the new window into it; returning true marks the request as handled.
        WebView popupWebView = newWebView(view.getContext());
        popups.push(popupWebView);
        addToFrameContainer(popupWebView);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        // With no popups open, the window being closed is the root page.
        if (!popups.isEmpty()) {
            removePopup(window);
        } else {
            webFragment.closeRootWindow();
        }
    }

    public boolean closeTopPopup() {
        if (!popups.isEmpty()) {
            removeTopPopup();
            return true;
        }
        return false;
    }

    @Nullable
    public String getUrl(){
        // Returns the top popup's URL, or null when no popup is open.
        return !popups.isEmpty() ? popups.peek().getUrl() : null;
    }

    /**
     * Creates a new WebView instance with similar settings as our root WebView
     */
    private WebView newWebView(Context context) {
        WebView webView = new WebView(context);
        WebViewClient webViewClient = new WebViewClient() {
            // Shared by this client's callbacks so a new page load can cancel a pending hide of
            // the progress indicator.
            Handler progressHandler;
            Runnable progressRunnable;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // External non-Stripe links open in a custom tab and close this popup; returning
                // true stops the popup from loading them.
                if (webFragment.isExternalUrl(url) && !isStripeUrl(url)) {
                    webFragment.showCustomTab(url);
                    removePopup(view);
                    return true;
                }
                webFragment.onPopupVisibilityChanged(true);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "Loading (popup): " + url);
                // Cancels a hide queued by the previous finish, so the indicator stays up for this
                // load.
                if (progressHandler != null && progressRunnable != null)
                    progressHandler.removeCallbacks(progressRunnable);
                webFragment.setProgressVisible(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Finished (popup): " + url);
                // Hides the indicator 1000 ms after the load ends, on the looper of the thread
                // running this callback.
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        webFragment.setProgressVisible(false);
                    }
                };
                progressHandler = new Handler();
                progressHandler.postDelayed(progressRunnable, 1000);
                if (webFragment.isPrintUrl(url)) {
                    webFragment.print(view);
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setTag(POPUP_TAG);
        webView.setWebChromeClient(this);
        WebViewUtilsKt.applyNeemanSettings(webView, webFragment.getFragment());
        return webView;
    }

    /**
     * Matches the host without regard to case: "stripe.com" and "checkout.stripe.com" match, but
     * "notstripe.com" does not. A URL with no host, such as "about:blank", does not match.
     */
    private static boolean isStripeUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("stripe.com") || host.endsWith(".stripe.com");
    }

    private void addToFrameContainer(WebView view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Fills the container and paints white so the content beneath does not show through.
        view.setBackgroundColor(Color.WHITE);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        container.addView(view, lp);
    }

    public boolean onBackPressed() {
        if (!popups.isEmpty()) {
            removeTopPopup();
            return true;
        }
        return false;
    }

    private void removeAllPopups() {
        container.removeAllViews();
    }

    /**
     * Destroys the view and drops it from the stack. The emptiness check runs even for a null
     * view.
     */
    private void removePopup(WebView view) {
        if (view != null) {
            container.removeView(view);
            view.destroy();
            popups.remove(view);
        }
        if (isContainerEmpty()) {
            webFragment.onPopupVisibilityChanged(false);
        }
    }

    private void removeTopPopup() {
        // Takes the container's last child, which is the most recently added popup.
        int lastIndex = container.getChildCount() - 1;
        WebView lastChild = (WebView) container.getChildAt(lastIndex);
        removePopup(lastChild);
    }

    private boolean isContainerEmpty() {
        int containerChildCount = container.getChildCount();
        // Example: with 1 initial child, one popup makes 2; removing it leaves 1, which counts as
        // empty.
        return containerChildCount == 0 || containerChildCount == containerInitialChildCount;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Intent intent = fileChooserParams.createIntent();
        try {
            // The callback is stored only if the activity started. On failure, returning false
            // tells WebView that no chooser is showing.
            webFragment.getFragment().startActivityForResult(intent, NeemanWebFragment.REQUEST_CODE_FILE_CHOOSER);
            webFragment.setFileChooserCallback(filePathCallback);
        } catch (Exception e) {
            Toast.makeText(webFragment.getFragment().getContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void saveState(Bundle outState) {
        if (!popups.isEmpty()) {
            // Only the top popup's state is saved or restored.
            popups.peek().saveState(outState);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (!popups.isEmpty()) {
            popups.peek().restoreState(savedInstanceState);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is shown hides the current one and does not show the new
        // one.
        if (customView != null) {
            onHideCustomView();
            return;
        }

        Activity activity = webFragment.getFragment().getActivity();
        customView = view;

        ((FrameLayout) activity.getWindow().getDecorView()).addView(customView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        ((FrameLayout) webFragment.getFragment().getActivity().getWindow().getDecorView()).removeView(customView);
        customView = null;
    }
}
