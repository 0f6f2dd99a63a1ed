/*
 * Shows one news article in a smtt WebView with a bottom bar for comments, favorites and sharing,
 * and runs donation payments that the page starts. onCreate copies the fragment arguments into
 * fields, onCreateView builds the views in initViews, and initListeners then either loads the
 * article URL directly or first fetches its metadata through loadNewsDetail, which applyNewsBean
 * copies into the same fields. While pages load, the WebViewClient injects an ndapp script object
 * when injectJs is 1, and the "ndaapp" bridge object passes follow, comment, photo and
 * related-news calls back to the fragment, mostly as messages to handler. Payment links are
 * intercepted in shouldOverrideUrlLoading. Alipay orders run on worker threads and come back as
 * MSG_PAY_RESULT; WeChat orders set the static payState, which onResume reads. Fields such as
 * docId, url, currentUrl, followed and favored are shared mutable state, written by callbacks,
 * network handlers and the bridge alike.
 */
package com.tallario._fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.alipay.sdk.app.PayTask;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.CommentActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.PhotoActivity;
import com.tallario._activity.PostActivity;
import com.tallario._bean.MessageBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario.common.AlipayChecker;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.ImagePicker;
import com.tallario.common.LinkOpener;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.ShareHelper;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.dialogfragment.ZhiboDialog;
import com.tallario.event.FavorEvent;
import com.tallario.event.FollowEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.pay.ParamParser;
import com.tallario.pay.PayResult;
import com.tallario.pay.RsaSigner;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.utils.ToastUtils;
import com.tallario.common.NetworkInfo2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the reply, comment-count, star and share controls of
 * the bottom bar, and onClick tells them apart by view id.
 */
public class NewsPagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These keys are read back in onCreate: param1 is the article title, param2 the page URL,
     * param3 the mode string and param4 the injectJs flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * The value 1 matches the requestCode given to NewsWebChromeClient in initViews, so results
     * from a chooser the page opens come back under this code in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * These tags are only put into the login Intent as the "newspager_type" extra by goLogin; the
     * login screen is started with startActivity, not for a result.
     */
    public static final int REQUEST_ACTIVITY_LOGIN_COMMENT = 9101;
    public static final int REQUEST_ACTIVITY_LOGIN_FOLLOW = 9102;
    public static final int REQUEST_ACTIVITY_LOGIN_LIKE = 9103;

    public static final int REQUEST_SELECT_FILE = 100;

    public static final String RSA_PUBLIC = "";

    /**
     * These are the what codes of handler's switch. Any other code reaches the default case, which
     * only clears payInProgress.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_PAY_NOT_INSTALLED = 2;
    private static final int MSG_FOLLOW = 3;
    private static final int MSG_UNFOLLOW = 4;
    private static final int MSG_SCROLL = 6;
    private static final int MSG_OPEN_NEWS = 7;
    private static final int MSG_INIT_BOTTOM = 8;

    /**
     * onActivityResult handles this code in its second branch, which resolves the picked image
     * through the content resolver's "_data" column.
     */
    private static final int REQUEST_PICK_IMAGE = 10;

    /**
     * This static value is shared by every instance. It is -100 while no WeChat payment is
     * outstanding, and onCreate resets it to that. webchatPay sets it to 0 after sending the
     * request. onResume reacts to any other value and does not reset it, so each later resume
     * repeats the same branch until onCreate runs again.
     */
    public static int payState = -100;

    private String title;

    private String newsTitle;

    /**
     * Holds article metadata keyed by the article page URL. loadNewsDetail fills it, onPageStarted
     * uses it to restore metadata when the WebView returns to a cached article, and onDestroy
     * clears it.
     */
    private android.support.v4.util.ArrayMap<String, NewsContentBean> newsCache;

    private WebView webView;

    private ProgressBar progressBar;
    private View loadingImage, loadingLayout;
    protected String sharePicUrl;
    private PopupWindow morePopup = null;
    private PopupWindow fontPopup;
    /**
     * Holds the page to show after a payment succeeds. startPay takes it from the
     * "appActionsuccess" parameter and webchatPay picks either currentUrl or that parameter. The
     * pay-result and not-installed paths set it back to null.
     */
    private String pendingUrl;
    /**
     * Guards pay() so that repeated loads of the same payment URL cannot start a second Alipay
     * order before the first result has been handled.
     */
    private boolean payInProgress;
    /**
     * Holds the image list argument as text. onCreate and applyNewsBean strip its first and last
     * characters and split it on commas into imageUrls, whose first entry becomes the share and
     * favorite picture.
     */
    private String imagesJson;
    private String summary;
    private String docId;
    /**
     * Both are 1/0 flags. followed is written into the injected page script and is flipped after
     * each successful follow or unfollow request; favored only sets the initial star state in
     * initBottomLayout.
     */
    private int favored, followed;
    /**
     * When this is 1, onPageStarted and onPageFinished inject the start and finish scripts into
     * every page the WebView loads.
     */
    private int injectJs;
    private String uid;
    private String[] imageUrls;
    /**
     * A mode of "1" turns on the finish-script bridge functions even without a docId and skips the
     * actionbar share statistic. A mode of "3" makes initListeners fetch the article details
     * before loading.
     */
    private String mode;
    /**
     * A flag of "livenews2" hides the comment-count button and sends the reply button to the live
     * chat dialog. flagId is sent as "zid" with each live chat message.
     */
    private String flag;
    private String flagId;
    private String replyCount;
    private String service;
    /**
     * Set to 1 when the fragment was opened from a push notification; otherwise it takes the "src"
     * argument, which defaults to 0.
     */
    private int source = 0;
    private Context hostActivity;
    /**
     * Font level persisted in preferences. The font seek bar shows it multiplied by 100 on a 0 to
     * 300 scale, so levels run from 0 to 3, and the page receives it through its changeFontSize
     * script function.
     */
    private int fontSize = 1;
    private String shareIcon;
    private LinearLayout commentLayout;
    /**
     * When this is set, publishing in the live chat dialog first uploads this image and then sends
     * the message with the returned image URL.
     */
    private String pendingImage;
    private ZhiboDialog liveDialog;
    private ImagePicker imageUploader;

    /**
     * Re-entrancy guards for the favorite and follow requests. They are cleared by the response
     * handlers, and for favorites also by setLikeState.
     */
    private boolean likeInProgress;
    private boolean followInProgress;

    private String url = null;
    private String author = null;
    /**
     * replyNeed 0 means comments are closed, so the reply button only shows a toast. replyState 0
     * hides the whole bottom bar in initBottomLayout.
     */
    private boolean fromPush;
    private int replyNeed = 1;
    private int replyState = 1;
    boolean autoLoad = false;
    boolean openInApp = false;
    /**
     * True while the WebView shows the article's own URL. shouldOverrideUrlLoading clears it when
     * navigation goes elsewhere and onPageStarted sets it again on return. It hides the bottom bar
     * and drops the summary and icon from the popup share.
     */
    private boolean firstOpen = true;
    private boolean firstResume;
    private boolean firstLoad;

    /**
     * Tracks the last non-payment URL the WebView moved to. It is used for sharing, copying the
     * link, opening in a browser and as the WeChat return page.
     */
    public String currentUrl;
    /**
     * The bridge's comment and image callbacks store their document id here.
     */
    public String mainPagetitle;
    public String mainpageCurrentUrl;

    private View bottomLayout;
    private ImageView shareButton;
    private ImageView likeButton;
    private View commentButton;
    private TextView commentCountView;

    /**
     * These are recycled and set to null in onDestroy.
     */
    Bitmap cachedBitmap1;
    Bitmap cachedBitmap2;
    Bitmap cachedBitmap3;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_pager;
    }

    /**
     * Created in shouldOverrideUrlLoading each time a WeChat pay URL is seen. webchatPay sends
     * through it, so it must only be called after that setup.
     */
    private IWXAPI wxApi;
    private final String logTag;

    /**
     * Only one of these callbacks is set at a time: mUploadMessage by the openFileChooser
     * overloads, uploadMessage by onShowFileChooser. The WebView waits until the callback gets a
     * value, so every chooser outcome must answer it once, with null on cancel, which
     * clearUploadCallbacks does.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * loadingDetail stops a second detail request while one is in flight. needLoad gates
     * initListeners so that a load starts only when onCreateView or a finished load has set it.
     */
    private boolean loadingDetail;
    private boolean needLoad;

    public NewsPagerFragment() {
        super();
        logTag = "NewsPagerFragment";
        title = null;
        newsTitle = null;
        newsCache = new android.support.v4.util.ArrayMap<String, NewsContentBean>();
        pendingUrl = null;
        payInProgress = false;
        // The field also has 400 as its initializer, so this assignment keeps the same step size
        // for the MSG_SCROLL animation.
        scrollOffset = 400;
        firstResume = true;
        firstLoad = true;
        likeInProgress = false;
        followInProgress = false;
        loadingDetail = false;
        needLoad = true;
    }

    /**
     * Passes the lifecycle on to the WebView and restarts page statistics, then handles a WeChat
     * payment that returned while the fragment was paused.
     */
    @Override
    public void onResume() {

        Logger2.logInfo(logTag, "onResume");
        super.onResume();
        if (webView != null) {
            webView.onResume();
        } else {
            Logger2.logInfo(logTag, "onResume mWebView == null");
        }
        MobclickAgent.onPageStart(logTag); // 统计页面

        // On success the return page is loaded and handleGoBack is then called. Any other value
        // except the -100 sentinel only stops loading and steps back from the payment page.
        if (payState == BaseResp.ErrCode.ERR_OK) {
            Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK");
            webView.stopLoading();
            webView.loadUrl(pendingUrl);
            handleGoBack(false);
        } else if (payState != -100) {
            Logger2.logInfo(logTag, "onResume payState != -100");
            webView.stopLoading();
            handleGoBack(false);

        }
    }

    /**
     * Pauses the WebView so page timers and media stop while hidden, and closes the statistics
     * page session opened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

        MobclickAgent.onPageEnd(logTag);
    }

    /**
     * Creates a new instance of this fragment with the given arguments.
     * The third argument slot is filled with param3.
     */
    public static NewsPagerFragment newInstance(String param1, String param2,
                                                String param3, int param4) {
        // Only the four param keys are written here, so the other keys onCreate reads ("docid",
        // "nc", "flag", "uid" and so on) fall back to their defaults. Such an instance loads by
        // URL unless mode is "3".
        NewsPagerFragment fragment = new NewsPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putInt(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into fields. super.onCreate is called in both inner branches but not
     * when there are no arguments, and any exception thrown while reading them is only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Logger2.logInfo(logTag, "onCreate MLink");
            if (getArguments() != null) {
                fromPush = getArguments().getBoolean("nc", false);
                docId = getArguments().getString("docid");

                // The saved font level defaults to 1 when nothing has been stored yet.
                fontSize = PreferenceUtils.getInt(getActivity(), "sp_key_webview_font_size", 1);

                // A push launch forces source to 1 whatever "src" holds.
                if (fromPush) {
                    source = 1;
                    Logger2.logInfo(logTag, "推送");
                } else {
                    source = getArguments().getInt("src", 0);
                }

                flag = getArguments().getString("flag");
                flagId = getArguments().getString("flagid");
                author = getArguments().getString("author");
                shareIcon = getArguments().getString("shareicon");
                url = getArguments().getString(ARG_PARAM2);
                mode = getArguments().getString(ARG_PARAM3);
                replyNeed = getArguments().getInt("replyneed", 0);
                replyState = getArguments().getInt("replystat", 0);
                injectJs = getArguments().getInt(ARG_PARAM4, 0);
                uid = getArguments().getString("uid");
                replyCount = getArguments().getString("commentnum");
                imagesJson = getArguments().getString("images");
                // Only lists longer than 10 characters are parsed. For example "[a.jpg,b.jpg]"
                // becomes "a.jpg,b.jpg" and splits into two entries; shorter text leaves imageUrls
                // null.
                if (imagesJson != null && imagesJson.length() > 10) {
                    imagesJson = imagesJson.substring(1,
                            imagesJson.length() - 1);
                    imageUrls = imagesJson.split(",");
                }

                summary = getArguments().getString("info");
                service = getArguments().getString("service");

                newsTitle = getArguments().getString(ARG_PARAM1);
                favored = getArguments().getInt("favored", 0);
                followed = getArguments().getInt("followed", 0);
                title = newsTitle;
                // The setup below runs only when there is something to load: a push launch, a URL
                // or a docId.
                if (fromPush || !isEmpty(url) || !isEmpty(docId)) {
                    super.onCreate(savedInstanceState);
                    if (url != null && !url.startsWith("http://")
                            && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    openInApp = getArguments().getBoolean(AppConstants.copyrightExtraKey, false);
                    // Resetting the static payment state stops a value left over from another
                    // instance from triggering the payment branches of onResume.
                    payState = -100;
                    currentUrl = url;
                    hostActivity = getActivity();

                    Logger2.logInfo(logTag, "onCreate END:" + currentUrl);
                } else {
                    super.onCreate(savedInstanceState);
                    Logger2.logInfo(logTag, "onCreate MLink ENDA");
                }
            } else {
                Logger2.logInfo(logTag, "onCreate MLink ENDB");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a script that defines the global ndapp object with the app version, the login state
     * and the follow state, and runs it in the page through a javascript: URL. It is called from
     * onPageStarted, so the page can read ndapp before its own scripts finish.
     */
    private void injectStartScript(WebView view) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("var ndapp={}; ndapp.version ='" + AppConstants.versionName + "';ndapp.installed=1;ndapp.user={}; var support_replaylist=true;");

        // The saved token goes into the page only when the WebView's current URL is on the portal
        // domain, as isPortalUrl decides; other sites see only the is_logined flag.
        if (getNanduApplication().isLoggedIn()) {
            if (isPortalUrl(view.getUrl())) {
                buffer.append(" ndapp.user.token='").append(getNanduApplication().getSavedToken()).append("';");
            }
            buffer.append(" ndapp.user.is_logined=1;");
        } else {
            buffer.append(" ndapp.user.is_logined=0;");
        }
        // followed is written as the raw number, so the page reads 1 or 0.
        buffer.append(" ndapp.user.is_followd_author=");
        buffer.append(followed);
        buffer.append(";");

        // the script carries the user token, so it is not logged
        Logger2.logInfo(logTag, "addJsStart = " + url);
        // Only the URL is logged because the script itself can hold the user token.
        view.loadUrl("javascript:" + buffer.toString());
    }

    /**
     * Accepts only http or https URLs whose host equals the portal domain or ends with a dot
     * followed by it, compared in lower case. A host that ends with the same letters but has no
     * dot before them is rejected, and so is a null URL or a URL without a host.
     */
    private static boolean isPortalUrl(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("newsportal.example") || host.endsWith(".newsportal.example");
    }

    /**
     * Adds page functions that forward to the "ndaapp" bridge methods with doubled last letters
     * (followw, unfolloww, replaylistt, imgindexx, user_spacee). They are added only for an
     * article with a docId or in mode "1"; otherwise an empty javascript: URL is loaded.
     */
    private void injectFinishScript(WebView view) {
        StringBuffer buffer = new StringBuffer();
        if ((docId != null && docId.length() > 0) || (mode != null && mode.equals("1"))) {
            buffer.append("ndapp.unfollow=function(uid){window.ndaapp.unfolloww(uid); };");
            buffer.append("ndapp.follow=function(uid){window.ndaapp.followw(uid); };");
            buffer.append("ndapp.replaylist=function(docid){window.ndaapp.replaylistt(docid);};");
            buffer.append("ndapp.imgindex=function(idx){window.ndaapp.imgindexx(idx);};");
            buffer.append("ndapp.user.user_space=function(){window.ndaapp.user_spacee();};");
            buffer.append("function readepaper2(){window.ndaapp.read(read_content);}");
        }

        Logger2.logInfo(logTag, "addJsFinish = " + url + ":" + buffer.toString());
        view.loadUrl("javascript:" + buffer.toString());
    }

    /**
     * Updates the bottom bar from the current metadata fields. It runs directly from initListeners
     * and through MSG_INIT_BOTTOM after every page start, so navigation and applyNewsBean changes
     * appear on the bar.
     */
    private void initBottomLayout() {
        Logger2.logInfo(logTag, "initBottomLayout:" + replyCount);
        // A count that is null, empty, "0" or the literal text "null" hides the count badge
        // instead of showing it.
        if (replyCount == null || replyCount.length() == 0
                || replyCount.equals("0") || replyCount.equals("null")) {
            commentCountView.setVisibility(View.GONE);
        } else {
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(replyCount);
        }

        // A "livenews2" article hides the comment-count button; the "livenews" branch changes
        // nothing here.
        if (flag != null && flag.equals("livenews2")) {
            hideCommentEntry();
        } else if (flag != null && flag.equals("livenews")) {
        }

        // replyState：0 不显示评论框，1 显示评论框
        if ((replyState == 0) || !firstOpen
                || (docId == null || docId.length() < 1)) {
            // The bar is hidden when comments are off, when the WebView has left the article URL
            // or when there is no docId.
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // The star's tag "Y" or "N" is what toggleFavorite reads to choose between cancel and
        // post, so the image and the tag must change together.
        if (favored == 1) {
            likeButton.setImageResource(R.drawable.icon60_star_on);
            likeButton.setTag("Y");
        } else {
            likeButton.setImageResource(R.drawable.icon60_star);
            likeButton.setTag("N");
        }
    }

    /**
     * Finds the views, wires the bottom-bar clicks, and sets up the WebView with its download,
     * chrome and page clients and the "ndaapp" bridge object. It must run before initListeners,
     * which loads into this WebView.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    protected void initViews(View rootView) {
        Logger2.logInfo(logTag, "initView");
        super.initViews(rootView);
        rootView.findViewById(R.id.actionbar).setVisibility(View.GONE);
        ShareStatistics.recordEvent(context, "Detail_click");
        loadingImage = rootView.findViewById(R.id.iv_loading);
        loadingLayout = rootView.findViewById(R.id.rl_loading);

        progressBar = (ProgressBar) rootView.findViewById(R.id.bar);
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);
        webView = (WebView) rootView.findViewById(R.id.webview);
        ImageView dubao = (ImageView) rootView.findViewById(R.id.dubao);
        dubao.setVisibility(View.GONE);

        shareButton = (ImageView) rootView
                .findViewById(R.id.iv_activity_news_pager_share);
        commentButton = rootView.findViewById(R.id.fl_activity_news_pager_comment);
        commentCountView = (TextView) rootView.findViewById(R.id.tv_commend_num);
        likeButton = (ImageView) rootView.findViewById(R.id.iv_activity_news_pager_like);
        LinearLayout replyButton = (LinearLayout) rootView.findViewById(R.id.ll_activity_news_pager_reply);
        replyButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomLayout);

        // The wide viewport and overview mode fit the page to the screen width. JavaScript and DOM
        // storage are needed for the injected ndapp scripts and the page bridge.
        WebSettings setting = webView.getSettings();

        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);

        // Pinch zoom stays on through the built-in zoom controls, but from API 11 the on-screen
        // zoom buttons are hidden.
        if (Build.VERSION.SDK_INT > 10) {
            disableZoomControls();
        }
        setting.setSaveFormData(true);

        // Network images stay blocked until onPageFinished unblocks them, so text appears first.
        // handleGoBack, reloadPage and each load in initListeners and loadNewsDetail block them
        // again.
        setting.setBlockNetworkImage(true);
        // Only APK downloads are handled, by giving the link to an ACTION_VIEW intent; other
        // downloads are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long length) {
                if ("application/vnd.android.package-archive".equals(mimetype)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        // Request code 1 equals FILECHOOSER_RESULTCODE and the limit is 100.
        webView.setWebChromeClient(new NewsWebChromeClient(getActivity(), 1, 100));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                Logger2.logInfo(logTag, "onFormResubmission dontResend="
                        + dontResend.toString() + " resend="
                        + resend.toString());
                super.onFormResubmission(view, dontResend, resend);
            }

            // Any SSL error cancels the load, so a page with a bad certificate is not shown.
            public void onReceivedSslError(WebView arg0, SslErrorHandler arg1,
                                           SslError arg2) {
                arg1.cancel();

            }

            // Runs the checks in this order: hide the bar on payout pages, go back on the close
            // page, ask LinkOpener, then handle Alipay and WeChat links, and finally record the
            // URL. The indexOf > 0 tests match the text anywhere except at position 0.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                if (!getActivity().isFinishing()) {
                    Logger2.logInfo(logTag, "shouldOverrideUrlLoading = " + url);

                    // Payout pages hide the bottom bar so it does not cover the payment form.
                    if (url.indexOf("mall.paysite.example/mpay/payout") > 0
                            || url.indexOf("pay.paysite.example/mpay/payout") > 0) {
                        Logger2.logInfo(logTag, "进去支付页需要隐藏的");
                        bottomLayout.setVisibility(View.GONE);
                    }

                    // When the payment site's close page is requested, the WebView steps back in
                    // history to return to the article.
                    if (url.indexOf("mall.paysite.example/mpay/closePage") > 0) {
                        Logger2.logInfo(logTag, "支付完捕抓回退页面");
                        handleGoBack(false);

                    }
                    // LinkOpener decides whether the URL is handled outside the WebView. The
                    // payment branches below can still return true on their own.
                    override = LinkOpener.openLink(getActivity(), url);
                    // When Alipay is installed, pay() starts the order and the WebView never loads
                    // this URL. Otherwise a toast is shown, the WebView steps back and the payment
                    // state is cleared.
                    if (url.indexOf("paysite.example/payment/alipay/pay") > 0) {
                        ShareStatistics.recordEvent(context, "Detail_webview_donate");
                        if (AlipayChecker.isAlipayInstalled(getActivity())) {
                            Logger2.logInfo(logTag, "跳转支付:" + url);
                            pay(url);
                            return true;
                        } else {
                            Logger2.logInfo(logTag, "未安装支付宝:" + url);
                            Toast.makeText(
                                    getActivity(),
                                    R.string.activity_newspager_not_installed_alipay,
                                    Toast.LENGTH_SHORT).show();
                            handleGoBack(false);
                            webView.requestFocus(View.FOCUS_DOWN);
                            pendingUrl = null;
                            payInProgress = false;
                        }
                    } else if (url.indexOf("paysite.example/payment/wxpay/apppay") > 0) {
                        // weixinpay
                        ShareStatistics.recordEvent(context, "Detail_webview_donate");
                        // The API object is created and registered every time a WeChat pay URL
                        // arrives, so wxApi always exists before webchatPay uses it.
                        wxApi = WXAPIFactory.createWXAPI(getActivity(),
                                "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        int wxSdkVersion = wxApi.getWXAppSupportAPI();
                        // Payment needs an installed WeChat whose supported API level is at least
                        // PAY_SUPPORTED_SDK_INT; a missing app reports a lower level and gets the
                        // not-installed toast.
                        boolean isPaySupported = wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;

                        if (isPaySupported) {
                            Logger2.logInfo(logTag, "跳转微信支付:" + url.length() + ":" + url);
                            webchatPay(url);
                            return true;
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    R.string.activity_newspager_not_installed_wechat,
                                    Toast.LENGTH_SHORT).show();
                            handleGoBack(false);

                        }
                    }

                    // URLs that stay in the WebView update the tracking fields below before
                    // loading.
                    if (override) {
                        return true;
                    } else {
                        // URLs that contain "paysite" (in any case) and "pay" leave currentUrl and
                        // firstOpen alone, so sharing and copying during payment still use the
                        // article.
                        if (url.toLowerCase().indexOf("paysite") > 0 && url.indexOf("pay") > 0) {
                            // payment pages do not change the current url
                        } else {

                            // Leaving the original article URL clears firstOpen. The flag is never
                            // set back here; onPageStarted sets it when that URL loads again.
                            if (!NewsPagerFragment.this.url.equals(url)) {
                                firstOpen = false;
                            }
                            NewsPagerFragment.this.currentUrl = url;
                        }
                        Logger2.logInfo("NewsPagerFragment",
                                "shouldOverrideUrlLoading = " + url
                                        + " isFirstOpen=" + firstOpen);
                    }

                }

                return override;
            }

            // Updates the URL tracking like shouldOverrideUrlLoading does, injects the start
            // script, restores cached metadata for another cached article, and asks handler to
            // refresh the bottom bar after the page starts.
            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view,
                                      String url, Bitmap bitmap) {
                Logger2.logInfo(logTag, "onPageStarted url= " + NewsPagerFragment.this.url);
                // Payment pages leave the tracking alone. Loading the original article URL sets
                // firstOpen again.
                if (url.toLowerCase().indexOf("paysite") > 0
                        && url.indexOf("pay") > 0) {


                } else {
                    if (NewsPagerFragment.this.url.equals(url)) {
                        firstOpen = true;
                    }
                    NewsPagerFragment.this.currentUrl = url;

                }

                // The start script goes in at every page start so the page finds ndapp before its
                // own code runs.
                if (injectJs == 1) {
                    injectStartScript(view);
                }

                // When the page URL is not the current article but is a key in newsCache, and that
                // entry's article URL differs from this.url, applyNewsBean switches every metadata
                // field (including this.url) to the cached article.
                if (!NewsPagerFragment.this.url.equals(url)) {
                    NewsContentBean tmpBean = newsCache.get(url);
                    if (tmpBean != null
                            && !NewsPagerFragment.this.url.equals(tmpBean.data.url)) {
                        applyNewsBean(tmpBean);
                    }
                }

                // The bottom bar is refreshed through handler rather than directly, after the
                // metadata above may have changed.
                Message msg = handler.obtainMessage();
                msg.what = MSG_INIT_BOTTOM;
                handler.sendMessage(msg);

                super.onPageStarted(view, url, bitmap);
            }

            // For the Alipay pay page this only logs. For other pages it injects the finish
            // script, then calls the page's readepaper2 and changeFontSize functions and unblocks
            // network images.
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view,
                                       String url) {
                if (url.indexOf("paysite.example/payment/alipay/pay") > 0) {
                    Logger2.logInfo(logTag, "onPageFinished 跳转支付:" + url);
                } else {
                    Logger2.logInfo(logTag, "onPageFinished = " + url);
                    // The finish script must run before the readepaper2 call below, because it is
                    // the script that defines readepaper2.
                    if (injectJs == 1) {
                        injectFinishScript(view);
                    }
                    if (!getActivity().isFinishing()) {
                        webView.requestFocus(View.FOCUS_DOWN);
                        webView.loadUrl("javascript:readepaper2();");
                        // 改变文字大小
                        webView.loadUrl("javascript:changeFontSize("+fontSize+")");
                        WebSettings ws = webView.getSettings();

                        // Images were blocked at load start; unblocking them here fetches them
                        // once the page is parsed.
                        ws.setBlockNetworkImage(false);

                        super.onPageFinished(view, url);
                    }
                }
            }
        });

        // Exposes this object to page scripts as window.ndaapp under the same name that toString
        // returns. Follow, unfollow and related-news calls are posted to handler, while comment,
        // photo and author calls start activities directly.
        webView.addJavascriptInterface(new Object() {
            @Override
            @JavascriptInterface
            public String toString() {
                return "ndaapp";
            }

            // Posts MSG_UNFOLLOW, which becomes changeFollowState(1, uid) only if the WebView is
            // on the portal domain at handling time.
            @JavascriptInterface
            public void unfolloww(String uid) {
                ShareStatistics.recordEvent(hostActivity,
                        "Detail_webview_follow");
                Logger2.logInfo(logTag, "unfollow=" + uid);
                Message msg = handler.obtainMessage();
                msg.what = MSG_UNFOLLOW;
                msg.obj = uid;
                handler.sendMessage(msg);
            }

            // Shares only when the page gives a non-empty title and URL. The page's icon arrives
            // as shareIcon, which shareNews prefers over every other picture.
            @JavascriptInterface
            public void share(String shareTitle, String info, String shareIcon, String url) {
                ShareStatistics.recordEvent(hostActivity,
                        "Detail_webview_share");
                Logger2.logInfo(logTag, "share=" + uid);
                if (!StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(url)) {
                    shareNews(shareTitle, info, null, url, shareIcon, null);
                }

            }

            @JavascriptInterface
            public void followw(String uid) {
                ShareStatistics.recordEvent(hostActivity,
                        "Detail_webview_follow");
                Logger2.logInfo(logTag, "follow=" + uid);
                Message msg = handler.obtainMessage();
                msg.what = MSG_FOLLOW;
                msg.obj = uid;
                handler.sendMessage(msg);
            }

            // The docid argument is only stored in mainPagetitle; the comment screen opens for the
            // fragment's own docId and replyNeed.
            @JavascriptInterface
            public void replaylistt(String docid) {

                mainPagetitle = docid;
                Logger2.logInfo(logTag, "replaylistt=" + docid);
                openComment(replyNeed);
            }

            // Same as replaylistt, for pages that call the name without the doubled letter.
            @JavascriptInterface
            public void replaylist(String docid) {

                mainPagetitle = docid;
                Logger2.logInfo(logTag, "replaylistt=" + docid);
                openComment(replyNeed);
            }

            /**
             * 打开相关新闻。
             *
             * @param newsId id of the related news
             */
            @JavascriptInterface
            public void opennews(String newsId) {
                // Related articles go through MSG_OPEN_NEWS, whose handler opens NewsActivityNew
                // for the id.
                ShareStatistics.recordEvent(hostActivity,
                        "Detail_webview_relative");

                Logger2.logInfo("NewsPagerActivity", "relative=" + newsId);
                Message msg = handler.obtainMessage();
                msg.what = MSG_OPEN_NEWS;
                msg.obj = newsId;
                handler.sendMessage(msg);
            }

            // Only records the document id and logs the index; nothing is opened.
            @JavascriptInterface
            public void imgindexx(int indexx) {
                mainPagetitle = docId;
                Logger2.logInfo(logTag, "imgindexx=" + indexx);
            }

            @JavascriptInterface
            public void imgindexx2(String[] list, int indexx) {
                mainPagetitle = docId;
                Logger2.logInfo(logTag, "Lenth=" + list.length + " list=" + list[0]
                        + " indexx=" + indexx);
                // The viewer opens only for a non-empty list and a non-negative index, starting at
                // that image.
                if (list != null && list.length > 0 && indexx >= 0) {
                    openPhotoViewer(list, indexx);
                }

            }

            // Both names open the author zone for the uid from the arguments or metadata, and do
            // nothing when uid is null.
            @JavascriptInterface
            public void user_spacee() {

                Logger2.logInfo(logTag, "user_spacee:" + uid);
                if (uid != null) {
                    openAuthorZone(uid);
                }
            }

            @JavascriptInterface
            public void uploadNdFile() {

                Logger2.logInfo(logTag, "uploadNdFile:" + uid);
                if (uid != null) {
                    openAuthorZone(uid);
                }
            }

        }, "ndaapp");

        // From API 11 the WebView can remove named bridge objects, so the method below is only
        // called there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeUnsafeJavascriptInterfaces();
        }
    }

    /**
     * Removes the three bridge object names that some system WebView builds register by default,
     * so page scripts keep only the "ndaapp" object.
     */
    @TargetApi(11)
    private void removeUnsafeJavascriptInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Writes the cookies the payment site and the portal read, then syncs them. It runs before
     * every load, reload and back step so the portal token always matches the current login.
     */
    private void initCookies() {
        Logger2.logInfo("NewsPagerActivity", "initCookie");
        CookieSyncManager.createInstance(
                getActivity().getApplicationContext()).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The payment domain always gets a device marker and an app version cookie, whether or not
        // the user is logged in.
        cookieManager.setCookie("http://www.paysite.example/",
                "device=android;domain=.paysite.example;path=/");
        cookieManager.setCookie("http://www.paysite.example/",
                "version=2.3.1;domain=.paysite.example;path=/");
        // When logged in, the saved token and an is_logined flag are set for the portal domain
        // over both https and http. cookieManager1 is the same singleton instance as
        // cookieManager.
        if (getNanduApplication().isLoggedIn()) {
            String strCookie = "mmp_token=" + getNanduApplication().getSavedToken()
                    + ";domain=.newsportal.example;path=/";
            CookieManager cookieManager1 = CookieManager.getInstance();
            cookieManager.setCookie("https://m.mp.newsportal.example/", strCookie);
            cookieManager.setCookie("https://m.mp.newsportal.example/",
                    "is_logined=1;domain=.newsportal.example;path=/");
            cookieManager1.setCookie("http://m.mp.newsportal.example/", strCookie);
            cookieManager1.setCookie("http://m.mp.newsportal.example/",
                    "is_logined=1;domain=.newsportal.example;path=/");
        }
        // The isndapp marker is set on the portal domain in every case, logged in or not.
        cookieManager.setCookie("https://m.mp.newsportal.example/",
                "isndapp=1;domain=.newsportal.example;path=/");
        cookieManager.setCookie("http://m.mp.newsportal.example/",
                "isndapp=1;domain=.newsportal.example;path=/");
        CookieSyncManager.getInstance().sync(); // 同步完成
    }

    /**
     * Sets context, inflates the layout, then runs initViews before initListeners, so the WebView
     * is set up before the first load. needLoad is set to true just before, so each new view
     * hierarchy triggers a load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Inflating with a null parent means the layout's own root layout parameters are not
        // applied against a container.
        View view = inflater.inflate(getLayoutId(), null);
        rootView = view;
        initViews(view);
        needLoad = true;
        initListeners();
        return view;
    }

    /**
     * Hides only the comment-count button; the reply button stays.
     */
    private void hideCommentEntry() {
        commentButton.setVisibility(View.GONE);
    }

    /**
     * Passes the article's author name along with the id that AuthorZoneActivity receives as
     * "HallOfFameId".
     */
    private void openAuthorZone(String hallOfFameId) {
        Intent intent = new Intent(context, AuthorZoneActivity.class);
        intent.putExtra("author", author);
        intent.putExtra("HallOfFameId", hallOfFameId);
        startActivity(intent);
    }

    /**
     * Opens the login screen with the tag as an extra and shows a not-logged-in toast; nothing
     * here retries the action after login.
     */
    private void goLogin(int tag) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("newspager_type", tag);
        startActivity(intent);
        showToast(R.string.str_not_login);
    }

    /**
     * Starts a WeChat payment from a pay URL. The URL carries the server's sign and a JSON
     * "paramestr" whose prepayid, noncestr and timestamp fill a PayReq with fixed app and partner
     * ids. For example paramestr {"prepayid":"p1","noncestr":"n1","timestamp":"1"} gives prepayId
     * "p1". Bad JSON is caught and its message shown as a toast.
     */
    public void webchatPay(String url) {
        Map<String, String> map = ParamParser.parse(url);
        String sign = map.get("sign");
        String paramestr = map.get("paramestr");
        // If the current page URL has query parameters, that page is where the user returns after
        // paying; otherwise it is the URL's "appActionsuccess" value.
        Map<String, String> mapOrder = ParamParser.parse(currentUrl);
        if (mapOrder.size() > 0) {
            pendingUrl = currentUrl;
        } else {
            pendingUrl = map.get("appActionsuccess");
        }

        Toast.makeText(getActivity(), R.string.activity_newspager_get_order,
                Toast.LENGTH_SHORT).show();
        try {
            Logger2.logInfo("get server pay params:", "appActionsuccess:"
                    + pendingUrl + ": currentUrl:" + currentUrl);
            JSONObject json = new JSONObject(paramestr);
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = "YOUR_WECHAT_PARTNER_ID";
            request.prepayId = json.optString("prepayid");
            request.nonceStr = json.optString("noncestr");
            request.timeStamp = json.optString("timestamp");
            request.packageValue = "Sign=WXPay";
            request.sign = sign;
            request.extData = "app data";
            wxApi.sendReq(request);
            // payState becomes 0 only after sendReq has returned; onResume reads it when the user
            // comes back.
            payState = 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logInfo("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(getActivity(), "异常：" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the Alipay order string as key="value" pairs joined by "&", with the keys in
     * alphabetical order and fixed charset, notify URL, partner, payment type, seller and service.
     * For example subject "A" and total_fee "1.00" end the string with
     * &subject="A"&total_fee="1.00". The values are quoted but not escaped.
     */
    private String buildAlipayOrderInfo(String subject, String body,
                                        String out_trade_no, String orderno, String total_fee) {
        String orderInfo = "_input_charset=\"utf-8\"";
        orderInfo += "&body=\"" + body + "\"";
        orderInfo += "&notify_url=\"http://mall.paysite.example/payment/alipay/appnotify\"";
        orderInfo += "&out_trade_no=\"" + out_trade_no + "\"";
        orderInfo += "&partner=\"YOUR_ALIPAY_PARTNER_ID\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&seller_id=\"seller@shop.example\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&subject=\"" + subject + "\"";
        orderInfo += "&total_fee=\"" + total_fee + "\"";
        return orderInfo;
    }

    public String sign(String content, String key) {
        return RsaSigner.sign(content, key);
    }

    /**
     * This pair is added last, after the sign, in startPay.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Rebuilds the order from the pay URL's parameters, appends the server's sign URL-encoded and
     * the sign type, and runs PayTask.pay on another thread, since the call blocks until the
     * payment UI returns. The raw result string goes to handler as MSG_PAY_RESULT.
     */
    public void startPay(String url) {
        Map<String, String> map = ParamParser.parse(url);
        String total_fee = map.get("total_fee");
        String out_trade_no = map.get("trade_no");
        String orderno = map.get("orderno");
        String subject = map.get("subject");
        String body = map.get("body");
        String sign = map.get("sign");
        pendingUrl = map.get("appActionsuccess");
        // The order is built from the URL's fields; no signing happens on the device, because the
        // sign comes from the URL.
        String orderInfo = buildAlipayOrderInfo(subject, body, out_trade_no,
                orderno, total_fee);
        Logger2.logInfo(logTag, "orderInfo=" + orderInfo + " total_fee="
                + total_fee);

        // 对已签名的字符串进行URL编码
        try {
            // If encoding fails, the exception is printed and the unencoded sign is used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example an order string O with sign S gives O&sign="S"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();
        Logger2.logInfo(logTag, "payInfo=" + payInfo);

        // pay() already calls this method off the main thread, and PayTask then runs on this
        // second worker thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口
                String result = alipay.pay(payInfo, true);
                Message msg = handler.obtainMessage();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The check and the set happen on the calling thread before the worker starts, so a second
     * payment URL is ignored until a pay result or a failure clears payInProgress.
     */
    public void pay(final String url) {
        if (!payInProgress) {
            payInProgress = true;
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    startPay(url);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Answers any waiting chooser callback with null and then forgets it, so the WebView ends its
     * file request without a second answer to the same callback.
     */
    private void clearUploadCallbacks() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { //选择图片结束回调方法
        Logger2.logInfo(logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel clears both callbacks first, so the branches below find them null and return
        // early.
        if (resultCode == Activity.RESULT_CANCELED) {
            Logger2.logInfo(logTag, "onActivityResult RESULT_CANCELED");
            clearUploadCallbacks();
        }
        // The branch stops when no callback is waiting; with no data, a failed result or an
        // unresolvable path it answers with null.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE");

            if (null == mUploadMessage && null == uploadMessage)
                return;

            // A null intent and any result other than RESULT_OK are treated the same as no
            // selection.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result == null) {
                clearUploadCallbacks();
            } else {

                Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE"
                        + result.toString());
                String url = FileUtil.getFilePathFromUri(getActivity(), result);
                if (TextUtils.isEmpty(url)) {
                    clearUploadCallbacks();
                } else {
                    File file = new File(url);
                    Uri uri1 = Uri.fromFile(file);
                    Logger2.logInfo(logTag, "onActivityResult after parser uri:" + uri1.toString());
                    // From Lollipop the array callback set by onShowFileChooser is answered; below
                    // it, the single-URI callback set by openFileChooser.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        uploadMessage.onReceiveValue(new Uri[]{uri1});
                    } else {
                        mUploadMessage.onReceiveValue(uri1);
                    }
                    mUploadMessage = null;
                    uploadMessage = null;
                }

            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            // Looks up the picked image's "_data" column through the content resolver, or FileUtil
            // when no cursor is returned, and gives up when the path is empty or the file does not
            // exist.
            Logger2.logInfo(logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE");
            try {
                if (null == mUploadMessage && null == uploadMessage)
                    return;

                Uri uri = intent.getData();
                Cursor cursor = null;
                String sourcePath = null;
                try {
                    Logger2.logInfo(logTag,
                            "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE"
                                    + uri.getPath());

                    // Query errors are caught and logged with the URI, leaving sourcePath null so
                    // the existence check below returns.
                    cursor = getActivity().getContentResolver().query(uri,
                            null, null, null, null);
                    if (cursor == null && uri != null) {
                        sourcePath = FileUtil.getFilePathFromUri(getActivity(), uri);
                        Logger2.logInfo(logTag, "cursor==null&&uri!=null ss:" + sourcePath);
                    } else if (cursor.moveToNext()) {
                        sourcePath = cursor.getString(cursor
                                .getColumnIndex("_data"));
                    }
                } catch (Exception e) {
                    Logger2.logInfo(logTag, "error uri:" + uri);
                    e.printStackTrace();
                } finally {
                    try {
                        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // For example a path that resolves but points to a deleted file returns here
                // without answering the callback.
                if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                    Logger2.logInfo(logTag, "sourcePath empty or not exists.");
                    return;
                }
                Uri uri1 = Uri.fromFile(new File(sourcePath));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    uploadMessage.onReceiveValue(new Uri[]{uri1});
                } else {
                    mUploadMessage.onReceiveValue(uri1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            clearUploadCallbacks();

        }
    }

    /**
     * Opens the related article in NewsActivityNew, always with src 1.
     */
    protected void openNewsDetail(String id) {
        Logger2.logDebug("NewsPagerFragment", "getNewsDesc==" + id);
        Intent intent = new Intent(getActivity(), NewsActivityNew.class);
        intent.putExtra("docid", id);
        intent.putExtra("src", 1);
        startActivity(intent);
    }

    /**
     * Posts a live chat message to the flagId room with the user token. With an image URL it sends
     * an image message with the text as caption; with text only it sends a text message; with
     * neither no msgtype is sent. On a success response the dialog is dismissed before the body is
     * parsed.
     */
    private void sendLiveChatMessage(final DialogFragment dialog, final String imgUrl, final String text, final EditText inputText) {
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        // "zid" carries the live item's flagId, set by onCreate or applyNewsBean.
        params.put("zid", flagId);

        Logger2.logInfo(logTag, "imageUrl:" + imgUrl + "    text:" + text);

        // An image URL wins over text, which then goes out as "imgdesc" instead of "text".
        if (imgUrl != null) {
            params.put("msgtype", "image");
            params.put("imgurl", imgUrl);
            params.put("imgdesc", text);
        } else {
            if (text != null) {
                params.put("msgtype", "text");
                params.put("text", text);
            }
        }
        String url = "https://api.newsportal.example/msg.php?m=LiveChat&a=send";
        // the request parameters carry the user token, so only the url is logged
        Logger2.logInfo(logTag, "url:" + url);
        // Only the URL is logged because the parameters hold the user token.
        NanduClient.post(url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        if (!getActivity().isFinishing()) {
                            showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] content) {
                        // Responses that arrive after the activity started finishing are dropped.
                        if (!getActivity().isFinishing()) {
                            try {
                                dialog.dismiss();
                                String contentStr = new String(content, "utf-8");
                                Logger2.logInfo(logTag, "content:" + contentStr);
                                MessageBean bean = MessageBean
                                        .getBean(contentStr);
                                if (bean != null) {
                                    // errcode 0 clears the input, the pending image and the
                                    // attached-image layout; any other code shows the server's
                                    // errmsg.
                                    if (bean.errcode == 0) {
                                        inputText.setText("");
                                        pendingImage = null;
                                        if (commentLayout != null) {
                                            commentLayout.setVisibility(View.GONE);
                                        }
                                        ToastUtils.showToast(context, "发表成功");
                                    } else {
                                        ToastUtils.showToast(context, bean.errmsg);
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Logger2.logInfo(logTag, "onActivityResultAboveL.");
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selections come as ClipData items, one URI each. If the intent also has
                // a data string, that single URI replaces the array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessage.onReceiveValue(results);
        uploadMessage = null;
    }

    /**
     * Tears down in order: stop and destroy the WebView, clear the article cache, drop pending
     * handler messages so no scroll step or pay result reaches the destroyed WebView, then recycle
     * the cached bitmaps. Exceptions are printed so super.onDestroy still runs in the second
     * block.
     */
    @Override
    public void onDestroy() {
        Logger2.logInfo(logTag, "onDestroy");
        try {
            if (webView != null) {
                webView.getSettings().setBuiltInZoomControls(false);
                webView.stopLoading();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (newsCache != null) {
                newsCache.clear();
            }

            // Passing null removes every pending callback and message of this handler.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Each bitmap is recycled only once and its field set to null, so a repeated onDestroy
            // does not touch a recycled bitmap.
            if (cachedBitmap1 != null && !cachedBitmap1.isRecycled()) {
                cachedBitmap1.recycle();
                cachedBitmap1 = null;
            }

            if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
                cachedBitmap2.recycle();
                cachedBitmap2 = null;
            }
            if (cachedBitmap3 != null && !cachedBitmap3.isRecycled()) {
                cachedBitmap3.recycle();
                cachedBitmap3 = null;
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides only the on-screen zoom buttons and ignores a failure; pinch zoom still works.
     */
    @TargetApi(11)
    private void disableZoomControls() {
        try {
            webView.getSettings().setDisplayZoomControls(false);
        } catch (Exception e) {
        }
    }

    /**
     * Steps back in WebView history when there is any, after refreshing cookies, blocking images
     * again and stopping the current load; with no history it does nothing. The closePage argument
     * does not change what happens.
     */
    private void handleGoBack(boolean closePage) {
        if (webView.canGoBack()) {
            Logger2.logInfo(logTag, "handlerGoback canGoBack");
            if (webView.canGoBack()) {
                initCookies();
                webView.getSettings().setBlockNetworkImage(true);
                webView.stopLoading();
                webView.goBack();
            }
        }
    }

    /**
     * Reads the back-forward list and logs whether its index is above 2.
     */
    private void updateCloseButton() {
        WebBackForwardList list = webView.copyBackForwardList();

        Logger2.logInfo(logTag, "list.getCurrentIndex() = " + list.getCurrentIndex());

        if (list != null && list.getCurrentIndex() > 2) {
            Logger2.logInfo(logTag, "barClose.setVisibility(View.VISIBLE)");
        } else {
            Logger2.logInfo(logTag, "barClose.setVisibility(View.GONE)");
        }
    }

    /**
     * Builds the overflow popup on first use and then reuses it, showing it below the anchor. Each
     * entry runs its action and then dismisses the popup.
     */
    private void showMorePopup(View viewAnchor) {
        if (morePopup == null) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_open_with_web, null);
            TextView tvOpenInWeb = (TextView) view.findViewById(R.id.tv_popup_open_with_web);
            TextView tvCopyLink = (TextView) view.findViewById(R.id.tv_popup_copylink);
            TextView tvFont = (TextView) view.findViewById(R.id.tv_popup_font);
            TextView tvRefresh = (TextView) view.findViewById(R.id.tv_popup_refresh);
            view.findViewById(R.id.v_popup_share);
            TextView tvShare = (TextView) view.findViewById(R.id.tv_popup_share);

            tvOpenInWeb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openInBrowser();
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            tvCopyLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openCpLink(currentUrl);
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            tvFont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showFontPopup(v);
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            tvRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    reloadPage();
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });

            tvShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The actionbar share statistic is skipped in mode "1".
                    if (mode == null || !mode.equals("1")) {
                        ShareStatistics.recordEvent(hostActivity, "Detail_actionbar_share");
                    }
                    String icon = null;
                    if (imageUrls != null && imageUrls.length >= 1) {
                        icon = imageUrls[0];
                    }
                    String info = summary;
                    // After the user has navigated away from the article, the popup share sends
                    // only the title and current URL, without the article's icon or summary.
                    if (!firstOpen) {
                        icon = null;
                        info = null;
                    }
                    shareNews(title, info, icon, currentUrl, shareIcon, mode);

                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });

            // A focusable popup with a background drawable closes on an outside touch.
            morePopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setOutsideTouchable(true);
        }

        // Anchored under the view that was tapped, with no offset.
        morePopup.showAsDropDown(viewAnchor, 0, 0);
    }

    /**
     * Step size in pixels for each MSG_SCROLL message; see the MSG_SCROLL case.
     */
    private int scrollOffset = 400;//webview距离webview头部距离

    /**
     * Runs work posted by the bridge, the page clients, the Alipay worker thread and the scroll
     * helper on this handler's thread. Every case that touches webView assumes onDestroy has not
     * yet removed the messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses the PayTask result into a status and a message, then shows a toast and
                // either moves on to the return page or steps back in history.
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Logger2.logInfo(logTag, "resultInfo=" + resultInfo + " url=" + pendingUrl);
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), R.string.activity_newspager_good_pay, Toast.LENGTH_SHORT).show();
                        webView.stopLoading();
                        // Status "9000" counts as success. With no return page, or the literal
                        // "closePage", the WebView steps back; otherwise it loads pendingUrl.
                        if (pendingUrl == null || pendingUrl.equals("closePage")) {
                            handleGoBack(false);
                        } else {
                            webView.loadUrl(pendingUrl);
                        }

                    } else {
                        // Status "8000" gets its own toast; any other non-empty result is shown as
                        // a toast. Every non-success status steps back from the payment page.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), R.string.activity_newspager_in_pay, Toast.LENGTH_SHORT).show();
                        } else if (resultInfo != null && resultInfo.length() > 1) {
                            Toast.makeText(getActivity(), "2131230810" + resultInfo, Toast.LENGTH_SHORT).show();
                        }
                        webView.stopLoading();
                        handleGoBack(false);
                    }
                    // Whatever the status, the pay guard and the return page are cleared so the
                    // next payment can start.
                    payInProgress = false;
                    pendingUrl = null;
                    break;
                }
                // Same cleanup as the not-installed branch in shouldOverrideUrlLoading, with
                // msg.obj appended to the toast.
                case MSG_PAY_NOT_INSTALLED:
                    Toast.makeText(
                            getActivity(),
                            "您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。"
                                    + msg.obj, Toast.LENGTH_SHORT).show();
                    handleGoBack(false);
                    webView.requestFocus(View.FOCUS_DOWN);
                    pendingUrl = null;
                    payInProgress = false;
                    break;
                // Follow requests from the page run only when the WebView is on the portal domain
                // at handling time; calls from other sites are dropped. Action 0 follows and 1
                // unfollows.
                case MSG_FOLLOW:
                    String fuid = (String) msg.obj;
                    if (isPortalUrl(webView.getUrl())) {
                        changeFollowState(0, fuid);
                    }
                    break;

                case MSG_UNFOLLOW:
                    String uuid = (String) msg.obj;
                    if (isPortalUrl(webView.getUrl())) {
                        changeFollowState(1, uuid);
                    }
                    break;


                // Scrolls up by scrollOffset every 5 ms until the start value goes negative. From
                // y=1000 with offset 400: scroll to 600, then 200, then -200 while the value is
                // still 200, then the value is -200 so the view is set to 0 and the loop ends.
                case MSG_SCROLL:
                    int y = msg.arg1;
                    int hyy = y - scrollOffset;
                    Logger2.logInfo(logTag, "y=" + y + ",    hyy=" + hyy);
                    if (y >= 0) {
                        webView.scrollTo(0, hyy);
                        Message updateMessage = handler.obtainMessage();
                        updateMessage.what = MSG_SCROLL;
                        updateMessage.arg1 = hyy;
                        this.sendMessageDelayed(updateMessage, 5);
                    } else {
                        webView.scrollTo(0, 0);
                        Logger2.logInfo(logTag, "结束");
                    }
                    break;
                // msg.obj carries the related article id from the bridge's opennews call.
                case MSG_OPEN_NEWS:
                    String newsId = (String) msg.obj;

                    openNewsDetail(newsId);
                    break;
                // Posted from onPageStarted so the bar is refreshed after the metadata may have
                // changed.
                case MSG_INIT_BOTTOM:
                    initBottomLayout();
                    break;
                // Any unknown message code clears payInProgress.
                default:
                    payInProgress = false;
                    break;

            }
        }
    };

    /**
     * Starts the scroll-to-top animation from the WebView's current vertical offset.
     */
    protected void sendScrollMessage(View v, String url) {
        int y = webView.getScrollY();

        Message message = handler.obtainMessage();
        message.what = MSG_SCROLL;
        message.arg1 = y;
        Logger2.logInfo(logTag, "y=" + y);
        handler.sendMessage(message);
    }

    /**
     * Reloads the page after refreshing cookies and blocking images again, so the reload sees the
     * current login; it does nothing once the activity is finishing.
     */
    private void reloadPage() {
        if (!getActivity().isFinishing() && webView != null) {
            initCookies();
            webView.getSettings().setBlockNetworkImage(true);
            webView.stopLoading();
            webView.reload();

        }
    }

    private void openInBrowser() { // 用浏览器打开
        Logger2.logInfo(logTag, "start url = " + currentUrl);
        if (!getActivity().isFinishing() && webView != null && !StringUtils.isEmpty(currentUrl)) {
            Intent intent = new Intent();
            if (!currentUrl.startsWith("http://")
                    && !currentUrl.startsWith("https://")) {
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

    /**
     * Handles the four bottom-bar controls. Reply and star need a login and send the user to
     * LoginActivity otherwise; the comment list and share work without one.
     */
    @Override
    public void onClick(View view) {
        boolean isLogined = getNanduApplication().isLoggedIn();
        switch (view.getId()) {
            // A "livenews2" article opens the live chat dialog whatever replyNeed is. Every other
            // article honours replyNeed 0 as closed comments and otherwise opens PostActivity.
            case R.id.ll_activity_news_pager_reply: {
                ShareStatistics.recordEvent(context, "Detail_comment");
                if (flag != null && flag.equals("livenews2")) {
                    if (!isLogined) {
                        goLogin(REQUEST_ACTIVITY_LOGIN_COMMENT);
                    } else {
                        showCommentDialog();
                    }
                } else if (flag != null && flag.equals("livenews")) {
                    // The "livenews" branch does the same as the default branch below.
                    if (replyNeed != 0) {
                        if (!isLogined) {
                            goLogin(REQUEST_ACTIVITY_LOGIN_COMMENT);
                        } else {
                            openPostActivity();
                        }
                    } else {
                        showToast(R.string.activity_newspager_close_comments);
                    }
                } else {
                    if (replyNeed != 0) {
                        if (!isLogined) {
                            goLogin(REQUEST_ACTIVITY_LOGIN_COMMENT);
                        } else {
                            openPostActivity();
                        }
                    } else {
                        showToast(R.string.activity_newspager_close_comments);
                    }
                }
                break;
            }
            // The comment list opens whether or not comments are closed, with replyNeed passed on.
            case R.id.fl_activity_news_pager_comment: {
                ShareStatistics.recordEvent(hostActivity, "Detail_comment_look");
                openComment(replyNeed);
                break;
            }
            // The star needs a login; toggleFavorite then decides between post and cancel from the
            // star's tag.
            case R.id.iv_activity_news_pager_like: {
                ShareStatistics.recordEvent(hostActivity, "Detail_collection");
                if (isLogined) {
                    toggleFavorite();
                } else {
                    goLogin(REQUEST_ACTIVITY_LOGIN_LIKE);
                }
                break;
            }
            // Unlike the popup share, this always includes the summary and first image, even after
            // navigating away from the article.
            case R.id.iv_activity_news_pager_share: {
                ShareStatistics.recordEvent(hostActivity, "Detail_follow_share");
                String icon = null;
                if (imageUrls != null && imageUrls.length >= 1) {
                    icon = imageUrls[0];
                }
                shareNews(title, summary, icon, currentUrl, shareIcon, mode);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Results with no grant entries are ignored. Request code 150 picks an image through the
     * ImagePicker created in onChoosePic when granted, and shows a storage toast when denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        Logger2.logInfo("UserInfoActivity", "onRequestPermissionsResult requestCode=" +
                requestCode + " grantResults[0]=" + grantResults[0]);
        switch (requestCode) {
            case 150: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageUploader.pickImageDirect();
                } else {
                    Toast.makeText(context, R.string.str_sdcard_can_nonono_use, Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * Creates the live chat dialog and its listener once and reuses them. The dialog is shown only
     * if it is not already added, visible or being removed, so a second tap cannot add the same
     * fragment twice.
     */
    private void showCommentDialog() {
        if (liveDialog == null) {
            liveDialog = new ZhiboDialog();
            liveDialog.setListener(new ZhiboDialog.ZhiboDialogListener() {

                // Publishing needs a pending image or non-empty text. Text only goes straight to
                // sendLiveChatMessage; with an image, the image is uploaded first and the message
                // is sent with the returned URL.
                @Override
                public void onPublished(final View v, final DialogFragment dialog, final EditText inputText) {
                    final String text = inputText.getText().toString();

                    if (pendingImage != null || !StringUtils.isEmpty(
                            text)) {

                        if (pendingImage == null) {
                            sendLiveChatMessage(dialog, null, text, inputText);
                        } else {
                            // load image and then publish
                            imageUploader.uploadImage(pendingImage, new AsyncHttpResponseHandler() {

                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      byte[] responseBody, Throwable error) {
                                    showToast(R.string.network_error);

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      byte[] responseBody) {
                                    try {
                                        String content = new String(responseBody, "utf-8");
                                        Logger2.logInfo("MessageActivity", "login content = " + content);
                                        // A parsed upload with errcode 0 sends the chat message
                                        // with bean.data.imgurl; any other code shows the server's
                                        // message, and an unparsable body does nothing.
                                        SendPicBean bean = SendPicBean.getBean(content);

                                        if (bean != null) {
                                            if (bean.errcode == 0) {
                                                sendLiveChatMessage(dialog, bean.data.imgurl, text, inputText);
                                            } else {
                                                showToast(bean.errmsg);
                                            }
                                        }

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    }
                }

                // Keeps the dialog's attachment layout so a successful send can hide it, and
                // creates a new ImagePicker on each choice; onRequestPermissionsResult uses that
                // same instance.
                @Override
                public void onChoosePic(View v, DialogFragment dialog, LinearLayout commentlaunchLayout) {
                    commentLayout = commentlaunchLayout;
                    imageUploader = new ImagePicker(getActivity());
                    imageUploader.pickImage();

                }

                // Cancelling hides the attachment layout and drops the pending image, so the next
                // publish sends text only.
                @Override
                public void onCancle(View v, DialogFragment dialog, LinearLayout commentlaunchLayout) {
                    commentlaunchLayout.setVisibility(View.GONE);
                    pendingImage = null;
                }
            });

        }

        if (!liveDialog.isAdded() && !liveDialog.isVisible()
                && !liveDialog.isRemoving()) {
            liveDialog.show(getChildFragmentManager(),
                    "NewsPagerFragment");
        }
    }

    /**
     * Calls toggleSoftInput with HIDE_NOT_ALWAYS when a view is given; the view itself is only
     * used for the null check.
     */
    protected void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Adds or removes the article from favorites depending on the star's tag, shows a progress
     * dialog on the host (cast to MainActivity) while the request runs, and updates the star on
     * success.
     */
    private void toggleFavorite() {
        Logger2.logInfo("NewPagerActivity", docId + "like"
                + " isLikeing=" + likeInProgress);
        // Without a docId the article is not loaded yet, so only a toast is shown. While a request
        // is in flight, further taps are ignored.
        if (docId == null) {
            showToast(R.string.activity_not_load);
        } else if (!likeInProgress) {
            try {
                likeInProgress = true;
                // Any tag except null or "N" means the article is already a favorite, so the
                // cancel endpoint is used.
                String tag = (String) likeButton.getTag();
                String urlString;
                if (tag != null && !tag.equals("N")) {
                    ((MainActivity) getActivity()).showProgressDialog(R.string.str_del_fav_ing);
                    urlString = "https://api.newsportal.example/friends.php?m=Favor&a=cancel";
                } else {
                    ((MainActivity) getActivity()).showProgressDialog(R.string.str_fav_ing);
                    urlString = "https://api.newsportal.example/friends.php?m=Favor&a=post";
                }

                // The request carries the token, docId, first image, device id, title and doctype
                // "0".
                RequestParams params = new RequestParams();
                if (getNanduApplication() != null) {
                    params.put("token", getNanduApplication().getUserToken());
                } else {
                    params.put("token", "");
                }
                params.put("docid", docId);
                if (imageUrls != null && imageUrls.length > 0) {
                    params.put("title_img", imageUrls[0]);
                }
                params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
                params.put("title", newsTitle);
                params.put("doctype", "0");
                Logger2.logInfo("NewPagerActivity", urlString);

                // The guard is released in several places: on network failure, on an error code or
                // parse failure, in setLikeState after success, and in the outer catch. onFinish
                // only closes the progress dialog.
                NanduClient.post(urlString, params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                if (!getActivity().isFinishing()) {
                                    showToast(R.string.network_error);
                                    ((MainActivity) getActivity()).closeProgressDialog();
                                    likeInProgress = false;
                                }
                            }

                            // Closes the dialog after both success and failure, unless the
                            // activity is finishing.
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (!getActivity().isFinishing()) {
                                    ((MainActivity) getActivity()).closeProgressDialog();
                                }
                            }

                            // The tag is read again on response; since the star only changes in
                            // setLikeState, it still reflects the state the request started from.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] content) {
                                if (!getActivity().isFinishing()) {
                                    try {
                                        String contentStr = new String(content, "UTF-8");
                                        Logger2.logInfo("NewPagerActivity", "content:" + contentStr);
                                        RespBean bean = RespBean
                                                .getBean(contentStr);

                                        // A successful cancel clears the star, a successful post
                                        // sets it, and both post FavorEvent with the docId and
                                        // type 2.
                                        if ((String) likeButton.getTag() != null && !((String) likeButton.getTag()).equals("N")) {
                                            if (bean != null && bean.errcode == 0) {
                                                setLikeState(false);
                                                showToast(R.string.str_del_fav_success);
                                                EventBus.getDefault().post(new FavorEvent(docId, 2));
                                            } else {
                                                showToast(R.string.str_del_fav_failure);
                                                likeInProgress = false;
                                            }
                                        } else if (bean != null && bean.errcode == 0) {
                                            setLikeState(true);
                                            showToast(R.string.str_fav_success);
                                            EventBus.getDefault().post(new FavorEvent(docId, 2));
                                        } else {
                                            showToast(R.string.str_fav_failure);
                                            likeInProgress = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        likeInProgress = false;
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ((MainActivity) getActivity()).closeProgressDialog();
                likeInProgress = false;
            }
        }
    }

    /**
     * Updates the star image and its tag, keeps docId in or out of AppConstants.recentSearches to
     * match, and releases likeInProgress. Adding checks for duplicates first; removing goes
     * through an iterator so every matching entry is deleted.
     */
    private synchronized void setLikeState(boolean isLike) {
        if (isLike) {
            // A null list or empty docId skips the list update, but the star still changes.
            if (AppConstants.recentSearches != null
                    && !AppConstants.recentSearches.contains(docId)
                    && !isEmpty(docId)) {
                AppConstants.recentSearches.add(docId);
            }
            Logger2.logInfo("NewsPagerFragment",
                    "setLikePic isLikeing=" + likeInProgress);
            likeButton.setImageResource(R.drawable.icon60_star_on);
            likeButton.setTag("Y");
        } else {
            // contains() is checked first, so the iterator only runs when there is something to
            // remove.
            if (AppConstants.recentSearches != null
                    && AppConstants.recentSearches.contains(docId)
                    && !isEmpty(docId)) {
                Iterator<String> ite = AppConstants.recentSearches.iterator();
                while (ite.hasNext()) {
                    String searchStr = ite.next();
                    if (searchStr.equals(docId)) {
                        ite.remove();
                    }
                }
            }
            Logger2.logInfo("NewsPagerFragment",
                    "setLikePic isLikeing=" + likeInProgress);
            likeButton.setTag("N");
            likeButton.setImageResource(R.drawable.icon60_star);
        }
        likeInProgress = false;
    }

    /**
     * PhotoActivity receives the image list, the start index and the article's docid and summary,
     * with src "news" and integer doctype 1.
     */
    private void openPhotoViewer(String[] list, int indexx) {
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        intent.putExtra("list", list);
        intent.putExtra("idx", indexx);
        intent.putExtra("docid", docId);
        intent.putExtra("info", summary);
        intent.putExtra("src", "news");
        intent.putExtra("doctype", 1);
        startActivity(intent);
    }

    /**
     * The parameter hides the replyNeed field. The request code 0 has no branch in
     * onActivityResult.
     */
    private void openComment(int replyNeed) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("doctype", "0");
        intent.putExtra("replyneed", replyNeed);
        startActivityForResult(intent, 0);
    }

    /**
     * PostActivity only receives the docid; its result also comes back with request code 0.
     */
    private void openPostActivity() {
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("docid", docId);
        startActivityForResult(intent, 0);
    }

    /**
     * Follows (action 0) or unfollows (any other value) the user fuid. Without a login it
     * redirects to LoginActivity; with a request in flight or a null fuid it does nothing.
     */
    private void changeFollowState(int action, final String fuid) {
        if (!getNanduApplication().isLoggedIn()) {
            goLogin(NewsPagerFragment.REQUEST_ACTIVITY_LOGIN_FOLLOW);
        } else if (!followInProgress && fuid != null) {
            RequestParams params = new RequestParams();
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }

            params.put("uid", fuid);
            ((MainActivity) getActivity()).showProgressDialog(R.string.str_dialog_loading);
            // The guard is set before the request is posted and cleared in onFinish.
            followInProgress = true;
            String url = null;
            // The action picks only the endpoint; the fields sent are the same for both.
            if (action == 0) {
                url = "https://api.newsportal.example/friends.php?m=Zone&a=follow";
            } else {
                url = "https://api.newsportal.example/friends.php?m=Zone&a=unfollow";
            }
            Logger2.logInfo(logTag, url);
            NanduClient.post
                    (url, params, new AsyncHttpResponseHandler() {

                        // onFinish closes the dialog and clears the guard after both success and
                        // failure, unless the activity is finishing.
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (!getActivity().isFinishing()) {
                                ((MainActivity) getActivity()).closeProgressDialog();
                                followInProgress = false;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] b, Throwable e) {
                            if (!getActivity().isFinishing()) {
                                showToast(R.string.network_error);
                            }
                        }

                        // A body that cannot be decoded stays "", which RespBean.getBean is
                        // expected to reject, leading to the failure toast.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] content) {
                            if (!getActivity().isFinishing()) {
                                String contentStr = "";
                                try {
                                    contentStr = new String(content, "UTF-8");
                                } catch (Exception e) {
                                }
                                Logger2.logInfo(logTag, "login content = " + contentStr);
                                RespBean bean = RespBean.getBean(contentStr);
                                if (bean == null) {
                                    showToast(R.string.str_login_failure);
                                } else {
                                    if (bean.errcode == 0) {
                                        Logger2.logInfo(logTag, followed + "----" + bean.errmsg);
                                        ((MainActivity) getActivity()).showToastWithDefault(bean.errmsg, R.string.action_login_success);
                                        // The flag is flipped on every success whatever the action
                                        // was, so 1 becomes 0 and 0 becomes 1; any other value
                                        // stays as it is.
                                        if(followed == 1){
                                            followed = 0;
                                        }else if(followed == 0){
                                            followed =1;
                                        }
                                        // Posts a FavorEvent of type 1 and a FollowEvent so other
                                        // screens can update for this user.
                                        EventBus.getDefault().post(new FavorEvent(fuid, 1));
                                        EventBus.getDefault().post(new FollowEvent(FollowEvent.TYPE_FOLLOW_CHANGED,fuid));
                                    } else {
                                        ((MainActivity) getActivity()).showToastWithDefault(bean.errmsg, R.string.str_login_failure);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the article metadata for docId and then loads its page. It runs only when no fetch
     * is in flight; offline it shows the error layout and clears the guard at once.
     */
    private void loadNewsDetail(String docId) {
        if (!loadingDetail) {
            RequestParams params = new RequestParams();
            params.put("id", docId);
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }
            loadingDetail = true;
            // When offline no request is made, so the guard set above must be cleared in the else
            // branch.
            if(NetworkInfo2.isConnected(getNanduApplication())){
                NanduClient.post("https://api.newsportal.example/friends.php?m=Doc&a=info", params,
                        new AsyncHttpResponseHandler() {
                            // The guard is cleared in onFinish only while the activity is not
                            // finishing.
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (!getActivity().isFinishing()) {
                                    loadingDetail = false;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                if (!getActivity().isFinishing()) {
                                    setLoadingVisible(true);
                                    showToast(R.string.network_error);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] content) {
                                if (!getActivity().isFinishing()) {
                                    setLoadingVisible(false);
                                    String contentStr = "";
                                    try {
                                        contentStr = new String(content, "UTF-8");
                                    } catch (Exception e) {
                                    }

                                    Logger2.logInfo("NewsPagerFragment", "getNewsDesc content = " + contentStr);
                                    // A null bean, a non-zero errcode, missing data or an empty
                                    // URL all show the parse-error toast and load nothing.
                                    NewsContentBean bean = NewsContentBean.getBean(contentStr);
                                    if (bean == null) {
                                        showToast(R.string.gson_error);
                                    } else {
                                        // The bean is cached under its own page URL, which is the
                                        // key onPageStarted uses later.
                                        if (bean.errcode == 0 && bean.data != null && !StringUtils.isEmpty(bean.data.url)) {
                                            Logger2.logInfo("NewsPagerFragment", "----" + bean.errmsg);
                                            newsCache.put(bean.data.url, bean);
                                            applyNewsBean(bean);
                                            initCookies();
                                            webView.getSettings().setBlockNetworkImage(true);
                                            webView.stopLoading();
                                            // applyNewsBean has just replaced url with the bean's
                                            // URL, so the page loaded here is the fetched article.
                                            // needLoad is set back to true afterwards.
                                            webView.loadUrl(url);
                                            needLoad = true;
                                        } else {
                                            showToast(R.string.gson_error);
                                        }
                                    }
                                }
                            }
                        });
            }else{
                Logger2.logInfo("NewsPagerActivity", "showErrorView A");
                setLoadingVisible(true);
                showToast(R.string.string_load_more);
                loadingDetail = false;
            }
        }
    }

    /**
     * true shows the rl_loading layout and hides the iv_loading image; false does the reverse.
     */
    private void setLoadingVisible(boolean errorVisible) {
        if (errorVisible) {
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a fetched article's metadata over the fragment's fields, including url, docId,
     * currentUrl and title. Nothing changes when the bean's URL is empty.
     */
    private void applyNewsBean(NewsContentBean bean) {
        Logger2.logInfo("NewsPagerActivity", "initBeanData=" + bean.data.url);
        // For example a bean with url U and docid D sets url and currentUrl to U and docId to D,
        // so later equality checks in the page client compare against U.
        if (!StringUtils.isEmpty(bean.data.url)) {
            docId = bean.data.docid;
            url = bean.data.url;
            uid = bean.data.uid;
            // The image list text is parsed the same way as in onCreate: first and last characters
            // stripped, then split on commas, and only when it is longer than 10 characters.
            if (bean.data.imglist != null && bean.data.imglist.size() > 0) {
                imagesJson = bean.data.imglist.toString();
                if (imagesJson != null && imagesJson.length() > 10) {
                    imagesJson = imagesJson.substring(1,
                            imagesJson.length() - 1);
                    imageUrls = imagesJson.split(",");
                }

            }
            flag = bean.data.flag;
            flagId = bean.data.flagid;
            shareIcon = bean.data.shareicon;
            replyCount = bean.data.replycount;
            summary = bean.data.summary;
            newsTitle = bean.data.title;
            favored = bean.data.favored;
            followed = bean.data.followed;
            author = bean.data.author;
            currentUrl = url;
            replyState = bean.data.replystat;

            replyNeed = bean.data.replyneed;
            title = newsTitle;
        }
    }

    /**
     * Shows a seek bar for the font level at the bottom of the screen. It is built on first use;
     * later calls only move the bar to the current level before showing it.
     */
    private void showFontPopup(View viewAnchor) {

        if (fontPopup == null) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_font, null);
            SeekBar seek = (SeekBar) view.findViewById(R.id.seekbar_size);
            // A maximum of 300 gives four levels, 0 to 3, at 0, 100, 200 and 300.
            seek.setMax(300);
            seek.setProgress(fontSize * 100);
            Logger2.logInfo(logTag, "init size=" + (fontSize * 100));
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // When the user lets go, the progress is rounded to the nearest level, sent to the
                // page and saved. Progress 170 rounds to 2, the page gets changeFontSize(2), and
                // because 170 is more than 3 away from 200 the bar snaps to 200.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                    float temp = seekBar.getProgress() / 100.0f;
                    int size = Math.round(seekBar.getProgress() / 100.0f);
                    webView.loadUrl("javascript:changeFontSize(" + size + ")");
                    fontSize = size;
                    PreferenceUtils.putInt(getActivity(), "sp_key_webview_font_size", size);

                    // Positions within 3 of a stop are left as they are.
                    if (Math.abs(seekBar.getProgress() - size * 100) > 3) {
                        Logger2.logInfo(logTag, "seekBar.getProgress()=" + (seekBar.getProgress()) + "temp*100=" + (temp * 100));

                        seekBar.setProgress(size * 100);
                    }
                    Logger2.logInfo(logTag, "size=" + size);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                }
            });

            // Each side gets an eighth of the screen width minus 6 as padding, so on a 1080-pixel
            // screen that is 129 pixels.
            int middle = AppConstants.screenWidth / 4 / 2;
            seek.setPadding(middle - 6, 0, middle - 6, 0);
            fontPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            fontPopup.setBackgroundDrawable(new BitmapDrawable());
            fontPopup.setOutsideTouchable(true);

        } else {

            // Reuses the existing content view and only moves the bar to match fontSize, which may
            // have changed since the popup was last shown.
            View oldView = fontPopup.getContentView();
            SeekBar seek = (SeekBar) oldView.findViewById(R.id.seekbar_size);
            seek.setProgress(fontSize * 100);
        }

        // The popup is anchored on bottomLayout's window at the bottom of the screen, so
        // bottomLayout must already be laid out.
        fontPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the share board for a title and URL. Without either, it shows a toast and returns. An
     * empty info falls back to the title, and docId goes to the share board with the picture.
     */
    protected void shareNews(String shareTitle, String info, String icon,
                             String url, String shareIcon, String mode) {

        sharePicUrl = null;
        // A null title or URL, such as before the page has a title, shows a toast instead of
        // sharing.
        if (shareTitle == null || url == null) {
            showToast(getString(R.string.string_load_more));
        } else {
            try {
                if (info == null || info.length() < 1)
                    info = shareTitle;
                // The picture is chosen in this order: the explicit share icon, then an image URL
                // of at least 10 characters, then the portal logo.
                if (shareIcon != null) {
                    sharePicUrl = shareIcon;
                } else if (icon != null && icon.length() >= 10) {
                    sharePicUrl = icon;
                } else {
                    sharePicUrl = "https://m.mp.newsportal.example/Public/Images/ndapp_logo.png";
                }
                Logger2.logInfo(logTag, "title:" + shareTitle + "info:" + info + " sharePicUrl=" + sharePicUrl);

                // The share helper needs the host activity to be a BaseActivity, since it is cast
                // here.
                ShareHelper shareHelper = new ShareHelper((BaseActivity) getActivity());
                shareHelper.setShareTexts(info, shareTitle, url);
                shareHelper.openShareBoard(sharePicUrl, null, docId);
                Logger2.logInfo(logTag, "shareTitle=" + shareTitle
                        + " picUrl=" + sharePicUrl);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    public void openCpLink(String cpLink) {
        Logger2.logInfo(logTag, "openCpLink url = " + cpLink);
        if (!getActivity().isFinishing() && !StringUtils.isEmpty(cpLink)) {
            if (!cpLink.startsWith("http://")
                    && !cpLink.startsWith("https://")) {
                cpLink = "http://" + cpLink;
            }
            ClipboardManager cmb = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", cpLink));

            ToastUtils.showToast(hostActivity, "已复制");
        }
    }

    /**
     * Starts the first load once per view. needLoad is cleared first, so a second call does
     * nothing until a load sets it again.
     */
    @Override
    protected void initListeners() {
        Logger2.logInfo(logTag, "initLoad:"+url);
        if (needLoad) {
            needLoad = false;
            try {
                boolean isLoaded = false;
                // The details are fetched first when there is no URL, after a push launch or in
                // mode "3", but only for a docId longer than one character; otherwise the URL is
                // loaded directly.
                if (url == null || fromPush || (mode != null && mode.equals("3"))) {
                    if (docId != null && docId.length() > 1) {
                        loadNewsDetail(docId);
                        isLoaded = true;
                    }
                }

                // The direct path sets up the bar and cookies before loading, then sets needLoad
                // back to true.
                if (!isLoaded) {
                    initBottomLayout();

                    initCookies();
                    webView.stopLoading();
                    webView.loadUrl(url);
                    needLoad = true;
                }
                // Index 2 of the stack trace is this method's caller, so the log names the class
                // and method that started the load.
                Logger2.logInfo(logTag,
                        " " + Thread.currentThread().getStackTrace()[2]
                                .getClassName()
                                + "  "
                                + Thread.currentThread().getStackTrace()[2]
                                .getMethodName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chrome client that drives the progress bar, takes the page title as a fallback, starts file
     * choosers for page file inputs and swaps in fullscreen views. It reads and writes the
     * fragment's fields directly.
     */
    public class NewsWebChromeClient extends WebChromeClient {

        private Activity activity = null;
        private int requestCode = 0;
        private int limit = 0;

        private View customView = null;
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

        public NewsWebChromeClient(Activity activity, int requestCode,
                                   int limit) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.limit = limit;
        }

        /**
         * The bar appears while progress is below 100 and hides at 100; nothing happens once the
         * activity is gone or finishing.
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            if (getActivity() == null || getActivity().isFinishing())
                return;
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        /**
         * The page's title is used only when the arguments gave no article title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (newsTitle == null)
                NewsPagerFragment.this.title = title;
            super.onReceivedTitle(view, title);
            if (getActivity().isFinishing()) {
            }

        }

        /**
         * Older file-input entry point. It stores the single-URI callback and starts an image
         * chooser from the host activity, so the result arrives in that activity's
         * onActivityResult under requestCode.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger2.logInfo(logTag, "openFileChooser1");
            mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            activity.startActivityForResult(
                    Intent.createChooser(i, "文件选择"), requestCode); // 选择图片
        }

        /**
         * This overload stores the untyped callback and lets the chooser accept any MIME type.
         */
        public void openFileChooser(ValueCallback uploadFile,
                                    String acceptType) {
            Logger2.logInfo(logTag, "openFileChooser3");
            mUploadMessage = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            activity.startActivityForResult(
                    Intent.createChooser(i, "文件选择"), requestCode); // 选择文件
        }

        /**
         * Same as the one-argument form; acceptType and capture are not used, so the chooser is
         * always for images.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                    String acceptType, String capture) {
            Logger2.logInfo(logTag, "openFileChooser4");
            mUploadMessage = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            activity.startActivityForResult(
                    Intent.createChooser(i, "文件选择"), requestCode); // 选择图片
        }

        /**
         * Lollipop-and-later entry point. It stores the array callback and starts the chooser from
         * the fragment, so the result comes back to this fragment's onActivityResult with code 1.
         * Returning true tells the WebView that the callback will be answered.
         */
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessage = uploadFile;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);

            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // The image chooser is wrapped in a second chooser titled "File Browser".
            startActivityForResult(Intent.createChooser(
                    Intent.createChooser(i, "文件选择"),
                    "File Browser"), requestCode);
            return true;
        }

        /**
         * Replaces the WebView with the page's fullscreen view in the same parent and keeps the
         * callback for onHideCustomView. If a callback is still held, it is told the view was
         * hidden and this request is not shown.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            Logger2.logInfo(logTag,
                    "dev debug" + " in showCustomView Ex: "
                            + Thread.currentThread().getId());
            // The parent is taken from the WebView, so the WebView must still be attached at this
            // point.
            ViewGroup parent = (ViewGroup) webView.getParent();
            Logger2.logInfo(logTag,
                    "dev debug Ex: " + parent.getClass().getName());
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        /**
         * Puts the WebView back where the fullscreen view was and tells the page the view is
         * hidden. It does nothing when no custom view is showing.
         */
        @Override
        public void onHideCustomView() {
            Logger2.logInfo(logTag,
                    "dev debug" + " in hideCustom Ex: " + Thread.currentThread().getId());
            // A hide without a shown view returns early, so the WebView is never added twice.
            if (customView == null) {
                return;
            }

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
