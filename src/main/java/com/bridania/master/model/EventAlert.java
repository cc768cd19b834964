/*
 * Stores event alerts in the EventAlert table, one row per event id. EventAlertLoader supplies the
 * CREATE TABLE statement and turns cursor rows into EventAlert instances. An instance saves itself
 * through ModelCore into the app database, and delete only flags IsRemoved before saving.
 * getEventAlertFromId fetches a single alert through ModelCore, and dropDBTable deletes from the
 * table through a given Database.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventAlert extends Model {

    /**
     * A single shared loader; its private constructor registers no JSON parser helpers.
     */
    public static final ModelLoader LOADER = new EventAlertLoader();

    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_EVENT_START_TIME = "EventStartTime";
    public static final String KEY_HOURS_BEFORE = "HoursBefore";
    public static final String KEY_MINUTES_BEFORE = "MinutesBefore";
    public static final String KEY_ARTIST_ID = "ArtistId";
    public static final String KEY_STAGE_ID = "StageId";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    public static final String KEY_TABLE_NAME = "EventAlert";

    /* Members */
    public long mEventId;
    public long mEventStartTime;
    public int mHoursBefore;
    public int mMinutesBefore;
    public long mArtistId;
    public long mStageId;
    public boolean mIsRemoved;

    public static class EventAlertLoader extends ModelLoader {

        private EventAlertLoader() {}

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ALERT;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_EVENT_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sql = new StringBuilder();

            sql.append("CREATE TABLE IF NOT EXISTS ").append(KEY_TABLE_NAME).append("(");
            // EventId is the primary key, so each event has at most one alert row.
            sql.append(KEY_EVENT_ID).append(" INTEGER PRIMARY KEY,");
            sql.append(KEY_EVENT_START_TIME).append(" INTEGER,");
            sql.append(KEY_HOURS_BEFORE).append(" INTEGER,");
            sql.append(KEY_MINUTES_BEFORE).append(" INTEGER,");
            sql.append(KEY_ARTIST_ID).append(" INTEGER,");
            sql.append(KEY_STAGE_ID).append(" INTEGER,");
            sql.append(KEY_IS_REMOVED).append(" INTEGER)");

            return sql.toString();
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Builds through the implicit default constructor and setters; setId fills mEventId,
            // which getId returns.
            EventAlert eventAlert = new EventAlert();

            eventAlert.setId(readLong(cursor, KEY_EVENT_ID));
            eventAlert.setEventStartTime(readLong(cursor, KEY_EVENT_START_TIME));
            eventAlert.setHoursBefore(readInt(cursor, KEY_HOURS_BEFORE));
            eventAlert.setMinutesBefore(readInt(cursor, KEY_MINUTES_BEFORE));
            eventAlert.setArtistId(readLong(cursor, KEY_ARTIST_ID));
            eventAlert.setStageId(readLong(cursor, KEY_STAGE_ID));
            eventAlert.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));

            return eventAlert;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }
    }

    /**
     * Soft delete: the row is kept with IsRemoved true, so it still loads unless the reader checks
     * isRemoved.
     */
    public void delete() {
        setIsRemoved(true);
        save();
    }

    public long getArtistId() {
        return mArtistId;
    }

    public ContentValues getContentValues() {

        // A fresh ContentValues is built on each call and holds all seven columns.
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_EVENT_ID, mEventId);
        contentValues.put(KEY_EVENT_START_TIME, mEventStartTime);
        contentValues.put(KEY_HOURS_BEFORE, mHoursBefore);
        contentValues.put(KEY_MINUTES_BEFORE, mMinutesBefore);
        contentValues.put(KEY_ARTIST_ID, mArtistId);
        contentValues.put(KEY_STAGE_ID, mStageId);
        contentValues.put(KEY_IS_REMOVED, mIsRemoved);

        return contentValues;
    }

    public long getEventStartTime() {
        return mEventStartTime;
    }

    public int getHoursBefore() {
        return mHoursBefore;
    }

    @Override
    public long getId() {
        return mEventId;
    }

    /**
     * Returns null if the lookup throws; callers must handle a null result. Read past the model
     * cache, which can still hold an alert cancelled since.
     */
    public static EventAlert getEventAlertFromId(long id) {

        EventAlert eventAlert = null;

        try {
            // A model of another type fails the cast; that ClassCastException is caught like any
            // other, and the method returns null.
            eventAlert = (EventAlert) ModelCore.getCore().requestModel(ModelType.EVENT_ALERT, id, false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return eventAlert;
    }

    public int getMinutesBefore() {
        return mMinutesBefore;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    public long getStageId() {
        return mStageId;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public void save() {
        // Always writes to the app database from DatabaseFactory, keyed on EventId.
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(), KEY_TABLE_NAME, KEY_EVENT_ID, getContentValues());
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public void setEventStartTime(long eventStartTime) {
        mEventStartTime = eventStartTime;
    }

    public void setHoursBefore(int hoursBefore) {
        mHoursBefore = hoursBefore;
    }

    public void setId(long id) {
        mEventId = id;
    }

    public void setIsRemoved(boolean isRemoved) {
        mIsRemoved = isRemoved;
    }

    public void setMinutesBefore(int minutesBefore) {
        mMinutesBefore = minutesBefore;
    }

    public void setStageId(long stageId) {
        mStageId = stageId;
    }

    public static void dropDBTable(Database db) {
        // Despite the method name, this issues a delete with a null selection rather than a drop
        // statement.
        db.delete(KEY_TABLE_NAME, null);
    }
}
