/*
 * Opens the detail screen of an event picked in the stage's event list, passing along the
 * fragment's event type ids and filter type.
 */
package com.bridania.master.lineup.stage.listeners;

import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.lineup.stage.TourStageDetailFragment;
import com.bridania.master.model.EventCellData;

public class TourEventClickListener implements TourEventsRecyclerAdapter.OnEventSelectedListener {
    public final TourStageDetailFragment fragment;

    public TourEventClickListener(final TourStageDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the event, keeping the stage screen's event type filter.
     */
    @Override
    public void onEventSelected(EventCellData event) {
        // A fragment no longer attached has no activity to build the intent from or to start it
        // with, so the click is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.startActivity(TourEventDetailActivity.createEventIntent(fragment.getActivity(), event.getArtistId(),
                event.getEventId(), fragment.filterManager.getEventTypeIds(), fragment.filterManager.getEventFilterType()));
    }
}
