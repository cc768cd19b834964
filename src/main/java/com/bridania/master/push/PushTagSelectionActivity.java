/*
 * Shows PushTagSelectionFragment as the only content with the drawer disabled, passing along the
 * on-site flag from the launching intent; when the onboarding flow signals next, the activity
 * closes.
 */
package com.bridania.master.push;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.util.BundleChecker;

public class PushTagSelectionActivity extends BaseActivity implements OnboardingListener {

    public static final String TAG = PushTagSelectionActivity.class.getSimpleName();
    public static final String EXTRA_USE_ONSITE = "on_site_mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        setTitle(getString(R.string.notifications));

        Bundle bundle = new Bundle();
        // false is passed as the default for when the flag is not found in the extras.
        boolean useOnsite = BundleChecker.getExtra(EXTRA_USE_ONSITE, false, getIntent().getExtras());
        bundle.putBoolean(EXTRA_USE_ONSITE, useOnsite);

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment the content frame holds, and the fresh bundle
        // carries only the on-site flag.
        fragTransaction.replace(R.id.content_frame, Fragment.instantiate(this, PushTagSelectionFragment.class.getName(), bundle));
        fragTransaction.commit();
    }

    @Override
    public void onClickNext() {
        // The next step ends this activity rather than opening another screen.
        finish();
    }

}
