/*
 * Stand-in for Google Play services' Barcode (com.google.android.gms.vision.barcode), which needs
 * Play services' vision module on a device. A detected code's raw and display values, passed in an
 * Intent as a Parcelable. Nothing here detects codes.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {

    public String rawValue;
    public String displayValue;

    public Barcode() {
    }

    protected Barcode(Parcel in) {
        rawValue = in.readString();
        displayValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two values are parcelled, while Play services' Barcode also parcels its
        // format, corner points and typed details.
        dest.writeString(rawValue);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
