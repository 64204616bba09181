package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * STAND-IN for the Facebook SDK's login manager (sign-in is not rebuilt here): every login ends
 * as cancelled. The outcome is posted to the main looper and goes to the callback registered by
 * then, since callers log in first and register afterwards.
 */
public class LoginManager {
    private static LoginManager gInstance;
    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (gInstance == null) gInstance = new LoginManager();
        return gInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) mCallback.onCancel();
        });
    }
}
