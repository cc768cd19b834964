/*
 * Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm
 * (com.google.maps.android.clustering.algo), which is built on the Maps SDK. Groups items that lie
 * within about 100 dp of each other on the Web Mercator world at the whole-number zoom: items are
 * taken in position order (so the grouping does not depend on the order they were added), and each
 * item not yet grouped starts a cluster centred on it that takes the ungrouped items in the square
 * around it.
 */
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {

    /** The grouping distance in dp at any zoom. */
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    private final Set<T> items = new LinkedHashSet<>();

    @Override
    public synchronized void addItem(T item) {
        items.add(item);
    }

    @Override
    public synchronized void removeItem(T item) {
        items.remove(item);
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(float zoom) {
        List<T> sorted;
        synchronized (this) {
            sorted = new ArrayList<>(items);
        }
        // Items are taken by position here, while android-maps-utils takes them in the order they
        // were added.
        sorted.sort(Comparator.comparingDouble((T item) -> item.getPosition().latitude)
                .thenComparingDouble(item -> item.getPosition().longitude));

        // Span of the grouping square in world units, where the world is 1 wide.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256.0;
        Set<T> grouped = new HashSet<>();
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        for (T candidate : sorted) {
            if (grouped.contains(candidate)) {
                continue;
            }
            double cx = worldX(candidate.getPosition());
            double cy = worldY(candidate.getPosition());
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            for (T item : sorted) {
                if (grouped.contains(item)) {
                    continue;
                }
                double dx = Math.abs(worldX(item.getPosition()) - cx);
                // The distance wraps across the antimeridian here, while the library's quadtree
                // search does not wrap.
                dx = Math.min(dx, 1.0 - dx);
                if (dx <= span / 2 && Math.abs(worldY(item.getPosition()) - cy) <= span / 2) {
                    // An item stays with the first cluster that takes it, while the library moves
                    // it to a later, nearer centre.
                    cluster.add(item);
                    grouped.add(item);
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double worldX(LatLng position) {
        return position.longitude / 360.0 + 0.5;
    }

    private static double worldY(LatLng position) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
