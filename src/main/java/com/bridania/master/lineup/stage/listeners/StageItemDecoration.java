/*
 * Draws dividers between the stage's event rows, in the orientation given.
 */
package com.bridania.master.lineup.stage.listeners;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.bridania.master.R;
import com.bridania.master.lineup.stage.TourStageDetailFragment;

/**
 * The tour_divider line between the stage's event rows.
 */
public class StageItemDecoration extends DividerItemDecoration {
    public final TourStageDetailFragment fragment;

    public StageItemDecoration(final TourStageDetailFragment fragment, final Context context, final int orientation) {
        super(context, orientation);
        this.fragment = fragment;
        // Replaces the default divider drawable of DividerItemDecoration with tour_divider, read
        // through the given context.
        setDrawable(ContextCompat.getDrawable(context, R.drawable.tour_divider));
    }
}
