/*
 * Stand-in for android-maps-utils' DefaultClusterRenderer
 * (com.google.maps.android.clustering.view), which is built on the Maps SDK. Puts a clustering on
 * the map: its old markers are removed, then each cluster that shouldRenderAsCluster accepts
 * (at least the minimum cluster size, 4 unless set) gets one marker and every other item a marker
 * of its own, with the onBefore...Rendered hooks filling in the MarkerOptions. It remembers which
 * marker shows which item. No icons are drawn for it.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap map;
    private int minClusterSize = 4;
    private final Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        // Context and manager are ignored here, while the library uses them for icon density and
        // for routing marker clicks.
        this.map = map;
    }

    public void setMinClusterSize(int minClusterSize) {
        this.minClusterSize = minClusterSize;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= minClusterSize;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here, while the library's default sets an icon that shows the cluster's size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    /** The marker showing this item on its own, or null while the item is inside a cluster. */
    public Marker getMarker(T item) {
        return itemMarkers.get(item);
    }

    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Every marker is removed and added again here, while the library keeps markers that stay
        // and animates the change.
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                markerClusters.put(marker, cluster);
                onClusterRendered(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    itemMarkers.put(item, marker);
                    markerItems.put(marker, item);
                }
            }
        }
    }

    /** Takes this renderer's markers off the map. */
    public void onRemove() {
        for (Marker marker : markerItems.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        markerItems.clear();
        markerClusters.clear();
    }
}
