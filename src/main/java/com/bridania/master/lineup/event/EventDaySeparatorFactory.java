/*
 * Decides where day headers fall in an event list sorted by start time, and builds them. The
 * constructor loads the day list once. needsSeparator works out the day of each of two
 * neighbouring events with getDay, a linear scan of that list. makeSeparator labels the header
 * through getDayName and builds the row with makeHeader, which the time headers also use.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.Utils;

import java.util.List;

/**
 * Day headers for event lists sorted by start time: a separator before the first event of each
 * festival day, named after the day. The days are the ScheduleDays with events, the same ones the
 * date spinner offers; an event outside every day falls back to its calendar date.
 */
public class EventDaySeparatorFactory implements SeparatorAdapter.SeparatorFactory<EventCellData> {

    public final Activity mActivity;
    public final List<ScheduleDay> mDays;

    public EventDaySeparatorFactory(Activity activity) {
        mActivity = activity;
        // The day list is read only here, so a factory keeps the days it was built with until a
        // new one is made.
        mDays = ScheduleDay.getDaysWithEvents();
    }

    /**
     * The festival day the event starts on, or null when it starts on none of them.
     */
    public ScheduleDay getDay(EventCellData event) {
        // Days are checked in list order and both bounds are inclusive, so an event on a shared
        // boundary goes to the day listed first. For example, if day A ends at 1000 and day B
        // starts at 1000, an event at 1000 belongs to A.
        for (ScheduleDay day : mDays) {
            if (event.getStartTime() >= day.getStart() && event.getStartTime() <= day.getEnd()) {
                return day;
            }
        }
        return null;
    }

    public String getDayName(EventCellData event) {
        ScheduleDay day = getDay(event);
        return day != null ? day.getName() : Utils.getNewsDate(event.getStartTime());
    }

    @Override
    public boolean needsSeparator(EventCellData previousItem, EventCellData currentItem) {
        // The first row has no previous item, so it always gets a header.
        if (previousItem == null) {
            return true;
        }
        ScheduleDay previousDay = getDay(previousItem);
        ScheduleDay currentDay = getDay(currentItem);
        // If either event falls in a festival day, the days decide. A null previous day with a set
        // current day needs a header, and so do two days that are not equal.
        if (previousDay != null || currentDay != null) {
            return previousDay == null || !previousDay.equals(currentDay);
        }
        // If neither event is in a festival day, the calendar date texts are compared, so events
        // at different hours of the same date share one header.
        return !getDayName(previousItem).equals(getDayName(currentItem));
    }

    @Override
    public View makeSeparator(EventCellData value, View convertView) {
        return makeHeader(mActivity, getDayName(value), convertView);
    }

    /**
     * A header row of the lists (days, times, letters) showing the text.
     */
    public static View makeHeader(Activity activity, String text, View convertView) {
        // The cast expects a recycled view to be a list_separator TextView; any other recycled
        // view would fail here.
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.list_separator, null));
        header.setText(text);
        return header;
    }
}
