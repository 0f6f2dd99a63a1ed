/*
 * Registers a new account from a mobile number or email, an SMS activation code, a nickname and a
 * password entered twice. sendSms asks the server to send a code and keeps the returned token both
 * in a field and in preferences. It then starts a 60-second countdown on the send button; the
 * timer thread posts ticks to the handler, which updates the UI on the main thread. SmsReceiver
 * reads incoming texts and auto-fills the code through the same handler. submitRegistration checks
 * the inputs locally, then runs a background task that verifies the code, calls the register
 * endpoint and returns a Message. The result callback turns that Message into a toast, or saves
 * the user and finishes.
 */
package com.tallario.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.ActivateBean;
import com.tallario.bean.ExamineBean;
import com.tallario.bean.RegisterBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.HttpUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The activation code length. The text watcher uses it to unlock the name and password fields,
	 * and SmsReceiver uses it to cut the code out of the message.
	 */
	private static final int CODE_LENGTH = 6;
	/**
	 * MSG_SMS_CODE and MSG_COUNTDOWN_TICK travel through the handler. The four codes from
	 * MSG_NETWORK_ERROR to MSG_REGISTER_SUCCESS are only returned by backgroundWork and read in
	 * onWorkResult.
	 */
	private static final int MSG_SMS_CODE = 123;
	private static final int MSG_COUNTDOWN_TICK = 1423;
	private static final int MSG_NETWORK_ERROR = 1123;
	private static final int MSG_VERIFY_ERROR = 1124;
	private static final int MSG_REGISTER_FAILURE = 1125;
	private static final int MSG_REGISTER_SUCCESS = 1126;
	/**
	 * A new Timer is created on each startCountdown after the old one is cancelled, and it is
	 * cancelled again in onDestroy.
	 */
	Timer countdownTimer = null;
	/**
	 * Written on the timer thread and sent to the UI as arg1 of each tick message.
	 */
	int countdownSeconds = 60;
	/**
	 * The SMS session token. It is restored from preferences in onCreate and replaced after every
	 * successful send. While it is empty, submitRegistration refuses to proceed.
	 */
	private String token = "";
	/**
	 * Maps an SMS token to the token returned by the verify endpoint. A retry after a failed
	 * register call with the same SMS token can then skip verification.
	 */
	private Map<String, String> verifiedTokens = new HashMap<String, String>();
	private EditText mobileOrEmailInput;
	private EditText activateCodeInput;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private TextView sendButton;
	private TextView titleView;
	private Button finishButton;
	private RelativeLayout mobileClearLayout;
	private RelativeLayout activateClearLayout;
	private RelativeLayout nameClearLayout;
	private RelativeLayout passwordClearLayout;
	private RelativeLayout passwordAgainClearLayout;
	ProgressDialog progressDialog = null;
	AsyncTask registerTask = null;
	/**
	 * True from runRegisterTask until onPostExecute runs while the activity is not finishing. It
	 * makes repeat submissions return silently.
	 */
	private boolean registering = false;
	private SmsReceiver smsReceiver = null;
	private List<ImageView> gapBars;
	private Context context;
	private final String TAG = "RegisterActivity";

	@Override
	int getLayoutId() {
		return R.layout.activity_register;
	}

	/**
	 * backgroundWork runs on the AsyncTask worker thread. Its return value is handed to
	 * onWorkResult on the main thread.
	 */
	public interface WorkCallback {
		public Object backgroundWork();

		public void onWorkResult(Object result);
	}

	/**
	 * When an input gains focus, the matching gap bar is highlighted. Losing focus changes
	 * nothing, because the next focused view resets all bars.
	 */
	class FocusHighlighter implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				highlightGapBar(view.getId());
			}
		}
	}

	/**
	 * Setting the text also fires the code watcher, which enables the name and password fields
	 * when the length is CODE_LENGTH.
	 */
	private void fillActivateCode(String code) {
		if (isFinishing()) {
			return;
		}
		activateCodeInput.setText(code);
		setInputsEnabled(true);
	}

	/**
	 * At 0 the send button gets its normal label and is enabled again. Any other value only
	 * updates the label text, because startCountdown has already disabled the button.
	 */
	private void updateCountdown(int seconds) {
		if (isFinishing()) {
			return;
		}
		if (seconds == 0) {
			sendButton.setText(this.getString(R.string.activity_activate_send));
			sendButton.setEnabled(true);
		} else {
			sendButton
					.setText(this.getString(
							R.string.activity_activate_send_intervel, seconds));
		}
	}

	private void ensureNotFinishing() {
		if (isFinishing()) {
			return;
		}
	}

	
	/**
	 * Created on the main thread as a field initializer, so the timer thread and SmsReceiver can
	 * post UI work here safely. Unknown message codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SMS_CODE:
				RegisterActivity.this.fillActivateCode((String) msg.obj);
				break;
			case MSG_COUNTDOWN_TICK:
				RegisterActivity.this.updateCountdown(msg.arg1);
				break;
			default:
				break;
			}
		};
	};
	private EditText nameInput2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 拦截短信
		IntentFilter smsFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Priority 1000 places this receiver ahead of lower-priority receivers of the same SMS
		// broadcast.
		smsFilter.setPriority(1000);
		smsReceiver = new SmsReceiver();
		// Registered for the activity's whole lifetime and unregistered in onDestroy.
		registerReceiver(smsReceiver, smsFilter);
		setActionBarTitle(R.string.activity_register_actionbar_title);
		// Restores the token from an earlier send, so a code requested in a previous session can
		// still be submitted.
		token = PreferenceUtils.getString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN);
		setLeftIcon(R.drawable.icon50_back);
		setRightIcon(-1);
		context = this;
		MobclickAgent.openActivityDurationTrack(true);

	}

	@Override
	protected void onBackClick(View v) {

		super.onBackClick(v);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Teardown unregisters the receiver, clears pending messages and cancels the timer, so no
		// further ticks or SMS codes reach the destroyed activity.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		handler.removeCallbacksAndMessages(null);
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Must run before the focus listeners are attached, because highlightGapBar indexes into
		// gapBars.
		initGapBars();

		mobileOrEmailInput = findEditText(R.id.et_activity_register_mobile_or_email);
		activateCodeInput = findEditText(R.id.et_activity_register_activate);
		nameInput2 = findEditText(R.id.et_activity_register_username);
		passwordInput = findEditText(R.id.et_activity_register_password);
		passwordAgainInput = findEditText(R.id.et_activity_register_password_again);

		mobileOrEmailInput.setOnFocusChangeListener(new FocusHighlighter());
		activateCodeInput.setOnFocusChangeListener(new FocusHighlighter());
		nameInput2.setOnFocusChangeListener(new FocusHighlighter());
		passwordInput.setOnFocusChangeListener(new FocusHighlighter());
		passwordAgainInput.setOnFocusChangeListener(new FocusHighlighter());
		
		finishButton = findButton(R.id.btn_activity_register_finish);

		mobileClearLayout = findRelativeLayout(R.id.rl_activity_reg_mobile_or_email_clear);
		activateClearLayout = findRelativeLayout(R.id.rl_activity_reg_activate_clear);
		nameClearLayout = findRelativeLayout(R.id.rl_activity_reg_name_clear);
		passwordClearLayout = findRelativeLayout(R.id.rl_activity_reg_password_clear);
		passwordAgainClearLayout = findRelativeLayout(R.id.rl_activity_reg_password_again_clear);

		EditTextUtils.bindClearButton(mobileClearLayout, mobileOrEmailInput);
		EditTextUtils.bindClearButton(activateClearLayout, activateCodeInput);
		EditTextUtils.bindClearButton(nameClearLayout, nameInput2);
		EditTextUtils.bindClearButton(passwordClearLayout, passwordInput);
		EditTextUtils.bindClearButton(passwordAgainClearLayout, passwordAgainInput);
		
		EditTextUtils.bindEnableWhenFilled(finishButton, mobileOrEmailInput,
				activateCodeInput, nameInput2,
				passwordInput, passwordAgainInput);

		sendButton = findTextView(R.id.tv_activity_register_send);
		titleView = findTextView(R.id.tv_activity_reg_title);
		// The name and password fields unlock only while the code field holds exactly CODE_LENGTH
		// characters. For example, a fifth digit keeps them disabled, the sixth enables them, and
		// a seventh disables them again.
		activateCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() == RegisterActivity.CODE_LENGTH) {
					RegisterActivity.this.setInputsEnabled(true);
				} else {
					RegisterActivity.this.setInputsEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting empty text fires the watcher above, so the name and password fields start
		// disabled.
		activateCodeInput.setText("");
		sendButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		passwordAgainInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's Done action on the last field submits, the same as the
						// finish button. Other actions are left to the default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submitRegistration();
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * Five bars in the same order as the five inputs. The first starts highlighted because the
	 * mobile/email field comes first.
	 */
	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar1));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar2));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar3));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar4));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar5));

		gapBars.get(0).setImageResource(R.color.tv_color_red);
	}

	/**
	 * Bar index 4 is visible only while the confirm-password field has focus and is hidden for
	 * every other field.
	 */
	private void highlightGapBar(int resId) {
		resetGapBars();
		switch (resId) {
		case R.id.et_activity_register_mobile_or_email:
			gapBars.get(0).setImageResource(R.color.tv_color_red);
			gapBars.get(4).setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_register_activate:
			gapBars.get(1).setImageResource(R.color.tv_color_red);
			gapBars.get(4).setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_register_username:
			gapBars.get(2).setImageResource(R.color.tv_color_red);
			gapBars.get(4).setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_register_password:
			gapBars.get(3).setImageResource(R.color.tv_color_red);
			gapBars.get(4).setVisibility(View.INVISIBLE);
			break;
		case R.id.et_activity_register_password_again:
			gapBars.get(4).setImageResource(R.color.tv_color_red);
			gapBars.get(4).setVisibility(View.VISIBLE);
			break;
		}
	}

	private void resetGapBars() {
		for (ImageView b : gapBars) {
			b.setImageResource(R.color.gap_bar_color);
		}
	}

	/**
	 * Toggles only the nickname and first password fields. The confirm-password field stays
	 * enabled all the time.
	 */
	private void setInputsEnabled(boolean enableInput) {
		nameInput2.setEnabled(enableInput);
		passwordInput.setEnabled(enableInput);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_register_send:
			sendSms();
			break;
		case R.id.btn_activity_register_finish:
			submitRegistration();
			break;
		}
	}

	private void hideKeyboard() {
		hideKeyboard(mobileOrEmailInput);
		hideKeyboard(activateCodeInput);
		hideKeyboard(nameInput2);
		hideKeyboard(passwordInput);
	}

	/**
	 * Disables the button before posting. If the server returns success, the countdown starts and
	 * the token is stored. If it returns a failure, the button is re-enabled and the server
	 * message is shown. If the body cannot be parsed, the button is re-enabled with a failure
	 * toast. A network failure re-enables the button with a network-error toast.
	 */
	private void sendSms() {
		final String mobileOrEmail = mobileOrEmailInput.getText().toString();
		if (!StringUtils.isMobileOrEmail(mobileOrEmail)) {
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("mobile", mobileOrEmail);
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
		hideKeyboard();
		sendButton.setText(R.string.str_sending_sms);
		sendButton.setEnabled(false);
		NanduClient.post("https://app.news.example/api/home/sms", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (isFinishing()) {
					return;
				}
				String responseString = "";
				try {
					responseString = new String(responseBody, "UTF-8");
				} catch (Exception e) {
				}
				Logger2.logInfo(TAG, "Constants.API_SMS content length = " + responseString.length());
				ActivateBean bean = ActivateBean.getBean(responseString);
				if (bean != null) {
					if (bean.success) {
						startCountdown();
						PreferenceUtils.putString(getApplicationContext(),
								Constants.SP_KEY_ACTIVATE_TOKEN, bean.token);
						token = bean.token;
						PreferenceUtils.putString(getApplicationContext(),
								Constants.SP_KEY_ACTIVATE_TOKEN, token);
					} else {
						resetSendButton(false);
					}
					showToast(bean.message);
				} else {
					resetSendButton(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (isFinishing()) {
					return;
				}
				resetSendButton(false);
				showToast(R.string.network_error);
			}
		});
		sendButton.setEnabled(false);
	}

	private void resetSendButton(boolean failure) {
		if (failure) {
			showToast(R.string.str_sending_sms_failure);
		}
		sendButton.setText(R.string.activity_activate_send);
		sendButton.setEnabled(true);
	}

	/**
	 * The first tick comes after 1 s and then every 1 s, sending 59, 58 … 0. At 0 the task cancels
	 * itself, and updateCountdown re-enables the button.
	 */
	private void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		countdownSeconds = 60;
		sendButton.setText(getString(
				R.string.activity_activate_send_intervel, countdownSeconds));
		sendButton.setEnabled(false);
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownSeconds--;
				Message msg = new Message();
				msg.what = RegisterActivity.MSG_COUNTDOWN_TICK;
				msg.arg1 = countdownSeconds;
				handler.sendMessage(msg);
				if (countdownSeconds == 0) {
					this.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Sends a 0 tick at once so the send button is restored immediately, and clears the entered
	 * code, which also locks the name and password fields again.
	 */
	private void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		Message msg = new Message();
		countdownSeconds = 0;
		msg.what = RegisterActivity.MSG_COUNTDOWN_TICK;
		msg.arg1 = countdownSeconds;
		activateCodeInput.setText("");
		handler.sendMessage(msg);
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops. A password shorter than
	 * 6 characters is rejected, so "abcde" fails while "abcdef" passes. A missing SMS token also
	 * cancels the countdown so that a new code can be requested.
	 */
	private void submitRegistration() {
		if (registering) {
			return;
		}
		final String nickname = this.nameInput2.getText().toString();
		final String password = passwordInput.getText().toString();
		final String passwordAgain = passwordAgainInput.getText().toString();

		final String mobileOrEmail = mobileOrEmailInput.getText().toString();
		String activateCode = activateCodeInput.getText().toString();

		if (!StringUtils.isMobileOrEmail(mobileOrEmail)) {
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}
		if (!StringUtils.isValidName(nickname)) {
			showToast(R.string.str_name_not_right);
			return;
		}
		if (StringUtils.isEmpty(nickname)) {
			showToast(R.string.str_login_nickname_null);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			showToast(R.string.str_login_no_password);
			return;
		}
		if (password.length() < 6) {
			showToast(R.string.str_login_password_toshort);
			return;
		}
		if (!(passwordAgain.equals(password))) {
			showToast(R.string.str_login_password_not_uniformity);
			return;
		}
		if (StringUtils.isEmpty(token)) {
			showToast(R.string.str_sms_error);
			cancelCountdown();
			return;
		}

		hideKeyboard();

		final Map<String, String> verifyParams = new HashMap<String, String>();
		verifyParams.put("mobile", mobileOrEmail);
		verifyParams.put("token", token);
		verifyParams.put("txt", activateCode);

		final Map<String, String> params = new HashMap<String, String>();

		// The nickname is URL-encoded as UTF-8 before it goes into the form. If encoding throws,
		// the raw nickname is sent.
		String encode = nickname;
		try {
			encode = URLEncoder.encode(nickname, "utf-8");
		} catch (Exception e) {
		}

		params.put("username", encode);
		params.put("passwd", password);
		params.put("mobile", mobileOrEmail);
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

		runRegisterTask(new WorkCallback() {
			@Override
			public void onWorkResult(Object result) {
				if (isFinishing()) {
					return;
				}
				if (result == null) {
					return;
				}
				try {
					if (result instanceof Message) {
						Message m = (Message) result;
						switch (m.what) {
						case MSG_NETWORK_ERROR:
							showToast(R.string.network_error);
							break;
						case MSG_VERIFY_ERROR:
							String msg = (String) m.obj;
							showToastWithDefault(msg, R.string.verifiessms_error);
							break;
						case MSG_REGISTER_FAILURE:
							String msgstx = (String) m.obj;
							showToastWithDefault(msgstx, R.string.str_reg_failure);
							break;
						// On success the returned token, uid and profile are saved, login
						// listeners are notified, and the activity finishes with result code 1000
						// and state=1.
						case MSG_REGISTER_SUCCESS:
							RegisterBean bean = (RegisterBean) m.obj;
							getNanduApplication().saveUserTokenAndUid(bean.token, bean.uid);
							getNanduApplication().saveUserInfo(bean.username, bean.mobile, bean.avatar);
							sendLoginSuccessBroadCast();

							Intent resultIntent = new Intent();
					    resultIntent.putExtra("state", 1);
					    setResult(1000, resultIntent);
							
							RegisterActivity.this.finish();
							break;
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			// 添加用户
			public Object backgroundWork() {
				Message msg = new Message();
				try {
					// 先验证验证码
					String token = verifiedTokens.get(verifyParams.get("token"));

					if (isEmpty(token)) {
						String netError = getString(R.string.network_error);
						String response = HttpUtils.post(
								"https://app.news.example/api/home/verifiessms", verifyParams);
						Logger2.logInfo(TAG, "response API_EXAMINE received");
						ExamineBean bean = ExamineBean.getBean(response);
						// An unparsable verify response, or an activity that started finishing
						// during the call, is reported as a network error.
						if (bean == null || isFinishing()) {
							msg.what = RegisterActivity.MSG_NETWORK_ERROR;
							return msg;
						}
						if (!bean.success) {
							msg.obj = bean.message;
							msg.what = RegisterActivity.MSG_VERIFY_ERROR;
							return msg;
						}
						// Caches the verified token so a later attempt with the same SMS token
						// goes straight to the register call.
						verifiedTokens.put(verifyParams.get("token"), bean.token);
						token = bean.token;
					}
					params.put("token", token);

					String response = HttpUtils.post("https://app.news.example/api/user/register",
							params);
					Logger2.logInfo(TAG, "respone reg received");
					RegisterBean regBean = RegisterBean.getBean(response);
					String regFailure = getString(R.string.str_reg_failure);
					if (regBean != null) {
						if (!regBean.success) {
							msg.obj = regBean.message;
							msg.what = RegisterActivity.MSG_REGISTER_FAILURE;
						} else if (regBean.success) {
							msg.obj = regBean;
							msg.what = RegisterActivity.MSG_REGISTER_SUCCESS;
						}
					} else {
						msg.what = RegisterActivity.MSG_NETWORK_ERROR;
					}
				} catch (Exception e) {
					// Any exception thrown during either request is reported to the user as a
					// network error.
					msg.what = RegisterActivity.MSG_NETWORK_ERROR;
				}
				return msg;
			}
		});
	}

	/**
	 * Marks registration as in progress and shows the loading dialog. The result reaches
	 * onWorkResult only when a callback exists and the activity is neither finishing nor
	 * cancelled.
	 */
	protected void runRegisterTask(final WorkCallback callback) {
		registering = true;
		showLoadingDialog(R.string.str_dialog_register_ing);
		registerTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				if (callback != null) {
					return callback.backgroundWork();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (callback != null && !isFinishing()
						&& !isCancelled()) {
					callback.onWorkResult(result);
				}
				if (!isFinishing()) {
					registering = false;
					dismissLoadingDialog();
				}
			}

		};
		registerTask.execute();
	}

	/**
	 * Creates a new dialog only when none is showing. Cancelling the dialog also cancels
	 * registerTask with interruption.
	 */
	private void showProgressDialog(int resId) {
		if (progressDialog == null || (!progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(this, getString(
					R.string.str_dialog_reg_title),
					getString(R.string.str_dialog_reg_content), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (registerTask != null
									&& (!registerTask.isCancelled())) {
								registerTask.cancel(true);
							}

						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(context);
	}

	/**
	 * Does nothing once the activity is finishing, and dismisses the dialog only when it is
	 * showing.
	 */
	private void dismissProgressDialog() {
		if (isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Joins the bodies of all PDUs, since a long text arrives in parts. If the result contains the
	 * registration marker text, the receiver takes the CODE_LENGTH characters starting at index 1;
	 * for example "[123456]…" yields "123456". If they are all digits, they go to the handler. Any
	 * exception, such as a body too short for substring, is swallowed.
	 */
	private class SmsReceiver extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}
			try {
				if (intent.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {
					Bundle bundle = intent.getExtras();
					Object[] pdus = (Object[]) bundle.get("pdus");
					StringBuffer sb = new StringBuffer();
					for (Object p : pdus) {
						byte[] pdu = (byte[]) p;
						SmsMessage sms = SmsMessage.createFromPdu(pdu);
						if (sms != null) {
							String smsBody = sms.getDisplayMessageBody();
							if (!StringUtils.isEmpty(smsBody)) {
								sb.append(smsBody);
							}
						}
					}
					Logger2.logInfo(TAG, "sb length = " + sb.length());
					String content = sb.toString();
					if (!isEmpty(content)) {
						if (content.contains("示例自媒体注册验证码")) {
							int start = 1;
							int end = (start + CODE_LENGTH);
							String code = content.substring(start, end);
							if (StringUtils.isNumeric(code)) {
								if (isFinishing()) {
									return;
								}
								Message msg = new Message();
								msg.what = RegisterActivity.MSG_SMS_CODE;
								msg.obj = code;
								handler.sendMessage(msg);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
