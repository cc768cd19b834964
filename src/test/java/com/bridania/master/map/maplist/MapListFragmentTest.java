/*
 * Checks that the maps tab lists every map and leads into a multi-level map whose level can be
 * switched. Each test gets a reset process, a mock server and an imported feed; tearDown shuts
 * that server down. The single test walks one path from start to finish: it loads the list, opens
 * a row into a new MapActivity, then uses the level picker dialog inside that activity, so every
 * step relies on the state the step before it left.
 */
package com.bridania.master.map.maplist;

import static com.bridania.master.map.MapTestData.clickRow;
import static com.bridania.master.map.MapTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.MapTestData;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MapListFragmentTest {

    /**
     * Set by setUp from MapTestData.server() and shut down in tearDown, so each test is paired
     * with exactly one shutdown.
     */
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, then the server is obtained, then the feed is imported; setUp
        // keeps this order for every test.
        TestData.freshProcess();
        server = MapTestData.server();
        MapTestData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void mapsTabOpensAMultiLevelMapAndSwitchesLevels() {
        // the main screen makes its "maps" tab without arguments: every map is listed
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment class comes from LaunchManager's tab lookup rather than being named here,
        // so the test covers whichever class the "maps" tab resolves to.
        Fragment list = Fragment.instantiate(host, LaunchManager.getTabFragmentClass("maps").getName(), null);
        // commitNow attaches the fragment synchronously, so getView() on the next line is already
        // non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView maps = list.getView().findViewById(R.id.maps_recycler);
        // The adapter is set only once loading finishes, so the test polls for it; the progress
        // bar is expected to be GONE by that point.
        waitFor(() -> maps.getAdapter() != null);
        assertEquals(View.GONE, list.getView().findViewById(R.id.progress_bar).getVisibility());
        // The count comes from the adapter, not from laid-out children, so the 5 rows from the
        // imported feed are counted even if some would be off screen.
        assertEquals(5, maps.getAdapter().getItemCount());

        clickRow(maps, "Levels", R.id.map_title_text);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(new ComponentName(host, MapActivity.class), open.getComponent());
        // getLongExtra defaults to 0, so a missing "map_id" extra fails as 0 rather than matching
        // the expected 2.
        assertEquals(2L, open.getLongExtra("map_id", 0));

        // the multi-level map starts on its first level, a basic map: the image on its colour
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, open).setup().get();
        assertEquals("Levels", activity.getTitle().toString());
        MultiLevelMapFragment levels = (MultiLevelMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Upper Level", levels.mMapNameTv.getText().toString());
        // The level's own map lives in the child fragment manager of the multi-level fragment,
        // under map_container, not in the activity's manager.
        BasicMapFragment upper = (BasicMapFragment) levels.getChildFragmentManager().findFragmentById(R.id.map_container);
        ImageView image = upper.getView().findViewById(R.id.map_image);
        waitFor(() -> image.getDrawable() != null);
        // The background is cast to ColorDrawable, so a background of any other drawable type
        // fails with a ClassCastException before the colour is compared.
        assertEquals(0xFF202020, ((ColorDrawable) upper.getView().getBackground()).getColor());

        // the level picker swaps in the chosen level's map
        levels.mMapSelectorLayout.performClick();
        // getLatestDialog returns the most recently shown dialog, which is the picker opened by
        // the click above.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        clickRow(picker.findViewById(R.id.maps_recycler_view), "Lower Level", R.id.name);
        // The child fragment is replaced asynchronously, so the test waits until map_container
        // holds a FestMapFragment before reading the name and id.
        waitFor(() -> levels.getChildFragmentManager().findFragmentById(R.id.map_container) instanceof FestMapFragment);
        assertEquals("Lower Level", levels.mMapNameTv.getText().toString());
        // mSelectedMapId follows the chosen level: picking "Lower Level" moves it to map 4.
        assertEquals(4L, levels.mSelectedMapId);
    }
}
