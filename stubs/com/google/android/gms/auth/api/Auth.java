/*
 * Stand-in for Google's Auth API: reads a sign-in result from the sign-in screen's result Intent, whose
 * extras EXTRA_ACCOUNT_ID and EXTRA_SERVER_AUTH_CODE hold the account when the sign-in succeeded.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    public static final SignInApi h = new SignInApi();

    public static class SignInApi {
        public GoogleSignInResult a(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
            if (id == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
        }
    }
}
