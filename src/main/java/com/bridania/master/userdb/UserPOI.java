/*
 * Declares what the app needs from the user's record of one map pin item. It can read the flags,
 * toggle menu and tried, clear the dirty flag once a change is sent, remove the record, and store
 * and read a review.
 */
package com.bridania.master.userdb;

/**
 * The user's own marks on a map pin item: on my menu, tried, a review, and whether a change still
 * has to be sent to the server.
 */
public interface UserPOI {

    long getId();

    boolean isDirty();

    void clearDirty();

    boolean isTried();

    boolean isUserMenu();

    long getTriedTime();

    boolean isMapPinDirty(long mapPinId);

    boolean isMapPinMenu(long mapPinId);

    boolean isMapPinTried(long mapPinId);

    void toggleUserMenu();

    void toggleTried();

    void remove();

    /**
     * Stores the user's rating (as text) and review text.
     */
    void setReview(String rating, String text);

    int getReviewRating();

    String getReviewText();

    boolean isReviewed();
}
