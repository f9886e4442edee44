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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * Plays the WebView's part: loads the URL (posting the form, if any) from the stand-in, follows
     * its redirects with the cookies the WebView keeps, and tells the client that the page started
     * and finished. Returns the final URL and page.
     */
    private static String[] load(Phone phone, WebView page, String url, String form) throws IOException {
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        CookieManager cookies = CookieManager.getInstance();
        while (true) {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            if (cookies.getCookie(url) != null) http.setRequestProperty("Cookie", cookies.getCookie(url));
            if (form != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                form = null;
            }
            for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
                for (String cookie : header.getValue()) cookies.setCookie(url, cookie);
            }
            String location = http.getHeaderField("Location");
            if (location == null) {
                InputStream body = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
                String html = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                client.onPageFinished(page, url);
                phone.settle();
                return new String[]{url, html};
            }
            url = new URL(new URL(url), location).toString();
        }
    }

    /** Fills in the page's form with the user and password and submits it. */
    private static String[] submit(Phone phone, WebView page, String[] shown, String user, String password) throws IOException {
        StringBuilder form = new StringBuilder();
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(shown[1]);
        while (hidden.find()) form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), StandardCharsets.UTF_8)).append('&');
        form.append("login=").append(user).append("&password=").append(password);
        Matcher action = Pattern.compile("<form action=\"([^\"]+)\"").matcher(shown[1]);
        assertTrue(action.find());
        return load(phone, page, new URL(new URL(shown[0]), action.group(1)).toString(), form.toString());
    }

    /** J4: saml only opens the web login at the identity provider; its sign-on returns logged in. */
    @Test
    public void samlOnlyOrganizationLogsInThroughWebPage() throws IOException {
        Phone phone = new Phone();
        Activity login = pick(phone, "samlco");
        WebView page = login.findViewById(R.id.vWebView);
        assertEquals("https://samlco.lms-host.example/", pageUrl(login));

        // The portal sends the page to the organization's identity provider: not logged in yet.
        String[] signOn = load(phone, page, pageUrl(login), null);
        assertTrue(signOn[0], signOn[0].startsWith("https://idp.example/sso?org=samlco&"));
        assertSame(login, phone.top());

        // A wrong password shows its form again with the error.
        String[] again = submit(phone, page, signOn, "sam", "wrong-pass");
        assertTrue(again[1].contains("Invalid login or password."));
        assertSame(login, phone.top());

        // The right one returns to the portal's callback, which signs sam in and redirects.
        String[] home = submit(phone, page, again, "sam", "sam-pass-3");
        assertEquals("https://samlco.lms-host.example/student/catalog", home[0]);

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
