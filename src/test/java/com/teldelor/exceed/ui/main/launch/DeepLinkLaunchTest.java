/*
 * Checks how LauncherActivity routes a logged-in user. A VIEW intent with a portal URL opens the
 * home CatalogActivity and loads that exact URL. A launch with the extra from=tray opens the
 * notifications screen at the mentor cards URL.
 */
package com.teldelor.exceed.ui.main.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkLaunchTest {

    /** J20: a portal link opens the default screen at that URL; a tray launch the notifications. */
    @Test
    public void deepLinkAndNotificationLaunch() {
        Phone phone = new Phone();
        // Login comes first, so both launches find a session.
        phone.loginAs("acme", "ada", "ada-pass-1");
        String link = "https://acme.portal.example/student/catalog/list?category=Safety";
        // An explicit VIEW intent for the launcher carrying the link as its data, as a tapped
        // portal link would.
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(),
                LauncherActivity.class));
        CatalogActivity screen = phone.top(CatalogActivity.class);
        assertEquals("home", screen.getScreenId());
        // The screen loads the link itself rather than its default catalog URL.
        assertEquals(link, shadowOf((WebView) screen.findViewById(R.id.vWebView)).getLastLoadedUrl());

        // No data here, only the tray extra, which alone picks the notifications screen.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("from", "tray"));
        screen = phone.top(CatalogActivity.class);
        assertEquals("notifications", screen.getScreenId());
        assertEquals("https://acme.portal.example/student/user_mentor_cards",
                shadowOf((WebView) screen.findViewById(R.id.vWebView)).getLastLoadedUrl());
    }
}
