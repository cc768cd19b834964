/*
 * Creates the rule_group link table and inserts one link row per call. Nothing here checks for an
 * existing pair. Calling storeRuleGroup twice with the same ids stores two rows with different
 * ids.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

/**
 * Link row joining a group to a rule in the rule_group table.
 */
public class RuleGroup {

	public static final class Columns {
		public static final String TABLE_NAME = "rule_group";
		public static final String KEY_ID = "id";
		public static final String KEY_GROUP_ID = "group_id";
		public static final String KEY_RULE_ID = "rule_id";
	}

	public static String getSqlCreateString() {
		return "CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +
				Columns.KEY_ID + " INTEGER PRIMARY KEY," +
				Columns.KEY_GROUP_ID + " INTEGER," +
				Columns.KEY_RULE_ID + " INTEGER" +
				")";
	}

	/**
	 * The id is left out, so SQLite assigns it.
	 */
	public static void storeRuleGroup(long groupId, long ruleId) {
		final Database database = DatabaseFactory.getProximityDatabase();
		final ContentValues values = new ContentValues();

		values.put(Columns.KEY_GROUP_ID, groupId);
		values.put(Columns.KEY_RULE_ID, ruleId);

		// group_id and rule_id are stored as given, with no check that the group or rule exists.
		database.insert(Columns.TABLE_NAME, values);
	}
}
