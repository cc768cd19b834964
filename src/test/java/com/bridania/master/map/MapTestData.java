/*
 * Shared fixture for the map tests. server() starts a mock festival server and routes requests by
 * path to canned parking status, style, KML, tile and icon responses. importFeed() then loads the
 * map feed into the app database. The open helpers start MapActivity for a map id and wait for it
 * to be ready, while the touch and list helpers drive the real views through the Robolectric main
 * looper. Tests call server() and importFeed() in setUp before any open helper.
 */
package com.bridania.master.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The map tests' data: maps/feed.json (maps 1 festival gps, 2 multi-level over 3 basic and 4 gps,
 * 5 parking) and the festival server with the map files, icons, tiles and parking status.
 */
public class MapTestData {

    /** A 1x1 PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** The parking service closes Lot B. */
    public static final String PARKING_STATUS = "{\"Parkings\":[{\"Parking\":[{\"ParkingId\":31,\"ParkingName\":\"Lot B\","
            + "\"Lat\":41.866,\"Long\":-87.624,\"ParkingStatus\":\"Closed\",\"ParkingTypeId\":1,\"MapIds\":[5]}]},"
            + "{\"ParkingTypes\":[{\"ParkingTypeId\":1,\"ParkingTypeName\":\"General\",\"ParkingTypeColor\":\"1E88E5\"}]}]}";

    /** What the parking service answers; null makes it fail. */
    public static String parkingStatus;

    /**
     * Starts from TestData.festServer() and replaces its dispatcher, so every request is answered
     * by the rules below.
     */
    public static MockWebServer server() throws IOException {
        // parkingStatus is static, so it is reset here; a test that set it to null does not leak a
        // failing parking service into the next one.
        parkingStatus = PARKING_STATUS;
        MockWebServer server = TestData.festServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Matched by prefix, so any query or sub-path after map 1's parking path is
                // answered the same way.
                if (path.startsWith("/api/Parking.svc/parking/1")) {
                    return parkingStatus == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(parkingStatus);
                } else if (path.equals("/maps/style.json")) {
                    return new MockResponse().setBody("[{\"stylers\":[{\"saturation\":-80}]}]");
                } else if (path.equals("/maps/area.kml")) {
                    return new MockResponse().setBody("<kml><Document/></kml>");
                } else if (path.startsWith("/tiles/14/")) {
                    return new MockResponse().setResponseCode(403);
                } else if (path.endsWith(".png")) {
                    // Every other PNG path, icons and zoom-15 tiles alike, gets the same image
                    // bytes.
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                // Any path not matched above gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        return server;
    }

    public static void importFeed() {
        // Loads the maps/feed.json resource into the app database through ModelCore.
        ModelCore.getCore().updateCoreData(TestData.resource("maps/feed.json"), DatabaseFactory.getAppDatabase(), false);
    }

    public static MapActivity openMap(long mapId) {
        // The map id goes in as a long "map_id" extra, and setup() runs the activity through
        // resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("map_id", mapId);
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /**
     * Opens a festival or parking map and waits until its pins are on it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseFestMapFragment> T openLoadedMap(long mapId) {
        MapActivity activity = openMap(mapId);
        // The cast is unchecked: if the caller's T does not match the fragment, the
        // ClassCastException appears where the caller uses the result.
        T fragment = (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Readiness is judged by hasOptionsMenu() becoming true.
        waitFor(() -> fragment.hasOptionsMenu());
        return fragment;
    }

    /**
     * Runs the main looper until the condition holds; background work goes on meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A 30-second wall-clock deadline, after which the wait fails with an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs the posted main-looper work, then sleeps 10 ms of real time so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted at the moment the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work due within the time run, such as camera animations. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static Fragment topFragment(MapActivity activity) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the last fragment in the manager's list; an empty list throws
        // IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1);
    }

    /** A tap on the map view just above the point, where a marker there is drawn, then the camera animation. */
    public static void tap(BaseFestMapFragment map, LatLng position) {
        // A 50 ms press is short enough to count as a tap.
        touch(map, position, 50);
        idleFor(400);
        // The two idles add up to 900 ms of posted work after the touch.
        idleFor(500);
    }

    public static void longPress(BaseFestMapFragment map, LatLng position) {
        // Holds the press for 1000 ms instead of the tap's 50.
        touch(map, position, 1000);
    }

    private static void touch(BaseFestMapFragment map, LatLng position, long ms) {
        View mapView = map.getChildFragmentManager().findFragmentById(R.id.map).getView();
        idleFor(100); // a pending layout first: the projection follows the view's size
        Point point = map.getGoogleMap().getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and both land 5 px above the projected point.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
        // The press lasts ms milliseconds of looper time between DOWN and UP.
        idleFor(ms);
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
    }

    /** Lays the list out and clicks the row whose text view shows the text. */
    public static void clickRow(RecyclerView recycler, String text, int textId) {
        // Exact 480 × 2000 px specs make the recycler bind child rows without an attached window.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        // Only rows that fit in the 2000 px layout are created, so a row further down is reported
        // as missing.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
