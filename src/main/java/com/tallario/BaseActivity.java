/*
 * Base for the app's screens: subclasses supply a layout id and an initView hook, and onCreate
 * sets that layout before calling initView so views can be looked up there. It adds typed view
 * lookups and toast and loading-dialog helpers that do nothing once the activity is finishing. It
 * also tracks pause state alongside Umeng analytics session calls and sends broadcasts announcing
 * login and logout. Screen size is cached in Constants the first time any subclass is created.
 */
package com.tallario;

import com.tallario._activity.NanDuApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallario.utils.Constants;
import com.tallario.utils.DialogUtils;
import com.tallario.common.StringUtils;
import com.tallario.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

abstract class BaseActivity extends FragmentActivity {

	abstract int getLayoutId();

	abstract void initView();

	/**
	 * Holds the view returned by DialogUtils.showLoading. It is passed back into the next
	 * showLoading call and into hide, so each call works with the view from the previous one.
	 */
	private View dialogView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * True between onPause and the next onResume; starts false.
	 */
	protected boolean isPause = false;

	/**
	 * Key under which the support library stores fragment state in the saved-instance bundle.
	 */
	final static String FRAGMENTS_TAG = "android:support:fragments";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 丢弃已保存的 fragment 状态，避免恢复时自动重建 fragment
		if (savedInstanceState != null) {
			// This must run before super.onCreate, which reads this bundle to restore fragments,
			// so subclasses create their fragments fresh in initView.
			savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
		}
		super.onCreate(savedInstanceState);

		// Measured only while the cached width is zero or negative, so later activities reuse the
		// first measurement.
		if (Constants.screenWidth <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Constants.screenWidth = dm.widthPixels;
			Constants.screenHeight = dm.heightPixels;
		}

		// setContentView must come before initView so that the find*ById helpers can see the
		// layout's views.
		setContentView(getLayoutId());

		initView();
	}

	/**
	 * Like the other typed lookups below, returns null both when no view has this id and when the
	 * view is of another type. Callers must null-check rather than expect a ClassCastException.
	 */
	public ImageView findImageViewById(int id) {
		View v = this.findViewById(id);
		v = v instanceof ImageView ? (ImageView) v : null;
		return (ImageView) v;
	}
	
	public TextView findTextViewById(int id) {
		View v = this.findViewById(id);
		v = v instanceof TextView ? (TextView) v : null;
		return (TextView) v;
	}
	
	public LinearLayout findLinearLayoutById(int id){
		View v = this.findViewById(id);
		v = v instanceof LinearLayout ? (LinearLayout)v : null;
		return (LinearLayout)v;
	}
	
	public RelativeLayout findRelativeLayoutById(int id){
		View v = this.findViewById(id);
		v = v instanceof RelativeLayout ? (RelativeLayout)v : null;
		return (RelativeLayout)v;
	}
	
	
	public EditText findEditTextById(int id){
		View v = this.findViewById(id);
		v = v instanceof EditText ? (EditText)v : null;
		return (EditText)v;
	}
	
	public ScrollView findScrollViewById(int id){
		View v = this.findViewById(id);
		v = v instanceof ScrollView ? (ScrollView)v : null;
		return (ScrollView)v;
	}
	
	public FrameLayout findFrameLayoutById(int id) {
		View v = this.findViewById(id);
		v = v instanceof FrameLayout ? (FrameLayout)v : null;
		return (FrameLayout)v;
	}
	
	public ListView findListViewById(int id) {
		View v = this.findViewById(id);
		v = v instanceof ListView ? (ListView)v : null;
		return (ListView)v;
	}
	
	public Button findButtonById(int id) {
		View v = this.findViewById(id);
		v = v instanceof Button ? (Button) v : null;
		return (Button)v;
	}
	
	public void showToast(String msg) {
		if (!isFinishing()) {
			ToastUtils.showToast(this, msg);
		}
	}

	public void showToast(int res) {
		if (!isFinishing()) {
			ToastUtils.showToast(this, res);
		}
	}

	/**
	 * Falls back to the string resource res when isBlank(msg) holds; e.g. a message of "  " shows
	 * getString(res) instead.
	 */
	public void showToastWithDefault(String msg, int res) {
		if (!isFinishing()) {
			ToastUtils.showToast(this, isBlank(msg) ? getString(res) : msg);
		}
	}

	/**
	 * Hides the soft keyboard attached to the given view's window and clears its focus; a null
	 * view is ignored.
	 */
	protected void closeKeyBoard(TextView editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.clearFocus();
			}
		}
	}

	/**
	 * Shows a long toast centred on screen, built on the application context; it is skipped once
	 * the activity is finishing.
	 */
	protected void showCenterToast(String res) {
		Context context = getApplicationContext();
		if (!isFinishing() && context != null) {
			Toast toast = Toast.makeText(context, res, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	protected void showCenterToast(int res) {
		Context context = getApplicationContext();
		if (!isFinishing() && context != null) {
			Toast toast = Toast.makeText(context, res, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	protected boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	NanDuApplication getNanduApplication() {
		return (NanDuApplication) getApplication();
	}

	public boolean isPause() {
		return isPause;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// MobclickAgent.onResume and onPause are paired in these two callbacks to mark the span
		// during which each screen is visible.
		MobclickAgent.onResume(this);
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isPause = true;
	}

	public void showProgressDialog(String msg) {
		if (!isFinishing()) {
			dialogView = DialogUtils.showLoading(this, msg, dialogView);
		}
	}

	public void showProgressDialog(int msg) {
		if (!isFinishing()) {
			dialogView = DialogUtils.showLoading(this, msg, dialogView);
		}

	}

	/**
	 * Hides whatever view the last showProgressDialog returned; nothing is hidden if the activity
	 * is already finishing.
	 */
	public void closeProgressDialog() {
		if (!isFinishing()) {
			DialogUtils.hide(dialogView);
		}
	}

	/**
	 * Broadcasts the login action to any registered receivers; sendLogoutCast below does the same
	 * with its own action string.
	 */
	protected void sendLoginSuccessBroadCast() {
		if (!isFinishing()) {
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("action_broad_cast_login_success");
			sendBroadcast(intentBroadcast);
		}
	}

	protected void sendLogoutCast() {
		if (!isFinishing()) {
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("action_broad_cast_logout");
			sendBroadcast(intentBroadcast);
		}
	}

}
