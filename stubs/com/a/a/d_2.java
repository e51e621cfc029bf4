/*
 * Stand-in for GameAnalytics (no upload): keeps the user id, build and whether a session runs, and the
 * events sent while it runs, each as a readable line.
 */
package com.a.a;

import android.app.Activity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class d_2 {
    public static boolean manualSessionHandling;
    public static String userId;
    public static String build;
    public static String gameKey;
    public static boolean sessionRunning;
    public static int sessionsStarted;
    public static final List<String> events = new ArrayList<>();

    public static void c(boolean manual) {
        manualSessionHandling = manual;
    }

    public static void b(String id) {
        userId = id;
    }

    public static void a(String buildName) {
        build = buildName;
    }

    /**
     * This starts a session even when manualSessionHandling is set, unlike GameAnalytics, where
     * manual handling leaves the session start to the app.
     */
    public static void a(Activity activity, String key, String secret) {
        gameKey = key;
        sessionRunning = true;
        sessionsStarted++;
    }

    public static void a() {
        sessionRunning = false;
    }

    private static void send(Object... fields) {
        if (sessionRunning) {
            events.add(Arrays.toString(fields));
        }
    }

    public static void a(String sku, int amount, String type, String name, String cart, String currency, String store, String receipt) {
        send("business", sku, amount, type, name, cart, currency, store, receipt);
    }

    public static void a(int severity, String message) {
        send("error", severity, message);
    }

    public static void g(String event) {
        send("design", event);
    }

    public static void a(int status, String progression1, String progression2, String progression3, int score) {
        send("progression", status, progression1, progression2, progression3, score);
    }
}
