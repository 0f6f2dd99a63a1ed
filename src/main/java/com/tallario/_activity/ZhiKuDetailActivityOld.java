/*
 * Shows one report's detail screen, whose content is loaded by a ZhiKuDetailFragment placed in the
 * layout's fragment container; the parsed ZhiKuDetailBean arrives through bindDetail, which stores
 * it and sets up the basic and whole buttons. Tapping a button opens the PDF when its pay status
 * is "1" or its price is "0.00". With pay status "0" and a price, it asks for login and then opens
 * a bottom pay popup filled by fillPayPopup. Continuing with the agreement box checked runs pay,
 * which posts an order and passes the reply to the WeChat SDK in startWechatPay. Login changes
 * seen in onResume or a login result make the fragment reload.
 */
package com.tallario._activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.ZhiKuDetailBean;
import com.tallario._bean.ZhiKuDetailPayBean;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.ZhiKuDetailFragment;
import com.tallario.listener.CategoryTabListener;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.utils.NanduClient;
import com.tallario.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class ZhiKuDetailActivityOld extends BaseActionBarActivity implements View.OnClickListener,
		OnItemClickListener, CategoryTabListener {

	/**
	 * Holds "basic" or "whole" while the pay popup is open and is sent as reporttype by pay; the
	 * popup's dismiss listener resets it to null, so pay does nothing unless a purchase was
	 * chosen.
	 */
	private String payType;
	LinearLayout basicLayout, wholeLayout, bottomLayout;
	TextView basicPriceView, wholePriceView, basicLabelView, wholeLabelView,
			titleView, timeView, contentView, yearView, hintView;
	private TextView nameView, payCountView, payButton, memView;
	TextView reportid;
	/**
	 * Latest detail delivered to bindDetail; stays null until then, and most click handlers read
	 * its data.
	 */
	ZhiKuDetailBean bean;
	private PopupWindow payPopup;
	private View payView;
	private ImageView coverView;
	private View closeView, payContinueView, zhiView, weiView;
	private CheckBox agreeCheckBox;
	private IWXAPI wxApi;
	/**
	 * Request code used by goLogin; onActivityResult reloads the fragment when this request ends
	 * with the user logged in.
	 */
	public static final int REQUEST_LOGIN = 9001;
	protected final String TAG = "ZhiKuDetailActivity";
	/**
	 * Built in initFragment; onResume and onActivityResult set isRefresh and call autoLoadData on
	 * it to reload the report after login or payment changes.
	 */
	BaseRecyclerviewFragment contentFragment = null;
	String reportId;
	RelativeLayout teleLayout;
	/**
	 * Login snapshot taken in initViews and again in onPause, so onResume can tell whether login
	 * changed while the screen was hidden.
	 */
	private boolean loginState;
	private View regTitleView, splitView, unusedView, bottomView;
	/**
	 * Blocks a second order submission while one request is in flight; set just before the post
	 * and cleared in onSuccess, onFinish or the not-logged-in branch.
	 */
	private boolean paying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resets the shared MainActivity.initialTab to -1; onResume only acts on it once it
		// becomes 0, which then dismisses an open pay popup and reloads.
		MainActivity.initialTab = -1;
		// The "reportid" extra identifies the report for the fragment, the comment screen and the
		// PDF screens.
		reportId = getIntent().getStringExtra("reportid");
		Logger2.logDebug(TAG, "reportidz==" + reportId);
		super.onCreate(savedInstanceState);
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_zhiku_detail;
	}

	@Override
	protected void initViews() {
		super.initViews();
		payType = null;
		basicPriceView = (TextView) findViewById(R.id.zhiku_detail_tv_base);
		wholePriceView = (TextView) findViewById(R.id.zhiku_detail_tv_whole);
		basicLabelView = (TextView) findViewById(R.id.zhiku_detail_tv_base1);
		wholeLabelView = (TextView) findViewById(R.id.zhiku_detail_tv_whole1);
		basicLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_base);
		wholeLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_whole);
		bottomLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_bottom);
		// Same view as bottomLayout; this reference is used for visibility changes, while
		// bottomLayout anchors the pay popup at the bottom.
		bottomView = findViewById(R.id.zhiku_detail_ll_bottom);
		splitView = findViewById(R.id.zhiku_detail_split);
		basicLayout.setOnClickListener(this);
		wholeLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_activity_msg_main_title);
		timeView = (TextView) findViewById(R.id.tv_activity_msg_main_time);
		contentView = (TextView) findViewById(R.id.tv_activity_msg_main_content);
		// First login snapshot, compared in onResume.
		loginState = getNanduApplication().isLoggedIn();
		// The popup is built once here and reused by every purchase click; fillPayPopup only
		// changes its texts and image.
		initPayPopup();
		initFragment();
	}

	private void initFragment() {
		Logger2.logInfo(TAG, "initFragment reportid=" + reportId);
		contentFragment = null;
		// A new fragment is created for the current reportId each time.
		contentFragment = ZhiKuDetailFragment.newInstance(reportId);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// Replace whatever is in the fragment container with this fragment
		trans.replace(R.id.fragment, contentFragment);
		// commit schedules the transaction, so the fragment attaches after this method returns.
		trans.commit();
	}

	@Override
	public void onItemClick(int position) {
		// position indexes bean.data.outlinks; the matching entry's docid and linkurl open the
		// article.
		openNews(bean.data.outlinks.get(position).docid,
				bean.data.outlinks.get(position).linkurl, null);
	}

	/**
	 * Starts NewsActivityNew with the docid and url extras and a type extra of "0".
	 */
	protected void openNews(String docid, String linkUrl, String type) {
		Logger2.logDebug(TAG, "getNewsDesc==" + docid);
		Intent intent = new Intent(this, NewsActivityNew.class);
		intent.putExtra("docid", docid);
		intent.putExtra("url", linkUrl);
		intent.putExtra("type", "0");
		startActivity(intent);
	}

	@Override
	public void onTabTitle(String content) {
		// Only logs; tab changes alter nothing on this screen.
		Logger2.logDebug(TAG, "setCancelListener==" + content);
	}

	@Override
	public void onTabSelected(int index) {
		Logger2.logDebug(TAG, "onPageSelectedViewPager==" + index);
	}

	@Override
	protected void onActionbarRightClick(View clickView) {
		super.onActionbarRightClick(clickView);

		// The right action bar button's tag decides the action; only "forgot_password" opens a
		// screen.
		if (clickView.getTag().equals("forgot_password")) {
			startActivity(new Intent(this, ForgotPasswordActivity.class));
		}
	}

	/**
	 * Opened for result with request code 0; onActivityResult finishes this screen when the result
	 * code is 1000 and the returned state is 1.
	 */
	private void openComment(String reportid) {
		Intent intent = new Intent(ZhiKuDetailActivityOld.this,
				ZhiKuCommentActivity.class);
		intent.putExtra("reportid", reportid);
		intent.putExtra("replyneed", bean.data.replyneed);
		intent.putExtra("replystate", bean.data.replystate);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.tv_activity_reg_title:
			openWeb("http://corp.newsapp.example/app/ffxz/");
			break;
		case R.id.tv_activity_hidden_title:
			openWeb("http://corp.newsapp.example/app/ys/");
			break;
		case R.id.zhiku_detail_ll_base:
			Logger2.logInfo(TAG, "onClick==" + R.id.zhiku_detail_ll_base);
			// Example: basic_pay_status "0" with basic_price "12.00" sets payType to "basic" and
			// shows the popup; status "1" or price "0.00" opens the PDF; any other status does
			// nothing.
			if (bean != null && bean.data != null) {
				if (bean.data.basic_pay_status.equals("1")
						|| bean.data.basic_price.equals("0.00")) {
					openPdf(bean.data.basic_url, bean.data.basic_file_sign);
				} else if (bean.data.basic_pay_status.equals("0")) {
					// payType is set before the login check, so it is already chosen when the user
					// returns from login.
					payType = "basic";
					if (!getNanduApplication().isLoggedIn()) {
						showToast(R.string.str_not_login);
						goLogin();
						paying = false;
						return;
					}
					fillPayPopup(0);
					// Dims the window to half opacity while the popup shows; the dismiss listener
					// restores 1.
					setWindowAlpha(0.5f);
					payPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.zhiku_detail_ll_whole:

			if (bean != null && bean.data != null) {
				if (bean.data.whole_pay_status.equals("1")
						|| bean.data.whole_price.equals("0.00")) {
					openPdf(bean.data.whole_url, bean.data.whole_file_sign);
				} else if (bean.data.whole_pay_status.equals("0")) {
					payType = "whole";
					if (!getNanduApplication().isLoggedIn()) {
						showToast(R.string.str_not_login);
						goLogin();
						paying = false;
						return;
					}
					fillPayPopup(1);
					setWindowAlpha(0.5f);
					payPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.zhiku_detail_iv_close:
			payPopup.dismiss();
			break;
		case R.id.zhiku_detail_ll_zhi:
			zhiView.setSelected(true);
			break;
		case R.id.zhiku_detail_ll_wei:
			weiView.setSelected(true);
			break;
		case R.id.zhiku_detail_ll_paycontinue:
			// Payment starts only after the agreement box is checked; otherwise a toast joins a
			// fixed prefix with the agreement string.
			if (agreeCheckBox.isChecked()) {
				pay();
			} else {
				ToastUtils
						.showToast(this,
								"您需要点击同意"
										+ getResources()
												.getString(
														R.string.activity_activate_zhiku_str2));
			}
			break;
		case R.id.zhiku_detail_comment:
			openComment(reportId);
			break;
		case R.id.try_read:
			// The trial read uses the free trial URL and its own file signature, the same path as
			// a paid version.
			openPdf(bean.data.freetrials, bean.data.free_file_sign);
			break;
		case R.id.zhiku_detail_rl_tele:
			openWeb("http://h5.newsapp.example/index.php?m=Thinktank&a=index");
			break;
		default:
			break;
		}
	}

	/**
	 * Changes the whole activity window's alpha; 0.5 while the pay popup is up and 1 when it
	 * closes.
	 */
	private void setWindowAlpha(Float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	private void openWeb(String url) {
		Intent intent = new Intent(ZhiKuDetailActivityOld.this,
				WebActivity.class);
		intent.putExtra("url",
				url);
		intent.putExtra(AppConstants.copyrightExtraKey, true);
		startActivity(intent);
	}

	@Override
	public void onPause() {

		super.onPause();
		// Snapshot taken on every pause, so a login done in another screen shows up as a
		// difference in onResume.
		loginState = getNanduApplication().isLoggedIn();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A login change forces a reload so prices and pay statuses match the new account; the pay
		// popup check runs only when login did not change.
		if (loginState != getNanduApplication().isLoggedIn()) {
			contentFragment.isRefresh = true;
			contentFragment.autoLoadData();
		} else {
			if (MainActivity.initialTab != -2) {
				if (MainActivity.initialTab == 0) {
					if (payPopup != null && payPopup.isShowing()) {
						payPopup.dismiss();
						contentFragment.isRefresh = true;
						contentFragment.autoLoadData();
					}
				}
			}
		}
		Logger2.logInfo(TAG, "onResume:");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo(TAG, " requestCode:" + requestCode + "resultCode" + resultCode);
		// The result code 1000 is checked before the request code, so a comment screen result is
		// handled even when the request code is also REQUEST_LOGIN.
		if (resultCode == 1000) {
			Bundle bundle = data.getExtras();
			int state = bundle.getInt("state");
			Logger2.logInfo(TAG, "state=" + state);

			if (state == 1) {
				finish();
			}
		} else if (requestCode == REQUEST_LOGIN) {
			// A cancelled login changes nothing; only a successful one closes the popup and
			// reloads.
			if (getNanduApplication().isLoggedIn()) {
				if (payPopup != null && payPopup.isShowing()) {
					payPopup.dismiss();
				}
				contentFragment.isRefresh = true;
				contentFragment.autoLoadData();
			}
		}
	}

	/**
	 * Reads enter_type from the stored bean: null or "none" hides the bottom bar, "whole" shows
	 * only the whole button laid out horizontally with an 8dp price margin, and any other value
	 * shows both buttons.
	 */
	public void applyEnterType(ZhiKuDetailBean bean) {
		if (this.bean.data.enter_type != null
				&& !this.bean.data.enter_type.equals("none")) {

			if (this.bean.data.enter_type.equals("whole")) {
				bottomView.setVisibility(View.VISIBLE);
				splitView.setVisibility(View.GONE);
				basicLayout.setVisibility(View.GONE);
				wholeLayout.setOrientation( LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(
						DensityUtil.dip2px(this, 8), 0,
						0, 0);
				wholePriceView.setLayoutParams(params);
			} else {
				bottomView.setVisibility(View.VISIBLE);
			}
		} else {
			bottomView.setVisibility(View.GONE);
		}
	}

	public void bindDetail(ZhiKuDetailBean bean) {
		this.bean = bean;
		// The enter_type layout is applied only when commentcount is non-empty; the price labels
		// are set whenever data is present.
		if (bean.data != null) {
			if (bean.data.commentcount != null
					&& bean.data.commentcount.length() > 0) {
				if (bean.data.enter_type != null
						&& !bean.data.enter_type.equals("none")) {

					if (bean.data.enter_type.equals("whole")) {
						bottomView.setVisibility(View.VISIBLE);
						splitView.setVisibility(View.GONE);
						basicLayout.setVisibility(View.GONE);
						wholeLayout.setOrientation( LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(
								DensityUtil.dip2px(this, 8), 0,
								0, 0);
						wholePriceView.setLayoutParams(params);
					} else {
						bottomView.setVisibility(View.VISIBLE);
					}
				} else {
					bottomView.setVisibility(View.GONE);
				}
			}
			// Example: whole_pay_status "0" with whole_price "9.90" shows "¥9.90"; status "0" with
			// "0.00", or any non-"0" status, shows the read label and hides the price.
			if (!bean.data.whole_pay_status.equals("0")) {// 免费或者已支付
				wholeLabelView.setText("阅读完整版");
				wholePriceView.setVisibility(View.GONE);
			} else if (!bean.data.whole_price.equals("0.00")) {// 未支付
				wholePriceView.setText("¥" + bean.data.whole_price);
			} else {// 免费
				wholeLabelView.setText("阅读完整版");
				wholePriceView.setVisibility(View.GONE);
			}
			// The basic button follows the same three cases as the whole button.
			if (!bean.data.basic_pay_status.equals("0")) {
				basicLabelView.setText("阅读简洁版");
				basicPriceView.setVisibility(View.GONE);
			} else if (!bean.data.basic_price.equals("0.00")) {
				basicPriceView.setText("¥" + bean.data.basic_price);
			} else {
				basicLabelView.setText("阅读简洁版");
				basicPriceView.setVisibility(View.GONE);
			}
			Logger2.logInfo(TAG, "showMsg mBean.data.outlinks.size():");

		}

	}

	private void initPayPopup() {
		payView = LayoutInflater.from(context).inflate(
				R.layout.activity_zhiku_pay, null);
		coverView = (ImageView) payView.findViewById(R.id.zhiku_detail_iv_cover);
		// Cover width is a quarter of AppConstants.screenWidth and height keeps a 40:57 ratio; for
		// example 1080 gives 270 x 384.
		int width = AppConstants.screenWidth / 4;
		// Integer division truncates, so the height is rounded down.
		int height = width * 57 / 40;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		coverView.setLayoutParams(params);
		nameView = (TextView) payView.findViewById(R.id.zhiku_detail_tv_name);
		payCountView = (TextView) payView
				.findViewById(R.id.zhiku_detail_tv_paycount);
		payButton = (TextView) payView.findViewById(R.id.zhiku_detail_tv_pay);
		closeView = payView.findViewById(R.id.zhiku_detail_iv_close);
		payContinueView = payView
				.findViewById(R.id.zhiku_detail_ll_paycontinue);
		zhiView = payView.findViewById(R.id.zhiku_detail_ll_zhi);
		weiView = payView.findViewById(R.id.zhiku_detail_ll_wei);
		memView = (TextView) payView.findViewById(R.id.zhiku_detail_tv_mem);
		agreeCheckBox = (CheckBox) payView.findViewById(R.id.checkBox2);
		regTitleView = payView.findViewById(R.id.tv_activity_reg_title);
		regTitleView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		zhiView.setOnClickListener(this);
		weiView.setOnClickListener(this);
		// The popup is not focusable; back presses reach the activity, and onKeyDown closes it
		// there.
		payPopup = new PopupWindow(payView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so outside touches can dismiss the popup; on older platform
		// versions PopupWindow ignores outside touches without one.
		payPopup.setBackgroundDrawable(new BitmapDrawable());
		/* 设置外部可点击 */
		payPopup.setOutsideTouchable(true);
		// Every way of closing (close button, back key, outside touch, onResume, login result)
		// passes through here, clearing payType and restoring the window.
		payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				payType = null;
				setWindowAlpha(1f);

			}
		});
		payContinueView.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger2.logInfo("MainActivity", "onKeyDown()1");
		boolean result = false;
		// Back first closes an open pay popup and consumes the key; only a second back goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (payPopup != null && payPopup.isShowing()) {
				payPopup.dismiss();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * position 0 shows the basic price and any other value the whole price, in both the amount
	 * text and the pay button.
	 */
	private void fillPayPopup(int position) {
		imageLoader.displayImage(bean.data.titleimg,
				coverView, columnOptions);
		nameView.setText(bean.data.title);
		String price = null;
		if (position == 0) {
			price = "¥" + bean.data.basic_price;
		} else {
			price = "¥" + bean.data.whole_price;
		}
		payCountView.setText(price);
		payButton.setText(price);
		String temp = getResources().getString(
				R.string.activity_activate_zhiku_paymem);
		// The memo string resource is formatted with the report title.
		temp = String.format(temp, bean.data.title);
		memView.setText(temp);

	}

	@Override
	protected void onDestroy() {
		Logger2.logInfo(TAG, "onDestroy");
		super.onDestroy();
	}

	public void startWechatPay(ZhiKuDetailPayBean bean) {
		Toast toast = Toast.makeText(context,
				R.string.activity_newspager_get_order,
				Toast.LENGTH_SHORT);
		toast.show();
		// A new API object is created and registered on every payment attempt.
		wxApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		// When the supported API level reported by the SDK is below this constant, the
		// not-installed toast is shown instead of a payment request.
		boolean isWechatInstalled = wxApi.getWXAppSupportAPI() >= 0x22000001;
		if (isWechatInstalled) {
			Logger2.logInfo(TAG, "跳转微信支付:"
					+ bean.data.appid);
			try {
				Logger2.logInfo(TAG, "webchatPay currentUrl:");
				// Each PayReq field is copied from the order reply; sendReq passes the request to
				// WeChat, and any exception is logged and shown in a toast.
				PayReq req = new PayReq();
				req.appId = bean.data.appid;
				req.partnerId = bean.data.partnerid;
				req.prepayId = bean.data.prepayid;
				req.nonceStr = bean.data.noncestr;
				req.timeStamp = bean.data.timestamp;
				req.packageValue = bean.data.packagea;
				req.sign = bean.data.sign;
				req.extData = "app data";
				wxApi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.logInfo(TAG,
						"webchatPay 异常：" + e.getMessage());
				Toast.makeText(context, "异常：" + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context,
					R.string.activity_newspager_not_installed_wechat,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void goLogin() {
		// The result arrives in onActivityResult under REQUEST_LOGIN.
		startActivityForResult(new Intent(context, LoginActivity.class),
				REQUEST_LOGIN);
	}

	private void pay() {
		Logger2.logInfo(TAG, "pay:" + payType + " reportid:" + bean.data.reportid);
		// Returns silently when a request is in flight, no purchase is selected, or the bean has
		// no data or report id.
		if (paying) {
			return;
		}
		if (payType == null) {
			return;
		}
		if (bean.data == null) {
			return;
		}
		if (bean.data.reportid == null) {
			return;
		}
		// Set before the request is built so a quick second tap is ignored.
		paying = true;
		RequestParams params = new RequestParams();
		if (getNanduApplication().isLoggedIn()) {
			params.put("token", getNanduApplication().getUserToken());
			params.put("reportid", bean.data.reportid);
			params.put("reporttype", payType);
			// Payment method is always "wx" here, whichever option view is selected.
			params.put("payment", "wx");
			params.put("deviceid",
					DeviceIdProvider.getDeviceId(this));
			NanduClient
					.post("https://api.newsapp.example/friends.php?m=Thinktank&a=submitOrder",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(
										int statusCode,
										Header[] headers,
										byte[] responseBody,
										Throwable error) {
									// onFinish still runs after a failure, so paying is cleared.
									showToast(R.string.network_error);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										String content = new String(responseBody,
												"utf-8");
										Logger2.logInfo(TAG,
												"pay content=" + content);
										ZhiKuDetailPayBean bean = ZhiKuDetailPayBean
												.getBean(content);
										// errcode 0 starts payment, 1010 asks for login again, and
										// any other reply or parse failure shows a parse error
										// toast.
										if (bean != null
												&& bean.errcode == 0) {
											startWechatPay(bean);
										} else {

											Logger2.logInfo(
													TAG,
													(bean == null) + "");
											if (bean != null && bean.errcode == 1010) {
												showToast(R.string.nd_zhiku_pay_login);
												goLogin();
											} else {
												showToast(R.string.gson_error);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									paying = false;
								}

								@Override
								public void onFinish() {
									super.onFinish();
									// Runs after success or failure, so the guard is always
									// released.
									paying = false;
								}

							});

		} else {
			showToast(R.string.str_not_login);
			goLogin();
			paying = false;
		}
	}

	protected void openPdf(String url, String md5) {
		Logger2.logDebug(TAG, "startPdfActivity==" + url);
		// The file name is the last path segment, e.g. a URL ending "/files/r1.pdf" gives
		// "r1.pdf"; split drops trailing empty strings, so a trailing slash yields the segment
		// before it.
		String[] tempStrings = url.split("/");
		String filename = tempStrings[tempStrings.length - 1];
		Logger2.logDebug(TAG, "pdf文件名：" + filename);
		boolean toDownload = true;

		File file = new File(AppConstants.downloadDir, filename);
		// An existing local copy is reused only when its MD5 equals md5; otherwise it is deleted
		// and downloaded again.
		if (file.exists()) {
			Logger2.logDebug(TAG, "报告已经存在！" + file.getPath());
			String mMd5 = Md5Util.computeFileMd5(file);
			if (mMd5 != null && mMd5.equals(md5)) {
				toDownload = false;
			} else {
				Logger2.logDebug(TAG, "报告已经存在！Md5验证错误:" + md5 + " local:"
						+ mMd5);
				file.delete();
			}
		}

		Intent intent;
		if (toDownload) {
			// The download screen also gets the title and cover image.
			intent = new Intent(this, ZhiKuDownLoadActivity.class);
			intent.putExtra("title", bean.data.title);
			intent.putExtra("titleImg", bean.data.titleimg);
		} else {
			intent = new Intent(this, PDFViewActivity.class);
		}
		// Both target screens get the reply state, report id and URL.
		intent.putExtra("replystate", bean.data.replystate);
		intent.putExtra("reportid", reportId);
		intent.putExtra("url", url);
		startActivity(intent);
	}
}
