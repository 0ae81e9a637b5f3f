// Stand-in for Firebase Cloud Messaging (a push service on Google's servers, not reachable here):
// a push message, read from the extras it arrives with.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private static final String BODY = "gcm.notification.body";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    // Null for a message that carries no notification.
    public Notification getNotification() {
        return bundle.containsKey(BODY) ? new Notification(bundle.getString(BODY)) : null;
    }

    /**
     * Holds only the body; the library's notification also gives the title and more.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
