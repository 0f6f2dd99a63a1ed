// Stand-in for the Mojing VR SDK's GL surface view: no GL thread is started, so nothing is drawn; queued GL work runs on the main thread.
package com.cyveto.mojing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class MojingSurfaceView extends GLSurfaceView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int renderMode = RENDERMODE_CONTINUOUSLY;

    public MojingSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        // Runs r on the main thread; GLSurfaceView runs it on its GL thread.
        handler.post(r);
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public int getRenderMode() {
        return renderMode;
    }
}
