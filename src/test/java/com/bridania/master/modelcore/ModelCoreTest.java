/*
 * Robolectric tests run ModelCore against the app database from DatabaseFactory. They cover feed
 * import into tables and preferences, updates and deletions by id, imports that stop on bad input,
 * a schema upgrade, model reads with caching, data sets loaded and processed asynchronously, and
 * single-row upserts. Each test starts from a fresh process. importFeed loads a JSON feed
 * resource, and value reads a single result back by SQL so the asserts can compare plain strings.
 */
package com.bridania.master.modelcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Filter;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ModelCoreTest {

    Database db;

    @Before
    public void setUp() {
        TestData.freshProcess();
        db = DatabaseFactory.getAppDatabase();
    }

    void importFeed(String name) {
        // Reads the named test resource as a feed straight into the app database; the false flag
        // is passed as it stands.
        ModelCore.getCore().updateCoreData(TestData.resource(name), db, false);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no row,
     * so counts come back as text such as "2". The finally block closes the cursor even if the
     * read throws.
     */
    String value(String sql) {
        Cursor cursor = db.rawQuery(sql);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void importFillsTablesAndSettings() {
        importFeed("feeds/import.json");

        // The import feed holds two artists.
        assertEquals("2", value("SELECT COUNT(*) FROM Artists"));
        assertEquals("Opening Set", value("SELECT EventTitle FROM Events WHERE EventId=5"));
        // map pins named by their type go to the POI table, nested addresses to their own tables
        assertEquals("Taco Stand", value("SELECT MapPinName FROM POI WHERE MapPinId=7"));
        assertEquals("7", value("SELECT MapPinId FROM MapPinAddress WHERE AddressId=200"));
        assertEquals("10", value("SELECT StageId FROM Address WHERE AddressId=100"));
        // image overlays are kept, colour overlays and unknown sections are skipped
        assertEquals("1", value("SELECT FilterId FROM ImageOverlays WHERE FilterOverlayId=2"));
        // the settings reach the preferences and the sections after them are still read
        assertEquals("Test Fest", PreferencesFactory.getGlobalPreferences().getFestivalName());
        assertTrue(PreferencesFactory.getActiveAppPreferences().hasLikesEnabled());
        // AppSpecific settings are kept in their own SharedPreferences file, "app_prefs_1", which
        // is opened directly to check a string value and an int value.
        android.content.SharedPreferences appFile = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_prefs_1", 0);
        assertEquals("hi", appFile.getString("Greeting", null));
        assertEquals(3, appFile.getInt("MaxItems", 0));
        assertEquals("Rock", value("SELECT CategoryName FROM Categories WHERE CategoryId=4"));
        assertTrue(PreferencesFactory.getActiveAppPreferences().isFirstRunDone());
    }

    @Test
    public void appSpecificListValueIsSkippedAndLaterEntriesStored() {
        // Tags holds a list, which is not stored. Reading must go on past it, so Greeting, which
        // comes after it, still reaches the file.
        TestData.importSettings("{\"AppSpecific\": {\"Tags\": [1, 2], \"Greeting\": \"hi\"}}");
        assertEquals("hi", org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_prefs_1", 0).getString("Greeting", null));
    }

    @Test
    public void updateInsertsUpdatesAndDeletesById() {
        importFeed("feeds/import.json");
        // Applied over the import, the update feed renames artist 1, removes artist 2 and adds
        // artist 3, each matched by ArtistId.
        importFeed("feeds/update.json");

        assertEquals("Alpha Band Live", value("SELECT ArtistName FROM Artists WHERE ArtistId=1"));
        assertEquals(null, value("SELECT ArtistName FROM Artists WHERE ArtistId=2"));
        assertEquals("Gamma", value("SELECT ArtistName FROM Artists WHERE ArtistId=3"));
    }

    @Test
    public void serverErrorOrFailedSectionLeavesFirstRunUnmarked() {
        // Package here is a string, not the list of sections, so nothing is imported and first run
        // stays unmarked.
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream("{\"Package\":\"server error\"}".getBytes()), db, false);
        assertFalse(PreferencesFactory.getActiveAppPreferences().isFirstRunDone());

        // a nested address without an id stops the import: what came before it stays
        importFeed("feeds/broken.json");
        assertEquals("Alpha Band", value("SELECT ArtistName FROM Artists WHERE ArtistId=1"));
        assertEquals(null, value("SELECT CategoryName FROM Categories WHERE CategoryId=4"));
        assertFalse(PreferencesFactory.getActiveAppPreferences().isFirstRunDone());
    }

    @Test
    public void nestedAddressBeforeItsIdAndWithoutRemovalFlagLinksToItsOwnStage() {
        // The first stage has the usual order of keys. The second gives its Address before its
        // StageId, and that address has no IsRemoved, yet address 101 must still be linked to
        // stage 11.
        String feed = "{\"Package\": [{\"Stages\": ["
                + "{\"StageId\": 10, \"StageName\": \"Main\", \"IsRemoved\": false, \"Address\": {\"AddressId\": 100, \"IsRemoved\": false}},"
                + "{\"Address\": {\"AddressId\": 101, \"Address1\": \"2 Lake Road\"}, \"StageId\": 11, \"IsRemoved\": false}]}]}";
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(feed.getBytes()), db, false);
        assertEquals("11", value("SELECT StageId FROM Address WHERE AddressId=101"));
    }

    @Test
    public void upgradeFromVersion25AddsTheColumnsOfLaterSteps() {
        db.execSQL("ALTER TABLE Events DROP COLUMN Waitlisted");
        db.onUpgrade(25, db.getVersion());
        assertEquals("1", value("SELECT COUNT(*) FROM pragma_table_info('Events') WHERE name='Waitlisted'"));
        assertTrue(db.doesColumnExist("Events", "Waitlisted"));
    }

    @Test
    public void requestModelReadsAndCachesRows() throws Exception {
        importFeed("feeds/import.json");

        // The first read builds the model from its row; the same call returns that same instance,
        // while passing false gives a different one.
        Artist artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 1);
        assertEquals("Alpha Band", artist.getName());
        assertSame(artist, ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 1));
        assertNotSame(artist, ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 1, false));
        // a date past the int range is read whole
        assertEquals(1798761600000L, ((Filter) ModelCore.getCore().requestModel(Model.ModelType.FILTERS, 1)).mAvailableEndDate);
        // An id with no row makes requestModel throw NullPointerException rather than return null.
        try {
            ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 99);
            fail("a missing row must throw");
        } catch (NullPointerException expected) {
        }
    }

    /**
     * A minimal DataSet holding a list of names, so the test can see what load and process put
     * into it.
     */
    static class Names implements DataSet {
        final List<String> names = new ArrayList<>();
    }

    @Test
    public void dataSetsLoadReloadAndProcessOffTheCallerThread() throws Exception {
        importFeed("feeds/import.json");
        final List<String> calls = new ArrayList<>();
        final List<DataSet> ready = new ArrayList<>();
        // The latch is held in a one-element array that the anonymous loader reaches; process
        // counts it down, and the test waits on it.
        final CountDownLatch[] latch = {new CountDownLatch(1)};
        DataSet.DataSetLoader loader = new DataSet.DataSetLoader() {
            public DataSet load() {
                calls.add("load");
                Names names = new Names();
                names.names.add(value("SELECT ArtistName FROM Artists WHERE ArtistId=2"));
                return names;
            }

            public DataSet reload(DataSet dataSet) {
                calls.add("reload");
                return dataSet;
            }

            public void onReady(DataSet dataSet) {
                // onReady must run on the main looper; this assertion fails the test if it is
                // called on any other thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                ready.add(dataSet);
            }

            public void process(DataSet dataSet, Object argument) {
                ((Names) dataSet).names.add((String) argument);
                latch[0].countDown();
            }
        };

        // The first request for the key "names" calls load, which reads Beta Duo, the name of
        // artist 2.
        ModelCore.getCore().requestDataSet("names", loader);
        awaitReady(ready, 1);
        assertEquals("Beta Duo", ((Names) ready.get(0)).names.get(0));

        // A second request under the same key calls reload with the data set already held, not
        // load, so calls reads "[load, reload]" and onReady fires a second time.
        ModelCore.getCore().requestDataSet("names", loader);
        awaitReady(ready, 2);
        assertEquals("[load, reload]", calls.toString());

        // processDataSet passes "extra" to process and then delivers the data set to onReady
        // again, so the third ready set holds the loaded name followed by "extra".
        ModelCore.getCore().processDataSet(ready.get(0), loader, "extra");
        assertTrue(latch[0].await(5, TimeUnit.SECONDS));
        awaitReady(ready, 3);
        assertEquals("[Beta Duo, extra]", ((Names) ready.get(2)).names.toString());
    }

    static void awaitReady(List<DataSet> ready, int count) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each time so any onReady posted to it runs; the count must then match exactly.
        for (int i = 0; i < 500 && ready.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, ready.size());
    }

    @Test
    public void persistDataUpsertsAndDeletesOnIsRemoved() {
        // persistData keys the row by CategoryId: the first call inserts category 8, and the
        // second call with the same id replaces its name with Blues instead of adding a row.
        ContentValues cv = new ContentValues();
        cv.put("CategoryId", 8);
        cv.put("CategoryName", "Jazz");
        ModelCore.getCore().persistData(db, "Categories", "CategoryId", cv);
        cv = new ContentValues();
        cv.put("CategoryId", 8);
        cv.put("CategoryName", "Blues");
        ModelCore.getCore().persistData(db, "Categories", "CategoryId", cv);
        assertEquals("Blues", value("SELECT CategoryName FROM Categories WHERE CategoryId=8"));

        cv = new ContentValues();
        cv.put("CategoryId", 8);
        // With IsRemoved true, the row with that id is deleted instead of stored, which leaves the
        // table empty.
        cv.put("IsRemoved", true);
        ModelCore.getCore().persistData(db, "Categories", "CategoryId", cv);
        assertEquals("0", value("SELECT COUNT(*) FROM Categories"));
    }
}
