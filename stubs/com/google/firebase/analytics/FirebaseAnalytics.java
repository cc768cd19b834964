/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics), whose
 * collection host can't be had. Only logs what the app reports (android.util.Log, tag
 * "FirebaseAnalytics").
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            // The context is ignored here, while Firebase sets its instance up from the context it
            // is given.
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id: " + id);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event: " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen: " + screenName + " (" + (screenClassOverride != null ? screenClassOverride
                : activity != null ? activity.getClass().getSimpleName() : null) + ")");
    }
}
