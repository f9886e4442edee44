package com.teldelor.exceed.data;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;

import java.util.NavigableMap;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * When isEnabled is false, events go only to the Timber debug log.
 */
public class AnalyticsManager {

    public static boolean isEnabled = true;

    /**
     * The floor keys give each load time a bucket. Key 0 makes sure floorEntry finds an entry for
     * any time of 0 or more.
     */
    private static NavigableMap<Long, String> map = new TreeMap<Long, String>() {
        {
            put(0L , "< 100ms");
            put(100L , "100ms - 200ms");
            put(200L , "200ms - 500ms");
            put(500L , "0.5s - 1s");
            put(1000L , "1s - 2s");
            put(2000L , "2s - 3s");
            put(3000L , "3s - 4s");
            put(4000L , "4s - 5s");
            put(5000L , ">5s");
            put(10000L , ">10s");
        }
    };


    public static void logLogin(boolean isSuccess, String method) {
        if (isEnabled) {
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(method)
                    .putSuccess(isSuccess));
        } else {
            Timber.d("logLogin isSuccess: %s, message: %s", isSuccess, method);
        }
    }

    public static void logHttpError(String url, int code) {
        if (isEnabled) {
            Answers.getInstance().logCustom(new CustomEvent("HTTP Error")
                    .putCustomAttribute("url", url)
                    .putCustomAttribute("code", String.valueOf(code)));
        } else {
            Timber.d("logLogin url: %s, code: %s", url, code);
        }
    }

    public static void logPageLoadStatus(String page, boolean isSuccess, long loadTime) {
        if (isEnabled) {
            // The page name is the event name, so each page is a separate event type. The load
            // time is sent as its bucket label.
            Answers.getInstance().logCustom(new CustomEvent(page)
                    .putCustomAttribute("Page Status", isSuccess ? "Successfully Loaded" : "Failed Loading")
                    .putCustomAttribute("Load Time", getRange(loadTime)));
        } else {
            Timber.d("logLogin page: %s, isSuccess: %s, loadTime: %s", page, isSuccess, loadTime);
        }
    }

    /**
     * Gives the bucket for the largest key not above time. For example, 750 falls under key 500,
     * giving "0.5s - 1s". 5000 to 9999 give ">5s", and exactly 10000 gives ">10s". A negative time
     * or one above 10000 is returned as its number of milliseconds, e.g. "12000ms".
     */
    private static String getRange(long time) {
        if (time < 0 || time > 10000) {
            return time + "ms";
        } else {
            return map.floorEntry(time).getValue();
        }
    }

    public static void logSearch(String keyword) {
        if (isEnabled) {
            Answers.getInstance().logCustom(new CustomEvent("Search")
                    .putCustomAttribute("Keyword", keyword));
        } else {
            Timber.d("logSearch keyword: %s", keyword);
        }
    }

    public static void logNavigation(String page) {
        if (isEnabled) {
            Answers.getInstance().logCustom(new CustomEvent("Navigation")
                    .putCustomAttribute("Page", page));
        } else {
            Timber.d("logLogin page: %s", page);
        }
    }
}
