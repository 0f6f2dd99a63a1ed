/*
 * Fades alpha by adding each frame's share of the total change to a running value and writing that
 * value into the Transformation.
 */
package com.jalvarix.viewcore.animation;

/**
 * 透明度变化动画
 */
public class AlphaAnimation extends TweenAnimation {
  private float fromAlpha;
  private float toAlpha;
  private float currentAlpha = 1.0f;

  /**
   * 透明度变化动画
   * 
   * @param fromAlpha 起始透明度
   * @param toAlpha 终止透明度
   */
  public AlphaAnimation(float fromAlpha, float toAlpha) {
    this.fromAlpha = fromAlpha;
    this.toAlpha = toAlpha;

    this.currentAlpha = fromAlpha;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, 
	        Transformation t) {
		// interpolatedTime is this frame's fraction of the duration, so the sum builds up: from 0
		// to 1 with 100 ms frames over 1000 ms, alpha rises by 0.1 per frame.
		currentAlpha += (toAlpha - fromAlpha) * interpolatedTime;
		t.setAlpha(currentAlpha);
  }

}
