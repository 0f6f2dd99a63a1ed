/*
 * Drives a phone-number sign-up screen where the user enters a mobile number, asks for an SMS
 * code, fills in a name and two passwords, and submits. Asking for a code posts the number and
 * device id, keeps the returned token in preferences and in smstoken, and starts a 60-second timer
 * whose ticks pass through mHandler to relabel the send view. An SMS receiver can fill the code
 * field by posting to the same handler. Submitting checks the input on the main thread, then runs
 * a background task that verifies the code and then posts the registration, returning a Message
 * whose what value selects the outcome shown. isRegistering blocks a second submit while a task
 * runs.
 */
package com.tallario;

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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.ActivateBean;
import com.tallario.bean.ExamineBean;
import com.tallario.bean.RegisterBean;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.EditTextWithClear;
import com.tallario.utils.HttpUtils;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;

public class RegisterActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private EditText etMobileOrEmail, etActivate, etUsername, etPassword,
			etPassword_again;
	private RelativeLayout rlMobileOrEmailClear, rlActivateClear,
			rlUsernameClear, rlPasswordClear, rlPasswordAgainClear;
	private Button btnReg;
	private List<ImageView> gapBars;
	private TextView tvSend;

	/**
	 * mCountDownTimer is replaced on each startCountDown and cancelled in onDestroy; time holds
	 * the seconds left, is decremented on the timer thread, and is sent as arg1 of each tick.
	 */
	Timer mCountDownTimer = null;
	int time = 60;

	/**
	 * Only WHAT_SET_CAPTCHA and WHAT_COUNT_DWON reach mHandler; the other four codes only tag the
	 * Message returned by the registration task, which onPostExecute reads directly.
	 */
	private static final int WHAT_SET_CAPTCHA = 123;
	private static final int WHAT_COUNT_DWON = 1423;
	private static final int WHAT_NETWORK_ERROR = 1123;
	private static final int WHAT_VERIFY_ERROR = 1124;
	private static final int WHAT_REG_ERROR = 1125;
	private static final int WHAT_REG_SUCCESS = 1126;

	/**
	 * Exact code length that unlocks the username and password fields in the code field's watcher.
	 */
	private static final int ACTIVATE_NUMS = 6;

	/**
	 * Restored from preferences in onCreate, so a code requested in an earlier session can still
	 * be used; while it is blank, register refuses to submit and resets the send view.
	 */
	private String smstoken = "";
	/**
	 * Maps an SMS token to the verify token the server returned for it, so a retried submit with
	 * the same SMS token skips the verify request.
	 */
	private Map<String, String> virifytokens = new HashMap<String, String>();

	ProgressDialog mRegisteringDialog = null;
	AsyncTask currentTask = null;

	/**
	 * Set in execute and cleared when the task's result arrives, so register ignores taps in
	 * between.
	 */
	private boolean isRegistering = false;
	private SMSBroadcastReceiver smsBR = null;

	/**
	 * doInBackground runs on the AsyncTask worker thread and its return value is handed to
	 * onPostExecute on the main thread.
	 */
	public interface TaskHandler {
		void onPostExecute(Object obj);

		Object doInBackground();
	}

	/**
	 * Created on the main thread without a Looper argument, so it runs there; the timer thread and
	 * the SMS receiver post to it so that view changes happen on the main thread.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_SET_CAPTCHA:
				String activate = (String) msg.obj;
				setActivate(activate);
				break;

			case WHAT_COUNT_DWON:
				countDown(msg.arg1);
				break;
			}
		};
	};

	@Override
	int getLayoutId() {
		return R.layout.activity_register;
	}

	/**
	 * etActivate.setText fires the code watcher first, which enables the fields only for six
	 * characters; the enableReg(true) after it leaves them enabled either way.
	 */
	private void setActivate(String activate) {
		if (!isFinishing()) {
			etActivate.setText(activate);
			enableReg(true);
		}
	}

	/**
	 * A zero restores the send label and re-enables it; any other value only rewrites the label
	 * with the seconds left, because startCountDown has already disabled it.
	 */
	private void countDown(int num) {
		if (!isFinishing()) {
			if (num == 0) {
				tvSend.setText(getString(R.string.activity_activate_send));
				tvSend.setEnabled(true);
			} else {
				tvSend.setText(getString(
						R.string.activity_activate_send_intervel, num));
			}
		}

	}

	private void countDownReset() {
		if (!isFinishing()) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Priority 1000 places this receiver early in the ordered SMS_RECEIVED broadcast; it is
		// registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(1000);
		smsBR = new SMSBroadcastReceiver();
		registerReceiver(smsBR, intentFilter);

		setActionbarTitle(R.string.activity_register_actionbar_title);

		smstoken = PreferenceUtils.getString(getApplicationContext(),
				Constants.SP_KEY_ACTIVATE_TOKEN);
		setActionbarLeftDrawable(R.drawable.icon_back);

	}

	@Override
	protected void onAcionbarLeftClick(View view) {
		super.onAcionbarLeftClick(view);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (smsBR != null) {
			unregisterReceiver(smsBR);
		}

		// Dropping queued handler messages and cancelling the timer keep pending ticks or code
		// fills from touching views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	protected void initView() {
		super.initView();
		initGapBarList();

		etMobileOrEmail = findEditTextById(R.id.et_activity_register_mobile_or_email);
		etActivate = findEditTextById(R.id.et_activity_register_activate);
		etUsername = findEditTextById(R.id.et_activity_register_username);
		etPassword = findEditTextById(R.id.et_activity_register_password);
		etPassword_again = findEditTextById(R.id.et_activity_register_password_again);

		// Each field gets its own focus listener so that focusing it moves the highlight bar to
		// that field.
		etMobileOrEmail
				.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etActivate
				.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etUsername
				.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etPassword
				.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		etPassword_again
				.setOnFocusChangeListener(new EditTextOnFocusChangeListener());

		btnReg = findButtonById(R.id.btn_activity_register_finish);

		rlMobileOrEmailClear = findRelativeLayoutById(R.id.rl_activity_reg_mobile_or_email_clear);
		rlActivateClear = findRelativeLayoutById(R.id.rl_activity_reg_activate_clear);
		rlUsernameClear = findRelativeLayoutById(R.id.rl_activity_reg_name_clear);
		rlPasswordClear = findRelativeLayoutById(R.id.rl_activity_reg_password_clear);
		rlPasswordAgainClear = findRelativeLayoutById(R.id.rl_activity_reg_password_again_clear);

		EditTextWithClear.bindEditTextAndClearView(rlMobileOrEmailClear,
				etMobileOrEmail);
		EditTextWithClear.bindEditTextAndClearView(rlActivateClear,
				etActivate);
		EditTextWithClear
				.bindEditTextAndClearView(rlUsernameClear, etUsername);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordClear,
				etPassword);
		EditTextWithClear.bindEditTextAndClearView(rlPasswordAgainClear,
				etPassword_again);

		EditTextWithClear.bindEditTextAndButton(btnReg, etMobileOrEmail,
				etActivate, etUsername, etPassword, etPassword_again);

		tvSend = findTextViewById(R.id.tv_activity_register_send);
		tvTitle = findTextViewById(R.id.tv_activity_reg_title);

		// A code of exactly ACTIVATE_NUMS characters enables username and password; any other
		// length disables them again, so editing the code re-locks them.
		etActivate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0 != null && arg0.length() == ACTIVATE_NUMS) {
					enableReg(true);
				} else {
					enableReg(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Clearing the field fires the watcher with length 0, so username and password start out
		// disabled.
		etActivate.setText("");
		tvSend.setOnClickListener(this);
		btnReg.setOnClickListener(this);

		// The Done key on the confirm-password field submits just as the register button does.
		etPassword_again
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean result = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							register();
							result = true;
						}
						return result;
					}
				});

	}

	/**
	 * 修改注册界面UI，设置每个输入框，输入焦点状态
	 * */
	private void initGapBarList() {
		// Bars are added in the same order as the five fields, so index n belongs to field n; bar
		// 0 is highlighted first to match the first field.
		gapBars = new LinkedList<ImageView>();
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar1));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar2));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar3));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar4));
		gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar5));

		gapBars.get(0).setImageResource(R.color.tv_color_red);

	}

	/**
	 * All bars are reset, then the focused field's bar is highlighted; bar 4 is visible only while
	 * the confirm field has focus. For example, focusing the username field colours bar 2 and
	 * hides bar 4.
	 */
	private void changeUI(int id) {
		chearUI();
		switch (id) {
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

		default:
			break;
		}
	}

	private void chearUI() {
		for (ImageView view : gapBars) {
			view.setImageResource(R.color.gap_bar_color);
		}

	}

	/**
	 * Only username and password are toggled; the confirm-password field is left as it is.
	 */
	private void enableReg(boolean isEnable) {
		etUsername.setEnabled(isEnable);
		etPassword.setEnabled(isEnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activity_register_send:
			sendActivate();
			break;

		case R.id.btn_activity_register_finish:
			register();
			break;

		default:
			break;
		}

	}

	private void closeKeyBoard() {
		closeKeyBoard(etMobileOrEmail);
		closeKeyBoard(etActivate);
		closeKeyBoard(etUsername);
		closeKeyBoard(etPassword);
	}

	/**
	 * Nothing is sent unless isMobileNO accepts the number. The send view is disabled before the
	 * request so extra taps cannot start more requests; the response handler either starts the
	 * countdown or re-enables the view.
	 */
	private void sendActivate() {
		final String mobile = etMobileOrEmail.getText().toString();
		if (!StringUtils.isMobileNO(mobile)) {
			showToast(R.string.str_wrong_mobile_or_email);
		} else {
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			params.put("deviceid",
					DeviceIdProvider.getDeviceId(getApplicationContext()));

			closeKeyBoard();
			tvSend.setText(R.string.str_sending_sms);
			tvSend.setEnabled(false);

			NanduClient.post("https://app.newsportal.example/api/home/sms", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (!isFinishing()) {
								onSendSMSFailureWithToast(false);
								showCenterToast(R.string.network_error);
							}

						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if (!isFinishing()) {
								// If decoding throws, content stays empty and is still passed to
								// ActivateBean.getBean.
								String content = "";
								try {
									content = new String(arg2, "UTF-8");
								} catch (Exception e) {
								}
								Logger2.logInfo("RegisterActivity", "Constants.API_SMS content length = "
										+ content.length());

								ActivateBean activateBean = ActivateBean
										.getBean(content);
								if (activateBean != null) {
									// On success the countdown starts and the token is kept in
									// preferences and smstoken for register; in both success and
									// refusal the server's message is shown as a toast.
									if (activateBean.success) {
										startCountDown();

										PreferenceUtils
												.putString(
														getApplicationContext(),
														Constants.SP_KEY_ACTIVATE_TOKEN,
														activateBean.token);
										smstoken = activateBean.token;

										PreferenceUtils.putString(
												getApplicationContext(),
												Constants.SP_KEY_ACTIVATE_TOKEN,
												smstoken);

									} else {
										onSendSMSFailureWithToast(false);
									}

									showCenterToast(activateBean.message);
								} else {
									// A response that could not be parsed shows the generic
									// failure toast and re-enables the send view.
									onSendSMSFailureWithToast(true);
								}

							}
						}

					});
			tvSend.setEnabled(false);
		}
	}

	/**
	 * isShow decides whether the generic failure toast is shown; callers that show another toast
	 * pass false.
	 */
	private void onSendSMSFailureWithToast(boolean isShow) {
		if (isShow) {
			showCenterToast(R.string.str_sending_sms_failure);
		}
		tvSend.setText(R.string.activity_activate_send);
		tvSend.setEnabled(true);
	};

	/**
	 * Any earlier timer is cancelled first so that two countdowns never decrement time together.
	 */
	private void startCountDown() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		mCountDownTimer = new Timer();
		time = 60;
		tvSend.setText(getString(R.string.activity_activate_send_intervel, time));
		tvSend.setEnabled(false);
		// The first tick runs after one second and each tick decrements before sending: 60 becomes
		// 59, and so on, until the sixtieth tick sends 0, which restores the send view, and the
		// task then cancels itself.
		mCountDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				Message msg = new Message();
				msg.what = WHAT_COUNT_DWON;
				msg.arg1 = time;
				mHandler.sendMessage(msg);
				if (time == 0) {
					cancel();
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Clearing the code field also re-locks username and password through the watcher; the zero
	 * tick sent afterwards makes countDown restore and re-enable the send view.
	 */
	private void resetSendButton() {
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

	/**
	 * Checks run in order and the first one that fails shows its toast and stops; the passwords
	 * must match and be at least six characters long.
	 */
	private void register() {
		if (!isRegistering) {
			final String userName = etUsername.getText().toString();
			final String password = etPassword.getText().toString();
			final String password_again = etPassword_again.getText().toString();

			final String mobileOrEmail = etMobileOrEmail.getText().toString();
			final String sms = etActivate.getText().toString();

			if (!StringUtils.isMobileNO(mobileOrEmail)) {
				showCenterToast(R.string.str_wrong_mobile_or_email);
			} else if (!StringUtils.isValidName(userName)) {
				showToast(R.string.str_name_not_right);
			} else if (StringUtils.isBlank(userName)) {
				showToast(R.string.str_login_nickname_null);
			} else if (StringUtils.isBlank(password)) {
				showToast(R.string.str_login_no_password);
			} else if (password.length() < 6) {
				showToast(R.string.str_login_password_toshort);
			} else if (!password_again.equals(password)) {
				showToast(R.string.str_login_password_not_uniformity);
			} else if (StringUtils.isBlank(smstoken)) {
				showCenterToast(R.string.str_sms_error);
				resetSendButton();
			} else {
				closeKeyBoard();
				// examebody holds the verify request (number, SMS token, typed code); regbody gets
				// its token only in the background, after verification succeeds.
				final Map<String, String> examebody = new HashMap<String, String>();
				examebody.put("mobile", mobileOrEmail);
				examebody.put("token", smstoken);
				examebody.put("txt", sms);

				final Map<String, String> regbody = new HashMap<String, String>();
				String encodeName = userName;
				// The username is URL-encoded as UTF-8; if encoding throws, the raw name is sent.
				try {
					encodeName = URLEncoder.encode(userName, "utf-8");
				} catch (Exception e) {

				}
				regbody.put("username", encodeName);
				regbody.put("passwd", password);
				regbody.put("mobile", mobileOrEmail);
				regbody.put("deviceid",
						DeviceIdProvider.getDeviceId(getApplicationContext()));

				execute(new TaskHandler() {

					@Override
					public void onPostExecute(Object obj) {
						// Results are dropped if the activity is closing or the task returned
						// nothing; any exception while handling them is swallowed.
						if (isFinishing() || obj == null) {
							return;
						}
						try {
							if (obj instanceof Message) {
								Message msg = (Message) obj;
								String message = "";
								switch (msg.what) {
								case WHAT_VERIFY_ERROR:
									message = (String) msg.obj;
									showToastWithDefault(message,
											R.string.verifiessms_error);
									break;

								case WHAT_REG_ERROR:
									message = (String) msg.obj;
									showToastWithDefault(message,
											R.string.str_reg_failure);
									break;

								case WHAT_NETWORK_ERROR:
									showToast(R.string.network_error);
									break;

								// The stored SMS token is cleared so the next sign-up needs a new
								// code, the returned token, uid and profile are saved, and the
								// screen closes.
								case WHAT_REG_SUCCESS:
									PreferenceUtils
											.putString(
													getApplicationContext(),
													Constants.SP_KEY_ACTIVATE_TOKEN,
													"");
									RegisterBean bean = (RegisterBean) msg.obj;
									getNanduApplication().saveUserTokenAndUid(
											bean.token, bean.uid);
									getNanduApplication().saveUserInfo(
											bean.username, bean.mobile,
											bean.avatar);
									// 发送登陆成功广播
									sendLoginSuccessBroadCast();
									finish();
									break;
								}
							}
						} catch (Exception e) {
						}

					}

					@Override
					public Object doInBackground() {
						Message msg = new Message();
						try {
							// The cache is keyed by SMS token, so verification runs only when this
							// token has no verify token yet.
							String virifyToken = virifytokens.get(examebody
									.get("token"));
							if (isBlank(virifyToken)) {
								String message = getString(R.string.network_error);
								String examinestr = HttpUtils
										.post("https://app.newsportal.example/api/home/verifiessms",
												examebody);
								Logger2.logInfo("RegisterActivity", "response API_EXAMINE received");

								ExamineBean eBean;
								eBean = ExamineBean.getBean(examinestr);
								// A response that cannot be parsed, or an activity that is
								// closing, is reported as a network error.
								if (eBean != null && !isFinishing()) {
									if (eBean.success) {
										virifytokens.put(examebody.get("token"),
												eBean.token);
										virifyToken = eBean.token;
									} else {
										msg.obj = eBean.message;
										msg.what = WHAT_VERIFY_ERROR;
										return msg;
									}
								} else {
									msg.what = WHAT_NETWORK_ERROR;
									return msg;
								}
							}
							// When this line is reached, virifyToken holds either the cached
							// verify token or the one just received.
							regbody.put("token", virifyToken);

							String jsonreg = HttpUtils
									.post("https://app.newsportal.example/api/user/register", regbody);
							Logger2.logInfo("RegisterActivity", "respone reg received");
							RegisterBean mBean = RegisterBean.getBean(jsonreg);
							String message = getString(R.string.str_reg_failure);
							// An unparseable reply maps to the network error, a refusal carries
							// the server's message, and success carries the whole bean to
							// onPostExecute.
							if (mBean != null) {
								if (!mBean.success) {
									message = mBean.message;
									msg.obj = mBean.message;
									msg.what = WHAT_REG_ERROR;
								} else {
									if (mBean.success) {
										msg.obj = mBean;
										msg.what = WHAT_REG_SUCCESS;
									}
								}
							} else {
								msg.what = WHAT_NETWORK_ERROR;
							}

						} catch (Exception e) {
							msg.what = WHAT_NETWORK_ERROR;
						}
						return msg;
					}
				});

			}
		}
	}

	/**
	 * The flag is set and the progress dialog shown before the task starts; when the result
	 * arrives, the flag is cleared and the dialog closed, but only if the activity is not
	 * finishing.
	 */
	protected void execute(final TaskHandler task) {
		isRegistering = true;
		showProgressDialog(R.string.str_dialog_register_ing);
		currentTask = new AsyncTask() {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The callback is skipped if the activity is closing or the task was cancelled.
				if (task != null && !isFinishing() && !isCancelled()) {
					task.onPostExecute(result);
				}
				if (!isFinishing()) {
					isRegistering = false;
					closeProgressDialog();
				}

			}

			@Override
			protected Object doInBackground(Object... arg0) {
				return task != null ? task.doInBackground() : null;
			}
		};

		currentTask.execute();
	}

	/**
	 * Shows a cancelable progress dialog only if none is showing; cancelling it cancels
	 * currentTask with interruption.
	 */
	private void openDialog(int strDialogRegisterIng) {
		if (mRegisteringDialog == null || !mRegisteringDialog.isShowing()) {
			mRegisteringDialog = ProgressDialog.show(this,
					getString(R.string.str_dialog_reg_title),
					getString(R.string.str_dialog_reg_content), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							if (currentTask != null && !currentTask.isCancelled()) {
								currentTask.cancel(true);
							}
						}
					});
		}
	}

	/**
	 * Dismisses the dialog only while the activity is alive and the dialog is showing.
	 */
	private void closeDialog() {
		if (!isFinishing()) {
			if (mRegisteringDialog != null) {
				if (mRegisteringDialog.isShowing()) {
					mRegisteringDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 焦点监听器，当焦点转移到输入框时，对外部布局进行处理
	 * 
	 * **/
	class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus redraws the bars, because the field that gains focus resets all
			// of them anyway.
			if (hasFocus) {
				changeUI(v.getId());
			}
		}

	}

	/**
	 * Joins the bodies of all PDUs in one broadcast, so a message split into parts is read as one
	 * text; parts that cannot be parsed or are blank are skipped.
	 */
	private class SMSBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				String content = "";
				try {
					if (intent.getAction().equals(
							"android.provider.Telephony.SMS_RECEIVED")) {
						Bundle bundle = intent.getExtras();
						Object[] objs = (Object[]) bundle.get("pdus");
						StringBuffer sb = new StringBuffer();
						for (Object obj : objs) {
							byte[] bt = (byte[]) obj;
							SmsMessage sms = SmsMessage.createFromPdu(bt);
							if (sms == null) {
								continue;
							}
							String msg = sms.getDisplayMessageBody();
							if (StringUtils.isBlank(msg)) {
								continue;
							}
							sb.append(msg);
						}
						Logger2.logInfo("RegisterActivity", "sb length = " + sb.length());
						content = sb.toString();
						// If the joined text contains the fixed marker, characters 1 through 6 are
						// taken as a six-character code and posted only if isValidCode accepts
						// them; a text shorter than seven characters makes substring throw, and
						// the catch below drops it.
						if (!isBlank(content)
								&& content.contains("\u5357\u90fdAPP\u6ce8\u518c\u9a8c\u8bc1\u7801")) {
							String captcha = content.substring(1, 7);
							if (StringUtils.isValidCode(captcha)) {
								if (!isFinishing()) {
									Message msg = new Message();
									msg.what = WHAT_SET_CAPTCHA;
									msg.obj = captcha;
									mHandler.sendMessage(msg);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

		}
	}
}
