/*
 * Recolours every layer of a LayerDrawable through one PorterDuff colour filter, switched between
 * two colours as the drawable state changes. The constructor applies the normal colour at once.
 * onStateChange then picks the pressed colour whenever pressed, focused or selected is among the
 * states.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one colour normally and another while pressed, focused or selected.
 */
public class FestStateDrawable extends LayerDrawable {

    public final int mNormalColor;
    public final int mPressedColor;
    public final PorterDuff.Mode mMode;

    public FestStateDrawable(Drawable[] layers, int normalColor, int pressedColor, PorterDuff.Mode mode) {
        super(layers);
        mNormalColor = normalColor;
        mPressedColor = pressedColor;
        mMode = mode;
        setColorFilter(new PorterDuffColorFilter(normalColor, mode));
    }

    @Override
    public boolean isStateful() {
        // Always reporting stateful makes views pass their state changes to onStateChange, even
        // when no layer is stateful itself.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean active = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused
                    || state == android.R.attr.state_selected) {
                active = true;
            }
        }
        // A new filter is built on each change; the mode given to the constructor is kept for both
        // colours.
        setColorFilter(new PorterDuffColorFilter(active ? mPressedColor : mNormalColor, mMode));
        super.onStateChange(states);
        // Returning true on every change reports that the look may have changed, so the drawable
        // is redrawn.
        return true;
    }
}
