/*
 * Stand-in for Google Play services' MapView (com.google.android.gms.maps), which needs Play
 * services on a device. An empty FrameLayout that owns one stand-in GoogleMap, hands it to
 * getMapAsync callbacks on the main looper, and passes taps and long presses on to it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final GestureDetector gestureDetector;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }
        });
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Works from any thread here, while the real getMapAsync must be called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
