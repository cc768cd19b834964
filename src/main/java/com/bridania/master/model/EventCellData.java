/*
 * Holds one row of an event list query, read by column name from a cursor over SELECT_COLUMNS.
 * That string ends with the joins, so WHERE and ORDER BY clauses can be appended after it. The
 * constructor copies every column once and turns 0/1 integers into booleans. The getters only
 * return those copies, so the object does not follow later changes to the database.
 */
package com.bridania.master.model;

import android.database.Cursor;

/**
 * The data of one event row in the event lists: the event's own columns plus its artist's image
 * and like count and its stage's name, read in one query by ModelQueries.
 */
public class EventCellData {

    /**
     * Columns of an event list query. Events is joined to Artists and Stages with LEFT JOIN, so
     * an event without artist or stage still gives a row.
     */
    static final String SELECT_COLUMNS = "SELECT Events.EventId, Events.EventTitle, Events.StartTime, Events.ArtistId," +
            " Events.Scheduled, Events.IsFeatured, Events.TicketsAvailable, Events.TicketingUrl, Events.IsPaidEvent," +
            " Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.RegistrationUrl," +
            " Events.TicketStatus, Artists.ListViewImage AS Image, Artists.Likes AS ArtistLikes, Stages.StageName AS StageName" +
            " FROM Events" +
            " LEFT JOIN Artists ON Artists.ArtistId = Events.ArtistId" +
            " LEFT JOIN Stages ON Stages.StageId = Events.StageId";

    public long mEventId;
    public String mEventTitle;
    /**
     * Epoch seconds, on the same clock as the ScheduleDay bounds.
     */
    public long mStartTime;
    public long mArtistId;
    /**
     * Filled from the Events.Scheduled column.
     */
    public long mScheduledCount;
    public boolean mIsFeatured;
    public double mTicketsAvailable;
    public String mTicketingUrl;
    public boolean mIsPaidEvent;
    public String mCommonBottomUrl;
    public String mCommonButtonText;
    public String mCommonButtonColor;
    public String mRegistrationUrl;
    public String mTicketStatus;
    public String mImageUrl;
    /**
     * A boxed type, but the constructor fills it from the primitive getLong, so it is never null
     * after construction.
     */
    public Long mArtistLikes;
    public String mStageName;

    /**
     * Reads the current row of a cursor over SELECT_COLUMNS.
     */
    EventCellData(Cursor cursor) {
        // Every name passed to getColumnIndex must be a result column of SELECT_COLUMNS. The
        // aliased ones (Image, ArtistLikes, StageName) use their AS names, not the Artists or
        // Stages column names.
        mEventId = cursor.getLong(cursor.getColumnIndex("EventId"));
        mEventTitle = cursor.getString(cursor.getColumnIndex("EventTitle"));
        mStartTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
        mArtistId = cursor.getLong(cursor.getColumnIndex("ArtistId"));
        mScheduledCount = cursor.getLong(cursor.getColumnIndex("Scheduled"));
        // Only the value 1 counts as true; 0 or any other number gives false.
        mIsFeatured = cursor.getInt(cursor.getColumnIndex("IsFeatured")) == 1;
        // Read as a double, so a fractional TicketsAvailable value is kept.
        mTicketsAvailable = cursor.getDouble(cursor.getColumnIndex("TicketsAvailable"));
        mTicketingUrl = cursor.getString(cursor.getColumnIndex("TicketingUrl"));
        mIsPaidEvent = cursor.getInt(cursor.getColumnIndex("IsPaidEvent")) == 1;
        // The CommonUrl column is stored in mCommonBottomUrl and returned by getCommonBottomUrl.
        mCommonBottomUrl = cursor.getString(cursor.getColumnIndex("CommonUrl"));
        mCommonButtonText = cursor.getString(cursor.getColumnIndex("CommonUrlButtonText"));
        mCommonButtonColor = cursor.getString(cursor.getColumnIndex("CommonUrlButtonColor"));
        mRegistrationUrl = cursor.getString(cursor.getColumnIndex("RegistrationUrl"));
        mTicketStatus = cursor.getString(cursor.getColumnIndex("TicketStatus"));
        mImageUrl = cursor.getString(cursor.getColumnIndex("Image"));
        mArtistLikes = cursor.getLong(cursor.getColumnIndex("ArtistLikes"));
        mStageName = cursor.getString(cursor.getColumnIndex("StageName"));
    }

    public long getEventId() {
        return mEventId;
    }

    public String getEventTitle() {
        return mEventTitle;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getArtistId() {
        return mArtistId;
    }

    /**
     * How many users have the event on their schedule, as last synced from the server.
     */
    public long getScheduledCount() {
        return mScheduledCount;
    }

    public boolean isFeatured() {
        return mIsFeatured;
    }

    public double getTicketsAvailable() {
        return mTicketsAvailable;
    }

    public String getTicketingUrl() {
        return mTicketingUrl;
    }

    public boolean isPaidEvent() {
        return mIsPaidEvent;
    }

    public String getCommonBottomUrl() {
        return mCommonBottomUrl;
    }

    public String getCommonButtonText() {
        return mCommonButtonText;
    }

    public String getCommonButtonColor() {
        return mCommonButtonColor;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public String getTicketStatus() {
        return mTicketStatus;
    }

    /**
     * The artist's list image; null when the event has no artist.
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    public Long getArtistLikes() {
        return mArtistLikes;
    }

    /**
     * Null when the event has no stage.
     */
    public String getStageName() {
        return mStageName;
    }
}
