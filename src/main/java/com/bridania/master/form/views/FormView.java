/*
 * Base of every item view: it keeps the item and sizes the view to its share of the row.
 * Subclasses supply the widget, the answer, the check and the error marking.
 */
package com.bridania.master.form.views;

import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.form.models.items.FormItem;

/**
 * The view of one form item: holds the user's answer as text and says whether it may be sent.
 */
public abstract class FormView {
    public final FormItem mFormItem;

    public FormView(FormItem formItem) {
        mFormItem = formItem;
    }

    public FormItem getFormItem() {
        return mFormItem;
    }

    /**
     * Layout params that give the view its item's share of the section row (weight sum 100).
     */
    public LinearLayout.LayoutParams getRowParams() {
        // A zero width with a weight lets the row split by weights; e.g. items of 30 and 70 split
        // it 3 to 7. The parent row must be a horizontal LinearLayout for these params to apply.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, mFormItem.getWidth());
    }

    public abstract String getResponse();

    public abstract void setResponse(String response);

    public abstract View getView();

    public abstract boolean isValid();

    /**
     * Marks the view as holding an answer that cannot be sent.
     */
    public abstract void showError();
}
