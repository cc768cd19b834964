/*
 * Click listener that shares the tour stage detail fragment it was created with, by passing that
 * fragment to the static share method.
 */
package com.bridania.master.lineup.stage.listeners;

import android.view.View;

import com.bridania.master.lineup.stage.TourStageDetailFragment;

public class StageDetailClickListener implements View.OnClickListener {
    public final TourStageDetailFragment fragment;

    public StageDetailClickListener(final TourStageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        TourStageDetailFragment.share(fragment);
    }
}
