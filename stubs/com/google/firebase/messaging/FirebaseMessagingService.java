// Stand-in for Firebase Cloud Messaging (a push service on Google's servers, not reachable here):
// the service that the host hands messages and tokens to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null, so nothing can bind; the library's service returns a binder.
        return null;
    }
}
