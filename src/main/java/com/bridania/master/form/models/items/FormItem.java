/*
 * Plain holder of one item's fields. Its type picks the view, and getWidth fills in a missing
 * width.
 */
package com.bridania.master.form.models.items;

import com.bridania.master.form.FormItemType;

/**
 * One item the user answers. ItemId keys its answer in the submitted form; Width is the share of
 * its row in percent (the whole row when not given).
 */
public class FormItem {
    public String mItemId;
    public String mName;
    public FormItemType mType;
    public boolean mIsRequired;
    public int mWidth;

    public String getItemId() {
        return mItemId;
    }

    public String getName() {
        return mName;
    }

    public FormItemType getType() {
        return mType;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public int getWidth() {
        // Zero or negative counts as unset: 0 gives 100 and 50 gives 50. Values over 100 pass
        // through unchanged.
        return mWidth > 0 ? mWidth : 100;
    }
}
