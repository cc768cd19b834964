/*
 * Mutable holder for one filter row: id, name, color, image URL, entity type, an enabled flag and
 * whether the entry has types beneath it. The fields are public and are also reached through plain
 * getters and setters, which perform no checks on any value.
 */
package com.bridania.master.map.filter.models;

public class MapPinCategoryFilter {

    /**
     * Codes meant for mEntityType. setEntityType accepts any int, so nothing limits the field to
     * these five values.
     */
    public static final int MAP_PIN = 0;
    public static final int STAGE = 1;
    public static final int SAVED_PIN = 2;
    public static final int FRIEND = 3;
    public static final int PARKING = 4;

    public long mId;
    public String mName;
    public String mColor;
    public String mImageUrl;
    public int mEntityType;
    public boolean mEnabled;
    public boolean mHasTypes;

    public MapPinCategoryFilter() {
    }

    public String getColor() {

        return mColor;
    }

    public int getEntityType() {

        return mEntityType;
    }

    public long getId() {

        return mId;
    }

    public String getImageUrl() {

        return mImageUrl;
    }

    public String getName() {

        return mName;
    }

    public boolean hasTypes() { return mHasTypes; }

    public boolean isEnabled() {

        return mEnabled;
    }

    public void setColor(String color) {

        mColor = color;
    }

    public void setEnabled(boolean enabled) {

        mEnabled = enabled;
    }

    public void setEntityType(int entityType) {

        mEntityType = entityType;
    }

    public void setHasTypes(boolean hasTypes) { mHasTypes = hasTypes; }

    public void setId(long id) {

        mId = id;
    }

    public void setImageUrl(String imageUrl) {

        mImageUrl = imageUrl;
    }

    public void setName(String name) {

        mName = name;
    }
}
