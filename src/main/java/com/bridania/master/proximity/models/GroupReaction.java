package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

/**
 * Link row joining a group to a reaction in the group_reaction table.
 */
public class GroupReaction {
	
	public static final class Columns {
		public static final String TABLE_NAME = "group_reaction";
		public static final String KEY_ID ="id";
		public static final String KEY_GROUP_ID ="group_id";
		public static final String KEY_REACTION_ID ="reaction_id";
	}

	public long id;
	public long groupId;
	public long reactionId;


	public static int groupReactionObjectCount = 0;
	
	public GroupReaction() {
		incrementObjectCountAndPrint();
	}
	
	/**
	 * Deletes all GroupReaction rows stored in the database, leaving an empty table.
	 */
	public static void deleteTable() {
		Database db	= DatabaseFactory.getProximityDatabase();
		db.delete(Columns.TABLE_NAME, null);
	}
	
	/**
	 * Provides a string that can be passed into a rawQuery to create the GroupReaction table in the database.
	 * @return a string containing the SQL create string, used to build the appropiate GroupReaction table.
	 */
	public static String getSqlCreateString() {
		return 	"CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +
				Columns.KEY_ID			+ " INTEGER PRIMARY KEY," +
				Columns.KEY_GROUP_ID		+ " INTEGER," +
				Columns.KEY_REACTION_ID	+ " INTEGER" +
				")";
	}
	
	/**
	 * Increments the count of created GroupReaction objects and prints logs.
	 */
	public static void incrementObjectCountAndPrint() {
		groupReactionObjectCount++;
		printLogs();
	}
	
	/**
	 * Prints logs of how many GroupReaction objects have been created.
	 */
	public static void printLogs() {
		new StringBuilder("Created new GroupReaction object. Total count = ").append(groupReactionObjectCount).toString();
	}

	/**
	 * The id is left out, so SQLite assigns it; calling this twice with the same pair stores two
	 * rows.
	 */
	public static void storeGroupReaction(long reactionId, long groupId) {
		final Database database = DatabaseFactory.getProximityDatabase();
		final ContentValues values = new ContentValues();

		values.put(Columns.KEY_GROUP_ID, groupId);
		values.put(Columns.KEY_REACTION_ID, reactionId);

		database.insert(Columns.TABLE_NAME, values);
	}

}
