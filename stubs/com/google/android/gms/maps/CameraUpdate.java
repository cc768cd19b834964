/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps), which needs the
 * Maps SDK. A change of camera, built by CameraUpdateFactory and applied to the camera a
 * GoogleMap holds by moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition current) {
        return change.apply(current);
    }
}
