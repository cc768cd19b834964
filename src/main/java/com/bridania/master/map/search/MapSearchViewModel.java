/*
 * Builds a per-map search index and reads it back for a map search screen. initialize wraps
 * createSearchDatabase in a Completable. When it runs, the "<type>_<id>" entries are split into
 * POI, stage and saved-pin id lists, and the matching models are loaded. Each model becomes a
 * MapSearchResult, and the results and the categories they use are written into the given helper,
 * which is then kept in mMapSearchDatabaseHelper. getAllCategories and getResults query that
 * helper through cursors, so initialize's Completable must have completed first.
 */
package com.bridania.master.map.search;

import android.database.Cursor;
import android.text.Html;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.map.search.models.MapSearchResult;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SavedPin;
import com.bridania.master.model.Searchable;
import com.bridania.master.model.Stage;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MapSearchViewModel extends ViewModel {

    /**
     * Stays null until the Completable from initialize has run; getAllCategories and getResults
     * dereference it without a check.
     */
    public MapSearchDatabaseHelper mMapSearchDatabaseHelper;

    public Completable initialize(MapSearchDatabaseHelper mapSearchDatabaseHelper, Database db, long currentMapId, ArrayList<String> poiList) {
        // Nothing is built at call time; the work runs on whichever thread subscribes, and any
        // parse or database exception reaches the subscriber as an error instead of setting the
        // field.
        return Completable.fromCallable(() -> mMapSearchDatabaseHelper = createSearchDatabase(mapSearchDatabaseHelper, db, currentMapId, poiList));
    }

    private MapSearchDatabaseHelper createSearchDatabase(final MapSearchDatabaseHelper mapSearchDatabaseHelper, final Database db, final long currentMapId, ArrayList<String> poiList) {
        final List<MapSearchResult> searchResults = new ArrayList<>();
        final List<Long> categoryIds = new ArrayList<>();
        final List<Long> listPois = new ArrayList<>();
        final List<Long> listStages = new ArrayList<>();
        final List<Long> listSavedPins = new ArrayList<>();
        List<? extends Searchable> models;

        // Entries are "<type>_<id>": 0 = POI, 1 = stage, 2 = saved pin
        for (String entry : poiList) {
            // An entry with no underscore makes modelInfo[1] throw, and a non-numeric part makes
            // the parse throw, failing the whole build; a well-formed entry whose type is not 0, 1
            // or 2 is skipped. Example: "1_42" adds 42 to listStages.
            String[] modelInfo = entry.split("_");
            int type = Integer.parseInt(modelInfo[0]);
            long id = Long.parseLong(modelInfo[1]);
            switch (type) {
                case 0:
                    listPois.add(id);
                    break;
                case 1:
                    listStages.add(id);
                    break;
                case 2:
                    listSavedPins.add(id);
                    break;
                default:
                    break;
            }
        }

        // Neither source has a scheduler, so subscribe runs both queries synchronously right here;
        // merge subscribes to them in turn, so POIs are added before stages, and both are done
        // before the saved-pin query.
        Observable.merge(
                Observable.fromCallable(() -> {
                    return POI.getAllPoisForMap(currentMapId, db, Utils.convertLongArrayListToString(listPois));
                }),
                Observable.fromCallable(() -> {
                    return Stage.getAllStagesForMap(currentMapId, db, Utils.convertLongArrayListToString(listStages));
                }))
                .flatMapIterable(list -> list)
                .map(model -> {
                    if (!categoryIds.contains(model.getMapPinCategoryId())) {
                        categoryIds.add(model.getMapPinCategoryId());
                    }
                    // The boolean from add is discarded; map is used only for its side effects on
                    // searchResults and categoryIds.
                    return searchResults.add(createSearchResult(model));
                })
                .subscribe();

        models = SavedPin.getAllSavedPinsForMap(currentMapId, db, Utils.convertLongArrayListToString(listSavedPins));

        // Saved pins are appended last and feed the same de-duplicated categoryIds list, which
        // keeps first-seen order.
        for (Searchable model : models) {
            searchResults.add(createSearchResult(model));
            if (!categoryIds.contains(model.getMapPinCategoryId())) {
                categoryIds.add(model.getMapPinCategoryId());
            }
        }

        List<MapPinCategories> categories = ModelQueries.getMapPinCategories(db, Utils.convertLongArrayListToString(categoryIds));
        mapSearchDatabaseHelper.addSearchResults(searchResults);
        mapSearchDatabaseHelper.addCategories(categories);

        return mapSearchDatabaseHelper;
    }

    private MapSearchResult createSearchResult(final Searchable model) {
        String words;
        String descriptionText = "";
        MapSearchResult searchResult;

        if (model.getDescription() != null) {
            // Matches every tag except opening or closing a tags, for example <p>, </b> or <br/>,
            // so they are removed; Html.fromHtml then turns the remaining markup and entities into
            // plain text.
            final String regex = "(<(?!/?a(?=>|\\s.*>))/?.*?>)";
            descriptionText = Html.fromHtml(model.getDescription().replaceAll(regex, "")).toString();
        }

        // Example: name "Main Stage" and description "<p>Open <b>late</b></p>" give words "Main
        // Stage Open late"; with a null description, words is the name plus a trailing space.
        words = model.getName() + " " + descriptionText;
        searchResult = new MapSearchResult();
        searchResult.setEntityId(model.getId());

        String type;
        // The type string is chosen by runtime class and stored with the result; getResults hands
        // it back unchanged.
        if (model instanceof POI) {
            type = "POI";
        } else if (model instanceof Stage) {
            type = "STAGE";
        } else if (model instanceof SavedPin) {
            type = "SAVED_PIN";
        } else {
            type = "unknown";
        }

        searchResult.setType(type);
        searchResult.setWords(words);
        searchResult.setKey(model.getName());
        searchResult.setImage(model.getListViewImageUrl());
        searchResult.setCategoryId(model.getMapPinCategoryId());

        return searchResult;
    }

    public List<MapPinCategories> getAllCategories() {
        List<MapPinCategories> categories = new ArrayList<>();
        // Columns are read by position: 0 id, 1 name and 2 sort order, which ties this to the
        // column order of the helper's category query. A null cursor yields an empty list.
        Cursor c = mMapSearchDatabaseHelper.getCategories();

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        long categoryId = c.getLong(0);
                        String name = c.getString(1);
                        int sortOrder = c.getInt(2);
                        MapPinCategories category = new MapPinCategories();
                        category.setId(categoryId);
                        category.setName(name);
                        category.setSortOrder(sortOrder);
                        categories.add(category);

                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }

        return categories;
    }

    public List<SearchResultItem> getResults(long categoryId, String query) {
        List<SearchResultItem> searchResults = new ArrayList<>();
        Cursor c;

        // A null query lists every item in the category; any other string, including an empty one,
        // goes through word matching.
        if (query == null) {
            c = mMapSearchDatabaseHelper.getAllItemsForCategory(categoryId);
        } else {
            c = mMapSearchDatabaseHelper.getWordMatches(query, categoryId);
        }

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        String key = c.getString(0);
                        String type = c.getString(1);
                        // The entity id comes back as text and is parsed, so a non-numeric value
                        // throws NumberFormatException after the finally closes the cursor.
                        long entityId = Long.valueOf(c.getString(2));
                        String imageUrl = c.getString(3);
                        MapSearchResult searchResult = new MapSearchResult();
                        searchResult.setKey(key);
                        searchResult.setType(type);
                        searchResult.setEntityId(entityId);
                        searchResult.setImage(imageUrl);
                        // The category comes from the argument, not the row, and words is left
                        // unset on these results.
                        searchResult.setCategoryId(categoryId);
                        searchResults.add(searchResult);
                    } while (c.moveToNext());
                }

            } finally {
                c.close();
            }
        }

        return searchResults;
    }
}
