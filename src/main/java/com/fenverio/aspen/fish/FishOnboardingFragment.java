/*
 * Shows one onboarding setup page whose next button logs an analytics event and asks the host
 * activity to advance the flow. The host is looked up as an OnboardingListener when the fragment
 * attaches, and onViewCreated registers the button so its clicks reach onClick.
 */
package com.fenverio.aspen.fish;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.onboarding.OnboardingListener;
import com.fenverio.aspen.R;

public class FishOnboardingFragment extends BaseFragment {

    public OnboardingListener onboardingListener;

    public FishOnboardingFragment() {
        // Required empty public constructor
    }

    public static FishOnboardingFragment newInstance() {
        FishOnboardingFragment fragment = new FishOnboardingFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // castActivity resolves the host as the listener at attach time, so onClick relies on
        // onAttach having run first.
        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs the same category and event as the fan scan button before handing control to
            // the listener.
            case R.id.onboarding_cma_next_btn:
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), "Onboarding Fish");
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_on), bundle);
                onboardingListener.onClickNext();
                break;

            default:
                // Clicks on any other registered view are left to BaseFragment.
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fish_onboarding_setup_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Routes the next button's clicks to onClick above.
        registerForClickListener(new int[]{R.id.onboarding_cma_next_btn});
    }
}
