/*
 * Maps one event's schedule state to a row of the user database. The constructor reads the row
 * into public fields, and toggleSchedule changes them and writes the row, updating it or inserting
 * it when absent. The sync reads the dirty ids with getDirtyEvents and calls clearDirty once each
 * change has been sent. The database reference is taken in the constructor and reused by every
 * write.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.Utils;

import java.util.List;

/**
 * One row per event in the user database, recording whether the user has the event on the
 * schedule and whether that choice still has to be sent to the server. EventId is the primary
 * key, so each event has at most one row.
 */
public class ScheduledEvent extends PersonalDataModel {

    public static final String KEY_TABLE_NAME = "ScheduledEvents";
    public static final String KEY_ID = "EventId";
    public static final String KEY_IS_SCHEDULED = "IsScheduled";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_SCHEDULED_TIME = "ScheduledTime";

    /**
     * The user database, fixed at construction; toggleSchedule and clearDirty write through it.
     */
    public Database database;
    public long eventId;
    public boolean scheduled;
    public boolean dirty;
    public long scheduledTime;

    public static final ScheduleSqlCreator CREATOR = new ScheduleSqlCreator();

    public static class ScheduleSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets the statement run on a database that already has the table. The
            // flags are stored as the integers 0 or 1.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME +
                    "(" +
                    KEY_ID + " INTEGER PRIMARY KEY" +
                    "," + KEY_IS_SCHEDULED + " INTEGER" +
                    "," + KEY_IS_DIRTY + " INTEGER" +
                    "," + KEY_SCHEDULED_TIME + " INTEGER" +
                    ")";
        }
    }

    /**
     * Loads the stored state of the event. An event with no row is neither scheduled nor dirty.
     */
    public ScheduledEvent(long eventId) {
        this.database = DatabaseFactory.getUserDatabase();
        this.eventId = eventId;

        Cursor cursor = database.rawQuery("SELECT " + KEY_IS_SCHEDULED + ", " + KEY_IS_DIRTY + ", " + KEY_SCHEDULED_TIME +
                " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=?", new String[]{String.valueOf(eventId)});
        try {
            // With no row the fields keep their Java defaults: false, false and 0.
            if (cursor.moveToFirst()) {
                // Only a stored 1 reads as true; any other value counts as false.
                this.scheduled = cursor.getInt(0) == 1;
                this.dirty = cursor.getInt(1) == 1;
                this.scheduledTime = cursor.getLong(2);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Ids of every event the user has on the schedule.
     */
    public static List<Long> getScheduledEvents(Database database) {
        // IsScheduled=1 matches how toggleSchedule writes the flag.
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_IS_SCHEDULED + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Ids of every event whose schedule change has not been sent yet, scheduled or not.
     */
    public static List<Long> getDirtyEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_IS_DIRTY + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Marks the change as sent, in memory and in the stored row.
     */
    public void clearDirty() {
        dirty = false;

        ContentValues values = new ContentValues();
        values.put(KEY_IS_DIRTY, 0);

        // Only IsDirty changes. When the event has no row, the update matches nothing and the
        // table stays as it was.
        database.update(KEY_TABLE_NAME, values, KEY_ID + "=?", new String[]{String.valueOf(eventId)});
    }

    /**
     * Adds the event to the schedule or takes it off, and stamps the change in epoch seconds. Like
     * ArtistLike.toggleLike, the dirty flag is flipped rather than set, so scheduling and then
     * unscheduling before a sync leaves nothing to send.
     */
    public void toggleSchedule() {
        scheduled = !scheduled;
        // Example: starting from no row (false, false), one toggle gives scheduled and dirty. A
        // second toggle gives false and false, so the sync has nothing to send.
        dirty = !dirty;
        // Integer division drops the milliseconds, so 12,345 ms becomes 12 s. The stamp is
        // rewritten both when adding and when removing.
        scheduledTime = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put(KEY_IS_SCHEDULED, scheduled ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_SCHEDULED_TIME, scheduledTime);

        String[] idArg = new String[]{String.valueOf(eventId)};
        // update returns the number of rows changed. 0 means the event has no row yet, so one is
        // inserted.
        if (database.update(KEY_TABLE_NAME, values, KEY_ID + "=?", idArg) == 0) {
            // The key is added only for the insert; the update matches on it instead.
            values.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    @Override
    public long getId() {
        return eventId;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Epoch seconds of the last schedule change; 0 when the event was never scheduled.
     */
    public long getScheduledTime() {
        return scheduledTime;
    }
}
