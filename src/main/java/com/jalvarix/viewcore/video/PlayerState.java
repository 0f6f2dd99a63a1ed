package com.jalvarix.viewcore.video;

import android.media.MediaPlayer;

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
            player.release();
            player = null;
        }
    }
}
