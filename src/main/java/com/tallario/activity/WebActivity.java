/*
 * Hosts one WebView that loads the URL passed in the starting intent, with a title bar, progress
 * bar, close button and a drop-down menu to open the page in the browser, reload it or share it.
 * onCreate reads the intent extras, normalizes the URL and calls setupViews, which sets cookies,
 * WebView settings, a JavaScript bridge and the clients. The WebViewClient intercepts links to the
 * shop's payment paths and routes them to Alipay or WeChat pay. Alipay runs on background threads
 * and posts its result to the handler, which loads successUrl on success and otherwise steps back.
 * WeChat pay sets the static payState to 0 so that the next onResume loads successUrl; successUrl,
 * paying and payState are shared by these paths.
 */
package com.tallario.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tallario.R;
import com.tallario.utils.Constants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.common.LinkOpener;
import com.tallario.pay.PayResult;
import com.tallario.pay.RsaSigner;
import com.tallario.pay.ParamParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网页活动
 */
public class WebActivity extends BaseActivity implements OnClickListener {
	/**
	 * Used as the log tag and also as the page name reported to the analytics agent in onResume
	 * and onPause.
	 */
	private final String TAG = "WebActivity";

	/** 为 1 时使用新闻页布局 */
	private int layoutType = 0;
	boolean fromWeixin = false;
	/**
	 * Read from the intent in onCreate; when true, setupViews passes -1 to setRightIcon instead of
	 * showing the "more" icon.
	 */
	boolean fullScreen = false;
	/**
	 * Filled by onReceivedTitle; shareContent refuses to run while it is still null.
	 */
	private String pageTitle;
	private String title = null;//标题
	/**
	 * Taken from the appActionsuccess parameter of a payment URL and loaded once payment succeeds;
	 * the Alipay result paths reset it to null.
	 */
	private String successUrl = null;
	/**
	 * Set by startAlipayPay so only one Alipay payment runs at a time; cleared by every handler
	 * message and by the configuration check in payWithAlipay.
	 */
	private boolean paying = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so results posted from the pay thread can show toasts and drive the WebView here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw SDK result string into a status code and a message.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”表示支付成功
				Logger2.logInfo(TAG, "resultInfo=" + resultInfo + " url="
						+ successUrl);
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WebActivity.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
					// The running load is stopped first so the success page replaces whatever the
					// pay page was doing.
					webView.stopLoading();
					webView.loadUrl(successUrl);
				} else {
					// "8000" 表示支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WebActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值按支付失败处理
						if (resultInfo != null && resultInfo.length() > 1) {
							Toast.makeText(WebActivity.this,
									"支付失败" + resultInfo, Toast.LENGTH_SHORT)
									.show();
						}
					}
					// Both the pending and the failed outcome leave the pay page, going back one
					// history entry or closing the activity.
					webView.stopLoading();
					goBackOrFinish();
				}
				// Reset after every SDK result so a later pay link can start a new payment.
				paying = false;
				successUrl = null;
				break;
			}
			
			// Shows a toast that appends msg.obj, leaves the page and clears the payment state
			// like a failed payment.
			case SDK_PAY_FLAG_ERROR: {
				Toast.makeText(WebActivity.this, "您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。" + msg.obj, Toast.LENGTH_SHORT).show();
				goBackOrFinish();
				webView.requestFocus(130);
				successUrl = null;
				paying = false;
				break;
			}
			

			default:
				// Any other message only releases the single-payment guard.
				paying = false;
				break;
			}
		};
	};
	private boolean isInitialized = false;

	/**
	 * @return 页面布局资源 id
	 */
	@Override
	int getLayoutId() {
		// The news pager layout is used only when layoutType is 1; every other value gives the old
		// web layout.
		int layoutId = R.layout.activity_web_old;
		if (layoutType == 1) {
			layoutId = R.layout.activity_news_pager;
		}
		return layoutId;
	}

	@Override
	protected void onResume() {
		Logger2.logInfo(TAG, "onResume");
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(context);
		// payState 0 means payWithWeixin has sent a request, so on return from the WeChat app the
		// success page is loaded and the activity steps back. Any other value except -100 only
		// stops loading and steps back; both branches reset it to -100 so this runs once per
		// request.
		if (payState == 0) {
			payState = -100;
			webView.stopLoading();
			webView.loadUrl(successUrl);
			goBackOrFinish();
		} else if (payState != -100) {
			payState = -100;
			webView.stopLoading();
			goBackOrFinish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(context);
	}

	/***微信API*/
	private IWXAPI wxApi;

	/**context 默认Activity*/
	private Context context;

	/** WebView 控件*/
	private WebView webView;

	/** ProgressBar 进度条*/
	private ProgressBar progressBar;

	/** RelativeLayout 标题栏布局*/
	private RelativeLayout actionBar;

	private String url = null;

	private PopupWindow popupWindow = null;

	/**View 关闭按钮 */
	private View closeButton;

	/** 根布局*/
	private RelativeLayout rootLayout;
	/**跳转服务*/
	private String serviceFlag;
	/**新闻图片链接*/
	private String picUrl;
	private String digTest;
	/**数据*/
	private String dubaoUrl;
	/**
	 * Reads all extras, finishes at once when there is no URL or no intent, and calls setupViews
	 * only for a usable URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置按钮Icon
		setLeftIcon(R.drawable.icon50_back);
		context = this;// 获得当前Activity
		MobclickAgent.openActivityDurationTrack(true);
		if (getIntent() != null) {
			url = getIntent().getStringExtra("url");
			picUrl = getIntent().getStringExtra("picurl");
			digTest = getIntent().getStringExtra("digtest");
			dubaoUrl=getIntent().getStringExtra("dubao");
			serviceFlag = getIntent().getStringExtra("service");
			title = getIntent().getStringExtra("tit");
			Logger2.logInfo(TAG, "url = " + url);
			if (isEmpty(url)) {
				finish();
			} else {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				fullScreen = getIntent().getBooleanExtra(
						Constants.FULL_SCREEN_EXTRA, false);
				// payState is static, so a value left by an earlier instance is cleared here
				// before onResume can act on it.
				payState = -100;
				this.currentUrl = url;
				setupViews();
			}
		} else {
			finish();
		}
	}

	/**
	 * currentUrl holds the URL the WebView was last allowed to load itself and feeds sharing, the
	 * browser menu and the JavaScript getUrl; the js fields hold values pushed by page scripts
	 * through the "news" bridge.
	 */
	public String jsCurrentUrl, currentUrl;
	public String jsTitle;

	@SuppressLint("NewApi")
	protected void setupViews() {
		actionBar = (RelativeLayout) titleBar;
		actionBar.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.bar);
		progressBar.setVisibility(View.GONE);
		// Matches the 0–100 range that WebChromeClient reports in onProgressChanged.
		progressBar.setMax(100);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
		webView = (WebView) findViewById(R.id.weview);
		// CookieSyncManager has to exist before CookieManager is used on older API levels; both
		// cookies are set before loadUrl so the first request carries them.
		CookieSyncManager.createInstance(this);// cookiie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie("http://www.shop.example/",
				"device=android;domain=.shop.example;path=/");
		cookieManager.setCookie("http://www.shop.example/",
				"version=2.1.6;domain=.shop.example;path=/");
		// The title from the "tit" extra is shown only when a "service" extra was also passed.
		if (serviceFlag!=null) {
			setActionBarTitle(title);
		}
		// 加载URL
		webView.loadUrl(url);
		closeButton = (View) findViewById(R.id.ll_actionbar_close);
		closeButton.setOnClickListener(this);
		// Starts hidden; updateCloseButton shows it once the history is deep enough.
		closeButton.setVisibility(View.GONE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true); // 手势缩放
		// setDisplayZoomControls exists only from API 11, so the call sits behind this check and a
		// @TargetApi(11) method; pinch zoom stays on while the on-screen buttons are hidden.
		if (Build.VERSION.SDK_INT > 10) {
			disableZoomControls();
		}
		webSettings.setSaveFormData(true);
		// Page scripts reach this object as window.news; these methods run on a WebView background
		// thread, and the setters only store their argument in a field of the activity.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String getUrl() {
				return currentUrl;
			}

			@JavascriptInterface
			public void setCurrentUrl(String url) {
				jsCurrentUrl = url;
				Logger2.logInfo(TAG, "currentUrl=" + jsCurrentUrl + " url=" + url);
			}

			@JavascriptInterface
			public void setJsTitle(String title) {
				jsTitle = title;
				Logger2.logInfo(TAG, "title=" + title);
			}
		}, "news");

		// 下载 apk 时交给系统处理
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only APK downloads are passed to the system as a VIEW intent; every other MIME
				// type is ignored.
				if ("application/vnd.android.package-archive".equals(mimetype)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		// 设置WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
				// Progress below 100 shows the bar and updates it; 100 hides it. Nothing is
				// touched once the activity is finishing.
				if (!isFinishing()) {
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE)
							progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Returning true while finishing suppresses the default alert dialog on a closing
				// activity.
				if (isFinishing()) {
					return true;
				} else {
					Logger2.logInfo(TAG, "onJsAlert");
					return super.onJsAlert(view, url, message, result);
				}
			}

			// 获取Web页中的标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				pageTitle = title;
				super.onReceivedTitle(view, title);
				if (!isFinishing()) {
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Returning false lets the WebView load the URL itself without any link or payment
				// handling.
				if (isFinishing()) {
					return false;
				}
				Logger2.logInfo(TAG, "shouldOverrideUrlLoading = " + url);

				// openLink runs for every URL before the payment checks; its result becomes the
				// return value whenever neither payment branch returns first. indexOf must be
				// above 0, so the payment path has to follow the scheme and host.
				boolean isPayResult = LinkOpener.openLink(
						WebActivity.this, url);
				if (url.indexOf("shop.example/payment/alipay/pay") > 0) {
					Logger2.logInfo(TAG, "跳转支付:" + url);
					startAlipayPay(url);
					return true;
				} else if (url.indexOf("shop.example/payment/wxpay/apppay") > 0) {
					// The WeChat API is created and registered on each pay link; when the
					// installed app reports a level below the threshold, the link falls through to
					// normal handling.
					wxApi = WXAPIFactory.createWXAPI(WebActivity.this,
							"YOUR_WX_APP_ID");
					wxApi.registerApp("YOUR_WX_APP_ID");
					boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 0x22000001;
					if(isPaySupported){
						Logger2.logInfo(TAG, "跳转微信支付:" + url.length() + ":"+url);
						payWithWeixin(url);
						return true;
					}
				}

				// currentUrl is updated only when the WebView will load the URL itself.
				if (!isPayResult) {
					currentUrl = url;
					Logger2.logInfo(TAG, "shouldOverrideUrlLoading = " + url);
				}
				return isPayResult;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// For the Alipay pay URL the method returns early, skipping the superclass call
				// and the focus request.
				if (url.indexOf("shop.example/payment/alipay/pay") > 0) {
					Logger2.logInfo(TAG, "onPageFinished 跳转支付:" + url);
					return;
				}
				super.onPageFinished(view, url);
				Logger2.logInfo(TAG, "onPageFinished = " + url);
				if (!isFinishing()) {
					webView.requestFocus(130);
				}
			}
		});

		if (fullScreen) {
			setRightIcon(-1);
		} else {
			setRightIcon(R.drawable.icon50moredown);
		}
	}

	public void payWithWeixin(String url) {
		// The URL's query carries the sign, the success URL and "paramestr", a JSON object with
		// prepayid, noncestr and timestamp. wxApi must already be set, which
		// shouldOverrideUrlLoading does before calling here.
		Map<String, String> params = ParamParser.parse(url);
		String sign = params.get("sign");
		String paramString = params.get("paramestr");
		successUrl = params.get("appActionsuccess");
		Toast.makeText(this, R.string.activity_newspager_get_order,
				Toast.LENGTH_SHORT).show();
		try {
			Log.e("get server pay params:", paramString);
			JSONObject json = new JSONObject(paramString);

			PayReq req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			req.partnerId = "YOUR_WX_MCH_ID";
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = "Sign=WXPay";
			req.sign = sign;
			req.extData = "app data"; // optional
			wxApi.sendReq(req);
			// Set only after sendReq, so onResume treats the next return to this activity as the
			// end of a WeChat payment; when parsing throws, a toast shows the error and payState
			// stays unchanged.
			payState = 0;

		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static final String PARTNER_ID = "YOUR_ALIPAY_PARTNER_ID";
	public static final String SELLER_EMAIL = "seller@shop.example";
	public static final String NOTIFY_URL = "http://pay.shop.example/payment/alipay/appnotify";
	public static final String RSA_PRIVATE = "";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_PAY_FLAG_ERROR = 2;
	/**
	 * -100 means no WeChat payment is pending and 0 means a request was sent; onResume acts on any
	 * value other than -100.
	 */
	public static int payState = -100;

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String buildAlipayOrderInfo(String subject, String body,
			String outTradeNo, String tradeNo, String total_fee) {
		// Each value is wrapped in double quotes and the pairs are joined with "&" in a fixed key
		// order, e.g. subject "A" and fee "0.01" end with &subject="A"&total_fee="0.01".
		String orderInfo = "_input_charset=\"utf-8\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&notify_url=\"" + NOTIFY_URL + "\"";
		orderInfo += "&out_trade_no=\"" + outTradeNo + "\"";
		orderInfo += "&partner=\"" + PARTNER_ID + "\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&seller_id=\"" + SELLER_EMAIL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&total_fee=\"" + total_fee + "\"";
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 *
	 *            待签名订单信息
	 */
	public String rsaSign(String content, String rsaPrivate) {
		return RsaSigner.sign(content, rsaPrivate);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignTypeParam() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * pay with alipay
	 * 
	 */
	public void payWithAlipay(String url) {
		// Runs on the thread started by startAlipayPay. The order fields and the sign all come
		// from the pay link's query parameters, and the sign is used as it arrives instead of
		// being computed here.
		Map<String, String> params = ParamParser.parse(url);
		String total_fee = params.get("total_fee");
		String outTradeNo = params.get("trade_no");
		String tradeNo = params.get("orderno");
		String subject = params.get("subject");
		String body = params.get("body");
		String sign = params.get("sign");
		successUrl = params.get("appActionsuccess");
		// 判断是否获取到合作者身份、签名和卖家帐号
		if (TextUtils.isEmpty(PARTNER_ID) || TextUtils.isEmpty(sign)
				|| TextUtils.isEmpty(SELLER_EMAIL)) {
			// This runs on the pay thread; the dialog is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(WebActivity.this).setTitle("警告")
							.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
								}
							}).show();
				}
			});
			paying = false;
			return;
		}
		// get the order info
		String orderInfo = buildAlipayOrderInfo(subject, body, outTradeNo,
				tradeNo, total_fee);
		Logger2.logInfo(TAG, "orderInfo=" + orderInfo + " total_fee=" + total_fee);
		// 仅需对sign 做URL编码
		try {
			// If encoding throws, the raw sign is used unchanged.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result has the form orderInfo&sign="…"&sign_type="RSA", with only the sign
		// URL-encoded.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignTypeParam();
		Logger2.logInfo(TAG, "payInfo=" + payInfo);
		// PayTask.pay blocks until the user finishes in the Alipay UI, so it runs off the main
		// thread and hands its result string to the handler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WebActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void startAlipayPay(final String url) {
		// The flag is checked and set on the main thread, where shouldOverrideUrlLoading calls
		// this, so repeated pay links are ignored until the handler clears it.
		if (!paying) {
			paying = true;
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					payWithAlipay(url);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();

		}
	}

	private void sendSms(String smsTo) {
		Intent it;
		// Any failure, such as no app able to handle the intent, is swallowed without feedback.
		try {
			Uri uri = Uri.parse(smsTo);
			it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	private void dialPhone(String url) {
		// Errors from a bad URI or from no dialer app are swallowed.
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} catch (Exception e) {
		}
	}

	private static final int REQUEST_COOKIE = 323;// 请求cookiie

	/** 访问Activity返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo(TAG, "arg0=" + requestCode + " arg1=" + resultCode);
		// When an activity started with this request code returns, the page is reloaded so it
		// picks up the new cookies.
		if (requestCode == REQUEST_COOKIE) {
			Logger2.logInfo(TAG, "cookiie init");
			webView.stopLoading();
			webView.reload();
		}
	};

	@Override
	protected void onDestroy() {
		try {
			// The WebView is detached from its parent and cleared before destroy so no view still
			// holds it after destruction.
			if (rootLayout != null && webView != null) {
				webView.getSettings().setBuiltInZoomControls(false);
				webView.setVisibility(View.GONE);
				rootLayout.removeView(webView);
				webView.removeAllViews();
				webView.stopLoading();
				webView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops any pay result still queued so the handler never touches a destroyed WebView.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@TargetApi(11)
	private void disableZoomControls() {
		try {
			webView.getSettings().setDisplayZoomControls(false);

		} catch (Exception e) {

		}
	}

	@Override
	protected void onSubmitClick(View v) {
		super.onSubmitClick(v);
		showMorePopup(v);
	}

	private void goBackOrFinish() {
		// Steps back one history entry when there is one and closes the activity otherwise.
		if (webView.canGoBack()) {
			if (webView.canGoBack()) {
				webView.goBack();// 返回前一个页面
			}
		} else {
			finish();
		}
	}

	private void updateCloseButton() {
		WebBackForwardList list = webView.copyBackForwardList();
		Logger2.logInfo(TAG, "list.getCurrentIndex() = " + list.getCurrentIndex());
		// An index above 2 means at least the fourth page in history, e.g. index 3, and only then
		// is the close button shown.
		if (list != null && list.getCurrentIndex() > 2) {
			closeButton.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		WebBackForwardList list = webView.copyBackForwardList();
		// The back key is always consumed; goBackOrFinish decides between history and closing.
		// Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrFinish();
			return true;
		}

		flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	protected void onCloseClicked(View v) {
		finish();
	}

	/**
	 * 弹出更多
	 * 
	 */
	private void showMorePopup(View viewContent) {

		// 获取自定义布局文件popup_open_with_web.xml的视图
		View popup_open_with_browser = LayoutInflater.from(this).inflate(
				R.layout.popup_open_with_web, null);

		// 浏览器打开
		TextView fcompany_append = (TextView) popup_open_with_browser
				.findViewById(R.id.tv_popup_open_with_web);
		// Each menu entry runs its action and then dismisses the popup if it is showing.
		fcompany_append.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 使用浏览器打开
				openInBrowser();

				// 关闭弹窗
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// 刷新
		TextView popup_refresh = (TextView) popup_open_with_browser
				.findViewById(R.id.tv_popup_refresh);
		popup_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 刷新界面
				reloadPage();

				// 关闭弹窗
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// 分享
		TextView popup_share = (TextView) popup_open_with_browser
				.findViewById(R.id.tv_popup_share);
		popup_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				shareContent();

				// 关闭弹窗
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// 创建一个PopupWindow
		popupWindow = new PopupWindow(popup_open_with_browser, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(viewContent, 0, 0);
	}

	private void reloadPage() {

		// Does nothing once the activity is finishing or before the WebView exists.
		if (!isFinishing() && webView != null) {
			webView.stopLoading();
			webView.reload();
		}
	}

	private void openInBrowser() {
		Logger2.logInfo(TAG, "start url = " + currentUrl);
		if (isFinishing() || webView == null || StringUtils.isEmpty(currentUrl)) {
			return;
		}

		Intent intent = new Intent();
		if (!currentUrl.startsWith("http://")
				&& !currentUrl.startsWith("https://")) {
			currentUrl = "http://" + currentUrl;
		}
		intent.setAction("android.intent.action.VIEW");
		try {
			intent.setData(Uri.parse(currentUrl));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		// Only the close button is handled; other views fall through the switch.
		switch (v.getId()) {
		case R.id.ll_actionbar_close:
			finish();
			break;

		}
	}

	private void shareToApps(String content, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
			intent.putExtra("sms_body", content);
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(intent);
	}

	/**
	 * 分享内容
	 * 
	 */
	private void shareContent() {
		// Needs both the page title and the current URL, otherwise it shows a toast. A picUrl
		// shorter than 10 characters is replaced with the default logo image.
		if (pageTitle == null || currentUrl == null) {
			showToast("未加载完数据");
		} else {
			try {
				String shareTitle = pageTitle + " "
						+ currentUrl;
				String title=pageTitle + " "
						+ currentUrl+" （分享自 @示例新闻）";
				Logger2.logInfo(TAG,"title:"+this.title+"shareContent:"+shareTitle);
				if (picUrl == null || picUrl.length() < 10) {
					picUrl = "http://corp.news.example/images/app_logo.png";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

}
