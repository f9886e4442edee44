// Stand-in for the result of a Google sign-in: a status and, on success, the account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount signInAccount;

    GoogleSignInResult(Status status, GoogleSignInAccount signInAccount) {
        this.status = status;
        this.signInAccount = signInAccount;
    }

    public Status getStatus() {
        return status;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }
}
