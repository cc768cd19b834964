/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), which needs Play
 * services on a device. A plain object that holds the map's markers, tile overlays, style, camera
 * position, zoom limits, camera-target bounds and listeners, and calls the project back as the real
 * map would: camera moves and animations (finished on the main looper after their duration) end
 * with the camera-idle listener, and taps or long presses on its MapView reach the marker-click and
 * long-click listeners through the Projection. Nothing is drawn and no tiles are fetched.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final int DEFAULT_MARKER_DP = 48;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private LatLngBounds cameraTargetBounds;
    private boolean myLocationEnabled;
    private MapStyleOptions mapStyle;

    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (maxZoom < minZoom) {
            maxZoom = minZoom;
        }
        camera = limit(camera);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        if (minZoom > maxZoom) {
            minZoom = maxZoom;
        }
        camera = limit(camera);
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        camera = limit(camera);
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = limit(update.applyTo(camera));
        postCameraIdle();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        final CameraPosition end = limit(update.applyTo(camera));
        pendingCallback = callback;
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                pendingAnimation = null;
                pendingCallback = null;
                // The camera jumps straight to the end when the delay runs out, so
                // getCameraPosition reports the start position until then; the real map moves
                // through intermediate positions while animating.
                camera = end;
                if (callback != null) {
                    callback.onFinish();
                }
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        };
        // A duration of zero or less just finishes on the next main-looper pass here, while the
        // real animateCamera throws IllegalArgumentException unless durationMs is strictly
        // positive.
        mainHandler.postDelayed(pendingAnimation, Math.max(0, durationMs));
    }

    /** A new camera change cancels the running animation, as on a real map. */
    private void cancelAnimation() {
        if (pendingAnimation != null) {
            mainHandler.removeCallbacks(pendingAnimation);
            CancelableCallback callback = pendingCallback;
            pendingAnimation = null;
            pendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void postCameraIdle() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null && pendingAnimation == null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** Keeps the zoom within the preferences and the target within the camera-target bounds. */
    private CameraPosition limit(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        LatLng target = position.target;
        if (cameraTargetBounds != null && !cameraTargetBounds.contains(target)) {
            LatLng sw = cameraTargetBounds.southwest;
            LatLng ne = cameraTargetBounds.northeast;
            double lat = Math.max(sw.latitude, Math.min(ne.latitude, target.latitude));
            double lng = target.longitude;
            if (sw.longitude <= ne.longitude) {
                lng = Math.max(sw.longitude, Math.min(ne.longitude, lng));
            } else {
                // Bounds over the 180th meridian: snap to the nearer edge.
                lng = Math.abs(lng - ne.longitude) < Math.abs(sw.longitude - lng) ? ne.longitude : sw.longitude;
            }
            target = new LatLng(lat, lng);
        }
        if (zoom == position.zoom && target == position.target) {
            return position;
        }
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    // Content

    public Marker addMarker(MarkerOptions options) {
        // A null position is accepted here, and onTap then skips that marker; the real addMarker
        // throws IllegalArgumentException when no position is set.
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing here, while the real addTileOverlay returns a TileOverlay handle for the new
     * overlay.
     */
    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // Always true here because the JSON is never parsed; the real setMapStyle returns false
        // when it finds problems in the style.
        return true;
    }

    // My location

    /** Needs a location permission, as on a real map. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    /** The device's last known location while the my-location layer is on, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        try {
            return LocationServices.getFusedLocationProviderClient(view.getContext()).getLastLocation().getResult();
        } catch (SecurityException e) {
            return null;
        }
    }

    // Listeners

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** A tap on the MapView: the topmost visible marker under it gets the click. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        float density = view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            int width = Math.round(DEFAULT_MARKER_DP * density);
            int height = width;
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                width = marker.getIcon().getBitmap().getWidth();
                height = marker.getIcon().getBitmap().getHeight();
            }
            // Markers are anchored at the middle of their bottom edge.
            Point anchor = projection.toScreenLocation(marker.getPosition());
            if (x >= anchor.x - width / 2f && x <= anchor.x + width / 2f && y >= anchor.y - height && y <= anchor.y) {
                if (onMarkerClickListener != null) {
                    // The listener's result is ignored here; on the real map a false result lets
                    // the default behaviour run, centring the camera on the marker and showing its
                    // info window.
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    /** A long press on the MapView: the long-click listener gets the point under it. */
    void onLongPress(float x, float y) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
