// Part of the stand-in for the Facebook SDK (see CallbackManager), a sign-in service that is not rebuilt.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    /**
     * Holds only the token, while the real result also lists granted and denied permissions.
     */
    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
