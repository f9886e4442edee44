/*
 * Holds five constants that valueOfSafe matches exactly by name.
 */
package com.teldelor.auth;

import android.support.annotation.Nullable;

public enum AuthMethod {

    oauth,

    google,

    facebook,

    password,

    saml;

    /**
     * A null or unknown name returns null instead of throwing.
     */
    @Nullable
    public static AuthMethod valueOfSafe(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }

}
