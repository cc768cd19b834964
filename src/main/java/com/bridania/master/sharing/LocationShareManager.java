/*
 * Coordinates location sharing. A global preference flag records whether the user is sharing;
 * toggling it either deletes the user's server row or fetches a device location and pushes it. All
 * server access goes through Parse "Location" rows keyed by facebook_id, in blocking variants
 * (query.find, which holds the calling thread) and background variants (findInBackground with
 * callbacks). Friend lookups turn friend lists into id lists and map the matching rows through
 * LocationShare.
 */
package com.bridania.master.sharing;

import android.content.Context;
import android.location.Location;

import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LocationRequestUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class LocationShareManager {

    public static void toggleLocationSharing(Context context) {
        // The flag is flipped before any server work starts, so triggerLocationSharePush already
        // sees sharing as on when the location arrives. When sharing is turned off, the row is
        // deleted asynchronously after a lookup.
        boolean isSharingLocation = isSharingLocation();

        if (isSharingLocation) {
            setSharingLocation(false);
            removeMySharedLocation();
        } else {
            setSharingLocation(true);
            LocationRequestUtil.requestLocationClient(context, new LocationRequestUtil.LocationCallback() {
                @Override
                public void onRetrieved(Location location) {
                    triggerLocationSharePush(location);
                }
                @Override
                public void onError() {

                }
            });

        }
    }

    public static boolean setSharingLocation(boolean isSharing) {
        // Returns whatever the global preferences setter reports.
        return PreferencesFactory.getGlobalPreferences().setSharingLocation(isSharing);
    }

    public static boolean isSharingLocation() {
        return PreferencesFactory.getGlobalPreferences().isSharingLocation();
    }

    public static boolean isSharingLocationAvailable() {
        // Distinct from isSharingLocation: this reads a separate enabled setting, not the user's
        // on/off choice.
        return PreferencesFactory.getGlobalPreferences().isSharingLocationEnabled();
    }

    public static void createOrUpdateLocationShare(final LocationShare locationShare) {
        // Looks up rows for the share's facebook_id in the background. If any exist, the first one
        // takes the new coordinates and is saved back under its own objectId; otherwise the given
        // share is saved as a new row. A query error or null result drops the update silently.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereEqualTo("facebook_id", locationShare.facebook_id);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjectList, ParseException e) {
                if (e != null || parseObjectList == null) {
                    return;
                }
                if (!parseObjectList.isEmpty()) {
                    LocationShare retrievedLocation = LocationShare.toLocationShare(parseObjectList.get(0));
                    retrievedLocation.latitude = locationShare.latitude;
                    retrievedLocation.longitude = locationShare.longitude;

                    // Converting the retrieved share keeps its objectId, so this save updates that
                    // row rather than creating a second one.
                    LocationShare.toParseObject(retrievedLocation).saveInBackground();
                } else if (locationShare != null) {
                    // Create Location
                    LocationShare.toParseObject(locationShare).saveInBackground();
                }
            }
        });

    }

    /**
     * Blocking lookup that returns null on a query error, on no match, or when more than one row
     * matches this facebook_id.
     */
    public static LocationShare retrieveLocation(String facebookId) {
        LocationShare retrievedLocation = null;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereEqualTo("facebook_id", facebookId);
        try {
            List<ParseObject> parseObjectList = query.find();
            if (parseObjectList != null
                    && parseObjectList.size() == 1) {
                retrievedLocation = LocationShare.toLocationShare(parseObjectList.get(0));
            }
        } catch (ParseException e) { }

        return retrievedLocation;
    }

    /**
     * Background variant. onFailure also fires when zero or several rows match, so
     * removeMySharedLocation then deletes nothing.
     */
    public static void retrieveLocation(String facebookId, final RetrieveLocationShareCallback callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereEqualTo("facebook_id", facebookId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjectList, ParseException e) {
                if (e == null && parseObjectList != null
                        && parseObjectList.size() == 1) {
                    LocationShare locationShare = LocationShare.toLocationShare(parseObjectList.get(0));
                    callback.onSuccess(locationShare);
                } else {
                    callback.onFailure();
                }
            }
        });

    }

    /**
     * Blocking lookup. It returns null if the query throws; otherwise it returns one share per
     * matching row, and friends with no row are simply absent.
     */
    public static List<LocationShare> retrieveFriendsLocationsByIds(List<String> ids) {
        List<LocationShare> parseObjectList = null;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereContainedIn("facebook_id", ids);
        try {
            List<ParseObject> parseObjects = query.find();
            parseObjectList = LocationShare.toFriendLocationShares(parseObjects);
        } catch (ParseException e) {}
        return parseObjectList;
    }

    /**
     * A null or empty friend list gives an empty list without a query. A failed query can still
     * make this return null, passed through from retrieveFriendsLocationsByIds.
     */
    public static List<LocationShare> retrieveFriendsLocationsByFriends(List<FacebookFriend> friendList) {
        List<LocationShare> locationShareList = new ArrayList<>();

        if (friendList != null && friendList.size() > 0) {
            List<String> ids = new ArrayList<>(friendList.size());
            for (FacebookFriend rawFriend : friendList) {
                ids.add(rawFriend.id);
            }
            locationShareList = retrieveFriendsLocationsByIds(ids);
        }

        return locationShareList;
    }
    /**
     * For a null or empty friend list nothing is queried and the callback is never invoked.
     */
    public static void retrieveFriendsLocationsByFriends(List<FacebookFriend> friendList, RetrieveFriendsLocationSharesCallback callback) {
        if (friendList != null && friendList.size() > 0) {
            List<String> ids = new ArrayList<>(friendList.size());
            for (FacebookFriend rawFriend : friendList) {
                ids.add(rawFriend.id);
            }
            retrieveFriendsLocations(ids, callback);
        }
    }

    /**
     * Rows are mapped through LocationShare.toFriendLocationShares before onSuccess; any query
     * error goes to onFailure.
     */
    public static void retrieveFriendsLocations(List<String> ids, final RetrieveFriendsLocationSharesCallback callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereContainedIn("facebook_id", ids);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjectList, ParseException e) {
                if (e == null) {
                    List<LocationShare> locationShareList = LocationShare.toFriendLocationShares(parseObjectList);
                    callback.onSuccess(locationShareList);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Acts only when a Facebook id is known. It deletes by the objectId of the single row found,
     * and a failed or ambiguous lookup leaves the server untouched.
     */
    public static void removeMySharedLocation() {
        final String myFacebookId = FacebookUtil.getFacebookId();
        if (myFacebookId != null) {
            retrieveLocation(myFacebookId, new RetrieveLocationShareCallback() {
                @Override
                public void onSuccess(LocationShare locationShare) {
                    LocationShare.toParseObject(locationShare).deleteInBackground();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    public static void triggerLocationSharePush(final Location location) {
        // Pushes only while logged in to Facebook and with the sharing flag on. The new share has
        // no objectId, so createOrUpdateLocationShare's lookup by facebook_id decides between
        // updating and creating.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()
                && isSharingLocation()) {
            // Runs on a new thread; the save itself is still asynchronous through
            // createOrUpdateLocationShare.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    String facebookId = FacebookUtil.getFacebookId();
                    if (facebookId != null) {
                        // Guard against a null pointer exception while building the share
                        try {
                            LocationShare newLocation = new LocationShare();
                            newLocation.facebook_id = facebookId;
                            newLocation.latitude = location.getLatitude();
                            newLocation.longitude = location.getLongitude();
                            createOrUpdateLocationShare(newLocation);
                        } catch (NullPointerException nPE){ }
                    }
                }
            });
            t.start();
        }
    }

    /**
     * For each background lookup, exactly one of these two methods is called.
     */
    public interface RetrieveLocationShareCallback {
        void onSuccess(LocationShare locationShare);
        void onFailure();
    }

    public interface RetrieveFriendsLocationSharesCallback {
        void onSuccess(List<LocationShare> locationShareList);
        void onFailure();
    }
}
