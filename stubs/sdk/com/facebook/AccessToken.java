package com.facebook;

/**
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: no network, no account
 * unless a caller signs one in through {@link com.facebook.login.LoginManager#setAccount}.
 */
public final class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
