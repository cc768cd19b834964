/*
 * Models a shared location as latitude, longitude and altitude, plus a location type that defaults
 * to "user" when the object is built in code. The location travels in three forms: intent extras
 * carrying only id, latitude and longitude; four database columns; and a JSON payload. In that
 * payload the type sits at the top level and the coordinates are nested under a location object.
 * The base class calls the overridden hooks to build the table, fill content values, parse JSON
 * and read cursor rows.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLocation extends FacebookObject {

    public static final String KEY_TABLE = "FacebookShareLocation";
    public static final String KEY_ALTITUDE = "altitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LOCATION_TYPE = "location_type";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String OBJECT_KEY = "location";
    public static final String INTENT_LAT = "location_lat";
    public static final String INTENT_LON = "location_lon";

    public double altitude;
    public double latitude;
    public double longitude;
    public String location_type;

    public static FacebookObject createFromShareIntent(Intent intent) {
        FacebookLocation facebookLocation = new FacebookLocation();
        // The intent's type extra must match "FacebookLocation", ignoring case, or null is
        // returned.
        if (!intent.getStringExtra(FacebookObject.INTENT_FACEBOOK_OBJECT).equalsIgnoreCase(facebookLocation.getTypeString())) {
            return null;
        }
        facebookLocation.id = intent.getStringExtra(FacebookObject.INTENT_ID);
        // Missing coordinates default to 0. Altitude and type are not carried by the intent, so
        // they keep the constructor's 0 and "user".
        facebookLocation.latitude = intent.getDoubleExtra(FacebookLocation.INTENT_LAT, 0);
        facebookLocation.longitude = intent.getDoubleExtra(FacebookLocation.INTENT_LON, 0);
        return facebookLocation;
    }

    public static Intent createShareIntent(FacebookLocation facebookLocation) {
        Intent new_intent = new Intent();
        new_intent.putExtra(FacebookObject.INTENT_FACEBOOK_OBJECT, facebookLocation.getTypeString());

        new_intent.putExtra(FacebookLocation.INTENT_LAT, facebookLocation.latitude);
        new_intent.putExtra(FacebookLocation.INTENT_LON, facebookLocation.longitude);
        new_intent.putExtra(FacebookObject.INTENT_ID, facebookLocation.id);
        return new_intent;
    }

    public FacebookLocation() {
        // The "user" default applies only to objects built in code. The JSON constructor skips it
        // and takes the type from the payload.
        location_type = "user";
    }

    public FacebookLocation(double latitude, double longitude) {
        location_type = "user";
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public FacebookLocation(JSONObject json) {
        // If the payload has no location_type, the type stays null and the coordinates stay 0,
        // because this constructor sets no default.
        loadFromJSON(json);
    }

    @Override
    public void getDataContentValues(ContentValues values) {
        // These column names match the ones declared in getDataSqlCreateString and read in
        // loadDataModel.
        values.put(KEY_LOCATION_TYPE, location_type);
        values.put(KEY_LATITUDE, latitude);
        values.put(KEY_LONGITUDE, longitude);
        values.put(KEY_ALTITUDE, altitude);
    }

    public JSONObject getDataInnerJSONObject() {
         // Produces {"location_type":t,"location":{"latitude":..,"longitude":..,"altitude":..}},
         // the shape loadDataFromJSON expects.
         JSONObject jobj = new JSONObject();
         try {
             JSONObject innerobj = new JSONObject();
             innerobj.put(KEY_LATITUDE, latitude);
             innerobj.put(KEY_LONGITUDE, longitude);
             innerobj.put(KEY_ALTITUDE, altitude);
             jobj.put(KEY_LOCATION_TYPE, location_type);
             jobj.put(KEY_LOCATION, innerobj);
         } catch (JSONException e) {}
         return jobj;
    }

    @Override
    public String getDataSqlCreateString() {
        // The trailing comma lets the base class append the application columns directly after
        // these four.
        return "location_type TEXT,latitude REAL,longitude REAL,altitude REAL,";
    }

    public String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences()
                .getFacebookShareLocationImageUrl();
    }

    public FacebookObject getModel() {
        return new FacebookLocation();
    }

    public ModelType getModelType() {
        return ModelType.FACEBOOK_LOCATION;
    }

    @Override
    public String getShareTitle() {
        return "Find Me at "+PreferencesFactory.getGlobalPreferences().getFestivalName();
    }

    public String getTableName() {
        return KEY_TABLE;
    }

    public Type getType() {
        return Type.Location;
    }

    public String getTypeString() {
        return "FacebookLocation";
    }

    public void loadDataFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            // Keys are read in order and the exception is dropped here. A payload without altitude
            // therefore keeps the parsed type, latitude and longitude, leaves altitude at its
            // previous value, and the base class keeps the id.
            location_type = json.getString(KEY_LOCATION_TYPE);
            JSONObject coords = json.getJSONObject(OBJECT_KEY);
            latitude = coords.getDouble(KEY_LATITUDE);
            longitude = coords.getDouble(KEY_LONGITUDE);
            altitude = coords.getDouble(KEY_ALTITUDE);
        } catch (Exception e) {
        }
    }

    public void loadDataModel(Cursor cursor, FacebookObject object) {
        // The object is the model that loadModel built through getModel, so from that path the
        // cast always matches.
        FacebookLocation location = (FacebookLocation) object;
        location.location_type = readString(cursor, KEY_LOCATION_TYPE);
        location.latitude      = readDouble(cursor, KEY_LATITUDE);
        location.longitude     = readDouble(cursor, KEY_LONGITUDE);
        location.altitude      = readDouble(cursor, KEY_ALTITUDE);
    }

}
