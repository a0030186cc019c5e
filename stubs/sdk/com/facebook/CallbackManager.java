package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: no network, no account
 * unless a caller signs one in through {@link com.facebook.login.LoginManager#setAccount}.
 */
public interface CallbackManager {
    /** No sign-in screen is started by the stand-in, so no result is ever its own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
