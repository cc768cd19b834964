/*
 * Persists per-map-pin user state in the MapPinSaves table of the user database: tried and menu
 * flags, a dirty flag, the tried time and a review. TriesSqlCreator creates the table and can seed
 * it from map pin models listed by the app database. An instance reads its flags and tried time
 * once in the constructor through the isMapPin helpers and loadTriedTime. The toggle methods and
 * setReview write back by updating the pin's row if its id is present, or inserting one otherwise.
 * The review getters query the table on every call instead of caching.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapPinItemSaved extends PersonalDataModel implements UserPOI {

    /**
     * MapPinId is a plain INTEGER column, not a key, so the schema itself does not stop several
     * rows sharing one id; instance writes check membership before inserting.
     */
    public static final String KEY_TABLE_NAME = "MapPinSaves";
    public static final String KEY_ID = "MapPinId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_MENU = "IsUserMenu";
    public static final String KEY_IS_TRIED = "IsTried";
    public static final String KEY_TRIED_TIME = "TriedTime";
    private static final String KEY_ADD1 = "KeyAdd1";
    private static final String KEY_ADD2 = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    // The review is stored in the generic KeyAdd1 and KeyAdd2 columns.
    public static final String KEY_USER_REVIEW_TEXT = KEY_ADD1;
    /**
     * The rating is kept as TEXT; getReviewRating parses it back into an int.
     */
    public static final String KEY_USER_REVIEW_RATING = KEY_ADD2;


    public static String getModelName() {
        return MapPinItemSaved.class.getSimpleName();
    }

    public Database database;
    public long mapPinId;
    public boolean dirty;
    public boolean tried;
    public long triedTime;
    public boolean userMenu;

    public static TriesSqlCreator CREATOR = new TriesSqlCreator();

    public static class TriesSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            // Flags are stored as 0 or 1 integers. TriedTime is written in seconds by toggleTried.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME +
                    "(" +
                    KEY_ID + " INTEGER" +
                    "," + KEY_IS_DIRTY + " INTEGER" +
                    "," + KEY_IS_TRIED + " INTEGER" +
                    "," + KEY_IS_MENU + " INTEGER" +
                    "," + KEY_TRIED_TIME + " INTEGER" +
                    "," + KEY_ADD1 + " TEXT" +
                    "," + KEY_ADD2 + " TEXT" +
                    "," + KEY_ADD3 + " TEXT" +
                    "," + KEY_ADD4 + " TEXT" +
                    ")";
        }

        /**
         * For each id returned by ModelQueries, the MapPinItems model is loaded and its dirty,
         * menu, tried and time values are copied into a new row. Ids whose model request throws
         * are skipped. The review columns are left empty.
         */
        public void importFromDb() {
            Database appDb = DatabaseFactory.getAppDatabase();
            Database userDb = DatabaseFactory.getUserDatabase();
            List<Long> menuTriedOrDirtyIds = ModelQueries.getMenuTriedOrDirtyMapPinItemIds(appDb);

            ModelCore modelCore = ModelCore.getCore();

            for (Long i : menuTriedOrDirtyIds) {
                long id = i;

                ContentValues insertValues = new ContentValues();

                MapPinItems pin;
                try {
                    pin = (MapPinItems) modelCore.requestModel(Model.ModelType.MAP_PIN_ITEM, id);
                } catch (Exception e) {
                    continue;
                }

                insertValues.put(KEY_ID, id);
                insertValues.put(KEY_IS_DIRTY, pin.getDirty() ? 1 : 0);
                insertValues.put(KEY_IS_MENU, pin.getUserMenu() ? 1 : 0);
                insertValues.put(KEY_IS_TRIED, pin.getUserTried() ? 1 : 0);
                insertValues.put(KEY_TRIED_TIME, pin.getTriedTime());

                // Rows are inserted without a membership check, so ids already in the table gain
                // another row.
                userDb.insert(KEY_TABLE_NAME, insertValues);
            }
        }
    }

    /**
     * A pin without a row starts with all flags false and a tried time of 0.
     */
    public MapPinItemSaved(long mapPinId) {
        this.database = DatabaseFactory.getUserDatabase();
        this.mapPinId = mapPinId;

        ArrayList<Long> existingMapPins = getMapPins(database);
        if (existingMapPins.contains(this.mapPinId)) {
            // The helpers run one query each, so loading an existing pin costs four queries plus
            // the membership scan.
            this.dirty = isMapPinDirty(this.mapPinId);
            this.tried = isMapPinTried(this.mapPinId);
            this.userMenu = isMapPinMenu(this.mapPinId);
            this.triedTime = loadTriedTime(this.mapPinId);
        } else {
            this.dirty = false;
            this.tried = false;
            this.userMenu = false;
        }
    }

    /**
     * Returns every stored id. An id appears once for each row that holds it.
     */
    public static ArrayList<Long> getMapPins(Database database) {
        String query = "SELECT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME;

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Only rows whose flag equals 1 are returned; the tried and menu variants below follow the
     * same rule.
     */
    public static ArrayList<Long> getDirtyMapPins(Database database) {
        String query = "SELECT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_IS_DIRTY + "=1";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getTriedMapPins(Database database) {
        String query = "SELECT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_IS_TRIED + "=1";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getMenuMapPins(Database database) {
        String query = "SELECT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_IS_MENU + "=1";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Resets the flag on the object and on every row with this id. With no row, only the field
     * changes.
     */
    @Override
    public void clearDirty() {
        dirty = false;

        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_IS_DIRTY, 0);

        database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + mapPinId);
    }

    @Override
    public long getId() {
        return mapPinId;
    }

    @Override
    public boolean isTried() {
        return this.tried;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public boolean isUserMenu() {
        return this.userMenu;
    }

    /**
     * Works for any id passed in, not only this instance's. When several rows match, the first row
     * is read. When no row exists, the result is true; for example, isMapPinDirty(42) with no row
     * for 42 returns true.
     */
    @Override
    public boolean isMapPinDirty(long mapPinId) {
        String dirtyQuery = "SELECT " + KEY_IS_DIRTY + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_ID + "=" + mapPinId;
        boolean mapPinDirty;
        Cursor cursor = database.rawQuery(dirtyQuery);
        try {
            if (cursor.moveToFirst()) {
                int dirty = cursor.getInt(0);
                if (dirty == 1) mapPinDirty = true;
                else mapPinDirty = false;
            } else mapPinDirty = true;
        } finally {
            cursor.close();
        }
        return mapPinDirty;
    }

    @Override
    public boolean isMapPinMenu(long mapPinId) {
        String menuQuery = "SELECT " + KEY_IS_MENU + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_ID + "=" + mapPinId;
        boolean mapPinMenu;
        Cursor cursor = database.rawQuery(menuQuery);

        try {
            if (cursor.moveToFirst()) {
                int dirty = cursor.getInt(0);
                if (dirty == 1) mapPinMenu = true;
                else mapPinMenu = false;
            } else mapPinMenu = true;
        } finally {
            cursor.close();
        }

        return mapPinMenu;
    }

    @Override
    public boolean isMapPinTried(long mapPinId) {
        String triedQuery = "SELECT " + KEY_IS_TRIED + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_ID + "=" + mapPinId;
        boolean mapPinTried;
        Cursor cursor = database.rawQuery(triedQuery);

        try {
            if (cursor.moveToFirst()) {
                int dirty = cursor.getInt(0);
                if (dirty == 1) mapPinTried = true;
                else mapPinTried = false;
            } else mapPinTried = true;
        } finally {
            cursor.close();
        }

        return mapPinTried;
    }

    @Override
    public long getTriedTime() {
        return triedTime;
    }

    /**
     * Returns 0 when the pin has no row, which matches the field's default for new pins.
     */
    private long loadTriedTime(long mapPinId) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_TRIED_TIME + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=?", new String[]{String.valueOf(mapPinId)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void remove() {
        database.delete(KEY_TABLE_NAME, KEY_ID + "=" + mapPinId);
    }

    @Override
    public void toggleUserMenu() {
        userMenu = !userMenu;

        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        insertValues.put(KEY_IS_MENU, userMenu ? 1 : 0);
        insertValues.put(KEY_IS_TRIED, tried ? 1 : 0);

        boolean inList = getMapPins(database).contains(mapPinId);
        if (inList) {
            database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + mapPinId);
        } else {
            insertValues.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, insertValues);
        }
    }

    @Override
    public void toggleTried() {
        userMenu = !userMenu;
        tried = !tried;
        dirty = !dirty;
        // The time is kept in seconds on the object and written to the row with the flags.
        triedTime = System.currentTimeMillis() / 1000;

        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_TRIED_TIME, triedTime);
        insertValues.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        insertValues.put(KEY_IS_MENU, userMenu ? 1 : 0);
        insertValues.put(KEY_IS_TRIED, tried ? 1 : 0);

        boolean inList = getMapPins(database).contains(mapPinId);
        if (inList) {
            database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + mapPinId);
        } else {
            insertValues.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, insertValues);
        }
    }

    @Override
    public void setReview(String rating, String text) {
        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_USER_REVIEW_RATING, rating);
        insertValues.put(KEY_USER_REVIEW_TEXT, text);
        boolean inList = getMapPins(database).contains(mapPinId);

        if (inList) {
            database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + mapPinId);
        } else {
            insertValues.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, insertValues);
        }
    }

    @Override
    public int getReviewRating() {
        Cursor c = database.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_RATING}, KEY_ID + "=?", new String[]{String.valueOf(mapPinId)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                String reviewRating = c.getString(c.getColumnIndex(KEY_USER_REVIEW_RATING));
                if (reviewRating != null && !reviewRating.isEmpty()) {
                    return Integer.parseInt(reviewRating);
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } finally {
            c.close();
        }
    }

    @Override
    public String getReviewText() {
        Cursor c = database.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_TEXT}, KEY_ID + "=?", new String[]{String.valueOf(mapPinId)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                String reviewText = c.getString(c.getColumnIndex(KEY_USER_REVIEW_TEXT));
                if (reviewText != null && !reviewText.isEmpty()) {
                    return reviewText;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            c.close();
        }
    }


    @Override
    public boolean isReviewed() {
        Cursor c = database.query(KEY_TABLE_NAME, new String[]{KEY_USER_REVIEW_RATING}, KEY_ID + "=?", new String[]{String.valueOf(mapPinId)}, null, null, null);
        try {
            if (c.moveToFirst()) {
                String reviewRating = c.getString(c.getColumnIndex(KEY_USER_REVIEW_RATING));
                if (reviewRating != null && !reviewRating.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            c.close();
        }
    }
}
