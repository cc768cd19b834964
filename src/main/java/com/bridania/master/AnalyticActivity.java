/*
 * Base activity that reports a screen view on every resume unless a subclass opts out. The screen
 * name comes from a string resource named after the class's canonical name, with the simple name
 * as the fallback.
 */
package com.bridania.master;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.master.analytics.AnalyticsManagerVersion4;

/**
 * Activity that sends a screen view each time it resumes. Screens that track themselves with a
 * more specific name return false from isAutomaticTrackingEnabled.
 */
public class AnalyticActivity extends AppCompatActivity {

    @Override
    public void onResume() {
        super.onResume();

        // Runs after super.onResume on every return to the screen, not only the first time it is
        // shown.
        if (isAutomaticTrackingEnabled()) {
            trackAutomaticScreenView(this, getClass());
        }
    }

    /**
     * True by default: every resume is tracked under the screen name of this class.
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    /**
     * Tracks the screen class under the string resource named after its canonical name, the same
     * lookup as AnalyticsManagerVersion4.trackScreenView(Activity, Class). A class without such a
     * resource is tracked under its simple name instead of failing.
     */
    public static void trackAutomaticScreenView(Activity activity, Class<?> screen) {
        String canonicalName = screen.getCanonicalName();
        // The canonical name is null for anonymous and local classes, and getIdentifier returns 0
        // when no resource matches; either 0 leads to the simple name, for example SearchActivity
        // for a class without its string.
        int nameId = canonicalName == null ? 0
                : activity.getResources().getIdentifier(canonicalName, "string", activity.getPackageName());
        String screenName = nameId != 0 ? activity.getString(nameId) : screen.getSimpleName();
        AnalyticsManagerVersion4.trackScreenView(activity, screenName);
    }
}
