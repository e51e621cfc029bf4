/*
 * Stand-in for Google's advertising id client: reads the id and the limit-tracking flag from the device's
 * Settings.Secure (keys KEY_ID and KEY_LIMIT_TRACKING); throws when the device has no id.
 */
package com.google.android.gms.ads.identifier;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import java.io.IOException;

public class AdvertisingIdClient {
    public static final String KEY_ID = "advertising_id";
    public static final String KEY_LIMIT_TRACKING = "limit_ad_tracking";

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String id = Settings.Secure.getString(resolver, KEY_ID);
        if (id == null || id.isEmpty()) {
            throw new IOException("No advertising id on this device");
        }
        return new Info(id, Settings.Secure.getInt(resolver, KEY_LIMIT_TRACKING, 0) != 0);
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
