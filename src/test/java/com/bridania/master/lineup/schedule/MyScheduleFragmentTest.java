/*
 * Exercises the My Schedule tab against a mock sync server. It covers listing toggled events by
 * day, pull-to-refresh sync, the sync banner and login header, the retry and login dialog chain,
 * and the sync service the main screen starts. setUp gives each test a fresh process, a server,
 * the schedule feed and a cached tab file holding only My Schedule, so the fragment is always
 * pager item 0. Tests toggle events before opening the screen, queue each reply before the action
 * that sends its request, and let syncRequest consume one request per sync, in order.
 */
package com.bridania.master.lineup.schedule;

import static com.bridania.master.lineup.schedule.ScheduleTestData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.model.EventCellData;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.SyncService;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleFragmentTest {

    /**
     * Queued responses are served in order, one per request.
     */
    MockWebServer server;
    ActivityController<FestTabActivity> controller;
    MyScheduleFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = TestData.festServer();
        ScheduleTestData.importFeed();
        // the main screen's tab file, as the start-up tasks cache it: only the My Schedule tab
        Utils.saveToCacheFile(RuntimeEnvironment.getApplication(), "1_en_main_tabs.json",
                "{\"Tabs\":[{\"Title\":\"My Schedule\",\"Screen\":\"myschedule\"}]}");
    }

    @After
    public void tearDown() throws Exception {
        // Shut down after each test so the next test's server starts with an empty queue.
        server.shutdown();
    }

    /**
     * Flips each event's scheduled state in the user database; toggling an event that is already
     * scheduled removes it, as the first test relies on.
     */
    void toggle(long... eventIds) {
        for (long eventId : eventIds) {
            new ScheduledEvent(eventId).toggleSchedule();
        }
    }

    void open() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the tab's fragment
        // exists.
        controller = Robolectric.buildActivity(FestTabActivity.class).setup();
        // Item 0 is My Schedule because the cached tab file lists no other tab.
        fragment = (MyScheduleFragment) controller.get().mPagerAdapter.getItem(0);
        // The list adapter is set asynchronously; await runs posted work until it appears.
        await(() -> fragment.getListAdapter() != null);
    }

    /** The list: "-" for a separator, else the event id. */
    String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
            Object item = fragment.getListAdapter().getItem(i);
            // Null items are separators, and rows are appended with no delimiter. For example,
            // "--6-5--7" reads as two separators, event 6, one separator, event 5, two separators,
            // event 7.
            rows.append(item == null ? "-" : String.valueOf(((EventCellData) item).getEventId()));
        }
        return rows.toString();
    }

    void awaitRows(String expected) throws InterruptedException {
        await(() -> expected.equals(rows()));
    }

    DialogFragment dialog(String tag) throws InterruptedException {
        await(() -> fragment.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the dialog's button and lets it close. */
    void press(DialogFragment dialogFragment, int button) {
        ((AlertDialog) dialogFragment.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String syncRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/Schedule.svc", request.getPath());
        return request.getBody().readUtf8();
    }

    @Test
    public void scheduledEventsListByDayAndTimeAndUnscheduledOnesDropOut() throws Exception {
        toggle(5, 7, 6);
        open();

        // Friday: 18:00 Beta Set, 20:00 Alpha Set; Saturday: 20:00 Alpha Encore
        awaitRows("--6-5--7");
        // Day starts are row indexes: Friday at 0, and Saturday at 5, since rows 0 to 4 are
        // Friday's two separators, event 6, a separator and event 5.
        assertEquals("[0, 5]", fragment.mScheduleDayArrayIndex.toString());

        toggle(5);
        // Pausing and resuming makes the fragment rebuild its list from the database, so the event
        // unscheduled above drops out.
        controller.pause().resume();
        awaitRows("--6--7");
        // With event 5 and its separator gone, Friday spans rows 0 to 2, so Saturday now starts at
        // 3.
        assertEquals("[0, 3]", fragment.mScheduleDayArrayIndex.toString());
    }

    @Test
    public void pullToRefreshSendsChangesAndShowsTheServersSchedule() throws Exception {
        // Sync is turned on and the user is marked signed in, so the swipe layout is enabled and a
        // refresh posts to the server.
        PreferencesFactory.getGlobalPreferences().setSyncMode(GlobalPreferences.SyncMode.DO_STUFF);
        PreferencesFactory.getGlobalPreferences().setSyncMyScheduleEnabled(true);
        PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
        toggle(6);
        // This reply answers the refresh below, since the server hands out queued replies in
        // order.
        server.enqueue(new MockResponse().setBody("{\"ScheduledEventIds\":[6,8]}"));
        open();
        awaitRows("--6");

        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.sync_swipe_layout);
        assertTrue(swipe.isEnabled());
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        String body = syncRequest();
        // Event 6 was toggled locally, so it goes out as a scheduled packet.
        assertTrue(body, body.contains("\"SchedulePackets\":[{\"EventId\":6,\"IsScheduled\":1"));
        // The list then follows the server's reply, adding event 8 after two more separators.
        awaitRows("--6--8");
        assertFalse(swipe.isRefreshing());
        // A successful sync clears the local change flag on event 6.
        assertFalse(new ScheduledEvent(6).isDirty());
    }

    @Test
    public void feedsSyncBannerOffersDoStuffSync() throws Exception {
        // Feed settings turn the banner on; no user is signed in and nothing is scheduled, so the
        // empty-state banner shows.
        TestData.importSettings("{\"Features\": {\"SyncMode\": \"DO_STUFF\", \"SyncBanner\": true}}");
        open();
        View emptySync = fragment.getView().findViewById(R.id.my_schedule_empty_sync_banner);
        assertEquals(View.VISIBLE, emptySync.getVisibility());
        fragment.getView().findViewById(R.id.my_schedule_empty_sync_button).performClick();
        assertTrue(dialog("DoStuffLoginDialogFragment") instanceof DoStuffLoginDialogFragment);
    }

    @Test
    public void novaLoggedOutWithEventsListHeaderOpensTheLogin() throws Exception {
        TestData.importSettings("{\"Features\": {\"SyncMode\": \"NOVA\"}}");
        toggle(6);
        open();
        awaitRows("--6");
        ListView list = fragment.getListView();
        assertEquals(1, list.getHeaderViewsCount());
        // Row 0 is the header view; it is built from the wrapping adapter and clicked directly.
        list.getAdapter().getView(0, null, list).performClick();
        // Signed out in this mode, the header offers the username and password login.
        assertTrue(dialog("UserPassDialogFragment") instanceof UserPassDialogFragment);
    }

    @Test
    public void syncRepliesLeadToRetryOrLoginAndTheLoginFlowSyncs() throws Exception {
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        globalPrefs.setSyncMode(GlobalPreferences.SyncMode.DO_STUFF);
        PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
        toggle(5);
        open();

        // a server error offers a retry, which posts again
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"ScheduledEventIds\":[5,7]}"));
        fragment.syncSchedule(true);
        syncRequest();
        DialogFragment retry = dialog("SyncRetryDialogFragment");
        assertEquals(2, retry.getArguments().getInt(SyncRetryDialogFragment.ARG_ERROR_TYPE));
        // Pressing retry sends the second request, answered by the queued reply that lists events
        // 5 and 7.
        press(retry, AlertDialog.BUTTON_POSITIVE);
        syncRequest();
        awaitRows("--5--7");

        // a refused login signs out and offers to log in again: the account chooser, where the
        // Facebook stand-in (signed out) fails and offers the login again, then username and password
        server.enqueue(new MockResponse().setResponseCode(401));
        fragment.syncSchedule(true);
        syncRequest();
        await(() -> !PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());
        retry = dialog("SyncRetryDialogFragment");
        assertEquals(SyncRetryDialogFragment.ERROR_LOGIN, retry.getArguments().getInt(SyncRetryDialogFragment.ARG_ERROR_TYPE));
        press(retry, AlertDialog.BUTTON_POSITIVE);
        DialogFragment chooser = dialog("DoStuffLoginDialogFragment");
        assertTrue(chooser instanceof DoStuffLoginDialogFragment);
        // The chooser's positive choice fails here and brings back the retry dialog, whose
        // positive button reopens the chooser; the chooser's neutral button then leads to the
        // username and password form.
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        press(dialog("SyncRetryDialogFragment"), AlertDialog.BUTTON_POSITIVE);
        press(dialog("DoStuffLoginDialogFragment"), AlertDialog.BUTTON_NEUTRAL);
        DialogFragment userPass = dialog("UserPassDialogFragment");
        assertTrue(userPass instanceof UserPassDialogFragment);
        AlertDialog login = (AlertDialog) userPass.getDialog();
        // The login button starts disabled while both fields are empty.
        assertFalse(login.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) login.findViewById(R.id.username_box)).setText("fan");
        ((EditText) login.findViewById(R.id.password_box)).setText("secret");
        // The reply to the login's sync, which replaces the list with event 8 alone.
        server.enqueue(new MockResponse().setBody("{\"ScheduledEventIds\":[8]}"));
        press(userPass, AlertDialog.BUTTON_POSITIVE);
        String body = syncRequest();
        // The credentials travel in the sync post's body.
        assertTrue(body, body.contains("\"Username\":\"fan\",\"Password\":\"secret\""));
        awaitRows("--8");
        assertTrue(PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn());
    }

    @Test
    public void mainScreenStartsTheSyncServiceForASignedInUser() throws Exception {
        // Signed in, with a local change to event 7 and a reply listing 7 and 6 queued.
        PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
        toggle(7);
        server.enqueue(new MockResponse().setBody("{\"ScheduledEventIds\":[7,6]}"));
        open();

        // Under Robolectric, starting a service only records the intent, so the test builds the
        // service from that intent and starts it by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        assertTrue(syncRequest().contains("\"EventId\":7"));
        // Done once the reply's event 6 is scheduled locally and event 7 is no longer marked as
        // changed.
        await(() -> new ScheduledEvent(6).isScheduled() && !new ScheduledEvent(7).isDirty());
    }
}
