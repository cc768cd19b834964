/*
 * Defines the id, name, description, list image and pin category the map search reads from each
 * entity.
 */
package com.bridania.master.model;

/**
 * A map entity that the map search can index: a POI, a stage or a saved pin.
 */
public interface Searchable {

    long getId();

    String getName();

    /**
     * May hold HTML; the search strips the tags before indexing.
     */
    String getDescription();

    String getListViewImageUrl();

    long getMapPinCategoryId();
}
