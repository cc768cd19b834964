/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model), which
 * needs the Maps SDK. Holds the bitmap a marker icon was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The icon's bitmap (stand-in accessor; the map uses its size to hit-test taps). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
