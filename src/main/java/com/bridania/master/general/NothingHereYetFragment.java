/*
 * Fills the page with one centred line of text from the nothing_here_yet string. onCreateView
 * builds that TextView in code and inflates no layout.
 */
package com.bridania.master.general;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * Placeholder page for a section that has no content yet, such as the FAQ tab before any FAQ
 * exists.
 */
public class NothingHereYetFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built from the host activity's context. onCreateView only runs while the
        // fragment is attached, so getActivity is available here.
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.nothing_here_yet);
        return textView;
    }
}
