/*
 * Shows one stage's detail screen: a collapsing header with the stage image, the stage name, up to
 * five upcoming events and an HTML bio with a read-more control. onViewCreated looks up the stage
 * from the id argument and sets up the toolbar either for a header image or as a plain bar. With a
 * header image it also adds an offset listener that retints the icons, status bar and title as the
 * app bar collapses and expands. It then loads upcoming events on an io thread, filters them by
 * event type and optionally by selected categories, and binds them on the main thread. The offset
 * listener, onPause and onResume share toolbarCollapsed, shareIcon and backIcon, and onDestroy
 * disposes every subscription held in disposables.
 */
package com.bridania.master.lineup.stage;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.listeners.DescriptionLayoutListener;
import com.bridania.master.lineup.stage.listeners.ReadMoreClickListener;
import com.bridania.master.lineup.stage.listeners.StageDetailClickListener;
import com.bridania.master.lineup.stage.listeners.StageItemDecoration;
import com.bridania.master.lineup.stage.listeners.TourEventClickListener;
import com.bridania.master.lineup.stage.listeners.ViewAllEventsClickListener;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourStageDetailFragment extends BaseFragment {

    /**
     * Sentinel for a missing or unresolvable stage id; onViewCreated compares the argument against
     * it and falls back to it when the lookup throws.
     */
    public final long NO_ID = -1;
    /**
     * Bundle key for the stage id, written by newInstance and read in onViewCreated.
     */
    public static final String EXTRA_OPEN_STAGE_REQUEST = "OPEN_STAGE_BY_ID";

    /**
     * Resolved in onViewCreated and read without a null check by the header, name, bio, share and
     * resume code, so the arguments are expected to carry an id that resolves to a stage.
     */
    public Stage stage;
    /**
     * Created in onViewCreated and disposed in onDestroy; it holds the upcoming-events
     * subscription so that loading is cancelled with the fragment.
     */
    public CompositeDisposable disposables;
    public EventTypeFilteringManager filterManager;
    /**
     * True once the app bar has reached its collapsed state and false again after it has expanded
     * past the toolbar height; onPause and onResume use it to choose the icon tint.
     */
    public boolean toolbarCollapsed = false;
    /**
     * Both icons are assigned only when the stage has a header image, and every use of them is
     * guarded by hasHeaderImage or sits inside the listener that exists only in that case.
     */
    public Drawable shareIcon;
    public Drawable backIcon;
    /**
     * Set in onCreateOptionsMenu; setShareActionView dereferences it, so the options menu must
     * already be created before the offset listener swaps the action view.
     */
    public MenuItem shareMenuItem;

    /**
     * Returns false, so automatic screen tracking is off; onResume reports the screen view itself,
     * with the stage name attached.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * Static entry point that forwards to the instance's onClickShare, for callers that hold only
     * a fragment reference.
     */
    public static void share(TourStageDetailFragment fragment) {
        fragment.onClickShare();
    }

    /**
     * The filter ids and tag are stored under their own keys and passed unchanged to
     * EventTypeFilteringManager in onViewCreated; the stage id goes under
     * EXTRA_OPEN_STAGE_REQUEST.
     */
    public static TourStageDetailFragment newInstance(final long stageId,
                                                      final long[] filterTypeIds,
                                                      final String fragmentTag) {
        final TourStageDetailFragment fragment = new TourStageDetailFragment();
        final Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_STAGE_REQUEST, stageId);
        args.putLongArray("event_type_filter_ids", filterTypeIds);
        args.putString("event_filter_type", fragmentTag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scales only the alpha channel and keeps RGB, for example white 0xFFFFFFFF at alpha 0.5 gives
     * round(255 × 0.5) = 128, so the result is 0x80FFFFFF.
     */
    public int adjustAlpha(int color, float alpha) {
        int alphaInt = Math.round(Color.alpha(color) * alpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alphaInt, red, green, blue);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_stage_detail, container, false);
    }

    /**
     * A null or empty big-image URL means no header; this decides between the transparent
     * collapsing layout and the plain opaque toolbar everywhere else in the class.
     */
    public final boolean hasHeaderImage() {
        return stage.getBigImageUrl() != null
                && !stage.getBigImageUrl().isEmpty();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The CompositeDisposable is created before the subscription that is added to it further
        // down.
        disposables = new CompositeDisposable();

        setTitle("");

        // Needed so that onCreateOptionsMenu runs and shareMenuItem gets assigned.
        setHasOptionsMenu(true);

        long stageId = getArguments().getLong(EXTRA_OPEN_STAGE_REQUEST);
        final long[] filteredEventTypeIds =
                getArguments().getLongArray("event_type_filter_ids");

        final String fragmentTag = getArguments().getString("event_filter_type");
        filterManager = new EventTypeFilteringManager(filteredEventTypeIds, fragmentTag);

        // If the model lookup throws, stageId drops back to NO_ID, and that value, through
        // finalStageId, is what the event queries and the view-all listener receive.
        if (stageId != NO_ID) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);
            } catch (Exception e) {
                e.printStackTrace();
                stageId = NO_ID;
            }
        }
        // A separate share ImageView whose drawable becomes shareIcon; the offset listener
        // installs this view as the menu item's action view, so tints on shareIcon show once it
        // has been swapped in.
        ImageView shareView = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.menu_share, null);

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);

        FrameLayout headerImageContainer = (FrameLayout) view.findViewById(R.id.header_image_container);
        final ImageView headerImage = (ImageView) view.findViewById(R.id.stage_header_image);
        final TextView stageName = (FestTextView) view.findViewById(R.id.stage_name);
        final LinearLayout upcomingDatesLayout = (LinearLayout) view.findViewById(R.id.upcoming_dates_layout);
        final LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.tour_detail_description);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        if (hasHeaderImage()) {
            // With a header image the status bar starts transparent; the collapse listener and the
            // background animation below recolor it as the bar moves.
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

            backIcon = getResources().getDrawable(R.drawable.ic_action_arrow_back);
            // The back arrow is tinted white to sit over the image; the listener later switches it
            // to nav_bar_text_color when the bar collapses.
            backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(backIcon);

            shareIcon = shareView.getDrawable();
            shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            // A single space rather than an empty title; the real stage name is set only when the
            // bar is fully collapsed.
            collapsingToolbar.setTitle(" ");

            // expanded title stays transparent
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

            // collapsed title color
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));

            // pushes title text to top of toolbar, rather than center
            collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);

            // show scrims, animated
            collapsingToolbar.setScrimsShown(true, true);

            // initially make the color transparent
            collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);

            collapsingToolbar.setScrimAnimationDuration(250);
            collapsingToolbar.setScrimVisibleHeightTrigger(0);

            // The placeholder drawable is shown while the image loads.
            ImageLoader.loadImageWithPlaceholder(getActivity(), stage.getBigImageUrl(),
                    headerImage, R.drawable.profile_default_header_bg);
        } else { // no stage image
            // Without an image the header container is removed and the toolbar and both scrims use
            // the solid nav bar color, so no offset listener or icon retinting is set up.
            headerImageContainer.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.nav_bar_background_color));
        }

        // resetting toolbar background
        final ObjectAnimator navBackgrondAnimation =
                ObjectAnimator.ofObject(toolbar, "backgroundColor", new ArgbEvaluator(),
                        getResources().getColor(R.color.nav_bar_background_color), Color.TRANSPARENT);
        navBackgrondAnimation.setDuration(250);

        // fade the status bar color out along with the toolbar background
        navBackgrondAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The status bar alpha is the inverse of progress; at fraction 0.5, (int)(255 ×
                // 0.5) truncates 127.5 to 127, and at fraction 1 the alpha is 0.
                float fNewAlpha = animation.getAnimatedFraction();
                int newAlpha = (int)(255.0f * (1 - fNewAlpha));
                int newColor = ColorUtils.setAlphaComponent(getResources().getColor(R.color.nav_bar_background_color), newAlpha);
                getActivity().getWindow().setStatusBarColor(newColor);
            }
        });

        if (hasHeaderImage()) {
            AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
            // verticalOffset runs from 0 when fully expanded down to minus the total scroll range
            // when fully collapsed, so totalScrollRange + verticalOffset is the remaining
            // collapsible distance in pixels.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                // titleShown and totalScrollRange are per-listener state kept across callbacks;
                // titleShown stops the collapsed and expanded branches from repeating on every
                // offset change.
                boolean titleShown = false;
                int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    int toolbarHeight = toolbar.getHeight();

                    // initializing total scroll range
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();

                        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }

                    // when nav bar is within the last 10 pixels of collapsing, change it to normal state
                    if (!titleShown && (totalScrollRange + verticalOffset) < 10) {
                        getActivity().getWindow().setStatusBarColor(
                                getResources().getColor(R.color.nav_bar_background_color));
                        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
                        shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        toolbar.setNavigationIcon(backIcon);
                        setShareActionView(TourStageDetailFragment.this, shareView);

                        toolbarCollapsed = true;
                    }

                    // Only an exact 0 remaining distance, such as offset -600 with range 600,
                    // shows the stage name as the title and sets the solid toolbar background.
                    if (!titleShown && (totalScrollRange + verticalOffset) == 0) { // fully collapsed
                        // display title and standard nav background color
                        collapsingToolbar.setTitle(stage.getName());

                        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));

                        toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));

                        titleShown = true;
                        toolbarCollapsed = true;
                    } else if (titleShown && (totalScrollRange + verticalOffset) > toolbarHeight) { // fully expanded
                        // hide title and removing background color from nav bar
                        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

                        navBackgrondAnimation.start();

                        toolbar.setNavigationIcon(backIcon);

                        // The animated value runs from 0 to 1 and fades a white filter in on both
                        // icons over 250 ms, ending with them opaque white again.
                        ValueAnimator iconColorChangeAnimation = ObjectAnimator.ofFloat(0, 1);
                        iconColorChangeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            int color = 0xFFFFFFFF; // white

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = (float) animation.getAnimatedValue();
                                int newColor = adjustAlpha(color, fraction);
                                shareIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                                backIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

                                // at fraction 0, remove filter
                                if (fraction == 0d) {
                                    shareIcon.setColorFilter(null);
                                    backIcon.setColorFilter(null);
                                }
                            }
                        });
                        iconColorChangeAnimation.setDuration(250);
                        iconColorChangeAnimation.start();
                        // The share view is installed again so that the menu item shows the icon
                        // that was just retinted, with its click listener attached.
                        setShareActionView(TourStageDetailFragment.this, shareView);

                        titleShown = false;
                        toolbarCollapsed = false;
                    }
                }
            });
        }

        stageName.setText(stage.getName());

        final RecyclerView recyclerView =
                (RecyclerView) upcomingDatesLayout.findViewById(R.id.upcoming_events_recycler_view);
        final TextView noUpcomingEventsText =
                (TextView) upcomingDatesLayout.findViewById(R.id.no_upcoming_events);
        final FestButton viewAllButton =
                (FestButton) upcomingDatesLayout.findViewById(R.id.performer_detail_view_all);

        final Database database = DatabaseFactory.getAppDatabase();
        // A final copy is required because stageId may be reassigned above and the lambdas below
        // capture it.
        final long finalStageId = stageId;
        Disposable eventObservable = Observable.fromCallable(() -> {
            EventsDataSet data = new EventsDataSet();
            try {
                // Future event ids come back as a list, then each event is loaded and dropped when
                // a type filter is active and does not include its type; without an active filter
                // every event is kept.
                List<Long> futureTourEvents = ModelQueries.getStagesFutureEvents(database, finalStageId);

                List<Long> filteredEvents = new ArrayList<>();
                for (long eventId : futureTourEvents) {
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                    if (filterManager.isFiltering() && !filterManager.isEventTypeIncluded(event.getEventTypeId())) {
                        continue;
                    }
                    // If the event type is not being filtered, or if it is allowed by the filter, include it!
                    filteredEvents.add(eventId);
                }

                // With schedule tracking enabled, events that are not in any selected category are
                // removed as well; the copy keeps the type-filtered order, and remove(Object) on
                // the Long list drops the matching id rather than an index.
                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    futureTourEvents = new ArrayList<>(filteredEvents);
                    List<Long> selectedCategories = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
                    String categories = Utils.convertLongArrayListToString(selectedCategories);
                    List<Long> allCategorizedEvents = ModelQueries.getAllCategorizedEvents(database, categories);

                    for (int i = 0; i < filteredEvents.size(); i++) {
                        if (!allCategorizedEvents.contains(filteredEvents.get(i))) {
                            futureTourEvents.remove(filteredEvents.get(i));
                        }
                    }
                } else {
                    futureTourEvents = filteredEvents;
                }

                // The remaining ids, in order, are joined into a string and handed back as the
                // preferred order for building the cell data.
                String futureEventPreferredOrder = Utils.convertLongArrayListToString(futureTourEvents);
                data.eventCellData = ModelQueries.createEventCellDataFromEventIds(database, futureEventPreferredOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    final int MAX_UPCOMING_EVENTS = 5;

                    // The result can arrive after the fragment has left its activity; in that case
                    // nothing is bound.
                    if (getActivity() == null) {
                        return;
                    }

                    // Past events are queried on the main thread and filtered by the selected
                    // categories in the same way as the upcoming ones; only their count matters
                    // here, to decide the button.
                    List<Long> pastEvents = ModelQueries.getStagesPastEvents(database, finalStageId);
                    if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                        List<Long> filteredPastEvents = new ArrayList<>(pastEvents);
                        List<Long> selectedCategories = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
                        String categoryIds = Utils.convertLongArrayListToString(selectedCategories);
                        List<Long> allCategorizedEvents = ModelQueries.getAllCategorizedEvents(database, categoryIds);

                        for (int i = 0; i < pastEvents.size(); i++) {
                            if (!allCategorizedEvents.contains(pastEvents.get(i))) {
                                filteredPastEvents.remove(pastEvents.get(i));
                            }
                        }
                        pastEvents = filteredPastEvents;
                    }

                    boolean hasPastEvents = pastEvents.size() > 0;
                    boolean hasUpcomingEvents = data.eventCellData.size() > 0;
                    int eventListSize = data.eventCellData.size();

                    // if there are upcoming events, we don't care about no_upcoming_events text
                    if (hasUpcomingEvents) {
                        noUpcomingEventsText.setVisibility(View.GONE);
                    } else {
                        noUpcomingEventsText.setVisibility(View.VISIBLE);
                        // if past events, we want users to be able to view them
                        if (hasPastEvents) {
                            viewAllButton.setVisibility(View.VISIBLE);
                            // stress that this is ONLY past events since upcoming is empty
                            viewAllButton.setText(getString(R.string.view_past));
                        }
                    }

                    // if we have both upcoming and past, we want view all button
                    if (hasUpcomingEvents && hasPastEvents) {
                        viewAllButton.setVisibility(View.VISIBLE);
                        viewAllButton.setText(getString(R.string.view_all));
                    }

                    // no past events and no more upcoming events than shown: nothing more to view
                    if ((!hasPastEvents && eventListSize <= MAX_UPCOMING_EVENTS)) {
                        viewAllButton.setVisibility(View.GONE);
                    }

                    // With seven upcoming events, for instance, the list is cut to the first five
                    // by subList, and view all reaches the rest; the trim happens before the
                    // performers map is built.
                    if (eventListSize > MAX_UPCOMING_EVENTS) {
                        viewAllButton.setVisibility(View.VISIBLE);
                        viewAllButton.setText(getString(R.string.view_all));
                        data.eventCellData = data.eventCellData.subList(0, MAX_UPCOMING_EVENTS);
                    }

                    // The listener receives finalStageId, so it gets NO_ID if the stage lookup
                    // failed.
                    viewAllButton.setOnClickListener(new ViewAllEventsClickListener(TourStageDetailFragment.this, finalStageId));

                    recyclerView.setHasFixedSize(false);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    // Nested scrolling is turned off so that the list scrolls with the page
                    // instead of on its own.
                    recyclerView.setNestedScrollingEnabled(false);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                            recyclerView.getContext(),
                            DividerItemDecoration.VERTICAL);
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.tour_divider);
                    dividerItemDecoration.setDrawable(drawable);
                    recyclerView.addItemDecoration(new StageItemDecoration(TourStageDetailFragment.this, getContext(), DividerItemDecoration.VERTICAL));

                    // Participants are looked up only for the cells that will be shown, so at most
                    // five lookups run, and only when the preference is on.
                    if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
                        HashMap<Long, List<Artist>> performersMap = new HashMap<>();
                        for (EventCellData cellData : data.eventCellData) {
                            List<Artist> artists = Event.LOADER.getParticipants(database, cellData.getEventId());
                            performersMap.put(cellData.getEventId(), artists);
                        }
                        data.participantsMap = performersMap;
                    }

                    // Inside the lambda, this still refers to the fragment, so
                    // TourEventClickListener receives the fragment.
                    recyclerView.setAdapter(
                            new TourEventsRecyclerAdapter(getContext(), data, new TourEventClickListener(this)));
                });
        // Added to disposables so that onDestroy cancels the load if it is still pending.
        disposables.add(eventObservable);

        String description = stage.getBio();
        final TextView descriptionTextView = (TextView) descriptionLayout.findViewById(R.id.tour_detail_description_body);
        final FestButton readMore = (FestButton) descriptionLayout.findViewById(R.id.stage_detail_read_more);

        if (description != null && !description.isEmpty()) {
            // strip all tags except links
            String strippedDescription = description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");
            descriptionTextView.setText(Html.fromHtml(strippedDescription));
            // LinkMovementMethod makes the kept anchors clickable in the TextView.
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            final ViewTreeObserver observer = descriptionTextView.getViewTreeObserver();
            // The layout listener receives the unstripped description, while the view shows the
            // stripped version.
            observer.addOnGlobalLayoutListener(new DescriptionLayoutListener(this, descriptionTextView, description, readMore));
        } else {
            // A null or empty bio hides the whole description section; the read-more listener
            // below is attached either way.
            descriptionLayout.setVisibility(View.GONE);
        }

        readMore.setOnClickListener(new ReadMoreClickListener(this));
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);
        shareMenuItem = menu.findItem(R.id.menu_share);

        LayoutInflater layoutInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView img = (ImageView) layoutInflater.inflate(R.layout.menu_share, null);

        // Only with a header image does the menu get a white custom action view with its own click
        // listener; otherwise the default item is used and clicks go through
        // onOptionsItemSelected.
        if (hasHeaderImage()) {
            img.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            shareMenuItem.setActionView(img);
            shareMenuItem.getActionView().setOnClickListener(new StageDetailClickListener(this));
        }
    }

    /**
     * Logs a share analytics event with the stage category and name, then starts sharing the stage
     * model.
     */
    public final void onClickShare() {
        Bundle params;

        params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_stage));
        params.putString(getString(R.string.analytics_param_key_name), stage.getName());

        String eventName = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);

        Share share = new Share();
        share.shareModel(getContext(), stage);
    }

    /**
     * Replaces the action view and attaches a new click listener, since a freshly set view has
     * none; shareMenuItem must already be assigned.
     */
    public static void setShareActionView(TourStageDetailFragment fragment, ImageView imageView) {
        fragment.shareMenuItem.setActionView(imageView);
        fragment.shareMenuItem.getActionView().setOnClickListener(new StageDetailClickListener(fragment));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only while a header image is shown and the bar is expanded are both icons set to
     * nav_bar_text_color on pause; onResume puts them back to white.
     */
    @Override
    public void onPause() {
        super.onPause();

        // reset menu item color
        if (hasHeaderImage() && !toolbarCollapsed) {
            shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Screen tracking is done here because automatic tracking is turned off, so it is reported on
     * each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getActivity(),  getString(
                R.string.analytics_screen_stage_detail), stage.getName());

        if (hasHeaderImage()) {
            // when resuming collapsed toolbar, make icons the standard color
            if (toolbarCollapsed) {
                shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                // image must be visible, don't need to set toolbarCollapsed
                shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Disposing before the superclass call cancels the pending event load, so its subscriber does
     * not run against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
