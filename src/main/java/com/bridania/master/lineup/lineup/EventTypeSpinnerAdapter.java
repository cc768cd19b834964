/*
 * Links the loaded event types to the checked spinner. Position is an index into the set's list,
 * titles come from the types, and check state is read from and written to EventPreferences under
 * the type's id. The adapter therefore holds no check state of its own.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;

import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.model.EventType;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * The lineup's event type spinner: one check box per event type, checked while the user's filter
 * for that type is on (EventPreferences).
 */
public class EventTypeSpinnerAdapter extends ActionBarCheckedSpinnerAdapter {

    public final EventTypeDataSetLoader.EventTypeDataSet mDataSet;

    public EventTypeSpinnerAdapter(Activity activity, EventTypeDataSetLoader.EventTypeDataSet dataSet) {
        super(activity);
        mDataSet = dataSet;
    }

    @Override
    public int getCount() {
        return mDataSet.eventTypes.size();
    }

    public EventType getEventType(int position) {
        return mDataSet.eventTypes.get(position);
    }

    @Override
    public String getItemTitle(int position) {
        return getEventType(position).getName();
    }

    @Override
    public boolean isItemChecked(int position) {
        // Preferences are read on every call, so a change made elsewhere shows the next time the
        // spinner draws.
        return PreferencesFactory.getEventPreferences().isFilterOn(getEventType(position).getId());
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        // The preference is written at once; nothing here redraws the spinner.
        PreferencesFactory.getEventPreferences().setFilterOn(getEventType(position).getId(), checked);
    }
}
