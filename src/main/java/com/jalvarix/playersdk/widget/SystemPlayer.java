/*
 * Plays a video on a surface placed inside a full-size GL view that fills this layout, with the
 * same scale, rotation and translation the panorama image view gives its sprite. The constructor
 * wires the surface to the GL view and registers a private gesture relay. Playback calls go to the
 * surface, while lifecycle, split-screen, gyroscope and render settings go to the GL view. Once
 * release drops the surface, the null-guarded playback calls do nothing or return -1 or null.
 */
package com.jalvarix.playersdk.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingReport;
import com.jalvarix.sdk.listener.OnGLClickListener;
import com.jalvarix.viewcore.listener.GestureListener;
import com.jalvarix.viewcore.video.VideoSurfaceView;
import com.jalvarix.viewcore.view.GLRootView;
import com.jalvarix.viewcore.view.TextureRenderView;

public class SystemPlayer extends RelativeLayout {
	private GLRootView glView;
	private Context context;
	private VideoSurfaceView player;
	private GestureListener playerListener;
	
	/**
	 * internalListener is set by its field initializer before this constructor body runs, so the
	 * surface gets a non-null relay here.
	 */
	public SystemPlayer(Context context,AttributeSet as) {
		super(context, as);
		this.context = context;
		MojingSDK.a(this.context);
        MojingReport.setDebugMode(false);
        glView = new GLRootView(this.context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(params);
        player=new VideoSurfaceView(this.context, glView);
        player.setScale(0.8f);
        player.rotate(180f, 0, 0, 1);
        player.translate(6, 0, 0);
        player.setGestureListener(internalListener);
        player.setVisible(true);
        player.setRootView(glView);
        glView.addView(player);
        addView(glView);
	}
	
	public void setOnGLClickListener(OnGLClickListener listener) {
		glView.setOnGLClickListener(listener);
	}
	
	public void onDestroy() {
		glView.destroy();
	}
	
	public void setDoubleScreen(boolean doubleScreen) {
		glView.setDoubleScreen(doubleScreen);
	}
	
	public void setVideoPath(String url){
		player.setVideoPath(url);
	}
	
	public void setPlayMode(int mode){
		player.setPlayMode(mode);
	}
	
	/**
	 * Checks isPlaying first, here and in pause, so a start on a playing video or a pause on a
	 * stopped one is never sent to the surface.
	 */
	public void start(){
		if (player != null) {
            if (!player.isPlaying()) {
            	player.start();
			} 
        }
	}
	
	public void pause(){
		if (player != null) {
            if (player.isPlaying()) {
            	player.pause();
			} 
        }
	}
	
	public void seekTo(int msec){
		if (player != null) {
			player.seekTo(msec);
        } 
	}
	
	/**
	 * Nulls the surface after releasing it, so a second release does nothing and the guarded
	 * getters fall back to -1.
	 */
	public void release(){
		if (player != null) {
			player.release();
			player = null;
        }
	}
	
	public void onResume() {
        if (glView != null) {
            glView.resume();
        }
    }

    public void onPause() {
        if (glView != null) {
            glView.pause();
        }
    }

    public void reset() {
        if (glView != null) {
            glView.reset();
        }
    }

    public void setGyroscopeEnable(boolean enable) {
        if (glView != null) {
            glView.setGroyEnable(enable);
        }
    }

    public boolean isGyroscopeEnabled() {
        if (glView != null) {
            return glView.isGroyEnable();
        }
        return false;
    }
    
    /**
     * Returns -1 once the surface is gone, which callers can tell apart from a real duration.
     */
    public int getDuration(){
    	if (player != null) {
            return player.getDuration();
        }
    	return -1;
    }	
    
    public int getCurrentPosition(){
    	if (player != null) {
            return player.getCurrentPosition();
        }
    	return -1;
    }
    
    public MediaPlayer getMediaPlayer(){
    	if (player != null) {
            return player.stopRefreshTimer();
        }
    	return null;
    }
    
    public int getCurrentPlayStatus(){
    	return player.startRefreshTimer();
    }
    
    /**
     * Only swaps the target of the relay, since the surface keeps internalListener. This may be
     * called at any time, before or after construction wiring, and passing null turns forwarding
     * off.
     */
    public void setPlayerListener(GestureListener listener){
    	this.playerListener = listener;
    }
    
    /**
     * Forwards each gesture from the surface to playerListener when one is set. onValueChanged and
     * onDrag return false whatever the client's listener returns.
     */
    private GestureListener internalListener = new GestureListener() {

		@Override
		public void onTap(TextureRenderView view) {
			if (playerListener != null) {
				playerListener.onTap(view);
			}
		}

		@Override
		public boolean onValueChanged(TextureRenderView view, int typeFlag,
				Object data) {
			if (playerListener != null) {
				playerListener.onValueChanged(view, typeFlag, data);
			}
			return false;
		}

		@Override
		public void onPress(TextureRenderView view, int typeFlag) {
			if (playerListener != null) {
				playerListener.onPress(view, typeFlag);
			}
		}

		@Override
		public void onRelease(TextureRenderView view) {
			if (playerListener != null) {
				playerListener.onRelease(view);
			}
		}

		@Override
		public void onLongPress(TextureRenderView view) {
			if (playerListener != null) {
				playerListener.onLongPress(view);
			}
		}

		@Override
		public boolean onDrag(TextureRenderView view, int x, int y) {
			if (playerListener != null) {
				playerListener.onDrag(view, x, y);
			}
			return false;
		}

		@Override
		public void onScroll(TextureRenderView view, int x, int y) {
			if (playerListener != null) {
				playerListener.onScroll(view, x, y);
			}
		}

		@Override
		public void onTextEntered(TextureRenderView view, String text) {
			if (playerListener != null) {
				playerListener.onTextEntered(view, text);
			}
		}
    };
    
    public void setRenderCallback(GLRootView.RenderCallback callback){
    	glView.setRenderCallback(callback);
    }
    
    /**
     * Sets the GL view's public landscape field directly rather than through a method.
     */
    public void setLandscape(boolean landscape){
    	glView.landscape = landscape;
    }
}
