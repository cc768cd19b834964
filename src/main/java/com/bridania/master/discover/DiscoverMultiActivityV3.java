/*
 * Shows a tabbed discover screen and, when the active preferences enable it, controls an audio
 * player from the same screen. On every resume it builds the tabs again. Each enabled category
 * becomes a BaseDiscoverFragment page that carries a category code, ordered by an integer
 * resource. A BaseDiscoverFragment.PlayEvent arriving over EventBus makes the activity fetch that
 * name's tracks through SoundcloudApiClient and start an AudioBroadcastManager. The manager's
 * callbacks keep currentSoundCloudName and currentPlayingType up to date, show or hide the toolbar
 * radio icon, and post UpdateDiscoverItemEvent back over EventBus. EventBus registration is paired
 * with onStart/onStop, and the manager's receiver with onResume/onPause.
 */
package com.bridania.master.discover;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioBroadcastManager;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.Track;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.AspectRatioImageView;
import com.google.android.material.tabs.TabLayout;

import app.discover.pager.DiscoverPageChangeListener;
import app.common.bundle.builder.MessageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the fragment callback only to receive onScroll, which is left empty.
 */
public class DiscoverMultiActivityV3 extends BaseActivity implements BaseDiscoverFragment.Callback {

    /**
     * Horizontal scroller behind the tabs; onCreate consumes its touches, so its position can only
     * change from code.
     */
    public HorizontalScrollView tabBackgroundScroll;
    public ImageView tabBackgroundImage;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * The header container and header image are looked up in onResume, not onCreate, so they are
     * unset until the first resume.
     */
    public LinearLayout imageHeader;
    public AspectRatioImageView headerImage;
    public ImageView radioIcon;

    /**
     * Resolved in onResume from the discover_header style and applied to tab labels by
     * updateTabTypefaces.
     */
    public CustomTypeface unselectedTypeface, selectedTypeface;
    public Toolbar toolbar;
    public SimpleFragmentPagerAdapter pagerAdapter;
    /**
     * A new listener is created and added to the pager in every onResume.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Screen width in pixels, read once in onCreate and used as the base width of the header
     * image.
     */
    public int screenWidth;

    /**
     * Name whose tracks are playing or being fetched; the empty string means none, and
     * onMessageEvent compares incoming names against it.
     */
    public String currentSoundCloudName = "";
    /**
     * Player type reported by the manager callbacks, -1 when nothing is playing; sent as the
     * "type" extra to AudioPlayerActivity.
     */
    public int currentPlayingType = -1;

    /**
     * Intent with no extras; callers start the activity with it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, DiscoverMultiActivityV3.class);
    }

    /**
     * Only created when soundcloud discover is enabled and otherwise stays null, which onResume
     * and onPause check before using it.
     */
    public AudioBroadcastManager broadcastManager;

    /**
     * The adapter must be set before setupWithViewPager so the tab strip is built from the
     * adapter's pages.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        setContentView(R.layout.discover_tab_activity);

        // These lookups depend on setContentView having run first.
        tabBackgroundScroll = (HorizontalScrollView) findViewById(R.id.tab_background_scroll);
        tabBackgroundImage = (ImageView) findViewById(R.id.scrollable_tab_image);
        toolbar = (Toolbar) findViewById(R.id.discover_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.discover_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.discover_view_pager);
        radioIcon = (ImageView) findViewById(R.id.radio_toolbar_icon);

        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar that was just made the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // disable scrolling of the background image
        tabBackgroundScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot drag the background
                // image.
                return true;
            }
        });

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Keeps two pages on each side of the current one alive, so nearby tabs are not rebuilt
        // when swiping.
        viewPager.setOffscreenPageLimit(2);

        final ImageView imageView = (ImageView) findViewById(R.id.discover_logo);
        // Shows the festival_logo drawable until the logo URL from preferences loads.
        ImageLoader.loadImageWithPlaceholder(this, PreferencesFactory.getActiveAppPreferences().getHomescreenLogoImageUrl(), imageView, R.drawable.festival_logo);

        //Radio: Create manager and add on clicks

        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()) {
            // Opens the full player for the current name and type; the icon itself is only visible
            // while onPlaySelected(true) is in effect.
            radioIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field starts as "" rather than null, so this check passes even before
                    // anything has played.
                    if (currentSoundCloudName != null) {
                        Intent intent = new Intent(DiscoverMultiActivityV3.this, AudioPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", currentPlayingType);
                        bundle.putString("data", currentSoundCloudName);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }
            });
        } else {
            // With the feature off the icon is hidden here, and no manager is created below.
            radioIcon.setVisibility(View.GONE);
        }

        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()) {
            // The listener's callbacks are the only place outside onMessageEvent that change the
            // playback fields and the radio icon.
            broadcastManager = new AudioBroadcastManager(this, new AudioBroadcastManager.AudioBroadcastManagerListener() {
                @Override
                public void onInitializationCheck(boolean isInitialized, int type, String soundCloudName, ArrayList<Track> queue) {
                    // Answer to checkIfInitialized from onResume: a running player's name and type
                    // are adopted and a view update requested, which arrives through onUpdateView;
                    // otherwise the icon is hidden and an empty event tells listeners nothing is
                    // playing.
                    if (isInitialized) {
                        broadcastManager.showNotification();
                        currentSoundCloudName = soundCloudName;
                        currentPlayingType = type;
                        broadcastManager.requestUpdatePlayerView();
                    } else {
                        onPlaySelected(false);
                        EventBus.getDefault().post(new UpdateDiscoverItemEvent("", false));
                    }
                }

                @Override
                public void onInitialized() {
                    // Playback starts as soon as the manager reports initialization, so a
                    // successful track fetch in onMessageEvent leads straight to sound.
                    broadcastManager.play();
                    broadcastManager.showNotification();
                }

                @Override
                public void onUpdateCurrentPosition(int position) {

                }

                @Override
                public void onUpdateView(int trackPosition, String soundCloudName, int type, String trackTitle, String albumName, String artistName, long secondsInTrack, int id, boolean isPlaying) {
                    // Mirrors the player's state into the fields, the icon and an event, so
                    // listeners can mark which name is playing.
                    currentSoundCloudName = soundCloudName;
                    currentPlayingType = type;

                    onPlaySelected(isPlaying);
                    EventBus.getDefault().post(new UpdateDiscoverItemEvent(soundCloudName, isPlaying));
                }

                @Override
                public void onDestroyed() {
                    // Restores the same empty state the fields start with, so the next PlayEvent
                    // for any name triggers a new fetch.
                    currentSoundCloudName = "";
                    currentPlayingType = -1;
                    onPlaySelected(false);
                    EventBus.getDefault().post(new UpdateDiscoverItemEvent("", false));
                }

                @Override
                public void onResetComplete() {

                }

                @Override
                public void onPermissionError(String s) {

                }

                @Override
                public void onLoginError() {

                }
            });
        }
    }

    /**
     * Delivered on the main thread, so the fields and the radio icon are updated from that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseDiscoverFragment.PlayEvent event) {
        // A different name resets the player and fetches tracks; the same name only resumes
        // playback through play().
        if (!currentSoundCloudName.equals(event.soundCloudName)) {
            currentSoundCloudName = event.soundCloudName;
            broadcastManager.resetPlayer();
            // Captured so the async callbacks can tell whether their request is still the current
            // one when the response arrives.
            final String requestedName = currentSoundCloudName;

            SoundcloudApiClient.getUserTracks(getApplicationContext(), currentSoundCloudName
                    , new SoundcloudApiClient.OnSoundcloudListener() {
                        @Override
                        public void onFinished(ArrayList<Track> tracks) {
                            // An empty result leaves the player reset and uninitialized, while
                            // currentSoundCloudName keeps the requested name.
                            if (tracks.size() == 0) {
                                return;
                            }
                            // Tracks for a name that is no longer current are ignored, so a later
                            // PlayEvent decides which artist the player is initialized with.
                            if (!requestedName.equals(currentSoundCloudName)) {
                                return;
                            }
                            // Starts the player with the requested name and the fetched tracks;
                            // its onInitialized callback then calls play.
                            broadcastManager.initializePlayer(false, 1, requestedName, tracks);
                        }

                        @Override
                        public void onError() {
                            // Clearing the name only if it is still current lets a repeated
                            // PlayEvent fetch again: after "a" fails the field is "", so the next
                            // "a" differs and goes down the fetch path.
                            if (requestedName.equals(currentSoundCloudName)) {
                                currentSoundCloudName = "";
                            }
                        }
                    });
        } else {
            // The name already matches, so this assignment leaves the value unchanged before
            // playback resumes.
            currentSoundCloudName = event.soundCloudName;
            broadcastManager.play();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents delivered to this running activity are passed to both Utils handlers, this
        // activity as context.
        super.onNewIntent(intent);
        Utils.handleNotification(intent, this);
        Utils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so broadcasts are only handled while this
        // activity is in the foreground.
        if (broadcastManager != null) {
            broadcastManager.unRegisterReceiver();
        }
    }

    /**
     * The radio icon is visible only while something plays; this also overrides the GONE set in
     * onCreate when the feature is enabled.
     */
    public void onPlaySelected(boolean isPlaying) {
        if (isPlaying) {
            radioIcon.setVisibility(View.VISIBLE);
        } else {
            radioIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The tab list, adapter and typefaces are rebuilt on every resume, so preference changes
        // take effect without recreating the activity.
        super.onResume();

        List<SimpleFragmentPagerAdapter.FragmentParams> fragmentParams = new ArrayList<SimpleFragmentPagerAdapter.FragmentParams>();

        final AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
        // Keyed by sort-order integer, so two categories whose resources share a value collide and
        // the later put wins, leaving one tab for both.
        HashMap<Integer, SimpleFragmentPagerAdapter.FragmentParams> paramsMap = new HashMap<Integer, SimpleFragmentPagerAdapter.FragmentParams>();

        // Every category block below follows this pattern: if its flag is set, the title string is
        // used as both titles and the category code goes into the bundle under "category_code".
        if (preferences.isDiscoverMostScheduledEnabled()) {
            String title = getString(R.string.discover_most_scheduled);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "MOST_SCHEDULED_EVENTS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_most_scheduled)
                    , new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverFeaturedEventsEnabled()) {
            String title = getString(R.string.discover_featured);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "FEATURED_EVENTS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_events),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverFeaturedArtistsEnabled()) {
            String title = getString(R.string.discover_featured_artists);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "FEATURED_ARTISTS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_artists),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverPOICategoriesEnabled()) {
            String title = getString(R.string.discover_poi_categories);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "POI_CATEGORIES");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_poi_categories),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverMostLikedEnabled()) {
            String title = getString(R.string.discover_most_liked);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "MOST_LIKED_ARTISTS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_most_liked),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverHighestRatedVendorsEnabled()) {
            String title = getString(R.string.discover_highest_rated_vendors);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "HIGHEST_RATED_VENDORS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_highest_rated_vendors),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverLineupEnabled()) {
            String title = getString(R.string.discover_lineup);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "LINEUP");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_lineup),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverFeaturedPOIsEnabled()) {
            String title = getString(R.string.discover_featured_vendors);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "FEATURED_POIS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_pois),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        if (preferences.isDiscoverFeaturedNewsEnabled()) {
            String title = getString(R.string.discover_featured_news);
            Bundle args = MessageBuilder.buildBundle(
                    "category_code"
                    , "FEATURED_NEWS");
            paramsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_news),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            BaseDiscoverFragment.class
                            , title
                            , title
                            , args));
        }

        // The TreeMap orders the pages by ascending key; keys 3, 1, 2 give pages in order 1, 2, 3,
        // whatever order they were added in.
        for (SimpleFragmentPagerAdapter.FragmentParams params : new TreeMap<>(paramsMap).values()) {
            fragmentParams.add(params);
        }

        // if there is only one fragment, fill the tab strip
        if (fragmentParams.size() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // A new adapter replaces the previous one on each resume, and the tabs are rebuilt from
        // it.
        pagerAdapter = new SimpleFragmentPagerAdapter(this, fragmentParams);
        setPagerAdapter(pagerAdapter);

        imageHeader = (LinearLayout) findViewById(R.id.discover_image_header);
        headerImage = (AspectRatioImageView) findViewById(R.id.discover_image);
        // Copies the current params so only the width changes; the new width is the screen width
        // plus 80 pixels per page after the first.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
        params.width = screenWidth;

        // For example, a 1080-pixel screen with 4 pages gives 1080 + 3 * 80 = 1320.
        if (pagerAdapter.getCount() > 1) {
            params.width += ((pagerAdapter.getCount() - 1) * (80));
        }

        headerImage.setLayoutParams(params);

        pageChangeListener = new DiscoverPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Reads the tab typeface codes from the discover_header style; each stays 1 when its
        // attribute is missing.
        TypedArray typedArray = obtainStyledAttributes(R.style.discover_header, R.styleable.DiscoverTabStrip);

        int selected = 1, unselected = 1;
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            // The selected typeface is read only when the unselected one is present in the style;
            // otherwise both keep the default 1.
            if (attr == R.styleable.DiscoverTabStrip_typeface) {
                unselected = typedArray.getInt(attr, 1);
                selected = typedArray.getInt(R.styleable.DiscoverTabStrip_typeface_selected, 1);
            }
        }

        unselectedTypeface = CustomTypeface.getTypeface(unselected);
        selectedTypeface = CustomTypeface.getTypeface(selected);
        // Recycled after use, because the array must not be touched once it is recycled.
        typedArray.recycle();

        // Styles the labels with the first tab selected, matching the page the new adapter starts
        // on.
        updateTabTypefaces(0);

        // Registration comes before the check, so the manager's answer can reach
        // onInitializationCheck.
        if (broadcastManager != null) {
            broadcastManager.registerReceiver();
            broadcastManager.checkIfInitialized();
        }

        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_discover));
    }

    public final void updateTabTypefaces(int currentPos) {
        // The tab strip is the TabLayout's first child, and each of its children is one tab view.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {

                    ((TextView) tabViewChild).setTypeface(unselectedTypeface.obtain(this));
                    if (getResources().getBoolean(R.bool.remove_tab_text_font_padding)) {
                        ((TextView) tabViewChild).setIncludeFontPadding(false);
                    }
                    // Only the tab whose index equals currentPos gets the selected typeface; with
                    // currentPos 2, the third tab is bold-styled and the rest unselected.
                    if (j == currentPos) {
                        ((TextView) tabViewChild).setTypeface(selectedTypeface.obtain(vgTab.getContext()));
                    } else {
                        ((TextView) tabViewChild).setTypeface(unselectedTypeface.obtain(vgTab.getContext()));
                    }

                    ((TextView) tabViewChild).setAllCaps(getResources().getBoolean(R.bool.discover_tab_text_all_caps));
                    // Horizontal padding comes from an integer resource, and vertical padding is
                    // set to zero.
                    int padding = getResources().getInteger(R.integer.discover_tab_text_padding);
                    tabViewChild.setPadding(padding, 0, padding, 0);
                }
            }
        }
    }

    /**
     * Required by BaseDiscoverFragment.Callback; scroll positions from the fragments are ignored.
     */
    @Override
    public void onScroll(int scrollY) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so PlayEvents are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Posted whenever playback state changes; an empty name with isPlaying false means nothing is
     * playing.
     */
    public static class UpdateDiscoverItemEvent {
        public String soundCloudName;
        public boolean isPlaying;

        public UpdateDiscoverItemEvent(String soundCloudName, boolean isPlaying) {
            this.soundCloudName = soundCloudName;
            this.isPlaying = isPlaying;
        }
    }
}
