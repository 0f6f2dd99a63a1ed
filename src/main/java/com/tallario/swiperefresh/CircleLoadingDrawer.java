/*
 * Draws a circular loading animation on a host View's canvas, in one of three modes chosen by
 * state set from outside. While the user pulls, it shows a still center circle sized by progress.
 * While running, it repeats a cycle of expanding colored circles. After stopping, it shows a
 * widening fade strip. start() and stop() only record timestamps from the animation clock and flip
 * running. draw() works out everything else from the current time on each frame and keeps asking
 * for frames until the fade is over; setBounds must be called first, since draw reads only the
 * size of the clip rectangle.
 */
package com.tallario.swiperefresh;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

final class CircleLoadingDrawer {

    private static final int DEFAULT_COLOR_ONE = 0xFF74AFB3;
    private static final int DEFAULT_COLOR_TWO = 0x80000000;
    private static final int DEFAULT_COLOR_THREE = 0xFF74AFB3;
    private static final int DEFAULT_COLOR_FOUR = 0x80000000;

    // 一个有效加载周期的时长
    private static final int CYCLE_DURATION = 2000;
    // 停止加载后圆圈收缩显示动画持续时间
    private static final int FADE_DURATION = 1000;

    private static final Interpolator interpolator = Interpolators.create();

    // 进度条矩形
    private final RectF layerRect = new RectF();
    private final Paint paint = new Paint();
    private View view;
    /**
     * Fraction of the center circle's full radius, which is half the bounds width; draw shows the
     * circle only when this is above 0, and in the idle case only up to 1.
     */
    private float progress;
    // 标识是否处于刷新中
    private boolean running;
    // 开始刷新时间
    private long startTime;
    // 停止刷新后收缩动画开始时间
    private long fadeOutStart;
    // 动画裁剪范围
    private Rect clipRect = new Rect();
    // 加载周期的四种颜色
    private int colorOne;
    private int colorTwo;
    private int colorThree;
    private int colorFour;

    public CircleLoadingDrawer(View view) {
        this.view = view;
        this.colorOne = DEFAULT_COLOR_ONE;
        this.colorTwo = DEFAULT_COLOR_TWO;
        this.colorThree = DEFAULT_COLOR_THREE;
        this.colorFour = DEFAULT_COLOR_FOUR;
    }

    /**
     * 设置四个圆圈的颜色
     */
    void setColors(int colorOne, int colorTwo, int colorThree, int colorFour) {
        this.colorOne = colorOne;
        this.colorTwo = colorTwo;
        this.colorThree = colorThree;
        this.colorFour = colorFour;
    }

    /**
     * 设置中心圆圈的半径进度
     */
    void setProgress(float progress) {
        this.progress = progress;
        // Clears the cycle start time and asks for a redraw on the next animation frame so the new
        // radius shows.
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * 开始刷新
     */
    void start() {
        // Ignored while already running, so a second call does not reset the cycle clock
        // mid-animation.
        if (!running) {
            this.progress = 0;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            running = true;
            view.postInvalidate();
        }
    }

    /**
     * 停止刷新
     */
    void stop() {
        // Ignored unless running; stamping fadeOutStart switches draw into its fade branch, and
        // isRunning stays true until that fade completes.
        if (running) {
            this.progress = 0;
            fadeOutStart = AnimationUtils.currentAnimationTimeMillis();
            running = false;
            view.postInvalidate();
        }
    }

    /**
     * 返回是否使用动画
     */
    boolean isRunning() {
        // True through the loading cycles and through the fade after stop(), because fadeOutStart
        // only returns to 0 inside draw.
        return running || fadeOutStart > 0;
    }

    /**
     * 绘制进度动画
     */
    void draw(Canvas c) {
        // Only the size of clipRect sets the center, so cx and cy are half its width and height
        // measured from the canvas origin, not from its left and top; bounds 0,0,200,100 give
        // center 100,50, and a full circle there has radius 100.
        final int width = clipRect.width();
        final int height = clipRect.height();
        final int cx = width / 2;
        final int cy = height / 2;

        // Clip to the target bounds
        int saveCnt = c.save();
        c.clipRect(clipRect);
        if (running || fadeOutStart > 0) {
            // Every value below comes from this one clock reading. Elapsed time modulo
            // CYCLE_DURATION, divided by 20, gives the position in the cycle from 0 to just under
            // 100. So 1000 ms into a cycle gives 50, and 2500 ms in total gives 25 in the second
            // cycle.
            final long now = AnimationUtils.currentAnimationTimeMillis();
            //开始刷新后经过的总时间
            final long pastLoadingTime = (now - startTime);
            //一个有效加载周期耗时已经过去的时间
            final long loadingDuration = pastLoadingTime % CYCLE_DURATION;
            //经过了几个有效加载周期
            final long runningCount = (now - startTime) / CYCLE_DURATION;
            //一个有效加载周期的百分比
            final float cycleCompelete = loadingDuration / 20f;
            boolean restore = false;
            if (running == false) {
                // Once FADE_DURATION has passed, fadeOutStart is cleared and nothing is drawn, so
                // later frames fall through to the idle branch.
                if (now - fadeOutStart >= FADE_DURATION) {
                    fadeOutStart = 0;
                    return;
                }
                // Elapsed fade time becomes a fraction from 0 to 1 (500 ms gives 0.5). After
                // interpolation, that fraction sets the half-width of a strip centered on cx. The
                // layer over the strip takes the drawing that follows and is composited with alpha
                // 0.
                final float fadeCompelete = ((now - fadeOutStart) % FADE_DURATION) / 10f / 100;
                float refreshProgress = interpolator.getInterpolation(fadeCompelete);
                float pWidth = refreshProgress * (width / 2);
                this.layerRect.set(cx - pWidth, 0, cx + pWidth, height);
                c.saveLayerAlpha(layerRect, 0, 0);
                restore = true;
            }

            //第一个周期一律使用colorOne作为背景色
            if (runningCount == 0) {
                c.drawColor(colorOne);
            } else if (cycleCompelete >= 0 && cycleCompelete < 25) {
                // After the first cycle, each quarter's background is the color whose circle
                // reached full size in the quarter before: colorFour for 0 to 25 because its
                // circle is full at 100, colorOne from 25, colorTwo from 50, colorThree from 75.
                c.drawColor(colorFour);
            } else if (cycleCompelete >= 25 && cycleCompelete < 50) {
                c.drawColor(colorOne);
            } else if (cycleCompelete >= 50 && cycleCompelete < 75) {
                c.drawColor(colorTwo);
            } else {
                c.drawColor(colorThree);
            }

            // Each circle grows over half a cycle (50 units), its scale going from 0 to 1 before
            // interpolation; starts are 25 units apart, and later calls paint over earlier ones.
            // This first colorOne circle enters already at 0.5 and is full at 25, continuing the
            // colorOne circle that began at 75 in the previous cycle.
            if (cycleCompelete >= 0 && cycleCompelete <= 25) {
                drawSegment(c, cx, cy, colorOne, (cycleCompelete + 25) * 2 / 100);
            }
            if (cycleCompelete >= 0 && cycleCompelete <= 50) {
                drawSegment(c, cx, cy, colorTwo, (cycleCompelete) * 2 / 100);
            }
            if (cycleCompelete >= 25 && cycleCompelete <= 75) {
                drawSegment(c, cx, cy, colorThree, (cycleCompelete - 25) * 2 / 100);
            }
            if (cycleCompelete >= 50 && cycleCompelete <= 100) {
                drawSegment(c, cx, cy, colorFour, (cycleCompelete - 50) * 2 / 100);
            }
            if (cycleCompelete >= 75 && cycleCompelete <= 100) {
                drawSegment(c, cx, cy, colorOne, (cycleCompelete - 75) * 2 / 100);
            }
            // Happens only during a fade with a positive progress. Restoring to saveCnt drops the
            // alpha layer, and the center circle is then drawn over the whole clip, untouched by
            // the fade.
            if (progress > 0 && restore) {
                c.restoreToCount(saveCnt);
                saveCnt = c.save();
                c.clipRect(clipRect);
                drawCenterCircle(c, cx, cy);
            }

            // Keeps frames coming while the loading or fade branch runs; the idle branch requests
            // none.
            ViewCompat.postInvalidateOnAnimation(view);

        } else if (progress > 0 && progress <= 1f) {
            //绘制中心圆圈
            drawCenterCircle(c, cx, cy);
        }

        c.restoreToCount(saveCnt);
    }

    /**
     * Fills a circle of radius cx times progress in colorOne, so progress 0.5 with cx 100 gives
     * radius 50.
     */
    private void drawCenterCircle(Canvas c, int cx, int cy) {
        paint.setColor(colorOne);
        c.drawCircle(cx, cy, cx * progress, paint);
    }

    /**
     * 绘制按插值缩放的圆形
     */
    private void drawSegment(Canvas c, float x, float y, int color, float scale) {
        // x doubles as the radius, so at full scale the circle's radius is half the bounds width;
        // the save/restore pair keeps the translate and scale to this one circle.
        paint.setColor(color);
        c.save();
        c.translate(x, y);
        float refreshProgress = interpolator.getInterpolation(scale);
        c.scale(refreshProgress, refreshProgress);
        c.drawCircle(0, 0, x, paint);
        c.restore();
    }

    /**
     * Stores the rectangle that draw clips to and takes its width and height from; the center is
     * not offset by left or top.
     */
    void setBounds(int left, int top, int right, int bottom) {
        clipRect.left = left;
        clipRect.top = top;
        clipRect.right = right;
        clipRect.bottom = bottom;
    }
}
