/*
 * Provides extra create statements for the social area; the array is empty, so it adds no tables.
 */
package com.bridania.master.model;

/**
 * Tables of the social area. The social pages show the festival's accounts from the social
 * preferences and friends' locations from the FacebookFriendLocation table, which has its own
 * loader, so the app keeps no further social tables.
 */
public class Social {

    /**
     * Run by AppDatabase after every loader's create statement.
     */
    public static final String[] SQL_CREATE_STRINGS = {};

    private Social() {
    }
}
