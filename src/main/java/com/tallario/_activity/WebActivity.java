/*
 * Shows a web page from the launching intent in an X5 WebView and bridges that page to native
 * features. onCreate reads the URL and menu options from the intent, and initViews then sets up
 * the WebView, a JavaScript bridge named "news", cookies and the first load.
 * shouldOverrideUrlLoading sends app links, Alipay and WeChat pay URLs out of the WebView. Alipay
 * results return through payHandler, while WeChat results are detected by onResume through the
 * static payState. Both paths end by loading payReturnUrl and/or stepping back through
 * goBackOrFinish, which the Back key and the left action-bar button also use.
 */
package com.tallario._activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.LinkOpener;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tallario.common.StringUtils;
import com.tallario.pay.ParamParser;
import com.tallario.pay.PayResult;
import com.tallario.pay.RsaSigner;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WebActivity extends BaseActionBarActivity implements View.OnClickListener {
	private String webTitle;
	private String shareImageUrl;
	public static final String EMPTY_STRING = "";
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * targetUrl is the first URL loaded, forced to an http(s) form in onCreate. shareType is
	 * passed on to shareContent.
	 */
	private String targetUrl = null, shareTitle, shareType;
	/**
	 * Read from the "menushare" extra with a default of 1. A value of 0 hides the share,
	 * copy-link, font and report rows of the popup menu.
	 */
	public int menuShareMode;
	private LinearLayout actionBarLayout;
	private final String logTag = "WebActivity";
	private static final int MSG_PAY_SUCCESS_CODE = 1, MSG_PAY_NOT_INSTALLED = 2,
			REQUEST_COOKIE_INIT = 323;
	/**
	 * Static, so it is shared by every instance. -100 means idle, and startWeChatPay sets 0 once a
	 * WeChat request is sent. onResume treats any value other than -100 as a finished pay round
	 * and resets it.
	 */
	public static int payState = -100;
	private PopupWindow popupWindow = null;
	private String digest;
	private String picUrl;
	/**
	 * Picks the layout in getLayoutId: 1 selects the news pager layout and any other value selects
	 * the plain web layout.
	 */
	private int layoutType = 0;
	boolean hideMenu = false;

	private IWXAPI wxApi;

	/**
	 * Written in the WebView client callbacks and read by getLoginToken, which is called from the
	 * JavaScript bridge off the UI thread, hence volatile.
	 */
	private volatile String loadedPageUrl;

	/**
	 * Makes the full cookie wipe in initCookies happen once per activity. Later calls from back
	 * navigation or refresh only re-set values.
	 */
	private boolean cookiesCleared = false;

	/**
	 * currentPage and pageTitle are filled by the page script through the bridge. currentUrl is
	 * the last URL let through shouldOverrideUrlLoading and feeds copy, share and open-in-browser.
	 */
	public String currentPage, currentUrl, pageTitle;

	/**
	 * Decides whether the page may read the login token. It matches the exact host or any
	 * subdomain. For example, m.mp.news.example is true because it ends with ".news.example",
	 * while evilnews.example is false because the leading dot is required. A null URL, or one with
	 * no host such as about:blank, gives false.
	 */
	private static boolean isNewsHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Locale.US keeps the lower-casing independent of the device language.
		host = host.toLowerCase(Locale.US);
		return host.equals("news.example") || host.endsWith(".news.example");
	}

	@Override
	int getLayoutId() {
		return layoutType == 1 ? R.layout.activity_news_pager : R.layout.activity_web;
	}

	@Override
	protected void onResume() {
		// A WeChat payment happens in another app, so its outcome is detected here when the user
		// comes back.
		Logger2.logInfo(logTag, "onResume");

		super.onResume();
		if (webView != null) {
			webView.onResume();
		}

		// State 0 means a WeChat request was sent. The return URL is loaded and the page then
		// steps back or finishes, with payState reset first so a later resume doesn't repeat this.
		if (payState == 0) {
			payState = -100;
			webView.stopLoading();
			webView.loadUrl(payReturnUrl);
			goBackOrFinish();
		}
		else if (payState != -100) {
			webView.stopLoading();
			payState = -100;
			goBackOrFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate so that targetUrl and hideMenu are already set
		// when initViews runs. The "digtest" key is used exactly as written.
		if (getIntent() != null) {
			targetUrl = getIntent().getStringExtra("url");
			picUrl = getIntent().getStringExtra("picurl");
			digest = getIntent().getStringExtra("digtest");
			shareType = getIntent().getStringExtra("type");
			shareTitle = getIntent().getStringExtra("tit");
			menuShareMode = getIntent().getIntExtra("menushare", 1);
			Logger2.logInfo(logTag, "url = " + targetUrl);

			// A blank URL still goes through super.onCreate before finish, so the activity is
			// initialized before it closes.
			if (isBlank(targetUrl)) {
				super.onCreate(savedInstanceState);
				finish();
			}
			else {
				if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
					targetUrl = "http://" + targetUrl;
				}

				hideMenu = getIntent().getBooleanExtra(AppConstants.copyrightExtraKey, false);

				// payState is static, so a value left over by an earlier instance is cleared
				// before this page starts.
				payState = -100;
				currentUrl = targetUrl;
				super.onCreate(savedInstanceState);
			}
		}
		else {
			finish();
		}
	}

	@Override
	protected void initViews() {
		// The order matters: views and settings come first, then the bridge and callbacks, and
		// cookies are set before loadUrl so the first request already carries them.
		super.initViews();

		actionBarLayout = (LinearLayout) findViewById(R.id.actionbar);
		actionBarLayout.setVisibility(layoutType == 0 ? View.VISIBLE : View.VISIBLE);

		// The bar stays hidden until onProgressChanged reports a value below 100.
		progressBar = (ProgressBar) findViewById(R.id.bar);
		progressBar.setVisibility(View.GONE);
		progressBar.setMax(100);

		webView = (WebView) findViewById(R.id.weview);

		final WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(true);

		// 缓存
		String appCachePath = context.getDir("appcache", 0).getPath();
		String cacheDirPath = context.getApplicationContext().getCacheDir().getAbsolutePath();
		Logger2.logInfo(logTag,
				"initView appCachePath=" + appCachePath + " appcache=" + AppConstants.externalCacheDir);

		// 添加缓存路径
		webSettings.setAppCachePath(cacheDirPath);
		// Long.MAX_VALUE leaves the app cache without a size limit.
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

		if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(webSettings.getMixedContentMode());
		}

		// Level 11 and above is where the on-screen zoom buttons can be hidden. Pinch zoom stays
		// on through setBuiltInZoomControls.
		if (VERSION.SDK_INT > 10) {
			disableDisplayZoom();
		}

		webSettings.setSaveFormData(true);

		// 解决调用JS方法 Android 在4.2版本之后必须添加@JavascriptInterface注解
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getLoginToken() {
				// The token is returned only while the page being shown belongs to the news host;
				// any other page gets null.
				if (!isNewsHost(loadedPageUrl)) {
					return null;
				}
				return getNanduApplication().getUserToken();
			}

			@JavascriptInterface
			public void setPage(String pageUrl) {
				currentPage = pageUrl;
				Logger2.logInfo(logTag, "currentUrl=" + currentPage + " url=" + pageUrl);
			}

			@JavascriptInterface
			public void setTitle(String title) {
				pageTitle = title;
				Logger2.logInfo(logTag, "title=" + title);
			}
		}, "news");

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				// Only APK downloads are handled, by handing the URL to an ACTION_VIEW intent.
				// Every other mime type is ignored.
				if ("application/vnd.android.package-archive".equals(mimetype)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					WebActivity.this.startActivity(intent);
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Progress of 30 shows the bar at 30, and 100 hides it again. Nothing is touched
				// once the activity is finishing.
				if (!isFinishing()) {
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					}
					else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}

						progressBar.setProgress(newProgress);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// While the activity is finishing, true is returned so the alert is treated as
				// handled and no dialog is opened.
				if (!isFinishing()) {
					Logger2.logInfo(logTag, "onJsAlert");
					return super.onJsAlert(view, url, message, result);
				}

				return true;

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// webTitle is the title used by the share action in the popup menu.
				webTitle = title;
				super.onReceivedTitle(view, title);

				if (isFinishing()) {
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated as soon as a load starts, so getLoginToken already follows the new page
				// before it finishes.
				loadedPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				Logger2.logInfo(logTag, "onFormResubmission dontResend=" + dontResend.toString()
						+ " resend=" + resend.toString());
				super.onFormResubmission(view, dontResend, resend);
			}

			public void proceedOnSslError(WebView view, SslErrorHandler handler, SslError err) {
				handler.proceed();
				Logger2.logInfo(logTag, "onReceivedSslError ");
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler,
										   com.tencent.smtt.export.external.interfaces.SslError error) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);

				Logger2.logInfo("onReceivedSslError", "error toString()=" + error.toString());
				Logger2.logInfo("onReceivedSslError", "error getPrimaryError()="
						+ error.getPrimaryError());
				Logger2.logInfo("onReceivedSslError",
						"sslCertificate toString()=" + error.getCertificate().toString());

				// Each case only writes a log line; the error code does not change what happens
				// next.
				switch (error.getPrimaryError()) {
					case 4:
						Logger2.logInfo("onReceivedSslError", "4 ssl date invalid");

						break;
					case 1:
						Logger2.logInfo("onReceivedSslError", "1 ssl expired");
						break;
					case 2:
						Logger2.logInfo("onReceivedSslError", "2 ssl id mismatch");
						break;
					case 5:
						Logger2.logInfo("onReceivedSslError", "1 ssl invalid");
						break;
					case 6:
						Logger2.logInfo("onReceivedSslError", "6 ssl max error");
						break;
					case 3:
						Logger2.logInfo("onReceivedSslError", "3 ssl untrusted");
						break;
					default:
						// the user decides in the dialog below
						break;
				}
				builder.setTitle("SSL证书错误");
				builder.setMessage("SSL错误码" + error.getPrimaryError());
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();

				Logger2.logInfo("onReceivedSslError", "onReceivedSslError ");
			}

			public boolean isStartAppUrl(String url) {
				if (url.contains("platformapi/startapp")) {
					return true;
				}
				else {
					if (VERSION.SDK_INT > 23) {
						if (url.contains("platformapi") && url.contains("startapp")) {
							return true;
						}
					}
				}
				return false;

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A return of true keeps the WebView from loading the URL, and false lets it load.
				// Nothing is intercepted while the activity is finishing.
				if (!isFinishing()) {
					// QQ chat links open the external app and close this page.
					if (url.startsWith("mqq://im/chat")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						finish();
						return true;
					}
					else if (url.startsWith("weixin://wap/pay?")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						return true;
					}
					else if (isStartAppUrl(url)) {
						Intent intent;
						try {
							// BROWSABLE and a null component limit the launch to activities that
							// accept browser links, not a component named inside the URL. If
							// parsing or starting fails, the URL falls through to the generic
							// handling below.
							intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory("android.intent.category.BROWSABLE");
							intent.setComponent(null);
							startActivity(intent);
							return true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Logger2.logInfo(logTag, "shouldOverrideUrlLoading A= " + url);
					// openLink runs for every URL that reaches this point, including pay URLs. Its
					// result is only checked after the pay branches.
					boolean openLink = LinkOpener.openLink(WebActivity.this, url);

					// Alipay runs on background threads, and startAlipayInBackground ignores the
					// URL while an earlier payment is still outstanding.
					if (url.indexOf("shop.example/payment/alipay/pay") > 0) {
						Logger2.logInfo(logTag, "跳转支付:" + url);
						startAlipayInBackground(url);
						return true;
					}
					else if (url.indexOf("shop.example/payment/wxpay/apppay") > 0) {
						// The WeChat API is created and registered for each pay URL before
						// startWeChatPay uses wxApi. If the installed version is too old, the URL
						// falls through to the openLink result.
						wxApi = WXAPIFactory.createWXAPI(WebActivity.this,
								"YOUR_WECHAT_APP_ID");
						wxApi.registerApp("YOUR_WECHAT_APP_ID");

						// the installed WeChat must be new enough to support payment
						boolean isSupported = wxApi.getWXAppSupportAPI() >= 570425345;

						if (isSupported) {
							Logger2.logInfo(logTag,
									"跳转微信支付:" + url.length() + ":" + url);
							startWeChatPay(url);
							return true;
						}
					}
					else if (url.indexOf("open.weixin.qq.com") > 0) {
					}

					if (openLink) {
						return true;
					}
					else {
						Logger2.logInfo(logTag, "shouldOverrideUrlLoading C= " + url);

						if (url.indexOf("weixin://dl/business/") >= 0 && currentUrl.equals(url)) {
							return true;
						}
						else {
							Logger2.logInfo(logTag, "shouldOverrideUrlLoading B= " + url
									+ " currentUrl=" + currentUrl);
							currentUrl = url;
						}
					}
				}

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Set again at the end of the load so that, after redirects, it holds the final
				// page.
				loadedPageUrl = url;
				if (url.contains("http://storage.360buyimg.com/build-cms/V6.1.0_jd-msxwx1app.apk")) {
					showToast("点击右上角在浏览器打开即可下载");
				}

				// Pay pages skip the focus request; every other page gets focus for keyboard
				// input.
				if (url.indexOf("shop.example/payment/alipay/pay") > 0) {
					Logger2.logInfo(logTag, "onPageFinished 跳转支付:" + url);
				}
				else {
					view.requestFocus(View.FOCUS_DOWN);
					Logger2.logInfo(logTag, "onPageFinished = " + url);
				}
			}
		});

		// Removes interface names that older system WebViews add by themselves, so "news" is the
		// only bridge the page sees.
		if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
			removeUnsafeJsInterfaces();
		}

		initCookies();

		webView.stopLoading();
		webView.loadUrl(targetUrl);

		setupActionBar();
	}

	@TargetApi(VERSION_CODES.HONEYCOMB)
	private void removeUnsafeJsInterfaces() {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Passing -1 to setActionbarRightDrawable is how the menu icon is removed when hideMenu is
	 * set.
	 */
	private void setupActionBar() {
		setActionbarTitleColor(R.color.actionbar_bg2);
		setActionbarBackground(R.color.actionbar_bg3);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		if (hideMenu) {
			setActionbarRightDrawable(-1);
		}
		else {
			setActionbarRightDrawable(R.drawable.icon50_more_red);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * ParamParser splits the URL into parameters. "paramestr" holds JSON with prepayid, noncestr
	 * and timestamp, while the signature comes from the separate "sign" parameter. The wxApi set
	 * up in shouldOverrideUrlLoading must exist before this runs. payState becomes 0 only if
	 * sendReq returns without throwing; when the JSON fails to parse, a toast is shown and
	 * payState stays unchanged.
	 */
	public void startWeChatPay(String url) {
		Map<String, String> params = ParamParser.parse(url);
		String sign = params.get("sign");
		String jsonStr = params.get("paramestr");
		payReturnUrl = params.get("appActionsuccess");

		Toast.makeText(this, R.string.activity_newspager_get_order, Toast.LENGTH_SHORT).show();
		try {
			Logger2.logInfo("get server pay params:", jsonStr);
			JSONObject json = new JSONObject(jsonStr);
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
			Logger2.logInfo("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the Alipay order string as key="value" pairs joined by &, in alphabetical key order.
	 * For example, body "B", subject "A" and fee "0.01" give
	 * _input_charset="utf-8"&body="B"&...&subject="A"&total_fee="0.01". The values are inserted as
	 * given.
	 */
	private String buildAlipayOrder(String subject, String body, String tradeNo, String orderNo,
			String totalPrice) {
		String orderInfo = "";

		orderInfo += "_input_charset=\"utf-8\"";

		orderInfo += "&body=\"" + body + "\"";

		orderInfo += "&notify_url=\"http://pay.shop.example/payment/alipay/appnotify\"";

		orderInfo += "&out_trade_no=\"" + tradeNo + "\"";

		orderInfo += "&partner=\"YOUR_ALIPAY_PARTNER_ID\"";

		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&seller_id=\"seller@shop.example\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";

		orderInfo += "&subject=\"" + subject + "\"";

		// 商品金额
		orderInfo += "&total_fee=\"" + totalPrice + "\"";

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String signData(String content, String rsaKey) {
		return RsaSigner.sign(content, rsaKey);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		// Appended as the last field of payInfo in startAlipayPay.
		return "sign_type=\"RSA\"";
	}

	/**
	 * This runs on the thread started by startAlipayInBackground. The signature arrives already
	 * made in the URL and is only URL-encoded here; if encoding throws, the raw value is used. The
	 * final string is orderInfo followed by &sign="..." and &sign_type="RSA".
	 */
	public void startAlipayPay(final String url) {
		Map<String, String> params = ParamParser.parse(url);
		String totalPrice = params.get("total_fee");
		String tradeNo = params.get("trade_no");
		String orderNo = params.get("orderno");
		String subject = params.get("subject");
		String body = params.get("body");
		String signData = params.get("sign");

		payReturnUrl = params.get("appActionsuccess");

		String orderInfo = buildAlipayOrder(subject, body, tradeNo, orderNo, totalPrice);

		Logger2.logInfo(logTag, "orderInfo=" + orderInfo + " total_fee=" + totalPrice);

		try {
			signData = URLEncoder.encode(signData, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String payInfo = orderInfo + "&sign=\"" + signData + "\"&" + getSignType();
		Logger2.logInfo(logTag, "payInfo=" + payInfo);

		// PayTask.pay blocks until the Alipay flow ends, so it runs off the UI thread, and its
		// result is posted to payHandler on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WebActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				// Every Alipay result uses this code, whether it succeeded or not; payHandler
				// reads the real status from the result string.
				msg.what = MSG_PAY_SUCCESS_CODE;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * payInProgress lets only one Alipay flow run at a time. It is cleared only when payHandler
	 * processes a message, so a second pay URL before then is dropped.
	 */
	public void startAlipayInBackground(final String url) {
		if (!payInProgress) {
			payInProgress = true;
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					startAlipayPay(url);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * Taken from the "appActionsuccess" parameter by both pay paths. It is loaded after a
	 * successful payment.
	 */
	private String payReturnUrl = null;
	private boolean payInProgress = false;

	/**
	 * Created during construction on the main thread, so its messages are handled there and it may
	 * touch the WebView.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAY_SUCCESS_CODE: {
					PayResult payResult = new PayResult((String) msg.obj);

					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();
					Logger2.logInfo(logTag, "resultInfo=" + resultInfo + " url=" + payReturnUrl);
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(WebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						webView.stopLoading();
						webView.loadUrl(payReturnUrl);
					}
					else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(WebActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						}

						else {
							// 其他值判断为支付失败
							if (resultInfo != null && resultInfo.length() > 1) {
								Toast.makeText(WebActivity.this, "支付失败" + resultInfo, Toast.LENGTH_SHORT)
										.show();
							}
						}

						webView.stopLoading();
						goBackOrFinish();
					}

					// Clearing both fields lets the next pay URL start a new flow.
					payInProgress = false;
					payReturnUrl = null;

				}

				break;

				case MSG_PAY_NOT_INSTALLED: {
					Toast.makeText(WebActivity.this,
							"您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。" + msg.obj, Toast.LENGTH_SHORT).show();
					goBackOrFinish();
					webView.requestFocus(View.FOCUS_DOWN);
					payReturnUrl = null;
					payInProgress = false;
				}

				break;

				// Any other code only releases the in-progress guard.
				default:
					payInProgress = false;
					break;
			}
		}
	};

	/**
	 * Failures such as no app handling the URI are silently ignored, here and in dialPhone.
	 */
	private void openSms(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void dialPhone(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Called on first load, before each back navigation and on refresh. The first call clears all
	 * cookies, and every call re-sets the device and version cookies for the shop host and the
	 * isndapp flag for both http and https. Login cookies are set only when the user is logged in,
	 * and the token cookie is marked secure.
	 */
	private void initCookies() {
		Logger2.logInfo(logTag, "initCookie Begin");

		CookieSyncManager.createInstance(getNanduApplication()).startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (!cookiesCleared) {
			cookieManager.removeAllCookie();
			cookiesCleared = true;
		}

		cookieManager.setCookie("http://www.shop.example/", "device=android;domain=.shop.example;path=/");
		cookieManager.setCookie("http://www.shop.example/", "version=4.0.0;domain=.shop.example;path=/");

		if (getNanduApplication().isLoggedIn()) {
			String token = "mmp_token=" + getNanduApplication().getUserToken()
					+ ";domain=.news.example;path=/;secure";
			cookieManager.setCookie("https://m.mp.news.example/", token);
			cookieManager.setCookie("https://m.mp.news.example/",
					"is_logined=1;domain=.news.example;path=/");

			cookieManager.setCookie("http://m.mp.news.example/", token);
			cookieManager.setCookie("http://m.mp.news.example/",
					"is_logined=1;domain=.news.example;path=/");
		}
		cookieManager.setCookie("https://m.mp.news.example/", "isndapp=1;domain=.news.example;path=/");
		cookieManager.setCookie("http://m.mp.news.example/", "isndapp=1;domain=.news.example;path=/");

		Logger2.logInfo(logTag, "initCookie End");

		// The cookies are written to storage with CookieSyncManager before level 21 and with flush
		// from level 21 on.
		if (VERSION.SDK_INT < VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		}
		else {
			CookieManager.getInstance().flush();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		Logger2.logInfo(logTag, "arg0=" + arg0 + " arg1=" + arg1);

		// Only this request code causes a reload, so that the page picks up the cookies.
		if (arg0 == REQUEST_COOKIE_INIT) {
			Logger2.logInfo(logTag, "cookiie init");
			webView.stopLoading();
			webView.reload();
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from tearing down the WebView are caught so that super.onDestroy still runs.
		try {
			Logger2.logInfo(logTag, "onDestroy");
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

		// Drops any queued pay result so that the handler doesn't touch the destroyed WebView.
		payHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableDisplayZoom() {
		try {
			webView.getSettings().setDisplayZoomControls(false);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onActionbarRightClick(View v) {
		super.onActionbarRightClick(v);

		showPopupMenu(v);
	}

	/**
	 * Cookies are re-seeded before going back so that the earlier page reloads with the current
	 * login state. With history [A, B] at B this goes to A; at A alone, the activity finishes.
	 */
	private void goBackOrFinish() {
		if (webView.canGoBack()) {
			initCookies();
			webView.stopLoading();
			webView.goBack();
		}
		else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		webView.copyBackForwardList();
		// The Back key walks back through the web history or closes the page
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			goBackOrFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActionbarLeftClick(View arg0) {
		goBackOrFinish();
	}

	/**
	 * A new PopupWindow is built on every click and anchored under the tapped view. Each action
	 * dismisses it after running.
	 */
	private void showPopupMenu(View v) {
		View reportPopup = LayoutInflater.from(this).inflate(R.layout.popup_open_with_web, null);
		TextView openWithWeb = (TextView) reportPopup.findViewById(R.id.tv_popup_open_with_web);
		openWithWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInBrowser();

				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		TextView tv_refresh = (TextView) reportPopup.findViewById(R.id.tv_popup_refresh);
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshPage();

				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		final TextView tv_copylink = (TextView) reportPopup.findViewById(R.id.tv_popup_copylink);
		tv_copylink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyLink(currentUrl);

				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		TextView tv_share = (TextView) reportPopup.findViewById(R.id.tv_popup_share);

		TextView tv_font = (TextView) reportPopup.findViewById(R.id.tv_popup_font);
		TextView tv_report = (TextView) reportPopup.findViewById(R.id.tv_popup_open_with_report);

		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a title and link are passed, so shareContent falls back to its default
				// digest and logo image.
				shareContent(webTitle, null, null, currentUrl, null, shareType);

				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		View line_share = (View) reportPopup.findViewById(R.id.v_popup_share);
		View line_copy_link = (View) reportPopup.findViewById(R.id.v_popup_copylink);
		View line_report = (View) reportPopup.findViewById(R.id.v_popup_report);
		View line_font = (View) reportPopup.findViewById(R.id.v_popup_font);

		// Open-in-browser and refresh stay visible in both modes; only the share-related rows and
		// their dividers toggle.
		if (menuShareMode == 0) {
			line_share.setVisibility(View.GONE);
			line_copy_link.setVisibility(View.GONE);
			tv_share.setVisibility(View.GONE);
			tv_copylink.setVisibility(View.GONE);
			line_report.setVisibility(View.GONE);
			line_font.setVisibility(View.GONE);
			tv_font.setVisibility(View.GONE);
			tv_report.setVisibility(View.GONE);
		}
		else {
			line_share.setVisibility(View.VISIBLE);
			line_copy_link.setVisibility(View.VISIBLE);
			tv_share.setVisibility(View.VISIBLE);
			tv_copylink.setVisibility(View.VISIBLE);
			line_report.setVisibility(View.VISIBLE);
			line_font.setVisibility(View.VISIBLE);
			tv_font.setVisibility(View.VISIBLE);
			tv_report.setVisibility(View.VISIBLE);
		}

		popupWindow = new PopupWindow(reportPopup, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v, 0, 0);
	}

	protected void shareContent(String title, String digest2, String imageUrl, String link2,
			String coverImageUrl, String shareType) {
		shareImageUrl = null;

		if (title != null && link2 != null) {
			try {
				if (digest2 == null || digest2.length() < 1) {
					digest2 = "分享自新闻客户端";
				}

				if (coverImageUrl != null) {
					shareImageUrl = coverImageUrl;
				}
				else if (imageUrl != null && imageUrl.length() >= 10) {
					shareImageUrl = imageUrl;
				}
				else {
					shareImageUrl = "https://m.mp.news.example/Public/Images/app_logo.png";
				}

				ShareHelper shareHelper = new ShareHelper(this);
				shareHelper.setShareTexts(digest2, title, link2);

				shareHelper.openShareBoard(shareImageUrl, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			showToast(getString(R.string.string_load_more));
		}
	}

	public void copyLink(String currentUrl) {
		Logger2.logInfo("NewsPagerActivity", "openCpLink url = " + currentUrl);

		if (!isFinishing() && !StringUtils.isEmpty(currentUrl)) {
			if (!currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
				currentUrl = "http://" + currentUrl;
			}

			ClipboardManager cmb = (ClipboardManager) getSystemService(
					CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text", currentUrl);// 调用ClipData.newPlainText()方法，获得ClipData对象
			cmb.setPrimaryClip(clip);// 把复制的内容放入到系统管理剪切板里

			showToast("已复制");
		}
	}

	/**
	 * Cookies are re-seeded before reload so that a login change made since the last load takes
	 * effect.
	 */
	private void refreshPage() {
		if (!isFinishing() && webView != null) {
			initCookies();
			webView.stopLoading();
			webView.reload();
		}
	}

	private void openInBrowser() {
		Logger2.logInfo(logTag, "start url = " + currentUrl);
		if (!isFinishing() && webView != null && !StringUtils.isEmpty(currentUrl)) {
			Intent intent = new Intent();

			if (!currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
				currentUrl = "http://" + currentUrl;
			}

			intent.setAction(Intent.ACTION_VIEW);
			try {
				intent.setData(Uri.parse(currentUrl));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void sendShareIntent(String body, Uri fileUri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		if (fileUri != null) {
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
			share.setType("image/*");
			share.putExtra("sms_body", body);
		}
		else {
			share.setType("text/plain");
		}

		share.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(share);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
