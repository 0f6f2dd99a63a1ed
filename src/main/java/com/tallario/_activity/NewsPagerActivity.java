/*
 * Shows one news page in an X5 WebView and connects it to native features: replies, live-chat
 * posts with image uploads, favorites, following, sharing, font size, read-aloud, video and
 * in-page Alipay or WeChat payment. onCreate copies intent extras into fields. initViews
 * configures the web view, then either loads the URL directly or fetches metadata through
 * loadNewsDetail, and fillFromBean copies that metadata into the same fields. Page scripts,
 * payment threads and network callbacks hand work to uiHandler, and handleMessageEx runs it on the
 * main thread. beanCache keeps per-URL metadata so onPageStarted can restore state when the page
 * navigates.
 */
package com.tallario._activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tallario._bean.MessageBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._video.BuriedPointReporter;
import com.tallario._video.NDVideoPlayerStandard;
import com.tallario.common.AlipayChecker;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.LinkOpener;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.ReadAloudController;
import com.tallario.common.ShareHelper;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.dialogfragment.ReplyDialog;
import com.tallario.dialogfragment.ZhiboDialog;
import com.tallario.event.FavorEvent;
import com.tallario.event.FollowEvent;
import com.tallario.event.NewsEvent;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.ImageCleaner;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.pay.ParamParser;
import com.tallario.pay.PayResult;
import com.tallario.pay.RsaSigner;
import com.tallario.utils.FileUtil;
import com.tallario.utils.ImgCompressor;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.utils.ToastUtils;
import com.tallario.common.NetworkInfo2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * initViews registers the activity as the click listener for the reply bar, the comment-count
 * area, the favorite star, the share area and the read-aloud button. onClick then dispatches on
 * the view id.
 */
public class NewsPagerActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    public static final String emptyString = "";

    /**
     * Login request codes. openLoginForResult passes one as the newspager_type extra.
     * onEventMainThread matches NewsEvent.newspagerType against them to resume the reply, follow,
     * favor or live post that was waiting for login.
     */
    public static final int requestPublishLive = 9111;
    public static final int requestPublishReply = 9101;
    public static final int requestFollowLogin = 9102; // 关注
    public static final int requestFavorLogin = 9103;
    /**
     * Request code for ImagesSelectorActivity, which the live dialog's picture button launches.
     * Its result lands in the switch at the end of onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 256;
    private static final int REQUEST_CODE_PICK_IMAGE = 10;
    private static final String LOG_TAG_RECEIVER = "CommentsBroadcastReceiver";
    /**
     * Values of the reason extra on ACTION_CLOSE_SYSTEM_DIALOGS. CommentsReceiver changes state
     * only for the home-key reason; the other reasons are just logged.
     */
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";
    private static final String REASON_LOCK = "lock";
    private static final String REASON_ASSIST = "assist";
    public static final String sellerEmail = "seller@shop.example";
    /**
     * Action of the broadcast sent once per uploaded image. CommentsReceiver uses it to pair a
     * local image path with its uploaded URL, so a multi-image live post knows when every upload
     * has finished.
     */
    public static final String commentsImageAction = "action_broad_cast_comments_imge";
    private String shareIcon;

    // 打赏
    private static final int MSG_PAY_RESULT = 1;
    /**
     * Message codes that handleMessageEx handles on the main thread. MSG_DUBAO, value 5, is
     * declared further down next to the read-aloud fields.
     */
    private static final int MSG_PAY_NOT_INSTALLED = 2;
    private static final int MSG_FOLLOW = 3;
    private static final int MSG_UNFOLLOW = 4;
    private static final int MSG_SCROLL = 6;
    private static final int MSG_OPEN_NEWS = 7;
    private static final int MSG_UPDATE_LAYOUT = 8;
    private static final int MSG_RESTORE_SCROLL = 9;
    private static final int MSG_OUTLINK_UPDATE_LAYOUT = 10;
    public static final String alipayPartnerId = "YOUR_ALIPAY_PARTNER_ID";
    public static final String payNotifyUrl = "http://orders.payhub.example/payment/alipay/appnotify";
    public static final int MODE_DEFAULT = 1;
    public static final int MAX_PROGRESS = 100;
    /**
     * Static, so every instance shares it. -100 means no WeChat payment is pending, and
     * handleWxPayParams sets 0 after the pay request is sent. onResume reloads pendingOpenUrl on 0
     * and goes back on any other value than -100. onCreate resets it to -100.
     */
    public static int payState = -100;
    // 配音
    private static final int MSG_DUBAO = 5;
    /**
     * Created only when the dubao extra is "1". Every caller checks it for null, so pages without
     * that extra never start read-aloud.
     */
    private ReadAloudController readAloud;
    private ImageView dubaoButton;
    private String dubaoUrl;
    private DialogFragment zhiboFragment;
    private EditText zhiboEditText;

    //回复直播
    private DialogFragment replyFragment;
    /**
     * Saved together with replyFragment and replyEditText before login is requested, so
     * onEventMainThread can submit the same reply once the login event arrives.
     */
    private String pendingReplyContent;
    private EditText replyEditText;
    /**
     * The activity is constructed on the main thread, so the handler created here delivers every
     * message on the main thread. Bridge methods and payment threads post to it instead of
     * touching views. onDestroy clears its queue.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMessageEx(msg);
        }
    };
    public String pendingReplyText;
    public String replayDocId;
    /**
     * Pending file-input callbacks from the web page. The single-Uri one serves the older
     * openFileChooser hooks and the array one serves onShowFileChooser. Each is answered once,
     * with a file Uri or with null through clearFileCallbacks, and then set to null.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageUnderL;

    private String newsUrl = null;
    private String docId;
    private String newsTitle;
    private String author = null;
    private String flag;
    private String flagId;
    private PopupWindow moreMenu = null;
    private View commentLayout;
    private View bottomLayout; // 底部layout
    private ImageView likeIcon;
    private WebView webView;
    Bitmap cachedBitmap; // 退出Activity时recycle
    private String[] images;
    private ProgressBar progressBar;
    private String summary;
    private String service;
    private int sourceType = 0; // 新闻来源 1=推送
    private boolean pushMode;
    private String videoImage;
    private String videoUrl;
    private String downloadUrl;
    public String currentUrl;
    /**
     * Written in onPageStarted and read by the bridge methods, which the web engine may call off
     * the main thread. volatile lets those isUrlAllowed checks see the latest page URL.
     */
    private volatile String pageUrl;
    private ReplyDialog replyDialog;
    private ZhiboDialog zhiboDialog;
    private NDVideoPlayerStandard videoPlayer;
    private int reportType;
    private int barragesState;
    private Context activityContext;

    private boolean homePressed = false;

    /**
     * Font level passed to the page's changeFontSize. The font seek bar maps level n to progress
     * n*100 on a 0..300 scale, so levels run from 0 to 3. The level is stored under
     * sp_key_webview_font_size.
     */
    private int fontSize = 1;

    /**
     * replyNeed 0 turns the reply button into a closed-comments toast and is also passed to
     * CommentActivity. replyStat 0 hides the whole bottom bar in updateBottomLayout. Both start
     * from intent extras and are then replaced by fillFromBean.
     */
    private  int replyNeed=1;
    private int replyStat = 1;
    boolean titleFixed = false;
    boolean copyrightMode = false;
    private SensorManager sensorManager;
    private JCVideoPlayer.JCAutoFullscreenListener sensorListener;
    private CommentsReceiver commentsReceiver = null;
    private PopupWindow fontPopup;
    private IWXAPI wxApi;
    private String dubao; // 配音标记
    private TextView  reportText ;
    private View reportLayout ;
    private int followed;
    private int favored;
    private View loadingView;
    private View loadingRetryLayout;
    private final String logTag = "NewsPagerActivity";
    private TextView commentNumView;
    private TextView shareNumView;
    private String commentNum;
    private String shareNum;
    private boolean hasIntent = false;
    private String  imageList;
    private String authorUid;
    private String shareTitle = null;
    /**
     * Read-aloud button state. dubaoReading true means the button shows the on icon and the next
     * tap starts or resumes. dubaoFirst true means the next start calls speak with dubaoUrl
     * instead of resume. MSG_DUBAO sets both back to true.
     */
    private boolean dubaoReading = true;
    private boolean dubaoFirst = true;

    /**
     * Page metadata keyed by page URL. It is filled by loadNewsDetail, by the direct-URL path in
     * initViews and by MSG_OUTLINK_UPDATE_LAYOUT. onPageStarted reads it back when the web view
     * moves to another cached URL, and onDestroy clears it.
     */
    private android.support.v4.util.ArrayMap<String, NewsContentBean> beanCache = new android.support.v4.util.ArrayMap<>();


    /**
     * URL to open after a successful payment; null or the literal closePage means going back in
     * web history instead. startAlipayPay and handleWxPayParams set it, and every Alipay result
     * clears it.
     */
    private String pendingOpenUrl = null;// 记录url
    /**
     * Blocks a second Alipay start while one is running. Every payment outcome in handleMessageEx
     * resets it, and so does the Alipay-not-installed branch in shouldOverrideUrlLoading.
     */
    private boolean payInProgress = false;

    @Override
    int getLayoutId() {
        return R.layout.activity_news_pager;
    }

    /**
     * Builds readAloud with activityContext, so onCreate must assign activityContext before
     * calling this. It is called only when dubao is "1".
     */
    private void initPaymentHelper() {
        readAloud = new ReadAloudController(activityContext, "NewsPagerActivity");
    }

    /**
     * Main-thread side of uiHandler. msg.what picks the action and msg.obj carries the string
     * payload: a payment result, uid, docid or URL. The default branch only clears payInProgress.
     */
    private void handleMessageEx(Message msg) {
        switch (msg.what) {
            case MSG_PAY_RESULT:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                Logger2.logInfo(logTag, "resultInfo=" + resultInfo + " url=" + pendingOpenUrl);
                // PayResult splits the raw PayTask string, and status 9000 is handled as success.
                // Loading stops, then pendingOpenUrl loads, or the web view goes back one page
                // when it is null or closePage.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(NewsPagerActivity.this,
                            R.string.activity_newspager_good_pay,
                            Toast.LENGTH_SHORT).show();
                    webView.stopLoading();
                    if (pendingOpenUrl == null || pendingOpenUrl.equals("closePage")) {
                        handleGoBack(false);
                    } else {
                        webView.loadUrl(pendingOpenUrl);
                    }
                } else {
                    // Every status other than 9000 goes back one page. 8000 shows the in-progress
                    // toast. Other statuses show the result text only when it is longer than one
                    // character.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(NewsPagerActivity.this,
                                R.string.activity_newspager_in_pay,
                                Toast.LENGTH_SHORT).show();
                    } else if (resultInfo != null && resultInfo.length() > 1) {
                        Toast.makeText(NewsPagerActivity.this,
                                getString(R.string.activity_newspager_desc_pay) + resultInfo,
                                Toast.LENGTH_SHORT).show();
                    }
                    handleGoBack(false);
                }
                // Both outcomes end the payment, so a new one can start and a stale success URL
                // cannot be reused by the next payment.
                payInProgress = false;
                pendingOpenUrl = null;
                break;
            case MSG_PAY_NOT_INSTALLED:
                Toast.makeText(NewsPagerActivity.this,
                        "您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。" + msg.obj,
                        Toast.LENGTH_SHORT).show();
                handleGoBack(false);
                webView.requestFocus(View.FOCUS_DOWN);
                pendingOpenUrl = null;
                payInProgress = false;
                break;

            // obj is the content the page passed to read(). Stopping any current reading and
            // resetting the button and flags means the next tap calls speak with the new content
            // instead of resuming the old one.
            case MSG_DUBAO:
                String content = (String) msg.obj;
                if(readAloud != null) {
                    readAloud.stop();
                    dubaoButton.setImageResource(R.drawable.btn150_read_on);
                    dubaoReading = true;
                    dubaoFirst = true;
                }
                updateDubaoVisibility(content);
                break;

            // followAuthor mode 0 follows and mode 1 unfollows. The uid comes from the page
            // through the bridge followw or unfolloww.
            case MSG_FOLLOW:
                String uid = (String) msg.obj;
                followAuthor(0, uid);
                break;

            case MSG_UNFOLLOW:
                String unFollowUid = (String) msg.obj;
                followAuthor(1, unFollowUid);
                break;
            // Scrolls up in steps of scrollOffset every 5 ms by re-posting itself with the new
            // position. With arg1 = 1000 and an offset of 400 it moves to 600, then 200. The next
            // step gives -200, which is negative, so it jumps to 0 and stops.
            case MSG_SCROLL:
                int y = msg.arg1;
                int resultY = y - scrollOffset;
                Logger2.logInfo(logTag, "y=" + y + ",    resultY=" + resultY);
                if (resultY >= 0) {
                    Logger2.logInfo(logTag, "滚动");
                    webView.scrollTo(0, resultY);
                    Message msg2 = uiHandler.obtainMessage();
                    msg2.what = MSG_SCROLL;
                    msg2.arg1 = resultY;
                    uiHandler.sendMessageDelayed(msg2, 5);
                } else {
                    webView.scrollTo(0, 0);
                    Logger2.logInfo(logTag, "结束");
                }
                break;

            case MSG_OPEN_NEWS:
                Logger2.logInfo(logTag, "Handler    MSG_OPENNEWS");
                String relativeDocId = (String) msg.obj;
                openNewsDetail(relativeDocId);
                break;
            case MSG_UPDATE_LAYOUT:
                Logger2.logInfo(logTag, "Handler     MSG_UPDATE_LAYOUT");
                updateBottomLayout();
                break;

            // Restores the scroll offset saved by saveScrollPosition. This happens only when the
            // page that finished is still currentUrl and the stored value is positive. The lookup
            // key is currentUrl while saveScrollPosition writes under newsUrl, so a restore
            // happens when the two are equal.
            case MSG_RESTORE_SCROLL:
                String urlm = (String) msg.obj;
                if (currentUrl.equals(urlm) && AppConstants.badgeCounts != null) {
                    if (AppConstants.badgeCounts.get(currentUrl) != null) {
                        Integer y2 = AppConstants.badgeCounts.get(currentUrl);
                        if(y2 != null && y2 > 0 ){
                            if (webView != null && webView.getX5WebViewExtension() != null ) {
                                Logger2.logInfo(logTag, "y=" + y2 + " mWebView.getHeight():" + webView.getHeight());
                                webView.getX5WebViewExtension().scrollTo(0, y2);
                            }}
                    }
                }
                break;

            // Pages outside the app's own hosts get a bean with replyneed, replystat and report
            // set to 0. fillFromBean copies it, so updateBottomLayout hides the bottom bar and the
            // menu hides the report row. Caching it under the URL lets onPageStarted restore the
            // same state when the user comes back to that page.
            case MSG_OUTLINK_UPDATE_LAYOUT:
                Logger2.logInfo(logTag, "Handler     MSG_OUTLINK_UPDATE_LAYOUT");
                String urla = (String) msg.obj;
                NewsContentBean newsContentBean = new NewsContentBean();
                newsContentBean.data=new NewsContentBean.DataEntity();
                newsContentBean.data.url = urla;
                newsContentBean.data.replyneed = 0;
                newsContentBean.data.replystat = 0;
                newsContentBean.data.report = 0 ;
                beanCache.put(urla, newsContentBean);
                fillFromBean(newsContentBean);
                updateBottomLayout();
                syncCookies();
                break;

            default:
                payInProgress = false;
                break;

        }
    }

    /**
     * Pixel step per MSG_SCROLL tick.
     */
    private int scrollOffset = 400;

    /**
     * Reads the intent into fields and only then calls super.onCreate. A missing intent, or one
     * with neither url nor docid outside push mode, finishes at once. Exceptions anywhere in the
     * setup are caught and only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Logger2.logInfo(logTag, "onCreate MLink");
            // The listener gives up audio focus only when focus is lost after the home key set
            // homePressed. Nulling audioManager makes later requestAudioFocus, onRestart and
            // onDestroy calls skip it.
            if (android.os.Build.VERSION.SDK_INT > 7){
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        Logger2.logInfo(logTag,"onAudioFocusChange: " + focusChange);
                        if (homePressed && focusChange == AudioManager.AUDIOFOCUS_LOSS){
                            Logger2.logInfo(logTag,"AudioManager.AUDIOFOCUS_LOSS");
                            audioManager.abandonAudioFocus(audioFocusListener);
                            audioManager = null;
                        }
                    }
                };
            }

            if (getIntent() != null) {
                hasIntent = true;
                // The nc extra marks push mode. A push launch always counts as sourceType 1 and
                // ignores the src extra.
                pushMode = getIntent().getBooleanExtra("nc", false);
                docId = getIntent().getStringExtra("docid");
                fontSize = PreferenceUtils.getInt(this, "sp_key_webview_font_size", 1);
                if (pushMode) {
                    sourceType = 1;
                    Logger2.logInfo(logTag, "推送");
                    // Decrements the stored push count, clamped at zero: 0 becomes -1 and is
                    // stored as 0. The broadcast then lets other screens refresh the count they
                    // show.
                    int c = PreferenceUtils.getInt(this,
                            "sp_key_push_count");
                    c--;
                    PreferenceUtils.putInt(this, "sp_key_push_count",
                            (c < 0 ? 0 : c));
                    Intent ii = new Intent();
                    ii.setAction("action_push_count_update");
                    sendBroadcast(ii);
                } else {
                    sourceType = this.getIntent().getIntExtra("src", 0);
                }
                // Registered here and unregistered in onDestroy. It listens for comment-count
                // updates, uploaded-image results and the system dialog-close broadcast used to
                // detect the home key.
                commentsReceiver = new CommentsReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter
                        .addAction("action_broad_cast_comment_count");
                intentFilter.addAction(commentsImageAction);
                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(commentsReceiver, intentFilter);
                videoImage = getIntent().getStringExtra("videoImage");
                videoUrl = getIntent().getStringExtra("video");
                downloadUrl = getIntent().getStringExtra("downLoadUrl");
                reportType = getIntent().getIntExtra("report", 0);
                flag = getIntent().getStringExtra("flag");
                flagId = getIntent().getStringExtra("flagid");
                author = this.getIntent().getStringExtra("author");
                shareIcon = getIntent().getStringExtra("shareicon");
                newsUrl = getIntent().getStringExtra("url");
                dubao = getIntent().getStringExtra("dubao");
                Logger2.logInfo(logTag, "onCreate MLink dubao=" + dubao);
                replyNeed = getIntent().getIntExtra("replyneed", 0);
                replyStat = getIntent().getIntExtra("replystat", 0);
                authorUid = getIntent().getStringExtra("uid");
                commentNum = getIntent().getStringExtra("commentnum");
                imageList = this.getIntent().getStringExtra("images");
                // images arrives as a bracketed list string, and strings of 10 characters or fewer
                // are ignored. "[a.jpg,b.jpg]" becomes "a.jpg,b.jpg" and splits into two entries.
                // The split is on the comma alone, so a space after a comma stays at the start of
                // the next entry.
                if (imageList != null && imageList.length() > 10) {
                    imageList = imageList.substring(1, imageList.length() - 1);
                    images = imageList.split(",");
                }
                summary = getIntent().getStringExtra("info");
                service = this.getIntent().getStringExtra("service");
                newsTitle = this.getIntent().getStringExtra("tit");
                favored = this.getIntent().getIntExtra("favored", 0);
                followed = this.getIntent().getIntExtra("followed", 0);
                shareTitle = newsTitle;
                // Without a URL or docid outside push mode there is nothing to load, so the
                // activity finishes. super.onCreate still runs first in both branches.
                if (!pushMode && isBlank(newsUrl) && isBlank(docId)) {
                    super.onCreate(savedInstanceState);
                    Logger2.logInfo(logTag, "onCreate MLink ENDA");
                    this.finish();
                } else {
                    super.onCreate(savedInstanceState);
                    if (newsUrl != null) {
                        if (!newsUrl.startsWith("http://")
                                && !newsUrl.startsWith("https://")) {
                            newsUrl = "http://" + newsUrl;
                        }
                    }

                    copyrightMode = this.getIntent().getBooleanExtra(AppConstants.copyrightExtraKey, false);
                    // Clears payment state left by an earlier instance, because payState is static
                    // and onResume acts on it.
                    payState =-100;
                    currentUrl = newsUrl;
                    activityContext = this;

                    if (null != dubao && dubao.equals("1")) {
                        initPaymentHelper();
                    }

                    // Registered only on this branch. onDestroy unregisters inside a try block.
                    EventBus.getDefault().register(this);
                }
            } else {
                Logger2.logInfo(logTag, "onCreate MLink ENDB");
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Defines the page global ndapp while the page starts loading, through a javascript: URL.
     * Login state and is_followd_author are added only for docid pages or dubao "1". The token is
     * added only when the web view's current URL passes isUrlAllowed. For a logged-in user on such
     * a page with followed 0, the script ends with is_logined=1 and is_followd_author=0.
     */
    private void injectStartScript(WebView mWeb) {

        StringBuilder ndInitJs = new StringBuilder();
        ndInitJs.append("var ndapp={}; ndapp.version ='"+ AppConstants.versionName + "';" +
                "ndapp.installed=1;ndapp.user={}; var support_replaylist=true;");
        if ((docId != null && docId.length() > 0) || (null != dubao && dubao.equals("1"))) {
            if (getNanduApplication().isLoggedIn()) {
                if (isUrlAllowed(mWeb.getUrl())) {
                    ndInitJs.append(" ndapp.user.token='").append(getNanduApplication().getUserToken()).append("';");
                }
                ndInitJs.append(" ndapp.user.is_logined=1;");
            } else {
                ndInitJs.append(" ndapp.user.is_logined=0;");
            }
            ndInitJs.append(" ndapp.user.is_followd_author=");
            ndInitJs.append(followed);
            ndInitJs.append(";");
        }
        Logger2.logInfo(logTag, "addJsStart = " + newsUrl);
        mWeb.loadUrl("javascript:" + ndInitJs.toString());
    }


    /**
     * Runs when the page finishes and rebuilds ndapp from scratch, because "var ndapp={}" replaces
     * whatever the start script or the page had set. It then adds follow, unfollow, replaylist,
     * imgindex and user_space functions that forward to the ndaapp bridge object registered in
     * initViews.
     */
    private void injectFinishScript(WebView mWeb) {

        StringBuilder ndInitJs = new StringBuilder();
        ndInitJs.append("var ndapp={}; ndapp.version ='"+ AppConstants.versionName + "';" +
                "ndapp.installed=1;ndapp.user={}; var support_replaylist=true;");
        if ((docId != null && docId.length() > 0) || (null != dubao && dubao.equals("1"))) {
            if (getNanduApplication().isLoggedIn()) {
                if (isUrlAllowed(mWeb.getUrl())) {
                    ndInitJs.append(" ndapp.user.token='").append(getNanduApplication().getUserToken()).append("';");
                }
                ndInitJs.append(" ndapp.user.is_logined=1;");
            } else {
                ndInitJs.append(" ndapp.user.is_logined=0;");
            }
            ndInitJs.append(" ndapp.user.is_followd_author=");
            ndInitJs.append(followed);
            ndInitJs.append(";");
        }
        if ((docId != null && docId.length() > 0) || (null != dubao && dubao.equals("1"))) {
            ndInitJs.append(" ndapp.unfollow=function(uid){window.ndaapp.unfolloww(uid); };");
            ndInitJs.append("ndapp.follow=function(uid){window.ndaapp.followw(uid); };");
            ndInitJs.append("ndapp.replaylist=function(docid){window.ndaapp.replaylistt(docid);};");
            ndInitJs.append("ndapp.imgindex=function(idx){window.ndaapp.imgindexx(idx);};");
            ndInitJs.append("ndapp.user.user_space=function(){window.ndaapp.user_spacee();};");
            // readepaper2 forwards the page's read_content to the bridge read(), which becomes
            // MSG_DUBAO. onPageFinished calls this function.
            if (null != dubao && dubao.equals("1")) {
                ndInitJs.append("function readepaper2(){window.ndaapp.read(read_content);};");
            }
            // Shows the unfollow or the follow element depending on the followed flag, using the
            // page's own $ function. followAuthor flips followed, so the next finish script shows
            // the other element.
            ndInitJs.append("if (ndapp.user.is_followd_author == 1) {" +
                    "  $('#unfollow').show(); $('#follow').hide();  } else {" +
                    " $('#unfollow').hide(); $('#follow').show(); };");
        }
        Logger2.logInfo(logTag, "addJsFinish = " + newsUrl);
        mWeb.loadUrl("javascript:" + ndInitJs.toString());
    }

    /**
     * Gives up the transient audio focus that CommentsReceiver requested when the home key was
     * pressed.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        if (audioManager != null){
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        Logger2.logInfo(logTag, "onRestart");
    }

    /**
     * Applies the current fields to the bottom bar. A count that is null, empty, "0" or the text
     * "null" hides its badge. Flag livenews2 hides the comment-count area and baoliao hides the
     * star. The bar is hidden when replyStat is 0 or docId is empty. The Y or N star tag set here
     * is what toggleFavor reads to choose cancel or post.
     */
    private void updateBottomLayout() {

        Logger2.logInfo(logTag, "initBottomLayout:"
                + commentNum + " docid=" + docId + " replystat="
                + replyStat);
        if ((commentNum == null) || (commentNum.length() == 0)
                || commentNum.equals("0") || commentNum.equals("null")) {
            commentNumView.setVisibility(View.GONE);
        } else {
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(commentNum);
        }
        if ((shareNum == null) || (shareNum.length() == 0)
                || shareNum.equals("0") || shareNum.equals("null")) {
            shareNumView.setVisibility(View.GONE);
        } else {
            shareNumView.setVisibility(View.VISIBLE);
            shareNumView.setText(shareNum);
        }

        if (flag != null && flag.equals("livenews2")) {
            commentLayout.setVisibility(View.GONE);

        } else if (flag != null && flag.equals("livenews")) {

        } else if (flag != null && flag.equals("video")) {

        } else if (flag != null && flag.equals("baoliao")) {
            likeIcon.setVisibility(View.GONE);
        }

        if ((replyStat == 0) || (docId == null) || (docId.length() < 1)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (favored == 1) {
            likeIcon.setImageResource(R.drawable.icon60_star_on);
            likeIcon.setTag("Y");
        } else {
            likeIcon.setImageResource(R.drawable.icon60_star);
            likeIcon.setTag("N");
        }
    }

    /**
     * 设置cookie
     */
    private void syncCookies() {
        Logger2.logInfo( logTag, "initCookie Begin");
        // Runs before each load, reload and back step so requests carry these cookies. The device
        // and version cookies are set for the pay host. The app marker is set for both schemes of
        // the article host. The token and is_logined cookies are added only while logged in. The
        // final sync pushes all of them to the web engine.
        CookieSyncManager.createInstance(getApplicationContext()).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("http://www.payhub.example/", "device=android"
                + ";domain=.payhub.example" + ";path=/");
        cookieManager.setCookie("http://www.payhub.example/", "version=2.3.1"
                + ";domain=.payhub.example" + ";path=/");

        if (getNanduApplication().isLoggedIn()) {
            String mpCookieToken = "mmp_token="
                    + getNanduApplication().getUserToken() + ";domain=.newsdaily.example"
                    + ";path=/";
            cookieManager.setCookie("https://m.mp.newsdaily.example/", mpCookieToken);
            cookieManager.setCookie("https://m.mp.newsdaily.example/", "is_logined=1"
                    + ";domain=.newsdaily.example" + ";path=/");
            cookieManager.setCookie("http://m.mp.newsdaily.example/", mpCookieToken);
            cookieManager.setCookie("http://m.mp.newsdaily.example/", "is_logined=1"
                    + ";domain=.newsdaily.example" + ";path=/");
        }
        cookieManager.setCookie("https://m.mp.newsdaily.example/", "isndapp=1"
                + ";domain=.newsdaily.example" + ";path=/");
        cookieManager.setCookie("http://m.mp.newsdaily.example/", "isndapp=1"
                + ";domain=.newsdaily.example" + ";path=/");
        CookieSyncManager.getInstance().sync();
        Logger2.logInfo( logTag, "initCookie End");
    }

    /**
     * Finds views, configures the web view with its clients and bridge, then picks how to load.
     * downloadUrl or a docid fetch goes through loadNewsDetail; otherwise newsUrl loads directly
     * with a bean built from extras. Video setup comes last because it needs videoUrl and docId.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initViews() {
        Logger2.logInfo( logTag, "initView");
        super.initViews();
        ShareStatistics.recordEvent(context, "Detail_click");
        if (author != null) {
            this.setTitle(author, "");
        }

        setActionbarTitleColor(R.color.action_bar_title_color);
        setActionbarBackground(R.color.actionbar_bg3);
        loadingView = findViewById(R.id.iv_loading);
        loadingRetryLayout = findViewById(R.id.rl_loading);
        // showErrorView(true) shows this retry layout, and tapping it reloads through refreshPage.
        loadingRetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPage();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.bar);
        progressBar.setVisibility(View.GONE);
        // Matches the 100 that onProgressChanged treats as complete.
        progressBar.setMax(100);

        webView = (WebView) findViewById(R.id.webview);
        videoPlayer = (NDVideoPlayerStandard) findViewById(R.id.nd_video);
        View shareLayout = findViewById(R.id.fl_activity_news_pager_share);
        commentLayout = findViewById(R.id.fl_activity_news_pager_comment);
        dubaoButton = (ImageView) findViewById(R.id.dubao);
        commentNumView = (TextView) findViewById(R.id.tv_commend_num);
        shareNumView = (TextView) findViewById(R.id.tv_share_num);
        likeIcon = (ImageView) findViewById(R.id.iv_activity_news_pager_like);
        findViewById(R.id.ll_activity_news_pager_reply)
                .setOnClickListener(this);
        dubaoButton.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottomLayout);
        if (service != null && newsTitle != null) {
            this.setTitle(newsTitle, "");
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // Built-in zoom stays on for pinch gestures, while the on-screen zoom buttons are hidden
        // on API levels above 10.
        if (android.os.Build.VERSION.SDK_INT > 10){
            disableDisplayZoomControls();
        }
        webSettings.setSaveFormData(true);
        webView.setBackgroundColor(0); // 设置背景色
        webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Only APK downloads are handed to the system viewer; other downloads are ignored.
                if ("application/vnd.android.package-archive".equals(mimetype)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        // Request code 1 ties the page's file chooser to the requestCode == 1 branch of
        // onActivityResult.
        webView.setWebChromeClient(new NewsWebChromeClient(this, 1, 100));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                Logger2.logInfo(logTag, "onFormResubmission dontResend="+dontResend.toString() + " resend=" + resend.toString());
                super.onFormResubmission(view, dontResend, resend);
            }

            // For this signature the load is cancelled without a dialog.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                    Logger2.logInfo(logTag, "onReceivedSslError ");
            }

            // Logs the error and certificate, then shows a dialog with the error code. Both
            // buttons cancel the handler, so a page with a certificate error is not loaded
            // whichever button is tapped.
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler sslHandler,
                                           com.tencent.smtt.export.external.interfaces.SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NewsPagerActivity.this);
                Logger2.logInfo("onReceivedSslError", "error toString()="
                        + error.toString());
                Logger2.logInfo("onReceivedSslError", "error getPrimaryError()="
                        + error.getPrimaryError());
                Logger2.logInfo("onReceivedSslError",
                        "sslCertificate toString()="
                                + error.getCertificate().toString());

                // The branches only log; the dialog below is the same for every code.
                switch (error.getPrimaryError()) {
                    case 1:
                        Logger2.logInfo("onReceivedSslError", "1 ssl expired");
                        break;
                    case 2:
                        Logger2.logInfo("onReceivedSslError", "2 ssl id mismatch");
                        break;
                    case 3:
                        Logger2.logInfo("onReceivedSslError", "3 ssl untrusted");
                        break;
                    case 4:
                        Logger2.logInfo("onReceivedSslError", "4 ssl date invalid");
                        break;
                    case 5:
                        Logger2.logInfo("onReceivedSslError", "1 ssl invalid");
                        break;
                    case 6:
                        Logger2.logInfo("onReceivedSslError", "6 ssl max error");
                        break;
                    default:
                        break;
                }
                builder.setTitle("SSL证书错误");
                builder.setMessage("SSL错误码" + error.getPrimaryError());
                builder.setPositiveButton("继续",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sslHandler.cancel();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sslHandler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                Logger2.logInfo("onReceivedSslError", "onReceivedSslError ");
            }

            // Runs for each navigation the page starts. Pay pages hide the video, the read-aloud
            // button and the bottom bar. LinkOpener sees the URL next. Alipay and WeChat pay URLs
            // are handled natively and return true. Otherwise the result is true only when
            // LinkOpener handled the link, and on false the web view loads it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                // Once the activity is finishing, nothing is intercepted and the web view handles
                // the URL.
                if (!isFinishing()) {

                    Logger2.logInfo(logTag, "shouldOverrideUrlLoading = " + url);

                    // indexOf > 0 means the marker appears after the first character, which holds
                    // for any URL with a scheme in front.
                    if (url.indexOf("orders.payhub.example/mpay/payout") > 0 ||
                            url.indexOf("checkout.payhub.example/mpay/payout") > 0) {
                        Logger2.logInfo(logTag, "进去支付页需要隐藏的");
                        videoPlayer.setVisibility(View.GONE);
                        dubaoButton.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    }

                    // The pay flow's close page sends the web view back one step. false keeps the
                    // activity open when there is no history.
                    if (url.indexOf("orders.payhub.example/mpay/closePage") > 0) {
                        Logger2.logInfo(logTag, "支付完捕抓回退页面");
                        handleGoBack(false);
                    }

                    // The read-aloud button is shown only for ipaper pages and hidden on every
                    // other navigation.
                    if (url.startsWith("https://ipaper.newsdaily.example/ipaper") ||
                            url.startsWith("http://ipaper.newsdaily.example/ipaper")) {
                        dubaoButton.setVisibility(View.VISIBLE);
                    } else {
                        dubaoButton.setVisibility(View.GONE);
                    }

                    // Called for every URL, including the pay URLs below. Its result decides the
                    // final return only when no pay branch has returned first.
                    boolean isOpen = LinkOpener.openLink(NewsPagerActivity.this, url);

                    // When Alipay is installed, the pay URL goes to startAlipayPayAsync and the
                    // web view is told not to load it. Without Alipay, the user gets a toast, the
                    // web view steps back and the payment state is cleared.
                    if (url.indexOf("payhub.example/payment/alipay/pay") > 0) {
                        ShareStatistics.recordEvent(context, "Detail_webview_donate");
                        if (AlipayChecker.isAlipayInstalled(NewsPagerActivity.this)) {
                            Logger2.logInfo(logTag, "跳转支付:"
                                    + url);
                            startAlipayPayAsync(url);
                            return true;
                        } else {
                            Logger2.logInfo(logTag, "未安装支付宝:"
                                    + url);
                            Toast.makeText(
                                    NewsPagerActivity.this,
                                    getString(R.string.activity_newspager_not_installed_alipay),
                                    Toast.LENGTH_SHORT).show();
                            handleGoBack(false);
                            webView.requestFocus(View.FOCUS_DOWN);
                            pendingOpenUrl = null;
                            payInProgress = false;

                        }
                    } else if (url.indexOf("payhub.example/payment/wxpay/apppay") > 0) {
                        ShareStatistics
                                .recordEvent(context, "Detail_webview_donate");
                        // wxApi is created and registered on each WeChat pay URL.
                        // handleWxPayParams uses this instance, so it must be set before that
                        // call. The version comparison decides whether the installed WeChat gets
                        // the pay request or the user sees the not-installed toast.
                        wxApi = WXAPIFactory.createWXAPI(NewsPagerActivity.this,
                                "YOUR_WX_APP_ID");
                        wxApi.registerApp("YOUR_WX_APP_ID");
                        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                        if (isPaySupported) {
                            Logger2.logInfo(logTag, "跳转微信支付:"
                                    + url.length() + ":" + url);
                            handleWxPayParams(url);
                            return true;
                        } else {
                            Toast.makeText(NewsPagerActivity.this,
                                    R.string.activity_newspager_not_installed_wechat,
                                    Toast.LENGTH_SHORT).show();
                            handleGoBack(false);
                        }
                    }

                    // When the web view loads the URL itself, currentUrl follows it except on pay
                    // pages. Copy, share and browser actions therefore keep the article URL during
                    // a payment.
                    if (isOpen) {
                        result = true;
                    } else {
                        if (url.toLowerCase().indexOf("payhub") > 0
                                && url.indexOf("pay") > 0) {
                        } else {
                            currentUrl = url;
                        }
                    }
                }
                return result;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Sets pageUrl first so bridge checks during this load see the new page, then injects
            // the start script and tracks currentUrl. Next it restores cached metadata for this
            // URL and queues a layout update. Own hosts refresh the bar from the current fields;
            // other hosts get the empty out-link bean.
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                Logger2.logInfo(logTag, "onPageStarted urla= " + url);
                pageUrl = url;
                if (flag != null && flag.equals("video")) {
                    videoPlayer.setVisibility(View.VISIBLE);
                }

                injectStartScript(view);

                if (url.toLowerCase().indexOf("payhub") > 0
                        && url.indexOf("pay") > 0) {
                } else {
                    Logger2.logInfo(logTag, "onPageStarted url= " + newsUrl);
                    currentUrl = url;
                }

                if (author != null) {
                    setTitle(author, "");
                }

                // A cached bean is applied only when the URL differs from newsUrl. Going back to
                // another cached page therefore restores its docid, counts, flags and title.
                if (!newsUrl.equals(url)) {
                    NewsContentBean bean = beanCache.get(url);
                    if (bean != null && !newsUrl.equals(bean.data.url)) {
                        fillFromBean(bean);
                        if (author != null) {
                            setTitle(author, "");

                        }
                    }
                }


                // The bar update goes through uiHandler, so it runs after this callback returns,
                // in order with other queued messages.
                if (url.contains("m.mp.newsdaily.example") || url.contains("ipaper.newsdaily.example")) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_UPDATE_LAYOUT;
                    uiHandler.sendMessage(msg);
                } else {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_OUTLINK_UPDATE_LAYOUT;
                    msg.obj = url;
                    uiHandler.sendMessage(msg);
                }

                super.onPageStarted(view, url, favicon);
            }

            // Skipped for pay pages. Otherwise it asks the page to send its read content, runs the
            // finish script and applies the saved font level. It then queues the scroll restore
            // with the finished URL so MSG_RESTORE_SCROLL can check that the URL is still current.
            @Override
            public void onPageFinished(final WebView view, String url) {

                Logger2.logInfo(logTag, "onPageFinished = " + url);

                if (url.indexOf("payhub.example/payment/alipay/pay") > 0
                        || url.indexOf("payhub.example/mpay/payout") > 0) {
                    Logger2.logInfo(logTag, "onPageFinished 跳转支付:" + url);
                } else {
                    if (!isFinishing()) {
                        view.requestFocus(View.FOCUS_DOWN);
                        if (null != dubao && dubao.equals("1")) {
                            webView.loadUrl("javascript:readepaper2();");
                        }
                        injectFinishScript(webView);
                        webView.loadUrl("javascript:changeFontSize(" + fontSize + ");");
                        Message msg = uiHandler.obtainMessage();
                        msg.what = MSG_RESTORE_SCROLL;
                        msg.obj = url;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        });

        // Bridge object exposed to page scripts as ndaapp. Its methods may run off the main
        // thread. follow, unfollow, read and opennews post to uiHandler; the others call activity
        // methods directly. Every method apart from toString, read, scrollTop4app and imgindexx
        // returns at once unless pageUrl passes isUrlAllowed.
        webView.addJavascriptInterface(new Object() {

            @Override
            @JavascriptInterface
            public String toString() {
                return "ndaapp";
            }

            @JavascriptInterface
            public void read(String url) {
                Logger2.logInfo(logTag, "dubao:" + url);
                Message message = uiHandler.obtainMessage();
                message.what = MSG_DUBAO;
                message.obj = url;
                uiHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void unfolloww(String uid) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                ShareStatistics.recordEvent(activityContext, "Detail_webview_unfolloww");
                Logger2.logInfo(logTag, "unfollow=" + uid);
                Message message = uiHandler.obtainMessage();
                message.what = MSG_UNFOLLOW;
                message.obj = uid;
                uiHandler.sendMessage(message);
            }

            // Shares only when both title and link are non-empty. The activity's current docId
            // goes with the share.
            @JavascriptInterface
            public void share(String title, String summary, String icon, String link) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }

                ShareStatistics.recordEvent(activityContext, "Detail_webview_share");
                Logger2.logInfo(logTag, "share=" + authorUid);
                if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(link)) {
                    shareArticle(title, summary,
                            link, icon, null, docId);
                }
            }

            @JavascriptInterface
            public void followw(String uid) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                ShareStatistics.recordEvent(activityContext, "Detail_webview_follow");
                Logger2.logInfo(logTag, "follow=" + uid);
                Message message = uiHandler.obtainMessage();
                message.what = MSG_FOLLOW;
                message.obj = uid;
                uiHandler.sendMessage(message);
            }

            // replaylistt and replaylist behave the same. Both record the id in replayDocId, but
            // openCommentList sends the activity's docId field.
            @JavascriptInterface
            public void replaylistt(String docid) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                ShareStatistics.recordEvent(activityContext, "Detail_webview_replaylistt");
                replayDocId = docid;
                Logger2.logInfo(logTag, "replaylistt=" + docid);
                openCommentList(replyNeed);
            }

            @JavascriptInterface
            public void replaylist(String docid) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                ShareStatistics.recordEvent(activityContext, "Detail_webview_replaylist");
               replayDocId = docid;
                Logger2.logInfo(logTag, "replaylistt=" + docid);
                openCommentList(replyNeed);
            }

            @JavascriptInterface
            public void opennews(String docid) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                ShareStatistics.recordEvent(activityContext, "Detail_webview_relative");
                Logger2.logInfo(logTag, "relative=" + docid);
                Message message = uiHandler.obtainMessage();
                message.what = MSG_OPEN_NEWS;
                message.obj = docid;
                uiHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void scrollTop4app(int y) {
                Logger2.logInfo(logTag, "scrollTop4app=" + y);
            }

            @JavascriptInterface
            public void imgindexx(int indexx) {
                replayDocId = docId;
                Logger2.logInfo(logTag, "imgindexx=" + indexx);
            }

            // Opens PhotoActivity at the given index when the list has at least one entry and the
            // index is not negative.
            @JavascriptInterface
            public void imgindexx2(String list[], int indexx) {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                replayDocId = docId;
                Logger2.logInfo(logTag, "Lenth="+list.length+" list=" + list[0]
                        + " indexx=" + indexx);
                if (list != null && list.length > 0 && indexx >= 0) {
                    openPhotoViewer(list, indexx);
                }
            }

            // user_spacee and uploadNdFile both open the author page, and only when the uid extra
            // or fillFromBean has supplied authorUid.
            @JavascriptInterface
            public void user_spacee() {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                ShareStatistics.recordEvent(activityContext, "Detail_webview_user_spacee");
                Logger2.logInfo(logTag, "user_spacee:" + authorUid);
                if (authorUid != null) {
                    openAuthorZone(authorUid);
                }
            }

            @JavascriptInterface
            public void uploadNdFile() {
                if (!isUrlAllowed(pageUrl)) {
                    return;
                }
                Logger2.logInfo(logTag, "uploadNdFile:" + authorUid);
                if (authorUid != null) {
                    openAuthorZone(authorUid);
                }
            }
        }, "ndaapp");
        // Runs only from API 11 on, where removeJavascriptInterface exists. After this, ndaapp is
        // the object added here for page scripts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeUnsafeJsInterfaces();
        }

        super.setActionbarLeftDrawable(R.drawable.ico50_arrow);
        if (copyrightMode) {
            setActionbarRightDrawable(-1);
        } else {
            setActionbarRightDrawable(R.drawable.icon50_more_red);
        }

        // Load order: a non-null downloadUrl is used as the detail endpoint. Otherwise a docid
        // longer than one character is fetched when there is no URL, in push mode, or when dubao
        // is "3". In every other case newsUrl loads directly. A push launch with both a url and
        // docid "12" therefore fetches metadata first.
        boolean loaded = false;
        if (downloadUrl != null) {
            loadNewsDetail(docId, downloadUrl);
            loaded = true;
        } else if ((newsUrl == null || pushMode == true || (dubao != null && dubao.equals("3")))
                && (docId != null && docId.length() > 1)) {
            loadNewsDetail(docId, null);
            loaded = true;
        }

        // Direct load: a bean built from extras is cached under newsUrl so onPageStarted and the
        // menus find it. Cookies are set before loadUrl so the first request carries them.
        if (!loaded && newsUrl != null) {
            NewsContentBean newsContentBean = new NewsContentBean();
            newsContentBean.data=new NewsContentBean.DataEntity();
            newsContentBean.data.url = newsUrl;
            newsContentBean.data.title = newsTitle;
            newsContentBean.type = dubao;
            newsContentBean.data.report = reportType;
            beanCache.put(newsUrl, newsContentBean);
            updateBottomLayout();
            syncCookies();
            webView.stopLoading();
            webView.loadUrl(newsUrl);
        }
        // The sensor fields exist only when videoUrl is set. onPause and onResume use them under
        // the same condition.
        if (null != videoUrl) {
            JCVideoPlayer.setJcUserAction(new BuriedPointReporter());
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorListener = new JCVideoPlayer.JCAutoFullscreenListener();
        }
        Logger2.logInfo( logTag, "video1=" + videoUrl);
        if (null != videoUrl) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            // 16:9 player height derived from the screen width. With a width of 1080 that is
            // 1080*9/16 = 607 after integer division.
            lp.height = AppConstants.screenWidth * 9 / 16;
            videoPlayer.setLayoutParams(lp);
            videoPlayer.setVisibility(View.VISIBLE);
            JCVideoPlayer.FULLSCREEN_ORIENTATION = 0;
            JCVideoPlayer.NORMAL_ORIENTATION = 1;
            videoPlayer.resetProgressAndTime();

            // The per-video reporting flag comes from AppConstants.booleanCache and is true when
            // nothing is stored. integerCache supplies a position to seek to before playback.
            boolean report = true;
            if (AppConstants.booleanCache != null && AppConstants.booleanCache.get(videoUrl) != null) {
                report = AppConstants.booleanCache.get(videoUrl);
            }

            videoPlayer.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, new Object[]{"", report, docId, null, this});
            videoPlayer.setPlayPosition(systemUiFlagState);
            if (AppConstants.integerCache != null && AppConstants.integerCache.get(videoUrl) != null) {
                videoPlayer.seekToInAdvance = AppConstants.integerCache.get(videoUrl);
            }
            videoPlayer.thumbImageView.setImageResource(R.drawable.icon670_nandu);
            if (videoImage != null) {
                imageLoader.displayImage(videoImage, videoPlayer.thumbImageView, iconOptions);
            }

            // Clicking the start button in code begins playback as soon as the page opens.
            videoPlayer.startButton.performClick();
        } else {
            videoPlayer.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeUnsafeJsInterfaces() {
        // 移除系统注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Accepts only http or https URLs whose host is the root domain itself or ends with a dot plus
     * that root; null, other schemes and host-less URLs fail. A host that merely ends with the
     * root name, without a dot before it, fails too. The host is lower-cased first, so letter case
     * does not matter.
     */
    private boolean isUrlAllowed(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("newsdaily.example") || host.endsWith(".newsdaily.example");
    }

    /**
     * The uid travels as HallOfFameId, together with the current author name.
     */
    private void openAuthorZone(String uid) {
        Intent intent = new Intent(context, AuthorZoneActivity.class);
        intent.putExtra("author", author);
        intent.putExtra("HallOfFameId", uid);
        startActivity(intent);
    }


    /**
     * Starts LoginActivity with startActivity. The code comes back through
     * NewsEvent.newspagerType, not through onActivityResult.
     */
    private void openLoginForResult(int resultCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("newspager_type", resultCode);
        startActivity(intent);
        showToast(com.tallario.R.string.str_not_login);
    }

    /**
     * Parses the WeChat pay URL's query into sign and paramestr, a JSON object with prepayid,
     * noncestr and timestamp. The success URL is currentUrl when ParamParser finds parameters in
     * it, else the appActionsuccess parameter. payState becomes 0 only after sendReq returns, so a
     * JSON error leaves it unchanged and only shows a toast.
     */
    public void handleWxPayParams(String url) {
        Map<String, String> kvPair = ParamParser.parse(url);
        String signStr = kvPair.get("sign");
        String paramestr = kvPair.get("paramestr");
        if (ParamParser.parse(currentUrl).size() > 0) {
            pendingOpenUrl = currentUrl;
        } else {
            pendingOpenUrl = kvPair.get("appActionsuccess");
        }
        Toast.makeText(NewsPagerActivity.this,
                R.string.activity_newspager_get_order,
                Toast.LENGTH_SHORT).show();
        try {
            Logger2.logInfo("get server pay params:",
                    "appActionsuccess:" + pendingOpenUrl + ": currentUrl:"
                            + currentUrl);
            JSONObject json = new JSONObject(paramestr);

            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.packageValue = "Sign=WXPay";
            req.sign = signStr;
            req.extData = "app data"; // optional
            wxApi.sendReq(req);
            payState = 0;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logInfo( "PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(NewsPagerActivity.this, "异常：" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String outTradeNo, String tradeNo,
                                String price) {

        // Builds the order as key="value" pairs joined by & in a fixed order: charset, body,
        // notify_url, out_trade_no, partner, payment_type, seller_id, service, subject, total_fee.
        // With subject "A" and price "1.00" the string ends in &subject="A"&total_fee="1.00".
        String orderInfo = "_input_charset=\"utf-8\"";
        String body2 = "body=\"" + body + "\"";
        orderInfo += ("&" + body2);
        // 支付宝异步通知接口
        String notify_url = "notify_url=\"http://orders.payhub.example/payment/alipay/appnotify\"";
        orderInfo += ("&" + notify_url);
        // 商户网站唯一订单号
        String bckid = "out_trade_no=\"" + outTradeNo + "\"";
        orderInfo += ("&" + bckid);
        // 签约合作者身份ID
        orderInfo += "&partner=" + "\"" + alipayPartnerId + "\"";
        // 支付类型
        String payment_type = "payment_type=\"1\"";
        orderInfo += ("&" + payment_type);
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + sellerEmail + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 商品的标题/交易标题/订单标题/订单关键字等。
        String subject2 = "subject=\"" + subject + "\"";
        orderInfo += ("&" + subject2);

        // 总金额
        orderInfo += "&total_fee=\"" + price + "\"";
        return orderInfo;
    }

    public String signContent(String orderInfo, String privateKey) {
        return RsaSigner.sign(orderInfo, privateKey);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignTypeParam() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Runs on a background thread started by startAlipayPayAsync. It maps trade_no to out_trade_no
     * and orderno to the tradeNo argument, URL-encodes only the sign, and keeps the raw sign if
     * encoding throws. Then it appends the sign and sign_type to the order string.
     */
    public void startAlipayPay(String url) {
        // 订单
        Map<String, String> kvPair = ParamParser.parse(url);
        String fee = kvPair.get("total_fee");
        String orderNo = kvPair.get("trade_no");
        String body2 = kvPair.get("orderno");
        String subject = kvPair.get("subject");
        String body = kvPair.get("body");
        String sign = kvPair.get("sign");
        pendingOpenUrl = kvPair.get("appActionsuccess");

        String orderInfo = getOrderInfo(subject, body, orderNo, body2, fee);
        Logger2.logInfo(logTag, "orderInfo=" + orderInfo + " total_fee=" + fee);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignTypeParam();
        Logger2.logInfo(logTag, "payInfo=" + payInfo);
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The raw
        // result goes back as MSG_PAY_RESULT.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(NewsPagerActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                uiHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Starts the pay flow on a new thread unless payInProgress is set. The flag is cleared when
     * the result message is handled, so a second tap before the result is ignored.
     */
    public void startAlipayPayAsync(final String payInfo) {
        if (!payInProgress) {
            payInProgress = true;

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    startAlipayPay(payInfo);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Shows the read-aloud button only when dubao is "1" and the content is non-empty, and keeps
     * that content in dubaoUrl for the next speak. Every other case hides the button.
     */
    private void updateDubaoVisibility(String url) {
        if(dubao!=null){
        if (dubao.equals("1")) {
            if (url == null || url.equals("")) {
                dubaoButton.setVisibility(View.GONE);
            } else {
                dubaoButton.setVisibility(View.VISIBLE);
                dubaoUrl = url;
            }
        } else {
        	dubaoButton.setVisibility(View.GONE);
        }
        }else {
        	dubaoButton.setVisibility(View.GONE);
        }
        
    }

    /**
     * Chrome client. It drives the progress bar, takes the page title for sharing, opens the
     * system picker for file inputs, and swaps the web view for a full-screen video view and back.
     */
    public class NewsWebChromeClient extends WebChromeClient {

        private Activity mActivity = null;
        /**
         * Request code used for file choosers; initViews passes 1.
         */
        private int FILECHOOSER_RESULTCODE = 0;
        private int mMaxProgress = 0;
        // html video 全屏 View
        private View mCustomView = null;
        // html video 全屏回调
        private IX5WebChromeClient.CustomViewCallback mCustomViewCallback = null;

        public NewsWebChromeClient(Activity activity, int requestCode, int maxProgress) {
            mActivity = activity;
            this.FILECHOOSER_RESULTCODE = requestCode;
            mMaxProgress = maxProgress;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (!isFinishing()) {
                // 100 hides the bar. Any lower value shows it and sets the progress on the 0..100
                // scale set in initViews.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Logger2.logInfo(logTag, "tit=" + title);
            // The page title becomes the share title only when no title came from the intent or
            // from metadata.
            if (newsTitle == null) {
                shareTitle = title;
            }
            super.onReceivedTitle(view, title);

            if (isFinishing()) {
                return;
            }
        }

        /**
         * Older web engines call these openFileChooser overloads instead of onShowFileChooser.
         * Each stores the single-Uri callback and opens a picker with request code 1. The
         * two-argument form accepts any type; the others accept images only.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger2.logInfo( logTag, "openFileChooser1");

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, "文件选择"),
                    FILECHOOSER_RESULTCODE);

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Logger2.logInfo( logTag, "openFileChooser3");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            mActivity.startActivityForResult(Intent.createChooser(i, "文件选择"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            Logger2.logInfo( logTag, "openFileChooser4");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, "文件选择"),
                    FILECHOOSER_RESULTCODE );
        }

        /**
         * Newer path: the array callback is kept and answered in onActivityResult. Returning true
         * tells the engine that the callback will be answered.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessageUnderL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            NewsPagerActivity.this.startActivityForResult(Intent.createChooser(
                    Intent.createChooser(intent, "文件选择"), "File Browser"), FILECHOOSER_RESULTCODE );
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            } else {
                // Takes the web view out of its parent and puts the full-screen view in its place,
                // keeping the callback for onHideCustomView. A second request while a callback is
                // stored only ends the stored one.
                Logger2.logInfo(logTag, "dev debug in showCustomView Ex: " + Thread.currentThread().getId());
                ViewGroup parent = (ViewGroup) webView.getParent();
                Logger2.logInfo(logTag, "dev debug Ex: " + parent.getClass().getName());
                parent.removeView(webView);
                parent.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
            }
        }

        /**
         * Removes the custom view and adds the web view back at the end of the parent's children,
         * then clears the stored view.
         */
        @Override
        public void onHideCustomView() {
            Logger2.logInfo(logTag, "dev debug in hideCustom Ex: " + Thread.currentThread().getId());
            if (mCustomView != null) {
                if (mCustomViewCallback != null) {
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                }

                ViewGroup parent = (ViewGroup) mCustomView.getParent();
                parent.removeView(mCustomView);
                parent.addView(webView);
                mCustomView = null;
            }
        }

    }

    /**
     * Answers any pending file input with null and drops it, so the page's file field is released
     * on cancel or on a failed pick.
     */
    private void clearFileCallbacks() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadMessageUnderL != null) {
            mUploadMessageUnderL.onReceiveValue(null);
            mUploadMessageUnderL = null;
        }
    }

    /**
     * Handles three kinds of result: the page's file chooser (request 1), the image pick code and
     * the image selector. A cancel first releases both file callbacks. The selector switch at the
     * end runs for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo( logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_CANCELED){
            Logger2.logInfo(logTag, "onActivityResult RESULT_CANCELED");
            clearFileCallbacks();
        }


        // 1: 网页文件选择
        if (requestCode == 1) {
            Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE");
            // Nothing to deliver when both callbacks have already been answered, for example by
            // the cancel branch above.
            if (mUploadMessage == null && mUploadMessageUnderL == null) {
                return;
            }
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            if(result == null){
                clearFileCallbacks();
                return;
            }

            Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE"+result.toString());
            // The picked Uri becomes a file path and then a file Uri. An empty path releases the
            // callbacks instead.
            String path = FileUtil.getFilePathFromUri(this, result);
            if (TextUtils.isEmpty(path)) {
                clearFileCallbacks();
                return;
            }

            Uri uri = Uri.fromFile(new File(path));
            Logger2.logInfo(logTag, "onActivityResult after parser uri:" + uri.toString());

            // Below Lollipop the single-Uri callback set by openFileChooser is answered. From
            // Lollipop on, the array callback from onShowFileChooser is answered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUploadMessage.onReceiveValue(uri);
            } else {
                mUploadMessageUnderL.onReceiveValue(new Uri[]{uri});
            }
            mUploadMessage = null;
            mUploadMessageUnderL = null;

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // Reads the file path from the _data column, or through FileUtil when the query
            // returns no cursor. The file must exist before a file Uri is delivered, and the
            // callbacks are released when the branch reaches its end.
            Logger2.logInfo( logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE");
            try {
                if (mUploadMessage == null && mUploadMessageUnderL == null) {
                    return;
                }
                Uri uri = data.getData();
                String sourcePath = null;
                Cursor cursor = null;
                try {
                    Logger2.logInfo( logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE" + uri.getPath());
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null && uri != null) {
                        String ss = FileUtil.getFilePathFromUri(this, uri);
                        Logger2.logInfo( logTag, "cursor==null&&uri!=null ss:" + ss);
                        sourcePath = ss;
                    } else if (cursor.moveToNext()) {
                        sourcePath = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                } catch (Exception e) {
                    Logger2.logInfo( logTag, "error uri:" + uri);
                    e.printStackTrace();
                } finally {
                    try{
                        if (Integer.parseInt(Build.VERSION.SDK) < 14 && cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e){
                    }
                }
                if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).exists()) {
                    Logger2.logInfo( logTag, "sourcePath empty or not exists.");
                    return;
                }

                uri = Uri.fromFile(new File(sourcePath));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessage.onReceiveValue(uri);
                } else {
                    mUploadMessageUnderL.onReceiveValue(new Uri[]{uri});
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            clearFileCallbacks();
        }

        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The selector returns paths under selector_results. They replace the shared
                    // SelectedImages.paths list that the live dialog and publishLiveComment read.
                    selectedImagePaths = data.getStringArrayListExtra("selector_results");

                    if (selectedImagePaths != null) {
                        SelectedImages.paths.clear();
                        SelectedImages.paths.addAll(selectedImagePaths);
                        // The preview grid gets one column per image and 31 dp of width per image
                        // (28 plus 3), at 28 dp high. Three images give a grid 93 dp wide and 28
                        // dp high with three columns.
                        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams
                                (DensityUtil.dip2px(this,28 * SelectedImages.paths.size() + 3 * SelectedImages.paths.size()), DensityUtil.dip2px(this,28));
                        if (zhiboDialog.imageGrid != null) {
                            zhiboDialog.imageGrid.setNumColumns(SelectedImages.paths.size());
                            zhiboDialog.imageGrid.setLayoutParams(layout);
                        }
                        Logger2.logInfo("NewsPagerActivity", "onActivityResult:" + selectedImagePaths.size());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    StringBuilder sb;
                    // On cancel, the last confirmed selection is put back into
                    // SelectedImages.paths, or the list is emptied when there was none.
                    if (selectedImagePaths == null) {
                        SelectedImages.paths.clear();
                        break;
                    }
                    sb = new StringBuilder();
                    sb.append(String.format("Totally %d images selected:", selectedImagePaths.size()))
                            .append("\n");
                    SelectedImages.paths.clear();
                    for (String p : selectedImagePaths) {
                        sb.append(p).append("\n");
                        SelectedImages.paths.add(p);
                    }

                }
                break;


            default:
                break;
        }
    }

    /**
     * Posts one live-chat message for zone flagId. A non-empty imgurl sends an image message with
     * the comma-joined URLs and the text as caption; otherwise a non-null desc sends a text
     * message. Success dismisses the dialog and shows the server message; errcode 0 also clears
     * the input and hides the preview. onFinish clears the selections and send flags.
     */
    private void sendLiveChatMessage(final DialogFragment fragment, final String imgurl, String desc, final EditText editText) {

        RequestParams rp = new RequestParams();
        if (getNanduApplication() != null) {
            rp.put("token", getNanduApplication().getSavedToken());
        } else {
            rp.put("token", "");
        }
        rp.put("zid", flagId);
        Logger2.logInfo(logTag, "imageUrl:" + imgurl + "    text:" + desc);
        if (imgurl != null && !imgurl.equals("")) {
            rp.put("msgtype", "image");
            rp.put("imgurl", imgurl);
            rp.put("imgdesc", desc);
        } else if (desc != null) {
            rp.put("msgtype", "text");
            rp.put("text", desc);
        }
        Logger2.logInfo(logTag, "url:" + "https://api.app.newsdaily.example/msg.php?m=LiveChat&a=send");
        NanduClient.post("https://api.app.newsdaily.example/msg.php?m=LiveChat&a=send", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Responses that arrive after the activity started finishing are ignored. The
                // dialog is dismissed before the body is parsed, so it closes even when parsing
                // fails.
                if (!isFinishing()) {
                    try {
                        fragment.dismiss();
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo(logTag, "content:" + content);
                        MessageBean messageBean = MessageBean.getBean(content);
                        if (messageBean != null) {
                            if (messageBean.errcode == 0) {
                                editText.setText("");
                                if (imageContainer != null) {
                                    imageContainer.setVisibility(View.GONE);
                                }
                            }
                            showOkDialog(messageBean.errmsg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isFinishing()) {
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isFinishing()) {
                    clearSelections();
                    closeProgressDialog();
                }
            }
        });
    }

    private void showOkDialog(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(msg)
                .setPositiveButton(R.string.string_nd_ok, okListener).create().show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResultL(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo(logTag, "onActivityResultAboveL.");
        if (requestCode == 1 && mUploadMessage != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    results = null;
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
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
            mUploadMessageUnderL.onReceiveValue(results);
            mUploadMessageUnderL = null;
        }
    }

    /**
     * Refresh and login events arrive on the main thread. After login, the saved request code
     * picks the waiting action: a pending reply is submitted, a favor toggles after the reload
     * starts, and a live post resumes with the saved fragment and input. Every case reloads, and
     * the reload syncs cookies with the new token.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsEvent event) {
        if (event.type == NewsEvent.TYPE_REFRESH) {
            refreshPage();
        } else if (event.type == NewsEvent.TYPE_LOGIN) {
            switch (event.newspagerType) {
                case requestPublishReply:
                    submitReply(replyFragment, pendingReplyContent, replyEditText);
                    refreshPage();
                    break;
                case requestFollowLogin:
                    refreshPage();
                    break;
                case requestFavorLogin:
                    refreshPage();
                    toggleFavor();
                    break;
                case requestPublishLive:
                    publishLiveComment(zhiboFragment, zhiboEditText);
                    refreshPage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Teardown runs in two try blocks, so a failure while releasing the player, cookies or web
     * view still lets the receiver, handler queue, EventBus and bitmaps be released. Session
     * cookies are removed. super.onDestroy runs before the decor view is emptied.
     */
    @Override
    protected void onDestroy() {
        Logger2.logInfo( logTag, "onDestroy");
        try {
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer.destroyDrawingCache();
            }
            clearZhiboDialog();
            CookieSyncManager
                    .createInstance(getApplicationContext())
                    .startSync();
            CookieManager.getInstance().removeSessionCookie();
            CookieSyncManager.getInstance().sync();

            if (null != beanCache) {
                beanCache.clear();
            }
            if (readAloud != null) {
                readAloud.stop();
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager = null;
            }
            destroyWebView();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            if (commentsReceiver != null) {
                unregisterReceiver(commentsReceiver);
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
            EventBus.getDefault().unregister(this);
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
            if (cachedBitmap2 != null && !cachedBitmap2.isRecycled()) {
                cachedBitmap2.recycle();
                cachedBitmap2 = null;
            }
            if (cachedBitmap3 != null && !cachedBitmap3.isRecycled()) {
                cachedBitmap3.recycle();
                cachedBitmap3 = null;
            }
            MainActivity.isFirstLaunch = false;
            super.onDestroy();
            ViewGroup v = (ViewGroup) getWindow().getDecorView();
            v.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        Logger2.logInfo(logTag, "onStop()");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Logger2.logInfo(logTag, "onStart()");
        super.onStart();
    }

    /**
     * Saves the scroll offset before super.onPause and pauses the web view. With video, the
     * accelerometer listener is removed and all players are released.
     */
    @Override
    protected void onPause() {
        Logger2.logInfo(logTag, "onPause()");
        if (null != readAloud) {
            readAloud.recordPageLeave();
        }
        Logger2.logInfo(logTag, "onPause");
        saveScrollPosition(currentUrl, webView.getWebScrollY());
        super.onPause();
        if (null != videoUrl) {
            sensorManager.unregisterListener(sensorListener);
            JCVideoPlayer.releaseAllVideos();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Does anything only if the live dialog was ever created. It clears the shared image selection
     * and both upload lists, and drops queued messages on the dialog adapter's handler.
     */
    private void clearZhiboDialog() {
        if (zhiboDialog != null) {
            SelectedImages.paths.clear();
            ImageCleaner.clean();
            SelectedImages.reset();
            if (pendingImages != null) {
                pendingImages.clear();
            }
            if (replyImages != null) {
                replyImages.clear();
            }
            if (zhiboDialog != null && zhiboDialog.adapter != null && zhiboDialog.adapter.handler != null) {
                zhiboDialog.adapter.handler.removeCallbacksAndMessages(null);
            }
        }

    }

    /**
     * Stops loading, hides the web view and detaches it from its parent before destroy is called.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Refreshes the live dialog's preview to match the shared selection after a return from the
     * selector. It then resumes read-aloud tracking and the web view, and re-registers the video
     * sensor.
     */
    @Override
    protected void onResume() {
        if (zhiboDialog != null && zhiboDialog.adapter != null) {
            zhiboDialog.adapter.refresh();
            if (imageContainer != null) {
                if (SelectedImages.paths.size() == 0) {
                    imageContainer.setVisibility(View.GONE);
                } else {
                    imageContainer.setVisibility(View.VISIBLE);
                }

            }
        }
        Logger2.logInfo( logTag, "onResume");
        if (readAloud != null) {
            readAloud.recordPageEnter();
        }
        super.onResume();
        // Coming back to the page clears the home-key flag that the audio focus listener checks.
        homePressed = false;
        if (null != videoUrl) {
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        if (null != webView) {
            webView.onResume();
        }
        // 0: 微信支付已发起
        if (payState == 0) {
            // payState 0 means a WeChat pay request was sent: the success URL loads, then the web
            // view steps back. Any value other than 0 and -100 only steps back.
            Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK");
            webView.stopLoading();
            webView.loadUrl(pendingOpenUrl);
            handleGoBack(false);
        } else if (payState != -100) {
            Logger2.logInfo(logTag, "onResume payState != -100");
            handleGoBack(false);
        }
    }

    /**
     * setDisplayZoomControls exists from API 11. Any exception is ignored, so the engine keeps its
     * default controls.
     */
    @TargetApi(11)
    private void disableDisplayZoomControls() {
        try {
            webView.getSettings().setDisplayZoomControls(false);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActionbarRightClick(View button) {
        super.onActionbarRightClick(button);
        showPopupMenu(button);

    }

    /**
     * Goes back in web history when possible, syncing cookies first. Otherwise it finishes only
     * when isFinish is true. Payment paths pass false, so the activity stays open on its first
     * page.
     */
    private void handleGoBack(boolean isFinish) {
        boolean canBack = webView.canGoBack();
        if (canBack) {
            Logger2.logInfo(logTag, "handlerGoback canGoBack");
            syncCookies();
            webView.stopLoading();
            webView.goBack();
            return;
        }
        Logger2.logInfo( logTag, "handlerGoback isFinish:" + isFinish);
        if (isFinish) {
            finish();
        }

    }

    private void updateCloseBarVisibility() {
        WebBackForwardList list = webView.copyBackForwardList();
        Logger2.logInfo(logTag, "list.getCurrentIndex() = " + list.getCurrentIndex());
        if (null != list && list.getCurrentIndex() > 2) {
            Logger2.logInfo( logTag, "barClose.setVisibility(View.VISIBLE)");
        } else {
            Logger2.logInfo( logTag, "barClose.setVisibility(View.GONE)");
        }
    }

    /**
     * The back key always goes through handleGoBack(true) and is consumed here. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleGoBack(true);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Pages opened with a service extra close directly instead of stepping back through web
     * history.
     */
    @Override
    protected void onActionbarLeftClick(View button) {
        if (service == null) {
            handleGoBack(true);
        } else {
            finish();
        }
    }

    /**
     * Builds the menu once and reuses it. Only the report row's visibility is recomputed on every
     * show, because fillFromBean can change reportType between pages.
     */
    private void showPopupMenu(View parent) {
        if (moreMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.popup_open_with_web, null);
            TextView openWithBrowser = (TextView) view.findViewById(R.id.tv_popup_open_with_web);

            openWithBrowser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    openInBrowser();
                    if (moreMenu != null && moreMenu.isShowing()) {
                        moreMenu.dismiss();
                    }
                }
            });

            // 复制链接
            TextView tvPopupCopy = (TextView) view.findViewById(R.id.tv_popup_copylink);
            tvPopupCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Video pages get &isndappinstalled=0 appended to the copied link, the same
                    // suffix that sharing and opening in a browser use.
                    if (videoUrl != null) {
                        copyLinkToClipboard(currentUrl+"&isndappinstalled=0");
                    } else {
                        copyLinkToClipboard(currentUrl);
                    }

                    if (moreMenu != null && moreMenu.isShowing()) {
                        moreMenu.dismiss();
                    }

                }
            });

            TextView tvPopupFont = (TextView) view.findViewById(R.id.tv_popup_font);
            tvPopupFont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showFontPopup(arg0);
                    if (moreMenu != null && moreMenu.isShowing()) {
                        moreMenu.dismiss();
                    }

                }
            });
            TextView tvPopupRefresh = (TextView) view.findViewById(R.id.tv_popup_refresh);
            tvPopupRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    refreshPage();
                    if (moreMenu != null && moreMenu.isShowing()) {
                        moreMenu.dismiss();
                    }

                }
            });

            View mViewPopupShare = view.findViewById(R.id.v_popup_share);

            TextView mTvPopupShare = (TextView) view.findViewById(R.id.tv_popup_share);
            mTvPopupShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == dubao || !dubao.equals("1")) {
                        ShareStatistics.recordEvent(activityContext, "Detail_actionbar_share");
                    }
                    String firstImage = null;
                    if (images != null && images.length >= 1) {
                        firstImage = images[0];
                    }
                    String shareSummary = summary;
                    // An explicit share icon wins. Otherwise the first article image is used, or
                    // no image at all.
                    if (shareIcon != null) {
                        shareArticle(shareTitle, shareSummary,
                                currentUrl,
                                shareIcon, dubao, docId);
                    } else {
                        shareArticle(shareTitle, shareSummary, currentUrl,
                                (images != null && images.length >= 1) ? images[0] : null, dubao, docId);
                    }

                    if (moreMenu != null && moreMenu.isShowing()) {
                        moreMenu.dismiss();
                    }
                }
            });

            reportLayout = view.findViewById(R.id.v_popup_report);
            reportText = (TextView) view.findViewById(R.id.tv_popup_open_with_report);
            reportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports newsUrl, the article URL from the extras or the last metadata, not
                    // the URL currently shown in the web view.
                    if (newsUrl != null) {
                        Intent intent = new Intent(NewsPagerActivity.this, ReportActivity.class);
                        intent.putExtra("url", newsUrl);
                        startActivity(intent);
                    }
                }
            });

            moreMenu = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            moreMenu.setBackgroundDrawable(new BitmapDrawable());
            moreMenu.setOutsideTouchable(true);
        }

        //判断举报按钮
        if(reportType == 1){
            // The report row shows only when reportType is 1.
            if(reportLayout != null && reportText != null){
                reportLayout.setVisibility(View.VISIBLE);
                reportText.setVisibility(View.VISIBLE);
            }
        }else{
            if(reportLayout != null && reportText != null) {
                reportLayout.setVisibility(View.GONE);
                reportText.setVisibility(View.GONE);
            }
        }

        moreMenu.showAsDropDown(parent, 0, 0);
    }

    private void copyLinkToClipboard(String clipBoardUrl) {
        // 复制链接
        Logger2.logInfo("UMUtils", "openCpLink url = " + clipBoardUrl);
        if (!isFinishing() && !StringUtils.isEmpty(clipBoardUrl)) {
            if (!clipBoardUrl.startsWith("http://")
                    && !clipBoardUrl.startsWith("https://")) {
                clipBoardUrl = "http://" + clipBoardUrl;
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", clipBoardUrl);
            clipboard.setPrimaryClip(clip);

            ToastUtils.showToast(this, "已复制");

        }
    }

    /**
     * Video pages append &isndappinstalled=0 to the shared URL; other pages share it unchanged.
     * ShareHelper gets the texts, image and docid and opens the share board.
     */
    private void shareArticle(String title, String shareSummary,
                              String shareUrl, String imageUrl, String dubao, String docid) {
        final ShareHelper shareHelper = new ShareHelper(this);
        if (videoUrl != null) {
            shareHelper.setShareTexts(shareSummary, title, shareUrl+"&isndappinstalled=0");
            shareHelper.openShareBoard(imageUrl, null, docid);
        } else {
            shareHelper.setShareTexts(shareSummary, title, shareUrl);
            shareHelper.openShareBoard(imageUrl, null, docid);
        }
    }

    // 点击标题栏滚动到顶部
    @Override
    protected void onTitleClick(View v, String title) {
        // A fling with an upward velocity of three times the content height carries the page back
        // to the top.
        webView.flingScroll(0, 0 - (webView.getContentHeight() * 3));
    }

    /**
     * Reloads the page when the web view already has a URL. Otherwise it repeats the initial
     * metadata fetch with the same rules as initViews, which covers a first fetch that failed
     * before any URL was loaded.
     */
    private void refreshPage() {
        if (!isFinishing()) {
            if (null != webView && webView.getUrl() != null) {
                Logger2.logInfo(logTag, "refresh reload A: url=" + webView.getUrl());
                syncCookies();
                webView.stopLoading();
                webView.reload();
            } else {
                Logger2.logInfo(logTag, "refresh reload B: url=" + webView.getUrl());
                if (downloadUrl != null) {
                    loadNewsDetail(docId, downloadUrl);
                } else if ((newsUrl == null || pushMode == true || (dubao != null && dubao.equals("3")))
                        && (docId != null && docId.length() > 1)) {
                    loadNewsDetail(docId, null);
                }
            }
        }
    }

    private void openNewsDetail(String relativeDocId) {
        Intent intent = new Intent(this, NewsActivityNew.class);
        intent.putExtra("docid", relativeDocId);
        startActivity(intent);
    }

    /**
     * After finishing, it also launches MainActivity when this task was not started from it, so
     * closing the article lands on MainActivity.
     */
    @Override
    public void finish() {
        Logger2.logInfo(logTag, "finish");
        super.finish();
        finishOrStartMain();
    }

    private void finishOrStartMain() {
        Logger2.logInfo(logTag, "finishOrStartMainActivity");
        try {
            ActivityManager am = (ActivityManager) getSystemService(NewsPagerActivity.ACTIVITY_SERVICE);
            String name;
            // Reads the task's base activity through getRunningTasks(1). Any failure is printed
            // and the finish goes ahead normally.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (null != taskInfo && taskInfo.size() >= 1) {
                name = taskInfo.get(0).baseActivity.getClassName();
                Logger2.logInfo(logTag, "name = " + name + ":" + MainActivity.class.getName());
                if (!MainActivity.class.getName().equals(name)) {
                    Logger2.logInfo(logTag, "New name = " + MainActivity.class.getName());
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在浏览器中打开
    private void openInBrowser() {
        // Rewrites currentUrl itself when the scheme is missing, so later copy and share actions
        // also see the prefixed URL.
        Logger2.logInfo(logTag, "start url = " + currentUrl);
        if (!isFinishing() && webView != null && !StringUtils.isEmpty(currentUrl)) {
            Intent intent = new Intent();
            if (!currentUrl.startsWith("http://")
                    && !currentUrl.startsWith("https://")) {
                currentUrl = "http://" + currentUrl;
            }
            intent.setAction("android.intent.action.VIEW");
            try {
                if (videoUrl != null) {
                    intent.setData(Uri.parse(currentUrl+"&isndappinstalled=0"));
                } else {
                    intent.setData(Uri.parse(currentUrl));
                }
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads login state once per click. The reply bar opens the live dialog for livenews2 pages,
     * and otherwise the reply dialog when replyNeed is not 0. The star needs login first. The
     * read-aloud button cycles: the first tap speaks dubaoUrl, then taps alternate between pause
     * and resume.
     */
    @Override
    public void onClick(View v) {
        boolean isLogin = getNanduApplication().isLoggedIn();
        switch (v.getId()) {
            case R.id.ll_activity_news_pager_reply:// 进入回复详情
                ShareStatistics.recordEvent(context, "Detail_comment");
                if (flag != null && flag.equals("livenews2")) {
                    showZhiboDialog();
                } else if (flag != null && flag.equals("livenews")) {
                    if (replyNeed != 0) {
                        showReplyDialog();
                    } else {
                        showToast(R.string.activity_newspager_close_comments);
                    }
                } else if (flag != null && flag.equals("video")) {
                    if (replyNeed != 0) {
                        showReplyDialog();
                    } else {
                        showToast(R.string.activity_newspager_close_comments);
                    }
                } else if (replyNeed != 0) {
                    showReplyDialog();
                } else {
                    showToast(R.string.activity_newspager_close_comments);
                }
                break;

            case R.id.fl_activity_news_pager_comment:// 进入评论列表
                ShareStatistics.recordEvent(activityContext, "Detail_comment_look");
                openCommentList(replyNeed);
                break;

            case R.id.iv_activity_news_pager_like:// 喜欢/收藏
                ShareStatistics.recordEvent(activityContext, "Detail_collection");
                if (!isLogin) {
                    openLoginForResult(requestFavorLogin);
                } else {
                    toggleFavor();
                }
                break;

            case R.id.fl_activity_news_pager_share:// 分享
                ShareStatistics.recordEvent(activityContext, "Detail_follow_share");
                if (shareIcon != null) {
                    shareArticle(shareTitle, summary, currentUrl,
                            shareIcon, dubao, docId);
                } else {
                    shareArticle(shareTitle, summary, currentUrl, (images != null && images.length >= 1) ? images[0] : null, dubao, docId);
                }
                break;
            case R.id.dubao:
                if (readAloud == null) {
                    break;
                }
                if (dubaoReading) {
                    dubaoButton.setImageResource(R.drawable.btn150_read_off);
                    if(dubaoFirst){
                        Logger2.logInfo(logTag, dubaoUrl);
                        readAloud.speak(dubaoUrl);
                        dubaoFirst = false;
                    } else {
                        readAloud.resume();
                    }

                    dubaoReading = false;
                } else {
                    dubaoButton.setImageResource(R.drawable.btn150_read_on);
                    readAloud.pause();
                    dubaoReading = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Last selection confirmed in the image selector. It goes back as the initial selection the
     * next time the selector opens.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Preview container handed over by the live dialog. onResume and the send paths show or hide
     * it.
     */
    private LinearLayout imageContainer;

    /**
     * Creates the live dialog once. The added, visible and removing checks keep the same fragment
     * from being shown twice.
     */
    private void showZhiboDialog() {

        if (zhiboDialog == null) {
            zhiboDialog = new ZhiboDialog();
            zhiboDialog.setListener(new ZhiboDialog.ZhiboDialogListener() {
                @Override
                public void onCancle(View v, DialogFragment fragment, LinearLayout container) {
                    container.setVisibility(View.GONE);
                    clearSelections();
                }

                @Override
                public void onChoosePic(View v, DialogFragment fragment, LinearLayout container) {
                    imageContainer = container;
                    Intent intent = new Intent(NewsPagerActivity.this, ImagesSelectorActivity.class);
                    intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
                    intent.putExtra("selector_min_image_size", 100000);
                    intent.putExtra("selector_show_camera", true);
                    intent.putStringArrayListExtra("selector_initial_selected_list", selectedImagePaths);
                    startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                }

                @Override
                public void onPublished(View v, DialogFragment fragment, EditText text) {
                    // Saves the fragment and input first, so a live post waiting for login can
                    // resume from onEventMainThread.
                    zhiboFragment = fragment;
                    zhiboEditText = text;
                    if (!getNanduApplication().isLoggedIn()) {
                        openLoginForResult(requestPublishLive);
                    } else {
                        publishLiveComment(fragment, text);
                    }
                }
            });
        }
        if (!zhiboDialog.isAdded() && !zhiboDialog.isVisible() && !zhiboDialog.isRemoving()) {
            zhiboDialog.show(getSupportFragmentManager(), "NewsPagerActivity");
        }
    }


    /**
     * pendingImages holds the local paths being uploaded for one live post. replyImages holds the
     * uploaded URLs in arrival order. CommentsReceiver sends the post when the two sizes match.
     */
    private final ArrayList<String> pendingImages = new ArrayList<>();
    private final ArrayList<String> replyImages = new ArrayList<>();
    /**
     * isSendable false abandons the rest of a multi-image post. isSending blocks a second publish
     * until this one ends.
     */
    private boolean isSendable = true;
    private boolean isSending = false;
    private boolean isLiking = false;
    private boolean isSubmitting = false;

    /**
     * With selected images, each image is compressed, each compressed file is uploaded, and each
     * upload broadcasts its URL. CommentsReceiver collects the URLs and calls sendTextComment when
     * all have arrived. Two images give two compressions, two uploads and two broadcasts, and the
     * second broadcast triggers the send. Without images the text is sent at once.
     */
    private void publishLiveComment(final DialogFragment fragment, final EditText editText) {
        if(isSending) {
            return;
        }
        resetSendState();

        hideKeyboard(editText);
        showProgressDialog(R.string.str_send_ing);
        isSending = true;
        if (SelectedImages.paths.size() != 0) {
            ImgCompressor imgCompressor = ImgCompressor.getInstance(NewsPagerActivity.this)
                    .setCompressListener(new ImgCompressor.CompressListener() {
                        @Override
                        public void onCompressStart() {
                            Logger2.logInfo(logTag, "onActionbarRightClick:onCompressStart");
                        }

                        @Override
                        public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
                            if (!isSendable) {
                                isSending = false;
                                return;
                            }
                            // A null result or status 1 counts as a failed compression and stops
                            // the whole post.
                            if (null == imageOutPath || imageOutPath.getStatus() == 1) {
                                closeProgressDialog();
                                isSendable = false;
                                isSending = false;
                                Logger2.logInfo(logTag, "onActionbarRightClick:onCompressEnd error:"
                                        + imageOutPath + " imageOutPath.getStatus()=" + (null == imageOutPath ? "null" : String.valueOf(imageOutPath.getStatus())));
                                ToastUtils.showToast(NewsPagerActivity.this, "ERRORERROR");
                                return;
                            }
                            Logger2.logInfo(logTag, "onActionbarRightClick:onCompressEnd");
                            uploadCompressedImage(imageOutPath);
                        }
                    });

            // Copied from the shared selection, so later changes to that list do not alter this
            // post's list.
            pendingImages.addAll(SelectedImages.paths);
            for (int i = 0; i < pendingImages.size(); i++) {
                if (!isSendable) {
                    closeProgressDialog();
                    Logger2.logInfo(logTag, "onActionbarRightClick:Compress ERROR");
                    break;
                }
                imgCompressor.compress(pendingImages.get(i));
            }

        } else {
            sendTextComment(fragment, editText);
        }
    }

    /**
     * Joins with commas and no spaces: ["a","b"] gives "a,b", and an empty list gives "".
     */
    public String joinWithComma(List<String> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).toString());
            if (i < (list.size() - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Sends when there are uploaded image URLs or non-empty text. replyImages is never null, so
     * the joined list is always passed; with no images that is the empty string, which
     * sendLiveChatMessage treats as a text message. With nothing to send, the progress dialog
     * closes and isSending is cleared.
     */
    private void sendTextComment(DialogFragment fragment, EditText editText) {
        String desc = editText.getText().toString();
        if ((null != replyImages && replyImages.size() != 0) || !StringUtils.isEmpty(desc)) {
            if (replyImages == null) {
                sendLiveChatMessage(fragment, null, desc, editText);
            } else {
                sendLiveChatMessage(fragment, joinWithComma(replyImages), desc, editText);
            }
        } else {
            closeProgressDialog();
            isSending = false;
        }
    }


    /**
     * Uploads one compressed file as the name field and adds the token when logged in. On errcode
     * 0 it broadcasts the source path with the returned URL. Any error or failure clears
     * isSendable and isSending, so later compressions and uploads for the same post are dropped.
     */
    private void uploadCompressedImage(final ImgCompressor.CompressResult imageOutPath) {
        if (!isSendable) {
            Logger2.logInfo(logTag, "onActionbarRightClick:StartSend ERROR");
            return;
        }
        final RequestParams rp = new RequestParams();
        NanDuApplication application = (NanDuApplication) getApplication();
        try {
            File f = new File(imageOutPath.getOutputPath());
            if (f.exists()) {
                Logger2.logInfo(logTag, f.getAbsolutePath());
            }
            rp.put("name", f);
            if (application.isLoggedIn()) {
                rp.put("token", application.getUserToken());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        NanduClient.post("https://api.app.newsdaily.example/msg.php?m=UploadRes&a=pic", rp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isFinishing()) {
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo(logTag, "login content = " + content);
                        SendPicBean wh = SendPicBean.getBean(content);
                        if (null != wh) {
                            // A result still counts only while isSendable holds, so an upload that
                            // returns after another one failed does not add its URL.
                            if (wh.errcode == 0 && isSendable) {
                                broadcastCommentImage(imageOutPath.getSourcePath(), wh.data.imgurl);
                            } else {
                                isSendable = false;
                                isSending = false;
                                closeProgressDialog();
                                showToast("上传失败");
                            }
                        } else {
                            isSendable = false;
                            isSending = false;
                            closeProgressDialog();
                            showToast("上传失败");
                        }
                    } catch (Exception e) {
                        isSendable = false;
                        isSending = false;
                        closeProgressDialog();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isFinishing()) {
                    closeProgressDialog();
                    isSendable = false;
                    isSending = false;
                    ToastUtils.showToast(context, "上传失败");
                    Logger2.logInfo(logTag, "onActionbarRightClick:Send ERROR");
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    super.onFinish();
                }
            }
        });

    }

    /**
     * The result travels as a broadcast to CommentsReceiver, registered in onCreate, which pairs
     * it with the pending paths.
     */
    private void broadcastCommentImage(String sourcePath, String zoneUrl) {
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.setAction(commentsImageAction);
            intent.putExtra("url", zoneUrl);
            intent.putExtra("src", sourcePath);
            sendBroadcast(intent);
        }
    }

    /**
     * Called at the start of each publish, and through clearSelections after each send.
     */
    private void resetSendState() {
        isSendable = true;
        isSending = false;
        if (pendingImages != null) {
            pendingImages.clear();
        }
        if (replyImages != null) {
            replyImages.clear();
        }
    }

    private void clearSelections() {
        selectedImagePaths.clear();
        SelectedImages.paths.clear();
        resetSendState();
    }

    Bitmap cachedBitmap2;
    Bitmap cachedBitmap3;

    /**
     * Needs a docid. The star tag picks the request: a tag other than N cancels the favorite,
     * while N or no tag posts one. isLiking blocks overlapping taps. The tag read again in
     * onSuccess still holds the old value because updateFavorIcon has not run yet.
     */
    private void toggleFavor() {
        Logger2.logInfo("NewPagerActivity", docId + "like"
                + " isLikeing=" + isLiking);
        if (docId == null) {
            showToast(R.string.activity_not_load);
            return;
        }

        if (!isLiking) {
            try {
                isLiking = true;
                String action = "";
                if (likeIcon.getTag() != null && !((String) likeIcon.getTag()).equals("N")) {
                    showProgressDialog(R.string.str_del_fav_ing);
                    action = "https://api.app.newsdaily.example/friends.php?m=Favor&a=cancel";
                } else {
                    showProgressDialog(R.string.str_fav_ing);
                    action = "https://api.app.newsdaily.example/friends.php?m=Favor&a=post";
                }
                RequestParams pm = new RequestParams();
                if (getNanduApplication() != null) {
                    pm.put("token", getNanduApplication().getSavedToken());
                } else {
                    pm.put("token", "");
                }
                pm.put("docid", docId);
                if (images != null && images.length > 0) {
                    pm.put("title_img", images[0]);
                }
                pm.put("deviceid",  DeviceIdProvider.getDeviceId(getApplicationContext()));
                pm.put("title", newsTitle);
                pm.put("doctype", "0");
                Logger2.logInfo("NewPagerActivity", action);
                NanduClient.post(action, pm, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          byte[] responseBody) {
                        if (!isFinishing()) {
                            try {
                                String content = new String(responseBody, "UTF-8");
                                Logger2.logInfo("NewPagerActivity", "content:" + content);
                                RespBean wh = RespBean.getBean(content);

                                // Failures clear isLiking here. On success, updateFavorIcon clears
                                // it after swapping the icon.
                                if (likeIcon.getTag() != null && !((String) likeIcon.getTag()).equals("N")) {// 取消喜欢
                                    if (wh != null && wh.errcode == 0) {
                                        updateFavorIcon(false);
                                        showToast(R.string.str_del_fav_success);
                                        EventBus.getDefault().post(new FavorEvent(docId, 2));
                                    } else {
                                        showToast(R.string.str_del_fav_failure);
                                        isLiking = false;
                                    }
                                } else {// 添加喜欢
                                    if (wh != null && wh.errcode == 0) {
                                        updateFavorIcon(true);
                                        showToast(R.string.str_fav_success);
                                        EventBus.getDefault().post(new FavorEvent(docId, 2));
                                    } else {
                                        showToast(R.string.str_fav_failure);
                                        isLiking = false;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isLiking = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode,
                                           Header[] headers,
                                           byte[] responseBody, Throwable error) {
                        if (!isFinishing()) {
                            showToast(R.string.network_error);
                            closeProgressDialog();
                            isLiking = false;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!isFinishing()) {
                            closeProgressDialog();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                closeProgressDialog();
                isLiking = false;
            }
        }
    }

    /**
     * 更新喜欢的ICON
     */
    private synchronized void updateFavorIcon(boolean ok) {
        // Keeps AppConstants.recentSearches in step with the star. On favor the docid is added
        // once; on unfavor every copy is removed. Blank docids are never added or removed.
        if (ok) {
            if (AppConstants.recentSearches != null && !AppConstants.recentSearches.contains(docId)) {
                if (!isBlank(docId)) {
                    AppConstants.recentSearches.add(docId);
                }
            }
            Logger2.logInfo("NewsPagerActivity", "setLikePic isLikeing=" + isLiking);
            likeIcon.setImageResource(R.drawable.icon60_star_on);
            likeIcon.setTag("Y");
        } else {
            if (null != AppConstants.recentSearches && AppConstants.recentSearches.contains(docId)) {
                if (!isBlank(docId)) {
                    Iterator<String> iterator = AppConstants.recentSearches.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().equals(docId)) {
                            iterator.remove();
                        }
                    }
                }
            }
            Logger2.logInfo( "NewsPagerActivity", "setLikePic isLikeing=" + isLiking);
            likeIcon.setTag("N");
            likeIcon.setImageResource(R.drawable.icon60_star);
        }
        isLiking = false;
    }

    private void openPhotoViewer(String[] list, int indexx) {
        Intent photoIntent = new Intent(this, PhotoActivity.class);
        Logger2.logInfo( logTag, "idx=" + indexx + " docid=" + docId
                + " info=" + summary);
        photoIntent.putExtra("list", list);
        photoIntent.putExtra("idx", indexx);
        photoIntent.putExtra("docid", docId);
        photoIntent.putExtra("info", summary);
        photoIntent.putExtra("src", "news");
        photoIntent.putExtra("doctype",1);
        startActivity(photoIntent);
    }

    /**
     * CommentActivity gets the activity's docId, document type 0 and replyNeed.
     */
    private void openCommentList(int replyNeed) {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("docid", docId);
        intent.putExtra("doctype", "0");
        intent.putExtra("replyneed", replyNeed);
        startActivityForResult(intent, 0);
    }


    /**
     * Empty input is ignored. The fragment, text and input are saved before the login check, so
     * onEventMainThread can submit them after login.
     */
    private void showReplyDialog() {
        if (replyDialog == null) {
            replyDialog = new ReplyDialog();
            replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {
                @Override
                public void onPublished(View v, DialogFragment fragment, EditText text) {
                    String replyContent = text.getText().toString();
                    if (!StringUtils.isEmpty(replyContent)) {
                        replyFragment = fragment;
                        pendingReplyContent = replyContent;
                        replyEditText = text;
                        if (!getNanduApplication().isLoggedIn()) {
                            openLoginForResult(requestPublishReply);
                        } else {
                            submitReply(fragment, replyContent, text);
                        }
                    }
                }
            });
        }
        if (!replyDialog.isAdded() && !replyDialog.isVisible() && !replyDialog.isRemoving()) {
            replyDialog.show(getSupportFragmentManager(), "NewsPagerActivity");
        }
    }

    /**
     * Rejects overlapping and blank submissions, then posts the comment for docId. On success it
     * dismisses the dialog and shows the server message. errcode 0 also clears the input and
     * broadcasts the comment-count action.
     */
    private void submitReply(final DialogFragment replyDialog, String replyStr, final EditText editText) {
        if (isSubmitting) {
            showToast(R.string.str_submiting);
            return;
        }

        if (isBlank(replyStr)) {
            showToast(R.string.str_reply_null);
            return;
        }

        isSubmitting = true;
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }
        params.put("comment", replyStr);
        params.put("docid", docId);
        Logger2.logInfo("NewsPagerActivity", "params: docid=" + docId);
        showProgressDialog(R.string.str_submiting);
        NanduClient.post("https://api.app.newsdaily.example/friends.php?m=Comment&a=post", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isFinishing()) {
                    closeProgressDialog();
                    showToast(R.string.network_error);
                    isSubmitting = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isFinishing()) {
                    replyDialog.dismiss();
                    closeProgressDialog();
                    isSubmitting = false;
                    String content = "";
                    try {
                        content = new String(responseBody, "utf-8");
                    } catch (Exception e) {
                    }
                    Logger2.logInfo("NewsPagerActivity", "NewsPagerActivity:" + content);
                    SimpleRequestStatus sr = SimpleRequestStatus.getBean(content);
                    if (sr == null) {
                        showToast(R.string.network_error);
                        return;
                    }
                    if (sr.errcode == 0) {
                        editText.setText("");
                        showToast(sr.errmsg);
                        sendCommentCountBroadcast();
                    } else {
                        showToast(sr.errmsg);
                    }
                }
            }

        });
    }

    /**
     * Carries docId under action_broad_cast_comment_count, so any registered receiver of that
     * action can react to the new comment.
     */
    protected void sendCommentCountBroadcast() {
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("docid", docId);
            intent.setAction("action_broad_cast_comment_count");
            sendBroadcast(intent);
        }
    }

    /**
     * The video player gets the back press first, for example to leave full screen.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    private boolean isFollowing = false;

    /**
     * Asks for login first when logged out, and ignores overlapping requests and null uids. On
     * success, followed flips between 0 and 1 (other values stay), and FavorEvent and FollowEvent
     * notify other screens. The page shows the change the next time injectFinishScript runs.
     */
    private void followAuthor(final int mode, final String uid) {
        if (!getNanduApplication().isLoggedIn()) {
            openLoginForResult(requestFollowLogin);
        } else {
            if (isFollowing || uid == null) {
                return;
            }
            RequestParams params = new RequestParams();
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getSavedToken());
            } else {
                params.put("token", "");
            }
            params.put("uid", uid);
            showProgressDialog(R.string.str_dialog_loading);
            isFollowing = true;
            String action;
            if (mode == 0) {
                action = "https://api.app.newsdaily.example/friends.php?m=Zone&a=follow";
            } else {
                action = "https://api.app.newsdaily.example/friends.php?m=Zone&a=unfollow";
            }
            Logger2.logInfo( logTag, action);
            NanduClient.post(action, params, new AsyncHttpResponseHandler() {
                // onFinish clears isFollowing and the progress dialog whatever the outcome.
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!isFinishing()) {
                        closeProgressDialog();
                        isFollowing = false;
                    }
                }

                @Override
                public void onFailure(int statusCode,
                                      Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    if (!isFinishing()) {
                        showToast(R.string.network_error);
                    }
                }

                @Override
                public void onSuccess(int statusCode,
                                      Header[] headers,
                                      byte[] responseBody) {
                    if (!isFinishing()) {
                        String content = "";
                        try {
                            content = new String(responseBody, "UTF-8");
                        } catch (Exception e) {
                        }

                        Logger2.logInfo( logTag, "login content = " + content);

                        RespBean wh = RespBean.getBean(content);
                        if (wh == null) {
                            showToast(R.string.str_login_failure);
                        } else if (wh.errcode != 0) {
                            showToastWithDefault(wh.errmsg,
                                    R.string.str_login_failure);
                        } else {
                            Logger2.logInfo( logTag, followed + "----" + wh.errmsg);
                            showToastWithDefault(wh.errmsg,
                                    R.string.action_login_success);
                            if (followed == 1) {
                                followed = 0;
                            } else if (followed == 0) {
                                followed = 1;
                            }
                            EventBus.getDefault().post(new FavorEvent(uid, 1));
                            EventBus.getDefault().post(new FollowEvent(FollowEvent.TYPE_FOLLOW_CHANGED, uid));
                        }

                    }
                }
            });
        }
    }

    private boolean isLoadingDetail = false;

    /**
     * Fetches page metadata for docid, and a non-null url replaces the default endpoint. Offline,
     * it shows the retry view without making a request. isLoadingDetail blocks a second fetch
     * until onFinish.
     */
    private void loadNewsDetail(String docid, final String url) {
        if (isLoadingDetail) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", docid);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }
        isLoadingDetail = true;
        String action;
        if (url != null) {
            action = url;
        } else {
            action = "https://api.app.newsdaily.example/friends.php?m=Doc&a=info";
        }
        Logger2.logInfo( logTag, action);
        if (NetworkInfo2.isConnected(getNanduApplication())) {
            NanduClient.post(action, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!isFinishing()) {
                        isLoadingDetail = false;
                    }
                }

                @Override
                public void onFailure(int statusCode,
                                      Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    if (!isFinishing()) {
                        showErrorView(true);
                        showToast(R.string.network_error);
                    }
                }

                @Override
                public void onSuccess(int statusCode,
                                      Header[] headers,
                                      byte[] responseBody) {
                    if (!isFinishing()) {
                        showErrorView(false);
                        String content = "";
                        try {
                            content = new String(responseBody, "UTF-8");
                        } catch (Exception e) {

                        }
                        Logger2.logInfo( logTag, "getNewsDesc content = " + content);
                        NewsContentBean nlb = NewsContentBean.getBean(content);
                        if (nlb == null) {
                            showToast(R.string.gson_error);
                            return;
                        }
                        // A bean needs errcode 0 and a URL; otherwise the activity finishes,
                        // because there is no page to show. A valid bean is cached, copied into
                        // fields, and the bar and cookies are updated before the article URL
                        // loads.
                        if (nlb.errcode != 0 || nlb.data == null
                                || StringUtils.isEmpty(nlb.data.url)) {
                            showToast(R.string.gson_error);
                            finish();
                            return;
                        }

                        Logger2.logInfo( logTag, "----" + nlb.errmsg);
                        // Only custom-endpoint fetches keep the report flag from the intent. The
                        // default endpoint sets it to 0.
                        if (url != null) {
                            nlb.data.report = reportType;
                        } else {
                            nlb.data.report = 0; // 默认为0，不显示举报
                        }
                        beanCache.put(nlb.data.url, nlb);

                        fillFromBean(nlb);
                        updateBottomLayout();
                        syncCookies();
                        webView.stopLoading();
                        webView.loadUrl(nlb.data.url);

                    }
                }
            });
        } else {
            Logger2.logInfo( logTag, "showErrorView A");
            showErrorView(true);
            showToast(R.string.string_load_more);
            isLoadingDetail = false;
        }
    }

    /**
     * true shows the retry layout and hides the loading view; false does the opposite.
     */
    private void showErrorView(boolean ok) {
        if (ok) {
            loadingView.setVisibility(View.GONE);
            loadingRetryLayout.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingRetryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the page-state fields from a bean, so the bottom bar, menus, share, favor and
     * follow all act on the page the bean describes. Beans without a URL are ignored. Images use
     * the list's bracketed text form with the same stripping as onCreate; text of 10 characters or
     * fewer leaves the old images.
     */
    private void fillFromBean(NewsContentBean nlb) {
        Logger2.logInfo( logTag, "initBeanData=" + nlb.data.url);
        if (StringUtils.isEmpty(nlb.data.url)) {
            return;
        }
        // Resets the follow guard, so a request left over from the previous page cannot block this
        // one.
        isFollowing = false;
        docId = nlb.data.docid;
        newsUrl = nlb.data.url;
        authorUid = nlb.data.uid;
        if (nlb.data.imglist != null && nlb.data.imglist.size() > 0) {
            imageList = nlb.data.imglist.toString();
            if (imageList != null && imageList.length() > 10) {
                imageList = imageList.substring(1, imageList.length() - 1);
                images = imageList.split(",");
            }
        }
        flag = nlb.data.flag;
        flagId = nlb.data.flagid;
        shareIcon = nlb.data.shareicon;
        commentNum = nlb.data.replycount;
        summary = nlb.data.summary;
        newsTitle = nlb.data.title;
        favored = nlb.data.favored;
        followed = nlb.data.followed;
        author = nlb.data.author;
        currentUrl = newsUrl;

        replyStat = nlb.data.replystat;
        replyNeed = nlb.data.replyneed;
        shareTitle = newsTitle;
        reportType = nlb.data.report;
        shareNum = nlb.data.sharecount;
        barragesState = nlb.data.barrages_state; // 弹幕开关
    }


    //字体修改
    private void showFontPopup(View parent) {
        // The seek bar runs from 0 to 300, with 100 per font level. On release, the progress is
        // rounded to a level, sent to the page and saved. The thumb snaps to the level when it is
        // more than 3 away: progress 160 gives 1.6, rounds to 2, and snaps to 200.
        if (fontPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.popup_font, null);
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_size);


            seekBar.setMax(300);
            seekBar.setProgress((fontSize) * 100);
            Logger2.logInfo("NewsPagerActivity", "init size=" + ((fontSize) * 100));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float temp = ((float) seekBar.getProgress()) / 100;
                    int size = Math.round(temp);
                    webView.loadUrl("javascript:changeFontSize(" + size + ")");
                    fontSize = size;
                    PreferenceUtils.putInt(NewsPagerActivity.this, "sp_key_webview_font_size", fontSize);

                    // 进度与档位不一致时对齐到档位
                    if (Math.abs(seekBar.getProgress() - size * 100) > 3) {
                        Logger2.logInfo("NewsPagerActivity", "seekBar.getProgress()=" + seekBar.getProgress() + "temp*100=" + (temp * 100));
                        seekBar.setProgress(size * 100);
                    }
                    Logger2.logInfo("NewsPagerActivity", "size=" + size);

                }
            });
            //计算margin
            int padding = AppConstants.screenWidth / 4 / 2;
            // Side padding is screenWidth/8 minus 6 on each side; a width of 1080 gives 135 - 6 =
            // 129.
            seekBar.setPadding(padding - 6, 0, padding - 6, 0);

            fontPopup = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            fontPopup.setBackgroundDrawable(new BitmapDrawable());
            fontPopup.setOutsideTouchable(true);
        }else{
            // A reused popup re-syncs the thumb to the current level before showing.
            SeekBar seekBar = (SeekBar) fontPopup.getContentView().findViewById(R.id.seekbar_size);
            seekBar.setProgress((fontSize) * 100);
        }
        fontPopup.showAtLocation(bottomLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles three broadcasts on the main thread. An uploaded-image result is added to
     * replyImages when its source path belongs to the current post. The home-key reason sets
     * homePressed and requests audio focus. Exceptions are swallowed.
     */
    private class CommentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || isFinishing()) {
                return;
            }

            try {
                String action = intent.getAction();
                Logger2.logInfo(LOG_TAG_RECEIVER, "onReceive: action: " + action);
                if ("action_broad_cast_comment_count".equals(action)) {
                    String docid = intent.getStringExtra("docid");
                    if (!isBlank(docId) && docId.equals(docid)) {
                        // 评论数不在此处更新
                    }
                } else if (commentsImageAction.equals(action)) {
                    String zoneUrl = intent.getStringExtra("url");
                    String sourcePathUrl = intent.getStringExtra("src");
                    if (pendingImages.contains(sourcePathUrl)) {
                        replyImages.add(zoneUrl);
                    }

                    // Sizes are compared after every image broadcast, so with three images the
                    // live message is sent on the third, once the live fragment and input are
                    // known.
                    if (replyImages.size() == pendingImages.size() && null != zhiboFragment && null != zhiboEditText) {
                        sendTextComment(zhiboFragment, zhiboEditText);
                    }
                }


                // Checked in the same pass after the other actions. Only the home-key reason
                // changes state.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(EXTRA_REASON);
                    Logger2.logInfo(LOG_TAG_RECEIVER, "reason: " + reason);
                    if (REASON_HOME_KEY.equals(reason)) {
                        // 短按Home键
                        Logger2.logInfo(LOG_TAG_RECEIVER, "homekey");
                        homePressed = true;
                        requestAudioFocus();
                    } else if (REASON_RECENT_APPS.equals(reason)) {
                        // 长按Home键 或者 activity切换键
                        Logger2.logInfo(LOG_TAG_RECEIVER, "long press home key or activity switch");
                    } else if (REASON_LOCK.equals(reason)) {
                        // 锁屏
                        Logger2.logInfo(LOG_TAG_RECEIVER, "lock");
                    } else if (REASON_ASSIST.equals(reason)) {
                        Logger2.logInfo(LOG_TAG_RECEIVER, "assist");
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * audioManager is null below API 8 and after focus has been lost following a home press. Every
     * user checks it first.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Requests transient focus on the music stream after the home key. The listener from onCreate
     * gives it back when focus is lost while homePressed is set.
     */
    private void requestAudioFocus(){
        Logger2.logInfo(logTag,"requestAudioFocus");
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger2.logInfo(logTag, "audio focus been granted");
            }
        }
    }

    /**
     * Stores y under newsUrl, not under the url argument. The value goes to
     * AppConstants.badgeCounts for MSG_RESTORE_SCROLL and to HistoryStore, whose database is
     * closed after each write. Failures are only printed.
     */
    protected void saveScrollPosition(String url, int y) {
        try {
            Logger2.logInfo("NewsPagerActivity", "saveScrollSqlite url=" + newsUrl
                    + " getScrollY" + y + " getWebScrollY:" + webView.getWebScrollY());
            AppConstants.badgeCounts.put(newsUrl, new Integer(y));
            HistoryStore dbStore = new HistoryStore(this);
            dbStore.saveScrollPosition(newsUrl, y);
            dbStore.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
