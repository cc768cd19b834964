/*
 * Builds one discover tab's cards inside a scroll view made in code. It asks ModelCore for the
 * data set keyed Discover_ plus the category code, with this fragment as the loader. load runs the
 * query for the code, and onReady turns each model into a DiscoverItemView wired to this
 * fragment's tap and long-tap handlers. EventBus registration between onStart and onStop lets it
 * receive UpdateDiscoverItemEvent and mark the playing artist's card. Scroll changes reach the
 * host only when it implements Callback.
 */
package com.bridania.master.discover;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.view.DiscoverItemView;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One discover tab: the cards of the category named by the "category_code" argument (most
 * scheduled or featured events, featured, most liked or lineup artists, POIs of the discover
 * category, highest rated or featured vendors, featured news), at most the feed's discover result
 * count. A tap opens the card's screen; a long tap on an artist with SoundCloud asks the host to
 * play it (PlayEvent). The host is told how far the cards are scrolled.
 */
public class BaseDiscoverFragment extends Fragment implements DataSet.DataSetLoader, View.OnClickListener, View.OnLongClickListener {

    public static final String ARG_CATEGORY_CODE = "category_code";

    /**
     * Implemented by the host activity.
     */
    public interface Callback {
        void onScroll(int scrollY);
    }

    /**
     * Posted when a card asks for the SoundCloud tracks of soundCloudName to be played.
     */
    public static class PlayEvent {
        public final String soundCloudName;

        public PlayEvent(String soundCloudName) {
            this.soundCloudName = soundCloudName;
        }
    }

    public static class DiscoverDataSet implements DataSet {
        public final List<DiscoverModel> models = new ArrayList<>();
    }

    public String mCategoryCode;
    public ScrollView mScrollView;
    public LinearLayout mCardList;
    /**
     * Null when the host doesn't implement Callback; scroll reports are then dropped.
     */
    public Callback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry ARG_CATEGORY_CODE: without arguments this line throws, and a
        // null code makes the switch in load throw NullPointerException.
        mCategoryCode = getArguments().getString(ARG_CATEGORY_CODE);
        mScrollView = new ScrollView(getContext());
        mCardList = new LinearLayout(getContext());
        mCardList.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mCardList);
        // A view tree observer listener fires for scroll changes anywhere in the tree, and each
        // time it reports this scroll view's vertical offset.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mCallback != null) {
                    mCallback.onScroll(mScrollView.getScrollY());
                }
            }
        });
        // Requested after the views exist, because onReady fills mCardList. The key includes the
        // category code, so tabs with different codes ask for different keys.
        ModelCore.getCore().requestDataSet("Discover_" + mCategoryCode, this);
        return mScrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so card highlight updates are received just while the tab
        // is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public DataSet load() {
        AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
        // The limit is passed as text because the loaders and the FEATURED_NEWS query take it as a
        // string argument.
        String limit = String.valueOf(preferences.getDiscoverResultsCount());
        // With schedule tracking on, the event and artist queries are narrowed to the user's
        // chosen category ids, joined into one string by Utils. With it off, categories is null
        // and the unfiltered queries run. The POI, vendor and news cases ignore it.
        String categories = preferences.getTrackScheduleEnabled()
                ? Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()))
                : null;

        DiscoverDataSet dataSet = new DiscoverDataSet();
        // An unknown code matches no case and returns an empty data set, so the tab shows no
        // cards.
        switch (mCategoryCode) {
            case "MOST_SCHEDULED_EVENTS":
                dataSet.models.addAll(categories != null ? Event.LOADER.loadDiscoverMostScheduledCategorizedEvents(limit, categories)
                        : Event.LOADER.loadDiscoverMostScheduled(limit));
                break;
            case "FEATURED_EVENTS":
                dataSet.models.addAll(categories != null ? Event.LOADER.loadDiscoverFeaturedCategorizedEvents(limit, categories)
                        : Event.LOADER.loadDiscoverFeaturedEvents(limit));
                break;
            case "FEATURED_ARTISTS":
                dataSet.models.addAll(categories != null ? Artist.LOADER.loadDiscoverFeaturedArtistsCategorized(limit, categories)
                        : Artist.LOADER.loadDiscoverFeaturedArtists(limit));
                break;
            case "MOST_LIKED_ARTISTS":
                dataSet.models.addAll(categories != null ? Artist.LOADER.loadDiscoverMostLikedCategorized(limit, categories)
                        : Artist.LOADER.loadDiscoverMostLiked(limit));
                break;
            case "LINEUP":
                dataSet.models.addAll(categories != null ? Artist.LOADER.loadAllDiscoverArtistsCategorized(limit, categories)
                        : Artist.LOADER.loadAllDiscoverArtists(limit));
                break;
            case "POI_CATEGORIES":
                // Only this case passes the app's discover POI category id from preferences.
                dataSet.models.addAll(POI.LOADER.loadDiscoverPOICategories(limit, false, preferences.getDiscoverPOICategoryId()));
                break;
            case "HIGHEST_RATED_VENDORS":
                dataSet.models.addAll(POI.LOADER.loadDiscoverHighestRatedVendors(limit, true));
                break;
            case "FEATURED_POIS":
                dataSet.models.addAll(POI.LOADER.loadDiscoverFeaturedVendors(limit, false));
                break;
            case "FEATURED_NEWS":
                // Reads from the active app's database. The inner join leaves out news without a
                // FeaturedNews row, and the limit binds to the single ? parameter.
                Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT News.* FROM News INNER JOIN FeaturedNews"
                        + " ON FeaturedNews.NewsId = News.NewsId ORDER BY FeaturedNews.SortOrder ASC LIMIT ?", new String[]{limit});
                try {
                    while (cursor.moveToNext()) {
                        dataSet.models.add((News) News.LOADER.loadModel(cursor));
                    }
                } finally {
                    // Closed in finally, so an exception from loadModel doesn't leave the cursor
                    // open.
                    cursor.close();
                }
                break;
        }
        return dataSet;
    }

    @Override
    public DataSet reload(DataSet cached) {
        // Ignores the cached set and queries again, so a reload reflects the current preferences
        // and chosen categories.
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object args) {
    }

    /**
     * Ranked lists (most scheduled, most liked) number their cards.
     */
    @Override
    public void onReady(DataSet dataSet) {
        // The result can arrive after the view is destroyed; it is then dropped.
        if (getView() == null) {
            return;
        }
        boolean showRank = "MOST_SCHEDULED_EVENTS".equals(mCategoryCode) || "MOST_LIKED_ARTISTS".equals(mCategoryCode);
        // Clearing first makes a later onReady replace the cards instead of appending to them.
        mCardList.removeAllViews();
        List<DiscoverModel> models = ((DiscoverDataSet) dataSet).models;
        for (int i = 0; i < models.size(); i++) {
            // Ranks count from 1: the first model gets rank 1, shown only when showRank is true.
            DiscoverItemView card = DiscoverItemView.create(getContext(), models.get(i), i + 1, showRank);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            mCardList.addView(card);
        }
    }

    @Override
    public void onClick(View v) {
        // Every child of mCardList is a DiscoverItemView added by onReady, which makes this cast
        // and the one in onLongClick hold.
        DiscoverModel model = ((DiscoverItemView) v).getModel();
        Context context = v.getContext();
        Intent intent = null;
        if (model instanceof Artist) {
            intent = ArtistDetailActivity.createArtistIntent(context, ((Artist) model).getId());
        } else if (model instanceof Event) {
            Event event = (Event) model;
            // In FEST_TOUR mode an event opens the tour event screen; in other modes it opens
            // through the artist screen. Both get the event's artist id and event id.
            if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                intent = TourEventDetailActivity.createEventIntent(context, event.getArtistId(), event.getId());
            } else {
                intent = ArtistDetailActivity.createEventIntent(context, event.getArtistId(), event.getId());
            }
        } else if (model instanceof POI) {
            intent = new Intent(context, POIDetailActivity.class);
            // The POI screen takes the id under the poi_id extra.
            intent.putExtra("poi_id", ((POI) model).getId());
        } else if (model instanceof News) {
            intent = NewsDetailActivity.createIntent(context, ((News) model).getId(), PreferencesFactory.getGlobalPreferences().getActiveAppId());
        }
        // A model of any other type opens nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        DiscoverModel model = ((DiscoverItemView) v).getModel();
        // Returns true only when a play request was posted, which consumes the long tap. Otherwise
        // false lets the normal long-press handling go on.
        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()
                && model instanceof Artist && ((Artist) model).hasSoundcloud()) {
            EventBus.getDefault().post(new PlayEvent(((Artist) model).getSoundcloud()));
            return true;
        }
        return false;
    }

    /**
     * Marks the card of the artist whose tracks are playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DiscoverMultiActivityV3.UpdateDiscoverItemEvent event) {
        for (int i = 0; i < mCardList.getChildCount(); i++) {
            DiscoverItemView card = (DiscoverItemView) mCardList.getChildAt(i);
            // Example: when the event says the tracks of name X are playing, only artist cards
            // whose SoundCloud name equals X are selected. When isPlaying is false, every card is
            // cleared.
            card.setSelected(event.isPlaying && card.getModel() instanceof Artist
                    && event.soundCloudName.equals(((Artist) card.getModel()).getSoundcloud()));
        }
    }
}
