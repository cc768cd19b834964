package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in its layouts in place of TextView.
 */
public class FestTextView extends AppCompatTextView {

    /**
     * An AppCompatTextView that adds no behaviour. Its three constructors only pass their
     * arguments on; the attribute-taking ones are what layout inflation calls.
     */
    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
