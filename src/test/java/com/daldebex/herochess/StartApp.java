package com.daldebex.herochess;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric as the Android host launches MainActivity on a device with OpenGL ES 2.0 and an
 * advertising id, then prints the native calls and the views on screen. Optional system properties:
 * start.link (a link to launch with), start.push ("title|text|key=value|..." pushed, then launched from
 * its notification) and start.calls ("method(arg,arg);..." called as the native side would, after launch).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("start.link") != null) {
            intent.setData(android.net.Uri.parse(System.getProperty("start.link")));
        }
        if (System.getProperty("start.push") != null) {
            intent = push(app, System.getProperty("start.push").split("\\|"));
        }
        ActivityController<MainActivity> controller = AppHost.launch(intent);
        AppHost.idleUntilCalled("nativeAssignAdId");
        String calls = System.getProperty("start.calls", "");
        for (String call : calls.isEmpty() ? new String[0] : calls.split(";")) {
            System.out.println("call " + call + " -> " + AppHost.callAsWritten(call));
            AppHost.idleFor(100);
        }
        System.out.println("Native calls:");
        NativeLibraryShadow.calls.forEach(call -> System.out.println("  " + call));
        System.out.println("Views on screen:");
        System.out.print(AppHost.describe(controller.get().getWindow().getDecorView(), "  "));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        }
    }

    private static Intent push(Context app, String[] parts) {
        Map<String, String> data = new HashMap<>();
        for (int i = 2; i < parts.length; i++) {
            data.put(parts[i].split("=")[0], parts[i].split("=")[1]);
        }
        NotificationFirebaseReceiver receiver = Robolectric.setupService(NotificationFirebaseReceiver.class);
        receiver.onMessageReceived(new RemoteMessage(data, System.currentTimeMillis(), parts[0], parts[1]));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("Notification: " + shadowOf(notification).getContentTitle());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
