/*
 * Shows a tour schedule as a scrolling list of events, optionally narrowed by event-type filter
 * ids from the fragment arguments and by a preference that limits it to one day. onViewCreated
 * builds the filter manager and the day list before the base class runs. load() queries the app
 * database and returns an EventsDataSet. onReady and displayEvents turn a data set into a
 * TourEventsAdapter scrolled to today's first event. A debounced search box re-filters the list
 * captured in onReady on a background LoadDataTask, while a rotating sponsor banner is added or
 * removed as a list header and its timer follows visibility, pause and data arrival.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.jakewharton.rxbinding2.support.v7.widget.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TourWhenFragment extends BaseWhenWhereFragment {

    public static final String TAG = TourWhenFragment.class.getSimpleName();

    /**
     * Read from preferences in the constructor; when true, load() asks for one day's events
     * instead of all of them.
     */
    public boolean onlyShowSelectedDayEvents = false;

    /**
     * When non-null, load() takes its selected day; otherwise load() falls back to the first entry
     * of mDays.
     */
    public DaysAdapter mDaysAdapter;

    public EventTypeFilteringManager mEventTypeFilterManager;
    /**
     * Filled in onViewCreated from getScheduleDaysList, so it needs mEventTypeFilterManager to
     * exist first.
     */
    public List<ScheduleDay> mDays;

    public RotatingSponsorView rotatingSponsorView;
    public View sponsorBanner;
    /**
     * Last value given to setUserVisibleHint; onReady and the search subscription check it so the
     * sponsor timer starts only while the page is visible.
     */
    public boolean userVisible;

    /**
     * Holds the search-box subscriptions; created in onViewCreated and disposed in onDestroy.
     */
    public CompositeDisposable disposables;

    /**
     * The preference is read once here, so a later change applies only to new instances.
     */
    public TourWhenFragment() {
        this.onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
        userVisible = false;
    }

    /**
     * Wraps the single id in an array under the key onViewCreated reads; no filter type is stored,
     * so onViewCreated reads null for it.
     */
    public static TourWhenFragment newInstance(long resId) {
        Bundle args = new Bundle();
        args.putLongArray("event_type_filter_ids", new long[]{resId});

        TourWhenFragment fragment = new TourWhenFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public static TourWhenFragment newInstance() {
        return new TourWhenFragment();
    }

    @Override
    public String getDataSetName() {
        // Filtering gives a separate name per id list, "TourWhen_" followed by the id list string,
        // while the unfiltered list uses plain "TourWhen".
        return mEventTypeFilterManager.isFiltering() ? "TourWhen_" + mEventTypeFilterManager.getIdListString() : "TourWhen";
    }

    /**
     * Picks one of three day queries: all days with events, days that have the filtered types, or
     * days that have events outside those types.
     */
    public List<ScheduleDay> getScheduleDaysList() {

        if (!mEventTypeFilterManager.isFiltering()) {
            return ScheduleDay.getDaysWithEvents();
        } else {
            if (mEventTypeFilterManager.isIncluding()) {
                return ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());
            } else {
                return ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Missing arguments are treated as an empty bundle, so with newInstance() both filter
        // values are null and the manager is built from nulls.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        long[] eventTypeFilterIds = arguments.getLongArray("event_type_filter_ids");
        String eventTypeFilterType = arguments.getString("event_filter_type");
        disposables = new CompositeDisposable();
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypeFilterIds, eventTypeFilterType);
        // The manager, day list and base-class filter manager are all set up before
        // super.onViewCreated runs.
        mDays = getScheduleDaysList();
        setEventTypeFilterManager(mEventTypeFilterManager);

        super.onViewCreated(view, savedInstanceState);

        // The spinner stays visible only until onReady first runs and sets
        // mHasShownProgressSpinner.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        if (SponsorsCache.hasSponsors()) {
            // Inflated with no parent; it is only added to the list as a header later, when the
            // search query is empty.
            this.sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            this.rotatingSponsorView = this.sponsorBanner.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_schedule_list_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        // Starting needs the banner and stopping needs the sponsor view, so with no sponsors
        // neither branch does anything.
        if (isVisibleToUser && sponsorBanner != null) {
            startSponsorTimer();
        } else if (!isVisibleToUser && rotatingSponsorView != null) {
            rotatingSponsorView.stopTimer();
        }
    }

    @Override
    public void onReady(DataSet dataSet) {
        try {
            // A detached fragment ignores the result.
            if (getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;
            // The adapter is built only the first time, so later onReady calls do not replace
            // search results already shown.
            if (getListAdapter() == null) {
                displayEvents(dataSet);
                getActivity().supportInvalidateOptionsMenu();
            }

            final List<EventCellData> eventCellData = ((EventsDataSet) dataSet).eventCellData;
            SearchView searchView = getSearchView();

            // With no events the empty layout is shown and no search subscription is made.
            if (eventCellData.size() == 0) {
                // No Events
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {

                // Has Events
                searchView.setVisibility(View.VISIBLE);
                // Each onReady call with events adds another subscription; debounce emits only
                // after 300 ms without typing, and observeOn moves the result to the main thread,
                // where the list views may be changed.
                Disposable d = RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(CharSequence::toString)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(query -> {
                            // A non-empty query removes the banner so search results start at the
                            // top.
                            if (sponsorBanner != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                                getListView().removeHeaderView(sponsorBanner);
                            }

                            if (sponsorBanner != null && getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                                if (getView() != null &&
                                        getListView().getHeaderViewsCount() <= 0 &&
                                        SponsorsCache.hasSponsors() &&
                                        PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
                                    // The adapter is taken off and put back around addHeaderView
                                    // because ListView on older platform versions rejects
                                    // addHeaderView while an adapter is set.
                                    ListAdapter currentAdapter = null;

                                    if (getListAdapter() != null) {
                                        currentAdapter = getListAdapter();

                                        setListAdapter(null);
                                    }

                                    getListView().addHeaderView(sponsorBanner, null, false);


                                    if (userVisible) {
                                        startSponsorTimer();
                                    }
                                    if (currentAdapter != null) {
                                        setListAdapter(currentAdapter);
                                    }
                                }
                            }

                            // Each query filters the full list captured in this onReady, not the
                            // previous results; an empty query matches every title, which restores
                            // the full list.
                            new LoadDataTask(new LoadDataTask.Callback() {
                                @Override
                                public void onComplete(EventsDataSet results) {
                                    // The task may finish after the view is gone, so results are
                                    // shown only while a view exists.
                                    if (getView() != null) {
                                        displayEvents(results);
                                    }
                                }
                            }, query, eventCellData).execute();
                        });
                disposables.add(d);

                if (userVisible) {
                    startSponsorTimer();
                }
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException from any step above is printed and swallowed, leaving the
            // list as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested under TAG again on every resume.
        ModelCore.getCore().requestDataSet(TAG, this);

    }

    /**
     * Returns the index of the first event whose start falls on or after today's day of the year,
     * or 0 when there is none or the list is empty. Only the day of the year is compared, so the
     * year is ignored: if today is day 360 and every event is on day 5 of the next year, none
     * match and 0 is returned.
     */
    public int getPositionOnCurrentDate(List<EventCellData> events) {

        Calendar c = TimeUtils.getCurrentCalendar();
        int currentDayOfTheYear = c.get(Calendar.DAY_OF_YEAR);

        for (int i = 0; i < events.size(); i++) {
            EventCellData eventData = events.get(i);
            // Event start times are in seconds and are read in the America/Chicago zone, while
            // today's day comes from TimeUtils.
            c = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
            c.setTimeInMillis(eventData.getStartTime() * 1000L);
            int eventDayOfTheYear = c.get(Calendar.DAY_OF_YEAR);
            if (currentDayOfTheYear <= eventDayOfTheYear) {
                return i;
            }
        }
        // No event on or after today in the list
        return 0;
    }

    @Override
    public DataSet load() {

        Database db = DatabaseFactory.getAppDatabase();
        List<EventCellData> events;
        List<ScheduleDay> days = new ArrayList<>();

        // In selected-day mode, days holds at most one day; otherwise it stays empty and the
        // queries below cover all events.
        if (onlyShowSelectedDayEvents) {

            if (mDaysAdapter != null) {
                // Add the selected day in the adapter

                days.add(mDaysAdapter.getSelectedDay());
            } else {
                // An empty mDays leaves days empty, so load() falls back to the unrestricted
                // queries.
                if (mDays.size() > 0) {
                    // Default to the first day of the event

                    ScheduleDay firstDay = mDays.get(0);
                    days.add(firstDay);
                }
            }
        }

        if (mEventTypeFilterManager.isFiltering()) {
            if (days.size() > 0) {
                if (mEventTypeFilterManager.isIncluding()) {
                    // The time range runs from the first day's start to the last day's end; with
                    // one day both come from that same day.
                    events = ModelQueries.getEventsByTimeWithEventFilterIds(db, days.get(0).getStart(), days.get(days.size() - 1).getEnd(),
                            mEventTypeFilterManager.getIdListString());
                } else {
                    events = ModelQueries.getEventsByTimeNotWithEventFilterIds(db, days.get(0).getStart(), days.get(days.size() - 1).getEnd(),
                            mEventTypeFilterManager.getIdListString());
                }
            } else {
                if (mEventTypeFilterManager.isIncluding()) {
                    events = ModelQueries.getAllEventsWithEventTypes(db, mEventTypeFilterManager.getIdListString());
                } else {
                    events = ModelQueries.getAllEventsNotWithEventTypes(db, mEventTypeFilterManager.getIdListString());
                }
            }
        } else {

            if (days.size() > 0) {
                events = ModelQueries.getEventDataByTime(db, days.get(0).getStart(), days.get(days.size() - 1).getEnd());
            } else {
                events = ModelQueries.getAllEventData(db);
            }
        }

        // A copy is used for removal so the loop can keep walking the unchanged events list by
        // index.
        List<EventCellData> tempEvents = new ArrayList<>(events);

        // Remove all event data from list that's not categorized
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

            // Get all categorized events
            List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));

            // Keeps only events whose id is in the categorized list for the categories selected in
            // the user database; remove drops the first element equal to the event.
            for (int i = 0; i < events.size(); i++) {
                if (!categorizedEvents.contains(events.get(i).getEventId())) {
                    tempEvents.remove(events.get(i));
                }
            }
        }

        EventsDataSet dataSet = new EventsDataSet();
        dataSet.eventCellData = tempEvents;

        return dataSet;
    }


    /**
     * Both the banner and its sponsor view must exist, so with no sponsors this does nothing.
     */
    public final void startSponsorTimer() {
        if (rotatingSponsorView != null && sponsorBanner != null) {
            rotatingSponsorView.startTimer();
        }
    }

    public final void displayEvents(DataSet dataSet) {
        // A null data set leaves the current adapter in place.
        if (dataSet == null) {
            return;
        }

        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;

        // Participants are loaded with one query per event on the calling thread and stored by
        // event id.
        if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            HashMap<Long, List<Artist>> tempMap = new HashMap<>();
            for (EventCellData eventCellData : eventsDataSet.eventCellData) {
                List<Artist> artists = Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), eventCellData.getEventId());
                tempMap.put(eventCellData.getEventId(), artists);
            }
            eventsDataSet.participantsMap = tempMap;
        }

        TourEventsAdapter adapter = new TourEventsAdapter(eventsDataSet, new TourEventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long venueId, long eventId) {
                // The artist id is looked up from the event id, and the filter ids and type are
                // passed on with it.
                Intent i = TourEventDetailActivity.createEventIntent(getActivity(), ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId), eventId, mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
                startActivity(i);
            }
        });

        setListAdapter(adapter);

        // Scrolls so the first event on or after today is at the top.
        int positionOnCurrentDate = getPositionOnCurrentDate(((EventsDataSet) dataSet).eventCellData);
        getListView().setSelection(positionOnCurrentDate);


    }

    @Override
    public void onDestroy() {
        // Ends the search subscriptions so no debounced query runs after the fragment is
        // destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops banner rotation while the fragment is paused; setUserVisibleHint and onReady can
        // start it again.
        if (rotatingSponsorView != null && SponsorsCache.hasSponsors()) {
            rotatingSponsorView.stopTimer();
        }
    }

    /**
     * Filters a given event list by title text off the main thread and hands the result to a
     * callback.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, EventsDataSet> {

        public Callback callback;
        public String query;
        public List<EventCellData> events;

        public LoadDataTask(Callback callback, String query, List<EventCellData> events) {
            this.callback = callback;
            this.query = query;
            this.events = events;
        }

        @Override
        public EventsDataSet doInBackground(Void... params) {
            List<EventCellData> tempEvents = new ArrayList<>();
            for (EventCellData event : events) {
                // The match is a case-insensitive substring check, so the query "rock" keeps the
                // title "Rock Night".
                if (event.getEventTitle().toLowerCase().contains(query.toLowerCase())) {
                    tempEvents.add(event);
                }
            }
            EventsDataSet dataSet = new EventsDataSet();
            dataSet.eventCellData = tempEvents;

            return dataSet;
        }

        @Override
        public void onPostExecute(EventsDataSet dataSet) {

            // onPostExecute runs on the main thread, so the callback may update views; a null
            // callback discards the result.
            if (callback != null) {
                callback.onComplete(dataSet);
            }

        }

        public interface Callback {
            void onComplete(EventsDataSet results);
        }
    }
}
