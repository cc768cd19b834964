/*
 * Loads the events that overlap a window running from the current festival time to that time plus
 * mTimeInterval. It reads them from the app database and narrows them to the user's selected
 * categories when track schedule is enabled. Rows are mapped to Event objects in start-time and
 * title order, and the window end used is recorded. isDataCurrent compares the clock and the
 * loaded events against that recorded end, which lets the adapter decide when to call loadData
 * again. The constructor loads immediately.
 */
package com.bridania.master.discover.nowandnext;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestNowAndNextFooterDataLoader {


    //Default length of the now-playing window
    public static final long NOW_PLAYING_DEFAULT_INTERVAL = 3600L;
    /**
     * Added directly to getCurrentFestivalTime, so it is in the same units as that time.
     */
    public long mTimeInterval = NOW_PLAYING_DEFAULT_INTERVAL;

    /**
     * The adapter replaces this list wholesale. loadData returns a list on every path that does
     * not throw.
     */
    public List<Event> mEventList;

    // Window end used by the most recent load
    private long mLoadedWindowEnd;


    public FestNowAndNextFooterDataLoader() {

        //getting the current event list
        mEventList = loadData();
    }

    public final Cursor queryEventsInCategories(long startTimeParam,
                                                long endTimeParam,
                                                Database db,
                                                String mSelectedCategories) {

        // An event matches if it starts inside the window, ends inside it, or spans its start. For
        // window 1000–4600, events 900–1200, 4000–5000 and 500–6000 all match. The json_each join
        // yields one row per matching category value.
        return db.rawQuery("SELECT * FROM Events, json_each(CategoryIds) WHERE json_each.value IN (" +  mSelectedCategories+
                ") " +
                "AND " +
                "((StartTime >= " + startTimeParam + " AND StartTime < " + endTimeParam + ") " +
                "OR " +
                "(EndTime >= " + startTimeParam + " AND EndTime < " + endTimeParam + ") " +
                "OR " +
                "(EndTime >= " + startTimeParam + " AND StartTime <= " + startTimeParam + ")) " +
                "ORDER BY " +
                "StartTime ASC, " +
                "EventTitle ASC");


    }

    public final Cursor queryEvents(long startTime, long endTime, Database db) {

        // Same three overlap conditions, without any category filter.
        return db.rawQuery("SELECT * FROM Events " +

                        "WHERE " +
                        "(StartTime >= " + startTime + " AND StartTime < " + endTime + ") " +
                        "OR " +
                        "(EndTime >= " + startTime + " AND EndTime < " + endTime + ") " +
                        "OR " +
                        "(EndTime >= " + startTime + " AND StartTime <= " + startTime + ") " +
                        "ORDER BY " +
                        "StartTime ASC, " +
                        "EventTitle ASC");
    }

    public long getCurrentFestivalTime() {
        return TimeUtils.getCurrentUserTimeAsFestivalTime();
    }

    public final long getWindowEnd() {
        // Recomputed from the clock on each call, so it moves forward as time passes.
        return getCurrentFestivalTime() + mTimeInterval;
    }

    /**
     * False once the window end has moved past the one loaded, or as soon as any event has fully
     * ended or starts after the current window end.
     */
    public boolean isDataCurrent() {
        // With a fixed interval, any forward clock movement trips this. Loaded at 1000 the end is
        // 4600; at 1001 it is 4601, which is past 4600.
        if (getWindowEnd() > mLoadedWindowEnd) {
            return false;
        }
        for (int i = 0; i < mEventList.size(); i++) {
            Event event = mEventList.get(i);
            // Stale if an event has fully ended (start and end both before now) or starts after
            // the current window end.
            if (((event.getStart() < getCurrentFestivalTime())
                    && (event.getEnd() < getCurrentFestivalTime()))
                    || (event.getStart() > getWindowEnd())) {
                return false;
            }
        }
        return true;
    }

    public List<Event> loadData() {
        try {
            // Recorded before querying, so isDataCurrent compares against this window even if the
            // query fails.
            mLoadedWindowEnd = getWindowEnd();
            Database db = DatabaseFactory.getAppDatabase();

            Cursor cursor;

            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                ArrayList<Long> selectedCategoryIds = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
                String mSelectedCategories = Utils.convertLongArrayListToString(selectedCategoryIds);
                cursor = queryEventsInCategories(getCurrentFestivalTime(), getWindowEnd(), db, mSelectedCategories);

            } else {
                cursor = queryEvents(getCurrentFestivalTime(), getWindowEnd(), db);

            }

            List<Event> events = new ArrayList<>();

            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows the loader cannot turn into an Event are skipped.
                        Event event = (Event) Event.LOADER.loadModel(cursor);
                        if (event != null) {
                            events.add(event);
                        }
                    }
                    while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                // The cursor closes on every path; an exception while reading rows keeps the
                // events read so far.
                cursor.close();
            }
            return events;
        }catch (IllegalStateException exception){
        }

        // Reached when database access throws IllegalStateException; callers then see an empty
        // list.
        return new ArrayList<>();
    }
}
