/*
 * Draws the tour_divider drawable between the performer's event rows in place of the default
 * divider.
 */
package app.tour.performer;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.TourPerformerDetailFragment;

/**
 * The tour_divider line between the performer's event rows.
 */
public class TourDividerItemDecoration extends DividerItemDecoration {
  public final TourPerformerDetailFragment fragment;

  public TourDividerItemDecoration(TourPerformerDetailFragment fragment, Context context, int orientation) {
    super(context, orientation);
    this.fragment = fragment;
    // Replaces the drawable the super constructor set up; the context must be able to resolve
    // tour_divider.
    setDrawable(ContextCompat.getDrawable(context, R.drawable.tour_divider));
  }
}
