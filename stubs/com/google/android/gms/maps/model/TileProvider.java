/*
 * Stand-in for Google Play services' TileProvider (com.google.android.gms.maps.model), which
 * needs the Maps SDK. Supplies the tile image for x/y at a zoom, or NO_TILE where there is none.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
