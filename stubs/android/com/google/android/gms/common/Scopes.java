// Stand-in for Google Play services' scope names used by the app.
package com.google.android.gms.common;

public final class Scopes {
    public static final String EMAIL = "email";

    private Scopes() {
    }
}
