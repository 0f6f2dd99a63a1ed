/*
 * Shows scrolling lines of text across the view. start schedules a handler loop that, every 2 to
 * 2.5 seconds, picks a random string from the list given to setText and puts it in a random row of
 * the upper two thirds of the view. Each string slides from the right side to past the left edge
 * over 7 to 7.5 seconds. The row count and row height are computed when the first item is placed
 * and then reused. clear stops the loop and drops the items on screen, and each item also removes
 * its own view when its animation ends.
 */
package com.tallario._widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

/**
 * 弹幕view
 */
public class BarrageView extends RelativeLayout{

	/**
	 * Source strings; textCount holds the list size as it was at setText, and addItem draws random
	 * indexes from that count.
	 */
	private List<String> texts;
	private int textCount;
	private Context context;
	/**
	 * Created with the view, so it posts to the looper of the thread that builds the view, and
	 * addItem and addView run there too.
	 */
	private BarrageHandler handler = new BarrageHandler();
	private Random random = new Random(System.currentTimeMillis());
	/**最长动画播放时间*/
	private int maxDurationMs = 7500;
	/**最短动画播放时间*/
	private int minDurationMs = 7000;
	/**弹幕出现间隔的随机范围*/
	private static final long RANDOM_RANGE_MS = 500;
	/**弹幕出现间隔的基准时间*/
	private static final long BASE_DELAY_MS = 2500;

	private int gap = 10;
	private int textSize = 16;
	private int areaHeight = 0;
	/**每行高度*/
	private int lineHeight = 0;
	/**弹幕行数*/
	private int rowCount = 0;

	public BarrageView(Context context) {
		this(context, null);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/** 设置可用弹幕 */
	public void setText(List<String> texts) {
		this.texts = texts;
		this.textCount = texts.size();
	}

	/**
	 * 开始在界面中随机增加弹幕
	 */
	public void start() {
		clear();
		// Math.random is in [0,1), so the first item waits more than 2000 and at most 2500 ms; for
		// example 0.4 gives 2500 - 200 = 2300.
		int delay = (int)(BASE_DELAY_MS - RANDOM_RANGE_MS * Math.random());
		// With no strings nothing is scheduled, but the view is still cleared above.
		if(texts!=null && texts.size()!=0){
			handler.sendEmptyMessageDelayed(0, delay);
		}
	}

	/**
	 * 停止弹幕出现并移除当前弹幕
	 */
	public void clear() {
		if(handler != null) {
			// Dropping the pending message stops the add loop; items already on screen are removed
			// below.
			handler.removeMessages(0);
		}
		for(int i = 0, count = getChildCount(); i < count; i++ ) {
			// Always takes child 0 because each removal shifts the rest down; count was read once
			// before the loop.
			TextView view = (TextView) getChildAt(0);
			view.clearAnimation();
			removeView(view);
		}
		removeAllViews();
	}

	private class BarrageItem{
		public int lane;
		public int slot;
		public int width;
		public int duration;
		public int topOffset;
		public String text;
		public TextView view;
	}

	private void addItem(){
		BarrageItem item = new BarrageItem();
		if(texts.size() != 0) {
			// Random index from 0 to textCount - 1.
			String text = texts.get((int)(Math.random()*textCount));
			int textSize = this.textSize;
			item.view = new TextView(context);
			item.view.setText(text);
			item.view.setTextSize(textSize);
			item.view.setTextColor(Color.WHITE);
			// Width of the text's bounds at the size just set; createAnimation uses it as the
			// distance the text travels past the left edge.
			item.width = (int)measureTextWidth(item, text, textSize);
			// Random duration from 7000 to 7500 ms; for example 0.5 gives 7250.
			item.duration = (int) (minDurationMs + (maxDurationMs- minDurationMs) * Math.random());
			if(rowCount == 0) {
				// Integer division comes first, so a measured height of 600 gives 400 and a height
				// of 100 gives 33 * 2 = 66.
				areaHeight = this.getMeasuredHeight() / 3 * 2;
				// Measured from the first string at measureTextSize, not at the textSize used for
				// display.
				lineHeight = getLineHeight();
				// With a line height of zero (a blank first text), or a height too small for one
				// line, rowCount stays 0 and is recomputed next time.
				rowCount = lineHeight > 0 ? areaHeight / lineHeight : 0;
			}
			if(rowCount > 0) {
				// Picks a row and turns it into pixels: with 13 rows of 30 px the offset is one of
				// 0, 30 ... 360.
				item.topOffset = random.nextInt(rowCount) * lineHeight;
				showItem(item);
			}
		}
	}

	private void showItem(final BarrageItem item){
		// The view's width minus its left padding, so each string starts at the right side.
		int startPosition = this.getRight() -this.getLeft() - this.getPaddingLeft();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Rows are set by a top margin measured from the parent's top.
		params.topMargin = item.topOffset;

		this.addView(item.view, params);
		TranslateAnimation animation = createAnimation(item, startPosition);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removing the view on end keeps the child count from growing while items keep
				// coming. It is posted, as this runs while the children are being drawn.
				item.view.clearAnimation();
				BarrageView.this.post(new Runnable() {
					@Override
					public void run() {
						BarrageView.this.removeView(item.view);
					}
				});
			}
		});
		item.view.startAnimation(animation);
	}

	private TranslateAnimation createAnimation(BarrageItem item, int startPosition){
		// Moves from x = startPosition to x = -width, so the last character has left the view when
		// it ends; y stays fixed.
		TranslateAnimation animation = new TranslateAnimation(startPosition, -item.width, 0, 0);
		animation.setDuration(item.duration);
		// Keeps the view at its end position, off the left edge, until the end listener removes
		// it.
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * 测量textView宽度
	 */
	public float measureTextWidth(BarrageItem item, String text,float textSize){
		// Reads the width of the tight text bounds from the item's own paint, so the item's view
		// must already exist with its text size set.
		Rect bounds = new Rect();
		TextPaint paint = item.view.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	private int getLineHeight() {
		BarrageItem item = new BarrageItem();
		// Every row takes the height of the first string only.
		String text = texts.get(0);
		item.view = new TextView(context);
		item.view.setText(text);
		item.view.setTextSize(measureTextSize);
		Rect bounds = new Rect();
		TextPaint paint = item.view.getPaint();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	/**
	 * Each message adds one item and schedules the next one 2000 to 2500 ms later, so the loop
	 * runs until clear removes message 0.
	 */
	class BarrageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			addItem();
			sendEmptyMessageDelayed(0,
					(int)(BASE_DELAY_MS - RANDOM_RANGE_MS * Math.random()));
		}
	}

	/**
	 * Text size used only to measure the row height in getLineHeight.
	 */
	private int measureTextSize = 20;
}
