/*
 * Manages schedule sharing. Preference flags say whether sharing is available and whether it is
 * on. triggerSchedulePush debounces pushes through one static Timer that fires 10 seconds after
 * the last trigger; its task reads the user's scheduled events from the user database and creates
 * or updates their Parse "Schedule" row. Friend lookups build Facebook id lists, query rows by
 * those ids, and can narrow the results to schedules that contain a given event.
 */
package com.bridania.master.sharing;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import app.sharing.RetrieveScheduleFindCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleShareManager {

    /**
     * Lazily created shared instance. Every method here is static, so the instance carries no
     * state of its own.
     */
    public static ScheduleShareManager sIntance;
    /**
     * The pending push timer. Each trigger replaces it and cancelSchedulePush clears it, so at
     * most one push is pending at a time.
     */
    public static Timer timer;

    public static ParseQuery<ParseObject> queryByFacebookId(String facebookId){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereEqualTo("facebook_id", facebookId);
        return query;
    }

    public static void setInstance( ScheduleShareManager instance ){
        sIntance = instance;
    }

    /**
     * Creates an instance only when none has been set through setInstance.
     */
    public static ScheduleShareManager getInstance(){
        if( sIntance == null ){
            setInstance( new ScheduleShareManager() );
        }
        return sIntance;
    }

    public static boolean setSharingSchedule(boolean isSharing) {
        return PreferencesFactory.getGlobalPreferences().setSharingSchedule(isSharing);
    }

    public static boolean isSharingSchedule() {
        return PreferencesFactory.getGlobalPreferences().isSharingSchedule();
    }

    public static boolean isSharingScheduleAvailable() {
        return PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled();
    }

    /**
     * Returns null for a null input; otherwise it keeps the schedules whose ids include the event.
     * For event 17 with schedules [3, 17] and [5], only the first is kept. Every schedule's
     * event_ids must be non-null.
     */
    public static List<Schedule> getSchedulesWithMatchingEventId( long seekedEventId, List<Schedule> schedules ){
        // Loop through all schedules, check each list of events in a schedule, if match found, add to list
        if( schedules == null ) return null;
        List<Schedule> schedulesWithMatchingEventId = new ArrayList<>();
        for( Schedule schedule : schedules ){
            if( schedule.event_ids.contains( seekedEventId ) ){
                schedulesWithMatchingEventId.add(schedule);
            }
        }
        return schedulesWithMatchingEventId;
    }


    /**
     * Looks up the user's row through RetrieveScheduleFindCallback. On success the found schedule
     * keeps its objectId and takes the new ids, so saving updates that row. When the callback
     * reports failure, the new schedule is saved as a new row.
     */
    public static void createOrUpdateSchedule(final Schedule newSchedule) {

        String fbId = newSchedule.facebook_id;

        ScheduleShareManager.queryByFacebookId(fbId).findInBackground(new RetrieveScheduleFindCallback(new RetrieveScheduleCallback() {
            @Override
            public void onSuccess( Schedule updatedSchedule ) {
                updatedSchedule.event_ids = newSchedule.event_ids;
                Schedule.toParseObject(updatedSchedule).saveInBackground();
            }

            @Override
            public void onFailure() {
                // Create Schedule
                Schedule.toParseObject(newSchedule).saveInBackground();
            }
        } ));

    }

    /**
     * Blocking lookup that returns null on a query error, on no match, or when several rows match.
     */
    public static Schedule retrieveSchedule(String facebookId) {
        Schedule retrievedSchedule = null;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereEqualTo("facebook_id", facebookId);
        try {
            List<ParseObject> parseObjectList = query.find();
            if (parseObjectList != null
                    && parseObjectList.size() == 1) {
                retrievedSchedule = Schedule.toSchedule(parseObjectList.get(0));
            }
        } catch (ParseException e) { }

        return retrievedSchedule;
    }

    /**
     * Rows are mapped through Schedule.toFriendSchedules before onSuccess; any query error goes to
     * onFailure.
     */
    public static void retrieveFriendsSchedules(List<String> ids, final RetrieveFriendsSchedulesCallback callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereContainedIn("facebook_id", ids);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjectList, ParseException e) {
                if (e == null) {
                    List<Schedule> scheduleList = Schedule.toFriendSchedules(parseObjectList);
                    callback.onSuccess(scheduleList);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Blocking lookup that returns null when the query throws.
     */
    public static List<Schedule> retrieveFriendsSchedulesByIds(List<String> ids) {
        List<Schedule> parseObjectList = null;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereContainedIn("facebook_id", ids);
        try {
            List<ParseObject> parseObjects = query.find();
            parseObjectList = Schedule.toFriendSchedules(parseObjects);
        } catch (ParseException e) {}
        return parseObjectList;
    }

    /**
     * A null or empty friend list gives an empty list without a query; a failed query can still
     * make this return null.
     */
    public static List<Schedule> retrieveFriendsSchedulesByFriends(List<FacebookFriend> friendList) {
        List<Schedule> scheduleList = new ArrayList<>();

        if (friendList != null && friendList.size() > 0) {
            List<String> ids = new ArrayList<>(friendList.size());
            for (FacebookFriend rawFriend : friendList) {
                ids.add(rawFriend.id);
            }
            scheduleList = retrieveFriendsSchedulesByIds(ids);
        }

        return scheduleList;
    }

    public static List<Schedule> retrieveSchedulesFromFriendsWithMatchingEventId( long seekedEventId, List<FacebookFriend> friendList){
        // Because getSchedulesWithMatchingEventId passes null through, a failed query makes this
        // return null too.
        return getSchedulesWithMatchingEventId( seekedEventId, retrieveFriendsSchedulesByFriends( friendList ) );
    }

    public static List<Schedule> retrieveAllFriendsSchedules(){
        // Blocking: it fetches the friend list first, then those friends' schedules.
        return retrieveFriendsSchedulesByFriends( FacebookShareUtil.retrieveFacebookFriends() );
    }

    public static List<Schedule> retrieveAllSchedulesWithMatchingEventId( long seekedEventId ){
        return retrieveSchedulesFromFriendsWithMatchingEventId( seekedEventId, FacebookShareUtil.retrieveFacebookFriends() );
    }

    public static void triggerSchedulePush(){
        // Push from the user of either FB or Nova.
        if( PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && isSharingSchedule() ){
            cancelSchedulePush();
            // The task runs on the Timer's own thread, so the database read and the Parse query
            // stay off the caller's thread.
            timer = new java.util.Timer();
            timer.schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            String facebookId = FacebookUtil.getFacebookId();
                            if( facebookId != null ) {
                                Schedule schedule = new Schedule();
                                // The ids are copied into a fresh list so the schedule owns its
                                // own list.
                                List<Long> eventIds = ScheduledEvent.getScheduledEvents( DatabaseFactory.getUserDatabase() );
                                schedule.event_ids = new ArrayList<>();
                                for(Long eventId : eventIds){
                                    schedule.event_ids.add(eventId);
                                }
                                schedule.facebook_id = facebookId;
                                ScheduleShareManager.createOrUpdateSchedule(schedule);
                            }
                        }
                    },
                    10000 // Time in milliseconds before the task runs. 10 seconds.
            );
        } else if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA
                && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            cancelSchedulePush();
            timer = new java.util.Timer();
            timer.schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                        }
                    },
                    10000 // Time in milliseconds before the task runs. 10 seconds.
            );
        } else {
            cancelSchedulePush();
        }
    }

    public static void cancelSchedulePush(){
        if( timer != null ){
            // Cancelling discards the scheduled task, and clearing the field lets the next trigger
            // start fresh.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Used by createOrUpdateSchedule to choose between updating the user's existing row and
     * creating a new one.
     */
    public interface RetrieveScheduleCallback {
        void onSuccess(Schedule schedule);
        void onFailure();
    }

    public interface RetrieveFriendsSchedulesCallback {
        void onSuccess(List<Schedule> schedule);
        void onFailure();
    }

}
