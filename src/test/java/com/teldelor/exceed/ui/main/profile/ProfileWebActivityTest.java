/*
 * Checks the profile screen reached from More. The toolbar takes the organization's header colour,
 * and the profile page gets the session cookie. An edit link swaps in the editor fragment, Back
 * returns to the profile and reloads it, and an award link opens a CourseActivity. Links are
 * followed by calling the page's WebViewClient directly, and openMoreRow finds a More row by its
 * label.
 */
package com.teldelor.exceed.ui.main.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.CourseActivity;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileWebActivityTest {

    private static final String PORTAL = "https://acme.portal.example";

    /** Taps the More tab, then the row with this label. */
    private static void openMoreRow(Phone phone, CatalogActivity home, String label) {
        ViewGroup tabs = home.findViewById(R.id.tab_bar);
        // The last tab is More. The rows' container is the grandparent of the first menu button,
        // and the row is matched by its text. The settle lets the opened screen come to the top
        // before returning.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ViewGroup rows = (ViewGroup) phone.top(MoreActivity.class).findViewById(R.id.vMoreMenuItemButton)
                .getParent().getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.vMoreMenuItemButton);
            if (text != null && label.contentEquals(text.getText())) rows.getChildAt(i).performClick();
        }
        phone.settle();
    }

    /** J16: profile in the organization's colours with the session, the editor over it, an award page, Back reloads the profile. */
    @Test
    public void profileOpensEditorAndAwards() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        // The profile hands its pages the session itself, not relying on cookies left by others.
        CookieManager.getInstance().removeAllCookies(null);
        openMoreRow(phone, home, "Profile");
        ProfileWebActivity profile = phone.top(ProfileWebActivity.class);
        // The toolbar in the organization's header colour.
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) toolbar.getBackground()).getColor());
        WebView page = profile.findViewById(R.id.vWebView);
        assertEquals(PORTAL + "/student/profile", page.getUrl());
        // All cookies were removed just before, so this session cookie was set by the profile
        // screen itself.
        assertTrue(CookieManager.getInstance().getCookie(page.getUrl()).contains("_base_session="));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Invoked directly, so the client behaves as if the profile page had finished loading
        // before any link is followed.
        client.onPageFinished(page, page.getUrl());

        String edit = PORTAL + "/student/users/1001/edit";
        // true means the client handles the edit URL itself. After settling, the fragment
        // container holds an EditProfileFragment whose WebView is at that URL.
        assertTrue(client.shouldOverrideUrlLoading(page, edit));
        phone.settle();
        Fragment editor = profile.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        assertTrue(editor instanceof EditProfileFragment);
        assertEquals(edit, ((WebView) editor.getView().findViewById(R.id.vWebView)).getUrl());

        // Back pops the editor and leaves ProfileWebFragment. The profile WebView is reloaded
        // exactly once, and the title returns to "Profile".
        int reloads = shadowOf(page).getReloadInvocations();
        phone.back();
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.web_fragment_container)
                instanceof ProfileWebFragment);
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
        assertEquals("Profile", profile.getTitle().toString());

        // An award URL is also taken by the client but opens a CourseActivity. Back then returns
        // to the same profile activity.
        assertTrue(client.shouldOverrideUrlLoading(page, PORTAL + "/student/award/903"));
        CourseActivity award = phone.top(CourseActivity.class);
        assertEquals(PORTAL + "/student/award/903",
                ((WebView) award.findViewById(R.id.vWebView)).getUrl());
        phone.back();
        assertEquals(profile, phone.top(ProfileWebActivity.class));
    }
}
