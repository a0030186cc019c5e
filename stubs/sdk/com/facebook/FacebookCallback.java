package com.facebook;

/**
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: no network, no account
 * unless a caller signs one in through {@link com.facebook.login.LoginManager#setAccount}.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
