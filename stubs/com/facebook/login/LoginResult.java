/* Stand-in for a Facebook login result: the new access token. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken a() {
        return token;
    }
}
