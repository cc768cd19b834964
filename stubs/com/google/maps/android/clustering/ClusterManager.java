/*
 * Stand-in for android-maps-utils' ClusterManager (com.google.maps.android.clustering), which is
 * built on the Maps SDK. Holds the items, groups them with its algorithm at the map's current zoom
 * on cluster() (and again when the camera settles at a new zoom, as the map's camera-idle
 * listener), and has its renderer put the result on the map on the main looper. A marker click
 * passed to onMarkerClick reaches the item-click listener when the marker shows a single item.
 */
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    private final GoogleMap map;
    private final Algorithm<T> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public Algorithm<T> getAlgorithm() {
        return algorithm;
    }

    public void addItem(T item) {
        algorithm.addItem(item);
    }

    public void removeItem(T item) {
        algorithm.removeItem(item);
    }

    /** Groups the items at the current zoom and renders the groups. */
    public void cluster() {
        final float zoom = map.getCameraPosition().zoom;
        // Grouping runs on the calling thread here, while android-maps-utils clusters in a
        // background task and renders afterwards.
        final Set<? extends Cluster<T>> clusters = algorithm.getClusters(zoom);
        clusteredZoom = zoom;
        final DefaultClusterRenderer<T> target = renderer;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.onClustersChanged(clusters);
        } else {
            mainHandler.post(() -> target.onClustersChanged(clusters));
        }
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && onClusterItemClickListener != null) {
            return onClusterItemClickListener.onClusterItemClick(item);
        }
        return false;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }
}
