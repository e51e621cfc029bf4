/*
 * In-app billing state for MainActivity: whether the player is logged in (the initial scene is set) and
 * whether the activity is paused. Nothing in this code starts a purchase yet; results for other request
 * codes are not its own.
 */
package com.daldebex.herochess.IAP;

import android.content.Intent;
import com.daldebex.herochess.MainActivity;

public class IabManager {
    public static final int PURCHASE_REQUEST_CODE = 10001;

    private final MainActivity activity;
    private boolean loggedIn;
    private boolean paused;

    public IabManager(MainActivity activity) {
        this.activity = activity;
    }

    public void setLoggedIn() {
        loggedIn = true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == PURCHASE_REQUEST_CODE;
    }
}
