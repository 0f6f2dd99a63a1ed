/*
 * Lets a logged-in user change their password. The old, new and confirm fields are checked locally
 * first, then posted as form parameters together with the session token. A successful response
 * logs the user out and closes the screen. Focusing each field switches three lock icons and three
 * gap bars to highlight that step. The same submit path runs from the modify button and from the
 * keyboard's Done action on the confirm field. The isReseting flag blocks a second submission
 * while a request is in flight.
 */
package com.tallario;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.ResetPasswordBean;
import com.tallario.utils.EditTextWithClear;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;

import cz.msebera.android.httpclient.Header;

public class ResetPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {
	Button btnLogin;
	EditText etOld, etPass, etConfirm;
	RelativeLayout rlOldClear, rlNameClear, rlPasswordClear;
	/**
	 * Set just before the post and cleared in the handler's onFinish, which clears it only while
	 * the activity is not finishing.
	 */
	private boolean isReseting = false;
	ImageView iv_gap1, iv_gap2, iv_gap3;
	ImageView iv_pass1, iv_pass2, iv_pass3;

	@Override
	int getLayoutId() {
		return R.layout.activity_reset_pass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in session there is no user token to send, so the screen shows a toast
		// and finishes right away.
		boolean isLogined = getNanduApplication().isLoggedIn();
		if (!isLogined) {
			showToast(R.string.str_login_again);
			finish();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		iv_gap1 = findImageViewById(R.id.reset_pwd_iv_gap1);
		iv_gap2 = findImageViewById(R.id.reset_pwd_iv_gap2);
		iv_gap3 = findImageViewById(R.id.reset_pwd_iv_gap3);

		iv_pass1 = findImageViewById(R.id.activity_reset_pass_iv_pass1);
		iv_pass2 = findImageViewById(R.id.activity_reset_pass_iv_pass2);
		iv_pass3 = findImageViewById(R.id.activity_reset_pass_iv_pass3);

		btnLogin = findButtonById(R.id.btn_activity_reset_pass_modify);
		etOld = findEditTextById(R.id.et_activity_reset_pass_old);
		etPass = findEditTextById(R.id.et_activity_reset_pass_password);
		etConfirm = findEditTextById(R.id.et_activity_reset_pass_confirm);

		// Only IME_ACTION_DONE is consumed and submits; other actions return false so the editor's
		// default handling still runs.
		etConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isConsumed = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					resetPassword();
					isConsumed = true;
				}
				return isConsumed;
			}
		});

		// Each listener is built with its own field's view id so that changeUI can pick the
		// matching highlight.
		etOld.setOnFocusChangeListener(new EditTextOnFocusChangeListener(etOld.getId()));
		etPass.setOnFocusChangeListener(new EditTextOnFocusChangeListener(etPass.getId()));
		etConfirm.setOnFocusChangeListener(new EditTextOnFocusChangeListener(etConfirm.getId()));

		btnLogin.setOnClickListener(this);
		EditTextWithClear.bindEditTextAndButton(btnLogin, etOld, etPass, etConfirm);
		rlOldClear = findRelativeLayoutById(R.id.rl_activity_reset_pass_old_clear);
		rlNameClear = findRelativeLayoutById(R.id.rl_activity_reset_pass_clear);
		rlPasswordClear = findRelativeLayoutById(R.id.rl_activity_reset_pass_confirm_clear);
		EditTextWithClear.bindEditTextAndClearView(rlOldClear, etOld);
		EditTextWithClear.bindEditTextAndClearView(rlNameClear, etPass);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordClear, etConfirm);

		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.activity_reset_pass_actionbar_title);
	}

	/**
	 * Remembers the id of the field it is attached to and calls changeUI only when that field
	 * gains focus; losing focus changes nothing, so the highlight stays on the last focused field.
	 */
	class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {
		int id;

		public EditTextOnFocusChangeListener(int id) {
			this.id = id;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				changeUI(id);
			}
		}
	};

	/**
	 * Example: focusing the new-password field turns iv_pass2 to the "on" lock, colors iv_gap2
	 * red, resets gaps 1 and 3 to the bar color and hides gap 3. Only the confirm field makes gap
	 * 3 visible, and unknown ids leave every view unchanged.
	 */
	private void changeUI(int id) {
		switch (id) {
		case R.id.et_activity_reset_pass_old:
			iv_pass1.setImageResource(R.drawable.icon_lock_on);
			iv_pass2.setImageResource(R.drawable.icon_lock_off);
			iv_pass3.setImageResource(R.drawable.icon_lock2_off);

			iv_gap1.setImageResource(R.color.tv_color_red);
			iv_gap2.setImageResource(R.color.gap_bar_color);
			iv_gap3.setImageResource(R.color.gap_bar_color);
			iv_gap3.setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_reset_pass_password:
			iv_pass1.setImageResource(R.drawable.icon_lock_off);
			iv_pass2.setImageResource(R.drawable.icon_lock_on);
			iv_pass3.setImageResource(R.drawable.icon_lock2_off);

			iv_gap2.setImageResource(R.color.tv_color_red);
			iv_gap1.setImageResource(R.color.gap_bar_color);
			iv_gap3.setImageResource(R.color.gap_bar_color);
			iv_gap3.setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_reset_pass_confirm:
			iv_pass1.setImageResource(R.drawable.icon_lock_off);
			iv_pass2.setImageResource(R.drawable.icon_lock_off);
			iv_pass3.setImageResource(R.drawable.icon_lock2_on);

			iv_gap3.setImageResource(R.color.tv_color_red);
			iv_gap2.setImageResource(R.color.gap_bar_color);
			iv_gap1.setImageResource(R.color.gap_bar_color);
			iv_gap3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	/**
	 * Hides the soft keyboard through the inherited closeKeyBoard overload before the progress
	 * dialog appears.
	 */
	private void closeKeyBoard() {
		closeKeyBoard(etPass);
		closeKeyBoard(etConfirm);
	}

	/**
	 * Does nothing while a request is pending. Otherwise the checks run in order (old, new,
	 * confirm, then equality), and the first failure shows its toast and stops. Example: old "a",
	 * new "x1", confirm "x2" passes the blank checks, shows the not-same message and sends
	 * nothing.
	 */
	private void resetPassword() {
		if (!isReseting) {
			String old = etOld.getText().toString();
			String password = etPass.getText().toString();
			String confirm = etConfirm.getText().toString();
			if (StringUtils.isBlank(old)) {
				showToast(R.string.str_activity_reset_pass_no_password);
			} else if (StringUtils.isBlank(password)) {
				showToast(R.string.str_activity_reset_pass_no_password);
			} else if (StringUtils.isBlank(confirm)) {
				showToast(R.string.str_activity_reset_pass_no_confirm);
			} else if (!confirm.equals(password)) {
				showToast(R.string.str_activity_reset_pass_not_same);
			} else {
				closeKeyBoard();
				RequestParams params = new RequestParams();
				// The server receives token, passwd (the new password) and origpwd (the old one).
				params.put("token", getNanduApplication().getUserToken());
				params.put("passwd", password);
				params.put("origpwd", old);
				showProgressDialog(R.string.str_dialog_reseting);
				// Set after the dialog is shown and before posting, so a second tap or Done during
				// the request is ignored.
				isReseting = true;
				NanduClient.post("https://app.news-portal.example/user/modify", params, new AsyncHttpResponseHandler() {
					// Runs after either onSuccess or onFailure. That makes it the single place
					// that closes the dialog and re-enables submission.
					public void onFinish() {
						super.onFinish();
						if (!isFinishing()) {
							closeProgressDialog();
							isReseting = false;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (!isFinishing()) {
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (!isFinishing()) {
							String content = "";
							try {
								content = new String(responseBody, "UTF-8");
							} catch (Exception e) {
							}
							Logger2.logInfo("ResetPasswordActivity","login content = " + content);
							ResetPasswordBean bean = ResetPasswordBean.getBean(content);
							// A null bean means the body could not be read as a ResetPasswordBean.
							// A bean with success false shows the server's message, and
							// showToastWithDefault falls back to the generic failure string.
							if (bean == null) {
								showToast(R.string.str_reset_failure);
							} else {
								if (!bean.success) {
									showToastWithDefault(bean.message, R.string.str_reset_failure);
								} else {
									showToast(R.string.str_reset_success);
									// After a successful change the old session is dropped: the
									// application logs out, sendLogoutCast runs, and result code
									// 1435 is returned to the caller before the screen closes.
									getNanduApplication().logout();
									sendLogoutCast();
									setResult(1435);
									finish();
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Only the modify button is registered with this listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_reset_pass_modify:
			resetPassword();
			break;
		}
	}

}
