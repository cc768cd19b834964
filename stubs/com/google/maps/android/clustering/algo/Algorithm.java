/*
 * Stand-in for android-maps-utils' Algorithm (com.google.maps.android.clustering.algo), which is
 * built on the Maps SDK. Holds cluster items and groups them for a zoom level.
 */
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface Algorithm<T extends ClusterItem> {

    void addItem(T item);

    void removeItem(T item);

    Set<? extends Cluster<T>> getClusters(float zoom);
}
