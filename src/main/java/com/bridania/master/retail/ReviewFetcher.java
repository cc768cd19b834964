package com.bridania.master.retail;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFetcher extends AsyncTask<Long, Void, JSONObject> {

    public static final String TAG = ReviewFetcher.class.getSimpleName();

    public ReviewCallback callback;

    public ReviewFetcher(ReviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds one downloaded review row, then recounts the item's stored reviews.
     * MapPinItemAverageRating holds a sum of ratings, not a mean: for example, stored ratings of 7
     * and 4 give 11.
     */
    public final void insertReview(long vendorId, JSONObject reviewData) {
        ContentValues values = new ContentValues();
        values.put("VendorId", vendorId);
        values.put("MenuItemId", reviewData.optLong("MapPinItemId"));
        values.put("ReviewDateTime", reviewData.optLong("ReviewDateTime"));
        values.put("Rating", reviewData.optLong("Rating"));
        values.put("Title", reviewData.optString("Title"));
        values.put("ReviewText", reviewData.optString("ReviewText"));
        values.put("IsDirty", false);

        Database appDatabase = DatabaseFactory.getAppDatabase();

        appDatabase.insert("VendorReviews", values);

        Cursor cursor = appDatabase.rawQuery("SELECT COUNT(*), SUM(Rating) FROM VendorReviews WHERE MenuItemId=?", new String[]{String.valueOf(reviewData.optLong("MapPinItemId"))});
        cursor.moveToFirst();
        long numReviews = 0;
        long mapPinItemAverageRating = 0;
        // The totals come from the stored reviews. If the item row is missing, the update below
        // matches no row, so nothing is written.
        if(!cursor.isAfterLast()) {
            numReviews = cursor.getLong(0);
            mapPinItemAverageRating = cursor.getLong(1);
        }
        cursor.close();

        values.clear();

        values.put("NumberOfReviews", numReviews);
        values.put("MapPinItemAverageRating", mapPinItemAverageRating);
        DatabaseFactory.getAppDatabase().update("MapPinItem", values, "MapPinItemId=?", new String[]{String.valueOf(reviewData.optString("MapPinItemId"))});
    }

    /**
     * Deletes all stored vendor reviews.
     */
    public void deleteOldReviews() {
        Database db = DatabaseFactory.getAppDatabase();
        db.delete("VendorReviews", null);

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Replaces all stored vendor reviews, for every vendor, with this response's list. A missing
     * "Reviews" array leaves the old reviews in place because the delete is skipped. The item
     * counters are recomputed from the stored reviews. The vendor's totals are set from the
     * response.
     */
    public void saveReviews(long vendorId, JSONObject obj) {
        JSONArray reviewList = null;
        try {
            reviewList = obj.getJSONArray("Reviews");
            int totalReviews = reviewList.length();
            double averageRating = obj.optDouble("AverageRating");

            deleteOldReviews();
            for (int i = 0; i < reviewList.length(); ++i) {
                insertReview(vendorId, reviewList.getJSONObject(i));
            }
            updatePOIData(vendorId, totalReviews, averageRating);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes totals onto the POI row whose MapPinId equals vendorId.
     */
    public void updatePOIData(long vendorId, int totalReviews, double averageRating) {
        ContentValues values = new ContentValues();
        values.put("AverageRating", averageRating);
        values.put("ReviewCount", totalReviews);
        DatabaseFactory.getAppDatabase().update("POI", values, "MapPinId=?", new String[]{String.valueOf(vendorId)});

    }

    /**
     * Only vendorIds[0] is used. count=999 caps how many reviews come back. The response is
     * expected to be gzip-compressed. The method always returns null, so the result is never
     * passed on.
     */
    @Override
    public JSONObject doInBackground(Long... vendorIds) {
        // get vendor reviews from feed
        String serverUrl = PreferencesFactory.getGlobalPreferences().getServerHost();
        String jsonURL = serverUrl + "/api/MapPin.svc/reviews?vid=" + vendorIds[0] + "&count=999";

        InputStream reviewsStream = Utils.download(jsonURL);
        if (reviewsStream == null) {
            return null;
        }
        try {
            GZIPInputStream gzipStream = new GZIPInputStream(reviewsStream);
            String updateResponse = Utils.streamToString(gzipStream);
            Utils.closeStream(reviewsStream);
            // requestModel is assumed to return a POI. Any failure here, in parsing, or in saving
            // is silently swallowed.
            POI poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, vendorIds[0]);
            JSONObject jsonResults = new JSONObject(updateResponse);
            saveReviews(poi.getId(), jsonResults);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onPostExecute(JSONObject results) {
        super.onPostExecute(results);

        // finished() runs even when the download or parse failed, so the callback cannot tell
        // success from failure.
        callback.finished();
    }

    public interface ReviewCallback {
        public void finished();
    }

}
