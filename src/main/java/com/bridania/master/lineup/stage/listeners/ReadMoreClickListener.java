/*
 * Expands the collapsed stage description when "read more" is clicked.
 */
package com.bridania.master.lineup.stage.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;

public class ReadMoreClickListener implements View.OnClickListener {
    public final Fragment fragment;

    public ReadMoreClickListener(final Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows the whole description and hides the button.
     */
    @Override
    public void onClick(View view) {
        TextView description = fragment.getView().findViewById(R.id.tour_detail_description_body);
        // Integer.MAX_VALUE lifts the line limit and a null ellipsize drops the trailing ellipsis,
        // undoing both settings made by DescriptionLayoutListener.
        description.setMaxLines(Integer.MAX_VALUE);
        description.setEllipsize(null);
        view.setVisibility(View.GONE);
    }
}
