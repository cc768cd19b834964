/*
 * Binds search result items to rows that show the item key and a rounded image. Tapping a row logs
 * an analytics event with a type label and the item key, then opens a detail screen chosen by the
 * item's type string. For events the artist is looked up through ModelCore, and the app mode
 * decides between the tour event screen and the artist event screen.
 */
package com.bridania.master.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchResultHolder> {

    /**
     * The list passed in is stored by reference, and getItemCount reads its size directly.
     */
    public List<SearchResultItem> mSearchResults;

    public SearchAdapter(List<SearchResultItem> searchResults) {
        mSearchResults = searchResults;
    }

    /**
     * Looks up the three row views once per inflated row so binding does not search the layout
     * again.
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView image;
        public TextView result;

        public SearchResultHolder(View view) {
            super(view);

            itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            image = (ImageView) view.findViewById(R.id.image);
            result = (TextView) view.findViewById(R.id.result);
        }
    }

    @NonNull
    @Override
    public SearchResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_result_item, parent, false);
        return new SearchResultHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultHolder holder, int position) {
        // Declared final so the click listener below captures this row's item.
        final SearchResultItem item = mSearchResults.get(position);
        holder.result.setText(item.getKey());

        // The placeholder drawable is shown until the item's image has loaded.
        ImageLoader.loadRoundedFitImageWithPlaceholder(
                holder.image.getContext(),
                item.getImage(),
                holder.image,
                R.drawable.list_view_default_ic,
                8);

        // The listener is replaced on each bind because holders are reused for other positions.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;

                // Only POI, NEWS, EVENT and ARTIST are handled; any other type string, such as
                // STAGE, PARKING or SAVED_PIN, reaches the empty default, so the tap does nothing
                // and logs nothing.
                switch (item.getType()) {
                    case SearchDatabaseHelper.POI_TYPE:
                        // POI taps use the analytics POI value as their type label, while the
                        // other branches reuse the tab title strings.
                        postAnalytics(view.getContext(), view.getContext().getString(R.string.analytics_param_value_poi), item.getKey());

                        intent = new Intent(view.getContext(), POIDetailActivity.class);
                        // The entity id goes to the detail screen under the poi_id extra; news
                        // below uses news_id.
                        intent.putExtra("poi_id", item.getEntityId());

                        view.getContext().startActivity(intent);

                        break;
                    case SearchDatabaseHelper.NEWS_TYPE:
                        postAnalytics(view.getContext(), view.getContext().getString(R.string.search_news_tab), item.getKey());

                        intent = new Intent(view.getContext(), NewsDetailActivity.class);
                        intent.putExtra("news_id", item.getEntityId());

                        view.getContext().startActivity(intent);

                        break;
                    case SearchDatabaseHelper.EVENT_TYPE:
                        // Any exception from the model lookup, the cast, reading the artist id or
                        // building the intent is printed and the tap opens nothing; the analytics
                        // event has already been sent by then.
                        try {
                            //get the artist from event
                            postAnalytics(view.getContext(), view.getContext().getString(R.string.search_event_tab), item.getKey());

                            ModelCore core = ModelCore.getCore();
                            // The EVENT model is requested by the item's entity id and cast to
                            // Event to read its artist id.
                            Event event = (Event) core.requestModel(Model.ModelType.EVENT, item.getEntityId());
                            long artistId = event.getArtistId();

                            GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
                            GlobalPreferences.AppMode currentAppMode = globalPrefs.getAppMode();

                            // FEST_TOUR mode opens TourEventDetailActivity; every other mode opens
                            // the artist screen, both with the artist id and the event id.
                            if (currentAppMode == GlobalPreferences.AppMode.FEST_TOUR) {
                                intent = TourEventDetailActivity.createEventIntent(view.getContext(), artistId, item.getEntityId());
                            } else {
                                intent = ArtistDetailActivity.createEventIntent(view.getContext(), artistId, item.getEntityId());
                            }

                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case SearchDatabaseHelper.ARTIST_TYPE:

                        postAnalytics(view.getContext(), view.getContext().getString(R.string.search_artist_tab), item.getKey());

                        // Artist rows need only the entity id, since it is the artist id itself.
                        intent = ArtistDetailActivity.createArtistIntent(view.getContext(), item.getEntityId());
                        view.getContext().startActivity(intent);

                        break;
                    default:
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSearchResults.size();
    }

    /**
     * Sends one search event whose parameters are the universal-search category, the given type
     * label and the item name.
     */
    private void postAnalytics(Context context, String type, String name) {
        Bundle params = new Bundle();

        params.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_universal_search));
        params.putString(context.getString(R.string.analytics_param_key_type), type);
        params.putString(context.getString(R.string.analytics_param_key_name), name);

        String eventName = context.getString(R.string.analytics_event_search);
        AnalyticsManagerVersion4.trackEvent(context, eventName, params);
    }
}
