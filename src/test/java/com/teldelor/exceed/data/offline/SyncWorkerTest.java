/*
 * Checks that launching the app syncs only courses last synced more than an hour ago. Two courses
 * are downloaded, their lastSynced and local state are rewritten in the database, the launcher
 * runs again, and the state the server holds for each course shows which ones were uploaded.
 */
package com.teldelor.exceed.data.offline;

import static com.teldelor.exceed.data.offline.DownloadWorkerTest.download;
import static com.teldelor.exceed.data.offline.DownloadWorkerTest.finish;
import static com.teldelor.exceed.ui.main.offline.OfflineCatalogActivityTest.serverState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.data.offline.room.CourseDao;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncWorkerTest {

    /** J24: the launch syncs the courses last synced over an hour ago and skips the others. */
    @Test
    public void launchSyncsCoursesSyncedOverAnHourAgo() throws Exception {
        Phone phone = new Phone();
        PortalServer.reset();
        phone.loginAs("acme", "ada", "ada-pass-1");
        CourseDao courses = ExceedApp.database().courseDao();
        // 3,700,000 ms is 61 min 40 s, just past an hour; 60,000 ms is one minute, well within it.
        long overAnHourAgo = System.currentTimeMillis() - 3_700_000;
        long aMinuteAgo = System.currentTimeMillis() - 60_000;
        for (String id : new String[] {"301", "302"}) {
            Course course = download(phone, id);
            course.lastSynced = id.equals("301") ? overAnHourAgo : aMinuteAgo;
            // The score equals the course id, 301 → "_score":301, so the server's state shows
            // whether this exact local state was uploaded.
            course.state = "{\"_user\":\"1001\",\"_updatedAt\":\"2030-01-01T00:00:00\",\"_score\":" + id + "}";
            courses.update(course);
        }

        phone.launch();
        // lastSynced moves past aMinuteAgo only when a sync rewrites it, so this waits for 301's
        // sync.
        phone.until(() -> courses.findById("301").lastSynced > aMinuteAgo);
        finish(phone);

        assertTrue(serverState("301").contains("\"_score\":301"));
        // 302's timestamp must be the exact value set above, showing it was skipped rather than
        // synced again.
        assertEquals(aMinuteAgo, courses.findById("302").lastSynced);
        assertFalse(serverState("302").contains("\"_score\":302"));
    }
}
