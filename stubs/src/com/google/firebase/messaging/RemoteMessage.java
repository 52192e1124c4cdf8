// Stand-in for Firebase Cloud Messaging's RemoteMessage (see FirebaseMessagingService): the sender,
// the data entries and an optional notification body, built by whoever delivers the message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private String from;
    private Map<String, String> data;
    private Notification notification;

    /**
     * A null notificationBody gives a message without a notification payload.
     */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
