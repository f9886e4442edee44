package com.teldelor.exceed.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    /** J26: a push with a notification shows it on the open screen and marks the badge; a data-only push does nothing. */
    @Test
    public void pushWithNotificationShowsItAndMarksBadge() {
        Phone phone = new Phone();
        CatalogActivity home = phone.loginAs("acme", "ada", "ada-pass-1");
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        DataManager data = ExceedApp.get().getComponent().dataManager();

        deliver(phone, new RemoteMessage(null));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(3, data.getScreenById("notifications").getBadgeCount());

        System.gc(); // the open screen must still hear the stored badge after a collection
        deliver(phone, new RemoteMessage(new RemoteMessage.Notification("Reminder", "Data Privacy Check is due.")));
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Reminder", shadowOf(shown).getContentTitle());
        assertEquals("Data Privacy Check is due.", shadowOf(shown).getContentText());
        assertEquals(1, data.getScreenById("notifications").getBadgeCount());
        // The message reaches the open screen without a broadcast other apps could receive.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals(FcmService.FCM_BROADCAST_ACTION, sent.getAction());
        }
        // The notifications tab is the fifth of ada's screens.
        TextView tabBadge = ((ViewGroup) home.findViewById(R.id.tab_bar)).getChildAt(4)
                .findViewById(R.id.vNavItemBadge);
        assertTrue(tabBadge.isShown());
        assertEquals("1", tabBadge.getText().toString());

        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        CatalogActivity opened = (CatalogActivity) phone.start(tap[tap.length - 1]);
        assertEquals("notifications", opened.getScreenId());
    }

    /** Delivers a message to the app's FcmService as the push service would. */
    private static void deliver(Phone phone, RemoteMessage message) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, FcmService.class).putExtra(FirebaseMessagingService.EXTRA_MESSAGE, message));
        phone.settle();
    }
}
