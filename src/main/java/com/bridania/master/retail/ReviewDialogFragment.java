/*
 * Collects a one-to-four rating and optional text for an Event or a MapPinItems model and posts it
 * to the server. A factory method sets the model, and optionally a Callback, before the fragment
 * is shown. onCreateView picks modelKind from the model's type, and onViewCreated binds the views
 * and resets the rating tag to "0". On submit, a positional String array whose order depends on
 * the model type is passed to SubmitReviewTask, and doInBackground reads it back by index, so both
 * orders must stay in step. The task then shows a toast for the outcome and, on success, notifies
 * the callback and dismisses.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {

    public static final String TAG = ReviewDialogFragment.class.getSimpleName();

    public TextView noRatingView;
    public EditText reviewInput;
    /**
     * The chosen rating lives in this view's tag as a string, with "0" meaning none; onClickSubmit
     * reads the tag, not the rating.
     */
    public RatingHolder ratingBox;
    public String progressMessage;

    public String deviceId;
    /**
     * Set in onCreateView to 11 for MapPinItems and 22 for Event; onClickSubmit uses it to choose
     * the analytics bundle.
     */
    public int modelKind;

    public Model model;

    /**
     * Kept so onDetach can cancel an upload that is still running.
     */
    public SubmitReviewTask submitTask;

    /**
     * No callback is set here, so a successful event review only shows a toast and dismisses.
     */
    public static ReviewDialogFragment newEventInstance(Event event) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.setModel(event);

        return fragment;
    }

    //region Analytics
    @Override
    public boolean isAutomaticTrackingEnabled() {
        // The only analytics this fragment sends are the review events logged in onClickSubmit.
        return false;
    }
    //endregion

    public interface Callback {
        /**
         * Called with model.getId() only after the server answers with a 2xx status.
         */
        void onSubmitReview(long modelId);
    }

    public Callback submitCallback;
    
    public void setSubmitCallback(Callback listener) {
        this.submitCallback = listener;
    }

    public static ReviewDialogFragment newMenuItemInstance(MapPinItems menuItem) {
        return newMenuItemInstance(menuItem, null);
    }

    public static ReviewDialogFragment newMenuItemInstance(MapPinItems menuItem, ReviewDialogFragment.Callback submitCallback) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.setSubmitCallback(submitCallback);
        fragment.setModel(menuItem);
        return fragment;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {}

    @Override
    public void onAnimationRepeat(Animation arg0) {}

    @Override
    public void onAnimationStart(Animation arg0) {}

    /**
     * Each rate button sets the rating and the tag to the same number; for example, tapping rate3
     * makes the tag "3", and that string is the rating that gets posted. Ids not handled here go
     * to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");
        } else if (id == R.id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");
        } else if (id == R.id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");
        } else if (id == R.id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");
        } else if (id == R.id.rating_cancel) {
            dismiss();
        } else if (id == R.id.rating_submit) {
            onClickSubmit();
        } else {
            super.onClick(v);
        }
    }

    public void onClickSubmit() {
        // If no star was tapped, the tag is still "0" from onViewCreated, so the no-rating message
        // is shown and nothing is sent.
        String rating = ratingBox.getTag().toString();
        Integer appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        if (rating == null || rating.equals("0")) {
            noRatingView.setVisibility(View.VISIBLE);
        } else {

            String[] postData;

            if (model instanceof MapPinItems) {
                // Index order is item id, device id, map pin id, rating, text, title, app id, then
                // the time in seconds. For example, 1700000000123 ms becomes 1700000000.
                // doInBackground reads indices 0 to 7 in this same order.
                postData = new String[]{String.valueOf(model.getId()), deviceId, String.valueOf(((MapPinItems) model).getMapPinId()), rating, reviewInput.getText().toString(), ((MapPinItems) model).getTitle(), appId.toString(), String.valueOf(System.currentTimeMillis()/1000)};
                // The review is stored locally before the upload starts, so it is kept even if the
                // request fails.
                new MapPinItemSaved(model.getId()).setReview(rating, reviewInput.getText().toString());
            } else {
                // Any model that is not a MapPinItems is cast to Event. The seven entries are id,
                // app id, rating, title, text, device id and time in seconds, matching indices 0
                // to 6 in doInBackground.
                postData = new String[]{String.valueOf(model.getId()), appId.toString(), rating, ((Event) model).getTitle(), reviewInput.getText().toString(), deviceId, String.valueOf(System.currentTimeMillis()/1000)};
            }

            submitTask = new SubmitReviewTask();
            // The array becomes the task's params; the analytics below are logged without waiting
            // for the upload.
            Utils.executeSafely(submitTask, postData);

            try {
                // modelKind: 22 = event, 11 = map pin item (set in onCreateView)
                switch (modelKind) {
                    case 22:
                        Event event = (Event) model;
                        Bundle reviewEventBundle = new Bundle();
                        reviewEventBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                        reviewEventBundle.putString(getString(R.string.analytics_param_key_name), event.getTitle());
                        reviewEventBundle.putString(getString(R.string.analytics_param_key_value), rating);

                        String reviewString = getString(R.string.analytics_event_review);
                        AnalyticsManagerVersion4.trackEvent(getContext(), reviewString, reviewEventBundle);
                        break;
                    case 11:
                        MapPinItems mapPinItem = (MapPinItems) model;
                        Bundle reviewMapPinItemBundle = new Bundle();
                        reviewMapPinItemBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi_items));
                        reviewMapPinItemBundle.putString(getString(R.string.analytics_param_key_name), mapPinItem.getTitle());
                        reviewMapPinItemBundle.putString(getString(R.string.analytics_param_key_value), rating);

                        String reviewItemString = getString(R.string.analytics_event_review);
                        AnalyticsManagerVersion4.trackEvent(getContext(), reviewItemString, reviewMapPinItemBundle);
                        break;
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done here on the freshly created dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // The use of menu item or event data are mutually exclusive. at least one must be filled in.
        if (model != null && model instanceof MapPinItems) {
            // Both model types use the same layout; v stays null only when the model is null or of
            // another type.
            v = inflater.inflate(R.layout.review_vendor_activity, container, false);
            modelKind = 11;
        }

        if (model != null && model instanceof Event) {
            v = inflater.inflate(R.layout.review_vendor_activity, container, false);
            modelKind = 22;
        }

        if (v == null)
            throw new IllegalArgumentException("Event or MapPinItems model mussed be passed as arguments");

        return v;
    }

    /**
     * Static accessor used by the inner task to reach the outer fragment's callback.
     */
    public static Callback getSubmitCallback(ReviewDialogFragment reviewDialogFragment) {
        return reviewDialogFragment.submitCallback;
    }

    @Override
    public void onDetach() {
        // A task cancelled with cancel(true) runs onCancelled instead of onPostExecute, so no
        // toast or dismiss is attempted after the fragment has left its activity.
        AsyncTask task = submitTask;
        if (task != null) {
            task.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();
        noRatingView = (TextView) v.findViewById(R.id.no_rating);
        reviewInput = (EditText) v.findViewById(R.id.write_review);
        ratingBox = (RatingHolder) v.findViewById(R.id.rating_box);
        // Starting at 0 forces the user to tap a star before submitting.
        ratingBox.setRating(0);
        ratingBox.setTag("0");

        // The rate buttons are looked up inside ratingBox, while submit and cancel are found by
        // id; every registered click reaches onClick.
        registerForClickListener(new View[]{
                ratingBox.findViewById(R.id.rate1),
                ratingBox.findViewById(R.id.rate2),
                ratingBox.findViewById(R.id.rate3),
                ratingBox.findViewById(R.id.rate4)
        });

        registerForClickListener(new int[]{
                R.id.rating_submit,
                R.id.rating_cancel
        });
    }

    public class SubmitReviewTask extends AsyncTask<String, Void, Void> {

        /**
         * These flags are written in doInBackground and read in onPostExecute, which picks the
         * toast from them.
         */
        public boolean networkAvailable = false, hasSucceeded = false;
        public int statusCode = 0;
        public ProgressDialog progressDialog;
        public boolean isClientError;
        public boolean isServerError;

        @Override
        public Void doInBackground(String[] data) {

            // Uses the enclosing fragment's context.
            Context context = getContext();
            if (!Utils.hasNetwork(context)) {
                return null;
            }

            // Set only after the network check passes; when it stays false, onPostExecute shows
            // the no-internet toast.
            networkAvailable = true;

            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = null;
                JSONObject obj = new JSONObject();

                // vendor reviews
                if (model instanceof MapPinItems) {
                    String serverUrl = PreferencesFactory.getGlobalPreferences().getServerHost();
                    post = new HttpPost(serverUrl + "/api/MapPin.svc/reviews/add");

                    // Only the id is parsed to an int; every other field, the rating included, is
                    // sent as a JSON string.
                    obj.put("MenuItemID", Integer.parseInt(data[0]));
                    obj.put("Udid",       data[1]);
                    obj.put("MapPinId",   data[2]);
                    obj.put("Rating",     data[3]);
                    obj.put("ReviewText", data[4]);
                    obj.put("ReviewTitle",data[5]);
                    obj.put("AppId",      data[6]);
                    obj.put("CreatedOn",  data[7]);
                } else if (model instanceof Event) {
                    String serverUrl = PreferencesFactory.getGlobalPreferences().getServerHost();
                    post = new HttpPost(serverUrl + "/api/Event.svc/reviews/add");

                    obj.put("EventId",     Integer.parseInt(data[0]));
                    obj.put("AppId",       data[1]);
                    obj.put("Rating",      data[2]);
                    obj.put("ReviewTitle", data[3]);
                    obj.put("ReviewText",  data[4]);
                    obj.put("Udid",        data[5]);
                    obj.put("CreatedOn",   data[6]);
                }

                // The body is JSON text encoded as UTF-8, even though the header below declares
                // text/plain.
                HttpEntity postEntity = new StringEntity(obj.toString(), "UTF-8");
                post.setEntity(postEntity);

                post.addHeader("Content-Type", "text/plain");

                HttpResponse response = client.execute(post);
                statusCode = response.getStatusLine().getStatusCode();

                // discard any response that we might have
                response.getEntity().consumeContent();

                // For example, 404 sets isClientError and 503 sets isServerError. Throwing only
                // leaves the try block, and the empty catch swallows it. A 3xx status, or any
                // exception before this point, sets no flag, so onPostExecute falls through to the
                // unknown-error toast.
                if (statusCode >= 200 && statusCode <= 299) {
                    hasSucceeded = true;
                } else if (statusCode >= 400 && statusCode <= 499) {
                    isClientError = true;
                    throw new Exception();
                } else if (statusCode >= 500 && statusCode <= 599) {
                    isServerError = true;
                    throw new Exception();
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            // progressDialog was created in onPreExecute, which runs before doInBackground, so it
            // is set by the time this runs.
            progressDialog.dismiss();

            // The checks run in a fixed order: no network, client error, success, server error,
            // and otherwise unknown error.
            if (!networkAvailable) {
                Toast.makeText(getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (isClientError) {
                Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
            } else if (hasSucceeded) {
                Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();
                // The callback is null for event instances and for the one-argument menu-item
                // factory.
                if (getSubmitCallback(ReviewDialogFragment.this) != null)
                    getSubmitCallback(ReviewDialogFragment.this).onSubmitReview(model.getId());
                ReviewDialogFragment.this.dismiss();
            } else if (isServerError) {
                Toast.makeText(getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background work and shows a progress dialog that
            // onPostExecute dismisses.
            progressMessage = getString(R.string.progress_submitting);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        }

    }
}
