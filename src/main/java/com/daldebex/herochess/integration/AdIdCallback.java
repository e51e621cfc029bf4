/*
 * Receives the outcome of an advertising-id lookup: whether the id may be used, plus either the id
 * or the fallback text.
 */
package com.daldebex.herochess.integration;

public interface AdIdCallback {

    /**
     * Result of Google Ad Id request.
     * @param adIdEnabled true if it is possible to use advertising tracking
     * @param adId a string containing the advertising id, or "DISABLED" if tracking is limited or the id could not be read
     */
    void onAdIdResult(boolean adIdEnabled, String adId);
}
