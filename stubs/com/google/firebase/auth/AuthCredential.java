/* Stand-in for a Firebase credential: the Play Games server auth code it carries. */
package com.google.firebase.auth;

public class AuthCredential {
    final String serverAuthCode;

    AuthCredential(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }
}
