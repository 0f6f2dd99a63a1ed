/*
 * Base for frame-driven animations. Each advance call passes the fraction of the duration since
 * the previous call to applyTransformation, so subclasses sum these steps. The listener's start
 * and end fire once per run. advance returns true once the summed frame time reaches the duration.
 * restart and reset rearm a run. setBound snapshots the view's geometry.
 */
package com.jalvarix.viewcore.animation;

import com.jalvarix.viewcore.view.GLViewItem;

/**
 * 动画基类
 * 
 */
public abstract class TweenAnimation {

  public static final int MODE_ABSOLUTE = 0;
  public static final int MODE_RELATIVE_TO_SELF = 1;
  public static final int MODE_RELATIVE_TO_PARENT = 2;
  public static final int MODE_UNSET = -1;

  /**
   * -1 in startTime and lastFrameTime means not started; the first advance replaces it with its
   * time.
   */
  long startTime;
  long duration;
  boolean started;
  boolean ended;
  float elapsed;
  long lastFrameTime;
  private Transformation transformation;

  protected float viewX;
  protected float viewY;
  protected float viewWidth;
  protected float viewHeight;
  protected float viewScale;

  private boolean bound;
  private boolean fillAfter;
  private boolean active;

  AnimationListener listener;
  protected GLViewItem view;

  public TweenAnimation() {
    startTime = -1;
    // Default duration is 1500 ms.
    duration = 1500;
    started = false;
    ended = false;
    elapsed = 0;
    lastFrameTime = -1;
    bound = false;
    fillAfter = false;
    active = false;
  }

  public void captureViewState() {
    if (view != null) {
      viewX = view.getX();
      viewY = view.getY();
      viewWidth = view.getWidth();
      viewHeight = view.getHeight();
      viewScale = view.getScale();
    }
  }

  /**
   * Negative values are rejected here but not by forceDuration.
   */
  public void setDuration(long durationMillis) {
    if (durationMillis < 0) {
      throw new IllegalArgumentException(
          "Animation duration cannot be negative");
    }
    duration = durationMillis;
  }

  public long getDuration() {
    return duration;
  }

  public void forceDuration(long durationMillis) {
    duration = durationMillis;
  }

  public void setListener(AnimationListener listener) {
    this.listener = listener;
  }

  public void notifyStart() {
    if (listener != null)
      listener.onAnimationStart(this);
  }

  public void notifyEnd() {
    if (listener != null)
      listener.onAnimationEnd(this);
  }

  /**
   * Relative to self, value 0.5 with selfSize 200 gives 100. MODE_UNSET and unknown modes return
   * the value unchanged.
   */
  protected float scaleByMode(int mode, float value, int selfSize, int parentSize) {
    float newValue = value;
    switch (mode) {
    case TweenAnimation.MODE_RELATIVE_TO_SELF:
      newValue = selfSize * value;
      break;
    case TweenAnimation.MODE_RELATIVE_TO_PARENT:
      newValue = parentSize * value;
      break;
    case TweenAnimation.MODE_ABSOLUTE:
    default:
      break;
    }
    return newValue;
  }

  protected abstract void applyTransformation(float interpolatedTime,
      Transformation t);

  public boolean advance(long currentTime, Transformation transformation) {
    float normalizedTime;
    long frameTime;

    // Update start time if not set
    if (startTime == -1) {
      startTime = currentTime;
      lastFrameTime = currentTime;
    }

    long end = duration;
    // Zero duration gives a fraction of 1 once started, and with frameTime 0 the elapsed >= 0
    // check ends it on that call.
    if (end == 0) {
      normalizedTime = currentTime < startTime ? 0.0f : 1.0f;
      frameTime = 0;
    } else {
      // A 30 ms frame over 1500 ms gives 0.02.
      frameTime = currentTime - lastFrameTime;
      normalizedTime = (float) (currentTime - lastFrameTime)
          / (float) end;
    }

    // The next frame is measured from this call.
    lastFrameTime = currentTime;
    elapsed += frameTime;

    // Start notification
    if (!started) {
      // Start is announced before the first transformation is applied.
      notifyStart();
      started = true;
    }

    // Calculate transformation using time percentage
    applyTransformation(normalizedTime, transformation);

    // End notification
    boolean ended = false;
    // The field makes notifyEnd fire only once, while the return value stays true on every call
    // after the end.
    if (elapsed >= duration) {
      if (!this.ended) {
        this.ended = true;
        notifyEnd();
      }
      ended = true;
    }

    return ended;
  }

  /**
   * elapsed is cleared and lastFrameTime is set to the new start time, so the next frame step
   * counts from the new start time.
   */
  public void restart(long time) {
    startTime = time;
    lastFrameTime = time;
    elapsed = 0;
    // Clearing both flags lets the start and end listeners fire again on the next run.
    ended = false;
    started = false;
  }

  public void reset() {
    // -1 makes the next advance take its own time as the start.
    restart(-1);
  }

  public Transformation getTransformation() {
    return transformation;
  }

  public void setTransformation(Transformation transformation) {
    this.transformation = transformation;
  }

  public boolean isBound() {
    return bound;
  }

  public void setBound(boolean bound) {
    this.bound = bound;
    // The snapshot is taken only if a view is already set, so setView has to come first.
    captureViewState();
  }

  public boolean isFillAfter() {
    return fillAfter;
  }

  public void setFillAfter(boolean fillAfter) {
    this.fillAfter = fillAfter;
  }

  public GLViewItem getView() {
    return view;
  }

  public void setView(GLViewItem view) {
    this.view = view;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public static interface AnimationListener {
    void onAnimationStart(TweenAnimation animation);

    void onAnimationEnd(TweenAnimation animation);
  }

}
