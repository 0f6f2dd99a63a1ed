/*
 * Implements the first registration step, where the user enters a mobile number or email, requests
 * an SMS code and submits it. sendSmsCode posts the number and device id, stores the returned
 * token in preferences and in the token field, and starts a 60-second countdown. The countdown
 * runs on a Timer thread that posts to the main-thread handler. A runtime SMS receiver pulls the
 * code out of incoming messages and fills the code field through the same handler.
 * submitRegistration verifies the code in the background through runAsync, keeping the busy flag
 * set until the task finishes, then opens RegisterActivityB for a result. When RegisterActivityB
 * reports state 1, this screen forwards that result and finishes.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.HttpUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.NetworkInfo2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import cz.msebera.android.httpclient.Header;

/**
 * 第一注册步骤: 输入手机号和验证码
 */
public class RegisterActivityA extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Holds the mobile number or email; the finish button is enabled only when this text is
     * exactly 11 characters long.
     */
    private EditText mobileOrEmailEdit;
    private EditText activateEdit;
    private ImageView mobileClearIcon;
    private ImageView activateClearIcon;
    private Button finishButton;
    private TextView sendButton;// 发送验证码
    private TextView agreementLink;// 服务条款链接
    private TextView privacyLink;// 隐私权保护
    /**
     * Index 0 is the bar under the mobile field and index 1 the bar under the code field;
     * highlightGapBar depends on this order, which initGapBars sets.
     */
    private List<ImageView> gapBars;// 输入框下划线
    private CheckBox agreeCheckBox;// 同意协议复选框

    /**
     * Replaced on every startCountdown and cancelled in cancelCountdown and onDestroy.
     */
    Timer timer = null;
    /**
     * Decremented on the Timer thread; each new value is copied into a message, so the handler
     * never reads this field directly.
     */
    int countdownSeconds = 60;

    /**
     * Number of characters taken from an incoming SMS body as the verification code.
     */
    private static final int CODE_LENGTH = 6;

    /**
     * Token returned by the SMS request; it is restored from preferences in onCreate, and while it
     * is empty submitRegistration refuses to verify.
     */
    private String token = "";
    /**
     * Maps a send token to the verified token returned by the server, so resubmitting with the
     * same send token skips the verification request; it is written from the background task.
     */
    private Map<String, String> tokenCache = new ArrayMap<String, String>();

    ProgressDialog progressDialog = null;
    AsyncTask asyncTask = null;
    /**
     * Set in runAsync and cleared in onPostExecute; submitRegistration returns at once while it is
     * true, which blocks double submission.
     */
    private boolean busy = false;

    /**
     * MSG_SMS_CODE and MSG_COUNTDOWN travel through the handler; the other codes are returned from
     * runInBackground and read in onResult.
     */
    private static final int MSG_SMS_CODE = 123;
    private static final int MSG_COUNTDOWN = 1423;
    private static final int MSG_NETWORK_ERROR = 1123;
    private static final int MSG_VERIFY_FAILED = 1124;
    private static final int MSG_REGISTER_FAILED = 1125;
    private static final int MSG_REGISTER_OK = 1126;

    private RegisterActivityA.SmsReceiver smsReceiver = null;

    private final String logTag = "RegisterActivity";

    /**
     * Created during field initialisation on the main thread, so the Timer task and the SMS
     * receiver can hand UI updates to that thread through it.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    updateSendCountdown(msg.arg1);
                    break;

                case MSG_SMS_CODE:
                    setSmsCode((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    int getLayoutId() {
        return R.layout.activity_register_a;
    }

    /**
     * Skipped once the activity is finishing, because the SMS message may arrive after the user
     * has left.
     */
    private void setSmsCode(String code) {
        if (isFinishing()) {
            return;
        }

        activateEdit.setText(code);
    }

    /**
     * A value of 0 restores the send label and re-enables the button; any other value, for example
     * 59, is shown in the countdown string while the button stays disabled.
     */
    private void updateSendCountdown(int seconds) {
        if (isFinishing()) {
            return;
        }

        if (seconds == 0) {
            sendButton.setText(getString(R.string.activity_activate_send));
            sendButton.setEnabled(true);
        } else {
            sendButton.setText(getString(R.string.activity_activate_send_intervel, seconds));
        }
    }

    private void checkActivityState() {
        if (isFinishing()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for incoming SMS at priority 1000 for as long as the activity lives; onDestroy
        // unregisters the receiver.
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.setPriority(1000);
        smsReceiver = new RegisterActivityA.SmsReceiver();
        registerReceiver(smsReceiver, smsFilter);

        setRightText(R.string.activity_register_actionbar_title);
        // Restores a token saved by an earlier send, so a code requested before the screen was
        // recreated can still be submitted.
        token = PreferenceUtils.getString(getApplicationContext(), AppConstants.activateTokenKey);

        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setTitleText(-1);
    }

    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        // Drops pending countdown and SMS messages, so none of them reach views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Must run before the focus listeners are attached, because highlightGapBar indexes into
        // the list.
        initGapBars();

        mobileOrEmailEdit = (EditText) findViewById(R.id.et_activity_register_mobile_or_email);
        activateEdit = (EditText) findViewById(R.id.et_activity_register_activate);

        mobileOrEmailEdit.setOnFocusChangeListener(new RegisterActivityA.FocusChangeListener());
        activateEdit.setOnFocusChangeListener(new RegisterActivityA.FocusChangeListener());

        finishButton = (Button) findViewById(R.id.btn_activity_register_finish);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox2);

        mobileClearIcon = (ImageView) findViewById(R.id.rl_activity_reg_mobile_or_email_clear);
        activateClearIcon = (ImageView) findViewById(R.id.rl_activity_reg_activate_clear);

        // 绑定控件清空图标
        EditTextUtils.bindClearButton(mobileClearIcon, mobileOrEmailEdit);
        EditTextUtils.bindClearButton(activateClearIcon, activateEdit);

        //绑定完成按钮非空才能点击
        EditTextUtils.bindEnableWhenFilled(finishButton, mobileOrEmailEdit, activateEdit);

        sendButton = (TextView) findViewById(R.id.tv_activity_register_send);
        agreementLink = (TextView) findViewById(R.id.tv_activity_reg_title);
        agreementLink.setOnClickListener(this);
        privacyLink = (TextView) findViewById(R.id.tv_activity_hidden_title);
        privacyLink.setOnClickListener(this);

        activateEdit.addTextChangedListener(new RegisterActivityA.InputWatcher(activateEdit));
        mobileOrEmailEdit.addTextChangedListener(new RegisterActivityA.InputWatcher(mobileOrEmailEdit));

        // Clearing the field fires the watchers once, so the finish button starts out disabled.
        activateEdit.setText("");

        sendButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Gives the finish button the same half-transparent look that setFinishEnabled(false)
        // gives it.
        finishButton.getBackground().mutate().setAlpha(128);

        activateEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action submits just like the finish button; returning true
                // marks the action as consumed.
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submitRegistration();
                        handled = true;
                    default:
                        break;
                }
                return handled;
            }
        });

        // Re-checks the same rule as InputWatcher when the box is toggled, because ticking it
        // alone does not fire the text watchers; for example, 11 and 6 characters with the box
        // ticked enable the button.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 验证手机号，验证码和是否同意协议
                if( mobileOrEmailEdit.getText().length() == 11 && activateEdit.getText().length() == 6 && agreeCheckBox.isChecked()){
                    setFinishEnabled(true);
                }else {
                    setFinishEnabled(false);
                }
            }
        });
    }

    /**
     * Alpha 255 means enabled and 128 means disabled; mutate() keeps the alpha change from
     * reaching other views that share the same background drawable.
     */
    private void setFinishEnabled(boolean bl) {
        if(bl){
            finishButton.getBackground().mutate().setAlpha(255);
        }else{
            finishButton.getBackground().mutate().setAlpha(128);
        }

        finishButton.setEnabled(bl);
    }

    /**
     * Attached to both input fields; each text change re-runs the finish-button rule for the whole
     * form, not just for its own field.
     */
    private class InputWatcher implements TextWatcher {
        private EditText editText;

        public InputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int s, int i2, int i3) {
            // The input is passed through StringUtils.formatInput before the length rule is
            // applied.
            StringUtils.formatInput(editText, charSequence, s);

            // 验证手机号，验证码和是否同意协议
            if( mobileOrEmailEdit.getText().length() == 11 && activateEdit.getText().length() == 6 && agreeCheckBox.isChecked()){
                setFinishEnabled(true);
            }else {
                setFinishEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * The first bar starts highlighted because the mobile field is the first input.
     */
    private void initGapBars() {
        gapBars = new LinkedList<ImageView>();
        gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar1));
        gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar2));

        // highlight first text
        gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
    }

    // 横线颜色根据聚焦内容变换
    private void highlightGapBar(int viewId) {
        // Resets every bar first, so at most one bar is red at any time.
        resetGapBars();

        switch (viewId) {
            case R.id.et_activity_register_mobile_or_email:
                gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
                break;
            case R.id.et_activity_register_activate:
                gapBars.get(1).setBackgroundResource(R.drawable.line_zc_red);
                break;
        }
    }

    private void resetGapBars() {
        for (ImageView v : gapBars) {
            v.setBackgroundResource(R.drawable.line_zc);
        }
    }

    /**
     * Acts only when a field gains focus; losing focus needs no handling because the newly focused
     * field resets all bars.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                highlightGapBar(view.getId());
            }
        }
    }

    /**
     * Dispatches by view id: send, finish, terms link and privacy link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_register_send:
                sendSmsCode();
                break;

            case R.id.btn_activity_register_finish:
                submitRegistration();
                break;

            case R.id.tv_activity_reg_title:// 服务协议
                openWebPage("http://corp.newsapp.example/ndapp/xy");
                break;

            case R.id.tv_activity_hidden_title:// 隐私权保护
                openWebPage("http://corp.newsapp.example/ndapp/ys/");
                break;
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(intent);
    }

    private void hideInputs() {
        hideKeyboard(mobileOrEmailEdit);
        hideKeyboard(activateEdit);
    }

    /**
     * Checks connectivity and the input format first, showing a toast and returning without a
     * request if either fails. Otherwise it disables the send button with a sending label and
     * posts the mobile number and device id. Success starts the countdown and saves the token; any
     * failure restores the button.
     */
    private void sendSmsCode() {
        if (!NetworkInfo2.isConnected(getNanduApplication())) {
            Toast.makeText(getNanduApplication(), R.string.nd_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = mobileOrEmailEdit.getText().toString();
        if (!StringUtils.isMobileOrEmail(mobile)) {
            showToast(R.string.str_wrong_mobile_or_email);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

        hideInputs();
        sendButton.setText(R.string.str_sending_sms);
        sendButton.setEnabled(false);

        NanduClient.post("https://app.newsapp.example/api/home/sms", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The response may arrive after the activity is closing, so views are touched only
                // while it is not finishing.
                if (!isFinishing()) {
                    //发送失败
                    resetSendButton(false);
                    showCenterToast(R.string.network_error);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (!isFinishing()) {
                    String content = "";
                    try {
                        // A decode failure leaves the content empty, so ActivateBean.getBean then
                        // receives an empty string.
                        content = new String(bytes, "UTF-8");
                    } catch (Exception e) {
                        content = "";
                    }

                    Logger2.logInfo(logTag, "Constants.API_SMS content length = " + content.length());

                    ActivateBean activateBean = ActivateBean.getBean(content);
                    // A null bean means the response could not be parsed, so resetSendButton(true)
                    // shows the generic failure toast. When the server declines, false is passed
                    // because the server's own message is shown instead.
                    if (activateBean != null) {
                        if (activateBean.success) {
                            startCountdown();

                            //保存token
                            PreferenceUtils.putString(getApplicationContext(), AppConstants.activateTokenKey, activateBean.token);
                            token = activateBean.token;
                            PreferenceUtils.putString(getApplicationContext(), AppConstants.activateTokenKey, token);
                        } else {
                            resetSendButton(false);
                        }
                        // The server's message is shown whether the send succeeded or was
                        // declined.
                        showCenterToast(activateBean.message);
                    } else {
                        //发送失败，解析失败
                        resetSendButton(true);
                    }
                }
            }
        });
        // Keeps the button disabled until one of the callbacks above restores it or starts the
        // countdown.
        sendButton.setEnabled(false);

    }

    /**
     * Puts back the original send label and re-enables the button; showInfo adds a failure toast.
     */
    private void resetSendButton(boolean showInfo) {
        if (showInfo) {
            showCenterToast(R.string.str_sending_sms_failure);
        }

        sendButton.setText(R.string.activity_activate_send);
        sendButton.setEnabled(true);
    }

    /**
     * Cancels any earlier timer so two tasks never decrement the same counter. The first tick
     * fires after one second and then every second: starting from 60, tick 1 sends 59 and tick 60
     * sends 0. That last value re-enables the button in updateSendCountdown, and the task then
     * cancels itself.
     */
    private void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        countdownSeconds = 60;

        sendButton.setText(getString(R.string.activity_activate_send_intervel, countdownSeconds));
        sendButton.setEnabled(false);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it posts the value to the handler instead of
                // touching the button directly.
                countdownSeconds--;

                Message message = new Message();
                message.what = MSG_COUNTDOWN;
                message.arg1 = countdownSeconds;
                handler.sendMessage(message);

                if (countdownSeconds == 0) {
                    this.cancel();
                }
            }
        }, 1000, 1000);

    }

    /**
     * Sends 0 through the handler so the send button is restored at once, and clears any code
     * already entered.
     */
    private void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
        }

        Message message = new Message();
        countdownSeconds = 0;
        message.what = MSG_COUNTDOWN;
        message.arg1 = countdownSeconds;
        //清空短信验证码框内容
        activateEdit.setText("");

        handler.sendMessage(message);
    }

    /**
     * Validates the input format and requires a token from an earlier send. Without a token the
     * countdown is cancelled and the code cleared, so the user must request a new code. Otherwise
     * it verifies the code in the background and moves on to RegisterActivityB.
     */
    private void submitRegistration() {
        if (busy) {
            return;
        }

        final String mobileOrEmail = mobileOrEmailEdit.getText().toString();
        String activate = activateEdit.getText().toString();

        if (!StringUtils.isMobileOrEmail(mobileOrEmail)) {
            showCenterToast(R.string.str_wrong_mobile_or_email);
            return;
        }

        if (StringUtils.isEmpty(token)) {
            showCenterToast(R.string.str_sms_error);
            cancelCountdown();
            return;
        }

        hideInputs();

        // Verification request body: the mobile number, the send token and the code the user
        // typed.
        final Map<String, String> params = new ArrayMap<String, String>();
        //手机号
        params.put("mobile", mobileOrEmail);
        //验证的token
        params.put("token", token);
        //用户输入的验证码
        params.put("txt", activate);

        // A second map keyed by mobile and device id; the verified token is added to it in
        // runInBackground.
        final Map<String, String> params2 = new ArrayMap<String, String>();
        //手机号
        params2.put("mobile", mobileOrEmail);
        //设备唯一标识,注意此处的key值
        params2.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

        //显示loading加载框，后台任务，后台验证验证码是否成功
        runAsync(new TaskCallback() {
            // Runs on the main thread with the Message returned by runInBackground. Error codes
            // become toasts, and msg.obj carries the server text, with a string resource as the
            // fallback. Any exception in here is swallowed.
            @Override
            public void onResult(Object obj) {
                if (isFinishing() || obj == null) {
                    return;
                }

                try {
                    if (obj instanceof Message) {
                        final Message msg = (Message) obj;
                        switch (msg.what) {
                            case MSG_NETWORK_ERROR:
                                showToast(R.string.network_error);
                                break;

                            case MSG_VERIFY_FAILED:
                                String obuInfo1 = (String) msg.obj;
                                showToastWithDefault(obuInfo1, R.string.verifiessms_error);
                                break;

                            case MSG_REGISTER_FAILED:
                                String obuInfo2 = (String) msg.obj;
                                showToastWithDefault(obuInfo2, R.string.str_reg_failure);
                                break;

                            // Stores the user's token, uid and profile, broadcasts the login, and
                            // sets result 1000 with state 1, the same contract that
                            // onActivityResult forwards.
                            case MSG_REGISTER_OK:
                                RegisterBean rb = (RegisterBean)msg.obj;
                                // 注册成功
                                getNanduApplication().saveUserTokenAndUid(rb.token, rb.uid);
                                getNanduApplication().saveUserInfo(rb.username, rb.mobile, rb.avatar);

                                // 已登陆，发广播
                                sendLoginSuccessBroadCast();

                                Intent intent2 = new Intent();
                                intent2.putExtra("state", 1);
                                RegisterActivityA.this.setResult(1000,intent2);


                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Runs on the AsyncTask worker thread. A cached verified token skips the request.
            // Otherwise a null bean, or an activity that is finishing, gives MSG_NETWORK_ERROR,
            // and a declined code gives MSG_VERIFY_FAILED with the server message. On success
            // RegisterActivityB is opened and the returned message keeps what equal to 0, which
            // matches no case in onResult.
            @Override
            public Object runInBackground() {
                Message msg = new Message();
                try {
                    String code = tokenCache.get(params.get("token"));
                    if (isBlank(code)) {
                        getString(R.string.network_error);
                        String result = HttpUtils.post("https://app.newsapp.example/api/home/verifiessms", params);
                        Logger2.logInfo(logTag, "response API_EXAMINE length = " + (result == null ? 0 : result.length()));

                        //解析
                        ExamineBean examineBean = ExamineBean.getBean(result);
                        if (examineBean == null || isFinishing()) {
                            //网络错误
                            msg.what = MSG_NETWORK_ERROR;
                            return msg;
                        }

                        if (!examineBean.success) {
                            //验证码错误
                            msg.obj = examineBean.message;
                            msg.what = MSG_VERIFY_FAILED;
                            return msg;
                        }

                        // Keyed by the send token, so a later retry with the same token reuses
                        // this verified token.
                        tokenCache.put(params.get("token"), examineBean.token);
                        code = examineBean.token;
                    }

                    //拿到的是验证通过的token
                    params2.put("token",code);
                    //验证通过后，打开注册校验B页面
                    openRegisterB(mobileOrEmail,code);
                } catch (Exception e) {
                    //网络错误
                    msg.what = MSG_NETWORK_ERROR;
                }
                return msg;
            }
        });
    }

    /**
     * Marks the screen busy, shows the progress dialog and runs the callback's background part on
     * an AsyncTask.
     */
    protected void runAsync(final TaskCallback cbk) {
        busy = true;

        showProgressDialog(R.string.str_dialog_register_ing);

        asyncTask = new AsyncTask() {
            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);

                // onResult is skipped when the activity is finishing or the task was cancelled, so
                // no toast or result is set on a closing screen.
                if (cbk != null && !isFinishing() && !isCancelled()) {
                    cbk.onResult(obj);
                }

                // busy is cleared only here, after the background work has returned.
                if (!isFinishing()) {
                    busy = false;
                    closeProgressDialog();

                }
            }

            @Override
            protected Object doInBackground(Object... objects) {
                // A null callback yields null, which onResult would ignore in any case.
                return cbk != null ? cbk.runInBackground() : null;
            }
        };
        asyncTask.execute();
    }

    /**
     * Shows a cancelable dialog only when none is already showing; cancelling it cancels
     * asyncTask, interrupting the worker thread.
     */
    private void showRegisterProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.str_dialog_reg_title),
                    getString(R.string.str_dialog_reg_content),
                    true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (null != asyncTask && !asyncTask.isCancelled()) {
                                asyncTask.cancel(true);
                            }
                        }
                    });
        }
    }

    /**
     * Dismisses the dialog only if it is still showing and the activity is not finishing.
     */
    private void dismissRegisterProgress() {
        if (isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    //传递手机号码、验证后的token，打开注册B页面
    private void openRegisterB(String phoneNumber,String code){
        // The verified token, not the send token, is passed on; request code 10331 is used, and
        // the reply is matched by result code 1000 in onActivityResult.
        Intent intent = new Intent(this,RegisterActivityB.class);
        intent.putExtra("mobile", phoneNumber);
        intent.putExtra("token", code);
        startActivityForResult(intent,10331);
    }

    /**
     * Acts only on result code 1000 with state 1: it passes the same result to its own caller and
     * finishes. For code 1000 the extras are read without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo("RegisterActivityA", " requestCode:" + requestCode + "resultCode" + resultCode);

        if (resultCode == 1000)// resultCode 是从B那边回调回来的
        {
            int state = data.getExtras().getInt("state");
            Logger2.logInfo("RegisterActivityA", "state=" + state);
            if (state == 1) {
                Intent intent2 = new Intent();
                intent2.putExtra("state", 1);
                setResult(1000,intent2);
                finish();
            }
        }
    }

    /**
     * runInBackground runs on the worker thread, and its return value is handed to onResult on the
     * main thread.
     */
    public interface TaskCallback {
        public Object runInBackground();
        public void onResult(Object result);
    }

    /**
     * Joins the bodies of all PDUs, since one text may arrive in several parts, and looks for a
     * fixed marker phrase. It then takes the characters at indices 1 to 6 as the code and posts
     * them only if they are numeric. Any exception, such as a body shorter than seven characters,
     * is swallowed.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }

            try {
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                    StringBuffer sb = new StringBuffer();

                    for (Object pdu : pdus) {
                        SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                        if (message != null) {
                            String content = message.getDisplayMessageBody();
                            if (!StringUtils.isEmpty(content)) {
                                sb.append(content);
                            }
                        }
                    }
                    Logger2.logInfo(logTag, "sb length = " + sb.length());

                    String smsBody = sb.toString();
                    if (!isBlank(smsBody) && smsBody.contains("示例日报注册验证码")) {
                        // parse and notify
                        String verifyCode = smsBody.substring(1, 1 + CODE_LENGTH);
                        if (StringUtils.isNumeric(verifyCode)&&!isFinishing()) {
                            Message message = new Message();
                            message.what = MSG_SMS_CODE;
                            message.obj = verifyCode;
                            handler.sendMessage(message);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
