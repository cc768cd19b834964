/*
 * Backs a ListView with the tag list of a PushTagSelectionFragment data set. It reads the size and
 * the items straight from dataSet.tagList on every call. Each row view carries its PushTag as its
 * view tag and shares one click listener. That listener can read the tapped tag back from the
 * view.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.PushTag;
import com.bridania.master.view.FestToggle;

import app.splash.ui.push.PushTagClickListener;

/**
 * The push tags of the selection screen, one row each with the tag's name and a toggle showing
 * whether the user subscribed to it. With a prefix in use, it is left out of the shown name.
 */
public class PushTagAdapter extends BaseAdapter {

    public final PushTagSelectionFragment.UrbanAirshipTagDataSet dataSet;
    public final PushTagClickListener clickListener;

    /**
     * The fragment argument is not kept.
     */
    public PushTagAdapter(PushTagSelectionFragment fragment, PushTagSelectionFragment.UrbanAirshipTagDataSet dataSet, PushTagClickListener clickListener) {
        this.dataSet = dataSet;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return dataSet.tagList.size();
    }

    @Override
    public PushTag getItem(int position) {
        return dataSet.tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and the name, toggle, tag and listener are all set again
        // below, so nothing of an earlier tag stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_tag_list_item, parent, false);
        }
        PushTag tag = getItem(position);

        String name = tag.getDisplayName();
        // The prefix's length is cut from the start of the shown name; with a 4-character prefix,
        // a 10-character name shows its last 6 characters.
        if (dataSet.usePreffix && name != null) {
            name = name.substring(dataSet.preffix.length());
        }
        ((TextView) convertView.findViewById(R.id.push_tag_name)).setText(name);

        ((FestToggle) convertView.findViewById(R.id.push_tag_toggle)).setChecked(tag.isRegistered());
        // The shared click listener finds which tag was tapped through this view tag.
        convertView.setTag(tag);
        convertView.setOnClickListener(clickListener);
        return convertView;
    }
}
