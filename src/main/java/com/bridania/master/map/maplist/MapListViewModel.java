/*
 * Supplies the maps for the list screen as a Single that reads the active app's database only when
 * it is subscribed.
 */
package com.bridania.master.map.maplist;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Map;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import io.reactivex.Single;

import java.util.List;

public class MapListViewModel extends ViewModel {

    public Single<List<Map>> getMapsList(String ids) {

        // fromCallable defers the query until subscription, so it runs on whatever scheduler the
        // caller picks. A null ids returns every map through getMaps. Otherwise the string is
        // converted to a list of longs and only those maps are fetched.
        return Single.fromCallable(() -> ids == null ? ModelQueries.getMaps(DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId())) :
                ModelQueries.getMapsFromIds(DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()), Utils.convertStringToLongArrayList(ids)));
    }
}
