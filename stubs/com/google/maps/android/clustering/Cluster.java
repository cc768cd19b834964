/*
 * Stand-in for android-maps-utils' Cluster (com.google.maps.android.clustering), which is built on
 * the Maps SDK. A group of cluster items shown at one position.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
