/*
 * Lets list filters treat different type models alike through an id and a name.
 */
package com.bridania.master.model;

/**
 * A type the lists can be filtered by, such as an event type or a POI sub type.
 */
public interface FilterableType {

    long getId();

    String getName();
}
