// Stand-in for Firebase Cloud Messaging's service: no push service exists here, so a message is
// delivered as the push service would by starting the app's subclass with an Intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

/**
 * Each start command is one incoming message, handed to onMessageReceived on the main thread. The
 * message is the RemoteMessage in the EXTRA_MESSAGE extra, or else is built from the "title" and
 * "body" String extras (a notification when either is present, otherwise a data-only message), so
 * it can also be sent from a shell, e.g. am startservice --es title T --es body B.
 */
public class FirebaseMessagingService extends Service {
    /** For delivering as the push service would. */
    public static final String EXTRA_MESSAGE = "message";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(messageFrom(intent));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private RemoteMessage messageFrom(Intent intent) {
        intent.setExtrasClassLoader(RemoteMessage.class.getClassLoader());
        Parcelable extra = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (extra instanceof RemoteMessage) return (RemoteMessage) extra;
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        if (title == null && body == null) return new RemoteMessage(null);
        return new RemoteMessage(new RemoteMessage.Notification(title, body));
    }
}
