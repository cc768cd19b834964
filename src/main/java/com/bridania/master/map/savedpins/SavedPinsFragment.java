/*
 * Shows one map's saved pins as a checklist and pushes each toggle into the MapViewModel held by
 * the activity, which the map screen shares. newInstance packs the map and category ids into the
 * arguments, and onViewCreated reads them back. It then wires the toolbar, fills the label from
 * the category model and builds the list from the view model's saved pins in the active app's
 * database. mMapViewModel is null until onViewCreated has run.
 */
package com.bridania.master.map.savedpins;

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
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

/**
 * The user's saved pins on one map, by name, each with a toggle that shows or hides it on the map
 * through the shared MapViewModel. The label is the name of the saved pin category.
 */
public class SavedPinsFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read in onViewCreated; both hold longs.
     */
    public static final String MAP_ID = "map_id";
    public static final String CATEGORY_ID = "category_id";

    public MapViewModel mMapViewModel;

    public static SavedPinsFragment newInstance(long mapId, long categoryId) {
        SavedPinsFragment fragment = new SavedPinsFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_types_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity rather than this fragment, so updateSavedPins reaches the same
        // view model instance the map itself uses.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        long mapId = getArguments().getLong(MAP_ID);
        long categoryId = getArguments().getLong(CATEGORY_ID);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The up arrow pops this fragment off the back stack, returning to the screen that added
        // it.
        toolbar.setNavigationOnClickListener(v -> getFragmentManager().popBackStack());
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.map_filters)));

        // If the category cannot be loaded, the exception is only printed and the label keeps its
        // layout text; the list below is still built.
        try {
            MapPinCategories category = (MapPinCategories) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId);
            ((TextView) view.findViewById(R.id.type_name_label)).setText(category.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saved pins are read from the database of the app id stored in the active preferences.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        RecyclerView recyclerView = view.findViewById(R.id.types_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The click lambda flips the box itself, then copies the new state to the pin object and
        // to the view model, so all three agree; e.g. a checked box becomes unchecked and
        // updateSavedPins(id, false) is sent.
        recyclerView.setAdapter(new MapFiltersAdapter(mMapViewModel.getSavedPins(db, mapId), (savedPin, checkBox) -> {
            checkBox.setChecked(!checkBox.isChecked());
            savedPin.setEnabled(checkBox.isChecked());
            mMapViewModel.updateSavedPins(savedPin.getId(), checkBox.isChecked());
        }));
    }
}
