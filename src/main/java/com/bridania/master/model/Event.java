/*
 * Holds one event's data and moves it between a Parcel, a JSON string and a row of the Events
 * table. The nested EventLoader owns that table: its create statement, the column names each
 * reader uses, and queries for waitlist state, participating artists and the discover lists. A row
 * becomes an Event through LOADER.loadModel, and an Event becomes a row through getContentValues.
 * Schedule and waitlist answers come from live lookups in ScheduledEvent and the Events table, not
 * from the copied fields. The column names in getContentValues, loadModel and getSqlCreateString
 * have to stay in step, and the parcel reader and writer must keep one field order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements four interfaces. The discover and profile methods map onto the title, artist image
 * and show info, and the social link getters return null.
 */
public class Event extends Model implements DiscoverModel, Parcelable, ProfileModel, FestModel{

    public static final String TAG = Event.class.getSimpleName();
    
    /**
     * Single shared loader. Its constructor is private, so this is the only instance, and instance
     * methods such as isWaitlisted and getTableName delegate to it.
     */
    public static final EventLoader LOADER = new EventLoader();
    
    /**
     * Column and JSON key names used by the JSON constructor, getContentValues and loadModel. The
     * title is the exception: it is read from JSON as Title but stored in the EventTitle column.
     */
    public static final String EVENT_ID = "EventId";
    public static final String EVENT_TYPE_ID = "EventTypeId";
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    public static final String ARTIST_ID = "ArtistId";
    public static final String TITLE = "Title";
    public static final String IS_MULTI_ARTIST = "IsMultiArtist";
    public static final String STAGE_ID = "StageId";
    public static final String CATEGORY_IDS = "CategoryIds";
    public static final String NUMBER_OF_REVIEWS = "NumberOfReviews";
    public static final String TICKETS_AVAILABLE = "TicketsAvailable";
    public static final String EVENT_CAPACITY = "EventCapacity";
    public static final String COMMON_URL = "CommonUrl";
    public static final String COMMON_BUTTON_TEXT = "CommonUrlButtonText";
    public static final String COMMON_BUTTON_COLOR = "CommonUrlButtonColor";
    public static final String SHOW_INFO = "ShowInfo";
    public static final String TICKET_STATUS = "TicketStatus";
    public static final String AVERAGE_RATING = "AverageRating";
    public static final String IS_FEATURED = "IsFeatured";
    public static final String BIG_IMAGE_URL = "BigImageUrl";
    public static final String SCHEDULED = "Scheduled";
    public static final String TICKETING_URL = "TicketingUrl";
    public static final String ALERT_MESSAGE = "AlertMessage";
    public static final String IS_PAID_EVENT = "IsPaidEvent";
    public static final String REGISTRATION_URL = "RegistrationUrl";
    public static final String DOOR_DATE = "DoorDate";

    /**
     * Many KEY_ constants repeat a value above. For example, KEY_IS_FEATURED and IS_FEATURED are
     * both IsFeatured, so either name refers to the same column or key.
     */
    public static final String KEY_ALERT_MESSAGE = "AlertMessage";
    public static final String KEY_VENUE_CITY = "venueCity";
    public static final String KEY_VENUE_ZIP = "venueZip";
    public static final String KEY_VENUE_STATE = "venueState";
    public static final String KEY_VENUE_ADDRESS = "venueAddress";
    public static final String KEY_VENUE_NAME = "venueName";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_IS_PAID_EVENT = "IsPaidEvent";
    public static final String KEY_AVG_RATING = "AverageRating";
    public static final String KEY_NUM_REVIEWS = "NumberOfReviews";
    public static final String KEY_SHOW_INFO = "ShowInfo";
    public static final String KEY_CATEGORY_IDS = "CategoryIds";
    public static final String KEY_DOOR_DATE = "DoorDate";
    public static final String KEY_EVENT_CAPACITY = "EventCapacity";
    public static final String KEY_TICKETS_AVAILABLE = "TicketsAvailable";
    public static final String KEY_TICKET_STATUS = "TicketStatus";
    public static final String KEY_UTC_START = "AbsoluteStartTime";
    public static final String KEY_UTC_END = "AbsoluteEndTime";
    public static final String KEY_SCHEDULING_EVENT_ID = "SchedulingServiceEventId";
    public static final String KEY_REGISTRATION_URL = "RegistrationUrl";
    public static final String KEY_COMMON_URL = "CommonUrl";
    public static final String KEY_COMMON_BUTTON_TEXT = "CommonUrlButtonText";
    public static final String KEY_COMMON_BUTTON_COLOR = "CommonUrlButtonColor";
    public static final String KEY_WAITLISTED = "Waitlisted";

    /**
     * Returned by getFeaturedSortOrder. None of the parcel, JSON or cursor readers in this class
     * assign it, so it stays 0 unless set from outside.
     */
    public int mFeaturedSortOrder;
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later value. Booleans travel as ints,
     * with 1 meaning true. mUTCStartTime, mUTCEndTime and mFeaturedSortOrder are not in the
     * stream, so they are 0 on an Event rebuilt here.
     */
    public Event(Parcel in) {
        mId = in.readLong();
        mEventTypeId = in.readLong();
        mStageId = in.readLong();
        mArtistId = in.readLong();
        mArtistBigImage = in.readString();
        mTitle = in.readString();
        mShowInfo = in.readString();
        mStart = in.readLong();
        mEnd = in.readLong();
        mScheduled = in.readLong();
        mScheduledTime = in.readLong();
        mIsMulti = in.readInt() == 1 ? true : false;
        mTicketingUrl = in.readString();
        mAlertMessage = in.readString();
        mIsFeatured = in.readInt() == 1;
        mTicketStatus = in.readString();
        mIsPaidEvent = in.readInt() == 1;
        mNumReviews = in.readInt();
        mAvgRating = in.readDouble();
        mDoorDate = in.readLong();
        mVenueName = in.readString();
        mVenueAddress = in.readString();
        mVenueCity = in.readString();
        mVenueState = in.readString();
        mVenueZip = in.readString();
        mEventCapacity = in.readDouble();
        mTicketsAvailable = in.readDouble();
        mIsWaitlisted = in.readInt() == 1;
        mSchedulingServiceEventId = in.readLong();
        mRegistrationUrl = in.readString();
        mCategoryIds = in.readString();
        mCommonUrl =in.readString();
        mCommonButtonText = in.readString();
        mCommonButtonColor = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the written fields is a file descriptor, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mEventTypeId);
        dest.writeLong(mStageId);
        dest.writeLong(mArtistId);
        dest.writeString(mArtistBigImage);
        dest.writeString(mTitle);
        dest.writeString(mShowInfo);
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
        dest.writeLong(mScheduled);
        dest.writeLong(mScheduledTime);
        dest.writeInt(mIsMulti ? 1 : 0);
        dest.writeString(mTicketingUrl);
        dest.writeString(mAlertMessage);
        dest.writeInt(mIsFeatured ? 1 : 0);
        dest.writeString(mTicketStatus);
        dest.writeInt(mIsPaidEvent ? 1 : 0);
        dest.writeInt(mNumReviews);
        dest.writeDouble(mAvgRating);
        dest.writeLong(mDoorDate);
        dest.writeString(mVenueName);
        dest.writeString(mVenueAddress);
        dest.writeString(mVenueCity);
        dest.writeString(mVenueState);
        dest.writeString(mVenueZip);
        dest.writeDouble(mEventCapacity);
        dest.writeDouble(mTicketsAvailable);
        dest.writeInt(mIsWaitlisted ? 1 : 0);
        dest.writeLong(mSchedulingServiceEventId);
        dest.writeString(mRegistrationUrl);
        dest.writeString(mCategoryIds);
        dest.writeString(mCommonUrl);
        dest.writeString(mCommonButtonText);
        dest.writeString(mCommonButtonColor);
    }
    
    /**
     * Lets Android rebuild an Event from a parcel, including arrays of them, by delegating to
     * Event(Parcel).
     */
    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Primary key, stored as EventId, which the table declares INTEGER PRIMARY KEY.
     */
    public long mId;
    public long mEventTypeId;
    public long mStageId;
    public long mArtistId;
    /**
     * Derived in loadModel from mStart and mEnd through TimeUtils. Only the cursor path sets these
     * two fields.
     */
    public long mUTCStartTime;
    public long mUTCEndTime;
    public String mTitle;
    public String mArtistBigImage;
    public String mShowInfo;
    public String mTicketingUrl;
    /**
     * Start and end in seconds, since getStartMillis and getEndMillis multiply by 1000. The JSON
     * constructor leaves them 0 when the value is null or missing.
     */
    public long mStart;
    public long mEnd;
    /**
     * Schedule count as stored in the Scheduled column. scheduled() adds the local unsynced change
     * to it, and the most-scheduled discover queries sort on the column itself.
     */
    public long mScheduled;
    public long mScheduledTime;
    public boolean mIsMulti;
    public String mAlertMessage;
    public boolean mIsFeatured;
    public String mTicketStatus;
    public boolean mIsPaidEvent;
    public int mNumReviews;
    public double mAvgRating;
    public long mDoorDate;
    public String mVenueName;
    public String mVenueAddress;
    public String mVenueCity;
    public String mVenueState;
    public String mVenueZip;
    public double mEventCapacity;
    public double mTicketsAvailable;
    public boolean mIsWaitlisted;
    public long mSchedulingServiceEventId;
    public String mRegistrationUrl;
    /**
     * Category ids kept as text. The categorized discover queries pass this column to json_each,
     * so it must hold a JSON array for those queries to match it.
     */
    public String mCategoryIds;
    public String mCommonUrl;
    public String mCommonButtonText;
    public String mCommonButtonColor;
    
    /**
     * Empty event used by loadModel, which then fills its fields from the cursor.
     */
    public Event(){}
    
    /**
     * Parses one event object. Keys checked with isNull default to 0 when absent or JSON null; the
     * others are read without a check. Any exception is printed and swallowed, so every field
     * after the failing key keeps its default (0, false or null) and the caller still gets an
     * object. Fields not read here stay at their defaults, such as mScheduled, the venue fields
     * and mSchedulingServiceEventId.
     */
    public Event(String jsonEvent){
        try{
            JSONObject json = new JSONObject(jsonEvent);
            
            // EventId has no null check. A missing or null id throws at once, so nothing else is
            // parsed and mId stays 0.
            mId = json.getLong(EVENT_ID);
            
            if(json.isNull(EVENT_TYPE_ID)){
                mEventTypeId = 0;
            }else{
                mEventTypeId = json.getLong(EVENT_TYPE_ID);
            }
            
            if(json.isNull(STAGE_ID)){
            	mStageId = 0;
            }else{
            	mStageId = json.getLong(STAGE_ID);
            }
            
            // ArtistId, the boolean keys and the string keys have no isNull guard. A missing key
            // throws and ends the parse at that point, leaving that field and all later ones at
            // their defaults.
            mArtistId = json.getLong(ARTIST_ID);
            mArtistBigImage = json.getString(BIG_IMAGE_URL);
            mTitle = json.getString(TITLE);
            mShowInfo = json.getString(SHOW_INFO);

            if(json.isNull(START_TIME)){
                mStart = 0;
            }else{
                mStart = json.getLong(START_TIME);
            }
            
            if(json.isNull(END_TIME)){
                mEnd = 0;
            }else{
                mEnd = json.getLong(END_TIME);
            }
            
            mIsMulti = json.getBoolean(IS_MULTI_ARTIST);
            mTicketingUrl = json.getString(TICKETING_URL);
            mAlertMessage = json.getString(ALERT_MESSAGE);
            mIsFeatured = json.getBoolean(IS_FEATURED);
            mTicketStatus = json.getString(TICKET_STATUS);
            mIsPaidEvent = json.getBoolean(IS_PAID_EVENT);
            // Reviews, rating, door date, capacity and tickets fall back to 0 when null or absent,
            // so an event without ratings or ticket data still parses completely.
            if(json.isNull(NUMBER_OF_REVIEWS)){
                mNumReviews = 0;
            }else{
                mNumReviews = json.getInt(NUMBER_OF_REVIEWS);
            }
            if(json.isNull(AVERAGE_RATING)){
                mAvgRating = 0;
            }else{
                mAvgRating = json.getDouble(AVERAGE_RATING);
            }
            if(json.isNull(DOOR_DATE)){
                mDoorDate = 0;
            }else{
                mDoorDate = json.getLong(DOOR_DATE);
            }
            if(json.isNull(EVENT_CAPACITY)) {
                mEventCapacity = 0;
            } else {
                mEventCapacity = json.getDouble(EVENT_CAPACITY);
            }
            if(json.isNull(TICKETS_AVAILABLE)) {
                mTicketsAvailable = 0;
            } else {
                mTicketsAvailable = json.getInt(TICKETS_AVAILABLE);
            }
            
            mRegistrationUrl = json.getString(REGISTRATION_URL);

            mCategoryIds = json.getString(CATEGORY_IDS);
            mCommonUrl = json.getString(COMMON_URL);
            mCommonButtonText = json.getString(COMMON_BUTTON_TEXT);
            mCommonButtonColor = json.getString(COMMON_BUTTON_COLOR);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public long getId(){
        return mId;
    }
    
    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }
    
    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getTableName(){
        return LOADER.getTableName();
    }

    @Override
    public ContentValues getContentValues(ContentValues values) {
        // Writes the columns that loadModel reads back, and these names must match
        // getSqlCreateString. The title goes to EventTitle, not Title.
        values.put(EVENT_ID, mId);
        values.put("EventTitle", mTitle);
        values.put(EVENT_TYPE_ID, mEventTypeId);
        values.put(STAGE_ID, mStageId);
        values.put(ARTIST_ID, mArtistId);
        values.put(START_TIME, mStart);
        values.put(END_TIME, mEnd);
        values.put(SCHEDULED, mScheduled);
        // IsScheduled comes from a ScheduledEvent lookup made during this call, not from a field.
        // Two calls can therefore store different values for the same Event.
        values.put("IsScheduled", isScheduled());
        values.put("ScheduledTime", mScheduledTime);
        values.put(IS_MULTI_ARTIST, mIsMulti);
        values.put(TICKETING_URL, mTicketingUrl);
        values.put(SHOW_INFO, mShowInfo);
        values.put(ALERT_MESSAGE, mAlertMessage);
        values.put(IS_FEATURED, mIsFeatured);
        values.put(TICKET_STATUS, mTicketStatus);
        values.put(IS_PAID_EVENT, mIsPaidEvent);
        values.put(NUMBER_OF_REVIEWS, mNumReviews);
        values.put(AVERAGE_RATING, mAvgRating);
        values.put(DOOR_DATE, mDoorDate);
        values.put(KEY_VENUE_NAME, mVenueName);
        values.put(KEY_VENUE_ADDRESS, mVenueAddress);
        values.put(KEY_VENUE_CITY, mVenueCity);
        values.put(KEY_VENUE_STATE, mVenueState);
        values.put(KEY_VENUE_ZIP, mVenueZip);
        values.put(KEY_EVENT_CAPACITY, mEventCapacity);
        values.put(KEY_TICKETS_AVAILABLE, mTicketsAvailable);
        values.put(KEY_REGISTRATION_URL, mRegistrationUrl);
        values.put(KEY_CATEGORY_IDS, mCategoryIds);
        values.put(KEY_COMMON_URL, mCommonUrl);
        values.put(KEY_COMMON_BUTTON_TEXT, mCommonButtonText);
        values.put(KEY_COMMON_BUTTON_COLOR, mCommonButtonColor);
        // The map carries no value for Waitlisted, SchedulingServiceEventId, AbsoluteStartTime,
        // AbsoluteEndTime or the artist image. setWaitlisted writes Waitlisted on its own.
        return values;
    }
    
    public long getEventTypeId(){
        return mEventTypeId;
    }
    
    public String getTitle(){
        return mTitle;
    }

    public void setArtistBigImageUrl(String url){
        mArtistBigImage = url;
    }

    public String getShowInfo(){
    	return mShowInfo;
    }
    
    public long getStart(){
        return mStart;
    }
    
    public long getEnd(){
        return mEnd;
    }
    
    /**
     * Converts stored seconds to milliseconds. For example, mStart 90 gives 90000. getEndMillis
     * does the same for mEnd.
     */
    public long getStartMillis() {
        return mStart * 1000;
    }
    
    public long getEndMillis() {
        return mEnd * 1000;
    }
    
    /**
     * Gets the weighted score of this event: the server's schedule count,
     * adjusted by this user's unsynced schedule or unschedule change.
     *
     * @return score of this event
     */
    public long scheduled() {
        // Builds a fresh ScheduledEvent on each call, so the result follows the current local
        // state. Example: with mScheduled 10, the result is 11 when the local copy is dirty and
        // scheduled, 9 when dirty and unscheduled, and 10 when not dirty.
        ScheduledEvent localEvent = new ScheduledEvent(mId);

        boolean localEventDirty = localEvent.isDirty();
        boolean localEventScheduled = localEvent.isScheduled();

        long dirtyScore = 0;

        if(localEventDirty && localEventScheduled) {
            //HACK: we'll add the users unsynced scheduled value
            //to the weighted sort
            dirtyScore++;
        }

        if(localEventDirty && !localEventScheduled) {
            //HACK: we'll subtract the users unsynced
            //un-scheduled value from the weighted sort
            dirtyScore--;
        }

        return mScheduled + dirtyScore;
    }

    public long getArtistId(){
        return mArtistId;
    }

    public boolean isMultiArtist(){
        return mIsMulti;
    }

    /**
     * Returns mUTCStartTime as stored. Long.valueOf never returns null, and a zero field already
     * yields the default 0. Only loadModel sets the field, so an event from a parcel or JSON
     * reports 0.
     */
    public long getUTCStart() {
        long temp = 0;
        if (Long.valueOf(mUTCStartTime) != null && mUTCStartTime != 0) {
            temp = mUTCStartTime;
        }

        return temp;
    }

    /**
     * Same rule as getUTCStart, applied to the end time.
     */
    public long getUTCEnd() {
        long temp = 0;
        if (Long.valueOf(mUTCEndTime) != null && mUTCEndTime != 0) {
            temp = mUTCEndTime;
        }

        return temp;
    }

    public long getScheduledTime() {
        return mScheduledTime;
    }
    
    /**
     * Asks ScheduledEvent for this id on every call rather than reading mScheduled. mScheduled is
     * a count across users, while this is the local record's own state.
     */
    public boolean isScheduled(){
        ScheduledEvent event = new ScheduledEvent(getId());
        return event.isScheduled();
    }

    /**
     * Determines if the event is in the waitlisted state.
     *
     * @return True if the event is waitlisted
     */
    public boolean isWaitlisted() {
        // Reads the Waitlisted column through LOADER on every call. mIsWaitlisted, which the
        // cursor and parcel paths fill, can therefore be older than this result.
        return LOADER.isWaitlisted(mId);
    }
    
    public String getTicketingUrl(){
        return mTicketingUrl;
    }

    public String getAlertMessage() {
        return mAlertMessage;
    }
    
    @Override
    public String getDiscoverImageUrl() {
        return getArtistBigImageUrl();
    }
    
    @Override
    public String getDiscoverTitle() {
        return getTitle();
    }

    /**
     * Filled by the parcel and JSON paths, by setArtistBigImageUrl, or by loadModel from an Image
     * column. Only the discover queries produce that Image column.
     */
    public String getArtistBigImageUrl(){
        return mArtistBigImage;
    }

    /**
     * Indicates if this event is "featured" on the discover screen
     * @return true if the event is featured
     */
    public boolean isFeatured(){
        return mIsFeatured;
    }
    public String getTicketStatus(){
        return mTicketStatus;
    }

    public boolean isPaidEvent(){
        return mIsPaidEvent;
    }

    public int getReviewCount() {
        return mNumReviews;
    }
    
    public double getAvgRating(){
        return mAvgRating;
    }
    
    public long getDoorDate() {
        return mDoorDate;
    }
    
    public String getVenueName() {
        return mVenueName;
    }
    
    public String getVenueAddress() {
        return mVenueAddress;
    }
    
    public String getVenueCity() {
        return mVenueCity;
    }
    
    public String getVenueState() {
        return mVenueState;
    }
    
    public String getVenueZip() {
        return mVenueZip;
    }

    public double getEventCapacity(){
        return mEventCapacity;
    }

    public double getTicketsAvailable() {
        return mTicketsAvailable;
    }

    public long getStageId(){

        return mStageId;
    }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public long getSchedulingServiceEventId(){
        return mSchedulingServiceEventId;
    }

    public String getCommonUrl() {
        return mCommonUrl;
    }

    public String getCommonButtonText() {
        return mCommonButtonText;
    }

    public String getCommonButtonColor() {
        return mCommonButtonColor;
    }

    public int getFeaturedSortOrder() {
        return mFeaturedSortOrder;
    }


    public static class EventLoader extends ModelLoader{
        /**
         * Registers one parser helper per key with the base ModelLoader. The title key gets a
         * parser built with the EventTitle column name, and CategoryIds gets a long-array parser
         * rather than a string one.
         */
        private EventLoader(){
            super();
            
            this.putParserHelper(EVENT_ID, new JsonLongParser(EVENT_ID));
            this.putParserHelper(EVENT_TYPE_ID, new JsonLongParser(EVENT_TYPE_ID));
            this.putParserHelper(STAGE_ID, new JsonLongParser(STAGE_ID));
            this.putParserHelper(ARTIST_ID, new JsonLongParser(ARTIST_ID));
            this.putParserHelper(TITLE, new JsonStringParser("EventTitle"));
            this.putParserHelper(START_TIME, new JsonLongParser(START_TIME));
            this.putParserHelper(END_TIME, new JsonLongParser(END_TIME));
            this.putParserHelper(SCHEDULED, new JsonLongParser(SCHEDULED));
            this.putParserHelper(IS_MULTI_ARTIST, new JsonBooleanParser(IS_MULTI_ARTIST));
            this.putParserHelper(TICKETING_URL, new JsonStringParser(TICKETING_URL));
            this.putParserHelper(SHOW_INFO, new JsonStringParser(SHOW_INFO));


            this.putParserHelper(ALERT_MESSAGE, new JsonStringParser(ALERT_MESSAGE));
            this.putParserHelper(IS_FEATURED, new JsonBooleanParser(IS_FEATURED));
            this.putParserHelper(TICKET_STATUS, new JsonStringParser(TICKET_STATUS));
            this.putParserHelper(IS_PAID_EVENT, new JsonBooleanParser(IS_PAID_EVENT));


            this.putParserHelper(NUMBER_OF_REVIEWS, new JsonLongParser(NUMBER_OF_REVIEWS));
            this.putParserHelper(AVERAGE_RATING, new JsonDoubleParser(AVERAGE_RATING));
            this.putParserHelper(DOOR_DATE, new JsonStringParser(DOOR_DATE));

            this.putParserHelper(KEY_VENUE_NAME, new JsonStringParser(KEY_VENUE_NAME));
            this.putParserHelper(KEY_VENUE_ADDRESS, new JsonStringParser(KEY_VENUE_ADDRESS));
            this.putParserHelper(KEY_VENUE_CITY, new JsonStringParser(KEY_VENUE_CITY));
            this.putParserHelper(KEY_VENUE_STATE, new JsonStringParser(KEY_VENUE_STATE));
            this.putParserHelper(KEY_VENUE_ZIP, new JsonStringParser(KEY_VENUE_ZIP));
            this.putParserHelper(KEY_EVENT_CAPACITY, new JsonDoubleParser(KEY_EVENT_CAPACITY));
            this.putParserHelper(KEY_TICKETS_AVAILABLE, new JsonDoubleParser(KEY_TICKETS_AVAILABLE));
            this.putParserHelper(KEY_SCHEDULING_EVENT_ID, new JsonLongParser(KEY_SCHEDULING_EVENT_ID));
            this.putParserHelper(KEY_REGISTRATION_URL, new JsonStringParser(KEY_REGISTRATION_URL));
            this.putParserHelper(KEY_CATEGORY_IDS, new JsonLongArrayParser(KEY_CATEGORY_IDS));
            this.putParserHelper(KEY_COMMON_URL, new JsonStringParser(KEY_COMMON_URL));
            this.putParserHelper(KEY_COMMON_BUTTON_TEXT, new JsonStringParser(KEY_COMMON_BUTTON_TEXT));
            this.putParserHelper(KEY_COMMON_BUTTON_COLOR, new JsonStringParser(KEY_COMMON_BUTTON_COLOR));

        }
        
        @Override
        public ModelType getModelType() {
            return ModelType.EVENT;
        }

        @Override
        public String getIdColumnName() {
            // Also used in the WHERE clauses of setWaitlisted and isWaitlisted and in the
            // FeaturedEvents joins, so renaming it changes all of those.
            return EVENT_ID;
        }

        @Override
        public String getTableName() {
            // Table name shared by Event.getTableName, the create statement and every query in
            // this loader.
            return "Events";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[]{"Events"});
        }

        @Override
        public Model loadModel(Cursor modelCursor){
        	Event returned = new Event();
            returned.mId = readLong(modelCursor, EVENT_ID);
            returned.mEventTypeId = readLong(modelCursor, EVENT_TYPE_ID);
            returned.mStageId = readLong(modelCursor, STAGE_ID);
            returned.mArtistId = readLong(modelCursor, ARTIST_ID);
            returned.mTitle = readString(modelCursor, "EventTitle");
            returned.mStart = readLong(modelCursor, START_TIME);
            returned.mEnd = readLong(modelCursor, END_TIME);
            returned.mScheduled = readLong(modelCursor, SCHEDULED);
            returned.mScheduledTime = readLong(modelCursor, "ScheduledTime");
            returned.mIsMulti = readBoolean(modelCursor, IS_MULTI_ARTIST);
            returned.mTicketingUrl = readString(modelCursor, TICKETING_URL);

            // Fields from here on are guarded. The first RuntimeException stops the block, and
            // that field and all later ones in it keep their defaults. Waitlisted is read after
            // the block, unguarded.
            try {

                returned.mAlertMessage = readString(modelCursor, ALERT_MESSAGE);
                returned.mIsFeatured = readBoolean(modelCursor, IS_FEATURED);
                returned.mTicketStatus = readString(modelCursor, TICKET_STATUS);
                returned.mIsPaidEvent = readBoolean(modelCursor, IS_PAID_EVENT);
                returned.mShowInfo = readString(modelCursor, SHOW_INFO);

                returned.mNumReviews = readInt(modelCursor, NUMBER_OF_REVIEWS);
                returned.mAvgRating = readDouble(modelCursor, AVERAGE_RATING);
                returned.mDoorDate = readLong(modelCursor, DOOR_DATE);
                returned.mVenueName = readString(modelCursor, KEY_VENUE_NAME);
                returned.mVenueAddress = readString(modelCursor, KEY_VENUE_ADDRESS);
                returned.mVenueCity = readString(modelCursor, KEY_VENUE_CITY);
                returned.mVenueState = readString(modelCursor, KEY_VENUE_STATE);
                returned.mVenueZip = readString(modelCursor, KEY_VENUE_ZIP);
                returned.mEventCapacity = readDouble(modelCursor, KEY_EVENT_CAPACITY);
                returned.mTicketsAvailable = readDouble(modelCursor, KEY_TICKETS_AVAILABLE);
                returned.mSchedulingServiceEventId = readLong(modelCursor, KEY_SCHEDULING_EVENT_ID);
                returned.mRegistrationUrl = readString(modelCursor, KEY_REGISTRATION_URL);
                returned.mCategoryIds = readString(modelCursor, KEY_CATEGORY_IDS);
                returned.mCommonUrl = readString(modelCursor, KEY_COMMON_URL);
                returned.mCommonButtonText = readString(modelCursor, KEY_COMMON_BUTTON_TEXT);
                returned.mCommonButtonColor = readString(modelCursor, KEY_COMMON_BUTTON_COLOR);
                // Image is not a table column. The discover queries select Artists.BigImage AS
                // Image so that this read finds the artist picture.
                returned.mArtistBigImage = readString(modelCursor, "Image");

            } catch (RuntimeException re) {
                // fields that could not be read keep their defaults
            }

            returned.mIsWaitlisted = readBoolean(modelCursor, KEY_WAITLISTED);

            // UTC times are derived from the stored start and end, not read from the
            // AbsoluteStartTime and AbsoluteEndTime columns.
            returned.mUTCStartTime = TimeUtils.getUTCFestivalTimeFromServerTime(returned.mStart);
            returned.mUTCEndTime = TimeUtils.getUTCFestivalTimeFromServerTime(returned.mEnd);
            
            return returned;
        }
        
        @Override
        public String getSqlCreateString() {
            
            final String SQL_COLUMNS = "("
                    // constraints 
                    + "EventId INTEGER PRIMARY KEY,"
                    // columns 
                    + "EventTypeId \t\t\tINTEGER,"
                    + "StageId \t\t\t\tINTEGER,"
                    + "ArtistId \t\t\tINTEGER,"
                    + "EventTitle \t\t\tTEXT,"
                    + "StartTime \t\t\tINTEGER,"
                    + "EndTime \t\t\t\tINTEGER,"
                    + "Scheduled \t\t\tINTEGER,"
                    + "IsScheduled \t\t\tINTEGER,"
                    + "IsDirty \t\t\t\tINTEGER,"
                    + "ScheduledTime \t\tINTEGER,"
                    + "IsMultiArtist \t\tINTEGER,"
                    + "TicketingUrl\t\t\tSTRING,"
                    + "ShowInfo TEXT,"
                    + "AlertMessage TEXT,"
                    + "IsFeatured INTEGER,"
                    + "TicketStatus TEXT,"
                    + "IsPaidEvent INTEGER,"
                    + "NumberOfReviews INTEGER,"
                    + "AverageRating DOUBLE,"
                    + "DoorDate INTEGER,"
                    + "venueName TEXT,"
                    + "venueAddress TEXT,"
                    + "venueCity TEXT,"
                    + "venueState TEXT,"
                    + "venueZip TEXT,"
                    + "EventCapacity DOUBLE,"
                    + "TicketsAvailable DOUBLE,"
                    + "Waitlisted INTEGER,"
                    + "SchedulingServiceEventId INTEGER,"
                    + "AbsoluteStartTime INTEGER,"
                    + "AbsoluteEndTime INTEGER,"
                    + "RegistrationUrl TEXT,"
                    + "CategoryIds TEXT,"
                    + "CommonUrl TEXT,"
                    + "CommonUrlButtonText TEXT,"
                    + "CommonUrlButtonColor TEXT"
                    + ")";
            
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + SQL_COLUMNS;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Sets the Waitlisted column to 1 or 0 on the row whose EventId matches, with the id bound
         * as a string argument. Returns whatever the app Database's update reports. No loaded
         * Event's mIsWaitlisted field is changed.
         */
        public int setWaitlisted(boolean isWaitlisted, long eventId) {
            Database database = DatabaseFactory.getAppDatabase();
            String whereClause = getIdColumnName()+"= ?";
            String whereArgs[] = new String[1];
            whereArgs[0] = "" + eventId;

            ContentValues values = new ContentValues();
            values.put(KEY_WAITLISTED, isWaitlisted ? 1:0);

            return database.update(getTableName(), values, whereClause, whereArgs);
        }

        /**
         * Looks up the waitlisted state of an event.
         *
         * @param eventId The id of the event to query
         * @return True if the event is waitlisted.
         */
        public boolean isWaitlisted(long eventId) {
            // Reads the column as a string and parses it. Null or no row gives false, "0" gives
            // false, and "1" or any other non-zero integer gives true. A value that is not an
            // integer throws NumberFormatException, and the finally still closes the cursor, as it
            // does on the early return.
            Database db = DatabaseFactory.getAppDatabase();

            final Cursor c = db.rawQuery("Select "+KEY_WAITLISTED+" FROM "+getTableName()+" WHERE " + getIdColumnName() +"=?", new String[]{String.valueOf(eventId)});
            boolean isWaitlisted = false;

            try {
                if(c.moveToFirst()) {
                    String wl = c.getString(0);
                    if(wl == null)
                        return false;

                    int dbValue = Integer.valueOf(wl);
                    if(dbValue != 0) {
                        isWaitlisted = true;
                    }
                }
            } finally {
                c.close();
            }

            return isWaitlisted;
        }

        /**
         * Joins Artists with EventArtists for this event, sorted by artist name. Column 0 of
         * Artists.* is taken as the artist id, and each Artist comes from ModelCore rather than
         * from this cursor. Any exception is printed and the artists gathered so far are returned;
         * the cursor is closed in every case.
         */
        public List<Artist> getParticipants(Database db, long eventId) {
            final List<Artist> artistList = new ArrayList<Artist>();
            final Cursor c = db.rawQuery("SELECT DISTINCT Artists.* FROM Artists, EventArtists WHERE (Artists.ArtistId = EventArtists.ArtistId AND EventArtists.EventId=" + eventId + ") ORDER BY Artists.ArtistName ASC");
            try {
                if (c.moveToFirst()) {
                    do {
                        artistList.add((Artist) ModelCore.getCore().requestModel(ModelType.ARTIST, c.getLong(0)));
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

            return artistList;
        }


        /*START DISCOVER SPECIFIC QUERIES*/
        public List<Event> loadDiscoverFeaturedEvents(String lastPosition) {
            final Database db = DatabaseFactory.getAppDatabase();

            String query = "SELECT " +
                    getTableName() + ".*, Artists.BigImage AS Image FROM "+getTableName()+
                    " INNER JOIN Artists ON Artists.ArtistId = " +getTableName()+"."+ ARTIST_ID+
                    " INNER JOIN FeaturedEvents ON FeaturedEvents."+getIdColumnName()+" = "+getTableName()+"."+getIdColumnName()+
                    " WHERE "+getTableName()+"."+IS_FEATURED+"=1 "+
                    "AND Artists.BigImage IS NOT NULL "+
                    "ORDER BY FeaturedEvents.SortOrder ASC LIMIT ?";

            final Cursor c = db.rawQuery(query, new String[]{lastPosition});

            return loadDiscoverEventsCursor(c);
        }

        /**
         * Same as loadDiscoverFeaturedEvents, but limited to events whose CategoryIds array holds
         * at least one requested id. Argument order matters: the ids fill the IN placeholders
         * first, and lastPosition, appended last, fills LIMIT.
         */
        public List<Event> loadDiscoverFeaturedCategorizedEvents(String lastPosition, String category) {
            final Database db = DatabaseFactory.getAppDatabase();
            final List<String> args = splitCategoryIds(category);
            // The placeholder count is taken before lastPosition is appended to args. Taking it
            // afterward would add an extra IN slot and leave LIMIT without an argument.
            final String inList = inPlaceholders(args.size());
            args.add(lastPosition);

            // json_each yields one row per array element, so an event in two requested categories
            // would appear twice; DISTINCT collapses those duplicates. With no ids the clause
            // becomes IN (), which SQLite treats as matching nothing, so the result is empty.
            String query = "SELECT DISTINCT " +
                    getTableName() + ".*, Artists.BigImage AS Image FROM "+getTableName()+
                    " INNER JOIN Artists ON Artists.ArtistId = " +getTableName()+"."+ ARTIST_ID+
                    " INNER JOIN FeaturedEvents ON FeaturedEvents."+getIdColumnName()+" = "+getTableName()+"."+getIdColumnName()+", json_each("+getTableName()+"."+CATEGORY_IDS+") "+
                    "WHERE json_each.value IN "+"("+inList+")"+
                    " AND "+getTableName()+"."+IS_FEATURED+"=1 "+
                    "AND Artists.BigImage IS NOT NULL "+
                    "ORDER BY FeaturedEvents.SortOrder ASC LIMIT ?";

            final Cursor c = db.rawQuery(query, args.toArray(new String[args.size()]));

            return loadDiscoverEventsCursor(c);
        }

        /**
         * eventTypeId goes into the SQL text directly. lastPosition is the only bound value.
         */
        public List<Event> loadDiscoverFeaturedEventsByEventType(long eventTypeId, String lastPosition) {
            final Database db = DatabaseFactory.getAppDatabase();

            String query = "SELECT " +
                    getTableName() + ".*, Artists.BigImage AS Image FROM "+getTableName()+
                    " INNER JOIN Artists ON Artists.ArtistId = " +getTableName()+"."+ ARTIST_ID+
                    " INNER JOIN FeaturedEvents ON FeaturedEvents."+getIdColumnName()+" = "+getTableName()+"."+getIdColumnName()+
                    " WHERE "+getTableName()+"."+IS_FEATURED+"=1 AND "+ getTableName() +".EventTypeId=" + eventTypeId+ " "+
                    "AND Artists.BigImage IS NOT NULL "+
                    "ORDER BY FeaturedEvents.SortOrder ASC LIMIT ?";

            final Cursor c = db.rawQuery(query, new String[]{lastPosition});

            return loadDiscoverEventsCursor(c);
        }

        /**
         * Ranks every event with an artist image by the stored Scheduled count, highest first,
         * with ties broken by title. Featured status is not required. The ranking uses the column,
         * not scheduled(), so unsynced local changes do not move an event.
         */
        public List<Event> loadDiscoverMostScheduled(String lastPosition) {
            final Database db = DatabaseFactory.getAppDatabase();
            String criteria = "Scheduled DESC, EventTitle ASC";
            String imageTableUsedForFilter = "Artists";
            String imageColName = "BigImage";

            String query = "SELECT " +
                    getTableName() + ".*, Artists.BigImage AS Image FROM "+getTableName()+
                    " INNER JOIN Artists ON Artists.ArtistId = " +getTableName()+"."+ ARTIST_ID+
                    " WHERE "+imageTableUsedForFilter+"."+imageColName + " IS NOT NULL "+
                    "ORDER BY "+criteria+" LIMIT ?";

            final Cursor c = db.rawQuery(query, new String[]{lastPosition});

            return loadDiscoverEventsCursor(c);
        }


        /**
         * Category-filtered version of loadDiscoverMostScheduled. args are built as in
         * loadDiscoverFeaturedCategorizedEvents, with the ids first and the limit last.
         */
        public List<Event> loadDiscoverMostScheduledCategorizedEvents(String lastPosition, String category) {
            final Database db = DatabaseFactory.getAppDatabase();
            final List<String> args = splitCategoryIds(category);
            final String inList = inPlaceholders(args.size());
            args.add(lastPosition);
            String criteria = "Scheduled DESC, EventTitle ASC";
            String imageTableUsedForFilter = "Artists";
            String imageColName = "BigImage";

            String query = "SELECT DISTINCT " +
                    getTableName() + ".*, Artists.BigImage AS Image FROM "+getTableName()+
                    " INNER JOIN Artists ON Artists.ArtistId = " +getTableName()+"."+ ARTIST_ID+", json_each("+getTableName()+"."+CATEGORY_IDS+") "+
                    "WHERE json_each.value IN "+"("+inList+")"+
                    " AND "+imageTableUsedForFilter+"."+imageColName + " IS NOT NULL "+
                    "ORDER BY "+criteria+" LIMIT ?";

            final Cursor c = db.rawQuery(query, args.toArray(new String[args.size()]));

            return loadDiscoverEventsCursor(c);
        }

        /**
         * Splits a comma list, trims each piece and drops empty ones; null gives an empty list.
         * Example: " 3, 7,,9" gives "3", "7", "9". The returned list is mutable so callers can
         * append the limit argument.
         */
        private static List<String> splitCategoryIds(String category) {
            final List<String> ids = new ArrayList<String>();
            if (category != null) {
                for (String part : category.split(",")) {
                    String id = part.trim();
                    if (id.length() > 0) {
                        ids.add(id);
                    }
                }
            }
            return ids;
        }

        /**
         * Emits one CAST(? AS INTEGER) per id, comma separated, so text arguments compare equal to
         * the integer elements json_each returns. Example: count 2 gives CAST(? AS INTEGER),CAST(?
         * AS INTEGER), and count 0 gives an empty string.
         */
        private static String inPlaceholders(int count) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("CAST(? AS INTEGER)");
            }
            return sb.toString();
        }

        /**
         * Turns each row into an Event through LOADER.loadModel, skipping rows that throw, and
         * closes the cursor at the end; a null cursor gives an empty list. A fresh cursor sits
         * before its first row, so moveToNext alone visits every row.
         */
        private List<Event> loadDiscoverEventsCursor(Cursor c) {
            final List<Event> eventList = new ArrayList<Event>();

            if(c!=null) {
                try {
                    while (c.moveToNext()) {
                        try {
                            eventList.add((Event) LOADER.loadModel(c));
                        } catch (Exception e) {
                            // rows that cannot be loaded are skipped
                        }
                    }
                } finally {
                    c.close();
                }
            }

            return eventList;
        }
    }

    /**
     * The profile's about text is the show info. The address and social link getters below return
     * null for events.
     */
    @Override
    public String getAbout() {
        return getShowInfo();
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public String getModelName() {
        return "event";
    }
}
