/*
 * Drives a password reset screen in three steps: the user requests an SMS code for a mobile number
 * or email, enters the six-digit code, then types and confirms a new password. A successful code
 * request stores the server's token in the token field and in preferences, and starts a 60-second
 * Timer. The timer thread and the SMS broadcast receiver never touch views themselves; they post
 * messages to handler, which updates the send button or fills in the code on the main thread. The
 * new password is posted only once a token exists, and a success reply closes the screen. Giving
 * focus to an input moves a red highlight across four progress bars.
 */
package com.tallario.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.tallario.utils.Constants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 *         <ul>
 *         <li>获取验证码</li>
 *         <li>填写验证码和新密码</li>
 *         <li>完成</li>
 *         </ul>
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
	@Override
	int getLayoutId() {
		return R.layout.forgot_password_activity;
	}

	/**
	 * Messages routed through handler: MSG_COUNTDOWN carries the remaining seconds in arg1, and
	 * MSG_SET_CODE carries the code string in obj.
	 */
	private static final int MSG_COUNTDOWN = 1423;// 倒计时消息
	private static final int MSG_SET_CODE = 123;// 收到短信验证码填充
	/**
	 * Typing exactly this many characters into the code field enables both password fields; any
	 * other length disables them.
	 */
	private static final int CODE_LENGTH = 6;// 验证码长度
	private EditText mobileOrEmailInput;

	private EditText activateInput;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private RelativeLayout mobileClearButton;
	private RelativeLayout activateClearButton;
	private RelativeLayout passwordClearButton;
	private RelativeLayout passwordAgainClearButton;
	private TextView sendButton;
	private Button finishButton;
	private List<ImageView> gapBars;
	String pendingPassword;
	String pendingCode;
	/**
	 * Token returned by a successful code request. submitNewPassword refuses to post while it is
	 * still empty, so a code must be requested successfully first.
	 */
	private String token = "";
	Timer countdownTimer = null;
	/**
	 * Seconds left before the send button is re-enabled. The timer thread and stopCountdown write
	 * it, and startCountdown resets it to 60.
	 */
	int countdown = 60;
	private Context context;
	private SmsReceiver smsReceiver = null;// 接收短信的Receiver

	private final String tag = "ForgotPasswordActivity";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The receiver created here is unregistered in onDestroy, so each registration here is
		// paired with that teardown.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(1000);
		smsReceiver = new SmsReceiver();
		registerReceiver(smsReceiver, filter);
		// Kept for the analytics calls in onResume and onPause.
		context = this;
		MobclickAgent.openActivityDurationTrack(true);

	}

	@Override
	protected void initViews() {
		super.initViews();
		// The bars are built before any focus listener is attached, because highlightGapBar
		// indexes gapBars as soon as an input gains focus.
		initGapBars();
		mobileOrEmailInput = findEditText(R.id.et_activity_forgot_password_mobile_or_email);
		activateInput = findEditText(R.id.et_activity_forgot_password_activate);
		passwordInput = findEditText(R.id.et_activity_forgot_password_password);
		passwordAgainInput = findEditText(R.id.et_activity_forgot_password_password_again);
		mobileOrEmailInput.setOnFocusChangeListener(new FocusListener());
		activateInput.setOnFocusChangeListener(new FocusListener());
		passwordInput.setOnFocusChangeListener(new FocusListener());
		passwordAgainInput.setOnFocusChangeListener(new FocusListener());
		// 初始化清空按钮
		mobileClearButton = findRelativeLayout(R.id.rl_activity_forgot_password_mobile_or_email_clear);
		activateClearButton = findRelativeLayout(R.id.rl_activity_forgot_password_activate_clear);
		passwordClearButton = findRelativeLayout(R.id.rl_activity_forgot_password_password_clear);
		passwordAgainClearButton = findRelativeLayout(R.id.rl_activity_forgot_password_password_again_clear);
		finishButton = findButton(R.id.btn_activity_forgot_password_finish);
		EditTextUtils.bindClearButton(mobileClearButton, mobileOrEmailInput);
		EditTextUtils.bindClearButton(activateClearButton, activateInput);
		EditTextUtils.bindClearButton(passwordClearButton, passwordInput);
		EditTextUtils.bindClearButton(passwordAgainClearButton, passwordAgainInput);
		EditTextUtils.bindEnableWhenFilled(finishButton, mobileOrEmailInput, activateInput, passwordInput,
				passwordAgainInput);
		sendButton = findTextView(R.id.tv_activity_forgot_password_send);
		// Gates the password fields on the code length: typing the sixth digit enables them, and
		// deleting one disables them again.
		activateInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() == CODE_LENGTH) {
					setPasswordFieldsEnabled(true);
				} else {
					setPasswordFieldsEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting empty text fires the watcher above with length 0, so both password fields start
		// disabled.
		activateInput.setText("");
		
		sendButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		// The keyboard's Done action on the confirm field submits just like the finish button.
		// Other actions return false, so their default handling still runs.
		passwordAgainInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitNewPassword();
					handled = true;
				}
				return handled;
			}
		});
		
		setLeftIcon(R.drawable.icon50_back);
		setRightIcon(-1);
		setActionBarTitle(R.string.activity_forgot_password_actionbar_title);
	}

	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add(findImageView(R.id.forgot_password_iv_gapbar1));
		gapBars.add(findImageView(R.id.forgot_password_iv_gapbar2));
		gapBars.add(findImageView(R.id.forgot_password_iv_gapbar3));
		gapBars.add(findImageView(R.id.forgot_password_iv_gapbar4));
		// Step one starts highlighted before any input has focus.
		gapBars.get(0).setImageResource(R.color.tv_color_red);
	}

	/**
	 * 根据获得焦点的输入框，设置进度
	 */
	private void highlightGapBar(int lastInput) {
		// Clearing every bar first keeps at most one bar red. An id not listed in the switch
		// leaves all bars uncoloured.
		resetGapBars();
		switch (lastInput) {
		case R.id.et_activity_forgot_password_mobile_or_email:
			gapBars.get(0).setImageResource(R.color.tv_color_red);
			break;
		case R.id.et_activity_forgot_password_activate:
			gapBars.get(1).setImageResource(R.color.tv_color_red);
			break;
		case R.id.et_activity_forgot_password_password:
			gapBars.get(2).setImageResource(R.color.tv_color_red);
			break;
		case R.id.et_activity_forgot_password_password_again:
			gapBars.get(3).setImageResource(R.color.tv_color_red);
			break;
		}
	}

	/**
	 * 重置所有gapbar的颜色
	 */
	private void resetGapBars() {
		for (ImageView bar : gapBars) {
			bar.setImageResource(R.color.gap_bar_color);
		}
	}

	/**
	 * 提交密码
	 */
	private void submitNewPassword() {
		String phoneOrEmail = mobileOrEmailInput.getText().toString();
		String password = passwordInput.getText().toString();
		String passwordAgain = passwordAgainInput.getText().toString();
		String code = activateInput.getText().toString();

		// Checks run in a fixed order and only the first failure is shown as a toast. Nothing is
		// sent unless every check passes.
		if (!StringUtils.isMobileOrEmail(phoneOrEmail)) {
			showToast(R.string.str_wrong_mobile_or_email);
		} else {
			if (!StringUtils.isValidName(phoneOrEmail)) {
				showToast(R.string.str_name_not_right);
			} else {
				if (StringUtils.isEmpty(phoneOrEmail)) {// 账号不能为空
					showToast(R.string.str_login_nickname_null);
				} else if (StringUtils.isEmpty(password)) {// 密码不能为空
					showToast(R.string.str_login_no_password);
				} else if (password.length() < 6) {// 密码长度不对
					showToast(R.string.str_login_password_toshort);
				} else if (!passwordAgain.equals(password)) {// 第二次密码不对
					showToast(R.string.str_login_password_not_uniformity);
				} else if (StringUtils.isEmpty(token)) {// token没有获取到
					showToast(R.string.str_sms_error);
					stopCountdown();
				} else {
					pendingPassword = password;
					pendingCode = code;
					clearInputErrors();
					RequestParams params = new RequestParams();
					// 手机号码
					params.add("mobile", phoneOrEmail);
					params.add("txt", code);
					params.add("token", token);
					// The confirmation entry is sent as the password; the equality check above
					// makes it the same as the first entry.
					params.add("passwd", passwordAgain);

					NanduClient.post("https://app.news.example/api/home/verifypwdsms", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int code, Header[] headers, byte[] raw) {
							try {
								String json = new String(raw);
								JSONObject obj = new JSONObject(json);

								// A code of 0 in the JSON reply counts as success. optInt yields 0
								// when the key is absent, so a reply without code also closes the
								// screen.
								int suc = obj.optInt("code");
								if (suc == 0) {
									ToastUtils.showToast(ForgotPasswordActivity.this,
											R.string.str_verifypwdsms_success);
									ForgotPasswordActivity.this.finish();
								} else {
									// Any other code shows the server's message as a toast and
									// keeps the screen open for another try.
									String msg = obj.optString("message");
									if (msg != null) {
										ToastUtils.showToast(ForgotPasswordActivity.this, msg);
									}
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON is only logged. The user sees no
								// toast and the screen stays open.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int code, Header[] headers, byte[] raw,
								Throwable error) {
							// The callback can arrive after the screen has started closing, and
							// the toast is skipped in that case.
							if (!ForgotPasswordActivity.this.isFinishing()) {
								ForgotPasswordActivity.this.showToast(R.string.network_error);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_forgot_password_send:
			requestSmsCode(mobileOrEmailInput.getText().toString(), "password");
			break;
		case R.id.btn_activity_forgot_password_finish:
			submitNewPassword();
			break;
		default:
			break;
		}
	}

	private void setPasswordFieldsEnabled(boolean enabled) {
		passwordInput.setEnabled(enabled);
		passwordAgainInput.setEnabled(enabled);
	}

	/**
	 * 停止倒计时
	 */
	private void stopCountdown() {
		if (countdownTimer != null)
			countdownTimer.cancel();
		// The code posts a zero count through handler rather than touching the button directly.
		// updateCountdownText then re-enables the send button along the same path the timer uses.
		Message msg = new Message();
		countdown = 0;
		msg.what = MSG_COUNTDOWN;
		msg.arg1 = countdown;
		activateInput.setText("");
		handler.sendMessage(msg);
	}

	@Override
	protected void onBackClick(View view) {
		super.onBackClick(view);
		finish();
	}

	/**
	 * 清除错误消息
	 */
	private void clearInputErrors() {
		clearError(mobileOrEmailInput);
		clearError(activateInput);
		clearError(passwordInput);
		clearError(passwordAgainInput);
	}

	/**
	 * 请求短信验证码
	 * 
	 * @param phoneOrEmail
	 *            手机号码或邮箱
	 * @param smstype
	 *            短信类型
	 */
	private void requestSmsCode(final String phoneOrEmail, String smstype) {
		if (!StringUtils.isMobileOrEmail(phoneOrEmail)) {// 不是手机也不是邮箱
			showToast(R.string.str_wrong_mobile_or_email);
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", phoneOrEmail);
			params.put("smstype", smstype);
			clearInputErrors();
			// The button shows a sending label and stays disabled until the reply arrives. A
			// failure or an unsuccessful reply restores it, and success hands it over to the
			// countdown.
			sendButton.setText(R.string.str_sending_sms);
			sendButton.setEnabled(false);
			String url = "https://app.news.example/api/home/sms";
			NanduClient.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int code, Header[] header, byte[] raw, Throwable t) {
					if (!ForgotPasswordActivity.this.isFinishing()) {
						resetSendButton(false);
						ForgotPasswordActivity.this.showToast(R.string.network_error);
					}
				}

				@Override
				public void onSuccess(int code, Header[] header, byte[] raw) {
					if (!ForgotPasswordActivity.this.isFinishing()) {
						String result = "";
						try {
							// If decoding throws, result stays empty and is still passed to
							// ActivateBean.getBean.
							result = new String(raw, "UTF-8");
						} catch (Exception e) {
						}
						Logger2.logDebug("RegisterActivity", "Constants.API_SMS content length = " + result.length());
						// A null bean restores the button with a send-failure toast. Otherwise the
						// server message is shown whether or not the request succeeded.
						ActivateBean ab = ActivateBean.getBean(result);
						if (ab != null) {
							if (ab.success) {
								// On success the countdown keeps the button disabled for 60
								// seconds, and the returned token becomes the one sent with the
								// new password.
								startCountdown();
								PreferenceUtils.putString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN, ab.token);
								token = ab.token;
								PreferenceUtils.putString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN, token);

							} else {
								resetSendButton(false);

							}
							ForgotPasswordActivity.this.showToast(ab.message);
						} else {
							resetSendButton(true);
						}
					}
				}
			});
			sendButton.setEnabled(false);
		}
	}

	/**
	 * 重置验证码按钮
	 * 
	 * @param isNetworkErrort
	 *            是否提示发送失败
	 */
	private void resetSendButton(boolean isNetworkErrort) {
		// Only a reply that could not be turned into a bean passes true; network failures show
		// their own toast instead.
		if (isNetworkErrort) {
			showToast(R.string.str_sending_sms_failure);
		}
		sendButton.setText(R.string.activity_activate_send);
		sendButton.setEnabled(true);
	}

	private void startCountdown() {
		// Cancelling any earlier timer keeps a single countdown running when a code is requested
		// again.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		countdown = 60;
		sendButton.setText(getString(R.string.activity_activate_send_intervel, countdown));
		sendButton.setEnabled(false);

		// The first tick comes after one second, then one every second, on the Timer's own thread,
		// and each tick posts the new value. Starting from 60, the 60th tick posts 0, which
		// re-enables the button, and the task then cancels itself.
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdown--;
				Message msg = new Message();
				msg.what = MSG_COUNTDOWN;
				msg.arg1 = countdown;
				handler.sendMessage(msg);

				if (countdown == 0) {
					cancel();
				}
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Dropping queued messages first keeps a late countdown or code message from reaching the
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	private class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				// Any exception while reading the SMS is swallowed, so a malformed message just
				// leaves the code field unfilled.
				try {
					// 如果是来收短信
					if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
						Bundle bundle = intent.getExtras();
						// pdus是短信数据
						Object[] pdus = (Object[]) bundle.get("pdus");
						SmsMessage mSmsMessage = null;
						StringBuffer sb = new StringBuffer();
						// The bodies of all parts are joined in order, so a message split over
						// several PDUs is read as one text.
						for (Object pdu : pdus) {
							mSmsMessage = SmsMessage.createFromPdu((byte[]) pdu);
							if (mSmsMessage != null) {
								String body = mSmsMessage.getDisplayMessageBody();
								if (!StringUtils.isEmpty(body)) {
									sb.append(body);
								}
							}
						}
						Logger2.logDebug("RegisterActivity", "sb length = " + sb.length());
						String smsBody = sb.toString();
						if (!isEmpty(smsBody)) {
							// Only a message containing the fixed marker phrase is used. The code
							// is taken from characters 1 to 6, six characters to match
							// CODE_LENGTH, and is dropped unless all of them are digits.
							if (smsBody.contains("南都自媒体注册验证码")) {
								String code = smsBody.substring(1, 7);
								if (StringUtils.isNumeric(code)) {
									if (!isFinishing()) {
										Message msg = new Message();
										msg.what = MSG_SET_CODE;
										msg.obj = code;
										handler.sendMessage(msg);
									}
								}
							}

						}

					}
				} catch (Exception e) {

				}
			}
		}
	}

	private void fillActivateCode(String code) {
		if (!isFinishing()) {
			activateInput.setText(code);
			// The fields are enabled here explicitly, in addition to the length watcher that
			// setText triggers.
			setPasswordFieldsEnabled(true);
		}
	}

	private void updateCountdownText(int countdown) {
		if (!isFinishing()) {
			if (countdown == 0) {
				sendButton.setText(getString(R.string.activity_activate_send));
				sendButton.setEnabled(true);
			} else {
				sendButton.setText(getString(R.string.activity_activate_send_intervel, countdown));
			}
		}
	}

	/**
	 * Created on the main thread, so messages posted from the timer thread and from the receiver
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNTDOWN:
				updateCountdownText(msg.arg1);
				break;
			case MSG_SET_CODE:
				fillActivateCode((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each input gets its own instance. Only gaining focus changes the highlight; losing focus
	 * does nothing.
	 */
	class FocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				highlightGapBar(v.getId());
			}
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing is started here under tag and ended in onPause, so the two stay
		// paired.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(context);
	}

}
