/*
 * Checks how a screen's WebView reacts to load errors. The fail helper reports an error code to
 * the page's WebViewClient, expects the given activity on top, and checks that the failing screen
 * was destroyed. Timeout and host-lookup errors open ErrorActivity, whose Go to downloads button
 * is visible only when a course is stored in the database. An authentication error logs out and
 * opens login.
 */
package com.teldelor.exceed.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldelor.auth.view.LoginActivity;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.offline.OfflineCatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExceedWebFragmentTest {

    /**
     * The error is reported for the page's current URL with a fixed description; next is the class
     * that must end up on top.
     */
    private static <T extends Activity> T fail(Phone phone, CatalogActivity screen, int code, Class<T> next) {
        WebView page = screen.findViewById(R.id.vWebView);
        shadowOf(page).getWebViewClient().onReceivedError(page, code, "net error", page.getUrl());
        T shown = phone.top(next);
        assertTrue(screen.isDestroyed());
        return shown;
    }

    /** J18: timeout and host lookup open the error screen; Try again; downloads only when stored. */
    @Test
    public void pageErrorsOpenTheErrorScreen() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        ErrorActivity error = fail(phone, home, WebViewClient.ERROR_TIMEOUT, ErrorActivity.class);
        // With no stored course there are no downloads to offer, so the button is gone.
        assertEquals(View.GONE, error.findViewById(R.id.vErrorGoToDownloads).getVisibility());
        error.findViewById(R.id.vErrorTryAgain).performClick();
        home = phone.top(CatalogActivity.class);
        assertEquals("home", home.getScreenId());

        // A bare course row with only its id is enough to make downloads available.
        Course stored = new Course();
        stored.id = "301";
        ExceedApp.database().courseDao().insert(stored);
        error = fail(phone, home, WebViewClient.ERROR_HOST_LOOKUP, ErrorActivity.class);
        // Deleted before the visibility check, which still passes, so the error screen must decide
        // visibility when it opens; the deletion also leaves the database empty for later tests.
        ExceedApp.database().courseDao().deleteAll();
        assertEquals(View.VISIBLE, error.findViewById(R.id.vErrorGoToDownloads).getVisibility());
        error.findViewById(R.id.vErrorGoToDownloads).performClick();
        phone.top(OfflineCatalogActivity.class);
    }

    /** J19: an authentication error in a page logs out and opens login. */
    @Test
    public void authenticationErrorLogsOut() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        fail(phone, home, WebViewClient.ERROR_AUTHENTICATION, LoginActivity.class);
        // The logout is read through the destroyed screen's own DataManager.
        assertFalse(home.getDataManager().isLoggedIn());
    }
}
