/*
 * Test harness that runs MainActivity under Robolectric and brings static state back to how it was
 * at first load. reset must run before each test: it restores or empties the static fields of
 * every class in STATEFUL, reports OpenGL ES 2.0 and writes AD_ID into secure settings. launch,
 * push and call then drive the app, and each one runs the main looper afterwards so that posted
 * work has finished before the test asserts. idleUntilCalled waits for native calls that show up
 * only after several rounds.
 */
package com.daldebex.herochess;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;
import b.a.a.a_2;
import b.a.b.c_2;
import com.a.a.d_2;
import com.crashlytics.android.answers.Answers;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.a.g;
import com.facebook.w;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.kochava.base.Tracker;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as Android would under Robolectric, with every stand-in reset to a new install's state. */
public final class AppHost {
    /**
     * Only the static fields of the classes listed here are reset. A class missing from this list
     * keeps its static values from one test to the next.
     */
    private static final Class<?>[] STATEFUL = {MainActivity.class, NativeLibraryShadow.class,
            NotificationFirebaseReceiver.class, Cocos2dxActivity.class, Cocos2dxHelper.class, Cocos2dxRenderer.class,
            FirebaseAuth.class, FirebaseAnalytics.class, AccessToken.class, w.class, GraphRequest.class, g.class,
            c_2.class, a_2.class, b.a.b.b.c.class, Answers.class, Tracker.class, d_2.class};
    /**
     * The advertising id that reset places in secure settings. AnalyticsTest expects it back
     * inside nativeAssignAdId.
     */
    public static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    /**
     * The value each non-final static field held the first time reset saw it. That value is the
     * baseline every later reset restores.
     */
    private static final Map<Field, Object> initial = new HashMap<>();

    private AppHost() {
    }

    /** Puts static state back as it was when the classes were loaded, on a device with OpenGL ES 2.0 and an ad id. */
    public static void reset() throws IllegalAccessException {
        for (Class<?> type : STATEFUL) {
            for (Field field : type.getDeclaredFields()) {
                // Instance fields belong to objects that tests create anew. Synthetic fields are
                // skipped so that only the classes' declared state is touched.
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // A final field cannot be reassigned, so a collection or map it holds is emptied
                // in place. Other final values are left as they are.
                if (Modifier.isFinal(field.getModifiers())) {
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    }
                } else if (initial.containsKey(field)) {
                    // Restores the reference that was saved. A mutable object kept in a non-final
                    // field comes back with whatever changes were made inside it.
                    field.set(null, initial.get(field));
                } else {
                    // The first reset only records values. A field changed before that first call
                    // therefore keeps the changed value as its baseline.
                    initial.put(field, value);
                }
            }
        }
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 means 2.0 and
        // 0x10000 means 1.0.
        setGlEsVersion(0x20000);
        // Written on every reset because a test may change or blank the id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), AdvertisingIdClient.KEY_ID, AD_ID);
    }

    public static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setDeviceConfigurationInfo(info);
    }

    /** Creates, starts, resumes and shows MainActivity, then runs what it posted. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup() creates, starts, resumes and makes the activity visible. The idle then runs the
        // runnables posted during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Hands a push message to NotificationFirebaseReceiver and returns the notification it posted. */
    public static Notification push(Map<String, String> data, long sentAt, String title, String text) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationFirebaseReceiver receiver = Robolectric.setupService(NotificationFirebaseReceiver.class);
        receiver.onMessageReceived(new RemoteMessage(data, sentAt, title, text));
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the most recent notification; the call throws if none was posted.
        return all.get(all.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the native stand-in has recorded a call that starts with the prefix. */
    public static boolean idleUntilCalled(String prefix) throws InterruptedException {
        // Up to 500 rounds, each running the looper and then sleeping 10 ms, so the wait gives up
        // after roughly five seconds and returns false.
        for (int i = 0; i < 500; i++) {
            idle();
            // Holds the list's monitor while scanning it, so a writer that synchronizes on the
            // same list cannot change it mid-loop.
            synchronized (NativeLibraryShadow.calls) {
                for (String call : NativeLibraryShadow.calls) {
                    if (call.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Calls a static method of MainActivity as the native side does, private ones too, then idles. */
    public static Object call(String name, Object... args) throws Exception {
        // Takes the first static method whose name and parameter count match. Argument types are
        // not compared, and when overloads share a count, getDeclaredMethods decides which one is
        // found. Boxed arguments such as 4.99 are unboxed by invoke to fit primitive parameters.
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                // An exception thrown by the method reaches the test wrapped in
                // InvocationTargetException.
                Object result = method.invoke(null, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
