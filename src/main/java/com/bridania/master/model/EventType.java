/*
 * Stores event types and reads them back as FilterableType objects with an id and a name.
 * EventTypeLoader registers the JSON field parsers, supplies the table schema and id column, and
 * builds an EventType from each cursor row. Its constructor is private, so LOADER holds the one
 * instance this class creates.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * An event type (for example a genre or a kind of show). Events refer to it through their
 * EventTypeId column, and the lineup and schedule screens filter by it.
 */
public class EventType extends Model implements FilterableType {

    public static final String KEY_TABLE_NAME = "EventTypes";
    public static final String KEY_EVENT_TYPE_ID = "EventTypeId";
    public static final String KEY_EVENT_TYPE_NAME = "EventTypeName";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final ModelLoader LOADER = new EventTypeLoader();

    public long mId;
    public String mName;
    public long mSortOrder;

    /**
     * Private, so instances come only from EventTypeLoader.
     */
    private EventType() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getName() {
        // Serves as the FilterableType name, the text a filter list can show for this type.
        return mName;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    /**
     * Maps the "EventTypes" JSON subpackage onto the EventTypes table. JSON keys equal the column
     * names.
     */
    public static class EventTypeLoader extends ModelLoader {

        private EventTypeLoader() {
            putParserHelper(KEY_EVENT_TYPE_ID, new JsonLongParser(KEY_EVENT_TYPE_ID));
            putParserHelper(KEY_EVENT_TYPE_NAME, new JsonStringParser(KEY_EVENT_TYPE_NAME));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // EventTypeId is the primary key, so the table holds one row per type id, and IF NOT
            // EXISTS keeps an existing table as it is.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_EVENT_TYPE_ID + " INTEGER PRIMARY KEY," +
                    KEY_EVENT_TYPE_NAME + " TEXT," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_EVENT_TYPE_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Columns are read by name through the ModelLoader helpers; mSortOrder is filled here
            // although no getter in this class returns it.
            EventType type = new EventType();
            type.mId = readLong(cursor, KEY_EVENT_TYPE_ID);
            type.mName = readString(cursor, KEY_EVENT_TYPE_NAME);
            type.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return type;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            // Reports the same ModelType as EventType.getModelType, so the loader and the models
            // it builds agree.
            return ModelType.EVENT_TYPE;
        }
    }
}
