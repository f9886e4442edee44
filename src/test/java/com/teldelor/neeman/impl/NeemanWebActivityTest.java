/*
 * Checks the web screen opened for a URL of unknown type. It checks the screen's title and URL,
 * then each tool the page can reach: the "android" JavaScript bridge for sharing, printing and
 * closing windows, external links, downloads, the file chooser and popup windows. The test calls
 * the WebView's client, chrome client and download listener directly, as the page would, and reads
 * the results through Robolectric shadows. Print jobs are counted by log lines under the
 * "PrintManager" tag.
 */
package com.teldelor.neeman.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NeemanWebActivityTest {

    private static final String PORTAL = "https://acme.portal.example";

    /** J17: an unknown-type screen; bridge, popups, file chooser, download, custom tab, print. */
    @Test
    public void unknownScreenOpensWebScreenWithItsTools() {
        Phone phone = new Phone();
        Application app = RuntimeEnvironment.getApplication();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        // As NavigationManager starts a screen whose URL is of unknown type (label as title).
        phone.start(NeemanWebActivity.newIntent(home, PORTAL + "/student/help", "Help", true));
        NeemanWebActivity screen = phone.top(NeemanWebActivity.class);
        assertEquals("Help", screen.getTitle().toString());
        WebView page = screen.findViewById(R.id.vWebView);
        assertEquals(PORTAL + "/student/help", page.getUrl());
        NeemanWebViewInterface bridge = (NeemanWebViewInterface) shadowOf(page).getJavascriptInterface("android");
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();

        // share starts a chooser wrapping an intent with the shared text. peekNextStartedActivity
        // reads the chooser without taking it off the queue.
        bridge.share("See the help page", "Help");
        Intent chooser = shadowOf(app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("See the help page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        phone.settle();

        // A link off the portal is taken by the client (true) and started as an activity with that
        // URI as its data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://docs.example.org/guide"));
        assertEquals(Uri.parse("https://docs.example.org/guide"), shadowOf(app).peekNextStartedActivity().getData());
        phone.settle();

        String file = PORTAL + "/uploads/handbook.pdf";
        // A download from the page is handed to the system DownloadManager; the first request it
        // records carries the file's URI.
        shadowOf(page).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(file), shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        // A one-slot array receives the callback's value, because a lambda can only assign into
        // the contents of a captured variable.
        Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(page, value -> chosen[0] = value, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        // The chooser starts a GET_CONTENT activity for result. Feeding back RESULT_OK with a data
        // URI passes that URI to the callback as its first element.
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri cv = Uri.parse("content://files/cv.pdf");
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(cv));
        assertEquals(cv, chosen[0][0]);

        // A new window opens over the page; the bridge prints the top window, then closes it.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The transport in the message receives the new WebView, which must be added to the same
        // parent as the page.
        chrome.onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        assertTrue(popup.getParent() == page.getParent());
        bridge.print("Help", "");
        phone.settle();
        // Printing through the bridge yields one print request.
        assertEquals(1, printRequests());

        // The first closeWindow removes the popup. The second, with no popup left, closes the
        // screen, and the catalog is on top again.
        bridge.closeWindow();
        phone.settle();
        assertNull(popup.getParent());
        bridge.closeWindow();
        assertEquals(home, phone.top(CatalogActivity.class));

        // A page's window that loads a print URL prints itself (a catalog screen knows print URLs).
        WebView list = home.findViewById(R.id.vWebView);
        transport = list.new WebViewTransport();
        shadowOf(list).getWebChromeClient().onCreateWindow(list, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        shadowOf(transport.getWebView()).getWebViewClient().onPageFinished(transport.getWebView(),
                PORTAL + "/student/award/903/print_certificate");
        assertEquals(2, printRequests());
    }

    /** Print jobs handed to the system print service (this host has none, and says so). */
    private static int printRequests() {
        // The log persists through the test, so the count accumulates: 1 after the bridge print, 2
        // after the certificate.
        return ShadowLog.getLogsForTag("PrintManager").size();
    }
}
