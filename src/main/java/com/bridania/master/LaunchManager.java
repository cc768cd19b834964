/*
 * Maps app settings and keys to the screen classes of this build, so other parts can open tabs,
 * menus, onboarding steps and deep links without naming classes. Each decision reads the
 * preferences at call time: the global preferences choose between tour and festival screens, and
 * the active app's preferences decide which optional menu entries and onboarding steps appear.
 * Lists are rebuilt on every call, so callers always get a fresh, mutable list that reflects the
 * current settings.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.form.FormFragment;
import com.bridania.master.permissions.AgeGateLandingFragment;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.push.PushTagSelectionActivity;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.trivia.TriviaFragment;
import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.search.SearchActivity;
import com.bridania.master.map.maplist.MapListFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POITabActivity;
import com.bridania.master.livereservations.LiveReservationsActivity;
import com.bridania.master.livestory.LiveStoryActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.instagram.InstagramNewsWebFragment;
import com.bridania.master.social.instagram.InstagramSocialWebFragment;

import com.fenverio.aspen.fish.FishOnboardingFragment;
import com.fenverio.aspen.fish.FishTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the screen classes of this build: the main screen's tabs, the menu, the onboarding steps
 * and the screens other parts open without knowing the class.
 */
public class LaunchManager {

    /**
     * The fragment a tab of the tab-activity file shows, by its "Screen" key; null for a key this
     * build has no screen for.
     */
    public static Class<? extends Fragment> getTabFragmentClass(String screen) {
        // screen must not be null, since a switch on a null String throws NullPointerException;
        // keys match exactly, so letter case counts.
        switch (screen) {
            case "lineup":
                // For example, "lineup" gives TourLineupFragment in FEST_TOUR mode and
                // LineupFragment in any other mode.
                return isTour() ? TourLineupFragment.class : LineupFragment.class;
            case "when":
                return isTour() ? TourWhenFragment.class : WhenFragment.class;
            case "whatshot":
                return WhatsHotFragment.class;
            case "eventtypes":
                return EventTypesFragment.class;
            case "myschedule":
                return MyScheduleFragment.class;
            case "maps":
                return MapListFragment.class;
            case "instagram_news":
                return InstagramNewsWebFragment.class;
            case "instagram_social":
                return InstagramSocialWebFragment.class;
            default:
                // Any unknown key, such as a misspelled screen name, gives null, which the caller
                // must check.
                return null;
        }
    }

    /**
     * A tour app (AppMode FEST_TOUR) shows its lineup as the performer grid and its schedule as
     * the tour list.
     */
    public static boolean isTour() {
        // Reads the mode on every call, so a changed setting switches screens from the next lookup
        // on.
        return PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR;
    }

    /**
     * The menu of the app: the drawer in the slide-in menu mode, the main screen's options menu
     * otherwise.
     */
    public static List<BaseActivity.DrawerEntry> getMenuEntries(Context context) {
        // Entries appear in this fixed order; optional ones are left out rather than left as gaps.
        List<BaseActivity.DrawerEntry> entries = new ArrayList<>();
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.discover_title), DiscoverMultiActivityV3.class));
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.search_title), SearchActivity.class));
        // Schedule sharing appears only when the global preference enables it.
        if (PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled()) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.my_schedule_sharing_title), MyScheduleSharingFriendActivity.class));
        }
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.quiz_title), TriviaActivity.class));
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.camera_title), CameraActivity.class));
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.photo_bingo_title), PhotoBingoActivity.class));
        // The form entry follows the same signup flag that adds the form to onboarding.
        if (PreferencesFactory.getActiveAppPreferences().hasSignupFormEnabled()) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.form_title), FormActivity.class));
        }
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.places_title), POITabActivity.class));
        // Radio is offered only when a stream url is set; TextUtils.isEmpty hides it for a null
        // url too.
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl())) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.radio_title), RadioActivity.class));
        }
        // Fan scan adds the register-to-win tab screen.
        if (PreferencesFactory.getActiveAppPreferences().hasFanScanEnabled()) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.register_to_win_title), FishTabActivity.class));
        }
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.news_title), NewsAndSocialTabActivity.class));
        // Live story and live reservations each need their own url to be set.
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getLiveStoryUrl())) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.livestory_title), LiveStoryActivity.class));
        }
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getLiveReservationsUrl())) {
            entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.live_reservations_title), LiveReservationsActivity.class));
        }
        // Settings always comes last; with every option off the list holds eight entries:
        // discover, search, quiz, camera, photo bingo, places, news and settings.
        entries.add(new BaseActivity.DrawerEntry(context.getString(R.string.settings_title), SettingsActivity.class));
        return entries;
    }

    /**
     * The detail screen of a POI, opened with the long extra "poi_id".
     */
    public static Class<?> getPOIDetailClass(Context context) {
        // Always POIDetailActivity, whatever the context.
        return POIDetailActivity.class;
    }

    /**
     * The screen where the user picks the push notification topics (extra "on_site_mode").
     */
    public static Class<?> getPushTagSelectionActivityClass(Context context) {
        return PushTagSelectionActivity.class;
    }

    /**
     * The fragment TriviaActivity shows.
     */
    public static Class<? extends Fragment> getTriviaFragmentClass() {
        return TriviaFragment.class;
    }

    /**
     * The onboarding steps the settings ask for, in order.
     */
    public static List<Class<? extends Fragment>> getOnboardingSteps(Context context) {
        // The order is age gate, signup form, fan scan, push tags; with every flag off the list is
        // empty and onboarding has no steps.
        List<Class<? extends Fragment>> steps = new ArrayList<>();
        if (PreferencesFactory.getActiveAppPreferences().hasAgeGateEnabled()) {
            steps.add(AgeGateLandingFragment.class);
        }
        if (PreferencesFactory.getActiveAppPreferences().hasSignupFormEnabled()) {
            steps.add(FormFragment.class);
        }
        if (PreferencesFactory.getActiveAppPreferences().hasFanScanEnabled()) {
            steps.add(FishOnboardingFragment.class);
        }
        if (PreferencesFactory.getActiveAppPreferences().hasPushTagsEnabled()) {
            steps.add(PushTagSelectionFragment.class);
        }
        return steps;
    }

    /**
     * The screen of the model a deep link names, or null when this build has none for it.
     */
    public static Intent getDeepLinkIntent(Context context, DeepLink deepLink, long id) {
        // Chosen by the link's model name; id is passed on as that model's id.
        switch (deepLink.getModel()) {
            case "mappin":
                // Goes through getPOIDetailClass so deep links open the same POI screen as other
                // callers.
                return new Intent(context, getPOIDetailClass(context)).putExtra("poi_id", id);
            case "artist":
                return ArtistDetailActivity.createArtistIntent(context, id);
            case "stage":
                return new Intent(context, StageActivity.class).putExtra(StageActivity.EXTRA_STAGE_ID, id);
            case "event":
                // The event screen needs its artist, so the artist id is first looked up in the
                // app database, on the calling thread.
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), id);
                // Tour apps open the tour event screen; others open the event inside the artist
                // detail screen.
                return isTour() ? TourEventDetailActivity.createEventIntent(context, artistId, id)
                        : ArtistDetailActivity.createEventIntent(context, artistId, id);
            default:
                // A model this build does not route gives null, which the caller must check.
                return null;
        }
    }
}
