// Stand-in for Firebase Cloud Messaging's RemoteMessage: a parcelable message with an optional
// notification (title, body). No push service exists here; the public constructors are for
// delivering a message as the push service would.
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteMessage implements Parcelable {
    private final Notification notification;

    /** For delivering as the push service would; a null notification makes a data-only message. */
    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notification == null ? 0 : 1);
        if (notification != null) {
            dest.writeString(notification.title);
            dest.writeString(notification.body);
        }
    }

    public static final Parcelable.Creator<RemoteMessage> CREATOR = new Parcelable.Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            Notification notification = null;
            if (in.readInt() == 1) {
                String title = in.readString();
                notification = new Notification(title, in.readString());
            }
            return new RemoteMessage(notification);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    public static class Notification {
        private final String title;
        private final String body;

        /** For delivering as the push service would. */
        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
