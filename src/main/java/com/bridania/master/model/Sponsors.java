/*
 * Maps rows of the Sponsors table to plain objects, with two logo URLs per sponsor. The nested
 * loader registers a parser per column, supplies the create statement, the table name and the id
 * column, and builds a Sponsors from a cursor row. The constructor is private, so only that loader
 * creates instances, and callers read the public fields directly.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A sponsor whose logo rotates in the sponsor banners of the lists; SponsorImage2x is the logo for
 * high density screens.
 */
public class Sponsors extends Model {

    /**
     * Each constant is both the SQL column name and the key its parser is built and registered
     * with, so renaming one changes the stored column and the parsed field together.
     */
    public static final String KEY_TABLE_NAME = "Sponsors";
    public static final String KEY_SPONSOR_ID = "SponsorId";
    public static final String KEY_SPONSOR_NAME = "SponsorName";
    public static final String KEY_SPONSOR_IMAGE = "SponsorImage";
    public static final String KEY_SPONSOR_IMAGE2X = "SponsorImage2x";
    public static final String KEY_SPONSOR_URL = "SponsorUrl";
    public static final String KEY_SORT_ORDER = "SortOrder";

    /**
     * This is the single loader instance; the loader's constructor is private, so other classes
     * cannot create another.
     */
    public static final ModelLoader LOADER = new SponsorsLoader();

    public long mId;
    public String mSponsorName;
    public String mSponsorImage;
    public String mSponsorImage2x;
    public String mSponsorUrl;
    public long mSortOrder;

    private Sponsors() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    public static class SponsorsLoader extends ModelLoader {

        private SponsorsLoader() {
            putParserHelper(KEY_SPONSOR_ID, new JsonLongParser(KEY_SPONSOR_ID));
            putParserHelper(KEY_SPONSOR_NAME, new JsonStringParser(KEY_SPONSOR_NAME));
            putParserHelper(KEY_SPONSOR_IMAGE, new JsonStringParser(KEY_SPONSOR_IMAGE));
            // Both logos are parsed and stored as separate text columns, so a row can have one
            // without the other.
            putParserHelper(KEY_SPONSOR_IMAGE2X, new JsonStringParser(KEY_SPONSOR_IMAGE2X));
            putParserHelper(KEY_SPONSOR_URL, new JsonStringParser(KEY_SPONSOR_URL));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // Because SponsorId is INTEGER PRIMARY KEY, it is the SQLite rowid, so no two sponsors
            // share an id.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_SPONSOR_ID + " INTEGER PRIMARY KEY," +
                    KEY_SPONSOR_NAME + " TEXT," +
                    KEY_SPONSOR_IMAGE + " TEXT," +
                    KEY_SPONSOR_IMAGE2X + " TEXT," +
                    KEY_SPONSOR_URL + " TEXT," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_SPONSOR_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The only subpackage name is the table name itself.
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Each field is read by column name, so a SELECT * cursor on this table works whatever
            // its column order. Both logo fields are filled independently.
            Sponsors sponsors = new Sponsors();
            sponsors.mId = readLong(cursor, KEY_SPONSOR_ID);
            sponsors.mSponsorName = readString(cursor, KEY_SPONSOR_NAME);
            sponsors.mSponsorImage = readString(cursor, KEY_SPONSOR_IMAGE);
            sponsors.mSponsorImage2x = readString(cursor, KEY_SPONSOR_IMAGE2X);
            sponsors.mSponsorUrl = readString(cursor, KEY_SPONSOR_URL);
            sponsors.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return sponsors;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SPONSORS;
        }
    }
}
