/*
 * Opens the detail screen of a tapped event from the performer screen, carrying the artist id, the
 * event id and the performer fragment's event type filter.
 */
package app.tour.performer;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.model.EventCellData;

public class EventSelectedCallback implements TourEventsRecyclerAdapter.OnEventSelectedListener {
  /**
   * Also supplies the filtering manager that is read on each selection.
   */
  public final TourPerformerDetailFragment fragment;

  public EventSelectedCallback(TourPerformerDetailFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Opens the event, keeping the performer screen's event type filter.
   */
  @Override
  public void onEventSelected(EventCellData event) {
    // A detached fragment has no activity to start from, so the selection is ignored.
    if (fragment.getActivity() == null) {
      return;
    }
    fragment.startActivity(TourEventDetailActivity.createEventIntent(fragment.getActivity(), event.getArtistId(),
        event.getEventId(), fragment.filteringManager.getEventTypeIds(), fragment.filteringManager.getEventFilterType()));
  }
}
