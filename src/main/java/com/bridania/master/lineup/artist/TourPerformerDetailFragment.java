/*
 * Shows one artist, looked up by the id in the fragment arguments through ModelCore, in a
 * collapsing app bar layout. onViewCreated styles the toolbar and status bar in one of two ways,
 * depending on whether the artist has a big image. It also loads upcoming events on an IO thread,
 * binds at most five of them on the main thread, renders the bio and builds one row per social
 * link. When there is an image, an app bar offset listener swaps icon tint, title and toolbar
 * colour between the expanded and collapsed states and records the state in isCollapsed, which
 * onResume and onPause read to retint the same drawables. The share menu item is captured in
 * onCreateOptionsMenu and reused by setShareActionView; the disposables created in onViewCreated
 * are disposed in onDestroy.
 */
package com.bridania.master.lineup.artist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.tour.performer.EventSelectedCallback;
import com.bridania.master.lineup.stage.listeners.DescriptionLayoutListener;
import com.bridania.master.lineup.stage.listeners.ReadMoreClickListener;
import app.tour.performer.TourDividerItemDecoration;
import app.tour.performer.TourPerformerClickListener;
import app.tour.performer.ViewAllEventsClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screen for one tour performer: collapsing header with the artist image, upcoming dates,
 * bio and social links. The look of the toolbar, status bar and icons depends on whether the
 * artist has a big image. With likes enabled, the menu likes or unlikes the artist and shows the
 * like count.
 */
public class TourPerformerDetailFragment extends BaseFragment {

    /**
     * Argument key for the artist id; newInstance writes it and onViewCreated reads it back.
     */
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";

    /**
     * Only assigned when the artist has a big image; it is the drawable of the action view that
     * the offset listener installs, and the offset listener, onResume and onPause all retint it in
     * place.
     */
    public Drawable shareIconDrawable;
    public Drawable backArrowDrawable;
    public CompositeDisposable disposables;
    public MenuItem shareMenuItem;
    public Artist artist;
    public EventTypeFilteringManager filteringManager;
    /**
     * Bundle.getLong returns 0 for a missing key, so this value only appears when a caller passes
     * -1 explicitly or when the lookup in onViewCreated throws.
     */
    public final long NO_ID = -1;
    /**
     * Written by the app bar offset listener (true near or at full collapse, false after expanding
     * past a toolbar height) and read by onResume and onPause to choose the icon tint.
     */
    public boolean isCollapsed = false;

    /**
     * Packs the artist id, event type ids and filter type under the keys that onViewCreated reads;
     * the last two feed EventTypeFilteringManager, which decides which upcoming events are listed.
     */
    public static TourPerformerDetailFragment newInstance(long artistId, long[] eventTypeIds, String filterType) {
        TourPerformerDetailFragment fragment = new TourPerformerDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", filterType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Scales only the alpha channel and keeps RGB. Example: Color.WHITE with factor 0.5 gives
     * round(255 * 0.5) = 128, so argb(128, 255, 255, 255). The expand animation passes factors
     * from 0 to 1.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment machinery adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.tour_performer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Holds the upcoming-events subscription so that onDestroy can dispose it.
        disposables = new CompositeDisposable();
        setTitle("");
        setHasOptionsMenu(true);
        // The filter ids and type are read before the artist check, so filteringManager exists
        // even when the method returns early.
        long artistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        filteringManager = new EventTypeFilteringManager(eventTypeIds, filterType);

        // If the lookup fails, artistId becomes NO_ID but artist keeps its earlier value. Without
        // an artist, the rest of the view setup is skipped.
        if (artistId != NO_ID) {
            try {
                ModelCore core = ModelCore.getCore();
                artist = (Artist) core.requestModel(Model.ModelType.ARTIST, artistId);
            } catch (Exception e) {
                e.printStackTrace();
                artistId = NO_ID;
            }
        }
        // The layout stays inflated but unbound here; onCreateOptionsMenu, onResume and onPause
        // also test artist before touching it.
        if (artist == null) {
            return;
        }
        // Effectively final copy so the background callable, the subscriber and the view-all
        // listener can capture the id.
        final long fArtistId = artistId;

        // This action view is the one the offset listener installs on the share menu item when the
        // bar collapses or expands; onCreateOptionsMenu inflates a separate one for the initial
        // menu.
        LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView shareActionView = (ImageView) infalInflater.inflate(R.layout.menu_share, null);

        CollapsingToolbarLayout collapsingToolbar= (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);
        FrameLayout headerImageContainer = view.findViewById(R.id.header_image_container);
        ImageView artistImage = (ImageView) view.findViewById(R.id.performer_header_image);

        FestTextView artistName = (FestTextView) view.findViewById(R.id.performer_name);
        LinearLayout upcomingDatesLayout = view.findViewById(R.id.upcoming_dates_layout);
        LinearLayout descriptionLayout = view.findViewById(R.id.tour_detail_description);
        LinearLayout socialLayout = view.findViewById(R.id.tour_social_layout);

        // Making the profile toolbar the support action bar puts the up arrow and the menu items
        // from onCreateOptionsMenu on it.
        Toolbar profileToolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(profileToolbar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        // Image case: the status bar is made transparent so the header image shows behind it, and
        // both icons are tinted white over the image. The title is a single space with a
        // transparent expanded colour, so no name shows over the image until the offset listener
        // sets it at full collapse.
        if (hasArtistImage()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            backArrowDrawable = getResources().getDrawable(R.drawable.ic_action_arrow_back);
            backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            profileToolbar.setNavigationIcon(backArrowDrawable);

            shareIconDrawable = shareActionView.getDrawable();
            shareIconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            collapsingToolbar.setTitle(" ");
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
            collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
            // Both scrim colours are transparent, so the toolbar background and status bar colour
            // changes made by the listener and colorAnimator are what the user sees; the scrim
            // duration matches their 250 ms.
            collapsingToolbar.setScrimsShown(true, true);
            collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setScrimAnimationDuration(250);
            collapsingToolbar.setScrimVisibleHeightTrigger(0);

            ImageLoader.loadImageWithPlaceholder(getActivity(), artist.getBigImageUrl(), artistImage, R.drawable.profile_default_header_bg);
        } else {
            // No-image case: the header is hidden and the toolbar and both scrims use the solid
            // nav bar colour; no offset listener is added and colorAnimator stays null.
            headerImageContainer.setVisibility(View.GONE);
            profileToolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.nav_bar_background_color));
        }

        // Fades the toolbar background from the nav bar colour to transparent through
        // ArgbEvaluator. It is null without an image, but it is only used inside code that runs
        // when hasArtistImage is true.
        final ObjectAnimator colorAnimator = hasArtistImage() ? ObjectAnimator.ofObject(profileToolbar, "backgroundColor",
                new ArgbEvaluator(), getResources().getColor(R.color.nav_bar_background_color), Color.TRANSPARENT) : null;

        if (hasArtistImage()) {
            colorAnimator.setDuration(250);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Keeps the status bar in step with the toolbar by fading its alpha as the
                    // animation runs: fraction 0 gives alpha 255, 0.5 gives (int) 127.5 = 127, and
                    // 1 gives 0, fully transparent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int alpha = (int)(255 * (1 - animation.getAnimatedFraction()));
                        int color = ColorUtils.setAlphaComponent(getResources().getColor(R.color.nav_bar_background_color), alpha);
                        getActivity().getWindow().setStatusBarColor(color);
                    }
                }
            });
        }

        AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.app_bar_layout);

        if (hasArtistImage()) {
            // verticalOffset runs from 0 when expanded down to -totalScrollRange when fully
            // collapsed, so totalScrollRange + verticalOffset is the number of pixels left before
            // full collapse. titleShown keeps the listener's own collapsed or expanded state
            // between callbacks.
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean titleShown = false;
                int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    int toolbarHeight = profileToolbar.getHeight();
                    // The scroll range is cached on the first callback, with -1 meaning not read
                    // yet, and the back arrow is reset to white at the same time.
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                        backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Within 10 px of collapse, for example range 600 and offset -595 giving 5,
                    // the status bar turns solid and the icons take the nav text colour. Because
                    // titleShown only flips at exactly 0, this block can run on every callback in
                    // that band until the bar is fully collapsed.
                    if (!titleShown && (totalScrollRange + verticalOffset < 10)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.nav_bar_background_color));
                        }

                        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);

                        shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

                        profileToolbar.setNavigationIcon(backArrowDrawable);
                        // Reinstalls the action view so the share icon shows the new tint and
                        // keeps its click listener.
                        setShareActionView(TourPerformerDetailFragment.this, shareActionView);

                        isCollapsed = true;
                    }

                    // Only at full collapse, where the remainder is exactly 0, does the artist
                    // name appear and the toolbar turn solid. The state is left again only once
                    // more than a toolbar height is uncovered, so small scroll jitter does not
                    // flip it back and forth.
                    if (!titleShown && totalScrollRange + verticalOffset == 0) {
                        collapsingToolbar.setTitle(artist.getName());
                        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
                        profileToolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
                        titleShown = true;
                        isCollapsed = true;
                    } else if (titleShown && (totalScrollRange + verticalOffset > toolbarHeight)) {
                        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);
                        colorAnimator.start();
                        profileToolbar.setNavigationIcon(backArrowDrawable);
                        // Fades the icons back to white over 250 ms by feeding the animated value
                        // to adjustAlpha: at 0.5 the tint is white with alpha 128. On the first
                        // frame, where the factor is 0, the filters are cleared rather than
                        // applying a fully transparent tint.
                        ValueAnimator animator = ObjectAnimator.ofFloat(0, 1);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float factor = (float)animation.getAnimatedValue();
                                int newColor = adjustAlpha(Color.WHITE, factor);
                                shareIconDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                                backArrowDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                                if (factor == 0.0) {
                                    shareIconDrawable.setColorFilter(null);
                                    backArrowDrawable.setColorFilter(null);
                                }
                            }
                        });
                        animator.setDuration(250);
                        animator.start();

                        setShareActionView(TourPerformerDetailFragment.this, shareActionView);

                        titleShown = false;
                        isCollapsed = false;
                    }
                }
            });
        }

        artistName.setText(artist.getName());

        // All three views live inside the upcoming dates section, so they are looked up from that
        // layout.
        final RecyclerView recyclerView = (RecyclerView) upcomingDatesLayout.findViewById(R.id.upcoming_events_recycler_view);
        final TextView noPerfsMessage = upcomingDatesLayout.findViewById(R.id.no_upcoming_events);
        final FestButton loadMore = upcomingDatesLayout.findViewById(R.id.performer_detail_view_all);

        final Database db = DatabaseFactory.getAppDatabase();

        // Runs on the IO scheduler. It loads each future event through ModelCore and keeps those
        // that pass the event-type filter, or all of them when no filter is active. With track
        // schedule enabled it then also keeps only the ids that appear among the events of the
        // user's selected categories. Any exception is printed and the set is still returned, so
        // the subscriber always runs.
        Observable<EventsDataSet> upcomingEvents = Observable.fromCallable(() -> {
            final EventsDataSet set = new EventsDataSet();
            try {
                List<Long> futureEventIds = ModelQueries.getArtistFutureEvents(db, fArtistId);
                List<Long> filtered = new ArrayList<>();
                for (Long id : futureEventIds) {
                    Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
                    if (!filteringManager.isFiltering() || filteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                        filtered.add(id);
                    }
                }
                // filtered.get(i) is a Long, so remove(Object) removes by value, not by index.
                // Example: filtered [7, 9, 12] with categorized events [9] leaves [9].
                final List<Long> categorizedFutureEventIds = new ArrayList<>();
                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    categorizedFutureEventIds.addAll(filtered);
                    List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
                    for (int i = 0; i < filtered.size(); i++) {
                        if (!categorizedEvents.contains(filtered.get(i))) {
                            categorizedFutureEventIds.remove(filtered.get(i));
                        }
                    }
                } else {
                    categorizedFutureEventIds.addAll(filtered);
                }

                // Utils joins the surviving ids into one string for the query that builds the cell
                // data.
                set.eventCellData = ModelQueries.createEventCellDataFromEventIds(db, Utils.convertLongArrayListToString(categorizedFutureEventIds));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return set;
        });

        // Subscribes on IO and delivers the result on the main thread, where all the view binding
        // below happens; past events are also queried here, on the main thread.
        Disposable disposable = upcomingEvents.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(set -> {
                    // A null activity means the fragment was detached while loading, and getString
                    // and getContext below need it attached.
                    if (getActivity() == null) {
                        return;
                    }
                    // Past events get the same selected-category filter when track schedule is
                    // enabled but not the event-type filter; only whether any remain matters
                    // below.
                    List<Long> pastEventIds = ModelQueries.getArtistPastEvents(db, fArtistId);
                    if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                        List<Long> categorizedPastEventIds = new ArrayList<>(pastEventIds);
                        List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(db, Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
                        for (int i = 0; i < pastEventIds.size(); i++) {
                            if (!categorizedEvents.contains(pastEventIds.get(i))) {
                                categorizedPastEventIds.remove(pastEventIds.get(i));
                            }
                        }
                        pastEventIds = categorizedPastEventIds;
                    }

                    // Button cases traced: no upcoming and no past hides it; no upcoming with past
                    // shows "view past"; 1 to 5 upcoming with past shows "view all"; 1 to 5
                    // upcoming without past hides it; more than 5 upcoming always shows "view
                    // all".
                    boolean isPast = pastEventIds.size() > 0;
                    boolean isScheduled = set.eventCellData.size() > 0;
                    int numUpcomingEvents = set.eventCellData.size();

                    if (isScheduled) {
                        noPerfsMessage.setVisibility(View.GONE);
                    } else {
                        noPerfsMessage.setVisibility(View.VISIBLE);
                        if (isPast) {
                            loadMore.setVisibility(View.VISIBLE);
                            loadMore.setText(getString(R.string.view_past));
                        }
                    }

                    if (isScheduled && isPast) {
                        loadMore.setVisibility(View.VISIBLE);
                        loadMore.setText(getString(R.string.view_all));
                    }

                    if (!isPast && numUpcomingEvents <= 5) {
                        loadMore.setVisibility(View.GONE);
                    }

                    if (numUpcomingEvents > 5) {
                        loadMore.setVisibility(View.VISIBLE);
                        loadMore.setText(getString(R.string.view_all));
                        // Trims the list to the first five before the participants lookup and the
                        // adapter; subList is a view onto the original list.
                        set.eventCellData = set.eventCellData.subList(0, 5);
                    }

                    loadMore.setOnClickListener(new ViewAllEventsClickListener(this, fArtistId));

                    // Nested scrolling is off so the list scrolls with the surrounding page
                    // instead of on its own.
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setNestedScrollingEnabled(false);

                    DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
                    itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tour_divider));

                    recyclerView.addItemDecoration(new TourDividerItemDecoration(this, getContext(), DividerItemDecoration.VERTICAL));

                    // Participants are loaded per shown event, so at most five queries, on the
                    // main thread, and passed to the adapter through participantsMap.
                    if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
                        HashMap<Long, List<Artist>> map = new HashMap<>();
                        for (EventCellData cellData: set.eventCellData) {
                            List<Artist> participants = Event.LOADER.getParticipants(db, cellData.getEventId());
                            map.put(cellData.getEventId(), participants);
                        }

                        set.participantsMap = map;
                    }

                    recyclerView.setAdapter(new TourEventsRecyclerAdapter(getContext(), set, new EventSelectedCallback(this)));
                });

        // Disposing in onDestroy drops this subscriber if the load is still running.
        disposables.add(disposable);

        String artistBio = artist.getBio();
        final TextView descriptionBody = descriptionLayout.findViewById(R.id.tour_detail_description_body);
        final FestButton readMore = descriptionLayout.findViewById(R.id.performer_detail_read_more);

        if (artistBio != null && !artistBio.isEmpty()) {
            // Strip every HTML tag except anchors so links stay clickable
            descriptionBody.setText(Html.fromHtml(artistBio.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")));
            descriptionBody.setMovementMethod(LinkMovementMethod.getInstance());

            // The listener receives the raw bio and the read-more button and is called after each
            // layout pass of the body.
            descriptionBody.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new DescriptionLayoutListener(this, descriptionBody, artistBio, readMore));
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // Set even when the description section is hidden.
        readMore.setOnClickListener(new ReadMoreClickListener(this));

        // Local copy of the field, pointing to the same object, used for the social link checks
        // below.
        Artist artist = this.artist;
        boolean facebookLinkPresent = artist.hasFacebook();
        boolean instagramLinkPresent = artist.hasInstagram();
        boolean soundcloudLinkPresent = artist.hasSoundcloud();
        boolean twitterLinkPresent = artist.hasTwitter();
        boolean spotifyLinkPresent = artist.hasSpotify();
        boolean websiteLinkPresent = artist.hasWebsite();
        boolean youTubeLinkPresent = artist.hasVideo();
        boolean hasSocialMediaData = facebookLinkPresent || instagramLinkPresent || soundcloudLinkPresent ||
                twitterLinkPresent || spotifyLinkPresent || websiteLinkPresent || youTubeLinkPresent;

        if (hasSocialMediaData) {
            LinearLayout links = (LinearLayout) socialLayout.findViewById(R.id.social_links_layout);

            // The rows appear in the order of the blocks below (website, SoundCloud, Spotify,
            // Facebook, Instagram, Twitter, YouTube), not the order of the flags above. The last
            // argument selects the click behaviour in createSocialLinkView.
            List<LinearLayout> socialLinksList = new ArrayList<>();

            if (websiteLinkPresent) {
                LinearLayout websiteLinkLayout = createSocialLinkView(R.drawable.website_ic, getString(R.string.artist_detail_about_website),
                        artist.getWebsite(), 0);
                socialLinksList.add(websiteLinkLayout);
            }

            if (soundcloudLinkPresent) {
                LinearLayout soundcloudLinkLayout = createSocialLinkView(R.drawable.soundcloud_ic, getString(R.string.soundcloud),
                        artist.getSoundcloud(), 2);
                socialLinksList.add(soundcloudLinkLayout);
            }

            if (spotifyLinkPresent) {
                LinearLayout spotifyLinkLayout = createSocialLinkView(R.drawable.spotify_ic, getString(R.string.spotify),
                        artist.getSpotify(), 1);
                socialLinksList.add(spotifyLinkLayout);
            }

            if (facebookLinkPresent) {
                LinearLayout facebookLinkLayout = createSocialLinkView(R.drawable.facebook_ic, getString(R.string.facebook),
                        artist.getFacebook(), 0);
                socialLinksList.add(facebookLinkLayout);
            }

            if (instagramLinkPresent) {
                LinearLayout instagramLinkLayout = createSocialLinkView(R.drawable.instagram_ic, getString(R.string.instagram),
                        artist.getInstagram(), 0);
                socialLinksList.add(instagramLinkLayout);
            }

            if (twitterLinkPresent) {
                // The stored Twitter value is appended to the base URL and opened in the web view;
                // the YouTube value is appended to a watch URL and sent to an ACTION_VIEW intent
                // with type 3.
                LinearLayout twitterLinkLayout = createSocialLinkView(R.drawable.twitter_ic, getString(R.string.twitter),
                        "https://www.twitter.com/" + artist.getTwitter(), 0);
                socialLinksList.add(twitterLinkLayout);
            }

            if (youTubeLinkPresent) {
                LinearLayout youtubeLinkLayout = createSocialLinkView(R.drawable.youtube_ic, getString(R.string.watch_youtube),
                        "http://www.youtube.com/watch?v=" + artist.getVideo(), 3);
                socialLinksList.add(youtubeLinkLayout);
            }

            // A 1 dp divider goes between rows but not after the last: three rows give row,
            // divider, row, divider, row. With density 2.75 the height is 2.75, which the int cast
            // truncates to 2 px.
            for (int i = 0; i < socialLinksList.size(); i++) {
                links.addView(socialLinksList.get(i));

                float density = getResources().getDisplayMetrics().density;
                float dividerHeight = 1f * density;

                boolean shouldShowDivider = i < (socialLinksList.size() - 1);
                if (shouldShowDivider) {
                    View divider = new View(getContext());
                    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerHeight));
                    divider.setBackgroundColor(Color.parseColor("#eeeeee"));

                    links.addView(divider);
                }
            }
        } else {
            socialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Throws if artist is null. Callers outside onViewCreated check artist first.
     */
    public final boolean hasArtistImage() {
        // A null or empty URL both count as no image.
        return artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty();
    }

    /**
     * Depends on shareMenuItem, which onCreateOptionsMenu assigns; the new action view gets a
     * fresh click listener, because replacing the view drops the earlier one.
     */
    public static void setShareActionView(TourPerformerDetailFragment fragment, ImageView shareActionView) {
        fragment.shareMenuItem.setActionView(shareActionView);
        fragment.shareMenuItem.getActionView().setOnClickListener(new TourPerformerClickListener(fragment));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (artist == null) {
            return;
        }

        inflater.inflate(R.menu.share_menu, menu);

        shareMenuItem = menu.findItem(R.id.menu_share);

        LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView shareActionView = (ImageView) infalInflater.inflate(R.layout.menu_share, null);

        if (hasArtistImage()) {
            shareActionView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            shareMenuItem.setActionView(shareActionView);
            shareMenuItem.getActionView().setOnClickListener(new TourPerformerClickListener(this));
        }

        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            inflater.inflate(R.menu.like_menu, menu);
            // The like count fills the format argument of whichever of the two strings matches the
            // current liked state.
            menu.findItem(R.id.menu_like).setTitle(getString(new ArtistLike(artist.getId()).isLiked() ? R.string.menu_unlike : R.string.menu_like, artist.getLikes()));
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        }
        // The model's count and the stored like record are both toggled, then the menu is rebuilt
        // through onCreateOptionsMenu so the title shows the new state and count.
        if (item.getItemId() == R.id.menu_like) {
            artist.toggleLike();
            new ArtistLike(artist.getId()).toggleLike();
            getActivity().supportInvalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the share analytics event with the artist name, then hands the artist to Share; it is
     * reached from the menu item and through shareFromFragment.
     */
    public final void onClickShare() {
        Bundle eventBundle = new Bundle();

        eventBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        eventBundle.putString(getString(R.string.analytics_param_key_name), artist.getName());

        String eventName = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, eventBundle);

        Share share = new Share();
        share.shareModel(getContext(), artist);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (artist == null) {
            return;
        }

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), artist.getName());

        if (hasArtistImage()) {
            if (isCollapsed) {
                shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                shareIconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only in the expanded image state are the icons switched to the nav text colour on pause;
        // onResume turns them white again.
        if (artist != null && hasArtistImage() && !isCollapsed) {
            shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onDestroy() {
        // Disposes the upcoming-events subscription before the base class tears down.
        disposables.dispose();

        super.onDestroy();
    }

    // type: 0 opens the link in the web view, 1 Spotify, 2 SoundCloud, 3 YouTube
    public final LinearLayout createSocialLinkView(int resId, String name, final String link, final int type) {
        // Inflated with a null root and no attachment; the caller adds the row to the links
        // layout.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        LinearLayout shareContainer = (LinearLayout) layoutInflater.inflate(R.layout.social_link_item, null, false);

        FestImageView socialImage = (FestImageView) shareContainer.findViewById(R.id.social_icon);
        TextView socialText = (TextView) shareContainer.findViewById(R.id.social_text);

        socialImage.setImageResource(resId);
        socialText.setText(name);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click logs the socials analytics event with the row's label as the
                // platform, then opens the link according to type.
                Bundle eventBundle = new Bundle();

                eventBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
                eventBundle.putString(getString(R.string.analytics_param_key_name), artist.getName());
                eventBundle.putString(getString(R.string.analytics_param_key_platform), name);

                String eventName = getString(R.string.analytics_event_socials);
                AnalyticsManagerVersion4.trackEvent(v.getContext(), eventName, eventBundle);

                if (type == 0) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("webview_url", link);
                    startActivity(intent);
                } else if (type == 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                } else {
                    // Translates the row type to the player's type extra: 1 becomes 0, and 2 or
                    // any other value that is not 0 or 3 becomes 1.
                    int tmpType;
                    if (type == 1) {
                        tmpType = 0;
                    } else {
                        tmpType = 1;
                    }

                    Intent playerIntent = new Intent(getActivity(), AudioPlayerActivity.class);
                    Bundle extra = new Bundle();
                    extra.putInt("type", tmpType);
                    extra.putString("data", link);
                    playerIntent.putExtras(extra);
                    startActivity(playerIntent);
                }
            }
        };

        shareContainer.setOnClickListener(clickListener);

        return shareContainer;
    }

    /**
     * Static entry point so code holding only the fragment can trigger the same share flow as the
     * menu.
     */
    public static void shareFromFragment(TourPerformerDetailFragment fragment) {
        fragment.onClickShare();
    }
}
