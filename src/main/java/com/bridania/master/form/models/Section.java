/*
 * The section id can be set but has no getter here; the item list stays null until set.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.models.items.FormItem;

import java.util.List;

/**
 * One row of the form and the items in it.
 */
public class Section {
    public String mSectionId;
    public List<FormItem> mFormItemList;

    public void setSectionId(String sectionId) {
        mSectionId = sectionId;
    }

    public List<FormItem> getFormItemList() {
        return mFormItemList;
    }

    public void setFormItemList(List<FormItem> formItemList) {
        mFormItemList = formItemList;
    }
}
