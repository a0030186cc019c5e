package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: no network, no account
 * unless a caller signs one in through {@link com.facebook.login.LoginManager#setAccount}.
 */
public final class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private static Profile sAccount;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /** The account that the next sign-in succeeds with; null leaves none signed in. */
    public static void setAccount(String id, String name, String pictureUrl) {
        sAccount = id == null ? null : new Profile(id, name, pictureUrl);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Succeeds with the account set by {@link #setAccount}, else is cancelled; answered on the main thread. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final Profile account = sAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (account == null) {
                    callback.onCancel();
                } else {
                    Profile.setCurrentProfile(account);
                    callback.onSuccess(new LoginResult(new AccessToken(account.getId())));
                }
            }
        });
    }
}
