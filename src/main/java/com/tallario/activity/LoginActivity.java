/*
 * Signs a user in with a name and password, or hands off to one of three social-platform icons.
 * attemptLogin validates the inputs, posts them with the device id, and on success stores the
 * token, uid and user info in the application. It then sets the login state, sends a broadcast,
 * posts LoginStateEvent and NewsEvent, and finishes. Each social icon shows a toast, records
 * shareMedia and posts a LoginEvent with a fixed result code before finishing. The requesting flag
 * keeps one login request in flight at a time. pagerType comes from the launching intent and
 * travels in both LoginEvent and NewsEvent.
 */
package com.tallario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.LoginBean;
import com.tallario.event.LoginEvent;
import com.tallario.event.NewsEvent;
import com.tallario.event.LoginStateEvent;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.NanduClient;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	ImageView gapBar1;

	ImageView gapBar2;

	Button loginButton;

	Button registButton;

	EditText nameInput;

	EditText passwordInput;

	ImageView lockIcon;

	ImageView phoneIcon;

	ImageView weixinIcon;

	ImageView weiboIcon;

	ImageView qqIcon;

	private Context context;
	/**
	 * Set just before the request is posted and cleared in onFinish. While it is true,
	 * attemptLogin returns at once, so pressing the button and IME Done together still sends one
	 * request.
	 */
	private boolean requesting = false;
	/**
	 * Passed to both onPageStart and onPageEnd, so each start and end pair reports under the same
	 * name.
	 */
	private final String pageName = "FavOrHisOrActActivity";

	/**
	 * Read from the "newspager_type" extra at the end of initViews, or -1 when the extra is
	 * absent. It stays 0 until then.
	 */
	private int pagerType;

	// umeng
	private UMShareAPI shareApi = null;
	/**
	 * Only shows a toast for each outcome. onComplete logs the key set of the returned map and
	 * never its values.
	 */
	private UMAuthListener authListener;

	{
		// The instance initializer runs before onCreate, so shareApi is null until onCreate
		// assigns it. Clicks and onActivityResult rely on onCreate having run first.
		shareApi = null;
		shareMedia = null;
		authListener = new UMAuthListener() {

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				Toast.makeText(getApplicationContext(), "Authorize succeed",
						Toast.LENGTH_SHORT).show();
				// only the keys are logged, the values carry the access token
				Log.d("user info", "user info:" + data.keySet().toString());
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				Toast.makeText(getApplicationContext(), "Authorize fail",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				Toast.makeText(getApplicationContext(), "Authorize cancel",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// onActivityResult forwards every result here, so this must be set before any result can
		// arrive.
		shareApi = UMShareAPI.get(this);
		MobclickAgent.openActivityDurationTrack(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_login;
	}

	public static final int CODE_FIRST = 5000;
	public static final int CODE_SECOND = 6000;
	public static final int CODE_THIRD = 7000;
	/**
	 * Posts LoginEvent(0, resultCode, pagerType) and then finishes. If post throws, the exception
	 * is printed and swallowed, and finish is skipped, so the screen stays open.
	 */
	public void postResultAndFinish(int resultCode, SHARE_MEDIA shareMedia) {
		try {
			EventBus.getDefault().post(new LoginEvent(0, resultCode, pagerType));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		Logger2.logInfo("LoginActivity", "initView");
		super.initViews();
		gapBar1 = findImageView(R.id.login_iv_gapbar1);
		gapBar2 = findImageView(R.id.login_iv_gapbar2);

		loginButton = findButton(R.id.btn_activity_login_login);
		registButton = findButton(R.id.btn_activity_login_regist);
		nameInput = findEditText(R.id.et_activity_login_name);
		passwordInput = findEditText(R.id.et_activity_login_password);

		lockIcon = findImageView(R.id.login_iv_lock);
		phoneIcon = findImageView(R.id.login_iv_phone);
		weixinIcon = findImageView(R.id.activity_login_weixin);
		weiboIcon = findImageView(R.id.activity_login_weibo);
		qqIcon = findImageView(R.id.activity_login_qq);

		registButton.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);

		// IME Done on the password field takes the same path as the login button. Returning true
		// consumes the action, and any other action falls through to default handling.
		passwordInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
												  KeyEvent keyEvent) {
						if (id == EditorInfo.IME_ACTION_DONE) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		// Only a focus gain updates the icons. A focus loss is ignored because the other field's
		// focus gain restyles both rows.
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateInputIcons(nameInput.getId());
				}
			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					updateInputIcons(passwordInput.getId());
				}
			}
		});

		loginButton.setOnClickListener(this);

		EditTextUtils
				.bindEnableWhenFilled(loginButton, nameInput, passwordInput);

		nameClearLayout = findRelativeLayout(R.id.rl_activity_name_clear);
		passwordClearLayout = findRelativeLayout(R.id.rl_activity_password_clear);

		EditTextUtils.bindClearButton(nameClearLayout, nameInput);
		EditTextUtils.bindClearButton(passwordClearLayout, passwordInput);
		super.setLeftIcon(R.drawable.icon50_back);
		super.setActionBarTitle(R.string.activity_login_actionbar_title);
		super.setRightText(R.string.activity_forgot_password_right_text,
				"forgot_password");
		// Runs last, so pagerType is still 0 during the view setup above.
		readPagerType();
	}

	RelativeLayout nameClearLayout;
	RelativeLayout passwordClearLayout;

	private void readPagerType() {
		Intent intent = getIntent();
		pagerType = intent.getIntExtra("newspager_type", -1);
	}

	@Override
	protected void onSubmitClick(View v) {
		super.onSubmitClick(v);
		// Expects the clicked view to carry a non-null tag. The right-text view is tagged
		// "forgot_password" in initViews.
		Object tag = v.getTag();
		if (tag.equals("forgot_password")) {
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onBackClick(View v) {
		super.onBackClick(v);
		finish();
	}

	private void hideInputs() {
		hideKeyboard(nameInput);
		hideKeyboard(passwordInput);
	}

	private void attemptLogin() {

		if (requesting) {
			return;
		}

		String name = nameInput.getText().toString();
		String password = passwordInput.getText().toString();

		// Checks the name first and then the password, so only one toast shows even when both
		// fields are empty.
		if (StringUtils.isEmpty(name)) {
			showToast(R.string.str_login_phoneNumber_null);
		} else if (StringUtils.isEmpty(password)) {
			showToast(R.string.str_login_no_password);
		} else {
			// The keyboard is hidden before the loading dialog appears.
			hideInputs();

			RequestParams params = new RequestParams();
			params.put("username", name);
			params.put("passwd", password);
			params.put("deviceid", DeviceIdProvider.getDeviceId(this
					.getApplicationContext()));

			showLoadingDialog(R.string.str_dialog_logining);

			// Set after the dialog is shown and before post. Any later call to attemptLogin
			// returns early until onFinish clears the flag.
			requesting = true;
			NanduClient.post(
					"https://app.news.example/api/home/login", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							super.onFinish();
							// onFinish runs after onSuccess or onFailure. A successful login calls
							// finish() first, so this branch is skipped and the flag stays true
							// while the activity closes.
							if (!isFinishing()) {
								dismissLoadingDialog();
								requesting = false;
							}
						}

						@Override
						public void onFailure(int statusCode,
												Header[] headers, byte[] responseBody,
												Throwable error) {
							if (!isFinishing()) {
								showToast(R.string.network_error);
							}
						}

						@Override
						public void onSuccess(int statusCode,
											   Header[] headers, byte[] responseBody) {
							if (!isFinishing()) {

								// If decoding throws, content stays empty and is still passed to
								// getBean.
								String content = "";
								try {
									content = new String(
											responseBody,
											"UTF-8");
								} catch (Exception e) {
								}

								// the body carries the session token, so only its length is logged
								Logger2.logInfo("LoginActivity", "login content length = " + content.length());
								LoginBean loginBean = LoginBean
										.getBean(content);

								// A null bean gives the generic failure toast. When success is
								// false, the server message is shown, falling back to
								// str_login_failure. Otherwise the login is stored and announced.
								if (loginBean == null) {
									showToast(R.string.str_login_failure);
								} else if (!loginBean.success) {
									showToastWithDefault(loginBean.message,
											R.string.str_login_failure);
								} else {
									showToastWithDefault(loginBean.message,
											R.string.action_login_success);

									// Credentials and user info are saved before the broadcast and
									// events go out.
									getNanduApplication().saveUserTokenAndUid(
											loginBean.token,
											loginBean.uid);

									getNanduApplication().saveUserInfo(
											loginBean.username,
											loginBean.mobile,
											loginBean.avatar);

									getNanduApplication().setLoginState(88);
									sendLoginSuccessBroadCast();
									EventBus.getDefault().post(
											new LoginStateEvent(
													LoginStateEvent.TYPE_LOGIN));
									// Carries the pagerType read from the launching intent, or -1
									// when none was given.
									EventBus.getDefault().post(
											new NewsEvent(
													NewsEvent.TYPE_LOGIN,
													pagerType));
									finish();
								}
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		// Every social branch records shareMedia and then finishes through postResultAndFinish
		// with its own code. Only the first branch also starts OAuth verification on shareApi with
		// authListener before finishing.
		switch (v.getId()) {
			case R.id.btn_activity_login_login:
				attemptLogin();
				break;
			case R.id.btn_activity_login_regist:
				openRegister();
				break;
			case R.id.activity_login_weixin:
				Toast.makeText(this,R.string.activity_login_wechat, Toast.LENGTH_SHORT).show();
				shareMedia = SHARE_MEDIA.WEIXIN;
				shareApi.doOauthVerify(this,shareMedia, authListener);
				postResultAndFinish(133, shareMedia);
				break;
			case R.id.activity_login_weibo:
				Toast.makeText(this, R.string.activity_login_weibo, Toast.LENGTH_SHORT).show();
				shareMedia = SHARE_MEDIA.SINA;
				postResultAndFinish(122, shareMedia);
				break;
			case R.id.activity_login_qq:
				Toast.makeText(this, R.string.activity_login_qq, Toast.LENGTH_SHORT).show();
				shareMedia = SHARE_MEDIA.QQ;
				postResultAndFinish(111, shareMedia);
				break;
		}
	}

	private SHARE_MEDIA shareMedia;

	/**
	 * Name focus turns the phone icon on, the lock off and gapBar1 red, and hides gapBar2.
	 * Password focus does the reverse and shows gapBar2 in red. Any other id changes nothing.
	 */
	private void updateInputIcons(int id) {
		if (id == R.id.et_activity_login_name) {
			phoneIcon.setImageResource(R.drawable.icon_input_phone_on);
			lockIcon.setImageResource(R.drawable.icon_lock_off);
			gapBar1.setImageResource(R.color.tv_color_red);
			gapBar2.setImageResource(R.color.gap_bar_color);
			gapBar2.setVisibility(View.INVISIBLE);
		} else if (id == R.id.et_activity_login_password) {
			phoneIcon.setImageResource(R.drawable.icon_input_phone_off);
			lockIcon.setImageResource(R.drawable.icon_lock_on);
			gapBar2.setImageResource(R.color.tv_color_red);
			gapBar1.setImageResource(R.color.gap_bar_color);
			gapBar2.setVisibility(View.VISIBLE);
		}
	}

	private void openRegister() {
		Intent intent = new Intent(this, RegisterActivityA.class);
		// onActivityResult checks only the result code, not this request code.
		startActivityForResult(intent, 1033);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo("LoginActivity", " requestCode:" + requestCode + "resultCode" + resultCode);
		// Every result is forwarded to shareApi first, whatever its request code.
		shareApi.onActivityResult(requestCode, resultCode, data);
		// For result code 1000, data and its extras must be non-null, or getInt throws. A "state"
		// of 1 closes the login screen as well.
		if (resultCode == 1000) {
			int state = data.getExtras().getInt("state");
			Logger2.logInfo("LoginActivity", "state=" + state);
			if (state == 1) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger2.logInfo("LoginActivity", "onDestroy");
		super.onDestroy();
	}
}
