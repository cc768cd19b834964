/*
 * Base for per-table loaders: each subclass registers a JsonParser for every JSON field it knows.
 * parseModel streams one JSON object into ContentValues by sending each field name to its parser
 * and skipping names that have none. Nested ImageOverlays arrays and MapPinAddress or Address
 * objects are handed to the loaders the root loader returns for those names and persisted here by
 * persistData; the static PARENT_ID fields carry the parent id into those addresses. The read
 * helpers pull typed columns out of a Cursor and fail on errors, while the opt forms return
 * defaults.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.bridania.master.database.Database;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public abstract class ModelLoader {
    public static final String TAG = "ModelLoader";

    /**
     * Field names in registration order; mParserMap holds the parser for each name.
     */
    public final ArrayList<String> mFieldNames = new ArrayList<String>();
    public final Map<String, JsonParser> mParserMap = new HashMap<String, ModelLoader.JsonParser>();

    /**
     * With useIsRemoved, a parsed object may carry an IsRemoved flag, which persistData later
     * reads and strips; the no-argument constructor enables it.
     */
    public ModelLoader(boolean useIsRemoved) {
        if (useIsRemoved) {
            this.putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
        }
    }

    public abstract String getTableName();

    public abstract String getSqlCreateString();

    public abstract Model loadModel(Cursor cursor);

    public abstract String getIdColumnName();

    public ModelLoader() {
        this(true);
    }

    /**
     * The base form throws; parseModel and CoreDataUpdater call it on the loader they are given,
     * so that loader has to override it for every nested or package name it meets.
     */
    public ModelLoader getSpecificLoader(String keyname) {
        throw new UnsupportedOperationException();
    }

    public abstract Collection<String> getSupportedSubpackages();

    public abstract HashMap<String, HashMap<String, String>> getTableHashMap();

    /**
     * The base form throws; ModelCore.requestModel calls it on the core's loader, which therefore
     * has to override it.
     */
    public Model loadModel(Model.ModelType modelType, long id) {
        throw new UnsupportedOperationException();
    }

    public abstract Model.ModelType getModelType();

    /**
     * Returns the live list, so a caller that modifies it changes the registered names.
     */
    public final ArrayList<String> getFieldNames() {
        return this.mFieldNames;
    }

    /**
     * Reads one JSON object and returns its known fields as ContentValues. The loader argument is
     * the root loader used to find nested loaders. Nested rows go straight to db, while the
     * returned values are persisted by the caller. Any exception, including IOException, is
     * rethrown wrapped in a RuntimeException.
     */
    public ContentValues parseModel(JsonReader reader, ModelLoader loader, Database db) throws IOException {
        Set<String> unknownFields = new HashSet<String>();
        ContentValues values = new ContentValues();

        try {

            reader.beginObject();

            JsonParser fieldParser = null;
            ContentValues pendingMapPinAddress = null;
            ContentValues pendingStageAddress = null;

            // Read each name-value pair
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Image overlay arrays are persisted row by row through the specific loader
                // registered under the same field name. ColorOverlays has no loader or table, so
                // it is skipped below as an unknown field.
                if (name.equals("ImageOverlays")) {
                    // Each array element is one overlay row, persisted as soon as it is parsed.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ContentValues cvObj = loader.getSpecificLoader(name).parseModel(reader, loader, db);
                        persistData(name, "FilterOverlayId", cvObj, db);
                    }
                    reader.endArray();

                } else if (name.equals("MapPinAddress")) {
                    JsonToken token = reader.peek();

                    // The name check matches JsonToken.NULL; the null is consumed and no address
                    // is stored.
                    if (token == null || "null".equalsIgnoreCase(token.name())) {
                        reader.skipValue();
                    } else if (token == JsonToken.BEGIN_OBJECT) {
                        // PARENT_ID comes from the MapPinId field of the POI. The address is
                        // persisted after the whole object is read, so the field order does not
                        // matter.
                        pendingMapPinAddress = loader.getSpecificLoader(name).parseModel(reader, loader, db);
                    }
                } else if (name.equals("Address")) {
                    JsonToken token = reader.peek();

                    if (token == null || "null".equalsIgnoreCase(token.name())) {
                        reader.skipValue();
                    } else if (token == JsonToken.BEGIN_OBJECT) {
                        // A stage address is held like a map-pin address and persisted after the
                        // enclosing object, tied to StageId.
                        pendingStageAddress = loader.getSpecificLoader(name).parseModel(reader, loader, db);
                    }
                } else {
                    // Names with a registered parser are decoded into values; a parser that throws
                    // has its exception printed, and the loop continues with the next name.
                    fieldParser = mParserMap.get(name);
                    if (fieldParser == null) {
                        // Unknown fields are collected and skipped
                        unknownFields.add(name);
                        reader.skipValue();
                        continue;
                    }

                    try {
                        fieldParser.parse(reader, values);

                        // Records the parent id in a static field so the nested address,
                        // persisted once the whole object is read, links to this row. Because
                        // the field is shared, concurrent parses would overwrite each other's
                        // value.
                        if (this instanceof POI.POILoader && name.equalsIgnoreCase("MapPinId")) {
                            MapPinAddress.PARENT_ID = values.getAsLong("MapPinId");
                        } else if (this instanceof Stage.StageLoader && name.equalsIgnoreCase("StageId")) {
                            StageAddress.PARENT_ID = values.getAsLong("StageId");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A recorded parent id is written into the address before it is stored; without one,
            // the address values are persisted unchanged.
            if (pendingMapPinAddress != null) {
                if (MapPinAddress.PARENT_ID != null) {
                    pendingMapPinAddress.put("MapPinId", MapPinAddress.PARENT_ID);
                }
                persistData("MapPinAddress", "AddressId", pendingMapPinAddress, db);
            }
            if (pendingStageAddress != null) {
                if (StageAddress.PARENT_ID != null) {
                    pendingStageAddress.put("StageId", StageAddress.PARENT_ID);
                }
                persistData("Address", "AddressId", pendingStageAddress, db);
            }
            if (!unknownFields.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                builder.append("Unknown field names: ");
                for (String unknown : unknownFields) {
                    builder.append(unknown + " ");
                }

            }
            // Consumes the closing brace so the caller's reader sits at the next row or at the end
            // of the array.
            reader.endObject();

            return values;
        } catch (Exception e) {

            throw new RuntimeException(e);
        }


    }

    /**
     * Same upsert rule as ModelCore.persistData. Here a missing IsRemoved counts as false, overlays
     * skip the IsRemoved read, and a missing id makes the unboxing throw.
     */
    public void persistData(String tableName, String idColumnName, ContentValues cv, Database db) {
        boolean isDeactivated = false;
        if (!tableName.equals("ImageOverlays") && !tableName.equals("ColorOverlays")) {
            isDeactivated = Boolean.TRUE.equals(cv.getAsBoolean("IsRemoved"));
        }

        if (isDeactivated && isDeactivated == true) {
            isDeactivated = true;
        } else {
            isDeactivated = false;
        }
        cv.remove("IsRemoved");

        long id = cv.getAsLong(idColumnName);
        String whereClause = idColumnName + "= ?";
        boolean exists = false;

        // Only the id is bound, and no exception is caught here, so a failing query propagates to
        // parseModel, which wraps it.
        Cursor testQuery = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + whereClause + "", new String[]{String.valueOf(id)});
        try {
            if (testQuery.moveToFirst()) {
                exists = true;
            }
        }
        finally {
            testQuery.close();
        }

        // Example: IsRemoved true for id 7 deletes row 7 if present and writes nothing otherwise;
        // IsRemoved false updates or inserts row 7.
        if (exists) {
            if (isDeactivated) {
                db.delete(tableName, whereClause, new String[]{String.valueOf(id)});
            } else {
                db.update(tableName, cv, idColumnName + "=" + id);
            }
        } else {
            if (!isDeactivated) {
                db.insert(tableName, cv);
            }
        }
    }

    /**
     * Registering the same name twice keeps one entry in mFieldNames and the newer parser in
     * mParserMap.
     */
    public final void putParserHelper(String keyName, JsonParser parser) {
        if (!this.mFieldNames.contains(keyName)) {
            this.mFieldNames.add(keyName);
        }
        this.mParserMap.put(keyName, parser);
    }

    /**
     * The opt forms return null, 0 or false on any exception from the read, such as a missing
     * column or a cursor not on a row; the read forms are for cases where a failure has to
     * surface.
     */
    public final String optString(Cursor cursor, String name) {
        try {
            return readString(cursor, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 on failure, the same as a stored 0, so callers cannot tell the two apart.
     */
    public final int optInt(Cursor cursor, String name) {
        try {
            return readInt(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean optBoolean(Cursor cursor, String name) {
        try {
            return readBoolean(cursor, name);
        } catch (Exception e) {
            return false;
        }
    }

    public final float optFloat(Cursor cursor, String name) {
        try {
            return readFloat(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final double optDouble(Cursor cursor, String name) {
        try {
            return readDouble(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final long optLong(Cursor cursor, String name) {
        try {
            return readLong(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only 0 and 1 are accepted; any other stored integer, such as 2, throws, and optBoolean turns
     * that into false.
     */
    public final boolean readBoolean(Cursor cursor, String name) {
        try {
            int test = cursor.getInt(cursor.getColumnIndex(name));
            if (test == 0) {
                return false;
            } else if (test == 1) {
                return true;
            } else {
                throw new RuntimeException("boolean can only be 0 or 1");
            }
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The read forms rethrow CursorIndexOutOfBoundsException wrapped in a RuntimeException and let
     * other exceptions through unchanged.
     */
    public final String readString(Cursor cursor, String name) {
        try {
            return cursor.getString(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final long readLong(Cursor cursor, String name) {
        try {
            return cursor.getLong(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final float readFloat(Cursor cursor, String name) {
        try {
            return cursor.getFloat(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final double readDouble(Cursor cursor, String name) {
        try {
            return cursor.getDouble(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final int readInt(Cursor cursor, String name) {
        try {
            return cursor.getInt(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each implementation consumes exactly one JSON value from the reader and stores the decoded
     * result in outSettings under its field name.
     */
    public interface JsonParser {
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException;
    }

    public static class JsonStringParser implements JsonParser {
        public final String fieldName;

        public JsonStringParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            // Check if the token value is null and read string appropriately so
            // we don't end up with a string "null" value
            String value = JsonToken.NULL == reader.peek() ? null : reader.nextString();
            // The peeked null has not been consumed yet, so nextNull advances past it before null
            // is stored.
            if (value == null) {
                reader.nextNull();
            }
            outSettings.put(fieldName, value);
        }
    }

    public static class JsonBooleanParser implements JsonParser {
        public final String fieldName;

        public JsonBooleanParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            // A JSON null is consumed and stored as false, so null and false look the same
            // afterwards.
            boolean is_removed = false;
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
            } else {
                is_removed = reader.nextBoolean();
            }
            outSettings.put(fieldName, is_removed);
        }
    }

    public static class JsonLongParser implements JsonParser {
        public final String fieldName;

        public JsonLongParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            // A JSON null becomes 0; a fractional or out-of-range number makes nextLong throw.
            long value = 0;
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
            } else {
                value = reader.nextLong();
            }
            outSettings.put(fieldName, value);
        }
    }

    public static class JsonDoubleParser implements JsonParser {
        public final String fieldName;

        public JsonDoubleParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            double value = 0.0;
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
            } else {
                value = reader.nextDouble();
            }
            outSettings.put(fieldName, value);
        }
    }

    public static class JsonDoubleStringParser implements JsonParser {
        public final String fieldName;

        public JsonDoubleStringParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            // Stores the number as text: 12.5 becomes "12.5", 3 becomes "3.0", and null becomes
            // "0".
            String value = "0";
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
            } else {
                value = Double.toString(reader.nextDouble());
            }
            outSettings.put(fieldName, value);
        }
    }

    public static class JsonStringArrayParser implements JsonParser {
        public final String fieldName;

        public JsonStringArrayParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            String value;
            // The array is re-serialised as JSON text for one column, and null is stored as []. A
            // number element is read as text, so [1] becomes ["1"].
            JSONArray jsonArray = new JSONArray();
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    String item = reader.nextString();
                    jsonArray.put(item);
                }
                reader.endArray();
            }
            value = jsonArray.toString();
            outSettings.put(fieldName, value);
        }
    }

    public static class JsonLongArrayParser implements JsonParser {
        public final String fieldName;

        public JsonLongArrayParser(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues outSettings) throws IOException {
            String value;
            // Same scheme with longs: [1,2] is stored as [1,2], and null as [].
            JSONArray jsonArray = new JSONArray();
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull();
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    long jsonLong = reader.nextLong();
                    jsonArray.put(jsonLong);
                }
                reader.endArray();
            }
            value = jsonArray.toString();
            outSettings.put(fieldName, value);
        }
    }


}
