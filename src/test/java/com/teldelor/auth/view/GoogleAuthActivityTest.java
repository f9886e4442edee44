/*
 * Robolectric tests of Google sign-in on the login screen for the organization acme.
 * StandInSignInActivity holds the account and outcome in static setters, which each test sets
 * before clicking. restoreSignIn puts the defaults back after every test, so later tests start
 * from a success with the default email. pickAcme launches the screen, submits acme and waits for
 * the Google option.
 */
package com.teldelor.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.StandInSignInActivity;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthActivityTest {

    @After
    public void restoreSignIn() {
        StandInSignInActivity.setAccount(StandInSignInActivity.DEFAULT_EMAIL);
        StandInSignInActivity.setOutcome(StandInSignInActivity.OUTCOME_SUCCESS);
    }

    private static Activity pickAcme(Phone phone) {
        Activity login = phone.launch();
        ((EditText) login.findViewById(R.id.vSubdomain)).setText("acme");
        login.findViewById(R.id.vNextButton).performClick();
        phone.until(() -> login.findViewById(R.id.vGoogleBox) != null
                && login.findViewById(R.id.vGoogleBox).isShown());
        return login;
    }

    /** J5: the Google button signs in through GoogleAuthActivity and the callback, then home. */
    @Test
    public void googleSignInLogsInToHome() {
        StandInSignInActivity.setAccount("ada@acme.example");
        Phone phone = new Phone();
        pickAcme(phone).findViewById(R.id.vGoogleLoginButton).performClick();

        SetupAccountActivity setup = phone.top(SetupAccountActivity.class);
        String token = ExceedApp.get().getComponent().dataManager().getAuthToken();
        // The stored auth token must read _base_session= followed by word characters; the token is
        // the assertion message, so a failure shows it.
        assertTrue(token, token.matches("_base_session=\\w+"));
        WebView page = setup.findViewById(R.id.vWebView);
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished with
        // the current URL itself; that call is what lets setup move on to CatalogActivity.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertTrue(phone.top(CatalogActivity.class).findViewById(R.id.tab_bar).isShown());
    }

    /** J5: a failed or cancelled sign-in brings its message back to the login screen. */
    @Test
    public void failedGoogleSignInShowsMessageOnLogin() {
        Phone phone = new Phone();
        Activity login = pickAcme(phone);
        // outcomes and messages pair by index: a network error gives the connectivity text, a
        // token error the unknown-error text, and a cancel the unable-to-login text.
        int[] outcomes = {StandInSignInActivity.OUTCOME_NETWORK_ERROR, StandInSignInActivity.OUTCOME_TOKEN_ERROR,
                StandInSignInActivity.OUTCOME_CANCELED};
        int[] messages = {R.string.auth_error_connectivity, R.string.auth_error_unknown, R.string.auth_unable_to_login};
        for (int i = 0; i < outcomes.length; i++) {
            StandInSignInActivity.setOutcome(outcomes[i]);
            // Toasts are reset each round, so the wait below can only be met by this round's
            // toast.
            ShadowToast.reset();
            login.findViewById(R.id.vGoogleLoginButton).performClick();
            phone.until(() -> phone.top() == login && ShadowToast.getTextOfLatestToast() != null);
            assertEquals(login.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
    }
}
