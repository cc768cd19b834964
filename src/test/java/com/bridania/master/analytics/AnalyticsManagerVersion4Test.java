/*
 * Robolectric test that the analytics wrapper reaches the analytics log. It checks what ShadowLog
 * captured under the FirebaseAnalytics tag after an event and a screen view, and that the
 * class-based screen view throws.
 */
package com.bridania.master.analytics;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import com.bridania.master.TestData;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerVersion4Test {

    static String logs() {
        StringBuilder sb = new StringBuilder();
        // Joins every message logged under the tag, one per line, so a single contains check spans
        // all entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void eventsAndScreensReachAnalytics() {
        TestData.freshProcess();
        AnalyticsManagerVersion4.initAnalytics(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        bundle.putString("artist", "Alpha Band");
        AnalyticsManagerVersion4.trackEvent(RuntimeEnvironment.getApplication(), "like", bundle);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AnalyticsManagerVersion4.trackScreenView(activity, "Schedule", "42");

        String logs = logs();
        // The logged user id must be this device's id from the global preferences.
        assertTrue(logs, logs.contains("user id: " + PreferencesFactory.getGlobalPreferences().getDeviceId()));
        assertTrue(logs, logs.contains("event: like") && logs.contains("Alpha Band"));
        assertTrue(logs, logs.contains("screen: Schedule: 42"));

        // a screen class without an analytics name resource is refused
        try {
            AnalyticsManagerVersion4.trackScreenView(activity, Activity.class);
            // fail throws AssertionError, which the NullPointerException catch does not take, so a
            // call that returns normally fails the test.
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
