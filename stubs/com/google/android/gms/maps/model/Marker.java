/*
 * Stand-in for Google Play services' Marker (com.google.android.gms.maps.model), which needs the
 * Maps SDK. A marker the stand-in GoogleMap holds: position, icon and visibility; remove() takes it
 * off its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean visible = true;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
