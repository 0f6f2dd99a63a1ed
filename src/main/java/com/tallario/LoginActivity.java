/*
 * Login screen that checks the typed name and password, then posts them together with the device
 * id. On success it stores the returned token, uid and profile, broadcasts the login and closes.
 * initView wires the fields, focus highlighting, clear buttons and the keyboard's done action,
 * which shares login() with the login button. The three social icons pass a fixed type code to the
 * static MainActivity reference. The isLogining flag is set before the request and cleared in
 * onFinish, so taps while a request is pending are ignored.
 */
package com.tallario;

import android.content.Intent;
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
import com.tallario._activity.ForgotPasswordActivity;
import com.tallario._activity.RegisterActivity;
import com.tallario.bean.LoginBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.EditTextWithClear;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	Button btnLogin;
	Button btnRegist;
	EditText etName, etPassword;
	ImageView iv_lock, iv_phone, iv_gap1, iv_gap2, iv_login_weixin,
			iv_login_weibo, iv_login_qq;
	RelativeLayout rlNameClear, rlPasswordClear;
	/**
	 * True from just after validation until the request's onFinish; login() returns at once while
	 * it is set.
	 */
	private boolean isLogining = false;
	/**
	 * Nothing in this class assigns it; loginWithOther skips the call while it is null.
	 */
	public static MainActivity main = null;

	/**
	 * Forwards the type code and this activity to main.login; any exception from that call is
	 * printed and swallowed, so the screen stays open.
	 */
	public void loginWithOther(int type) {
		try {
			if (main != null)
				main.login(type, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		iv_gap1 = findImageViewById(R.id.login_iv_gapbar1);
		iv_gap2 = findImageViewById(R.id.login_iv_gapbar2);
		btnLogin = findButtonById(R.id.btn_activity_login_login);
		btnRegist = findButtonById(R.id.btn_activity_login_regist);
		etName = findEditTextById(R.id.et_activity_login_name);
		etPassword = findEditTextById(R.id.et_activity_login_password);
		iv_lock = findImageViewById(R.id.login_iv_lock);
		iv_phone = findImageViewById(R.id.login_iv_phone);
		iv_login_weixin = findImageViewById(R.id.activity_login_weixin);
		iv_login_weibo = findImageViewById(R.id.activity_login_weibo);
		iv_login_qq = findImageViewById(R.id.activity_login_qq);

		btnRegist.setOnClickListener(this);
		iv_login_qq.setOnClickListener(this);
		iv_login_weibo.setOnClickListener(this);
		iv_login_weixin.setOnClickListener(this);

		// 点击键盘的登录按钮时，登录
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the done action logs in. Returning true consumes it, and other actions fall
				// through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					return true;
				}
				return false;
			}
		});
		// Focus on either field calls changeUI with that field's id, which moves the highlight to
		// it.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					changeUI(etName.getId());

			}
		});
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus)
					changeUI(etPassword.getId());

			}
		});

		btnLogin.setOnClickListener(this);
		EditTextWithClear.bindEditTextAndButton(btnLogin, etName, etPassword);

		rlNameClear = findRelativeLayoutById(R.id.rl_activity_name_clear);
		rlPasswordClear = findRelativeLayoutById(R.id.rl_activity_password_clear);
		EditTextWithClear.bindEditTextAndClearView(rlNameClear, etName);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordClear, etPassword);

		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.activity_login_actionbar_title);
		setActionbarRightText(R.string.activity_forgot_password_right_text,
				"forgot_password");
	}

	@Override
	protected void onAcionbarRightClick(View view) {
		super.onAcionbarRightClick(view);
		// The tag matches the one passed to setActionbarRightText, so only that right button opens
		// the recovery screen.
		if (view.getTag().equals("forgot_password")) {

			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_login;
	}

	private void closeKeyBoard() {
		closeKeyBoard(etName);
		closeKeyBoard(etPassword);
	}

	private void login() {
		// Drops repeated taps and done presses while a request is still pending.
		if (isLogining) {
			return;
		}

		final String userName = etName.getText().toString();
		String password = etPassword.getText().toString();
		// The name is checked first, so with both fields blank only the name toast appears.
		if (StringUtils.isBlank(userName)) {
			showToast(R.string.str_login_phoneNumber_null);
		} else if (StringUtils.isBlank(password)) {
			showToast(R.string.str_login_no_password);
		} else {

			closeKeyBoard();

			String url = "https://api.newsapp.example/api/home/login";
			RequestParams params = new RequestParams();
			params.put("username", userName);
			params.put("passwd", password);
			params.put("deviceid", DeviceIdProvider.getDeviceId(this
					.getApplicationContext()));

			showProgressDialog(R.string.str_dialog_logining);
			// Set only after validation passes, so a rejected form never blocks a later attempt.
			isLogining = true;
			NanduClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
					if (isFinishing()) {
						return;
					}
					closeProgressDialog();
					isLogining = false;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if (isFinishing()) {
						return;
					}
					showToast(R.string.network_error);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (isFinishing()) {
						return;
					}

					// Starts empty so that a failed decode still hands a string to getBean.
					String content = "";
					try {
						content = new String(responseBody, "UTF-8");
					} catch (Exception e) {
					}

					// 响应中含有登录令牌，只记录长度
					Logger2.logInfo("LoginActivity", "login content length = " + content.length());
					LoginBean bean = LoginBean.getBean(content);
					// A null bean means the body could not be parsed. A parsed bean with success
					// false shows the server's message, falling back to the generic failure text.
					if (bean == null) {
						showToast(R.string.str_login_failure);
					} else if (!bean.success) {
						showToastWithDefault(bean.message,
								R.string.str_login_failure);
					} else {
						showToastWithDefault(bean.message,
								R.string.action_login_success);
						// Credentials and profile are stored before the broadcast is sent and the
						// screen finishes, so they are already in place when the broadcast goes
						// out.
						getNanduApplication().saveUserTokenAndUid(bean.token,
								bean.uid);
						getNanduApplication().saveUserInfo(bean.username,
								bean.mobile, bean.avatar);
						sendLoginSuccessBroadCast();
						finish();
					}

				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_login_login:
			login();
			break;
		case R.id.btn_activity_login_regist:
			register();
			break;
		case R.id.activity_login_weixin:
			// Each social icon passes its own fixed type code to loginWithOther.
			loginWithOther(133);
			break;
		case R.id.activity_login_weibo:
			loginWithOther(122);
			break;
		case R.id.activity_login_qq:
			loginWithOther(111);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the focused field: its icon turns on and its gap bar turns red, while the other
	 * field's icon turns off. The second gap bar is hidden while the name field has focus and
	 * shown while the password field has it.
	 */
	private void changeUI(int id) {
		if (id == R.id.et_activity_login_name) {
			iv_phone.setImageResource(R.drawable.icon_input_phone_on);
			iv_lock.setImageResource(R.drawable.icon_lock_off);
			iv_gap1.setImageResource(R.color.tv_color_red);
			iv_gap2.setImageResource(R.color.gap_bar_color);
			iv_gap2.setVisibility(View.INVISIBLE);
		} else if (id == R.id.et_activity_login_password) {
			iv_phone.setImageResource(R.drawable.icon_input_phone_off);
			iv_lock.setImageResource(R.drawable.icon_lock_on);
			iv_gap2.setImageResource(R.color.tv_color_red);
			iv_gap1.setImageResource(R.color.gap_bar_color);
			iv_gap2.setVisibility(View.VISIBLE);

		}

	}

	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

}
