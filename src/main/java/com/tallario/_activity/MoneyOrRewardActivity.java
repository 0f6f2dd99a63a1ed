/*
 * Shows a Tencent X5 web page whose behaviour depends on the titleType intent extra: wallet,
 * reward, QR-code login or a generic titled page. initViews reads the extras, sets up the action
 * bar and WebView, and loads url. MoneyWebViewClient intercepts navigations and turns "action:"
 * links and payment URLs into native work, while MoneyChromeClient drives the progress bar, file
 * uploads and full-screen views. Alipay runs on a worker thread and reports back through
 * payHandler. WeChat Pay leaves the app and is settled in onResume through the static payState.
 * After payment the page loads payReturnUrl or steps back with goBackOrFinish, which skips
 * backSteps entries recorded on wallet pages.
 */
package com.tallario._activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.ZxingLoginBean;
import com.tallario.common.AlipayChecker;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.LinkOpener;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.pay.ParamParser;
import com.tallario.pay.PayResult;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * One activity serves all four page types, so most callbacks branch on titleType, and on
 * jsBridgeMode and nativePay, rather than being split into subclasses.
 */
public class MoneyOrRewardActivity extends BaseActionBarActivity {

	/**
	 * Passed to MoneyChromeClient as the chooser request code; onActivityResult matches it to hand
	 * the picked file to the pending upload callback.
	 */
	public static final int FILE_CHOOSER_REQUEST_CODE = 1;
	/**
	 * onActivityResult has a separate branch for this code that resolves the file path through a
	 * content-resolver query instead of FileUtil alone.
	 */
	private static final int REQUEST_PICK_IMAGE = 10;
	/**
	 * payHandler treats a message with this code as a missing-Alipay failure: it steps back and
	 * clears the payment state.
	 */
	private static final int STATUS_ERROR = 0x02;
	public static final String EMPTY = "";

	/**
	 * These values are compared in setupActionBar, shouldOverrideUrlLoading and onPageFinished;
	 * any other value, including the default 0, gets no type-specific handling.
	 */
	public static final int TITLE_TYPE_MONEY = 123;// 123代表钱包
	public static final int TITLE_TYPE_REWARD = 234;// 234代表打赏
	public static final int TITLE_TYPE_LOGIN = 345;// 345代表扫码登录
	public static final int TITLE_TYPE_TITLE = 456;// 456通用的标题

	private String title;// 动态的tiltle
	public String url;
	private String zxingData;
	private int titleType;
	private IWXAPI wxApi;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Filled by startWxPay or payAlipay, loaded by payHandler or onResume after a successful
	 * payment, and set back to null once a result is handled.
	 */
	private String payReturnUrl = null;// 成功返回url
	/**
	 * Set by startAlipay and cleared only by payHandler, so a second Alipay URL is ignored while a
	 * payment is still outstanding.
	 */
	private boolean paying = false;
	private String docId;
	/**
	 * When 1, onReceivedTitle injects the ndapp object and onPageFinished adds its bridge
	 * functions, on reward and generic pages.
	 */
	private int jsBridgeMode = 0;
	/**
	 * When 1, reward and generic pages send every navigation through handlePayUrl before the
	 * WebView may load it.
	 */
	private int nativePay = 0;
	private PopupWindow popupWindow = null;
	/**
	 * Number of history entries goBackOrFinish skips in one step; set by onPageFinished on wallet
	 * password pages and reset to 0 once used.
	 */
	private int backSteps = 0;

	public static final int PROGRESS_MAX = 100;
	/**
	 * Static, so it outlives the activity while WeChat is in front. -100 means nothing pending;
	 * startWxPay sets 0, and onResume handles any other value as an outcome and resets it.
	 */
	public static int payState = -100;
	private final String logTag = "MoneyOrRewardActivity";

	// 5.0之前使用的ValueCallback
	public ValueCallback<Uri> uploadMessage;
	// 5.0开始使用的ValueCallback
	public ValueCallback<Uri[]> uploadMessages;

	@Override
	int getLayoutId() {
		return R.layout.activity_money;
	}

	/**
	 * Rebuilds the WebView cookie store for the portal domain: device type, user token (as token
	 * and kdaccesstoken), app version and device id. For a logged-out user the token cookies carry
	 * empty values.
	 */
	private void initCookies() {
		String accestoken = "";
		String u_token = "";
		if (getNanduApplication().isLoggedIn()) {
			accestoken = getNanduApplication().getSavedToken();
			u_token = getNanduApplication().getUserToken();
		}

		try {
			accestoken = URLEncoder.encode(accestoken, "gb2312");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String strCookieT = "token=" + u_token + ";domain=.portal.example;path=/";
		String deviceid = DeviceIdProvider.getDeviceId(getApplicationContext());
		String cookieDeviceid = "deviceid=" + deviceid
				+ ";domain=.portal.example;path=/";
		String cookieKDAccess = "kdaccesstoken=" + u_token
				+ ";domain=.portal.example;path=/";
		String cookieLoginState = "version=" + AppConstants.versionCode
				+ ";domain=.portal.example;path=/";
		String cookieDeviceId = "deviceid=" + deviceid
				+ ";domain=.portal.example;path=/";
		CookieSyncManager.createInstance(getApplicationContext()).startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Every call starts from an empty store, so cookies from an earlier session or user never
		// reach the wallet pages.
		cookieManager.removeAllCookie();
		cookieManager.setCookie("http://www.portal.example/",
				"device=android;domain=.portal.example;path=/");
		cookieManager.setCookie("http://www.portal.example/", strCookieT);
		cookieManager.setCookie("http://www.portal.example/", cookieKDAccess);
		cookieManager.setCookie("http://www.portal.example/", cookieLoginState);
		cookieManager.setCookie("http://www.portal.example/", cookieDeviceid);
		// Persisted here because initViews calls this just before loadUrl, and the first request
		// should already carry the cookies.
		if (android.os.Build.VERSION.SDK_INT < 21) {// android 5.0 之前用CookieSyncManager同步
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// 此url可带参数
		url = getIntent().getStringExtra("data");
		titleType = getIntent().getIntExtra("titleType", 0);
		zxingData = getIntent().getStringExtra("zxing");
		title = getIntent().getStringExtra("title");
		// getIntExtra returns 0 when an extra is missing; if reading throws anyway, both flags
		// fall back to 0, keeping the JS bridge and native payment off.
		try {
			jsBridgeMode = getIntent().getIntExtra("jsbridge", 0);
			nativePay = getIntent().getIntExtra("nativepay", 0);
			Logger2.logInfo(logTag, "没有错jsbridge:" + jsBridgeMode);
			Logger2.logInfo(logTag, "没有错titleType:" + titleType);
		} catch (Exception ex) {
			Logger2.logInfo(logTag, "有错jsbridge:" + jsBridgeMode);
			Logger2.logInfo(logTag, "有错titleType:" + titleType);
			jsBridgeMode = 0;
			nativePay = 0;
		}
		docId = getIntent().getStringExtra("docid");
		setupActionBar();
		Logger2.logInfo(logTag, url);
		webView = (WebView) findViewById(R.id.webview_money);
		progressBar = (ProgressBar) findViewById(R.id.bar);
		progressBar.setVisibility(View.GONE);
		progressBar.setMax(PROGRESS_MAX);
		WebSettings websetting = webView.getSettings();
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		websetting.setDomStorageEnabled(true);
		websetting.setJavaScriptEnabled(true);
		websetting.setSaveFormData(true);
		websetting.setBuiltInZoomControls(true);
		websetting.setDefaultTextEncodingName("UTF-8");
		// setDisplayZoomControls only exists from API 11, so older devices keep the default
		// on-screen zoom buttons.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			disableDisplayZoomControls();
		}
		// Only wallet pages get the session cookies; the other page types load without them.
		if (titleType == MoneyOrRewardActivity.TITLE_TYPE_MONEY) {
			initCookies();
		}
		webView.setWebViewClient(new MoneyWebViewClient());
		webView.setWebChromeClient(new MoneyChromeClient(this,
				FILE_CHOOSER_REQUEST_CODE, PROGRESS_MAX));
		// removeJavascriptInterface is API 11+, so this step is skipped on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			removeJsInterfaces();
		}
		// Stops any load already in progress so the intent URL is the only page requested.
		webView.stopLoading();
		webView.loadUrl(url);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeJsInterfaces() {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableDisplayZoomControls() {
		try {
			webView.getSettings().setDisplayZoomControls(false);
		} catch (Exception e) {
			// don't handle this exception
		}
	}

	@Override
	protected void onActionbarRightClick(View contentView) {
		super.onActionbarRightClick(contentView);
		if (titleType == MoneyOrRewardActivity.TITLE_TYPE_MONEY) {
			showMoreMenu(contentView);
		}
	}

	private void loadUrl(String url) {
		// Skips loading once the activity is finishing or has no WebView, so a late menu tap does
		// nothing after teardown.
		if (!isFinishing() && webView != null) {
			webView.stopLoading();
			webView.loadUrl(url);
		}
	}

	private void showMoreMenu(View parent) {
		// The popup is inflated once and reused on later taps. Each item loads a wallet page in
		// the same WebView and dismisses the menu. A focusable window with a background drawable
		// and outside touch enabled closes when the user taps outside it.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.popup_open_with_money, null);

			TextView tv_list = (TextView) view.findViewById(R.id.tv_popup_list);
			tv_list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadUrl("http://wallet.portal.example/wallet/mlist");

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});

			TextView tv_opt = (TextView) view.findViewById(R.id.tv_popup_opt);
			tv_opt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadUrl("http://wallet.portal.example/wallet/mmanage");

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	private void setupActionBar() {
		// Only TITLE_TYPE_TITLE shows the title extra; the other types use fixed string resources,
		// and unknown types keep the left arrow and colours only.
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setTitleText(-1);
		
		if (titleType == MoneyOrRewardActivity.TITLE_TYPE_MONEY) {
			setLeftText(R.string.string_nd_money, "");
			setActionbarRightDrawable(R.drawable.icon50_more_red);
		} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_REWARD) {
			setLeftText(R.string.string_nd_reward, "");
		} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_LOGIN) {
			setLeftText(R.string.string_nd_login, "");
		}else if(titleType == MoneyOrRewardActivity.TITLE_TYPE_TITLE){
			setTitle(title, "");
		}
		titleIcon.setTextColor(getResources().getColor(R.color.actionbar_bg2));
		setActionbarBackground(R.color.actionbar_bg3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo(logTag, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			Logger2.logInfo(logTag, "onActivityResult RESULT_CANCELED");
			resetFileCallbacks();
		}
		// 从图库选择
		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE");
			if (uploadMessage == null && uploadMessages == null) {
				return;
			}
			Uri result = null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}

			if (result == null) {
				resetFileCallbacks();
			} else {
				Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE" + result.toString());
				String path = FileUtil.getFilePathFromUri(context, result);
				if (TextUtils.isEmpty(path)) {
					resetFileCallbacks();
					return;
				}
				
				result = Uri.fromFile(new File(path));
				Logger2.logInfo(logTag, "onActivityResult after parser uri:" + result.toString());

				// From API 21 the page waits on the array callback stored by onShowFileChooser;
				// older versions wait on the single-Uri callback.
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					uploadMessages.onReceiveValue(new Uri[] { result });
				} else {
					uploadMessage.onReceiveValue(result);
				}

				uploadMessage = null;
				uploadMessages = null;
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			Logger2.logInfo(logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE");
			try {
				if (uploadMessage == null && uploadMessages == null) {
					return;
				}
				Uri uri = data.getData();
				String sourcePath = null;

				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = null;
				try {
					Logger2.logInfo(logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE" + uri.getPath());
					cursor = resolver.query(uri, null, null, null, null);// 可能空异常
					if (cursor == null&&uri!=null) {
						  String ss=FileUtil.getFilePathFromUri(this, uri);
						  Logger2.logInfo(logTag, "cursor==null&&uri!=null ss:"+ss);
						  sourcePath =ss;
						  
					}else{
					if (cursor.moveToNext()) {
						sourcePath = cursor.getString(cursor.getColumnIndex("_data"));
					}
					}
				} catch (Exception e) {
					Logger2.logInfo(logTag, "error uri:" + uri);
					e.printStackTrace();
				}finally{
					try {
						if (Integer.parseInt(Build.VERSION.SDK) < 14 && cursor != null) {
		                    cursor.close();
		                }
					} catch (Exception e) {
					}
				}
				// An empty path or a path whose file is missing ends here, before any value is
				// delivered.
				if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
					Logger2.logInfo(logTag, "sourcePath empty or not exists.");
					return;
				}
				Uri result = Uri.fromFile(new File(sourcePath));
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					uploadMessages.onReceiveValue(new Uri[] { result });
				} else {
					uploadMessage.onReceiveValue(result);
				}
			 
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetFileCallbacks();
		}
		 
	}

	/**
	 * Sends null to whichever callback is pending and clears it, so the page sees a cancelled
	 * selection and a later chooser starts from clean state.
	 */
	private void resetFileCallbacks() {
		if (null != uploadMessage) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}

		if (null != uploadMessages) {
			uploadMessages.onReceiveValue(null);
			uploadMessages = null;

		}
	}

	/**
	 * Adds bridge functions to ndapp that forward to methods on window.ndaapp. It relies on ndapp
	 * already existing from injectStartScript; otherwise the first assignment throws in the page
	 * and none of the functions get defined.
	 */
	private void injectFinishScript(WebView view) {
		StringBuilder sb = new StringBuilder();

		sb.append("ndapp.unfollow=function(uid){window.ndaapp.unfolloww(uid); };");
		sb.append("ndapp.follow=function(uid){window.ndaapp.followw(uid); };");
		sb.append("ndapp.replaylist=function(docid){window.ndaapp.replaylistt(docid);};");
		sb.append("ndapp.imgindex=function(idx){window.ndaapp.imgindexx(idx);};");
		sb.append("ndapp.user.user_space=function(){window.ndaapp.user_spacee();}");

		Logger2.logInfo(logTag, "addJsFinish = " + url + ":" + sb.toString());
		view.loadUrl("javascript:" + sb.toString());
	}

	/**
	 * Builds the global ndapp object with a version, an installed flag and the user's login state.
	 * The values are concatenated straight into the script text, and the user token is added only
	 * for portal-domain pages.
	 */
	private void injectStartScript(WebView view) {
		StringBuilder sb = new StringBuilder();
		sb.append("var ndapp={}; ndapp.version ='"
				+ AppConstants.pushToken
				+ "';ndapp.installed=1;ndapp.user={}; var support_replaylist=true;");

		if (getNanduApplication().isLoggedIn()) {
			// The host is taken from the page now shown in the WebView, not from the url field, so
			// a page on another host never gets the token.
			if (isPortalHost(view.getUrl())) {
				sb.append(" ndapp.user.token='").append(getNanduApplication().getUserToken())
						.append("';");
			}
			sb.append(" ndapp.user.is_logined=1;");
		} else {
			sb.append(" ndapp.user.is_logined=0;");
		}
		sb.append(" ndapp.user.pushToken=");
		sb.append(AppConstants.versionName);
		sb.append(";");

		Logger2.logInfo(logTag, "addJsStart = " + url);

		view.loadUrl("javascript:" + sb.toString());
	}

	private boolean isPortalHost(String pageUrl) {
		// Accepts the bare portal host or any subdomain of it. A page on a sub-host of the portal
		// domain returns true; a host that only ends in the same letters without the dot, or that
		// shares a prefix, returns false. A null URL or a URL without a host returns false.
		String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		return host != null
				&& (host.equals("portal.example") || host.endsWith(".portal.example"));
	}

	class MoneyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = false;
			if (!isFinishing()) {
				boolean ret = LinkOpener.openLink(MoneyOrRewardActivity.this,
						url);
				Logger2.logInfo(logTag, "shouldOverrideUrlLoading = "+url);
				if (titleType == MoneyOrRewardActivity.TITLE_TYPE_REWARD) {
					if (jsBridgeMode == 1) {

					}

					// With native payment on, this branch always returns, so the openLink result
					// is ignored: true when a native payment started, false otherwise, letting the
					// WebView load the URL.
					if (nativePay == 1) {// 支付
						if (handlePayUrl(url)) {
							return true;
						}
						// Records the latest page URL; startWxPay later parses it to choose where
						// to return after payment.
						MoneyOrRewardActivity.this.url = url;
						return false;
					}
				} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_MONEY) {
					// The action:back pseudo-link is never loaded; it walks one entry back in
					// history and is consumed even when there is none.
					if ("action:back".equals(url)) {
						if (view.canGoBack()) {
							view.goBack();// 返回前一个页面
						}
						return true;
					}
				} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_LOGIN) {
					// On login pages, action:login posts the scanned QR data and action:cancel
					// closes the activity; other URLs fall through to the openLink result.
					if ("action:login".equals(url)) {
						loginWithQrcode();
						return true;
					} else if ("action:cancel".equals(url)) {
						finish();
						return true;
					}
				}else if(titleType == MoneyOrRewardActivity.TITLE_TYPE_TITLE){
					if (jsBridgeMode == 1) {

					}
					
					if (nativePay == 1) {// 支付
						if (handlePayUrl(url)) {
							return true;
						}
						MoneyOrRewardActivity.this.url = url;
						return false;
					}
				}


				if (ret) {
					flag = true;
				}
			}

			return flag;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			Logger2.logInfo(logTag, "onPageStarted = " + url);
			if (titleType == MoneyOrRewardActivity.TITLE_TYPE_TITLE) {
				if (nativePay == 1) {
				}
			} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_REWARD) {
				if (nativePay == 1) {
				}
			}

			super.onPageStarted(webView, url, bitmap);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			Logger2.logInfo(logTag, "onPageFinished = " + url);
			webView.requestFocus(View.FOCUS_DOWN);
			if (titleType == MoneyOrRewardActivity.TITLE_TYPE_MONEY) {
				if ("http://wallet.portal.example/wallet/meditpassword2".equals(url)) {
					backSteps = 2;
				} else if (backSteps == 2
						&& "http://wallet.portal.example/wallet/manage"
								.equals(url)) {
					backSteps = 3;
				} else if (backSteps == 2
						&& "http://wallet.portal.example/wallet/meditpassword"
								.equals(url)) {
					backSteps = 1;
				}
			} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_TITLE) {
				// Runs after the page has loaded, adding the forwarding functions to the ndapp
				// object created by injectStartScript.
				if (jsBridgeMode == 1) {
					injectFinishScript(webView);
				}
				
				if (nativePay == 1) {
				}
			} else if (titleType == MoneyOrRewardActivity.TITLE_TYPE_REWARD) {
				if (jsBridgeMode == 1) {
					injectFinishScript(webView);
				}

				if (nativePay == 1) {
				}
			}
		}
	}

	private boolean handlePayUrl(String url) {
		// indexOf(...) > 0 means the marker must appear after the start of the URL, which is true
		// for any URL with a scheme. The method returns true only when a native payment was
		// launched; every other path returns false and the caller lets the WebView load the URL.
		if (url.indexOf("portal.example/payment/alipay/pay") > 0) {//如果是单接口支付宝
			// Without Alipay installed it shows a toast, steps back, clears the payment state and
			// falls through to return false.
			if (!AlipayChecker.isAlipayInstalled(this)) {
				Logger2.logInfo(logTag, "未安装支付宝:" + url);
				Toast.makeText(this,
						R.string.activity_newspager_not_installed_alipay,
						Toast.LENGTH_SHORT).show();
				goBackOrFinish();
				webView.requestFocus(View.FOCUS_DOWN);
				payReturnUrl = null;
				paying = false;
			} else {
				Logger2.logInfo(logTag, "跳转支付:" + url);
				startAlipay(url);
				return true;
			}

		} else if (url.indexOf("portal.example/payment/wxpay/apppay") > 0) {
			// The WeChat API is created and registered again for each pay URL, and payment is
			// attempted only when the installed app reports an API level at or above the fixed
			// threshold.
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
			if (isPaySupported) {
				Logger2.logInfo(logTag, "跳转微信支付:" + url.length() + ":" + url);
				startWxPay(url);
				return true;
			} else {
				Toast.makeText(this,
						R.string.activity_newspager_not_installed_wechat,
						Toast.LENGTH_SHORT).show();
				goBackOrFinish();
				
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();
	}

	/**
	 * Reads sign and the JSON in paramestr (prepayid, noncestr, timestamp) from the pay URL. The
	 * return URL is the current page when parsing it gives any entries, for example a reward page
	 * with a docid query, and otherwise the appActionsuccess parameter. payState is set to 0 only
	 * after sendReq succeeds, so onResume knows a payment is outstanding.
	 */
	public void startWxPay(String url) {

		Map<String, String> map = ParamParser.parse(url);
		String sign = map.get("sign");
		String jsonarr = map.get("paramestr");
		Map<String, String> mapurl = ParamParser.parse(this.url);
		if (mapurl.size() > 0) {
			this.payReturnUrl = this.url;
		} else {
			this.payReturnUrl = map.get("appActionsuccess");
		}
		Toast.makeText(this, R.string.activity_newspager_get_order,
				Toast.LENGTH_SHORT).show();
		try {
			Logger2.logInfo("get server pay params:", "appActionsuccess:"
					+ this.payReturnUrl + ": currentUrl:" + this.url);
			JSONObject json = new JSONObject(jsonarr);
			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = "Sign=WXPay";
			req.sign = sign;
			req.extData = "app data"; // optional
			wxApi.sendReq(req);
			payState = 0;
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logInfo("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void startAlipay(final String payUrl) {
		// The paying flag blocks a second launch until payHandler clears it. The thread started
		// here calls payAlipay, which starts its own worker for PayTask.
		if (paying) {
			return;
		}
		paying = true;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {

				payAlipay(payUrl);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 支付标识
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * 调用SDK支付
	 */
	public void payAlipay(String url) {
		Map<String, String> map = ParamParser.parse(url);
		String total_fee = map.get("total_fee");
		String trade_no = map.get("trade_no");
		String orderno = map.get("orderno");
		String subject = map.get("subject");
		String body = map.get("body");
		String sign = map.get("sign");
		this.payReturnUrl = map.get("appActionsuccess");
		// orderInfo的值跟订单信息有关
		final String orderInfo = buildAlipayOrderInfo(subject, body, trade_no,
				orderno, total_fee);
		Logger2.logInfo(logTag, "orderInfo=" + orderInfo + " total_fee="
				+ total_fee);
		String signUrlEncode = sign;
		try {
			// The sign is URL-encoded as UTF-8 before being quoted; if encoding throws, the raw
			// sign is used.
			signUrlEncode = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 全路径
		final String payInfo = orderInfo + "&sign=\"" + signUrlEncode
				+ "\"&" + getAlipaySignType();
		Logger2.logInfo(logTag, "payInfo=" + payInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MoneyOrRewardActivity.this);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// payHandler is created with the activity, so the message is handled on the main
				// thread, where Toasts and WebView calls are allowed.
				Message msg = payHandler.obtainMessage();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public String getAlipaySignType() {
		return "sign_type=" + "\"RSA\"";
	}

	/**
	 * Keys follow a fixed order and each value is inserted verbatim between quotes, so a null
	 * argument becomes the text null. The trade_no argument fills out_trade_no; for example
	 * subject "Tip" with total_fee "1.00" ends in &subject="Tip"&total_fee="1.00".
	 */
	private String buildAlipayOrderInfo(String subject, String body,
			String trade_no, String orderno, String total_fee) {

		String orderInfo = "_input_charset=\"utf-8\"";

		orderInfo += "&body=\"" + body + "\"";

		orderInfo += "&notify_url=\"" + "http://notify.portal.example"
				+ "/payment/alipay/appnotify\"";

		orderInfo += "&out_trade_no=\"" + trade_no + "\"";

		orderInfo += "&partner=\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&seller_id=\"" + "seller@portal.example" + "\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&subject=\"" + subject + "\"";

		orderInfo += "&total_fee=\"" + total_fee + "\"";

		return orderInfo;
	}

	/**
	 * Runs on the main thread. Success loads payReturnUrl; a pending or failed result steps back
	 * instead. Both paths clear paying and payReturnUrl so the next payment can start.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:// 支付
			{
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getMemo();
				String resultStatus = payResult.getResultStatus();
				Logger2.logInfo(logTag, "resultInfo=" + resultInfo + " url="
						+ payReturnUrl);
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MoneyOrRewardActivity.this,
							R.string.activity_newspager_good_pay,
							Toast.LENGTH_SHORT).show();
					webView.stopLoading();
					webView.loadUrl(payReturnUrl);

				} else {
					// "8000"代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MoneyOrRewardActivity.this,
								R.string.activity_newspager_in_pay,
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值按支付失败处理
						if (resultInfo != null && resultInfo.length() > 1) {
							Toast.makeText(MoneyOrRewardActivity.this,
									getString(R.string.activity_newspager_error_pay)
											+ resultInfo, Toast.LENGTH_SHORT)
									.show();
						}

					}
					// Any non-success result leaves the payment page and returns to the previous
					// entry, or closes the activity when there is no history.
					webView.stopLoading();
					goBackOrFinish();
				}
				paying = false;
				payReturnUrl = null;
				break;
			}
			// Handles the missing-Alipay message code and appends the message object to the text
			// shown.
			case STATUS_ERROR:
			{
				Toast.makeText(
						MoneyOrRewardActivity.this,
						"您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。"
								+ msg.obj, Toast.LENGTH_SHORT).show();
				goBackOrFinish();
				webView.requestFocus(View.FOCUS_DOWN);
				payReturnUrl = null;
				paying = false;
				break;
			}
			// Unknown message codes only release the paying guard.
			default:
				paying = false;
				break;
			}
		};
	};

	/**
	 * Keeps the activity and request code used to launch the file choosers, plus the single
	 * full-screen view shown in place of the WebView.
	 */
	public class MoneyChromeClient extends WebChromeClient {

		private Activity activity = null;
		private int requestCode = 0;
		private int progressMax = 0;
		private View customView = null;
		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

		public MoneyChromeClient(Activity activity, int requestCode,
				int progressMax) {
			super();
			this.activity = activity;
			this.requestCode = requestCode;
			this.progressMax = progressMax;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (isFinishing()) {
				return;
			}
			if (newProgress == PROGRESS_MAX) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Logger2.logInfo(logTag, "tit=" + title);
			if (jsBridgeMode == 1) {
				injectStartScript(view);
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * 获取到上传资源的回调
		 * 
		 * @param valueCallback
		 */
		public void openImageChooser(ValueCallback<Uri> valueCallback) {
			Logger2.logInfo(logTag, "openFileChooser1");
			uploadMessage = valueCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(
					Intent.createChooser(intent, "文件选择"), requestCode);
		}

		/**
		 * 获取到上传资源的回调
		 * 
		 * @param valueCallback
		 */
		public void openAnyFileChooser(ValueCallback valueCallback,
				String fileChose1) {
			Logger2.logInfo(logTag, "openFileChooser3");
			uploadMessage = valueCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			activity.startActivityForResult(
					Intent.createChooser(intent, "文件选择"), requestCode);
		}

		/**
		 * 获取到上传资源的回调
		 * 
		 * @param valueCallback
		 */
		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback,
				String fileChose1, String prueChoose) {
			Logger2.logInfo(logTag, "openFileChooser4");
			uploadMessage = valueCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(
					Intent.createChooser(intent, "文件选择"), requestCode);
		}

		/*
		 * for android 5.0
		 */
		@Override
		public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			uploadMessages = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			MoneyOrRewardActivity.this.startActivityForResult(Intent
					.createChooser(
							Intent.createChooser(i, "文件选择"),
							"File Browser"), requestCode);
			return true;
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				IX5WebChromeClient.CustomViewCallback callback) {
			if (customViewCallback != null) { // 不是第一次
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				Logger2.logInfo(logTag, "dev debug in showCustomView Ex: "
						+ Thread.currentThread().getId());
				ViewGroup parent = (ViewGroup) webView.getParent();
				Logger2.logInfo(logTag,
						"dev debug Ex: " + parent.getClass().getName());
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}

		@Override
		public void onHideCustomView() {
			Logger2.logInfo(logTag, "dev debug in hideCustom Ex: "
					+ Thread.currentThread().getId());
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			}
		}
	}

	/**
	 * Posts the scanned QR data with the user token. A parse failure or non-zero errcode shows an
	 * error toast; success closes the activity only when data.close is 1. onFinish closes the
	 * progress dialog after either outcome.
	 */
	private void loginWithQrcode() {
		RequestParams params = new RequestParams();
		params.put("qrdata", zxingData);
		if (getNanduApplication() != null) {
			params.put("token", getNanduApplication().getUserToken());
		} else {
			params.put("token", "");
		}
		showProgressDialog(R.string.str_dialog_loading);
		NanduClient.post("https://api.newsapp.example/friends.php?m=User&a=qrdologin", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (!isFinishing()) {
							String content = "";
							try {
								content = new String(responseBody, "UTF-8");
							} catch (Exception e) {
							}
							Logger2.logInfo(logTag, "content = " + content);
							ZxingLoginBean bean = ZxingLoginBean.getBean(content);
							if (bean == null) {
								showToast(R.string.gson_error);
							} else if (bean.errcode != 0) {
								showToast(R.string.gson_error);
							} else {
								if (bean.data.close == 1) {
									finish();
								}
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (!isFinishing()) {
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onFinish() {
						closeProgressDialog();
						super.onFinish();
						if (isFinishing()) {
							return;
						}
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With history it stops loading and jumps back backSteps entries, or one entry when backSteps
	 * is 0, then resets backSteps. For example, a backSteps of 3 calls goBackOrForward(-3).
	 * Without history it closes the activity.
	 */
	private void goBackOrFinish() {
		if (webView.canGoBack()) {
			boolean preEntry = webView.canGoBack();
			if (preEntry) {
				webView.stopLoading();
				if (backSteps > 0) {
					webView.goBackOrForward(-backSteps);
					backSteps = 0;
				} else {
					webView.goBack();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onActionbarLeftClick(View v) {
		goBackOrFinish();
	}

	@Override
	protected void onDestroy() {
		try {
			if (webView != null) {
				webView.getSettings().setBuiltInZoomControls(false);
				webView.setVisibility(View.GONE);
				webView.removeAllViews();
				webView.stopLoading();
				webView.destroy();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		payHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		 Logger2.logInfo(logTag, "onResume");
		super.onResume();
		if (webView != null)
			webView.onResume();
		if (payState == 0) {
			payState = -100;
			webView.stopLoading();
			webView.loadUrl(payReturnUrl);
			goBackOrFinish();
		} else if (payState != -100) {
			payState = -100;
			webView.stopLoading();
			goBackOrFinish();
		}

	};

	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

}
