/*
 * Lets a logged-in user change their password. Three fields (current, new, confirm) are checked
 * locally, then posted with the user token, and a successful reply logs the user out and closes
 * the screen. initViews connects the fields to the submit button, the keyboard Done action, the
 * clear buttons and the focus listeners. FocusListener calls updateFocusIcons, which restyles the
 * icons and divider lines for whichever field has focus. Both the button and the Done key go
 * through submitModify, and the submitting flag it shares with the response handler keeps a second
 * request from starting while one is running.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario.bean.ResetPasswordBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.NanduClient;

import cz.msebera.android.httpclient.Header;

/**
 * 重设新密码Activity
 */
public class ResetPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {
	private final String tag = "ChgPasswordActivity";
	private EditText oldPasswordET, passwordET, confirmPasswordET;
	private Button submitModifyBtn;
	private ImageView oldPasswordIcon, passwordIcon, confirmPasswordIcon;
	private RelativeLayout oldPasswordClearLayout, passwordClearLayout,
			confirmPasswordClearLayout;
	private ImageView oldPwdVline, pwdVline, confirmVline;

	/**
	 * Set just before the request is posted and cleared in onFinish. While it is true,
	 * submitModify returns at once, so a double tap, or Done followed by a button click, sends
	 * only one request.
	 */
	private boolean submitting = false;

	@Override
	int getLayoutId() {
		return R.layout.activity_reset_pass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user who is not logged in gets the re-login hint, and the screen is asked to close.
		if (!getNanduApplication().isLoggedIn()) {
			showToast(R.string.str_login_again);
			finish();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		pwdVline = (ImageView) findViewById(R.id.reset_pwd_iv_gap2);
		confirmVline = (ImageView) findViewById(R.id.reset_pwd_iv_gap3);
		oldPwdVline = (ImageView) findViewById(R.id.reset_pwd_iv_gap1);
		oldPasswordIcon = (ImageView) findViewById(R.id.activity_reset_pass_iv_pass1);
		passwordIcon = (ImageView) findViewById(R.id.activity_reset_pass_iv_pass2);
		confirmPasswordIcon = (ImageView) findViewById(R.id.activity_reset_pass_iv_pass3);

		submitModifyBtn = (Button) findViewById(R.id.btn_activity_reset_pass_modify);
		oldPasswordET = (EditText) findViewById(R.id.et_activity_reset_pass_old);
		passwordET = (EditText) findViewById(R.id.et_activity_reset_pass_password);
		confirmPasswordET = (EditText) findViewById(R.id.et_activity_reset_pass_confirm);

		// The Done key on the last field submits the same way the button does. Other actions
		// return false, so their default handling still applies.
		confirmPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean processed = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submitModify();
							processed = true;
						}
						return processed;
					}
				});
		oldPasswordET.setOnFocusChangeListener(new FocusListener(
				oldPasswordET.getId()));
		passwordET.setOnFocusChangeListener(new FocusListener(passwordET.getId()));
		confirmPasswordET.setOnFocusChangeListener(new FocusListener(
				confirmPasswordET.getId()));

		submitModifyBtn.setOnClickListener(this);

		// The submit button's enabled state is tied to the three fields through EditTextUtils.
		// submitModify still checks every field itself, because it can also be reached from the
		// Done key.
		EditTextUtils.bindEnableWhenFilled(submitModifyBtn, oldPasswordET,
				passwordET, confirmPasswordET);
		oldPasswordClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reset_pass_old_clear);
		passwordClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reset_pass_clear);
		confirmPasswordClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reset_pass_confirm_clear);
		EditTextUtils.bindClearButton(oldPasswordClearLayout, oldPasswordET);
		EditTextUtils.bindClearButton(passwordClearLayout, passwordET);
		EditTextUtils.bindClearButton(confirmPasswordClearLayout, confirmPasswordET);

		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitleText(-1);
		setLeftText(R.string.activity_reset_pass_actionbar_title, "");

		// Logs only whether a token exists, not the token itself.
		Logger2.logInfo("ResetPasswordActivity", "token set = " + (getNanduApplication().getUserToken() != null));
	}

	/**
	 * 当某个输入框获得焦点时，更新各输入框图标的状态。
	 * 
	 * @param viewId 获得焦点的输入框id
	 */
	private void updateFocusIcons(int viewId) {
		// Exactly one lock icon and one divider line are highlighted at a time. The focused
		// field's icon switches to its on image and its line turns red, while the other two are
		// reset. The confirm line is visible only while the confirm field has focus. For example,
		// focusing the new-password field turns pwdVline red and hides confirmVline. Ids that are
		// not listed change nothing.
		switch (viewId) {
		case R.id.et_activity_reset_pass_old:
			oldPasswordIcon.setImageResource(R.drawable.icon_lock_on);
			passwordIcon.setImageResource(R.drawable.icon_lock_off);
			confirmPasswordIcon
					.setImageResource(R.drawable.icon_lock2_off);
			oldPwdVline.setImageResource(R.color.tv_color_red);
			pwdVline.setImageResource(R.color.gap_bar_color);
			confirmVline.setImageResource(R.color.gap_bar_color);
            confirmVline.setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_reset_pass_password:
			oldPasswordIcon.setImageResource(R.drawable.icon_lock_off);
			passwordIcon.setImageResource(R.drawable.icon_lock_on);
			confirmPasswordIcon
					.setImageResource(R.drawable.icon_lock2_off);
			pwdVline.setImageResource(R.color.tv_color_red);
			oldPwdVline.setImageResource(R.color.gap_bar_color);
			confirmVline.setImageResource(R.color.gap_bar_color);
            confirmVline.setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_reset_pass_confirm:
			oldPasswordIcon.setImageResource(R.drawable.icon_lock_off);
			passwordIcon.setImageResource(R.drawable.icon_lock_off);
			confirmPasswordIcon
					.setImageResource(R.drawable.icon_lock2_on);
			confirmVline.setImageResource(R.color.tv_color_red);
			pwdVline.setImageResource(R.color.gap_bar_color);
			oldPwdVline.setImageResource(R.color.gap_bar_color);
            confirmVline.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores its field's id when it is created and reacts only to gaining focus. Losing focus
	 * changes nothing, because the next field that gains focus resets the other two.
	 */
	class FocusListener implements View.OnFocusChangeListener {
		int focusedViewId;

		public FocusListener(int viewId) {
			focusedViewId = viewId;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				updateFocusIcons(focusedViewId);
			}
		}
	}

	/**
	 * Called before posting so the keyboard is down while the progress dialog shows. It hides the
	 * keyboard for the new and confirm fields.
	 */
	private void hideKeyboardForInputs() {
		hideKeyboard(passwordET);
		hideKeyboard(confirmPasswordET);
	}

	/**
	 * 提交修改结果到服务器。成功做出提示。
	 */
	private void submitModify() {
		if (submitting) return;

		String oldPasswd = oldPasswordET.getText().toString();
		String newPasswd = passwordET.getText().toString();
		String confirmPasswd = confirmPasswordET.getText().toString();

		// Checks run in order and stop at the first failure: empty current password, empty new
		// password (both show the same message), empty confirmation, then a mismatch. For example,
		// new "abc1" with confirm "abc2" passes the emptiness checks and stops at the equals test
		// with the not-same message. The comparison is exact, with no trimming.
		if (StringUtils.isEmpty(oldPasswd)) {
			showToast(R.string.str_activity_reset_pass_no_password);
			return;
		} else if (StringUtils.isEmpty(newPasswd)) {
			showToast(R.string.str_activity_reset_pass_no_password);
			return;
		} else if (StringUtils.isEmpty(confirmPasswd)) {
			showToast(R.string.str_activity_reset_pass_no_confirm);
			return;
		} else if (!confirmPasswd.equals(newPasswd)) {
			showToast(R.string.str_activity_reset_pass_not_same);
			return;
		} else {
			hideKeyboardForInputs();

			RequestParams params = new RequestParams();
			// If the application object is missing, the request still goes out, with an empty
			// token string.
			if (getNanduApplication() != null) {
				params.put("token", getNanduApplication().getUserToken());
			} else {
				params.put("token", "");
			}
			// The new password is sent as passwd and the current one as origpwd.
			params.put("passwd", newPasswd);
			params.put("origpwd", oldPasswd);

			String url = "https://app.portal.example/api/user/modify";
			showProgressDialog(R.string.str_dialog_reseting);
			// The flag is raised only after validation passes, so a rejected form never blocks a
			// later attempt.
			submitting = true;

			NanduClient.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after onSuccess or onFailure. When the activity is already
					// finishing, as after a successful change, the dialog and the flag are left as
					// they are.
					if (!isFinishing()) {
						closeProgressDialog();
						submitting = false;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Any transport error or error status gives the one generic network message,
					// and the response body is not read.
					if (!isFinishing()) {
						showToast(R.string.network_error);
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (!isFinishing()) {
						String content = "";
						// If decoding fails, content stays the empty string and parsing goes on
						// with it.
						try {
							content = new String(responseBody, "UTF-8");
						} catch (Exception e) {
						}
						Logger2.logInfo("ResetPasswordActivity", "login content = " + content);
						ResetPasswordBean bean = ResetPasswordBean.getBean(content);
						// There are three outcomes. An unparsable reply shows the generic failure
						// text. success false shows the server's message, falling back to that
						// same text. success true shows the success text and goes on to log out.
						if (bean == null) {
							showToast(R.string.str_reset_failure);
						} else  {
							if (!bean.success) {
								showToastWithDefault(bean.message, R.string.str_reset_failure);
							} else  {
								// 重设密码成功
								showToast(R.string.str_reset_success);

								// After the change, the stored session is dropped and a logout
								// broadcast is sent. The caller then receives result code 6 and
								// this screen closes.
								getNanduApplication().logout();
								sendLogoutBroadcast();
								setResult(6);
								finish();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_reset_pass_modify:
			submitModify();
			break;

		default:
			break;
		}
	}
}
