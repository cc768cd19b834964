/*
 * Keeps a checked flag on an image view and exposes it through the drawable state, so a state-list
 * image can show the matching picture. setChecked and toggle both refresh the drawable state, and
 * only when the flag really changes. The refresh rebuilds the state through onCreateDrawableState.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An on/off switch drawn by its image, whose drawable state follows the checked state (a selector
 * with state_checked picks the picture). A click does not flip it; the screen's click handler
 * decides and calls setChecked.
 */
public class FestToggle extends AppCompatImageView implements Checkable {

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * Starts false. Writing it directly instead of through setChecked leaves the drawable state as
     * it was until the next refresh.
     */
    public boolean mChecked;

    public FestToggle(Context context) {
        super(context);
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room to add state_checked to
        // the array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
