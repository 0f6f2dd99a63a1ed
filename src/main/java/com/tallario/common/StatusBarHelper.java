/*
 * Places a hidden view, as tall as the status bar, at the top of the window's decor view; the
 * tint, colour and alpha calls then show and style it. The tint only shows behind the status bar
 * when the window lets content draw there, which setTranslucent controls with
 * FLAG_TRANSLUCENT_STATUS.
 */
package com.tallario.common;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar with a colour under it.
 */
public class StatusBarHelper {

	private final Activity activity;
	private final View tintView;

	public StatusBarHelper(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		tintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		tintView.setLayoutParams(params);
		// Stays hidden until setStatusBarTintEnabled(true).
		tintView.setVisibility(View.GONE);
		decor.addView(tintView);
	}

	public void setTranslucent(boolean on) {
		Window window = activity.getWindow();
		if (on) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int colorRes) {
		// Takes a colour resource id, not a colour value, and resolves it through the activity's
		// resources.
		tintView.setBackgroundColor(activity.getResources().getColor(colorRes));
	}

	public void setStatusBarAlpha(float alpha) {
		tintView.setAlpha(alpha);
	}

	public void setStatusBarLightMode(boolean light, Activity activity) {
		// The light status bar flag exists from API 23 on; on older versions this does nothing.
		if (Build.VERSION.SDK_INT < 23) return;
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Only the light-status-bar bit changes; the other system UI flags are kept.
		decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
}
