package com.teldelor.neeman.impl;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.teldelor.exceed.R;
import com.teldelor.neeman.IWebFragment;
import com.teldelor.neeman.NeemanPageListener;
import com.teldelor.neeman.utils.WebViewUtilsKt;

/**
 * Hosts one WebView (id vWebView) with a {@link NeemanWebViewClient} for page loads and a
 * {@link NeemanChromeClient} whose popups stack in the WebView's parent FrameLayout. Page scripts
 * reach it through the "android" bridge. Arguments: "URL" (the page to load), "TITLE" (set as the
 * activity title) and "IS_SINGLE_WINDOW" (no popup windows; links meant for a new window load in
 * this one).
 */
public class NeemanWebFragment extends Fragment implements IWebFragment, NeemanPageListener {

    public static final String TAG = "NeemanWebFragment";
    public static final String KEY_URL = "URL";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_IS_SINGLE_WINDOW = "IS_SINGLE_WINDOW";
    /**
     * The request code NeemanChromeClient starts the file chooser with.
     */
    static final int REQUEST_CODE_FILE_CHOOSER = 123;

    protected WebView vWebView;

    private String url;
    private NeemanWebViewClient webClient;
    private NeemanChromeClient popupClient;
    private ValueCallback<Uri[]> fileChooserCallback;

    public static NeemanWebFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        NeemanWebFragment fragment = new NeemanWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(KEY_URL);
        }
    }

    /**
     * The page in a FrameLayout, where popups stack over it. Subclasses may inflate their own
     * layout instead; it must hold a WebView with id vWebView whose parent is a FrameLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        WebView webView = new WebView(inflater.getContext());
        webView.setId(R.id.vWebView);
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vWebView = view.findViewById(R.id.vWebView);
        setupWebView();
        setupTitle();
        loadContent();
    }

    private void setupWebView() {
        webClient = getWebClient();
        webClient.setListener(this);
        vWebView.setWebViewClient(webClient);
        // Popups are added to the WebView's parent, above the children it already has.
        popupClient = new NeemanChromeClient((FrameLayout) vWebView.getParent(), this);
        vWebView.setWebChromeClient(popupClient);
        WebViewUtilsKt.applyNeemanSettings(vWebView, this);
        vWebView.getSettings().setSupportMultipleWindows(!isSingleWindow());
    }

    private boolean isSingleWindow() {
        return getArguments() != null && getArguments().getBoolean(KEY_IS_SINGLE_WINDOW, false);
    }

    // region title

    /**
     * Shows the "TITLE" argument as the activity title; without one the title is left as it is.
     */
    protected void setupTitle() {
        String title = getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
        Activity activity = getActivity();
        if (title != null && activity != null) {
            activity.setTitle(title);
        }
    }

    /**
     * Puts this fragment's title back, e.g. when it is on top again after the back stack changed.
     */
    public void resetTitle() {
        setupTitle();
    }

    // endregion

    // region loading

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The session cookie the pages need, as a Cookie header value ("a=1; b=2"). By default the
     * hosting NeemanWebActivity supplies it; null means the WebView's stored cookies are used as
     * they are.
     */
    public String getAuthCookie() {
        Activity activity = getActivity();
        if (activity instanceof NeemanWebActivity) {
            return ((NeemanWebActivity) activity).getAuthCookie();
        }
        return null;
    }

    /**
     * Loads getUrl() after handing the auth cookie to the WebView's cookie store.
     */
    @Override
    public void loadContent() {
        String url = getUrl();
        applyAuthCookie(url);
        vWebView.loadUrl(url);
    }

    /**
     * Each cookie of the header value is stored for the URL's origin, so it goes out with every
     * path of that host.
     */
    private void applyAuthCookie(String url) {
        String cookie = getAuthCookie();
        if (cookie == null || url == null) return;
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost() + "/";
        CookieManager cookieManager = CookieManager.getInstance();
        for (String pair : cookie.split(";")) {
            if (!pair.trim().isEmpty()) {
                cookieManager.setCookie(origin, pair.trim());
            }
        }
    }

    public void goToUrl(String url) {
        applyAuthCookie(url);
        vWebView.loadUrl(url);
    }

    /**
     * Reloads the current page, or loads the content when no page has been loaded yet.
     */
    @Override
    public void reload() {
        if (vWebView == null) return;
        if (vWebView.getUrl() == null) {
            loadContent();
        } else {
            vWebView.reload();
        }
    }

    @Override
    public void reloadDelayed(long delay) {
        vWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, delay);
    }

    // endregion

    // region clients

    @Override
    public NeemanWebFragment getFragment() {
        return this;
    }

    /**
     * The client in use once the view is set up. Before that, and in subclasses that override
     * this, a new client for this fragment.
     */
    @Override
    public NeemanWebViewClient getWebClient() {
        return webClient != null ? webClient : new DefaultWebViewClient(this);
    }

    @Override
    public NeemanChromeClient getPopupClient() {
        return popupClient;
    }

    // endregion

    // region page listener

    @Override
    public void onPageStarted(String url) {
        setProgressVisible(true);
    }

    @Override
    public void onPageFinished() {
        setProgressVisible(false);
        setWebViewVisible(true);
    }

    @Override
    public void onReceivedError(String description, int errorCode, String failingUrl) {
        setProgressVisible(false);
        Log.w(TAG, "Error " + errorCode + " (" + description + ") loading " + failingUrl);
    }

    // endregion

    // region navigation

    /**
     * Called for each link the root page follows. True means the link was handled here and the
     * WebView does not load it; by default every link loads in the WebView.
     */
    @Override
    public boolean openUrl(String url) {
        return false;
    }

    /**
     * A URL is external when its host differs from the host of this fragment's URL.
     */
    @Override
    public boolean isExternalUrl(String url) {
        String host = Uri.parse(url).getHost();
        String ownUrl = getUrl();
        String ownHost = ownUrl != null ? Uri.parse(ownUrl).getHost() : null;
        return host != null && ownHost != null && !host.equalsIgnoreCase(ownHost);
    }

    @Override
    public void showCustomTab(String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

    /**
     * Back closes the top popup first, then goes back in the page history. False when there is
     * nothing left to go back to.
     */
    @Override
    public boolean onBackPressed() {
        if (popupClient != null && popupClient.onBackPressed()) {
            return true;
        }
        if (vWebView != null && vWebView.canGoBack()) {
            vWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Pops this fragment's back stack entry (named by its tag) when it has one; a fragment that is
     * not on the back stack is the whole screen, so its activity finishes.
     */
    @Override
    public void removeSelf() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && getTag() != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * window.close() from a page: closes the top popup, or this window when no popup is open.
     */
    @Override
    public void closeTopWindow() {
        if (popupClient == null || !popupClient.closeTopPopup()) {
            closeRootWindow();
        }
    }

    @Override
    public void closeRootWindow() {
        removeSelf();
    }

    /**
     * While a popup covers the page, the page itself is hidden.
     */
    @Override
    public void onPopupVisibilityChanged(boolean isVisible) {
        setWebViewVisible(!isVisible);
    }

    // endregion

    // region views

    /**
     * Shows the progress bar (id progress_bar) of this fragment's layout, or else of the activity's.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        View progress = getView() != null ? getView().findViewById(R.id.progress_bar) : null;
        if (progress == null && getActivity() != null) {
            progress = getActivity().findViewById(R.id.progress_bar);
        }
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setWebViewVisible(boolean isVisible) {
        if (vWebView != null) {
            vWebView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // endregion

    // region print

    /**
     * By default no page is printed when it finishes loading.
     */
    @Override
    public boolean isPrintUrl(String url) {
        return false;
    }

    /**
     * Prints the top window: the top popup, or the page when no popup is open.
     */
    public void print() {
        WebView top = vWebView;
        ViewGroup container = (ViewGroup) vWebView.getParent();
        View last = container.getChildAt(container.getChildCount() - 1);
        if (last instanceof WebView && NeemanChromeClient.POPUP_TAG.equals(last.getTag())) {
            top = (WebView) last;
        }
        print(top);
    }

    @Override
    public PrintJob print(WebView webView) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = webView.getTitle() != null ? webView.getTitle() : "Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        return printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    // endregion

    // region files

    /**
     * Hands the file to the system download manager, with the WebView's cookies for its URL.
     */
    @Override
    public void downloadFile(String url) {
        String fileName = URLUtil.guessFileName(url, null, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(getContext(), "Downloading " + fileName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setFileChooserCallback(ValueCallback<Uri[]> callback) {
        fileChooserCallback = callback;
    }

    /**
     * Passes the chooser's result to the page, an empty choice as null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && fileChooserCallback != null) {
            Uri chosen = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            fileChooserCallback.onReceiveValue(chosen != null ? new Uri[] {chosen} : null);
            fileChooserCallback = null;
        }
    }

    // endregion
}
