/*
 * Screen that binds or rebinds the user's mobile number. The user enters the number and taps send;
 * requestSmsCode posts it, keeps the returned smsToken and starts a 60-second countdown on the
 * send button, while SmsReceiver reads incoming messages and fills in the six-digit code.
 * submitChange then posts the number, the code, the smsToken and the saved login token. On success
 * it stores the number in the application, returns it to the caller with RESULT_CODE and finishes.
 * The timer thread and the receiver never touch views directly: they post messages to handler,
 * which runs fillVerifyCode and updateCountdown on the main thread.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario.bean.ActivateBean;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChgMobileActivity extends BaseActionBarActivity implements
        View.OnClickListener {
    private final String logTag = "ChgMobileActivity";

    @Override
    int getLayoutId() {
        return R.layout.activity_chg_mobile;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // super.onCreate runs the base setup, including initViews, before the receiver is
        // registered. Priority 1000 puts this receiver ahead of lower-priority receivers of the
        // same ordered broadcast. Any exception is only printed, which leaves the screen open
        // without SMS auto-fill.
        try {
            super.onCreate(paramBundle);
            final IntentFilter smsIntentFilter = new IntentFilter(
                    "android.provider.Telephony.SMS_RECEIVED");
            smsIntentFilter.setPriority(1000);
            smsReceiver = new ChgMobileActivity.SmsReceiver();
            registerReceiver(smsReceiver, smsIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        try {
            super.initViews();
            leftGapBar = (ImageView) findViewById(R.id.activity_chg_iv_gapbar1);
            rightGapBar = (ImageView) findViewById(R.id.activity_chg_iv_gapbar2);
            accountInput = (EditText) findViewById(R.id.et_activity_chg_mobile_or_email);
            codeInput = (EditText) findViewById(R.id.et_activity_chg_mobile_activate);
            TextView tips = (TextView) findViewById(R.id.tv_activity_reg_title);
            // Focus changes move the red underline to the focused field; see updateFocusBar.
            accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateFocusBar(accountInput.getId());
                    }
                }
            });
            codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateFocusBar(codeInput.getId());
                    }
                }
            });
            final RelativeLayout accountClearButton = (RelativeLayout) findViewById(R.id.rl_activity_chg_mobile_mobile_or_email_clear);
            final RelativeLayout codeClearButton = (RelativeLayout) findViewById(R.id.rl_activity_chg_mobile_activate_clear);
            finishButton = (Button) findViewById(R.id.btn_activity_chg_mobile_finish);
            EditTextUtils.bindClearButton(accountClearButton, accountInput);
            EditTextUtils.bindClearButton(codeClearButton, codeInput);
            EditTextUtils.bindEnableWhenFilled(finishButton, accountInput, codeInput);

            sendButton = (TextView) findViewById(R.id.tv_activity_chg_mobile_send);

            // Enables finish only for exactly six characters: "12345" keeps it disabled, "123456"
            // enables it, and a seventh character disables it again. It runs on every change,
            // including text set by code.
            codeInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start,
                                          int before, int count) {
                    if ((text != null) && (text.length() == 6)) {
                        setSubmitEnabled(true);
                    } else {
                        setSubmitEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Setting empty text fires the watcher with length 0, so the finish button starts
            // disabled.
            codeInput.setText("");
            sendButton.setOnClickListener(this);
            finishButton.setOnClickListener(this);

            // A non-blank 11-character number on the account means one is already bound, so the
            // screen switches to the rebind titles and labels. Anything else, including null, is
            // treated as a first binding. isRebind only picks the success toast.
            mobile = getNanduApplication().getUserMobile();
            if (!isBlank(mobile) && mobile.length() == 11) {
                setLeftText(R.string.activity_chgpassword_actionbar_title2, "");
                tips.setText(R.string.activity_chg_mobile_info2);
                finishButton.setText(R.string.activity_chgmobile_change);
                isRebind = true;
            } else {
                setLeftText(R.string.activity_chgpassword_actionbar_title, "");
                tips.setText(R.string.activity_chg_mobile_info);
                finishButton.setText(R.string.activity_chgmobile_finish);
                isRebind = false;
            }
            setActionbarLeftDrawable(R.drawable.ico50_arrow);//返回键
            setTitleText(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created on the main thread together with the activity, so each message sent from the timer
     * thread or the receiver is handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SMS_CODE:
                    fillVerifyCode((String) msg.obj);
                    break;
                case MSG_COUNTDOWN:
                    updateCountdown(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    private EditText accountInput;
    private EditText codeInput;
    private TextView sendButton;
    private Button finishButton;
    private ImageView leftGapBar;
    private ImageView rightGapBar;
    private String smsToken = "";
    private static final int MSG_SMS_CODE = 123;
    /**
     * Equals 1423, which keeps it distinct from MSG_SMS_CODE so the switch in handler can tell the
     * two apart.
     */
    private static final int MSG_COUNTDOWN = MSG_SMS_CODE + 1300;
    /**
     * Result code the caller receives, together with the new mobile in the intent extra.
     */
    private static final int RESULT_CODE = 6;
    private String mobile = null;
    /**
     * countdown holds the seconds left; it is written both by the timer thread and by
     * stopCountdown on the main thread.
     */
    Timer countdownTimer = null;
    int countdown = 60;
    private SmsReceiver smsReceiver = null;

    private void submitChange() {
        try {
            mobile = accountInput.getText().toString();
            String verifyCode = codeInput.getText().toString();
            // Checks run in order: account format, emptiness, then that an smsToken exists, which
            // is set only after a successful requestSmsCode. A missing token also resets the
            // countdown and clears the code field.
            if (!StringUtils.isMobileOrEmail(mobile)) {
                showCenterToast(R.string.str_wrong_mobile_or_email);
            } else if (StringUtils.isEmpty(mobile)) {
                showToast(R.string.str_login_nickname_null);
            } else if (StringUtils.isEmpty(smsToken)) {
                showCenterToast(R.string.str_sms_error);
                stopCountdown();
            } else {
                this.verifyCode = verifyCode;
                clearInputFocus();
                RequestParams localRequestParams = new RequestParams();
                localRequestParams.add("mobile", mobile);
                localRequestParams.add("txt", verifyCode);
                localRequestParams.add("smstoken", smsToken);
                // The login token goes along with the request; an empty string is sent when the
                // application object is unavailable.
                if (getNanduApplication() != null) {
                    localRequestParams.put("token",
                            getNanduApplication().getSavedToken());
                } else {
                    localRequestParams.put("token", "");
                }

                Logger2.logInfo(logTag, "mobile:" + mobile);
                NanduClient.post("https://api.newsapp.example/api/home/verifymobilesms",
                        localRequestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] bytes) {
                                // Decoded with the platform default charset, whereas
                                // requestSmsCode decodes its response as UTF-8.
                                String content = new String(bytes);
                                try {
                                    JSONObject os = new JSONObject(
                                            content);
                                    int codeint = os.optInt("code");
                                    // Code 0 means success; any other code shows the server's
                                    // message field. A response that is not JSON is only printed,
                                    // with no toast.
                                    if (codeint == 0) {
                                        if (isRebind == false) {
                                            showToast(R.string.str_verifypwdsms_success2);//绑定
                                        } else {
                                            showToast(R.string.str_verifypwdsms_success3);//换绑
                                        }

                                        // mobile is read when the response arrives; it still holds
                                        // the account text taken at submit time unless the send
                                        // button has been tapped since.
                                        getNanduApplication().setUserMobile(mobile);
                                        Intent intent = new Intent();
                                        intent.putExtra("mobile", mobile);
                                        // The number is saved on the application before finishing,
                                        // so other screens can read it without waiting for the
                                        // result.
                                        setResult(RESULT_CODE, intent);
                                        finish();
                                    } else {

                                        String reason = os.optString("message");
                                        if (reason != null) {
                                            showToast(reason);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int arg0, Header[] arg1,
                                                  byte[] arg2, Throwable arg3) {
                                // On a network failure the screen stays open and only a toast is
                                // shown, and even that is skipped once the activity is finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                showCenterToast(R.string.network_error);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the timer and posts a zero count, which updateCountdown turns into an enabled send
     * button; clearing the code field disables finish through the watcher.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        Message localMessage = new Message();
        countdown = 0;
        localMessage.what = MSG_COUNTDOWN;
        localMessage.arg1 = countdown;
        codeInput.setText("");
        handler.sendMessage(localMessage);
    }

    private void setSubmitEnabled(boolean paramBoolean) {
        if (paramBoolean) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    private boolean isRebind = false;

    private void clearInputFocus() {
        hideKeyboard(accountInput);
        hideKeyboard(codeInput);
    }

    /**
     * This screen only ever sends smstype "mobile". The send button shows its sending label and
     * stays disabled until the response arrives. Success starts the countdown. A rejection
     * re-enables the button without an extra toast. An unparsable body re-enables it with a
     * generic failure toast. A network failure re-enables it with a network error toast.
     */
    private void requestSmsCode(String accountInputContentMobile, String type) {
        if (!StringUtils.isMobileOrEmail(accountInputContentMobile)) {
            showToast(
                    R.string.str_wrong_mobile_or_email);
        } else {
            RequestParams localRequestParams = new RequestParams();
            localRequestParams.put("mobile", accountInputContentMobile);
            localRequestParams.put("smstype", type);
            clearInputFocus();
            sendButton.setText(R.string.str_sending_sms);
            sendButton.setEnabled(false);
            NanduClient.post("https://api.newsapp.example/api/home/sms",
                    localRequestParams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                            if (isFinishing()) {
                                return;
                            }
                            resetSendButton(false);
                            showCenterToast(R.string.network_error);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] arg1, byte[] byteData) {
                            if (isFinishing()) {
                                return;
                            }
                            String responseMessage = "";
                            // If decoding fails, the body stays empty and getBean receives an
                            // empty string.
                            try {
                                responseMessage = new String(
                                        byteData, "UTF-8");
                            } catch (Exception localException) {

                            }
                            Logger2.logInfo("RegisterActivity",
                                    "Constants.API_SMS content = "
                                            + responseMessage);
                            ActivateBean localActivateBean = ActivateBean
                                    .getBean(responseMessage);

                            if (localActivateBean != null) {
                                if (localActivateBean.success) {
                                    // The returned token is kept in smsToken for submitChange and
                                    // is also stored in preferences under activateTokenKey.
                                    startCountdown();
                                    PreferenceUtils.putString(
                                            getApplicationContext(), AppConstants.activateTokenKey, localActivateBean.token);
                                    smsToken = localActivateBean.token;
                                    PreferenceUtils.putString(
                                            getApplicationContext(), AppConstants.activateTokenKey,
                                            smsToken);
                                } else {
                                    resetSendButton(false);
                                }
                                // The server message is shown for both accepted and rejected
                                // requests.
                                showCenterToast(localActivateBean.message);
                            } else {
                                resetSendButton(true);
                            }
                        }
                    });
            sendButton.setEnabled(false);
        }
    }

    /**
     * When show is true, a generic sending-failure toast is added before the send label is
     * restored.
     */
    private void resetSendButton(boolean show) {
        if (show) {
            showCenterToast(R.string.str_sending_sms_failure);
        }
        sendButton.setText(R.string.activity_activate_send);
        sendButton.setEnabled(true);
    }

    /**
     * Cancelling any earlier timer first keeps two tasks from decrementing the same counter. The
     * first tick comes after one second and then one every second: 60 becomes 59 and 59 is posted,
     * and so on down to 0, when the task cancels itself and updateCountdown re-enables the button.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdown = 60;
        sendButton.setText(getString(
                R.string.activity_activate_send_intervel, countdown));
        sendButton.setEnabled(false);
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the new value reaches the views only through
                // handler.
                countdown--;
                Message localMessage = new Message();
                localMessage.what = MSG_COUNTDOWN;
                localMessage.arg1 = countdown;
                handler.sendMessage(localMessage);
                if (countdown == 0) {
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing queued messages keeps a late tick or SMS code from touching views after the
        // activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * Joins the bodies of every PDU in the broadcast, so a code split across a multi-part SMS is
     * seen whole. The text is accepted only if it contains a fixed marker phrase.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (isFinishing()) {
                return;
            }
            try {
                if (paramIntent.getAction().equals(
                        "android.provider.Telephony.SMS_RECEIVED")) {
                    // pdus is the raw SMS payload array carried by SMS_RECEIVED.
                    Object[] objArrayOfObject = (Object[]) (Object[]) paramIntent
                            .getExtras().get("pdus");
                    StringBuffer stringBuffer = new StringBuffer();
                    for (Object obj : objArrayOfObject) {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) obj);
                        if (smsMessage != null) {
                            String str1 = smsMessage.getDisplayMessageBody();
                            if (!StringUtils.isEmpty(str1)) {
                                stringBuffer.append(str1);
                            }
                        }
                    }
                    Logger2.logInfo("RegisterActivity", "sb = " + stringBuffer.toString());
                    String str2 = stringBuffer.toString();
                    if (isBlank(str2) || !str2.contains("南方都市报注册验证码")) {
                        return;
                    }
                    // The code is taken from character positions 1 through 6 of the joined body,
                    // six characters in all. A body shorter than 7 characters makes substring
                    // throw, and the empty catch below drops that message. Non-numeric results are
                    // also ignored.
                    String smsCode = str2.substring(1, 7);
                    if (StringUtils.isNumeric(smsCode) && !isFinishing()) {
                        Message msg = new Message();
                        msg.what = MSG_SMS_CODE;
                        msg.obj = smsCode;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void fillVerifyCode(String paramString) {
        if (isFinishing()) {
            return;
        }
        // Setting the text fires the code watcher, so a six-character code enables finish straight
        // away.
        codeInput.setText(paramString);
    }

    private void updateCountdown(int paramInt) {
        if (isFinishing()) {
            return;
        }
        // 0 means the countdown is over, so the send label is restored and the button enabled. Any
        // other value shows the remaining seconds, for example 42, through the interval format
        // string.
        if (paramInt == 0) {
            sendButton.setText(getString(R.string.activity_activate_send));
            sendButton.setEnabled(true);
        } else {
            sendButton.setText(getString(
                    R.string.activity_activate_send_intervel, paramInt));
        }
    }

    String verifyCode;

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.tv_activity_chg_mobile_send:
                // mobile is overwritten with the current account text; submitChange reads that
                // field again before sending.
                mobile = accountInput.getText().toString();
                requestSmsCode(mobile, "mobile");
                break;
            case R.id.btn_activity_chg_mobile_finish:
                submitChange();
                break;
            default:
                break;
        }
    }

    /**
     * The focused field gets the red bar. The right bar is hidden while the account field has
     * focus and shown while the code field has focus; the left bar stays visible throughout.
     */
    private void updateFocusBar(int paramInt) {
        if (paramInt == accountInput.getId()) {
            leftGapBar
                    .setImageResource(R.color.tv_color_red);
            rightGapBar
                    .setImageResource(R.color.gap_bar_color);
            rightGapBar.setVisibility(View.INVISIBLE);
        } else if (paramInt == codeInput.getId()) {
            rightGapBar
                    .setImageResource(R.color.tv_color_red);
            leftGapBar
                    .setImageResource(R.color.gap_bar_color);
            rightGapBar.setVisibility(View.VISIBLE);
        }
    }
}
