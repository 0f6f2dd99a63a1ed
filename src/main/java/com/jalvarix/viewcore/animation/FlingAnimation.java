/*
 * Moves along each axis up to a bounded distance. Every frame adds its fraction of the bound to a
 * running total per axis. An axis stops contributing once its total reaches the bound. The frame's
 * step, not the total, goes into the Transformation's scale fields. updateBounds turns base values
 * into sizes by mode, and getScaled* apply the Projection scale.
 */
package com.jalvarix.viewcore.animation;

import com.jalvarix.viewcore.util.Projection;

/**
 * 限定边界的飞入飞出动画
 * 
 */
public class FlingAnimation extends TweenAnimation {

  private boolean done = false;

  private float baseX = 0.0f;
  private float baseY = 0.0f;
  private float baseZ = 0.0f;
  private float movedX = 0.0f;
  private float movedY = 0.0f;
  private float boundX;
  private float boundY;
  private float boundZ;
  private float movedZ = 0.0f;

  /**
   * Absolute mode makes updateBounds keep the base value unchanged.
   */
  private int modeX = TweenAnimation.MODE_ABSOLUTE;
  private int modeY = TweenAnimation.MODE_ABSOLUTE;
  private int modeZ = TweenAnimation.MODE_ABSOLUTE;
  float pivot = 0.0f;

  public FlingAnimation(float x, float y, float z) {
    this.baseX = x;
    this.boundX = x;
    this.baseY = y;
    this.boundY = y;
    this.baseZ = z;
    this.boundZ = z;
    this.modeX = TweenAnimation.MODE_ABSOLUTE;
    this.modeY = TweenAnimation.MODE_ABSOLUTE;
    this.modeZ = TweenAnimation.MODE_ABSOLUTE;
  }

  public FlingAnimation(float x, float y, float z, int modeX, int modeY, int modeZ) {
    this.baseX = x;
    this.boundX = x;
    this.baseY = y;
    this.boundY = y;
    this.baseZ = z;
    this.boundZ = z;
    this.modeX = modeX;
    this.modeY = modeY;
    this.modeZ = modeZ;
  }

  /**
   * Until this is called, the bounds are the raw constructor values. With base 0.5 and
   * MODE_RELATIVE_TO_PARENT, parentWidth 800 gives boundX 400. Z uses the height sizes.
   */
  public void updateBounds(int width, int height, int parentWidth,
      int parentHeight) {
    boundX = scaleByMode(modeX, baseX, width, parentWidth);
    boundY = scaleByMode(modeY, baseY, height, parentHeight);
    boundZ = scaleByMode(modeZ, baseZ, height, parentHeight);
  }

  public float getScaledX() {
    return Projection.getScaleX() * boundX;
  }

  public float getScaledY() {
    return Projection.getScaleY() * boundY;
  }

  /**
   * Z is scaled by the Y projection factor.
   */
  public float getScaledZ() {
    return Projection.getScaleY() * boundZ;
  }

  public boolean isDone() {
    return done;
  }

  public void setDone(boolean done) {
    this.done = done;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyTransformation(float interpolatedTime, Transformation t) {
    float scaleZ = 0.0f;
    float scaleX = 0.0f;
    float scaleY = 0.0f;

    // Apply transformation on each axis until the movement bound on that axis
    // is reached
    if (Math.abs(movedX) < Math.abs(boundX)) {
      // The step is the bound times this frame's fraction: bound 100 at fraction 0.2 moves 20.
      scaleX = boundX * interpolatedTime;
    } else {
      scaleX = 0.0f;
    }

    if (Math.abs(movedY) < Math.abs(boundY)) {
      scaleY = boundY * interpolatedTime;
    } else {
      scaleY = 0.0f;
    }

    if (Math.abs(movedZ) < Math.abs(boundZ)) {
      scaleZ = boundZ * interpolatedTime;
    } else {
      scaleZ = 0.0f;
    }

    movedX += scaleX;
    movedY += scaleY;
    movedZ += scaleZ;

    // Check for overshoot on each axis and adjust the transformation
    // values if necessary
    if (Math.abs(movedX) > Math.abs(boundX)) {
      // Trims the step so the total lands on the bound: bound 100, moved 90, step 20 gives moved
      // 110, and the step becomes 10. From then on |moved| is at least |bound|, so later steps are
      // 0.
      scaleX = scaleX - (movedX - boundX);
    }

    if (Math.abs(movedY) > Math.abs(boundY)) {
      scaleY = scaleY - (movedY - boundY);
    }

    if (Math.abs(movedZ) > Math.abs(boundZ)) {
      scaleZ = scaleZ - (movedZ - boundZ);
    }

    // Set transformation
    t.setScale(scaleX, scaleY, scaleZ);
  }

}
