/*
 * Holds the set of event ids a user has scheduled, keyed by Facebook id, and converts it to and
 * from Parse "Schedule" rows and Parcels. Event ids are de-duplicated both when read from a row
 * and when written to one. For parcelling they are flattened into a comma-separated string.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.preferences.PreferencesFactory;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class Schedule implements Parcelable {

    public String objectId; // You can assume there will only be one Schedule object per user
    public List<Long> event_ids;
    public String facebook_id;

    public Schedule() { }

    /**
     * Reads objectId, then the comma-joined id string, then facebook_id, matching writeToParcel. A
     * null or empty string gives an empty list, and "3,17,42" gives [3, 17, 42]; a token that is
     * not a number throws NumberFormatException.
     */
    public Schedule(Parcel in) {
        this.objectId = in.readString();
        String eventIds = in.readString();
        List<Long> eventIdList = new ArrayList();
        if(eventIds != null && !"".equalsIgnoreCase(eventIds)){
            String[] tokens = eventIds.split(",");
            for(String token : tokens)
                eventIdList.add(Long.valueOf(token));
        }
        this.event_ids = eventIdList;
        this.facebook_id = in.readString();
    }

    public String getProfileImageUrl(int width, int height) {
        return new StringBuilder().append("http://graph.facebook.com/")
                        .append(facebook_id).append("/picture?width=")
                        .append(width).append("&height=")
                        .append(height).toString();
    }

    /**
     * The row's event_ids list is read as Integers, and each value is widened to long and added
     * once in first-seen order, so [5, 9, 5] becomes [5, 9]. The row is expected to have that
     * list.
     */
    public static Schedule toSchedule(ParseObject parseObject) {
        Schedule schedule = new Schedule();

        schedule.objectId = parseObject.getObjectId();
        List<Integer> event_ids = parseObject.getList("event_ids");
        schedule.event_ids = new ArrayList<Long>();
        for( Integer event_id : event_ids){
            if( ! schedule.event_ids.contains(event_id.longValue()) ){
                schedule.event_ids.add(event_id.longValue());
            }
        }
        schedule.facebook_id = parseObject.getString("facebook_id");

        return schedule;
    }

    /**
     * Converts rows in input order into a list presized to the input.
     */
    public static List<Schedule> toFriendSchedules(List<ParseObject> parseObjectList) {
        List<Schedule> friendSchedule = new ArrayList<>(parseObjectList.size());

        for (ParseObject parseObject : parseObjectList) {
            Schedule schedule = toSchedule(parseObject);

            if (schedule != null) {
                friendSchedule.add(schedule);
            }
        }

        return friendSchedule;
    }

    public static ParseObject toParseObject(Schedule schedule) {
        ParseObject parseObject = new ParseObject("Schedule");

        // Only a non-empty objectId is set, so a schedule without one becomes a new row when
        // saved.
        if (!TextUtils.isEmpty(schedule.objectId)) {
            parseObject.setObjectId(schedule.objectId);
        }

        String facebook_id = schedule.facebook_id;
        // Returns null when there is no facebook_id; a row is only built for a schedule that has
        // an owner.
        if (facebook_id == null) {
            return null;
        }
        parseObject.put("facebook_id", facebook_id);

        // Duplicates are dropped again while copying, in first-seen order; event_ids must not be
        // null here.
        List<Long> event_ids = new ArrayList<>();
        for( Long l : schedule.event_ids){
            if( ! event_ids.contains(l) ) {
                event_ids.add(l);
            }
        }

        parseObject.put("event_ids", event_ids);
        // Tags the row with this device's type from global preferences.
        parseObject.put("device_id", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));

        return parseObject;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the other's objectId or facebook_id matches this one ignoring case; otherwise
        // the superclass decides.
        if (o instanceof Schedule) {
            Schedule tmpSchedule = (Schedule) o;

            // You have found yourself.  Stop looking.
            if ((tmpSchedule.objectId != null && tmpSchedule.objectId.equalsIgnoreCase(this.objectId))
                    || (tmpSchedule.facebook_id != null && tmpSchedule.facebook_id.equalsIgnoreCase(this.facebook_id))) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ids are joined by commas with no trailing separator, so [3, 17, 42] is written as "3,17,42".
     * A null or empty list writes an empty string, which the Parcel constructor reads back as an
     * empty list.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(objectId);
        StringBuilder eventIds = new StringBuilder();
        if(event_ids != null && event_ids.size() > 0){
            for(int i = 0; i < event_ids.size(); ++i){
                eventIds.append(event_ids.get(i));
                if(i + 1 < event_ids.size()){
                    eventIds.append(',');
                }
            }
        }
        parcel.writeString(eventIds.toString());
        parcel.writeString(facebook_id);
    }

    public static final Creator<Schedule> CREATOR = new Creator() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }

    };

}
