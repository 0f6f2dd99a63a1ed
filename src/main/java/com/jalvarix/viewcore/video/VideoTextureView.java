package com.jalvarix.viewcore.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.Surface;

import com.jalvarix.viewcore.view.AbstractRenderView;
import com.jalvarix.viewcore.view.GLRootView;

import java.io.IOException;

/**
 * 视频纹理的渲染视图
 * 
 */
public class VideoTextureView extends AbstractRenderView {
  /**
   * This state is kept on the shared MediaPlayerHolder, not per view, so every instance reads and
   * writes the same value.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_PREPARING = 1;
  public static final int STATE_PREPARED = 2;
  public static final int STATE_STOPPED = 3;

  // The platform's media player
  private MediaPlayer player;

  public VideoTextureView(Context context, GLRootView glRoot) {
    super(context, glRoot);
    noop();
  }

  private void noop() {
    // The player comes from MediaPlayerHolder and does not have to be a new instance.
    this.player = MediaPlayerHolder.createPlayer();
  }

  @SuppressLint("NewApi")
  @Override
  protected boolean isReady() {
    // Does a full reset and starts loading the media. It returns true when preparation began, not
    // when it finished.
    boolean result = true;
    // Make sure the path to the media has been specified and that the surface
    // is ready
    if ((this.getDataSource() == null) || (this.getSurfaceTexture() == null) || (player == null)) {
      return false;
    }
    try {
      // Reset the player
      player.reset();
      // Load the media
      player.setDataSource(this.getDataSource());
      // Set the record stream
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // Set the surface to the player
      player.setSurface(new Surface(getSurfaceTexture()));
      // Attach to the media event listeners
      isFullscreenReady();
      // ..and prepare (and start) the player
      player.prepareAsync();

      // The prepared state is set later, only by the onPrepared callback.
      MediaPlayerHolder.state = STATE_PREPARING;
    } catch (IllegalArgumentException e) {
      // The numbers 9001 to 9005 tell the error paths apart when passed on to queryEvent.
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
    // Resets the player back to idle before the error is reported.
    initRender();
    // Error events are sent on the UI thread, and only when the context is an Activity.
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
  private void isFullscreenReady() {
    player
        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mediaplayer) {
            // Only after this do start, seek and the position queries reach the player.
            MediaPlayerHolder.state = STATE_PREPARED;
            // Set the width/height
            int width = mediaplayer.getVideoWidth();
            int height = mediaplayer.getVideoHeight();
            setOffset(width, height);
            onActivated();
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
            notifyState(percent);
          }
        });
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        notifyReady();
      }
    });
    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override
      public void onSeekComplete(MediaPlayer mp) {
        notifyStopped();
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
            setOffset(width, height);
            notifyProgress(VideoTextureView.this, width, height);
          }
        });
    player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

      @Override
      public void onTimedText(MediaPlayer mp, TimedText text) {
        notifyMessage(VideoTextureView.this, text != null ? text.toString()
            : "");
      }
    });
  }

  @Override
  public void onShow() {
    super.onShow();
  }

  /**
   * Resets the player so that the media has to be loaded again.
   */
  @Override
  public void initRender() {
    // Reset the player if it is not idle
    if ((player != null) && (MediaPlayerHolder.state != STATE_IDLE)) {
      // Reset the player (so it needs to reload the media to play)
      player.reset();
      MediaPlayerHolder.state = STATE_IDLE;
    }
  }

  @Override
  public void start() {
    // A stopped player has to be prepared again before it can play
    if (player != null && MediaPlayerHolder.state == STATE_STOPPED) {
      isReady();
    }
    // Does nothing to the player unless preparation has finished; any exception from start is
    // ignored.
    if (player != null && MediaPlayerHolder.state == STATE_PREPARED) {
      try {
        player.start();
      } catch (Exception e) {
      }
    }
    super.start();
  }

  @Override
  public void pause() {
    if ((player != null) && this.isPlaying()) {
      // Pause the player
      player.pause();
    }
    super.pause();
  }

  /**
   * Stops the player.
   */
  @Override
  public void release() {
    // Stop the video
    if (player != null) {
      // The state is marked stopped, so the media is prepared again before playing.
      player.stop();
      MediaPlayerHolder.state = STATE_STOPPED;
    }
  }

  @Override
  public void resume() {

    // Release the player if it is not idle
    if (player != null && MediaPlayerHolder.state != STATE_IDLE) {
      player.release();
      MediaPlayerHolder.state = STATE_IDLE;
    }
    super.releaseResources();
    // Set to null even when the state was idle and the player was not released.
    player = null;
  }

  @Override
  public void setValue(int value) {
    // Seek to the position
    if (player != null && MediaPlayerHolder.state == STATE_PREPARED) {
      try {
        // Starts the player first when it is not playing, so a seek also resumes playback.
        if (!this.isPlaying()) {
          // Start the player
          player.start();
        }
        player.seekTo(value);
      } catch (Exception e) {
      }
    }
  }

  @Override
  public int getWidth() {
    // Return the current position
    if (player != null && MediaPlayerHolder.state == STATE_PREPARED) {
      try {
        return player.getCurrentPosition();
      } catch (Exception e) {
      }
    }
    return -1;
  }

  @Override
  public int getHeight() {
    // Return the duration
    if (player != null && MediaPlayerHolder.state == STATE_PREPARED) {
      try {
        return player.getDuration();
      } catch (Exception e) {
      }
    }
    return -1;
  }

  @Override
  public boolean isPlaying() {
    if (player != null && MediaPlayerHolder.state == STATE_PREPARED) {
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

    // A new texture while idle starts a full prepare. Otherwise only the surface moves to the new
    // texture, so playback goes on.
    if (MediaPlayerHolder.state == STATE_IDLE) {
      isReady();
    } else {
      try {
        // When the state is not idle but player has been cleared, this line throws a
        // NullPointerException, which this catch does not handle.
        player.setSurface(new Surface(getSurfaceTexture()));
      } catch (IllegalStateException e) {
        handleError(e, 9005);
      }
    }
  }

  public MediaPlayer startRenderTimer() {
    if (player != null) {
      return player;
    }
    return null;
  }

  public int stopRenderTimer() {
    // Returns the shared holder state, not anything about timers.
    return MediaPlayerHolder.state;
  }

}
