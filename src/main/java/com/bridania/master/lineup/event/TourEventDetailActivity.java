package com.bridania.master.lineup.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ScheduledEvent;

/**
 * The event screen: the event's title, date and reviews (EventReviewFragment) for the "event_id"
 * extra. Writing a review opens the review dialog for the event. The menu adds or removes the
 * event in My Schedule and sets an alert for it.
 */
public class TourEventDetailActivity extends BaseActivity implements EventReviewFragment.Callback, Alert.OnAlertSetCallback {

    public static final String EXTRA_ARTIST_ID = "artist_id";
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_EVENT_TYPE_FILTER_IDS = "event_type_filter_ids";
    public static final String EXTRA_EVENT_FILTER_TYPE = "event_filter_type";

    public Event event;

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return createEventIntent(context, artistId, eventId, null, null);
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeIds, String eventFilterType) {
        Intent intent = new Intent(context, TourEventDetailActivity.class);
        intent.putExtra(EXTRA_ARTIST_ID, artistId);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_EVENT_TYPE_FILTER_IDS, eventTypeIds);
        intent.putExtra(EXTRA_EVENT_FILTER_TYPE, eventFilterType);
        return intent;
    }

    /**
     * The review fragment is put in afresh on every create.
     * An event that is no longer in the data closes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, getIntent().getLongExtra(EXTRA_EVENT_ID, -1));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        setTitle(event.getTitle());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, EventReviewFragment.newInstance(event))
                .commit();
    }

    @Override
    public void onClickWriteReview(Event event, long eventId) {
        ReviewDialogFragment.newEventInstance(event).show(getSupportFragmentManager(), ReviewDialogFragment.TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createEventMenu(this, menu, event);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onEventMenuItemSelected(this, item, event, event.getArtistId()) || super.onOptionsItemSelected(item);
    }

    /**
     * The menu of an event's screen (also ArtistDetailActivity's, opened for an event); its titles
     * show whether the event is in My Schedule and has an alert.
     */
    public static void createEventMenu(Activity activity, Menu menu, Event event) {
        activity.getMenuInflater().inflate(R.menu.event_menu, menu);
        menu.findItem(R.id.menu_schedule).setTitle(event.isScheduled() ? R.string.menu_schedule_remove : R.string.menu_schedule_add);
        menu.findItem(R.id.menu_alert).setTitle(EventAlert.getEventAlertFromId(event.getId()) != null ? R.string.menu_alert_is_set : R.string.menu_alert_set);
    }

    /**
     * As the grid's long press, a schedule change is sent with the next schedule sync and shared
     * with friends when the user shares the schedule. The alert is set for the given artist of the
     * event. Returns false for an item of another menu.
     */
    public static <T extends AppCompatActivity & Alert.OnAlertSetCallback> boolean onEventMenuItemSelected(T activity, MenuItem item, Event event, long artistId) {
        if (item.getItemId() == R.id.menu_schedule) {
            new ScheduledEvent(event.getId()).toggleSchedule();
            ScheduleShareManager.triggerSchedulePush();
            activity.supportInvalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.menu_alert) {
            try {
                new Alert(activity).setAlert(event, (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId), activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAlertSet(long eventId) {
        supportInvalidateOptionsMenu();
    }
}
