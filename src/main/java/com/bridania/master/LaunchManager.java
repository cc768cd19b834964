package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.form.FormFragment;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.trivia.TriviaFragment;
import com.bridania.master.deeplink.DeepLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the screen classes of this build: the main screen's tabs, the menu, the onboarding steps
 * and the screens other parts open without knowing the class.
 */
public class LaunchManager {

    /**
     * The fragment a tab of the tab-activity file shows, by its "Screen" key; null for a key this
     * build has no screen for.
     */
    public static Class<? extends Fragment> getTabFragmentClass(String screen) {
        switch (screen) {
            default:
                return null;
        }
    }

    /**
     * The menu of the app: the drawer in the slide-in menu mode, the main screen's options menu
     * otherwise.
     */
    public static List<BaseActivity.DrawerEntry> getMenuEntries(Context context) {
        List<BaseActivity.DrawerEntry> entries = new ArrayList<>();
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.quiz_title), TriviaActivity.class));
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.camera_title), CameraActivity.class));
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.photo_bingo_title), PhotoBingoActivity.class));
        if (PreferencesFactory.getActiveAppPreferences().hasSignupFormEnabled()) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.form_title), FormActivity.class));
        }
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl())) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.radio_title), RadioActivity.class));
        }
        return entries;
    }

    /**
     * The fragment TriviaActivity shows.
     */
    public static Class<? extends Fragment> getTriviaFragmentClass() {
        return TriviaFragment.class;
    }

    /**
     * The onboarding steps the settings ask for, in order.
     */
    public static List<Class<? extends Fragment>> getOnboardingSteps(Context context) {
        List<Class<? extends Fragment>> steps = new ArrayList<>();
        if (PreferencesFactory.getActiveAppPreferences().hasSignupFormEnabled()) {
            steps.add(FormFragment.class);
        }
        return steps;
    }

    /**
     * The screen of the model a deep link names, or null when this build has none for it.
     */
    public static Intent getDeepLinkIntent(Context context, DeepLink deepLink, long id) {
        switch (deepLink.getModel()) {
            default:
                return null;
        }
    }
}
