/*
 * Carries one filter choice between screens by writing its id, name and sort order into a Parcel,
 * and rebuilds it from one through CREATOR.
 */
package com.bridania.master.lineup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a filter bar (an event type or a map pin subtype): its id, the name shown and its
 * place in the list. Parcelable, so a list of them can go to FilterDialogFragment in its
 * arguments.
 */
public class CategoryFilter implements Parcelable {

    public final long mId;
    public final String mName;
    public final int mSortOrder;

    public CategoryFilter(long id, String name, int sortOrder) {
        mId = id;
        mName = name;
        mSortOrder = sortOrder;
    }

    /**
     * The fields are read in the order writeToParcel writes them: long, string, int. Changing
     * either side alone would misread the parcel.
     */
    public CategoryFilter(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mSortOrder = in.readInt();
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * The int is returned boxed as an Integer.
     */
    public Integer getSortOrder() {
        return mSortOrder;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeInt(mSortOrder);
    }

    /**
     * Android unparcels CategoryFilter lists, such as getParcelableArrayList in
     * FilterDialogFragment, through this static field.
     */
    public static final Parcelable.Creator<CategoryFilter> CREATOR = new Parcelable.Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel in) {
            return new CategoryFilter(in);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };
}
