/*
 * Callback set for playback on a render view: every method gets that view as its first argument,
 * so one listener can serve several views. onError and onInfo return a boolean; what and extra
 * come through as given.
 */
package com.jalvarix.sdk.listener;

import com.jalvarix.viewcore.view.AbstractRenderView;

/**
 * Receives a render view's playback events: prepared, started, buffering, errors and size changes.
 */
public interface PlayerListener {

    void onPrepared(AbstractRenderView renderView);

    void onCompletion(AbstractRenderView renderView);

    void onStarted(AbstractRenderView renderView);

    void onBufferingUpdate(AbstractRenderView renderView, int percent);

    void onTimedText(AbstractRenderView renderView, String text);

    boolean onError(AbstractRenderView renderView, int what, int extra);

    void onVideoSizeChanged(AbstractRenderView renderView, int width, int height);

    boolean onInfo(AbstractRenderView renderView, int what, Object extra);
}
