/*
 * Follows one saved pin through its whole life on map 1. A long press creates the pin, its card
 * renames it, the filter screens list it and toggle it, and its card deletes it. Each step is
 * checked in two places: in the SavedPin table, through savedPinId, and on the map, through the
 * renderer's marker for the pin. The pin's key in the marker map is "2_" followed by its database
 * id, so the test reads that id first and reuses it at every later step.
 */
package com.bridania.master.map.savedpins;

import static com.bridania.master.map.MapTestData.openLoadedMap;
import static com.bridania.master.map.MapTestData.waitFor;
import static com.bridania.master.map.MapTestData.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.MapTestData;
import com.bridania.master.map.filter.MapFiltersFragment;
import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SavedPinsFragmentTest {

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
    public void savedPinIsCreatedRenamedListedAndDeleted() {
        // openLoadedMap(1) opens map 1 and returns its loaded fragment.
        FestMapFragment map = openLoadedMap(1);

        // a long press drops a pin where the user names it
        LatLng spot = new LatLng(41.866, -87.626);
        MapTestData.longPress(map, spot);
        // The naming dialog is the latest dialog shown after the long press; saving it writes the
        // SavedPin row that savedPinId reads back.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_name_input)).setText("Meet here");
        create.findViewById(R.id.save_btn).performClick();
        long id = savedPinId("Meet here");
        // The key combines the prefix "2_" with the row id from the database, for example "2_7"
        // for SavedPinId 7.
        Pin pin = map.getMapViewModel().getMarkerMap().get("2_" + id);
        // The stored latitude is compared with a 1e-3 tolerance, so it only has to match 41.866 to
        // within a thousandth of a degree.
        assertEquals(spot.latitude, pin.getLatitude(), 1e-3);
        // The marker is drawn asynchronously, so the test waits for the renderer to return one.
        waitFor(() -> map.mNoClusterRenderer.getMarker(pin) != null);

        // its card renames it
        MapTestData.tap(map, pin.getPosition());
        ShadowDialog.getLatestDialog().findViewById(R.id.map_pin_edit_name_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_name_input)).setText("Meeting point");
        rename.findViewById(R.id.save_btn).performClick();
        // The same id under the new name shows that renaming updates the existing row instead of
        // inserting a second one.
        assertEquals(id, savedPinId("Meeting point"));
        // After saving, the latest dialog is the pin's card again, now showing the new title.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Meeting point", ((TextView) card.findViewById(R.id.title)).getText().toString());

        // the filters list the saved pins under the saved pin category; unchecking hides one
        card.findViewById(R.id.close_btn).performClick();
        MapActivity activity = (MapActivity) map.getActivity();
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        waitFor(() -> MapTestData.topFragment(activity) instanceof MapFiltersFragment);
        // Clicking the "My Pins" category row opens SavedPinsFragment on top of the filters, which
        // the next wait checks.
        clickRow(MapTestData.topFragment(activity).getView().findViewById(R.id.points_of_interest_recylerview), "My Pins", R.id.name);
        waitFor(() -> MapTestData.topFragment(activity) instanceof SavedPinsFragment);
        SavedPinsFragment list = (SavedPinsFragment) MapTestData.topFragment(activity);
        assertEquals("My Pins", ((TextView) list.getView().findViewById(R.id.type_name_label)).getText().toString());
        RecyclerView rows = list.getView().findViewById(R.id.types_recyclerview);
        clickRow(rows, "Meeting point", R.id.name);
        // getChildAt(0) reads the first laid-out row, which is the only saved pin in this test.
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.check_box)).isChecked());
        assertNull(map.mNoClusterRenderer.getMarker(pin));
        // A second click on the same row checks it again and brings the marker back.
        clickRow(rows, "Meeting point", R.id.name);
        assertNotNull(map.mNoClusterRenderer.getMarker(pin));
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Two pops are needed, one for SavedPinsFragment and one for MapFiltersFragment, to return
        // to the map.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // and deletes it
        map.handleMarkerClick(pin, 16f);
        MapTestData.idleFor(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.trash_btn).performClick();
        // The trash button opens a confirmation dialog, and only its delete button removes the
        // pin.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        assertEquals(-1, savedPinId("Meeting point"));
        assertNull(map.mNoClusterRenderer.getMarker(pin));
        // The key must also be gone from getPinsOnMap, not just its marker: indexOf returns -1 for
        // a missing entry.
        assertTrue(map.getMapViewModel().getPinsOnMap().indexOf("2_" + id) < 0);
    }

    /**
     * Looks up a saved pin's id by name with a bound parameter and returns -1 when no row matches.
     * If several rows share the name, the first row the cursor returns wins.
     */
    static long savedPinId(String name) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT SavedPinId FROM SavedPin WHERE Name = ?", new String[]{name});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            // The cursor is closed in finally, so it is released whether or not a row was found.
            cursor.close();
        }
    }
}
