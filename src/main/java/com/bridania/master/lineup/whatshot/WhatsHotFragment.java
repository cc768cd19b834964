/*
 * Shows a ranked lineup list under one of three tabs chosen from an action-bar spinner: artists by
 * like count, the user's liked artists, or events by schedule count. Picking a tab sets
 * currentTab, shows the progress bar and calls requestData; ModelCore then calls back load or
 * reload, which builds a LineupDataSet for the current tab, and onReady hands the result to the
 * list. Every data set is narrowed by the static filteringManager, built in onViewCreated from the
 * fragment arguments, and each one also builds the row views and click intents for its own items.
 * A rotating sponsor banner can sit as a list header, with its timer started and stopped as
 * visibility and the lifecycle change.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;

import app.splash.features.lineup.sorting.ArtistLikesComparator;
import app.splash.features.lineup.sorting.EventScheduleComparator;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own DataSetLoader, so the data is rebuilt by this fragment's load whenever a tab is
 * picked.
 */
public class WhatsHotFragment extends BaseListFragment implements DataSet.DataSetLoader {
    public static final String TAG = WhatsHotFragment.class.getSimpleName();

    /**
     * The three lists the spinner can choose; load switches on this value.
     */
    public enum LineupWhatsHotTab {
        MostLiked,
        MyLikes,
        MostScheduled
    }

    /**
     * Returns false because each tab's onClick method logs its own screen view when it is picked.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * Must be set before requestData, because switching on a null enum in load throws a
     * NullPointerException.
     */
    public LineupWhatsHotTab currentTab;
    /**
     * Created on the first onReady and reused after that; later results only swap its dataSet.
     */
    public LineupAdapter adapter;
    /**
     * Becomes true on the first onReady, so a view recreated later does not show the progress bar
     * again.
     */
    public boolean dataReady = false;
    /**
     * Copied from setUserVisibleHint so onResume and onReady start the sponsor timer only while
     * the page is shown.
     */
    public boolean visibleToUser = false;
    public View nothingHereView;
    public View noLikesView;
    /**
     * Inflated only when SponsorsCache has sponsors, so it stays null otherwise and every sponsor
     * step checks for it.
     */
    public View sponsorBanner;
    public ProgressBar progressBar;
    public RotatingSponsorView sponsorView;
    /**
     * Static so the static data set classes can read it during loading and clicks; each
     * onViewCreated replaces it, so the most recently created view decides the filter.
     */
    public static EventTypeFilteringManager filteringManager;

    /**
     * The key string does not pick the data; load and reload both build from currentTab at call
     * time.
     */
    public final void requestData() {
        ModelCore.getCore().requestDataSet("NameDoesn'tMattter.WeAlwaysReload", this);
    }

    /**
     * Builds a fresh data set for currentTab; an unknown tab throws IllegalStateException.
     */
    @Override
    public DataSet load() {
        switch (currentTab) {
            case MostLiked:
                return ArtistsDataSet.loadArtists(getActivity());
            case MyLikes:
                // In the MyLikes case the liked artist ids come from the user database; when
                // schedule tracking is on, they are joined into a string and narrowed in the app
                // database to the selected categories.
                Context context = getActivity();
                WhatsHotFragment.LikedArtistsDataSet dataSet = new WhatsHotFragment.LikedArtistsDataSet(context);
                Database db = DatabaseFactory.getAppDatabase();
                ModelCore core = ModelCore.getCore();
                List<Long> likedArtists;
             if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                String selectedCats = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
                String artistIds = Utils.convertLongArrayListToString(ArtistLike.getLikedArtists(DatabaseFactory.getUserDatabase()));
                 likedArtists = ArtistLike.getLikedArtistsCategorized(DatabaseFactory.getAppDatabase(), artistIds, selectedCats);
             } else {
                 likedArtists = ArtistLike.getLikedArtists(DatabaseFactory.getUserDatabase());
             }

            // Iterate through each liked artist.
            for (long artistId : likedArtists) {
                boolean eventTypeIncluded = false;
                Artist artist;
                try {
                    artist = (Artist) core.requestModel(Model.ModelType.ARTIST, artistId);
                } catch (Exception e) {
                    continue;
                }

                // Now iterate through all of the events for each artist.
                List<Event> events = new ArrayList<Event>();
                for (long eventId : ModelQueries.getArtistEvents(db, artistId)) {
                    // If the artist's event is stored on the device
                    try {
                        Event event = (Event) core.requestModel(Model.ModelType.EVENT, eventId);
                        events.add(event);

                        // Check if the event should be included.
                        eventTypeIncluded |= filteringManager.isEventTypeIncluded(event.getEventTypeId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Check if we should include the artist by filtering.
                if (filteringManager.isFiltering() && !eventTypeIncluded) {
                    continue;
                }

                // Artist should be included
                dataSet.artists.add(artist);
                dataSet.eventsByArtist.put(artistId, events);
            }

                // Orders the liked artists with ArtistLikesComparator before returning them.
                Collections.sort(dataSet.artists, new ArtistLikesComparator());
                return dataSet;
            case MostScheduled:
                // In the MostScheduled case every event is a row of its own, and its artist is
                // kept in a map for binding.
                context = getActivity();
                WhatsHotFragment.EventsDataSet2 evntDataSet = new WhatsHotFragment.EventsDataSet2(context);
                Database database = DatabaseFactory.getAppDatabase();
                ModelCore modelCore = ModelCore.getCore();

                List<Long> allEvents;
             // With schedule tracking on, only events in the user's selected categories are read;
             // otherwise all events are read.
             if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

                 String selectedCats = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                 allEvents = ModelQueries.getAllCategorizedEvents(database, selectedCats);
             } else {
                 allEvents = ModelQueries.getAllEvents(database);
             }

             // Any failure while loading an event or its artist drops that event and is not
             // logged, so every event that is kept has its artist in artistsById.
             for (long eventId : allEvents) {
                try {
                    Event event = (Event) modelCore.requestModel(Model.ModelType.EVENT, eventId);
                    Artist artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, event.getArtistId());

                    // Check if the event type filter is on
                    boolean shouldAddEvent = true;

                    if (filteringManager.isFiltering()) {
                        // If filtering, only include events of an included type.
                        shouldAddEvent = filteringManager.isEventTypeIncluded(event.getEventTypeId());
                    }

                    if (shouldAddEvent) {
                        evntDataSet.events.add(event);
                        evntDataSet.artistsById.put(artist.getId(), artist);
                    }
                } catch (Exception e) {
                }
            }

                // EventScheduleComparator gives the final row order.
                Collections.sort(evntDataSet.events, new EventScheduleComparator());
                return evntDataSet;
            default:
                throw new IllegalStateException("current tab must be one of the above");
        }
    }

    /**
     * Nothing happens here; the list is updated in onReady.
     */
    @Override
    public void process(DataSet data, Object extra) {
    }

    @Override
    public DataSet reload(DataSet previous) {
        return load();
    }

    /**
     * Starts the sponsor rotation only when a banner exists; hiding the page stops it, so no timer
     * runs for a page the user cannot see.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser && sponsorBanner != null) {
            startSponsorTimer();
        } else if (!isVisibleToUser) {
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the fragment layout; the list and the empty-state views are looked up in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whats_hot_activity, container, false);
    }

    /**
     * Reads the filter arguments and the empty-state views, and inflates the sponsor banner when
     * sponsors exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // If data has already arrived, the bar stays hidden so it does not cover a loaded list.
        if (!dataReady) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Check if we have potential event type filters
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A missing key gives null here, also when the fragment had no arguments and the empty
        // Bundle is used instead.
        long[] ids = args.getLongArray("event_type_filter_ids");

        String eventTypeFilterType = args.getString("event_filter_type");

        // Replaces the shared static filter that load and the data sets' getItemIntent read.
        filteringManager = new EventTypeFilteringManager(ids, eventTypeFilterType);

        nothingHereView = view.findViewById(R.id.whats_hot_nothing_here);
        // The white background lets the empty-state views cover the list behind them.
        nothingHereView.setBackgroundResource(R.color.white);
        noLikesView = view.findViewById(R.id.whats_hot_no_likes);
        noLikesView.setBackgroundResource(R.color.white);

        if (SponsorsCache.hasSponsors()) {
            // Inflated without a parent because onReady adds it to the list as a header view.
            sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = (RotatingSponsorView) sponsorBanner.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restarts the rotation after a pause, but only if the page is the one being shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser && sponsorBanner != null) {
            startSponsorTimer();
        }
    }

    /**
     * Stops the rotation while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != sponsorView && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    /**
     * Guards against both the banner and its view being absent when no sponsors were cached.
     */
    public final void startSponsorTimer() {
        if (sponsorView != null && sponsorBanner != null) {
            sponsorView.startTimer();
        }
    }

    /**
     * Called with the data set from load; it sets the empty state, the sponsor header and the
     * adapter.
     */
    @Override
    public void onReady(DataSet data) {
        // A detached fragment has no views to update, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        dataReady = true;
        // For the two count-based tabs an empty result shows the nothing-here view; MyLikes
        // instead relies on noLikesView, which onClickMyLikes has already made visible.
        if (currentTab != LineupWhatsHotTab.MyLikes && ((LineupDataSet) data).getCount() == 0) {
            //Don't show sponsors on empty state
            nothingHereView.setVisibility(View.VISIBLE);
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
            getListView().removeHeaderView(sponsorBanner);
        } else if (currentTab == LineupWhatsHotTab.MyLikes && ((LineupDataSet) data).getCount() == 0) {
            //Don't show sponsors on empty state
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
            getListView().removeHeaderView(sponsorBanner);
        } else {
            if (getView() != null) {
                // The header is added only once, and only when sponsors exist and lineup sponsors
                // are on in the preferences.
                if (getListView().getHeaderViewsCount() <= 0
                        && SponsorsCache.hasSponsors()
                        && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {

                    ListAdapter adapter = null;
                    // Older Android versions of ListView reject addHeaderView once an adapter is
                    // set, so the adapter is taken off and put back around the call.
                    if ((adapter = getListAdapter()) != null) {
                        setListAdapter(null);
                    }
                    // Passing false makes the header row not selectable.
                    getListView().addHeaderView(sponsorBanner, null, false);
                    if (adapter != null) {
                        setListAdapter(adapter);
                    }
                }
            }
            if (visibleToUser) {
                startSponsorTimer();
            }
        }
        // The first result creates the adapter; later ones swap its data and refresh the rows
        // without replacing the adapter.
        if (adapter == null) {
            adapter = new LineupAdapter((LineupDataSet) data);
            setListAdapter(adapter);
        } else {
            adapter.dataSet = (LineupDataSet) data;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides both empty views before the new load, so a stale empty state does not stay over the
     * list while it reloads.
     */
    public void onClickMostLiked() {
        progressBar.setVisibility(View.VISIBLE);
        nothingHereView.setVisibility(View.GONE);
        noLikesView.setVisibility(View.GONE);

        currentTab = LineupWhatsHotTab.MostLiked;
        requestData();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_most_liked));
    }

    /**
     * Starts the given activity; the tag is not used.
     */
    public void startActivityInTab(String tag, Intent intent) {
        startActivity(intent);
    }

    /**
     * Shows noLikesView at once; the other tab handlers hide it.
     */
    public void onClickMyLikes() {
        progressBar.setVisibility(View.VISIBLE);
        nothingHereView.setVisibility(View.GONE);
        noLikesView.setVisibility(View.VISIBLE);

        currentTab = LineupWhatsHotTab.MyLikes;
        requestData();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_my_likes));
    }

    /**
     * Same steps as the other tab handlers, for the schedule-count list.
     */
    public void onClickMostScheduled() {
        progressBar.setVisibility(View.VISIBLE);
        currentTab = LineupWhatsHotTab.MostScheduled;
        nothingHereView.setVisibility(View.GONE);
        noLikesView.setVisibility(View.GONE);
        requestData();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getResources().getString(R.string.analytics_screen_most_scheduled));
    }

    /**
     * Fills the action-bar spinner with the tab names and icons; picking an entry runs the
     * matching tab handler.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.spinner_menu, menu);

        MenuItem itemSpinner = menu.findItem(R.id.menu_spinner);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(itemSpinner);

        // Set spinner text color
        ViewUtils.setSpinnerColor(spinner, getResources());

        String[] strings = getResources().getStringArray(R.array.whats_hot_entries);
        // Only the resource ids are copied out, with 0 for an entry that has none, and the
        // TypedArray is recycled straight after.
        TypedArray icons = getResources().obtainTypedArray(R.array.whats_hot_values);

        int[] iconIds = new int[icons.length()];
        for (int i = 0; i < iconIds.length; ++i) {
            iconIds[i] = icons.getResourceId(i, 0);
        }

        icons.recycle();

        spinner.setAdapter(new ActionBarArraySpinnerAdapter(strings, iconIds));
        // The spinner also reports its first selection, so the first data load starts from here.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tabs are matched by the row id the spinner adapter returns; an id that matches
                // none of them does nothing.
                if (id == R.id.whats_hot_most_liked) {
                    onClickMostLiked();
                } else if (id == R.id.whats_hot_my_likes) {
                    onClickMyLikes();
                } else if (id == R.id.whats_hot_most_scheduled) {
                    onClickMostScheduled();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens the detail screen for the tapped artist or event.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Don't allow clicking of the sponsor view row.
        if (id == -1) {
            return;
        }
        Intent onClickIntent;
        // When sponsors are on, the header takes position 0, so the data index is one lower: a tap
        // at position 3 opens data item 2.
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            onClickIntent = adapter.getItemIntent(position - 1);
        } else {
            onClickIntent = adapter.dataSet.getItemIntent(position);
        }

        // EventsDataSet2 returns null when its event cannot be reloaded, and such a tap does
        // nothing.
        if (onClickIntent != null) {
            startActivityInTab("ArtistDetailActivity" + position, onClickIntent);
        }
    }

    /**
     * Common interface for the three tab results, so that LineupAdapter and onListItemClick do not
     * need to know which tab is active.
     */
    public interface LineupDataSet extends DataSet {
        int getCount();

        void bindView(int position, ItemViewHolder holder);

        Intent getItemIntent(int number);
    }

    /**
     * The MostLiked result: all lineup artists that pass the filter, each stored with its events.
     */
    public static class ArtistsDataSet implements LineupDataSet {
        public final List<Artist> artists = new ArrayList<Artist>();
        public final Map<Long, List<Event>> eventsByArtist = new HashMap<Long, List<Event>>();
        public final Context context;
        public String likeLabel;
        public String likesLabel;

        /**
         * Keeps the application context so the data set does not hold the activity; a null context
         * is allowed and leaves context null.
         */
        public ArtistsDataSet(Context ctx) {
            if (ctx != null) {
                this.context = ctx.getApplicationContext();
            } else {
                context = null;
            }
        }

        /**
         * Synchronized on the class, so two loads of this kind never run at the same time.
         */
        public synchronized static ArtistsDataSet loadArtists(Context context) {
            ArtistsDataSet dataSet = new ArtistsDataSet(context);

            Database db = DatabaseFactory.getAppDatabase();
            ModelCore core = ModelCore.getCore();
            List<Long> allArtists;
            // With schedule tracking on, only artists in the user's selected categories are
            // listed.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                String selectedCats = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
                allArtists = ModelQueries.getLineupCategorizedArtists(db, selectedCats);
            } else {
                allArtists = ModelQueries.getLineupArtists(db);
            }

            // Iterate through each of the artist ids we received.
            for (long artistId : allArtists) {
                Artist artist;
                try {
                    artist = (Artist) core.requestModel(Model.ModelType.ARTIST, artistId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // Now iterate through all of the events for each artist.
                List<Event> events = new ArrayList<Event>();
                boolean eventTypeIncluded = false;
                for (long eventId : ModelQueries.getArtistEvents(db, artistId)) {
                    // If the artist's event is stored on the device
                    try {
                        Event event = (Event) core.requestModel(Model.ModelType.EVENT, eventId);
                        events.add(event);

                        // Check if the event should be included.
                        eventTypeIncluded |= filteringManager.isEventTypeIncluded(event.getEventTypeId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Check if we should include the artist by filtering.
                if (filteringManager.isFiltering() && !eventTypeIncluded) {
                    continue;
                }

                // Artist should be included
                dataSet.artists.add(artist);
                dataSet.eventsByArtist.put(artistId, events);
            }

            // Sorts by likes in descending order: with lhs at 3 likes and rhs at 10, the result is
            // 7, so the artist with 10 comes first.
            Collections.sort(dataSet.artists, new Comparator<Artist>() {
                @Override
                public int compare(Artist lhs, Artist rhs) {
                    return (int) (rhs.getLikes() - lhs.getLikes());
                }
            });
            return dataSet;
        }

        @Override
        public int getCount() {
            return artists.size();
        }

        /**
         * Passes the current filter on to the detail screen along with the artist id.
         */
        @Override
        public Intent getItemIntent(int number) {
            return ArtistDetailActivity.createArtistIntent(context, artists.get(number).getId(), filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
        }

        /**
         * Fills one recycled row; every field is set on every call so that nothing is left over
         * from a previous artist.
         */
        @Override
        public void bindView(int number, ItemViewHolder holder) {
            Artist artist = artists.get(number);

            // The prefix is the rank from the sorted order, one-based: index 0 shows as "1. ".
            holder.name.setText((number + 1) + ". " + artist.getName());

            int scheduledTextColorId = artist.isScheduled() ? R.color.lineup_list_item_scheduled : R.color.lineup_list_item_not_scheduled;
            holder.name.setTextColor(this.context.getResources().getColor(scheduledTextColorId));

            long likes = artist.getLikes();

            likeLabel = this.context.getString(R.string.like_label);
            likesLabel = this.context.getString(R.string.likes_label);
            ArtistLike like = new ArtistLike(artist.getId());
            // A count of exactly 1 takes the singular label; 0 or 5 take the plural one.
            holder.likes.setText(likes + " " + (likes == 1 ? likeLabel : likesLabel));
            int likeTextColorId = like.isLiked() ? R.color.lineup_list_item_liked : R.color.lineup_list_item_not_liked;
            holder.likes.setTextColor(this.context.getResources().getColor(likeTextColorId));
            // A recycled row whose likes view is already invisible stays invisible here.
            if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && holder.likes.getVisibility() != View.INVISIBLE) {
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                holder.likes.setVisibility(View.INVISIBLE);
            }

            // Hidden first and shown only when an alert exists for this artist id, so a reused row
            // does not keep an old indicator.
            holder.alertToggle.setVisibility(View.GONE);
            EventAlert ea = EventAlert.getEventAlertFromId(artist.getId());
            if (ea != null) {
                holder.alertToggle.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
        }
    }

    /**
     * The MyLikes result; load in the fragment fills its fields directly.
     */
    public static class LikedArtistsDataSet implements LineupDataSet {
        public List<Artist> artists = new ArrayList<Artist>();
        public Map<Long, List<Event>> eventsByArtist = new HashMap<Long, List<Event>>();
        public Context context;
        public String likeLabel;
        public String likesLabel;

        /**
         * Unlike ArtistsDataSet, this needs a non-null context, since it calls
         * getApplicationContext on it.
         */
        public LikedArtistsDataSet(Context ctx) {
            this.context = ctx.getApplicationContext();
        }

        @Override
        public int getCount() {
            return artists.size();
        }

        @Override
        public Intent getItemIntent(int number) {
            return ArtistDetailActivity.createArtistIntent(context, artists.get(number).getId(), filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
        }

        @Override
        public void bindView(int number, ItemViewHolder holder) {
            Artist artist = artists.get(number);
            holder.name.setText((number + 1) + ". " + artist.getName());

            int scheduledTextColorId = artist.isScheduled() ? R.color.lineup_list_item_scheduled : R.color.lineup_list_item_not_scheduled;
            holder.name.setTextColor(this.context.getResources().getColor(scheduledTextColorId));

            long likes = artist.getLikes();

            likeLabel = this.context.getString(R.string.like_label);
            likesLabel = this.context.getString(R.string.likes_label);
            ArtistLike like = new ArtistLike(artist.getId());
            holder.likes.setText(likes + " " + (likes == 1 ? likeLabel : likesLabel));
            int likeTextColorId = like.isLiked() ? R.color.lineup_list_item_liked : R.color.lineup_list_item_not_liked;
            holder.likes.setTextColor(this.context.getResources().getColor(likeTextColorId));
            if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled() && holder.likes.getVisibility() != View.INVISIBLE) {
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                holder.likes.setVisibility(View.INVISIBLE);
            }

            holder.alertToggle.setVisibility(View.GONE);
            EventAlert ea = EventAlert.getEventAlertFromId(artist.getId());
            if (ea != null) {
                holder.alertToggle.setVisibility(View.VISIBLE);
            }
            ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
        }
    }

    /**
     * The MostScheduled result: one row per event, with the artists for those events kept by id.
     */
    public static class EventsDataSet2 implements LineupDataSet {
        public List<Event> events = new ArrayList<Event>();
        public Map<Long, Artist> artistsById = new HashMap<Long, Artist>();
        public Context context;
        public String scheduledLabel;

        public EventsDataSet2(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return events.size();
        }

        /**
         * Reloads the event from ModelCore to get its artist id, and returns null if that fails.
         */
        @Override
        public Intent getItemIntent(int number) {
            Event event = events.get(number);
            long eventId = event.getId();
            long artistId;
            try {
                artistId = ((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId)).getArtistId();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return ArtistDetailActivity.createEventIntent(context, artistId, eventId, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
        }

        /**
         * The row shows the artist's name and image, while its colour, count and alert come from
         * the event.
         */
        @Override
        public void bindView(int number, ItemViewHolder holder) {
            Event event = events.get(number);
            // load adds the artist to this map for every event it keeps, so this lookup finds it.
            Artist artist = artistsById.get(event.getArtistId());

            holder.name.setText((number + 1) + ". " + artist.getName());

            ScheduledEvent se = new ScheduledEvent(event.getId());
            // The colour depends on whether this user has scheduled this event, not on the
            // artist's state.
            int scheduledTextColorId = se.isScheduled() ? R.color.lineup_list_item_scheduled : R.color.lineup_list_item_not_scheduled;
            holder.name.setTextColor(this.context.getResources().getColor(scheduledTextColorId));
            // The number printed is the event's schedule count, not the artist's likes.
            long scheduled = event.scheduled();

            scheduledLabel = this.context.getString(R.string.scheduled_label);
            holder.likes.setText(scheduled + " " + scheduledLabel);
            holder.likes.setTextColor(this.context.getResources().getColor(R.color.lineup_list_item_not_liked));

            holder.alertToggle.setVisibility(View.GONE);
            EventAlert ea = EventAlert.getEventAlertFromId(event.getId());
            if (ea != null) {
                holder.alertToggle.setVisibility(View.VISIBLE);
            }
            ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), artist.getListViewImageUrl(), holder.image, R.drawable.list_view_default_ic);
        }
    }

    /**
     * Connects the current LineupDataSet to the ListView; the data set binds the rows and supplies
     * the click intents.
     */
    public static class LineupAdapter extends BaseAdapter {
        public LineupDataSet dataSet;

        public LineupAdapter(LineupDataSet dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public int getCount() {
            // A null data set means an empty list.
            if (dataSet == null) {
                return 0;
            } else {
                return dataSet.getCount();
            }
        }

        public Intent getItemIntent(int number) {
            return dataSet.getItemIntent(number);
        }

        /**
         * The item returned for a row is its click intent, not a model object.
         */
        @Override
        public Object getItem(int position) {
            return dataSet.getItemIntent(position);
        }

        /**
         * Every data row reports id 0, which onListItemClick tells apart from the header's -1.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView and its cached holder when one is given, and otherwise inflates a row
         * and stores its holder in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineup_list_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            dataSet.bindView(position, viewHolder);
            return convertView;
        }

    }

    /**
     * Caches the four child views of a row, so that binding a reused row does no findViewById
     * lookups.
     */
    public static class ItemViewHolder {
        public final TextView name;
        public final TextView likes;
        public final ImageView image;
        public final ImageView alertToggle;

        public ItemViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.lineup_list_item_image);
            name = (TextView) view.findViewById(R.id.lineup_list_item_name);
            likes = (TextView) view.findViewById(R.id.lineup_list_item_likes);
            alertToggle = (ImageView) view.findViewById(R.id.lineup_list_item_alert_toggle);
        }

    }
}
