/*
 * Walks through a list of step fragments: step is the index of the current one, onClickNext
 * advances it, and showStep either swaps that fragment in or, past the end, records completion and
 * leaves for FestTabActivity.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;

/**
 * Shows the onboarding steps that the settings ask for, one after another, then marks onboarding
 * done and opens the main screen.
 */
public class OnboardingActivity extends BaseActivity implements OnboardingListener {

    public static final String KEY_STEP = "onboarding_step";

    public List<Class<? extends Fragment>> steps;
    public int step;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        steps = LaunchManager.getOnboardingSteps(this);
        // After recreation the saved index is reused and showStep is skipped, because the fragment
        // manager restores the shown fragment itself; calling it again would replace that fragment
        // with a fresh one.
        step = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_STEP);
        if (savedInstanceState == null) {
            showStep();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STEP, step);
    }

    public void showStep() {
        // With an empty step list this branch runs on the first call, so onboarding is marked done
        // without showing any step.
        if (step >= steps.size()) {
            PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
            Intent intent = new Intent(this, FestTabActivity.class);
            // CLEAR_TOP together with finish keeps this screen off the back stack, so Back from
            // the main screen does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // instantiate builds the step from its class name, which needs a public no-argument
        // constructor.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, Fragment.instantiate(this, steps.get(step).getName()))
                .commit();
    }

    @Override
    public void onClickNext() {
        step++;
        showStep();
    }
}
