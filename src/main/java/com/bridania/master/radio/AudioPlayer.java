/*
 * Keeps one shared player, reached through instance, that plays single tracks through a
 * MediaPlayer and radio streams through an ExoPlayer built on first use; starting an MP3 stops the
 * radio, and starting the radio stops an MP3. MP3 progress reaches keyed Mp3Listener objects
 * through notifyListeners: a finished prepare sends ON_READY, a one-second Timer posts ON_UPDATE
 * to the main thread, and completion or a stop sends ON_DONE. For radio,
 * registerSongInformationReceiver starts a RadioInfoTask that downloads and parses now-playing
 * data, keeps a newest-first history and, while radio plays, has the receiver schedule the next
 * task. A call-state listener stops both players when the phone rings or goes off-hook.
 */
package com.bridania.master.radio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import common.text.builder.util.MessageBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton class to handle playing radio and MP3 audio.
 *
 */


public class AudioPlayer {
	/**
	 * Written by toggleRadio and stopRadio under the instance lock and read through isRadioPlaying
	 * under the same lock, so it follows the last toggle, not the ExoPlayer's own state.
	 */
	public boolean radioPlaying = false;
	/**
	 * Needed because isMp3Playing reads MediaPlayer.isPlaying, which is false both when paused and
	 * when stopped; playMp3 and the no-argument stopMp3 clear it.
	 */
	public boolean mp3Paused    = false;

	/**
	 * These three status texts are set by RadioInfoTask.onPostExecute whenever a music item
	 * arrives.
	 */
	public String statusConnector;
	public String statusSubtitle;
	public String statusTitle;

	/**
	 * Overwritten by every setContext or getInstance call; startRadioStream builds the ExoPlayer
	 * from it, so one of those must run before the first radio start.
	 */
	public static Context appContext;

	public static final String META_KEY_ALBUM = "StreamAlbum";
	public static final String META_KEY_ARTIST = "StreamArtist";
	public static final String META_KEY_TITLE = "StreamTitle";
	public static final int SOUNDCLOUD_NOTIFICATION_ID = 1000;

	/**
	 * addMp3Listener keeps the first listener stored under a key; a second add with the same key
	 * is ignored until removeMp3Listener drops it.
	 */
	public HashMap<String, Mp3Listener> mp3Listeners = new HashMap<>();

	/**
	 * Both stay null until the first registerSongInformationReceiver call, which uses a null
	 * notificationManager as its one-time setup test; stopRadio checks for null before cancelling.
	 */
	public NotificationManager notificationManager = null;
	public TelephonyManager    telephonyManager    = null;

	/**
	 * Its completion and prepared callbacks are set once in the constructor; each new track resets
	 * it before setting a data source.
	 */
	public final     MediaPlayer    mediaPlayer = new MediaPlayer();
	/**
	 * Latest stream title from the ExoPlayer metadata; getMostCurrentMetaData hides it when an
	 * info URL and a parse mode are configured.
	 */
	public String                   currentMetaData = "";

	/**
	 * Starts out wrapping null, so get() yields null until a receiver registers, and every step
	 * that uses the receiver checks for null.
	 */
	public WeakReference<SongInformationReceiver> songInfoReceiver  = new WeakReference<SongInformationReceiver>(null);

	/**
	 * Runs one-time setup on the first call, then replaces the receiver and, unless the parse mode
	 * is NONE, starts another RadioInfoTask.
	 */
	public void registerSongInformationReceiver(SongInformationReceiver receiver) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			telephonyManager = (TelephonyManager) ContextHelper.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Registered only once, since this block runs only while notificationManager is null.
			telephonyManager.listen(new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);

					switch (state) {
						case TelephonyManager.CALL_STATE_RINGING:
						case TelephonyManager.CALL_STATE_OFFHOOK:
							stopMp3();
							stopRadio();
							break;
					}
				}
			}, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// A task already running reads songInfoReceiver when it finishes, so it reports to the
		// newest receiver.
		songInfoReceiver = new WeakReference<SongInformationReceiver>(receiver);

		if (PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {
			Utils.executeSafely(new RadioInfoTask());
		}
	}

	/**
	 * setSongInfo gets each parsed song, or null when fetching or parsing failed, with whether it
	 * matches the newest history entry; scheduleNextCheck is handed the runnable that starts the
	 * next poll.
	 */
	public interface SongInformationReceiver {
		public void setSongInfo(final RadioHistorySongItem song, boolean isRepeat);
		public void scheduleNextCheck(Runnable runnable);
		public Context getContext();
	}

	/**
	 * Event codes for notifyListeners: preparation finished, progress tick, and completion or
	 * stop.
	 */
	private static final int ON_READY = 0;
	private static final int ON_UPDATE = 1;
	private static final int ON_DONE = 2;

	public static ImageView lastPlayingPlayBtn = null;
	public static int       lastPlayingItemId  = -1;

	public static ImageView getLastPlayingPlayBtn() {
		return lastPlayingPlayBtn;
	}

	public static void setLastPlayingPlayBtn(final ImageView val) {
		lastPlayingPlayBtn = val;
	}

	public static int getLastPlayingItemId() {
		return lastPlayingItemId;
	}

	public static void setLastPlayingItemId(final int val) {
		lastPlayingItemId = val;
	}

	public static String currentUser;
	public static String playingArtist;
	/**
	 * Zero means no track has started: hasMp3Started tests it, and resetPlayerWithNewUser sets it
	 * back to zero.
	 */
	public static long currentSongId;

	/**
	 * Static tick source; completion, prepare and each stop cancel the current timer and task
	 * before anything new is scheduled.
	 */
	public static Timer             timer;
	public static TimerTask         timerTask;
	/**
	 * Created when the class loads, so the MediaPlayer and its callbacks exist before any context
	 * is set.
	 */
	public static final AudioPlayer instance = new AudioPlayer();
	public SimpleExoPlayer          exoPlayer;
	/**
	 * Used only when startRadioStream first builds exoPlayer.
	 */
	public TrackSelection.Factory trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(null);
	public TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
	public LoadControl loadControl = new DefaultLoadControl();
	public static int              soundcloudIndex = 0;

	/**
	 * Completion resets the player, stops ticks and sends ON_DONE with isSelected true; prepare
	 * starts playback, replaces the tick timer and sends ON_READY.
	 */
	public AudioPlayer() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Stop then reset returns the player to idle, so the next playMp3 can set a new
				// data source.
				mediaPlayer.stop();
				mediaPlayer.reset();

				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				if (timerTask != null) {
					timerTask.cancel();
				}

				notifyListeners(ON_DONE, true);
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Reached after prepareAsync in playMp3; playback begins only here, once
				// preparation has finished.
				mediaPlayer.start();

				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				if (timerTask != null) {
					timerTask.cancel();
				}

				timerTask = new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on the timer's own thread, so each tick is handed to the
						// main looper before listeners are touched.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								dispatchEvent(AudioPlayer.this, ON_UPDATE, false);
							}
						});
					}

				};

				timer = new Timer();
				// Schedules ON_UPDATE once a second, after a one-second delay, and each tick is
				// posted to the main thread.
				timer.schedule(timerTask, 1000, 1000);

				// Carries currentSongId, which playMp3 set before preparing.
				notifyListeners(ON_READY, false);
			}
		});
	}

	/**
	 * Each call replaces the stored context that a later ExoPlayer creation would use, then
	 * returns the singleton.
	 */
	public static AudioPlayer setContext(final Context appContext) {
		AudioPlayer.appContext = appContext;
		return instance;
	}

	public static AudioPlayer getInstance(final Context appContext) {
		return setContext(appContext);
	}

	public static String getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(final String val) {
		currentUser = val;
	}

	/**
	 * Clears the artist and song id, so hasMp3Started returns false until the next playMp3.
	 */
	public static void resetPlayerWithNewUser(final String val) {
		currentUser = val;
		playingArtist = null;
		currentSongId = 0;
	}

	// MP3 Methods

	public void playMp3(final String url, final long songId, final boolean preview) {
		// Radio is stopped first; then listeners of a track still playing get ON_DONE with
		// isSelected false before currentSongId changes, so they see the old id.
		if (isRadioPlaying()) {
			stopRadio();
		}

		if (isMp3Playing()) {
			if (!mp3Listeners.isEmpty()) {
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				if (timerTask != null) {
					timerTask.cancel();
				}

				notifyListeners(ON_DONE, false);
			}
		}

		currentSongId = songId;

		mp3Paused = false;

		// A used MediaPlayer must be reset before setDataSource; prepareAsync returns at once and
		// onPrepared starts playback. Failures are only printed, and listeners get no event.
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full stop: resets the player, ends ticks, sends ON_DONE with isSelected true and clears the
	 * pause flag.
	 */
	public void stopMp3() {
		mediaPlayer.reset();

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
		}

		notifyListeners(ON_DONE, true);

		mp3Paused = false;
	}

	/**
	 * Same as stopMp3() but the caller picks isSelected and mp3Paused is left as it was;
	 * toggleRadio passes false when switching to radio.
	 */
	public void stopMp3(boolean purge) {
		mediaPlayer.reset();

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
		}

		notifyListeners(ON_DONE, purge);
	}

	public void pauseMp3() {
		// The tick timer keeps running while paused, so listeners keep receiving ON_UPDATE with an
		// unchanged position.
		mediaPlayer.pause();
		mp3Paused = true;
	}


	public void resumeMp3() {
		mediaPlayer.start();
		mp3Paused = false;
	}

	public boolean isMp3Paused() {
		return mp3Paused;
	}

	public boolean isMp3Playing() {
		// False while paused or after reset; isMp3Paused tells a paused track from a stopped one.
		return mediaPlayer.isPlaying();
	}

	public boolean hasMp3Started() {
		return currentSongId != 0;
	}

	public boolean isRadioPlaying() {
		boolean radioPlaying;

		// Takes the lock that stopRadio and toggleRadio hold; from inside those methods the lock
		// is simply re-entered.
		synchronized(this) {
			radioPlaying = this.radioPlaying;
		}

		return radioPlaying;
	}

	public long getCurrentSongId() {
		return currentSongId;
	}

	public String getPlayingArtist() {
		return playingArtist;
	}

	public int getCurrentSoundcloudIndex () {
		return soundcloudIndex;
	}

	public void setCurrentSoundcloudIndex (int index) {
		soundcloudIndex = index;
	}

	public String getMostCurrentMetaData() {
		// Returns empty when an info URL is set and parsing is on, because RadioInfoTask then
		// supplies the song data; otherwise the last stream title.
		if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()) && PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {
			return "";
		} else {
			return currentMetaData;
		}
	}

	// Radio

	synchronized public void stopRadio() {
		// Does nothing unless radioPlaying is set; otherwise stops the ExoPlayer and cancels
		// notification 123.
		if (radioPlaying) {
			exoPlayer.stop();
			radioPlaying = false;

			if (notificationManager != null) {
				notificationManager.cancel(123);
			}
		}
	}

	/**
	 * Stops a playing stream, or else stops any MP3 with isSelected false and starts the stream at
	 * url; the metadata output is attached only when starting, and history is cleared either way.
	 */
	synchronized public void toggleRadio(final Context context, final String url, final MetaDataCallback callback) {
		if (isRadioPlaying()) {
			stopRadio();
			radioPlaying = false;
		} else if (isMp3Playing()) {
			stopMp3(false);
			startRadioStream(context, url);
			radioPlaying = true;
		} else {
			startRadioStream(context, url);
			radioPlaying = true;
		}

		// The stream's own title is kept as the latest metadata and passed on to the callback.
		if (radioPlaying) {
			// Each start installs an output holding this call's callback; every IcyInfo entry
			// overwrites currentMetaData, and artist and color are passed as empty strings.
			exoPlayer.setMetadataOutput(new MetadataOutput() {
				@Override
				public void onMetadata(Metadata metadata) {
					for (int i = 0; i < metadata.length(); i++) {
						if (metadata.get(i) instanceof IcyInfo) {
							currentMetaData = ((IcyInfo) metadata.get(i)).title;
							callback.onMetaDataReceived(currentMetaData, "", "");
						}
					}
				}
			});
		}

		// Emptied on every toggle, so repeat detection starts fresh for each stream.
		history.clear();
	}

	/**
	 * Builds exoPlayer once from appContext and reuses it; each call prepares a new extractor
	 * source for url, with a user agent made from the package name, and playWhenReady makes it
	 * play once ready.
	 */
	synchronized public final void startRadioStream(Context context, String url) {
		if (exoPlayer == null) {
			exoPlayer = ExoPlayerFactory.newSimpleInstance(AudioPlayer.appContext, trackSelector, loadControl);
			exoPlayer.setPlayWhenReady(true);
		}

		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), null);
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		ExtractorMediaSource radioSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
		exoPlayer.prepare(radioSource);
	}

	// History

	public ArrayList<RadioHistorySongItem> history = new ArrayList<RadioHistorySongItem>();

	/**
	 * Newest first: onPostExecute inserts at index 0, so get(0) is the latest song.
	 */
	public ArrayList<RadioHistorySongItem> getHistory() {
		return history;
	}

	public boolean isRadioHistorySongItemRepeated(final RadioHistorySongItem radio) {
		// Compares only with the newest entry; with empty history the comparison is against null,
		// which equals rejects, so the first song is never a repeat.
		return radio.equals(getHistory().isEmpty() ? null : getHistory().get(0));
	}

	/**
	 * No text field is null after construction, so equals and hashCode call methods on them
	 * directly; imageUrl stays null here.
	 */
	public static class RadioHistorySongItem {
		public String album, song, artist, imageUrl, imageSearchUrl;

		public RadioHistorySongItem(String song, String artist, String album) {
			imageUrl = null;
			this.song = song;
			this.artist = artist;
			this.album = album;
			// Built from the raw arguments before nulls become empty, with only spaces turned into
			// plus signs; artist "A B" and song "C" append "A+B+C" to the base.
			imageSearchUrl = (artist == null || song == null) ? null : MessageBuilder.start("http://itunes.apple.com/search?term=").append(artist.replaceAll(" ", "+")).append("+").append(song.replaceAll(" ", "+")).toString();

			if (this.song == null) {
				this.song = "";
			}

			if (this.artist == null) {
				this.artist = "";
			}

			if (this.album == null) {
				this.album = "";
			}
		}

		public static RadioHistorySongItem make(String song, String artist, String album) {
			return new RadioHistorySongItem(song, artist, album);
		}

		@Override
		public String toString() {
			return MessageBuilder.finish(MessageBuilder.start("{").append(imageUrl).append(", "), imageSearchUrl, "}");
		}

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}

			if (!(o instanceof RadioHistorySongItem)) {
				return false;
			}

			final RadioHistorySongItem another = (RadioHistorySongItem) o;

			// Image fields are ignored; two items match on song, artist and album alone.
			return song.equals(another.song) && artist.equals(another.artist) && album.equals(another.album);
		}

		public int hashCode() {
			// Sums the three field hashes, so equal items hash alike; the sum may wrap in int
			// arithmetic, and swapping song and artist gives the same hash but unequal items.
			int hash = song.hashCode();
			hash += artist.hashCode();
			hash += album.hashCode();
			return hash;
		}
	}

	/**
	 * doInBackground fetches and parses off the main thread; onPostExecute updates history and the
	 * receiver on the main thread and schedules the next task.
	 */
	public class RadioInfoTask extends AsyncTask<Object, Void, RadioHistorySongItem> {
		@Override
		public RadioHistorySongItem doInBackground(Object... voids) {
			RadioHistorySongItem song = null;
			final String radioInfoUrl = PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl();

			// With no info URL or a failed download the result stays null.
			if (radioInfoUrl != null && !radioInfoUrl.isEmpty()) {
				InputStream stream = Downloader.download(radioInfoUrl);

				if (stream != null) {
					RadioXmlParser parser;

					// Parse modes are matched by position; anything else uses the default parser
					switch (PreferencesFactory.getGlobalPreferences().getRadioParseMode().ordinal()) {
						case 2:
							parser = new IHeartRadioParser();
							break;
						case 1:
							parser = new OSLRadioXmlParser();
							break;
						default:
							parser = new DefaultRadioXmlParser();
							break;
					}

					// Any parser exception is printed and leaves song null, which onPostExecute
					// treats as a failed fetch.
					try {
						song = parser.parse(stream);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return song;
		}

		@Override
		public void onPostExecute(RadioHistorySongItem song) {
			super.onPostExecute(song);

			final SongInformationReceiver receiver = songInfoReceiver.get();

			// A failed fetch is reported as a null repeat, and polling goes on.
			if (song == null) {
				if (receiver != null) {
					receiver.setSongInfo(song, true);
				}
			} else {
				// Items whose album is @nonmusic, in any case, change no history, status or
				// receiver; polling still continues below.
				if (!"@nonmusic".equalsIgnoreCase(song.album)) {
					AudioPlayer player = AudioPlayer.this;
					boolean isRepeat = isRadioHistorySongItemRepeated(song);

					statusTitle = "Radio is playing";
					statusSubtitle = "Now Playing on Radio";
					statusConnector = "by";

					// History grows only while a receiver exists, and a repeat is not added again,
					// so the same song never sits twice at the top.
					if (!isRepeat && receiver != null) {
						player.getHistory().add(0, song);
					}

					// Status strings change even with radio off, but the receiver hears of the
					// song only while radio plays.
					if (receiver != null && player.isRadioPlaying()) {
						receiver.setSongInfo(song, isRepeat);
					}
				}
			}

			// Polling ends once radio is off or the receiver is gone; a later
			// registerSongInformationReceiver starts it again.
			if (receiver != null && isRadioPlaying()) {
				receiver.scheduleNextCheck(new Runnable() {
					@Override
					public void run() {
						Utils.executeSafely(new RadioInfoTask());
					}
				});
			}
		}
	}

	// Listeners

	public void addMp3Listener(String key, Mp3Listener listener) {
		if (!mp3Listeners.containsKey(key)) {
			mp3Listeners.put(key, listener);
		}
	}

	public void removeMp3Listener(String key) {
		if (mp3Listeners.containsKey(key)) {
			mp3Listeners.remove(key);
		}
	}

	/**
	 * All three receive currentSongId; onUpdate gets the position in milliseconds from
	 * getCurrentPosition, and its boolean result is not used here.
	 */
	public interface Mp3Listener {
		public void onReady(long id);
		public boolean onUpdate(long id, int progress);
		public void onDone(long id, boolean isSelected);
	}

	/**
	 * Runs on the main thread or the MediaPlayer thread. Timer ticks are posted to the main thread,
	 * since the HashMap is not synchronized.
	 */
	public final void notifyListeners(int type, Boolean isSelected) {
		// Listeners must not add or remove entries from inside a callback, since the key set is
		// being iterated.
		if (mp3Listeners != null && !mp3Listeners.isEmpty()) {
			for (String key : mp3Listeners.keySet()) {
				switch (type) {
					case ON_READY:
						mp3Listeners.get(key).onReady(currentSongId);
						break;

					case ON_UPDATE:
						mp3Listeners.get(key).onUpdate(currentSongId, mediaPlayer.getCurrentPosition());
						break;

					case ON_DONE:
						mp3Listeners.get(key).onDone(currentSongId, isSelected);
						break;
				}
			}

		} else if (type == ON_DONE) {
			if (isSelected) {

			}
		}
	}

	/**
	 * Static relay used by the timer tick; the flag arrives as isSelected, which ON_UPDATE
	 * ignores.
	 */
	public static void dispatchEvent(final AudioPlayer audioPlayer, final int event, final Boolean doLoopCheckFlag) {
		audioPlayer.notifyListeners(event, doLoopCheckFlag);
	}

	public interface MetaDataCallback {
		void onMetaDataReceived(String title, String artist, String color);
	}

	public static String getTag() {
		return "AudioPlayer";
	}

}
