/*
 * Gson-mapped user profile holding a locale, a mentor flag and a location to open after login.
 */
package com.teldelor.auth.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * It has no annotation, so Gson matches it to the JSON key locale by the field name.
     */
    private String locale;

    /**
     * Defaults to true when the key is missing, because Gson builds the object through the
     * implicit no-argument constructor, which runs this initializer.
     */
    @SerializedName("uses_mentor")
    private boolean usesMentor = true;

    @SerializedName("post_login_location")
    private String postLoginLocation;

    public boolean isUsesMentor() {
        return usesMentor;
    }

    public void setUsesMentor(boolean usesMentor) {
        this.usesMentor = usesMentor;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPostLoginLocation() {
        return postLoginLocation;
    }

    public void setPostLoginLocation(String postLoginLocation) {
        this.postLoginLocation = postLoginLocation;
    }
}
