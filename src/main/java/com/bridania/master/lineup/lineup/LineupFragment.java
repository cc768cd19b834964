/*
 * Shows a searchable, alphabetized list of artists narrowed by event type, with a rotating sponsor
 * banner as an optional list header. The fragment passes itself to ModelCore under its data tag.
 * Its load and reload build an ArtistDataSet, and onReady puts that set into a LineupAdapter
 * wrapped in a SeparatorAdapter and wires the search box. A separate FilterDataSetLoader loads the
 * event types. Its onReady stores them in mEventTypeDataSet and invalidates the options menu, so
 * onCreateOptionsMenu can add the filter spinner. Checking a spinner item requests the lineup
 * again, and reload compares the stored filter map with the current settings to decide whether to
 * reuse the set or rebuild it.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;

import common.text.builder.util.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Returned by getDataTag, so every lineup request to ModelCore uses the same key.
     */
    public static final String TAG = LineupFragment.class.getSimpleName();

    public static String mUrl;

    /**
     * Created lazily in onActivityCreated; it fetches the event types that feed the filter
     * spinner.
     */
    public FilterDataSetLoader filterLoader;
    /**
     * Stays null until the filter loader's onReady runs. While null, onCreateOptionsMenu adds no
     * spinner and onActivityCreated requests the event types again.
     */
    public EventTypeDataSetLoader.EventTypeDataSet mEventTypeDataSet;
    /**
     * Created on the first onReady. Later deliveries and search queries only swap its data through
     * setData.
     */
    public LineupAdapter mLineupAdapter;
    /**
     * Inflated in onViewCreated only when SponsorsCache has sponsors at that moment; otherwise
     * both this and sponsorView stay null.
     */
    public View sponsorBanner;
    public RotatingSponsorView sponsorView;
    public ProgressBar progressBar;
    public LinearLayout emptyLayout;
    public SearchView searchView;
    public EventTypeFilteringManager filteringManager;
    /**
     * Holds the last set built by load.
     */
    public ArtistDataSet lineupCache;

    /**
     * Maps each event type id to whether that type is included. load replaces it first, and
     * shouldShowArtist reads it while artists are being filtered.
     */
    public Map<Long, Boolean> filterSettings = new HashMap<Long, Boolean>();

    /**
     * Mirrors setUserVisibleHint so onReady knows whether to start the sponsor rotation.
     */
    public boolean userVisible = false;
    /**
     * Set by the first onReady, so a view created later does not show the progress bar again.
     */
    public boolean dataReady = false;
    public boolean mHideFilterSpinner;

    /**
     * Creates a fragment with no arguments; onCreate then reads an empty bundle.
     */
    public static LineupFragment newInstance() {
        LineupFragment fragment = new LineupFragment();

        return fragment;
    }

    /**
     * Puts the hide flag and the event type ids into the arguments but no "event_filter_type", so
     * onCreate reads a null filter type for fragments made here.
     */
    public static LineupFragment newInstance(final boolean hideFilterSpinner, final long[] filterOptions) {
        final Bundle argsBundle = new Bundle();
        argsBundle.putBoolean("hide_filter_spinner", hideFilterSpinner);
        argsBundle.putLongArray("event_type_filter_ids", filterOptions);
        final LineupFragment lineupFrag = new LineupFragment();
        lineupFrag.setArguments(argsBundle);
        return lineupFrag;
    }

    /**
     * Adds the sponsor banner as a header that cannot be selected. This happens only when the view
     * exists, no header is present yet, sponsors exist and the preference allows lineup sponsors.
     */
    public final void addHeader() {
        if(getView() != null) {
            // The header count check stops a second banner from being added, because both onReady
            // and the search listener call this method.
            if (getListView().getHeaderViewsCount() <= 0 && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
                // The adapter is detached around addHeaderView and then restored, which keeps
                // adding the header valid on platform versions that accept headers only before an
                // adapter is set.
                ListAdapter adapter = null;
                if (getListAdapter() != null) {
                    adapter = getListAdapter();
                    setListAdapter(null);
                }

                getListView().addHeaderView(sponsorBanner, null, false);

                if (adapter != null) {
                    setListAdapter(adapter);
                }
            }
        }
    }

    /**
     * The default loader has no id list, so it offers every event type that has at least one
     * artist.
     */
    public FilterDataSetLoader createFilterLoader() {
        return new FilterDataSetLoader();
    }

    public String getDataTag() {
        return TAG;
    }

    /**
     * Builds a fresh map with one entry per event type in the app database. With a fixed filter
     * active, filteringManager decides each entry; otherwise the stored user preference does. For
     * example, types 1, 2 and 3 with only type 2 switched on give {1:false, 2:true, 3:false}. It
     * needs filteringManager, which is set in onCreate.
     */
    public Map<Long, Boolean> getFilterSettings() {
        final List<Long> eventTypes = ModelQueries.getEventTypes(DatabaseFactory.getAppDatabase());
        final Map<Long, Boolean> filters = new HashMap<>();
        for (final Long eventTypeId : eventTypes) {
            final long id = eventTypeId;
            if (! this.filteringManager.isFiltering()) {
                filters.put(id, PreferencesFactory.getEventPreferences().isFilterOn(id));
            } else {
                filters.put(id, this.filteringManager.isEventTypeIncluded(id));
            }
        }
        return filters;
    }

    /**
     * Wraps the adapter so that name-based separator rows from ArtistNameSeparatorFactory are
     * placed between artists.
     */
    public SeparatorAdapter<Artist> getLineupSeparatorAdapter(final LineupAdapter lineupAdapter) {
        final List factories = new ArrayList<>();
        factories.add(new ArtistNameSeparatorFactory(getActivity()));

        return new SeparatorAdapter<>(lineupAdapter, factories);
    }

    /**
     * A filter is only worth offering with two or more event types; with zero or one this returns
     * false.
     */
    public boolean lineupHasFilters() {
        return ModelQueries.getEventTypes(DatabaseFactory.getAppDatabase()).size() > 1;
    }

    @Override
    public DataSet load() {
        final ArtistDataSet set = new ArtistDataSet();

        List<Long> artistIds;
        final Database appDatabase = DatabaseFactory.getAppDatabase();
        final ModelCore modelCore = ModelCore.getCore();

        // Must be refreshed before the artist loop, because shouldShowArtist reads this field for
        // each artist.
        this.filterSettings = getFilterSettings();

        // With schedule tracking enabled, only artists in the categories the user selected in the
        // user database are considered. The category ids are joined into one string by Utils for
        // the query.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            final Database userDatabase = DatabaseFactory.getUserDatabase();

            final List<Long> catIds = ModelQueries.getSelectedCategories(userDatabase);
            final String artistCSV = Utils.convertLongArrayListToString(catIds);
            artistIds = ModelQueries.getLineupCategorizedArtists(appDatabase, artistCSV);
        } else {
            artistIds = ModelQueries.getLineupArtists(appDatabase);
        }

        for (final Long artistId : artistIds) {
            final long id = artistId;
            // An artist whose model request throws is printed and skipped, so the rest of the
            // lineup still loads.
            try {
                final Artist artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, id);
                if (shouldShowArtist(artist)) {
                    set.artistList.add(artist);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // Stores a snapshot of the settings used for this set, so reload can later tell whether
        // the filters have changed.
        set.filterMap.putAll(this.filterSettings);

        // Sorted before the set is cached and returned, so onReady and search see alphabetical
        // order.
        sortLoadedData(set.artistList);

        lineupCache = set;

        return set;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Event types are requested only while none have arrived yet.
        if (mEventTypeDataSet == null) {
            if (filterLoader == null) {
                filterLoader = createFilterLoader();
            }
            filterLoader.requestDataSet();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments created without arguments (the no-argument newInstance, a main-screen tab)
        // read an empty bundle: no fixed filter.
        final Bundle argsBundle = getArguments() != null ? getArguments() : new Bundle();
        final long[] eventTypeIds = argsBundle.getLongArray("event_type_filter_ids");
        final String filteringType = argsBundle.getString("event_filter_type");
        this.filteringManager = new EventTypeFilteringManager(eventTypeIds, filteringType);

        // A fragment with a fixed filter gets no options menu, and so no spinner.
        setHasOptionsMenu(! this.filteringManager.isFiltering());

        // Defaults to false when the flag is missing, as it is for the no-argument newInstance.
        mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", false, argsBundle);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // On the first pass the event types may not be loaded yet. FilterDataSetLoader.onReady
        // invalidates the menu, so this runs again once they arrive.
        if (this.mEventTypeDataSet != null && lineupHasFilters()) {
            if ((! mHideFilterSpinner) && (! PreferencesFactory.getActiveAppPreferences().isSpinnerDisabledInLineup())) {
                inflater.inflate(R.menu.spinner_menu, menu);
                MenuItem item = menu.findItem(R.id.menu_spinner);

                Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);
                ViewUtils.setSpinnerColor(spinner, getResources());
                EventTypeSpinnerAdapter adapter = new EventTypeSpinnerAdapter(getActivity(), this.mEventTypeDataSet);
                spinner.setAdapter(adapter);
                adapter.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
                    @Override
                    public void onChecked(int position, boolean isChecked) {
                        // Queues the refresh on the main thread's message queue instead of running
                        // it inside the spinner's check callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // reload compares the stored filter map with getFilterSettings, so
                                // a changed selection leads to a full load.
                                ModelCore.getCore().requestDataSet(getDataTag(), LineupFragment.this);

                                if (searchView != null) {
                                    // Clears any query so the new list is not shown through an old
                                    // search term.
                                    searchView.setQuery("", false);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lineup_activity, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListItemClick(final ListView lv, final View v, final int position, final long id) {
        // Rows without an artist id, such as the sponsor header, report -1 and do not open a
        // detail screen.
        if (id == -1)
            return;

        // Passes the fixed filter on, so the detail screen is opened with the same event type
        // restriction.
        startActivity(ArtistDetailActivity.createArtistIntent(getActivity(), id,
                this.filteringManager.getEventTypeIds(), this.filteringManager.getEventFilterType()));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLineupAdapter != null)
            mLineupAdapter.onPause();

        // sponsorView only exists when sponsors were present at view creation, so it is checked
        // directly here.
        if (sponsorView != null) {
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onReady(final DataSet data) {
        // Ignores deliveries that arrive after the fragment has left its activity, or that carry
        // no data.
        if (getActivity() == null || data == null)
            return;

        progressBar.setVisibility(View.GONE);
        dataReady = true;

        final ArtistDataSet artistDataSet = (ArtistDataSet) data;

        // An empty lineup shows the empty layout. The search view is made visible only when there
        // is at least one artist.
        if (artistDataSet.artistList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            addHeader();
        }

        // The first delivery creates the adapter and calls onResume on it, because the fragment is
        // already resumed by then. Later deliveries reuse it through setData.
        if (this.mLineupAdapter == null && artistDataSet.artistList != null) {
            this.mLineupAdapter = new LineupAdapter(getActivity(), artistDataSet.artistList);

            mLineupAdapter.onResume();

            setListAdapter(getLineupSeparatorAdapter(mLineupAdapter));
        } else if (artistDataSet.artistList != null) {
            mLineupAdapter.setData(artistDataSet.artistList);
        }

        mLineupAdapter.notifyDataSetChanged();

        // The banner rotates only while the page is visible. sponsorBanner and sponsorView are
        // assigned together in onViewCreated, so checking one covers the other.
        if (userVisible) {
            if (sponsorBanner != null) {
                sponsorView.startTimer();
            }
        }

        // Listeners are set again on each onReady and replace the earlier ones, so searching
        // always filters the artistDataSet captured in this call.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A non-empty query stops the rotation and removes the banner, and an empty query
                // brings both back. Typing "a" hides the banner; clearing the box restores it
                // through addHeader, which checks the preference again.
                if (sponsorBanner != null && getListView().getHeaderViewsCount() > 0) {
                    if (!s.isEmpty()) {
                        sponsorView.stopTimer();
                        getListView().removeHeaderView(sponsorBanner);
                    }
                }

                if (sponsorBanner != null && getListView().getHeaderViewsCount() == 0) {
                    if (s.isEmpty()) {
                        sponsorView.startTimer();
                        addHeader();
                    }
                }

                // Case-insensitive substring match against the full loaded list. The query "beat"
                // keeps "The Beatles". Artists with a null name are kept only when the query is
                // empty.
                List<Artist> filteredList = new ArrayList<>();
                for (Artist artist : artistDataSet.artistList) {
                    if (s.isEmpty() || (artist.getName() != null && artist.getName().toLowerCase().contains(s.toLowerCase()))) {
                        filteredList.add(artist);
                    }
                }

                // Display new data
                if (mLineupAdapter == null) {
                    mLineupAdapter = new LineupAdapter(getActivity(), filteredList);

                    mLineupAdapter.onResume();

                    final List factories = new ArrayList<>();
                    factories.add(new ArtistNameSeparatorFactory(getActivity()));

                    setListAdapter(new SeparatorAdapter<>(mLineupAdapter, factories));
                } else {
                    mLineupAdapter.setData(filteredList);
                }

                mLineupAdapter.notifyDataSetChanged();
                // The empty layout is hidden for any query result, including one with no matches.
                emptyLayout.setVisibility(View.GONE);
                // Returning false leaves the default SearchView handling in place.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the lineup on every resume. reload reuses the set when the filters have not
        // changed, so filter changes made elsewhere are picked up on return.
        ModelCore.getCore().requestDataSet(getDataTag(), this);
        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyLayout = view.findViewById(R.id.empty_layout);
        this.progressBar = view.findViewById(R.id.lineup_bar);
        searchView = view.findViewById(R.id.search_view);

        // The progress bar shows only until the first data has arrived.
        if (!this.dataReady) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        // The banner is only created if sponsors exist now. addHeader checks this again before
        // attaching it.
        if (SponsorsCache.hasSponsors()) {
            sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBanner.findViewById(R.id.sponsor_view);
        }

        // Lets the list take part in nested scrolling with its parent layout.
        getListView().setNestedScrollingEnabled(true);
    }

    @Override
    public DataSet reload(final DataSet data) {
        final ArtistDataSet artistDataSet = (ArtistDataSet) data;

        if (artistDataSet != null && artistDataSet.artistList != null && artistDataSet.filterMap != null) {
            final Map<Long, Boolean> oldSettings = artistDataSet.filterMap;

            if (oldSettings.equals(getFilterSettings())) {
                return data;
            }

        }

        return load(); // default to full refresh
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (sponsorBanner != null && sponsorBanner != null) {
                sponsorView.startTimer();
            }
        }

        if (!isVisibleToUser) {
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
        }
    }

    /**
     * When no filter value is true, including an empty map, every artist is shown. Otherwise an
     * artist is shown when any of its events has a type mapped to true. Artists with no events are
     * hidden, and events whose model request throws are skipped. With {1:false, 2:true}, an artist
     * with events of types 1 and 2 is shown, and one with only type 1 is not.
     */
    public boolean shouldShowArtist(final Artist artist) {
        boolean noOpts = true;
        for (final boolean value : this.filterSettings.values()) {
            if (value) {
                noOpts = false;
                break;
            }
        }

        if (noOpts) {
            return true;
        }

        final Database appDatabase = DatabaseFactory.getAppDatabase();

        final List<Long> eventIds = ModelQueries.getArtistEvents(appDatabase, artist.getId());
        if (eventIds.isEmpty()) {
            return false; // no events, don't show them.
        }

        for (final Long eventId : eventIds) {
            Event event;
            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
            } catch (final Exception e) {
                e.printStackTrace();
                continue;
            }

            final long eventTypeId = event.getEventTypeId();

            if (this.filterSettings.get(eventTypeId) != null) {
                if (this.filterSettings.get(eventTypeId)) {
                    return true; // at least one event that should be shown.
                }
            }
        }

        return false;
    }

    /**
     * Orders artists case-insensitively, ignores a leading "The ", and puts null names last. "The
     * Zombies" compares as "zombies", so it comes after "Yes".
     */
    public void sortLoadedData(final List<Artist> artistList) {
        Collections.sort(artistList, new Comparator() {

            @Override
            public int compare(final Object arg0, final Object arg1) {
                final Artist artist1 = (Artist) arg0;
                final Artist artist2 = (Artist) arg1;
                final String str1 = artist1.getName();
                final String str2 = artist2.getName();
                int finalScore = 0;

                if (str1 == null && str2 == null) {
                    finalScore = 0;
                } else if (str1 == null) {
                    finalScore = 1;
                } else if (str2 == null) {
                    finalScore = -1;
                } else {
                    String str1Spliced = str1;
                    String str2Spliced = str2;
                    // The prefix is tested on the lowercased name, but the cut is made on the
                    // original, so the comparison below still lowercases both.
                    if (str1.toLowerCase().startsWith("the ")) {
                        str1Spliced = str1.substring(4);
                    }

                    if (str2.toLowerCase().startsWith("the ")) {
                        str2Spliced = str2.substring(4);
                    }

                    finalScore = str1Spliced.toLowerCase().compareTo(str2Spliced.toLowerCase());
                }
                return finalScore;
            }

        });
    }

    /**
     * Pairs the filtered artists with the filter settings they were built from; reload uses that
     * pairing to compare the filters.
     */
    public static class ArtistDataSet implements DataSet {
        public final List<Artist> artistList;
        public final Map<Long, Boolean> filterMap;

        public ArtistDataSet() {
            this.artistList = new ArrayList<Artist>();
            this.filterMap = new HashMap<Long, Boolean>();
        }
    }

    /**
     * Loads the event types that have at least one artist. The result can be narrowed to the given
     * ids, or exclude them when exclude is true. It is sorted by name, stored in mFilterDataSet
     * and handed to the fragment.
     */
    public class FilterDataSetLoader extends EventTypeDataSetLoader {

        public List<Long> eventTypeIds;
        public boolean exclude;
        public String suffix;

        public FilterDataSetLoader(List<Long> eventTypeIds, boolean exclude, String suffix) {
            this.eventTypeIds = eventTypeIds;
            this.exclude = exclude;
            this.suffix = suffix;
        }

        /**
         * Leaves suffix unset and uses no id list, so no event type is filtered out.
         */
        public FilterDataSetLoader() {
            this.eventTypeIds = null;
            this.exclude = false;
        }

        @Override
        public DataSet load() {
            EventTypeDataSet dataSet = new EventTypeDataSet();

            final Database db = DatabaseFactory.getAppDatabase();
            final ModelCore modelCore = ModelCore.getCore();

            List<Long> eventTypes = ModelQueries.getEventTypes(db);
            for (final Long eventType : eventTypes) {
                final long eventTypeId = eventType;
                EventType nEventType;
                try {
                    nEventType = (EventType) modelCore.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);
                } catch (final Exception e) {
                    e.printStackTrace();
                    continue;
                }

                List<Long> data = ModelQueries.getArtistsFromEventType(db, eventTypeId);

                // Event types without artists are dropped, so the spinner never offers an empty
                // choice.
                if (data.size() > 0) {
                    // With ids [2] and exclude true, every type except 2 is kept; with exclude
                    // false, only type 2 is kept.
                    if (this.eventTypeIds != null) {
                        if (this.exclude) {
                            if (!this.eventTypeIds.contains(nEventType.getId())) {
                                dataSet.eventTypes.add(nEventType);
                            }
                        } else {
                            if (eventTypeIds.contains(nEventType.getId())) {
                                dataSet.eventTypes.add(nEventType);
                            }
                        }
                    } else {
                        dataSet.eventTypes.add(nEventType);
                    }
                }
            }

            Collections.sort(dataSet.eventTypes, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    final FilterableType types1 = (FilterableType) lhs;
                    final FilterableType types2 = (FilterableType) rhs;
                    // Lowercasing with Locale.US keeps the order the same whatever the device
                    // locale is.
                    final String name1 = types1.getName().toLowerCase(Locale.US);
                    final String name2 = types2.getName().toLowerCase(Locale.US);

                    return name1.compareTo(name2);
                }
            });

            mFilterDataSet = dataSet;

            return mFilterDataSet;
        }

        @Override
        public void onReady(final DataSet data) {
            if (LineupFragment.this.getActivity() == null)
                return;

            // Stores the types and invalidates the menu, so onCreateOptionsMenu runs again and can
            // build the spinner.
            LineupFragment.this.mEventTypeDataSet = (EventTypeDataSet) data;

            LineupFragment.this.getActivity().supportInvalidateOptionsMenu();
        }

        @Override
        public void requestDataSet() {
            // The key is "EventTypes" plus the suffix, so loaders with different suffixes ask for
            // separate data sets.
            ModelCore.getCore().requestDataSet(MessageBuilder.newBuilder("EventTypes").append(this.suffix).toString(), this);
        }

    }

    @Override
    public void process(DataSet dataSet, Object param) {

    }
}
