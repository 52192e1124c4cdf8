/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification that opens
 * MFMainActivity when tapped, and stores each new registration token on the application singleton.
 * onMessageReceived takes its text from the data map's "default" entry first, otherwise from the
 * notification body, and passes it to sendNotification. sendNotification builds the notification,
 * makes sure its channel exists on Android 8 and later, and posts it.
 */
package com.ellalio.flashmobilecol;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellalio.flashmobilecol.views.MFMainActivity;

import java.util.Map;

public class MFFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Data payloads without a "default" entry fall through to the notification body
        if (remoteMessage.getData() != null && remoteMessage.getData().get("default") != null) {
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message Data: " + data);
            // The "default" entry was checked to be non-null in the condition above, so toString
            // always has a value to work on.
            sendNotification(data.get("default").toString());
        }
        else if (remoteMessage.getNotification() != null)
        {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A message with neither a "default" data entry nor a notification part produces no
            // notification.
            sendNotification( remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        // Stored here; MFLoginActivity sends it to the server after the next sign-in.
        MiFlashApp.getInstance().setPushToken(token);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendNotification(String messageBody) {
        try {
            Intent intent = new Intent(this, MFMainActivity.class);

            // CLEAR_TOP brings an existing MFMainActivity to the front and finishes the activities
            // above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this tap intent be used only once, and request code 0 means every
            // notification shares the same request slot.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // On Android 8 and later the notification is posted only if a channel with this id
            // exists; it is created below before the first notification.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                    .setSmallIcon(R.drawable.ic_launcher_trans)
                    .setContentTitle("Flash Mobile")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setChannelId("my_channel_01")
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists only refreshes its name and
                // importance, so calling this on each message adds no second channel.
                notificationManager.createNotificationChannel(
                        new NotificationChannel("my_channel_01", "Flash Mobile", NotificationManager.IMPORTANCE_DEFAULT));
            }

            // Every post uses the fixed id 1, so a new message replaces the notification still
            // shown from this service instead of adding another.
            notificationManager.notify(1 , notificationBuilder.build());
        } catch (Exception e){

        }


    }

}
