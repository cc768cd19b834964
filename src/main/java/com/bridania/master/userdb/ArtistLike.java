/*
 * Keeps a per-artist like record in the ArtistLikes table of the user database, one row per artist
 * id. LikesSqlCreator creates the table and can seed it from artist models found through the app
 * database. An instance loads its dirty, liked and time values from its row once, in the
 * constructor. toggleLike and clearDirty change the fields and write them back, inserting the row
 * on first write and updating it afterwards. The static query methods return lists of artist ids
 * filtered by these flags.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArtistLike extends PersonalDataModel {

    public static final String KEY_TABLE_NAME = "ArtistLikes";
    public static final String KEY_ID = "ArtistId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_LIKED = "IsLiked";
    public static final String KEY_LIKED_TIME = "LikedTime";
    public static final String KEY_ADD1 = "KeyAdd1";
    public static final String KEY_ADD2 = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    public static String getModelName() {
        return ArtistLike.class.getSimpleName();
    }

    public Database database;
    public long artistId;
    public boolean dirty;
    public boolean liked;
    public long likedTime;

    public static final LikesSqlCreator CREATOR = new LikesSqlCreator();

    public static class LikesSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            // ArtistId is the primary key, so the table holds at most one row per artist. Flags
            // are stored as 0 or 1. toggleLike stores LikedTime as whole seconds.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME +
                    "(" +
                    KEY_ID + " INTEGER PRIMARY KEY" +
                    "," + KEY_IS_DIRTY + " INTEGER" +
                    "," + KEY_IS_LIKED + " INTEGER" +
                    "," + KEY_LIKED_TIME + " INTEGER" +
                    "," + KEY_ADD1 + " TEXT" +
                    "," + KEY_ADD2 + " TEXT" +
                    "," + KEY_ADD3 + " TEXT" +
                    "," + KEY_ADD4 + " TEXT" +
                    ")";
        }

        /**
         * For each id returned by ModelQueries, the Artist is loaded through ModelCore, and its
         * flags and liked time are copied into a new user-database row. Ids whose model request
         * throws are skipped silently.
         */
        public void importFromDb() {
            Database appDb = DatabaseFactory.getAppDatabase();

            List<Long> likedArtistIds = ModelQueries.getDirtyOrLikedArtists(appDb);
            ModelCore modelCore = ModelCore.getCore();
            Database userDatabase = DatabaseFactory.getUserDatabase();

            for (long id : likedArtistIds) {
                Artist artist;
                try {
                    artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, id);
                } catch (Exception e) {
                    continue;
                }

                ContentValues insertValues = new ContentValues();

                insertValues.put(KEY_ID, artist.getId());
                insertValues.put(KEY_IS_DIRTY, artist.isDirty() ? 1 : 0);
                insertValues.put(KEY_IS_LIKED, artist.isLiked() ? 1 : 0);
                insertValues.put(KEY_LIKED_TIME, artist.getLikedTime());

                userDatabase.insert(KEY_TABLE_NAME, insertValues);
            }
        }
    }

    /**
     * Existing rows are read with three separate queries. When there is no row, both flags are
     * false and likedTime keeps its default of 0.
     */
    public ArtistLike(long artistId) {
        this.database = DatabaseFactory.getUserDatabase();
        this.artistId = artistId;

        // Membership is checked by loading every stored id, so this costs a full scan of the
        // table.
        if (getArtists(database).contains(artistId)) {
            String dirtyQuery = "SELECT " + KEY_IS_DIRTY + " " +
                    "FROM " + KEY_TABLE_NAME + " " +
                    "WHERE " + KEY_ID + "=" + artistId + "";
            Cursor cursor = database.rawQuery(dirtyQuery);
            try {
                if (cursor.moveToFirst()) {
                    int dirty = cursor.getInt(0);
                    // Only a stored 1 counts as true; 0 or any other value reads as false.
                    if (dirty == 1) this.dirty = true;
                    else this.dirty = false;
                } else this.dirty = true;
            } finally {
                cursor.close();
            }

            String likedQuery = "SELECT " + KEY_IS_LIKED + " " +
                    "FROM " + KEY_TABLE_NAME + " " +
                    "WHERE " + KEY_ID + "=" + artistId + "";
            cursor = database.rawQuery(likedQuery);
            try {
                if (cursor.moveToFirst()) {
                    int dirty = cursor.getInt(0);
                    if (dirty == 1) this.liked = true;
                    else this.liked = false;
                } else this.liked = true;
            } finally {
                cursor.close();
            }

            String likedTimeQuery = "SELECT " + KEY_LIKED_TIME + " " +
                    "FROM " + KEY_TABLE_NAME + " " +
                    "WHERE " + KEY_ID + "=?";
            // If the row has no readable first result, likedTime stays 0.
            cursor = database.rawQuery(likedTimeQuery, new String[]{String.valueOf(artistId)});
            try {
                if (cursor.moveToFirst()) {
                    this.likedTime = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } else {
            this.dirty = false;
            this.liked = false;
        }
    }

    /**
     * Returns every stored id, whether liked or not; the cursor is turned into ids by
     * Utils.convertCursorToIds.
     */
    public static ArrayList<Long> getArtists(Database database) {
        String query = "SELECT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME + " ";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getDirtyArtists(Database database) {
        String query = "SELECT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_IS_DIRTY + "=1";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Selects rows whose IsLiked is 1, regardless of their dirty flag.
     */
    public static ArrayList<Long> getLikedArtists(Database database) {
        String query = "SELECT DISTINCT " + KEY_ID + " " +
                "FROM " + KEY_TABLE_NAME + " " +
                "WHERE " + KEY_IS_LIKED + "=1";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Both arguments are spliced directly into IN lists. They must already be comma-separated ids,
     * for example "3,7". An empty string matches no artist. Events.CategoryIds must hold a JSON
     * array, because json_each expands it.
     */
    public static ArrayList<Long> getLikedArtistsCategorized(Database database, String artistIds, String categoryIds) {
        if (artistIds.isEmpty() || categoryIds.isEmpty()) {
            return new ArrayList<>();
        }

        // Keep only the given artists that have an event in one of the given categories
        String likedArtistsCategorized = "SELECT DISTINCT Artists.ArtistId FROM Artists " +
                "INNER JOIN Events ON Events.ArtistId = Artists.ArtistId," +
                " json_each(Events.CategoryIds)" +
                " WHERE Artists.ArtistId = Events.ArtistId AND" +
                " Artists.ArtistId IN " + "(" + artistIds + ") AND" +
                " json_each.value IN (" + categoryIds + ")";

        // Runs against the Artists and Events tables of the database passed in. Example: artistIds
        // "3,7" and categoryIds "2" return [3] when only artist 3 has an event whose CategoryIds
        // array contains 2.
        Cursor cursor = database.rawQuery(likedArtistsCategorized);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Resets the flag on the object and on the row. If no row exists yet, the update matches
     * nothing and only the field changes.
     */
    public void clearDirty() {
        dirty = false;

        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_IS_DIRTY, 0);

        database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + artistId);
    }

    @Override
    public long getId() {
        return artistId;
    }

    public boolean isLiked() {
        return this.liked;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void remove() {
        database.delete(KEY_TABLE_NAME, KEY_ID + "=" + artistId);
    }

    /**
     * Both liked and dirty are flipped, and likedTime is refreshed even when unliking. Example: a
     * new instance with liked=false and dirty=false becomes true/true and a row is inserted; a
     * second call returns both flags to false.
     */
    public void toggleLike() {
        liked = !liked;
        dirty = !dirty;
        likedTime = System.currentTimeMillis() / 1000;

        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_IS_LIKED, liked ? 1 : 0);
        insertValues.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        insertValues.put(KEY_LIKED_TIME, likedTime);

        // The update path keys on the WHERE clause. The insert path must add ArtistId itself,
        // because insertValues does not carry it otherwise.
        boolean inList = getArtists(database).contains(artistId);
        if (inList) {
            database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + artistId);
        } else {
            insertValues.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, insertValues);
        }
    }

    /**
     * liked is set to the given value, but dirty is still flipped and the time refreshed. Calling
     * it with the current value therefore changes only the dirty flag and the time.
     */
    public void toggleLike(boolean like) {
        liked = like;
        dirty = !dirty;
        likedTime = System.currentTimeMillis() / 1000;

        ContentValues insertValues = new ContentValues();
        insertValues.put(KEY_IS_LIKED, liked ? 1 : 0);
        insertValues.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        insertValues.put(KEY_LIKED_TIME, likedTime);

        boolean inList = getArtists(database).contains(artistId);
        if (inList) {
            database.update(KEY_TABLE_NAME, insertValues, KEY_ID + "=" + artistId);
        } else {
            insertValues.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, insertValues);
        }
    }

    /**
     * This is the value read at construction or set by the last toggle; it is 0 when the artist
     * had no row.
     */
    public long getLikedTime() {
        return likedTime;
    }

}
