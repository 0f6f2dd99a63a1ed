/*
 * Lets the user bind or change the account phone number with an SMS code. initView uses bind or
 * change wording depending on whether the stored user mobile has 11 characters. Tapping send posts
 * the number, keeps the returned smstoken and starts a 60-second countdown; its Timer ticks reach
 * the views through mHandler, and an SMS receiver can fill the code field through the same
 * handler. Submitting posts number, code, smstoken and user token. On code 0 it saves the number,
 * returns it with result 1435 and finishes, so a code must be requested before submitting.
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
import android.view.View;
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

import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChgMobileActivity extends BaseActionBarActivity implements View.OnClickListener{

	private EditText etPhoneNumber;
	private EditText etActivate; 
	private RelativeLayout rlPhoneNumber; 
	private RelativeLayout rlActivateClear;


	private TextView tvSend;
	
	private Button btnRegOrChg;
	
	
	/**
	 * Required code length: the finish button is enabled only while the code field holds exactly
	 * this many characters.
	 */
	private static final int ACTIVATE_NUMS = 6;
	/**
	 * Message kinds routed by mHandler: the captcha kind carries a code string from the SMS
	 * receiver in obj, and the countdown kind carries the remaining seconds in arg1.
	 */
	private static final int WHAT_SET_CAPTCHA = 123;
	private static final int WHAT_COUNT_DWON = 1423;
	/**
	 * Token returned by a successful send-SMS call. It stays empty until a send succeeds, and
	 * try2chgMobile refuses to submit while it is blank.
	 */
	private String smstoken = "";
	/**
	 * Number last read from the input on send or submit. The success callback saves and returns
	 * this field, so it holds the value read at submit time.
	 */
	private String mobile = null;
	String sms ;
	Timer mCountDownTimer = null;
	/**
	 * Seconds left in the resend countdown. startCountDown sets it to 60 and the timer task
	 * decrements it once a second down to 0.
	 */
	int time = 60;
	private SMSBroadcastReceiver smsBR = null;
	private TextView tvHit;
	private ImageView iv_gap1,iv_gap2;
	/**
	 * True when the user already had an 11-character mobile at startup. It picks which success
	 * toast is shown after submit.
	 */
	private boolean hasMobile = false;
	@Override
	int getLayoutId() {
		return R.layout.activity_chg_mobile;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The high priority asks for the incoming-SMS broadcast to be delivered ahead of
			// lower-priority receivers. The receiver is registered here and unregistered in
			// onDestroy.
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			intentFilter.setPriority(1000);
			smsBR = new SMSBroadcastReceiver(); 
			registerReceiver(smsBR, intentFilter);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initView() {
		try {
			super.initView();
			
			iv_gap1 =  findImageViewById(R.id.activity_chg_iv_gapbar1);
			iv_gap2 =  findImageViewById(R.id.activity_chg_iv_gapbar2);
			etPhoneNumber = findEditTextById(R.id.et_activity_chg_mobile_or_email);
			etActivate = findEditTextById(R.id.et_activity_chg_mobile_activate);
			tvHit = findTextViewById(R.id.tv_activity_reg_title);
			//监听焦点，变换gapbar颜色
			etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					if(arg1){
						changeUI(etPhoneNumber.getId());
					}
				}
			});
			etActivate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					if(arg1){
						changeUI(etActivate.getId());
					}
				}
			});
			
			rlPhoneNumber = findRelativeLayoutById(R.id.rl_activity_chg_mobile_mobile_or_email_clear);
			rlActivateClear = findRelativeLayoutById(R.id.rl_activity_chg_mobile_activate_clear);
			btnRegOrChg = findButtonById(R.id.btn_activity_chg_mobile_finish);
			
			EditTextWithClear.bindEditTextAndClearView(rlPhoneNumber, etPhoneNumber);
			EditTextWithClear.bindEditTextAndClearView(rlActivateClear, etActivate);
			
			EditTextWithClear.bindEditTextAndButton(btnRegOrChg, etPhoneNumber, etActivate);
			
			tvSend = findTextViewById(R.id.tv_activity_chg_mobile_send);
			
	        etActivate.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Any length other than six, for example five or seven characters, disables
					// the finish button. No check on the characters themselves is done here.
					if(s != null){
						int length = s.length();
						if(length != ACTIVATE_NUMS){
							enableReg(false);
						}else{
							enableReg(true);
						}
					}else{
						enableReg(false);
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
	        // Clearing the field fires onTextChanged with length 0, so the finish button starts
	        // disabled.
	        etActivate.setText("");
			tvSend.setOnClickListener(this);
			btnRegOrChg.setOnClickListener(this);
			
			//判断是更改手机还是注册手机
			mobile = getNanduApplication().getUserMobile();
			if(!isBlank(mobile) &&mobile.length() == 11){
				setActionbarTitle(R.string.activity_chgpassword_actionbar_title2);
				tvHit.setText(R.string.activity_chg_mobile_info2);
				btnRegOrChg.setText(R.string.activity_chgmobile_change);
				hasMobile = true;
			}else{
				setActionbarTitle(R.string.activity_chgpassword_actionbar_title);
				tvHit.setText(R.string.activity_chg_mobile_info);
				btnRegOrChg.setText(R.string.activity_chgmobile_finish);
				hasMobile = false;
			}
			
			setActionbarLeftDrawable(R.drawable.icon_back);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 提交绑定手机请求
	 */
	private void try2chgMobile() {
		// Validates the number and requires a smstoken from an earlier send before posting. Each
		// failed check shows a toast and returns without making a request.
		try {
			mobile = etPhoneNumber.getText().toString();
			String sms = etActivate.getText().toString();
			if(!StringUtils.isMobileNO(mobile)) {
				showCenterToast(R.string.str_wrong_mobile_or_email);
				return;
			}
			if(!StringUtils.isPhoneNumber(mobile)) {
				
				showToast(R.string.str_name_not_right);
				return;
			}
			if (StringUtils.isBlank(mobile)) {
				showToast(R.string.str_login_nickname_null);
				return;
			}
			
			// A blank token means no code was sent during this screen session. resetSendButton
			// stops any countdown and re-enables sending.
			if(StringUtils.isBlank(smstoken)){
				showCenterToast(R.string.str_sms_error);
				resetSendButton();
				return;
			}
			// Keeps the submitted code in the field sms, which the local variable of the same name
			// shadows.
			this.sms = sms;
			closeKeyBoard();
			RequestParams params = new RequestParams();

			params.add("mobile", mobile);//手机号
			params.add("txt", sms);	//验证码
			params.add("smstoken", smstoken);
			params.put("token", getNanduApplication().getUserToken());
			Logger2.logInfo("ChgMobileActivity", "mobile:" +mobile);
			NanduClient.post("https://app.newsportal.example/api/home/verifymobilesms", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							String context = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(context);
								int code = jsonObject.optInt("code");
								// Code 0 in the JSON means the server accepted the code; any other
								// code shows the server's message field.
								if (code == 0) {// 成功
									if(!hasMobile){
										ToastUtils.showToast(ChgMobileActivity.this, R.string.str_verifypwdsms_success2);
									} else{
										ToastUtils.showToast(ChgMobileActivity.this, R.string.str_verifypwdsms_success3);
									}
									// Saved before finishing so the app-level user record matches
									// the new number. The caller receives the same number under
									// the extra "mobile" with result code 1435.
									getNanduApplication().setUserMobile(mobile);
									Intent intent = new Intent();
									intent.putExtra("mobile", mobile);
									setResult(1435, intent);
									finish();
								} else { // 验证码错误或者验证码不匹配
									String msg = jsonObject.optString("message");
									if (msg != null) {
										ToastUtils.showToast(ChgMobileActivity.this, msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							// The isFinishing guard keeps the toast from appearing after the
							// activity has begun closing.
							if (!isFinishing()){
								showCenterToast(R.string.network_error);
							}
						}
					});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重设发送按钮
	 */
	private void resetSendButton() {
		// Stops the countdown and posts a zero tick, which countDown turns into the re-enabled
		// send label. It also clears the code field, which disables the finish button.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		Message msg = new Message();
		time = 0;
		msg.what = WHAT_COUNT_DWON;
		msg.arg1 = time;
		etActivate.setText("");
		mHandler.sendMessage(msg);
	}
	
	private void enableReg(boolean enabled){
		btnRegOrChg.setEnabled(enabled);
	}

	
	/**
	 * 关闭键盘
	 */
	private void closeKeyBoard() {
		closeKeyBoard(etPhoneNumber);
		closeKeyBoard(etActivate);
	}
	
	private void sendActivate(String mobile, String smstype){
		// An invalid number stops here before any request; the send label changes only after this
		// check passes.
		if (!StringUtils.isMobileNO(mobile)) {
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("smstype", smstype);
		closeKeyBoard();
		// The send label stays disabled while the request runs. The failure paths restore it
		// through onSendSMSFailureWithToast.
		tvSend.setText(R.string.str_sending_sms);
		tvSend.setEnabled(false);
		NanduClient.post("https://app.newsportal.example/api/home/sms", params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (!isFinishing()){
					onSendSMSFailureWithToast(false);
					showCenterToast(R.string.network_error);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (!isFinishing()){
					String content = "";
					try {
						content = new String(arg2, "UTF-8");
					}catch (Exception e) {
					}
					Logger2.logInfo("RegisterActivity", "Constants.API_SMS content length = " + content.length());
					// A null bean means the response could not be turned into a result and gets
					// the generic failure toast. A bean with success false restores the button and
					// shows the server message.
					ActivateBean activateBean = ActivateBean.getBean(content);
					if (activateBean != null){
						if (activateBean.success){
							// The countdown starts only on success. The token is kept both in
							// smstoken for submit and in preferences.
							startCountDown();
							PreferenceUtils.putString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN, activateBean.token);
							smstoken = activateBean.token;
							PreferenceUtils.putString(getApplicationContext(), Constants.SP_KEY_ACTIVATE_TOKEN, smstoken);
						}else{
							onSendSMSFailureWithToast(false);
						}
						showCenterToast(activateBean.message);
					}else{
						onSendSMSFailureWithToast(true);
					}
				}
			}
			
		});
		tvSend.setEnabled(false);
	}
	
	/**
	 * Passing true adds the generic failure toast; callers pass false when they show their own
	 * message.
	 */
	private void onSendSMSFailureWithToast(boolean withToast){
		if (withToast){
			showCenterToast(R.string.str_sending_sms_failure);
		}
		tvSend.setText(R.string.activity_activate_send);
		tvSend.setEnabled(true);
	}
	
	
	/**
	 * 开始倒计时
	 */
	private void startCountDown() {
		// Cancelling any running timer first keeps two timers from decrementing time at once.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mCountDownTimer = new Timer();
		time = 60;
		tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		tvSend.setEnabled(false);
		// The first tick comes after one second, then one each second. Starting from 60, the ticks
		// post 59, 58 and so on down to 0. The task cancels itself after posting 0, which
		// countDown shows as the plain send label.
		mCountDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				Message msg = new Message();
				msg.what = WHAT_COUNT_DWON;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				if(time == 0){
					cancel();
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Created with the activity on the main thread, so timer ticks and received codes are applied
	 * to the views there rather than on the timer thread.
	 */
	private Handler mHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_SET_CAPTCHA:
				setActivate((String)msg.obj);
				break;
				
			case WHAT_COUNT_DWON:
				countDown(msg.arg1);
				break;
	
			default:
				break;
			}
		};
	};
	
	private void setActivate(String activate){
		if (!isFinishing()){
			etActivate.setText(activate);
		}
	}
	
	/**
	 * Zero re-enables the send label. Any other value shows the remaining seconds; for example, 42
	 * is formatted into the interval string.
	 */
	private void countDown(int time){
		if (!isFinishing()){
			if (time == 0){
				tvSend.setText(getString(R.string.activity_activate_send));
				tvSend.setEnabled(true);
			}else{
				tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
			}
		}
	}
	
	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(smsBR);
	}

	@Override
	public void onClick(View view) {
		// The send label requests a code for the number currently typed, and the finish button
		// submits it.
		switch (view.getId()) {
		// 发送短信
		case R.id.tv_activity_chg_mobile_send:
				mobile = etPhoneNumber.getText().toString();
				sendActivate(mobile, "mobile");
			break;
		case R.id.btn_activity_chg_mobile_finish:
			try2chgMobile();
			break;
		
		}
	}
	
	/**
	 * Joins the bodies of an incoming SMS. If the text contains a fixed marker phrase, it takes
	 * six characters starting at the second as the code.
	 */
	private class SMSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()){
				try {
					if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
						Object[] pdus = (Object[]) intent.getExtras().get("pdus");
						StringBuffer sb = new StringBuffer();
						
						// A long message can arrive as several PDUs. Null messages and blank parts
						// are skipped, and the rest are appended in order.
						for (Object pdu : pdus) {
							byte[] pdusByte = (byte[]) pdu;
							SmsMessage message = SmsMessage.createFromPdu(pdusByte);
							if (message == null) {
								continue;
							}
							String messageBody = message.getDisplayMessageBody();
							if(StringUtils.isBlank(messageBody)) {
								continue;
							}
							sb.append(messageBody);
						}
						Logger2.logInfo("RegisterActivity", "sb length = " + sb.length());
						String content = sb.toString();// 短信内容
						if(!isBlank(content)){
							if(content.contains("南都APP注册验证码")){
								// 验证码位于短信第2到第7个字符
								String activate = content.substring(1, 7);
								// Only a code that passes isValidCode is posted, so a message in
								// the wrong format leaves the field unchanged.
								if(StringUtils.isValidCode(activate)){
									if (!isFinishing()){
										Message msg = new Message();
										msg.what = WHAT_SET_CAPTCHA;
										msg.obj = activate;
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
	}
	
	/**
	 * Focus on the phone field highlights the first bar and hides the second. Focus on the code
	 * field highlights the second bar, shows it, and resets the first to the plain color.
	 */
	private void changeUI(int id){
		if(id == etPhoneNumber.getId()){
			iv_gap1.setImageResource(R.color.tv_color_red);
			iv_gap2.setImageResource(R.color.gap_bar_color);
			iv_gap2.setVisibility(View.INVISIBLE);
		}else if(id == etActivate.getId()){
			iv_gap2.setImageResource(R.color.tv_color_red);
			iv_gap1.setImageResource(R.color.gap_bar_color);
			iv_gap2.setVisibility(View.VISIBLE);
		}
	}
}
