/*
 * Drives a registration screen that requests an SMS code, fills it in automatically from an
 * incoming SMS, and then verifies the code and registers the user in the background. A send tap
 * validates the contact field and posts to the SMS endpoint, and a successful reply stores a token
 * and starts a 60-second resend countdown on a Timer. Submitting validates the fields, runs the
 * verify and register calls through runWithCallback off the main thread, and maps each outcome to
 * a Message for the UI-thread callback. The timer thread and the SMS receiver pass data to the
 * main thread only through messageHandler. Focus changes move a red highlight across five gap
 * bars.
 */
package com.tallario._activity;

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
import android.support.v4.util.ArrayMap;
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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.ActivateBean;
import com.tallario.bean.ExamineBean;
import com.tallario.bean.RegisterBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.HttpUtils;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.NetworkInfo2;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;

public class RegisterActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Exact length of the activation code; the activation watcher enables the username and
     * password fields only when the text has exactly this many characters.
     */
    private static final int CODE_LENGTH = 6;
    /**
     * These two codes are posted to messageHandler, from the SMS receiver and from the timer
     * thread.
     */
    private static final int MSG_SMS_CODE = 123;
    private static final int MSG_COUNTDOWN = 1423;
    /**
     * These four result codes never pass through messageHandler; produce stores one in the Message
     * it returns, and consume switches on it.
     */
    private static final int MSG_NETWORK_ERROR = 1123;
    private static final int MSG_VERIFY_ERROR = 1124;
    private static final int MSG_REGISTER_FAILURE = 1125;
    private static final int MSG_REGISTER_SUCCESS = 1126;

    private final String logTag = "RegisterActivity";

    private EditText mobileOrEmailInput;
    private EditText activateInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private RelativeLayout mobileOrEmailClearLayout;
    private RelativeLayout activateClearLayout;
    private RelativeLayout usernameClearLayout;
    private RelativeLayout passwordClearLayout;
    private RelativeLayout passwordAgainClearLayout;
    private Button finishButton;
    private TextView sendCodeText;
    private TextView titleText;
    private List<ImageView> gapBars;

    /**
     * Replaced on each successful SMS request; countdownSeconds is decremented on the timer thread
     * and reported to the UI through messageHandler.
     */
    Timer countdownTimer = null;
    int countdownSeconds = 60;
    /**
     * SMS token returned by the send request and persisted in preferences; while it is empty,
     * submitRegistration refuses to submit.
     */
    private String token = "";
    /**
     * Maps an SMS token to the token returned by verification, so a retry with the same SMS token
     * skips the verify call and reuses the verified token.
     */
    private Map<String,String> verifiedTokens = new ArrayMap<String,String>() ;
    ProgressDialog progressDialog = null;
    AsyncTask asyncTask = null;
    /**
     * Set when runWithCallback starts and cleared in onPostExecute; while it is true,
     * submitRegistration returns at once, so the done key and the finish button cannot start a
     * second request.
     */
    private boolean submitting = false;
    private RegisterActivity.SmsReceiver smsReceiver = null;

    @Override
	int getLayoutId() {
		return R.layout.activity_register;
	}

    /**
     * Runs on the main thread through MSG_SMS_CODE; setting the text also fires the activation
     * watcher before the fields are enabled explicitly.
     */
    private void fillActivateCode(String code) {
        if (!isFinishing()) {
            activateInput.setText(code);
            setFieldsEnabled(true);
        }
    }

    /**
     * Zero restores the label and re-enables the button; any other value only shows the remaining
     * seconds and leaves the button disabled by startCountdown, e.g. 59 shows the interval text
     * with 59.
     */
    private void updateSendButton(int secs) {
        if (!isFinishing()) {
            if (secs == 0) {
                sendCodeText.setText(getString(R.string.activity_activate_send));
                sendCodeText.setEnabled(true);
            } else {
                sendCodeText.setText(getString(R.string.activity_activate_send_intervel, secs));
            }
        }
    }

    private void ensureNotFinishing() {
        if(isFinishing()){
            return;
        }
    }

    @Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        // Listens for incoming SMS so the code can be filled in automatically; priority 1000
        // places this receiver early among ordered receivers.
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(1000);
        smsReceiver = new SmsReceiver();
        this.registerReceiver(smsReceiver, intentFilter);
		setRightText(R.string.activity_register_actionbar_title);
        // Restores the token saved by an earlier successful send, so a code requested before the
        // activity was recreated can still be submitted.
        token = PreferenceUtils.getString(getApplicationContext(), AppConstants.activateTokenKey);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitleText(-1);
	}

    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            this.unregisterReceiver(smsReceiver);
        }
        // Pending messages are cleared, the timer is cancelled, and messages are cleared again, so
        // a countdown message posted just before cancellation is dropped as well.
        messageHandler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created during field initialization on the main thread, so messages from the receiver and
     * the timer thread run on the UI thread; codes other than the two handled here are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SMS_CODE:
                    String code = (String) msg.obj;
                    fillActivateCode(code);
                    break;
                case MSG_COUNTDOWN:
                    updateSendButton(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
	protected void initViews() {
		super.initViews();
        initGapBars();
		mobileOrEmailInput = (EditText) findViewById(R.id.et_activity_register_mobile_or_email);
		activateInput = (EditText) findViewById(R.id.et_activity_register_activate);
		usernameInput = (EditText) findViewById(R.id.et_activity_register_username);
		passwordInput = (EditText) findViewById(R.id.et_activity_register_password);
		passwordAgainInput = (EditText) findViewById(R.id.et_activity_register_password_again);

        // Each field gets its own FocusListener; gaining focus moves the red highlight to that
        // field's gap bar.
        this.mobileOrEmailInput.setOnFocusChangeListener(new FocusListener());
        this.activateInput.setOnFocusChangeListener(new FocusListener());
        this.usernameInput.setOnFocusChangeListener(new FocusListener());
        this.passwordInput.setOnFocusChangeListener(new FocusListener());
        this.passwordAgainInput.setOnFocusChangeListener(new FocusListener());

        // activateInput is left out here because its separate watcher below also gates the
        // username and password fields.
        this.mobileOrEmailInput.addTextChangedListener(new InputFormatWatcher(this.mobileOrEmailInput));
        this.usernameInput.addTextChangedListener(new InputFormatWatcher(this.usernameInput));
        this.passwordInput.addTextChangedListener(new InputFormatWatcher(this.passwordInput));
        this.passwordAgainInput.addTextChangedListener(new InputFormatWatcher(this.passwordAgainInput));

		finishButton = (Button) findViewById(R.id.btn_activity_register_finish);
		mobileOrEmailClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reg_mobile_or_email_clear);
		activateClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reg_activate_clear);
		usernameClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reg_name_clear);
		passwordClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reg_password_clear);
		passwordAgainClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_reg_password_again_clear);

		EditTextUtils.bindClearButton(mobileOrEmailClearLayout, mobileOrEmailInput);
		EditTextUtils.bindClearButton(activateClearLayout, activateInput);
		EditTextUtils.bindClearButton(usernameClearLayout, usernameInput);
		EditTextUtils.bindClearButton(passwordClearLayout, passwordInput);
		EditTextUtils.bindClearButton(passwordAgainClearLayout, passwordAgainInput);

		EditTextUtils.bindEnableWhenFilled(finishButton, mobileOrEmailInput, activateInput, usernameInput, passwordInput, passwordAgainInput);

		sendCodeText = (TextView) findViewById(R.id.tv_activity_register_send);
		titleText = (TextView) findViewById(R.id.tv_activity_reg_title);

		// Formats the input, then checks its length: exactly six characters enables username and
		// password, while five or seven disables them again.
		activateInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

                StringUtils.formatInput(activateInput, s, start);
                if (s != null && s.length() == CODE_LENGTH) {
					setFieldsEnabled(true);
				} else {
					setFieldsEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

        // Clearing the field after the watcher is attached fires it with empty text, so username
        // and password start disabled until a six-character code is present.
        activateInput.setText("");
		sendCodeText.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The done action on the last field submits directly; returning true consumes it, and
		// other actions fall through.
		passwordAgainInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitRegistration();
					return true;
				}
				return false;
			}
		});

	}

    /**
     * List order matches field order, from index 0 for mobile or email to index 4 for the repeated
     * password; the first bar starts red.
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

    class FocusListener implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View view, boolean b) {
            // Only gaining focus acts; losing focus leaves the bars as they are until another
            // field gains focus.
            if (b) {
                highlightGapBar(view.getId());
            }
        }
    }

    /**
     * Resets every bar, then paints the bar of the focused field; the fifth bar is visible only
     * while the confirmation field has focus, e.g. focusing the password paints index 3 and hides
     * index 4. An unknown id leaves all bars reset.
     */
    private void highlightGapBar(int id) {
        resetGapBars();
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

    private void resetGapBars() {
        for (ImageView bar : gapBars) {
            bar.setImageResource(R.color.gap_bar_color);
        }
    }


    /**
     * Only the username and password fields are toggled.
     */
    private void setFieldsEnabled(boolean enabled) {
		usernameInput.setEnabled(enabled);
		passwordInput.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_activity_register_send:
			sendSmsCode();
			break;

		case R.id.btn_activity_register_finish:
			submitRegistration();
			break;

		default:
			break;
		}
	}

    private void hideInputKeyboards() {
        this.hideKeyboard(mobileOrEmailInput);
        this.hideKeyboard(activateInput);
        this.hideKeyboard(usernameInput);
        this.hideKeyboard(passwordInput);
    }

    //发送短信验证码
    private void sendSmsCode() {
		// Checks the contact format first, then connectivity, and only then sends the request.
		String mobile = mobileOrEmailInput.getText().toString();

		if (!StringUtils.isMobileOrEmail(mobile)) {
			showToast(R.string.str_wrong_mobile_or_email);
			return;
		}

        if (!NetworkInfo2.isConnected(getNanduApplication())) {
            Toast.makeText(getNanduApplication(), R.string.nd_network_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

		/*** 正在发送短信验证码至该手机 ***/
		RequestParams params = new RequestParams();
		// The value is sent under the key mobile, whether it passed the check as a phone number or
		// as an email.
		params.put("mobile", mobile);
        params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

        hideInputKeyboards();

        // The button is disabled before posting and stays so until showSendFailure restores it or
        // the countdown reaches zero.
        sendCodeText.setText(R.string.str_sending_sms);
        sendCodeText.setEnabled(false);
        final String API_SMS = "https://app.daily.example/api/home/sms";
        // The library delivers these callbacks on the main looper that created the handler, so
        // views can be updated directly.
        NanduClient.post(API_SMS, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data ) {
                if (!isFinishing()) {
                    String str = "";
                    try {
                        // If decoding fails, str stays empty and goes to getBean; a null bean then
                        // triggers the send-failure toast.
                        str = new String(data, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger2.logInfo(logTag, "Constants.API_SMS content length = " + str.length());
                    final ActivateBean bean = ActivateBean.getBean(str);
                    if (bean != null) {
                        // On success, the countdown starts and the token is kept both in the field
                        // and in preferences for submitRegistration; on a refusal, only the button
                        // is restored, since bean.message is shown below either way.
                        if (bean.success) {
                            startCountdown();
                            PreferenceUtils.putString(getApplicationContext(), AppConstants.activateTokenKey, bean.token);
                            token = bean.token;
                            PreferenceUtils.putString(getApplicationContext(), AppConstants.activateTokenKey, token);
                        } else {
                            showSendFailure(false);
                        }
                        showCenterToast(bean.message);
                    } else {
                        showSendFailure(true);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport failure restores the button and shows the network error toast.
                if (!isFinishing()) {
                    showSendFailure(false);
                    showCenterToast(R.string.network_error);
                }
            }
        });

        sendCodeText.setEnabled(false);
	}

    /**
     * Callers pass true only when the response could not be parsed, since the other paths show
     * their own message.
     */
    private void showSendFailure(boolean showToast) {
        if (showToast) {
            showCenterToast(R.string.str_sending_sms_failure);
        }
        sendCodeText.setText(R.string.activity_activate_send);
        sendCodeText.setEnabled(true);
    }

    //开始倒计时
    private void startCountdown() {
        // Cancelling the previous timer first keeps two timers from decrementing the shared
        // counter.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new Timer();
        countdownSeconds = 60;
        sendCodeText.setText(getString(R.string.activity_activate_send_intervel,countdownSeconds));
        sendCodeText.setEnabled(false);

        // The first tick comes after 1000 ms and then every 1000 ms: from 60, the first message
        // carries 59 and the sixtieth carries 0, which re-enables the button and cancels the task.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                Message message = new Message();
                message.what = MSG_COUNTDOWN;
                message.arg1 = countdownSeconds;
                messageHandler.sendMessage(message);
                if (countdownSeconds == 0) {
                    this.cancel();
                }
            }
        },1000,1000);
    }

    /**
     * Sends zero through the handler, so the button is re-enabled on the main thread; clearing the
     * code disables username and password through the activation watcher.
     */
    private void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        Message message = new Message();
        countdownSeconds = 0;
        message.what = MSG_COUNTDOWN;
        message.arg1 = countdownSeconds;
        this.activateInput.setText("");
        messageHandler.sendMessage(message);
    }

    //提交注册
    private void submitRegistration() {
        if (submitting) {
			return;
		}
        String nickname = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String repeat = passwordAgainInput.getText().toString();
        String mobile = mobileOrEmailInput.getText().toString();
        final String activation = activateInput.getText().toString();

        // Checks run in order and stop at the first failure: contact format, name validity, empty
        // name, empty password, password under six characters, confirmation mismatch, then a
        // missing SMS token.
        if (!StringUtils.isMobileOrEmail(mobile)) {
            showCenterToast(R.string.str_wrong_mobile_or_email);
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
        if(password.length() < 6){
            showToast(R.string.str_login_password_toshort);
            return;
        }
        if(!repeat.equals(password)){
            showToast(R.string.str_login_password_not_uniformity);
            return;
        }

        // No token means no code was requested in a way the app recorded, so the countdown and
        // code are reset to let the user request one.
        if (StringUtils.isEmpty(token)) {
            showCenterToast(R.string.str_sms_error);
            resetCountdown();
            return;
        }

        hideInputKeyboards();


        // The verification request sends the contact, the SMS token and the typed code as txt.
        final Map<String, String> examineParms = new ArrayMap<String,String>();
        examineParms.put("mobile",mobile);
        examineParms.put("token",token);
        examineParms.put("txt", activation);

        final Map<String, String> registParms = new ArrayMap<String,String>();

        // The nickname is URL-encoded as UTF-8 before being stored; if encoding throws, the raw
        // nickname is kept.
        try {
            nickname = URLEncoder.encode(nickname, "utf-8");
        } catch (Exception e) {}
        registParms.put("username",nickname);
        registParms.put("passwd",password);
        registParms.put("mobile",mobile);
        registParms.put("deviceid",DeviceIdProvider.getDeviceId(getApplicationContext()));

        // produce runs on a worker thread and consume on the UI thread with produce's result.
        runWithCallback(new TaskCallback() {
            @Override
            public void consume(Object result) {
                // Results are ignored when the activity is finishing or the result is not a
                // Message; any exception while handling is swallowed.
                if (!isFinishing()) {
                    if (result != null) {
                        try {
                            if (result instanceof Message) {
                                Message msg = (Message) result;
                                switch (msg.what) {
                                    case MSG_NETWORK_ERROR:
                                        showToast(R.string.network_error);
                                        break;
                                    case MSG_VERIFY_ERROR:
                                        String str = (String) msg.obj;
                                        showToastWithDefault(str, R.string.verifiessms_error);
                                        break;
                                    case MSG_REGISTER_FAILURE:
                                        String fail = (String) msg.obj;
                                        showToastWithDefault(fail, R.string.str_reg_failure);
                                        break;
                                    // Saves the token, uid and profile to the application object,
                                    // broadcasts the login, returns result code 1000 with a state
                                    // extra of 1, and closes.
                                    case MSG_REGISTER_SUCCESS:
                                        RegisterBean bean = (RegisterBean) msg.obj;
                                        getNanduApplication().saveUserTokenAndUid(bean.token,bean.uid);
                                        getNanduApplication().saveUserInfo(bean.username,bean.mobile,bean.avatar);
                                        sendLoginSuccessBroadCast();
                                        Intent intent = new Intent();
                                        intent.putExtra("state",1);
                                        setResult(1000,intent);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {}
                    }
                }
            }

            @Override
            public Object produce() {
                // Used only as a result container; its what field selects the branch in consume.
                Message message = new Message();
                try {
                    String str = "";
                    ExamineBean examineBean = null;
                    String apiExamine = "https://app.daily.example/api/home/verifiessms";
                    // A non-blank entry means this SMS token was verified earlier, so the verify
                    // call is skipped.
                    String oldToken = verifiedTokens.get(examineParms.get("token"));
                    if (isBlank(oldToken)) {
                        String network_error = getString(R.string.network_error);
                        str = HttpUtils.post(apiExamine, examineParms);
                        Logger2.logInfo(logTag,"response API_EXAMINE length = " + (str == null ? 0 : str.length()));
                        examineBean = ExamineBean.getBean(str);
                        // A null bean or a finishing activity is reported as a network error; a
                        // failed verification carries the server message instead.
                        if (examineBean==null || isFinishing()) {
                            message.what = MSG_NETWORK_ERROR;
                            return message;
                        }
                        if (!examineBean.success) {
                            message.obj = examineBean.message;
                            message.what = MSG_VERIFY_ERROR;
                            return message;
                        }
                        oldToken = examineBean.token;
                        // Caching happens only after successful verification, so a failed attempt
                        // is retried against the server next time.
                        verifiedTokens.put(examineParms.get("token"), oldToken);
                    }

                    // The register request carries the verified token, not the SMS token.
                    registParms.put("token",oldToken);

                    String responsepass = HttpUtils.post("https://app.daily.example/api/user/register", registParms);
                    Logger2.logInfo(logTag,"respone reg length = " + (responsepass == null ? 0 : responsepass.length()));

                    RegisterBean registMsg = RegisterBean.getBean(responsepass);
                    String fail = getString(R.string.str_reg_failure);
                    // A parsed reply becomes a failure with the server message or a success
                    // carrying the bean; an unparseable reply becomes a network error.
                    if (registMsg != null) {
                        if (!registMsg.success) {
                            String error = registMsg.message;
                            message.obj = registMsg.message;
                            message.what = MSG_REGISTER_FAILURE;
                        } else {
                            //注册成功，登录
                            if (registMsg.success) {
                                message.obj = registMsg;
                                message.what = MSG_REGISTER_SUCCESS;
                            }
                        }
                    } else {
                        message.what = MSG_NETWORK_ERROR;
                    }

                } catch (Exception e) {
                    // Any exception from the requests or the parsing becomes a network error.
                    message.what = MSG_NETWORK_ERROR;
                }
                return message;
            }
        });

    }

    //runs task asynchronously, when the task is completed, then consume method will be called in UI thread
    protected void runWithCallback(TaskCallback callback) {
        // submitting is set and the dialog shown before the task starts; onPostExecute calls
        // consume only if the activity is alive and the task was not cancelled, then clears
        // submitting and closes the dialog. A null callback yields a null result.
        submitting = true;
        showProgressDialog(R.string.str_dialog_register_ing);
        asyncTask = new AsyncTask(){
            @Override
            protected void onPostExecute(Object result){
                super.onPostExecute(result);
                if (callback != null) {
                    if (!isFinishing()) {
                        if (!isCancelled()) {
                            callback.consume(result);
                        }
                    }
                }
                if (!isFinishing()) {
                    submitting = false;
                    closeProgressDialog();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                if (callback != null) {
                    return callback.produce();
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    //显示注册信息进度框,耗时操作
    private void showRegisterProgress(int which) {
        // Creates a dialog only when none is showing; it is cancellable, and cancelling it
        // requests cancellation of asyncTask with interruption.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.str_dialog_reg_title),
                    getString(R.string.str_dialog_reg_content), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (asyncTask!=null && !asyncTask.isCancelled()) asyncTask.cancel(true);
                        }
                    });
        }
    }

    //隐藏注册信息进度框
    private void dismissRegisterProgress(){
        // Dismisses only while the activity is alive and the dialog is shown.
        if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Joins the display bodies of every PDU, skipping empty ones, so a message split into
            // parts is read as one text; any exception, such as missing extras, is swallowed.
            if (!isFinishing()) {
                try {
                    if (intent.getAction().equals(
                            "android.provider.Telephony.SMS_RECEIVED")) {
                        Bundle bundle = intent.getExtras();
                        Object[] pdu_Objs = (Object[]) bundle.get("pdus");
                        StringBuffer sb = new StringBuffer();
                        for (Object p : pdu_Objs) {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) p);
                            if (sms != null) {
                                String body = sms.getDisplayMessageBody();
                                if (!StringUtils.isEmpty(body)) {
                                    sb.append(body);
                                }
                            }
                        }
                        Logger2.logInfo(logTag,"sb length = " + sb.length());
                        String sms = sb.toString();
                        // Only messages containing the fixed registration marker phrase are
                        // examined further.
                        if (!isBlank(sms)
                                && sms.contains("示例日报注册验证码")) {

                            // the code is expected at characters 1..6 of the message
                            String code = sms.substring(1, 7);
                            // The extracted text is posted only if StringUtils accepts it as a
                            // code, e.g. a body starting with X123456 yields 123456; the handler
                            // then fills it in on the main thread.
                            if (StringUtils.isValidCode(code) && !isFinishing()) {
                                Message message = new Message();
                                message.what = MSG_SMS_CODE;
                                message.obj = code;
                                messageHandler.sendMessage(message);
                            }

                        }
                    }

                } catch (Exception e) {}
            }
        }

    }

    /**
     * Applies StringUtils.formatInput to its watched field on every change; the before and after
     * hooks do nothing.
     */
    private class InputFormatWatcher implements TextWatcher {
        private EditText input = null;
        public InputFormatWatcher(EditText editText) {
            this.input = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringUtils.formatInput(this.input, s, start);
            if (s != null && s.length() != CODE_LENGTH) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Contract used by runWithCallback: produce runs on a worker thread and must not touch views,
     * and consume receives its result on the UI thread.
     */
    public interface TaskCallback {
        Object produce();
        void consume(Object result);
    }
}
