/*
 * Click listener that starts a share of the performer shown in the given detail fragment through
 * the fragment class's static share helper.
 */
package app.tour.performer;

import android.view.View;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;

public class TourPerformerClickListener implements View.OnClickListener {

  public final TourPerformerDetailFragment fragment;

  public TourPerformerClickListener(TourPerformerDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    TourPerformerDetailFragment.shareFromFragment(fragment);
  }
}
