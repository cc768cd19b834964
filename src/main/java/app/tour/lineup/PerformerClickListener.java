/*
 * Opens a performer's detail screen from the tour lineup, passing on the event type filter the
 * lineup currently uses.
 */
package app.tour.lineup;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.model.Artist;

public class PerformerClickListener {
  public final TourLineupFragment fragment;

  public PerformerClickListener(TourLineupFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Opens the performer's detail screen with the lineup's event type filter.
   */
  public void onPerformerClick(Artist artist) {
    // A fragment detached from its activity has no context to start from, so the tap is dropped.
    if (fragment.getActivity() == null) {
      return;
    }
    // Read at tap time, so whatever filter the user set last goes to the detail screen.
    EventTypeFilteringManager filter = fragment.viewModel.filteringManager;
    fragment.startActivity(ArtistDetailActivity.createArtistIntent(fragment.getActivity(), artist.getId(),
        filter.getEventTypeIds(), filter.getEventFilterType()));
  }
}
