/*
 * Stand-in for Google Play services' Projection (com.google.android.gms.maps), which needs the
 * Maps SDK. Converts between geographic points and pixels of the map view with the Web Mercator
 * projection at the camera taken when the projection was made: the camera target sits at the
 * middle of the view and the world is 256 dp wide at zoom 0.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double targetX;
    private final double targetY;

    /**
     * Camera tilt and bearing are ignored, so conversions are as for a flat, north-up view, unlike
     * the real Projection.
     */
    Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
        worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        centerX = viewWidth / 2.0;
        centerY = viewHeight / 2.0;
        targetX = worldX(camera.target.longitude);
        targetY = worldY(camera.target.latitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - targetX;
        // Take the shorter way round the world.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = worldY(location.latitude) - targetY;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = targetX + (point.x - centerX);
        double y = targetY + (point.y - centerY);
        double longitude = x / worldSize * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
