/*
 * Map pin data model used as a clustering item on a map. Plain fields are filled through the
 * setters; position, title and snippet are derived from those fields. Two pins count as the same
 * pin when their entity id and type match, and every other field is ignored.
 */
package com.bridania.master.map.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Objects;

public class Pin implements ClusterItem {
    /**
     * Values stored in mType; equality depends on the type, so the same entity id under two of
     * these codes gives two distinct pins.
     */
    public static final int MAP_PIN = 0;
    public static final int STAGE = 1;
    public static final int SAVED_PIN = 2;
    public static final int FRIEND = 3;
    public static final int PARKING = 4;

    public String mColor;
    public String mIconUrl;
    public String mName;
    public String mDescription;
    public double mLatitude;
    public double mLongitude;
    public int mType;
    public long mEntityId;
    public boolean mCanGroup;
    public long mMapPinCategoryId;
    public String mMapPinCategoryName;

    public Pin() {
    }

    public boolean canGroup() {
        return mCanGroup;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Pin)) {
            return false;
        }

        Pin pin = (Pin) obj;

        // Only the entity id and type decide equality. For example, pins (id 5, type STAGE) and
        // (id 5, type FRIEND) differ, while two (id 5, STAGE) pins with different coordinates or
        // names are equal.
        return !(this.mEntityId != pin.getEntityId() || this.mType != pin.getType());
    }

    public String getColor() {
        return mColor;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public String getMapPinCategoryName() {
        return mMapPinCategoryName;
    }

    public String getName() {
        return mName;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call from the current coordinates, so later calls reflect
        // any setLatitude or setLongitude made after construction.
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public String getSnippet() {
        // The snippet and the title both return mName; the description is not used here.
        return mName;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pins share a hash code in
        // hash-based collections.
        return Objects.hash(mEntityId, mType);
    }

    public void setCanGroup(boolean canGroup) {
        this.mCanGroup = canGroup;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setEntityId(long entityId) {
        this.mEntityId = entityId;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mMapPinCategoryId = mapPinCategoryId;
    }

    public void setMapPinCategoryName(String mapPinCategoryName) {
        mMapPinCategoryName = mapPinCategoryName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
