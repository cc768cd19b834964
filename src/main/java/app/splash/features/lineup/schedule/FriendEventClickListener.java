/*
 * Handles taps on a friend's shared schedule list. The row id is taken as an event id, the event's
 * artist is looked up, and the matching detail screen is opened from the host activity.
 */
package app.splash.features.lineup.schedule;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

public class FriendEventClickListener implements AdapterView.OnItemClickListener {
	public final MyScheduleSharingFriendActivity activity;

	public FriendEventClickListener(MyScheduleSharingFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Event event;
		final long artistId;
		// If the event lookup or reading its artist id throws, the tap is ignored and no screen
		// opens.
		try {
			event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
			artistId = event.getArtistId();
		} catch (Exception e) {
			return;
		}

		// Festival-tour mode opens the tour event screen, and every other app mode opens the
		// artist detail screen, both given the same artist and event ids.
		if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
			final Intent intentToStart = TourEventDetailActivity.createEventIntent(activity.getApplicationContext(), artistId, id);
			activity.startActivity(intentToStart);
		} else {
			final Intent intentToStart = ArtistDetailActivity.createEventIntent(activity.getApplicationContext(), artistId, id);
			activity.startActivity(intentToStart);
		}
	}
}
