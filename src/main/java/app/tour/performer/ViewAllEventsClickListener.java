/*
 * Replaces the performer screen's short event list with every event of the artist when the
 * view-all button is tapped, then hides the button and the empty-list message. Event ids come from
 * the app database and are turned into rows by TourEventsRecyclerAdapter, with
 * EventSelectedCallback handling taps on them.
 */
package app.tour.performer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.model.ModelQueries;

import java.util.ArrayList;
import java.util.List;

public class ViewAllEventsClickListener implements View.OnClickListener {
  public final TourPerformerDetailFragment fragment;
  /**
   * Id of the performer whose events are listed.
   */
  public final long artistId;

  public ViewAllEventsClickListener(TourPerformerDetailFragment fragment, long artistId) {
    this.fragment = fragment;
    this.artistId = artistId;
  }

  /**
   * Lists every event of the performer in place of the first five: the coming ones, soonest
   * first, then the past ones, latest first. The button goes away.
   */
  @Override
  public void onClick(View v) {
    Database db = DatabaseFactory.getAppDatabase();
    // Copied into a new list so that adding the past events never changes the list the query
    // returned.
    List<Long> eventIds = new ArrayList<>(ModelQueries.getArtistFutureEvents(db, artistId));
    // Appended after the future ids: three coming and two past events give five rows, the three
    // coming ones first.
    eventIds.addAll(ModelQueries.getArtistPastEvents(db, artistId));

    RecyclerView recyclerView = fragment.getView().findViewById(R.id.upcoming_events_recycler_view);
    recyclerView.setAdapter(new TourEventsRecyclerAdapter(fragment.getContext(),
        TourEventsRecyclerAdapter.createDataSet(eventIds), new EventSelectedCallback(fragment)));
    // Hidden because the full list can hold past events even when nothing is coming up.
    fragment.getView().findViewById(R.id.no_upcoming_events).setVisibility(View.GONE);
    // v is the button itself, so it cannot be tapped a second time.
    v.setVisibility(View.GONE);
  }
}
