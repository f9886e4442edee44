/*
 * Tests LoginActivity when another app's screen starts it for a result. After a password login,
 * the result must carry a session token for that app's own domain, which the test then uses
 * against that domain's home page.
 */
package com.teldelor.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** J7: a partner app's login with its app domain returns that domain's session token. */
    @Test
    public void appDomainLoginReturnsTheAppsToken() throws Exception {
        Phone phone = new Phone();
        // A plain Activity plays the partner app, so the login result lands back on it.
        Activity partner = phone.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        LoginActivity.Companion.start(partner, "lms-host.example", "acme", "partner-app.example", 7);
        LoginActivity login = phone.top(LoginActivity.class);
        phone.until(() -> login.findViewById(R.id.vPasswordBox) != null
                && login.findViewById(R.id.vPasswordBox).isShown());
        ((EditText) login.findViewById(R.id.vUsernameInput)).setText("ada");
        ((EditText) login.findViewById(R.id.vPasswordInput)).setText("ada-pass-1");
        login.findViewById(R.id.vLoginButton).performClick();

        // LoginActivity finishing shows up as the partner coming back on top; only then are its
        // result code and intent read from the shadow.
        phone.until(() -> phone.top() == partner);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = shadowOf(login).getResultIntent().getStringExtra(LoginActivity.Companion.getEXTRA_KEY_TOKEN());
        // A real HTTP request sends the token as the Cookie header; try-with-resources closes the
        // response, and the page must greet the signed-in user by name.
        try (Response home = new OkHttpClient().newCall(new Request.Builder()
                .url("https://acme.partner-app.example/home").header("Cookie", token).build()).execute()) {
            assertTrue(home.body().string().contains("Signed in to tribe as Ada Lovelace"));
        }
    }
}
