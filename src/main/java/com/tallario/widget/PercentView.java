/*
 * A small circular indicator that draws a full grey ring and then a coloured arc over it. The
 * arc's sweep comes from a clamped angle. Making the view visible restarts an endless one-second
 * rotation about its centre, and hiding it stops that rotation. Its size is fixed at 48dp plus 2dp
 * padding, both converted to pixels once in the constructor.
 */
package com.tallario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class PercentView extends View {

	/**
	 * Ring diameter in pixels, taken from 48dp; the oval, layout size and measured size all derive
	 * from it.
	 */
	private float tb ;

	protected Paint pBlack = new Paint();

	Paint pWhite = new Paint();

	private static final int COLOR_BLACK = 0xffdadce6;

	private static final int COLOR_WHITE = 0xffe63922;
    private boolean isAnimation = false;
	private int padding = 0;

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tb = dip2px(context,48);
		padding = dip2px(context,2);
		pBlack.setAntiAlias(true); // 设置画笔为抗锯齿
		pBlack.setColor(COLOR_BLACK); // 设置画笔颜色
		pBlack.setStrokeWidth(dip2px(context, 2)); 
		pBlack.setTextSize(tb * 6);
		pBlack.setTextAlign(Paint.Align.CENTER);
		pBlack.setStyle(Paint.Style.STROKE);

		pWhite.setAntiAlias(true); // 设置画笔为抗锯齿
		pWhite.setColor(COLOR_WHITE); // 设置画笔颜色
		pWhite.setStrokeWidth(dip2px(context, 2)); 
		pWhite.setTextSize(tb * 6);
		pWhite.setTextAlign(Paint.Align.CENTER);
		pWhite.setStyle(Paint.Style.STROKE);

        // Square bounds offset by the padding so that the 2dp stroke is not clipped at the
        // top-left edge.
        oval = new RectF(padding, padding ,tb + padding, tb + padding);
		setLayoutParams(new ViewGroup.LayoutParams((int)(tb+padding), (int)(tb+padding)));
		// Starts with a quarter arc, from the top round to three o'clock.
		setAngle(90); 
	}

	float angle = 0;
	RectF oval;
	int max = 0;

	public void setAngle(int angle) {
		// Clamps to 0..360 degrees, so 400 becomes 360 and -5 becomes 0; postInvalidate lets
		// callers use this off the UI thread.
		this.angle = Math.min(360, Math.max(0, angle));
		postInvalidate();
	} 
	
    public void stopAnimation(){
    	isAnimation = false;
    	clearAnimation();
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

 	public void startAnimation(){
		// Pivots at half the width and height, spinning the ring about its centre; a repeat count
		// of -1 repeats forever.
		RotateAnimation rotate = new RotateAnimation(0.0F, 360.0F,Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
		rotate.setDuration(1000L);
		rotate.setRepeatCount(-1);
	    startAnimation(rotate);
	}

	 @Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility==VISIBLE){
			// Stops any running rotation first, so repeated VISIBLE calls leave a single fresh
			// animation.
			stopAnimation();
	    	startAnimation();
		}else{
	    	stopAnimation();
		}
	 }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAnimation = false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 2dp at density 1.5 gives 3.0 + 0.5 = 3.5, which
		// becomes 3.
		return (int) (dpValue * scale + 0.5f);
	}
	
 	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions get the same fixed size, tb + 2·padding, keeping the view square; only
		// the width's mode is kept.
		int measureSpec = MeasureSpec.makeMeasureSpec((int)(tb+padding*2), mode);
		super.onMeasure(measureSpec,measureSpec);
	}

 
	/**
	 * Fixed sweep in degrees for the arc in the isAnimation branch.
	 */
	protected int radian = 90; 
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(isAnimation){
			canvas.drawArc(oval, 0, 360, false, pBlack);
			canvas.drawArc(oval, angle, radian, false, pWhite);
		}else{
			canvas.drawArc(oval, 0, 360, false, pBlack);
			// Starts at -90, which is twelve o'clock, and sweeps clockwise by angle, so 90 fills
			// the top-right quarter.
			canvas.drawArc(oval, -90, angle, false, pWhite);
		}
	}
}
