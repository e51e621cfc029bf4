/*
 * Stand-in for the Kochava tracker (no server): keeps its configuration and the events sent; the
 * attribution stays "" until attributionArrived, which stands for the server's answer, delivers it.
 */
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    public static Configuration configuration;
    public static final List<Event> events = new ArrayList<>();
    private static String attribution = "";
    private static String deviceId;

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static String getAttribution() {
        return attribution;
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }

    /**
     * This only keeps the event in memory, whereas Kochava sends it to its servers.
     */
    public static void sendEvent(Event event) {
        events.add(event);
    }

    public static void attributionArrived(final String json) {
        attribution = json;
        final AttributionUpdateListener listener = configuration.listener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionUpdated(json));
    }

    public static class Configuration {
        public String appGuid;
        AttributionUpdateListener listener;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static class Event {
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public final Map<String, String> custom = new LinkedHashMap<>();

        public Event(int type) {
            fields.put("type", type);
        }

        public Event(String name) {
            fields.put("event", name);
        }

        private Event put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public Event setUserId(String v) { return put("userId", v); }
        public Event setUserName(String v) { return put("userName", v); }
        public Event setName(String v) { return put("name", v); }
        public Event setLevel(String v) { return put("level", v); }
        public Event setReceiptId(String v) { return put("receiptId", v); }
        public Event setCurrency(String v) { return put("currency", v); }
        public Event setPrice(double v) { return put("price", v); }
        public Event setDescription(String v) { return put("description", v); }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }
    }
}
