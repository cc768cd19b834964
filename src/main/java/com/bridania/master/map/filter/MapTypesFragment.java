/*
 * Shows the pin types under one map pin category as a list of checkable rows, and lets the user
 * switch each type on or off as a map filter. The map and category ids come from the argument
 * bundle that newInstance builds. onViewCreated reads both ids without a null check, so the
 * fragment must be created through newInstance. It then sets up the toolbar, fills the header
 * label from the category model, and loads the rows from an activity-scoped MapViewModel. Each row
 * tap flips its checkbox, saves the new state through that view model, then logs an add or remove
 * filter analytics event.
 */
package com.bridania.master.map.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class MapTypesFragment extends Fragment {

    public static final String CATEGORY_ID = "category_id";
    public static final String MAP_ID = "map_id";

    /**
     * Assigned in onViewCreated, so it is null until the view has been created.
     */
    public MapViewModel mMapViewModel;

    public static MapTypesFragment newInstance(long mapId, long categoryId) {

        MapTypesFragment fragment = new MapTypesFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.map_types_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Scoped to the host activity, not this fragment, so the filter changes written here go to
        // the same MapViewModel instance that any other fragment of that activity gets.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        long mapId = getArguments().getLong(MAP_ID);
        long categoryId = getArguments().getLong(CATEGORY_ID);

        TextView typeNameLabel = view.findViewById(R.id.type_name_label);
        RecyclerView typesRecyclerView = view.findViewById(R.id.types_recyclerview);
        typesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The navigation arrow pops the fragment back stack instead of finishing the activity,
        // which returns to the screen that added this fragment.
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        // A failed category lookup only logs the stack trace; the label keeps its layout text and
        // the type list below still loads.
        try {
            MapPinCategories mapPinCategories = (MapPinCategories) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId);
            typeNameLabel.setText(mapPinCategories.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database is picked by the active app's id. The same db is captured by the click
        // lambda, so the initial read and every later write use one database.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        List<MapPinCategoryFilter> mapPinTypes = mMapViewModel.getMapPinTypes(db, mapId, categoryId);
        typesRecyclerView.setAdapter(new MapFiltersAdapter(mapPinTypes, (pinCategory, checkBox) -> {

            // The code flips the checkbox itself, so the checked state read afterwards is the
            // value to save. For example, tapping an unchecked row checks it and updateType
            // receives true.
            checkBox.setChecked(!checkBox.isChecked());

            mMapViewModel.updateType(db, pinCategory.getId(), mapId, checkBox.isChecked());

            try {
                // The map model is fetched only for its display name in the analytics bundle. If
                // anything here throws, only the event is skipped, because updateType above has
                // already run.
                Map map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_maps));
                bundle.putString(getString(R.string.analytics_param_key_mapname), map.getDisplayName());
                bundle.putString(getString(R.string.analytics_param_key_name), pinCategory.getName());
                String eventKey;

                // Checked after the toggle means the user just turned this type on, so the
                // addfilter event is logged; unchecked logs unfilter.
                if (checkBox.isChecked()) {
                    eventKey = getString(R.string.analytics_event_addfilter);
                } else {
                    eventKey = getString(R.string.analytics_event_unfilter);
                }
                AnalyticsManagerVersion4.trackEvent(getContext(), eventKey, bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }
}
