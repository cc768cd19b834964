/*
 * Wires a Spinner of feed titles to the subclass's onSpinnerItemSelected and records each feed
 * shown as a screen view while tracking is on. showFeed is the single path for both the first feed
 * of a new view and later picks, and shownPosition lets it ignore a repeat of the feed already
 * shown. trackShownFeed reads the title at shownPosition from getSpinnerTitles, so the subclass
 * must return the same titles in the same order on every call.
 */
package com.bridania.master.social.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;

/**
 * Base of the social pages that pick what they show with a spinner of feeds (id social_spinner in
 * the subclass's layout). Such a page tracks its own screen views, one per feed shown, while its
 * tab screen has it tracking: startTracking when the page becomes the one shown, stopTracking when
 * another page takes its place.
 */
public abstract class SocialSpinnerFragment extends BaseFragment {

    public Spinner spinner;
    public boolean tracking;
    /**
     * -1 means no feed has been shown yet; trackShownFeed then records nothing.
     */
    public int shownPosition = -1;

    /** The titles of the feeds the spinner offers, in order. */
    public abstract String[] getSpinnerTitles();

    /** Shows the feed at position. */
    public abstract void onSpinnerItemSelected(int position);

    /** The screen name the feeds are tracked under, followed by the feed's title. */
    public abstract String getTrackingName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] titles = getSpinnerTitles();
        spinner = (Spinner) view.findViewById(R.id.social_spinner);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, titles));
        // A single feed needs no choice.
        spinner.setVisibility(titles.length > 1 ? View.VISIBLE : View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showFeed(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A new view shows the first feed again.
        shownPosition = -1;
        // The spinner also reports its initial selection through onItemSelected once it is laid
        // out. The shownPosition check turns that repeat into a no-op, so the first feed loads
        // only once.
        if (titles.length > 0) {
            showFeed(spinner.getSelectedItemPosition());
        }
    }

    public final void showFeed(int position) {
        if (position == shownPosition) {
            return;
        }
        shownPosition = position;
        onSpinnerItemSelected(position);
        if (tracking) {
            trackShownFeed();
        }
    }

    public void startTracking() {
        tracking = true;
        // Becoming the shown page counts as a view of the current feed. If no feed has been shown
        // yet, nothing is recorded until showFeed runs.
        trackShownFeed();
    }

    public void stopTracking() {
        tracking = false;
    }

    public final void trackShownFeed() {
        if (getActivity() != null && shownPosition >= 0) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getTrackingName(), getSpinnerTitles()[shownPosition]);
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Returning false leaves screen views to trackShownFeed, which records one per feed under
        // getTrackingName plus the feed's title.
        return false;
    }
}
