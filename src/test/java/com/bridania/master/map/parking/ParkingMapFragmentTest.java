/*
 * Covers the parking map: live status categories on its pins, the status filter screen, and the
 * details screen a lot's card opens. It also checks that when the status request fails, every spot
 * keeps the status it already had. Pins are looked up in the view model's marker map by string
 * keys such as "4_30". A pin counts as shown when mNoClusterRenderer returns a marker for it, and
 * as hidden when it returns null.
 */
package com.bridania.master.map.parking;

import static com.bridania.master.map.MapTestData.clickRow;
import static com.bridania.master.map.MapTestData.openLoadedMap;
import static com.bridania.master.map.MapTestData.topFragment;
import static com.bridania.master.map.MapTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.MapTestData;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.models.Pin;
import com.bridania.master.parking.ParkingDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingMapFragmentTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = MapTestData.server();
        MapTestData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void parkingMapShowsLiveStatusFiltersAndDetails() {
        // openLoadedMap(5) opens map 5 and returns it typed as ParkingMapFragment; both tests
        // reach the view model and renderer through it.
        ParkingMapFragment map = openLoadedMap(5);
        MapViewModel viewModel = map.getMapViewModel();
        MapActivity activity = (MapActivity) map.getActivity();

        // the parking service closed Lot B
        assertEquals("Closed", viewModel.getMarkerMap().get("4_31").getMapPinCategoryName());
        // The renderer returns a marker only for pins currently drawn, so non-null here means Lot
        // B is on the map before any filter is applied.
        assertNotNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("4_31")));

        // the status filters, without a saved pin row on a map that has none
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        // The filters fragment appears asynchronously after the menu click, so the test waits for
        // it to become the top fragment.
        waitFor(() -> topFragment(activity) instanceof ParkingFiltersFragment);
        RecyclerView filters = topFragment(activity).getView().findViewById(R.id.points_of_interest_recylerview);
        assertEquals(3, filters.getAdapter().getItemCount());
        // Clicking the Closed row turns that status off: Lot B ("4_31") loses its marker while Lot
        // A ("4_30"), which is in another status, keeps its marker.
        clickRow(filters, "Closed", R.id.name);
        assertNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("4_31")));
        assertNotNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("4_30")));
        // The filters are popped so the map is the top fragment again before the pin is tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // a lot's card opens its details
        Pin lotA = viewModel.getMarkerMap().get("4_30");
        MapTestData.tap(map, lotA.getPosition());
        // The tap opens the pin's card dialog; its details button starts the next activity, which
        // is read back from the shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.map_pin_details_btn).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, ParkingDetailActivity.class), details.getComponent());
        // The detail activity is built from the captured intent, so its title and status come from
        // the extras the card put into it.
        ParkingDetailActivity detail = Robolectric.buildActivity(ParkingDetailActivity.class, details).setup().get();
        assertEquals("Lot A", detail.getTitle().toString());
        assertEquals("Open", ((TextView) detail.findViewById(R.id.parking_status)).getText().toString());
        assertEquals("General", ((TextView) detail.findViewById(R.id.parking_type)).getText().toString());
    }

    @Test
    public void eachSpotTakesItsStatusAndAFailedUpdateKeepsTheLastOne() {
        // Cleared before the map opens so the parking status request fails; the test then expects
        // the error dialog titled "Parking status".
        MapTestData.parkingStatus = null;
        ParkingMapFragment map = openLoadedMap(5);
        MapViewModel viewModel = map.getMapViewModel();

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Parking status", shadowOf(failed).getTitle().toString());
        // mEntityCategoryMap maps each entity id (30 for key "4_30") to its status id. After the
        // failed update, spots 30 and 31 stay Open and 32 stays Full.
        assertEquals(Long.valueOf(MapViewModel.STATUS_OPEN), viewModel.mEntityCategoryMap.get(30L));
        assertEquals(Long.valueOf(MapViewModel.STATUS_OPEN), viewModel.mEntityCategoryMap.get(31L));
        assertEquals(Long.valueOf(MapViewModel.STATUS_FULL), viewModel.mEntityCategoryMap.get(32L));

        // hiding a status hides exactly its spots
        viewModel.updateParkingCategory(MapViewModel.STATUS_OPEN, false);
        assertNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("4_30")));
        assertNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("4_31")));
        assertNotNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("4_32")));
    }
}
