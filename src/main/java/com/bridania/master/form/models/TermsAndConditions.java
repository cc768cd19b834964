/*
 * Holds the raw HTML; when it is absent the view shows empty text.
 */
package com.bridania.master.form.models;

/**
 * A "TermsAndConditions" item: text shown under the form, as HTML so it can hold links.
 */
public class TermsAndConditions {
    public String mText;

    public String getText() {
        return mText;
    }
}
