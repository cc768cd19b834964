/*
 * Runs the search screen: a search bar over a history panel, a tabbed result pager and a
 * no-results panel. A submitted query is logged to analytics, saved in the history table and
 * passed to the view model, which searches the database with the lower-cased text. Results arrive
 * through observed LiveData and become one tab per non-empty result type. The view model is scoped
 * to this activity, so each SearchFragment gets the same instance and reads its list from it. A
 * dark overlay covers the content while the search field has focus or text is being typed, and is
 * hidden once results are shown.
 */
package com.bridania.master.search;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implementing OnSearchItemSelectedListener lets a picked history entry be replayed as a submitted
 * query.
 */
public class SearchActivity extends BaseActivity implements OnSearchItemSelectedListener {
    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * The views are public fields so the static helpers below can switch them through an activity
     * reference.
     */
    public LinearLayout noResultsLayout;
    public FrameLayout historyLayout, darkOverlay;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SearchView searchView;
    public SearchDatabaseHelper databaseHelper;
    public SearchViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.search_activity);

        // The helper opens its writable database in its constructor, so it must exist before
        // updateSearchDatabase receives it two steps later.
        databaseHelper = new SearchDatabaseHelper(this);

        // Scoped to this activity, so fragments that ask their activity for SearchViewModel get
        // this same instance and the lists posted to it.
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel.class);

        // The app id comes from the active-app preferences here, while history entries written on
        // submit take the global preferences' active app id.
        int activeAppId = PreferencesFactory.getActiveAppPreferences().getAppId();
        mViewModel.initialize();
        mViewModel.updateSearchDatabase(databaseHelper, activeAppId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        historyLayout = findViewById(R.id.history);
        searchView = findViewById(R.id.search_view);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        noResultsLayout = findViewById(R.id.no_results);
        darkOverlay = findViewById(R.id.dark_overlay);

        // Both panels start hidden: the overlay appears on focus or typing, and the no-results
        // panel only after an empty submit or an empty result set.
        darkOverlay.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.GONE);

        // search_src_text is the AppCompat SearchView's inner text field; it is looked up only to
        // set its text size to 16sp.
        TextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same icon resource.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_close_black_36dp);
        DrawableCompat.setTint(drawable.mutate(), getResources().getColor(R.color.nav_bar_text_color));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing uses no enter animation and slides this screen out to the bottom, the
                // same transition used for the back button.
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });

        // Both callbacks are empty, so nothing on this screen waits for or reacts to the login
        // result.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {

            }
        });

        //touch the dark overlay press clears focus
        darkOverlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchView.clearFocus();
            }
        });

        //show and hide the dark overlay when the search bar gains and loses focus
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The overlay tracks the focus of the query field; clearFocus calls elsewhere hide
                // it through this listener.
                if (hasFocus) {
                    darkOverlay.setVisibility(View.VISIBLE);
                } else {
                    darkOverlay.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing brings the overlay back even after showing results has hidden it.
                if (darkOverlay.getVisibility() != View.VISIBLE) {
                    darkOverlay.setVisibility(View.VISIBLE);
                }

                //hide tabs if text is cleared
                if (newText.length() == 0) {
                    // updateHistory refreshes the history list and hides the pager and the
                    // no-results panel, so clearing the text returns to the history view.
                    updateHistory();
                    tabLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.VISIBLE);
                }

                // Returning false leaves the SearchView's default handling of the change in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission shows the no-results panel, runs no search and writes
                // nothing to history.
                if (query.length() == 0) {
                    updateHistory();

                    // Show no results - User searched with no text
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else {
                    Bundle params = new Bundle();

                    params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_universal_search));
                    String eventName = getString(R.string.analytics_event_query);
                    AnalyticsManagerVersion4.trackEvent(getApplicationContext(), eventName, params);

                    // The result panels are shown before the search starts, so the pager is
                    // already visible when the observer delivers results.
                    showResultPages(SearchActivity.this);

                    int globalAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                    // History keeps the query as typed, while the search uses lower-case text:
                    // "Main Stage" is saved unchanged and searched as "main stage".
                    databaseHelper.addHistoryEntry(query, globalAppId);

                    mViewModel.postSearchQuery(query);

                    // Results are not returned here; they come back through
                    // getUpdatedSearchResults, observed at the end of onCreate.
                    mViewModel.beginSearch(databaseHelper, query.toLowerCase());
                }

                // Clearing focus makes the focus listener hide the overlay and the keyboard
                // closes.
                searchView.clearFocus();

                return false;
            }
        });

        // There are at most three result tabs, so a limit of four keeps every result fragment
        // alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment historyFragment = new SearchHistoryFragment();
        // The "history" tag is how updateHistory finds this fragment later;
        // commitAllowingStateLoss lets the commit go through even if the state has already been
        // saved.
        fragmentTransaction.replace(R.id.history, historyFragment, "history");
        fragmentTransaction.commitAllowingStateLoss();

        // Each new SearchResults value rebuilds the tabs through displayResults.
        Observer<SearchResults> searchResultsObserver = new Observer<SearchResults>() {
            @Override
            public void onChanged(@Nullable SearchResults searchResults) {
                displayResults(SearchActivity.this, searchResults);
            }
        };

        // The activity is the lifecycle owner, so the observer receives values only while the
        // activity is started and is removed when it is destroyed.
        mViewModel.getUpdatedSearchResults().observe(this, searchResultsObserver);
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, SearchActivity.class);
    }

    @Override
    public void onItemSelected(String selectedItem) {
        //show the tabs and set the selected query
        tabLayout.setVisibility(View.VISIBLE);
        // setQuery with submit set to true calls onQueryTextSubmit, which logs, stores the term in
        // history again and runs the search; onActionViewExpanded first makes sure the field is
        // expanded to receive the text.
        viewPager.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        searchView.onActionViewExpanded();
        searchView.setQuery(selectedItem, true);
    }

    /**
     * A static wrapper around showSearchResults, called from the results observer.
     */
    public static void displayResults(SearchActivity searchActivity, SearchResults searchResults) {
        searchActivity.showSearchResults(searchResults);
    }

    /**
     * Shows the tab strip and pager and hides history; the no-results panel is not touched here.
     */
    public static void showResultPages(SearchActivity searchActivity) {
        searchActivity.tabLayout.setVisibility(View.VISIBLE);
        searchActivity.viewPager.setVisibility(View.VISIBLE);
        searchActivity.historyLayout.setVisibility(View.GONE);
    }

    /**
     * The "history" lookup depends on the fragment committed in onCreate; the history layout's own
     * visibility is left to the caller.
     */
    public void updateHistory() {
        viewPager.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        SearchHistoryFragment historyFragment = (SearchHistoryFragment) fragmentManager.findFragmentByTag("history");
        historyFragment.updateHistory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.out_to_bottom);
    }

    /**
     * Builds a fresh adapter holding only the non-empty result types and pushes each non-empty
     * list to the view model. The LinkedHashMap keeps insertion order, so tabs always run artists,
     * events, POIs; with no event results there are two tabs, artists then POIs.
     */
    public final void showSearchResults(SearchResults searchResults) {

        List<SearchResultItem> artists = searchResults.getArtistResults();
        List<SearchResultItem> events = searchResults.getEventResults();
        List<SearchResultItem> pois = searchResults.getPoiResults();

        if (artists.size() > 0 || events.size() > 0 || pois.size() > 0){
            noResultsLayout.setVisibility(View.GONE);

            //make the tabs
            LinkedHashMap<String, SearchFragment> titleToFragment = new LinkedHashMap<>();
            // All three fragments are created, but only those whose list is non-empty are put into
            // the map and shown.
            SearchFragment artistFragment = SearchFragment.newInstance(SearchDatabaseHelper.ARTIST_TYPE);
            SearchFragment eventsFragment = SearchFragment.newInstance(SearchDatabaseHelper.EVENT_TYPE);
            SearchFragment poisFragment = SearchFragment.newInstance(SearchDatabaseHelper.POI_TYPE);

            if(artists.size() > 0) titleToFragment.put(getString(R.string.search_artist_tab), artistFragment);
            if(events.size() > 0)  titleToFragment.put(getString(R.string.search_event_tab), eventsFragment);
            if(pois.size() > 0)    titleToFragment.put(getString(R.string.search_poi_tab), poisFragment);

            SearchTabAdapter adapter = new SearchTabAdapter(getSupportFragmentManager());
            adapter.setFragmentMap(titleToFragment);

            // Setting a new adapter replaces the previous query's pages; setupWithViewPager then
            // takes tab titles from that adapter.
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            //load the results
            if(artists.size() > 0) mViewModel.updateArtistsFragment(artists);
            // The lists are posted after the adapter is set, and LiveData keeps its last value, so
            // a fragment that starts observing later still receives its list.
            if(events.size() > 0)  mViewModel.updateEventsFragment(events);
            if(pois.size() > 0)    mViewModel.updatePoisFragment(pois);
        }
        //no results
        else{
            // The tab strip is hidden here, but the history layout keeps whatever visibility it
            // had.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
        }

        // The overlay is hidden in both branches once results have been handled.
        darkOverlay.setVisibility(View.GONE);
    }
}
