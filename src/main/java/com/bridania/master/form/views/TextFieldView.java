/*
 * Wraps a single-line EditText sized to the item's share of its row; EmailFieldView builds on it.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;

/**
 * A line of text, with the item's name as hint. A required item needs some text.
 */
public class TextFieldView extends FormView {
    public final EditText mEditText;

    public TextFieldView(Context context, FormItem formItem) {
        super(formItem);
        mEditText = new EditText(context);
        mEditText.setHint(formItem.getName());
        mEditText.setSingleLine(true);
        mEditText.setLayoutParams(getRowParams());
    }

    @Override
    public String getResponse() {
        // Trimmed, so spaces alone count as empty; e.g. "  " fails a required item.
        return mEditText.getText().toString().trim();
    }

    @Override
    public void setResponse(String response) {
        // The answer is set as given, untrimmed; reading it back trims it.
        mEditText.setText(response);
    }

    @Override
    public View getView() {
        return mEditText;
    }

    @Override
    public boolean isValid() {
        return !mFormItem.isRequired() || !getResponse().isEmpty();
    }

    @Override
    public void showError() {
        // The message pops up while the field has focus.
        mEditText.setError(mEditText.getContext().getString(R.string.form_item_error));
    }
}
