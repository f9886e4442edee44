/*
 * Tests the Downloads list: courses downloaded with DownloadWorkerTest.download are listed with
 * their sync status, opened, synced and deleted through each row's menu. serverState and
 * openDownloads are public, and openDownloads is also called from OfflineCourseActivityTest.
 * rowMenu looks for the row's popup menu among the views the window manager holds, not in the
 * activity's layout, and clicks the item by its title. The test ends with
 * DownloadWorkerTest.finish.
 */
package com.teldelor.exceed.ui.main.offline;

import static com.teldelor.exceed.data.offline.DownloadWorkerTest.download;
import static com.teldelor.exceed.data.offline.DownloadWorkerTest.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.offline.OfflineManager;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.more.MoreActivity;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OfflineCatalogActivityTest {

    /** The server's state of ada's enrollment in the course. */
    public static String serverState(String courseId) throws Exception {
        // Reads the enrollment state straight from the portal with ada's session cookie, apart
        // from the app, so a test can check what a sync wrote on the server. The activity id is
        // "1001-" followed by the course id.
        Request request = new Request.Builder()
                .url("https://acme.portal.example/evolve/api/v1/enrollment_course_activities/1001-" + courseId)
                .header("Cookie", PortalServer.sessionCookie("acme", "ada")).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Opens Downloads from the More tab, as the user does. */
    public static Activity openDownloads(Phone phone) {
        ViewGroup tabs = phone.top(CatalogActivity.class).findViewById(R.id.tab_bar);
        // The last tab-bar child is the More tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The rows' container is taken as the grandparent of the first menu button. The loop then
        // clicks the row whose button text is "Downloads", so the match depends on the label, not
        // on the row's position.
        ViewGroup rows = (ViewGroup) phone.top(MoreActivity.class).findViewById(R.id.vMoreMenuItemButton)
                .getParent().getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.vMoreMenuItemButton);
            if (text != null && "Downloads".contentEquals(text.getText())) rows.getChildAt(i).performClick();
        }
        return phone.top(OfflineCatalogActivity.class);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.vOfflineList);
    }

    private static ListView listIn(View view) {
        // Depth-first search that returns the first ListView in a view tree, or null when there is
        // none or when a non-ListView leaf is reached.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the row's menu and taps the item of that title. */
    private static void rowMenu(Phone phone, int row, String title) {
        Activity activity = phone.top();
        list(activity).getChildAt(row).findViewById(R.id.vMoreButton).performClick();
        // Walks every view that the window manager holds; the popup opened by the tap is among
        // them. Each MenuItem whose title matches is clicked, and its index is passed as both the
        // position and the id.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView items = listIn(window);
            for (int i = 0; items != null && i < items.getCount(); i++) {
                Object item = items.getItemAtPosition(i);
                if (item instanceof MenuItem && title.equals(String.valueOf(((MenuItem) item).getTitle()))) {
                    items.performItemClick(items.getChildAt(i), i, i);
                }
            }
        }
        // Lets the chosen action's work run before the caller checks its effects.
        phone.settle();
    }

    /** J21: empty text, rows with status, tap opens, Sync pushes or takes the state, Delete asks. */
    @Test
    public void listOpensSyncsAndDeletesCourses() throws Exception {
        Phone phone = new Phone();
        // Starts from a reset PortalServer, so the server states checked below come from this
        // test's syncs.
        PortalServer.reset();
        phone.loginAs("acme", "ada", "ada-pass-1");
        // Before any download, the empty-list text is shown. The two Backs leave Downloads and
        // then More.
        assertTrue(openDownloads(phone).findViewById(R.id.vOfflineEmptyList).isShown());
        phone.back();
        phone.back();

        Course safety = download(phone, "301");
        Course forklift = download(phone, "302");
        // Local progress newer than the server's on one course, older on the other.
        safety.state = "{\"_user\":\"1001\",\"_updatedAt\":\"2030-01-02T03:04:05\",\"_score\":80}";
        ExceedApp.database().courseDao().update(safety);
        forklift.state = "{\"_user\":\"1001\",\"_updatedAt\":\"2000-01-01T00:00:00\",\"_score\":5}";
        ExceedApp.database().courseDao().update(forklift);

        Activity screen = openDownloads(phone);
        // Waits until both downloaded courses are bound as rows; row 0 is "Safety Basics".
        phone.until(() -> list(screen).getChildCount() == 2);
        assertFalse(screen.findViewById(R.id.vOfflineEmptyList).isShown());
        View row = list(screen).getChildAt(0);
        assertEquals("Safety Basics", ((TextView) row.findViewById(R.id.vCourseTitle)).getText());
        assertTrue(((TextView) row.findViewById(R.id.vCourseLastSynced)).getText().toString().startsWith("Last synced"));

        // Safety's local state is newer than the server's, so Sync pushes it up: the toast
        // confirms it, and the server now holds score 80.
        rowMenu(phone, 0, "Sync");
        phone.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("\"Safety Basics\" - Successfully synced the latest state", ShadowToast.getTextOfLatestToast());
        assertTrue(serverState("301").contains("\"_score\":80"));
        rowMenu(phone, 1, "Sync");
        // Forklift's local state is older, so Sync takes the server's state instead. The wait ends
        // when the stored state no longer holds score 5, and the server keeps score 0.
        phone.until(() -> !ExceedApp.database().courseDao().findById("302").state.contains("_score\":5"));
        assertTrue(serverState("302").contains("\"_score\":0"));

        // A tap on a row opens that course in OfflineCourseActivity.
        list(screen).getChildAt(0).performClick();
        phone.top(OfflineCourseActivity.class);
        phone.back();

        // Delete asks first. After the positive answer, the row goes away, a toast confirms it,
        // and the course's root folder no longer exists on disk.
        rowMenu(phone, 1, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.until(() -> list(screen).getChildCount() == 1);
        assertEquals("Course deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(OfflineManager.INSTANCE.getRootFolderPath("302")).exists());
        finish(phone);
    }
}
