/*
 * Collects a username and password for the mobile number and token passed in the launching Intent,
 * checks them, and posts a registration request off the main thread. initViews wires both inputs
 * to focus listeners that highlight one of two underline bars, to text watchers and to clear
 * buttons, and enables the submit button only when both fields are filled. The submit button and
 * the keyboard Done action both lead to submitRegistration, which hands a RegisterCallback to
 * runRegisterTask. Its AsyncTask runs requestRegister in the background and passes the resulting
 * Message to handleResult on the UI thread, while the registering flag blocks a second submission.
 * On success the user data is saved, a login broadcast is sent and the activity finishes with
 * result code 1000.
 */
package com.tallario._activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.bean.RegisterBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RegisterActivityB extends BaseActionBarActivity implements View.OnClickListener {

	private static final int REQUEST_CODE = 123;

	private static final int REQUEST_CODE_SMS = 1423;
	/**
	 * Passwords shorter than this are rejected before any request is built; for example "abc12" (5
	 * characters) gets the too-short toast.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;

	/** 网络读取错误 **/
	private static final int MSG_NETWORK_ERROR = 1123;
	/** 验证短信错误 **/
	private static final int MSG_SERVER_ERROR = 1124;
	/** 注册失败 **/
	private static final int MSG_REGISTER_FAILED = 1125;
	/** 注册成功 **/
	private static final int MSG_REGISTER_OK = 1126;

	private EditText usernameInput;

	private EditText passwordInput;

	private ImageView usernameClearButton;

	private ImageView passwordClearButton;

	private ImageView passwordToggleButton;

	private Button submitButton;

	/**
	 * Index 0 is the username underline and index 1 the password underline; highlightGapBar and
	 * initGapBars rely on this order.
	 */
	private List<ImageView> gapBars;

	private Map<String, String> extras = new ArrayMap<String, String>();

	ProgressDialog progressDialog = null;

	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the request that is
	 * running.
	 */
	AsyncTask registerTask = null;

	/**
	 * Both values come from the launching Intent in onCreate and are sent unchanged with the
	 * registration request; each is null if its extra is absent.
	 */
	String mobile;
	String token;
	/**
	 * Set to true in runRegisterTask and cleared in onPostExecute; while it is true,
	 * submitRegistration returns at once.
	 */
	private boolean registering = false;
	/**
	 * Starts true, so the first tap on the eye button switches the field to the hidden password
	 * type.
	 */
	private boolean passwordVisible = true;

	private final String TAG = "RegisterActivity";

	@Override
	int getLayoutId() {
		return R.layout.activity_register_b;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);

		mobile = getIntent().getStringExtra("mobile");
		token = getIntent().getStringExtra("token");

		// 设置ActionBar样式
		setRightText(R.string.activity_register_actionbar_title);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitleText(-1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 初始化界面组件
	@Override
	protected void initViews() {
		super.initViews();
		initGapBars();
		// 获取输入组件并绑定
		usernameInput = (EditText) findViewById(R.id.et_activity_register_username);
		passwordInput = (EditText) findViewById(R.id.et_activity_register_password);

		usernameInput.setOnFocusChangeListener(new FocusHighlightListener());
		passwordInput.setOnFocusChangeListener(new FocusHighlightListener());

		usernameInput.addTextChangedListener(new InputTextWatcher(usernameInput));
		passwordInput.addTextChangedListener(new InputTextWatcher(passwordInput));

		// 获取按钮组件并绑定
		submitButton = (Button) findViewById(R.id.btn_activity_register_finish);

		usernameClearButton = (ImageView) findViewById(R.id.rl_activity_reg_name_clear);
		passwordClearButton = (ImageView) findViewById(R.id.rl_activity_reg_password_clear);
		passwordToggleButton = (ImageView) findViewById(R.id.rl_activity_reg_password_view);

		// 绑定清除按钮
		EditTextUtils.bindClearButton(usernameClearButton, usernameInput);
		EditTextUtils.bindClearButton(passwordClearButton, passwordInput);
		// 绑定提交按钮的状态
		EditTextUtils.bindEnableWhenFilled(submitButton, usernameInput, passwordInput);

		// 点击事件绑定
		passwordToggleButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// 输入法完成键提交注册
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitRegistration();
					handled = true;
				}
				return handled;
			}
		});
	}

	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar1));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar2));
		// The username bar starts highlighted to match the first input.
		gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
	}

	private void highlightGapBar(int viewId) {
		// Every bar is reset first so only the focused field's bar stays red; an id not in the
		// switch leaves all bars plain.
		resetGapBars();
		switch (viewId) {
			case R.id.et_activity_register_username:
				gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
				break;
			case R.id.et_activity_register_password:
				gapBars.get(1).setBackgroundResource(R.drawable.line_zc_red);
				break;
			default:
				break;
		}
	}

	private void resetGapBars() {
		for (ImageView iv : gapBars) {
			iv.setBackgroundResource(R.drawable.line_zc);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_activity_register_finish:
				submitRegistration();
				break;
			case R.id.rl_activity_reg_password_view:
				// 密码可见性切换
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					// 显示密码
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordToggleButton.setImageResource(R.drawable.icon60_eye_open);
				} else {
					// 隐藏密码
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordToggleButton.setImageResource(R.drawable.icon60_eye_close);
				}
				break;
		}
	}

	private void clearInputFocus() {
		hideKeyboard(usernameInput);
		hideKeyboard(passwordInput);
	}

	/** 发送注册请求并处理结果 */
	private void submitRegistration() {
		if (registering) {
			// 注册进行中，忽略重复点击
			return;
		}
		// The text is read only after the guard, so input typed during a running request is never
		// sent.
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();

		// 校验规则
		if (!StringUtils.isValidName(username)) {
			showToast(R.string.str_name_not_right);
		} else if (StringUtils.isEmpty(username)) {
			showToast(R.string.str_login_nickname_null);
		} else if (StringUtils.isEmpty(password)) {
			showToast(R.string.str_login_no_password);
		} else if (password.length() < MIN_PASSWORD_LENGTH) {
			showToast(R.string.str_login_password_toshort);
		} else {
			clearInputFocus();
			final Map<String, String> params = new ArrayMap<String, String>();
			try {
				// Only the username is URL-encoded; if encoding throws, the raw text is kept and
				// sent.
				username = URLEncoder.encode(username, "utf-8");
			} catch (Exception e) {
			}
			params.put("username", username);
			params.put("passwd", password);
			params.put("mobile", mobile);
			params.put("token", token);
			params.put("deviceid", DeviceIdProvider.getDeviceId(this.getApplicationContext()));

			runRegisterTask(new RegisterCallback() {
				@Override
				public Object requestRegister() {
					// This runs on the AsyncTask's background thread, so it only builds a Message
					// and leaves all UI work to handleResult.
					Message m = new Message();
					try {
						String url = "https://app.service.example/api/user/register";
						String respone = HttpUtils.post(url, params);

						Logger2.logInfo(TAG, "respone reg = " + respone);
						RegisterBean registerbean = RegisterBean.getBean(respone);
						String errorText = getString(R.string.str_reg_failure);
						// A null bean (unparseable response) maps to MSG_NETWORK_ERROR, success
						// false carries the server message as MSG_REGISTER_FAILED, and success
						// true carries the bean itself as MSG_REGISTER_OK; any exception from the
						// post or parsing also becomes MSG_NETWORK_ERROR.
						if (registerbean != null) {
							if (!registerbean.success) {
								errorText = registerbean.message;
								m.obj = registerbean.message;
								m.what = MSG_REGISTER_FAILED;
							} else if (registerbean.success) {
								m.obj = registerbean;
								m.what = MSG_REGISTER_OK;
							}
						} else {
							m.what = MSG_NETWORK_ERROR;
						}
					} catch (Exception e) {
						m.what = MSG_NETWORK_ERROR;
					}
					return m;
				}

				@Override
				public void handleResult(Object result) {
					// Called from onPostExecute on the UI thread; nothing is shown once the
					// activity is finishing.
					if (isFinishing()) {
						return;
					}
					if (result == null) {
						return;
					}
					try {
						if (result instanceof Message) {
							Message msg = (Message) result;
							String resultStr = null;
							switch (msg.what) {
								case MSG_NETWORK_ERROR:
									showToast(R.string.network_error);
									break;
								case MSG_SERVER_ERROR:
									resultStr = (String) msg.obj;
									// The server text is passed together with a string resource
									// for the toast helper to use as a fallback.
									showToastWithDefault(resultStr, R.string.verifiessms_error);
									break;
								case MSG_REGISTER_FAILED:
									resultStr = (String) msg.obj;
									showToastWithDefault(resultStr, R.string.str_reg_failure);
									break;
								case MSG_REGISTER_OK:
									RegisterBean bean = (RegisterBean) msg.obj;
									// 保存用户信息
									getNanduApplication().saveUserTokenAndUid(bean.token, bean.uid);
									getNanduApplication().saveUserInfo(bean.username, bean.mobile,
											bean.avatar);

									// 发送登录成功广播
									sendLoginSuccessBroadCast();
									// 返回注册成功结果
									Intent i = new Intent();
									i.putExtra("state", 1);
									// Result code 1000 with extra state 1 tells the calling
									// activity that registration succeeded; finish closes this
									// screen straight after.
									setResult(1000, i);
									finish();
									break;
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	protected void runRegisterTask(final RegisterCallback callback) {
		// 禁止重复请求
		registering = true;
		showProgressDialog(R.string.str_dialog_register_ing);
		registerTask = new AsyncTask() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The callback is skipped if the activity is finishing or the task was cancelled,
				// for example from the dialog's cancel listener.
				if (callback != null && !isFinishing() && !isCancelled()) {
					callback.handleResult(result);
				}

				// After a successful registration handleResult has already called finish, so this
				// branch is skipped in that case.
				if (!isFinishing()) {
					registering = false;
					closeProgressDialog();
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				// With a null callback the task does nothing and onPostExecute only clears the
				// flag and dialog.
				return callback != null ? callback.requestRegister() : null;
			}
		};
		registerTask.execute();
	}

	private void showCancellableProgress(int resId) {

		// A new dialog is created only when none is showing. It is cancelable, and cancelling it
		// cancels the task with interruption, so onPostExecute then skips the callback.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(RegisterActivityB.this,
					getString(R.string.str_dialog_reg_title),
					getString(R.string.str_dialog_reg_content), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (registerTask != null && !registerTask.isCancelled()) {
								registerTask.cancel(true);
							}
						}
					});
		}
	}

	private void hideProgressDialog() {
		// Nothing is dismissed while the activity is finishing; otherwise only a dialog that is
		// showing is dismissed.
		if (!isFinishing()) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/** 注册流程回调（请求、结果处理） */
	public interface RegisterCallback {
		/**
		 * Called on the background thread; whatever it returns is passed unchanged to
		 * handleResult.
		 */
		Object requestRegister();

		/**
		 * Called on the UI thread with the value from requestRegister, only while the activity is
		 * not finishing and the task was not cancelled.
		 */
		void handleResult(Object result);
	}

	class FocusHighlightListener implements android.view.View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus does nothing, so the bar of the last focused field stays highlighted
			// until another field gains focus.
			if (hasFocus) {
				// 获取焦点时高亮对应分隔线
				highlightGapBar(v.getId());
			}
		}
	}

	private class InputTextWatcher implements TextWatcher {

		private EditText inputField;

		public InputTextWatcher(EditText inputField) {
			this.inputField = inputField;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 不做处理
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change is passed to the formatter with the field and the start index of the new
			// text, so the field can be adjusted while the user types.
			StringUtils.formatInput(inputField, s, start);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 不做处理
		}
	}
}
