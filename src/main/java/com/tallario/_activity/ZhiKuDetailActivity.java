/*
 * Shows one report's detail screen and lets the user open or buy its basic and whole PDF editions.
 * onCreate reads the report id, and initViews builds the pay popup and adds a ZhiKuDetailFragment
 * for that id. The public showDetail and updateDetailBean store detailBean, which the click
 * handlers, sharing, the pay popup and openPdf all read. Tapping an edition either opens its PDF
 * or sets payType and shows the popup. Continuing with the agreement box ticked posts an order and
 * hands the reply to the WeChat SDK, and a change in login state makes the fragment reload.
 */
package com.tallario._activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._bean.ZhiKuDetailBean;
import com.tallario._bean.ZhiKuDetailPayBean;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.ZhiKuDetailFragment;
import com.tallario.listener.CategoryTabListener;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.ShareHelper;
import com.tallario.utils.NanduClient;
import com.tallario.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Serves as the single click listener for the screen's views and for the pay popup's views. The
 * two tab callbacks only log.
 */
public class ZhiKuDetailActivity extends BaseActionBarActivity implements View.OnClickListener,
        com.bigkoo.convenientbanner.listener.OnItemClickListener, CategoryTabListener {
    LinearLayout wholeLayout, bottomLayout, wholeNameLayout;

    TextView mainTitle, mainTime, mainContent, basicPriceText, wholePriceText, detailSummary, detailSubtitle, basicLabel,
            wholeLabel, payHint;

    private CheckBox agreeCheck;

    private IWXAPI wxApi;

    /**
     * Request code used by openLogin. onActivityResult reloads the fragment on this code when the
     * user is now logged in.
     */
    public static final int REQUEST_LOGIN = 9001;

    /**
     * Stays null until showDetail or updateDetailBean runs. The two edition branches of onClick
     * and shareContent check it for null before use.
     */
    ZhiKuDetailBean detailBean;

    BaseRecyclerviewFragment contentFragment = null;

    /**
     * Taken from the "reportid" extra and passed to the fragment, the comment screen and the PDF
     * screens.
     */
    String reportId;

    RelativeLayout teleLayout;

    private View splitView, bottomView, extraView, regTitleView;

    private String shareTitle = null, shareUrl, shareImageUrl;

    protected final String logTag = "ZhiKuDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting initialTab to -1 makes onResume skip both its -2 and 0 branches until another
        // screen changes the value.
        MainActivity.initialTab = -1;
        reportId = getIntent().getStringExtra("reportid");
        Logger2.logDebug(logTag, "reportidz==" + reportId);
        super.onCreate(savedInstanceState);
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_zhiku_detail;
    }

    /**
     * showDetail hides this layout when enter_type is "whole".
     */
    LinearLayout basicLayout;

    @Override
    protected void initViews() {
        super.initViews();
        // Clears any edition choice, so submitOrder sends nothing until an edition click sets it
        // again.
        payType = null;
        basicPriceText = (TextView) findViewById(R.id.zhiku_detail_tv_base);
        wholePriceText = (TextView) findViewById(R.id.zhiku_detail_tv_whole);
        basicLabel = (TextView) findViewById(R.id.zhiku_detail_tv_base1);
        wholeLabel = (TextView) findViewById(R.id.zhiku_detail_tv_whole1);
        basicLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_base);
        wholeLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_whole);
        wholeNameLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_wholename);

        bottomLayout = (LinearLayout) findViewById(R.id.zhiku_detail_ll_bottom);
        // bottomView looks up the same id as bottomLayout. showDetail toggles visibility through
        // bottomView, while the popup is anchored on bottomLayout.
        bottomView = (View) findViewById(R.id.zhiku_detail_ll_bottom);
        splitView = (View) findViewById(R.id.zhiku_detail_split);
        // The basic edition reacts to its whole layout, but the whole edition reacts only to its
        // label text.
        basicLayout.setOnClickListener(this);
        wholeLabel.setOnClickListener(this);
        mainTitle = (TextView) findViewById(R.id.tv_activity_msg_main_title);
        mainTime = (TextView) findViewById(R.id.tv_activity_msg_main_time);
        mainContent = (TextView) findViewById(R.id.tv_activity_msg_main_content);
        // Baseline login state that onResume compares against. onPause refreshes it.
        loggedIn = getNanduApplication().isLoggedIn();
        // The popup is built before the fragment is added, so payPopup and its views exist before
        // any edition click can show them.
        initPayPopup();
        initFragment();
    }

    private void initFragment() {
        Logger2.logInfo(logTag, "initFragment reportid=" + reportId);
        contentFragment = null;
        contentFragment = ZhiKuDetailFragment.newInstance(reportId);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds the fragment to the R.id.fragment container. onResume and onActivityResult later
        // reload it through isRefresh and autoLoadData.
        transaction.add(R.id.fragment, contentFragment);
        transaction.commit();
    }

    @Override
    public void onItemClick(int position) {

        // position indexes detailBean.data.outlinks. The link's docid and url are forwarded, and
        // the third argument is null.
        openNewsDetail(detailBean.data.outlinks.get(position).docid, detailBean.data.outlinks.get(position).linkurl,
                null);
    }

    /**
     * Opens the news screen with the given docid and url, always with type "0".
     */
    protected void openNewsDetail(String newsDesc, String url, String process) {
        Logger2.logDebug(logTag, "getNewsDesc==" + newsDesc);
        Intent intent = new Intent(ZhiKuDetailActivity.this, NewsActivityNew.class);
        intent.putExtra("docid", newsDesc);
        intent.putExtra("url", url);
        intent.putExtra("type", "0");
        startActivity(intent);

    }

    @Override
    public void onTabTitle(String platform) {
        Logger2.logDebug(logTag, "setCancelListener==" + platform);

    }

    @Override
    public void onTabSelected(int position) {
        Logger2.logDebug(logTag, "onPageSelectedViewPager==" + position);

    }

    @Override
    protected void onActionbarRightClick(View v) {
        super.onActionbarRightClick(v);
        // Runs after the base class has handled the right action-bar button, which showDetail
        // turns into a share icon.
        shareContent();

    }

    public void shareContent() {
        // Sharing needs the bean, its data, and a non-null shareurl, title and summary. If any is
        // missing, the user sees the load-more toast instead.
        if (detailBean != null && detailBean.data != null && detailBean.data.shareurl != null
                && detailBean.data.title != null && detailBean.data.summary != null) {
            shareTitle = detailBean.data.title;
            shareUrl = detailBean.data.shareurl;
            shareImageUrl = null;
            try {
                String summary = detailBean.data.summary;
                String mWXtitle = detailBean.data.summary;

                // For example, a title "T" and url "u" give "T u". The longer text wraps the title
                // and summary in brackets, then appends the url and a fixed attribution.
                String shareContent = shareTitle + " " + shareUrl;
                String shareContent2 =
                        "【" + shareTitle + "," + detailBean.data.summary + "】 " + shareUrl + " （分享自示例新闻 http://share.news.example/app）";

                ShareHelper helper = new ShareHelper(this);
                // The summary fills both of the first two parameters. The share board is then
                // opened with a null image.
                helper.setShareParams(mWXtitle, summary, shareContent2, shareContent, shareTitle, shareUrl);
                helper.openShareBoard(shareImageUrl, null, null);

                Logger2.logInfo(logTag, "title:" + shareTitle + "shareContent:" + shareContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.string_load_more));
        }
    }

    /**
     * Passes the id as "reportid" together with the reply flags from detailBean. Request code 0
     * matches no request-code branch in onActivityResult, so only its resultCode 1000 branch
     * applies.
     */
    private void openComment(String newsid) {
        Intent intent = new Intent(ZhiKuDetailActivity.this, ZhiKuCommentActivity.class);
        intent.putExtra("reportid", newsid);
        intent.putExtra("replyneed", detailBean.data.replyneed);
        intent.putExtra("replystate", detailBean.data.replystate);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // This switch covers views in the screen and in the popup, since initPayPopup registers
        // this activity on the popup's views too.
        case R.id.tv_activity_reg_title:
            openWebPage("http://corp.news.example/app/ffxz/");

            break;
        case R.id.tv_activity_hidden_title:
            openWebPage("http://corp.news.example/app/ys/");

            break;
        case R.id.zhiku_detail_ll_base:
            Logger2.logInfo(logTag, "onClick==" + R.id.zhiku_detail_ll_base);
            if (detailBean != null && detailBean.data != null) {
                // Not logged in: the user sees a toast and goes to login for a result, and paying
                // is cleared.
                if (!getNanduApplication().isLoggedIn()) {
                    showToast(R.string.str_not_login);
                    openLogin();
                    paying = false;
                } else {
                    // Status "1" or a price string exactly "0.00" opens the PDF directly. Only
                    // status "0" shows the popup, and any other status with a non-zero price does
                    // nothing. The price test is a string compare, so "0" or "0.0" does not count
                    // as free.
                    if (detailBean.data.basic_pay_status.equals("1")
                            || detailBean.data.basic_price.equals("0.00")) {
                        openPdf(detailBean.data.basic_url, detailBean.data.basic_file_sign);
                    } else {
                        if (detailBean.data.basic_pay_status.equals("0")) {
                            // payType must be set before the popup shows, because submitOrder
                            // sends it as reporttype. The popup's dismiss listener clears it
                            // again.
                            payType = "basic";
                            fillPayPopup(0);
                            // Dims the window to half before showing. onDismiss restores an alpha
                            // of 1.
                            setWindowAlpha(0.5f);
                            payPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);

                        }
                    }
                }
            }
            break;
        case R.id.zhiku_detail_tv_whole1:
            if (detailBean != null && detailBean.data != null) {
                if (!getNanduApplication().isLoggedIn()) {
                    showToast(R.string.str_not_login);
                    openLogin();
                    paying = false;
                } else {
                    if (detailBean.data.whole_pay_status.equals("1")
                            || detailBean.data.whole_price.equals("0.00")) {
                        openPdf(detailBean.data.whole_url, detailBean.data.whole_file_sign);
                    } else {
                        // Mirrors the basic branch for the whole edition, with payType "whole" and
                        // fillPayPopup(1) so the popup shows the whole price.
                        if (detailBean.data.whole_pay_status.equals("0")) {
                            payType = "whole";
                            fillPayPopup(1);
                            setWindowAlpha(0.5f);
                            payPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);

                        }
                    }
                }
            }
            break;
        case R.id.zhiku_detail_iv_close:
            payPopup.dismiss();
            break;
        case R.id.zhiku_detail_ll_zhi:
            // The option views only change their selected state. submitOrder always sends payment
            // "wx", whichever option is selected.
            zhiOption.setSelected(true);
            break;
        case R.id.zhiku_detail_ll_wei:
            weiOption.setSelected(true);
            break;
        case R.id.zhiku_detail_ll_paycontinue:
            // An order is only submitted with the agreement box ticked. Otherwise a toast names
            // the agreement text from resources.
            if (agreeCheck.isChecked()) {
                submitOrder();
            } else {
                ToastUtils.showToast(
                        this,
                        "您需要点击同意" + this.getResources().getString(R.string.activity_activate_zhiku_str2));
            }

            break;
        case R.id.zhiku_detail_comment:
            openComment(reportId);

            break;
        case R.id.try_read:
            // The trial copy goes through openPdf like the paid editions, so its cached file is
            // checked against free_file_sign.
            openPdf(detailBean.data.freetrials, detailBean.data.free_file_sign);
            break;
        case R.id.zhiku_detail_rl_tele:
            openWebPage("http://h5.news.example/index.php?m=Thinktank&a=index");
            break;
        }

    }

    /**
     * Sets the whole window's alpha and adds FLAG_DIM_BEHIND. Callers pass 0.5f when the popup
     * opens and 1f when it is dismissed.
     */
    private void setWindowAlpha(Float f) {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    private void openWebPage(String url) {
        Intent i = new Intent(ZhiKuDetailActivity.this, WebActivity.class);
        i.putExtra("url", url);
        i.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(i);
    }

    /**
     * Login state captured in initViews and at each onPause, so onResume can tell whether it
     * changed while the screen was hidden.
     */
    private boolean loggedIn;

    @Override
    public void onPause() {
        super.onPause();

        loggedIn = getNanduApplication().isLoggedIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login or logout elsewhere while paused forces a full reload of the fragment. This
        // check takes priority over the initialTab cases.
        if (loggedIn != getNanduApplication().isLoggedIn()) {
            contentFragment.isRefresh = true;
            contentFragment.autoLoadData();
        } else {
            // A value of -2 is an explicit no-op. A value of 0 with the popup open dismisses it
            // and reloads the detail, so the pay status is fetched again.
            if (MainActivity.initialTab == -2) {
                ;
            } else if (MainActivity.initialTab == 0) {
                if (payPopup != null && payPopup.isShowing()) {
                    payPopup.dismiss();
                    contentFragment.isRefresh = true;
                    contentFragment.autoLoadData();
                }
            }
        }
        Logger2.logInfo(logTag, "onResume:");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo(logTag, " requestCode:" + requestCode + "resultCode" + resultCode);
        // resultCode 1000 is checked before the request code, whatever screen returned it. Its
        // extras must carry an int "state", and a state of 1 closes this screen.
        if (resultCode == 1000) {
            int state = data.getExtras().getInt("state");
            Logger2.logInfo(logTag, "state=" + state);
            if (state == 1) {
                this.finish();
            }
        } else if (requestCode == REQUEST_LOGIN) {
            // After login, any open popup is dismissed, which also clears payType, and the detail
            // is reloaded. If login did not happen, nothing changes.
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
     * Stores the bean, then sets up the bottom bar, the edition labels and prices, and the share
     * icon. The bar layout only changes when commentcount is non-empty.
     */
    public void showDetail(ZhiKuDetailBean itemDetailBean) {
        detailBean = itemDetailBean;
        if (detailBean != null && detailBean.data != null) {
            if (detailBean.data.commentcount != null && detailBean.data.commentcount.length() > 0) {

                // A null or "none" enter_type hides the bar. "whole" shows only the whole edition,
                // laid out horizontally. Any other value shows both editions.
                if (detailBean.data.enter_type == null || detailBean.data.enter_type.equals("none")) {
                    bottomView.setVisibility(View.GONE);
                } else if (detailBean.data.enter_type.equals("whole")) {
                    bottomView.setVisibility(View.VISIBLE);
                    splitView.setVisibility(View.GONE);
                    basicLayout.setVisibility(View.GONE);
                    wholeLayout.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }

            // Any whole status other than "0", or a price of "0.00", shows the read label and
            // hides the price. Otherwise the price gets a yuan sign, so "12.00" shows as "¥12.00".
            if (!detailBean.data.whole_pay_status.equals("0") || detailBean.data.whole_price.equals("0.00")) {
                wholeLabel.setVisibility(View.VISIBLE);
                wholeLabel.setText("阅读报告");
                wholePriceText.setVisibility(View.GONE);
                Logger2.logInfo(logTag, "showMsg 阅读报告");
            } else {
                wholePriceText.setText("¥" + detailBean.data.whole_price);
            }
            // Works like the whole case, except that an unlocked basic edition also hides
            // wholeNameLayout.
            if (!detailBean.data.basic_pay_status.equals("0") || detailBean.data.basic_price.equals("0.00")) {
                basicLabel.setText("阅读简洁版");
                basicPriceText.setVisibility(View.GONE);
                wholeNameLayout.setVisibility(View.GONE);
                Logger2.logInfo(logTag, "showMsg 阅读简洁版");
            } else {
                basicPriceText.setText("¥" + detailBean.data.basic_price);
            }

            if (detailBean.data.shareurl != null) {
                // The share icon appears only when the bean carries a share url, matching what
                // shareContent requires.
                setActionbarRightDrawable(R.drawable.ico50_share_black);
            }
            Logger2.logInfo(logTag, "showMsg mBean.data.outlinks.size():");

        }

    }

    /**
     * Replaces the bean without touching any view and ignores null, so labels keep showing the
     * state from the last showDetail.
     */
    public void updateDetailBean(ZhiKuDetailBean itemDetailBean) {

        if (itemDetailBean != null) {
            detailBean = itemDetailBean;
        }
    }

    private View payView, zhiOption, weiOption, closeView, payContinueView;

    private PopupWindow payPopup;

    /**
     * Inflates the popup once per initViews. Its views stay in fields so fillPayPopup can refill
     * them for each edition. The PopupWindow is created non-focusable.
     */
    private void initPayPopup() {
        payView = LayoutInflater.from(context).inflate(R.layout.activity_zhiku_pay, null);
        coverImage = (ImageView) payView.findViewById(R.id.zhiku_detail_iv_cover);

        // The cover is a quarter of AppConstants.screenWidth wide, with height width * 57 / 40 in
        // integer arithmetic. For example, a width of 270 gives a height of 384.
        int width = AppConstants.screenWidth / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 57 / 40);
        coverImage.setLayoutParams(params);
        nameText = (TextView) payView.findViewById(R.id.zhiku_detail_tv_name);
        payCountText = (TextView) payView.findViewById(R.id.zhiku_detail_tv_paycount);
        payText = (TextView) payView.findViewById(R.id.zhiku_detail_tv_pay);
        closeView = payView.findViewById(R.id.zhiku_detail_iv_close);
        payContinueView = payView.findViewById(R.id.zhiku_detail_ll_paycontinue);
        zhiOption = payView.findViewById(R.id.zhiku_detail_ll_zhi);
        weiOption = payView.findViewById(R.id.zhiku_detail_ll_wei);
        memText = (TextView) payView.findViewById(R.id.zhiku_detail_tv_mem);
        agreeCheck = (CheckBox) payView.findViewById(R.id.checkBox2);
        regTitleView = payView.findViewById(R.id.tv_activity_reg_title);
        regTitleView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        zhiOption.setOnClickListener(this);
        weiOption.setOnClickListener(this);
        payPopup = new PopupWindow(payView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        payPopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        payPopup.setOutsideTouchable(true);
        // Every way the popup can close ends here: the close button, an outside touch, the back
        // key, onResume or a login result. Each one clears payType and restores the window alpha.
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
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        Logger2.logInfo("MainActivity", "onKeyDown()1");
        // Back closes an open popup and consumes the key instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && payPopup != null && payPopup.isShowing()) {
            payPopup.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    ImageView coverImage;

    TextView nameText, payCountText, payText, memText;

    /**
     * type 0 shows the basic price and any other value the whole price. The same fee appears in
     * both price texts, and the note string is formatted with the report title.
     */
    private void fillPayPopup(int type) {
        imageLoader.displayImage(detailBean.data.titleimg, coverImage, columnOptions);
        nameText.setText(detailBean.data.title);
        String fee;
        if (type == 0) {
            fee = "¥" + detailBean.data.basic_price;
        } else {
            fee = "¥" + detailBean.data.whole_price;
        }
        payCountText.setText(fee);
        payText.setText(fee);
        String mem =
                String.format(getResources().getString(R.string.activity_activate_zhiku_paymem), detailBean.data.title);

        memText.setText(mem);
    }

    @Override
    protected void onDestroy() {
        Logger2.logInfo(logTag, "onDestroy");
        super.onDestroy();
    }

    public void startWechatPay(ZhiKuDetailPayBean payBean) {
        // Shows the order toast, creates and registers the API, and sends the request only if the
        // installed app's supported API level reaches PAY_SUPPORTED_SDK_INT.
        Toast.makeText(context, R.string.activity_newspager_get_order, Toast.LENGTH_SHORT).show();
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        if (isPaySupported) {
            Logger2.logInfo(logTag, "跳转微信支付:" + payBean.data.appid);
            try {
                Logger2.logInfo(logTag, "webchatPay currentUrl:");

                PayReq request = new PayReq();
                request.appId = payBean.data.appid;
                request.partnerId = payBean.data.partnerid;
                request.prepayId = payBean.data.prepayid;
                request.nonceStr = payBean.data.noncestr;
                request.timeStamp = payBean.data.timestamp;
                // The server field packagea supplies the request's packageValue. The other fields
                // are copied one-to-one from payBean.data.
                request.packageValue = payBean.data.packagea;
                request.sign = payBean.data.sign;
                // A fixed extData is attached to every request.
                request.extData = "app data";
                wxApi.sendReq(request);

            } catch (Exception e) {
                e.printStackTrace();
                Logger2.logInfo(logTag, "webchatPay 异常：" + e.getMessage());
                Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, R.string.activity_newspager_not_installed_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses REQUEST_LOGIN so that onActivityResult reloads the detail after a successful login.
     */
    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Holds "basic", "whole" or null. It is sent as reporttype and cleared on every popup dismiss.
     */
    private String payType = null;

    /**
     * Blocks repeat submissions while an order request is in flight. It is reset in onSuccess, in
     * onFinish and on the not-logged-in path.
     */
    private boolean paying = false;

    private void submitOrder() {
        Logger2.logInfo(logTag, "pay:" + payType + " reportid:" + detailBean.data.reportid);
        // Without payType, data or a reportid, or while a request is pending, the tap does
        // nothing, with no message.
        if (!paying && payType != null && detailBean.data != null && detailBean.data.reportid != null) {
            paying = true;
            RequestParams params = new RequestParams();
            // Login is checked again here because the session may have ended after the popup
            // opened.
            if (getNanduApplication().isLoggedIn()) {
                params.put("token", getNanduApplication().getUserToken());
                params.put("reportid", detailBean.data.reportid);
                params.put("reporttype", payType);
                params.put("payment", "wx");
                params.put("deviceid", DeviceIdProvider.getDeviceId(this));

                String url = "https://api.news.example/friends.php?m=Thinktank&a=submitOrder";
                NanduClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showToast(R.string.network_error);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String content = new String(responseBody, "utf-8");
                            Logger2.logInfo(logTag, "pay content=" + content);
                            ZhiKuDetailPayBean payBean = ZhiKuDetailPayBean.getBean(content);

                            // errcode 0 starts the payment. 1010 asks the user to log in again.
                            // Any other code, or a body that does not parse, shows the parse-error
                            // toast.
                            if (payBean != null && payBean.errcode == 0) {
                                startWechatPay(payBean);
                            } else {

                                Logger2.logInfo(logTag, (payBean == null) + "");
                                if (payBean != null && payBean.errcode == 1010) {
                                    showToast(R.string.nd_zhiku_pay_login);
                                    openLogin();
                                } else {
                                    showToast(R.string.gson_error);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // onFinish also clears the flag, including after onFailure.
                        paying = false;

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        paying = false;
                    }
                });

            } else {
                showToast(R.string.str_not_login);
                openLogin();
                paying = false;
            }
        }
    }

    /**
     * Takes the file name from the last path segment of the url. For example, ".../files/r1.pdf"
     * becomes "r1.pdf" under AppConstants.downloadDir.
     */
    protected void openPdf(String url, String MD5) {
        Logger2.logDebug(logTag, "startPdfActivity==" + url);
        String[] items = url.split("/");
        int len = items.length;
        String pdfFileName = items[len - 1];
        Logger2.logDebug(logTag, "pdf文件名：" + pdfFileName);
        File targetPdfFile = new File(AppConstants.downloadDir, pdfFileName);

        // a cached file is only reused when its MD5 matches the expected signature
        boolean needDownLoad = true;
        if (targetPdfFile.exists()) {
            Logger2.logDebug(logTag, "报告已经存在！" + targetPdfFile.getPath());
            String md5 = Md5Util.computeFileMd5(targetPdfFile);
            // A null hash or one that differs from the expected signature deletes the file, which
            // sends the user to the download screen.
            if (md5 == null || !md5.equals(MD5)) {
                Logger2.logDebug(logTag, "报告已经存在！Md5验证错误:" + MD5 + " local:" + md5);
                targetPdfFile.delete();
            } else {
                needDownLoad = false;
            }
        }
        Intent intent;
        if (needDownLoad) {
            // Only the download screen needs the title and cover image.
            intent = new Intent(ZhiKuDetailActivity.this, ZhiKuDownLoadActivity.class);
            intent.putExtra("title", detailBean.data.title);
            intent.putExtra("titleImg", detailBean.data.titleimg);
        } else {
            intent = new Intent(ZhiKuDetailActivity.this, PDFViewActivity.class);
        }
        // Both target screens receive the reply state, this screen's reportId and the url.
        intent.putExtra("replystate", detailBean.data.replystate);
        intent.putExtra("reportid", reportId);
        intent.putExtra("url", url);
        startActivity(intent);

    }

}
