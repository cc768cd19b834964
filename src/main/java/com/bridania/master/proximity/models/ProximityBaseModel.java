/*
 * Base for models stored in the proximity database, with subclasses supplying the table name, key
 * column and content values. The static createOrUpdate helpers turn a model's values into an
 * insert, update or delete, depending on whether a row with that key exists and on the isRemoved
 * flag. It also holds the shared JSON report keys, a seconds-to-milliseconds reader and conversion
 * between id lists and comma-separated text.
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
import org.sqlite.database.sqlite.SQLiteException;

public abstract class ProximityBaseModel {
	public static final String KEY_TIMESTAMP			= "timestamp";
	public static final String KEY_GEO_LAT			= "geoLat";
	public static final String KEY_GEO_LONG			= "geoLon";
	public static final String KEY_GEO_ACCURACY		= "geoAccuracy";
	public static final String KEY_START				= "start";
	public static final String KEY_FINISH			= "finish";
	public static final String KEY_ID					= "id";
	public static final String KEY_USER_ID				= "userId";
	public static final String KEY_DEVICE_ID			= "deviceId";
	public static final String KEY_THIRD_PARTY_ID	= "thirdPartyID";
	public static final String KEY_RSSI				= "rssi";

	public abstract JSONObject createReport(final Location location);
	public abstract ContentValues getAllDeviceContentValues();
	public abstract ContentValues getJSONContentValues();
	public abstract String getIdKey();
	public abstract String getTableName();

	/**
	 * Same as createOrUpdate but writes getJSONContentValues; Group and GroupStatus return the
	 * same values from both.
	 */
	public static void createOrUpdateFromJSON(ProximityBaseModel object) {
		final Database database = DatabaseFactory.getProximityDatabase();
		ProximityBaseModel.createOrUpdate(database, object.getTableName(), object.getIdKey(), object.getJSONContentValues());
	}
	
	public static void createOrUpdate(ProximityBaseModel object) {
		final Database database = DatabaseFactory.getProximityDatabase();
		ProximityBaseModel.createOrUpdate(database, object.getTableName(), object.getIdKey(), object.getAllDeviceContentValues());
	}

	public static void deleteTable(ProximityBaseModel object) {
		final Database database = DatabaseFactory.getProximityDatabase();
		database.delete(object.getTableName(), null);
	}
	
	/**
	 * Expects an isRemoved entry in values, since getAsBoolean returns null without one and
	 * unboxing throws. The entry is removed from the caller's ContentValues so it is never written
	 * as a column. An existing removed row is deleted, an existing row is updated, an absent row
	 * is inserted, and an absent row marked removed does nothing.
	 */
	public static void createOrUpdate(final Database database, final String tableName, final String primaryKey, final ContentValues  values) {
		
		boolean isRemoved = values.getAsBoolean("isRemoved");
		values.remove("isRemoved");
		long id = 0;
		try {
			// A missing key makes unboxing throw; the exception is printed and id stays 0, so the
			// lookup uses 0.
			id = values.getAsLong(primaryKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String whereClause = primaryKey + "= ?";
		
		boolean exists = false;
		
		Cursor cursor = database.rawQuery(
											"SELECT * FROM " + tableName + " WHERE " + whereClause,
											new String[]{String.valueOf(id)}
											);
		
		try {
			exists = cursor.moveToFirst();
		} catch (SQLiteException e) {
			exists = false;
		} finally {
			cursor.close();
		}
		
		if (exists) {
			if (isRemoved) {
				database.delete(tableName, whereClause , new String[] { String.valueOf(id) });
			} else {
				database.update(tableName, values, primaryKey + "=" + id);
			}
		} else if (!isRemoved) {
			database.insert(tableName, values);
		}
	}

	/**
	 * Reads seconds and returns milliseconds: 120 becomes 120000. A value equal to fallback,
	 * whether missing or actually sent, is returned unscaled.
	 */
	public static long optTimestampInSecStoreInMillis(final JSONObject jsonObj, final String key, final long fallback) {
		long fetchedValue = jsonObj.optLong(key, fallback);
		
		//Data in JSON is fetched in seconds
		if (fetchedValue != fallback) fetchedValue *= 1000;
		
		return fetchedValue;
	}
	
	/**
	 * Joins with commas and no spaces: [3, 5, 8] gives "3,5,8" and an empty list gives an empty
	 * string.
	 */
	public static String toCommaList(final List<Long> list) {
		StringBuilder builder = new StringBuilder();
		
		for (int i=0; i<list.size(); i++) {
			builder.append(list.get(i));
			if (i+1 < list.size()) builder.append(',');
		}
		return builder.toString();
	}
	
	/**
	 * Inverse of toCommaList: "3,5,8" gives [3, 5, 8], and null or an empty string gives an empty
	 * list. Each part goes to Long.valueOf, so a space or non-number throws NumberFormatException.
	 */
	public static List<Long> fromCommaList(final String commaList) {
		List<Long> longList = new ArrayList<Long>();
			if(commaList!=null && (!"".equalsIgnoreCase(commaList))) {
			String[] array = commaList.split(",");
			for (String s : array)
				longList.add(Long.valueOf(s));
		}
		return longList;
	}
	
}
