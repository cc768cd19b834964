/*
 * onCreate loads the POI model through ModelCore and closes the screen if that fails. The pin type
 * decides reviewable, which controls both the rating row and whether menu rows offer a review
 * button. Fixed views are filled once, with setOptionalText hiding the empty ones. Menu and review
 * rows are added to plain containers with fill instead of list views. For reviews, downloadReviews
 * runs a ReviewFetcher. When it finishes, the POI is read again for its new totals and the VENDOR
 * data set is requested, so ModelCore calls load and then onReady to rebuild the list.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ReviewsAdapter;
import com.bridania.master.profile.ReviewsDataSet;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.ReviewFetcher;
import com.bridania.master.retail.menuitem.MenuItemAdapter;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;

/**
 * The detail screen of one POI, given by the long extra "poi_id": its picture, name, place, price,
 * subtypes and description, the favourite toggle, the vendor's menu and, for reviewable pin
 * types, the rating and the reviews, which are downloaded again each time the screen opens or a
 * review is sent.
 */
public class POIDetailActivity extends BaseActivity implements DataSet.DataSetLoader, ReviewDialogFragment.Callback {

    public static final String EXTRA_POI_ID = "poi_id";

    /**
     * Comes from the intent, and is -1 when the extra is missing.
     */
    public long poiId;
    /**
     * Replaced after every review download so the rating shows the new totals. The favourite
     * button changes this same object.
     */
    public POI poi;
    public boolean reviewable;

    public RatingHolder ratingHolder;
    public TextView reviewCount;
    public Button favoriteButton;
    public ViewGroup menuContainer;
    public ViewGroup reviewsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_detail_activity);

        poiId = getIntent().getLongExtra(EXTRA_POI_ID, -1);
        try {
            poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId, false);
        } catch (Exception e) {
            // No such POI: there is nothing to show.
            e.printStackTrace();
            finish();
            return;
        }
        try {
            // A pin type that cannot be loaded counts as not reviewable; this hides the rating and
            // review parts instead of closing the screen.
            reviewable = ((MapPinTypes) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_TYPE, poi.getMapPinTypeId())).isReviewable();
        } catch (Exception e) {
            reviewable = false;
        }

        setTitle(poi.getName());
        ImageView image = (ImageView) findViewById(R.id.poi_detail_image);
        ImageLoader.loadImageWithPlaceholder(this, poi.getBigImageUrl(), image, R.drawable.list_view_default_ic);
        ((TextView) findViewById(R.id.poi_detail_name)).setText(poi.getName());
        setOptionalText(R.id.poi_detail_location, poi.getLocation());
        setOptionalText(R.id.poi_detail_price, poi.getPriceRange());
        // When the preference is off, null is passed so setOptionalText hides the subtypes row.
        setOptionalText(R.id.poi_detail_sub_types, PreferencesFactory.getActiveAppPreferences().shouldShowPoiDetailSubtypes() ? poi.getSubTypeListString() : null);
        // The description is HTML. A null description stays null and is not parsed, so its row is
        // hidden.
        setOptionalText(R.id.poi_detail_description, poi.getDescription() == null ? null : Html.fromHtml(poi.getDescription()));

        ratingHolder = (RatingHolder) findViewById(R.id.poi_detail_rating);
        reviewCount = (TextView) findViewById(R.id.poi_detail_reviews);
        // Only visibility depends on reviewable; bindRating still runs, so the hidden views hold
        // values anyway.
        findViewById(R.id.poi_detail_rating_layout).setVisibility(reviewable ? View.VISIBLE : View.GONE);
        bindRating();

        favoriteButton = (Button) findViewById(R.id.poi_detail_favorite);
        // The global preference is read once here, and the button stays hidden for the life of the
        // screen when favouriting is off.
        if (PreferencesFactory.getGlobalPreferences().isPOIFavoritingEnabled()) {
            bindFavorite();
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    poi.setIsFavorited(!poi.isFavorited());
                    // The button is rebound from the model's new state rather than from the value
                    // that was flipped.
                    bindFavorite();
                }
            });
        } else {
            favoriteButton.setVisibility(View.GONE);
        }

        menuContainer = (ViewGroup) findViewById(R.id.poi_detail_menu);
        // This activity is the review callback, so a review sent for a menu item also starts a new
        // download.
        MenuItemAdapter menuAdapter = new MenuItemAdapter(this, ModelQueries.getMapPinItems(DatabaseFactory.getAppDatabase(), poiId), reviewable, this);
        fill(menuContainer, menuAdapter);
        // The menu heading shows only when the POI has at least one menu item.
        findViewById(R.id.poi_detail_menu_title).setVisibility(menuAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

        reviewsContainer = (ViewGroup) findViewById(R.id.poi_detail_review_list);
        if (reviewable) {
            downloadReviews();
        }
    }

    public final void setOptionalText(int viewId, CharSequence text) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        // Null or empty text hides the view, so a POI without, say, a location leaves no blank
        // line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public final void bindFavorite() {
        favoriteButton.setSelected(poi.isFavorited());
        favoriteButton.setText(poi.isFavorited() ? R.string.poi_favorited : R.string.poi_add_favorite);
    }

    /**
     * The average is rounded to whole stars, as in the POI list.
     */
    public final void bindRating() {
        // For example, an average of 3.5 rounds to 4 stars and 2.4 to 2. Averages above 4 still
        // colour only the four stars that exist.
        ratingHolder.setRating((int) Math.round(poi.getAverageRating()));
        // Only a count of exactly 1 takes review_label; 0 or 2, for example, take reviews_label.
        reviewCount.setText(poi.getReviewCount() + " " + getString(poi.getReviewCount() == 1 ? R.string.review_label : R.string.reviews_label));
    }

    /**
     * Rows of the adapter, one after another, in a container of a scrolling screen.
     */
    public static void fill(ViewGroup container, Adapter adapter) {
        // Old rows are removed first, so a fill after each download replaces the list instead of
        // adding to it.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built new with no convertView, because nothing is recycled outside a
            // list view.
            container.addView(adapter.getView(i, null, container));
        }
    }

    /**
     * Replaces the stored reviews of this vendor with the server's and refreshes the totals and
     * the list.
     */
    public final void downloadReviews() {
        // The fetcher gets poiId through Utils.executeSafely, and the callback below does the
        // screen updates.
        Utils.executeSafely(new ReviewFetcher(new ReviewFetcher.ReviewCallback() {
            @Override
            public void finished() {
                // The download can finish after the screen was closed; then nothing is touched.
                if (isFinishing()) {
                    return;
                }
                try {
                    // If this second read fails, the earlier poi stays and its old totals are
                    // shown again.
                    poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindRating();
                // The key includes poiId, so the review sets of different vendors are kept apart.
                ModelCore.getCore().requestDataSet("VENDOR" + poiId, POIDetailActivity.this);
            }
        }), poiId);
    }

    @Override
    public void onSubmitReview(long modelId) {
        // Any sent review, whether for the POI or for one of its menu items, leads to a full
        // download.
        downloadReviews();
    }

    @Override
    public DataSet load() {
        ReviewsDataSet data = new ReviewsDataSet();
        data.reviewList = ModelQueries.getReviewsByVendor(DatabaseFactory.getAppDatabase(), poiId);
        // Newest first
        Collections.sort(data.reviewList, new Comparator<ReviewModel>() {
            @Override
            public int compare(ReviewModel r1, ReviewModel r2) {
                // Comparing r2 with r1 puts later times first, and Long.compare avoids the
                // overflow a subtraction could give.
                return Long.compare(r2.getReviewDateTime(), r1.getReviewDateTime());
            }
        });
        return data;
    }

    /**
     * The stored reviews change with every download, so they are read again.
     */
    @Override
    public DataSet reload(DataSet cachedDataSet) {
        return load();
    }

    @Override
    public void process(DataSet dataSet, Object param) {
    }

    @Override
    public void onReady(DataSet dataSet) {
        // A set can arrive after finish has been called; the screen is then closing and its
        // container is not filled.
        if (isFinishing()) {
            return;
        }
        fill(reviewsContainer, new ReviewsAdapter((ReviewsDataSet) dataSet));
    }
}
