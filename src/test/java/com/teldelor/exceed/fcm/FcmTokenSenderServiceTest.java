/*
 * Checks how the app sends its push registration token to the portal stub. A login or launch hands
 * the current token to the sender service, which stores it on the portal under this device's
 * instance id and records it in the DataManager as the sent token. A refused send leaves the
 * recorded token empty, so a later launch sends again. The second test starts the sender with no
 * session, then logs in with no token at all. Both tests change the shared FirebaseInstanceId
 * token, so the After method restores the default.
 */
package com.teldelor.exceed.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.portalstub.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FcmTokenSenderServiceTest {

    /**
     * The application is used both to read the instance id and to build the sender's start intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreToken() {
        // The token set on the shared FirebaseInstanceId outlives a test, so later tests would
        // otherwise start with token-2 or null.
        FirebaseInstanceId.getInstance().setToken(FirebaseInstanceId.DEFAULT_TOKEN);
    }

    /** J27: launch sends a new token once; a refused send is forgotten and retried at the next launch. */
    @Test
    public void launchSendsNewTokenOnceAndRetriesAfterRefusal() {
        Phone phone = new Phone();
        DataManager data = ExceedApp.get().getComponent().dataManager();
        // The portal stub keys registered tokens by this instance id, so every portal assertion
        // reads through it.
        String device = InstanceID.getInstance(app).getId();
        // Set before login so the launch that login triggers picks up token-1.
        FirebaseInstanceId.getInstance().setToken("token-1");
        phone.loginAs("acme", "ada", "ada-pass-1");
        // The sent token changes only once the asynchronous send completes, so the test polls
        // instead of asserting at once.
        phone.until(() -> data.getSentFcmToken().equals("token-1"));
        assertEquals("token-1", PortalServer.registrationTokens("acme", "ada").get(device));

        // The unchanged token is not sent, so the refusal waits for the new token's send.
        PortalServer.failNext("/android_registration_tokens", 500);
        phone.launch();
        FirebaseInstanceId.getInstance().setToken("token-2");
        // This launch sends token-2, which meets the armed 500.
        phone.launch();
        // After the refusal the recorded token becomes empty rather than staying token-1, and the
        // portal still holds token-1 for this device.
        phone.until(() -> data.getSentFcmToken().isEmpty());
        assertEquals("token-1", PortalServer.registrationTokens("acme", "ada").get(device));

        // The empty recorded token differs from token-2, so this launch sends it again, and this
        // time the send succeeds.
        phone.launch();
        phone.until(() -> data.getSentFcmToken().equals("token-2"));
        assertEquals("token-2", PortalServer.registrationTokens("acme", "ada").get(device));
    }

    /** Without a session nothing is sent or remembered; without a token the launch says so. */
    @Test
    public void noSessionSendsNothingAndNoTokenShowsToast() {
        Phone phone = new Phone();
        DataManager data = ExceedApp.get().getComponent().dataManager();
        // The sender is started directly with token-3 and no login, and startCommand(0, 1)
        // delivers the intent as start id 1.
        FcmTokenSenderService sender = Robolectric.buildService(FcmTokenSenderService.class, new Intent(app,
                FcmTokenSenderService.class).putExtra(FcmTokenSenderService.KEY_TOKEN, "token-3")).create().startCommand(0, 1).get();
        // Stopping itself is the sign that the sender has finished with the command.
        phone.until(() -> shadowOf(sender).isStoppedBySelf());
        assertTrue(data.getSentFcmToken().isEmpty());
        assertFalse(PortalServer.registrationTokens("acme", "ada").containsKey(InstanceID.getInstance(app).getId()));

        // A null token makes the next login's launch find no token to send.
        FirebaseInstanceId.getInstance().setToken(null);
        phone.loginAs("acme", "ada", "ada-pass-1");
        assertEquals("Unable to receive notifications. Please restart the app to try again.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(data.getSentFcmToken().isEmpty());
    }
}
