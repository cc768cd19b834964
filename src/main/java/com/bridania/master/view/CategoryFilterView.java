/*
 * Keeps a list of CategoryFilter entries and one selected id, and shows the matching name in a
 * single text child. createCategoryFilterList replaces the list and onActivityResult replaces the
 * id; both then call updateLabel, which falls back to the "all" string when no filter has the
 * selected id, as with the -1 default.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.model.FilterableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.view.effects.CategoryFilterSortComparator;

/**
 * The filter bar over a list: it shows the chosen category ("All" when none) and, when tapped,
 * lets the screen open its filter dialog with the list made by createCategoryFilterList. The
 * dialog's result intent carries the chosen id as "SELECTED_SUBTYPE_ID" (-1 for all).
 */
public class CategoryFilterView extends LinearLayout {

    public static final String EXTRA_SELECTED_SUBTYPE_ID = "SELECTED_SUBTYPE_ID";

    /**
     * The only child view, added by the constructor; updateLabel writes to it.
     */
    public final TextView mLabel;
    /**
     * Starts empty, so the label reads "all" until filters are created; each
     * createCategoryFilterList call swaps in a new list rather than adding to it.
     */
    public ArrayList<CategoryFilter> mFilters = new ArrayList<>();
    public long mSelectedCategoryId = -1L;

    public CategoryFilterView(Context context) {
        this(context, null);
    }

    public CategoryFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLabel = new TextView(context);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the label once here, so it shows "all" before any filters or results arrive.
        updateLabel();
    }

    /**
     * One filter per type, in the order the types are given.
     */
    public ArrayList<CategoryFilter> createCategoryFilterList(List<? extends FilterableType> types) {
        ArrayList<CategoryFilter> filters = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            FilterableType type = types.get(i);
            // The third value is the type's position i in the given list.
            filters.add(new CategoryFilter(type.getId(), type.getName(), i));
        }
        // Sorted with a CategoryFilterSortComparator built with this view, so the order returned
        // and kept can differ from the input order.
        Collections.sort(filters, new CategoryFilterSortComparator(this));
        mFilters = filters;
        updateLabel();
        return filters;
    }

    /**
     * Takes the choice from the filter dialog's result; a null result keeps the current choice.
     */
    public void onActivityResult(Intent data) {
        if (data == null) {
            return;
        }
        // A result intent without the extra reads as -1, which selects "all" rather than keeping
        // the previous choice.
        mSelectedCategoryId = data.getLongExtra(EXTRA_SELECTED_SUBTYPE_ID, -1L);
        updateLabel();
    }

    /** The chosen category id, or -1 when all are shown. */
    public long getSelectedCategoryId() {
        return mSelectedCategoryId;
    }

    public final void updateLabel() {
        String label = getContext().getString(R.string.category_filter_all);
        // There is no early exit, so when two filters share the selected id, the later one in the
        // list names the label.
        for (CategoryFilter filter : mFilters) {
            if (filter.getId() == mSelectedCategoryId) {
                label = filter.getName();
            }
        }
        mLabel.setText(label);
    }
}
