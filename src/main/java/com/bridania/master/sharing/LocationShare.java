/*
 * Holds one user's shared location (server object id, Facebook id, coordinates and last update
 * time) and converts it to and from Parse "Location" rows and Android Parcels. toLocationShare
 * reads a server row. toParseObject builds a row for saving and carries the object id when one is
 * known, so the save updates that row instead of adding one. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class LocationShare extends Model implements Parcelable {

    public String objectId; // You can assume there will only be one LocationShare object per user
    public String facebook_id;
    public double latitude;
    public double longitude;
    /**
     * Server update time in milliseconds since the epoch, taken from the row's updatedAt;
     * toParseObject does not send it back.
     */
    public long updatedAt;

    public LocationShare() { }

    /**
     * Reads the fields in the exact order writeToParcel writes them: objectId, facebook_id,
     * latitude, longitude, updatedAt. A change on one side needs the same change on the other.
     */
    public LocationShare(Parcel in) {
        this.objectId = in.readString();
        this.facebook_id = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.updatedAt = in.readLong();
    }

    /**
     * Appends facebook_id and the requested size to a Graph picture path, so width 100 and height
     * 80 end in "/picture?width=100&height=80".
     */
    public String getProfileImageUrl(int width, int height) {
        return new StringBuilder().append("http://graph.facebook.com/")
                .append(facebook_id).append("/picture?width=")
                .append(width).append("&height=")
                .append(height).toString();
    }

    /**
     * Expects the row to have a "location" geo point and an update time, because both coordinates
     * and updatedAt are read from them directly.
     */
    public static LocationShare toLocationShare(ParseObject parseObject) {
        LocationShare locationShare = new LocationShare();

        locationShare.objectId = parseObject.getObjectId();
        locationShare.facebook_id = parseObject.getString("facebook_id");
        locationShare.latitude = parseObject.getParseGeoPoint("location").getLatitude();
        locationShare.longitude = parseObject.getParseGeoPoint("location").getLongitude();
        locationShare.updatedAt = parseObject.getUpdatedAt().getTime();

        return locationShare;
    }

    /**
     * Converts rows in input order into a list presized to the input.
     */
    public static List<LocationShare> toFriendLocationShares(List<ParseObject> parseObjectList) {
        List<LocationShare> friendLocationShare = new ArrayList<>(parseObjectList.size());

        for (ParseObject parseObject : parseObjectList) {
            LocationShare locationShare = toLocationShare(parseObject);
            if (locationShare != null) {
                friendLocationShare.add(locationShare);
            }
        }

        return friendLocationShare;
    }

    public static ParseObject toParseObject(LocationShare locationShare) {
        ParseObject parseObject = new ParseObject("Location");

        // Only a non-empty objectId is set. A share without one becomes a new row when saved, and
        // a share with one targets its existing row.
        if (!TextUtils.isEmpty(locationShare.objectId)) {
            parseObject.setObjectId(locationShare.objectId);
        }

        parseObject.put("facebook_id", locationShare.facebook_id);
        parseObject.put("location", new ParseGeoPoint(locationShare.latitude, locationShare.longitude));
        // Also tags the row with this device's type from global preferences; toLocationShare never
        // reads it back.
        parseObject.put("device_id", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));

        return parseObject;
    }

    @Override
    public boolean equals(Object o) {
        // Two shares are equal when the other's objectId or facebook_id matches this one ignoring
        // case; otherwise the superclass decides.
        if (o instanceof LocationShare) {
            LocationShare tmpLocationShare = (LocationShare) o;
            // You have found yourself.  Stop looking.
            if ((tmpLocationShare.objectId != null && tmpLocationShare.objectId.equalsIgnoreCase(this.objectId))
                    || (tmpLocationShare.facebook_id != null && tmpLocationShare.facebook_id.equalsIgnoreCase(this.facebook_id))) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(objectId);
        parcel.writeString(facebook_id);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeLong(updatedAt);
    }

    /**
     * The platform uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Creator<LocationShare> CREATOR = new Creator() {
        public LocationShare createFromParcel(Parcel in) {
            return new LocationShare(in);
        }

        public LocationShare[] newArray(int size) {
            return new LocationShare[size];
        }

    };

    @Override
    public long getId() {
        // Always 0, so the model id never tells shares apart; equals relies on objectId and
        // facebook_id instead.
        return 0;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.LOCATION_SHARE;
    }

}
