// Stand-in for Crashlytics crash reporting: keys, log lines and exceptions go to android.util.Log
// only; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, msg == null ? "" : msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception recorded (not sent)", throwable);
    }
}
