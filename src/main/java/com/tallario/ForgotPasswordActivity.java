/*
 * Runs a password reset by SMS code. The user requests a code for a mobile number, the server's
 * token for that request is kept, and the reset is then posted with the number, code, token and
 * new password. Four indicator bars show which input has focus, and the password inputs unlock
 * only while the code field holds exactly six characters. A background timer counts down the
 * resend delay by posting messages to a handler that updates the send label. A broadcast receiver,
 * registered for the activity's lifetime, reads incoming texts and fills in a matching code.
 */
package com.tallario;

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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.ActivateBean;
import com.tallario.utils.Constants;
import com.tallario.utils.EditTextWithClear;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:忘记密码
 */
public class ForgotPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {

	private TextView tvSend;
	private EditText etPhoneNumber, etActivate, etPassword, etPassword_again;
	private RelativeLayout rlPhoneNumber, rlActivateClear, rlPasswordClear, rlPasswordAgainClear;
	private Button btnReg;

	/**
	 * One bar per input, in the same order as the four fields; the focused field's bar is red and
	 * the rest use the plain gap colour.
	 */
	private List<ImageView> gapBars;
	/**
	 * Message codes for the handler: this one carries a code read from an incoming text in obj,
	 * the countdown one carries the seconds left in arg1.
	 */
	private static final int WHAT_SET_CAPTCHA = 0x007b;
	/**
	 * Token returned with a successful code request. A blank token blocks the reset, and a set one
	 * is sent back to the server with it.
	 */
	private String smstoken = "";
	Timer mCountDownTimer = null;
	/**
	 * Seconds left before another code can be requested; written by the timer thread and by
	 * resetSendButton, and shown through handler messages.
	 */
	int time = 60;
	private static final int WHAT_COUNT_DWON = 1423;

	/* 接收短信内容 */
	private SMSBroadcastReceiver smsBR = null;

	/**
	 * Required code length, checked by the code field's watcher.
	 */
	private static final int ACTIVATE_NUMS = 6;

	@Override
	int getLayoutId() {
		return R.layout.forgot_password_activity;
	}

	/**
	 * The receiver is registered here with high priority and unregistered in onDestroy, so it
	 * listens only between the two.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(1000);
		smsBR = new SMSBroadcastReceiver();
		registerReceiver(smsBR, intentFilter);
	}

	@Override
	protected void initView() {
		super.initView();
		initGapBars();

		etPhoneNumber = findEditTextById(R.id.et_activity_forgot_password_mobile_or_email);
		etActivate = findEditTextById(R.id.et_activity_forgot_password_activate);
		etPassword = findEditTextById(R.id.et_activity_forgot_password_password);
		etPassword_again = findEditTextById(R.id.et_activity_forgot_password_password_again);

		etPhoneNumber.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etActivate.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etPassword.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etPassword_again.setOnFocusChangeListener(new EditTextOnFocusChangeListener());

		rlPhoneNumber = findRelativeLayoutById(R.id.rl_activity_forgot_password_mobile_or_email_clear);
		rlActivateClear = findRelativeLayoutById(R.id.rl_activity_forgot_password_activate_clear);
		rlPasswordClear = findRelativeLayoutById(R.id.rl_activity_forgot_password_password_clear);
		rlPasswordAgainClear = findRelativeLayoutById(R.id.rl_activity_forgot_password_password_again_clear);
		btnReg = findButtonById(R.id.btn_activity_forgot_password_finish);
		EditTextWithClear.bindEditTextAndClearView(rlPhoneNumber, etPhoneNumber);
		EditTextWithClear.bindEditTextAndClearView(rlActivateClear, etActivate);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordClear, etPassword);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordAgainClear, etPassword_again);

		EditTextWithClear.bindEditTextAndButton(btnReg, etPhoneNumber, etActivate, etPassword, etPassword_again);

		tvSend = findTextViewById(R.id.tv_activity_forgot_password_send);

		/* 验证码输满位数后才可输入密码 */
		etActivate.addTextChangedListener(new TextWatcher() {

			// Runs on every edit, so the password inputs follow the code length: 5 characters
			// disables them, 6 enables them, and a 7th disables them again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() == ACTIVATE_NUMS) {
					enableReg(true);
				} else {
					enableReg(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Setting empty text fires the watcher above, so both password inputs start disabled until
		// a full code is entered.
		etActivate.setText("");

		tvSend.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		etPassword_again.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// The keyboard's Done action on the confirm field submits the same way as the finish
			// button; other actions return false and are left to default handling.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					try2resetPassword();
					handled = true;
				}
				return handled;
			}
		});
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.activity_forgot_password_actionbar_title);

	}

	/**
	 * Holds the four bar views in field order and marks the first one red, matching the phone
	 * field as the starting input.
	 */
	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add(findImageViewById(R.id.forgot_password_iv_gapbar1));
		gapBars.add(findImageViewById(R.id.forgot_password_iv_gapbar2));
		gapBars.add(findImageViewById(R.id.forgot_password_iv_gapbar3));
		gapBars.add(findImageViewById(R.id.forgot_password_iv_gapbar4));
		gapBars.get(0).setImageResource(R.color.tv_color_red);
	}

	/**
	 * Only gaining focus changes the bars, because the field that gains focus repaints all of
	 * them.
	 */
	class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				changeUI(view.getId());
			}
		}
	}

	/**
	 * Resets every bar, then highlights the one at the focused field's index; an unknown id leaves
	 * all bars plain.
	 */
	private void changeUI(int id) {
		clearUI();
		switch (id) {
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
		default:
			break;
		}
	}

	private void clearUI() {
		for (ImageView iv : gapBars) {
			iv.setImageResource(R.color.gap_bar_color);
		}
	}

	/**
	 * Copies of the submitted password and code, set just before the reset request is posted.
	 */
	String password;
	String sms;

	/**
	 * Checks the inputs in order and stops at the first failure, each with its own message: number
	 * format, name rule, blank number, blank password, a password under 7 characters, confirmation
	 * mismatch, then a missing code token. With no token, the send label and the code field are
	 * reset so that a new code can be requested.
	 */
	private void try2resetPassword() {
		String userPhoneNumber = etPhoneNumber.getText().toString();
		String password = etPassword.getText().toString();
		String password_again = etPassword_again.getText().toString();
		String sms = etActivate.getText().toString();
		// 校验输入有效性
		if (!StringUtils.isMobileNO(userPhoneNumber)) {
			showCenterToast(R.string.str_wrong_mobile_or_email);
		} else if (!StringUtils.isPhoneNumber(userPhoneNumber)) {
			showToast(R.string.str_name_not_right);
		} else if (StringUtils.isBlank(userPhoneNumber)) {
			showToast(R.string.str_login_nickname_null);
		} else if (StringUtils.isBlank(password)) {
			showToast(R.string.str_login_no_password);
		} else if (password.length() < 7) {
			showToast(R.string.str_login_password_toshort);
		} else if (!password_again.equals(password)) {
			showToast(R.string.str_login_password_not_uniformity);
		} else if (StringUtils.isBlank(smstoken)) {
			showCenterToast(R.string.str_sms_error);
			resetSendButton();
		} else {
			this.password = password;
			this.sms = sms;
			closeKeyBoard();
			RequestParams params = new RequestParams();

			params.add("mobile", userPhoneNumber);
			params.add("txt", sms);
			params.add("token", smstoken);
			// The confirmation value is sent, which equals the password once the checks above
			// pass.
			params.add("passwd", password_again);

			NanduClient.post("https://news.example/api/home/verifypwdsms", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String context = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(context);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							ToastUtils.showToast(ForgotPasswordActivity.this, R.string.str_verifypwdsms_success);
							ForgotPasswordActivity.this.finish();
						} else {
							String msg = jsonObject.optString("message");
							if (msg != null) {
								ToastUtils.showToast(ForgotPasswordActivity.this, msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (!isFinishing()) {
						showCenterToast(R.string.network_error);
					}
				}
			});
		}
	}

	/**
	 * Toggles only the two password inputs; the number and code fields stay editable.
	 */
	private void enableReg(boolean enable) {
		etPassword.setEnabled(enable);
		etPassword_again.setEnabled(enable);
	}

	/**
	 * Stops any running countdown and sends a zero count, which countDown turns back into the
	 * enabled send label. Clearing the code field also relocks the password inputs through the
	 * watcher.
	 */
	private void resetSendButton() {
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		Message msg = new Message();
		time = 0;
		msg.what = WHAT_COUNT_DWON;
		msg.arg1 = time;
		etActivate.setText("");
		mHandler.sendMessage(msg);
	}

	private void closeKeyBoard() {
		closeKeyBoard(etPhoneNumber);
		closeKeyBoard(etActivate);
		closeKeyBoard(etPassword);
		closeKeyBoard(etPassword_again);
	}

	/**
	 * Created along with the activity, so the timer thread and the SMS receiver reach view updates
	 * through its messages rather than touching views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SET_CAPTCHA:
				setActivate((String) msg.obj);
				break;
			case WHAT_COUNT_DWON:
				countDown(msg.arg1);
				break;
			}
		}
	};

	/**
	 * The label shows the sending text and is disabled before the request, so a second tap cannot
	 * send again while the request is in flight.
	 */
	private void sendActivate(String mobile, String smstype) {

		if (!StringUtils.isMobileNO(mobile)) {
			showToast(R.string.str_wrong_mobile_or_email);
			// 用户名不是手机号不做短信验证
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("smstype", smstype);
			closeKeyBoard();
			tvSend.setText(R.string.str_sending_sms);
			tvSend.setEnabled(false);

			NanduClient.post("https://news.example/api/home/sms", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (!isFinishing()) {
						String content = "";
						try {
							content = new String(responseBody, "UTF-8");
						} catch (Exception e) {
						}
						Logger2.logInfo("RegisterActivity", "Constants.API_SMS content length = " + content.length());
						ActivateBean activateBean = ActivateBean.getBean(content);
						if (activateBean != null) {
							if (activateBean.success) {// 短信获取成功
								startCountDown();// 开始重发倒计时
								PreferenceUtils.putString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN,
										activateBean.token);
								smstoken = activateBean.token;
								PreferenceUtils.putString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN,
										smstoken);
							} else {// 短信获取失败
								onSendSMSFailureWithToast(false);
							}
							showCenterToast(activateBean.message);
						} else {// 短信获取失败
							onSendSMSFailureWithToast(true);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (!isFinishing()) {
						onSendSMSFailureWithToast(false);
						showCenterToast(R.string.network_error);
					}
				}
			});
			tvSend.setEnabled(false);
		}
	}

	/**
	 * Puts the send label back to its idle text and re-enables it, with an optional generic
	 * failure toast.
	 */
	private void onSendSMSFailureWithToast(boolean showToast) {
		if (showToast) {
			showCenterToast(R.string.str_sending_sms_failure);
		}
		tvSend.setText(R.string.activity_activate_send);
		tvSend.setEnabled(true);
	}

	/**
	 * Any earlier timer is cancelled, so only one countdown runs. The task first fires after 1
	 * second and then every second, posting 59, 58 down to 0; at 0 it cancels itself, so the label
	 * shows the plain send text again after 60 seconds.
	 */
	private void startCountDown() {
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		mCountDownTimer = new Timer();
		time = 60;
		tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		tvSend.setEnabled(false);
		mCountDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				Message msg = new Message();
				msg.what = WHAT_COUNT_DWON;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				if (time == 0)
					cancel();
			}
		}, 1000, 1000);
	}

	/**
	 * Fills the code field from an incoming text, which also runs the code field's watcher. The
	 * password inputs are then enabled whatever the code's length.
	 */
	private void setActivate(String activate) {
		if (isFinishing()) {
			return;
		}
		etActivate.setText(activate);
		enableReg(true);
	}

	/**
	 * Runs through the handler. A zero re-enables the send label, and any other value shows the
	 * remaining seconds.
	 */
	private void countDown(int time) {
		if (isFinishing()) {
			return;
		}

		if (time == 0) {
			tvSend.setText(getString(R.string.activity_activate_send));
			tvSend.setEnabled(true);
		} else {
			tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		}
	}

	/**
	 * The finish button submits the reset, and the send label requests a code of type "password"
	 * for the typed number.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_activity_forgot_password_finish:
			try2resetPassword();
			break;
		case R.id.tv_activity_forgot_password_send:
			// 发送找回密码类型的短信验证码
			String mobile = etPhoneNumber.getText().toString();
			sendActivate(mobile, "password");
			break;
		default:
			break;
		}

	}

	/**
	 * @description SMS短信广播信息处理
	 */
	private class SMSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}
			try {
				if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
					Bundle bundle = intent.getExtras();
					Object messages[] = (Object[]) bundle.get("pdus");
					SmsMessage smsMessage[] = new SmsMessage[messages.length];
					StringBuffer sb = new StringBuffer();
					for (int n = 0; n < messages.length; n++) {
						byte[] pdu = (byte[]) messages[n];
						smsMessage[n] = SmsMessage.createFromPdu(pdu);
						if (smsMessage[n] != null) {
							String sms = smsMessage[n].getDisplayMessageBody();
							if (!StringUtils.isBlank(sms)) {
								sb.append(sms);
							}
						}
					}
					Logger2.logInfo("RegisterActivity", "sb length = " + sb.length());
					String sms = sb.toString();
					if (!isBlank(sms)) {
						// 过滤出符合条件的短信验证码
						if (sms.contains("南都APP注册验证码")) {
							sms = sms.substring(1, 7);
							if (StringUtils.isValidCode(sms)) {
								if (!isFinishing()) {
									Message msg = new Message();
									msg.what = WHAT_SET_CAPTCHA;
									msg.obj = sms;
									mHandler.sendMessage(msg);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsBR);
	}

}
