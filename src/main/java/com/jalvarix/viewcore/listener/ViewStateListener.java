/*
 * Callbacks for a view being attached, refreshed, resized and detached.
 */
package com.jalvarix.viewcore.listener;

/**
 * View状态变化事件监听器
 */
public interface ViewStateListener {

  public void onAttached();

  public void onRefresh();

  public void onSizeChanged(final int width, final int height);

  public void onDetached();
}
