/*
 * Drives CourseActivity through the Phone harness and the portal stub. A course opens when a
 * course URL is handed to the home list WebView's client, which must consume it and start a
 * CourseActivity. The first test checks the full-screen page with the session cookie, and the
 * order Back follows: close a popup window, step back in page history, then return to the home
 * list, which is reloaded. The second test uses the toolbar's overflow menu to favourite, plan and
 * download a course. It also checks that a refused plan removal keeps the title and shows a toast,
 * that a reopened course reflects the server's state, and that a course that can't be downloaded
 * hides the download item.
 */
package com.teldelor.exceed.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.work.WorkManager;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.offline.DownloadWorker;
import com.teldelor.exceed.data.offline.DownloadWorkerTest;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    /**
     * The acme organization's portal address on the stub, and the prefix of every course URL here.
     */
    private static final String PORTAL = "https://acme.portal.example";

    /** Logs in and taps a course link in the home catalog list. */
    private static CourseActivity openCourse(Phone phone, CatalogActivity home, String url) {
        // A true result means the list consumed the link instead of loading it in place, which
        // here starts the course screen.
        WebView list = home.findViewById(R.id.vWebView);
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, url));
        return phone.top(CourseActivity.class);
    }

    /** The course menu in the action bar's overflow. */
    private static Menu menu(CourseActivity course) {
        // The menu is read from the toolbar itself, and all item lookups and taps go through it.
        return ((Toolbar) course.findViewById(R.id.toolbar)).getMenu();
    }

    private static MenuItem item(Phone phone, CourseActivity course, int id) {
        // The menu is polled until the plan item exists and is visible, which marks the menu as
        // filled. The wait is always on the plan item, even when another id is requested.
        phone.until(() -> menu(course).findItem(R.id.menu_plan) != null && menu(course).findItem(R.id.menu_plan).isVisible());
        return menu(course).findItem(id);
    }

    /** Taps the item in the overflow. */
    private static void tap(CourseActivity course, int id) {
        // Runs the item's action as a tap in the overflow would, with no flags.
        menu(course).performIdentifierAction(id, 0);
    }

    /** J12: the course full screen with the session; Back: popup, page history, then the reloaded list. */
    @Test
    public void courseShowsFullScreenAndBackReturnsToReloadedList() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        WebView list = home.findViewById(R.id.vWebView);
        String url = PORTAL + "/student/path/304/activity/303";
        CourseActivity course = openCourse(phone, home, url);

        WebView page = course.findViewById(R.id.vWebView);
        assertEquals(url, page.getUrl());
        // The session cookie set at login must also cover the course URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("_base_session="));
        assertTrue(course.findViewById(R.id.toolbar).isShown());
        // The fullscreen system UI flag must be set on the decor view while the toolbar stays
        // visible.
        assertTrue((course.getWindow().getDecorView().getSystemUiVisibility()
                & android.view.View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // A link inside the course loads in the page; then the page opens a window.
        shadowOf(page).pushEntryToHistory(url);
        String next = PORTAL + "/student/activity/305";
        // False means the link stays inside the course WebView rather than opening another screen.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next));
        shadowOf(page).pushEntryToHistory(next);
        // The chrome client fills this transport with the new window's WebView, which is sent
        // through a main-looper message as the platform does.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message);
        WebView popup = transport.getWebView();
        // The popup is placed beside the page, in the same parent.
        assertTrue(popup.getParent() == page.getParent());

        // The count is read before Back so the final check counts only the reloads caused by
        // leaving the course.
        int reloads = shadowOf(list).getReloadInvocations();
        // The first Back only detaches the popup, and the course stays on top.
        phone.back();
        assertNull(popup.getParent());
        assertEquals(course, phone.top());
        // The second Back steps page history from activity 305 to the course URL.
        phone.back();
        assertEquals(url, page.getUrl());
        phone.back();
        assertEquals(home, phone.top(CatalogActivity.class));
        assertTrue(shadowOf(list).getReloadInvocations() > reloads);
    }

    /** J13: favourite, plan and download from the action bar's menu; a refused action shows a toast. */
    @Test
    public void courseMenuFavouritesPlansAndDownloads() throws Exception {
        Phone phone = new Phone();
        // Reset before login so course 301 starts unfavourited and outside the plan, as the first
        // title checks expect.
        PortalServer.reset();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        CourseActivity course = openCourse(phone, home, PORTAL + "/student/activity/301");

        MenuItem favourite = item(phone, course, R.id.menu_favourite);
        assertEquals("Favourite", favourite.getTitle().toString());
        tap(course, R.id.menu_favourite);
        // The title flips only once the portal accepts the change, hence the wait.
        phone.until(() -> menu(course).findItem(R.id.menu_favourite).getTitle().toString().equals("Unfavourite"));

        MenuItem plan = item(phone, course, R.id.menu_plan);
        assertEquals("Add to plan", plan.getTitle().toString());
        tap(course, R.id.menu_plan);
        phone.until(() -> menu(course).findItem(R.id.menu_plan).getTitle().toString().equals("Remove from plan"));

        // Arms a 500 for the next plan-removal request for this course.
        PortalServer.failNext("/student/plan_enrollments/remove/1001-301", 500);
        // The toast count is taken before the tap so the wait can detect a new toast.
        int toasts = ShadowToast.shownToastCount();
        tap(course, R.id.menu_plan);
        phone.until(() -> ShadowToast.shownToastCount() > toasts);
        // After the refusal the item still offers removal, so the menu never claims an unconfirmed
        // change.
        assertEquals("Remove from plan", menu(course).findItem(R.id.menu_plan).getTitle().toString());

        MenuItem download = menu(course).findItem(R.id.menu_download);
        assertTrue(download.isVisible());
        // The delete item stays hidden until the course is downloaded.
        assertFalse(menu(course).findItem(R.id.menu_download_delete).isVisible());
        tap(course, R.id.menu_download);
        // The course row is stored as soon as the tap is handled, before any settling, with its
        // evolveId set to 301.
        Course stored = ExceedApp.database().courseDao().findById("301");
        assertEquals("301", stored.evolveId);
        // Once settled, the download item is hidden and exactly one DownloadWorker job is queued
        // under the worker's class name tag.
        phone.settle();
        assertFalse(menu(course).findItem(R.id.menu_download).isVisible());
        assertEquals(1, WorkManager.getInstance().getWorkInfosByTag(DownloadWorker.class.getName()).get().size());

        // The server kept them: the course opened again shows them.
        phone.back();
        // A fresh CourseActivity builds its menu from the portal again, so these titles come from
        // the server and not from the first screen.
        CourseActivity again = openCourse(phone, phone.top(CatalogActivity.class), PORTAL + "/student/activity/301");
        assertEquals("Unfavourite", item(phone, again, R.id.menu_favourite).getTitle().toString());
        assertEquals("Remove from plan", item(phone, again, R.id.menu_plan).getTitle().toString());

        // A course that is no Evolve course offers no download.
        phone.back();
        CourseActivity plain = openCourse(phone, phone.top(CatalogActivity.class), PORTAL + "/student/activity/303");
        // Waiting through item ensures the menu is filled, so a hidden download item is the answer
        // and not a missing one.
        assertFalse(item(phone, plain, R.id.menu_download).isVisible());
        DownloadWorkerTest.finish(phone);
    }
}
