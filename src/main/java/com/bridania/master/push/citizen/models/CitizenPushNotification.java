/*
 * Gson-mapped record: the SerializedName keys id, name and enabled fill the fields, and enabled is
 * the only one with a setter.
 */
package com.bridania.master.push.citizen.models;

import com.google.gson.annotations.SerializedName;

/**
 * One live-chat push notification type of the "push_notifications" list, with whether the user
 * gets it.
 */
public class CitizenPushNotification {

    @SerializedName("id")
    public long mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("enabled")
    public boolean mEnabled;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
