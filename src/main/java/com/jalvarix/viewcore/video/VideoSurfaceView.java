package com.jalvarix.viewcore.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.Surface;

import com.jalvarix.viewcore.view.GLRootView;
import com.jalvarix.viewcore.view.TextureRenderView;

import java.io.IOException;

/**
 * 视频纹理的渲染视图
 * 
 */
public class VideoSurfaceView extends TextureRenderView {

  /**
   * Unlike VideoTextureView, this state belongs to each instance.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_STOPPED = 3;

  // The platform's media player
  private MediaPlayer player;
  private int state = STATE_IDLE;

  public VideoSurfaceView(Context context, GLRootView root) {
    super(context, root);
    updateLayout();
  }

  private void updateLayout() {
    // Each view owns its own new MediaPlayer.
    this.player = new MediaPlayer();
  }

  @SuppressLint("NewApi")
  @Override
  protected boolean prepare() {
    // Returns true when loading began; playing state comes only later with onPrepared.
    boolean result = true;
    // Make sure the path to the media has been specified and that the surface
    // is ready
    if ((this.getSourcePath() == null) || (this.getSurfaceTexture() == null)) {
      return false;
    }
    try {
      // Reset the player
      player.reset();
      // Load the media
      player.setDataSource(this.getSourcePath());
      // Set the record stream
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // Set the surface to the player
      player.setSurface(new Surface(getSurfaceTexture()));
      // Attach to the media event listeners
      isFlipped();
      // ..and prepare (and start) the player
      player.prepareAsync();

      state = STATE_PREPARING;
    } catch (IllegalArgumentException e) {
      // The codes 9001 to 9005 mark which step failed, for the error handler.
      handleError(e, 9001);
      result = false;
    } catch (SecurityException e) {
      handleError(e, 9002);
      result = false;
    } catch (IllegalStateException e) {
      handleError(e, 9003);
      result = false;
    } catch (IOException e) {
      handleError(e, 9004);
      result = false;
    }
    return result;
  }

  private void handleError(Exception e, final int codeSig) {
    // Puts the player back to idle so the next texture creation tries prepare again.
    reset();
    // Errors are reported on the UI thread, and only when the context is an Activity.
    if (getContext() instanceof Activity) {
      ((Activity) getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          queryEvent(codeSig, 0);
        }
      });
    }
    e.printStackTrace();
  }

  @SuppressLint("NewApi")
  private void isFlipped() {
    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaplayer) {
        // Playback calls are gated on this state.
        state = STATE_PREPARED;
        // Set the width/height
        int width = mediaplayer.getVideoWidth();
        int height = mediaplayer.getVideoHeight();
        setContentSize(width, height);
        notifyReady();
      }
    });
    player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return dispatchEvent(what, extra);
      }
    });
    player
        .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
          @Override
          public void onBufferingUpdate(MediaPlayer mp, int percent) {
            notifyEvent(percent);
          }
        });
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        notifyDone();
      }
    });
    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override
      public void onSeekComplete(MediaPlayer mp) {
        notifyUpdate();
      }
    });
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        return queryEvent(what, extra);
      }
    });
    player
        .setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

          @Override
          public void onVideoSizeChanged(MediaPlayer mp, int width,
              int height) {
            setContentSize(width, height);
            notifyProgress(VideoSurfaceView.this, width, height);
          }
        });
    player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

      @Override
      public void onTimedText(MediaPlayer mp, TimedText text) {
        notifyMessage(VideoSurfaceView.this, text != null ? text.toString() : "");
      }
    });
  }

  /**
   * Resets the player so that the media has to be loaded again.
   */
  @Override
  protected void reset() {
    // Reset the player if it is not idle
    if ((player != null) && (state != STATE_IDLE)) {
      // Reset the player (so it needs to reload the media to play)
      player.reset();
      state = STATE_IDLE;
    }
  }

  /**
   * Starts the player once the media has been prepared.
   */
  @Override
  public void onResume() {
    // A stopped player has to be prepared again before it can play
    if (player != null && state == STATE_STOPPED) {
      prepare();
    }
    // Start/restart the video
    if (player != null && state == STATE_PREPARED) {
      try {
        // Start the player
        player.start();
      } catch (Exception e) {
      }
    }
    super.onResume();
  }

  /**
   * Pauses the player if it is playing.
   */
  @Override
  public void onPause() {
    if ((player != null) && isPlaying()) {
      // Pause the player
      player.pause();
    }
    super.onPause();
  }

  /**
   * Stops the player.
   */
  @Override
  public void stop() {
    // Stop the video
    if (player != null) {
      // The state is marked stopped, so the media is prepared again before playing.
      player.stop();
      state = STATE_STOPPED;
    }
  }

  @Override
  public void onDestroy() {
    // The player is released only when it is not idle, and the reference is kept.
    if (player != null && state != STATE_IDLE) {
      // Release the player
      player.release();
      state = STATE_IDLE;
    }
    super.releaseResources();
  }

  @Override
  public void seekTo(int mesc) {
    // Seek to the position
    if (player != null) {
      if (state == STATE_STOPPED) {
        prepare();
      }
      try {
        // Seeking when not playing starts playback first.
        if (!isPlaying()) {
          // Start the player
          player.start();
        }
        player.seekTo(mesc);
      } catch (Exception e) {
      }
    }
  }

  @Override
  public int getCurrentPosition() {
    // Return the current position
    if (player != null && state == STATE_PREPARED) {
      try {
        return player.getCurrentPosition();
      } catch (Exception e) {
      }
    }
    return -1;
  }

  @Override
  public int getDuration() {
    // Return the duration
    if (player != null && state == STATE_PREPARED) {
      try {
        return player.getDuration();
      } catch (Exception e) {
      }
    }
    return -1;
  }

  @Override
  public boolean isPlaying() {
    if (player != null && state == STATE_PREPARED) {
      // If the player is playing, return true
      try {
        return player.isPlaying();
      } catch (IllegalStateException e) {
      }
    }
    return false;
  }

  @Override
  public void createTexture() {
    super.createTexture();

    // While idle, a new texture triggers prepare. Otherwise the existing player is moved onto the
    // new surface.
    if (state == STATE_IDLE) {
      prepare();
    } else {
      try {
        player.setSurface(new Surface(getSurfaceTexture()));
      } catch (IllegalStateException e) {
        handleError(e, 9005);
      }
    }
  }

  public int startRefreshTimer() {
    // Reads the shared holder state, not this view's own state field.
    return MediaPlayerHolder.state;
  }

  public MediaPlayer stopRefreshTimer() {
    if (player != null) {
      return player;
    }
    return null;
  }
}
