/*
 * SearchHistoryFragment's host activity may implement this to receive tapped history terms.
 */
package com.bridania.master.search;

/**
 * Told the query the user picked, such as a search history entry.
 */
public interface OnSearchItemSelectedListener {

    void onItemSelected(String selectedItem);
}
