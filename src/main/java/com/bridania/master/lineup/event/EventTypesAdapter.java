/*
 * Adapts the given list of event types to a ListView, one simple_list_item_1 text row per entry.
 * The list is held by reference, so later changes to it show once notifyDataSetChanged is called.
 */
package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.model.EventType;

import java.util.ArrayList;

/**
 * One row per event type, showing its name. Item ids are event type ids.
 */
public class EventTypesAdapter extends BaseAdapter {

    public final ArrayList<EventType> mEventTypes;

    public EventTypesAdapter(ArrayList<EventType> eventTypes) {
        mEventTypes = eventTypes;
    }

    @Override
    public int getCount() {
        return mEventTypes.size();
    }

    @Override
    public EventType getItem(int position) {
        return mEventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are event type ids, so item click callbacks receive the type id directly.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on simple_list_item_1 having a TextView as its root; recycled rows are
        // reused as they are.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getName());
        return row;
    }
}
