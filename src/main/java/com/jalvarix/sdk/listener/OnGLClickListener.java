/*
 * Callback with no arguments or result; implementers react inside onGLClick.
 */
package com.jalvarix.sdk.listener;

/**
 * Called when the GL view is tapped.
 */
public interface OnGLClickListener {

    void onGLClick();
}
