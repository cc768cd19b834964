/*
 * Tells the lineup grid how many columns each item spans by asking the fragment's current adapter
 * for the item type.
 */
package app.tour.lineup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.lineup.TourLineupFragment;

public class TourSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  public final TourLineupFragment fragment;

  public TourSpanSizeLookup(TourLineupFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The sponsor header spans both columns of the grid; each performer takes one. The fragment's
   * current adapter decides, since searches and filters swap the header on and off.
   */
  @Override
  public int getSpanSize(int position) {
    TourPerformerAdapter adapter = fragment.adapter;
    // With no adapter every item takes one column; with the header at position 0, position 0 gives
    // 2 and a performer at position 1 gives 1, which fills a two-column grid.
    return adapter != null && adapter.getItemViewType(position) == TourPerformerAdapter.TYPE_HEADER ? 2 : 1;
  }
}
