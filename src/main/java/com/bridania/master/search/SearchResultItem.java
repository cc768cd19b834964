/*
 * A read-only view of one hit, implemented by SearchResult; getType and getEntityId together
 * identify the model that opening the hit shows.
 */
package com.bridania.master.search;

/**
 * One search hit as the result lists show it: its name, image, model type (one of the
 * SearchDatabaseHelper *_TYPE values) and the id of the model it opens.
 */
public interface SearchResultItem {

    String getKey();

    String getImage();

    String getType();

    long getEntityId();
}
