// Part of the stand-in for the Facebook SDK (see CallbackManager), a sign-in service that is not rebuilt.
// The login screen answers RESULT_OK with the user's id in a "user_id" extra.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphApiServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            // The token is a random UUID and the user id is taken from the login screen's extra,
            // while the real SDK gets its token from Facebook's servers.
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra("user_id"),
                    System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            GraphApiServer.addToken(token.getToken(), token.getUserId());
            AccessToken.setCurrentAccessToken(token);
            return new LoginResult(token);
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
