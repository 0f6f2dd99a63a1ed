/*
 * Gives its screens one setup order in onCreate: optional full screen, the layout from
 * getLayoutId, a lookup of the action bar, click wiring of its left and right areas, and last
 * initViews, so subclasses find their views already inflated there. The remaining helpers work on
 * that action bar or wrap common tasks. They share one loading dialog view that is kept between
 * shows.
 */
package com.tallario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.NanDuApplication;
import com.tallario.common.StringUtils;
import com.tallario.utils.Constants;
import com.tallario.utils.DialogUtils;
import com.tallario.utils.ToastUtils;

/**
 * Base of this package's screens: the layout of getLayoutId(), then initViews(); the action bar of
 * activity_headview_actionbar, whose left area reaches onBackClick and right area onSubmitClick;
 * view finders, toasts, the progress dialog and the signed-in user of the live application.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Package-private and abstract, so only subclasses in this package can supply the layout and
	 * be concrete.
	 */
	abstract int getLayoutId();

	/**
	 * Passed back to DialogUtils.showLoading on each show, which returns the view to keep;
	 * dismissLoadingDialog hides it.
	 */
	private View dialogView;

	/**
	 * Null when the layout has no view with id actionbar.
	 */
	protected View titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isFullScreen is read only here, so overriding it affects only this creation.
		if (isFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(getLayoutId());
		titleBar = findViewById(R.id.actionbar);
		View left = findViewById(R.id.ll_actionbar_left);
		// Layouts without these areas skip the wiring, so screens without the action bar still
		// work.
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackClick(v);
				}
			});
		}
		View right = findViewById(R.id.ll_actionbar_right);
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSubmitClick(v);
				}
			});
		}
		// Runs last, once the layout and the action bar listeners are in place.
		initViews();
	}

	protected void initViews() {
	}

	public boolean isFullScreen() {
		return false;
	}

	protected void onBackClick(View v) {
	}

	protected void onSubmitClick(View v) {
	}

	protected void setLeftIcon(int resId) {
		((ImageView) findViewById(R.id.iv_actionbar_left)).setImageResource(resId);
	}

	protected void setRightIcon(int resId) {
		((ImageView) findViewById(R.id.iv_actionbar_right)).setImageResource(resId);
	}

	/** -1 hides the text. */
	protected void setRightText(int resId) {
		TextView right = findTextView(R.id.tv_actionbar_right);
		// -1 only hides the view; its old text stays set.
		if (resId == -1) {
			right.setVisibility(View.GONE);
			return;
		}
		right.setText(resId);
		right.setVisibility(View.VISIBLE);
	}

	/** The tag is kept on the right area, where onSubmitClick reads it back. */
	protected void setRightText(int resId, String tag) {
		setRightText(resId);
		findViewById(R.id.ll_actionbar_right).setTag(tag);
	}

	protected void setActionBarColor(int color) {
		findViewById(R.id.actionbar).setBackgroundColor(color);
	}

	protected void setActionBarTitle(int resId) {
		findTextView(R.id.tv_actionbar_title).setText(resId);
	}

	protected void setActionBarTitle(String title) {
		findTextView(R.id.tv_actionbar_title).setText(title);
	}

	protected ImageView findImageView(int id) {
		return (ImageView) findViewById(id);
	}

	protected TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	protected EditText findEditText(int id) {
		return (EditText) findViewById(id);
	}

	protected Button findButton(int id) {
		return (Button) findViewById(id);
	}

	protected RelativeLayout findRelativeLayout(int id) {
		return (RelativeLayout) findViewById(id);
	}

	protected LinearLayout findLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	public void showToast(String msg) {
		// Skipped while the activity is finishing, so a late callback does not toast for a closing
		// screen.
		if (!isFinishing()) ToastUtils.showToast(this, msg);
	}

	public void showToast(int resId) {
		if (!isFinishing()) ToastUtils.showToast(this, resId);
	}

	public void showToastWithDefault(String msg, int resId) {
		// Example: a null or blank msg shows the string resId; any other msg is shown as is.
		showToast(isEmpty(msg) ? getString(resId) : msg);
	}

	public void showLoadingDialog(int resId) {
		// Not shown while finishing; the view returned replaces dialogView for the next call.
		if (!isFinishing()) dialogView = DialogUtils.showLoading(this, resId, dialogView);
	}

	public void dismissLoadingDialog() {
		// If no dialog was ever shown, dialogView is still null and that null is passed on.
		DialogUtils.hide(dialogView);
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing without an input manager or a view; the view only supplies the window
		// token.
		if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	protected void clearError(EditText editText) {
		editText.setError(null);
	}

	protected boolean isEmpty(String s) {
		// Delegates to StringUtils.isBlank; showToastWithDefault uses it to choose the fallback
		// text.
		return StringUtils.isBlank(s);
	}

	public NanDuApplication getNanduApplication() {
		// Casts without a check, so a ClassCastException follows if the running application is
		// another class.
		return (NanDuApplication) getApplication();
	}

	protected void sendLoginSuccessBroadCast() {
		// A broadcast with action Constants.ACTION_BROAD_CAST_LOGIN_SUCCESS and no extras, for
		// receivers registered for that action.
		sendBroadcast(new Intent(Constants.ACTION_BROAD_CAST_LOGIN_SUCCESS));
	}
}
