/*
 * Shared base for dialog fragments: subclasses route chosen views' clicks to one onClick override.
 * On every onResume it reports a screen view named by the concrete class, unless the subclass
 * turns automatic tracking off.
 */
package com.bridania.master.base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.AnalyticActivity;

/**
 * Base of the app's dialog fragments. Views registered with registerForClickListener report their
 * clicks to onClick. Each resume sends a screen view under the class, unless
 * isAutomaticTrackingEnabled returns false.
 */
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    /** Sends clicks on these views to onClick; null entries are skipped. */
    public void registerForClickListener(View... views) {
        // Views can be passed before or after the fragment's view exists, unlike the id form.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Sends clicks on the views with these ids in this fragment's view to onClick. Ids that are
     * not in the view are skipped.
     */
    public void registerForClickListener(int... ids) {
        // With no view yet, or after it is gone, nothing is registered, so call this from
        // onViewCreated or later.
        View root = getView();
        if (root == null) {
            return;
        }
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /** Clicks that a subclass does not handle end here. */
    @Override
    public void onClick(View v) {
    }

    /**
     * Override to return false for dialogs that send their own screen views.
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the fragment bases, no visibility hint is checked; every resume sends one view.
        if (isAutomaticTrackingEnabled()) {
            AnalyticActivity.trackAutomaticScreenView(getActivity(), getClass());
        }
    }
}
