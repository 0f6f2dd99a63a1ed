/*
 * Shows one bitmap on a 3D mesh inside a full-size GL view that fills this layout. The constructor
 * builds the GL view and the sprite once. Later calls either swap the sprite's bitmap or pass
 * straight through to the GL view for lifecycle, split-screen, gyroscope and click handling.
 */
package com.jalvarix.playersdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingReport;
import com.jalvarix.sdk.listener.OnGLClickListener;
import com.jalvarix.viewcore.view.GLImageSprite;
import com.jalvarix.viewcore.view.GLRootView;

public class PanoramImagePlayerView extends RelativeLayout{

	private GLRootView glView;
	private Context context;
	private GLImageSprite panorama;
	
	public PanoramImagePlayerView(Context context,AttributeSet as) {
		super(context,as);
		this.context = context;
		initView();
	}
	
	/**
	 * The sprite needs its root view and mesh before it is transformed and added, and the GL view
	 * joins this layout last. If any step in the try block throws, the stack trace is printed and
	 * the sprite is left out, but the empty GL view is still added.
	 */
	private void initView() {
		MojingSDK.a(this.context);
        MojingReport.setDebugMode(false);
        glView = new GLRootView(this.context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(params);
        panorama = new GLImageSprite(this.context);
        panorama.setRootView(glView);
        panorama.loadMesh("qiu.obj");
        try {
			panorama.setScale(0.8f);
			panorama.rotate(180f, 0, 0, 1);
			panorama.translate(6, 0, 0);
			glView.addView(panorama);
		} catch (Exception e) {
			e.printStackTrace();
		}
        addView(glView);
	}
	
	public void setDoubleScreen(boolean doubleScreen) {
        glView.setDoubleScreen(doubleScreen);
    }
	
	public void setImageBitmap(Bitmap bmp){
		if (panorama != null) {
			panorama.setBitmap(bmp);
		} 
	}
	
	public void onDestroy() {
		glView.destroy();
	}
	
	/**
	 * Overrides View.getRootView, so callers get the inner GL view rather than the top of the view
	 * hierarchy.
	 */
	@Override
	public GLRootView getRootView(){
		return glView;
	}
	
	public void setOnGLClickListener(OnGLClickListener listener) {
        glView.setOnGLClickListener(listener);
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

    /**
     * Reports false when there is no GL view.
     */
    public boolean isGyroscopeEnabled() {
        if (glView != null) {
            return glView.isGroyEnable();
        }
        return false;
    }

}
