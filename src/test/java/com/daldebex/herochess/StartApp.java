/*
 * Runs one launch of MainActivity as a console tool rather than a check. It builds the launch
 * intent from system properties, waits for the ad-id call and replays any scripted native calls
 * through reflection, giving 100 ms of looper time after each. Then it prints the native log, the
 * view tree and the recorded analytics, Branch, clipboard, started-activity and dialog state. It
 * asserts nothing, so it fails only when a step throws.
 */
package com.daldebex.herochess;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import b.a.a.a_2;
import com.a.a.d_2;
import com.crashlytics.android.answers.Answers;
import com.facebook.a.g;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric as the Android host launches MainActivity on a device with OpenGL ES 2.0 and an
 * advertising id, then prints the native calls, the views on screen and what the stand-ins were told. Optional system properties:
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
            // start.push replaces the whole intent, so a start.link given along with it is
            // dropped.
            intent = push(System.getProperty("start.push").split("\\|"));
        }
        ActivityController<MainActivity> controller = AppHost.launch(intent);
        AppHost.idleUntilCalled("nativeAssignAdId");
        String calls = System.getProperty("start.calls", "");
        // An empty property gives no calls, because splitting an empty string would yield one
        // empty element with no parenthesis to parse.
        for (String call : calls.isEmpty() ? new String[0] : calls.split(";")) {
            System.out.println("call " + call + " -> " + callAsWritten(call));
            // Idling 100 ms after each call lets posted work and short delays run before the next
            // call.
            AppHost.idleFor(100);
        }
        System.out.println("Native calls:");
        NativeLibraryShadow.calls.forEach(call -> System.out.println("  " + call));
        System.out.println("Views on screen:");
        System.out.print(describe(controller.get().getWindow().getDecorView(), "  "));
        System.out.println("Stand-ins:");
        show("music", Cocos2dxHelper.music == null ? null : Cocos2dxHelper.music + " playing=" + Cocos2dxHelper.musicPlaying
                + " loop=" + Cocos2dxHelper.musicLooping + " volume=" + Cocos2dxHelper.musicVolume);
        show("Firebase Analytics events", FirebaseAnalytics.getInstance(app).names);
        show("Facebook events", g.names);
        show("Answers events", Answers.getInstance().events.stream().map(e -> e.name + e.attributes).collect(Collectors.toList()));
        show("Kochava events", Tracker.events.stream().map(e -> e.fields + " " + e.custom).collect(Collectors.toList()));
        show("GameAnalytics events", d_2.events);
        show("Branch user actions", a_2.userActions);
        show("Branch commerce events", b.a.b.b.c.logged.stream().map(e -> e.type + " " + e.product + " " + e.revenue).collect(Collectors.toList()));
        show("started activity", shadowOf(controller.get()).peekNextStartedActivity());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        show("clipboard", clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        }
    }

    private static void show(String label, Object value) {
        // Null values and empty collections are skipped; any other value, an empty string
        // included, is printed.
        if (value != null && !(value instanceof Collection && ((Collection<?>) value).isEmpty())) {
            System.out.println("  " + label + ": " + value);
        }
    }

    private static Intent push(String[] parts) {
        Map<String, String> data = new HashMap<>();
        // parts[0] is the title and parts[1] the text, and the rest are key=value pairs, so
        // title|text|battle_id=7 gives {battle_id=7}. A pair without = throws, and anything after
        // a second = is dropped.
        for (int i = 2; i < parts.length; i++) {
            data.put(parts[i].split("=")[0], parts[i].split("=")[1]);
        }
        Notification notification = AppHost.push(data, System.currentTimeMillis(), parts[0], parts[1]);
        System.out.println("Notification: " + shadowOf(notification).getContentTitle());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Calls a method written as name(arg,arg), each argument converted to its parameter's type. */
    public static Object callAsWritten(String text) throws Exception {
        // The name is everything before the first parenthesis and the arguments run up to the last
        // one, so an argument may hold parentheses but not commas.
        String name = text.substring(0, text.indexOf('(')).trim();
        String inside = text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'));
        // The -1 limit keeps empty trailing arguments: f(a,) has two, the second empty, while f()
        // has none.
        String[] parts = inside.isEmpty() ? new String[0] : inside.split(",", -1);
        // Only MainActivity's own declared methods are searched, and the first one matching both
        // name and argument count is used; overloads with the same count are taken in reflection
        // order.
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parts.length) {
                Object[] args = new Object[parts.length];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < parts.length; i++) {
                    // Each argument is trimmed, so "10, 20" gives 10 and 20 before conversion.
                    args[i] = convert(parts[i].trim(), types[i]);
                }
                return AppHost.call(name, args);
            }
        }
        throw new NoSuchMethodException(text);
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (type == double.class) {
            return Double.parseDouble(value);
        } else if (type == boolean.class) {
            // Anything other than true, in any letter case, converts to false.
            return Boolean.parseBoolean(value);
        } else if (type == String[].class) {
            // A String[] parameter takes pipe-separated values: a|b| gives a, b and an empty
            // third, and an empty value gives an empty array.
            return value.isEmpty() ? new String[0] : value.split("\\|", -1);
        }
        // Every other parameter type, String included, gets the text unchanged.
        return value;
    }

    /** The views under the given one, one a line, indented by depth, with their text and visibility. */
    public static String describe(View view, String indent) {
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            // Buttons are TextViews, so their labels are shown too.
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Hidden covers both INVISIBLE and GONE.
        out.append(view.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
