// Stand-in for Google's token service: issues "google-token-<account e-mail>" for the stand-in
// portal server to accept, or fails when StandInSignInActivity's outcome says so.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (StandInSignInActivity.getOutcome() == StandInSignInActivity.OUTCOME_TOKEN_ERROR) {
            throw new IOException("Stand-in token service refused " + account.name);
        }
        return "google-token-" + account.name;
    }
}
