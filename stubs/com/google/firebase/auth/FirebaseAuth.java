/*
 * Stand-in for Firebase Auth (the sign-in service is not rebuilt): a custom token or a credential signs a
 * user in, an empty one is refused; the tasks complete at once.
 */
package com.google.firebase.auth;

import com.google.android.gms.e.h;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser a() {
        return currentUser;
    }

    public h<AuthResult> a(String customToken) {
        if (customToken == null || customToken.isEmpty()) {
            return new h<>(null, new IllegalArgumentException("The custom token is empty"));
        }
        currentUser = new FirebaseUser("custom:" + customToken);
        return new h<>(new AuthResult(), null);
    }

    public h<AuthResult> a(AuthCredential credential) {
        if (credential.serverAuthCode == null || credential.serverAuthCode.isEmpty()) {
            return new h<>(null, new IllegalArgumentException("The server auth code is empty"));
        }
        currentUser = new FirebaseUser("playgames:" + credential.serverAuthCode);
        return new h<>(new AuthResult(), null);
    }
}
