/*
 * Declares what a hosting web fragment provides to its WebView helpers: back and window handling,
 * URL loading and classification, printing, downloads, reloading, progress display, file chooser
 * results and popup visibility. NeemanChromeClient calls many of these methods from its popup and
 * window callbacks.
 */
package com.teldelor.neeman;

import android.net.Uri;
import android.print.PrintJob;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.teldelor.neeman.impl.NeemanChromeClient;
import com.teldelor.neeman.impl.NeemanWebFragment;
import com.teldelor.neeman.impl.NeemanWebViewClient;

public interface IWebFragment {
    boolean onBackPressed();

    void removeSelf();

    boolean openUrl(String url);

    boolean isExternalUrl(String url);

    void closeTopWindow();

    void closeRootWindow();

    PrintJob print(WebView webView);

    NeemanChromeClient getPopupClient();

    NeemanWebFragment getFragment();

    NeemanWebViewClient getWebClient();

    void loadContent();

    boolean isPrintUrl(String url);

    void setProgressVisible(boolean visible);

    void downloadFile(String url);

    void reloadDelayed(long delay);

    /**
     * The chrome client passes the WebView's callback here only after the chooser activity has
     * started with REQUEST_CODE_FILE_CHOOSER.
     */
    void setFileChooserCallback(ValueCallback<Uri[]> callback);

    /**
     * The chrome client passes true when a popup keeps a navigation in-app, and false once no
     * popups remain.
     */
    void onPopupVisibilityChanged(boolean isVisible);

    void showCustomTab(String url);

    void reload();

    String getUrl();
}
