/* Stand-in for a Firebase push message: its data, the time it was sent and its notification text. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final long sentTime;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, long sentTime, String title, String body) {
        this.data = data;
        this.sentTime = sentTime;
        this.notification = new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * This is never null here, unlike Firebase, where a message without a notification payload
     * gives null.
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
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
