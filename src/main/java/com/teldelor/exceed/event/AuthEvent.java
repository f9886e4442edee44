/*
 * Carries whether the user is logged in, plus an optional error message.
 */
package com.teldelor.exceed.event;

public class AuthEvent {
    public String errorMessage;
    public boolean isLoggedIn;

    public AuthEvent(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }
}
