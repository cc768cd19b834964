/*
 * An AppCompatButton that adds no behaviour. Its three constructors only pass their arguments on;
 * the attribute-taking ones are what layout inflation calls.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, used in its layouts in place of Button.
 */
public class FestButton extends AppCompatButton {

    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
