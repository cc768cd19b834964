/*
 * Defines what a stored review exposes: its rating, title, text and review time.
 */
package com.bridania.master.model;

/**
 * One stored user review, of an event or of a vendor's menu item.
 */
public interface ReviewModel {

    int getRating();

    String getReviewTitle();

    String getReviewText();

    /**
     * Epoch seconds.
     */
    long getReviewDateTime();
}
