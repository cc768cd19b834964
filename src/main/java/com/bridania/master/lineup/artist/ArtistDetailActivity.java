package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The performer screen: hosts TourPerformerDetailFragment for the "artist_id" extra, with the
 * event type filter of the screen it was opened from. Opened from an event row it also carries
 * that row's "event_id".
 */
public class ArtistDetailActivity extends BaseActivity {

    public static final String EXTRA_ARTIST_ID = "artist_id";
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_EVENT_TYPE_FILTER_IDS = "event_type_filter_ids";
    public static final String EXTRA_EVENT_FILTER_TYPE = "event_filter_type";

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
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TourPerformerDetailFragment.newInstance(intent.getLongExtra(EXTRA_ARTIST_ID, -1),
                            intent.getLongArrayExtra(EXTRA_EVENT_TYPE_FILTER_IDS), intent.getStringExtra(EXTRA_EVENT_FILTER_TYPE)))
                    .commit();
        }
    }
}
