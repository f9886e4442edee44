/*
 * Checks that CacheWebViewClient, backed by a WebViewLocalServer, answers requests from bundled
 * assets. It uses the fetch helper from OfflineCourseActivityTest, whose result is the status
 * code, a space, then the body. The catalog page comes back as HTML, each absolute stylesheet link
 * in it comes back as CSS with font rules, and other URLs get 200 with an empty body.
 */
package com.teldelor.exceed.ui.main.cache;

import static com.teldelor.exceed.ui.main.offline.OfflineCourseActivityTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.webviewlocalserver.WebViewLocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheWebViewClientTest {

    /** J25: the three registered URLs come from the bundled assets, anything else is an empty page. */
    @Test
    public void answersFromBundledAssetsOrEmpty() throws Exception {
        CacheWebViewClient client = new CacheWebViewClient(null,
                new WebViewLocalServer(RuntimeEnvironment.getApplication()));

        String page = fetch(client, null, "GET", "https://portal.example/student/catalog");
        assertTrue(page, page.startsWith("200 <!DOCTYPE html>"));
        // Splitting on the opening of an href leaves each link at the start of a piece, and only
        // https links are fetched, cut at their closing quote.
        for (String css : page.split("href=\"")) {
            if (css.startsWith("https://")) {
                assertTrue(fetch(client, null, "GET", css.substring(0, css.indexOf('"'))).contains("font-family"));
            }
        }
        // A URL that is not registered still answers 200, with an empty body.
        assertEquals("200 ", fetch(client, null, "GET", "https://portal.example/student/catalog/browse"));
        assertEquals("200 ", fetch(client, null, "GET", "https://fonts.gstatic.com/s/a.ttf"));
    }
}
