/*
 * Looks up the device's Google advertising id in a background task and reports it to a callback
 * supplied by the caller. When tracking is limited or the lookup throws, it reports "DISABLED"
 * with a false flag instead.
 */
package com.daldebex.herochess.integration;

import android.os.AsyncTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.daldebex.herochess.MainActivity;

public class GoogleIntegration {
    public void startGoogleAdIdFlow(MainActivity activity, AdIdCallback adIdCallback) {
        new AdIdFetchTask(adIdCallback).execute(activity);
    }

    private class AdIdFetchTask extends AsyncTask<MainActivity, Integer, String> {
        /**
         * Set only when an id was obtained. onPostExecute reads it later, so it must be written
         * before doInBackground returns.
         */
        private boolean hasAdId = false;
        private AdIdCallback callback;

        AdIdFetchTask(AdIdCallback adIdCallback) {
            assert adIdCallback != null;
            callback = adIdCallback;
        }

        @Override
        protected String doInBackground(MainActivity... mainActivities) {
            AdvertisingIdClient.Info info = null;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(mainActivities[0]);
                // A user who limits ad tracking is treated like a failed lookup: info is cleared
                // so the fallback below applies.
                if (info.isLimitAdTrackingEnabled()) {
                    info = null;
                }
            } catch (Exception e) {
                // Any exception is only printed. Info stays null, so the callback gets "DISABLED"
                // and false.
                e.printStackTrace();
            }

            if(info != null) {
                hasAdId = true;
                return  info.getId();
            }
            return "DISABLED";
        }

        @Override
        protected void onPostExecute(String adId) {
            callback.onAdIdResult(hasAdId, adId);
        }
    }
}
