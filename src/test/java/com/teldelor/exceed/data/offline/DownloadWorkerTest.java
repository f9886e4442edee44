/*
 * Drives course downloads through the UI and checks what they leave behind. queue opens a course
 * from the catalog's web page and taps Download, download then waits until the course's
 * notification stops being ongoing and the database row or folder agrees, and finish waits until
 * every download and sync work item has ended. The helpers are public static so other tests, such
 * as SyncWorkerTest, reuse them; the second test holds the workers partway so a Stop tap can land
 * while two downloads run.
 */
package com.teldelor.exceed.data.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import androidx.work.WorkManager;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.ui.main.CourseActivity;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class DownloadWorkerTest {

    /**
     * Looks up the notification posted under the course id read as an integer, "301" → 301;
     * returns null when nothing is posted under it, and a non-numeric id throws
     * NumberFormatException.
     */
    public static Notification notification(String courseId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(Integer.parseInt(courseId));
    }

    static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing, so contains checks
        // on it simply fail.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Opens the course from the home catalog and taps Download in its action bar's menu, then goes back. */
    public static void queue(Phone phone, String id) {
        WebView list = phone.top(CatalogActivity.class).findViewById(R.id.vWebView);
        // Calls the page's client directly, as if the catalog page navigated to the course's
        // activity URL; the next line waits until that opens CourseActivity.
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "https://acme.portal.example/student/activity/" + id);
        CourseActivity course = phone.top(CourseActivity.class);
        Menu menu = ((Toolbar) course.findViewById(R.id.toolbar)).getMenu();
        // The wait covers the Download item being absent or hidden when the screen first opens;
        // tapping too early would do nothing.
        phone.until(() -> menu.findItem(R.id.menu_download) != null && menu.findItem(R.id.menu_download).isVisible());
        menu.performIdentifierAction(R.id.menu_download, 0);
        // Going back leaves CatalogActivity on top again, which the next queue call needs.
        phone.back();
    }

    /** Waits until the app's work has ended, so none of it ends inside the next test. */
    public static void finish(Phone phone) throws Exception {
        // Work is looked up by each worker's class-name tag; allMatch over an empty list is true,
        // so a type with no work counts as ended.
        phone.until(() -> Stream.of(DownloadWorker.class, SyncWorker.class).allMatch(type -> {
            try {
                return WorkManager.getInstance().getWorkInfosByTag(type.getName()).get().stream()
                        .allMatch(work -> work.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // Gives threads that are just finishing a moment, then runs on the main looper whatever
        // they posted.
        Thread.sleep(100);
        phone.settle();
    }

    /** Downloads the course and waits until its notification says the download ended. */
    public static Course download(Phone phone, String id) {
        queue(phone, id);
        // Times out after 10 s through Phone; the returned row is null when the course was
        // removed.
        phone.until(() -> ended(id));
        return ExceedApp.database().courseDao().findById(id);
    }

    /**
     * True once the notification exists and is no longer ongoing, and either the row is READY or,
     * with no row, the course's root folder is gone: a failed download leaves no row and no
     * folder, so true; a row that is not READY gives false.
     */
    static boolean ended(String id) {
        Course course = ExceedApp.database().courseDao().findById(id);
        return notification(id) != null && (notification(id).flags & Notification.FLAG_ONGOING_EVENT) == 0
                && (course == null ? !new File(OfflineManager.INSTANCE.getRootFolderPath(id)).exists()
                : course.status == Course.STATUS_READY);
    }

    /** J23: detail, auth, zip, config and state are fetched and the course is stored READY. */
    @Test
    public void downloadStoresCourseReady() throws Exception {
        Phone phone = new Phone();
        phone.loginAs("acme", "ada", "ada-pass-1");

        Course course = download(phone, "301");

        assertEquals("Course downloaded.", text(notification("301")));
        assertEquals(Course.STATUS_READY, course.status);
        assertEquals("Safety Basics", course.title);
        // lastSynced must fall within the last minute, so it was written by this download.
        assertTrue(System.currentTimeMillis() - course.lastSynced < 60_000);
        assertTrue(course.state, course.state.contains("\"_user\":\"1001\""));
        assertTrue(new File(OfflineManager.INSTANCE.getDataFolderPath("301"), "adapt/js/player.js").isFile());
        String cache = OfflineManager.INSTANCE.getCacheFolderPath("301");
        assertTrue(new File(cache, "auth.json").isFile());
        assertTrue(new File(cache, "config.json").isFile());
        finish(phone);
    }

    /**
     * A failing step, or Stop from the list a course's progress notification opens, removes what
     * was written; Stop ends only that course's download.
     */
    @Test
    public void failedOrStoppedDownloadRemovesCourse() throws Exception {
        Phone phone = new Phone();
        phone.loginAs("acme", "ada", "ada-pass-1");
        // The next request for course 301's config.json answers 500, so that step fails, the
        // course is removed and download returns null.
        PortalServer.failNext("/uploads/resource_courses/targets/301/original/course/config.json", 500);
        assertNull(download(phone, "301"));
        assertEquals("Course download failed.", text(notification("301")));
        CountDownLatch stopped = new CountDownLatch(1);
        // Holds the workers while the packages download, so the user's tap lands midway.
        Timber.Tree midway = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                try {
                    if (message.contains("downloading zip")) stopped.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the worker thread still
                    // sees it.
                    Thread.currentThread().interrupt();
                }
            }
        };
        Timber.plant(midway);
        try {
            queue(phone, "302");
            // Reaching step 3 of 5 means 302's worker is held at the zip download.
            phone.until(() -> notification("302") != null && text(notification("302")).contains("step 3 of 5"));
            queue(phone, "301");
            phone.until(() -> text(notification("301")).contains("step 3 of 5"));
            // Taps the notification by starting the last intent its PendingIntent holds; the
            // negative button of the dialog that opens is Stop.
            Intent[] tap = shadowOf(notification("302").contentIntent).getSavedIntents();
            phone.start(tap[tap.length - 1]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Releases both held workers: 302 should then stop and be removed, while 301 goes on
            // to READY.
            stopped.countDown();

            phone.until(() -> ended("302") && ended("301"));
            assertNull(ExceedApp.database().courseDao().findById("302"));
            assertEquals(Course.STATUS_READY, ExceedApp.database().courseDao().findById("301").status);
            finish(phone);
        } finally {
            stopped.countDown();
            Timber.uproot(midway);
        }
    }
}
