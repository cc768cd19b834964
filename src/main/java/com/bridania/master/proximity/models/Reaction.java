/*
 * Maps a reaction between configuration JSON, cursor rows and ContentValues, and builds the report
 * sent when it fires. Parsing is not pure: fromJson also inserts the group links.
 * getReactionsForGroupId reads reactions back by joining through those same links. The overrides
 * supply the table name, the id column and the row values.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app does when a group completes: a message shown to the user. A live reaction's text is
 * fetched from the presence server when it fires, so it can change during the event. Stored in the
 * reactions table and linked to its groups through group_reaction.
 */
public class Reaction extends ProximityBaseModel {

	/**
	 * These column names are also the JSON keys that fromJson reads.
	 */
	public static final class Columns {
		public static final String TABLE_NAME = "reactions";
		public static final String KEY_ID = "id";
		public static final String KEY_PLAIN_MESSAGE = "plainMessage";
		public static final String KEY_RICH_MESSAGE = "richMessage";
		public static final String KEY_LIVE = "live";
		public static final String KEY_GROUP_IDS = "groupIds";
		public static final String KEY_REMOVED = "isRemoved";
	}

	public long id;
	public String plainMessage;
	public String richMessage;
	public boolean live;
	public boolean isRemoved;

	/**
	 * When the reaction last fired (ms); set for the report, not stored.
	 */
	public long triggerTime;

	/**
	 * Reads a reaction of the configuration or a live message; each id in groupIds is linked in
	 * group_reaction. A JSON null message becomes the text "null".
	 */
	public static Reaction fromJson(JSONObject jsonObj) {
		Reaction reaction = new Reaction();

		// A missing id becomes -1, and any group links below are then stored under -1.
		reaction.id				= jsonObj.optLong(Columns.KEY_ID, -1);
		// optString without a default gives empty text rather than null when the key is missing.
		reaction.plainMessage	= jsonObj.optString(Columns.KEY_PLAIN_MESSAGE);
		reaction.richMessage	= jsonObj.optString(Columns.KEY_RICH_MESSAGE);
		reaction.live			= jsonObj.optBoolean(Columns.KEY_LIVE, false);
		reaction.isRemoved		= jsonObj.optBoolean(Columns.KEY_REMOVED, false);

		JSONArray groupIds = jsonObj.optJSONArray(Columns.KEY_GROUP_IDS);
		// A removed reaction stores no links, and links stored by earlier loads are left as they
		// are. optLong reads a group id that is not a number as 0.
		if (groupIds != null && !reaction.isRemoved) {
			for (int i = 0; i < groupIds.length(); i++) {
				GroupReaction.storeGroupReaction(reaction.id, groupIds.optLong(i));
			}
		}

		return reaction;
	}

	/**
	 * Only the four created columns are read; isRemoved and triggerTime keep their defaults.
	 */
	public static Reaction fromCursor(final Cursor cursor) {
		Reaction reaction = new Reaction();

		reaction.id				= cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
		reaction.plainMessage	= cursor.getString(cursor.getColumnIndex(Columns.KEY_PLAIN_MESSAGE));
		reaction.richMessage	= cursor.getString(cursor.getColumnIndex(Columns.KEY_RICH_MESSAGE));
		// live is kept as an integer, and only 1 reads back as true.
		reaction.live			= cursor.getInt(cursor.getColumnIndex(Columns.KEY_LIVE)) == 1;

		return reaction;
	}

	/**
	 * The reactions linked to the group.
	 */
	public static List<Reaction> getReactionsForGroupId(long groupId) {
		Database db = DatabaseFactory.getProximityDatabase();
		List<Reaction> reactions = new ArrayList<Reaction>();

		// Inner join through group_reaction, with groupId bound as an argument. A reaction linked
		// twice to the same group comes back twice.
		Cursor cursor = db.rawQuery("SELECT r.* FROM " + Columns.TABLE_NAME + " r JOIN " + GroupReaction.Columns.TABLE_NAME
				+ " g ON r." + Columns.KEY_ID + " = g." + GroupReaction.Columns.KEY_REACTION_ID
				+ " WHERE g." + GroupReaction.Columns.KEY_GROUP_ID + " = ?", new String[]{String.valueOf(groupId)});
		try {
			while (cursor.moveToNext()) {
				reactions.add(fromCursor(cursor));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return reactions;
	}

	@Override
	public JSONObject createReport(final Location location) {
		JSONObject report = new JSONObject();
		try {
			report.put(KEY_ID, this.id);
			report.put(KEY_DEVICE_ID, PreferencesFactory.getGlobalPreferences().getDeviceId());
			// triggerTime is kept in milliseconds and reported in whole seconds: 1500000 becomes
			// 1500.
			report.put(KEY_TIMESTAMP, this.triggerTime / 1000);
			// With no location, latitude, longitude and accuracy are all reported as 0.
			report.put(KEY_GEO_LAT, location == null ? 0 : location.getLatitude());
			report.put(KEY_GEO_LONG, location == null ? 0 : location.getLongitude());
			report.put(KEY_GEO_ACCURACY, location == null ? 0 : location.getAccuracy());
		} catch (JSONException e) {
			// A failing put is only logged. The keys after it are then missing from the report.
			e.printStackTrace();
		}
		return report;
	}

	@Override
	public ContentValues getAllDeviceContentValues() {
		ContentValues values = new ContentValues();

		values.put(Columns.KEY_ID,				id);
		values.put(Columns.KEY_PLAIN_MESSAGE,	plainMessage);
		values.put(Columns.KEY_RICH_MESSAGE,	richMessage);
		values.put(Columns.KEY_LIVE,			live);
		values.put(Columns.KEY_REMOVED,			isRemoved);

		return values;
	}

	@Override
	public ContentValues getJSONContentValues() {
		// JSON values and device values are identical for a reaction.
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
				Columns.KEY_ID				+ " INTEGER PRIMARY KEY," +
				Columns.KEY_PLAIN_MESSAGE	+ " TEXT," +
				Columns.KEY_RICH_MESSAGE	+ " TEXT," +
				Columns.KEY_LIVE			+ " INTEGER" +
				")";
	}
}
