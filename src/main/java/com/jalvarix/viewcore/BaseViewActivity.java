/*
 * Activity that builds a GLRootView in onCreate and makes it the whole content view.
 */
package com.jalvarix.viewcore;

import android.app.Activity;
import android.os.Bundle;

import com.jalvarix.viewcore.view.GLRootView;

/**
 * An activity whose content is a GL root view.
 */
public class BaseViewActivity extends Activity {

    private GLRootView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new GLRootView(this);
        setContentView(surfaceView);
    }

    public GLRootView getSurfaceView() {
        // Null until onCreate has run.
        return surfaceView;
    }
}
