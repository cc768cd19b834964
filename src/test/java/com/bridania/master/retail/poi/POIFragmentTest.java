/*
 * Tests the places tabs of POITabActivity over the places feed: one list tab per category plus a
 * favourites tab, each list's separators, filter and search, opening the detail screen,
 * favouriting, and the order a category's sort type picks. Tabs load their data in the background,
 * so loadedTab waits on the fragment's dataLoaded flag before the list is read. rows turns a list
 * into strings so whole layouts can be compared, and row builds the view for one named POI.
 */
package com.bridania.master.retail.poi;

import static com.bridania.master.retail.PlacesTestData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.retail.PlacesTestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POIFragmentTest {

    POITabActivity activity;

    @Before
    public void setUp() {
        PlacesTestData.importFeed();
        // setup takes the activity through creation to resume, so its pager adapter exists before
        // any test uses it.
        activity = Robolectric.buildActivity(POITabActivity.class).setup().get();
    }

    POIFragment loadedTab(int position) throws Exception {
        // Takes the tab's fragment from the pager adapter and waits until its data has loaded.
        final POIFragment fragment = (POIFragment) activity.mPagerAdapter.getItem(position);
        await(() -> fragment.dataLoaded);
        return fragment;
    }

    /** The list's rows: POI names, "[letter]" for separators, "sponsor" for the header. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View view = adapter.getView(i, null, list);
            // A POI item gives its name; otherwise a TextView row is taken as a letter separator
            // and any other view as the sponsor header.
            rows.add(item instanceof POI ? ((POI) item).getName() : view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "sponsor");
        }
        return rows;
    }

    static View row(ListView list, String name) {
        List<String> rows = rows(list);
        // Builds a fresh view for the named row; the name must be in the list, since indexOf gives
        // -1 otherwise.
        return list.getAdapter().getView(rows.indexOf(name), null, list);
    }

    @Test
    public void categoryListFiltersSearchesAndOpensDetail() throws Exception {
        assertEquals("Food", activity.mPagerAdapter.getPageTitle(0));
        assertEquals("Tents", activity.mPagerAdapter.getPageTitle(1));
        // The favourites tab comes after the category tabs.
        assertEquals("Favorites", activity.mPagerAdapter.getPageTitle(2));

        POIFragment fragment = loadedTab(0);
        ListView list = fragment.getListView();
        // The sponsor header leads. Separators group by first letter, ignoring case and a leading
        // "The", so apple cart falls under A and The Burger Bar under B.
        assertEquals(Arrays.asList("sponsor", "[A]", "apple cart", "[B]", "The Burger Bar", "[C]", "Coffee Cart"), rows(list));
        View burger = row(list, "The Burger Bar");
        assertEquals("$4.50 - $9", ((TextView) burger.findViewById(R.id.poi_list_item_price)).getText().toString());
        assertEquals(View.VISIBLE, burger.findViewById(R.id.poi_list_item_price_holder).getVisibility());
        // No reviews have been downloaded in this test, so the row reads 0 reviews.
        assertEquals("0 reviews", ((TextView) burger.findViewById(R.id.list_item_reviews)).getText().toString());

        // subtype filter: the filter bar opens the choice list, "Vegan" keeps two vendors
        fragment.filterView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FilterDialogFragment dialog = null;
        // The filter dialog is found by type among the activity's fragments.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilterDialogFragment) {
                dialog = (FilterDialogFragment) f;
            }
        }
        ListView choices = (ListView) dialog.getView();
        int vegan = -1;
        // Vegan's position is looked up by its text, so the test does not depend on the order of
        // the choices.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if ("Vegan".equals(choices.getAdapter().getItem(i))) {
                vegan = i;
            }
        }
        choices.performItemClick(choices, vegan, vegan);
        shadowOf(Looper.getMainLooper()).idle();
        // Vegan has subtype id 31; the filtered list drops Coffee Cart and the sponsor header.
        assertEquals(31, fragment.getSelectedSubTypeId());
        assertEquals(Arrays.asList("[A]", "apple cart", "[B]", "The Burger Bar"), rows(list));

        // the search looks in the filtered list, ignoring case
        fragment.searchView.setQuery("CART", false);
        // Coffee Cart also contains CART but was already filtered out, so only apple cart remains.
        assertEquals(Arrays.asList("[A]", "apple cart"), rows(list));

        int apple = rows(list).indexOf("apple cart");
        // Clicking a row starts POIDetailActivity with that POI's id in the poi_id extra: 13 for
        // apple cart.
        list.performItemClick(row(list, "apple cart"), apple, list.getAdapter().getItemId(apple));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(POIDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13L, next.getLongExtra("poi_id", -1));
    }

    @Test
    public void favouriteInListShowsInFavouritesTab() throws Exception {
        POIFragment fragment = loadedTab(0);
        // The favourite button on the list row favourites POI 11 in the model.
        row(fragment.getListView(), "Coffee Cart").findViewById(R.id.poi_favorite_add_button).performClick();
        assertTrue(((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, 11, false)).isFavorited());

        activity.mViewPager.setCurrentItem(2);
        final POIFavoritesFragment favorites = (POIFavoritesFragment) activity.mPagerAdapter.getItem(2);
        // The favourites tab loads its list in the background, so the wait also allows for an
        // adapter that is still null.
        await(() -> favorites.getListAdapter() != null && favorites.getListAdapter().getCount() == 1);
        assertEquals("Coffee Cart", ((POI) favorites.getListAdapter().getItem(0)).getName());

        ListView list = favorites.getListView();
        // Clicking the only favourite opens the detail screen for POI 11.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 11);
        assertEquals(11L, shadowOf(activity).getNextStartedActivity().getLongExtra("poi_id", -1));

        // un-favouriting there drops the row
        list.getAdapter().getView(0, null, list).findViewById(R.id.poi_favorite_add_button).performClick();
        // Un-favouriting reloads the list, which becomes empty.
        await(() -> favorites.getListAdapter().getCount() == 0);
        assertFalse(((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, 11, false)).isFavorited());
    }

    @Test
    public void listOrderFollowsTheCategorysSortType() {
        POIFragment fragment = new POIFragment();
        // A–Z, a leading "The" left out
        fragment.pinCategoryId = 1;
        // load() is called synchronously on a fragment that was never attached, with the category
        // set directly through pinCategoryId.
        POIFragment.MapPinDataSet food = (POIFragment.MapPinDataSet) fragment.load();
        // Category 1 is sorted A–Z with a leading "The" ignored, the same order as the separated
        // list without its headers.
        assertEquals(Arrays.asList("apple cart", "The Burger Bar", "Coffee Cart"), names(food.data));
        // The Food category offers two subtypes.
        assertEquals(2, food.subTypes.size());

        // sort type 8 keeps the feed's order
        fragment.pinCategoryId = 2;
        // Category 2's data set reports sort type 8 and keeps Zed Tent before Alpha Tent, as in
        // the feed.
        POIFragment.MapPinDataSet tents = (POIFragment.MapPinDataSet) fragment.load();
        assertEquals(8, tents.startSortTypeId);
        assertEquals(Arrays.asList("Zed Tent", "Alpha Tent"), names(tents.data));
    }

    static List<String> names(List<POI> pois) {
        List<String> names = new ArrayList<>();
        for (POI poi : pois) {
            names.add(poi.getName());
        }
        return names;
    }
}
