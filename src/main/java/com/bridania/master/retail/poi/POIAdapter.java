/*
 * Binds a list of POI objects to list rows in one of two layouts, chosen by the POIListType given
 * at construction. In the poi_list layout each row shows its name, image, location, favorite
 * toggle, rating, review count, price range and subtypes. In the poi_explore layout each row shows
 * a scan button and opens the POI detail screen when tapped. getView reuses recycled rows, so
 * every optional part of a row is set to VISIBLE or GONE on each call. That keeps a reused row
 * from keeping the state of the POI it showed before. Favorite taps change the POI object directly
 * and then tell the optional AddToFavoritesListener.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class POIAdapter extends LifeCycleAdapter {

    public static final String TAG = POIAdapter.class.getSimpleName();

    public static final int EXPLORE_COMPLETE_TAG = -7;

    public Context context;
    public final LayoutInflater inflater;
    /**
     * The caller's list is kept by reference and not copied; setData swaps it, and the caller must
     * call notifyDataSetChanged afterwards.
     */
    public List<POI> pois;
    public POIListType listType;
    public AddToFavoritesListener mAddToFavoritesListener;
    /**
     * When true, names are prefixed with their 1-based position, so position 0 shows as "1. Name".
     */
    public boolean numbered;

    /**
     * Chains to the four-argument constructor with no favorites listener, then sets the numbering
     * flag.
     */
    public POIAdapter(Context c, List<POI> pois, String poiCategoryName, POIListType listType, boolean numbered) {
        this(c, pois, listType, null);
        this.numbered = numbered;
    }

    public POIAdapter(Context c, List<POI> pois, POIListType listType, AddToFavoritesListener listener) {
        inflater = LayoutInflater.from(c);
        this.pois = pois;
        context = c;
        this.listType = listType;
        mAddToFavoritesListener = listener;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public POI getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are POI ids, which is what the hosting fragment's onListItemClick passes on as
        // "poi_id".
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The layout is inflated only for a fresh row. A recycled row already has the layout for
        // this adapter's fixed listType.
        if (convertView == null) {
            if (listType == POIListType.poi_list) {
                convertView = inflater.inflate(R.layout.poi_list_item, null);
            } else {
                convertView = inflater.inflate(R.layout.poi_explore_list_item, null);
            }
        }

        final POI poi = getItem(position);

        ImageView image = (ImageView) convertView.findViewById(R.id.poi_list_item_image);
        final ImageView favButton = (ImageView) convertView.findViewById(R.id.poi_favorite_add_button);
        TextView name = (TextView) convertView.findViewById(R.id.poi_list_item_name);
        TextView location = (TextView) convertView.findViewById(R.id.poi_list_item_location);
        LinearLayout locationHolder = (LinearLayout) convertView.findViewById(R.id.poi_list_item_location_holder);
        String poiName = poi.getName();

        if (numbered) {
            poiName = (position + 1) + ". " + poiName;
        }

        name.setText(poiName);

        ImageLoader.loadImageWithPlaceholder(image.getContext(), poi.getListViewImageUrl(), image, R.drawable.list_view_default_ic);

        // A null or empty location hides the whole location holder, so a recycled row does not
        // show the previous POI's location.
        String loc = getItem(position).getLocation();
        if (loc == null || loc.equals("")) {
            if (locationHolder != null) {
                locationHolder.setVisibility(View.GONE);
            }
        } else {
            if (location != null) {
                location.setText(loc);
                locationHolder.setVisibility(View.VISIBLE);
            }
        }


        //We will only show subtypes in the poi list fragment, otherwise, it is the scavenger hunt poi list.
        if(listType == POIListType.poi_list) {
            // The favorite button is shown only when global preferences enable POI favoriting. Its
            // icon and tint show the POI's current favorited state.
            if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
                favButton.setVisibility(View.VISIBLE);
                if (poi.isFavorited())
                    tintBackground(favButton, R.drawable.event_detail_check_ic, R.color.rating_star_unselected_no_tint);
                else
                    tintBackground(favButton, R.drawable.event_detail_plus_ic, R.color.main_fest_color);

                favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The context is taken from the clicked view because the analytics call
                        // and the string lookups need it when the click happens.
                        final Context context = v.getContext();

                        // Toggling checks the current flag and then does the opposite. It logs an
                        // unfavorite or favorite event with the POI category and name, swaps the
                        // icon, and flips the flag on the shared POI object.
                        if (poi.isFavorited()) {
                            Bundle extras = new Bundle();
                            extras.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_poi));
                            extras.putString(context.getString(R.string.analytics_param_key_name), poi.getName());
                            AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_unfavorite), extras);
                            tintBackground(favButton, R.drawable.event_detail_plus_ic, R.color.main_fest_color);
                            poi.setIsFavorited(false);
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_poi));
                            extras.putString(context.getString(R.string.analytics_param_key_name), poi.getName());
                            AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_favorite), extras);
                            tintBackground(favButton, R.drawable.event_detail_check_ic, R.color.rating_star_unselected_no_tint);
                            poi.setIsFavorited(true);
                        }

                        // The listener is optional; the fragment uses it to broadcast the change
                        // to other screens.
                        if (mAddToFavoritesListener != null) {
                            mAddToFavoritesListener.onFavoritesChanged();
                        }
                    }
                });
            }

            final RatingHolder holder = (RatingHolder) convertView.findViewById(R.id.list_rating);
            final TextView reviews = (TextView) convertView.findViewById(R.id.list_item_reviews);

            MapPinTypes mpt = null;
            try {
                // If the pin-type lookup throws, the exception is swallowed and mpt stays null, so
                // the rating and review count are hidden.
                mpt = (MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, poi.getMapPinTypeId());
            } catch (Exception e) {
            }

            // A rating is hidden with GONE for non-reviewable POIs and shown again with VISIBLE
            // for reviewable ones, so a recycled row reflects the POI it currently shows.
            if (mpt != null && mpt.isReviewable()) {
                holder.setVisibility(View.VISIBLE);
                reviews.setVisibility(View.VISIBLE);
                // The average is rounded to whole stars: 3.5 rounds to 4, 3.4 to 3. Math.round
                // returns a long, so it is cast to int.
                holder.setRating((int) Math.round(poi.getAverageRating()));
                final int numReviews = poi.getReviewCount();
                String reviewLabel;
                // Only a count of exactly 1 uses the singular label. Counts of 0 and of 2 or more
                // use the plural, so 0 shows "0" plus the plural label.
                if (numReviews <= 1 && numReviews != 0) {
                    reviewLabel = context.getString(R.string.review_label);
                } else {
                    reviewLabel = context.getString(R.string.reviews_label);
                }
                reviews.setText(poi.getReviewCount() + " " + reviewLabel);
            } else {
                holder.setVisibility(View.GONE);
                reviews.setVisibility(View.GONE);
            }

            // The price holder is shown only when a non-empty price range exists; otherwise it is
            // hidden so a recycled row does not keep an old price.
            if(!TextUtils.isEmpty(poi.getPriceRange())){
                TextView priceRange = (TextView) convertView.findViewById(R.id.poi_list_item_price);
                priceRange.setText(poi.getPriceRange());

                convertView.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.poi_list_item_price_holder).setVisibility(View.GONE);
            }

            TextView subTypes =(TextView)convertView.findViewById(R.id.poi_list_item_sub_types);
            String subTypesStr = poi.getSubTypeListString();
            // Subtypes need both a non-empty string and the app preference that allows showing
            // them.
            if(!TextUtils.isEmpty(subTypesStr) && PreferencesFactory.getActiveAppPreferences().shouldShowPoiDetailSubtypes()){
                subTypes.setText(subTypesStr);
                subTypes.setVisibility(View.VISIBLE);
            } else {
                subTypes.setVisibility(View.GONE);
            }
        } else {
            final Button scan = (Button) convertView.findViewById(R.id.explore_scan_button);
            // The POI id is stored on the button as its tag so the button identifies its POI.
            scan.setTag(poi.getId());

            // Whether the POI is verified in the explore preferences decides the button's text,
            // text color and background: the complete look or the scan look.
            if (PreferencesFactory.getActivePoiExplorePreferences().getIsPOIVerified(poi.getId())) {
                scan.setText(R.string.scavenger_complete);
                scan.setTextColor(Color.parseColor("#bbbbbb"));
                scan.setBackgroundResource(R.drawable.rectangle_bg_gray);
            } else {
                scan.setText(R.string.scavenger_scan);
                scan.setTextColor(Color.parseColor("#ffffff"));
                scan.setBackgroundResource(R.drawable.fest_shape_selector);
            }
            // In explore lists the entire row opens the detail screen, sending the POI id under
            // "poi_id".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, LaunchManager.getPOIDetailClass(v.getContext()));
                    intent.putExtra("poi_id", poi.getId());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public void setData(List<POI> data) {
        this.pois = data;
    }

    /**
     * Loads the drawable from the application's resources and tints it with the given color.
     * mutate() keeps the tint from spreading to other users of the same drawable resource, and the
     * result is set as the view's background.
     */
    public final void tintBackground(ImageView v, int imageId, int colorId) {
        Drawable mDrawable = ContextHelper.getApplicationContext().getResources().getDrawable(imageId);
        DrawableCompat.setTint(mDrawable.mutate(), ContextHelper.getApplicationContext().getResources().getColor(colorId));
        v.setBackgroundDrawable(mDrawable);
    }

    /**
     * Called after each favorite toggle, once the POI's flag has already been updated.
     */
    public interface AddToFavoritesListener {
        void onFavoritesChanged();
    }

    /**
     * Picks the row layout and which branch of getView fills it.
     */
    public enum POIListType {
        poi_list,
        poi_explore
    }
}
