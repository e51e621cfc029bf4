/*
 * Stand-in for Facebook's login manager (the login screen is not rebuilt): starts the login activity for
 * result; a result OK with EXTRA_USER_ID logs the user in, a cancel cancels, OK without an id is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.w;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager a() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || userId == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                AccessToken token = new AccessToken(userId);
                AccessToken.setCurrent(token);
                w.setCurrent(new w(userId));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
