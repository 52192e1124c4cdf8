// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: push delivery cannot be had
// here (the served firebase-messaging needs AndroidX and Play services). A plain Service; whoever
// delivers a message calls onMessageReceived with a RemoteMessage; a new token goes to onNewToken.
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
        return null;
    }
}
