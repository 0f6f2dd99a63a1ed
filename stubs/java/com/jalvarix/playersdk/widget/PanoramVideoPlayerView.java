// Stand-in for the player SDK's GL panorama video view: no GL drawing; it plays through android.media.MediaPlayer (the shared one in PlayerState) and reports to the PlayerListener.
package com.jalvarix.playersdk.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalvarix.sdk.listener.OnGLClickListener;
import com.jalvarix.sdk.listener.PlayerListener;
import com.jalvarix.viewcore.video.PlayerState;
import com.jalvarix.viewcore.view.GLRootView;

public class PanoramVideoPlayerView extends RelativeLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;

    private GLRootView glView;
    private MediaPlayer player;
    private PlayerListener playerListener;

    public PanoramVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glView = new GLRootView(context);
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnGLClickListener(OnGLClickListener listener) {
        glView.setOnGLClickListener(listener);
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setDoubleScreen(boolean doubleScreen) {
        glView.setDoubleScreen(doubleScreen);
    }

    public void setLandscape(boolean landscape) {
        glView.landscape = landscape;
    }

    public void setGyroscopeEnable(boolean enable) {
        glView.setGroyEnable(enable);
    }

    public boolean isGyroscopeEnabled() {
        return glView.isGroyEnable();
    }

    public void setVideoPath(String path) {
        player = PlayerState.createPlayer();
        try {
            player.reset();
            PlayerState.mode = STATE_IDLE;
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            setListeners(player);
            player.prepareAsync();
            PlayerState.mode = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            PlayerState.mode = STATE_IDLE;
            if (playerListener != null) {
                playerListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void setListeners(MediaPlayer mp) {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                PlayerState.mode = STATE_PREPARED;
                if (playerListener != null) {
                    playerListener.onPrepared(null);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playerListener != null) {
                    playerListener.onCompletion(null);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                PlayerState.mode = STATE_IDLE;
                return playerListener != null && playerListener.onError(null, what, extra);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (playerListener != null) {
                    playerListener.onBufferingUpdate(null, percent);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return playerListener != null && playerListener.onInfo(null, what, extra);
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (playerListener != null) {
                    playerListener.onVideoSizeChanged(null, width, height);
                }
            }
        });
    }

    private boolean isPrepared() {
        return player != null && PlayerState.mode == STATE_PREPARED;
    }

    public void start() {
        if (isPrepared() && !player.isPlaying()) {
            player.start();
            if (playerListener != null) {
                playerListener.onStarted(null);
            }
        }
    }

    public void pause() {
        if (isPrepared() && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null && PlayerState.mode != STATE_IDLE) {
            player.reset();
            PlayerState.mode = STATE_IDLE;
        }
    }

    public void release() {
        if (player != null) {
            PlayerState.reset();
            PlayerState.mode = STATE_IDLE;
            player = null;
        }
    }

    public void seekTo(int msec) {
        if (isPrepared()) {
            player.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public int getCurrentPlayStatus() {
        return PlayerState.mode;
    }

    public void onResume() {
        glView.resume();
    }

    public void onPause() {
        glView.pause();
    }

    public void onDestroy() {
        glView.destroy();
    }
}
