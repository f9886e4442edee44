// Stand-in for Fabric's Answers analytics: events go to android.util.Log only; nothing is sent anywhere.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, event.toString());
    }
}
