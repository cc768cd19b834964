/*
 * Models a shared item that carries a list of free-form strings, and moves that list between three
 * forms. The first is one string joined by a separator, used in intents and the database column.
 * The second is a JSON array in the post payload, and the third is a Java list in memory. Share
 * intents carry the type tag, id and joined strings, and createFromShareIntent reverses
 * createShareIntent. The base class drives table creation, storage and parsing through the
 * overridden hooks.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGeneral extends FacebookObject {

    public static final String OBJECT_KEY = "general";
    public static final String KEY_TABLE = "FacebookGeneralShare";
    public static final String TAG = "FacebookGeneral";

    public List<String> general_shares;

    /**
     * The separator goes only between items, so ["a","b","c"] becomes "ayyXyybyyXyyc". A null or
     * empty list gives an empty string.
     */
    public static String joinGeneralStrings(List<String> strings) {
        StringBuilder joined_string = new StringBuilder();

        if (strings != null && strings.size() > 0) {
            for (int i = 0; i < strings.size(); i++) {
                joined_string.append(strings.get(i));
                if (i + 1 < strings.size()) {
                    joined_string.append("yyXyy");
                }
            }
        }
        return joined_string.toString();
    }

    public static FacebookObject createFromShareIntent(Intent intent) {
        FacebookGeneral facebookGeneral = new FacebookGeneral();
        // The intent's type extra must match this class's tag, ignoring case, or null is returned.
        // The extra is dereferenced directly, so the intent has to carry it.
        if (!intent.getStringExtra(FacebookObject.INTENT_FACEBOOK_OBJECT).equalsIgnoreCase(facebookGeneral.getTypeString())) {
            return null;
        }
        facebookGeneral.id = intent.getStringExtra(FacebookObject.INTENT_ID);
        facebookGeneral.general_shares = splitGeneralStrings(intent.getStringExtra("general_strings"));
        return facebookGeneral;
    }

    public static Intent createShareIntent(FacebookGeneral facebookGeneral) {
        Intent new_intent = new Intent();
        new_intent.putExtra(FacebookObject.INTENT_FACEBOOK_OBJECT, facebookGeneral.getTypeString());
        new_intent.putExtra("general_strings", joinGeneralStrings(facebookGeneral.general_shares));
        new_intent.putExtra(INTENT_ID, facebookGeneral.id);
        return new_intent;
    }

    public FacebookGeneral() {}

    public FacebookGeneral(List<String> general_strings) {
        general_shares = general_strings;
    }

    public FacebookGeneral(JSONObject json) {
        loadFromJSON(json);
    }

    /**
     * Null or empty input gives an empty list rather than a one-item list. String.split drops
     * trailing empty pieces, so "ayyXyy" comes back as ["a"].
     */
    public static List<String> splitGeneralStrings(String strings) {

        ArrayList<String> split_strings = new ArrayList<String>();

        if (strings != null && !"".equalsIgnoreCase(strings)) {
            String[] split_array = strings.split("yyXyy");
            for (String s : split_array) {
                split_strings.add(s);
            }
        }

        return split_strings;
    }

    public boolean equals(Object o) {
        // Equality compares ids ignoring case; it is what FacebookFriend's contains check uses to
        // skip repeated general items.
        if (o instanceof FacebookGeneral) {
            return id.equalsIgnoreCase(((FacebookGeneral) o).id);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public void getDataContentValues(ContentValues values) {
        // The list is stored as one joined TEXT column, the column named in getDataSqlCreateString
        // and read back in loadDataModel.
        values.put("general_strings", joinGeneralStrings(general_shares));
    }

    public JSONObject getDataInnerJSONObject() {
        JSONObject inner = new JSONObject();
        try {
            // In the payload the strings travel as a JSON array under general_strings, the same
            // key loadDataFromJSON reads.
            inner.put("general_strings", new JSONArray(general_shares));
        } catch(JSONException e) {}
        return inner;
    }

    @Override
    public String getDataSqlCreateString() {
        // The trailing comma is needed because the base class appends the application columns
        // right after this fragment.
        return "general_strings TEXT,";
    }

    public String getImageUrl() {
        // General items reuse the schedule image url from the social preferences.
        return PreferencesFactory.getActiveSocialPreferences()
                                 .getFacebookShareScheduleImageUrl();
    }

    public FacebookObject getModel() {
        return new FacebookGeneral();
    }

    public ModelType getModelType() {
        return ModelType.FACEBOOK_GENERAL;
    }

    @Override
    public String getShareTitle() {
        return "My "+PreferencesFactory.getGlobalPreferences().getFestivalName()+" Schedule";
    }

    @Override
    public String getTableName() {
        return KEY_TABLE;
    }

    public Type getType() {
        return Type.General;
    }

    public String getTypeString() {
        // This tag doubles as the intent type marker that createFromShareIntent checks.
        return TAG;
    }

    public void loadDataFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray general_array = json.optJSONArray("general_strings");
            // A missing array leaves general_shares as it was. A bad element stops the copy
            // partway and keeps the strings read so far, because the exception is dropped here and
            // never reaches the base class.
            if (general_array != null) {
                general_shares = new ArrayList<String>(general_array.length());
                for (int i = 0; i < general_array.length(); i++) {
                    general_shares.add(general_array.getString(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The target is the fresh model built by loadModel, so it is cast and filled from the joined
     * column.
     */
    public void loadDataModel(Cursor cursor, FacebookObject object) {
        ((FacebookGeneral) object).general_shares = splitGeneralStrings(readString(cursor, "general_strings"));
    }

}
