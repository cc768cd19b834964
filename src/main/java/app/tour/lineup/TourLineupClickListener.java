/*
 * Click listener that opens the lineup filter dialog for the given list, with the currently
 * selected category passed in. It also stops the rotating sponsor view's timer when one exists.
 */
package app.tour.lineup;

import android.view.View;

import com.bridania.master.lineup.lineup.TourLineupFragment;

import java.util.ArrayList;

public class TourLineupClickListener implements View.OnClickListener {
  public final TourLineupFragment fragment;
  public final ArrayList list;

  public TourLineupClickListener(TourLineupFragment fragment, ArrayList list) {
    this.fragment = fragment;
    this.list = list;
  }

  @Override
  public void onClick(View v) {
    fragment.showFilterDialog(list, fragment.categoryFilterView.getSelectedCategoryId());
    // The adapter may have no sponsor view, hence the null check before stopping its timer.
    if (fragment.adapter.getSponsorRotatingSponsorView() != null) {
      fragment.adapter.getSponsorRotatingSponsorView().stopTimer();
    }
  }
}
