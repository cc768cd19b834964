/*
 * Builds and queries the search index on one single-thread executor and hands results to the
 * screen through LiveData. initialize must run before anything else, because every other method
 * uses the executor or a LiveData that only initialize creates. updateSearchDatabase and
 * beginSearch queue their work on that executor, and beginSearch posts its SearchResults from the
 * worker thread. The three update...Fragment setters take one list per tab and use setValue, so
 * they must be called on the main thread; each tab observes its own getter.
 */
package com.bridania.master.search;

import android.database.Cursor;
import android.text.Html;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.search.models.SearchResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the universal search of SearchActivity and its result tabs: it fills the search index from
 * the app's artists, events and POIs, runs a query against it and hands the hits, split by type,
 * to the screen. The index work and the queries run in order on one background thread, so a
 * search submitted while the index is still being filled waits for it.
 */
public class SearchViewModel extends ViewModel {

    public ExecutorService mExecutor;
    public MutableLiveData<String> mSearchQuery;
    public MutableLiveData<SearchResults> mUpdatedSearchResults;
    public MutableLiveData<List<SearchResultItem>> mArtistResults;
    public MutableLiveData<List<SearchResultItem>> mEventResults;
    public MutableLiveData<List<SearchResultItem>> mPoiResults;

    /**
     * Sets up the data the screens observe. Calling it again keeps what is already there.
     */
    public void initialize() {
        // A non-null executor marks the model as already set up. A second call therefore returns
        // without replacing LiveData objects that observers already hold.
        if (mExecutor != null) {
            return;
        }
        mExecutor = Executors.newSingleThreadExecutor();
        mSearchQuery = new MutableLiveData<>();
        mUpdatedSearchResults = new MutableLiveData<>();
        mArtistResults = new MutableLiveData<>();
        mEventResults = new MutableLiveData<>();
        mPoiResults = new MutableLiveData<>();
    }

    /**
     * Rebuilds the search index from the app database of appId: each artist by name and bio, each
     * event by title and each POI by name and description, tags taken out.
     */
    public void updateSearchDatabase(final SearchDatabaseHelper databaseHelper, final int appId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Database db = DatabaseFactory.getAppDatabase(appId);
                List<SearchResult> results = new ArrayList<>();

                // Artists, events and POIs are all collected before the index table is touched. If
                // any of the three loads throws, the index keeps its old rows.
                for (Artist artist : Artist.ArtistLoader.loadArtistsFromCursor(db.rawQuery("SELECT * FROM " + Artist.LOADER.getTableName()))) {
                    results.add(createSearchResult(SearchDatabaseHelper.ARTIST_TYPE, artist.getId(), artist.getName(), artist.getBio(), artist.getListViewImageUrl()));
                }
                for (EventCellData event : ModelQueries.getAllEventData(db)) {
                    results.add(createSearchResult(SearchDatabaseHelper.EVENT_TYPE, event.getEventId(), event.getEventTitle(), null, event.getImageUrl()));
                }
                // The POI cursor is closed in the finally block, even when loadModel throws
                // partway through.
                Cursor cursor = db.rawQuery("SELECT * FROM " + POI.LOADER.getTableName());
                try {
                    while (cursor.moveToNext()) {
                        POI poi = (POI) POI.LOADER.loadModel(cursor);
                        results.add(createSearchResult(SearchDatabaseHelper.POI_TYPE, poi.getId(), poi.getName(), poi.getDescription(), poi.getListViewImageUrl()));
                    }
                } finally {
                    cursor.close();
                }

                // The table is cleared and then refilled, so the index holds only this run's rows.
                // A beginSearch queued meanwhile runs only after both steps, because the executor
                // has a single thread.
                databaseHelper.clearSearchTable();
                databaseHelper.addSearchResults(results);
            }
        });
    }

    public static SearchResult createSearchResult(String type, long id, String name, String description, String image) {
        SearchResult result = new SearchResult();
        // The words are the searchable text and the key is the name shown to the user. For
        // example, name "Stage A" with description "<b>Main</b> tent" gives the words "Stage A
        // Main tent" and the key "Stage A". A null name with description "x" gives the words " x"
        // and a null key.
        String words = name == null ? "" : name;
        if (description != null) {
            words += " " + Html.fromHtml(description).toString();
        }
        result.setWords(words);
        result.setKey(name);
        result.setType(type);
        result.setEntityId(id);
        result.setImage(image);
        return result;
    }

    public void postSearchQuery(String query) {
        // setValue only works on the main thread; observers receive the latest query.
        mSearchQuery.setValue(query);
    }

    /**
     * Finds the index rows with a word starting with each word of the query and posts them, by
     * type and each type by name, to getUpdatedSearchResults. A query the index can't read finds
     * nothing.
     */
    public void beginSearch(final SearchDatabaseHelper databaseHelper, final String query) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SearchResults searchResults = new SearchResults();
                // The order of this array fixes the cursor indexes 0 to 3 that are read below.
                String[] columns = {SearchDatabaseHelper.COL_DEFINITION, SearchDatabaseHelper.COL_TYPE,
                        SearchDatabaseHelper.COL_ENTITY_ID, SearchDatabaseHelper.COL_IMAGE};
                try {
                    Cursor cursor = databaseHelper.getWordMatches(query, columns);
                    if (cursor != null) {
                        try {
                            // The loop reads the current row before its first moveToNext, so the
                            // cursor is expected to arrive already on its first row. A null cursor
                            // adds nothing.
                            do {
                                SearchResult result = new SearchResult();
                                result.setKey(cursor.getString(0));
                                result.setType(cursor.getString(1));
                                // The entity id is read back as text. A value that is not a number
                                // throws NumberFormatException, which the catch below handles
                                // while keeping the rows sorted so far.
                                result.setEntityId(Long.valueOf(cursor.getString(2)));
                                result.setImage(cursor.getString(3));
                                // A row whose type matches none of the three constants is dropped.
                                if (SearchDatabaseHelper.ARTIST_TYPE.equals(result.getType())) {
                                    searchResults.getArtistResults().add(result);
                                } else if (SearchDatabaseHelper.EVENT_TYPE.equals(result.getType())) {
                                    searchResults.getEventResults().add(result);
                                } else if (SearchDatabaseHelper.POI_TYPE.equals(result.getType())) {
                                    searchResults.getPoiResults().add(result);
                                }
                            } while (cursor.moveToNext());
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure, including one from getWordMatches for a query the index
                    // can't read, is only logged. Whatever was gathered before it, possibly
                    // nothing, is still posted.
                    e.printStackTrace();
                }
                // postValue is used because this runs on the worker thread. Every search posts
                // exactly once, so the screen gets an answer even when nothing was found.
                mUpdatedSearchResults.postValue(searchResults);
            }
        });
    }

    public LiveData<SearchResults> getUpdatedSearchResults() {
        return mUpdatedSearchResults;
    }

    public void updateArtistsFragment(List<SearchResultItem> results) {
        // Like the other two setters, this uses setValue and so must be called on the main thread.
        mArtistResults.setValue(results);
    }

    public void updateEventsFragment(List<SearchResultItem> results) {
        mEventResults.setValue(results);
    }

    public void updatePoisFragment(List<SearchResultItem> results) {
        mPoiResults.setValue(results);
    }

    public LiveData<List<SearchResultItem>> getArtistResults() {
        return mArtistResults;
    }

    public LiveData<List<SearchResultItem>> getEventResults() {
        return mEventResults;
    }

    public LiveData<List<SearchResultItem>> getPoiResults() {
        return mPoiResults;
    }

    @Override
    public void onCleared() {
        mExecutor.shutdown();
        super.onCleared();
    }
}
