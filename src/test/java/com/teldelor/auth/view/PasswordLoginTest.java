package com.teldelor.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    /** J3: organization, right password, setup page reaching a main screen, then home. */
    @Test
    public void rightPasswordLogsInToHome() {
        Phone phone = new Phone();
        Activity login = phone.launch();
        ((EditText) login.findViewById(R.id.vSubdomain)).setText("acme");
        login.findViewById(R.id.vNextButton).performClick();
        phone.until(() -> login.findViewById(R.id.vPasswordBox) != null
                && login.findViewById(R.id.vPasswordBox).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.vUsernameInput)).setText("ada");
        ((EditText) login.findViewById(R.id.vPasswordInput)).setText("ada-pass-1");
        login.findViewById(R.id.vLoginButton).performClick();

        SetupAccountActivity setup = phone.top(SetupAccountActivity.class);
        WebView page = setup.findViewById(R.id.vWebView);
        assertEquals("https://acme.portal.example/student/catalog", page.getUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());

        CatalogActivity home = phone.top(CatalogActivity.class);
        assertTrue(home.findViewById(R.id.tab_bar).isShown());
    }
}
