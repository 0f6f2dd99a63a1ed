/*
 * Wraps a SystemPlayer inside a RelativeLayout: the constructor sizes it and sets stereo
 * left-right mode, and the two setters pass the listener and video path straight to it.
 */
package com.mj.sdk.playsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvarix.playersdk.widget.SystemPlayer;
import com.jalvarix.viewcore.listener.GestureListener;
import com.jalvarix.viewcore.view.TextureRenderView;

public class MJSystemPlayer extends RelativeLayout {
    SystemPlayer player;
    public MJSystemPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new SystemPlayer(context, attrs);
        // Full width but a fixed height of 300 pixels, since LayoutParams sizes are in pixels.
        player.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                300));
        player.setPlayMode(TextureRenderView.MODE_STEREO_LEFT_RIGHT);
        addView(player);
    }

    public void setPlayerListener(GestureListener listener){
        player.setPlayerListener(listener);
    }

    public void setVideoPath(String path){
        player.setVideoPath(path);
    }
}
