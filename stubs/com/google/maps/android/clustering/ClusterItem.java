/*
 * Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering), which is built
 * on the Maps SDK. An item a ClusterManager places on the map: its position, title and snippet.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
