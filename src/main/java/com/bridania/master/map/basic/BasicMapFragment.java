/*
 * Loads the Map model named in its arguments once the view exists, paints the view with the map's
 * background colour when one is set, and loads the map's asset image into map_image through
 * ImageLoader. onResume reports a screen view under the map's display name, because MapActivity
 * leaves screen tracking to its fragments.
 */
package com.bridania.master.map.basic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.ImageLoader;

/**
 * A map without GPS: the map's asset image shown on the map's background colour.
 */
public class BasicMapFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    public Map mMap;

    public static BasicMapFragment newInstance(long mapId) {
        BasicMapFragment fragment = new BasicMapFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.basic_map_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            mMap = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, getArguments().getLong(MAP_ID));
        } catch (Exception e) {
            e.printStackTrace();
            // A map that fails to load leaves the view blank and mMap null, which also skips the
            // screen view in onResume.
            return;
        }

        // Colours come without "#", like the pin colours.
        String color = mMap.getMapBackgroundColor();
        if (color != null && !color.isEmpty()) {
            // For example, "1a2b3c" becomes "#1a2b3c", and "#1a2b3c" is used as it is. A null or
            // empty colour keeps the layout's own background.
            view.setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        }

        ImageLoader.loadImage(getContext(), mMap.getAssetUrl(), (ImageView) view.findViewById(R.id.map_image));
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume mMap is already set, since onViewCreated runs before onResume.
        if (mMap != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_map), mMap.getDisplayName());
        }
    }
}
