/*
 * Robolectric tests of the festival map screen. Each test opens a map from the imported test feed
 * against a mock server that serves styles, KML, icons and tiles. The tests cover pin clustering,
 * style and KML caching, camera limits, tile fetching, pin cards and their intents, the
 * my-location button, and friend pins read offline from the database. Pins are looked up in the
 * view model's marker map by keys such as "0_102", which are then passed to the renderers or to
 * taps.
 */
package com.bridania.master.map;

import static com.bridania.master.map.MapTestData.idleFor;
import static com.bridania.master.map.MapTestData.openLoadedMap;
import static com.bridania.master.map.MapTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.models.Pin;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FestMapFragmentTest {

    MockWebServer server;
    /**
     * Application context used for file paths, the package manager and system services in every
     * test.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        // A new dispatcher-backed server per test; tearDown shuts it down, so requests never carry
        // over between tests.
        server = MapTestData.server();
        MapTestData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void festMapShowsPinsClustersStyleAndKml() {
        // Map 1 is the festival GPS map of the test feed; the call returns only after its pins are
        // loaded.
        FestMapFragment map = openLoadedMap(1);
        MapViewModel viewModel = map.getMapViewModel();

        // Pin keys join a prefix and the entity id: POI 102 is "0_102" (details open with poi_id
        // 102) and stage 20 is "1_20" (StageActivity opens with StageId 20).
        assertEquals(new HashSet<>(Arrays.asList("0_100", "0_101", "0_102", "1_20")), new HashSet<>(viewModel.getPinsOnMap()));
        // Food groups: the two stalls side by side make one cluster marker, the lemonade stand is
        // on its own; the stage beside them is of a category that does not group.
        assertNull(map.mFestClusterRenderer.getMarker(viewModel.getMarkerMap().get("0_100")));
        assertNull(map.mFestClusterRenderer.getMarker(viewModel.getMarkerMap().get("0_101")));
        assertNotNull(map.mFestClusterRenderer.getMarker(viewModel.getMarkerMap().get("0_102")));
        // Stage pins go to the non-clustering renderer, which is why the stage is looked up there.
        assertNotNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("1_20")));
        // one icon per category, built from the category's icon
        assertTrue(viewModel.getPinIconMap().keySet().containsAll(Arrays.asList(10L, 11L, 50L)));

        // style and KML are fetched once and kept
        waitFor(() -> new File(context.getFilesDir(), "map_styles/1/1_style.json").exists()
                && new File(context.getFilesDir(), "map_kmls/1/1_area.kml").exists());
        // Zoom 15 is the starting zoom the map's camera shows once it is loaded.
        assertEquals(15f, map.getGoogleMap().getCameraPosition().zoom, 0);
        // The my-location button is hidden here; the test with location permission on map 4 shows
        // it visible.
        assertEquals(View.GONE, map.getView().findViewById(R.id.my_location_btn).getVisibility());
    }

    @Test
    public void restrictedMapKeepsTheCameraInsideItsBounds() {
        FestMapFragment map = openLoadedMap(1);

        // Asks for a target far outside the map and a zoom beyond its range in a single move.
        map.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 20));
        CameraPosition camera = map.getGoogleMap().getCameraPosition();

        // The camera ends at 41.88, -87.61 with zoom 18, so both the requested target and the
        // requested zoom 20 were overridden.
        assertEquals(41.88, camera.target.latitude, 1e-9);
        assertEquals(-87.61, camera.target.longitude, 1e-9);
        assertEquals(18f, camera.zoom, 0);
    }

    @Test
    public void tilesComeFromTheAssetUrlWithTmsRowsAndAreCached() throws Exception {
        FestMapFragment map = openLoadedMap(1);
        // A separate provider over the same map and id, called directly without the map view.
        FestTileProvider tiles = new FestTileProvider(context, map.getMap(), 1);
        // The first call fetches the tile; the same call again is served without a new request,
        // which the request log below confirms.
        assertEquals(FestTileProvider.TILE_WIDTH, tiles.getTile(8408, 12179, 15).width);
        assertEquals(FestTileProvider.TILE_WIDTH, tiles.getTile(8408, 12179, 15).width);
        // a forbidden tile gives a blank one, tiles far off the map or past the zoom range none
        Tile forbidden = tiles.getTile(4204, 6089, 14);
        assertTrue(forbidden.data.length > 0);
        // Tile 0, 0 lies far from the map, so no tile is returned and no request is sent.
        assertEquals(TileProvider.NO_TILE, tiles.getTile(0, 0, 15));
        // The same area at zoom 19 is past the zoom range and also gives NO_TILE without a
        // request.
        assertEquals(TileProvider.NO_TILE, tiles.getTile(8408 * 16, 12179 * 16, 19));

        String tileRequests = "";
        // The count is read once and every recorded request is taken, feed and icon requests
        // included. Only tile paths are kept, in the order they arrived.
        for (int i = server.getRequestCount(); i > 0; i--) {
            String path = server.takeRequest().getPath();
            if (path.startsWith("/tiles/")) {
                tileRequests += path + " ";
            }
        }
        // Rows are flipped to TMS order: at zoom 15, 2^15 − 1 − 12179 = 20588; at zoom 14, 2^14 −
        // 1 − 6089 = 10294. The single zoom-15 path confirms the caching.
        assertEquals("/tiles/15/8408/20588.png /tiles/14/4204/10294.png ", tileRequests);
    }

    @Test
    public void pinCardOpensDetailsAndDirections() {
        FestMapFragment map = openLoadedMap(1);
        Pin lemonade = map.getMapViewModel().getMarkerMap().get("0_102");
        // A tap at the lemonade pin's position opens its card dialog, with the card's title and
        // category read from the pin.
        MapTestData.tap(map, lemonade.getPosition());

        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Lemonade", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Food", ((TextView) card.findViewById(R.id.category)).getText().toString());
        card.findViewById(R.id.map_pin_details_btn).performClick();
        Intent details = shadowOf(map.getActivity()).getNextStartedActivity();
        assertEquals(new ComponentName(context, POIDetailActivity.class), details.getComponent());
        assertEquals(102L, details.getLongExtra("poi_id", 0));

        // a stage opens its stage screen
        map.handleMarkerClick(map.getMapViewModel().getMarkerMap().get("1_20"), 16f);
        idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.map_pin_details_btn).performClick();
        Intent stage = shadowOf(map.getActivity()).getNextStartedActivity();
        assertEquals(new ComponentName(context, StageActivity.class), stage.getComponent());
        assertEquals(20L, stage.getLongExtra("StageId", 0));

        // directions go to the maps app after a confirmation
        ComponentName mapsApp = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geoFilter = new IntentFilter(Intent.ACTION_VIEW);
        geoFilter.addDataScheme("geo");
        geoFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mapsApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mapsApp, geoFilter);
        map.handleMarkerClick(lemonade, 16f);
        idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_nav_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs only the work already due, which is where the directions intent is
        // started.
        idleFor(0);
        Intent directions = shadowOf(map.getActivity()).getNextStartedActivity();
        // The geo URI gives the pin's coordinates twice, the second time in q with the pin name as
        // label.
        assertEquals("geo:41.875,-87.615?q=41.875,-87.615(Lemonade)", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
    }

    @Test
    public void myLocationButtonMovesToTheUserOnAnOpenMap() {
        // Permission and a simulated GPS fix are set up before the map opens, so both are present
        // from the start.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.871);
        here.setLongitude(-87.621);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // Map 4 is a GPS map in the feed; it is opened without waiting for pins, only for the
        // GoogleMap instance.
        MapActivity activity = MapTestData.openMap(4);
        BaseFestMapFragment map = (BaseFestMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> map.getGoogleMap() != null);
        View button = map.getView().findViewById(R.id.my_location_btn);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        idleFor(500);
        CameraPosition camera = map.getGoogleMap().getCameraPosition();
        assertEquals(41.871, camera.target.latitude, 1e-9);
        // After the click and 500 ms of animation the camera is centred on the simulated fix at
        // zoom 16.
        assertEquals(16f, camera.zoom, 0);
    }

    @Test
    public void friendsSharingTheirLocationShowOnTheMapOffline() {
        // Location sharing is switched on before the friend row exists and before the map opens.
        PreferencesFactory.getGlobalPreferences().setSharingLocation(true);
        FacebookFriendLocation friend = new FacebookFriendLocation();
        // The row id is the hash of the Facebook id; the same expression builds the pin key "3_"
        // plus that hash.
        friend.setId("fb1".hashCode());
        friend.setFacebookId("fb1");
        friend.setName("Robin");
        friend.setProfileUrl("http://localhost:18089/icons/robin.png");
        friend.setLatitude(41.872);
        friend.setLongitude(-87.618);
        friend.setUpdatedAt(0);
        DatabaseFactory.getAppDatabase().insert(FacebookFriendLocation.KEY_TABLE_NAME, friend.getContentValues());
        // No active network, so the friend pin must come from the inserted row alone.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        FestMapFragment map = openLoadedMap(1);
        Pin robin = map.getMapViewModel().getMarkerMap().get("3_" + "fb1".hashCode());
        assertEquals("Robin", robin.getName());
        assertTrue(map.getMapViewModel().getPinsOnMap().contains("3_" + "fb1".hashCode()));
        // The friend marker is drawn after the pins load, so the test waits for it before tapping.
        waitFor(() -> map.mNoClusterRenderer.getMarker(robin) != null);

        MapTestData.tap(map, robin.getPosition());
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Robin", ((TextView) card.findViewById(R.id.friend_name)).getText().toString());
        // The details line starts with "Updated ", followed by text derived from the update time
        // of 0.
        assertTrue(((TextView) card.findViewById(R.id.friend_details)).getText().toString().startsWith("Updated "));
    }
}
