/*
 * Receives the result of the tour when-and-where fragment's load task, hands the event set to the
 * fragment for display, then hides its empty-state layout.
 */
package app.splash.features.lineup.whenwhere;

import android.view.View;

import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;

public class TourWhenLoadCallback implements TourWhenFragment.LoadDataTask.Callback {
    public final TourWhenFragment fragment;

    public TourWhenLoadCallback(final TourWhenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(EventsDataSet dataSet) {
        fragment.displayEvents(dataSet);
        fragment.mEmptyLayout.setVisibility(View.GONE);
    }
}
