/*
 * Holds the process-wide model engine: a lazily created singleton that serves single models
 * through a cache and a ModelLoader, runs data-set loading and processing jobs on an eight-thread
 * pool, and imports a streamed JSON update into the database. CoreDataUpdater walks the update
 * package by package and hands each row to the loader that getSpecificLoader returns for that
 * package. It writes each row with persistData, which inserts, updates or deletes by id.
 * DataSetRequest and DataSetProcessor run on the pool and post onReady back to the thread that
 * created them. The volatile running flag makes a later import return at once while an earlier one
 * on the same core is still marked running.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.bridania.master.database.Database;
import com.bridania.master.dispatch.DispatchSettings;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Weathers;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.modelcore.dataset.DataSetFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sqlite.database.sqlite.SQLiteException;

/**
 * Instances are normally obtained through getCore; the public constructor bypasses the singleton
 * and gives a core with its own pool and running flag.
 */
public class ModelCore {
    /**
     * Set once by initialize under the class lock and never reset here; getCore creates it on
     * first use.
     */
    public static ModelCore instance = null;

    /**
     * Shared by processDataSet and requestDataSet, so at most eight data-set jobs run at once and
     * later ones wait in the pool's queue; updateCoreData does not use it.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(8);
    public final ModelLoader loader;

    /**
     * True while a CoreDataUpdater.run is in progress; volatile so a run on another thread sees
     * the value set by the current one.
     */
    public volatile boolean running = false;

    public ModelCore(ModelLoader loader) {
        this.loader = loader;
    }

    /**
     * Only the first call takes effect: later calls return without checking or using their loader,
     * so a null loader is rejected only while no instance exists.
     */
    public static synchronized void initialize(ModelLoader loader) {
        if (instance != null) {
            return;
        }

        if (loader == null) {
            throw new IllegalArgumentException("null loader not allowed");
        }

        instance = new ModelCore(loader);
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /**
     * Creates the core with a MasterModelLoader if nothing called initialize first, so a custom
     * loader has to be installed before the first getCore call to be used.
     */
    public static synchronized ModelCore getCore() {
        if (instance == null) {
            initialize(new MasterModelLoader());
            if (instance == null) {
                throw new IllegalStateException("ModelCore not initialized");
            }
        }

        return instance;
    }

    /**
     * Clears both caches: the soft references to data sets kept by DataSetRequest and the active
     * model cache filled by requestModel, so later requests go back to their loaders.
     */
    public static void purgeCache() {
        DataSetFactory.getDataSetMap().clear();
        ModelCacheFactory.getActiveModelCache().purge();
    }

    /**
     * Upserts one parsed row keyed by idColumnName. With IsRemoved true, an existing row is
     * deleted and a missing one is not created; otherwise an existing row is updated and a missing
     * one inserted. For example, id 42 with IsRemoved true and no row 42 writes nothing.
     */
    public void persistData(Database db, String tableName, String idColumnName, ContentValues cv) {
        boolean isDeactivated = false;
        // Overlay and weather rows never count as removed here, even when IsRemoved is true.
        if (!tableName.equals("ImageOverlays") && !tableName.equals("ColorOverlays") && !tableName.equals("Weathers")) {
            if (cv.containsKey("IsRemoved")) {
                isDeactivated = cv.getAsBoolean("IsRemoved");
            }
        }

        // The flag is dropped from the values for every table, so it is never written by update or
        // insert.
        cv.remove("IsRemoved");

        // A missing id makes getAsLong return null and the unboxing throw; the trace is printed
        // and the lookup goes on with id 0.
        long id = 0;
        try {
            id = cv.getAsLong(idColumnName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String whereClause = idColumnName + "= ?";
        boolean exists = false;

        db.yieldIfContendedSafely();
        // Only the id is bound as a parameter; the table and column names are joined into the SQL
        // text.
        Cursor testQuery = db.rawQuery("SELECT " + idColumnName + " FROM " + tableName + " WHERE " + whereClause, new String[]{String.valueOf(id)});
        try {
            // An SQLiteException while stepping the cursor is swallowed, leaving exists false so
            // the row is treated as new.
            if (testQuery.moveToFirst()) {
                exists = true;
            }
        } catch (SQLiteException e) {
        } finally {
            testQuery.close();
        }

        if (exists) {
            if (isDeactivated) {
                db.delete(tableName, whereClause, new String[]{String.valueOf(id)});
            } else {
                // The update inlines the id in its where clause instead of binding it; both forms
                // select the same row.
                db.update(tableName, cv, idColumnName + "=" + id);
            }
        } else {
            if (!isDeactivated) {
                db.insert(tableName, cv);
            }
        }
    }


    /**
     * Queues loader.process on the pool; the DataSetProcessor and its Handler are built here on
     * the calling thread, which therefore needs a Looper and is where onReady later runs.
     */
    public void processDataSet(DataSet ds, DataSet.DataSetLoader loader, Object arg) {
        executor.execute(new DataSetProcessor(ds, loader, arg));
    }


    /**
     * Queues a load, or a reload of the data set cached under requestID; as with processDataSet,
     * the request's Handler is built on the calling thread, where onReady later runs.
     */
    public void requestDataSet(String requestID, DataSet.DataSetLoader loader) {
        executor.execute(new DataSetRequest(requestID, loader));
    }

    /**
     * Uses the model cache by default.
     */
    public Model requestModel(Model.ModelType modelType, long id) throws Exception {
        return requestModel(modelType, id, true);
    }


    /**
     * @param modelType type of the model to request
     * @param id        The unique identifier of the model
     * @param bCache    true when the cache should be used
     * @return Model.
     */
    public Model requestModel(Model.ModelType modelType, long id, boolean bCache) throws Exception {
        ModelCache cache = null;
        if (bCache) {
            cache = ModelCacheFactory.getActiveModelCache();

            // A cache hit returns without calling the loader.
            Model model = cache.getModel(modelType, id);
            if (model != null)
                return model;
        }

        // A loader has to return a model or throw; null becomes a NullPointerException naming the
        // type and id, and nothing is cached.
        Model model = loader.loadModel(modelType, id);
        if (model == null) {
            throw new NullPointerException("Null model returned from a loader for request: " + modelType + "@" + id);
        }

        // Only models fetched with bCache are stored, so an uncached request does not replace a
        // cached entry.
        if (bCache) {
            cache.putModel(modelType, model);
        }

        return model;
    }

    /**
     * Runs the import on the calling thread, not on the pool, so it blocks until the stream is
     * consumed or parsing fails.
     */
    public void updateCoreData(InputStream stream, Database database, boolean firstRunSkipped) {

        new CoreDataUpdater(loader, stream, database, firstRunSkipped).run();
    }

    /**
     * Expected input: an object whose first member holds an array. Each element is an object with
     * one member naming a package and holding an array of rows. A MapPins element instead holds an
     * object of several named pin-type arrays, and a Settings element holds an object. Each
     * package's rows go through its specific loader and persistData inside one transaction.
     */
    public class CoreDataUpdater implements Runnable {
        public final InputStream stream;
        public final Database database;
        public final ModelLoader loader;
        public final boolean firstRunSkipped;

        public CoreDataUpdater(ModelLoader loader, InputStream stream, Database database, boolean firstRunSkipped) {
            this.loader = loader;
            this.stream = stream;
            this.database = database;
            this.firstRunSkipped = firstRunSkipped;
        }

        @Override
        public void run() {
            // A run that finds the flag set returns at once, without reading or closing its
            // stream.
            if (running) {
                return;
            } else {
                running = true;
            }
            // Each return below clears the flag first, so an import that fails or is rejected does
            // not block later ones.
            if (stream == null) {
                running = false;
                return;
            }
            long parseTimeEllapsed;
            long insertTimeElapsed;
            long time;
            try {
                // Lenient mode lets the reader accept input that strict JSON rejects, such as
                // unquoted names.
                JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF8"));
                reader.setLenient(true);

                // Input that does not start with an object ends the run quietly; the finally still
                // closes the stream.
                try {
                    reader.beginObject();
                } catch (IOException e) {
                    running = false;
                    return;
                }

                // The first member's name is read and ignored; only its value matters.
                reader.nextName();
                // A string value here means the server answered with an error instead of data
                if (reader.peek().toString().equals("STRING")) {
                    running = false;
                    return;
                }
                reader.beginArray();

                // True while the current package's wrapping object is open; it decides whether an
                // unknown package's object is closed after skipping.
                boolean inArray = false;

                parseTimeEllapsed = 0;
                insertTimeElapsed = 0;
                time = System.nanoTime();
                // Map-pin state: inMapPinPackage is true between entering a MapPins object and
                // closing it, and mapPinNames holds the pin-type names read from MapPinTypes.
                // mapPinNamesLoaded limits that query to once per MapPins block, but an empty
                // table leaves it false, so the query repeats for each pin type.
                // mapPinNeedsLoading stays true after the first MapPins block.
                boolean mapPinNeedsLoading = false;
                boolean inMapPinPackage = false;
                boolean mapPinNamesLoaded = false;
                ArrayList<String> mapPinNames = new ArrayList<String>();
                while (reader.hasNext()) {

                    // Inside a MapPins block the next name belongs to the MapPins object that is
                    // already open, so no new element object is opened.
                    if (!inMapPinPackage) {
                        reader.beginObject();
                        inArray = true;
                    }

                    String currentPackage = reader.nextName();

                    // Entering MapPins opens its object and reads the first pin-type name, which
                    // is then handled like any package name.
                    if (currentPackage.equalsIgnoreCase("MapPins")) {
                        reader.beginObject();
                        currentPackage = reader.nextName();
                        inArray = true;
                        inMapPinPackage = true;
                        mapPinNeedsLoading = true;
                    }

                    "Current subpackage: ".concat(currentPackage);

                    JsonToken nextToken = reader.peek();

                    // See if the package is for dispatch settings
                    if (currentPackage.equalsIgnoreCase("Settings") && nextToken == JsonToken.BEGIN_OBJECT) {

                        // Settings are parsed and stored by the dispatch settings loader itself,
                        // without a transaction or persistData here.
                        DispatchSettings.LOADER.parseModel(reader, database, firstRunSkipped);

                    } else {
                        final String[] returnColumns = {"MapPinTypeName"};
                        if (mapPinNeedsLoading && !mapPinNamesLoaded) {
                            Cursor cursor = database.query("MapPinTypes", returnColumns, null, null, null, null, null);
                            try {
                                cursor.moveToFirst();
                                while (cursor.getPosition() < cursor.getCount()) {
                                    mapPinNames.add(cursor.getString(cursor.getColumnIndex("MapPinTypeName")));
                                    cursor.moveToNext();
                                    mapPinNamesLoaded = true;
                                }
                            } finally {
                                cursor.close();
                            }
                        }

                        ModelLoader specificLoader = null;
                        // A package whose name is a known pin type, or the Parking table name
                        // inside a MapPins block, is parsed by the POI loader; other names go to
                        // the loader registered for that name. For example, with pin types A and
                        // B, a package named B goes to the POI loader.
                        if (mapPinNames.contains(currentPackage) || ((inMapPinPackage) && (currentPackage.equals(Parking.LOADER.getTableName())))) {
                            specificLoader = loader.getSpecificLoader(POI.LOADER.getModelType().name());
                        } else {
                            specificLoader = loader.getSpecificLoader(currentPackage);
                        }
                        if (specificLoader != null) {
                            // Weathers data is replaced entirely on every update
                            if (currentPackage.equalsIgnoreCase("Weathers")) {
                                Weathers.dropDBTable(database);
                            }

                            // Rows are parsed and stored one object at a time, so a whole package
                            // is never held in memory.
                            reader.beginArray();

                            try {
                                // One transaction per package. setTransactionSuccessful is reached
                                // only after every row is parsed and stored, so an exception skips
                                // it before endTransaction, while packages committed earlier stay
                                // written.
                                database.beginTransactionImmediateMode();
                                while (reader.hasNext()) {
                                    long parseTimeStart = System.nanoTime();

                                    ContentValues cv = specificLoader.parseModel(reader, loader, database);

                                    long parseTimeEnd = System.nanoTime();
                                    parseTimeEllapsed += parseTimeEnd - parseTimeStart;

                                    long insertTimeStart = System.nanoTime();
                                    // Nested overlays and addresses are persisted inside
                                    // parseModel with the same database, so they fall inside this
                                    // package's transaction.
                                    persistData(database, specificLoader.getTableName(), specificLoader.getIdColumnName(), cv);
                                    long insertTimeEnd = System.nanoTime();
                                    insertTimeElapsed += insertTimeEnd - insertTimeStart;
                                }

                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                            reader.endArray();

                        } else {
                            // A package with no loader has its value skipped. Outside MapPins its
                            // wrapping object is closed here, and inside MapPins the block is
                            // closed only when no pin type follows.
                            reader.skipValue();
                            if (inArray && !inMapPinPackage) {
                                reader.endObject();
                            }
                            if (inMapPinPackage) {
                                if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
                                    reader.endObject();
                                    reader.endObject();
                                    mapPinNames.clear();
                                    mapPinNamesLoaded = false;
                                    inMapPinPackage = false;
                                } else {
                                    mapPinNeedsLoading = true;
                                }
                            }
                            // The continue skips the closing steps below, which this branch has
                            // already done.
                            inArray = false;
                            continue;
                        }
                    }
                    // After the last pin type, both the MapPins object and its wrapping element
                    // object are closed, and the pin-type list is cleared so a later MapPins block
                    // queries the table again.
                    if (inMapPinPackage) {
                        if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
                            reader.endObject();
                            reader.endObject();
                            inMapPinPackage = false;
                            mapPinNames.clear();
                            mapPinNamesLoaded = false;
                        } else {
                            mapPinNeedsLoading = true;
                        }
                    } else {
                        // Closes the single-member object that wrapped this package.
                        reader.endObject();
                    }
                    inArray = false;
                }
                // Closes the package array and then the outer object.
                if (reader.peek().toString().equalsIgnoreCase("END_ARRAY")) {
                    reader.endArray();
                }
                reader.endObject();
            } catch (Exception e) {
                // Any parse or database failure ends the run here. The flag is cleared, the
                // first-run mark is skipped, and rows committed by earlier packages remain.
                running = false;

                return;

            } finally {
                // Closes the stream on every path through the try, including the early returns.
                Utils.closeStream(stream);
            }

            // The first run is marked only after a complete import, and only when the caller did
            // not skip it.
            if (!firstRunSkipped) {
                PreferencesFactory.getActiveAppPreferences().markFirstRun();

            }
            // Elapsed time since parsing began; it and the parse and insert totals are divided
            // down to whole seconds, so anything under a second shows as 0.
            long mBenchSyncCheckout = System.nanoTime();
            "PARSE_TIME Total process time: ".concat(String.valueOf((mBenchSyncCheckout - time) / 1000000000));
            "PARSE_TIME Parse time: ".concat(String.valueOf(parseTimeEllapsed / 1000000000));
            "PARSE_TIME Insert time: ".concat(String.valueOf(insertTimeElapsed / 1000000000));
            running = false;
        }

    }

    /**
     * Loads a data set, or reloads the copy still cached under id, stores the result in the shared
     * soft-reference map, then delivers it through onReady on the thread that built the request.
     */
    public class DataSetRequest implements Runnable {
        public final String id;
        public final DataSet.DataSetLoader loader;
        public final Handler handler;

        public DataSetRequest(String id, DataSet.DataSetLoader loader) {
            this.id = id;
            this.loader = loader;
            // new Handler() binds to the constructing thread's Looper, so constructing this off a
            // Looper thread throws, and onReady runs on the constructing thread.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            Map<String, SoftReference<DataSet>> cache = DataSetFactory.getDataSetMap();
            DataSet set = null;
            // A cleared soft reference yields null, just like a missing entry, and leads to a full
            // load.
            SoftReference<DataSet> ref = cache.get(id);
            if (ref != null) {
                set = ref.get();
            }

            final DataSet updatedDS;
            if (set != null) {
                updatedDS = loader.reload(set);
            } else {
                updatedDS = loader.load();
            }

            // The entry is overwritten with whatever the loader returned, whether from load or
            // reload.
            cache.put(id, new SoftReference<DataSet>(updatedDS));

            handler.post(new Runnable() {
                @Override
                public void run() {
                    loader.onReady(updatedDS);
                }
            });

        }

    }


    /**
     * Runs loader.process on the pool, then posts onReady with the same data set object that was
     * passed in, on the thread that built the processor.
     */
    public class DataSetProcessor implements Runnable {
        public final DataSet dataSet;
        public final DataSet.DataSetLoader loader;
        public final Object argument;
        public final Handler handler;

        public DataSetProcessor(DataSet dataSet, DataSet.DataSetLoader loader, Object argument) {
            this.dataSet = dataSet;
            this.loader = loader;
            this.argument = argument;
            this.handler = new Handler();
        }

        @Override
        public void run() {
            // If process throws, the exception ends the pool task and onReady is never posted.
            loader.process(dataSet, argument);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loader.onReady(dataSet);
                }
            });
        }

    }

}
