/*
 * Binds the action bar views once in initView and sends taps on the left and right areas to two
 * empty hooks for subclasses to override. The setters need initView to have run first, because
 * every view field is null until then. The view passed to each hook is the tapped container
 * itself, so any tag set on the right area is available through v.getTag().
 */
package com.tallario;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older version's base for screens whose layout includes activity_headview_actionbar: a back
 * area on the left, a title, and an icon or text on the right, whose taps reach
 * onAcionbarLeftClick and onAcionbarRightClick.
 */
abstract class BaseActionBarActivity extends BaseActivity {
	protected View actionbar;
	protected LinearLayout llActionbarLeft;
	protected LinearLayout llActionbarRight;
	protected ImageView ivActionbarLeft;
	protected ImageView ivActionbarRight;
	protected ImageView ivActionbarTitle;
	protected TextView tvActionbarTitle;
	protected TextView tvActionbarRight;

	@Override
	protected void initView() {
		actionbar = findViewById(R.id.actionbar);
		llActionbarLeft = findLinearLayoutById(R.id.ll_actionbar_left);
		llActionbarRight = findLinearLayoutById(R.id.ll_actionbar_right);
		ivActionbarLeft = findImageViewById(R.id.iv_actionbar_left);
		ivActionbarRight = findImageViewById(R.id.iv_actionbar_right);
		ivActionbarTitle = findImageViewById(R.id.iv_actionbar_title);
		tvActionbarTitle = findTextViewById(R.id.tv_actionbar_title);
		tvActionbarRight = findTextViewById(R.id.tv_actionbar_right);
		// Both listeners hand over the container view, not the icon or text inside it.
		llActionbarLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAcionbarLeftClick(v);
			}
		});
		llActionbarRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAcionbarRightClick(v);
			}
		});
	}

	protected void setActionbarTitle(int resId) {
		tvActionbarTitle.setText(resId);
	}

	protected void setActionbarTitleDrawable(int resId) {
		ivActionbarTitle.setImageResource(resId);
		// This is the only setter that shows the title image; the text title is left as it is, so
		// both can show at once.
		ivActionbarTitle.setVisibility(View.VISIBLE);
	}

	protected void setActionbarLeftDrawable(int resId) {
		// Unlike the right-hand setters, this has no -1 case, so every value goes straight to
		// setImageResource.
		ivActionbarLeft.setImageResource(resId);
	}

	/** -1 hides the icon. */
	protected void setActionbarRightDrawable(int resId) {
		if (resId == -1) {
			ivActionbarRight.setVisibility(View.GONE);
			return;
		}
		ivActionbarRight.setImageResource(resId);
		ivActionbarRight.setVisibility(View.VISIBLE);
	}

	/** The tag is kept on the right area, where onAcionbarRightClick reads it back. */
	protected void setActionbarRightDrawable(int resId, String tag) {
		// The tag is stored even when resId is -1 and the icon is hidden.
		setActionbarRightDrawable(resId);
		llActionbarRight.setTag(tag);
	}

	/** -1 hides the text. */
	protected void setActionbarRightText(int resId) {
		if (resId == -1) {
			tvActionbarRight.setVisibility(View.GONE);
			return;
		}
		tvActionbarRight.setText(resId);
		tvActionbarRight.setVisibility(View.VISIBLE);
	}

	/**
	 * As with the icon, the tag is stored after the text is set or hidden, so it replaces any tag
	 * left by an earlier icon call.
	 */
	protected void setActionbarRightText(int resId, String tag) {
		setActionbarRightText(resId);
		llActionbarRight.setTag(tag);
	}

	protected void onAcionbarLeftClick(View v) {
	}

	protected void onAcionbarRightClick(View v) {
	}
}
