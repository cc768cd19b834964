/*
 * Adds a category id to the shared search result fields, so that map results can be built and
 * returned per category.
 */
package com.bridania.master.map.search.models;

import com.bridania.master.search.SearchResult;
import com.bridania.master.search.SearchResultItem;

/**
 * Holds data for each search result.
 */
public class MapSearchResult extends SearchResult implements SearchResultItem {

	public long categoryId;

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
}
