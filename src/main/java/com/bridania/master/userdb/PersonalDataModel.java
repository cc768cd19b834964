package com.bridania.master.userdb;

/**
 * Base of the user-database rows (likes, tries, schedule marks): each is the user's own mark on
 * one app item, identified by that item's id.
 */
public abstract class PersonalDataModel {

    /**
     * The id of the app item the mark belongs to.
     */
    public abstract long getId();
}
