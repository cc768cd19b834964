/*
 * Replaces the stage's short event list with every event of the stage when "view all" is clicked,
 * using a fresh adapter that opens events through TourEventClickListener.
 */
package com.bridania.master.lineup.stage.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.lineup.stage.TourStageDetailFragment;
import com.bridania.master.model.ModelQueries;

import java.util.ArrayList;
import java.util.List;

public class ViewAllEventsClickListener implements View.OnClickListener {
    public final TourStageDetailFragment fragment;
    public final long stageId;

    public ViewAllEventsClickListener(final TourStageDetailFragment fragment, final long stageId) {
        this.fragment = fragment;
        this.stageId = stageId;
    }

    /**
     * Lists every event of the stage in place of the first five: the coming ones, soonest first,
     * then the past ones, latest first. The button goes away.
     */
    @Override
    public void onClick(View view) {
        Database db = DatabaseFactory.getAppDatabase();
        // The future ids are copied into a new list so the past ones can be appended after them.
        // For example, future [7, 9] and past [4, 2] give rows 7, 9, 4, 2.
        List<Long> eventIds = new ArrayList<>(ModelQueries.getStagesFutureEvents(db, stageId));
        eventIds.addAll(ModelQueries.getStagesPastEvents(db, stageId));

        RecyclerView recyclerView = fragment.getView().findViewById(R.id.upcoming_events_recycler_view);
        recyclerView.setAdapter(new TourEventsRecyclerAdapter(fragment.getContext(),
                TourEventsRecyclerAdapter.createDataSet(eventIds), new TourEventClickListener(fragment)));
        // The "no upcoming events" note is hidden because the list now holds past events as well.
        fragment.getView().findViewById(R.id.no_upcoming_events).setVisibility(View.GONE);
        // Hides the clicked button itself, so the full list is built only once.
        view.setVisibility(View.GONE);
    }
}
