/*
 * Backs a single-choice action bar spinner from two parallel arrays: the titles fill both the
 * closed view and the drop-down rows, and the ids array supplies each row's item id.
 */
package com.bridania.master.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.theme.ThemeManager;

/**
 * Adapter for an action bar spinner with fixed titles. Each item's id is the matching entry of
 * ids, so a selection listener can tell the items apart by id.
 */
public class ActionBarArraySpinnerAdapter extends BaseAdapter {

    public final String[] mTitles;
    public final int[] mIds;

    /**
     * Both arrays are kept as given; ids needs at least as many entries as titles, or getItemId
     * throws for the extra positions. With titles {"Day 1","Day 2"} and ids {10,20}, choosing the
     * second row reports id 20.
     */
    public ActionBarArraySpinnerAdapter(String[] titles, int[] ids) {
        mTitles = titles;
        mIds = ids;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return mIds[position];
    }

    /** The closed spinner shows the chosen title in the action bar text colour. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the cast relies on the layout's root being a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(mTitles[position]);
        // The colour is applied on every call, since a recycled view may come from elsewhere and
        // the action bar colour comes from the theme.
        view.setTextColor(ThemeManager.getActionBarTextColor(parent.getContext()));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows keep the layout's own text colour, unlike the closed view.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(mTitles[position]);
        return view;
    }
}
