/*
 * Decides whether the festival has begun by comparing the user's current time, converted to
 * festival time, with the earliest event start in the app database.
 */
package com.bridania.master.discover;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.TimeUtils;

/**
 * Now & next helpers.
 */
public class NowAndNextUtils {

    /**
     * True while the current festival time is before the first event starts. Without events the
     * festival has no start, so it is not before it.
     */
    public static boolean isCurrentTimePreFestival() {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT MIN(StartTime) FROM Events");
        try {
            // MIN over an empty table still returns one row, holding NULL, so isNull is what
            // covers the no-events case; moveToFirst alone would pass.
            return cursor.moveToFirst() && !cursor.isNull(0)
                    && TimeUtils.getCurrentUserTimeAsFestivalTime() < cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
