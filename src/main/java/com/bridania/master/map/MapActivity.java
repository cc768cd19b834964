/*
 * Loads the Map model for the id in the intent and builds the fragment that fits its type, or
 * hands a deep link map to whichever app handles its link and closes. The title comes from the
 * map's display name. A back stack listener gives the activity's toolbar back whenever the screens
 * stacked above the map have all been popped.
 */
package com.bridania.master.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * Hosts the map given by the "map_id" extra, with the fragment its map type asks for. A deep link
 * map opens its link instead.
 */
public class MapActivity extends BaseActivity {

    public static final String MAP_ID = "map_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, the id is 0. A map that cannot be loaded finishes the activity before
        // anything is shown.
        long mapId = getIntent().getLongExtra(MAP_ID, 0);
        Map map;
        try {
            map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        setTitle(map.getDisplayName());

        // The filter and search screens set their own toolbar; the map's comes back with them gone.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                mToolbar.setVisibility(View.VISIBLE);
                setSupportActionBar(mToolbar);
            }
        });

        // After recreation, the fragment manager brings back the map fragment, so a new one is
        // made only on first creation. For the same reason, a deep link map opens its link only
        // once.
        if (savedInstanceState == null) {
            Fragment fragment = createMapFragment(map);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        }
    }

    /**
     * The map fragments track their own screen views under the map's name.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    public Fragment createMapFragment(Map map) {
        switch (map.getMapType()) {
            case Map.MULTI_LEVEL_MAP:
                return MultiLevelMapFragment.newInstance(map.getId());
            case Map.GPS_MAP:
                return FestMapFragment.newInstance(map.getId(), null, 0L);
            case Map.PARKING_MAP:
                return ParkingMapFragment.newInstance(map.getId(), null, 0L);
            case Map.BASIC_MAP:
                return BasicMapFragment.newInstance(map.getId());
            case Map.DEEP_LINK_MAP:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map.getDeepLinkUri())));
                finish();
                return null;
            // An unknown map type leaves the content frame empty.
            default:
                return null;
        }
    }
}
