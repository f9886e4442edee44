/*
 * Starts DomainInfoService for the organization set by Config.init and takes the first
 * DomainInfoReadyEvent it posts on the app's bus, to which the test subscribes. A known
 * organization is saved with its auth methods; an unknown one gets an error message and leaves the
 * organization saved earlier in place.
 */
package com.teldelor.exceed.data.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.event.DomainInfoReadyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DomainInfoServiceTest {

    /**
     * List equality is order-sensitive, so the saved methods must arrive in exactly this order.
     */
    private static final List<String> ACME_METHODS = Arrays.asList("google", "facebook", "password");

    public final List<DomainInfoReadyEvent> events = new ArrayList<>();

    /**
     * Otto calls this for each DomainInfoReadyEvent once the test is registered on the bus; fetch
     * reads the first one.
     */
    @Subscribe
    public void onDomainInfoReady(DomainInfoReadyEvent event) {
        events.add(event);
    }

    /** J28: DomainInfoService saves the organization's info; an unknown organization gets its message. */
    @Test
    public void savesOrganizationOrReportsWhy() {
        Phone phone = new Phone();
        ExceedApp.get().getComponent().eventBus().register(this);
        DataManager data = ExceedApp.get().getComponent().dataManager();

        Config.init("acme");
        assertNull(fetch(phone).errorMessage);
        assertEquals(ACME_METHODS, Arrays.asList(data.getOrganization().getAuthMethods()));

        Config.init("nosuchorg");
        assertEquals("Unknown account. Please check the spelling and try again.", fetch(phone).errorMessage);
        // A failed lookup must not overwrite the saved organization, so acme's methods are still
        // there.
        assertEquals(ACME_METHODS, Arrays.asList(data.getOrganization().getAuthMethods()));
        Config.init("");
    }

    /**
     * Clears earlier events, starts the service with no extras, and lets Phone's settle run it
     * until an event arrives, up to 10 s.
     */
    private DomainInfoReadyEvent fetch(Phone phone) {
        events.clear();
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, DomainInfoService.class));
        phone.until(() -> !events.isEmpty());
        return events.get(0);
    }
}
