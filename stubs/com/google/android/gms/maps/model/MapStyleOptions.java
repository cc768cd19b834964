/*
 * Stand-in for Google Play services' MapStyleOptions (com.google.android.gms.maps.model), which
 * needs the Maps SDK. Holds the style JSON handed to GoogleMap.setMapStyle.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
