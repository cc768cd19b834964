/*
 * Collects one search's hits in three lists by type; SearchViewModel.beginSearch fills them and
 * the screen reads them. The lists are created with the object and never replaced, so callers add
 * to them directly through the getters.
 */
package com.bridania.master.search.models;

import com.bridania.master.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of one search, split by model type. Each list is never null.
 */
public class SearchResults {

    public final List<SearchResultItem> mArtistResults = new ArrayList<>();
    public final List<SearchResultItem> mEventResults = new ArrayList<>();
    public final List<SearchResultItem> mPoiResults = new ArrayList<>();

    public List<SearchResultItem> getArtistResults() {
        return mArtistResults;
    }

    public List<SearchResultItem> getEventResults() {
        return mEventResults;
    }

    public List<SearchResultItem> getPoiResults() {
        return mPoiResults;
    }
}
