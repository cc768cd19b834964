/*
 * Builds its four star TextViews in code, each with an id from STAR_IDS, so callers and setRating
 * can find them by id. setRating is the only place the stars change look. It sets both the
 * selected state and the text colour of each star.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;

/**
 * A row of four stars, rate1 to rate4. setRating(n) colours the first n stars; the review dialog
 * listens for clicks on each star to pick a rating.
 */
public class RatingHolder extends LinearLayout {

    public static final int[] STAR_IDS = {R.id.rate1, R.id.rate2, R.id.rate3, R.id.rate4};

    public RatingHolder(Context context) {
        this(context, null);
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int id : STAR_IDS) {
            TextView star = new TextView(context);
            star.setId(id);
            star.setText("\u2605");
            star.setTextSize(18);
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Every star starts in the unselected colour, not in the TextView default.
        setRating(0);
    }

    /**
     * Colours the first rating stars; 0 leaves all four plain, 4 and above colour all of them.
     */
    public void setRating(int rating) {
        // A star is coloured when its index is below rating; for example, rating 2 colours stars 0
        // and 1. A negative rating colours none.
        for (int i = 0; i < STAR_IDS.length; i++) {
            TextView star = (TextView) findViewById(STAR_IDS[i]);
            star.setSelected(i < rating);
            star.setTextColor(getResources().getColor(i < rating ? R.color.main_fest_color : R.color.rating_star_unselected_no_tint));
        }
    }
}
