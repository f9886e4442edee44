/*
 * Gson-mapped organization settings: allowed sign-in method names, a theme, Google OAuth
 * parameters and a signup flag. It is Serializable, so its nested types must be Serializable too
 * for it to be written out.
 */
package com.teldelor.auth.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Organization implements Serializable {

    /**
     * These are raw JSON strings. AuthMethod.valueOfSafe can map each one, giving null for names
     * it does not know.
     */
    @SerializedName("authentication_methods")
    private String[] authMethods;

    @SerializedName("theme")
    private OrganizationTheme theme;

    @SerializedName("google_oauth_params")
    private GoogleAuthParams googleAuthParams;

    /**
     * If the key is absent from the JSON, this stays false.
     */
    @SerializedName("allow_signup")
    private boolean isSignupAllowed;

    public String[] getAuthMethods() {
        return authMethods;
    }

    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public OrganizationTheme getTheme() {
        return theme;
    }

    public void setTheme(OrganizationTheme theme) {
        this.theme = theme;
    }

    public GoogleAuthParams getGoogleAuthParams() {
        return googleAuthParams;
    }

    public void setGoogleAuthParams(GoogleAuthParams googleAuthParams) {
        this.googleAuthParams = googleAuthParams;
    }

    public boolean isSignupAllowed() {
        return isSignupAllowed;
    }

    public void setSignupAllowed(boolean signupAllowed) {
        isSignupAllowed = signupAllowed;
    }
}
