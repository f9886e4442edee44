/*
 * Drives the More screen of a logged-in user under Robolectric, with the Phone helper acting for
 * the user and PortalServer answering the portal's requests. openMore logs in and taps the More
 * tab. logOut and openSwitcher then tap rows of vMenuList by fixed position, so both assume the
 * row order that the first test asserts: the switcher first and "Log out" sixth. The first test
 * checks the rows, badges, version, navigation and both answers to the logout prompt. The second
 * checks the organization switcher's error path and its success path.
 */
package com.teldelor.exceed.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.teldelor.auth.view.LoginActivity;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * Taps the sixth row ("Log out") and answers the confirmation dialog with the given button,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE. It returns the dialog's message so the caller can check
     * whether the prompt warned about downloaded courses.
     */
    private static String logOut(Phone phone, MoreActivity more, int button) {
        ((ViewGroup) more.findViewById(R.id.vMenuList)).getChildAt(5).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(button).performClick();
        // Settles before returning, so that the caller's assertions on login state and on the
        // database see the effects of the answer.
        phone.settle();
        return ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Child 6 of the tab bar of the activity that loginAs returns is the More tab for this
     * organization; top confirms that a MoreActivity is now in front.
     */
    private static MoreActivity openMore(Phone phone) {
        ((ViewGroup) phone.loginAs("acme", "ada", "ada-pass-1").findViewById(R.id.tab_bar)).getChildAt(6).performClick();
        return phone.top(MoreActivity.class);
    }

    /**
     * Opens the switcher from the first row and returns its list. The wait condition lays the list
     * out at a fixed 480x800 each time it is checked, so that rows can be bound. The wait ends
     * when rows appear or when any toast is showing, which lets the failure path in the second
     * test return too.
     */
    private static RecyclerView openSwitcher(Phone phone, MoreActivity more) {
        ((ViewGroup) more.findViewById(R.id.vMenuList)).getChildAt(0).performClick();
        phone.settle();
        RecyclerView list = more.findViewById(R.id.vOrgSwitcher);
        phone.until(() -> {
            list.layout(0, 0, 480, 800);
            return list.getChildCount() > 0 || ShadowToast.getLatestToast() != null;
        });
        return list;
    }

    /** J14: rows with badges, switcher and version; a row keeps More; logout asks, warns, logs out. */
    @Test
    public void moreListsScreensAndLogsOut() {
        Phone phone = new Phone();
        MoreActivity more = openMore(phone);
        ViewGroup rows = more.findViewById(R.id.vMenuList);
        StringBuilder shown = new StringBuilder();
        // Stops one short of the last child, so the last child is left out of the label string.
        // Each entry is the button text, plus "(badge)" only when the badge is visible, then "|".
        // For example, Favorites with a visible badge of 1 gives "Favorites(1)|".
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            TextView badge = rows.getChildAt(i).findViewById(R.id.vMoreMenuItemBadge);
            shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.vMoreMenuItemButton)).getText())
                    .append(badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")|" : "|");
        }
        assertEquals("Switch organization|Profile|Favorites(1)|Downloads|Help|Log out|", shown.toString());
        // trim drops any whitespace around the version text before it is compared.
        assertEquals("1.7.8(118)", ((TextView) more.findViewById(R.id.vVersion)).getText().toString().trim());

        // Row 2 is Favorites. It opens a CatalogActivity with screen id "favorites", and Back must
        // bring back the same MoreActivity instance.
        rows.getChildAt(2).performClick();
        assertEquals("favorites", phone.top(CatalogActivity.class).getScreenId());
        phone.back();
        assertSame(more, phone.top());

        // Cancels with no downloaded course stored: the message has no download warning, and the
        // user stays logged in.
        assertFalse(logOut(phone, more, DialogInterface.BUTTON_NEGATIVE).contains("downloaded"));
        assertTrue(more.getDataManager().isLoggedIn());

        // A Course with only an id, inserted straight into the database, is enough to add the
        // download warning to the prompt. After confirming, the user is on LoginActivity, logged
        // out, and the course table is empty.
        Course stored = new Course();
        stored.id = "301";
        ExceedApp.database().courseDao().insert(stored);
        assertTrue(logOut(phone, more, DialogInterface.BUTTON_POSITIVE)
                .endsWith("\n\nYour downloaded courses will be removed from this device."));
        phone.top(LoginActivity.class);
        assertFalse(more.getDataManager().isLoggedIn());
        assertEquals(0, ExceedApp.database().courseDao().getAll().size());
    }

    /** J15: a server error shows a toast; a tap on the other organization restarts on its home. */
    @Test
    public void switchesToTheOtherOrganization() {
        Phone phone = new Phone();
        MoreActivity more = openMore(phone);
        // Makes the next call to the switchable-organizations endpoint fail with status 500, so
        // this first opening of the switcher shows the generic error toast instead of rows.
        PortalServer.failNext("/neeman/switchable_organizations.json", 500);
        openSwitcher(phone, more);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        phone.back();
        // Clears the old toast, because openSwitcher's wait would otherwise end at once on it,
        // before the rows are bound.
        ShadowToast.reset();

        RecyclerView list = openSwitcher(phone, more);
        assertEquals("Beta Academy", ((TextView) list.getChildAt(0).findViewById(R.id.vOrgTitle)).getText().toString());
        // Tapping the first organization restarts the app. The wait needs both a CatalogActivity
        // on top and the "beta" subdomain in Config before the new home is read.
        list.getChildAt(0).performClick();

        phone.until(() -> phone.top() instanceof CatalogActivity && "beta".equals(Config.getSubDomain()));
        CatalogActivity beta = (CatalogActivity) phone.top();
        // The restarted home belongs to beta: its home URL is loaded, its tab bar has three
        // children, and its theme carries its own link colour.
        assertEquals("https://beta.portal.example/student/home",
                shadowOf((WebView) beta.findViewById(R.id.vWebView)).getLastLoadedUrl());
        assertEquals(3, ((ViewGroup) beta.findViewById(R.id.tab_bar)).getChildCount());
        assertEquals("#1565C0", beta.getDataManager().getTheme().getLinkColor());
    }
}
