/*
 * Only the text, which stays null when the form gives none.
 */
package com.bridania.master.form.models;

/**
 * The form's "SubmitButton" item: the button's text.
 */
public class SubmitButton {
    public String mText;

    public String getText() {
        return mText;
    }
}
