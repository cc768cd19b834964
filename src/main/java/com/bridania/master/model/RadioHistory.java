/*
 * Maps rows of the RadioHistory table, one per played song, to plain objects. The nested loader
 * registers a parser per column, supplies the create statement, the table name and the id column,
 * and builds an entry from a cursor row. The constructor is private, so that loader is the only
 * source of instances. Callers read the public fields directly.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A song the festival radio played, with the time it played (epoch seconds).
 */
public class RadioHistory extends Model {

    /**
     * Each column constant also serves as the key its parser is built and registered with.
     * Renaming one therefore changes both the stored column and the parsed field.
     */
    public static final String KEY_TABLE_NAME = "RadioHistory";
    public static final String KEY_RADIO_HISTORY_ID = "RadioHistoryId";
    public static final String KEY_SONG_TITLE = "SongTitle";
    public static final String KEY_ARTIST_NAME = "ArtistName";
    public static final String KEY_ALBUM_ART_URL = "AlbumArtUrl";
    public static final String KEY_PLAYED_TIME = "PlayedTime";

    /**
     * This is the single loader instance; the loader's private constructor keeps other classes
     * from creating another.
     */
    public static final ModelLoader LOADER = new RadioHistoryLoader();

    public long mId;
    public String mSongTitle;
    public String mArtistName;
    public String mAlbumArtUrl;
    public long mPlayedTime;

    private RadioHistory() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    public static class RadioHistoryLoader extends ModelLoader {

        private RadioHistoryLoader() {
            // PlayedTime is parsed as a long, which matches its INTEGER column and the long field
            // it fills.
            putParserHelper(KEY_RADIO_HISTORY_ID, new JsonLongParser(KEY_RADIO_HISTORY_ID));
            putParserHelper(KEY_SONG_TITLE, new JsonStringParser(KEY_SONG_TITLE));
            putParserHelper(KEY_ARTIST_NAME, new JsonStringParser(KEY_ARTIST_NAME));
            putParserHelper(KEY_ALBUM_ART_URL, new JsonStringParser(KEY_ALBUM_ART_URL));
            putParserHelper(KEY_PLAYED_TIME, new JsonLongParser(KEY_PLAYED_TIME));
        }

        @Override
        public String getSqlCreateString() {
            // Because RadioHistoryId is INTEGER PRIMARY KEY, it is the SQLite rowid, so each
            // played entry has a unique id.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_RADIO_HISTORY_ID + " INTEGER PRIMARY KEY," +
                    KEY_SONG_TITLE + " TEXT," +
                    KEY_ARTIST_NAME + " TEXT," +
                    KEY_ALBUM_ART_URL + " TEXT," +
                    KEY_PLAYED_TIME + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_RADIO_HISTORY_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The only subpackage name is the table name itself.
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Each field is read by column name, so a SELECT * cursor on this table fits whatever
            // the column order is.
            RadioHistory radioHistory = new RadioHistory();
            radioHistory.mId = readLong(cursor, KEY_RADIO_HISTORY_ID);
            radioHistory.mSongTitle = readString(cursor, KEY_SONG_TITLE);
            radioHistory.mArtistName = readString(cursor, KEY_ARTIST_NAME);
            radioHistory.mAlbumArtUrl = readString(cursor, KEY_ALBUM_ART_URL);
            radioHistory.mPlayedTime = readLong(cursor, KEY_PLAYED_TIME);
            return radioHistory;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }
    }
}
