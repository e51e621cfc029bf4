/*
 * Stand-in for Firebase Analytics (no upload): keeps the events it accepts and refuses, as Firebase does,
 * a name over 40 chars, with other than letters, digits and underscores, or not starting with a letter.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<String> names = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void a(String name, Bundle bundle) {
        if (name.length() > 40 || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            Log.e("FA", "Event name is refused: " + name);
            return;
        }
        names.add(name);
        params.add(bundle);
    }
}
