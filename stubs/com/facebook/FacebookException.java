// Part of the stand-in for the Facebook SDK (see CallbackManager), a sign-in service that is not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
