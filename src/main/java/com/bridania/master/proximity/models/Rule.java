/*
 * Maps a rule between configuration JSON, cursor rows and ContentValues. Stored rules are read
 * back through query, and a report is built when a rule fires. Type and mode are kept as their
 * enum names. They are parsed back case-insensitively, with unknown for any other label.
 * hasBeacons loads every stored rule to decide whether beacon scanning has work.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place of the presence configuration: a geofence (a circle of radius metres around latitude and
 * longitude) or an iBeacon (uuid, major, minor). An entry rule fires when the device enters it, an
 * exit rule when the device leaves it. It is stored in the rules table and reported on when it
 * fires.
 */
public class Rule extends ProximityBaseModel {

	public static final class Columns {
		public static final String TABLE_NAME = "rules";
		public static final String KEY_ID = "id";
		public static final String KEY_NAME = "name";
		public static final String KEY_TYPE = "type";
		public static final String KEY_MODE = "mode";
		public static final String KEY_LATITUDE = "latitude";
		public static final String KEY_LONGITUDE = "longitude";
		public static final String KEY_RADIUS = "radius";
		public static final String KEY_UUID = "uuid";
		public static final String KEY_MAJOR = "major";
		public static final String KEY_MINOR = "minor";
		public static final String KEY_REMOVED = "isRemoved";
	}

	public long id;
	public String name;
	public Type type;
	public Mode mode;
	public double latitude;
	public double longitude;
	public double radius;
	public String uuid;
	public int major;
	public int minor;
	public boolean isRemoved;

	/**
	 * When (ms) and with what signal strength the rule last fired; set by
	 * ProximityManager.triggerRule for the report, not stored.
	 */
	public long triggerTime;
	public int rssi;

	public static Rule fromJson(JSONObject jsonObj) {
		Rule rule = new Rule();

		// Missing fields take defaults: id -1, name "Unknown", and 0 for the coordinates, the
		// radius, major and minor.
		rule.id			= jsonObj.optLong(Columns.KEY_ID, -1);
		rule.name		= jsonObj.optString(Columns.KEY_NAME, "Unknown");
		// A missing type or mode reaches fromString as empty text and becomes unknown.
		rule.type		= Type.fromString(jsonObj.optString(Columns.KEY_TYPE));
		rule.mode		= Mode.fromString(jsonObj.optString(Columns.KEY_MODE));
		rule.latitude	= jsonObj.optDouble(Columns.KEY_LATITUDE, 0);
		rule.longitude	= jsonObj.optDouble(Columns.KEY_LONGITUDE, 0);
		rule.radius		= jsonObj.optDouble(Columns.KEY_RADIUS, 0);
		// isNull is true both for a missing key and for a JSON null, so either gives a null uuid
		// instead of text.
		rule.uuid		= jsonObj.isNull(Columns.KEY_UUID) ? null : jsonObj.optString(Columns.KEY_UUID);
		rule.major		= jsonObj.optInt(Columns.KEY_MAJOR);
		rule.minor		= jsonObj.optInt(Columns.KEY_MINOR);
		rule.isRemoved	= jsonObj.optBoolean(Columns.KEY_REMOVED, false);

		return rule;
	}

	/**
	 * Reads the row at the cursor's current position.
	 */
	public static Rule fromCursor(final Cursor cursor) {
		Rule rule = new Rule();

		// isRemoved is not read; triggerTime and rssi stay 0 until the rule fires.
		rule.id			= cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
		rule.name		= cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
		// A null column goes through fromString too, and equalsIgnoreCase(null) is false, so it
		// becomes unknown.
		rule.type		= Type.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_TYPE)));
		rule.mode		= Mode.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE)));
		rule.latitude	= cursor.getDouble(cursor.getColumnIndex(Columns.KEY_LATITUDE));
		rule.longitude	= cursor.getDouble(cursor.getColumnIndex(Columns.KEY_LONGITUDE));
		rule.radius		= cursor.getDouble(cursor.getColumnIndex(Columns.KEY_RADIUS));
		rule.uuid		= cursor.getString(cursor.getColumnIndex(Columns.KEY_UUID));
		rule.major		= cursor.getInt(cursor.getColumnIndex(Columns.KEY_MAJOR));
		rule.minor		= cursor.getInt(cursor.getColumnIndex(Columns.KEY_MINOR));

		return rule;
	}

	/**
	 * The stored rule with this id, or null.
	 */
	public static Rule retrieve(long ruleId) {
		// id is the INTEGER PRIMARY KEY, so at most one row matches, and an empty list gives null.
		List<Rule> rules = query(" WHERE " + Columns.KEY_ID + " = ?", new String[]{String.valueOf(ruleId)});
		return rules.isEmpty() ? null : rules.get(0);
	}

	public static List<Rule> retrieveAll() {
		return query("", null);
	}

	/**
	 * where is appended to the SELECT as is. It must be empty or start with a space, and it must
	 * use ? for the values in args. args may be null when there are none.
	 */
	public static List<Rule> query(String where, String[] args) {
		Database db = DatabaseFactory.getProximityDatabase();
		List<Rule> rules = new ArrayList<Rule>();

		Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + where, args);
		try {
			while (cursor.moveToNext()) {
				rules.add(fromCursor(cursor));
			}
		} finally {
			// Closed in finally, so the cursor is released even when a row fails to read.
			cursor.close();
		}
		return rules;
	}

	/**
	 * True when any stored rule is a beacon rule, so beacon scanning has something to look for.
	 */
	public static boolean hasBeacons() {
		// Stops at the first beacon rule; an empty table gives false.
		for (Rule rule : retrieveAll()) {
			if (rule.type == Type.beacon) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The rule's id, the device, when it fired (s), the signal strength (beacons; 0 otherwise) and
	 * the location, reported as 0s when there is none.
	 */
	@Override
	public JSONObject createReport(final Location location) {
		JSONObject report = new JSONObject();
		try {
			report.put(KEY_ID, this.id);
			report.put(KEY_DEVICE_ID, PreferencesFactory.getGlobalPreferences().getDeviceId());
			// Integer division turns milliseconds into whole seconds: 61999 ms is reported as 61.
			report.put(KEY_TIMESTAMP, this.triggerTime / 1000);
			report.put(KEY_RSSI, this.rssi);
			report.put(KEY_GEO_LAT, location == null ? 0 : location.getLatitude());
			report.put(KEY_GEO_LONG, location == null ? 0 : location.getLongitude());
			report.put(KEY_GEO_ACCURACY, location == null ? 0 : location.getAccuracy());
		} catch (JSONException e) {
			// A failing put is only logged, so later keys can be missing from the report.
			e.printStackTrace();
		}
		return report;
	}

	@Override
	public ContentValues getAllDeviceContentValues() {
		ContentValues values = new ContentValues();

		values.put(Columns.KEY_ID,			id);
		values.put(Columns.KEY_NAME,		name);
		// type and mode must not be null here. They are stored by enum name, which fromString
		// reads back.
		values.put(Columns.KEY_TYPE,		type.name());
		values.put(Columns.KEY_MODE,		mode.name());
		values.put(Columns.KEY_LATITUDE,	latitude);
		values.put(Columns.KEY_LONGITUDE,	longitude);
		values.put(Columns.KEY_RADIUS,		radius);
		values.put(Columns.KEY_UUID,		uuid);
		values.put(Columns.KEY_MAJOR,		major);
		values.put(Columns.KEY_MINOR,		minor);
		values.put(Columns.KEY_REMOVED,		isRemoved);

		return values;
	}

	@Override
	public ContentValues getJSONContentValues() {
		return getAllDeviceContentValues();
	}

	@Override
	public String getIdKey() {
		return Columns.KEY_ID;
	}

	@Override
	public String getTableName() {
		return Columns.TABLE_NAME;
	}

	public static String getSqlCreateString() {
		return "CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +
				Columns.KEY_ID			+ " INTEGER PRIMARY KEY," +
				Columns.KEY_NAME		+ " TEXT," +
				Columns.KEY_TYPE		+ " TEXT," +
				Columns.KEY_MODE		+ " TEXT," +
				Columns.KEY_LATITUDE	+ " DOUBLE," +
				Columns.KEY_LONGITUDE	+ " DOUBLE," +
				Columns.KEY_RADIUS		+ " DOUBLE," +
				Columns.KEY_UUID		+ " TEXT," +
				Columns.KEY_MAJOR		+ " INTEGER," +
				Columns.KEY_MINOR		+ " INTEGER" +
				")";
	}

	public static enum Type {
		geofence,
		beacon,
		unknown;

		/**
		 * Labels that match nothing become unknown.
		 */
		public static Type fromString(String label) {
			for (Type t : Type.values()) {
				if (t.name().equalsIgnoreCase(label)) {
					return t;
				}
			}
			return unknown;
		}
	}

	public static enum Mode {
		entry,
		exit,
		unknown;

		/**
		 * Matches the same way as Type.fromString: "EXIT" gives exit, while null or any other text
		 * gives unknown.
		 */
		public static Mode fromString(String label) {
			for (Mode m : Mode.values()) {
				if (m.name().equalsIgnoreCase(label)) {
					return m;
				}
			}
			return unknown;
		}
	}
}
