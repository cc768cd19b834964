/*
 * Looks up a SoundCloud user's tracks through a resolve URL read from global preferences, with the
 * client id appended as a query parameter. DownloadTask fetches the URL on a pool thread and hands
 * the body, or null on failure, to its listener on the main thread. The response is parsed either
 * as an array of tracks or as an object holding a "tracks" array, and parseTracks turns the
 * streamable entries into Track objects.
 */
package com.bridania.master.soundcloud;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Track;
import com.bridania.master.util.Utils;

import support.strings.builder.outline.MessageBuilder;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundcloudApiClient {

	public final static String TAG = "SoundcloudApiClient";

	public final static String SOUNDCLOUD_BASE_RADIO_URL = "http://api.soundcloud.com/resolve.json?url=";

	/**
	 * The "?" form starts a query and is appended to stream URLs; the "&" form below is for URLs
	 * that already carry one. Both read the id once, when the class is loaded.
	 */
	public final static String SOUNDCLOUD_CLIENT_PARAM = MessageBuilder.begin("?client_id=").append(PreferencesFactory.getGlobalPreferences().getSoundCloudId()).toString();
	public final static String SOUNDCLOUD_RADIO_CLIENT_PARAM = MessageBuilder.begin("&client_id=").append(PreferencesFactory.getGlobalPreferences().getSoundCloudId()).toString();

	public interface OnSoundcloudListener {
		void onFinished(ArrayList<Track> fBookmarkList);
		void onError();
	}

	public interface OnSoundcloudHasTracksListener {
		void onFinished(boolean hasTracks);
		void onError();
	}

	public static class DownloadTask extends AsyncTask<Void, Void, String> {
		public String url;
		public OnCompleteListener listener;

		public interface OnCompleteListener {
			void onComplete(String res);
		}

		public DownloadTask(String url, OnCompleteListener listener) {
			this.url = url;
			this.listener = listener;
		}
		@Override
		public String doInBackground(Void... params) {
			String output;
			// A null stream means the download failed, so the listener receives null instead of a
			// body.
			InputStream inStr = Utils.downloadHttps(url);

			if(null != inStr){
				output = Utils.streamToString(inStr);
			} else {
				return  null;
			}
			return output;
		}
		@Override
		public void onPostExecute(String output) {
			// Runs on the main thread; listener must be non-null and must cope with null output.
			listener.onComplete(output);
		}
	}

	public static void checkIfUserHasTracks(Context context, String userName, final OnSoundcloudHasTracksListener listener){

		String url = PreferencesFactory.getGlobalPreferences().getSoundCloudResolveUrl() + "http://soundcloud.com/" + userName + "/tracks" +SOUNDCLOUD_RADIO_CLIENT_PARAM;

		new DownloadTask(url, new DownloadTask.OnCompleteListener() {

			@Override
			public void onComplete(String response) {
				boolean hasTracks = false;

				try {
					if (null != response) {
						JSONArray json = new JSONArray(response);
						ArrayList<Track> tracks = parseTracks(json);

						hasTracks = tracks.size() > 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Called exactly once; a null body or a parse error both report false, and onError
				// is never used here.
				listener.onFinished(hasTracks);
			}

		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	public static void getUserTracks(Context context, String userName, final OnSoundcloudListener listener) {
		String url;

		// A full SoundCloud URL resolves to an object whose "tracks" array holds the items.
		if(userName.contains("soundcloud.com")) {
			url = MessageBuilder.beginWith(PreferencesFactory.getGlobalPreferences().getSoundCloudResolveUrl(), userName).append(SOUNDCLOUD_RADIO_CLIENT_PARAM).toString();

			new DownloadTask(url, new DownloadTask.OnCompleteListener() {

				@Override
				public void onComplete(String response) {
					if (null != response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray jsonArray = json.getJSONArray("tracks");
							ArrayList<Track> tracks = parseTracks(jsonArray);

							listener.onFinished(tracks);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onError();
						}
					} else {
						listener.onError();
					}
				}

			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {

			// A bare user name resolves to that user's track list, which arrives as a plain JSON
			// array.
			url = PreferencesFactory.getGlobalPreferences().getSoundCloudResolveUrl() + "http://soundcloud.com/" + userName + "/tracks" + SOUNDCLOUD_RADIO_CLIENT_PARAM;

			new DownloadTask(url, new DownloadTask.OnCompleteListener() {

				@Override
				public void onComplete(String response) {
					if (null != response) {
						try {
							JSONArray json = new JSONArray(response);
							ArrayList<Track> tracks = parseTracks(json);

							listener.onFinished(tracks);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onError();
						}
					} else {
						listener.onError();
					}
				}

			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}

	}

	public static ArrayList<Track> parseTracks(JSONArray items) {
		ArrayList<Track> tracks = new ArrayList<>();

		try {
			// A missing or mistyped field throws, ending the loop; the tracks parsed before it are
			// still returned.
			for(int i=0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				boolean streamable = item.getBoolean("streamable");

				if(streamable){
					Track track = new Track();
					track.duration = item.getLong("duration");
					track.title = item.getString("title");
					// The client id is added as a fresh query string so the stream URL can be
					// played directly.
					track.streamUrl = item.getString("stream_url") + SOUNDCLOUD_CLIENT_PARAM;
					track.albumArt = item.getString("artwork_url");
					track.thumbnail = item.getString("artwork_url");
					track.artist = item.getJSONObject("user").getString("username");

					tracks.add(track);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tracks;
	}
}
