/* Stand-in for Facebook's profile: the current one, set by a successful login. */
package com.facebook;

public class w {
    private static w current;
    public final String id;

    public w(String id) {
        this.id = id;
    }

    public static w a() {
        return current;
    }

    public static void setCurrent(w profile) {
        current = profile;
    }
}
