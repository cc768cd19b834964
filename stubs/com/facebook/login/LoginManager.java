/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login), whose login host can't be
 * had. There is no Facebook login screen here: logInWithReadPermissions reports to the fragment's
 * onActivityResult on the main looper, under CallbackManagerImpl.LOGIN_REQUEST_CODE, as the login
 * screen would. With no current AccessToken (the app starts signed out) that result is an error;
 * with a token a test has set, it is a success. The CallbackManager given to registerCallback then
 * hands the result to the registered FacebookCallback. logOut clears the token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final String EXTRA_ERROR = "com.facebook.login.error";
    private static LoginManager instance;

    private final Set<String> requestedPermissions = new HashSet<>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        requestedPermissions.clear();
        if (permissions != null) {
            requestedPermissions.addAll(permissions);
        }
        // The result is posted straight to the fragment rather than coming back from a started
        // login activity as in the SDK; a fragment no longer added gets nothing, so its callback
        // is never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fragment.isAdded()) {
                return;
            }
            Intent data = new Intent();
            int resultCode = Activity.RESULT_OK;
            if (AccessToken.getCurrentAccessToken() == null) {
                resultCode = Activity.RESULT_CANCELED;
                data.putExtra(EXTRA_ERROR, "Facebook login is not available on this device.");
            }
            fragment.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data);
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        // Granted keeps only the requested permissions the token holds, and denied
                        // is the rest; the SDK reports all of the new token's permissions as
                        // granted unless re-requesting.
                        Set<String> granted = new HashSet<>(requestedPermissions);
                        granted.retainAll(token.getPermissions());
                        Set<String> denied = new HashSet<>(requestedPermissions);
                        denied.removeAll(granted);
                        callback.onSuccess(new LoginResult(token, granted, denied));
                    } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                        callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                    } else {
                        callback.onCancel();
                    }
                    return true;
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
