// Stand-in for Fabric's SDK entry point: setup calls are accepted and logged; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static final String TAG = "Fabric";

    private final Kit[] kits;
    private final String appIdentifier;

    Fabric(Kit[] kits, String appIdentifier) {
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    public static Fabric with(Fabric fabric) {
        // Only logs and returns its argument; the real Fabric.with also makes it the shared
        // instance and initializes each kit.
        Log.i(TAG, "Initialized (stand-in) for " + fabric.appIdentifier + " with kits " + Arrays.toString(fabric.kits));
        return fabric;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];
        private String appIdentifier;

        public Builder(Context context) {
            this.appIdentifier = context.getPackageName();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, appIdentifier);
        }
    }
}
