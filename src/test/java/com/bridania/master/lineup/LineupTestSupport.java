/*
 * Helpers that the lineup tests call in a set order: freshProcessWithFeed in setUp, then either
 * startMainScreen with openTab or host for a single fragment, and waitFor wherever a list fills in
 * the background. findFragment serves openTab and also tests that inspect the fragments of an
 * activity they built.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Shared steps of the lineup tests: a fresh process with the small lineup feed imported, the
 * main tab screen, and waiting for background loads.
 */
public class LineupTestSupport {

    public static void freshProcessWithFeed() {
        // Resetting first means the feed lands in an empty app database.
        TestData.freshProcess();
        ModelCore.getCore().updateCoreData(TestData.resource("lineup/feed.json"), DatabaseFactory.getAppDatabase(), false);
    }

    /** Runs posted main-thread work until the condition holds; background loads get 5 s. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // 250 rounds of 20 ms make up the 5 s. The main looper is drained before each check,
            // so results posted by background loads are delivered.
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or the sleep fails the test at once as an
            // AssertionError.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The main tab screen, with the bundled tab file (lineup, when, ..., whatshot). */
    public static FestTabActivity startMainScreen() {
        // This is set before the activity is built, so the screen starts with this single tab
        // file.
        PreferencesFactory.getGlobalPreferences().setTabActivityFileNameArray(Collections.singletonList("main_tabs.json"));
        return Robolectric.buildActivity(FestTabActivity.class).setup().get();
    }

    /** Pages the main screen to the tab with the given screen tag and returns its fragment. */
    public static <T extends Fragment> T openTab(FestTabActivity activity, String tag, Class<T> type) {
        // The loop does not stop at a match, so the last of repeated tags wins; with no match the
        // pager stays where it was.
        for (int i = 0; i < activity.mPagerAdapter.getCount(); i++) {
            if (tag.equals(activity.mPagerAdapter.getTagForPosition(i))) {
                activity.mViewPager.setCurrentItem(i);
            }
        }
        // Returns the first fragment of the type held by the fragment manager, which need not be
        // the page just selected, or null if there is none.
        return findFragment(activity, type);
    }

    /** Shows the fragment alone in a plain AppCompat activity. */
    public static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Matches with isInstance, so subclasses count too, and returns null when nothing matches.
     */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
