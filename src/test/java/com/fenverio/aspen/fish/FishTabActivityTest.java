/*
 * Drives FishTabActivity, whose tabs are a registration/QR tab, a web tab and a fan-scan tab,
 * against one mock server. That server stands in for both the events server and the check-in
 * server. Registration goes through the device-linking page. When that page reaches a /linked URL
 * carrying a qrCode, the code is stored as the attendee QR. The fan-scan tab then opens the
 * barcode scanner and reads a module id from the scanned text. It posts to /api, followed by
 * EVENT, /checkin/, the module id and the QR. A dialog title reports the outcome.
 */
package com.fenverio.aspen.fish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bridania.master.preferences.PreferencesFactory;
import com.fenverio.aspen.BarcodeCaptureActivity;
import com.fenverio.aspen.DefaultPreferences;
import com.fenverio.aspen.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FishTabActivityTest {

    /**
     * The brand and event path used to build the expected device-linking and check-in URLs.
     */
    static final String EVENT = "/brand/5d078ddd37548a4fc41550f9/event/5dcdca3879fdde4de4bce5ac";

    /** Plays the events and check-in servers. */
    MockWebServer server;
    String host;
    /**
     * Read by the dispatcher at request time, so each test sets it before the scan that triggers
     * the check-in; requests that are not check-ins get 404.
     */
    int checkInReply;
    FishTabActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().contains("/checkin/") ? checkInReply : 404);
            }
        });
        server.start();
        // Built without a trailing slash and stored as the server URL before the activity is
        // built, so the tabs use this server.
        host = "http://" + server.getHostName() + ":" + server.getPort();
        DefaultPreferences.setServerUrl(host);
        activity = Robolectric.buildActivity(FishTabActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Hands the scanner's result for this code back to the fan scan tab. */
    void scan(String code) {
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        shadowOf(activity).receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
    }

    /**
     * Skips other requests until a check-in arrives. After 5 s with no request, takeRequest
     * returns null and getPath throws.
     */
    RecordedRequest takeCheckIn() throws Exception {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().contains("/checkin/"));
        return request;
    }

    /**
     * Polls for up to 10 s, idling the main looper each time. Progress dialogs are skipped, and
     * the title of the first other alert dialog that is showing is returned. Returns null if none
     * appears.
     */
    String awaitDialogTitle() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return String.valueOf(shadowOf(dialog).getTitle());
            }
        }
        return null;
    }

    @Test
    public void registeringThenScanningACodeChecksTheAttendeeIn() throws Exception {
        // The title shown is that of the registration tab at position 0.
        assertEquals(3, activity.mAdapter.getCount());
        assertEquals("Register to Win", activity.getTitle().toString());
        FishQrTab qrTab = (FishQrTab) activity.mAdapter.getItem(0);
        assertEquals(View.VISIBLE, qrTab.preRegistrationLayout.getVisibility());

        // The account button moves the pager to the web tab, which opens the device-linking page
        // for this device's id.
        qrTab.accountButton.performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        FishWebFragment web = (FishWebFragment) activity.mAdapter.getItem(1);
        String deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();
        assertEquals(host + EVENT + "/utilities/device-linking?deviceId=" + deviceId, shadowOf(web.webView).getLastLoadedUrl());

        // the linking page moves on once the attendee has registered
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, host + "/linked?qrCode=ABC123");
        assertEquals("ABC123", DefaultPreferences.getAttendeeQR());
        assertEquals(host + "/qrCodes/ABC123", qrTab.qrUrl);
        assertEquals(View.GONE, qrTab.preRegistrationLayout.getVisibility());

        // opened again, the fan scan tab lets the registered attendee scan
        activity = Robolectric.buildActivity(FishTabActivity.class).setup().get();
        activity.setSelectedNavigationIndex(2);
        shadowOf(Looper.getMainLooper()).idle();
        FishFanScanLandingFragment fanScan = (FishFanScanLandingFragment) activity.mAdapter.getItem(2);
        assertEquals(View.VISIBLE, fanScan.getView().findViewById(R.id.button_container).getVisibility());

        fanScan.getView().findViewById(R.id.open_scanner_button).performClick();
        // Set before the scan, because the check-in request is sent once the scan result arrives.
        checkInReply = 201;
        // The module id is 77, taken from module_id=77 in the query; the ":stage" after the colon
        // does not appear in the check-in path.
        scan("https://events.example/challenge?module_id=77:stage");
        assertEquals("Scan Successful!", awaitDialogTitle());
        RecordedRequest checkIn = takeCheckIn();
        assertEquals("POST", checkIn.getMethod());
        assertEquals("/api" + EVENT + "/checkin/77/ABC123", checkIn.getPath());
    }

    @Test
    public void codesOfOtherEventsAndRefusedCheckInsShowAnError() throws Exception {
        DefaultPreferences.setAttendeeQR("ABC123");
        activity.setSelectedNavigationIndex(2);
        shadowOf(Looper.getMainLooper()).idle();
        View scanButton = ((FishFanScanLandingFragment) activity.mAdapter.getItem(2)).getView().findViewById(R.id.open_scanner_button);

        scanButton.performClick();
        // This code has no module_id, so a mismatch dialog appears.
        scan("https://elsewhere.example/code");
        assertEquals("Scan Does Not Match", awaitDialogTitle());
        // Dismissed so the next awaitDialogTitle does not return this same dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        checkInReply = 409;
        scanButton.performClick();
        // A bare "module_id=78:gate" is accepted as module 78.
        scan("module_id=78:gate");
        // The 409 reply turns into this error title.
        assertEquals("Oh no! \n", awaitDialogTitle());
        assertEquals("/api" + EVENT + "/checkin/78/ABC123", takeCheckIn().getPath());
    }
}
