package com.bridania.master.util;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * All "server time" values below are measured against this fixed zone, whatever the device
     * zone is.
     */
    public static final TimeZone SERVER_TIMEZONE = TimeZone.getTimeZone("America/Chicago");

    /**
     * Get the server time, that is, the time at the servers' location, auto-adjusted if user is in another time zone.
     * Always uses SERVER_TIMEZONE above (CST by default).  When using getServerTime() the time that is returned
     * will be in unix seconds, NOT milliseconds.
     */
    public static long getServerTime() {
        long userTime = getCurrentUserTime();
        long userToServerOffset = SERVER_TIMEZONE.getOffset(userTime * 1000) - TimeZone.getDefault().getOffset(userTime * 1000);

        // The offset is in milliseconds while the user time is in seconds, so it is divided by
        // 1000 first.
        return userTime - (userToServerOffset / 1000);
    }

    public static Calendar getCurrentCalendar() {
        Calendar mCalendar = Calendar.getInstance(SERVER_TIMEZONE, Locale.getDefault());
        mCalendar.setTime(getCurrentDate());
        return mCalendar;
    }

    public static Date getCurrentDate() {
        long currentTime = getServerTime();
        return new Date(currentTime * 1000);
    }

    /**
     * Return a UTC unix time (in seconds) of the current time,
     * offset for server time zone, not user time zone.
     */
    public static long getCurrentTime() {
        return getServerTime();
    }

    public static long getCurrentTimeMillis(){
        return getCurrentTime() * 1000;
    }

    public static long getCurrentUserTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Starts from server-shifted time and adds the gap between the festival zone and the device
     * zone, giving a seconds value whose wall clock reads as festival local time.
     */
    public static long getCurrentUserTimeAsFestivalTime() {
        long currentServerTime = TimeUtils.getServerTime();

        long currentUnixTime = System.currentTimeMillis() / 1000;
        long festUserOffset = TimeUtils.getFestivalOffset(currentUnixTime);
        long userTimeOffset = TimeUtils.getUserTimeZone().getOffset(currentUnixTime * 1000);
        long totalOffset = festUserOffset - userTimeOffset;

        long combinedMillis = currentServerTime * 1000 + totalOffset;
        long modifiedTime = combinedMillis / 1000;

        return modifiedTime;
    }

    /**
     * Removes the festival-to-server zone gap from a server-zone timestamp. The gap is computed
     * for the current moment rather than for the given time, so across a DST change it can be off
     * by an hour.
     */
    public static long getUTCFestivalTimeFromServerTime(long serverTime) {
        //get current server user offset
        long currentUnixTime = System.currentTimeMillis() / 1000;
        long festUserOffset = TimeUtils.getFestivalOffset(currentUnixTime);
        long serverUserOffset = TimeUtils.SERVER_TIMEZONE.getOffset(currentUnixTime * 1000);
        long totalOffset = festUserOffset - serverUserOffset;
        //modify the timestamp based on this offset
        long modifiedTime = (serverTime * 1000 - totalOffset);
        modifiedTime /= 1000;
        return modifiedTime;
    }

    /**
     * Returns the time zone the user is currently in.
     */
    public static TimeZone getUserTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Returns the festival zone's UTC offset in milliseconds, including DST, at the given epoch
     * second.
     */
    public static int getFestivalOffset(long timeSeconds) {
        TimeZone festTimezone = PreferencesFactory.getActiveAppPreferences().getFestTimezone();
        return festTimezone.getOffset(timeSeconds * 1000);
    }
}
