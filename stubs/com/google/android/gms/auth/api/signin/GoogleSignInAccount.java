/* Stand-in for a signed-in Google account: its id and its server auth code. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String a() {
        return id;
    }

    public String i() {
        return serverAuthCode;
    }
}
