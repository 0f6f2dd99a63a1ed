/*
 * Rotates by speed times each frame's fraction of the duration. Only that frame's step is written
 * as the Transformation's rotation. The axis components pass through the scale fields every frame.
 */
package com.jalvarix.viewcore.animation;

/**
 * 旋转动画，基于时间的增量旋转
 * 
 */
public class RotateAnimation extends TweenAnimation {

  float rotation = 0.0f;
  private float rotationSpeed;
  private float scaleX = 1.0f;
  private float scaleY = 0.0f;
  private float scaleZ = 0.0f;

  /**
   * @param rotationSpeed
   *          指定旋转速度
   * @param scaleX
   *          aboutX
   * @param scaleY
   *          aboutY
   * @param scaleZ
   *          aboutZ
   */
  public RotateAnimation(float rotationSpeed, float scaleX, float scaleY, float scaleZ) {
    this.rotationSpeed = rotationSpeed;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.scaleZ = scaleZ;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // This local hides the field: with speed 360 and fraction 0.05, t gets 18 while the field
    // keeps the running total.
    float rotation = rotationSpeed * interpolatedTime;
    this.rotation += (rotation);
    t.setRotation(rotation);
    t.setScale(scaleX, scaleY, scaleZ);
  }

}
