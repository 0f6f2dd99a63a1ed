/*
 * Keeps one lazily made MediaPlayer behind class-level locks. createPlayer returns the same player
 * until reset releases and clears it, so the next call makes a fresh one.
 */
package com.jalvarix.viewcore.video;

import android.media.MediaPlayer;

/**
 * Holds the one media player that the VR player screens share, and the play mode.
 */
public class PlayerState {

    public static int mode = 0;

    private static MediaPlayer player;

    public static synchronized MediaPlayer createPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    public static synchronized void reset() {
        if (player != null) {
            // Released before clearing, so the player's resources are freed.
            player.release();
            player = null;
        }
    }
}
