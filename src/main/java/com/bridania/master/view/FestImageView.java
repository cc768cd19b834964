package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view, used in its layouts in place of ImageView.
 */
public class FestImageView extends AppCompatImageView {

    /**
     * An AppCompatImageView that adds no behaviour. Its three constructors only pass their
     * arguments on; the attribute-taking ones are what layout inflation calls.
     */
    public FestImageView(Context context) {
        super(context);
    }

    public FestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
