/*
 * Stand-in for Parse's ParseObject (com.parse), whose server can't be had. Holds named fields of a
 * Parse class. saveInBackground stores the object in an in-process store (one list per class name,
 * for the life of the process), giving it an object id and timestamps; deleteInBackground takes it
 * out. As a round trip through the Parse server would, the store keeps the fields as JSON text, so
 * objects read back by a ParseQuery are new copies whose numbers come back as JSON numbers do
 * (Integer where they fit, else Long or Double) and whose lists are plain lists.
 */
package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseObject {

    /** The store: class name to stored objects, each as {objectId, createdAt, updatedAt, fields}. */
    private static final Map<String, List<JSONObject>> STORE = new HashMap<>();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;

    public ParseObject(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("You must specify a Parse class name when creating a new ParseObject.");
        }
        this.className = className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("key may not be null.");
        }
        // A null value is stored here, while Parse's put refuses it with IllegalArgumentException.
        fields.put(key, value);
    }

    Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value instanceof String ? (String) value : null;
    }

    public ParseGeoPoint getParseGeoPoint(String key) {
        Object value = fields.get(key);
        return value instanceof ParseGeoPoint ? (ParseGeoPoint) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object value = fields.get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    /** Stores the object at once; a new object gets an id, an updated one replaces its stored copy. */
    public void saveInBackground() {
        // The save is finished before this returns and no Task comes back, while Parse saves in
        // the background and returns a Task.
        synchronized (STORE) {
            Date now = new Date();
            if (objectId == null) {
                StringBuilder id = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
                }
                objectId = id.toString();
            }
            JSONObject stored = find(objectId);
            createdAt = stored != null ? new Date(stored.optLong("createdAt")) : now;
            updatedAt = now;
            try {
                JSONObject record = new JSONObject();
                record.put("objectId", objectId);
                record.put("createdAt", createdAt.getTime());
                record.put("updatedAt", updatedAt.getTime());
                JSONObject encoded = new JSONObject();
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    encoded.put(field.getKey(), encode(field.getValue()));
                }
                record.put("fields", encoded);
                remove(objectId);
                List<JSONObject> list = STORE.get(className);
                if (list == null) {
                    list = new ArrayList<>();
                    STORE.put(className, list);
                }
                // Kept as text, so reading it back parses it as a server reply would be.
                list.add(new JSONObject(record.toString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException("cannot store " + className + ": " + e.getMessage(), e);
            }
        }
    }

    public void deleteInBackground() {
        synchronized (STORE) {
            // Removal is finished before this returns and no Task comes back, while Parse deletes
            // in the background and returns a Task.
            if (objectId != null) {
                remove(objectId);
            }
        }
    }

    private JSONObject find(String id) {
        List<JSONObject> list = STORE.get(className);
        if (list != null) {
            for (JSONObject record : list) {
                if (id.equals(record.optString("objectId"))) {
                    return record;
                }
            }
        }
        return null;
    }

    private void remove(String id) {
        List<JSONObject> list = STORE.get(className);
        if (list != null) {
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                if (id.equals(it.next().optString("objectId"))) {
                    it.remove();
                }
            }
        }
    }

    /** Fresh copies of the stored objects of a class, in the order they were first saved. */
    static List<ParseObject> stored(String className) {
        List<ParseObject> objects = new ArrayList<>();
        synchronized (STORE) {
            List<JSONObject> list = STORE.get(className);
            if (list == null) {
                return objects;
            }
            for (JSONObject record : list) {
                ParseObject object = new ParseObject(className);
                object.objectId = record.optString("objectId");
                object.createdAt = new Date(record.optLong("createdAt"));
                object.updatedAt = new Date(record.optLong("updatedAt"));
                JSONObject encoded = record.optJSONObject("fields");
                for (Iterator<String> keys = encoded.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    object.fields.put(key, decode(encoded.opt(key)));
                }
                objects.add(object);
            }
        }
        return objects;
    }

    private static Object encode(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof ParseGeoPoint) {
            ParseGeoPoint point = (ParseGeoPoint) value;
            JSONObject json = new JSONObject();
            json.put("__type", "GeoPoint");
            json.put("latitude", point.getLatitude());
            json.put("longitude", point.getLongitude());
            return json;
        }
        if (value instanceof Date) {
            JSONObject json = new JSONObject();
            json.put("__type", "Date");
            json.put("time", ((Date) value).getTime());
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encode(item));
            }
            return array;
        }
        // Maps, JSON values, byte arrays and other ParseObjects are refused here, though Parse can
        // store them.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Such a value fails only at save here, while Parse's put refuses a value of an invalid
        // type at once.
        throw new JSONException("unsupported field value " + value.getClass().getName());
    }

    private static Object decode(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if ("GeoPoint".equals(json.optString("__type"))) {
                return new ParseGeoPoint(json.optDouble("latitude"), json.optDouble("longitude"));
            }
            if ("Date".equals(json.optString("__type"))) {
                return new Date(json.optLong("time"));
            }
        }
        return value;
    }
}
