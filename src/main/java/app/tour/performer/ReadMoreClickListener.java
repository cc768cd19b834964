package app.tour.performer;

import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.TourPerformerDetailFragment;

public class ReadMoreClickListener implements View.OnClickListener {
  public final TourPerformerDetailFragment fragment;

  public ReadMoreClickListener(TourPerformerDetailFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Shows the whole bio and hides the button.
   */
  @Override
  public void onClick(View v) {
    TextView description = fragment.getView().findViewById(R.id.tour_detail_description_body);
    description.setMaxLines(Integer.MAX_VALUE);
    description.setEllipsize(null);
    v.setVisibility(View.GONE);
  }
}
