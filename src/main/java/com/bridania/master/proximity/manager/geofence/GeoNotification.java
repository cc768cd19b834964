/*
 * Stores location-based notifications in the GeoNotifications table and turns each one into a Play
 * Services geofence. GeoNotificationModelLoader creates the table, maps JSON keys to parsers and
 * reads rows into instances. Coordinates have no column; they are looked up from the Stage table
 * when the linking type is 0. An instance is valid while its display count is below the maximum
 * and the current time lies between its start and end dates. incrementDisplayCount writes each
 * showing back, and updateModel refreshes an instance in place from its stored row.
 */
package com.bridania.master.proximity.manager.geofence;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import shared.text.builder.util.MessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteException;

public class GeoNotification extends Model {

    /**
     * Shared loader used by getModelType, updateModel and the loader's own list methods.
     */
    @SuppressWarnings("WeakerAccess")
    public static final GeoNotificationModelLoader LOADER = new GeoNotificationModelLoader();

    public long mId;
    public long mRadius;
    public String mMessage;
    public long mStartDate;
    public long mEndDate;
    /**
     * A value of 0 means mLinkingId is a Stage id whose coordinates become mLat and mLon; any
     * other value leaves the position at 0,0 when loaded.
     */
    public int mLinkingTypeId;
    public long mLinkingId;
    /**
     * Limit on showings; once mDisplayCount reaches it, isValid returns false.
     */
    public int mMaxDisplayCount;
    public int mDisplayCount;
    public boolean mDisplayOnEntry;

    /**
     * Not part of getContentValues or the table, so loadModel rebuilds the position on every read.
     */
    public double mLat;
    public double mLon;

    /**
     * Column names also serve as the JSON keys in the loader's parser helpers.
     */
    public interface Columns {
        String TABLE_NAME = "GeoNotifications";
        String GEOFENCE_ID = "GeoNotificationId";
        String RADIUS = "Radius";
        String MESSAGE = "Message";
        String START_DATE = "StartDate";
        String END_DATE = "EndDate";
        String LINKING_TYPE_ID = "LinkingTypeId";
        String LINKING_ID = "LinkingId";
        String MAX_DISPLAY_COUNT = "MaxDisplayCount";
        String DISPLAY_COUNT = "DisplayCount";
        String DISPLAY_ON_ENTRY = "DisplayOnEntry";
    }

    public GeoNotification() {}

    /**
     * The other fields keep their defaults; the id alone is enough for equals, which compares only
     * mId.
     */
    public GeoNotification(Long id) {
        mId = id;
    }

    /**
     * Two GeoNotifications are equal when their ids match, whatever their other fields; other
     * objects fall back to Model's equality.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof GeoNotification){
            return mId == ((GeoNotification) object).mId;
        }
        else{
            return super.equals(object);
        }
    }

    public GeoNotification(long id, long radius, String message, long startDate, long endDate,
                           int linkingTypeId, long linkingId, int maxDisplayCount, int displayCount,
                           boolean displayOnEntry, double latitude, double longitude) {
        mId = id;
        mRadius = radius;
        mMessage = message;
        mStartDate = startDate;
        mEndDate = endDate;
        mLinkingTypeId = linkingTypeId;
        mLinkingId = linkingId;
        mMaxDisplayCount = maxDisplayCount;
        mDisplayCount = displayCount;
        mDisplayOnEntry = displayOnEntry;
        mLat = latitude;
        mLon = longitude;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

    /**
     * Holds every column except the coordinates; the id is included, so the same values serve both
     * insert and update.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(Columns.GEOFENCE_ID, mId);
        cv.put(Columns.RADIUS, mRadius);
        cv.put(Columns.MESSAGE, mMessage);
        cv.put(Columns.START_DATE, mStartDate);
        cv.put(Columns.END_DATE, mEndDate);
        cv.put(Columns.LINKING_TYPE_ID, mLinkingTypeId);
        cv.put(Columns.LINKING_ID, mLinkingId);
        cv.put(Columns.MAX_DISPLAY_COUNT, mMaxDisplayCount);
        cv.put(Columns.DISPLAY_COUNT, mDisplayCount);
        cv.put(Columns.DISPLAY_ON_ENTRY, mDisplayOnEntry);
        return cv;
    }

    /**
     * Worked case: max 3 and count 3 give true. A max of 0 counts as reached at once, so such a
     * row is never valid.
     */
    public boolean hasReachedDisplayLimit(){
        return mDisplayCount >= mMaxDisplayCount;
    }

    /**
     * The count goes up in memory first, so both writes below store the new value.
     */
    public void incrementDisplayCount(){
        mDisplayCount++;

        // always need to push geonotification to the DB
        pushToDB();

        // This targeted update then sets only the count column on the row with this id, which
        // pushToDB has just written.
        ContentValues cv = new ContentValues();
        cv.put(Columns.DISPLAY_COUNT, mDisplayCount);

        Database database = DatabaseFactory.getAppDatabase();
        String clause = Columns.GEOFENCE_ID + "=?";
        String[] args = new String[]{String.valueOf(mId)};
        database.update(Columns.TABLE_NAME, cv, clause, args);
    }

    /**
     * The limit check comes before the time check, so a used-up notification is invalid even
     * inside its window.
     */
    public boolean isValid() {
        if (this.hasReachedDisplayLimit()) {
            return false;
        }

        final long currentTime = TimeUtils.getCurrentTime();

        // Both ends are inclusive: with start 100 and end 200, current times of 100 and 200 are
        // valid and 201 is not. The dates must use the same unit as TimeUtils.getCurrentTime.
        return mStartDate <= currentTime && currentTime <= mEndDate;
    }

    /**
     * Upserts by id: a select decides between update and insert, and the number of rows written is
     * logged.
     */
    public void pushToDB() {
        ContentValues values = getContentValues();
        long pk = 0;
        try {
            // If the id cannot be read back, pk stays 0 and that id is used for the lookup and the
            // update.
            pk = values.getAsLong(Columns.GEOFENCE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Database db = DatabaseFactory.getAppDatabase();
        String query = MessageBuilder.join("SELECT " + Columns.GEOFENCE_ID + " FROM " + Columns.TABLE_NAME + " WHERE ", Columns.GEOFENCE_ID + "=?");
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(pk)});
        // moveToFirst is true only when a row with this id exists; the cursor is closed before any
        // write.
        boolean exists = c.moveToFirst();
        c.close();

        int rowsEffected = 0;

        if (exists) {
            rowsEffected = db.update(Columns.TABLE_NAME, values, Columns.GEOFENCE_ID + "=?", new String[]{String.valueOf(pk)});
        } else {
            long newPK = db.insert(Columns.TABLE_NAME, values);
            // An insert result of -1 is counted as no row written.
            if (newPK != -1) {
                rowsEffected = 1;
            }
        }

        MessageBuilder.log("Rows effected by update: ", rowsEffected);
    }

    /**
     * The geofence's request id is String.valueOf(mId). The circle uses mLat, mLon and mRadius in
     * meters, and both entry and exit transitions are reported.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(String.valueOf(mId))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(mLat, mLon, mRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    @Override
    public String toString() {
        String str = MessageBuilder.start("--------------").append(super.toString()).append("--------------").toString();
        str += "\nmId:" + mId;
        str += "\nmRadius:" + mRadius;
        str += "\nmMessage:" + mMessage;
        str += "\nmStartDate:" + mStartDate;
        str += "\nmEndDate:" + mEndDate;
        str += "\nmLinkingTypeId:" + mLinkingTypeId;
        str += "\nmLinkingId:" + mLinkingId;
        str += "\nmMaxDisplayCount:" + mMaxDisplayCount;
        str += "\nmDisplayCount:" + mDisplayCount;
        str += "\nmDisplayOnEntry:" + mDisplayOnEntry;
        str += "\nmLat:" + mLat;
        str += "\nmLon:" + mLon;
        str += "\n--------------" + super.toString() + "--------------";
        return str;
    }

    /**
     * Copies every field except mId from the stored row. When no row matches, getGeoNotification
     * returns a blank instance rather than null, so the fields are set to their defaults.
     */
    public void updateModel() {
        long geofenceId = mId;
        GeoNotification newThisGeoNotification = LOADER.getGeoNotification(geofenceId);

        if (newThisGeoNotification != null) {
            mRadius = newThisGeoNotification.mRadius;
            mMessage = newThisGeoNotification.mMessage;
            mStartDate = newThisGeoNotification.mStartDate;
            mEndDate = newThisGeoNotification.mEndDate;
            mLinkingTypeId = newThisGeoNotification.mLinkingTypeId;
            mLinkingId = newThisGeoNotification.mLinkingId;
            mMaxDisplayCount = newThisGeoNotification.mMaxDisplayCount;
            mDisplayCount = newThisGeoNotification.mDisplayCount;
            mDisplayOnEntry = newThisGeoNotification.mDisplayOnEntry;
            mLat = newThisGeoNotification.mLat;
            mLon = newThisGeoNotification.mLon;
        }
    }

    /**
     * Table-level access for GeoNotification: schema, JSON parser setup and reading rows from a
     * cursor.
     */
    public static class GeoNotificationModelLoader extends ModelLoader {

        /**
         * Registers one parser per stored column, keyed by the column name; the coordinates get
         * none because they are derived on load.
         */
        public GeoNotificationModelLoader() {
            putParserHelper(Columns.GEOFENCE_ID, new JsonLongParser(Columns.GEOFENCE_ID));
            putParserHelper(Columns.RADIUS, new JsonLongParser(Columns.RADIUS));
            putParserHelper(Columns.MESSAGE, new JsonStringParser(Columns.MESSAGE));
            putParserHelper(Columns.START_DATE, new JsonLongParser(Columns.START_DATE));
            putParserHelper(Columns.END_DATE, new JsonLongParser(Columns.END_DATE));
            putParserHelper(Columns.LINKING_TYPE_ID, new JsonLongParser(Columns.LINKING_TYPE_ID));
            putParserHelper(Columns.LINKING_ID, new JsonLongParser(Columns.LINKING_ID));
            putParserHelper(Columns.MAX_DISPLAY_COUNT, new JsonLongParser(Columns.MAX_DISPLAY_COUNT));
            putParserHelper(Columns.DISPLAY_COUNT, new JsonLongParser(Columns.DISPLAY_COUNT));
            putParserHelper(Columns.DISPLAY_ON_ENTRY, new JsonBooleanParser(Columns.DISPLAY_ON_ENTRY));
        }

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Table hash maps are not supported; any caller gets UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getSqlCreateString() {
            // Builds CREATE TABLE IF NOT EXISTS with GeoNotificationId as INTEGER PRIMARY KEY, so
            // running it on an existing table changes nothing; the boolean column is stored as
            // INTEGER.
            StringBuilder sb = MessageBuilder.concat("CREATE TABLE IF NOT EXISTS ", Columns.TABLE_NAME,
                    "(",
                    Columns.GEOFENCE_ID + " INTEGER PRIMARY KEY,",
                    Columns.RADIUS + " INTEGER,");
            MessageBuilder.appendTo(sb, Columns.MESSAGE + " TEXT,",
                    Columns.START_DATE + " INTEGER,",
                    Columns.END_DATE + " INTEGER,",
                    Columns.LINKING_TYPE_ID + " INTEGER,");
            MessageBuilder.appendTo(sb, Columns.LINKING_ID + " INTEGER,",
                    Columns.MAX_DISPLAY_COUNT + " INTEGER,",
                    Columns.DISPLAY_COUNT + " INTEGER,",
                    Columns.DISPLAY_ON_ENTRY + " INTEGER");
            sb.append(")");
            return sb.toString();
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Columns.TABLE_NAME);
        }

        /**
         * Reads the row at the cursor's current position without moving the cursor; for linking
         * type 0 it runs a second query per row.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            GeoNotification geoNotification = new GeoNotification();
            geoNotification.mId = readLong(cursor, Columns.GEOFENCE_ID);
            geoNotification.mRadius = readLong(cursor, Columns.RADIUS);
            geoNotification.mMessage = readString(cursor, Columns.MESSAGE);
            geoNotification.mStartDate = readLong(cursor, Columns.START_DATE);
            geoNotification.mEndDate = readLong(cursor, Columns.END_DATE);
            geoNotification.mLinkingTypeId = readInt(cursor, Columns.LINKING_TYPE_ID);
            geoNotification.mLinkingId = readLong(cursor, Columns.LINKING_ID);
            geoNotification.mMaxDisplayCount = readInt(cursor, Columns.MAX_DISPLAY_COUNT);
            geoNotification.mDisplayCount = readInt(cursor, Columns.DISPLAY_COUNT);
            geoNotification.mDisplayOnEntry = readBoolean(cursor, Columns.DISPLAY_ON_ENTRY);

            // The 0,0 default stays when the linking type is not 0 or no stage row matches.
            LatLng latlng = new LatLng(0, 0);
            // Linking type 0 takes its position from the linked stage
            if (geoNotification.mLinkingTypeId == 0) {
                // The id is a long appended straight into the SQL, so only a number can reach the
                // query.
                String query = MessageBuilder.start("SELECT Latitude, Longitude FROM ").append(Stage.LOADER.getTableName()).append(" WHERE ").append(Stage.LOADER.getIdColumnName()).append("=").append(geoNotification.mLinkingId).toString();
                Cursor c = DatabaseFactory.getAppDatabase().rawQuery(query);
                try {
                    if (c.moveToFirst()) {
                        // If several rows come back, the last row's coordinates are used.
                        do {
                            double lat = readDouble(c, "Latitude");
                            double lon = readDouble(c, "Longitude");
                            latlng = new LatLng(lat, lon);
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
            geoNotification.mLat = latlng.latitude;
            geoNotification.mLon = latlng.longitude;

            return geoNotification;
        }

        @Override
        public String getIdColumnName() {
            return Columns.GEOFENCE_ID;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.GEOFENCE;
        }

        /**
         * A SQLiteException on the select leads to creating the table and returning an empty list,
         * so the next call reads from the new table.
         */
        public List<GeoNotification> getAllGeoNotification() {
            List<GeoNotification> geoNotifications = new ArrayList<>();
            Cursor cursor;
            try {
                cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM GeoNotifications");
            } catch (SQLiteException e) {
                DatabaseFactory.getAppDatabase().execSQL(getSqlCreateString());
                return geoNotifications;
            }
            if (cursor.moveToFirst()) {
                do {
                    // Each row goes through loadModel, so every row with linking type 0 adds a
                    // stage lookup.
                    geoNotifications.add((GeoNotification) LOADER.loadModel(cursor));

                } while (cursor.moveToNext());
            }
            cursor.close();
            return geoNotifications;
        }

        /**
         * Returns a blank instance with id 0 when no row matches, and never null.
         */
        public GeoNotification getGeoNotification(long geoNotificationId) {
            Cursor cursor = MessageBuilder.queryById("SELECT * FROM GeoNotifications WHERE GeoNotificationId=", geoNotificationId, DatabaseFactory.getAppDatabase());
            GeoNotification geoNotification = new GeoNotification();

            try {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    geoNotification = (GeoNotification) LOADER.loadModel(cursor);
                }
            } finally {
                cursor.close();
            }

            return geoNotification;
        }
    }
}
