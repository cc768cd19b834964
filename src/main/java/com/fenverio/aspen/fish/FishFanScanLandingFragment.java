/*
 * Lets a registered attendee scan a code and check in with it. onViewCreated shows the scan button
 * only when DefaultPreferences reports registration, and a click logs an analytics event and
 * starts BarcodeCaptureActivity for a result. onActivityResult checks the scanned text for a
 * module_id marker, builds a check-in URL and passes it to handlePost. PostQrTask sends the POST
 * off the main thread, records the outcome in its flags, and onPostExecute turns them into a
 * dialog.
 */
package com.fenverio.aspen.fish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.fenverio.aspen.BarcodeCaptureActivity;
import com.fenverio.aspen.DefaultPreferences;
import com.fenverio.aspen.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class FishFanScanLandingFragment extends BaseFragment {
    /**
     * Request code that ties startActivityForResult in onClick to the matching branch in
     * onActivityResult; both must use the same value.
     */
    public static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Required empty public constructor
     */
    public FishFanScanLandingFragment() {
    }

    public static FishFanScanLandingFragment newInstance() {
        FishFanScanLandingFragment fragment = new FishFanScanLandingFragment();

        return fragment;
    }

    /**
     * Wraps the URL in an array because PostQrTask reads its target from strings[0]; a new task is
     * built on each call since an AsyncTask instance runs only once.
     */
    public void handlePost(String QRStringUrl) {
        String[] urls = {QRStringUrl};
        Utils.executeSafely(new PostQrTask(), urls);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scanner request is handled; anything else has already
        // gone to the base class and stops here.
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BARCODE_CAPTURE) {
            if (data == null) return;
            Barcode barcode = data.getParcelableExtra("Barcode");
            // A code without readable text is dropped silently, with no dialog.
            if (barcode.displayValue == null) return;
            // Text lacking the module_id marker is treated as a code from another event and only
            // produces an alert; nothing is posted.
            if (!barcode.displayValue.contains("module_id=")) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Scan Does Not Match")
                        .setMessage("Uh oh! This code is not part of this event.\n")
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                String id = DefaultPreferences.getAttendeeQR();
                // Takes the text after the first "module_id=" up to the next colon, e.g.
                // "x?module_id=42:abc" gives "42"; with nothing after the marker it gives an empty
                // id.
                String challengeId = barcode.displayValue.split("module_id=", -1)[1].split(":")[0];
                // The URL is the server base, the challenge id, a slash and the stored attendee
                // value; with challengeId "42" and id "abc" the base is followed by "42/abc".
                String newUrl = DefaultPreferences.serverUrl("https://checkin.example/api/brand/5d078ddd37548a4fc41550f9/event/5dcdca3879fdde4de4bce5ac/checkin/")
                        + challengeId + "/" + id;
                handlePost(newUrl);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the scanner button is handled here; any other registered click falls through to
        // BaseFragment.
        if (id == R.id.open_scanner_button) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), "Onboarding Fish");
            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_on), bundle);

            // launch barcode activity.
            Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);

            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fish_scan_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerForClickListener(new int[]{R.id.open_scanner_button});

        FestTextView landingText = view.findViewById(R.id.fan_scan_landing_text);
        LinearLayout buttonContainer = view.findViewById(R.id.button_container);
        FestButton button = view.findViewById(R.id.open_scanner_button);

        // Unregistered users see different text and no scan button, so the scanner cannot be
        // opened from here until registration.
        if (DefaultPreferences.isRegistered()) {
            landingText.setText(R.string.fan_scan_registered_landing_text);
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            landingText.setText(R.string.fan_scan_unregistered_landing_text);
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inner, non-static task so it can call the fragment's getString, getContext and getTag; it
     * runs one POST and reports through the flags below rather than a return value.
     */
    public class PostQrTask extends AsyncTask<String, Void, Void> {
        public ProgressDialog progressDialog;
        /**
         * The flags are written in doInBackground and read in onPostExecute; at most one of
         * succeeded, clientError and serverError becomes true per run.
         */
        public boolean succeeded = false;
        public boolean clientError = false;
        public boolean serverError = false;
        /**
         * Stays false when the network check fails, which onPostExecute reports as a connection
         * problem.
         */
        public boolean requestSent = false;
        /**
         * Stays 0 if the request throws before a status line is read, so the error log then shows
         * 0.
         */
        public int statusCode = 0;

        @Override
        public void onPreExecute() {
            String progressSubmitting = getString(R.string.progress_submitting);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressSubmitting);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(String... strings) {
            // With no network the task ends before sending anything, leaving every flag false.
            if (!Utils.hasNetwork(getContext())) return null;

            progressDialog.dismiss();
            requestSent = true;
            try {
                String url = strings[0];
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(url);
                postRequest.addHeader("Content-Type", "text/plain");
                HttpResponse response = httpClient.execute(postRequest);
                statusCode = response.getStatusLine().getStatusCode();
                String statusPhrase = response.getStatusLine().getReasonPhrase();
                Log.d(getTag(), String.format("Reason Phrase: %s", statusPhrase));

                // The response body is drained and discarded; only the status code decides the
                // outcome.
                response.getEntity().consumeContent();
                // Example: 204 sets succeeded, 404 sets clientError, 503 sets serverError; a code
                // outside these ranges, such as 302, sets no outcome flag and ends in the last
                // dialog branch.
                if (statusCode >= 200 && statusCode <= 299) {
                    succeeded = true;
                } else if (statusCode >= 400 && statusCode <= 499) {
                    clientError = true;
                    // Throwing jumps to the catch so the failure is logged with its status code.
                    throw new Exception();
                } else if (statusCode >= 500 && statusCode <= 599) {
                    serverError = true;
                    throw new Exception();
                }
            } catch (Exception e) {
                // Failures thrown by execute land here too, with requestSent already true and no
                // outcome flag set.
                Log.d(getTag(), "An error occured when posting QR.  Status code " + statusCode);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Checks run in order: a request that was never sent, then a 4xx, then success, then a
            // 5xx; the final branch covers other codes and exceptions. Each error branch shows the
            // same retry message.
            if (!requestSent) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Oh no! \n")
                        .setMessage("Something went wrong. Check your connection and try again.")
                        .setNegativeButton(R.string.retry, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else if (clientError) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Oh no! \n")
                        .setMessage("Something went wrong. Check your connection and try again.")
                        .setNegativeButton(R.string.retry, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            } else if (succeeded) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Scan Successful!")
                        .setNegativeButton(R.string.onboarding_continue, null)
                        .show();
            } else if (serverError) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Oh no! \n")
                        .setMessage("Something went wrong. Check your connection and try again.")
                        .setNegativeButton(R.string.retry, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("Oh no! \n")
                        .setMessage("Something went wrong. Check your connection and try again.")
                        .setNegativeButton(R.string.retry, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }
}
