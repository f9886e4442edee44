/*
 * Exercises CatalogActivity, the tabbed WebView screen, through the Phone harness. The helpers
 * read the top screen's WebView, feed a link to its client as a tap would, run a visible toolbar
 * item by its title, and open the filter dialog held by the child fragment manager of the fragment
 * in fragment_container. The tests cover the tab bar's labels and badges, and the order Back
 * follows. They also cover how links are routed: in place, to CourseActivity, to an outside app,
 * or to another screen. Menu actions, the Topics toggle, and catalog and history filters that
 * reload the list are covered too.
 */
package com.teldelor.exceed.ui.main.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.CourseActivity;
import com.teldelor.exceed.ui.main.history.HistoryFilterDialogFragment;
import com.teldelor.exceed.ui.main.more.MoreActivity;
import com.teldelor.exceed.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    /**
     * Ends with a slash, so paths are appended without one.
     */
    private static final String BASE = "https://acme.portal.example/";

    /**
     * Always reads the current top activity, because switching tabs replaces the activity and an
     * older reference would be stale.
     */
    private static WebView page(Phone phone) {
        return phone.top().findViewById(R.id.vWebView);
    }

    /**
     * True means the app handled the link itself rather than letting the WebView load it.
     */
    private static boolean tapLink(Phone phone, String url) {
        return shadowOf(page(phone)).getWebViewClient().shouldOverrideUrlLoading(page(phone), url);
    }

    private static void tapMenu(Phone phone, String title) {
        Menu menu = ((Toolbar) phone.top().findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Only visible items with exactly this title are run, so a hidden item with the same
            // title is skipped, and every visible match runs.
            if (title.contentEquals(menu.getItem(i).getTitle()) && menu.getItem(i).isVisible()) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
    }

    private static DialogFragment openFilters(Phone phone) {
        tapMenu(phone, "Filters");
        // Settling lets the dialog fragment attach before it is looked up by its tag.
        phone.settle();
        return (DialogFragment) ((CatalogActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentByTag("FilterDialogFragment");
    }

    private static Spinner spinner(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /** J8: home URL with session, one tab per screen plus More, tab switch, Back to default, exit. */
    @Test
    public void tabsOpenScreensAndBackReturnsHome() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        WebView page = home.findViewById(R.id.vWebView);
        assertEquals(BASE + "student/catalog", shadowOf(page).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(page.getUrl()).contains("_base_session="));

        ViewGroup tabs = home.findViewById(R.id.tab_bar);
        StringBuilder shown = new StringBuilder();
        // Builds one string from the tabs, each label followed by its badge in parentheses when
        // the badge is visible, and each entry ended by a bar.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            TextView badge = tab.findViewById(R.id.vNavItemBadge);
            assertTrue(((ImageView) tab.findViewById(R.id.vNavItemIcon)).getDrawable() != null);
            shown.append(((TextView) tab.findViewById(R.id.vNavItemLabel)).getText())
                    .append(badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")|" : "|");
        }
        // Six screen tabs plus More, seven in all, with badge 3 on Notifications and 1 on More.
        assertEquals("Home|Browse|My List|History|Notifications(3)|Plan|More(1)|", shown.toString());
        // The first tab, the current screen, carries the active tint.
        assertEquals(ThemeUtils.getNavActiveTintColor(),
                ((TextView) tabs.getChildAt(0).findViewById(R.id.vNavItemLabel)).getCurrentTextColor());

        // Switching tabs starts a new CatalogActivity and destroys the old one rather than keeping
        // it.
        tabs.getChildAt(1).performClick();
        CatalogActivity browse = phone.top(CatalogActivity.class);
        assertTrue(home.isDestroyed());
        assertEquals(BASE + "student/catalog/browse",
                shadowOf((WebView) browse.findViewById(R.id.vWebView)).getLastLoadedUrl());
        // Back from another tab goes to the default home screen instead of leaving the app.
        phone.back();
        assertEquals("home", phone.top(CatalogActivity.class).getScreenId());

        ((ViewGroup) phone.top().findViewById(R.id.tab_bar)).getChildAt(6).performClick();
        // More is a separate activity, and Back from it returns to the catalog screen.
        phone.top(MoreActivity.class);
        phone.back();
        phone.top(CatalogActivity.class);
        phone.back();
        // Back on the home screen finishes it, leaving no activity.
        assertNull(phone.top());
    }
    /** J9: catalog, course, replace, screen, external links; context-menu items; Topics button. */
    @Test
    public void linksMenuItemsAndTopics() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");

        // A catalog list link is consumed and then loaded in the same screen once things settle,
        // so Back returns to the catalog.
        assertTrue(tapLink(phone, BASE + "student/catalog/list?category=Safety"));
        phone.settle();
        assertEquals(BASE + "student/catalog/list?category=Safety", shadowOf(page(phone)).getLastLoadedUrl());
        phone.back();
        assertEquals(BASE + "student/catalog", shadowOf(page(phone)).getLastLoadedUrl());

        // A course link starts CourseActivity with the URL carried in its KEY_COURSE_URL extra.
        assertTrue(tapLink(phone, BASE + "student/activity/301"));
        assertEquals(BASE + "student/activity/301",
                phone.top(CourseActivity.class).getIntent().getStringExtra(CourseActivity.KEY_COURSE_URL));
        phone.back();

        WebView page = page(phone);
        // A link carrying the neeman-target=replace parameter is loaded by the WebView itself, and
        // when it finishes the history is cleared, so the welcome page can't be reached by Back.
        String replace = BASE + "student/catalog?neeman-target=replace";
        page.loadUrl(BASE + "student/home/welcome_page");
        assertFalse(tapLink(phone, replace));
        page.loadUrl(replace);
        shadowOf(page).getWebViewClient().onPageFinished(page, replace);
        assertFalse(page.canGoBack());

        // A host outside the portal goes to an ACTION_VIEW intent for another app.
        assertTrue(tapLink(phone, "https://example.org/news"));
        Intent tab = shadowOf(home).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/news", tab.getAction() + " " + tab.getDataString());
        // A host that only ends with the portal's domain is another site.
        shadowOf(home).getNextStartedActivity();
        // The earlier intent was taken off the queue above, so this read returns the one this tap
        // started.
        assertTrue(tapLink(phone, "https://myportal.example/news"));
        assertEquals("https://myportal.example/news", shadowOf(home).getNextStartedActivity().getDataString());

        tapMenu(phone, "Refresh");
        // Refresh reloads through JavaScript in the page rather than by reloading the WebView.
        assertEquals("javascript:window.location.reload()", shadowOf(page).getLastEvaluatedJavascript());
        tapMenu(phone, "Newest");
        assertEquals(BASE + "student/catalog/list?sort=new", shadowOf(page).getLastLoadedUrl());

        home.findViewById(R.id.vTopicsButton).performClick();
        // Topics opens a different screen with its own WebView, so the wait ends when the top page
        // changes.
        phone.until(() -> page(phone) != page);
        assertEquals(BASE + "student/categories/menu", shadowOf(page(phone)).getLastLoadedUrl());
        // Pressing Topics on the topics screen leads back to home.
        phone.top().findViewById(R.id.vTopicsButton).performClick();
        phone.settle();
        assertEquals("home", phone.top(CatalogActivity.class).getScreenId());

        // The mentor cards link switches to the notifications screen instead of loading in place.
        assertTrue(tapLink(phone, BASE + "student/user_mentor_cards"));
        phone.settle();
        assertEquals("notifications", phone.top(CatalogActivity.class).getScreenId());
    }

    /** J11: catalog and history filters reload the list with the chosen filters; Close keeps it. */
    @Test
    public void filtersReloadTheList() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");

        DialogFragment dialog = openFilters(phone);
        // Duration position 1 and type position 2 become duration=short and
        // content_type=CourseEvolve in the reloaded URL.
        spinner(dialog, R.id.vDuration).setSelection(1);
        spinner(dialog, R.id.vType).setSelection(2);
        dialog.getView().findViewById(R.id.vApplyFilter).performClick();
        phone.settle();
        String filtered = BASE + "student/catalog?duration=short&content_type=CourseEvolve";
        assertEquals(filtered, shadowOf(page(phone)).getLastLoadedUrl());

        dialog = openFilters(phone);
        // A reopened dialog shows the applied choices, with difficulty still at 0.
        assertEquals("1 0 2", spinner(dialog, R.id.vDuration).getSelectedItemPosition() + " "
                + spinner(dialog, R.id.vDifficulty).getSelectedItemPosition() + " "
                + spinner(dialog, R.id.vType).getSelectedItemPosition());
        // A change followed by Close is dropped: the dialog goes away and the list keeps the
        // earlier URL.
        spinner(dialog, R.id.vDifficulty).setSelection(3);
        dialog.getView().findViewById(R.id.vCloseFilter).performClick();
        phone.settle();
        assertNull(dialog.getDialog());
        assertEquals(filtered, shadowOf(page(phone)).getLastLoadedUrl());

        ((ViewGroup) home.findViewById(R.id.tab_bar)).getChildAt(3).performClick();
        // Tab index 3 is History, whose filter dialog is a different class.
        phone.top(CatalogActivity.class);
        dialog = openFilters(phone);
        assertEquals(HistoryFilterDialogFragment.class, dialog.getClass());
        // Category position 1 becomes filter=Course.
        spinner(dialog, R.id.category).setSelection(1);
        dialog.getView().findViewById(R.id.vApply).performClick();
        phone.settle();
        assertEquals(BASE + "student/home/history?filter=Course", shadowOf(page(phone)).getLastLoadedUrl());
    }
}
