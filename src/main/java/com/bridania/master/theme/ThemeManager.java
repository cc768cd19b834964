/*
 * Resolves the action bar text colour from resources, so code that tints views uses the same value
 * as the layouts.
 */
package com.bridania.master.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;

/**
 * The app's theme colours for views that are tinted in code.
 */
public class ThemeManager {

    /** The colour of text and icons on the action bar. */
    public static int getActionBarTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.nav_bar_text_color);
    }
}
