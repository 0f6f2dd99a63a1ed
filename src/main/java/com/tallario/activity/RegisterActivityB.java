/*
 * Runs the second registration step: it checks a nickname and password, then posts them to the
 * register endpoint on an AsyncTask. The mobile and token from the launching Intent and a device
 * id are sent with them. submit() checks the input, builds the parameters and passes a
 * RequestCallback to executeRequest. That callback's produce() turns the response into a Message
 * off the main thread, and onResult() acts on the Message's code on the main thread. The shared
 * submitting flag blocks a second request until onPostExecute clears it. Focus changes move a red
 * highlight bar, and an eye icon switches the password field between masked and visible.
 */
package com.tallario.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.bean.RegisterBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RegisterActivityB extends BaseActivity implements View.OnClickListener {

    /**
     * These codes are the Message.what values that produce() returns and onResult() switches on;
     * they only need to differ from each other.
     */
    private static final int MSG_NETWORK_ERROR = 0x463;
    private static final int MSG_VERIFY_ERROR = 0x464;
    private static final int MSG_REGISTER_FAILURE = 0x465;
    private static final int MSG_REGISTER_SUCCESS = 0X466;
    /**
     * Shorter passwords are rejected before any request is made; for example "abc12" has length 5
     * and gets the too-short toast.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    private static final int REQUEST_CODE = 123;
    private static final int RESULT_CODE = 0x58f;

    private final String TAG = "RegisterActivity";

    private EditText usernameField;
    private EditText passwordField;

    private ImageView clearNameView;
    private ImageView clearPasswordView; // 清空输入框
    private ImageView togglePasswordView; // 显示输入密码
    private Button finishButton;

    /**
     * Index 0 and 1 follow the order in which initGapBars adds the two bars.
     */
    private List<ImageView> gapBars;
    private Context context;

    private Map<String, String> params = new HashMap<String, String>();
    ProgressDialog progressDialog = null;
    /**
     * Holds the last started task so the progress dialog's cancel handler can reach it.
     */
    AsyncTask requestTask = null;
    /**
     * Set in executeRequest and cleared in onPostExecute; while it is true, submit() returns at
     * once, so repeated taps or Done presses send only one request.
     */
    private boolean submitting = false;
    /**
     * Starts as true, so the first tap on the eye icon switches to the masked input type and the
     * closed-eye icon.
     */
    private boolean passwordVisible = true;
    /**
     * mobile and token are read from the launching Intent in onCreate and sent unchanged with the
     * registration; either is null if that extra was absent.
     */
    String mobile;
    String token;

    @Override
    int getLayoutId() {
        return R.layout.activity_register_b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(1000);
        mobile = getIntent().getStringExtra("mobile");
        token = getIntent().getStringExtra("token");
        setActionBarTitle(R.string.activity_register_actionbar_title);
        setLeftIcon(R.drawable.icon50_back);

        setRightIcon(-1);
        context = this;
        // Turns on the analytics library's activity duration tracking; onResume and onPause report
        // the matching page start and end.
        MobclickAgent.openActivityDurationTrack(true);
    }

    @Override
    protected void onBackClick(View v) {
        super.onBackClick(v);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initGapBars();
        usernameField = findEditText(R.id.et_activity_register_username);
        passwordField = findEditText(R.id.et_activity_register_password);
        // Both fields use the same listener class, which only moves the highlight bar when a field
        // gains focus.
        usernameField.setOnFocusChangeListener(new FocusChangeListener());
        passwordField.setOnFocusChangeListener(new FocusChangeListener());

        finishButton = findButton(R.id.btn_activity_register_finish);

        clearNameView = findImageView(R.id.rl_activity_reg_name_clear);
        clearPasswordView = findImageView(R.id.rl_activity_reg_password_clear);
        togglePasswordView = findImageView(R.id.rl_activity_reg_password_view);

        // The clear icons and the finish button's enabled state are handed to EditTextUtils and
        // are not managed again in this class.
        EditTextUtils.bindClearButton(clearNameView, usernameField);
        EditTextUtils.bindClearButton(clearPasswordView, passwordField);
        EditTextUtils.bindEnableWhenFilled(finishButton, usernameField, passwordField);

        togglePasswordView.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Pressing Done in the password field runs the same submit() as the finish button.
        // Returning true consumes that action; any other action returns false and keeps its
        // default handling.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Bars are collected in layout order, and the first one starts red before any field has focus.
     */
    private void initGapBars() {
        gapBars = new LinkedList<ImageView>();
        gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar1));
        gapBars.add((ImageView) findViewById(R.id.activity_register_view_gapbar2));
        gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
    }

    /**
     * Every bar is reset to the plain line first, so at most one bar is red afterwards. A bar
     * turns red only when the focused view's id equals one of the two case ids; any other id
     * leaves them all plain.
     */
    private void updateGapBars(int focusId) {
        resetGapBars();
        switch (focusId) {
        case R.id.et_activity_register_mobile_or_email:
            gapBars.get(0).setBackgroundResource(R.drawable.line_zc_red);
            break;
        case R.id.et_activity_register_activate:
            gapBars.get(1).setBackgroundResource(R.drawable.line_zc_red);
            break;

        default:
            break;
        }
    }

    private void resetGapBars() {
        for (ImageView bar : gapBars) {
            bar.setBackgroundResource(R.drawable.line_zc);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_activity_register_finish:
            submit();
            break;
        case R.id.rl_activity_reg_password_view:
            // Flips the flag and then applies the matching input type and eye icon, so the field
            // and the icon stay in step.
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                togglePasswordView.setImageResource(R.drawable.icon60_eye_open);
            } else {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                togglePasswordView.setImageResource(R.drawable.icon60_eye_close);
            }
            break;
        default:
            break;
        }
    }

    private void hideKeyboards() {
        hideKeyboard(usernameField);
        hideKeyboard(passwordField);
    }

    private void submit() {

        // A request is already in flight.
        if (submitting) {
            return;
        }
        String nickname = usernameField.getText().toString();
        String passwd = passwordField.getText().toString();

        // The checks run in this order and stop at the first failure, so only one toast appears:
        // name format, empty name, empty password, then password length.
        if (!StringUtils.isValidName(nickname)) {
            showToast(R.string.str_name_not_right);
        } else if (StringUtils.isEmpty(nickname)) {
            showToast(R.string.str_login_nickname_null);
        } else if (StringUtils.isEmpty(passwd)) {
            showToast(R.string.str_login_no_password);
        } else if (passwd.length() < PASSWORD_MIN_LENGTH) {
            showToast(R.string.str_login_password_toshort);
        } else {

            // The keyboard is hidden only once the input has passed every check, so a rejected
            // attempt leaves the user editing.
            hideKeyboards();

            // produce() captures and posts this local map, not the field of the same name.
            Map<String, String> params = new HashMap<String, String>();
            try {
                // The nickname is URL-encoded as UTF-8 before it goes into the map; for example, a
                // space becomes "+". If encoding throws, the unencoded text is sent instead.
                nickname = URLEncoder.encode(nickname, "utf-8");
            } catch (Exception e) {
            }
            params.put("username", nickname);
            params.put("passwd", passwd);
            params.put("mobile", mobile);
            params.put("token", token);
            params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

            // produce() runs on the AsyncTask's background thread, and its Message is passed to
            // onResult on the main thread.
            executeRequest(new RequestCallback() {
                @Override
                public void onResult(Object result) {
                    // Nothing is shown once the activity is finishing.
                    if (isFinishing() || result == null) {
                        return;
                    }
                    // If obj holds the wrong type for a code, the cast throws and the catch drops
                    // the result without a toast.
                    try {
                        if (result instanceof Message) {
                            Message msg = (Message) result;
                            String str;
                            switch (msg.what) {
                            case MSG_NETWORK_ERROR:
                                showToast(R.string.network_error); // 网络加载错误
                                break;
                            case MSG_VERIFY_ERROR:
                                // For both failure codes, the server's text is passed together
                                // with a string resource to showToastWithDefault.
                                str = (String) msg.obj;
                                showToastWithDefault(str, R.string.verifiessms_error); // 验证手机错误
                                break;
                            case MSG_REGISTER_FAILURE:
                                str = (String) msg.obj;
                                showToastWithDefault(str, R.string.str_reg_failure); // 注册失败
                                break;
                            case MSG_REGISTER_SUCCESS: {
                                RegisterBean reg = (RegisterBean) msg.obj;
                                // Token and uid are stored first, then the profile fields, and
                                // only then is the login broadcast sent.
                                getNanduApplication().saveUserTokenAndUid(reg.token, reg.uid);
                                getNanduApplication().saveUserInfo(reg.username, reg.mobile, reg.avatar);

                                sendLoginSuccessBroadCast(); // 注册成功

                                Intent intent = new Intent();
                                intent.putExtra("state", 1);
                                // Result code 1000 with the extra state=1 tells the calling screen
                                // that registration is complete, and finish() closes this step.
                                setResult(1000, intent);
                                finish();
                            }
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public Object produce() {
                    // what stays 0 unless one of the branches below sets it.
                    Message msg = new Message();
                    try {
                        // This is a blocking POST on the background thread. Any exception here,
                        // including one from getBean, lands in the catch and is reported as
                        // MSG_NETWORK_ERROR.
                        String respone = HttpUtils.post("https://app.newsapp.example/api/user/register", params);
                        Logger2.logInfo("RegisterActivity", "respone reg = " + respone);
                        RegisterBean reg = RegisterBean.getBean(respone);
                        String errorString = getString(R.string.str_reg_failure);
                        // A null bean, meaning the response could not be parsed, is reported as a
                        // network error rather than a registration failure.
                        if (reg != null) {
                            if (reg.success == false) {
                                errorString = reg.message;
                                // The server's message travels in obj so onResult can show it.
                                msg.obj = reg.message;
                                msg.what = MSG_REGISTER_FAILURE; // 注册失败

                            } else if (reg.success == true) {
                                // The whole bean travels in obj so onResult can save the token,
                                // uid and profile fields.
                                msg.obj = reg;
                                msg.what = MSG_REGISTER_SUCCESS; // 注册成功

                            }
                        } else {
                            msg.what = MSG_NETWORK_ERROR; // 网络错误
                        }
                    } catch (Exception e) {
                        msg.what = MSG_NETWORK_ERROR;
                    }
                    return msg;
                }
            });

        }
    }

    protected void executeRequest(final RequestCallback callback) {
        // The guard is set and the loading dialog shown on the calling thread before the task
        // starts, so a second submit in between is already blocked.
        submitting = true; // 防止多次提交
        showLoadingDialog(R.string.str_dialog_register_ing);
        requestTask = new AsyncTask() {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The callback gets the result only if the activity is still alive and the task
                // was not cancelled.
                if (callback != null && !isFinishing() && !isCancelled()) {
                    callback.onResult(result);
                }
                // While the activity is finishing, the flag and the dialog are left as they are.
                if (!isFinishing()) {
                    submitting = false;
                    dismissLoadingDialog();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                // With a null callback the task returns null, and onPostExecute skips delivery.
                return callback != null ? callback.produce() : null;
            }
        };
        requestTask.execute();
    }

    /**
     * Shows a cancellable, indeterminate dialog with fixed register strings, but only when no
     * dialog is already showing.
     */
    private void showProgressDialog(int messageid) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(RegisterActivityB.this, RegisterActivityB.this.getString(R.string.str_dialog_reg_title), getString(R.string.str_dialog_reg_content), true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the thread running the POST; the check avoids
                    // cancelling a task twice.
                    if (requestTask != null && !requestTask.isCancelled()) {
                        requestTask.cancel(true);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        /** 友盟分析代码 */
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        /** 友盟分析代码 */
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(context);
    }

    /**
     * executeRequest calls produce() on a background thread and then passes its return value to
     * onResult() on the main thread.
     */
    public interface RequestCallback {
        public void onResult(Object result);

        public Object produce();
    }

    /**
     * Does nothing while the activity is finishing; otherwise it dismisses the dialog only if it
     * is showing.
     */
    private void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gains update the bars; a loss is ignored because the next field's gain
            // resets them anyway.
            if (hasFocus) {
                updateGapBars(v.getId());
            }
        }
    }
}
