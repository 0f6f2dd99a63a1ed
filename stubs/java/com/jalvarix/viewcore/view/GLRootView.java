// Stand-in for the player SDK's GL root view: no GL rendering or head tracking; it keeps its views and settings, and a tap reaches the OnGLClickListener.
package com.jalvarix.viewcore.view;

import android.content.Context;
import android.view.View;

import com.cyveto.mojing.MojingSurfaceView;
import com.jalvarix.sdk.listener.OnGLClickListener;

import java.util.ArrayList;
import java.util.List;

public class GLRootView extends MojingSurfaceView {

    public boolean landscape = false;
    private final List<BaseView> views = new ArrayList<BaseView>();
    private boolean doubleScreen = false;
    private boolean groyEnable = true;
    private OnGLClickListener clickListener;

    public GLRootView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGLClick();
                }
            }
        });
    }

    public void addView(BaseView view) {
        views.add(view);
    }

    public void setOnGLClickListener(OnGLClickListener listener) {
        clickListener = listener;
    }

    public void setDoubleScreen(boolean doubleScreen) {
        this.doubleScreen = doubleScreen;
    }

    public void setGroyEnable(boolean enable) {
        groyEnable = enable;
    }

    public boolean isGroyEnable() {
        return groyEnable;
    }

    public boolean isFullscreen() {
        View root = getRootView();
        return getWidth() == root.getWidth() && getHeight() == root.getHeight();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void reset() {
        for (BaseView view : views) {
            view.release();
        }
    }

    public void destroy() {
        reset();
        views.clear();
    }
}
