/*
 * Holds a Facebook user's basic profile fields and passes them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor write and read the five strings in one
 * fixed order: name, firstname, lastname, id, email. CREATOR is the hook the framework uses to
 * rebuild instances.
 */
package com.bridania.master.facebook;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookAccount implements Parcelable {

    public static final String KEY_COVER = "cover";
    public static final String KEY_ID = "id";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_NAME = "name";

    public String name;
    public String firstname;
    public String lastname;
    public String id;
    public String email;

    public FacebookAccount() {
    }

    /**
     * Builds a Graph API picture address from the stored id; width 200 and height 100 append
     * picture?width=200&height=100 after the id.
     */
    public String getProfileImageUrl(int width, int height) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://graph.facebook.com/")
            .append(id)
            .append("/picture?width=")
            .append(width)
            .append("&height=")
            .append(height);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(id);
        dest.writeString(email);
    }

    public FacebookAccount(Parcel in) {
        name = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        id = in.readString();
        email = in.readString();
    }

    public static final Creator<FacebookAccount> CREATOR = new Creator()
    {
        @Override
        public FacebookAccount createFromParcel(Parcel source)
        {
            return new FacebookAccount(source);
        }

        @Override
        public FacebookAccount[] newArray(int size)
        {
            return new FacebookAccount[size];
        }
    };
}
