/*
 * Resets a forgotten password in two round trips to the server. The first request sends the typed
 * phone or email to the SMS endpoint and stores the returned token, which starts a 60-second
 * resend countdown. The second request posts the code, token and new password to the verification
 * endpoint. A background Timer and an SMS broadcast receiver never touch views directly; each
 * sends a Message to the main-thread handler, which updates the send button or fills in the code.
 * A watcher on the code field keeps both password fields disabled until the field holds exactly
 * six characters.
 */
package com.tallario._activity;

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
import com.tallario.R;
import com.tallario.bean.ActivateBean;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {

	private  final String							tag				 = "ForgotPasswordActivity";

	private static final int						CODE_LENGTH		= 6;															// 验证码长度为6
	/**
	 * The two message codes only need to differ from each other, because the handler uses them to
	 * tell a received SMS code from a countdown tick.
	 */
	private static final int						MSG_SMS_CODE	= 123;														// 短信验证码消息
	private static final int						MSG_COUNTDOWN	= 1423;														// 倒计时消息

	/**
	 * 控件
	 */
	private EditText								mobileOrEmailEdit, activateEdit, passwordEdit, passwordAgainEdit;

	/**
	 * The four bars follow the order of the four inputs, so highlightGapBar picks a bar by index 0
	 * to 3.
	 */
	private List<ImageView>							gapBars;
	/**
	 * 清除按钮
	 */
	private RelativeLayout							mobileOrEmailClearLayout, activateClearLayout, passwordClearLayout,
			passwordAgainClearLayout;

	/**
	 * 完成
	 */
	private Button									finishButton;
	/**
	 * 发送短信验证码
	 */
	private TextView								sendButton;

	/**
	 * Stays empty until an SMS request succeeds, and verifyAndSubmit refuses to post while it is
	 * empty.
	 */
	private String									token			  = "";
	Timer											timer			   = null;
	/**
	 * Decremented on the Timer thread and reset on the main thread, while ticks reach the UI only
	 * through the handler's arg1.
	 */
	int												countdown		   = 60;
	String											newPassword;
	String											activateCode;

	/**
	 * 短信监听
	 */
	private SmsReceiver								smsReceiver		 = null;

	@Override
	int getLayoutId() {
		return R.layout.forgot_password_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 被第三方短信拦截
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// An ordered SMS_RECEIVED broadcast reaches receivers with higher priority first, so 1000
		// places this receiver near the front.
		intentFilter.setPriority(1000);
		smsReceiver = new SmsReceiver();
		// Registered once here and paired with the single unregisterReceiver call in onDestroy.
		registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Must run before the focus listeners are attached, because they index into the list this
		// creates.
		initGapBars();
		mobileOrEmailEdit = (EditText) findViewById(R.id.et_activity_forgot_password_mobile_or_email);
		activateEdit = (EditText) findViewById(R.id.et_activity_forgot_password_activate);
		passwordEdit = (EditText) findViewById(R.id.et_activity_forgot_password_password);
		passwordAgainEdit = (EditText) findViewById(R.id.et_activity_forgot_password_password_again);
		mobileOrEmailEdit.setOnFocusChangeListener(new FocusChangeListener());
		activateEdit.setOnFocusChangeListener(new FocusChangeListener());
		passwordEdit.setOnFocusChangeListener(new FocusChangeListener());
		passwordAgainEdit.setOnFocusChangeListener(new FocusChangeListener());
		mobileOrEmailClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_mobile_or_email_clear);
		activateClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_activate_clear);
		passwordClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_password_clear);
		passwordAgainClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_forgot_password_password_again_clear);
		finishButton = (Button) findViewById(R.id.btn_activity_forgot_password_finish);
		EditTextUtils.bindClearButton(mobileOrEmailClearLayout, mobileOrEmailEdit);
		EditTextUtils.bindClearButton(activateClearLayout, activateEdit);
		EditTextUtils.bindClearButton(passwordClearLayout, passwordEdit);
		EditTextUtils.bindClearButton(passwordAgainClearLayout, passwordAgainEdit);
		EditTextUtils.bindEnableWhenFilled(finishButton, mobileOrEmailEdit, activateEdit, passwordEdit,
				passwordAgainEdit);
		sendButton = (TextView) findViewById(R.id.tv_activity_forgot_password_send);
		activateEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an exact length of 6 unlocks the password fields, so a 5- or 7-character
				// entry keeps them disabled.
				if (s != null && s.length() == CODE_LENGTH) {
					setInputsEnabled(true);
				} else {
					setInputsEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Setting the text fires the watcher above with length 0, so both password fields start
		// out disabled.
		activateEdit.setText("");
		sendButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		passwordAgainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Pressing Done on the last field submits just as the finish button does.
					verifyAndSubmit();
					return true;

				}
				return false;
			}
		});
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitleText(-1);
		setRightText(R.string.activity_forgot_password_actionbar_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_forgot_password_send:
			// The smstype value "password" marks the SMS request as part of a password reset.
			requestSmsCode(mobileOrEmailEdit.getText().toString(), "password");
			break;
			
		case R.id.btn_activity_forgot_password_finish:
			verifyAndSubmit();
			break;
			
		default:
			break;
		}
	}

	/**
	 * -------------------------功能函数------------------------
	 */

	/**
	 * 初始化输入进度条,默认高亮第一个
	 */
	private void initGapBars() {
		gapBars = new LinkedList<ImageView>();
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar1));
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar2));
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar3));
		gapBars.add((ImageView) findViewById(R.id.forgot_password_iv_gapbar4));
		// On first display the bar for the phone or email input is highlighted, because that input
		// leads the form.
		gapBars.get(0).setImageResource(R.color.tv_color_red);
	}

	/**
	 * 高亮与获得焦点的输入框对应的进度条
	 */
	private void highlightGapBar(int intputID) {
		// All bars are dimmed first, so an id outside the four cases leaves every bar dim.
		resetGapBars();
		switch (intputID) {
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

	private void resetGapBars() {
		for (ImageView gigView : gapBars) {
			gigView.setImageResource(R.color.gap_bar_color);
		}
	}

	private void verifyAndSubmit() {
		final String in_mobile = mobileOrEmailEdit.getText().toString();
		String in_password = passwordEdit.getText().toString();
		String in_password_again = passwordAgainEdit.getText().toString();
		final String in_active = activateEdit.getText().toString();
		// The checks run in order and stop at the first failure with its own toast, so only one
		// problem is reported per attempt.
		if (!StringUtils.isMobileOrEmail(in_mobile)) {
			// 手机号不正确
			showCenterToast(R.string.str_wrong_mobile_or_email);

			return;
		}
		if (StringUtils.isEmpty(in_mobile)) {
			// 昵称为空
			showToast(R.string.str_login_nickname_null);

			return;
		}
		if (StringUtils.isEmpty(in_password)) {
			// 密码为空
			showToast(R.string.str_login_no_password);

			return;
		}
		if (in_password.length() < 6) {
			// 密码太短
			showToast(R.string.str_login_password_toshort);

			return;
		}
		if (!in_password_again.equals(in_password)) {
			// 两次密码不一致
			showToast(R.string.str_login_password_not_uniformity);

			return;
		}
		// An empty token means no SMS request has succeeded in this activity yet, so the countdown
		// is stopped and the send button becomes available again.
		if (StringUtils.isEmpty(token)) {
			// 未获取短信验证码
			showCenterToast(R.string.str_sms_error);
			stopCountdown();
			return;
		}
		newPassword = in_password;
		activateCode = in_active;
		// Only hides the keyboards, and the typed values stay in place.
		resetFields();
		RequestParams params = new RequestParams();
		params.add("mobile", in_mobile);
		params.add("txt", in_active);
		params.add("token", token);
		// The confirmation text is sent, which matches the first password once the equality check
		// above has passed.
		params.add("passwd", in_password_again);

		NanduClient.post("https://app.portal.example/api/home/verifypwdsms", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String result = new String(responseBody);
				JSONObject json = null;
				try {
					json = new JSONObject(result);

					// optInt yields 0 when "code" is missing or not a number, and the string "0"
					// is the value that counts as success.
					String code = json.optInt("code") +"";

					if ("0".equals(code)) {
						showToast(R.string.str_verifypwdsms_success);
						finish();

					} else {
						String msg = json.optString("message");
						if (msg != null) {
							showToast(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
				// The toast is skipped when the activity is already closing.
				if (!isFinishing()) {
					showCenterToast(R.string.network_error);
				}
			}
		});
	}

	/**
	 * setInputsEnabled:验证码OK,才设为true. <br>
	 * 
	 * @param isEnabled
	 */
	private void setInputsEnabled(boolean isEnabled) {
		passwordEdit.setEnabled(isEnabled);
		passwordAgainEdit.setEnabled(isEnabled);
	}

	/**
	 * 停止倒计时
	 */
	private void stopCountdown() {
		if (timer != null) {
			// Cancelling first stops further ticks before the final zero is posted.
			timer.cancel();
		}
		Message msg = new Message();
		countdown = 0;
		msg.what = MSG_COUNTDOWN;
		// Posting a countdown of 0 makes updateCountdown restore the send label and enable the
		// button.
		msg.arg1 = countdown;

		// Clearing the code fires the watcher, which disables both password fields again.
		activateEdit.setText("");
		handler.sendMessage(msg);
	}

	private void resetFields() {
		hideKeyboard(mobileOrEmailEdit);
		hideKeyboard(activateEdit);
		hideKeyboard(passwordEdit);
		hideKeyboard(passwordAgainEdit);
	}

	/**
	 * requestSmsCode:请求短信验证码(). <br>
	 * 
	 * @param mobileOrEmail
	 *            手机号
	 * @param smstype
	 *            类型
	 */
	private void requestSmsCode(String mobileOrEmail, String smstype) {
		if (!StringUtils.isMobileOrEmail(mobileOrEmail)) {
			// 手机号不正确
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", mobileOrEmail);
		params.put("smstype", smstype);
		// Hides the keyboards before the request so the toasts that follow are not covered.
		resetFields();
		sendButton.setText(R.string.str_sending_sms);
		// The button stays disabled while the request is in flight, so one tap sends only one
		// request.
		sendButton.setEnabled(false);
		NanduClient.post("https://app.portal.example/api/home/sms", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
				if (!isFinishing()) {
					resetSendButton(false);
					showCenterToast(R.string.network_error);

				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (!isFinishing()) {
					String content = "";
					try {
						// If decoding fails, content stays empty and is still handed to
						// ActivateBean.getBean.
						content = new String(responseBody, "UTF-8");
					} catch (Exception e) {

					}
					Logger2.logInfo("RegisterActivity", "Constants.API_SMS content length = " + content.length());
					ActivateBean bean = ActivateBean.getBean(content);
					if (bean != null) {
						if (bean.success) {
							// After a success the countdown keeps the button disabled for 60
							// seconds, and the token is saved to preferences and kept in the field
							// used by verifyAndSubmit.
							startCountdown();
							PreferenceUtils.putString(getApplicationContext(), AppConstants.activateTokenKey,
									bean.token);
							token = bean.token;
							PreferenceUtils.putString(getApplicationContext(), AppConstants.activateTokenKey, token);
						} else {
							// A rejected request re-enables the button without the failure toast,
							// and the server's message is shown on the next step.
							resetSendButton(false);
						}
						showCenterToast(bean.message);
					} else {
						// A response that getBean cannot turn into a bean counts as a failed send
						// and shows the failure toast.
						resetSendButton(true);
					}
				}
			}
		});
		sendButton.setEnabled(false);
	}

	private void resetSendButton(boolean isFailed) {
		// True adds the generic failure toast, and false only restores the label and enables the
		// button.
		if (isFailed) {
			showCenterToast(R.string.str_sending_sms_failure);
		}
		sendButton.setText(R.string.activity_activate_send);
		sendButton.setEnabled(true);
	}

	private void startCountdown() {
		if (timer != null) {
			timer.cancel();
		}
		// A cancelled java.util.Timer cannot schedule new tasks, so each countdown needs a fresh
		// Timer.
		timer = new Timer();
		countdown = 60;
		// The label shows 60 at once, because the first tick arrives only after a 1000 ms delay.
		sendButton.setText(getString(R.string.activity_activate_send_intervel, countdown));
		sendButton.setEnabled(false);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread, so the value goes to the main thread as a Message and
				// no view is touched here.
				countdown--;
				Message msg = new Message();
				msg.what = MSG_COUNTDOWN;
				msg.arg1 = countdown;

				handler.sendMessage(msg);
				// Ticks go 59, 58, and so on down to 0, so the 60th tick posts 0 and cancels the
				// task at that point.
				if (countdown == 0) {
					this.cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * 填入短信中的验证码
	 */
	private void fillActivateCode(String code) {
		if (!isFinishing()) {
			activateEdit.setText(code);
			// setText already fires the watcher, and this call enables the fields again explicitly
			// after a code is filled in.
			setInputsEnabled(true);
		}
	}

	/**
	 * 更新发送按钮上的倒计时
	 */
	private void updateCountdown(int countdown) {
		if (!isFinishing()) {
			// Zero is the signal from both the last timer tick and stopCountdown to make the
			// button available again.
			if (countdown == 0) {
				sendButton.setText(getString(R.string.activity_activate_send));
				sendButton.setEnabled(true);
			} else {
				sendButton.setText(getString(R.string.activity_activate_send_intervel, countdown));
			}
		}
	}

	/**
	 * Created while the activity initializes on the main thread, so messages sent from the Timer
	 * or the receiver run on the UI thread.
	 */
	private Handler	handler	= new Handler()
							{

								@Override
								public void dispatchMessage(Message msg) {
									switch (msg.what) {
									case MSG_SMS_CODE:
										fillActivateCode((String) msg.obj);
										break;
										
									case MSG_COUNTDOWN:
										updateCountdown(msg.arg1);
										break;
										
									default:
										break;
									}
								}
							};

	@Override
	protected void onDestroy() {
		// Drops queued countdown and code messages so none of them updates views after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		unregisterReceiver(smsReceiver);
	}

	/**
	 * --------------------------内部类------------------------------
	 */

	/**
	 * 
	 * SmsReceiver：短信接收. <br>
	 * 
	 */
	private class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the activity is closing are ignored.
			if (isFinishing()) return;
			try {
				if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
					Bundle bundle = intent.getExtras();
					// A long SMS arrives as several PDUs, and their bodies are joined in order
					// into one string.
					Object[] objArray = (Object[]) bundle.get("pdus");
					StringBuffer sb = new StringBuffer();
					for (Object obj : objArray) {
						SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
						if (sms != null) {
							String msg = sms.getDisplayMessageBody();
							if (!StringUtils.isEmpty(msg)) {
								sb.append(msg);
							}
						}
					}
					Logger2.logInfo("RegisterActivity", "sb length = " + sb.length());
					String content = sb.toString();
					// Only a message containing the fixed marker phrase is treated as a
					// verification SMS.
					if (!isBlank(content) && content.contains("南方都市报注册验证码")) {
						// 验证码位于短信第2至7个字符
						String activateCode = content.substring(1, 7);
						// Non-digit text is dropped, and a body too short for substring throws an
						// exception that the empty catch below absorbs.
						if (StringUtils.isNumeric(activateCode)) {
							if (!isFinishing()) {
								Message msg = new Message();
								msg.what = MSG_SMS_CODE;
								msg.obj = activateCode;
								handler.sendMessage(msg);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * FocusChangeListener：输入框焦点改变监听器. <br>
	 * 
	 */
	class FocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus moves the highlight, because losing focus on one field always
			// comes with another field gaining it.
			if (hasFocus) {
				highlightGapBar(v.getId());
			}
		}
	}

}
