// Stand-in for Google's account chooser: Google sign-in cannot be had here, so this screen answers
// at once with a fixed stand-in account (or a canceled or failed sign-in) and finishes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * The static setters are for tests. Under Robolectric the started Intent is not run by itself: a
 * test starts this activity with it, or hands {@link #resultCode()} and {@link #resultData()} back
 * to the caller itself.
 */
public class StandInSignInActivity extends Activity {
    public static final String DEFAULT_EMAIL = "student@example.com";

    public static final int OUTCOME_SUCCESS = 0;
    public static final int OUTCOME_CANCELED = 1;
    public static final int OUTCOME_NETWORK_ERROR = 2;
    /** Sign-in succeeds, then GoogleAuthUtil.getToken throws an IOException. */
    public static final int OUTCOME_TOKEN_ERROR = 3;

    static final String EXTRA_STATUS_CODE = "standin.google.status_code";
    static final String EXTRA_STATUS_MESSAGE = "standin.google.status_message";
    static final String EXTRA_EMAIL = "standin.google.email";
    static final String EXTRA_SERVER_AUTH_CODE = "standin.google.server_auth_code";

    private static volatile String email = DEFAULT_EMAIL;
    private static volatile int outcome = OUTCOME_SUCCESS;

    /** For tests: the account the chooser picks. */
    public static void setAccount(String email) {
        StandInSignInActivity.email = email;
    }

    /** For tests: one of the OUTCOME_ constants. */
    public static void setOutcome(int outcome) {
        StandInSignInActivity.outcome = outcome;
    }

    public static int getOutcome() {
        return outcome;
    }

    public static int resultCode() {
        return outcome == OUTCOME_SUCCESS || outcome == OUTCOME_TOKEN_ERROR ? RESULT_OK : RESULT_CANCELED;
    }

    public static Intent resultData() {
        Intent data = new Intent();
        switch (outcome) {
            case OUTCOME_SUCCESS:
            case OUTCOME_TOKEN_ERROR:
                data.putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SUCCESS);
                data.putExtra(EXTRA_EMAIL, email);
                data.putExtra(EXTRA_SERVER_AUTH_CODE, "google-code-" + email);
                break;
            case OUTCOME_NETWORK_ERROR:
                data.putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.NETWORK_ERROR);
                break;
            default:
                data.putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.CANCELED);
                break;
        }
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(resultCode(), resultData());
        finish();
    }
}
