package com.bridania.master.map.multilevel;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestCardDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The purpose of this is to take a parent ID of a map, and populate all of it's children
 * and display them as a RecyclerView. Based upon the type of map (basic, gps, parking) it will
 * load the correct fragment type
 */
public class MultiLevelMapFragment extends Fragment {

    /**
     * Argument key holding the parent map whose children are listed.
     */
    public static final String MAP_ID = "map_id";
    /**
     * Key used both as a factory argument and as the saved state key, so a restored value takes
     * the place of the argument.
     */
    public static final String SELECTED_MAP_ID = "selected_map_id";

    public RelativeLayout mMapSelectorLayout;
    public TextView mMapNameTv;
    /**
     * 0 means nothing chosen, and the first child in SortOrder is used instead.
     */
    public long mSelectedMapId;

    public MultiLevelMapFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a list of all Maps that are children of parentId
     *
     * @param parentId long value of the ParentMapId
     * @return List<Map>
     */
    private List<Map> getMaps(long parentId) {
        List<Map> mapList = new ArrayList<>();
        // Children come back in SortOrder, and that order decides which map counts as the default
        // first one.
        String query = "SELECT * FROM Maps WHERE ParentMapId = " + parentId + " ORDER BY SortOrder ASC";
        Cursor cursor = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId())
                .rawQuery(query);

        try {
            while (cursor.moveToNext()) {
                mapList.add((Map) Map.LOADER.loadModel(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released whether or not loading fails.
            cursor.close();
        }

        return mapList;
    }

    /**
     * Method which takes a mapId, and loads the corresponding fragment
     *
     * @param mapId long mapId to identify components
     */
    private void loadMap(long mapId) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Map map;
        try {
            map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

            // Map types other than basic, gps and parking replace nothing, and the transaction is
            // committed empty.
            switch (map.getMapType()) {
                case "basic":
                    fragmentTransaction.replace(R.id.map_container, BasicMapFragment.newInstance(mapId));
                    break;
                case "gps":
                    fragmentTransaction.replace(R.id.map_container, FestMapFragment.newInstance(mapId, null, 0L));
                    break;
                case "parking":
                    fragmentTransaction.replace(R.id.map_container, ParkingMapFragment.newInstance(mapId, null, 0L));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // If the map cannot be fetched, the transaction is dropped without being committed and
            // the current child fragment stays.
            return;
        }

        fragmentTransaction.commit();
    }

    /**
     * Factory Method that takes a mapId
     *
     * @param mapId long value for a map id
     * @return MultiLevelMapFragment
     */
    public static MultiLevelMapFragment newInstance(long mapId) {
        MultiLevelMapFragment fragment = new MultiLevelMapFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Factory Method that takes a mapId a selectedMapId
     *
     * @param mapId long value of the map id
     * @param selectedMapId long value of the selected map id
     * @return MultiLevelMapFragment
     */
    public static MultiLevelMapFragment newInstance(long mapId, long selectedMapId) {
        MultiLevelMapFragment fragment = new MultiLevelMapFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putLong(SELECTED_MAP_ID, selectedMapId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Takes the given MapId and sets the title of the fragment accordingly.
     * If the given MapId is 0, then this will default to the first map in the list
     * which is based on SortOrder
     *
     * @param mapId long value of the map id
     * @param mapList list of available maps
     */
    private void setMapTitle(long mapId, List<Map> mapList) {
        if (mapId == 0L) {
            // Only reached with at least one map; with an empty list get(0) throws.
            mMapNameTv.setText(mapList.get(0).getDisplayName());
        } else {
            // If no map matches mapId the title keeps its earlier text.
            for (int i = 0; i < mapList.size(); i++) {
                if (mapList.get(i).getId() == mapId) {
                    mMapNameTv.setText(mapList.get(i).getDisplayName());
                }
            }
        }
    }

    /**
     * Method to change the background of the selector overlay depending on whether a pin is selected
     *
     * @param isSelected boolean value which will determine the color of the overlay
     */
    private void toggleSelectorOverlay(boolean isSelected) {
        if (isSelected) {
            mMapSelectorLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.maps_layers_btn_s));
        } else  {
            mMapSelectorLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.maps_layers_btn));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multilevel_map_layout, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseFestMapFragment.SelectedPin event) {
        toggleSelectorOverlay(event.isSelected());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the title set in onViewCreated, so it must run after the view exists.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_map), mMapNameTv.getText().toString());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the user's choice across recreation, so onViewCreated reloads that map and not the
        // argument's.
        outState.putLong(SELECTED_MAP_ID, mSelectedMapId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so pin-selection events sent while stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long mapId = getArguments().getLong(MAP_ID);

        // Saved state wins over the argument so a rotation keeps the map picked from the sheet.
        if (savedInstanceState != null) {
            mSelectedMapId = savedInstanceState.getLong(SELECTED_MAP_ID);
        } else {
            mSelectedMapId = getArguments().getLong(SELECTED_MAP_ID);
        }

        mMapSelectorLayout = view.findViewById(R.id.multilevel_selector);
        mMapNameTv = view.findViewById(R.id.map_name);

        List<Map> mapList = getMaps(mapId);
        setMapTitle(mSelectedMapId, mapList);

        FestCardDialog bottomSheet = new FestCardDialog(getContext());
        bottomSheet.setContentView(R.layout.multilevel_map_selector);
        // Opens the sheet fully expanded on each show, not at its peek height.
        bottomSheet.setOnShowListener(dialog -> {
            FrameLayout sheet = bottomSheet.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        RecyclerView mapsRecyclerView = bottomSheet.findViewById(R.id.maps_recycler_view);
        mapsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mMapSelectorLayout.setOnClickListener(v ->  {
            // A new adapter is built on every open so it takes the current mSelectedMapId for the
            // check mark.
            MultiLevelMapAdapter multiLevelMapAdapter = new MultiLevelMapAdapter(mSelectedMapId, mapList, newMapId -> {
                mSelectedMapId = newMapId;
                setMapTitle(mSelectedMapId, mapList);
                bottomSheet.dismiss();
                // The title is updated and the sheet dismissed before the new map fragment
                // replaces the old one.
                loadMap(mSelectedMapId);
            });
            mapsRecyclerView.setAdapter(multiLevelMapAdapter);

            bottomSheet.show();

            ((ImageView) bottomSheet.findViewById(R.id.exit_btn)).setOnClickListener(bs -> bottomSheet.dismiss());
        });

        if (mSelectedMapId != 0) { // Load the selected map
            loadMap(mSelectedMapId);
        } else {
            // Needs at least one child map; an empty list throws here.
            loadMap(mapList.get(0).getId()); // Load the first map in the list
        }
    }
}
