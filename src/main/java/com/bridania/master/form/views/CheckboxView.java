/*
 * Wraps a CheckBox sized to the item's share of its row; answers go in and out as the text "true"
 * or "false".
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.form.models.items.FormItem;

/**
 * A box to tick, labelled with the item's name; its answer is "true" or "false". A required item
 * must be ticked.
 */
public class CheckboxView extends FormView {
    public final CheckBox mCheckBox;

    public CheckboxView(Context context, FormItem formItem) {
        super(formItem);
        mCheckBox = new CheckBox(context);
        mCheckBox.setText(formItem.getName());
        mCheckBox.setLayoutParams(getRowParams());
    }

    @Override
    public String getResponse() {
        return String.valueOf(mCheckBox.isChecked());
    }

    @Override
    public void setResponse(String response) {
        // parseBoolean is lenient: anything but "true" in any case, including null, leaves the box
        // unticked.
        mCheckBox.setChecked(Boolean.parseBoolean(response));
    }

    @Override
    public View getView() {
        return mCheckBox;
    }

    @Override
    public boolean isValid() {
        // An optional box always passes, ticked or not.
        return !mFormItem.isRequired() || mCheckBox.isChecked();
    }

    @Override
    public void showError() {
        // CheckBox is a TextView, so it takes the same error marker as the text fields.
        mCheckBox.setError(mCheckBox.getContext().getString(R.string.form_item_error));
    }
}
