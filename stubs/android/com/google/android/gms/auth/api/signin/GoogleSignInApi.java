// Stand-in for Google's sign-in API: the sign-in Intent opens StandInSignInActivity, which answers
// at once with the stand-in account, and its result Intent is read back here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), StandInSignInActivity.class);
    }

    /** Data without a status reads as canceled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        int code = data.getIntExtra(StandInSignInActivity.EXTRA_STATUS_CODE, CommonStatusCodes.CANCELED);
        Status status = new Status(code, data.getStringExtra(StandInSignInActivity.EXTRA_STATUS_MESSAGE));
        String email = data.getStringExtra(StandInSignInActivity.EXTRA_EMAIL);
        GoogleSignInAccount account = null;
        if (status.isSuccess() && email != null) {
            account = new GoogleSignInAccount(email, data.getStringExtra(StandInSignInActivity.EXTRA_SERVER_AUTH_CODE));
        }
        return new GoogleSignInResult(status, account);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS, null));
    }
}
