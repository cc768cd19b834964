/*
 * Opens the performer screen for artist 1 of the lineup feed and follows its links. The upcoming
 * dates list loads in the background and opens an event screen. The social rows open the audio
 * player for a Spotify track and the web screen for a Twitter profile. Each tap is checked through
 * the intent that the shadow activity records, without starting the next screen.
 */
package com.bridania.master.lineup.artist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArtistDetailActivityTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /** The performer screen shows the artist, the coming dates, the bio and social links. */
    @Test
    public void performerScreenShowsDatesBioAndLinks() {
        Intent intent = ArtistDetailActivity.createArtistIntent(RuntimeEnvironment.getApplication(), 1);
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();

        assertEquals("Alpha Band", ((TextView) activity.findViewById(R.id.performer_name)).getText().toString());
        assertEquals("Alpha plays loud.", ((TextView) activity.findViewById(R.id.tour_detail_description_body)).getText().toString());
        RecyclerView dates = activity.findViewById(R.id.upcoming_events_recycler_view);
        // The dates arrive after setup, so the adapter is null until the background load posts its
        // result.
        LineupTestSupport.waitFor(() -> dates.getAdapter() != null);
        assertEquals(2, dates.getAdapter().getItemCount());
        // With only two dates there is nothing more to show, so the view-all link is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.performer_detail_view_all).getVisibility());

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and
        // waitFor's idling gives the list a chance to lay them out. Position 1 is the second date,
        // event 103.
        dates.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(103, event.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1));

        // Spotify and Twitter rows with a divider between them
        LinearLayout links = activity.findViewById(R.id.social_links_layout);
        assertEquals(3, links.getChildCount());
        links.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("type", -1));
        // The player receives the Spotify URI in the data extra, not a web URL.
        assertEquals("spotify:track:abc", player.getStringExtra("data"));
        links.getChildAt(2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The Twitter row opens the in-app WebActivity with a full profile URL.
        assertEquals("https://www.twitter.com/alphaband", web.getStringExtra("webview_url"));
    }
}
