/*
 * Same tracking and click routing as BaseFragment, on a ListFragment base. onResume sends a view
 * when the page is visible, and setUserVisibleHint sends one when a resumed page becomes visible.
 * So a pager of lists reports one view each time a list page is shown.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.ListFragment;

import com.bridania.master.AnalyticActivity;

/**
 * Base of the app's list screens. It is an androidx ListFragment: a layout of its own must hold a
 * ListView with id android.R.id.list (and may hold android.R.id.empty). Views registered with
 * registerForClickListener report their clicks to onClick. While the fragment is resumed and
 * visible to the user it sends a screen view under its class, unless isAutomaticTrackingEnabled
 * returns false.
 */
public class BaseListFragment extends ListFragment implements View.OnClickListener {

    /**
     * The host activity as the given type, such as a callback interface it implements. Throws
     * ClassCastException when the host is not of that type.
     */
    public <T> T castActivity(Class<T> type) {
        // getActivity is null when detached, so this then throws with "null must implement ...".
        Activity activity = getActivity();
        if (!type.isInstance(activity)) {
            throw new ClassCastException(activity + " must implement " + type.getName());
        }
        return type.cast(activity);
    }

    /**
     * Sends clicks on the views with these ids in this fragment's view to onClick. Ids that are
     * not in the view are skipped.
     */
    public void registerForClickListener(int... ids) {
        // getView is null before onCreateView and after the view is destroyed; register from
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
     * Return false to opt out and send screen views by hand.
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages hidden in a pager have the hint false and are tracked later, when they become
        // visible.
        if (isAutomaticTrackingEnabled() && getUserVisibleHint()) {
            AnalyticActivity.trackAutomaticScreenView(getActivity(), getClass());
        }
    }

    /**
     * A pager page is tracked when it becomes the page the user sees.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before and after super so that repeated true hints don't send duplicate views,
        // and pages that aren't yet resumed leave tracking to onResume.
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !wasVisible && isResumed() && isAutomaticTrackingEnabled()) {
            AnalyticActivity.trackAutomaticScreenView(getActivity(), getClass());
        }
    }
}
