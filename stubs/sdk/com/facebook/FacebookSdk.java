package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: no network, no account
 * unless a caller signs one in through {@link com.facebook.login.LoginManager#setAccount}.
 */
public final class FacebookSdk {
    private static Context sContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
