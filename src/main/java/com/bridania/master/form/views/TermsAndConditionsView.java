/*
 * Renders one terms item as HTML in a plain TextView.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.form.models.TermsAndConditions;

/**
 * Terms text under the form; its links open in the browser.
 */
public class TermsAndConditionsView {
    public final TextView mTextView;

    public TermsAndConditionsView(Context context, TermsAndConditions termsAndConditions) {
        mTextView = new TextView(context);
        // A missing text becomes an empty string, so the HTML parser always gets text.
        mTextView.setText(Html.fromHtml(termsAndConditions.getText() == null ? "" : termsAndConditions.getText()));
        // Without this movement method the links would show but taps would do nothing.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public View getView() {
        return mTextView;
    }
}
