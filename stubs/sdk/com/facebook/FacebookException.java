package com.facebook;

/**
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: no network, no account
 * unless a caller signs one in through {@link com.facebook.login.LoginManager#setAccount}.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
