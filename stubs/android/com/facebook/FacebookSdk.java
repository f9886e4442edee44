// Stand-in for the Facebook SDK entry point: Facebook's service cannot be had here, so setup is
// only logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "Initialized (stand-in) for " + context.getPackageName());
    }
}
