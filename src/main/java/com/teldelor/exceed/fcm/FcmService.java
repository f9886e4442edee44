/*
 * Receives Firebase Cloud Messaging messages and passes on those that have a notification payload
 * as an in-app local broadcast with the action FCM_BROADCAST_ACTION. onCreate injects the bus
 * through the application component before any message is handled. Messages that carry only a data
 * payload are logged and then dropped. Receivers must register for FCM_BROADCAST_ACTION with
 * LocalBroadcastManager to get the RemoteMessage from the "message" extra.
 */
package com.teldelor.exceed.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldelor.exceed.ExceedApp;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import timber.log.Timber;

public class FcmService extends FirebaseMessagingService {
    private static final String TAG = "FcmService";

    public static final String FCM_BROADCAST_ACTION = "FCM_BROADCAST_ACTION";

    @Inject
    Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.tag(TAG);

        ExceedApp.get().getComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("FCM message received");

        // A message with no notification part, such as a data-only message, stops here and is not
        // broadcast.
        if (remoteMessage.getNotification() != null) {
            broadcastFcmMessage(remoteMessage);
        }
    }

    private void broadcastFcmMessage(RemoteMessage message) {
        Intent intent = new Intent();
        intent.setAction(FCM_BROADCAST_ACTION);
        // RemoteMessage is Parcelable, so the whole message travels in the "message" extra. The
        // broadcast stays inside the app.
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
