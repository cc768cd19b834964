/*
 * Completion callback for the when-and-where fragment's load task: it populates the fragment with
 * the loaded events and then hides the empty-state layout.
 */
package app.splash.features.lineup.whenwhere;

import android.view.View;

import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.whenwhere.WhenFragment;

public class WhenLoadCallback implements WhenFragment.LoadDataTask.Callback {
    public final WhenFragment fragment;

    public WhenLoadCallback(final WhenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(EventsDataSet dataSet) {
        fragment.populateEvents(dataSet);
        fragment.mEmptyLayout.setVisibility(View.GONE);
    }
}
