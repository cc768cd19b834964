package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ScheduledEvent;

/**
 * The performer screen: hosts TourPerformerDetailFragment for the "artist_id" extra, with the
 * event type filter of the screen it was opened from. Opened from an event row it also carries
 * that row's "event_id", and then its menu adds or removes the event in My Schedule and sets an
 * alert for it.
 */
public class ArtistDetailActivity extends BaseActivity implements Alert.OnAlertSetCallback {

    public static final String EXTRA_ARTIST_ID = "artist_id";
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_EVENT_TYPE_FILTER_IDS = "event_type_filter_ids";
    public static final String EXTRA_EVENT_FILTER_TYPE = "event_filter_type";

    public Event event;
    public Artist artist;

    public static Intent createArtistIntent(Context context, long artistId) {
        return createArtistIntent(context, artistId, null, null);
    }

    public static Intent createArtistIntent(Context context, long artistId, long[] eventTypeIds, String eventFilterType) {
        Intent intent = new Intent(context, ArtistDetailActivity.class);
        intent.putExtra(EXTRA_ARTIST_ID, artistId);
        intent.putExtra(EXTRA_EVENT_TYPE_FILTER_IDS, eventTypeIds);
        intent.putExtra(EXTRA_EVENT_FILTER_TYPE, eventFilterType);
        return intent;
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        return createEventIntent(context, artistId, eventId, null, null);
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeIds, String eventFilterType) {
        return createArtistIntent(context, artistId, eventTypeIds, eventFilterType).putExtra(EXTRA_EVENT_ID, eventId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_EVENT_ID)) {
            try {
                artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, intent.getLongExtra(EXTRA_ARTIST_ID, -1));
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, intent.getLongExtra(EXTRA_EVENT_ID, -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TourPerformerDetailFragment.newInstance(intent.getLongExtra(EXTRA_ARTIST_ID, -1),
                            intent.getLongArrayExtra(EXTRA_EVENT_TYPE_FILTER_IDS), intent.getStringExtra(EXTRA_EVENT_FILTER_TYPE)))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (event != null) {
            getMenuInflater().inflate(R.menu.event_menu, menu);
            menu.findItem(R.id.menu_schedule).setTitle(event.isScheduled() ? R.string.menu_schedule_remove : R.string.menu_schedule_add);
            menu.findItem(R.id.menu_alert).setTitle(EventAlert.getEventAlertFromId(event.getId()) != null ? R.string.menu_alert_is_set : R.string.menu_alert_set);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * As the grid's long press, a schedule change is sent with the next schedule sync and shared
     * with friends when the user shares the schedule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_schedule) {
            new ScheduledEvent(event.getId()).toggleSchedule();
            ScheduleShareManager.triggerSchedulePush();
            supportInvalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.menu_alert) {
            new Alert(this).setAlert(event, artist, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAlertSet(long eventId) {
        supportInvalidateOptionsMenu();
    }
}
