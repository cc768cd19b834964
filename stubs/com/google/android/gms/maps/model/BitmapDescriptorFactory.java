/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model),
 * which needs the Maps SDK. Wraps a bitmap as a marker icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Unlike the real factory, this needs no Maps SDK initialization.
        return new BitmapDescriptor(image);
    }
}
