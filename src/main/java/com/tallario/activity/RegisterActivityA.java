/*
 * Runs the first registration step: the user enters a mobile number or email, requests an SMS
 * code, and submits it for verification before the second step opens. sendSms posts the number,
 * saves the returned token to preferences and the token field, and starts a Timer countdown that
 * reports each second to the main-thread handler, which also receives codes that SmsReceiver reads
 * from incoming SMS. submitRegister runs the verification on an AsyncTask via executeAsync and
 * opens RegisterActivityB with the verified token. A result of 1000 with state 1, from this screen
 * or from the second step, is passed back to the caller before finishing.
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
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivityA extends BaseActivity implements View.OnClickListener {

	private final String tag = "RegisterActivity";
	private static final int MSG_NETWORK_ERROR = 1123;
	private static final int MSG_VERIFY_ERROR = 1124;
	private static final int MSG_REGISTER_ERROR = 1125;
	private static final int MSG_REGISTER_SUCCESS = 1126;
	/**
	 * Six digits, the same length that SmsReceiver cuts from the message body with substring(1,
	 * 7).
	 */
	private static final int SMS_CODE_LENGTH = 6;// 验证码位数
	private static final int MSG_SMS_CODE = 123;
	private static final int MSG_COUNTDOWN = 1423;
	/**
	 * Only one timer counts at a time: startCountdown cancels the previous one before creating a
	 * new one.
	 */
	Timer countdownTimer = null;
	/**
	 * Decremented on the Timer thread and reset on the main thread by startCountdown and
	 * cancelCountdown.
	 */
	int countdownSeconds = 60;
	private Context pageContext;

	private ImageView mobileClearButton, activateClearButton;
	private Button finishButton;
	private EditText mobileOrEmailInput, activateInput;
	private TextView sendButton;
	private TextView titleView;
	private List<ImageView> gapBars;
	/**
	 * Maps an SMS token to the token returned by verification, so a repeated submit with the same
	 * SMS token skips the verify request.
	 */
	private Map<String, String> tokenCache = new HashMap<String, String>();
	/**
	 * Token from the last successful SMS request; an empty value blocks submitRegister.
	 */
	private String token = "";
	ProgressDialog progressDialog = null;
	AsyncTask registerTask = null;
	/**
	 * Set by executeAsync and cleared in onPostExecute, so a second tap or IME action while a
	 * request runs does nothing.
	 */
	private boolean submitting = false;
	private SmsReceiver smsReceiver = null;

	/**
	 * Created on the main thread, so messages posted from the Timer thread and the SMS receiver
	 * are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_SMS_CODE:
				String code = (String) msg.obj;
				setActivateCode(code);
				break;
			case MSG_COUNTDOWN:
				int time = msg.arg1;
				updateCountdown(time);
				break;
			default:
				break;
			}
		}

	};

	@Override
	int getLayoutId() {
		return R.layout.activity_register_a;
	}

	private void setActivateCode(String code) {
		if (!isFinishing()) {
			activateInput.setText(code);
		}
	}

	/**
	 * Zero restores the send label and re-enables the button; any other value only updates the
	 * seconds text, leaving the button disabled as startCountdown left it.
	 */
	private void updateCountdown(int time) {
		if (!isFinishing()) {
			if (time == 0) {
				sendButton.setText(getString(R.string.activity_activate_send));
				sendButton.setEnabled(true);
			} else {
				String rspTxt = getString(
						R.string.activity_activate_send_intervel, time);
				sendButton.setText(rspTxt);
			}
		}
	}

	private void checkFinishing() {
		if (isFinishing()) {
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED);
		// A priority of 1000 places this receiver among the first to get the SMS broadcast.
		intentFilter.setPriority(1000);

		smsReceiver = new SmsReceiver();
		registerReceiver(smsReceiver, intentFilter);

		setActionBarTitle(R.string.activity_register_actionbar_title);

		// Restores a token saved by an earlier SMS request, so a code can be submitted without
		// requesting a new one.
		token = PreferenceUtils.getString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN);
		setLeftIcon(R.drawable.icon50_back);

		setActionBarColor(-1);

		pageContext = this;

		MobclickAgent.openActivityDurationTrack(true);
	}

	@Override
	protected void onBackClick(View v) {
		super.onBackClick(v);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// 注销短信广播监听服务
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

		initGapBars();

		mobileOrEmailInput = findEditText(R.id.et_activity_register_mobile_or_email);
		activateInput = findEditText(R.id.et_activity_register_activate);
		mobileOrEmailInput.setOnFocusChangeListener(new FocusHighlightListener());
		activateInput.setOnFocusChangeListener(new FocusHighlightListener());

		finishButton = findButton(R.id.btn_activity_register_finish);
		mobileClearButton = findImageView(R.id.rl_activity_reg_mobile_or_email_clear);
		activateClearButton = findImageView(R.id.rl_activity_reg_activate_clear);
		EditTextUtils.bindClearButton(mobileClearButton, mobileOrEmailInput);
		EditTextUtils.bindClearButton(activateClearButton, activateInput);
		EditTextUtils.bindEnableWhenFilled(finishButton, mobileOrEmailInput, activateInput);

		sendButton = findTextView(R.id.tv_activity_register_send);
		titleView = findTextView(R.id.tv_activity_reg_title);

		activateInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() != SMS_CODE_LENGTH) {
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
		activateInput.setText("");

		sendButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		// The IME done action submits just like the finish button and goes through the same
		// submitting guard.
		activateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitRegister();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The bars are stored in field order, index 0 for the mobile or email field and 1 for the code
	 * field; the first is highlighted because that field comes first.
	 */
	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar1));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar2));

		gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
	}

	/**
	 * All bars are reset first, so at most one stays highlighted; an id that matches neither field
	 * leaves all reset.
	 */
	private void highlightGap(int id) {
		resetGaps();
		switch (id) {
		case R.id.et_activity_register_mobile_or_email:
			gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
			break;
		case R.id.et_activity_register_activate:
			gapBars.get(1).setBackgroundResource(R.drawable.line_zc_red);
			break;
		}
	}

	private void resetGaps() {
		for (ImageView v : gapBars) {
			v.setBackgroundResource(R.drawable.line_zc);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_activity_register_send:
			sendSms();
			break;
		case R.id.btn_activity_register_finish:
			submitRegister();
			break;
		}
	}

	/**
	 * 隐藏软件盘
	 */
	private void hideInputs() {
		hideKeyboard(mobileOrEmailInput);
		hideKeyboard(activateInput);
	}

	/**
	 * An invalid mobile or email stops here before any request; otherwise the button is disabled
	 * until the response arrives so the code cannot be requested twice.
	 */
	private void sendSms() {
		String mob = mobileOrEmailInput.getText().toString();
		if (!StringUtils.isMobileOrEmail(mob)) {
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}

		RequestParams params = new RequestParams();
		params.put("mobile", mob);
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

		hideInputs();
		sendButton.setText(R.string.str_sending_sms);
		sendButton.setEnabled(false);
		NanduClient.post("https://portal.example/api/home/sms", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (!isFinishing()) {
							resetSendButton(false);
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (!isFinishing()) {
							// If decoding fails, rsp stays empty and is still passed to the
							// parser.
							String rsp = "";
							try {
								rsp = new String(responseBody, "UTF-8");
							} catch (Exception e) {
							}

							Logger2.logDebug(tag, "Constants.API_SMS content = " + rsp);
							ActivateBean bean = ActivateBean.getBean(rsp);
							// A null bean resets the button with the generic failure toast; a bean
							// with success false resets it without that toast and shows the server
							// message instead.
							if (bean != null) {
								if (bean.success) {
									// The countdown keeps the button disabled for 60 seconds after
									// a successful request.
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
					}
				});
		sendButton.setEnabled(false);
	}

	/**
	 * Returns the send button to its idle label and state; showError adds the generic
	 * sending-failure toast.
	 */
	private void resetSendButton(boolean showError) {
		if (showError) {
			showToast(R.string.str_sending_sms_failure);
		}
		sendButton.setText(R.string.activity_activate_send);
		sendButton.setEnabled(true);
	}

	/**
	 * Example: the text first shows 60; after 1 s the task posts 59, and after 60 ticks it posts 0
	 * and cancels itself, and the handler then re-enables the button.
	 */
	private void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		countdownTimer = new Timer();
		countdownSeconds = 60;
		String rspTxt = getString(R.string.activity_activate_send_intervel,
				countdownSeconds);
		sendButton.setText(rspTxt);
		sendButton.setEnabled(false);
		countdownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				countdownSeconds--;
				Message msg = new Message();
				msg.what = MSG_COUNTDOWN;
				msg.arg1 = countdownSeconds;
				handler.sendMessage(msg);
				if (countdownSeconds == 0) {
					this.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Stops the timer, clears the entered code and posts 0 so the handler re-enables the send
	 * button at once.
	 */
	private void cancelCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}

		Message msg = new Message();
		countdownSeconds = 0;
		msg.what = MSG_COUNTDOWN;
		msg.arg1 = countdownSeconds;
		activateInput.setText("");
		handler.sendMessage(msg);

	}

	/**
	 * Checks the input and token on the main thread, then hands the verification request to
	 * executeAsync.
	 */
	private void submitRegister() {
		if (submitting) {
			return;// 已经在注册
		}

		final String mob = mobileOrEmailInput.getText().toString();
		String tet = activateInput.getText().toString();

		if (!StringUtils.isMobileOrEmail(mob)) {
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}

		// Without a token the code cannot be verified, so the countdown is cancelled and the user
		// can request a new code.
		if (StringUtils.isEmpty(token)) {// token为空，手机验证码被清空
			showToast(R.string.str_sms_error);
			cancelCountdown();
			return;
		}

		hideInputs();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mob);
		params.put("token", token);
		params.put("txt", tet);

		final Map<String, String> params2 = new HashMap<String, String>();
		params2.put("mobile", mob);
		params2.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

		executeAsync(new RegisterCallback() {
			@Override
			public void onResult(Object obj) {
				// Runs on the main thread from onPostExecute and does nothing once the activity is
				// finishing.
				if (!isFinishing()) {
					if (obj != null) {
						try {

							Message message = (Message) obj;
							switch (message.what) {
							case MSG_REGISTER_ERROR: {
								String msg = (String) message.obj;
								// The server message is shown if present, else the default string
								// resource.
								showToastWithDefault(msg, R.string.str_reg_failure);
								break;
							}
							case MSG_VERIFY_ERROR: {
								String msg = (String) message.obj;
								showToastWithDefault(msg, R.string.verifiessms_error);
								break;
							}
							case MSG_NETWORK_ERROR: {
								showToast(R.string.network_error);
								break;
							}
							case MSG_REGISTER_SUCCESS: {
								// Saves the token, uid and user info, broadcasts the login, and
								// sets the same 1000/state 1 result that onActivityResult
								// forwards.
								RegisterBean fans = (RegisterBean) message.obj;
								getNanduApplication().saveUserTokenAndUid(fans.token, fans.uid);
								getNanduApplication().saveUserInfo(fans.username, fans.mobile, fans.avatar);// 保存到本地
								sendLoginSuccessBroadCast();// 初始化帐号
								Intent mIntent = new Intent();
								mIntent.putExtra("state", 1);
								setResult(1000, mIntent);
							}

								break;
							}
						} catch (Exception e) {
						}
					}
				}
			}

			// Runs on the AsyncTask worker thread; the returned Message goes to onResult.
			@Override
			public Object runInBackground() {
				Message msg = new Message();
				try {

					// Example: a first submit with SMS token T calls verify and stores T mapped to
					// the returned token R; a second submit with T finds R and goes straight to
					// openRegisterB.
					String rToken = tokenCache.get(params.get("token"));
					if (isEmpty(rToken)) {
						String errorMsg = getString(R.string.network_error);

						String rsp = HttpUtils.post("https://portal.example/api/home/verifiessms", params);
						Logger2.logDebug(tag, "response API_EXAMINE = " + rsp);
						ExamineBean bean = ExamineBean.getBean(rsp);
						// An unparsable response, or an activity already finishing, is reported as
						// a network error.
						if (bean == null || isFinishing()) {
							msg.what = MSG_NETWORK_ERROR;
							return msg;
						}
						if (!bean.success) {
							msg.obj = bean.message;
							msg.what = MSG_VERIFY_ERROR;
							return msg;
						}
						tokenCache.put(params.get("token"), bean.token);
						rToken = bean.token;

					}
					params2.put("token", rToken);
					// After opening the second step, msg keeps what 0, which matches no case in
					// onResult, so no toast is shown.
					openRegisterB(mob, rToken);
				} catch (Exception e) {
					// Any exception during the request or parsing becomes a network error.
					msg.what = MSG_NETWORK_ERROR;
				}
				return msg;
			}
		});
	}

	/**
	 * Marks a submit in progress, shows the loading dialog, runs the callback's background part on
	 * an AsyncTask and delivers its result on the main thread.
	 */
	protected void executeAsync(final RegisterCallback cb) {
		submitting = true;
		showLoadingDialog(R.string.str_dialog_register_ing);
		registerTask = new AsyncTask() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The callback is skipped when the task was cancelled or the activity is
				// finishing.
				if (cb != null && !isFinishing() && !isCancelled()) {
					cb.onResult(result);
				}
				// The flag and dialog are reset only while the activity is still active.
				if (!isFinishing()) {
					submitting = false;// 执行完毕
					dismissLoadingDialog();
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				return cb != null ? cb.runInBackground() : null;
			}

		};
		registerTask.execute();
	}

	/**
	 * 显示进度条
	 */
	private void showProgress(int resid) {
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		progressDialog = ProgressDialog
				.show(this, getString(R.string.str_dialog_reg_title),
						getString(R.string.str_dialog_reg_content), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (registerTask != null
										&& !registerTask.isCancelled()) {
									registerTask.cancel(true);
								}
							}
						});
	}

	/**
	 * runInBackground runs on the worker thread and its return value is passed unchanged to
	 * onResult on the main thread.
	 */
	public interface RegisterCallback {
		Object runInBackground();

		void onResult(Object result);
	}

	/**
	 * Highlights the gap bar under whichever input gains focus; losing focus changes nothing.
	 */
	class FocusHighlightListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				highlightGap(v.getId());
			}
		}

	}

	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Joins the bodies of all PDUs, so a multi-part SMS is checked as one text, and posts a code
	 * only when the text contains the fixed marker string.
	 */
	private class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				try {
					if (intent.getAction().equals(SMS_RECEIVED)) {
						Bundle bundle = intent.getExtras();
						Object[] pdus = (Object[]) bundle.get("pdus");
						StringBuffer sb = new StringBuffer();
						for (Object p : pdus) {
							SmsMessage mes = SmsMessage
									.createFromPdu((byte[]) p);
							if (mes != null) {
								String m = mes.getDisplayMessageBody();
								if (!StringUtils.isEmpty(m)) {
									sb.append(m);
								}
							}
						}

						Logger2.logDebug(tag, "sb = " + sb.toString());
						String content = sb.toString();
						if (isEmpty(content)) {
							return;
						}

						if (content.contains("示例自媒体注册验证码")) {
							// Takes the six characters at positions 1 to 6; for a body
							// "A654321..." the code is "654321".
							String code = content.substring(1, 7);
							// Non-numeric text is ignored, so unrelated messages that contain the
							// marker do not fill the field.
							if (StringUtils.isNumeric(code)) {
								if (isFinishing()) {
									return;
								}
								Message msg = new Message();
								msg.what = MSG_SMS_CODE;
								msg.obj = code;
								handler.sendMessage(msg);
							}
						}

					}
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the calls in onPause, so analytics count the time this page is visible.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(pageContext);
	}

	/**
	 * The request code 10331 is not checked in onActivityResult; only the result code is.
	 */
	private void openRegisterB(String mobile, String token) {
		Intent intent = new Intent(RegisterActivityA.this,
				RegisterActivityB.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("token", token);
		startActivityForResult(intent, 10331);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logDebug("RegisterActivityA", " requestCode:" + requestCode
				+ "resultCode" + resultCode);
		// Result 1000 with state 1 from the second step is passed back unchanged and this screen
		// finishes; data is expected to be present with that result code.
		if (resultCode == 1000) {
			Bundle extras = data.getExtras();
			int state = extras.getInt("state");
			Logger2.logDebug("RegisterActivityA", "state=" + state);
			if (state == 1) {
				Intent mIntent = new Intent();
				mIntent.putExtra("state", 1);
				setResult(1000, mIntent);
				finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking started in onResume.
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(pageContext);
	}

	/**
	 * 隐藏进度条
	 */
	private void dismissProgress() {
		// Does nothing once the activity is finishing, and nothing if no dialog is shown.
		if (isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
