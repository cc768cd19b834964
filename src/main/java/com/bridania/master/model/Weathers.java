/*
 * Represents one day of the weather forecast and stores it in the Weathers table through
 * WeathersLoader, whose parser map and CREATE statement list the same seven columns. Because a
 * forecast replaces the previous one rather than merging with it, dropDBTable clears the table by
 * dropping it and recreating it from the loader's own CREATE statement, so the schema is written
 * in only one place.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * One day of the festival weather forecast: the day (epoch seconds), high and low temperature,
 * conditions with their icon, and precipitation (Popmm).
 */
public class Weathers extends Model {

    public static final String KEY_TABLE_NAME = "Weathers";
    public static final String KEY_WEATHER_ID = "WeatherId";
    public static final String KEY_WEATHER_DATE = "WeatherDate";
    public static final String KEY_HIGH_TEMP = "HighTemp";
    public static final String KEY_LOW_TEMP = "LowTemp";
    public static final String KEY_WEATHER_CONDITION = "WeatherCondition";
    public static final String KEY_ICON_URL = "IconUrl";
    public static final String KEY_POPMM = "Popmm";

    /**
     * dropDBTable reads its CREATE statement from this field, and static initialization builds the
     * loader before that method can run.
     */
    public static final ModelLoader LOADER = new WeathersLoader();

    public long mId;
    public long mWeatherDate;
    public double mHighTemp;
    public double mLowTemp;
    public String mWeatherCondition;
    public String mIconUrl;
    public String mPopmm;

    private Weathers() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.WEATHERS;
    }

    /**
     * Drops the Weathers table and creates it again empty. The importer calls this before it
     * reads a new Weathers subpackage, because each forecast replaces the previous one whole.
     */
    public static void dropDBTable(Database database) {
        // The drop must come first: the CREATE below uses IF NOT EXISTS, so on its own it would
        // leave the old table and its rows in place.
        database.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_NAME);
        database.execSQL(LOADER.getSqlCreateString());
    }

    public static class WeathersLoader extends ModelLoader {

        private WeathersLoader() {
            // HighTemp and LowTemp use double parsers to match their REAL columns, while Popmm is
            // parsed and stored as text.
            putParserHelper(KEY_WEATHER_ID, new JsonLongParser(KEY_WEATHER_ID));
            putParserHelper(KEY_WEATHER_DATE, new JsonLongParser(KEY_WEATHER_DATE));
            putParserHelper(KEY_HIGH_TEMP, new JsonDoubleParser(KEY_HIGH_TEMP));
            putParserHelper(KEY_LOW_TEMP, new JsonDoubleParser(KEY_LOW_TEMP));
            putParserHelper(KEY_WEATHER_CONDITION, new JsonStringParser(KEY_WEATHER_CONDITION));
            putParserHelper(KEY_ICON_URL, new JsonStringParser(KEY_ICON_URL));
            putParserHelper(KEY_POPMM, new JsonStringParser(KEY_POPMM));
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_WEATHER_ID + " INTEGER PRIMARY KEY," +
                    KEY_WEATHER_DATE + " INTEGER," +
                    KEY_HIGH_TEMP + " REAL," +
                    KEY_LOW_TEMP + " REAL," +
                    KEY_WEATHER_CONDITION + " TEXT," +
                    KEY_ICON_URL + " TEXT," +
                    KEY_POPMM + " TEXT" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_WEATHER_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Weathers weathers = new Weathers();
            // WeatherDate is read back as a long, matching its INTEGER column.
            weathers.mId = readLong(cursor, KEY_WEATHER_ID);
            weathers.mWeatherDate = readLong(cursor, KEY_WEATHER_DATE);
            weathers.mHighTemp = readDouble(cursor, KEY_HIGH_TEMP);
            weathers.mLowTemp = readDouble(cursor, KEY_LOW_TEMP);
            weathers.mWeatherCondition = readString(cursor, KEY_WEATHER_CONDITION);
            weathers.mIconUrl = readString(cursor, KEY_ICON_URL);
            weathers.mPopmm = readString(cursor, KEY_POPMM);
            return weathers;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.WEATHERS;
        }
    }
}
