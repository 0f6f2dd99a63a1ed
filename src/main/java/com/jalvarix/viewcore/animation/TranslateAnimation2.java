/*
 * Moves a 2D scale from start to end by summing each frame's fraction of the change into offsets.
 * It writes start plus offset each frame, with Z fixed at 1.
 */
package com.jalvarix.viewcore.animation;

/**
 * 比率缩放
 * 
 */
public class TranslateAnimation2 extends TweenAnimation {
  private float endX = 0.0f;
  private float endY = 0.0f;

  /**
   * The two-argument constructor keeps these, so it scales from 1 to the end values.
   */
  private float startX = 1.0f;
  private float startY = 1.0f;

  private float offsetX = 0.0f;
  private float offsetY = 0.0f;

  /**
   * 
   * @param startX
   *          起始X
   * @param startY
   *          起始Y
   * @param endX
   *          目标X
   * @param endY
   *          目标Y
   */
  public TranslateAnimation2(float startX, float startY, float endX, float endY) {
    this.endX = endX;
    this.endY = endY;

    this.startX = startX;
    this.startY = startY;
  }

  /**
   * @param endX
   *          目标X
   * @param endY
   *          目标Y
   */
  public TranslateAnimation2(float endX, float endY) {
    this.endX = endX;
    this.endY = endY;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    float scaleY1 = 0.0f;
    float scaleX1 = 0.0f;
    scaleY1 = (endY - startY) * interpolatedTime;
    scaleX1 = (endX - startX) * interpolatedTime;
    offsetX += scaleX1;
    offsetY += scaleY1;

    // With start 1, end 2 and frame fractions of 0.25, this writes 1.25, 1.5, 1.75, then 2.
    t.setScale(startX + offsetX, startY + offsetY, 1);
  }

}
