// Stand-in for Firebase Instance ID: no push service exists here, so the token is a fixed string
// until set; setToken is for issuing a token as the push service would.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    public static final String DEFAULT_TOKEN = "stand-in-fcm-token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token = DEFAULT_TOKEN;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** For issuing a token as the push service would; null means no token yet. */
    public void setToken(String token) {
        this.token = token;
    }
}
