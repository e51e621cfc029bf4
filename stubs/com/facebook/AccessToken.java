/* Stand-in for Facebook's access token: the current one, set by a successful login, and its user id. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken a() {
        return current;
    }

    public static void setCurrent(AccessToken token) {
        current = token;
    }

    public String l() {
        return userId;
    }
}
