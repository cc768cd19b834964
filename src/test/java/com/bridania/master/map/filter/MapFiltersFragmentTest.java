/*
 * Checks the map filter screens and the view model's filter state. The first test drives the
 * filters UI from the toolbar menu, hides the stage category and the Drinks type, and then backs
 * out to the map. The second test builds a MapViewModel directly on the database and toggles types
 * and categories without any UI. Both tests read the pin keys and renderers to see which pins
 * remain.
 */
package com.bridania.master.map.filter;

import static com.bridania.master.map.MapTestData.clickRow;
import static com.bridania.master.map.MapTestData.openLoadedMap;
import static com.bridania.master.map.MapTestData.topFragment;
import static com.bridania.master.map.MapTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.MapTestData;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MapFiltersFragmentTest {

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
    public void filtersHideCategoriesAndPinTypes() {
        FestMapFragment map = openLoadedMap(1);
        MapActivity activity = (MapActivity) map.getActivity();
        MapViewModel viewModel = map.getMapViewModel();

        // The filters menu item pushes MapFiltersFragment, which becomes the top fragment.
        shadowOf(activity).clickMenuItem(R.id.action_filters);
        waitFor(() -> topFragment(activity) instanceof MapFiltersFragment);
        View filters = topFragment(activity).getView();
        // The friends section is hidden here; location sharing is not switched on in this test.
        assertEquals(View.GONE, filters.findViewById(R.id.friends).getVisibility());
        RecyclerView categories = filters.findViewById(R.id.points_of_interest_recylerview);
        assertEquals(3, categories.getAdapter().getItemCount());

        // a category with a single toggle hides its pins
        clickRow(categories, "Stages", R.id.name);
        // Toggling Stages off removes the stage marker and drops "1_20" from the pins on the map.
        assertNull(map.mNoClusterRenderer.getMarker(viewModel.getMarkerMap().get("1_20")));
        assertFalse(viewModel.getPinsOnMap().contains("1_20"));

        // a category with several pin types lists them; a type hides only its own pins
        clickRow(categories, "Food", R.id.name);
        // Food has several pin types, so its row opens a types screen titled with the category
        // name instead of toggling.
        waitFor(() -> topFragment(activity) instanceof MapTypesFragment);
        View types = topFragment(activity).getView();
        assertEquals("Food", ((TextView) types.findViewById(R.id.type_name_label)).getText().toString());
        clickRow(types.findViewById(R.id.types_recyclerview), "Drinks", R.id.name);
        assertNull(map.mFestClusterRenderer.getMarker(viewModel.getMarkerMap().get("0_102")));
        // Drinks holds only the lemonade stand, so the two stalls remain and the stage stays
        // hidden from the earlier toggle.
        assertEquals(new HashSet<>(Arrays.asList("0_100", "0_101")), new HashSet<>(viewModel.getPinsOnMap()));

        ((Toolbar) types.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        ((Toolbar) filters.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // Clicking the second toolbar child on both screens pops them until the back stack is
        // empty.
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.VISIBLE, activity.mToolbar.getVisibility());
        // Back on the map, the activity toolbar and its filter action are shown again.
        assertNotNull(activity.mToolbar.getMenu().findItem(R.id.action_filters));
    }

    @Test
    public void categoryAndTypeFiltersKeepTheOtherPins() {
        Database db = DatabaseFactory.getAppDatabase();
        // Built without any fragment, so only the database and the view model take part.
        MapViewModel viewModel = new MapViewModel();
        // Map, categories and saved pins are initialized in that order on map 1, with saved pins
        // under 50, and blockingAwait waits for all three.
        viewModel.initializeMap(RuntimeEnvironment.getApplication(), db, 1)
                .andThen(viewModel.initializeMapPinCategories(db, 1))
                .andThen(viewModel.initializeSavedPins(db, 1, 50)).blockingAwait();

        // Type 4 off removes only "0_102", matching the Drinks row read as disabled below.
        viewModel.updateType(db, 4, 1, false);
        assertEquals(new HashSet<>(Arrays.asList("0_100", "0_101", "1_20")), new HashSet<>(viewModel.getPinsOnMap()));
        // Category 10 off removes all three food pins, leaving the stage alone.
        viewModel.updateCategory(db, 10, 1, false);
        assertEquals(Arrays.asList("1_20"), viewModel.getPinsOnMap());
        // Re-enabling category 10 brings back "0_102" even though type 4 was switched off.
        viewModel.updateCategory(db, 10, 1, true);
        assertTrue(viewModel.getPinsOnMap().containsAll(Arrays.asList("0_100", "0_101", "0_102", "1_20")));

        // the filter rows show the state the toggles left
        List<MapPinCategoryFilter> rows = viewModel.getMapPinCategories(db, 1);
        // Row 0 is Food and reads enabled after the re-enable; row 2 is the saved-pin entry.
        assertEquals("Food", rows.get(0).getName());
        assertTrue(rows.get(0).isEnabled());
        assertEquals(MapPinCategoryFilter.SAVED_PIN, rows.get(2).getEntityType());
        List<MapPinCategoryFilter> typeRows = viewModel.getMapPinTypes(db, 1, 10);
        // Type rows for category 10 still show Drinks at index 1 as disabled, and the category
        // counts two types.
        assertEquals("Drinks", typeRows.get(1).getName());
        assertFalse(typeRows.get(1).isEnabled());
        assertEquals(2, viewModel.getMapPinTypeCount(db, 1, 10));
    }
}
