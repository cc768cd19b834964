/*
 * Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps), which needs
 * the Maps SDK. Called on the main thread once a map is ready to use.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
