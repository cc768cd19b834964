/*
 * Downloads an event's reviews on a background thread, replaces that event's stored reviews with
 * them, and then notifies a callback on the main thread. doInBackground builds the reviews URL
 * from the server host and the event id, unzips and parses the response, and passes it to
 * saveReviews. saveReviews deletes the event's old EventReviews rows, inserts each review through
 * insertReview, and finally writes the download's count and average onto the Events row. Every
 * path through doInBackground returns null, so onPostExecute runs the callback after failures as
 * well as after a successful save.
 */
package com.bridania.master.lineup.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReviewFetcher extends AsyncTask<Long, Void, JSONObject> {

    public static final String logTag = EventReviewFetcher.class.getSimpleName();
    /**
     * Keys of the downloaded JSON object; saveReviews reads the same keys as literals.
     */
    public static final String JSON_AVG_RATING = "AverageRating";
    public static final String JSON_REVIEWS = "Reviews";

    /**
     * onPostExecute calls this without a null check, so it must be set through the constructor.
     */
    public EventReviewCallback callback;


    public interface EventReviewCallback {
        void finished();
    }

    public EventReviewFetcher(EventReviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public JSONObject doInBackground(Long... params) {
        // Only the first id passed to execute is used.
        long eventId = params[0];

        String serverHost = PreferencesFactory.getGlobalPreferences().getServerHost();
        // For event 42 this appends "/api/Event.svc/reviews?vid=42&count=999" to the host.
        String url = serverHost + "/api/Event.svc/reviews?vid=" + eventId + "&count=" + "999";

        InputStream download = Utils.download(url);

        // A failed download still returns normally, so onPostExecute and the callback run anyway.
        if (download == null)
            return null;

        JSONObject jsonObject = null;

        try {
            // The body must be gzip data; anything else throws here, the catch below swallows it,
            // and the stored reviews stay as they were.
            GZIPInputStream gzipInputStream = new GZIPInputStream(download);
            String jsonString = Utils.streamToString(gzipInputStream);

            // Closed only after the whole body has been read into the string.
            Utils.closeStream(download);

            Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);

            jsonObject = new JSONObject(jsonString);

            saveReviews(event.getId(), jsonObject);
        } catch (Exception e) {
        }

        return null;
    }

    public void deleteOldReviews(long eventId) {
        Database db = DatabaseFactory.getAppDatabase();

        // Only this event's rows in EventReviews are deleted.
        db.delete("EventReviews", "EventId=?", new String[]{String.valueOf(eventId)});
    }

    public void saveReviews(long eventId, JSONObject jsonObject) {
        try {

            // A missing or non-array "Reviews" throws before deleteOldReviews, so the old reviews
            // are kept in that case.
            JSONArray reviewArray = jsonObject.getJSONArray("Reviews");
            int numReviews = reviewArray.length();
            // optDouble yields NaN when the key is missing or not numeric, and that value is what
            // updatePOIData stores.
            double averageRating = jsonObject.optDouble("AverageRating");

            // Deleting first keeps a repeated download from storing the same reviews twice.
            deleteOldReviews(eventId);

            for (int i = 0; i < reviewArray.length(); i++) {
                JSONObject json = reviewArray.getJSONObject(i);

                // If an element is not an object, the catch ends the loop, keeping the rows
                // inserted so far and skipping updatePOIData.
                insertReview(eventId, json);
            }
            // Example: 3 reviews with an AverageRating of 4.2 set NumberOfReviews to 3 and
            // AverageRating to 4.2 on the event's row.
            updatePOIData(eventId, numReviews, averageRating);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updatePOIData(long eventId, int numReviews, double averageRating) {
        ContentValues cv = new ContentValues();

        cv.put("AverageRating", averageRating);
        cv.put("NumberOfReviews", numReviews);


        Database db = DatabaseFactory.getAppDatabase();

        db.update("Events", cv, "EventId=?", new String[]{String.valueOf(eventId)});

    }


    /**
     * Inserts one review row, then adjusts the Events row found through the review's own "EventId"
     * field rather than through the eventId parameter.
     */
    public final void insertReview(long eventId, JSONObject json) {

        ContentValues cv = new ContentValues();

        cv.put("EventId", eventId);
        // Missing keys become 0 for the opt-long fields and an empty string for the opt-string
        // fields.
        cv.put("Rating", json.optLong("Rating"));
        cv.put("ReviewTitle", json.optString("ReviewTitle"));
        cv.put("ReviewText", json.optString("ReviewText"));
        cv.put("CreatedOn", json.optLong("ReviewDateTime"));
        cv.put("IsDirty", false);

        Database db = DatabaseFactory.getAppDatabase();
        db.insert("EventReviews", cv);

        long numReviews = 0;
        long averageRating = 0;

        Cursor reviewCursor = db.query("Events", new String[]{"NumberOfReviews", "AverageRating"}, "EventId=?", new String[] { json.optString("EventId") }, null, null, null);

        try {
            reviewCursor.moveToFirst();

            // When no Events row matches, both totals stay 0, and the update below matches no row
            // either.
            if(reviewCursor.isAfterLast() == false) {

                numReviews = reviewCursor.getLong(reviewCursor.getColumnIndex("NumberOfReviews"));
                averageRating = reviewCursor.getLong(reviewCursor.getColumnIndex("AverageRating"));

            }
        } finally{
            reviewCursor.close();
        }

        cv.clear();
        // Example: a stored count of 2 becomes 3, and a stored average of 4 plus a review
        // AverageRating of 5 becomes 9.
        cv.put("NumberOfReviews", numReviews+1);
        // These running totals are overwritten by saveReviews with the download's own count and
        // average.
        cv.put("AverageRating", averageRating + json.optLong("AverageRating"));

        DatabaseFactory.getAppDatabase().update("Events", cv, "EventId=?", new String[]{json.optString("EventId")});
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // Runs on the main thread; EventReviewFragment uses it to request its data set.
        callback.finished();
    }
}
