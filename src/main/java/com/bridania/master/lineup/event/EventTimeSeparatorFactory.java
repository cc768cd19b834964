/*
 * Puts a header before each new start time in an event list sorted by start time. The label is the
 * 12-hour clock text in the device locale, and the row is built with
 * EventDaySeparatorFactory.makeHeader.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.EventCellData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time headers for event lists sorted by start time: a separator before the first event of each
 * start time, such as "8:30 PM". Events of another day always start at another time, so a day
 * header is always followed by a time header.
 */
public class EventTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<EventCellData> {

    public final Activity mActivity;

    public EventTimeSeparatorFactory(Activity activity) {
        mActivity = activity;
    }

    public static String getTimeText(EventCellData event) {
        // The start time is in seconds, and times 1000 gives the milliseconds Date expects. A new
        // formatter is made on each call, so calls share no formatter state.
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(event.getStartTime() * 1000));
    }

    @Override
    public boolean needsSeparator(EventCellData previousItem, EventCellData currentItem) {
        // Exact seconds are compared, so events at 20:30:00 and 20:30:30 get two headers that both
        // read "8:30 PM".
        return previousItem == null || previousItem.getStartTime() != currentItem.getStartTime();
    }

    @Override
    public View makeSeparator(EventCellData value, View convertView) {
        return EventDaySeparatorFactory.makeHeader(mActivity, getTimeText(value), convertView);
    }
}
