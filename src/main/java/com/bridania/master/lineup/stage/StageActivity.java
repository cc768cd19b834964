/*
 * Opens the stage detail screen for the stage id passed in the intent extra.
 */
package com.bridania.master.lineup.stage;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The stage screen: hosts TourStageDetailFragment for the "StageId" extra.
 */
public class StageActivity extends BaseActivity {

    public static final String EXTRA_STAGE_ID = "StageId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, and replacing it here
        // would throw that state away. A missing extra gives stage id -1.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TourStageDetailFragment.newInstance(getIntent().getLongExtra(EXTRA_STAGE_ID, -1), null, null))
                    .commit();
        }
    }
}
