/*
 * Tints a spinner's background drawable with the nav bar text colour.
 */
package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Spinner;

import com.bridania.master.R;

/**
 * Helpers for styling views in code.
 */
public class ViewUtils {

    /**
     * Tints an action bar spinner's background (its arrow) in the action bar text colour.
     */
    public static void setSpinnerColor(Spinner spinner, Resources resources) {
        Drawable background = spinner.getBackground();
        if (background != null) {
            // mutate gives this spinner its own drawable state, so the filter does not recolour
            // other views that share the same drawable; SRC_ATOP keeps the drawable's shape and
            // paints the colour over its pixels.
            background.mutate().setColorFilter(resources.getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
