/*
 * Decides after the description's first layout whether it needs collapsing and a "read more"
 * button; ReadMoreClickListener undoes the collapse later.
 */
package com.bridania.master.lineup.stage.listeners;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridania.master.view.FestButton;

public class DescriptionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Lines kept while collapsed: a 6-line text shows 4 lines ending in an ellipsis, while a
     * 4-line text is left whole and the button is hidden.
     */
    public static final int COLLAPSED_LINES = 4;

    public final Fragment fragment;
    public final TextView descriptionView;
    public final String description;
    public final FestButton readMore;

    public DescriptionLayoutListener(final Fragment fragment, final TextView descriptionView,
                                     final String description, final FestButton readMore) {
        this.fragment = fragment;
        this.descriptionView = descriptionView;
        this.description = description;
        this.readMore = readMore;
    }

    /**
     * Runs once, after the first layout: a description longer than COLLAPSED_LINES is cut there
     * and "read more" is shown; a shorter one hides the button.
     */
    @Override
    public void onGlobalLayout() {
        // Removed before anything else so the check runs once; setMaxLines below lays the view out
        // again, which would otherwise call this listener again.
        descriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (descriptionView.getLineCount() > COLLAPSED_LINES) {
            descriptionView.setMaxLines(COLLAPSED_LINES);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            readMore.setVisibility(View.VISIBLE);
        } else {
            readMore.setVisibility(View.GONE);
        }
    }
}
