/* Stand-in for a Firebase user: hands out a new id token made from its uid each time it is asked. */
package com.google.firebase.auth;

import com.google.android.gms.e.h;

public class FirebaseUser {
    private final String uid;
    private int tokensIssued;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public h<GetTokenResult> a(boolean forceRefresh) {
        tokensIssued++;
        return new h<>(new GetTokenResult("id-token:" + uid + ":" + tokensIssued), null);
    }
}
