/*
 * Dispatches model work to the right per-table loader. The constructor asks each concrete LOADER
 * for its model type and subpackage names and indexes it in two maps. getSpecificLoader resolves a
 * subpackage name, and loadModel(ModelType, long) fetches one row by id from the global or app
 * database before handing the cursor to the matching loader. The per-table operations of the base
 * class throw here, so the class acts only as a lookup and dispatch point.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.geofence.GeoNotification;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * This model loader is special in its usage, outside of the typical interface it acts like
 * a factory to produce any loader as needed.
 */

public class MasterModelLoader extends ModelLoader {
    public static final String TAG = "MasterModelLoader";

    /**
     * Keyed by each loader's getModelType; loadModel(ModelType, long) uses it to find the table
     * and id column.
     */
    public final java.util.Map<Model.ModelType, ModelLoader> mTypeMap;
    /**
     * Keyed by every name from getSupportedSubpackages, so one loader can appear under several
     * names.
     */
    public final java.util.Map<String, ModelLoader> mNameMap;

    /**
     * Table-level operations have no meaning for a loader without its own table, so each override
     * throws UnsupportedOperationException.
     */
    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentValues parseModel(JsonReader jsonReader, ModelLoader specificLoader, Database database) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model loadModel(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException();
    }

    public MasterModelLoader() {
        super();

        // Only loaders in this array can be found by either lookup; when two share a type or
        // subpackage name, HashMap.put keeps the later one.
        ModelLoader[] loaders = {
                Artist.LOADER,
                Categories.LOADER,
                Event.LOADER,
                EventArtist.LOADER,
                EventType.LOADER,
                Faq.LOADER,
                FaqCategory.LOADER,
                FeaturedEvent.LOADER,
                FeaturedNews.LOADER,
                FeaturedMapPin.LOADER,
                Feed.LOADER,
                Filter.LOADER,
                FilterImageOverlays.LOADER,
                FoodType.LOADER,
                MapPinCategories.LOADER,
                MapPinItems.LOADER,
                MapPinSubTypes.LOADER,
                MapPinItemTypes.LOADER,
                MapPinTypes.LOADER,
                MenuItem.LOADER,
                News.LOADER,
                Parking.LOADER,
                ParkingTypes.LOADER,
                Partners.LOADER,
                POI.LOADER,
                RadioHistory.LOADER,
                ScheduleDay.LOADER,
                Sponsors.LOADER,
                Stage.LOADER,
                StageAddress.LOADER,
                SubTypes.LOADER,
                VendorFoodType.LOADER,
                VendorReview.LOADER,
                MapPinAddress.LOADER,
                Weathers.LOADER,
                PushTag.LOADER,
                EventAlert.LOADER,
                FacebookFriendLocation.LOADER,
                Map.LOADER,
                GeoNotification.LOADER
        };

        mTypeMap = new HashMap<>();
        mNameMap = new HashMap<>();

        // Group the loaders into the appropriate map
        for (ModelLoader loader : loaders) {
            mTypeMap.put(loader.getModelType(), loader);

            for (String potentialSubpackage : loader.getSupportedSubpackages()) {
                mNameMap.put(potentialSubpackage, loader);
            }
        }
    }

    @Override
    public ModelLoader getSpecificLoader(String targetSubpackage) {
        // Returns null for a name no loader listed among its supported subpackages.
        return mNameMap.get(targetSubpackage);
    }

    @Override
    public Model loadModel(Model.ModelType modelType, long id) {
        // A type missing from the array gives null here, and the getTableName call below then
        // throws NullPointerException.
        ModelLoader specificLoader = mTypeMap.get(modelType);
        // For MapPinTypes.LOADER this yields SELECT * FROM MapPinTypes WHERE MapPinTypeId= ?, with
        // the id bound as a string argument instead of concatenated.
        String rawQuery = new StringBuilder("SELECT * FROM ")
                .append(specificLoader.getTableName()).append(" WHERE ")
                .append(specificLoader.getIdColumnName()).append("= ?")
                .toString();
        Database database = null;
        // News and feed rows come from the global database only when the app runs in festival
        // promoter mode and the active app's preferences enable master app news; every other case
        // uses the app database.
        if ((modelType == Model.ModelType.NEWS || modelType == Model.ModelType.FEED)
                && (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER)
                && (PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled())) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }
        Cursor results = database.rawQuery(rawQuery, new String[]{String.valueOf(id)});

        try {
            // An empty result gives null; if several rows match, only the first is loaded.
            if (!results.moveToFirst()) {
                return null;
            }
            return specificLoader.loadModel(results);
        } finally {
            results.close();
        }
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        return null;
    }
}
