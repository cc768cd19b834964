/*
 * Holds the progress of one group, one row per group in group_status keyed by group_id: the rule
 * ids that have fired, the last reaction time, the start and finish times and the location
 * recorded at the start. getGroupStatusForGroupId loads it through fromCursor, and setLocation
 * records the start position. Writes go through the ProximityBaseModel helpers with
 * getAllDeviceContentValues and getIdKey. Group.createReport reads the times and start location
 * from it.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupStatus extends ProximityBaseModel {
	
	public static final class Columns {
		public static final String TABLE_NAME			= "group_status";
		public static final String KEY_GROUP_ID			= "group_id";
		public static final String KEY_FIRED_RULE_IDS	= "firedRuleIds";
		public static final String KEY_LAST_REACTION_TIME="lastReactionTime";
		public static final String KEY_START_TIME		= "startTime";
		public static final String KEY_FINISH_TIME		= "finishTime";
		public static final String KEY_START_GEO_LAT	= "startGeoLat";
		public static final String KEY_START_GEO_LON	= "startGeoLon";
		public static final String KEY_START_GEO_ACC	= "startGeoAcc";
		public static final String KEY_REMOVED			= "isRemoved";
	}
	
	public long			groupId;
	public boolean		isRemoved;
	
	public List<Long>	firedRuleIds;
	
	public long			lastReactionTime;
	
	/**
	 * Milliseconds; both stay -1 from the constructor until assigned.
	 */
	public long			startTime;
	public long			finishTime;
	
	public double		startLatitude;
	public double		startLongitude;
	public float		startAccuracy;
	
	/**
	 * Every construction path starts with an empty fired list and both times at -1; the id
	 * constructor runs this first and then sets groupId.
	 */
	public GroupStatus() {
		this.firedRuleIds = new ArrayList<Long>();
		this.startTime	= -1;
		this.finishTime	= -1;
	}
	
	public GroupStatus(final long groupId) {
		this();
		this.groupId = groupId;
	}
	
	/**
	 * Keeps the last row the loop reads, and since group_id is the primary key at most one
	 * matches. Returns null when no row matches or when reading throws, after printing the
	 * exception.
	 */
	public static GroupStatus getGroupStatusForGroupId(long groupId) {
		GroupStatus groupStatus = null;
		
		Database db = DatabaseFactory.getProximityDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_GROUP_ID + " = " + groupId);
		try {
			if (cursor.moveToFirst()) {
				do {
					groupStatus = GroupStatus.fromCursor(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			//Something went wrong
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return groupStatus;
	}
	
	/**
	 * Reads the current cursor row; isRemoved is not a column and stays false, and a null or empty
	 * firedRuleIds column gives an empty list.
	 */
	public static GroupStatus fromCursor(final Cursor cursor) {
		if (cursor == null) return null;
		
		GroupStatus groupStatus = new GroupStatus();
		
		groupStatus.groupId				= cursor.getLong (cursor.getColumnIndex(Columns.KEY_GROUP_ID));
		
		String temp						= cursor.getString(cursor.getColumnIndex(Columns.KEY_FIRED_RULE_IDS));
		groupStatus.firedRuleIds		= ProximityBaseModel.fromCommaList(temp);
		
		groupStatus.lastReactionTime	= cursor.getLong  (cursor.getColumnIndex(Columns.KEY_LAST_REACTION_TIME));
		
		groupStatus.startTime			= cursor.getLong  (cursor.getColumnIndex(Columns.KEY_START_TIME));
		groupStatus.finishTime			= cursor.getLong  (cursor.getColumnIndex(Columns.KEY_FINISH_TIME));
		
		groupStatus.startLatitude		= cursor.getDouble(cursor.getColumnIndex(Columns.KEY_START_GEO_LAT));
		groupStatus.startLongitude		= cursor.getDouble(cursor.getColumnIndex(Columns.KEY_START_GEO_LON));
		groupStatus.startAccuracy		= cursor.getFloat (cursor.getColumnIndex(Columns.KEY_START_GEO_ACC));
		
		return groupStatus;
	}
	
	@Override
	public ContentValues getAllDeviceContentValues() {
		ContentValues values = new ContentValues();
		
		values.put(Columns.KEY_GROUP_ID,			this.groupId);
		// isRemoved is added although the table has no such column;
		// ProximityBaseModel.createOrUpdate reads it unconditionally, removes it and uses it to
		// choose between delete and write, so it must be present.
		values.put(Columns.KEY_REMOVED, this.isRemoved);
		// A null list is stored as SQL NULL and an empty list as an empty string; fromCursor reads
		// both back as an empty list.
		String firedRuleIds = null;
		if (this.firedRuleIds != null) {
			firedRuleIds = ProximityBaseModel.toCommaList(this.firedRuleIds);
		}
		values.put(Columns.KEY_FIRED_RULE_IDS,		firedRuleIds );
		values.put(Columns.KEY_LAST_REACTION_TIME,	this.lastReactionTime);
		values.put(Columns.KEY_START_TIME,			this.startTime);
		values.put(Columns.KEY_FINISH_TIME,			this.finishTime);
		values.put(Columns.KEY_START_GEO_LAT,		this.startLatitude);
		values.put(Columns.KEY_START_GEO_LON,		this.startLongitude);
		values.put(Columns.KEY_START_GEO_ACC,		this.startAccuracy);

		return values;
	}
	
	@Override
	public ContentValues getJSONContentValues() {
		return getAllDeviceContentValues();
	}
	
	/**
	 * A null location keeps the previous start coordinates.
	 */
	public void setLocation(Location location) {
		if (location == null) return;
		
		this.startLatitude	= location.getLatitude();
		this.startLongitude	= location.getLongitude();
		this.startAccuracy	= location.getAccuracy();
	}

	/**
	 * Returns null; group reports are built by Group.createReport.
	 */
	@Override
	public JSONObject createReport(Location location) {
		return null;
	}

	@Override
	public String getIdKey() {
		return Columns.KEY_GROUP_ID;
	}

	@Override
	public String getTableName() {
		return Columns.TABLE_NAME;
	}
	
	/**
	 * group_id is the primary key, matching getIdKey, and there is no isRemoved column.
	 */
	public static String getSqlCreateString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(");
		builder.append(Columns.KEY_GROUP_ID				+ " INTEGER PRIMARY KEY,");
		builder.append(Columns.KEY_FIRED_RULE_IDS		+ " TEXT,");
		builder.append(Columns.KEY_LAST_REACTION_TIME	+ " INTEGER,");
		builder.append(Columns.KEY_START_TIME			+ " INTEGER,");
		builder.append(Columns.KEY_FINISH_TIME			+ " INTEGER,");
		builder.append(Columns.KEY_START_GEO_LAT		+ " DOUBLE,");
		builder.append(Columns.KEY_START_GEO_LON		+ " DOUBLE,");
		builder.append(Columns.KEY_START_GEO_ACC		+ " REAL");
		builder.append(")");
		
		return builder.toString();
	}
}
