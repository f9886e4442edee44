/*
 * Carries an organization's sign-in setup and appearance as parsed by Gson: the accepted
 * authentication method names as an array, a nested Theme and Google OAuth parameters. Each is
 * null when its key is missing from the JSON.
 */
package com.teldelor.exceed.data.model;

import com.google.gson.annotations.SerializedName;
import com.teldelor.auth.data.model.GoogleAuthParams;

public class Organization {

    @SerializedName("authentication_methods")
    private String[] authMethods;

    @SerializedName("theme")
    private Theme theme;

    @SerializedName("google_oauth_params")
    private GoogleAuthParams googleAuthParams;

    public String[] getAuthMethods() {
        return authMethods;
    }

    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public GoogleAuthParams getGoogleAuthParams() {
        return googleAuthParams;
    }

    public void setGoogleAuthParams(GoogleAuthParams googleAuthParams) {
        this.googleAuthParams = googleAuthParams;
    }
}
