/*
 * Shows the parking filter list for one map in a full-screen fragment. It reads the map id from
 * its arguments and loads the map model. It builds the category list from the activity-scoped
 * MapViewModel plus an optional saved-pins row, then hands that list to ParkingFiltersAdapter. A
 * tap on the saved-pins row opens SavedPinsFragment on top. A tap on any other row toggles its
 * checkbox, pushes the new state to the view model with updateParkingCategory and logs an
 * analytics event.
 */
package com.bridania.master.map.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class ParkingFiltersFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    /**
     * Use this to create the fragment: onViewCreated reads MAP_ID from the arguments, and
     * getArguments() returns null when setArguments was never called.
     */
    public static ParkingFiltersFragment newInstance(long mapId) {
        ParkingFiltersFragment parkingFiltersFragment = new ParkingFiltersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(MAP_ID, mapId);
        parkingFiltersFragment.setArguments(bundle);
        return parkingFiltersFragment;
    }

    public Map mMap;
    public MapViewModel mMapViewModel;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the options menu so none of the items that other fragments inflated into it show
        // above this screen.
        menu.clear();

    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        // The view model is scoped to the activity, so this is the same MapViewModel instance that
        // other fragments of that activity get for this class. Category changes made here reach
        // them.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        final long mapId = getArguments().getLong(MAP_ID);

        final RecyclerView recyclerView = view.findViewById(R.id.points_of_interest_recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        LinearLayout friendsLayout = view.findViewById(R.id.friends);
        // The shared map_filters_layout includes a friends section, which this screen hides.
        friendsLayout.setVisibility(View.GONE);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Pops the back stack entry that the opening transaction added, which closes this screen.
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        // If the model lookup throws, mMap stays null, and the click handler below allows for
        // that.
        try {
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database is chosen by the active app's id. It is used here only to look up the
        // saved-pins category.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        List<MapPinCategoryFilter> filters = mMapViewModel.getMapPinCategories(getContext());
        // Appends the saved-pins category as the last row, after the categories from the view
        // model, when the map has one.
        MapPinCategoryFilter savedPinCategory = mMapViewModel.getSavedPinCategory(db, mapId);
        if (savedPinCategory != null) {
            filters.add(savedPinCategory);
        }

        final ParkingFiltersAdapter adapter = new ParkingFiltersAdapter(filters , new MapFiltersAdapter.OnClickFilterListener() {
            @Override
            public void onClick(MapPinCategoryFilter filter, CheckBox checkBox) {
                // The row whose id equals the map's saved-pin category id opens a sub-screen
                // instead of toggling. When mMap is null, every row takes the toggle branch.
                if (mMap != null && filter.getId() == mMap.getSavedPinCategoryId()) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    SavedPinsFragment savedPinsFragment = SavedPinsFragment.newInstance(mapId, filter.getId());
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
                    // The fragment is added over android.R.id.content and put on the back stack,
                    // so Back removes SavedPinsFragment and returns to this list.
                    ft.add(android.R.id.content, savedPinsFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    // This is the single toggle for both row taps and checkbox taps. The new state
                    // is read back from the checkbox for both the view model update and the event
                    // name.
                    checkBox.setChecked(!checkBox.isChecked());

                    mMapViewModel.updateParkingCategory(filter.getId(), checkBox.isChecked());

                    // Log filter analytics event
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                    eventBundle.putString(getString(R.string.analytics_param_key_mapname), mMap != null ? mMap.getDisplayName() : null);
                    eventBundle.putString(getString(R.string.analytics_param_key_name), filter.getName());
                    // A filter that was just turned on logs analytics_event_addfilter; one turned
                    // off logs analytics_event_unfilter.
                    String eventName = checkBox.isChecked() ? getString(R.string.analytics_event_addfilter) : getString(R.string.analytics_event_unfilter);
                    AnalyticsManagerVersion4.trackEvent(getContext(), eventName, eventBundle);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
