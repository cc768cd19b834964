/*
 * Maps one row of the VendorFoodTypes link table, which pairs a vendor id with a food type id; its
 * loader creates the table and rebuilds rows from a cursor. The parser map and the CREATE
 * statement cover the same three columns under the same key names.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Links a vendor (a POI) to one of the food types it serves.
 */
public class VendorFoodType extends Model {

    public static final String KEY_TABLE_NAME = "VendorFoodTypes";
    public static final String KEY_ID = "VendorFoodTypeId";
    public static final String KEY_VENDOR_ID = "VendorId";
    public static final String KEY_FOOD_TYPE_ID = "FoodTypeId";

    /**
     * Typed as the base ModelLoader, so callers reach only the base loader methods through this
     * field.
     */
    public static final ModelLoader LOADER = new VendorFoodTypeLoader();

    public long mId;
    public long mVendorId;
    public long mFoodTypeId;

    private VendorFoodType() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_FOOD_TYPE;
    }

    public static class VendorFoodTypeLoader extends ModelLoader {

        private VendorFoodTypeLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            putParserHelper(KEY_FOOD_TYPE_ID, new JsonLongParser(KEY_FOOD_TYPE_ID));
        }

        @Override
        public String getSqlCreateString() {
            // Only VendorFoodTypeId is constrained, as INTEGER PRIMARY KEY; VendorId and
            // FoodTypeId carry no constraint, so the same pair can be stored under two ids.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_VENDOR_ID + " INTEGER," +
                    KEY_FOOD_TYPE_ID + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // The private constructor leaves all three ids at 0 until these assignments read them
            // by column name.
            VendorFoodType link = new VendorFoodType();
            link.mId = readLong(cursor, KEY_ID);
            link.mVendorId = readLong(cursor, KEY_VENDOR_ID);
            link.mFoodTypeId = readLong(cursor, KEY_FOOD_TYPE_ID);
            return link;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_FOOD_TYPE;
        }
    }
}
