/*
 * Gives an action bar spinner multi-select rows: subclasses own the data through getItemTitle,
 * isItemChecked and setItemChecked, plus getCount. The closed view is rebuilt from the checked
 * rows on every draw. Each drop-down row is a CheckBox whose listener writes the new state back,
 * refreshes the adapter, and then notifies the optional listener.
 */
package com.bridania.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridania.master.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for an action bar spinner whose rows are check boxes, so several items can be on at
 * once. The closed spinner lists the checked titles. Ticking a row stores the new state through
 * setItemChecked and then tells the OnItemCheckedListener.
 */
public abstract class ActionBarCheckedSpinnerAdapter extends BaseAdapter {

    public interface OnItemCheckedListener {
        void onChecked(int position, boolean isChecked);
    }

    public final Context mContext;
    /**
     * May stay null; ticks are still stored without it.
     */
    public OnItemCheckedListener mOnItemCheckedListener;

    public ActionBarCheckedSpinnerAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        mOnItemCheckedListener = listener;
    }

    /** The title of the row at position. */
    public abstract String getItemTitle(int position);

    public abstract boolean isItemChecked(int position);

    /** Stores the row's new state. */
    public abstract void setItemChecked(int position, boolean checked);

    @Override
    public Object getItem(int position) {
        return getItemTitle(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift if the subclass reorders its items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false));
        // Rebuilt from scratch on each call, so the text always matches the stored states. With A,
        // B and C where A and C are checked, it shows "A, C"; with none checked it is empty.
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (isItemChecked(i)) {
                checked.add(getItemTitle(i));
            }
        }
        view.setText(TextUtils.join(", ", checked));
        view.setTextColor(ThemeManager.getActionBarTextColor(mContext));
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Only a recycled CheckBox is reused; any other convertView is replaced.
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(mContext);
        // The old listener is cleared first, so restoring a recycled box's state doesn't write
        // that state to the position the box showed before.
        box.setOnCheckedChangeListener(null);
        box.setText(getItemTitle(position));
        box.setChecked(isItemChecked(position));
        // The new listener captures this row's position, so the position is final and ticks write
        // to the right item.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state is stored before the listener is told, so the listener sees the new
                // value through isItemChecked; notifyDataSetChanged then redraws the closed view's
                // list of titles.
                setItemChecked(position, isChecked);
                notifyDataSetChanged();
                if (mOnItemCheckedListener != null) {
                    mOnItemCheckedListener.onChecked(position, isChecked);
                }
            }
        });
        return box;
    }
}
