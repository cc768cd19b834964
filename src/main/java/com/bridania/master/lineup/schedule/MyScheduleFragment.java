/*
 * Shows the user's saved events as a list grouped under day and time separators, and drives login
 * and network sync of that schedule. onResume calls loadMyScheduleData, which asks ModelCore for
 * the "MySchedule" data set with this fragment as its DataSetLoader. reload builds the rows from
 * the user and app databases and also rebuilds mScheduleDays. onReady wraps the rows in a
 * SeparatorAdapter, records where each day starts, scrolls to the current day and adds the sponsor
 * header. Login and retry dialogs report back through onActivityResult by request code, and a
 * successful syncSchedule requests the data set again. mSwipeRefresh, mScheduleList and
 * mLoginFlipper are used without null checks, so onViewCreated must set them before onReady or
 * updateRefreshState run.
 */
package com.bridania.master.lineup.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class MyScheduleFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static final String TAG = MyScheduleFragment.class.getSimpleName();

    /**
     * Request codes given to setTargetFragment for the login and retry dialogs; onActivityResult
     * switches on them to pick the next step.
     */
    private static final int REQ_CODE_DOSTUFF_LOGIN = 728;
    private static final int REQ_CODE_USERPASS_LOGIN = 729;
    private static final int REQ_CODE_RETRY_DIALOG = 730;

    /**
     * Holds each sync subscription made by syncSchedule; onDestroy disposes them all, so late sync
     * results no longer reach this fragment.
     */
    public CompositeDisposable mDisposables;

    /**
     * updateLoginFlipper shows child 1 when a schedule login is needed and child 0 otherwise.
     */
    public ViewFlipper mLoginFlipper;

    public EventsAdapter mEventsAdapter;
    /**
     * Starts true and is set in onViewCreated and reload from whether any saved event ids exist;
     * it gates pull-to-refresh, the sponsor header and the sponsor timer.
     */
    public boolean mScheduleEmpty = true;

    public ListView mScheduleList;

    public SwipeRefreshLayout mSwipeRefresh;
    public SeparatorAdapter<EventCellData> mSeparatorAdapter;
    /**
     * Adapter position of each day separator, in day order, so that entry N lines up with
     * mScheduleDays entry N. It is refilled on every onReady().
     */
    public List<Integer> mScheduleDayArrayIndex = new ArrayList<>();
    /**
     * Days that hold at least one scheduled event, sorted by start time. reload() builds it
     * again, so days whose events were removed drop out.
     */
    public List<ScheduleDay> mScheduleDays = new ArrayList<>();
    /**
     * Every day returned by ScheduleDay.getDaysWithEvents; reload searches it for the day holding
     * each event and uses its first entry as the fallback.
     */
    public List<ScheduleDay> mDaysWithEvents = new ArrayList<>();
    public FacebookFragment mFacebookFragment;
    public RotatingSponsorView mSponsorView;
    public View mSponsorBannerView;
    public View mSyncBannerView;
    public ScheduleCallback mCallback;

    /**
     * getPositionOnDate works out each schedule day's day-of-year in this zone, whatever zone the
     * device uses.
     */
    public static final TimeZone CHICAGO_TIME_ZONE = TimeZone.getTimeZone("America/Chicago");
    /**
     * Mirrors setUserVisibleHint; onReady starts the sponsor timer only while this is true.
     */
    public boolean mUserVisible = false;

    public static MyScheduleFragment newInstance() {
        return new MyScheduleFragment();
    }

    /**
     * The login view is shown only when all three hold: sync mode is not NONE, the schedule
     * requires login, and the user is not logged in for the schedule.
     */
    public final void updateLoginFlipper() {
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() != GlobalPreferences.SyncMode.NONE
                && PreferencesFactory.getGlobalPreferences().requiresLoginForSchedule()
                && !PreferencesFactory.getGlobalPreferences().isSchedLoggedIn()) {
            mLoginFlipper.setDisplayedChild(1);
        } else {
            mLoginFlipper.setDisplayedChild(0);
        }
    }

    /**
     * DO_STUFF mode opens its own login dialog, whose result returns under REQ_CODE_DOSTUFF_LOGIN;
     * every other mode goes straight to the user/password dialog.
     */
    public final void startLoginFlow() {
        switch (PreferencesFactory.getGlobalPreferences().getSyncMode()) {
            case DO_STUFF:
                DoStuffLoginDialogFragment doStuffLoginDialogFragment = new DoStuffLoginDialogFragment();
                doStuffLoginDialogFragment.setTargetFragment(this, REQ_CODE_DOSTUFF_LOGIN);
                doStuffLoginDialogFragment.show(getFragmentManager(), "DoStuffLoginDialogFragment");
                break;
            default:
                showUserPassDialog();
        }
    }

    public final void showUserPassDialog() {
        // Returns without showing a dialog when the user is already logged in for sync.
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) return;

        UserPassDialogFragment dialogFragment = new UserPassDialogFragment();
        dialogFragment.setTargetFragment(this, REQ_CODE_USERPASS_LOGIN);
        dialogFragment.show(getFragmentManager(), "UserPassDialogFragment");
    }

    public static void startSync(MyScheduleFragment myScheduleFragment, boolean showSpinner) {
        myScheduleFragment.syncSchedule(showSpinner);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEventsAdapter != null) {
            mEventsAdapter.onPause();
        }
        // Rotation is stopped while paused; mSponsorView is only created when sponsors are cached,
        // so the same check guards it.
        if(mSponsorView != null && SponsorsCache.hasSponsors()) {
            mSponsorView.stopTimer();
        }
    }

    /**
     * The existing adapter is redrawn first, then the data set is requested with this fragment as
     * the loader; its load, reload and onReady are the DataSetLoader methods that build and show
     * the rows.
     */
    public void loadMyScheduleData() {
        if (mEventsAdapter != null) {
            mEventsAdapter.notifyDataSetChanged();
        }
        ModelCore.getCore().requestDataSet("MySchedule", this);
    }

    /**
     * Returns the index in mScheduleDays of the first day whose Chicago day-of-year is on or after
     * the given date's day-of-year, or 0 when none match or the list is empty. Since mScheduleDays
     * is sorted by start, that is the nearest day not before the date. Example: date on day 150
     * and days on 148, 151 and 152 gives index 1. onReady reads 0 as "stay at the top".
     */
    public int getPositionOnDate(Calendar date) {
        int dateDay = date.get(Calendar.DAY_OF_YEAR);

        for (int i = 0; i < mScheduleDays.size(); i++) {
            ScheduleDay scheduleDay = mScheduleDays.get(i);

            // Convert epoch times to java Dates
            Calendar startCal = Calendar.getInstance(CHICAGO_TIME_ZONE);
            // Day start times are epoch seconds, so they are multiplied by 1000 to get
            // milliseconds.
            startCal.setTimeInMillis(scheduleDay.getStart() * 1000L);

            // Check if is current date day
            int validDay = startCal.get(Calendar.DAY_OF_YEAR);
            boolean valid = dateDay <= validDay;

           if (valid) {
               return i;
           }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Both sync buttons act alike: a logged-in user gets a sync with the spinner dialog;
        // otherwise a login analytics event with the schedule-sync category is tracked and the
        // login flow starts.
        switch (v.getId()) {
            case R.id.lineup_button:
                mCallback.onClickLineup();
                break;
            case R.id.empty_sponsor_banner:
                if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                    syncSchedule(true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_sync));
                    String event = getString(R.string.analytics_event_login);
                    AnalyticsManagerVersion4.trackEvent(getContext(), event, bundle);
                    startLoginFlow();
                }
                break;
            case R.id.my_schedule_empty_sync_button:
                if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                    syncSchedule(true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_sync));
                    String event = getString(R.string.analytics_event_login);
                    AnalyticsManagerVersion4.trackEvent(getContext(), event, bundle);
                    startLoginFlow();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Rows without an event (separators, headers) carry no id
        if (id == -1L) {
            return;
        }
        try {
            // The event model gives the artist id. In FEST_TOUR mode the tour event screen opens,
            // and in every other mode the artist detail screen, both given the artist and event
            // ids. Any exception is printed and the click does nothing.
            long artistId = ((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id)).getArtistId();
            if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                startActivity(TourEventDetailActivity.createEventIntent(getActivity(), artistId, id));
            } else {
                startActivity(ArtistDetailActivity.createEventIntent(getActivity(), artistId, id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public DataSet load() {
        // A first load is the same as a rebuild with no previous data.
        return reload(null);
    }

    @Override
    public DataSet reload(DataSet oldData) {
        Database appDb = DatabaseFactory.getAppDatabase();
        Database userDb = DatabaseFactory.getUserDatabase();

        List<Long> scheduledEvents = ScheduledEvent.getScheduledEvents(userDb);

        // Set from the saved ids before track filtering, so a schedule whose events are all
        // filtered out still counts as not empty.
        if (scheduledEvents.isEmpty()) {
            mScheduleEmpty = true;
        } else {
            mScheduleEmpty = false;
        }

        List<EventCellData> eventCellDatas = ModelQueries.createEventCellDataFromEventIds(appDb, Utils.convertLongArrayListToString(scheduledEvents));

        // With track scheduling on, only events in the user's selected categories are kept; a null
        // result from getAllCategorizedEvents leaves the list unfiltered.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> savedTracks = ModelQueries.getSelectedCategories(userDb);
            String tracksSelected = Utils.convertLongArrayListToString(savedTracks);
            List<Long> eventsWithSelectedTracks = ModelQueries.getAllCategorizedEvents(appDb, tracksSelected);

            if (eventsWithSelectedTracks != null) {
                // Removing from a copy while looping over the original keeps the index valid.
                // Example: rows A, B, C with only B in a selected track: the loop checks all three
                // and removes A and C from the copy, leaving [B].
                List<EventCellData> copyOfEventData = new ArrayList<>(eventCellDatas);

                for (int i = 0; i < eventCellDatas.size(); i++) {
                    if (!eventsWithSelectedTracks.contains(eventCellDatas.get(i).getEventId())) {
                        copyOfEventData.remove(eventCellDatas.get(i));
                    }
                }

                eventCellDatas = copyOfEventData;
            }
        }

        // The rows go by start time, so the day and time separators follow the schedule.
        Collections.sort(eventCellDatas, (lhs, rhs) -> Long.compare(lhs.getStartTime(), rhs.getStartTime()));

        mDaysWithEvents = ScheduleDay.getDaysWithEvents();
        mScheduleDays = new ArrayList<>();
        for (EventCellData event : eventCellDatas) {
            try {
                long eventTime = event.getStartTime();

                ScheduleDay scheduleDay = null;
                // A day matches when the event start lies within its start and end, both ends
                // inclusive; the first matching day in mDaysWithEvents wins.
                for (ScheduleDay day : mDaysWithEvents) {
                    if (day.getStart() <= eventTime && eventTime <= day.getEnd()) {
                        scheduleDay = day;
                        break;
                    }
                }

                // Events outside every known day fall back to the first day
                if (scheduleDay == null) {
                    // With an empty mDaysWithEvents, get(0) throws and the catch below adds no day
                    // for this event, though its row stays in the data set.
                    scheduleDay = mDaysWithEvents.get(0);
                }

                // Several events on one day add that day only once.
                if (!mScheduleDays.contains(scheduleDay)) {
                    mScheduleDays.add(scheduleDay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Days are sorted by start so that entry N lines up with the Nth day separator in the
        // start-sorted rows, which mScheduleDayArrayIndex and getPositionOnDate rely on.
        Collections.sort(mScheduleDays, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                ScheduleDay lhsD = (ScheduleDay) lhs;
                ScheduleDay rhsD = (ScheduleDay) rhs;

                return Long.compare(lhsD.getStart(), rhsD.getStart());
            }
        });

        // Only the filtered and sorted rows go into the data set; the day list stays on the
        // fragment.
        EventsDataSet eventsDataSet = new EventsDataSet();
        eventsDataSet.eventCellData = eventCellDatas;

        return eventsDataSet;
    }

    @Override
    public void process(DataSet dataSet, Object args) {

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReady(DataSet dataSet) {
        // Results that arrive after the fragment has left its activity are dropped, since the
        // separator factories and list need the activity.
        if (getActivity() == null) {
            return;
        }

        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;

        // The old adapter gets the same onPause call as in the fragment's onPause before it is
        // replaced.
        if (mEventsAdapter != null) {
            mEventsAdapter.onPause();
        }

        mEventsAdapter = new EventsAdapter(eventsDataSet);
        mEventsAdapter.onResume();

        // Separator factories are given in order: day first, then time.
        List list = new ArrayList<>();
        EventDaySeparatorFactory daySeparatorFactory = new EventDaySeparatorFactory(getActivity());
        EventTimeSeparatorFactory timeSeparatorFactory = new EventTimeSeparatorFactory(getActivity());
        list.add(daySeparatorFactory);
        list.add(timeSeparatorFactory);

        SeparatorAdapter<EventCellData> eventsAdapterSeparator = new SeparatorAdapter<>(mEventsAdapter, list);
        mSeparatorAdapter = eventsAdapterSeparator;
        // Rebuilt on each call. A position whose item and next item are both null is taken as the
        // start of a day, that is, a day separator followed by a time separator. Example: rows
        // [day, time, event, time, event, day, time, event] give indices 0 and 5.
        mScheduleDayArrayIndex.clear();
        for(int i =0; i<eventsAdapterSeparator.getCount(); i++) {
            if(eventsAdapterSeparator.getItem(i) == null && eventsAdapterSeparator.getItem(i + 1) == null) {
                mScheduleDayArrayIndex.add(i);
            }
        }


        // The list gets a second SeparatorAdapter built from the same events adapter and
        // factories, not the mSeparatorAdapter instance.
        setListAdapter(new SeparatorAdapter<>(mEventsAdapter, list));

        // Scrolls to the current day's separator, adding one for the sponsor header when lineup
        // sponsors are enabled. Example: position 2 with separator indices [0, 5, 9] and sponsors
        // on gives setSelection(10). Position 0 leaves the list where it is.
        int position = getPositionOnDate(TimeUtils.getCurrentCalendar());
        if (position != 0) {
            getListView().setSelection(mScheduleDayArrayIndex.get(position) + (PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled() ? 1 : 0));
        }

        updateLoginFlipper();
        updateRefreshState();

        if(!mScheduleEmpty) {
            // The header count check adds the sponsor header at most once. The current adapter is
            // taken off and set again around addHeaderView, so the list wraps it together with the
            // new header.
            if (getView() != null && getListView().getHeaderViewsCount() <= 0) {
                if(SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
                    ListAdapter adapter = null;
                    if(getListAdapter() != null) {
                        adapter = getListAdapter();
                        setListAdapter(null);
                    }
                    // The sponsor header row is not selectable.
                    getListView().addHeaderView(mSponsorBannerView, null, false);
                    if(adapter != null) {
                        setListAdapter(adapter);
                    }
                }
            }

            if (mUserVisible && mSponsorView != null && mSponsorBannerView != null && !mScheduleEmpty) { // Prevent timer from running while not visible
                mSponsorView.startTimer();
            }
        }
    }

    /**
     * Pull-to-refresh is switched off and its spinner stopped when the user is not logged in for
     * sync or the schedule is empty; otherwise it is enabled and the sync banner header is removed
     * from the list.
     */
    public final void updateRefreshState() {
        if (!PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() ||
                mScheduleEmpty) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.setEnabled(false);
        } else {
            mSwipeRefresh.setEnabled(true);
            mScheduleList.removeHeaderView(mSyncBannerView);
        }
    }

    public boolean shouldShowSponsorBanner() {
        // True only when sponsors are cached, sync mode is NONE and lineup sponsors are enabled.
        return SponsorsCache.hasSponsors() &&
                PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NONE &&
                PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept as a ScheduleCallback; onClick calls it for the lineup button.
        mCallback = castActivity(ScheduleCallback.class);
    }

    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Set before the first data load so that updateRefreshState below already sees whether the
        // schedule is empty.
        mScheduleEmpty = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase()).isEmpty();

        mScheduleList = getListView();

        mLoginFlipper = (ViewFlipper) v.findViewById(R.id.login_required_flipper);
        updateLoginFlipper();

        mSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.sync_swipe_layout);

        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
        // The sync banner is shown for DO_STUFF mode with a banner configured, or for NOVA mode
        // while not logged in. The adapter is cleared before the header is added, the empty-state
        // banner is shown and both of its buttons are routed to onClick.
        if ((globalPreferences.getSyncMode() == GlobalPreferences.SyncMode.DO_STUFF && globalPreferences.hasSyncBanner()) || (globalPreferences.getSyncMode() == GlobalPreferences.SyncMode.NOVA &&
                !PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn())) {
            setListAdapter(null);
            mSyncBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_sync_banner, null);
            mSyncBannerView.setOnClickListener(this);
            mScheduleList.addHeaderView(mSyncBannerView);
            v.findViewById(R.id.my_schedule_empty_sync_banner).setVisibility(View.VISIBLE);
            registerForClickListener(R.id.empty_sponsor_banner);
            registerForClickListener(R.id.my_schedule_empty_sync_button);
        }

        updateRefreshState();

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh sync runs without the spinner dialog, and doFinally in
                // syncSchedule clears this refreshing indicator.
                mSwipeRefresh.setRefreshing(true);
                startSync(MyScheduleFragment.this, false);
            }
        });

        int[] resources = {
                R.id.lineup_button,
                R.id.my_schedule_empty_sync_banner,
        };
        registerForClickListener(resources);

        // This runs after updateRefreshState above, so disabled schedule sync overrides that
        // call's result here.
        if(!globalPreferences.isSyncMyScheduleEnabled()) {
            mSwipeRefresh.setEnabled(false);
            mSwipeRefresh.setRefreshing(false);
        }

        mScheduleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is allowed only when the first row is item 0 and its top is not scrolled
                // above the list edge, so a pull in mid-list scrolls instead of syncing. The
                // setting changes only when the wanted state differs and the user is logged in,
                // and it is always off while the list has no adapter.
                boolean oldSetting = mSwipeRefresh.isEnabled();
                int firstChildTop = mScheduleList != null && mScheduleList.getChildCount() != 0
                        ? mScheduleList.getChildAt(0).getTop() : 0;

                boolean isOnTop = firstVisibleItem == 0;
                boolean isAtTopOfScreen = firstChildTop >= 0;

                boolean enable = isOnTop && isAtTopOfScreen;

                if(mSwipeRefresh != null) {


                    boolean changed = oldSetting != enable;
                    if(changed && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {

                        mSwipeRefresh.setEnabled(enable);
                    }

                }

                if(mScheduleList.getAdapter() == null) {
                    mSwipeRefresh.setEnabled(false);
                }
            }
        });

        // The banner is only built when sponsors are cached; onReady adds it as a header, and the
        // timer calls go through mSponsorView.
        if(SponsorsCache.hasSponsors()) {
            mSponsorBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            mSponsorView = (RotatingSponsorView) mSponsorBannerView.findViewById(R.id.sponsor_view);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept here because onActivityResult starts Facebook login through it.
        mFacebookFragment = FacebookFragment.getInstance(getFragmentManager());
        mDisposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_fragment, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid menu is offered only when grid view is enabled.
        if (!PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) return;

        inflater.inflate(R.menu.shared_gridview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gridview) {
            startActivity(GridViewActivity.createIntent(getActivity(), 10));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the data, so schedule changes made on other screens appear, and then
        // sets the refresh state again.
        loadMyScheduleData();
        updateRefreshState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disposing before super ends any sync still running, so its callbacks no longer touch the
        // views or dialogs.
        mDisposables.dispose();
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_DOSTUFF_LOGIN:
                int accountType = data.getIntExtra("ACCOUNT_TYPE", 0);
                switch(accountType) {
                    case 2: // Facebook account
                        mFacebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {
                            @Override
                            public void onCanceled() {
                            }

                            @Override
                            public void onError() {
                                showSyncRetryDialog(1);
                            }

                            @Override
                            public void onFinished() {
                                startSync(MyScheduleFragment.this, true);
                            }
                        });
                        break;
                    case 3: // username and password account
                        showUserPassDialog();
                        break;
                }
                break;
            case REQ_CODE_USERPASS_LOGIN:
                syncSchedule(true);
                break;
            case REQ_CODE_RETRY_DIALOG:
                switch (data.getIntExtra("ACTION", 0)) {
                    case 1: // log in
                        startLoginFlow();
                        break;
                    case 2: // retry
                        syncSchedule(true);
                        break;
                }
                break;
        }
    }

    public final void showSyncRetryDialog(int errorType) {
        // Type 1 is used after a Facebook login error or sync result 2, and type 2 after any other
        // failed sync; the dialog's ACTION extra returns under REQ_CODE_RETRY_DIALOG.
        SyncRetryDialogFragment dialogFragment = SyncRetryDialogFragment.newInstance(errorType);
        dialogFragment.setTargetFragment(this, REQ_CODE_RETRY_DIALOG);
        dialogFragment.show(getFragmentManager(), "SyncRetryDialogFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sponsor rotation starts only while visible with a built banner and a non-empty schedule,
        // and stops when hidden.
        mUserVisible = isVisibleToUser;
        if(isVisibleToUser && mSponsorBannerView != null) {
            if (mSponsorView != null && mSponsorBannerView != null && !mScheduleEmpty) { // Prevent timer from running while not visible
                mSponsorView.startTimer();
            }
        } else if (!isVisibleToUser && mSponsorView != null) {
            mSponsorView.stopTimer();
        }
    }

    // Queue a sync request over the network
    public final void syncSchedule(final boolean showSpinner) {
        // The dialog is created on every call but shown only with showSpinner; doFinally dismisses
        // it, or clears the swipe indicator, after both success and error.
        final ProgressSpinnerDialog spinnerDialog = new ProgressSpinnerDialog();
        if (showSpinner) {
            spinnerDialog.show(getFragmentManager(), "ProgressSpinnerDialog");
        }

        // The sync request runs on a new thread and results come back on the main thread, since
        // they touch the list and open dialogs.
        Disposable call = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if(showSpinner) {
                        spinnerDialog.dismiss();
                    } else {
                        mSwipeRefresh.setRefreshing(false);
                    }
                })
                .subscribe(stringResponse -> {
                    // Result 0 requests the data set under a key with a random suffix, so it
                    // differs from each earlier request, and removes the sync banner; 2 opens
                    // retry type 1; any other code or a thrown error opens retry type 2.
                    int resultCode = ScheduleUtils.handleSyncResponse(stringResponse);
                    switch (resultCode) {
                        case 0:
                            ModelCore.getCore().requestDataSet("MySchedule" + Math.random(), this);
                            mScheduleList.removeHeaderView(mSyncBannerView);
                            break;
                        case 2:
                            showSyncRetryDialog(1);
                            break;
                        default:
                            showSyncRetryDialog(2);
                            break;
                    }
                }, throwable -> {
                    showSyncRetryDialog(2);
                });

        // Added so that onDestroy can dispose the subscription.
        mDisposables.add(call);
    }

}
