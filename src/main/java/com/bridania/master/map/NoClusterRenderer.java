/*
 * Turns clustering off for the pin cluster manager and picks each marker's icon just before the
 * marker is added.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.HashMap;

/**
 * The non-clustering twin of FestClusterRenderer: every pin is drawn as its own marker with the
 * bitmap of its pin category, however close the pins are.
 */
public class NoClusterRenderer extends DefaultClusterRenderer<Pin> {
    /**
     * The table passed in is kept, not copied, so bitmaps the caller adds to it later are seen by
     * markers rendered afterwards.
     */
    public HashMap<Long, Bitmap> mBitmapMap;

    public NoClusterRenderer(Context context, GoogleMap map, ClusterManager<Pin> manager, HashMap<Long, Bitmap> bitmaps) {
        super(context, map, manager);

        mBitmapMap = bitmaps;
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        // Returning false for every cluster makes the library draw each item of a cluster as its
        // own marker.
        return false;
    }

    @Override
    public void onBeforeClusterItemRendered(Pin item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmapMap.get(item.getMapPinCategoryId())));
    }
}
