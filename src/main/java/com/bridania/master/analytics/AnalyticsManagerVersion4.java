/*
 * Sets up Crashlytics and Firebase Analytics and logs events and screen names through one static
 * FirebaseAnalytics instance. initAnalytics must run before any track method, since the static
 * field is null until then. Screen views reach setCurrentScreen either by a given name or by a
 * name looked up from a string resource.
 */
package com.bridania.master.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bridania.master.preferences.PreferencesFactory;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class AnalyticsManagerVersion4 {

    public static FirebaseAnalytics firebaseAnalytics;

    public static void initAnalytics(Application application) {
        Fabric.with(application, new Crashlytics());
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Reports every event under the device id from global preferences.
        firebaseAnalytics.setUserId(PreferencesFactory.getGlobalPreferences().getDeviceId());
    }


    public static void trackEvent(Context context, String event, Bundle bundle){
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void trackScreenView(Activity activity, String screenName) {
        trackScreenView(activity, screenName, null);
    }

    public static void trackScreenView(Activity activity, String screenPrefix, String specificID) {

        // Build the screenName string that gets sent to the analytics server.
        String screenName;

        // With prefix "Lineup" and id "42" the name is "Lineup: 42"; a null or empty id sends
        // "Lineup" alone.
        if (specificID != null && !specificID.isEmpty()) {
            screenName = screenPrefix + ": " + specificID;
        } else {
            screenName = screenPrefix;
        }

        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /** Looks up the appropriate string resource that contains the intended analytics name for this Activity and logs it. */
    public static void trackScreenView(Activity activity, Class<?> clz) {
        String canonicalName = clz.getCanonicalName();

        // The resource name is the class's canonical name, and getIdentifier returns 0 when no
        // such string exists.
        int nameID = activity.getResources().getIdentifier(canonicalName, "string", activity.getPackageName());
        if (nameID == 0) {
            throw new NullPointerException("Could not find analytic screen name for " + canonicalName);
        }
        String screenName = activity.getString(nameID);
        trackScreenView(activity, screenName);
    }
}
