/*
 * Stand-in for Google sign-in (the sign-in service is not rebuilt): its client hands out the Intent that
 * would open the sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static Client getClient(Activity activity, GoogleSignInOptions options) {
        return new Client();
    }

    public static class Client {
        public Intent a() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
