/*
 * Stand-in for the Spotify player SDK's Spotify (com.spotify.sdk.android.player), which is not
 * served. Makes a stand-in SpotifyPlayer for an owner (its InitializationObserver is told on the
 * main looper) and releases it again when the owner destroys it.
 */
package com.spotify.sdk.android.player;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Spotify {

    private static final Map<Object, SpotifyPlayer> PLAYERS = new IdentityHashMap<>();

    private Spotify() {
    }

    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player;
        synchronized (PLAYERS) {
            player = PLAYERS.get(owner);
            if (player == null) {
                player = new SpotifyPlayer(config);
                PLAYERS.put(owner, player);
            }
        }
        player.initialize(observer);
        return player;
    }

    public static void destroyPlayer(Object owner) {
        SpotifyPlayer player;
        synchronized (PLAYERS) {
            player = PLAYERS.remove(owner);
        }
        if (player != null) {
            player.release();
        }
    }
}
