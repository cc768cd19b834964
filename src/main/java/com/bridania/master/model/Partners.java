/*
 * Maps rows of the Partners table to plain objects. The nested loader registers one parser per
 * column, supplies the table's create statement and names, and builds a Partners from a cursor
 * row. The constructor is private, so only that loader creates instances. Callers read the public
 * fields directly.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A festival partner, listed with its logo and a link.
 */
public class Partners extends Model {

    /**
     * Each constant is both the SQL column name and the key its parser is built and registered
     * with, so renaming one changes the stored column and the parsed field together.
     */
    public static final String KEY_TABLE_NAME = "Partners";
    public static final String KEY_PARTNER_ID = "PartnerId";
    public static final String KEY_PARTNER_NAME = "PartnerName";
    public static final String KEY_PARTNER_IMAGE_URL = "PartnerImageUrl";
    public static final String KEY_PARTNER_URL = "PartnerUrl";
    public static final String KEY_SORT_ORDER = "SortOrder";

    /**
     * This is the one loader instance this code creates; the loader's constructor is private, so
     * other classes cannot make another.
     */
    public static final ModelLoader LOADER = new PartnersLoader();

    public long mId;
    public String mPartnerName;
    public String mPartnerImageUrl;
    public String mPartnerUrl;
    public long mSortOrder;

    private Partners() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARTNERS;
    }

    public static class PartnersLoader extends ModelLoader {

        private PartnersLoader() {
            // There is one parser per column, each under the column's own name, so a column added
            // to the create statement also needs a parser here to be filled from parsed data.
            putParserHelper(KEY_PARTNER_ID, new JsonLongParser(KEY_PARTNER_ID));
            putParserHelper(KEY_PARTNER_NAME, new JsonStringParser(KEY_PARTNER_NAME));
            putParserHelper(KEY_PARTNER_IMAGE_URL, new JsonStringParser(KEY_PARTNER_IMAGE_URL));
            putParserHelper(KEY_PARTNER_URL, new JsonStringParser(KEY_PARTNER_URL));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // Because PartnerId is INTEGER PRIMARY KEY, the id is the SQLite rowid and no two
            // partners can share it.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_PARTNER_ID + " INTEGER PRIMARY KEY," +
                    KEY_PARTNER_NAME + " TEXT," +
                    KEY_PARTNER_IMAGE_URL + " TEXT," +
                    KEY_PARTNER_URL + " TEXT," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_PARTNER_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Each field is read by column name, not by position, so a SELECT * cursor on this
            // table works whatever its column order.
            Partners partners = new Partners();
            partners.mId = readLong(cursor, KEY_PARTNER_ID);
            partners.mPartnerName = readString(cursor, KEY_PARTNER_NAME);
            partners.mPartnerImageUrl = readString(cursor, KEY_PARTNER_IMAGE_URL);
            partners.mPartnerUrl = readString(cursor, KEY_PARTNER_URL);
            partners.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return partners;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARTNERS;
        }
    }
}
