/*
 * Represents a named group of proximity rules, stored as a row of the groups table with its rule
 * ids kept as comma-separated text. Groups come from server JSON through fromJson, which also
 * records each rule link in the rule_group table via RuleGroup. They also come from database rows
 * through fromCursor, retrieveAll and getGroupsWithRuleId. Writes go through the
 * ProximityBaseModel helpers using getAllDeviceContentValues, getIdKey and getTableName.
 * createReport combines the group's stored GroupStatus with a current location into a start and
 * finish report.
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
import org.sqlite.database.sqlite.SQLiteException;

public class Group extends ProximityBaseModel {

	public static final class Columns {
		public static final String TABLE_NAME = "groups";
		public static final String KEY_ID = "id";
		public static final String KEY_NAME = "name";
		public static final String KEY_MODE = "mode";
		public static final String KEY_INTERVAL = "interval";
		public static final String KEY_RULE_IDS = "ruleIds";
		/**
		 * isRemoved is not a column in getSqlCreateString; it travels in the content values only
		 * so ProximityBaseModel.createOrUpdate can take it out and delete the row instead of
		 * writing it.
		 */
		public static final String KEY_REMOVED = "isRemoved";
	}
	
	
	public long id;
	public String name;
	public Mode mode;
	/**
	 * Milliseconds: fromJson multiplies the server's seconds by 1000.
	 */
	public long interval;
	public List<Long> ruleIds;
	public boolean isRemoved;
	
	public static int groupObjectCount = 0;
	
	public Group() {
		incrementObjectCountAndPrint();
	}
	
	/**
	 * Reads the row the cursor is already positioned on. isRemoved is not read and stays false,
	 * and a null or empty ruleIds column gives an empty list.
	 */
	public static Group fromCursor(final Cursor cursor) {
		if (cursor == null) return null;
		
		Group group = new Group();
		
		group.id		= cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
		group.name		= cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
		group.mode		= Mode.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE)));
		group.interval	= cursor.getLong(cursor.getColumnIndex(Columns.KEY_INTERVAL));
		
		String temp = cursor.getString(cursor.getColumnIndex(Columns.KEY_RULE_IDS));
		group.ruleIds = fromCommaList(temp);
		
		return group;
	}
	
	/**
	 * Fills the given group in place and returns it; with null JSON it returns null and leaves the
	 * group untouched. Missing fields fall back to id -1, name Unknown and Mode.unknown.
	 */
	public static Group fromJson(Group group, JSONObject jsonObj) {
		if (jsonObj == null) return null;
		
		group.id		= jsonObj.optLong(Columns.KEY_ID, -1);
		group.name		= jsonObj.optString(Columns.KEY_NAME, "Unknown");
		group.mode		= Mode.fromString(jsonObj.optString(Columns.KEY_MODE));
		// Seconds to milliseconds: 30 becomes 30000. The product is computed as an int before
		// widening, so values above Integer.MAX_VALUE / 1000 wrap.
		group.interval	= jsonObj.optInt(Columns.KEY_INTERVAL) * 1000;
		
		// group.id is assigned above, so every RuleGroup link written in the loop carries this
		// group's id, or -1 when the JSON has none; an absent or empty array leaves an empty list,
		// not null.
		List<Long> ruleIds = new ArrayList<Long>();
		JSONArray array = jsonObj.optJSONArray(Columns.KEY_RULE_IDS);
		if (array != null && array.length() > 0) {
			for (int i=0; i<array.length(); i++) {
				// An entry that is not a number falls back to 1; only an explicit -1 is skipped.
				long id = array.optLong(i, 1);
				if (id == -1) continue;
				
				// Appending keeps the order of the entries that were not skipped.
				ruleIds.add(id);
				
				//Create a rule group here since we're here
				RuleGroup.storeRuleGroup(group.id, id);
			}
		}
		group.ruleIds = ruleIds;
		group.isRemoved = jsonObj.optBoolean(Columns.KEY_REMOVED, false);
		
		return group;
	}

	/**
	 * Looks up group ids for the rule in the rule_group link table, then loads each group with its
	 * own query on the groups table. A link whose group row is missing is skipped; any exception
	 * is printed and the groups gathered so far are returned.
	 */
	public static List<Group> getGroupsWithRuleId(long ruleId) {
		List<Group> groups = new ArrayList<Group>();
		Database db	= DatabaseFactory.getProximityDatabase();
		
		Cursor cursor = db.rawQuery("SELECT group_id FROM rule_group WHERE rule_id = " + ruleId);
		try {
			if (cursor.moveToFirst()) {
				do {
					Cursor groupCursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = "
							+ cursor.getLong(cursor.getColumnIndex("group_id")));
					try {
						if (groupCursor.moveToFirst()) {
							Group group = fromCursor(groupCursor);
							if (group != null) {
								groups.add(group);
							}
						}
					} finally {
						groupCursor.close();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return groups;
	}

	/**
	 * An empty table gives an empty list. An SQLiteException stops the scan and returns the groups
	 * read so far.
	 */
	public static List<Group> retrieveAll() {
		Database db	= DatabaseFactory.getProximityDatabase();
		List<Group> groups = new ArrayList<Group>();
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME);
		try {
			if (cursor.moveToFirst()) { 
				do {
					Group group = fromCursor(cursor);
					groups.add(group);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			//Something went wrong
		} finally {
			cursor.close();
		}
		return groups;
	}
	
	/**
	 * Needs a group_status row for this id: getGroupStatusForGroupId returns null otherwise, and
	 * the dereference below throws outside the JSONException catch.
	 */
	@Override
	public JSONObject createReport(final Location location) {
		JSONObject report = new JSONObject();
		try {
			report.put(KEY_ID, this.id);
			report.put(KEY_DEVICE_ID, PreferencesFactory.getGlobalPreferences().getDeviceId());

			JSONObject start = new JSONObject();
			JSONObject finish = new JSONObject();
			GroupStatus groupStatus = GroupStatus.getGroupStatusForGroupId(this.id);
			// Stored times are milliseconds and the report uses seconds; integer division turns
			// 1500 into 1 and the unset value -1 into 0.
			start.put(KEY_TIMESTAMP, groupStatus.startTime / 1000);
			finish.put(KEY_TIMESTAMP, groupStatus.finishTime / 1000);
		
			// In OR mode start and finish both use the current location; in any other mode the
			// start comes from the location saved in the group status.
			if (this.mode == Mode.or) {
				putLocation(start, location);
				putLocation(finish, location);
			} else {
				putLatLonAccuracy(start, groupStatus.startLatitude, groupStatus.startLongitude, groupStatus.startAccuracy);
				putLocation(finish, location);
			}
		
			report.put(KEY_START, start);
			report.put(KEY_FINISH, finish);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return report;
	}
	
	public final void putLocation(JSONObject json, Location location) {
		// A null location writes 0 for latitude, longitude and accuracy rather than omitting the
		// keys.
		if (location == null) {
			putLatLonAccuracy(json, 0, 0, 0);
		} else {
			putLatLonAccuracy(json, location.getLatitude(), location.getLongitude(), location.getAccuracy());
		}
	}
	
	public final void putLatLonAccuracy(JSONObject json, double lat, double lng, float accuracy) {
		try {
			json.put(KEY_GEO_LAT, lat);
			json.put(KEY_GEO_LONG, lng);
			json.put(KEY_GEO_ACCURACY, accuracy);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Equality is by id against another Group, a Long or a numeric String, so a group with id 5
	 * equals 5L and "5". A non-numeric String or any other type falls back to Object.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Group) {
			return this.id == ((Group) o).id;
		} else if (o instanceof Long) {
			return this.id == ((Long) o).longValue();
		} else if (o instanceof String) {
			try {
				return this.id == Long.valueOf((String)o);
			} catch (Exception e) {}
		}
		
		return super.equals(o);
	}
	
	public static String getSqlCreateString() {
		return"CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +
				Columns.KEY_ID			+ " INTEGER PRIMARY KEY," +
				Columns.KEY_NAME		+ " TEXT," +
				Columns.KEY_MODE		+ " TEXT," +
				Columns.KEY_INTERVAL	+ " INTEGER," +
				Columns.KEY_RULE_IDS	+ " TEXT" +
				")";
	}
	
	public static void incrementObjectCountAndPrint() {
		groupObjectCount++;
		printLogs();
	}
	
	public static void printLogs() {
		new StringBuilder("Created new GROUP object. Total count = ").append(groupObjectCount).toString();
	}

	/**
	 * mode and ruleIds must be non-null because mode.label and toCommaList dereference them;
	 * fromCursor and fromJson meet this, since Mode.fromString returns unknown rather than null
	 * and both set a list.
	 */
	@Override
	public ContentValues getAllDeviceContentValues() {
		ContentValues values = new ContentValues();

		values.put(Columns.KEY_ID,			id);
		values.put(Columns.KEY_NAME,		name);
		values.put(Columns.KEY_MODE,		mode.label);
		values.put(Columns.KEY_INTERVAL,	interval);
		values.put(Columns.KEY_RULE_IDS,	toCommaList(ruleIds));
		values.put(Columns.KEY_REMOVED, 	isRemoved);
		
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

	public static enum Mode {
		and("AND"),
		or("OR"),
		sequence("SEQ"),
		unknown("NULL");
		
		public String label;
		
		Mode(String label) {this.label = label;}
		
		/**
		 * Matching ignores case, so "or" and "OR" both give or; null or an unmatched label gives
		 * unknown.
		 */
		public static Mode fromString(String label) {
			Mode mode = Mode.unknown;
			
			if (label != null) {
				for (Mode m : Mode.values()) {
					if (label.equalsIgnoreCase(m.label)) {
						return m;
					}
				}
			}
			
			return mode;
		}
	}
	
	/**
	 * With ruleIds [4, 7, 9], index 1 and ruleId 7 give true; an index out of range or a null list
	 * is caught and gives false.
	 */
	public boolean ruleIsNextRule(long ruleId, int groupsIteratorIndex) {
		try {
			return (this.ruleIds.get(groupsIteratorIndex) == ruleId) ? true : false;
		} catch (Exception e) {}
		return false;
	}
}
