package com.teldelor.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebLogInFragmentTest {

    private static Activity pick(Phone phone, String subdomain) {
        Activity login = phone.launch();
        ((EditText) login.findViewById(R.id.vSubdomain)).setText(subdomain);
        login.findViewById(R.id.vNextButton).performClick();
        phone.until(() -> login.findViewById(R.id.vSubdomain) == null);
        return login;
    }

    private static String pageUrl(Activity login) {
        return shadowOf((WebView) login.findViewById(R.id.vWebView)).getLastLoadedUrl();
    }

    /** J4: saml only opens the web login; a page finishing on a logged-in URL logs in. */
    @Test
    public void samlOnlyOrganizationLogsInThroughWebPage() {
        Phone phone = new Phone();
        Activity login = pick(phone, "samlco");
        WebView page = login.findViewById(R.id.vWebView);
        assertEquals("https://samlco.lms-host.example/", pageUrl(login));
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The organization's identity provider, outside the portal's domain: not logged in yet.
        String identityProvider = "https://idp.samlco.example/sso/login";
        client.onPageStarted(page, identityProvider, null);
        client.onPageFinished(page, identityProvider);
        phone.settle();
        assertSame(login, phone.top());

        // The identity provider's form signed sam in: the portal set its cookie, then redirected.
        CookieManager.getInstance().setCookie("https://samlco.lms-host.example/",
                PortalServer.sessionCookie("samlco", "sam"));
        String postLogin = "https://samlco.lms-host.example/student/catalog";
        client.onPageStarted(page, postLogin, null);
        client.onPageFinished(page, postLogin);

        SetupAccountActivity setup = phone.top(SetupAccountActivity.class);
        WebView setupPage = setup.findViewById(R.id.vWebView);
        assertEquals("https://samlco.portal.example/student/catalog", setupPage.getUrl());
        shadowOf(setupPage).getWebViewClient().onPageFinished(setupPage, setupPage.getUrl());
        assertTrue(phone.top(CatalogActivity.class).findViewById(R.id.tab_bar).isShown());
    }

    /** J4: Sign up opens the registration page; learningconsole's oauth button the web login. */
    @Test
    public void signUpAndOauthButtonOpenWebLogin() {
        Phone phone = new Phone();
        Activity login = pick(phone, "acme");
        login.findViewById(R.id.vSignupLink).performClick();
        phone.settle();
        assertTrue(pageUrl(login).matches("https://acme\\.lms-host\\.example/+student/authentication/register"));

        login = pick(phone, "learningconsole");
        assertTrue(login.findViewById(R.id.vPasswordBox).isShown());
        login.findViewById(R.id.vAmazonLoginButton).performClick();
        phone.settle();
        assertEquals("https://learningconsole.lms-host.example/", pageUrl(login));
    }
}
