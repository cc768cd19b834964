/*
 * Stand-in for Google Play services' TileOverlayOptions (com.google.android.gms.maps.model), which
 * needs the Maps SDK. Holds the tile provider and z-index of a tile overlay for
 * GoogleMap.addTileOverlay.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider tileProvider;
    private float zIndex;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
