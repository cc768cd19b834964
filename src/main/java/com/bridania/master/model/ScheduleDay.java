/*
 * Models the festival days in the ScheduleDays table and finds the days that have events. Each
 * public query passes an optional event-type condition to loadDaysWithEvents. That method keeps a
 * day when an event's StartTime lies between the day's StartTime and EndTime, and returns the days
 * in start order. Equality and hashing use the id alone, so days work as set members and map keys.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * One festival day, from its start to its end in epoch seconds (the same clock as the events'
 * StartTime). An event belongs to the day its start time falls in, both ends included. Two days
 * are equal when their ids are.
 */
public class ScheduleDay extends Model {

    public static final String KEY_TABLE_NAME = "ScheduleDays";
    public static final String KEY_SCHEDULE_DAY_ID = "ScheduleDayId";
    public static final String KEY_SCHEDULE_DAY_TITLE = "ScheduleDayTitle";
    public static final String KEY_START_TIME = "StartTime";
    public static final String KEY_END_TIME = "EndTime";

    public static final ModelLoader LOADER = new ScheduleDayLoader();

    public long mId;
    public String mTitle;
    public long mStart;
    public long mEnd;

    private ScheduleDay() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    public String getName() {
        return mTitle;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared; two ScheduleDay objects with the same id but different titles
        // or times are equal.
        return o instanceof ScheduleDay && ((ScheduleDay) o).mId == mId;
    }

    @Override
    public int hashCode() {
        // The hash uses the id alone, matching equals, so equal days always share a hash.
        return Long.valueOf(mId).hashCode();
    }

    /**
     * The days on which at least one event starts, in day order.
     */
    public static List<ScheduleDay> getDaysWithEvents() {
        // An empty condition and no arguments mean that any event counts.
        return loadDaysWithEvents("", new String[0]);
    }

    /**
     * The days on which at least one event of the given types starts.
     *
     * @param eventTypeIds comma-separated event type ids, for example "3,7"; none gives no days
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypes(String eventTypeIds) {
        List<String> ids = ModelQueries.splitIds(eventTypeIds);
        // The method returns early with no days, so the IN list is never empty.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // The condition is placed inside the EXISTS subquery, so it limits which events count for
        // a day, and its bound ids fill its placeholders.
        return loadDaysWithEvents(" AND Events.EventTypeId IN (" + ModelQueries.placeholders(ids.size()) + ")", ids.toArray(new String[0]));
    }

    /**
     * The days on which at least one event not of the given types starts.
     *
     * @param eventTypeIds comma-separated event type ids, for example "3,7"; none leaves out no
     *                     type
     */
    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypes(String eventTypeIds) {
        List<String> ids = ModelQueries.splitIds(eventTypeIds);
        // When no type is excluded, the method behaves like getDaysWithEvents.
        if (ids.isEmpty()) {
            return getDaysWithEvents();
        }
        // In SQL, an event whose EventTypeId is NULL never passes NOT IN, so such an event does
        // not make its day count here.
        return loadDaysWithEvents(" AND Events.EventTypeId NOT IN (" + ModelQueries.placeholders(ids.size()) + ")", ids.toArray(new String[0]));
    }

    private static List<ScheduleDay> loadDaysWithEvents(String eventCondition, String[] args) {
        // The query runs on the no-argument app database, not on a particular master app's
        // database.
        Database db = DatabaseFactory.getAppDatabase();
        List<ScheduleDay> days = new ArrayList<>();

        // Both bounds are inclusive. For example, with a day from 1000 to 1999, an event starting
        // at 1999 counts for it and one starting at 2000 does not. Overlapping days can both claim
        // one event.
        Cursor cursor = db.rawQuery("SELECT * FROM " + KEY_TABLE_NAME +
                " WHERE EXISTS (SELECT 1 FROM Events WHERE Events.StartTime >= " + KEY_TABLE_NAME + "." + KEY_START_TIME +
                " AND Events.StartTime <= " + KEY_TABLE_NAME + "." + KEY_END_TIME + eventCondition + ")" +
                " ORDER BY " + KEY_START_TIME + " ASC", args);
        try {
            while (cursor.moveToNext()) {
                // The loader reads by column name, so the SELECT * result of this table maps
                // without column indexes.
                days.add((ScheduleDay) LOADER.loadModel(cursor));
            }
        } finally {
            cursor.close();
        }

        return days;
    }

    public static class ScheduleDayLoader extends ModelLoader {

        private ScheduleDayLoader() {
            putParserHelper(KEY_SCHEDULE_DAY_ID, new JsonLongParser(KEY_SCHEDULE_DAY_ID));
            putParserHelper(KEY_SCHEDULE_DAY_TITLE, new JsonStringParser(KEY_SCHEDULE_DAY_TITLE));
            putParserHelper(KEY_START_TIME, new JsonLongParser(KEY_START_TIME));
            putParserHelper(KEY_END_TIME, new JsonLongParser(KEY_END_TIME));
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_SCHEDULE_DAY_ID + " INTEGER PRIMARY KEY," +
                    KEY_SCHEDULE_DAY_TITLE + " TEXT," +
                    KEY_START_TIME + " INTEGER," +
                    KEY_END_TIME + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_SCHEDULE_DAY_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            ScheduleDay day = new ScheduleDay();
            day.mId = readLong(cursor, KEY_SCHEDULE_DAY_ID);
            day.mTitle = readString(cursor, KEY_SCHEDULE_DAY_TITLE);
            day.mStart = readLong(cursor, KEY_START_TIME);
            day.mEnd = readLong(cursor, KEY_END_TIME);
            return day;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SCHEDULE_DAY;
        }
    }
}
