/*
 * Builds and reads the performer screen's intents. createEventIntent is createArtistIntent plus an
 * event id, and the presence of that extra is what turns on the event menu. onCreate loads the
 * Event from ModelCore, and the menu methods hand it to TourEventDetailActivity's shared menu
 * helpers. onAlertSet rebuilds the menu after an alert changes.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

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

    /**
     * This stays null when the intent has no event id or the event fails to load; the menu methods
     * check it before use.
     */
    public Event event;

    public static Intent createArtistIntent(Context context, long artistId) {
        return createArtistIntent(context, artistId, null, null);
    }

    /**
     * The filter ids and filter type may be null. They are stored as extras and passed to the
     * fragment unchanged.
     */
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
        // This returns the same intent as createArtistIntent, with EXTRA_EVENT_ID added.
        return createArtistIntent(context, artistId, eventTypeIds, eventFilterType).putExtra(EXTRA_EVENT_ID, eventId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The check is on the extra being present, not on its value, so any event id, even -1,
        // triggers the load.
        if (intent.hasExtra(EXTRA_EVENT_ID)) {
            try {
                // A load failure is only printed, and the screen then shows the performer without
                // the event menu.
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, intent.getLongExtra(EXTRA_EVENT_ID, -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fragment is only added on a fresh start; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TourPerformerDetailFragment.newInstance(intent.getLongExtra(EXTRA_ARTIST_ID, -1),
                            intent.getLongArrayExtra(EXTRA_EVENT_TYPE_FILTER_IDS), intent.getStringExtra(EXTRA_EVENT_FILTER_TYPE)))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a loaded event, the menu gets no event items.
        if (event != null) {
            TourEventDetailActivity.createEventMenu(this, menu, event);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The && binds before the ||, so the shared handler is only tried with an event, and
        // anything it does not consume goes to the base class.
        return event != null && TourEventDetailActivity.onEventMenuItemSelected(this, item, event, getIntent().getLongExtra(EXTRA_ARTIST_ID, -1)) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onAlertSet(long eventId) {
        // Invalidating the options menu makes onCreateOptionsMenu run again, so the event items
        // reflect the new alert.
        supportInvalidateOptionsMenu();
    }
}
