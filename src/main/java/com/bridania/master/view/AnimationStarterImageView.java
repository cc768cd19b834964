/*
 * Starts an AnimationDrawable image running without the caller having to start it. Attaching to a
 * window, or setting a new drawable while attached, leads to startAnimation, which posts an
 * AnimationStartTask for the current drawable. Drawables of any other kind are ignored.
 */
package com.bridania.master.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.view.effects.AnimationStartTask;

/**
 * An image view that starts its frame animation (an AnimationDrawable image) once it is on
 * screen.
 */
public class AnimationStarterImageView extends AppCompatImageView {

    public AnimationStarterImageView(Context context) {
        super(context);
    }

    public AnimationStarterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationStarterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable set before attaching, for example from the layout's src during construction,
        // is started later by onAttachedToWindow instead.
        if (isAttachedToWindow()) {
            startAnimation();
        }
    }

    /** The animation is started from a posted task, once the view is laid out. */
    public final void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            // Each call posts its own task, so both attaching and a later drawable change can each
            // post one.
            post(new AnimationStartTask(this, (AnimationDrawable) drawable));
        }
    }
}
