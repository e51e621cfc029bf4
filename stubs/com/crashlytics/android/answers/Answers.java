/* Stand-in for Crashlytics Answers (no upload): keeps the custom events logged. */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static Answers instance;
    public final List<CustomEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }
}
