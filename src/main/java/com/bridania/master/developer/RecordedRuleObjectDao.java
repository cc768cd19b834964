/*
 * Writes and reads rule firings in a table of the proximity database. Every access goes through
 * database(), which creates the table if it is missing, because ProximityDatabase.onCreate doesn't
 * make it. record stores one row per call, stamped with the current time. getAll reads every row
 * back into RecordedRuleObject instances.
 */
package com.bridania.master.developer;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.proximity.models.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded rule firings, in the proximity database's recorded_rules table (made on first use).
 */
public class RecordedRuleObjectDao {

    public static final String TABLE_NAME = "recorded_rules";

    /**
     * Records that the rule fired now, on entering (enter) or leaving its place.
     */
    public static void record(Rule rule, boolean enter) {
        ContentValues values = new ContentValues();
        values.put("rule_id", rule.id);
        values.put("rule_name", rule.name);
        // A rule without a type stores null, which getAll reads back as a null mRuleType.
        values.put("rule_type", rule.type == null ? null : rule.type.name());
        // Stored as 1 or 0; getAll treats only 1 as enter.
        values.put("enter", enter ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        values.put("rssi", rule.rssi);
        database().insert(TABLE_NAME, values);
    }

    /**
     * Every recorded firing, newest first.
     */
    public static List<RecordedRuleObject> getAll() {
        List<RecordedRuleObject> rules = new ArrayList<>();
        // The id tie-break keeps two firings in the same millisecond newest first, since the
        // autoincrement id grows with each insert.
        Cursor cursor = database().rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY time DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                RecordedRuleObject rule = new RecordedRuleObject();
                rule.mRuleId = cursor.getLong(cursor.getColumnIndexOrThrow("rule_id"));
                rule.mRuleName = cursor.getString(cursor.getColumnIndexOrThrow("rule_name"));
                rule.mRuleType = cursor.getString(cursor.getColumnIndexOrThrow("rule_type"));
                rule.mEnter = cursor.getInt(cursor.getColumnIndexOrThrow("enter")) == 1;
                rule.mTime = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                rule.mRssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
                rules.add(rule);
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            cursor.close();
        }
        return rules;
    }

    public static Database database() {
        Database db = DatabaseFactory.getProximityDatabase();
        // Runs on every call; IF NOT EXISTS makes every call after the first a no-op.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, rule_id INTEGER,"
                + " rule_name TEXT, rule_type TEXT, enter INTEGER, time INTEGER, rssi INTEGER)");
        return db;
    }
}
