/*
 * Shows the filters of one map above the map screen, with its own toolbar whose up button pops it
 * off the back stack. It reads the map's pin categories and the friend pins from the
 * activity-scoped MapViewModel, the same instance the map fragment uses, so a toggle here changes
 * what that map draws. A category row either opens a sub-list stacked over the whole activity, or
 * flips its check box, stores the state on the filter, writes it through the view model and sends
 * an analytics event. A friend row flips that friend's pin through the view model.
 */
package com.bridania.master.map.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen filter list for a festival map: the map's pin categories and, when friends are on
 * the map, one row per friend. Toggles go through the MapViewModel shared with the map behind it.
 * A category with several pin types opens their list, the saved pin category opens the saved pins.
 */
public class MapFiltersFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    public Map mMap;
    public MapViewModel mMapViewModel;

    public static MapFiltersFragment newInstance(long mapId) {
        MapFiltersFragment fragment = new MapFiltersFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the map's filter action while this list is on top.
        menu.clear();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed for onCreateOptionsMenu to be called at all, which is where the map's menu is
        // cleared.
        setHasOptionsMenu(true);
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        final long mapId = getArguments().getLong(MAP_ID);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        try {
            // A failed load leaves mMap null; the list is still built, and the analytics events
            // then carry no map name.
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        List<MapPinCategoryFilter> categories = mMapViewModel.getMapPinCategories(db, mapId);
        for (MapPinCategoryFilter category : categories) {
            // Only map pin categories can have types. A category with 3 pin types gets an arrow
            // and opens MapTypesFragment, while one with a single type keeps a check box.
            if (category.getEntityType() == MapPinCategoryFilter.MAP_PIN) {
                category.setHasTypes(mMapViewModel.getMapPinTypeCount(db, mapId, category.getId()) > 1);
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.points_of_interest_recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new MapFiltersAdapter(categories, (filter, checkBox) -> {
            // Saved pins are checked first, so that category opens its list whether or not
            // hasTypes is set.
            if (filter.getEntityType() == MapPinCategoryFilter.SAVED_PIN) {
                showFragment(SavedPinsFragment.newInstance(mapId, filter.getId()));
            } else if (filter.hasTypes()) {
                showFragment(MapTypesFragment.newInstance(mapId, filter.getId()));
            } else {
                // The adapter hands over the box in its old state, so this is the one flip per
                // click. The new state is kept on the filter so a rebind shows it, and is then
                // written through the view model.
                checkBox.setChecked(!checkBox.isChecked());
                filter.setEnabled(checkBox.isChecked());
                mMapViewModel.updateCategory(db, filter.getId(), mapId, checkBox.isChecked());
                // Tracked after the change, so checking a box sends the add-filter event and
                // clearing it sends the unfilter event.
                trackFilter(filter, checkBox.isChecked());
            }
        }));

        // Friends are on the map only when location sharing put them there.
        LongSparseArray<MapPinCategoryFilter> friendsMap = mMapViewModel.getFriendsMap();
        List<MapPinCategoryFilter> friends = new ArrayList<>();
        // LongSparseArray keeps its keys sorted, so friends are listed in ascending key order.
        for (int i = 0; i < friendsMap.size(); i++) {
            friends.add(friendsMap.valueAt(i));
        }

        LinearLayout friendsLayout = view.findViewById(R.id.friends);
        // Without friends, the whole friends section is hidden and its list never gets an adapter.
        if (friends.isEmpty()) {
            friendsLayout.setVisibility(View.GONE);
        } else {
            RecyclerView friendsRecyclerView = view.findViewById(R.id.friends_recyclerview);
            friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            friendsRecyclerView.setAdapter(new MapFiltersAdapter(friends, (friend, checkBox) -> {
                // A friend's state goes to the view model by friend id only, with no database
                // involved.
                checkBox.setChecked(!checkBox.isChecked());
                mMapViewModel.updateFriendPin(friend.getId(), checkBox.isChecked());
            }));
        }
    }

    /**
     * Added over android.R.id.content rather than replaced, so this list and the map stay
     * underneath. The back stack entry lets back or up remove it, and the same slide animation
     * plays on entry and exit in both directions.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
        ft.add(android.R.id.content, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void trackFilter(MapPinCategoryFilter filter, boolean isChecked) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
        bundle.putString(getString(R.string.analytics_param_key_mapname), mMap != null ? mMap.getDisplayName() : null);
        bundle.putString(getString(R.string.analytics_param_key_name), filter.getName());
        String eventKey = isChecked ? getString(R.string.analytics_event_addfilter) : getString(R.string.analytics_event_unfilter);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventKey, bundle);
    }
}
