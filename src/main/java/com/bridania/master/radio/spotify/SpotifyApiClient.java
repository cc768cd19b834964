/*
 * Turns a Spotify URI into a Web API path, fetches it asynchronously with OkHttp and the stored
 * access token, and converts the JSON into Track objects. The listener then receives either the
 * Playlist or an error code, posted on the main looper. parsePlaylist and report are steps of that
 * single path, and parsePlaylist itself needs no network or particular thread.
 */
package com.bridania.master.radio.spotify;

import android.os.Handler;
import android.os.Looper;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the tracks of a Spotify link through the Spotify Web API
 * (GlobalPreferences.getSpotifyApiUrl()) with the signed-in user's token. Listeners are told on the
 * main thread.
 */
public class SpotifyApiClient {

    /**
     * One shared client for all requests, so connection pool and threads are reused.
     */
    public static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp calls back on its own worker threads; results are reposted here so listeners can
     * touch the UI.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnSpotifyPlaylistListener {
        void onError(int error);

        void onFinished(Playlist playlist);
    }

    public interface OnGetSpotifyUserInfoListener {
        void onFinished();

        void onError(int errorCode);
    }

    /**
     * The tracks a Spotify URI names: spotify:artist:&lt;id&gt; gives the artist's top tracks,
     * spotify:track:&lt;id&gt; the one track, and a playlist (spotify:playlist:&lt;id&gt; or
     * spotify:user:&lt;user&gt;:playlist:&lt;id&gt;) its tracks. With fullTracks each track plays its
     * Spotify URI, otherwise its preview URL, which is the text "null" when it has none. An HTTP
     * error is reported with its status (401 when the token has expired), any other failure as 400.
     */
    public static void getPlaylist(String spotifyUri, final boolean fullTracks, final OnSpotifyPlaylistListener listener) {
        // Only the last two segments count. For example, spotify:user:u:playlist:p1 gives id p1
        // and kind playlist, while a string without colons gives an empty kind and is treated as a
        // playlist id.
        String[] parts = spotifyUri.split(":");
        String id = parts[parts.length - 1];
        String kind = parts.length > 1 ? parts[parts.length - 2] : "";
        String path;
        if ("artist".equals(kind)) {
            // market=from_token makes the API take the market from the signed-in user's account.
            path = "artists/" + id + "/top-tracks?market=from_token";
        } else if ("track".equals(kind)) {
            path = "tracks/" + id;
        } else {
            path = "playlists/" + id + "/tracks";
        }

        // The base URL must end with a slash, because the path is appended directly.
        Request request = new Request.Builder()
                .url(PreferencesFactory.getGlobalPreferences().getSpotifyApiUrl() + path)
                .header("Authorization", "Bearer " + PreferencesFactory.getFestUserPreferences().getSpotifyToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures carry no HTTP status, so they share code 400 with parse
                // failures.
                report(listener, 400, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including error statuses.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        report(listener, response.code(), null);
                    } else {
                        // The 0 goes unused: report calls onFinished because the playlist is
                        // non-null.
                        report(listener, 0, parsePlaylist(new JSONObject(body.string()), fullTracks));
                    }
                } catch (Exception e) {
                    // Any JSON error, such as one track lacking a field, fails the whole list
                    // rather than skipping that track.
                    report(listener, 400, null);
                }
            }
        });
    }

    /**
     * Reads an artist's top tracks ("tracks"), a playlist's entries ("items", each holding a
     * "track"), or a single track object.
     */
    public static Playlist parsePlaylist(JSONObject json, boolean fullTracks) throws JSONException {
        // A single-track response has neither key, so the object itself becomes a one-element
        // array.
        JSONArray items = json.has("tracks") ? json.getJSONArray("tracks") : json.optJSONArray("items");
        if (items == null) {
            items = new JSONArray().put(json);
        }

        Playlist playlist = new Playlist();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Playlist entries wrap the track inside item.track, while top-track entries are the
            // track object itself.
            JSONObject spotifyTrack = item.has("track") ? item.optJSONObject("track") : item;
            // A playlist entry whose track was removed holds null.
            if (spotifyTrack == null) {
                continue;
            }
            Track track = new Track();
            track.title = spotifyTrack.getString("name");
            // Only the first listed artist is kept.
            track.artist = spotifyTrack.getJSONArray("artists").getJSONObject(0).getString("name");
            track.duration = spotifyTrack.getLong("duration_ms");
            track.streamUrl = spotifyTrack.getString(fullTracks ? "uri" : "preview_url");
            JSONArray images = spotifyTrack.getJSONObject("album").getJSONArray("images");
            if (images.length() > 0) {
                // The first image becomes the album art and the last one the thumbnail; with a
                // single image, both get the same URL.
                track.albumArt = images.getJSONObject(0).getString("url");
                track.thumbnail = images.getJSONObject(images.length() - 1).getString("url");
            }
            playlist.trackList.add(track);
        }
        return playlist;
    }

    /**
     * A non-null playlist always wins over the error code; only with a null playlist does onError
     * get the code.
     */
    public static void report(final OnSpotifyPlaylistListener listener, final int error, final Playlist playlist) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playlist != null) {
                    listener.onFinished(playlist);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
