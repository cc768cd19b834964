/*
 * Exercises POIDetailActivity for vendor 12 against the review server from PlacesTestData: the
 * details and menu shown, the favourite and menu toggles, and sending a review through
 * ReviewDialogFragment. Opening the screen downloads the vendor's reviews, so each test queues a
 * response before open, and the queue order must match the order of requests. A posted review
 * makes the screen download the reviews again, so that test queues the post's answer and the new
 * list before submitting.
 */
package com.bridania.master.retail.poi;

import static com.bridania.master.retail.PlacesTestData.await;
import static com.bridania.master.retail.PlacesTestData.gzipped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.PlacesTestData;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.userdb.MapPinItemSaved;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class POIDetailActivityTest {

    /**
     * Two reviews, for items 101 and 102, with an average of 3.5; the send test appends a third
     * review to this text.
     */
    static final String TWO_REVIEWS = "{\"AverageRating\": 3.5, \"Reviews\": ["
            + "{\"MapPinItemId\": 101, \"Rating\": 4, \"ReviewText\": \"Great burger\", \"ReviewDateTime\": 1000},"
            + "{\"MapPinItemId\": 102, \"Rating\": 3, \"ReviewText\": \"Crispy fries\", \"ReviewDateTime\": 2000}]}";

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        PlacesTestData.importFeed();
        server = PlacesTestData.reviewServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    POIDetailActivity open(long poiId) {
        // The vendor is chosen by the poi_id extra.
        Intent intent = new Intent().putExtra("poi_id", poiId);
        return Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePlaceAndTogglesFavourite() throws Exception {
        // An empty review list answers the download that opening the screen starts.
        server.enqueue(gzipped("{\"AverageRating\": 0, \"Reviews\": []}"));
        POIDetailActivity activity = open(12);
        View root = activity.findViewById(android.R.id.content);

        assertEquals("The Burger Bar", text(root, R.id.poi_detail_name));
        // The price line shows the range as "$4.50 - $9", with no decimals on the whole-dollar
        // end.
        assertEquals("$4.50 - $9", text(root, R.id.poi_detail_price));
        assertEquals("Grill open late", text(root, R.id.poi_detail_description));
        // Both of vendor 12's menu items get a row, with Veggie Burger first.
        assertEquals(2, activity.menuContainer.getChildCount());
        assertEquals("Veggie Burger", text(activity.menuContainer.getChildAt(0), R.id.menu_item_title));

        // One click favourites the vendor in the model, and the button then reads Favorite.
        activity.favoriteButton.performClick();
        assertTrue(((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, 12, false)).isFavorited());
        assertEquals("Favorite", activity.favoriteButton.getText().toString());
    }

    @Test
    public void detailDownloadsVendorReviewsAndSendsOne() throws Exception {
        server.enqueue(gzipped(TWO_REVIEWS));
        final POIDetailActivity activity = open(12);
        // Waits for both reviews to be listed, then checks that the download asked for vendor 12
        // with count 999.
        await(() -> activity.reviewsContainer.getChildCount() == 2);
        assertEquals("/api/MapPin.svc/reviews?vid=12&count=999", server.takeRequest().getPath());
        assertEquals("2 reviews", activity.reviewCount.getText().toString());

        // review the first menu item with three stars
        activity.menuContainer.getChildAt(0).findViewById(R.id.menu_item_review).performClick();
        // Idling runs the fragment transaction that shows the dialog, so it can then be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        final ReviewDialogFragment dialog = (ReviewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReviewDialogFragment.TAG);
        View dialogView = dialog.getView();
        dialogView.findViewById(R.id.rate3).performClick();
        ((EditText) dialogView.findViewById(R.id.write_review)).setText("Juicy");
        server.enqueue(new MockResponse());
        // "]}" occurs only at the end of TWO_REVIEWS, so the replace puts the third review inside
        // the array. The empty 200 queued first answers the post.
        server.enqueue(gzipped(TWO_REVIEWS.replace("]}", ",{\"MapPinItemId\": 101, \"Rating\": 3, \"ReviewText\": \"Juicy\", \"ReviewDateTime\": 3000}]}")));
        dialogView.findViewById(R.id.rating_submit).performClick();

        RecordedRequest post = server.takeRequest();
        assertEquals("/api/MapPin.svc/reviews/add", post.getPath());
        JSONObject sent = new JSONObject(post.getBody().readUtf8());
        // The item id is sent as a JSON number, while the vendor id and the rating are sent as
        // strings.
        assertEquals(101, sent.getInt("MenuItemID"));
        assertEquals("12", sent.getString("MapPinId"));
        assertEquals("3", sent.getString("Rating"));
        assertEquals("Juicy", sent.getString("ReviewText"));
        // The rating is also saved locally for item 101.
        assertEquals(3, new MapPinItemSaved(101).getReviewRating());

        // on success the dialog closes and the vendor's reviews are downloaded again
        await(() -> activity.reviewsContainer.getChildCount() == 3);
        assertEquals("Thanks for your review.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        assertEquals("3 reviews", activity.reviewCount.getText().toString());
    }

    @Test
    public void reviewWithoutStarsIsNotSent() throws Exception {
        server.enqueue(gzipped(TWO_REVIEWS));
        final POIDetailActivity activity = open(12);
        await(() -> activity.reviewsContainer.getChildCount() == 2);

        activity.menuContainer.getChildAt(0).findViewById(R.id.menu_item_review).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialogView = activity.getSupportFragmentManager().findFragmentByTag(ReviewDialogFragment.TAG).getView();
        // Submitting with no star chosen shows the no_rating hint and sends nothing. The only
        // request is the download made when the screen opened.
        dialogView.findViewById(R.id.rating_submit).performClick();

        assertEquals(View.VISIBLE, dialogView.findViewById(R.id.no_rating).getVisibility());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void menuItemsToggleMyMenuAndTried() throws Exception {
        server.enqueue(gzipped("{\"AverageRating\": 0, \"Reviews\": []}"));
        POIDetailActivity activity = open(12);
        ViewGroup row = (ViewGroup) activity.menuContainer.getChildAt(0);
        Button myMenu = (Button) row.findViewById(R.id.menu_item_user_menu);
        Button tried = (Button) row.findViewById(R.id.menu_item_tried);

        assertEquals("Add to my menu", myMenu.getText().toString());
        myMenu.performClick();
        // Adding the item to my menu is saved, and the button text changes with it.
        assertTrue(new MapPinItemSaved(101).isUserMenu());
        assertEquals("On my menu", myMenu.getText().toString());

        // marking it tried takes it off the menu
        tried.performClick();
        // Marking the item tried clears its my-menu flag.
        assertTrue(new MapPinItemSaved(101).isTried());
        assertFalse(new MapPinItemSaved(101).isUserMenu());
        assertEquals("Tried", tried.getText().toString());

        // a tried item goes back on the menu only after the user confirms
        myMenu.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog leaves the flag unset until its positive button is clicked; the
        // looper is then idled so the click's work runs.
        assertFalse(new MapPinItemSaved(101).isUserMenu());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new MapPinItemSaved(101).isUserMenu());
        assertEquals("On my menu", myMenu.getText().toString());
    }
}
