/*
 * Turns a Firebase push message into a notification whose tap opens MainActivity with the extras that
 * MainActivity.branchLogin reads. Each tap intent takes the next request code.
 */
package com.daldebex.herochess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.robotpandagames.herochess.prod.R;
import java.util.Map;

/**
 * Each incoming push message posts its own notification, and a tap on it opens MainActivity with
 * the message's data as extras.
 */
public class NotificationFirebaseReceiver extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "game_news";
    /**
     * A counter shared by every instance of the service and guarded by the class monitor through
     * the two synchronized methods. It keeps rising for the life of the process and goes back to 0
     * only when resetRequestCodes is called.
     */
    private static int nextRequestCode = 0;

    public static synchronized void resetRequestCodes() {
        nextRequestCode = 0;
    }

    /**
     * Returns the current value, then advances it, so the first message gets 0, the next 1, and so
     * on. The same number becomes the notification id, so a new message adds a notification rather
     * than replacing the last one.
     */
    private static synchronized int takeRequestCode() {
        return nextRequestCode++;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String title = message.getNotification().getTitle();
        String text = message.getNotification().getBody();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The send time is stored as a double, so the reader must use getDoubleExtra; reading it
        // with getLongExtra returns that call's default instead.
        intent.putExtra("from_notif", (double) message.getSentTime());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Every data pair is copied under a prefixed key. For example, data {battle_id=b7}
            // gives the extra "param_battle_id"="b7", and the next line also stores
            // "battle_id"="b7". If the key is missing, that unprefixed extra is null.
            intent.putExtra("param_" + entry.getKey(), entry.getValue());
        }
        intent.putExtra("battle_id", data.get("battle_id"));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        int requestCode = takeRequestCode();
        // Pending intents that differ only in their extras count as the same. A distinct request
        // code keeps each tap from reusing another's. FLAG_UPDATE_CURRENT overwrites the extras
        // when a code repeats, as after resetRequestCodes.
        PendingIntent tap = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from Android O on, and the channel must exist before the
        // builder can name it. Creating a channel whose id already exists again leaves it in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(tap);
        // The id matches the request code, so notifications from separate messages stay side by
        // side.
        manager.notify(requestCode, builder.build());
    }
}
