/*
 * Loads the favourite POIs through ModelCore data set requests under TAG. load reads the
 * favourited ids from the app database, turns each into a POI model and sorts them by name.
 * onReady then wraps the list in a POIAdapter. A new load is requested on every resume, on each
 * FavoriteEvent while the fragment is started, and after a favourite is changed in this list.
 */
package com.bridania.master.retail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.retail.poi.POIFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's favourite POIs by name. Un-favouriting a row here drops it and tells the POI lists
 * through UpdateFavoriteEvent; a favourite changed in a POI list (POIFragment.FavoriteEvent)
 * reloads this list.
 */
public class POIFavoritesFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * TAG is both this list's ModelCore data set key and the tag POITabActivity gives the
     * favourites tab.
     */
    public static final String TAG = POIFavoritesFragment.class.getSimpleName();

    public static class UpdateFavoriteEvent {
    }

    /**
     * Carries the loaded POIs from load to onReady, already in alphabetical order.
     */
    public static class FavoritesDataSet implements DataSet {
        public List<POI> data = new ArrayList<>();
    }

    /**
     * Arrives on the main thread, and only between onStart and onStop, while the fragment is
     * registered on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFragment.FavoriteEvent event) {
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.poi_favorites_empty));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read again on every resume, so favourites changed while the fragment was not
        // registered for events still show up.
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public DataSet load() {
        FavoritesDataSet data = new FavoritesDataSet();
        for (long id : POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase())) {
            // An id whose model cannot be loaded is logged and skipped, so one bad row does not
            // empty the whole list.
            try {
                data.data.add((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        POI.LOADER.sortPoisAlphabetically(data.data);
        return data;
    }

    @Override
    public DataSet reload(DataSet cachedDataSet) {
        // Nothing is kept from the cached set; favourites are always read fresh from the database.
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object param) {
    }

    @Override
    public void onReady(DataSet dataSet) {
        // The data can arrive after the fragment has left its activity or lost its view; then
        // there is nothing to fill.
        if (getActivity() == null || getView() == null) {
            return;
        }
        setListAdapter(new POIAdapter(getActivity(), ((FavoritesDataSet) dataSet).data, POIAdapter.POIListType.poi_list, new POIAdapter.AddToFavoritesListener() {
            @Override
            public void onFavoritesChanged() {
                // The other lists are told first, then this list asks for its own data set again
                // so the rows match the database.
                EventBus.getDefault().post(new UpdateFavoriteEvent());
                ModelCore.getCore().requestDataSet(TAG, POIFavoritesFragment.this);
            }
        }));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView passes the id from POIAdapter.getItemId, and it is sent on as the "poi_id"
        // extra.
        Intent intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(v.getContext()));
        intent.putExtra("poi_id", id);
        startActivity(intent);
    }
}
