/*
 * Robolectric tests of password login for the organization acme, from the form through the setup
 * WebView to the catalog home. pickAcme submits acme and waits for the password box, either on a
 * newly launched screen or on one passed in. loginToSetup fills username and password, clicks
 * login and returns the setup screen then on top. Each test drives the WebView by firing
 * onPageFinished itself and, where the page runs a script, by feeding in the script's result.
 */
package com.teldelor.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private static Activity pickAcme(Phone phone) {
        return pickAcme(phone, phone.launch());
    }

    /**
     * Taking the screen as an argument lets the log-out test reuse the LoginActivity that comes
     * back after logging out.
     */
    private static Activity pickAcme(Phone phone, Activity login) {
        ((EditText) login.findViewById(R.id.vSubdomain)).setText("acme");
        login.findViewById(R.id.vNextButton).performClick();
        phone.until(() -> login.findViewById(R.id.vPasswordBox) != null
                && login.findViewById(R.id.vPasswordBox).isShown());
        return login;
    }

    private static SetupAccountActivity loginToSetup(Phone phone, String user, String password) {
        return loginToSetup(phone, pickAcme(phone), user, password);
    }

    private static SetupAccountActivity loginToSetup(Phone phone, Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.vUsernameInput)).setText(user);
        ((EditText) login.findViewById(R.id.vPasswordInput)).setText(password);
        login.findViewById(R.id.vLoginButton).performClick();
        return phone.top(SetupAccountActivity.class);
    }

    /** J3: organization, right password, setup page reaching a main screen, then home. */
    @Test
    public void rightPasswordLogsInToHome() {
        Phone phone = new Phone();
        WebView page = loginToSetup(phone, "ada", "ada-pass-1").findViewById(R.id.vWebView);
        // ada is sent straight to the catalog page, and a finished load of that page is what
        // brings up CatalogActivity.
        assertEquals("https://acme.portal.example/student/catalog", page.getUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());

        CatalogActivity home = phone.top(CatalogActivity.class);
        assertTrue(home.findViewById(R.id.tab_bar).isShown());
    }

    /** J3: blank fields give a toast; a wrong password gives the "invalid" dialog. */
    @Test
    public void blankFieldsAndWrongPasswordAreRefused() {
        Phone phone = new Phone();
        Activity login = pickAcme(phone);
        String invalid = login.getString(R.string.auth_error_invalid);
        ((EditText) login.findViewById(R.id.vUsernameInput)).setText("ada");
        ((EditText) login.findViewById(R.id.vPasswordInput)).setText("  ");
        login.findViewById(R.id.vLoginButton).performClick();
        // A password of only spaces counts as blank and is refused with a toast at once, with no
        // wait, unlike the wrong password below.
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.vPasswordInput)).setText("wrong-pass");
        login.findViewById(R.id.vLoginButton).performClick();
        // A wrong password is refused only after the login request returns, so the test waits for
        // the dialog and then checks that the screen did not move.
        phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(invalid, message.getText().toString());
        assertEquals(login, phone.top());
    }

    /** J3: the registration page is checked by its script; once complete, setup goes home. */
    @Test
    public void registrationPageIsCheckedByItsScript() {
        Phone phone = new Phone();
        SetupAccountActivity setup = loginToSetup(phone, "ben", "ben-pass-2");
        WebView page = setup.findViewById(R.id.vWebView);
        // ben lands on the registration page instead; onPageFinished makes setup evaluate a script
        // whose result decides what happens next.
        assertEquals("https://acme.portal.example/student/home/edit_company_info", page.getUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        // A result of "false" means the page is not complete: after settling, the WebView stays
        // shown and setup stays on top.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        phone.settle();
        assertTrue(page.isShown());
        assertEquals(setup, phone.top());

        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        // With "true", setup loads the catalog page, and one more finished load reaches
        // CatalogActivity.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("https://acme.portal.example/student/catalog", page.getUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        phone.top(CatalogActivity.class);
    }

    /**
     * J3: Log out in the setup screen's menu asks, then logs out and restarts from the launcher;
     * no launcher from before is left, so Back from home after logging in again ends the app.
     */
    @Test
    public void setupMenuLogOutReturnsToLogin() {
        Phone phone = new Phone();
        SetupAccountActivity setup = loginToSetup(phone, "ben", "ben-pass-2");
        ((Toolbar) setup.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.logout, 0);
        phone.settle();
        // Log out first asks in an alert, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LoginActivity again = phone.top(LoginActivity.class);
        assertTrue(again.findViewById(R.id.vSubdomain).isShown());
        assertFalse(ExceedApp.get().getComponent().dataManager().isLoggedIn());

        // Passing again to pickAcme reuses that screen instead of launching a new one, so the
        // stack holds only what the log-out left.
        WebView page = loginToSetup(phone, pickAcme(phone, again), "ada", "ada-pass-1").findViewById(R.id.vWebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        phone.top(CatalogActivity.class);
        phone.back();
        assertNull(phone.top());
    }
}
