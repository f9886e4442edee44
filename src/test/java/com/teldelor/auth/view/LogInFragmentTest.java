/*
 * One Robolectric test of Facebook login. LoginManager's static account is set to a user of acme
 * before the click and put back to its default after the test. The flow must then pass the setup
 * screen and reach the catalog home.
 */
package com.teldelor.auth.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInFragmentTest {

    @After
    public void restoreFacebook() {
        LoginManager.setAccount(LoginManager.DEFAULT_EMAIL);
    }

    /** J6: the Facebook button logs in through the portal's Facebook callback, then home. */
    @Test
    public void facebookLoginLogsInToHome() {
        LoginManager.setAccount("ada@acme.example");
        Phone phone = new Phone();
        Activity login = phone.launch();
        ((EditText) login.findViewById(R.id.vSubdomain)).setText("acme");
        login.findViewById(R.id.vNextButton).performClick();
        // The Facebook option shows only after acme is handled, so the test waits for it before
        // clicking.
        phone.until(() -> login.findViewById(R.id.vFacebookBox) != null
                && login.findViewById(R.id.vFacebookBox).isShown());
        login.findViewById(R.id.vFacebookLoginButton).performClick();

        SetupAccountActivity setup = phone.top(SetupAccountActivity.class);
        WebView page = setup.findViewById(R.id.vWebView);
        // The page finish is fired by hand, as Robolectric's WebView loads nothing, so setup can
        // go on to CatalogActivity.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertTrue(phone.top(CatalogActivity.class).findViewById(R.id.tab_bar).isShown());
    }
}
