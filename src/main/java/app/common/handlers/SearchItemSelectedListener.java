/*
 * Forwards a query picked from the search history to the fragment's listener field, which is read
 * when the item is selected, not when this object is built.
 */
package app.common.handlers;

import com.bridania.master.search.OnSearchItemSelectedListener;
import com.bridania.master.search.SearchHistoryFragment;

public class SearchItemSelectedListener implements OnSearchItemSelectedListener {
    public final SearchHistoryFragment fragment;

    public SearchItemSelectedListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(String query) {
        fragment.listener.onItemSelected(query);
    }
}
