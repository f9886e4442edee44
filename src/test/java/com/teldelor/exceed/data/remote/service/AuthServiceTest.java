/*
 * Starts AuthService directly with username and password extras and reads the AuthEvent it posts
 * on the app's event bus, to which the test instance subscribes. A right password stores the
 * session cookie and the post-login URL; a wrong password and an organization whose server can't
 * be reached each come back with their own error message.
 */
package com.teldelor.exceed.data.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.event.AuthEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    /**
     * Filled by onAuthEvent; login clears it before each start, so events.get(0) is the answer to
     * that start.
     */
    public final List<AuthEvent> events = new ArrayList<>();

    /**
     * Otto calls this for each AuthEvent posted once the test has registered itself on the bus.
     */
    @Subscribe
    public void onAuthEvent(AuthEvent event) {
        events.add(event);
    }

    /** J28: AuthService logs in through the form, keeps the session and the post-login URL; errors come with their message. */
    @Test
    public void logsInThroughTheFormOrReportsWhy() {
        Phone phone = new Phone();
        ExceedApp.get().getComponent().eventBus().register(this);
        DataManager data = ExceedApp.get().getComponent().dataManager();
        // Requests go to the organization set by Config.init; switching to "unreachable" below
        // produces the connection error.
        Config.init("acme");

        AuthEvent event = login(phone, "ada", "ada-pass-1");
        assertTrue(event.isLoggedIn);
        assertNull(event.errorMessage);
        assertEquals("https://acme.portal.example/student/catalog", data.getPostAuthUrl());
        // The token is one _base_session cookie pair with nothing after a semicolon.
        assertTrue(data.getAuthToken().matches("_base_session=[^;]+"));

        event = login(phone, "ada", "wrong");
        assertEquals("Unable to login. Please try again.", event.errorMessage);

        Config.init("unreachable");
        event = login(phone, "ada", "ada-pass-1");
        assertEquals("Unable to connect to the server. Please check your internet connection.", event.errorMessage);
        Config.init("");
    }

    private AuthEvent login(Phone phone, String username, String password) {
        events.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the start; the settle inside Phone.until runs the service, so
        // nothing happens before the next line.
        app.startService(new Intent(app, AuthService.class)
                .putExtra(AuthService.EXTRA_KEY_USERNAME, username)
                .putExtra(AuthService.EXTRA_KEY_PASSWORD, password));
        // Waits up to 10 s for the service's event before failing.
        phone.until(() -> !events.isEmpty());
        return events.get(0);
    }
}
