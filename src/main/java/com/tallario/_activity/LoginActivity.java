/*
 * Runs the login screen: a username/password form posted to the app's login endpoint, plus Weixin,
 * Weibo and QQ sign-in. Each third-party flow first gets an open id and an access token. Weixin
 * does this through a broadcast carrying an auth code that is exchanged for a token, Weibo through
 * the SSO handler, and QQ through the Tencent listener. loginWithPlatform then fetches the user's
 * profile from that platform, and registerOtherLogin posts it to the same login endpoint. Both
 * paths end in onLoginSuccess, which announces the login and finishes. pendingAuthType records
 * which SDK flow was started, so onActivityResult sends a returned result only to that SDK.
 */
package com.tallario._activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.AccessTokenQQBean;
import com.tallario.bean.LoginBean;
import com.tallario.bean.OtherLoginInfoBean;
import com.tallario.bean.QQInfoBean;
import com.tallario.bean.WeiXinInfoBean;
import com.tallario.bean.WeiboInfoBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.event.LoginEvent;
import com.tallario.event.LoginFailedEvent;
import com.tallario.event.LoginStateEvent;
import com.tallario.event.NewsEvent;
import com.tallario.utils.EditTextUtils;
import com.tallario.utils.HttpUtils;
import com.tallario.utils.NanduClient;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;

import java.net.URLEncoder;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener{
	public static final int RESULT_CODE_LOGIN = 7000;
	public static final int REQUEST_CODE_LOGIN = 6000;
	/**
	 * Platform keys: loginWithPlatform compares against them to choose the profile API, and
	 * registerOtherLogin sends them as the platform parameter.
	 */
	private static final String QQ_PLATFORM = "qq", WEIBO_PLATFORM = "weibo",
			WEIXIN_PLATFORM = "weixin";

	Button loginButton, registerButton;
	EditText accountEdit, passwordEdit;
	RelativeLayout accountClearLayout, passwordClearLayout;
	TextView regTitleView, hiddenTitleView; // 注册协议，隐私协议
	private WeixinLoginReceiver weixinReceiver;
	/**
	 * Set once the password request is about to be posted and cleared in onFinish; while it is
	 * set, doLogin returns early, so repeated taps or editor actions send no duplicate requests.
	 * The third-party path does not use it.
	 */
	private boolean loginInProgress = false;
	private UMShareAPI umShareApi = null;
	/**
	 * Cached after a Weibo SSO completion; startWeiboAuth reuses it while isSessionValid holds,
	 * skipping SSO on later taps within this activity.
	 */
	private Oauth2AccessToken weiboAccessToken = null;
	/**
	 * Which SDK flow awaits an activity result: 0 for none, 111 after startQqAuth, 122 after the
	 * Weibo authorize call. onActivityResult forwards only results that match it and then resets
	 * it to 0. Weixin never sets it, because its code arrives by broadcast.
	 */
	int pendingAuthType = 0;
	private static final int QQ_LOGIN_RESULT_CODE = 10100;
	/**
	 * onActivityResult needs this request code together with pendingAuthType 122 before it hands
	 * the result to the Weibo SSO handler.
	 */
	private static final int WEIBO_SSO_REQUEST_CODE = 0x80CD;
	private SsoHandler weiboSsoHandler;
	private IWXAPI wxApi;
	private AuthInfo weiboAuthInfo;
	private Tencent tencentApi;
	/**
	 * One listener instance is given to both login() and Tencent.onActivityResultData, so both
	 * report to the same callbacks.
	 */
	private IUiListener qqLoginListener = new QqAuthListener();

	ImageView accountGapBar, passwordGapBar, phoneIcon, lockIcon, weixinIcon,
			weiboIcon, qqIcon;
	/**
	 * Read from the launching intent's newspager_type extra, or -1 if absent, and passed on
	 * unchanged in the NewsEvent posted on success.
	 */
	private int newsPagerType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the SDK clients before any click can start a flow; a failure here is only
		// printed and leaves the affected fields null.
		initSdks();
		// Registered here and released in onDestroy, so a Weixin code broadcast is handled only
		// while this screen exists.
		registerWeixinReceiver();
		umShareApi = UMShareAPI.get(this);
		Config.isUmengQQ = false;
		Config.isUmengSina = false;
		Config.isUmengWx = false;
	}

	private void registerWeixinReceiver() {
		// The null check keeps a second call from registering another receiver that onDestroy
		// would never unregister.
		if (weixinReceiver == null) {
			weixinReceiver = new WeixinLoginReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("nandu.net.action.login.weixin");
			// Not exported, so only this app's own broadcast can hand in a login code.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(weixinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(weixinReceiver, filter);
			}
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initViews() {
		Logger2.logInfo("LoginActivity", "initView");
		super.initViews();
		regTitleView = (TextView) findViewById(R.id.tv_activity_reg_title);
		hiddenTitleView = (TextView) findViewById(R.id.tv_activity_hidden_title);
		accountGapBar = (ImageView) findViewById(R.id.login_iv_gapbar1);
		passwordGapBar = (ImageView) findViewById(R.id.login_iv_gapbar2);

		loginButton = (Button) findViewById(R.id.btn_activity_login_login);
		registerButton = (Button) findViewById(R.id.btn_activity_login_regist);

		accountEdit = (EditText) findViewById(R.id.et_activity_login_name);
		passwordEdit = (EditText) findViewById(R.id.et_activity_login_password);
		// Each watcher is bound to its own field, so StringUtils.formatInput is applied to the
		// field that changed.
		accountEdit.addTextChangedListener(new InputWatcher(accountEdit));
		passwordEdit.addTextChangedListener(new InputWatcher(passwordEdit));

		lockIcon = (ImageView) findViewById(R.id.login_iv_lock);
		phoneIcon = (ImageView) findViewById(R.id.login_iv_phone);

		weixinIcon = (ImageView) findViewById(R.id.activity_login_weixin);
		weiboIcon = (ImageView) findViewById(R.id.activity_login_weibo);
		qqIcon = (ImageView) findViewById(R.id.activity_login_qq);

		registerButton.setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		regTitleView.setOnClickListener(this);
		hiddenTitleView.setOnClickListener(this);

		passwordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only editor action id 6 starts login. Returning false for any other
						// action leaves it to the default handling.
						if (actionId == 6) {
							doLogin();
							handled = true;
						}
						return handled;
					}
				});

		accountEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Gaining focus highlights this field's icon and gap bar. Losing focus
							// does nothing, because the other field's listener makes the switch.
							updateInputIcons(accountEdit.getId());
							return;
						}
					}
				});

		passwordEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							updateInputIcons(passwordEdit.getId());
							return;
						}
					}
				});
		loginButton.setOnClickListener(this);
		// Ties the login button's enabled state to the two fields; doLogin still checks both for
		// blank input on its own.
		EditTextUtils.bindEnableWhenFilled(loginButton, accountEdit,
				passwordEdit);

		accountClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_name_clear);
		passwordClearLayout = (RelativeLayout) findViewById(R.id.rl_activity_password_clear);
		EditTextUtils.bindClearButton(accountClearLayout, accountEdit);
		EditTextUtils.bindClearButton(passwordClearLayout, passwordEdit);

		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitle(R.string.activity_login_actionbar_title, "");
		// The tag "forgot_password" given here is the value onActionbarRightClick compares to open
		// the password-recovery screen.
		setRightText(R.string.activity_forgot_password_right_text,
				"forgot_password");
		readIntentExtras();
	}

	private void readIntentExtras() {
		newsPagerType = getIntent().getIntExtra("newspager_type", -1);
	}

	@Override
	protected void onActionbarRightClick(View v) {
		super.onActionbarRightClick(v);
		// Only the tag set in initViews opens ForgotPasswordActivity; other right-side actions are
		// left to the base class.
		if (v.getTag().equals("forgot_password")) {
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
		}
	}

	private void hideKeyboard() {
		hideKeyboard(accountEdit);
		hideKeyboard(passwordEdit);
	}

	private void doLogin() {
		if (loginInProgress) {
			return;
		}
		String name = accountEdit.getText().toString();
		String psw = passwordEdit.getText().toString();
		// The blank checks run before the keyboard is hidden or the dialog is shown, so a rejected
		// attempt leaves the form as it was.
		if (StringUtils.isBlank(name)) {
			showToast(R.string.str_login_phoneNumber_null);
			return;
		}
		if (StringUtils.isBlank(psw)) {
			showToast(R.string.str_login_no_password);
			return;
		}
		hideKeyboard();
		RequestParams params = new RequestParams();
		params.put("username", name);
		params.put("passwd", psw);
		// The device id goes along with the credentials; the third-party path sends it too, in
		// registerOtherLogin.
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
		showProgressDialog(R.string.str_dialog_logining);
		// Set only after validation passes, so a blank-field toast never locks the form.
		loginInProgress = true;
		NanduClient.post("https://app.news.example/api/home/login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either onSuccess or onFailure, so both outcomes close the
				// dialog and unlock further attempts.
				if (!isFinishing()) {
					closeProgressDialog();
					loginInProgress = false;
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (!isFinishing()) {
					showToast(R.string.network_error);
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (!isFinishing()) {
					// If decoding throws, the exception is swallowed and the initial value is
					// parsed instead.
					String content = "";
					try {
						content = new String(arg2, "UTF-8");
					} catch (Exception e) {
					}

					Logger2.logInfo(LoginActivity.class.getSimpleName(),
							"login content = " + content);
					LoginBean bean = LoginBean.getBean(content);
					// There are three outcomes. An unparseable body gives the generic failure
					// toast. success false shows the server's message, falling back to the generic
					// text. success true stores the session.
					if (bean == null) {
						showToast(R.string.str_login_failure);
					} else {
						if (!bean.success) {
							showToastWithDefault(bean.message,
									R.string.str_login_failure);
						} else {
							showToast(R.string.str_login_success);
							getNanduApplication().saveUserTokenAndUid(bean.token,
									bean.uid);
							getNanduApplication().saveUserInfo(bean.username,
									bean.mobile, bean.avatar);
							// The password path always stores 88 as the login state, while
							// loginWithPlatform stores the platform code (111, 122 or 133) carried
							// in its bean.
							getNanduApplication().setLoginState(88);
							onLoginSuccess();
						}
					}

				}
			}

		});
	}

	/**
	 * Shared tail of both login paths. Callers store token, uid and profile first, because the
	 * broadcasts and three EventBus events posted here announce a logged-in state. finish() runs
	 * last and applies the bottom-slide transition.
	 */
	private void onLoginSuccess() {
		sendLoginSuccessBroadCast();
		sendUpdateAttentionBroadcast();
		EventBus.getDefault().post(
				new LoginEvent(LoginEvent.LOGIN_SUCCESS));
		EventBus.getDefault().post(new NewsEvent(NewsEvent.TYPE_LOGIN,
				newsPagerType));
		EventBus.getDefault().post(
				new LoginStateEvent(LoginStateEvent.TYPE_LOGIN));
		finish();
	}

	@Override
	public void onClick(View v) {
		// The social icons show a toast and then pass a type code to onLoginTypeSelected: 133 for
		// Weixin, 122 for Weibo, 111 for QQ. loginByType maps the same codes back to the start
		// methods.
		switch (v.getId()) {
		case R.id.tv_activity_reg_title:
			openWebPage("http://corp.news.example/app/xy");
			break;

		case R.id.btn_activity_login_login:
			doLogin();
			break;

		case R.id.btn_activity_login_regist:
			goToRegister();
			break;

		case R.id.tv_activity_hidden_title:
			openWebPage("http://corp.news.example/app/ys/");
			break;

		case R.id.activity_login_weixin:
			Toast.makeText(this, R.string.activity_login_wechat,
					Toast.LENGTH_SHORT).show();
			onLoginTypeSelected(133);
			break;
		case R.id.activity_login_weibo:
			Toast.makeText(this, R.string.activity_login_weibo,
					Toast.LENGTH_SHORT).show();
			onLoginTypeSelected(122);
			break;
		case R.id.activity_login_qq:
			Toast.makeText(this, R.string.activity_login_qq, Toast.LENGTH_SHORT)
					.show();
			onLoginTypeSelected(111);
			break;

		}
	}

	private void openWebPage(String url) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra(AppConstants.copyrightExtraKey, true);
		startActivity(intent);
	}

	/**
	 * Handles only the two field ids; any other id leaves the icons unchanged. The password gap
	 * bar is hidden while the account field has focus and shown while the password field has it.
	 */
	private void updateInputIcons(int currentFocusId) {
		if (currentFocusId == R.id.et_activity_login_name) {
			phoneIcon.setImageResource(R.drawable.icon_input_phone_on);
			lockIcon.setImageResource(R.drawable.icon_lock_off);
			accountGapBar.setImageResource(R.color.tv_color_red);
			passwordGapBar.setImageResource(R.color.gap_bar_color);
			passwordGapBar.setVisibility(View.INVISIBLE);
		} else if (currentFocusId == R.id.et_activity_login_password) {
			phoneIcon.setImageResource(R.drawable.icon_input_phone_off);
			lockIcon.setImageResource(R.drawable.icon_lock_on);
			passwordGapBar.setImageResource(R.color.tv_color_red);
			accountGapBar.setImageResource(R.color.gap_bar_color);
			passwordGapBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request code 1033 is not tested in onActivityResult; there a result is recognised by
	 * resultCode 1000 instead.
	 */
	private void goToRegister() {
		startActivityForResult(new Intent(this, RegisterActivityA.class),
				1033);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger2.logInfo(LoginActivity.class.getSimpleName(), " requestCode:"
				+ requestCode + "resultCode" + resultCode);
		/**
		 * 使用SSO授权必须添加如下代码
		 */
		umShareApi.onActivityResult(requestCode, resultCode, data);
		//对返回结果进处理
		if (resultCode == 1000) {
			Bundle bundle = data.getExtras();
			int result = bundle.getInt("state");
			Logger2.logInfo(LoginActivity.class.getSimpleName(), "state=" + result);
			if (result == 1) {
				finish();
			}
		}

		// The Weibo handler gets the result only when it launched the request (pendingAuthType
		// 122) and the request code matches. The reset to 0 keeps a later, unrelated result from
		// being forwarded again.
		if (weiboSsoHandler != null
				&& pendingAuthType == 122
				&& requestCode == WEIBO_SSO_REQUEST_CODE) {
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			pendingAuthType = 0;
		}

		Logger2.logInfo("MainActivity", "***" + requestCode + " resultCode:"
				+ resultCode);

		// Same pattern for QQ: request code 11101 while pendingAuthType is 111 hands the data to
		// Tencent, which reports through qqLoginListener.
		if (tencentApi != null && pendingAuthType == 111
				&& requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqLoginListener);
			pendingAuthType = 0;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_bottom, R.anim.in_base_bottom);
	}

	@Override
	protected void onDestroy() {
		Logger2.logInfo(LoginActivity.class.getSimpleName(), "onDestroy");
		// Pairs with registerWeixinReceiver; the null check covers the case where registration
		// never ran.
		if (weixinReceiver != null) {
			unregisterReceiver(weixinReceiver);
		}
		super.onDestroy();

	}

	public void onLoginTypeSelected(int type) {
		// Any exception from starting a flow, such as a null SDK object, is printed, and the click
		// has no further effect.
		try {
			loginByType(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initSdks() {
		// All SDK objects are built in one try block, so an exception stops the remaining ones
		// from being created and leaves them null.
		try {
			weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://www.redirect.example", "statuses_to_me_read");
			weiboSsoHandler = new SsoHandler(this, weiboAuthInfo);
			tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loginByType(int type) {

		Logger2.logInfo("LoginActivity", "login=====================login");
		// Type codes other than 111, 122 and 133 do nothing.
		switch (type) {
		case 122:
			startWeiboAuth();
			break;

		case 133:
			startWeixinAuth();
			break;

		case 111:
			startQqAuth();
			break;

		}

	}

	private void startWeixinAuth() {

		if (wxApi != null) {
			// The app is registered with the Weixin API before each auth request.
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		}

		Logger2.logInfo("LoginActivity", "api = " + (wxApi != null)
				+ " ,isWXAppInstalled=" + wxApi.isWXAppInstalled()
				+ " ,isWXAppSupportAPI=" + wxApi.isWXAppSupportAPI());

		// A missing client, or one that cannot handle the API, gets a toast. Otherwise an auth
		// request with the userinfo scope is sent.
		if (wxApi == null || !wxApi.isWXAppInstalled()
				|| !wxApi.isWXAppSupportAPI()) {
			showToast(R.string.wechat_client_inavailable);
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state joins a fixed prefix with the current time in milliseconds, so each
			// request carries a different value; this class never checks it when the code returns.
			req.state = "wechat_nandu" + System.currentTimeMillis();
			// No callback here receives the result: the resulting code is read from a broadcast by
			// WeixinLoginReceiver, which calls loginWithWeixinCode.
			wxApi.sendReq(req);
		}
	}

	/**
	 * Exchanges the code for an access token and open id off the main thread, then hands them to
	 * loginWithPlatform on the main thread.
	 */
	private void loginWithWeixinCode(String code) {
		Logger2.logInfo("LoginActivity", "loginWithWeiXin=" + code);

		// A blank code shows the Weixin-specific failure toast without any network call.
		if (isBlank(code)) {
			showToast(R.string.str_login_weixin_oauth_failed);
			return;
		}
		new AsyncTask<Object, Void, Object>() {
			// Written by doInBackground and read in onPostExecute. AsyncTask runs these in order,
			// so the values are set before they are read.
			String openId = null, accessToken = null;

			@Override
			protected void onPostExecute(Object result) {
				if (isFinishing() || isCancelled()) {
					return;
				}
				if (StringUtils.isBlank(openId)
						|| StringUtils.isBlank(accessToken)) {
					onLoginFailed();
				} else {
					loginWithPlatform(openId, accessToken, WEIXIN_PLATFORM);
				}
			}

			@Override
			protected Object doInBackground(Object... arg0) {
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
						+ Uri.encode(code)
						+ "&grant_type=authorization_code";
				String respone;
				try {
					respone = HttpUtils.get(url);
					Logger2.logInfo("MainActivity", "respone = " + respone);

					// Any failure (empty response, bad JSON, a missing access_token or openid) is
					// swallowed. One or both fields then stay null, so onPostExecute calls
					// onLoginFailed.
					if (!LoginActivity.this.isBlank(respone)) {
						// access_token 、 expires 、 refresh_token 、 openid 、 scope
						JSONObject jsonObject = new JSONObject(respone);
						accessToken = jsonObject.getString("access_token");
						openId = jsonObject.getString("openid");
					}
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}

	private void startQqAuth() {
		if (tencentApi == null) {
			showToast(R.string.qq_client_inavailable);
		} else {
			try {
				tencentApi.logout(getApplicationContext()); // 登录之前先退出
			} catch (Exception e1) {
			}

			tencentApi.login(this, "get_simple_userinfo", qqLoginListener);
			// Set after login() so that onActivityResult forwards the QQ result only for this
			// flow.
			pendingAuthType = 111;
		}
	}

	private class QqAuthListener implements IUiListener {

		@Override
		public void onCancel() {
			LoginActivity.this.onAuthCancelled();
		}

		@Override
		public void onComplete(Object respone) {
			if (isFinishing()) {
				return;
			}
			// The string form of the response is parsed for openid and access_token. A null
			// response, blank text or an unparseable bean all end in onLoginFailed.
			if (respone != null) {
				String result = respone.toString();
				Logger2.logInfo("LoginActivity", "mTencent.login = " + result);
				if (!StringUtils.isBlank(result)) {
					AccessTokenQQBean bean = AccessTokenQQBean
							.getBean(result);
					if (bean != null) {
						loginWithQq(bean.openid, bean.access_token);
					} else {
						onLoginFailed();
					}
				} else {
					onLoginFailed();
				}
			} else {
				onLoginFailed();
			}
		}

		@Override
		public void onError(UiError error) {
			LoginActivity.this.onLoginFailed();
		}
	}

	private void loginWithQq(String openId, String accessToken) {
		loginWithPlatform(openId, accessToken, QQ_PLATFORM);
	}

	public void startWeiboAuth() {
		Logger2.logInfo("LoginActivity", "onOauthWithWeibo()=======");

		// A cached token that is still valid skips SSO and goes straight to the profile fetch with
		// its uid and token.
		if (weiboAccessToken != null && weiboAccessToken.isSessionValid()) {
			Logger2.logInfo("LoginActivity", "onOauthWithWeibo()----------");
			loginWithWeibo(weiboAccessToken.getUid(),
					weiboAccessToken.getToken());

		} else {
			weiboSsoHandler.authorize(new LoginActivity.WeiboAuthCallback());
			// Set after authorize so that the SSO result reaching onActivityResult is passed to
			// weiboSsoHandler.
			pendingAuthType = 122;
		}
	}

	private void loginWithWeibo(String openId, String accessToken) {
		loginWithPlatform(openId, accessToken, WEIBO_PLATFORM);
	}

	private void loginWithPlatform(final String openId,
			final String accessToken, final String platform) {
		// The dialog is shown before the task starts; onPostExecute closes it unless the activity
		// is finishing.
		showProgressDialog(R.string.str_dialog_logining);
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				String url = null;
				OtherLoginInfoBean otherLoginInfoBean = null;
				String respone = "";
				int loginstate = -1;
				// The platform string picks the profile URL, the bean parser and the login-state
				// code stored on success: 122 for Weibo, 111 for QQ, 133 for Weixin. An unknown
				// platform leaves the bean null, so the task returns null.
				if (WEIBO_PLATFORM.equals(platform)) {
					loginstate = 122;
					url = "https://api.weibo.com/2/users/show.json?access_token="
							+ accessToken
							+ "&oauth_consumer_key=YOUR_WEIBO_APP_KEY&uid=" + openId;
					respone = HttpUtils.get(url);
					Logger2.logInfo("LoginActivity", "respone WEIBO=:" + respone);
					otherLoginInfoBean = WeiboInfoBean.getBean(respone);

				} else if (QQ_PLATFORM.equals(platform)) {
					loginstate = 111;
					url = "https://graph.qq.com/user/get_user_info?access_token="
							+ accessToken
							+ "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + openId;

					respone = HttpUtils.get(url);
					Logger2.logInfo("LoginActivity", "respone QQ_Platform=:" + respone);
					otherLoginInfoBean = QQInfoBean.getBean(respone);
				} else if (WEIXIN_PLATFORM.equals(platform)) {
					loginstate = 133;
					url = "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ accessToken + "&openid=" + openId;
					respone = HttpUtils.get(url);
					Logger2.logInfo("LoginActivity", "respone WEIXIN=:" + respone);

					otherLoginInfoBean = WeiXinInfoBean.getBean(respone);
				}
				Logger2.logInfo("LoginActivity", "respone = " + respone);

				if (otherLoginInfoBean != null) {
					// The platform and open id are copied into the profile bean because
					// registerOtherLogin reads them from it.
					otherLoginInfoBean.platform = platform;
					otherLoginInfoBean.oauthid = openId;
					LoginBean loginBean = registerOtherLogin(otherLoginInfoBean);
					if (loginBean != null) {
						// An avatar from the server that is null or shorter than five characters
						// is replaced by the platform's portrait field; for example, a
						// four-character value is replaced.
						if (loginBean.avatar == null
								|| loginBean.avatar.length() < 5) {
							loginBean.avatar = otherLoginInfoBean.poitrait;
						}
						// The state code is put on the bean so onPostExecute can store it with
						// setLoginState.
						loginBean.loginstate = loginstate;
						return loginBean;
					}
					return null;
				} else {
					return null;
				}

			}

			@Override
			protected void onPostExecute(Object result) {
				if (isFinishing()) {
					return;
				}
				closeProgressDialog();

				// Null stands for every background failure (no profile, or no usable server
				// reply), and all of them get the generic failure.
				if (result == null || !(result instanceof LoginBean)) {
					onLoginFailed();
					return;
				}

				LoginBean bean = (LoginBean) result;
				if (!bean.success) {
					Logger2.logInfo("LoginActivity", "登录失败");
					showToastWithDefault(bean.message, R.string.str_login_failure);
					return;
				}

				Logger2.logInfo("LoginActivity", "登录成功");
				showToast(R.string.str_login_success);

				getNanduApplication().saveUserTokenAndUid(bean.token,
						bean.uid);
				getNanduApplication().saveUserInfo(bean.username,
						bean.mobile,bean.avatar);
				getNanduApplication().setLoginState(bean.loginstate);
				// Unlike the password path, this path also stores the avatar separately through
				// setUserAvatar.
				getNanduApplication().setUserAvatar(bean.avatar);
				onLoginSuccess();
				Logger2.logInfo("LoginActivity", "bean.avatar = " + bean.avatar);

			}

		}.execute();
	}

	/**
	 * Runs on the AsyncTask's background thread. It makes a blocking POST to the same login
	 * endpoint as doLogin, sending nickname, device id, platform, open id and avatar.
	 */
	private LoginBean registerOtherLogin(OtherLoginInfoBean info) {
		if (isFinishing()) {
			return null;
		}
		Map<String, String> param = new ArrayMap<String, String>();

		String name = info.nickname;

		try {
			// The nickname is URL-encoded as UTF-8 before it goes into the map; if encoding
			// throws, the raw value is kept.
			name = URLEncoder.encode(name, "utf-8");

		} catch (Exception e) {
		}

		param.put("username", name);

		param.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));

		param.put("platform", info.platform);

		param.put("openid", info.oauthid);

		param.put("avatar", info.poitrait);

		String respone = HttpUtils.post("https://app.news.example/api/home/login", param);
		Logger2.logInfo("LoginActivity", "loginOrReg=" + param.toString() + "  respone = "
				+ respone);
		return LoginBean.getBean(respone);
	}

	class WeiboAuthCallback implements WeiboAuthListener {

		@Override
		public void onCancel() {
			onAuthCancelled();
		}

		@Override
		public void onComplete(Bundle values) {
			Logger2.logInfo("LoginActivity", "onComplete==================");
			if (isFinishing()) {
				return;
			}
			// The parsed token is kept in the field so startWeiboAuth can reuse it. An invalid or
			// missing session goes to onLoginFailed instead of the profile fetch.
			weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (weiboAccessToken == null || !weiboAccessToken.isSessionValid()) {
				Logger2.logInfo("LoginActivity", "onComplete:onLoginFailed");
				onLoginFailed();
			} else {
				Logger2.logInfo("LoginActivity", "onComplete:" + weiboAccessToken);
				loginWithWeibo(weiboAccessToken.getUid(),
						weiboAccessToken.getToken());
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			Logger2.logInfo("LoginActivity", "onWeiboException:" + e.getMessage());
			// SDK exceptions are printed and logged, then reported the same way as any other
			// failure.
			onLoginFailed();
		}
	}

	/**
	 * Empty, so cancelling in Weibo or QQ ends silently, with no toast and no failure event.
	 */
	private void onAuthCancelled() {
	}

	/**
	 * Shared failure exit for the third-party paths: a toast plus a LoginFailedEvent with argument
	 * 1 on the default EventBus. The password path uses its own toasts instead.
	 */
	private void onLoginFailed() {
		showToast(R.string.str_login_failure);
		EventBus.getDefault().post(
				new LoginFailedEvent(1));
	}

	private class WeixinLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger2.logInfo(LoginActivity.class.getSimpleName(), "onReceive");
			// Broadcasts are ignored once the activity is finishing.
			if (intent == null || isFinishing()) {
				return;
			}
			String action = intent.getAction();

			Logger2.logInfo(LoginActivity.class.getSimpleName(), "onReceive:" + action);
			// Only the Weixin login action is handled. A missing code extra reaches
			// loginWithWeixinCode as null and meets its blank check there.
			if ("nandu.net.action.login.weixin".equals(action)) {
				String code = intent
						.getStringExtra(AppConstants.weixinLoginCodeExtraKey);
				loginWithWeixinCode(code);
			}
		}
	}

	/**
	 * Keeps the field it was created for so formatInput knows which EditText to rewrite; only
	 * onTextChanged does any work.
	 */
	final private class InputWatcher implements TextWatcher {
		private EditText editText;

		public InputWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			StringUtils.formatInput(editText, s, start);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
