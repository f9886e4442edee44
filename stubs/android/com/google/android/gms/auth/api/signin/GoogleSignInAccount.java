// Stand-in for a signed-in Google account: the e-mail as an android.accounts.Account and a server
// auth code derived from it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + "}";
    }
}
