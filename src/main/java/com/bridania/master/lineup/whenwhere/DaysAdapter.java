/*
 * Backs the schedule's date spinner from a list of ScheduleDay and remembers the position last
 * selected. getPositionOnDate maps a date to a day position, which the host can pass to
 * onDaySelected; getSelectedDay then reads that day back from the list. The closed row and the
 * drop-down rows both show the day's name, and the closed row also takes the action bar text
 * colour from ThemeManager.
 */
package com.bridania.master.lineup.whenwhere;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.model.ScheduleDay;
import com.bridania.master.theme.ThemeManager;

import java.util.Calendar;
import java.util.List;

/**
 * The date spinner of the schedule: one row per festival day, named after the day, and the day
 * the user picked last.
 */
public class DaysAdapter extends BaseAdapter {

    public final Activity mActivity;
    public final List<ScheduleDay> mDays;
    public int mSelectedPosition = 0;

    public DaysAdapter(Activity activity, List<ScheduleDay> days) {
        mActivity = activity;
        mDays = days;
    }

    /**
     * The position of the day the date falls on; before or between days the next day, after the
     * last day the last one.
     *
     * @param days the days to look in, or null for this adapter's days
     */
    public int getPositionOnDate(List<ScheduleDay> days, Calendar date) {
        List<ScheduleDay> searched = days != null ? days : mDays;
        // The calendar's milliseconds are cut to seconds to compare with getEnd(). With days
        // ending at 1000 s and 2000 s, 1500 s gives 1 and 500 s gives 0.
        long time = date.getTimeInMillis() / 1000;
        for (int i = 0; i < searched.size(); i++) {
            if (time <= searched.get(i).getEnd()) {
                return i;
            }
        }
        // This is reached only when the date is past every day's end: in the example above, 2500 s
        // gives 1. An empty list gives 0.
        return Math.max(searched.size() - 1, 0);
    }

    public void onDaySelected(int position) {
        mSelectedPosition = position;
    }

    public ScheduleDay getSelectedDay() {
        return mDays.get(mSelectedPosition);
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public ScheduleDay getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = inflate(android.R.layout.simple_spinner_item, position, convertView, parent);
        view.setTextColor(ThemeManager.getActionBarTextColor(mActivity));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflate(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    public final TextView inflate(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused and only its text is changed, so this relies on the root
        // of both spinner layouts being a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(layout, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
