/*
 * Checks that a downloaded course is played from the device. The WebView client answers the page's
 * requests for the package index, auth, decorator, fonts and enrollment state. A PUT makes the app
 * read the progress from the page, store it and queue a sync. fetch builds a WebResourceRequest
 * and asks the client directly, so each assertion sees exactly what the page would receive.
 */
package com.teldelor.exceed.ui.main.offline;

import static com.teldelor.exceed.data.offline.DownloadWorkerTest.download;
import static com.teldelor.exceed.data.offline.DownloadWorkerTest.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.WorkManager;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfflineCourseActivityTest {

    private static final String HOST = "https://acme.portal.example/";

    private static String fetch(WebView view, String method, String url) throws IOException {
        return fetch(shadowOf(view).getWebViewClient(), view, method, url);
    }

    /** What the WebView's client answers to the page's request: status and body. */
    public static String fetch(WebViewClient client, WebView view, String method, String url) throws IOException {
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceResponse response = client.shouldInterceptRequest(view, request);
        if (response == null) return null;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies the body in 8 KB chunks until read returns 0 or -1.
        for (int n; (n = response.getData().read(buffer)) > 0; ) body.write(buffer, 0, n);
        return response.getStatusCode() + " " + body.toString("UTF-8");
    }

    /** J22: the package, auth, fonts, css and decorator come from the device; state is kept locally. */
    @Test
    public void offlineCourseIsServedFromTheDevice() throws Exception {
        Phone phone = new Phone();
        phone.loginAs("acme", "ada", "ada-pass-1");
        download(phone, "301");
        String state = ExceedApp.database().courseDao().findById("301").state;
        RecyclerView list = OfflineCatalogActivityTest.openDownloads(phone).findViewById(R.id.vOfflineList);
        phone.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        WebView page = phone.top(OfflineCourseActivity.class).findViewById(R.id.vWebView);
        String index = HOST + "uploads/resource_courses/targets/301/original/index.html?_courseId=301";
        // Even offline, the page is loaded at a URL on the portal host: the package's index.html
        // under the upload path, with the course id as a query parameter.
        assertEquals(index, shadowOf(page).getLastLoadedUrl());
        assertTrue(fetch(page, "GET", index).contains("<h1>Safety Basics</h1>"));
        String evolve = HOST + "evolve/api/v1/enrollment_course_activities/";
        assertTrue(fetch(page, "GET", evolve + "auth?course_id=301").contains("\"enrollment_course_activity_id\":\"1001-301\""));
        assertTrue(fetch(page, "GET", evolve + "1001-301/decorator.js?v=1").contains("EXCEED_ENROLLMENT"));
        assertTrue(fetch(page, "GET", "https://fonts.googleapis.com/css?family=Open+Sans").contains("@font-face"));
        // The whole answer must exceed 100,000 characters, which shows that a full font file is
        // served for the gstatic URL.
        assertTrue(fetch(page, "GET", "https://fonts.gstatic.com/s/opensans/v1/a.ttf").length() > 100_000);
        // A GET of the enrollment returns exactly the state stored in the database at download
        // time.
        assertEquals("200 " + state, fetch(page, "GET", evolve + "1001-301"));

        // The player saves its progress: the app reads it from the page, keeps it and queues a sync.
        fetch(page, "PUT", evolve + "1001-301");
        // After the PUT settles, the test answers the app's last JavaScript evaluation with a new
        // state, as the page would. That state must then be stored, served back on GET, and queued
        // as work tagged "sync301".
        phone.settle();
        String changed = "{\"_user\":\"1001\",\"_updatedAt\":\"2030-01-01T00:00:00\",\"_score\":40}";
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(changed);
        assertEquals(changed, ExceedApp.database().courseDao().findById("301").state);
        assertEquals("200 " + changed, fetch(page, "GET", evolve + "1001-301"));
        assertFalse(WorkManager.getInstance().getWorkInfosByTag("sync301").get().isEmpty());

        // Turned, the screen keeps its one course view.
        phone.rotate();
        assertEquals(1, phone.top(OfflineCourseActivity.class).getSupportFragmentManager().getFragments().size());
        // Ends with DownloadWorkerTest.finish, as the Downloads list test does.
        finish(phone);
    }
}
