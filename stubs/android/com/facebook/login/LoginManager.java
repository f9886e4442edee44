// Stand-in for the Facebook SDK's LoginManager: Facebook's service cannot be had here, so a login
// is answered at once with "facebook-token-<e-mail>" for the stand-in portal server to accept, or
// with a cancel or an error when a test says so.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_TOKEN = "standin.facebook.token";
    public static final String EXTRA_ERROR = "standin.facebook.error";

    public static final String DEFAULT_EMAIL = "student@example.com";
    public static final int OUTCOME_SUCCESS = 0;
    public static final int OUTCOME_CANCEL = 1;
    public static final int OUTCOME_ERROR = 2;

    private static final LoginManager INSTANCE = new LoginManager();

    private static volatile String email = DEFAULT_EMAIL;
    private static volatile int outcome = OUTCOME_SUCCESS;

    private String currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests: the Facebook user whose token a login issues. */
    public static void setAccount(String email) {
        LoginManager.email = email;
    }

    /** For tests: one of the OUTCOME_ constants. */
    public static void setOutcome(int outcome) {
        LoginManager.outcome = outcome;
    }

    public void logOut() {
        currentToken = null;
    }

    /**
     * Used by LoginButton on a click. The result goes to the fragment's onActivityResult, as a
     * login screen's result would, or straight to the callback manager when there is no fragment.
     */
    public void logIn(Fragment fragment, CallbackManager callbackManager) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (outcome == OUTCOME_SUCCESS) {
            currentToken = "facebook-token-" + email;
            data.putExtra(EXTRA_TOKEN, currentToken);
            resultCode = Activity.RESULT_OK;
        } else if (outcome == OUTCOME_ERROR) {
            data.putExtra(EXTRA_ERROR, "Stand-in Facebook login failed");
        }
        if (fragment != null) {
            fragment.onActivityResult(REQUEST_CODE, resultCode, data);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(REQUEST_CODE, resultCode, data);
        }
    }
}
