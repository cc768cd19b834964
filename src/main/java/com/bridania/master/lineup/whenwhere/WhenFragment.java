/*
 * Shows the schedule as one list of events under day and time separators, with an optional date
 * spinner in the options menu, a search box and an optional sponsor header row. onResume asks
 * ModelCore for a data set with this fragment as receiver, and onReady takes the EventsDataSet
 * that load() builds from the app database. load() narrows it by selected day, event-type filter
 * and followed categories. populateEvents wraps the events in a SeparatorAdapter and records in
 * mDayIndexArray the list position where each day starts. The spinner, the scroll listener and
 * setSelectedDatePosition share mDayIndexArray, and the spinner listener is detached during
 * programmatic selection so the three don't trigger each other.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import common.text.message.format.MessageBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhenFragment extends BaseWhenWhereFragment {

    public static final String TAG = WhenFragment.class.getSimpleName();

    /**
     * Set by populateEvents to whether any day start was found; onCreateOptionsMenu builds the
     * spinner only when it is true.
     */
    public boolean mShowDateSpinner = false;
    /**
     * Read from preferences at construction; when true, load() queries only the selected day and a
     * spinner change reloads, otherwise the whole schedule is loaded and a spinner change scrolls
     * the list.
     */
    public boolean onlyShowSelectedDayEvents;
    public DaysAdapter mDaysAdapter;
    /**
     * List positions, header row included, where each day begins, indexed by spinner position;
     * cleared and rebuilt on every populateEvents call.
     */
    public List<Integer> mDayIndexArray = new ArrayList<>();
    public SeparatorAdapter<EventCellData> mSeparatorAdapter;
    public List<ScheduleDay> mDays;
    public EventTypeFilteringManager mEventTypeFilterManager;
    public boolean timesShowToday;
    public boolean userVisible = false;
    /**
     * Becomes true on the first non-empty query and never resets, so a later empty query still
     * reloads the list.
     */
    public boolean searchActive = false;

    public RotatingSponsorView sponsorView;

    public CompositeDisposable disposables;
    public View sponsorHeaderView;

    public Spinner dateSpinner;
    public AdapterView.OnItemSelectedListener dateSpinnerListener;
    /**
     * Captured in onDestroyOptionsMenu and restored on the next onCreateOptionsMenu, so the chosen
     * day survives a menu rebuild.
     */
    public Parcelable savedSpinnerState;
    /**
     * The list that search filters from; replaced by onReady and onSelectedDayChange but never by
     * search results, so each query filters the full loaded set.
     */
    private List<EventCellData> mLoadedCellDataList;

    public WhenFragment() {
        onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
        timesShowToday = PreferencesFactory.getActiveAppPreferences().getTimesShowToday();
    }

    public static WhenFragment newInstance() {
        return new WhenFragment();
    }

    /**
     * The ids go under the key onViewCreated reads; "event_filter_type" is not set here, so that
     * argument reads as null.
     */
    public static WhenFragment newInstance(long[] eventTypeFilterIds) {
        WhenFragment frag = new WhenFragment();
        Bundle b = new Bundle();
        b.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Adds at most one sponsor header, only when the view exists and sponsors are present and
     * enabled. The current adapter is detached first and reattached afterwards, so the header is
     * added while no adapter is set; older ListView versions reject addHeaderView after
     * setAdapter. The header is not selectable.
     */
    public void addHeader() {
        if ((getView() != null) &&
                (getListView().getHeaderViewsCount() <= 0) &&
                SponsorsCache.hasSponsors() &&
                PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            ListAdapter mOldAdapter = null;

            if (getListAdapter() != null) {
                mOldAdapter = getListAdapter();
                setListAdapter(null);
            }

            getListView().addHeaderView(sponsorHeaderView, null, false);

            if (mOldAdapter != null) {
                setListAdapter(mOldAdapter);
            }
        }

    }

    /**
     * Passes fromActivity true, so the spinner listener stays attached and today's selection is
     * handled like a user choice.
     */
    public final void selectToday() {
        Calendar today = TimeUtils.getCurrentCalendar();
        int pos = mDaysAdapter.getPositionOnDate(null, today);

        setSelectedDatePosition(pos, true);
    }

    @Override
    public String getDataSetName() {
        // With a filter active the name becomes "When_" followed by the id list string, so each
        // filter gets a separate name from the unfiltered "When".
        return mEventTypeFilterManager.isFiltering() ?
                MessageBuilder.builder("When_").
                        append(mEventTypeFilterManager.getIdListString()).
                        toString() :
                "When";
    }

    /**
     * Same sponsor conditions as addHeader, minus the view checks; populateEvents uses it to shift
     * day positions past the header row.
     */
    public int getHeaderCount() {
        return (SponsorsCache.hasSponsors() && PreferencesFactory
                .getActiveAppPreferences().isLineupSponsorsEnabled()) ? 1 : 0;
    }

    /**
     * Three cases: no filter gives all days with events, an including filter gives days with those
     * types, an excluding filter gives days with events of other types.
     */
    public List<ScheduleDay> getScheduleDaysList() {
        if (!mEventTypeFilterManager.isFiltering()) {
            return ScheduleDay.getDaysWithEvents();
        }
        if (mEventTypeFilterManager.isIncluding()) {
            return ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());
        }
        return ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
    }

    public int getSelectedDatePosition() {
        return dateSpinner.getSelectedItemPosition();
    }

    /**
     * The spinner exists only after onCreateOptionsMenu ran with mShowDateSpinner true.
     */
    public boolean isDateSpinnerInitialized() {
        return dateSpinner != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The menu is only built once populateEvents has found at least one day start.
        if (mShowDateSpinner) {
            menuInflater.inflate(R.menu.when_menu, menu);

            MenuItem timesSpinner;
            try {
                timesSpinner = menu.findItem(R.id.when_spinner);
                timesSpinner.setTitle(R.string.menu_date_spinner_title);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }

            dateSpinner = (Spinner) MenuItemCompat.getActionView(timesSpinner);
            ViewUtils.setSpinnerColor(dateSpinner, getResources());

            // A fresh adapter is built from mDays, which load() refreshes, each time the menu is
            // created.
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);
            dateSpinner.setAdapter(mDaysAdapter);

            // Created once and reused, because setSelectedDatePosition detaches and reattaches
            // this same instance.
            if (dateSpinnerListener == null) {
                dateSpinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        onSelectedDayChange(position);

                        mDaysAdapter.onDaySelected(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                };
            }

            // Restored before the listener is attached, so the restored selection does not trigger
            // a reload or scroll.
            if (savedSpinnerState != null) {
                dateSpinner.onRestoreInstanceState(savedSpinnerState);
            }

            // attach the listener only after the spinner has been set up
            dateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(dateSpinnerListener);

                    // Runs after the listener is attached, so selecting today also loads or
                    // scrolls to today's events.
                    if (timesShowToday && isDateSpinnerInitialized()) {
                        selectToday();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // disposables is created in onViewCreated, so this assumes the view was created; it ends
        // the search subscriptions.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (dateSpinner != null) {
            // Saved before the menu goes away so the next onCreateOptionsMenu can restore the
            // selection.
            savedSpinnerState = dateSpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onReady(DataSet data) {
        try {
            // The result can arrive after the fragment is detached; nothing is updated then.
            if (getActivity() == null) {
                return;
            }

            // Turning on the options menu here means the spinner menu is first built after data
            // have loaded.
            setHasOptionsMenu(true);
            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;
            final List<EventCellData> cellDataList = ((EventsDataSet) data).eventCellData;
            mLoadedCellDataList = cellDataList;

            // An empty result only shows the empty layout; no search box, header or search
            // subscription is set up.
            if (cellDataList.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                final SearchView searchView = getSearchView();
                searchView.setVisibility(View.VISIBLE);
                addHeader();

                // Query changes are debounced by 300 ms, so filtering runs only after typing
                // pauses, then turned into strings and handled on the main thread.
                final Disposable dis = RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(charSequence -> charSequence.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            // Nothing happens until the first non-empty query. After that every
                            // change runs, including "", which matches every title. For example,
                            // typing "jazz" then clearing the box restores the full loaded list
                            // and re-adds the header.
                            if ((s != null && !s.isEmpty()) || searchActive) {
                                searchActive = true;
                                if (getView() != null) {
                                    //Remove the sponsor header if a search query is entered
                                    if ((sponsorHeaderView != null) &&
                                            (getListView().getHeaderViewsCount() > 0) &&
                                            !s.isEmpty()
                                            ) {
                                        getListView().removeHeaderView(sponsorHeaderView);
                                    }

                                    //Add the sponsor header if when the search box is cleared
                                    if ((getListView().getHeaderViewsCount() == 0) && s.isEmpty()) {
                                        addHeader();
                                    }

                                    // Results are filtered from the most recently loaded list,
                                    // not from a new database query.
                                    new LoadDataTask(new LoadDataTask.Callback() {
                                        @Override
                                        public void onComplete(EventsDataSet queryEventsDataSet) {
                                            populateEvents(queryEventsDataSet);
                                        }
                                    }, s, mLoadedCellDataList).execute();
                                }
                            }
                        });

                disposables.add(dis);

                // The sponsor rotation starts only if the page is visible to the user and the
                // header exists.
                if (userVisible) {
                    if (sponsorView != null && sponsorHeaderView != null) {
                        sponsorView.startTimer();
                    }
                }
            }

            // When an adapter is already in place only the list is refreshed, so the spinner
            // state is not rebuilt on every reload.
            if (mSeparatorAdapter != null && getListAdapter() != null) {
                // Both branches repopulate; the branches differ only in whether the options menu
                // is rebuilt.
                populateEvents(data);
            } else {
                populateEvents(data);

                // If populateEvents found no day starts, the menu is rebuilt so it drops the
                // spinner. Otherwise a rebuild is posted only when today must be selected and a
                // spinner already exists.
                if (!mShowDateSpinner) {
                    getActivity().supportInvalidateOptionsMenu();
                } else {
                    if (timesShowToday && isDateSpinnerInitialized()) {
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().invalidateOptionsMenu();
                            }
                        });
                    }
                }
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Existing rows are redrawn right away, before the new request's data arrive.
        if (mSeparatorAdapter != null) {
            mSeparatorAdapter.notifyDataSetChanged();
        }

        // The request key is the current time in milliseconds, so each resume issues a distinct
        // request.
        ModelCore.getCore().requestDataSet(String.valueOf(System.currentTimeMillis()), this);
    }

    /**
     * In selected-day mode, onDaySelected must run before load(), because load() reads the
     * selected day from mDaysAdapter. The load runs synchronously on the calling thread. Otherwise
     * the list scrolls to the day's start position, and an index past mDayIndexArray is ignored.
     */
    public void onSelectedDayChange(int index) {
        if (onlyShowSelectedDayEvents) {
            mDaysAdapter.onDaySelected(index);
            EventsDataSet dayData = (EventsDataSet) load();
            mLoadedCellDataList = dayData.eventCellData;
            populateEvents(dayData);

        } else if (index < mDayIndexArray.size()) {
            getListView().setSelection(mDayIndexArray.get(index));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are optional; without them both the id array and the filter type are null.
        Bundle b = getArguments() != null ? getArguments() : new Bundle();
        long[] eventTypeIds = b.getLongArray("event_type_filter_ids");
        String eventTypeFilter = b.getString("event_filter_type");

        // Must exist before onReady adds search subscriptions and before onDestroy disposes them.
        disposables = new CompositeDisposable();
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypeIds, eventTypeFilter);
        setEventTypeFilterManager(mEventTypeFilterManager);

        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The header view is only inflated if sponsors exist at view creation; without it,
        // sponsorHeaderView stays null.
        if (SponsorsCache.hasSponsors()) {
            sponsorHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorHeaderView.findViewById(R.id.sponsor_view);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // keep the date spinner in step with the day shown at the top of the list
                if (!onlyShowSelectedDayEvents && isDateSpinnerInitialized()) {
                    // Finds the day whose range contains the first visible row. The last day runs
                    // to totalItemCount - 1. Example: [0, 12, 30] with 50 rows and
                    // firstVisibleItem 15 selects spinner position 1.
                    for (int storedDayIndex = 0; storedDayIndex < mDayIndexArray.size(); storedDayIndex++) {
                        int date = mDayIndexArray.get(storedDayIndex);
                        int nextDate;

                        if (mDayIndexArray.size() > storedDayIndex + 1) {
                            nextDate = mDayIndexArray.get(storedDayIndex + 1);
                        } else {
                            nextDate = totalItemCount - 1;
                        }

                        if (firstVisibleItem >= date && firstVisibleItem < nextDate) {
                            // Passing fromActivity false detaches the listener, so this spinner
                            // update does not scroll the list back or reload.
                            if (getSelectedDatePosition() != storedDayIndex) {
                                setSelectedDatePosition(storedDayIndex, false);
                            }
                            break;
                        }
                    }
                }
            }
        });

    }

    @Override
    public DataSet load() {
        // mDays is refreshed on every load, so a later menu rebuild shows the current days.
        mDays = getScheduleDaysList();

        final Database appDatabase = DatabaseFactory.getAppDatabase();
        EventsDataSet data = new EventsDataSet();
        List<EventCellData> fullEventsList;
        List<ScheduleDay> selectedDays = new ArrayList<>();

        // Only show selected day events, logic is in onSelectedDayChange.
        if (onlyShowSelectedDayEvents) {
            // The spinner's day is used when it exists, otherwise the first day. With no days,
            // selectedDays stays empty and all events are loaded.
            if (mDaysAdapter != null) {
                selectedDays.add(mDaysAdapter.getSelectedDay());
            } else if (mDays.size() > 0) {
                selectedDays.add(mDays.get(0));
            }
        }

        if (mEventTypeFilterManager.isFiltering()) {
            // The time range runs from the first selected day's start to the last one's end; here
            // that is always a single day.
            if (selectedDays.size() > 0) {
                // Pull only events that are occurring during the selected day range and that have an ID included/excluded
                fullEventsList = mEventTypeFilterManager.isIncluding() ?
                        ModelQueries.getEventsByTimeWithEventFilterIds(appDatabase, selectedDays.get(0).getStart(), selectedDays.get(selectedDays.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString()) :
                        ModelQueries.getEventsByTimeNotWithEventFilterIds(appDatabase, selectedDays.get(0).getStart(), selectedDays.get(selectedDays.size() - 1).getEnd(), mEventTypeFilterManager.getIdListString());
            } else {
                // Pull all events that have an ID included/excluded
                fullEventsList = mEventTypeFilterManager.isIncluding() ?
                        ModelQueries.getAllEventsWithEventTypes(appDatabase, mEventTypeFilterManager.getIdListString()) :
                        ModelQueries.getAllEventsNotWithEventTypes(appDatabase, mEventTypeFilterManager.getIdListString());
            }
        } else {
            fullEventsList = selectedDays.size() > 0 ?
                    // Pull only events that are occurring during the selected day range
                    ModelQueries.getEventDataByTime(appDatabase, selectedDays.get(0).getStart(), selectedDays.get(selectedDays.size() - 1).getEnd()) :
                    // Pull all events (regardless of filter IDs)
                    ModelQueries.getAllEventData(appDatabase);
        }

        // Works on a copy so removals don't disturb the loop over fullEventsList. When schedule
        // tracking is on, events not among those in the user's selected categories are dropped.
        List<EventCellData> filteredListForFollowed = new ArrayList(fullEventsList);
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String followedString = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

            List<Long> followedEventIds = ModelQueries.getAllCategorizedEvents(appDatabase, followedString);

            for (int i = 0; i < fullEventsList.size(); i++) {
                if (!followedEventIds.contains(fullEventsList.get(i).getEventId())) {
                    filteredListForFollowed.remove(fullEventsList.get(i));
                }
            }
        }

        data.eventCellData = filteredListForFollowed;
        return data;
    }

    /**
     * With fromActivity false, the listener is removed so setSelection does not call
     * onSelectedDayChange. The adapter's selected day is updated in both cases.
     */
    public void setSelectedDatePosition(int pos, boolean fromActivity) {
        if (!fromActivity) {
            dateSpinner.setOnItemSelectedListener(null);
        }

        dateSpinner.setSelection(pos);

        if (!fromActivity) {
            // reattach the listener once the selection has been applied
            dateSpinner.post(new Runnable() {
                // Posted so the listener returns only after the spinner has handled the new
                // selection.
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(dateSpinnerListener);
                }
            });
        }
        mDaysAdapter.onDaySelected(pos);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // The rotation runs only while the page is visible and a header exists, and stops when the
        // page is hidden.
        if (userVisible && sponsorHeaderView != null) {
            if (sponsorView != null && sponsorHeaderView != null) {
                sponsorView.startTimer();
            }
        } else if (!isVisibleToUser && sponsorView != null) {
            sponsorView.stopTimer();
        }
    }

    /**
     * Builds a new EventsAdapter and SeparatorAdapter on each call and replaces the list adapter;
     * a null data set or detached fragment changes nothing.
     */
    public final void populateEvents(DataSet data) {
        if (getActivity() == null || data == null) {
            return;
        }
        EventsAdapter eventsAdapter = new EventsAdapter((EventsDataSet) data);

        eventsAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {

            @Override
            public void onEventItemClicked(long mEventId, long mAppArtistId) {

                // A preference chooses between the artist detail and tour event detail screens;
                // both receive the current filter ids and type.
                if (!PreferencesFactory.getActiveAppPreferences().getFestappShowsTourDetails()) {
                    final Intent intent = ArtistDetailActivity.createEventIntent(getActivity(), mAppArtistId, mEventId, mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
                    startActivity(intent);
                } else {
                    final Intent intent = TourEventDetailActivity.createEventIntent(getActivity(), mAppArtistId, mEventId, mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
                    startActivity(intent);
                }

            }

        });

        // Day separators are placed first, then time separators.
        List separators = new ArrayList<>();
        separators.add(new EventDaySeparatorFactory(getActivity()));
        separators.add(new EventTimeSeparatorFactory(getActivity()));

        mSeparatorAdapter = new SeparatorAdapter<>(eventsAdapter, separators);

        int mOffset = 0;

        mDayIndexArray.clear();

        // A day start is any position i where getItem(i) and getItem(i + 1) are both null. With a
        // header, position 0 is always the first day, the scan starts at 2, and found positions
        // shift by one. For example, null pairs at 0 and 10 give [0, 11].
        if (getHeaderCount() > 0) {
            mDayIndexArray.add(0);
            mOffset = 1;
            for (int i = 2; i < mSeparatorAdapter.getCount(); i++) {
                if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                    mDayIndexArray.add(i + mOffset);
                }
            }
        } else {
            for (int i = 0; i < mSeparatorAdapter.getCount(); i++) {
                if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                    mDayIndexArray.add(i + mOffset);
                }
            }
        }

        // The spinner is shown only when at least one day start was recorded.
        mShowDateSpinner = !mDayIndexArray.isEmpty();

        setListAdapter(mSeparatorAdapter);
    }

    //Filters Items using Search term (called when user searches)
    public static class LoadDataTask extends AsyncTask<Void, Void, EventsDataSet> {

        /**
         * The query text compared against event titles; an empty query keeps every item.
         */
        public String query;
        public interface Callback {
            void onComplete(EventsDataSet queryCellData);
        }
        public Callback callback;

        public List<EventCellData> cellDataList;

        /**
         * Filters the given list reference; the fragment passes mLoadedCellDataList.
         */
        public LoadDataTask(Callback callback, String query, List<EventCellData> cellDataList) {
            this.callback = callback;
            this.query = query;
            this.cellDataList = cellDataList;
        }

        @Override
        public EventsDataSet doInBackground(Void... voids) {
            //Fill with search results
            List<EventCellData> filteredList = new ArrayList<>();
            for (EventCellData cellData : cellDataList) {
                // Case-insensitive substring match on the event title only, run off the main
                // thread.
                if (cellData.getEventTitle().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(cellData);
                }
            }

            //Build New dataset
            EventsDataSet queryDataSet = new EventsDataSet();
            queryDataSet.eventCellData = filteredList;
            return queryDataSet;
        }

        @Override
        public void onPostExecute(EventsDataSet result) {
            // onPostExecute runs on the main thread, so the callback can set the list adapter
            // directly.
            if (this.callback != null) {
                this.callback.onComplete(result);
            }
        }
    }
}
