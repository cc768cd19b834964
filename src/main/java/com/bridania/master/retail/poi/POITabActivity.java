/*
 * Builds the list of tabs before handing it to SimpleFragmentPagerAdapter. Each kept category
 * becomes a POIFragment whose arguments carry the category id, with the category name as both
 * title and tag. The favourites tab, when present, is always last. Each tab's position is
 * tabs.size() at the moment it is added, so positions stay consecutive when categories are
 * skipped.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.POIFavoritesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The places screen: one POI list tab for each map pin category that has POIs, in category order,
 * leaving out the categories named in R.array.poi_excluded_categories, and a favourites tab when
 * POI favouriting is on.
 */
public class POITabActivity extends PagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.places_title);

        List<Long> excluded = POI.getAllExcludedPOICategoryIds(this);
        List<SimpleFragmentPagerAdapter.FragmentParams> tabs = new ArrayList<>();
        for (MapPinCategories category : ModelQueries.getPOICategories(DatabaseFactory.getAppDatabase())) {
            // Excluded categories leave no gap; for example, categories 1, 2 and 3 with 2 excluded
            // give tabs at positions 0 and 1.
            if (!excluded.contains(category.getId())) {
                Bundle args = new Bundle();
                // The category id is stored as an int, so it must fit in an int.
                args.putInt(POIFragment.PIN_CATEGORY_ID_TAG, (int) category.getId());
                tabs.add(new SimpleFragmentPagerAdapter.FragmentParams(POIFragment.class, category.getName(), category.getName(), args, tabs.size()));
            }
        }
        if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
            tabs.add(new SimpleFragmentPagerAdapter.FragmentParams(POIFavoritesFragment.class, getString(R.string.poi_favorites_title), POIFavoritesFragment.TAG, tabs.size()));
        }
        setPagerAdapter(new SimpleFragmentPagerAdapter(this, tabs));
        // The first tab is selected, whether it is a category or the favourites tab.
        setSelectedNavigationIndex(0);
    }
}
