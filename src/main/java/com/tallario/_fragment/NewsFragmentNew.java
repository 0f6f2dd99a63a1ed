/*
 * Displays one news item in an X5 WebView and links the page to native actions: following,
 * favoriting, comments, live-chat posts with images, sharing, read-aloud, video and in-page
 * payment. onCreate reads the launch arguments. initViews configures the WebView and either
 * fetches the item's metadata with loadNewsContent or loads the external URL directly, and
 * applyNewsBean copies that metadata into the fields every action reads. WebView callbacks and
 * JavaScript bridge calls post messages to messageHandler, which does the UI work on the main
 * thread. Payment flows leave a return URL in appActionSuccessUrl and a code in the static
 * payState, which the pay-result message and onResume consume.
 */
package com.tallario._fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.tallario._activity.BaseActionBarActivity;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.CommentActivity;
import com.tallario._activity.ImagesSelectorActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.PhotoLargeActivity;
import com.tallario._activity.ReportActivity;
import com.tallario._activity.ThemeContentActivity;
import com.tallario._bean.MessageBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._video.BuriedPointReporter;
import com.tallario.bean.NewsItem;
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
import com.tallario.event.NewsContentEvent;
import com.tallario.pay.ParamParser;
import com.tallario.pay.PayResult;
import com.tallario.pay.RsaSigner;
import com.tallario.imageselector.SelectorConfig;
import com.tallario.imageselector.data.ImageCleaner;
import com.tallario.imageselector.data.SelectedImages;
import com.tallario.utils.FileUtil;
import com.tallario.utils.ImgCompressor;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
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
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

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
import org.json.JSONObject;

/**
 * The fragment is also the click listener for the host activity's like, share, comment and reply
 * views and for the read-aloud button, all registered in initViews. onClick tells them apart by
 * view id, so a new bottom-bar control must be registered there and also given a case in onClick.
 */
public class NewsFragmentNew extends BaseFragment implements View.OnClickListener {
    private final String logTag = "NewsFragment";
    /* Constants (static) */
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Request code that the file chooser starts with and that onActivityResult matches.
     * REQUEST_SELECT_FILE above is handed to FileChooserChromeClient as its maxFileCount argument.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Action of the broadcast sent by broadcastCommentImage after each live-chat image upload.
     * CommentsReceiver listens for it to count uploaded images, so the string must be identical on
     * both sides.
     */
    public final static String ACTION_BROAD_CAST_COMMENTS_IMGE = "action_broad_cast_comments_imge";
    public static final String RSA_PUBLIC = "";
    private static final String RECEIVER_LOG_TAG = "CommentsBroadcastReceiver";
    /**
     * Extra key and reason values carried by Intent.ACTION_CLOSE_SYSTEM_DIALOGS. CommentsReceiver
     * acts only on the home-key reason and merely logs the others.
     */
    private static final String REASON_KEY = "reason";
    private static final String RECENT_APPS_REASON = "recentapps";
    private static final String HOME_KEY_REASON = "homekey";
    private static final String LOCK_REASON = "lock";
    private static final String ASSIST_REASON = "assist";
    /**
     * Argument and extra keys shared by the newInstance factories, onCreate and the intents this
     * fragment sends to NewsActivityNew and CommentActivity. Renaming one breaks the pairing
     * between the code that writes a value and the code that reads it.
     */
    private static final String URL_KEY = "url";
    private static final String OUT_URL_KEY = "outUrl";
    private static final String REPLY_STAT_KEY = "replystat";
    private static final String REPLY_NEED_KEY = "replyneed";
    private static final String REPORT_KEY = "report";
    private static final String DOWN_LOAD_URL_KEY = "downLoadUrl";
    private static final String MSG_KEY = "msg";
    private static final String TITLE_KEY = "tit";
    private static final String TYPE_KEY = "type";
    private static final String NC_KEY = "nc";
    private static final String PARAM4_KEY = "param4";
    private static final String VIDEO_KEY = "video";
    private static final String VIDEO_IMAGE_KEY = "videoImage";
    private static final String DOC_ID_KEY = "docid";
    /**
     * Request code for ImagesSelectorActivity, which is started from the live-chat dialog; the
     * switch at the end of onActivityResult handles the result.
     */
    private static final int REQUEST_SELECT_IMAGE = 0x100;
    /**
     * What-codes for messageHandler. Bridge calls, WebView callbacks and payment threads send
     * these codes so that the work they trigger runs on the main thread.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_ALIPAY_NOT_INSTALLED = 2;
    private static final int MSG_FOLLOW = 3;
    private static final int MSG_UNFOLLOW = 4;
    private static final int MSG_READ = 5;
    private static final int MSG_SCROLL = 6;
    private static final int MSG_OPEN_NEWS = 7;
    private static final int MSG_UPDATE_LAYOUT = 8;
    private static final int MSG_PAGE_FINISHED = 9;
    private static final int MSG_OUTLINK_UPDATE_LAYOUT = 10;
    private static final int MSG_NEWS_LAYOUT = 10;
    private static final int MSG_REPLAY_LIST = 11;
    private static final int MSG_LOGIN = 12;
    /**
     * Static, so every instance shares it and it outlives the trip to the payment app. -100 means
     * nothing is pending, and webchatPay sets 0 after sending its request. onResume treats 0 as
     * the success path and any other value except -100 as a failure; it resets the field to -100
     * in both cases.
     */
    public static int payState = -100;

    private String[] imageUrls;
    /**
     * Font level kept in preferences. The font popup maps it to seek-bar progress times 100, so
     * the level runs from 0 to 3 on a bar of 300.
     */
    private int fontSize = 1;
    private int reportState;
    private String title;
    private boolean hasArguments = false;
    private boolean fromPush;
    private Context appContext;
    private String authorUid;
    private String shareTitle = null;
    private String shareIcon;
    private String summary;
    private String commentCount;
    private String shareCount;
    private String imageListJson;
    private String outUrl = null;
    private String initialUrl;
    private String docId;
    private int shareStat;
    /**
     * The defaults of 1 apply only when the fragment has no arguments. onCreate overwrites both
     * with 0 when a key is missing, and applyNewsBean later replaces them with the server values.
     */
    private int replyNeed = 1;
    private int replyStat = 1;
    private String flag;
    private String flagId;
    private String videoUrl;
    private String videoImage;
    private String author = null;
    private int followedState;
    private int favoredState;
    private PopupWindow morePopup = null;
    /**
     * 1 when the item was opened from a push notification; otherwise the integer "src" argument,
     * defaulting to 0.
     */
    private int sourceType = 0;
    private String downloadUrl;
    /**
     * Set by the home-key broadcast and cleared in onResume. The audio-focus listener gives focus
     * back only while this is true.
     */
    private boolean inBackground = false;
    private NewsFragmentNew.CommentsReceiver commentsReceiver = null;
    boolean hasPendingAction = false;
    boolean fromOutLink = false;
    private View loadingLayout;
    private View loadingImage;
    private String contentType;
    private ReadAloudController ttsPlayer;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private ImageView readButton;
    private String readText;
    public String currentUrl;
    /**
     * Holds metadata per page URL. onPageStarted looks pages up here so the fields follow the user
     * back to an earlier page, and onDestroy clears the map.
     */
    private android.support.v4.util.ArrayMap<String, NewsContentBean> contentCache = new android.support.v4.util.ArrayMap<String, NewsContentBean>();
    private AudioManager audioManager;
    /**
     * Makes initVideo set the player up only once per fragment, even though both applyNewsBean and
     * initViews call it.
     */
    private boolean videoInitPending = true;
    private JCVideoPlayer.JCAutoFullscreenListener sensorListener;
    private SensorManager sensorManager;
    /**
     * Page to show after a payment, taken from the appActionsuccess parameter of the payment link.
     * Null or "closePage" means stepping back in WebView history instead. Both payment-result
     * paths reset it to null.
     */
    private String appActionSuccessUrl = null;
    private boolean payInProgress = false;//防止多次启动支付宝
    /**
     * Number of pixels moved per step by the MSG_SCROLL animation.
     */
    private int scrollTargetOffset = 400;
    private int barragesState;
    private String videoDuration;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, which is the main thread, so every case here may touch views. Callers on bridge
     * and payment threads must go through this handler rather than touching views themselves.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The raw string from PayTask is parsed into a status code and a message; only the
                // status decides which branch runs.
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Logger2.logInfo(logTag, "resultInfo=" + resultInfo + " url=" + appActionSuccessUrl);
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, R.string.activity_newspager_good_pay, Toast.LENGTH_SHORT).show();
                        // Stopping first keeps the payment page's pending load from finishing
                        // after the WebView has already moved on.
                        webView.stopLoading();
                        if (appActionSuccessUrl == null || appActionSuccessUrl.equals("closePage")) {
                            handlerGoback(false);
                        } else {
                            webView.loadUrl(appActionSuccessUrl);
                        }
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, R.string.activity_newspager_in_pay, Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败
                            if (resultInfo != null && resultInfo.length() > 1) {
                                // Reached only when resultInfo has more than one character, so an
                                // empty or single-character result produces no toast.
                                Toast.makeText(context, "2131230810" + resultInfo, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Both the pending outcome and the failure outcome step back from the
                        // payment page in history; the window itself is never closed here.
                        handlerGoback(false);
                    }
                    // Clearing both flags lets the next payment link start a fresh flow; until
                    // then pay() ignores new links.
                    payInProgress = false;
                    appActionSuccessUrl = null;
                    break;
                // Same clean-up as the not-installed branch in shouldOverrideUrlLoading: step
                // back, refocus the page, drop the return URL and release the payment guard.
                case MSG_ALIPAY_NOT_INSTALLED:
                    Toast.makeText(context, "您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。" + msg.obj, Toast.LENGTH_SHORT).show();
                    handlerGoback(false);
                    webView.requestFocus(View.FOCUS_DOWN);
                    appActionSuccessUrl = null;
                    payInProgress = false;
                    break;
                // Bridge follow and unfollow calls end up here. followAuthor takes 0 to follow and
                // any other value to unfollow.
                case MSG_FOLLOW:
                    String followUid = (String) msg.obj;
                    followAuthor(0, followUid);
                    break;
                case MSG_UNFOLLOW:
                    String unFollowUid = (String) msg.obj;
                    followAuthor(1, unFollowUid);
                    break;
                // The text to read comes from the page's readepaper2 call. Any speech in progress
                // is stopped and the button returns to its start state, so the next tap speaks the
                // new text from the beginning instead of resuming.
                case MSG_READ:
                    String readUrl = (String) msg.obj;
                    if (ttsPlayer != null) {
                        ttsPlayer.stop();
                        readButton.setImageResource(R.drawable.btn150_read_on);
                        readPaused = true;
                        readFirstTime = true;
                    }
                    updateReadButton(readUrl);
                    break;
                // Scrolls upward in steps: each message moves the view scrollTargetOffset pixels
                // higher and reposts itself after 5 ms. Starting from y = 1000, the steps are 600
                // and then 200. The next value, -200, is negative, so the view snaps to 0 and the
                // chain ends.
                case MSG_SCROLL:
                    int y = msg.arg1;
                    int resultY = y - scrollTargetOffset;
                    Logger2.logInfo(logTag, "y=" + y + ",    resultY=" + resultY);
                    if (resultY >= 0) {
                        Logger2.logInfo(logTag, "滚动");
                        webView.scrollTo(0, resultY);
                        Message message = messageHandler.obtainMessage();
                        message.what = MSG_SCROLL;
                        message.arg1 = resultY;
                        sendMessageDelayed(message, 5);//定时触发执行
                    } else {
                        webView.scrollTo(0, 0);
                        Logger2.logInfo(logTag, "结束");
                    }
                    break;
                // Posted by the bridge's opennews call; the docid opens in a new NewsActivityNew.
                case MSG_OPEN_NEWS:
                    Logger2.logInfo(logTag, "Handler    MSG_OPENNEWS");
                    String docId = (String) msg.obj;
                    openNewsDetail(docId);
                    break;
                // Posted from onPageStarted for portal hosts; it only redraws the bottom bar from
                // the current fields.
                case MSG_UPDATE_LAYOUT:
                    Logger2.logInfo(logTag, "Handler     MSG_UPDATE_LAYOUT");
                    if (context instanceof NewsActivityNew) {
                        initBottomLayout((NewsActivityNew) context);
                    }
                    break;
                // Inside NewsActivityNew, the ndapp script is injected only when the host's
                // jsbridge flag is 1 and the load was not a user refresh; other hosts always get
                // the script. Clearing refreshRequested afterwards makes the next page inject
                // again.
                case MSG_PAGE_FINISHED:
                    String url = (String) msg.obj;
                    if (context instanceof NewsActivityNew) {
                        if (!refreshRequested && ((NewsActivityNew) context).jsbridge == 1) {
                            injectNdappScript(url);
                        }
                    } else {
                        injectNdappScript(url);
                    }
                    refreshRequested = false;

                    // For articles, readepaper2 (defined by the injected script) runs once the
                    // page is ready. It passes the page's read_content back through the bridge's
                    // read method.
                    if (null != contentType && contentType.equals("1")) {
                        webView.loadUrl("javascript:if(typeof readepaper2 != 'undefined' && readepaper2 instanceof Function) readepaper2();");
                    }
                    // The saved font level is reapplied on every finished page, because each load
                    // starts with the page's own size.
                    webView.loadUrl("javascript:if(typeof changeFontSize != 'undefined' && changeFontSize instanceof Function){changeFontSize(" + fontSize + ")};");

                    // Restores the scroll offset that saveScrollPosition stored when the item was
                    // last closed. This happens only for the page tracked as current and only for
                    // a positive offset.
                    if (currentUrl.equals(msg.obj) && AppConstants.badgeCounts != null &&
                            AppConstants.badgeCounts.get(currentUrl) != null) {
                        Integer result = AppConstants.badgeCounts.get(currentUrl);
                        if (result != null && result > 0) {
                            if (webView != null && webView.getX5WebViewExtension() != null) {

                                Logger2.logInfo(logTag, "y=" + result + " mWebView.getHeight():" + webView.getView().getHeight());
                                webView.getX5WebViewExtension().scrollTo(0, result);
                            }
                        }
                    }

                    break;
                // Pages outside the portal hosts get metadata with replies and reporting switched
                // off. The current bean is reused if there is one; otherwise an empty one is
                // created. With replystat 0, initBottomLayout then hides the bottom bar. The bean
                // is cached under the URL, so a return visit restores the same state.
                case MSG_OUTLINK_UPDATE_LAYOUT:
                    Logger2.logInfo(logTag, "Handler     MSG_OUTLINK_UPDATE_LAYOUT");
                    String url1 = (String) msg.obj;
                    NewsContentBean bean;
                    if (contentBean != null && contentBean.data != null) {
                        bean = contentBean;
                    } else {
                        bean = new NewsContentBean();
                        bean.data = new NewsContentBean.DataEntity();
                    }
                    bean.data.url = url1;
                    bean.data.replyneed = 0;
                    bean.data.replystat = 0;
                    bean.data.report = 0;
                    contentCache.put(url1, bean);
                    applyNewsBean(bean);
                    if (context instanceof NewsActivityNew) {
                        initBottomLayout((NewsActivityNew) context);
                    }
                    break;
                // openComments reads the fragment's docId field; the docid the page sent is not
                // used here.
                case MSG_REPLAY_LIST:
                    openComments(replyNeed);
                    break;
                // Opens the login screen without using the URL the page sent.
                case MSG_LOGIN:
                    String url2 = (String) msg.obj;
                    openLogin(9302);
                    break;
                // Unknown codes only release the payment guard.
                default:
                    payInProgress = false;
                    break;
            }
        }
    };
    /**
     * Set by the popup's refresh item so that MSG_PAGE_FINISHED can skip re-injecting the script
     * for that reload. It is reset after every finished page and by loadNewsContent.
     */
    private boolean pendingReload = false;
    private boolean refreshRequested = false;
    /**
     * Read-aloud state. readPaused decides whether a tap starts or pauses speech; readFirstTime
     * decides whether starting means speaking readText from the beginning or resuming.
     */
    private boolean readPaused = true, readFirstTime = true;
    private WebView webView;
    private ProgressBar progressBar;
    private PopupWindow fontPopup;
    /**
     * Last confirmed image selection. It is passed to ImagesSelectorActivity as the initial list
     * and restored into SelectedImages when the selector is cancelled.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<String>();
    private ZhiboDialog zhiboDialog;
    /**
     * Live-chat upload pipeline. compressQueue holds the source paths being sent and
     * compressedPaths collects the uploaded image URLs. compressOk turns false on the first
     * compression or upload failure and stops the rest, and sending marks a send in progress.
     */
    private final ArrayList<String> compressQueue = new ArrayList<>();
    private final ArrayList<String> compressedPaths = new ArrayList<>();
    private boolean compressOk = true;
    private boolean sending = false;
    private LinearLayout selectedImagesLayout;
    private boolean likeInProgress = false;
    private boolean submitting = false;
    private boolean followInProgress = false;
    /**
     * Last metadata fetched from the server. It is handed to CommentActivity and reused for
     * external links.
     */
    private NewsContentBean contentBean;
    /**
     * Blocks overlapping metadata fetches. onFinish clears it unless the activity is finishing,
     * and the offline branch clears it immediately.
     */
    private boolean loadingNews = false;
    private ReplyDialog replyDialog;
    private IWXAPI wxApi;
    private View reportContainer;
    private TextView reportTextView;
    public String mainPagetitle;
    public String mainpageCurrentUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_pager;
    }

    /**
     * Every factory stores docid, url and outUrl; the overloads differ only in what they add. This
     * one adds nothing, so onCreate sees no type and no reply flags.
     */
    public static NewsFragmentNew newInstance(String docId, String url, String outUrl) {
        NewsFragmentNew newsPagerFragment = new NewsFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(DOC_ID_KEY, docId);
        bundle.putString(OUT_URL_KEY, outUrl);
        bundle.putString(URL_KEY, url);
        newsPagerFragment.setArguments(bundle);
        return newsPagerFragment;
    }

    /**
     * Adds a metadata URL, which makes initViews fetch from it instead of the default endpoint.
     * Also adds the report flag that is copied into the fetched bean.
     */
    public static NewsFragmentNew newInstance(String docId, String url, String outUrl, String downLoadUrl, int report) {
        NewsFragmentNew newsPagerFragment = new NewsFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(DOC_ID_KEY, docId);
        bundle.putString(OUT_URL_KEY, outUrl);
        bundle.putString(URL_KEY, url);
        bundle.putString(DOWN_LOAD_URL_KEY, downLoadUrl);
        bundle.putInt(REPORT_KEY, report);
        newsPagerFragment.setArguments(bundle);
        return newsPagerFragment;
    }

    /**
     * Push variant: the boolean is stored as the push flag and type "6" is set, which makes
     * onCreate decrement the stored push count.
     */
    public static NewsFragmentNew newInstance(String docId, String url, String outUrl, boolean pFromPush, String tit) {
        NewsFragmentNew newsPagerFragment = new NewsFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(DOC_ID_KEY, docId);
        bundle.putString(OUT_URL_KEY, outUrl);
        bundle.putString(URL_KEY, url);
        bundle.putBoolean(NC_KEY, pFromPush);
        bundle.putString(TITLE_KEY, tit);
        bundle.putString(TYPE_KEY, "6");
        newsPagerFragment.setArguments(bundle);
        return newsPagerFragment;
    }

    /**
     * Type "1" marks an article, which turns on read-aloud; this factory also sets the reply flags
     * explicitly.
     */
    public static NewsFragmentNew newInstance(String docId, String url, String outUrl, int replyNeed, int replyStat) {
        NewsFragmentNew newsPagerFragment = new NewsFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(DOC_ID_KEY, docId);
        bundle.putString(OUT_URL_KEY, outUrl);
        bundle.putString(URL_KEY, url);
        bundle.putInt(REPLY_NEED_KEY, replyNeed);
        bundle.putInt(REPLY_STAT_KEY, replyStat);
        bundle.putString(TYPE_KEY, "1");
        newsPagerFragment.setArguments(bundle);
        return newsPagerFragment;
    }

    /**
     * param4 and param5 are stored as the video URL and its cover image, so initVideo sets up the
     * player.
     */
    public static NewsFragmentNew newInstance(String docId, String url, String outUrl, String param4, String param5) {
        NewsFragmentNew newsPagerFragment = new NewsFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString(DOC_ID_KEY, docId);
        bundle.putString(URL_KEY, url);
        bundle.putString(OUT_URL_KEY, outUrl);
        bundle.putString(VIDEO_KEY, param4);
        bundle.putString(VIDEO_IMAGE_KEY, param5);
        newsPagerFragment.setArguments(bundle);
        return newsPagerFragment;
    }

    /**
     * Argument parsing must finish before initViews runs, because initViews relies on outUrl,
     * docId, contentType and downloadUrl. An exception anywhere here is only printed, leaving
     * later fields at their defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Logger2.logInfo(logTag, "onCreate MLink");
            context = getActivity();
            if (Build.VERSION.SDK_INT > 7) {
                audioManager = (AudioManager) (getActivity().getSystemService(Context.AUDIO_SERVICE));
                // Focus is given back, and audioManager dropped, only when a loss arrives while
                // the app is in the background. After that, later requestAudioFocus calls do
                // nothing.
                audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        Logger2.logInfo(logTag, "onAudioFocusChange: " + focusChange);
                        if (inBackground && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            Logger2.logInfo(logTag, "AudioManager.AUDIOFOCUS_LOSS");
                            audioManager.abandonAudioFocus(audioFocusListener);
                            audioManager = null;
                        }
                    }
                };
            }
            if (getArguments() != null) {
                hasArguments = true;
                fromPush = getArguments().getBoolean(NC_KEY, false);
                docId = getArguments().getString(DOC_ID_KEY);
                // Font level 1 is used until the user picks another level in the font popup.
                fontSize = PreferenceUtils.getInt(context, "sp_key_webview_font_size", 1);
                if (fromPush) {
                    String msg = getArguments().getString(MSG_KEY);
                    if (msg != null) {
                        try {
                            UTrack.getInstance(context).trackMsgClick(new UMessage(new JSONObject(msg)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sourceType = 1;
                    Logger2.logInfo(logTag, "推送");
                    // Decrements the unread push count without going below zero: a stored 0
                    // becomes -1 and is clamped back to 0. The broadcast lets other screens update
                    // their badge.
                    int pushCount = PreferenceUtils.getInt(context, "sp_key_push_count");
                    pushCount = pushCount - 1;
                    if (pushCount < 0) {
                        pushCount = 0;
                    }
                    PreferenceUtils.putInt(context, "sp_key_push_count", pushCount);
                    Intent pushCountIntent = new Intent();
                    pushCountIntent.setAction("action_push_count_update");
                    context.sendBroadcast(pushCountIntent);
                } else {
                    sourceType = getArguments().getInt("src", 0);
                }
                // Registered only when arguments exist. onDestroy unregisters it only when it is
                // non-null, which keeps registration and unregistration balanced.
                commentsReceiver = new NewsFragmentNew.CommentsReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action_broad_cast_comment_count");
                intentFilter.addAction(NewsFragmentNew.ACTION_BROAD_CAST_COMMENTS_IMGE);
                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.registerReceiver(commentsReceiver, intentFilter);

                videoImage = getArguments().getString(VIDEO_IMAGE_KEY);
                videoUrl = getArguments().getString(VIDEO_KEY);

                downloadUrl = getArguments().getString(DOWN_LOAD_URL_KEY);
                reportState = getArguments().getInt(REPORT_KEY, 0);
                initialUrl = getArguments().getString(URL_KEY);
                outUrl = getArguments().getString(OUT_URL_KEY);
                contentType = getArguments().getString(TYPE_KEY);
                Logger2.logInfo(logTag, "onCreate MLink type=" + contentType + " url=" + initialUrl + " downLoadUrl=" + downloadUrl);
                // Missing keys give 0 here, overriding the field defaults of 1.
                replyNeed = getArguments().getInt(REPLY_NEED_KEY, 0);
                replyStat = getArguments().getInt(REPLY_STAT_KEY, 0);

                title = getArguments().getString(TITLE_KEY);
                favoredState = getArguments().getInt("favored", 0);
                followedState = getArguments().getInt("followed", 0);

                shareTitle = title;
                // Without an outUrl, a docId or the push flag there is nothing to show, so the
                // host is finished. super.onCreate runs first in both branches.
                if (!fromPush && isEmpty(outUrl) && isEmpty(docId)) {
                    super.onCreate(savedInstanceState);
                    Logger2.logInfo(logTag, "onCreate MLink ENDA");
                    finish();
                } else {
                    super.onCreate(savedInstanceState);
                    if (outUrl != null && !outUrl.startsWith("http://") && !outUrl.startsWith("https://")) {
                        outUrl = "http://" + outUrl;
                    }
                    fromOutLink = getArguments().getBoolean(AppConstants.copyrightExtraKey, false);
                    // Drops any payment result that another instance left in the static field.
                    payState = -100;
                    currentUrl = outUrl;
                    appContext = getContext();
                    // Only articles (type "1") get a read-aloud player; other code checks
                    // ttsPlayer for null before using it.
                    if (null != contentType && contentType.equals("1")) {
                        initTtsPlayer();
                    }
                }
            } else {
                Logger2.logInfo(logTag, "onCreate MLink ENDB");
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives back the audio focus that was requested when the home key sent the app to the
     * background.
     */
    public void onRestart() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        Logger2.logInfo(logTag, "onRestart");
    }

    /**
     * Lets the video player handle the back press first, for example to leave full screen.
     */
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
    }

    @Override
    public void onResume() {
        // When returning from the selector, the live-chat dialog's image adapter is refreshed. The
        // strip of chosen images is shown only while SelectedImages holds at least one path.
        if (zhiboDialog != null && zhiboDialog.adapter != null) {
            zhiboDialog.adapter.refresh();
            if (selectedImagesLayout != null) {
                if (SelectedImages.paths.size() == 0) {
                    selectedImagesLayout.setVisibility(View.GONE);
                } else {
                    selectedImagesLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        Logger2.logInfo(logTag, "onResume");
        if (null != ttsPlayer) {
            ttsPlayer.recordPageEnter();
        }
        super.onResume();
        inBackground = false;
        // The accelerometer drives the player's automatic full screen. It is registered only for
        // video items and unregistered in onPause.
        if (!StringUtils.isEmpty(videoUrl)) {
            if (sensorManager == null) {
                JCVideoPlayer.setJcUserAction(new BuriedPointReporter());
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorListener = new JCVideoPlayer.JCAutoFullscreenListener();
            }
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (webView != null) {
            webView.onResume();
        }
        // 0 means a WeChat request was sent. If the WebView already shows the return page, it is
        // reloaded; otherwise the WebView takes one history step back and loads the return page.
        // Any other value except -100 means a failed result, and the WebView steps back. Both
        // paths reset payState, so a second resume does nothing.
        if (payState == 0) {
            Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK now=" + webView.getUrl());
            Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK appActionsuccess=" + appActionSuccessUrl);
            payState = -100;
            webView.stopLoading();
            if (appActionSuccessUrl != null && webView.getUrl().equals(appActionSuccessUrl)) {
                Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK reload");
                webView.reload();
            } else {
                if (null != appActionSuccessUrl) {
                    Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK appActionsuccess");
                    if (webView.canGoBackOrForward(-1)) {
                        Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK canGoBackOrForward-1");
                        webView.goBackOrForward(-1);
                    }
                    webView.loadUrl(appActionSuccessUrl);
                }
            }
        } else if (payState != -100) {
            webView.stopLoading();
            Logger2.logInfo(logTag, "onResume payState != -100:" + appActionSuccessUrl);
            payState = -100;
            handlerGoback(false);
        }
    }

    /**
     * Requested from the home-key broadcast. Holding transient focus means a later AUDIOFOCUS_LOSS
     * reaches the listener while inBackground is set.
     */
    @SuppressWarnings("deprecation")
    private void requestAudioFocus() {
        Logger2.logInfo(logTag, "requestAudioFocus");
        if (audioManager != null) {
            int reqResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (reqResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger2.logInfo(logTag, "audio focus been granted");
            }
        }
    }

    /**
     * The offset is written both to the static in-memory map and to HistoryStore, keyed by outUrl
     * rather than by the url argument. MSG_PAGE_FINISHED reads the map back under currentUrl,
     * which applyNewsBean keeps equal to outUrl.
     */
    protected void saveScrollPosition(String url, int yPos) {
        try {
            Logger2.logInfo(logTag, "saveScrollSqlite url=" + outUrl + " getScrollY" + yPos
                    + " getWebScrollY:" + webView.getWebScrollY());
            if (AppConstants.badgeCounts == null) {
                AppConstants.badgeCounts = new android.support.v4.util.ArrayMap<String, Integer>();
            }
            AppConstants.badgeCounts.put(outUrl, new Integer(yPos));
            HistoryStore store = new HistoryStore(getContext());
            store.saveScrollPosition(outUrl, yPos);
            store.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the item to history. A null image list becomes an empty one, and any failure, such as a
     * bean without data, is printed and ignored.
     */
    protected void saveNewsToDatabase(NewsContentBean newsBean) {
        try {
            NewsItem newsItem = new NewsItem();
            newsItem.title = newsBean.data.title;
            newsItem.nickname = newsBean.data.author;
            newsItem.docid = newsBean.data.docid;
            newsItem.ptime = newsBean.data.ptime;
            newsItem.url = newsBean.data.url;
            newsItem.favored = String.valueOf(newsBean.data.favored);
            newsItem.followed = String.valueOf(newsBean.data.followed);
            newsItem.headimgurl = newsBean.data.headimgurl;
            newsItem.type = "NULL";
            newsItem.imglist = new ArrayList<String>();
            if (newsBean.data.imglist != null) {
                newsItem.imglist.addAll(newsBean.data.imglist);
            }
            HistoryStore store = new HistoryStore(getActivity());
            store.addHistory(newsItem);
            store.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The sensor is unregistered and videos are released only for video items, mirroring the
     * registration in onResume.
     */
    @Override
    public void onPause() {
        Logger2.logInfo(logTag, "onPause()");
        if (webView != null) {
            if (null != ttsPlayer) {
                ttsPlayer.recordPageLeave();
            }
            Logger2.logInfo(logTag, "onPause");
            super.onPause();
            if (!StringUtils.isEmpty(videoUrl)) {
                sensorManager.unregisterListener(sensorListener);
                JCVideoPlayer.releaseAllVideos();
            }
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * Relies on appContext, which onCreate sets just before calling this method.
     */
    private void initTtsPlayer() {
        ttsPlayer = new ReadAloudController(appContext, logTag);
    }

    /**
     * Removes interface names that some WebView versions register on their own, leaving only the
     * ndaapp bridge added in initViews.
     */
    @TargetApi(11)
    private void removeBuiltInJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Defines a global ndapp object in portal pages only. It carries the app version, push token,
     * login state and token, whether the author is followed, and wrappers that forward to the
     * ndaapp bridge. The script also shows either the follow or the unfollow button when the page
     * has them. Before API 18 it runs through a javascript: URL; from API 18 on,
     * evaluateJavascript is used and its result is only logged.
     */
    private void injectNdappScript(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (isPortalUrl(url)) {
                boolean is_logined = getNanduApplication().isLoggedIn();
                StringBuilder addJs = new StringBuilder();
                String agent = "var ndapp={}; ndapp.version =\'" + AppConstants.versionName + "\';ndapp.installed=1;ndapp.user={}; var support_replaylist=true;";
                addJs.append(agent);
                if (AppConstants.pushToken != null) {
                    addJs.append(" ndapp.pushtoken=\'");
                    addJs.append(AppConstants.pushToken);
                    addJs.append("\';");
                }
                if (is_logined) {
                    String token = getNanduApplication().getUserToken();
                    addJs.append(" ndapp.user.token=\'").append(token).append("\';");
                    addJs.append(" ndapp.user.is_logined=1;");
                } else {
                    addJs.append(" ndapp.user.is_logined=0;");
                }
                addJs.append(" ndapp.user.is_followd_author=");
                addJs.append(followedState);
                addJs.append(";");

                addJs.append(" ndapp.unfollow=function(uid){window.ndaapp.unfolloww(uid); };");
                addJs.append("ndapp.follow=function(uid){window.ndaapp.followw(uid); };");
                addJs.append("ndapp.login=function(url){window.ndaapp.loginn(url); };");
                addJs.append("ndapp.replaylist=function(docid){window.ndaapp.replaylistt(docid);};");
                addJs.append("ndapp.imgindex=function(idx){window.ndaapp.imgindexx(idx);};");
                addJs.append("ndapp.user.user_space=function(){window.ndaapp.user_spacee();};");

                // readepaper2 is defined only for articles; MSG_PAGE_FINISHED calls it under the
                // same condition.
                if (null != contentType && contentType.equals("1")) {
                    addJs.append("function readepaper2()");
                    addJs.append("{");
                    addJs.append("window.ndaapp.read(read_content);}");
                    addJs.append(";");

                }

                // Uses the page's own $ function; a page without an element whose id is unfollow
                // is left unchanged.
                addJs.append("if($('#unfollow').length>0){");
                addJs.append("if (ndapp.user.is_followd_author == 1) { ");
                addJs.append(" $('#unfollow').show();");
                addJs.append(" $('#follow').hide();");
                addJs.append("  } else { $('#unfollow').hide(); $('#follow').show(); };");
                addJs.append("};");

                Logger2.logInfo(logTag, "addJsFinish = " + outUrl + ":" + addJs.toString());
                if (Build.VERSION.SDK_INT < 18) {
                    webView.loadUrl("javascript:" + addJs.toString());
                } else {
                    webView.evaluateJavascript("javascript:" + addJs.toString(), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger2.logInfo(logTag, "addJsFinish onReceiveValue=" + value);
                        }
                    });
                }
            }
        }
    }

    /**
     * Accepts only http or https URLs whose lowercased host is the portal domain or one of its
     * subdomains. An ftp link or a URL without a host returns false. A host that merely ends with
     * the same letters, without the dot before them, fails the suffix test.
     */
    private static boolean isPortalUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("newsportal.example") || host.endsWith(".newsportal.example");
    }

    /**
     * Bridge methods that start native actions return early unless this check passes. currentUrl
     * follows the page being shown through onPageStarted and shouldOverrideUrlLoading.
     */
    private boolean isTrustedPage() {
        String url = currentUrl;
        return url != null && isPortalUrl(url);
    }

    /**
     * Sets up the player only once per fragment. The view is sized 16:9 to the screen width: a
     * 1080 px wide screen gives 1080 * 9 / 16 = 607 px of height. A pause state and a seek
     * position stored in the static caches under the video URL are restored, and the start button
     * is clicked to begin playback. Items without a video hide the player.
     */
    private void initVideo(NewsActivityNew newsActivityNew) {
        if (!StringUtils.isEmpty(videoUrl) && videoInitPending) {
            videoInitPending = false;
            newsActivityNew.assignViews(videoUrl);

            if (sensorManager == null) {
                JCVideoPlayer.setJcUserAction(new BuriedPointReporter());
                sensorManager = (SensorManager) newsActivityNew.getSystemService(Context.SENSOR_SERVICE);
                sensorListener = new JCVideoPlayer.JCAutoFullscreenListener();
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) newsActivityNew.mNd_video.getLayoutParams();
            layoutParams.height = AppConstants.screenWidth * 9 / 16;
            newsActivityNew.mNd_video.setLayoutParams(layoutParams);
            newsActivityNew.mNd_video.setVisibility(View.VISIBLE);
            JCVideoPlayer.FULLSCREEN_ORIENTATION = 0;
            JCVideoPlayer.NORMAL_ORIENTATION = 1;
            newsActivityNew.mNd_video.resetProgressAndTime();
            boolean isPlaying = true;
            if (AppConstants.booleanCache != null && AppConstants.booleanCache.get(videoUrl) != null) {//判断是否暂停了
                isPlaying = AppConstants.booleanCache.get(videoUrl);
            }

            Object[] params = {"", isPlaying, docId, videoDuration, (BaseActivity) getActivity()};
            newsActivityNew.mNd_video.setUp(videoUrl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, params);
            newsActivityNew.mNd_video.setPlayPosition(newsActivityNew.systemUiFlagState);
            if (AppConstants.integerCache != null && AppConstants.integerCache.get(videoUrl) != null) {
                newsActivityNew.mNd_video.seekToInAdvance = AppConstants.integerCache.get(videoUrl);
            }

            if (videoImage != null) {
                imageLoader.displayImage(videoImage, newsActivityNew.mNd_video.thumbImageView, icon670Options);
            } else {
                newsActivityNew.mNd_video.thumbImageView.setImageResource(R.drawable.icon670_nandu);
            }

            Logger2.logInfo(logTag, "initVideo :mNd_video.startButton.performClick() replystat=" + replyStat);
            newsActivityNew.mNd_video.startButton.performClick();
        } else if (StringUtils.isEmpty(videoUrl)) {
            newsActivityNew.mNd_video.setVisibility(View.GONE);
            Logger2.logInfo(logTag, " mNd_video.setVisibility");
        }
    }

    /**
     * Redraws the host's bottom bar from the fields that applyNewsBean fills. Counts that are
     * null, empty, "0" or the text "null" are hidden. The bar itself disappears when replies are
     * off or there is no docId. The star's tag, "Y" or "N", is what like() reads to choose between
     * adding and removing the favorite.
     */
    private void initBottomLayout(NewsActivityNew newsActivityNew) {
        Logger2.logInfo(logTag, "initBottomLayout:" + commentCount + " docid=" + docId + " replystat=" + replyStat + " sharestat=" + shareStat);
        if (commentCount == null || commentCount.length() == 0 || commentCount.equals("0") || commentCount.equals("null")) {
            newsActivityNew.tvCommentNum.setVisibility(View.GONE);
        } else {
            newsActivityNew.tvCommentNum.setVisibility(View.VISIBLE);
            newsActivityNew.tvCommentNum.setText(commentCount);
        }

        if (shareStat == 1 && StringUtils.isEmpty(videoUrl)) {
            newsActivityNew.setActionbarRightDrawable(R.drawable.icon50_more_red, "news");
        }

        if (shareCount == null || shareCount.length() == 0 || shareCount.equals("0") || shareCount.equals("null")) {
            newsActivityNew.tvShareNum.setVisibility(View.GONE);
        } else {
            newsActivityNew.tvShareNum.setVisibility(View.VISIBLE);
            newsActivityNew.tvShareNum.setText(shareCount);
        }


        // livenews2 items have no comment-list entry and baoliao items have no favorite star; the
        // other two flags keep the defaults.
        if (flag != null && flag.equals("livenews2")) {
            newsActivityNew.llComment.setVisibility(View.GONE);
        } else if (flag != null && flag.equals("livenews")) {

        } else if (flag != null && flag.equals("video")) {

        } else if (flag != null && flag.equals("baoliao")) {
            newsActivityNew.ivLike.setVisibility(View.GONE);
        }

        if (replyStat == 0 || docId == null || docId.length() < 1) {
            newsActivityNew.bottomLayout.setVisibility(View.GONE);
            newsActivityNew.bottomLine.setVisibility(View.GONE);
        } else {
            newsActivityNew.bottomLayout.setVisibility(View.VISIBLE);
            newsActivityNew.bottomLine.setVisibility(View.VISIBLE);
        }

        if (favoredState == 1) {
            newsActivityNew.ivLike.setImageResource(R.drawable.icon60_star_on);
            newsActivityNew.ivLike.setTag("Y");
        } else {
            newsActivityNew.ivLike.setImageResource(R.drawable.icon60_star);
            newsActivityNew.ivLike.setTag("N");
        }

    }

    /**
     * 更新cookies
     */
    private void initCookies() {
        // Cookies must be in place before the first load. The payment domain gets device and
        // version cookies. Portal hosts get the login token and is_logined when a user is signed
        // in, and all portal hosts get the isndapp flag. Before API 21 the cookies are written
        // through CookieSyncManager; later versions use flush.
        Logger2.logInfo(logTag, "initCookie Begin");
        CookieSyncManager.createInstance(getNanduApplication()).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String NDDEV = "device=android;domain=.tipjar.example;path=/";
        String NDVER = "version=2.3.1;domain=.tipjar.example;path=/";
        cookieManager.setCookie("http://www.tipjar.example/", NDDEV);
        cookieManager.setCookie("http://www.tipjar.example/", NDVER);
        NanDuApplication app = getNanduApplication();


        if (app.isLoggedIn()) {
            String TOKEN = "mmp_token=" + app.getUserToken() + ";domain=.newsportal.example;path=/";
            String IS_LOGINED = "is_logined=1;domain=.newsportal.example;path=/";

            cookieManager.setCookie("https://m.mp.newsportal.example/", TOKEN);
            cookieManager.setCookie("https://m.mp.newsportal.example/", IS_LOGINED);
            cookieManager.setCookie("http://mmp.test.newsportal.example/", TOKEN);
            cookieManager.setCookie("http://mmp.test.newsportal.example/", IS_LOGINED);
            cookieManager.setCookie("http://m.mp.newsportal.example/", TOKEN);
            cookieManager.setCookie("http://m.mp.newsportal.example/", IS_LOGINED);
            cookieManager.setCookie("http://app.newsgroup.example/", IS_LOGINED);
            cookieManager.setCookie("http://app.newsgroup.example/", TOKEN);
        }
        cookieManager.setCookie("http://app.newsgroup.example/", "isndapp=1;domain=.newsportal.example;path=/");
        cookieManager.setCookie("https://m.mp.newsportal.example/", "isndapp=1;domain=.newsportal.example;path=/");
        cookieManager.setCookie("http://mmp.test.newsportal.example/", "isndapp=1;domain=.newsportal.example;path=/");
        cookieManager.setCookie("http://m.mp.newsportal.example/", "isndapp=1;domain=.newsportal.example;path=/");

        Logger2.logInfo(logTag, "initCookie End");
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void initViews(View view) {
        Logger2.logInfo(logTag, "initView");
        super.initViews(view);
        ShareStatistics.recordEvent(context, "Detail_click");
        if (context instanceof BaseActionBarActivity) {
            if (author != null && StringUtils.isEmpty(videoUrl)) {
                ((BaseActionBarActivity) context).setTitle(author, "");
            }
        }

        loadingImage = view.findViewById(R.id.iv_loading);
        loadingLayout = view.findViewById(R.id.rl_loading);
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // For the two service pages named here, the progress bar is never looked up and stays
        // null; onProgressChanged checks for that case.
        if (outUrl == null
                || (!outUrl.equals("https://ipaper.newsportal.example/ipaper") && !outUrl.equals("http://h5.newsportal.example/h5/v18/service/"))) {
            progressBar = (ProgressBar) view.findViewById(R.id.bar);
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(100);
        }
        webView = (WebView) view.findViewById(R.id.webview);
        readButton = (ImageView) view.findViewById(R.id.dubao);
        readButton.setOnClickListener(this);

        if(context instanceof NewsActivityNew){
            ((NewsActivityNew) context).ivLike.setOnClickListener(this);
            ((NewsActivityNew) context).ivShare.setOnClickListener(this);
            ((NewsActivityNew) context).llComment.setOnClickListener(this);
            ((NewsActivityNew) context).llReply.setOnClickListener(this);
        }
        WebSettings settings = webView.getSettings();

        settings.setUseWideViewPort(true);  //设定支持viewport
        settings.setLoadWithOverviewMode(true);   //自适应屏幕
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(settings.getMixedContentMode());
        }
        String appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        String cacheDirPath = context.getApplicationContext().getCacheDir().getAbsolutePath();

        Logger2.logInfo(logTag, "initView appCachePath=" + appCachePath
                + " appcache=" + AppConstants.externalCacheDir
                + "  settings.getUserAgentString():" + settings.getUserAgentString()
                + " Constants.agrent:" + AppConstants.userAgent);

        settings.setAppCachePath(cacheDirPath);
        // On API levels that allow it, the zoom buttons are hidden while pinch zoom, enabled
        // above, stays on.
        if (Build.VERSION.SDK_INT > 10) {
            disableZoomControls();
        }
        settings.setSaveFormData(true);

        // Only Android package downloads are handed to the system viewer; any other download is
        // ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String mt, long l) {
                if ("application/vnd.android.package-archive".equals(mt)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        // Passes the host activity, FILECHOOSER_RESULTCODE as the request code and
        // REQUEST_SELECT_FILE as maxFileCount.
        FileChooserChromeClient chromeClient = new NewsFragmentNew.FileChooserChromeClient(context, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE);
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new WebViewClient() {


            // Load errors are only logged; no error view is shown for them.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Logger2.logInfo(logTag, "onFormResubmission errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                Logger2.logInfo(logTag, "onFormResubmission dontResend=" + dontResend.toString() + " resend=" + resend.toString());
                super.onFormResubmission(view, dontResend, resend);
            }

            // Overload that takes the platform SslError type; it cancels the load.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                Logger2.logInfo(logTag, "onReceivedSslError ");
            }

            // Logs the primary error code and shows it in a dialog. Both buttons call cancel, so
            // the dialog only reports the error and the page load is not resumed.
            @Override
            public void onReceivedSslError(WebView view1, final SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                Logger2.logInfo("NewsFragmentReceivedSslError", "error toString()=" + error.toString());
                switch (error.getPrimaryError()) {
                    case 1:
                        Logger2.logInfo("NewsFragmentonReceivedSslError", "1 ssl expired");
                        break;
                    case 2:
                        Logger2.logInfo("NewsFragmentonReceivedSslError", "2 ssl id mismatch");
                        break;
                    case 3:
                        Logger2.logInfo("NewsFragmentonReceivedSslError", "3 ssl untrusted");
                        break;
                    case 4:
                        Logger2.logInfo("NewsFragmentonReceivedSslError", "4 ssl date invalid");
                        break;
                    case 5:
                        Logger2.logInfo("NewsFragmentonReceivedSslError", "1 ssl invalid");
                        break;
                    case 6:
                        Logger2.logInfo("NewsFragmentonReceivedSslError", "6 ssl max error");
                        break;
                    default:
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
                AlertDialog dialog = builder.create();
                dialog.show();
                Logger2.logInfo("NewsFragmentonReceivedSslError", "onReceivedSslError ");
            }

            /**
             * 判断url是否为需要交给外部应用打开的支付宝scheme
             * @param url
             * @return true:交给外部应用，false:应继续执行
             */
            public boolean parseScheme(String url) {
                if (url.contains("platformapi/startapp")) {
                    return true;
                } else if (android.os.Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startapp")) {
                    return true;
                } else {
                    return false;
                }

            }

            // Returning true means the app handled the URL and the WebView does not load it; false
            // lets the WebView load it. Payment links on the payment domain start the native
            // payment flows. Other links either stay in this WebView or, outside NewsActivityNew,
            // open in a new news screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.logInfo(logTag, "shouldOverrideUrlLoading = " + url);
                // QQ chat links leave the app: the chat opens and this screen finishes.
                if (url.startsWith("mqq://im/chat")) {
                    //指定跳转QQ应用
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                } else if (url.startsWith("weixin://wap/pay?")) {
                    // WeChat pay pages are opened by the system. The method ends with true, so the
                    // WebView never loads them.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {

                    if (parseScheme(url)) {
                        try {
                            // The component is cleared and BROWSABLE is added, so the parsed
                            // intent can reach only activities that accept browser links, not a
                            // component named in the URL. If parsing or launching fails, the URL
                            // falls through to the checks below.
                            Intent intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // indexOf > 0 is true when the text occurs anywhere after the first character.
                    // Stepping back here does not stop the rest of the method.
                    if (url.indexOf("wallet.tipjar.example/mpay/closePage") > 0) {
                        Logger2.logInfo(logTag, "支付完捕抓回退页面");
                        handlerGoback(false);
                    }

                    // This result decides how the method ends: when it is true, the method returns
                    // true and the WebView does not load the URL.
                    boolean isLinkOpenerOtherScheme = LinkOpener.openLink(context,
                            url);
                    // If the payment app is installed, the link is handed to pay() and the WebView
                    // stops here. Otherwise the user is told, the return URL is dropped and the
                    // WebView steps back.
                    if (url.indexOf("tipjar.example/payment/alipay/pay") > 0) {//conidtion是支付宝的支付地址
                        ShareStatistics.recordEvent(context, "Detail_webview_donate");
                        if (AlipayChecker.isAlipayInstalled(context)) {
                            Logger2.logInfo(logTag, "跳转支付:" + url);
                            pay(url);
                            return true;
                        }
                        Logger2.logInfo(logTag, "未安装支付宝:" + url);
                        Toast.makeText(context, R.string.activity_newspager_not_installed_alipay, Toast.LENGTH_SHORT).show();
                        appActionSuccessUrl = null;
                        handlerGoback(false);
                        webView.requestFocus(View.FOCUS_DOWN);
                        payInProgress = false;
                    } else if (url.indexOf("tipjar.example/payment/wxpay/apppay") > 0) {
                        ShareStatistics.recordEvent(context, "Detail_webview_donate");
                        // The API object is created and registered on every pay link and kept in
                        // wxApi, which webchatPay then uses. The API level reported by the app is
                        // compared with a fixed minimum before paying.
                        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        // 判断微信支付接口是否可用
                        int wxSdkVersion = wxApi.getWXAppSupportAPI();
                        boolean isPaySupported = wxSdkVersion >= 570425345;
                        if (isPaySupported) {
                            Logger2.logInfo(logTag, "跳转微信支付:" + url.length() + ":" + url);
                            webchatPay(url);
                            return true;
                        }
                        Toast.makeText(context, R.string.activity_newspager_not_installed_wechat, Toast.LENGTH_SHORT).show();
                        handlerGoback(false);
                    }
                    // For links that are not payment links (lacking the payment keyword after the
                    // first character, or lacking "pay"), screens other than NewsActivityNew open
                    // the link in a new news screen. The three service pages are the exception and
                    // load in place. Inside NewsActivityNew, the link becomes currentUrl and loads
                    // in this WebView.
                    if (!isLinkOpenerOtherScheme) {
                        if (url.toLowerCase().indexOf("tipjar") <= 0 || url.indexOf("pay") <= 0) {
                            if (!(context instanceof NewsActivityNew)) {
                                if (url.equals("https://ipaper.newsportal.example/ipaper") || url.equals("http://ipaper.newsportal.example/ipaper")
                                        || url.equals("http://h5.newsportal.example/h5/v18/service/")) {
                                    return false;
                                }
                                openOutLinkNews(url);
                                return true;
                            } else {
                                currentUrl = url;
                            }
                        }

                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String s) {
                super.onLoadResource(view, s);
                Logger2.logInfo(logTag, "onLoadResource:" + s);
            }

            // Runs on every page start, including history navigation. The video player shows only
            // for items flagged video, and non-video items get the author name as the title.
            @Override
            public void onPageStarted(WebView view, String urla, Bitmap favicon) {

                Logger2.logInfo(logTag, "onPageStarted urla= " + urla);
                if (context instanceof NewsActivityNew) {
                    if (flag != null && flag.equals("video")) {
                        ((NewsActivityNew) context).mNd_video.setVisibility(View.VISIBLE);
                    } else {
                        ((NewsActivityNew) context).mNd_video.setVisibility(View.GONE);
                    }
                    if (author != null && StringUtils.isEmpty(videoUrl)) {
                        ((NewsActivityNew) context).setTitle(author, "");
                    }
                }
                // Payout pages hide the read button, video and bottom bar, so nothing of the
                // article shows during payment.
                if (urla.indexOf("wallet.tipjar.example/mpay/payout") > 0 || urla.indexOf("paysvc.tipjar.example/mpay/payout") > 0) {
                    Logger2.logInfo(logTag, "进去支付页需要隐藏的");
                    readButton.setVisibility(View.GONE);
                    if (context instanceof NewsActivityNew) {
                        ((NewsActivityNew) context).mNd_video.setVisibility(View.GONE);
                        ((NewsActivityNew) context).bottomLayout.setVisibility(View.GONE);
                        ((NewsActivityNew) context).bottomLine.setVisibility(View.GONE);
                    }
                }

                // Payment URLs do not replace currentUrl, so the article stays the page that
                // sharing, copying and the bridge check use.
                if (urla.toLowerCase().indexOf("tipjar") > 0 && urla.indexOf("pay") > 0) {
                } else {
                    Logger2.logInfo(logTag, "onPageStarted url= " + outUrl);
                    currentUrl = urla;
                }

                // Metadata is restored only for a URL other than outUrl whose cached bean belongs
                // to a different page; revisiting the current item leaves the fields alone.
                if (outUrl == null || !outUrl.equals(urla)) {
                    NewsContentBean bean = contentCache.get(urla);
                    if (bean != null) {
                        if (outUrl == null || !outUrl.equals(bean.data.url)) {
                            applyNewsBean(bean);
                            if (context instanceof NewsActivityNew) {
                                if (author != null && StringUtils.isEmpty(videoUrl)) {
                                    ((NewsActivityNew) context).setTitle(author, "");
                                }
                            }
                        }
                    }
                }
                // Portal pages just redraw the bar; anything else is treated as an external link
                // with replies off.
                if (urla.contains("m.mp.newsportal.example") || urla.contains("ipaper.newsportal.example") || urla.contains(".newsportal.example")) {
                    Message message = messageHandler.obtainMessage();
                    message.what = MSG_UPDATE_LAYOUT;
                    messageHandler.sendMessage(message);
                } else {
                    Message message = messageHandler.obtainMessage();
                    message.what = MSG_OUTLINK_UPDATE_LAYOUT;
                    message.obj = urla;
                    messageHandler.sendMessage(message);
                }

                super.onPageStarted(view, urla, favicon);
            }

            // Payment pages only clear refreshRequested. All other pages get focus and post
            // MSG_PAGE_FINISHED, which injects the script, reapplies the font size and restores
            // the scroll position.
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger2.logInfo(logTag, "onPageFinished = " + url);
                if (url.indexOf("tipjar.example/payment/alipay/pay") > 0 || url.indexOf("tipjar.example/mpay/payout") > 0) {
                    Logger2.logInfo(logTag, "onPageFinished 跳转支付:" + url);
                    refreshRequested = false;
                } else {
                    view.requestFocus(View.FOCUS_DOWN);

                    super.onPageFinished(view, url);
                    Message message = messageHandler.obtainMessage();
                    message.what = MSG_PAGE_FINISHED;
                    message.obj = url;
                    messageHandler.sendMessage(message);
                }
            }
        });

        // Exposed to page script as window.ndaapp. Most methods return at once unless
        // isTrustedPage() passes, and those that touch views or the network post a message to
        // messageHandler so the work runs on the main thread. toString returns the bridge name.
        webView.addJavascriptInterface(new Object() {
            @Override
            @JavascriptInterface
            public String toString() {
                return "ndaapp";
            }

            // The argument travels through MSG_READ to updateReadButton, which stores it as
            // readText for the read button.
            @JavascriptInterface
            public void read(String url) {
                Logger2.logInfo(logTag, "dubao:" + url);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_READ;
                message.obj = url;
                messageHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void unfolloww(String uid) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_unfolloww");
                Logger2.logInfo(logTag, "unfollow=" + uid);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_UNFOLLOW;
                message.obj = uid;
                messageHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void loginn(String url) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_loginn");
                Logger2.logInfo(logTag, "login=" + url);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_LOGIN;
                message.obj = url;
                messageHandler.sendMessage(message);
            }

            // Called directly rather than through the handler; nothing happens unless both title
            // and url are non-empty.
            @JavascriptInterface
            public void share(String title, String info, String icon, String url) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_share");
                Logger2.logInfo(logTag, "share=" + authorUid);

                if (!StringUtils.isEmpty(title)) {
                    if (!StringUtils.isEmpty(url)) {
                        shareIsVideo(title, info, url, icon, docId);
                    }
                }
            }

            @JavascriptInterface
            public void followw(String uid) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_follow");
                Logger2.logInfo(logTag, "follow=" + uid);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_FOLLOW;
                message.obj = uid;
                messageHandler.sendMessage(message);
            }

            // replaylistt and replaylist behave identically: the docid is kept in mainPagetitle,
            // and the comment list opens for the fragment's own docId.
            @JavascriptInterface
            public void replaylistt(String docid) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_replaylistt");
                mainPagetitle = docid;
                Logger2.logInfo(logTag, "replaylistt=" + docid);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_REPLAY_LIST;
                message.obj = docid;
                messageHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void replaylist(String docid) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_replaylist");
                mainPagetitle = docid;
                Logger2.logInfo(logTag, "replaylistt=" + docid);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_REPLAY_LIST;
                message.obj = docid;
                messageHandler.sendMessage(message);
            }

            // Opens another item in a new NewsActivityNew with type "0".
            @JavascriptInterface
            public void opennews(String docid) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_relative");
                Logger2.logInfo(logTag, "relative=" + docid);
                Message message = messageHandler.obtainMessage();
                message.what = MSG_OPEN_NEWS;
                message.obj = docid;
                messageHandler.sendMessage(message);
            }

            // Only logs the offset the page reports.
            @JavascriptInterface
            public void scrollTop4app(int y) {
                Logger2.logInfo(logTag, "scrollTop4app=" + y);
            }

            // Only records docId in mainPagetitle and logs; opening images goes through
            // imgindexx2.
            @JavascriptInterface
            public void imgindexx(int idx) {
                mainPagetitle = docId;
                Logger2.logInfo(logTag, "imgindexx=" + idx);
            }

            // Opens the photo viewer on the given list when the list has at least one entry and
            // the index is not negative.
            @JavascriptInterface
            public void imgindexx2(String[] list, int indexx) {
                if (!isTrustedPage()) return;
                mainPagetitle = docId;
                Logger2.logInfo(logTag, "Lenth=" + (list == null ? 0 : list.length) + " list="
                        + (list != null && list.length > 0 ? list[0] : null) + " indexx=" + indexx);
                if (list != null && list.length > 0 && indexx >= 0) {
                    openPhotoViewer(list, indexx);
                }
            }

            // Opens the author zone for the current item's author uid, which applyNewsBean sets;
            // nothing happens before the metadata arrives.
            @JavascriptInterface
            public void user_spacee() {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_user_spacee");
                Logger2.logInfo(logTag, "user_spacee:" + authorUid);
                if (authorUid != null) {
                    openAuthorZone(authorUid);
                }
            }

            // Same as the overload above, but for the uid the page passes.
            @JavascriptInterface
            public void user_spacee(String uuid) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_user_spacee");
                Logger2.logInfo(logTag, "user_spacee:" + uuid);
                if (uuid != null) {
                    openAuthorZone(uuid);
                }
            }

            // Opens a theme list; both id and name must be non-null.
            @JavascriptInterface
            public void theme(String id, String name) {
                if (!isTrustedPage()) return;
                ShareStatistics.recordEvent(appContext, "Detail_webview_theme");
                Logger2.logInfo(logTag, "theme:" + id);
                if (id != null && name != null) {
                    openThemeContent(id, name);
                }
            }

            // Opens the current author's zone, like the no-argument user_spacee.
            @JavascriptInterface
            public void uploadNdFile() {
                if (!isTrustedPage()) return;
                Logger2.logInfo(logTag, "uploadNdFile:" + authorUid);
                if (authorUid != null) {
                    openAuthorZone(authorUid);
                }

            }
        }, "ndaapp");
        // Removal runs after the bridge is added and before any URL is loaded.
        if (Build.VERSION.SDK_INT >= 11) {
            removeBuiltInJsInterfaces();
        }
        boolean loaded = false;
        if (downloadUrl != null) {
            loadNewsContent(docId, downloadUrl);
            loaded = true;
        } else if ((outUrl == null || fromPush || (contentType != null && contentType.equals("3")))
                && (docId != null && docId.length() > 1)) {
            loadNewsContent(docId, null);
            loaded = true;
        }

        if (!loaded && outUrl != null) {
            // The minimal bean keeps the title, type and report flag, so the bottom bar, report
            // menu and cache work before any metadata is known.
            NewsContentBean bean = new NewsContentBean();
            bean.data = new NewsContentBean.DataEntity();
            bean.data.url = outUrl;
            bean.data.title = title;
            bean.type = contentType;
            bean.data.report = reportState;
            contentCache.put(outUrl, bean);
            if (context instanceof NewsActivityNew) {
                initBottomLayout((NewsActivityNew) context);
            }
            initCookies();
            webView.stopLoading();
            refreshRequested = false;
            webView.loadUrl(outUrl);
            if (context instanceof NewsActivityNew) {
                initVideo((NewsActivityNew) context);
            }
            Logger2.logInfo(logTag, "getNewsDesc !isStartNewsDesc:" + outUrl);
        }
        Logger2.logInfo(logTag, "video1=" + videoUrl);
    }

    /**
     * Passes the current author name along with whichever uid the caller gives.
     */
    private void openAuthorZone(String authorUid) {
        Intent authorZoneIntent = new Intent(context, AuthorZoneActivity.class);
        authorZoneIntent.putExtra("author", author);
        authorZoneIntent.putExtra("HallOfFameId", authorUid);
        startActivity(authorZoneIntent);
    }

    protected void openThemeContent(String id, String name) {
        if (id != null) {
            Intent intent = new Intent(context, ThemeContentActivity.class);
            intent.putExtra("ThemeId", id);
            intent.putExtra("name", name);
            startActivity(intent);
        }
    }

    /**
     * newsPagerType tells LoginActivity which action asked for the login; the toast is shown after
     * the screen starts.
     */
    private void openLogin(int newsPagerType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("newspager_type", newsPagerType);
        startActivity(intent);
        showToast(R.string.str_not_login);
    }

    /**
     * Precondition: wxApi was created in shouldOverrideUrlLoading. The link's parameters supply
     * the signature, a JSON string with prepayid, noncestr and timestamp, and the return page. A
     * return value that is missing or shorter than 10 characters falls back to currentUrl.
     * payState becomes 0 only after sendReq, so a JSON failure leaves it at -100 and only shows a
     * toast.
     */
    public void webchatPay(String url) {
        Map<String, String> maps = ParamParser.parse(url);
        String sign = maps.get("sign");
        String paramestr = maps.get("paramestr");
        appActionSuccessUrl = maps.get("appActionsuccess");
        if (appActionSuccessUrl == null || appActionSuccessUrl.length() < 10) {
            appActionSuccessUrl = currentUrl;
        }
        Toast.makeText(context, R.string.activity_newspager_get_order, Toast.LENGTH_SHORT).show();
        try {
            Logger2.logInfo(logTag, "webchatPay appActionsuccess:"+appActionSuccessUrl+": currentUrl:"+currentUrl);
            JSONObject json = new JSONObject(paramestr);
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
            Logger2.logInfo(logTag, "webchatPay 异常：" + e.getMessage());
            Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildAlipayOrderInfo(String subject, String body, String out_trade_no, String orderno, String price) {
        // Joins key="value" pairs with &, in the fixed order below, without escaping the values.
        // With subject "A" and price "1.00", the string ends in &subject="A"&total_fee="1.00".
        String orderInfo = "_input_charset=\"utf-8\"";

        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&notify_url=" + "\"" + "http://wallet.tipjar.example/payment/alipay/appnotify" + "\"";
        orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
        orderInfo += "&partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
        orderInfo += "&payment_type=" + "\"" + 1 + "\"";
        orderInfo += "&seller_id=" + "\"" + "seller@tipjar.example" + "\"";
        orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";
        String mPaySubjet = subject;
        orderInfo += "&subject=" + "\"" + mPaySubjet + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        return orderInfo;
    }


    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content, String priKey) {
        // Delegates signing to RsaSigner.
        return RsaSigner.sign(content, priKey);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended after the signature as the last pair of payInfo.
        return "sign_type=\"RSA\"";
    }


    /**
     * 启动支付宝
     *
     * @param url
     */
    public void startPay(String url) {
        // 获取订单信息
        String price = null;
        // Runs on the worker thread that pay() starts. The order is rebuilt from the link's
        // parameters, and the signature supplied by the server is URL-encoded before it is
        // appended. A missing sign makes encode throw; the exception is printed and the text
        // "null" ends up in payInfo. PayTask.pay blocks, so it runs on yet another thread, and its
        // result reaches messageHandler as MSG_PAY_RESULT.
        String out_trade_no = null;
        String orderno = null;
        String subject = null;
        String body = null;
        String sign = null;
        Map<String, String> maps = ParamParser.parse(url);
        price = maps.get("total_fee");
        out_trade_no = maps.get("trade_no");
        orderno = maps.get("orderno");
        subject = maps.get("subject");
        body = maps.get("body");
        sign = maps.get("sign");
        appActionSuccessUrl = maps.get("appActionsuccess");

        String orderInfo = buildAlipayOrderInfo(subject, body, out_trade_no, orderno, price);
        Logger2.logInfo(logTag, "orderInfo=" + orderInfo + " total_fee=" + price);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"&" + getSignType();
        Logger2.logInfo(logTag, "payInfo=" + payInfo);

        // 调用支付接口，获取支付结果
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(context);
                String result = payTask.pay(payInfo, true);

                Message message = messageHandler.obtainMessage();
                message.what = MSG_PAY_RESULT;
                message.obj = result;
                messageHandler.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Allows only one payment at a time: the flag is set here and cleared by MSG_PAY_RESULT,
     * MSG_ALIPAY_NOT_INSTALLED or an unknown message.
     */
    public void pay(final String url) {
        if (!payInProgress) {
            payInProgress = true;
            final Runnable payRunnable = new Runnable() {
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
     * The read button shows only for articles (type "1") with non-empty text, and that text
     * becomes what the next first tap speaks.
     */
    private void updateReadButton(String url) {
        if (null == contentType) {
            readButton.setVisibility(View.GONE);
        } else if (contentType.equals("1")) {//文章
            if (url == null || url.equals("")) {
                readButton.setVisibility(View.GONE);
            } else {
                readButton.setVisibility(View.VISIBLE);
                readText = url;
            }
        } else {
            readButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pending file-input callbacks: mUploadMessage serves the single-URI openFileChooser hooks,
     * and uploadMessage serves onShowFileChooser.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Answering null tells the page the choice was cancelled. A WebView waits for an answer before
     * it opens another chooser, so every path that gives up must come through here.
     */
    private void clearUploadCallbacks() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;

        }

        if (uploadMessage != null) // for android 21 above
        {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    /**
     * A cancelled result first answers null to any pending file callback. The
     * FILECHOOSER_RESULTCODE branch turns the picked content URI into a file path through FileUtil
     * and returns a file URI: as an array from API 21 on, as a single URI before. An empty path
     * cancels instead. Request code 10 reads the path from the _data column and falls back to
     * FileUtil when no cursor comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger2.logInfo(logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_CANCELED) {
            Logger2.logInfo(logTag, "onActivityResult RESULT_CANCELED");
            clearUploadCallbacks();
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE");
            if (null == mUploadMessage && uploadMessage == null) return;
            Uri result;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            } else {
                result = null;
            }
            if (null == result) {
                clearUploadCallbacks();
                return;
            }
            Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE" + result.toString());
            String path = FileUtil.getFilePathFromUri(context, result);
            if (TextUtils.isEmpty(path)) {
                clearUploadCallbacks();
                return;
            }
            Uri uri = Uri.fromFile(new File(path));
            Logger2.logInfo(logTag, "onActivityResult after parser uri:" + uri.toString());

            if (Build.VERSION.SDK_INT >= 21) {
                uploadMessage.onReceiveValue(new Uri[]{uri});
            } else {
                mUploadMessage.onReceiveValue(uri);
            }
            mUploadMessage = null;
            uploadMessage = null;
        } else if (requestCode == 10) {
            Logger2.logInfo(logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE");
            try {
                if (null == mUploadMessage && uploadMessage == null) return;

                Cursor cursor = null;
                String sourcePath = null;
                Uri uri = intent.getData();

                try {
                    Logger2.logInfo(logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE" + uri.getPath());
                    cursor = context.getContentResolver().query(uri,
                            null, null, null, null);

                    if (cursor == null && uri != null) {
                        String ss = FileUtil.getFilePathFromUri(context, uri);
                        Logger2.logInfo(logTag, "cursor==null&&uri!=null ss:" + ss);
                        sourcePath = ss;
                    } else {
                        if (cursor.moveToNext()) {
                            sourcePath = cursor.getString(cursor.getColumnIndex("_data"));
                        }
                    }
                } catch (Exception e) {
                    Logger2.logInfo(logTag, "error uri:" + uri);
                    e.printStackTrace();
                } finally {
                    try {
                        if (Integer.parseInt(Build.VERSION.SDK) < 14 && cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }

                if (TextUtils.isEmpty(sourcePath) || !(new File(sourcePath)).exists()) {
                    Logger2.logInfo(logTag, "sourcePath empty or not exists.");
                    return;
                }
                Uri uri1 = Uri.fromFile(new File(sourcePath));
                if (Build.VERSION.SDK_INT >= 21) {
                    uploadMessage.onReceiveValue(new Uri[]{uri1});
                } else {
                    mUploadMessage.onReceiveValue(uri1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            clearUploadCallbacks();
        }
        // REQUEST_SELECT_IMAGE copies the selection into the static SelectedImages and sizes the
        // dialog's grid at 31 dp per image by 28 dp high; three images give 93 dp and three
        // columns. A cancel restores SelectedImages from the last confirmed list, or empties it
        // when there is none.
        switch (requestCode) {

            case REQUEST_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    selectedImagePaths = intent.getStringArrayListExtra("selector_results");
                    if (selectedImagePaths != null) {
                        SelectedImages.paths.clear();
                        SelectedImages.paths.addAll(selectedImagePaths);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, SelectedImages.paths.size() * 28 + SelectedImages.paths.size() * 3), DensityUtil.dip2px(context, 28));
                        if (zhiboDialog.imageGrid != null) {
                            zhiboDialog.imageGrid.setNumColumns(SelectedImages.paths.size());
                            zhiboDialog.imageGrid.setLayoutParams(params);
                        }
                        Logger2.logInfo(logTag, "onActivityResult:" + selectedImagePaths.size());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (selectedImagePaths == null) {
                        SelectedImages.paths.clear();
                    } else {
                        StringBuilder sb1 = new StringBuilder();
                        sb1.append(String.format("Totally %d images selected:", selectedImagePaths.size()))
                                .append("\n");
                        SelectedImages.paths.clear();
                        for (String imagePaths : selectedImagePaths) {
                            sb1.append(imagePaths).append("\n");
                            SelectedImages.paths.add(imagePaths);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts to the live-chat endpoint for the item's flagId. An empty or null imageUrl sends a
     * text message; otherwise imageUrl, the comma-joined upload URLs, is sent with the text as its
     * description. On success the dialog is dismissed and the server message is shown, and errcode
     * 0 also clears the input and hides the image strip. onFinish always resets the reply state
     * and closes the progress dialog.
     */
    private void sendLiveChatMessage(final DialogFragment fragment, String imageUrl, String content, final EditText editText) {
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        params.put("zid", flagId);
        Logger2.logInfo(logTag, "imageUrl:" + imageUrl + "    text:" + content);

        if (imageUrl == null || imageUrl.equals("")) {
            if (content != null) {
                params.put("msgtype", "text");
                params.put("text", content);
            }
        } else {
            params.put("msgtype", "image");
            params.put("imgurl", imageUrl);
            params.put("imgdesc", content);
        }
        Logger2.logInfo(logTag, "url:https://api.newsapp.newsportal.example/msg.php?m=LiveChat&a=send&" + params.toString());
        NanduClient.post("https://api.newsapp.newsportal.example/msg.php?m=LiveChat&a=send", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!context.isFinishing()) {
                    try {
                        fragment.dismissAllowingStateLoss();

                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo(logTag, "content:" + content);
                        MessageBean bean = MessageBean.getBean(content);
                        if (bean != null) {
                            if (bean.errcode == 0) {
                                editText.setText("");
                                if (selectedImagesLayout != null) {
                                    selectedImagesLayout.setVisibility(View.GONE);
                                }
                            }
                            showAlertMessage(bean.errmsg, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null);

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!context.isFinishing()) {
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!context.isFinishing()) {
                    resetReplyState();
                    ((BaseActivity) context).closeProgressDialog();
                }
            }
        });
    }

    /**
     * OK-only dialog in the AlertDialogCustom style.
     */
    private void showAlertMessage(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancleListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(message)
                .setPositiveButton(R.string.string_nd_ok, okListener)
                .create().show();
    }

    /**
     * Collects every URI of a multiple selection from ClipData, then replaces them with the single
     * data string when one is present.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo(logTag, "onActivityResultAboveL.");
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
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
                if (dataString != null) {

                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessage.onReceiveValue(results);
        uploadMessage = null;
    }

    /**
     * Uses two separate try blocks, so a failure while saving or releasing still lets the receiver
     * be unregistered. The first block saves the scroll position (except on payment payout pages),
     * removes session cookies and destroys the WebView last. Removing all handler messages
     * afterwards keeps queued bridge messages from touching the destroyed WebView.
     */
    @Override
    public void onDestroy() {
        Logger2.logInfo(logTag, "onDestroy");
        try {
            if (null != currentUrl && currentUrl.indexOf("wallet.tipjar.example/mpay/payout") < 0) {
                saveScrollPosition(currentUrl, webView.getWebScrollY());
            }

            if (context instanceof NewsActivityNew) {
                if (((NewsActivityNew) context).mNd_video != null) {
                    ((NewsActivityNew) context).mNd_video.release();
                    ((NewsActivityNew) context).mNd_video.destroyDrawingCache();
                }
            }
            releaseZhiboResources();
            CookieSyncManager.createInstance(getNanduApplication()).startSync();
            CookieManager manager = CookieManager.getInstance();
            // Session cookies, including the login cookies that initCookies sets without an
            // expiry, are removed when the item closes.
            manager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            if (contentCache != null) {
                contentCache.clear();
            }
            if (ttsPlayer != null) {
                ttsPlayer.stop();
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager = null;
            }
            closeWebview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (commentsReceiver != null) {
                context.unregisterReceiver(commentsReceiver);
            }
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }
            if (firstBitmap != null && !firstBitmap.isRecycled()) {
                firstBitmap.recycle();
                firstBitmap = null;
            }
            if (secondBitmap != null && !secondBitmap.isRecycled()) {
                secondBitmap.recycle();
                secondBitmap = null;
            }
            if (thirdBitmap != null && !thirdBitmap.isRecycled()) {
                thirdBitmap.recycle();
                thirdBitmap = null;
            }
            MainActivity.isFirstLaunch = false;
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Bitmap firstBitmap;
    Bitmap secondBitmap;
    Bitmap thirdBitmap;

    /**
     * SelectedImages and ImageCleaner are static, so without this the selection would carry over
     * to the next item. Nothing runs if the live-chat dialog was never opened.
     */
    private void releaseZhiboResources() {
        if (zhiboDialog != null) {
            SelectedImages.paths.clear();
            ImageCleaner.clean();
            SelectedImages.reset();
            if (compressQueue != null) {
                compressQueue.clear();
            }
            if (compressedPaths != null) {
                compressedPaths.clear();
            }
            if (zhiboDialog != null && zhiboDialog.adapter != null) {
                if (zhiboDialog.adapter.handler != null) {
                    zhiboDialog.adapter.handler.removeCallbacksAndMessages(null);
                }
            }

        }
    }

    /**
     * Stopping before destroying ends any load still in progress.
     */
    public void closeWebview() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableZoomControls() {
        try {
            webView.getSettings().setDisplayZoomControls(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Steps back in WebView history when possible. At the first page, the host is finished only
     * when finishWindow is true, and every call in this class passes false.
     */
    public void handlerGoback(boolean finishWindow) {
        if (webView.canGoBack()) {
            Logger2.logInfo(logTag, "handlerGoback canGoBack");
            webView.stopLoading();
            webView.goBack();
        } else {
            Logger2.logInfo(logTag, "handlerGoback isFinish:" + finishWindow);
            if (finishWindow) {
                finish();
            }
        }
    }

    /**
     * Only logs whether the history is deeper than two entries.
     */
    private void logBackForwardList() {
        WebBackForwardList list = webView.copyBackForwardList();
        Logger2.logInfo(logTag, "list.getCurrentIndex() = " + list.getCurrentIndex());
        if (list != null && list.getCurrentIndex() > 2) {
            Logger2.logInfo(logTag, "barClose.setVisibility(View.VISIBLE)");
        } else {
            Logger2.logInfo(logTag, "barClose.setVisibility(View.GONE)");
        }
    }

    /**
     * The popup and its listeners are built once, and the listeners read fields at click time, so
     * they follow later metadata. Copy link and sharing add "&isndappinstalled=0" for video items.
     * Refresh sets refreshRequested, so the reload skips script injection in NewsActivityNew.
     */
    public void initPopupWindow(View view) {
        View inflate;
        if (morePopup == null) {
            inflate = LayoutInflater.from(context).inflate(
                    R.layout.popup_open_with_web, null);
            TextView tv_openwith = (TextView) inflate
                    .findViewById(R.id.tv_popup_open_with_web);
            tv_openwith.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openInExternalApp();
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });

            TextView tvCopyLink = (TextView) inflate.findViewById(R.id.tv_popup_copylink);
            tvCopyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoUrl != null) {
                        openCpLink(currentUrl + "&isndappinstalled=0");
                    } else {
                        openCpLink(currentUrl);
                    }
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });

            inflate.findViewById(R.id.tv_popup_font).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFontPopup(v);
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            // 刷新
            inflate.findViewById(R.id.tv_popup_refresh).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshRequested = true;
                    refresh();
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            inflate.findViewById(R.id.v_popup_share);
            // 分享
            inflate.findViewById(R.id.tv_popup_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (contentType == null || !contentType.equals("1")) {
                        ShareStatistics.recordEvent(appContext, "Detail_actionbar_share");
                    }
                    String picUrl = null;
                    if (imageUrls != null && imageUrls.length >= 1) {
                        picUrl = imageUrls[0];
                    }
                    String info = summary;
                    if (shareIcon != null) {
                        shareIsVideo(shareTitle, info, currentUrl, shareIcon, docId);
                    } else {
                        shareIsVideo(shareTitle, info, currentUrl, picUrl, docId);
                    }
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                }
            });
            reportContainer = inflate.findViewById(R.id.v_popup_report);
            reportTextView = (TextView) inflate.findViewById(R.id.tv_popup_open_with_report);
            reportTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reporting needs outUrl, which ReportActivity receives as "url".
                    if (outUrl != null) {
                        Intent intent = new Intent(context, ReportActivity.class);
                        intent.putExtra("url", outUrl);
                        startActivity(intent);
                    }
                }
            });
            morePopup = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setOutsideTouchable(true);
        }

        // Re-evaluated on every show, because reportState changes when another page's metadata is
        // applied.
        if (reportState == 1 && reportContainer != null && reportTextView != null) {
            reportContainer.setVisibility(View.VISIBLE);
            reportTextView.setVisibility(View.VISIBLE);
        } else {
            if (reportContainer != null && reportTextView != null) {
                reportContainer.setVisibility(View.GONE);
                reportTextView.setVisibility(View.GONE);
            }
        }
        morePopup.showAsDropDown(view, 0, 0);

    }

    /**
     * Flings upward with a velocity of three times the content height, enough to reach the top; a
     * content height of 2000 gives -6000.
     */
    protected void scrollWebToTop(View v, String addr) {
        webView.flingScroll(0, webView.getContentHeight() * (-3));
    }

    /**
     * Reloads when the WebView has a URL. Otherwise it repeats the fetch choice made in initViews,
     * which happens when the first metadata fetch failed before anything loaded.
     */
    public void refresh() {
        if (!context.isFinishing()) {
            if (webView != null && webView.getUrl() != null) {
                Logger2.logInfo(logTag, "refresh reload A: url=" + webView.getUrl());
                webView.stopLoading();
                webView.reload();
            } else {
                Logger2.logInfo(logTag, "refresh reload B: url=" + webView.getUrl());
                if (downloadUrl != null) {
                    loadNewsContent(docId, downloadUrl);
                } else if ((outUrl == null || fromPush || (contentType != null && contentType.equals("3")))
                        && (docId != null && docId.length() > 1)) {
                    loadNewsContent(docId, null);
                }
            }
        }
    }

    private void openNewsDetail(String docId) {
        Intent sourceIntent = new Intent(context, NewsActivityNew.class);
        sourceIntent.putExtra(DOC_ID_KEY, docId);
        sourceIntent.putExtra(TYPE_KEY, "0");
        startActivity(sourceIntent);
    }

    private void openOutLinkNews(String outLinkUrl) {
        Intent sourceIntent = new Intent(getActivity(), NewsActivityNew.class);
        sourceIntent.putExtra(OUT_URL_KEY, outLinkUrl);
        sourceIntent.putExtra("src", 1);
        sourceIntent.putExtra(REPLY_NEED_KEY, 0);
        sourceIntent.putExtra(REPLY_STAT_KEY, 0);
        sourceIntent.putExtra(AppConstants.copyrightExtraKey, true);
        sourceIntent.putExtra(TYPE_KEY, "1");

        startActivity(sourceIntent);
    }

    /**
     * finishOrReturnToMain runs first, so MainActivity can be started while this activity is still
     * in the task.
     */
    public void finish() {
        Logger2.logInfo(logTag, "finish");
        finishOrReturnToMain();
        context.finish();
    }

    /**
     * Looks at the base activity of the running task. If it is not MainActivity, for example when
     * a push opened this screen directly, MainActivity is started so that closing this screen does
     * not leave the app. Any failure is printed, and the host still finishes.
     */
    private void finishOrReturnToMain() {
        Logger2.logInfo(logTag, "finishOrStartMainActivity");
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() >= 1) {
                ComponentName componentName = taskInfo.get(0).baseActivity;
                String name = componentName.getClassName();
                Logger2.logInfo(logTag, "name = " + name + ":" + MainActivity.class.getName());
                if (!MainActivity.class.getName().equals(name)) {
                    Logger2.logInfo(logTag, "New name = " + MainActivity.class.getName());
                    startActivity(new Intent(context, MainActivity.class));
                    getActivity().overridePendingTransition(R.anim.anim_slide_out, R.anim.in_base);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Logger2.logInfo(logTag, "finishOrStartMainActivity END");
    }

    private void openInExternalApp() {
        Logger2.logInfo(logTag, "start url = " + currentUrl);
        if (context.isFinishing()) {
            return;
        }
        if (webView != null && !StringUtils.isEmpty(currentUrl)) {
            Intent i = new Intent();

            if (!currentUrl.startsWith("http://") && !currentUrl.startsWith("https://")) {
                currentUrl = "http://" + currentUrl;
            }
            i.setAction("android.intent.action.VIEW");
            try {
                if (videoUrl != null) {
                    Uri uri = Uri.parse(currentUrl + "&isndappinstalled=0");
                    i.setData(uri);
                } else {
                    Uri uri = Uri.parse(currentUrl);
                    i.setData(uri);
                }
                startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Login state is read once per click. Reply opens the live-chat dialog for livenews2 items
     * and, when replies are allowed, the reply dialog for all other items. Favoriting needs a
     * NewsActivityNew host and a login. Sharing needs a network connection and prefers shareIcon
     * over the first image.
     */
    @Override
    public void onClick(View view) {
        boolean isLogined = getNanduApplication().isLoggedIn();
        switch (view.getId()) {
            case R.id.ll_activity_news_pager_reply:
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
                } else {
                    if (replyNeed != 0) {
                        showReplyDialog();
                    } else {
                        showToast(R.string.activity_newspager_close_comments);
                    }
                }
                break;
            case R.id.fl_activity_news_pager_comment:
                ShareStatistics.recordEvent(appContext, "Detail_comment_look");
                openComments(replyNeed);
                break;
            case R.id.iv_activity_news_pager_like:
                if (context instanceof NewsActivityNew) {
                    ShareStatistics.recordEvent(appContext, "Detail_collection");
                    if (!isLogined) {
                        openLogin(9103);
                    } else {
                        NewsActivityNew t = (NewsActivityNew) context;
                        like(t);
                    }
                }
                break;

            case R.id.fl_activity_news_pager_share:
                if (!NetworkInfo2.isConnected(getNanduApplication())) {
                    Toast.makeText(getNanduApplication(), R.string.nd_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    ShareStatistics.recordEvent(appContext, "Detail_follow_share");
                    if (shareIcon != null) {
                        shareIsVideo(shareTitle, summary, currentUrl, shareIcon, docId);
                    } else {
                        String picUrl = null;
                        if (imageUrls != null && imageUrls.length >= 1) {
                            picUrl = imageUrls[0];
                        }
                        shareIsVideo(shareTitle, summary, currentUrl, picUrl, docId);
                    }
                }
                break;
            // The first tap speaks readText; later taps alternate between pause and resume.
            // MSG_READ resets both flags, so new text starts from the beginning.
            case R.id.dubao:
                if (readPaused) {
                    readButton.setImageResource(R.drawable.btn150_read_off);
                    if (readFirstTime) {
                        Logger2.logInfo(logTag, readText);
                        ttsPlayer.speak(readText);
                        readFirstTime = false;
                    } else {
                        ttsPlayer.resume();
                    }
                    readPaused = false;
                } else {
                    readButton.setImageResource(R.drawable.btn150_read_on);
                    ttsPlayer.pause();
                    readPaused = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created once. The listener keeps the dialog fragment and its input in public fields so that
     * CommentsReceiver can send the message once all images are uploaded. The isAdded, isVisible
     * and isRemoving checks keep a second show from adding the dialog twice.
     */
    private void showZhiboDialog() {
        if (zhiboDialog == null) {
            zhiboDialog = new ZhiboDialog();
            zhiboDialog.setListener(new ZhiboDialog.ZhiboDialogListener() {

                @Override
                public void onCancle(View v, DialogFragment fragment, LinearLayout linearLayout) {
                    linearLayout.setVisibility(View.GONE);
                    resetReplyState();
                }

                @Override
                public void onChoosePic(View v, DialogFragment fragment, LinearLayout linearLayout) {
                    selectedImagesLayout = linearLayout;
                    Intent intent = new Intent(context, ImagesSelectorActivity.class);
                    intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
                    intent.putExtra("selector_min_image_size", 100000);
                    intent.putExtra("selector_show_camera", true);
                    intent.putStringArrayListExtra("selector_initial_selected_list", selectedImagePaths);
                    startActivityForResult(intent, REQUEST_SELECT_IMAGE);
                }

                @Override
                public void onPublished(View v, DialogFragment fragment, EditText edtText) {
                    dialogFragmentttt = fragment;
                    mEd_talkkk = edtText;
                    if (!getNanduApplication().isLoggedIn()) {
                        openLogin(9111);
                    } else {
                        initSendImage(fragment, edtText);
                    }
                }
            });
        }
        if (!zhiboDialog.isAdded() && !zhiboDialog.isVisible() && !zhiboDialog.isRemoving()) {
            zhiboDialog.show(getChildFragmentManager(), "NewsFragment");
        }
    }

    /**
     * Each selected image is compressed, each finished compression is uploaded, and each upload
     * broadcasts its URL. CommentsReceiver sends the message when the number of URLs matches the
     * queue. With no images, the text is sent straight away.
     */
    public void initSendImage(final DialogFragment fragment, final EditText editText) {
        resetSendState();
        if (sending) {
            return;
        }
        hideKeyboard(editText);
        ((BaseActivity) context).showProgressDialog(R.string.str_send_ing);
        sending = true;
        // Compression is asynchronous; the listener set here receives each result in turn.
        if (SelectedImages.paths.size() != 0) {
            ImgCompressor subscriber = ImgCompressor.getInstance(context)
                    .setCompressListener(new ImgCompressor.CompressListener() {
                        @Override
                        public void onCompressStart() {
                            Logger2.logInfo(logTag, "onActionbarRightClick:onCompressStart");
                        }

                        @Override
                        public void onCompressEnd(ImgCompressor.CompressResult imageOutPath) {
                            // Once one image has failed, later results only clear the sending flag
                            // and are dropped.
                            if (!compressOk) {
                                sending = false;
                                return;
                            }
                            // status 1 means the compression failed
                            if (imageOutPath == null || imageOutPath.getStatus() == 1) {
                                ((BaseActivity) context).closeProgressDialog();
                                compressOk = false;
                                sending = false;
                                Logger2.logInfo(logTag, "onActionbarRightClick:onCompressEnd error:" + imageOutPath + " imageOutPath.getStatus()="
                                        + (imageOutPath == null ? null : imageOutPath.getStatus()));
                                showToast("压缩图片异常");
                                return;
                            }
                            Logger2.logInfo(logTag, "onActionbarRightClick:onCompressEnd");
                            uploadCompressedImage(imageOutPath);
                        }
                    });

            // A single failed compression stops the loop, closes the progress dialog and ends the
            // send.
            compressQueue.addAll(SelectedImages.paths);
            for (int i = 0; i < compressQueue.size(); i++) {
                if (!compressOk) {
                    ((BaseActivity) context).closeProgressDialog();
                    Logger2.logInfo(logTag, "onActionbarRightClick:Compress ERROR");
                    return;
                }
                subscriber.compress(compressQueue.get(i));
            }
        } else {
            sendTextComments(fragment, editText);
        }
    }

    /**
     * Joins with commas rather than producing JSON: ["a", "b"] gives "a,b", and an empty list
     * gives an empty string.
     */
    public String toJson(List<String> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).toString());
            if (i < list.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Sends when there are uploaded URLs or non-empty text. compressedPaths is final and never
     * null, so toJson always runs; with no uploads it returns an empty string, which
     * sendLiveChatMessage treats as a text message.
     */
    private void sendTextComments(DialogFragment fragment, EditText editText) {
        String content = editText.getText().toString();
        if ((compressedPaths != null && compressedPaths.size() != 0) || !StringUtils.isEmpty(content)) {
            if (compressedPaths == null) {
                sendLiveChatMessage(fragment, null, content, editText);
            } else {
                sendLiveChatMessage(fragment, toJson(compressedPaths), content, editText);
            }
        }
    }

    /**
     * Uploads one compressed file as the "name" part, with the token when logged in. errcode 0
     * while the send is still valid broadcasts the source path with the new URL. Any other outcome
     * marks the send as failed and closes the progress dialog.
     */
    private void uploadCompressedImage(final ImgCompressor.CompressResult result) {
        if (!compressOk) {
            Logger2.logInfo(logTag, "onActionbarRightClick:StartSend ERROR");
            return;
        }
        RequestParams paramsss = new RequestParams();
        NanDuApplication app = (NanDuApplication) context.getApplication();
        try {
            File file = new File(result.getOutputPath());
            if (file.exists()) {
                Logger2.logInfo(logTag, file.getAbsolutePath());
            }
            paramsss.put("name", file);//文件上传
            if (app.isLoggedIn()) {
                paramsss.put("token", app.getUserToken());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        NanduClient.post("https://api.newsapp.newsportal.example/msg.php?m=UploadRes&a=pic", paramsss, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!context.isFinishing()) {
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo(logTag, "login content = " + content);
                        SendPicBean bean = SendPicBean.getBean(content);
                        if (bean != null) {
                            if (bean.errcode == 0 && compressOk) {
                                broadcastCommentImage(result.getSourcePath(), bean.data.imgurl);
                            } else {
                                compressOk = false;
                                ((BaseActivity) context).closeProgressDialog();
                                showToast("上传失败");
                            }

                        }
                    } catch (Exception ex) {
                        compressOk = false;
                        ((BaseActivity) context).closeProgressDialog();
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!context.isFinishing()) {
                    ((BaseActivity) context).closeProgressDialog();
                    compressOk = false;
                    sending = false;
                    showToast("上传失败");
                    Logger2.logInfo(logTag, "onActionbarRightClick:Send ERROR");
                }
            }

            @Override
            public void onFinish() {
                if (!context.isFinishing()) {
                    super.onFinish();
                }
            }
        });
    }

    /**
     * Goes through a system broadcast so that CommentsReceiver can match the source path against
     * compressQueue. Nothing is sent once the activity is finishing.
     */
    private void broadcastCommentImage(String sourcePath, String url) {
        if (!context.isFinishing()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROAD_CAST_COMMENTS_IMGE);
            intent.putExtra("url", url);
            intent.putExtra("src", sourcePath);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Resets the upload pipeline before a new send.
     */
    private void resetSendState() {
        compressOk = true;
        sending = false;
        if (compressQueue != null) {
            compressQueue.clear();
        }
        if (compressedPaths != null) {
            compressedPaths.clear();
        }
    }

    /**
     * Clears the fragment's selection, the static selection and the upload state.
     */
    private void resetReplyState() {
        selectedImagePaths.clear();
        SelectedImages.paths.clear();
        resetSendState();
    }

    /**
     * The star's tag decides the action: "N" or no tag adds a favorite, and "Y" removes it.
     * likeInProgress blocks repeat taps until updateLikeState clears it on success or a failure
     * path clears it. The first image, when present, is sent as the title image.
     */
    public void like(final NewsActivityNew newsActivityNew) {
        Logger2.logInfo("NewPagerActivity", docId + "like" + " isLikeing=" + likeInProgress);
        if (docId == null) {
            showToast(R.string.activity_not_load);
        } else if (!likeInProgress) {
            try {
                likeInProgress = true;
                String tag = (String) newsActivityNew.ivLike.getTag();
                String url;
                if (tag == null || tag.equals("N")) {
                    url = "https://api.newsapp.newsportal.example/friends.php?m=Favor&a=post";
                } else {
                    url = "https://api.newsapp.newsportal.example/friends.php?m=Favor&a=cancel";
                }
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
                params.put("deviceid", DeviceIdProvider.getDeviceId(newsActivityNew));
                params.put("title", title);
                params.put("doctype", "0");
                Logger2.logInfo("NewPagerActivity", url + "&" + params.toString());

                NanduClient.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!newsActivityNew.isFinishing()) {
                            try {
                                String content = new String(responseBody, "UTF-8");
                                Logger2.logInfo("NewPagerActivity", "content:" + content);
                                RespBean bean = RespBean.getBean(content);

                                String tag = (String) newsActivityNew.ivLike.getTag();
                                if (tag == null || tag.equals("N")) {//点击收藏
                                    if (bean != null && bean.errcode == 0) {
                                        updateLikeState(newsActivityNew, true);
                                        showToast(R.string.str_fav_success);
                                        EventBus.getDefault().post(new FavorEvent(docId, 2));
                                    } else {
                                        showToast(R.string.str_fav_failure);
                                        likeInProgress = false;
                                    }
                                } else {//取消收藏
                                    if (bean != null && bean.errcode == 0) {
                                        updateLikeState(newsActivityNew, false);
                                        showToast(R.string.str_del_fav_success);
                                        EventBus.getDefault().post(new FavorEvent(docId, 2));
                                    } else {
                                        showToast(R.string.str_del_fav_failure);
                                        likeInProgress = false;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                likeInProgress = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (!newsActivityNew.isFinishing()) {
                            showToast(R.string.network_error);
                            newsActivityNew.closeProgressDialog();
                            likeInProgress = false;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!newsActivityNew.isFinishing()) {
                            newsActivityNew.closeProgressDialog();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                newsActivityNew.closeProgressDialog();
                likeInProgress = false;
            }
        }
    }

    /**
     * Keeps the static recentSearches list in step with the star. On favoriting, docId is added
     * once; on unfavoring, every copy is removed, which the iterator does without a
     * concurrent-modification error.
     */
    private synchronized void updateLikeState(NewsActivityNew newsActivityNew, boolean favored) {
        if (favored) {
            if (AppConstants.recentSearches != null) {
                if (!AppConstants.recentSearches.contains(docId) && !isEmpty(docId)) {
                    AppConstants.recentSearches.add(docId);
                }
            }
            Logger2.logInfo(logTag, "setLikePic isLikeing=" + likeInProgress);
            newsActivityNew.ivLike.setImageResource(R.drawable.icon60_star_on);
            newsActivityNew.ivLike.setTag("Y");
        } else {
            if (AppConstants.recentSearches != null) {
                if (AppConstants.recentSearches.contains(docId) && !isEmpty(docId)) {
                    Iterator<String> itr = AppConstants.recentSearches.iterator();
                    while (itr.hasNext()) {
                        if (itr.next().equals(docId)) {
                            itr.remove();
                        }
                    }
                }
            }

            Logger2.logInfo(logTag, "setLikePic isLikeing=" + likeInProgress);
            newsActivityNew.ivLike.setTag("N");
            newsActivityNew.ivLike.setImageResource(R.drawable.icon60_star);
        }
        likeInProgress = false;
    }

    /**
     * Besides the images, the viewer also gets docId and summary for its caption and a fixed
     * source tag.
     */
    private void openPhotoViewer(String[] list, int idx) {
        Intent intent = new Intent(context, PhotoLargeActivity.class);
        Logger2.logInfo(logTag, "idx=" + idx + " docid=" + docId + " info=" + summary);
        intent.putExtra("list", list);
        intent.putExtra("idx", idx);
        intent.putExtra("docid", docId);
        intent.putExtra("info", summary);
        intent.putExtra("src", "news");
        intent.putExtra("doctype", 1);
        startActivity(intent);
    }

    private class CommentsReceiver extends BroadcastReceiver {

        /**
         * Registered in onCreate for three actions and unregistered in onDestroy. It runs on the
         * main thread, so it may touch views and the upload lists directly. Any exception is
         * ignored.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            try {
                String action = intent.getAction();
                Logger2.logInfo(RECEIVER_LOG_TAG, "onReceive: action: " + action);

                // Counts only comments on this item: "5" becomes "6", and a null, empty or "null"
                // count becomes "1". The bar is then redrawn.
                if ("action_broad_cast_comment_count".equals(action)) {
                    String docid = intent.getStringExtra("docid");
                    if (!isEmpty(docId)
                            && docId.equals(docid)) {
                        commentCount = String.valueOf((isEmpty(commentCount) || "null".equals(commentCount) ? 0 : Integer.parseInt(commentCount)) + 1);
                        if (getActivity() instanceof NewsActivityNew) {
                            initBottomLayout((NewsActivityNew) getActivity());
                        }
                    }
                } else if (NewsFragmentNew.ACTION_BROAD_CAST_COMMENTS_IMGE.equals(action)) {
                    // A URL counts only when its source path is in the current queue, so late
                    // results from an earlier send are ignored. When the number of uploaded URLs
                    // equals the number of queued paths, for example on the third of three, the
                    // message is sent with the stored dialog and input.
                    String url = intent.getStringExtra("url");
                    String src = intent.getStringExtra("src");
                    if (compressQueue.contains(src)) {
                        compressedPaths.add(url);
                    }
                    if (compressedPaths.size() == compressQueue.size()) {
                        if (dialogFragmentttt != null && mEd_talkkk != null) {
                            sendTextComments(dialogFragmentttt, mEd_talkkk);
                        }
                    }
                }
                // Checked after the chains above, for every action. Only the home key marks the
                // app as backgrounded and asks for audio focus.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(REASON_KEY);
                    Logger2.logInfo(RECEIVER_LOG_TAG, "reason: " + reason);

                    if (HOME_KEY_REASON.equals(reason)) {
                        Logger2.logInfo(RECEIVER_LOG_TAG, "homekey");
                        inBackground = true;
                        requestAudioFocus();
                    } else if (RECENT_APPS_REASON.equals(reason)) {
                        //点击了长按“Home”键(或activity切换)
                        Logger2.logInfo(RECEIVER_LOG_TAG, "long press home key or activity switch");
                    } else if (LOCK_REASON.equals(reason)) {
                        Logger2.logInfo(RECEIVER_LOG_TAG, "lock");
                    } else if (ASSIST_REASON.equals(reason)) {
                        Logger2.logInfo(RECEIVER_LOG_TAG, "assist");
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // WebChromeClient for handling file selection events.
    public class FileChooserChromeClient extends WebChromeClient {

        /**
         * This chrome client drives the progress bar, injects the script when the title arrives,
         * answers file inputs and swaps the WebView for a full-screen video view. activity starts
         * the older chooser hooks, and requestCode is the code they use.
         */
        private Activity activity = null;
        private int requestCode = 0;
        private int maxFileCount = 0;
        private View customView = null;
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

        public FileChooserChromeClient(Activity activity, int requestCode, int maxFileCount) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.maxFileCount = maxFileCount;
        }

        /**
         * At 100 the bar hides; any other value shows the bar if it is hidden and sets the
         * progress.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (!((BaseActivity) context).isFinishing() && progressBar != null) {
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

        /**
         * Injects the script as soon as the title arrives, earlier than MSG_PAGE_FINISHED does,
         * under the same jsbridge rule but without the refresh check. The page title becomes the
         * share title only when no title was given.
         */
        @Override
        public void onReceivedTitle(WebView view, String tit) {
            Logger2.logInfo(logTag, "tit=" + tit);
            if (context instanceof NewsActivityNew) {
                if (((NewsActivityNew) context).jsbridge == 1) {
                    injectNdappScript(view.getUrl());
                }
            } else {
                injectNdappScript(view.getUrl());
            }
            if (title == null) {
                shareTitle = tit;
            }
            super.onReceivedTitle(view, tit);
            if (((BaseActivity) context).isFinishing()) {
                return;
            }
        }


        /**
         * The openFileChooser overloads serve older WebView hooks. They keep the single-URI
         * callback and start the chooser from the activity.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Logger2.logInfo(logTag, "openFileChooser1");
            // Callback used to handle file upload in lower Android version.
            mUploadMessage = uploadMsg;

            // Create android default file explorer.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "\u6587\u4ef6\u9009\u62e9"), requestCode);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Logger2.logInfo(logTag, "openFileChooser3");
            mUploadMessage = uploadMsg;

            // Create default android file explorer.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(intent, "\u6587\u4ef6\u9009\u62e9"), requestCode);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger2.logInfo(logTag, "openFileChooser4");
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "\u6587\u4ef6\u9009\u62e9"), requestCode);
        }

        /**
         * Keeps the array callback and starts the chooser from the fragment, so this fragment's
         * onActivityResult receives FILECHOOSER_RESULTCODE. Returning true tells the WebView that
         * the request is being handled.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessage = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            NewsFragmentNew.this.startActivityForResult(Intent.createChooser(Intent.createChooser(intent, "\u6587\u4ef6\u9009\u62e9"),
                    "File Browser"), requestCode);
            return true;
        }

        //--覆写 WebChrome 的 hideCustomView() 方法回调 ----------

        /**
         * Callback when hide video page.
         */
        @Override
        public void onHideCustomView() {
            // Tells the page the full-screen view is gone, then puts the WebView back in place of
            // the custom view.
            Logger2.logInfo(logTag, "rong debug in hideCustom Ex: " + Thread.currentThread().getId());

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

        //--覆写 WebChrome 的 showCustomView() 方法回调 ----------

        /**
         * Callback when show video page.
         * @param view
         * @param callback
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
            // A second show while a callback is pending hides the pending view instead. Otherwise
            // the WebView is removed from its parent and the video view takes its place until
            // onHideCustomView.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            } else {
                Logger2.logInfo(logTag, "rong debug in showCustomView Ex: " + Thread.currentThread().getId());

                ViewGroup parent = (ViewGroup) webView.getParent();
                Logger2.logInfo(logTag, "rong debug Ex: " + parent.getClass().getName());

                parent.removeView(webView);
                parent.addView(view);

                customView = view;
                customViewCallback = callback;
            }
        }
    }

    /**
     * true shows the rl_loading layout, whose click calls refresh, and is used after failures.
     * false shows the loading image and hides that layout.
     */
    private void showLoadingState(boolean load) {
        if (load) {
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while a fetch is running. When initialUrl contains docId, the page loads at once
     * while the metadata is fetched; for example, docId "123" with an initialUrl ending in
     * "123.html". A success needs errcode 0 and a URL, and it caches and applies the bean, redraws
     * the bar and saves history. Anything else finishes the screen.
     */
    private void loadNewsContent(String docId, final String downLoadUrl) {
        if (!loadingNews) {
            refreshRequested = false;
            RequestParams params = new RequestParams();
            params.put("id", docId);//配合当docurl为H5类型
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }

            loadingNews = true;
            initCookies();
            boolean isStartNewsDesc = false;
            if (initialUrl != null && initialUrl.contains(docId)) {
                webView.stopLoading();
                webView.loadUrl(initialUrl);
                isStartNewsDesc = true;
                Logger2.logInfo(logTag, "getNewsDesc loadUrl:" + initialUrl);

            }
            String url = null;
            if (downLoadUrl != null) {
                url = downLoadUrl;
            } else {
                url = "https://api.newsapp.newsportal.example/friends.php?m=Doc&a=info";
            }
            Logger2.logInfo(logTag, url + "&" + ((null != params) ? params.toString() : "null"));
            // When offline, the retry layout shows at once and loadingNews is cleared so that a
            // retry can start.
            if (NetworkInfo2.isConnected(getNanduApplication())) {
                final boolean finalIsStartNewsDesc = isStartNewsDesc;
                NanduClient.post(url, params, new AsyncHttpResponseHandler() {

                    // loadingNews is cleared here, rather than in the success or failure handlers,
                    // so that every outcome releases it.
                    @Override
                    public void onFinish() {
                        ((BaseActivity) context).closeProgressDialog();
                        super.onFinish();
                        if (!((BaseActivity) context).isFinishing()) {
                            loadingNews = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (!((BaseActivity) context).isFinishing()) {
                            showLoadingState(true);
                            showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (!((BaseActivity) context).isFinishing()) {
                            showLoadingState(false);
                            String content = "";
                            try {
                                content = new String(responseBody, "UTF-8");
                            } catch (Exception ignored) {
                            }
                            Logger2.logInfo(logTag, "getNewsDesc content = " + content);
                            NewsContentBean bean = NewsContentBean.getBean(content);
                            if (bean == null) {
                                showToast(R.string.gson_error);
                            } else {
                                if (bean.errcode == 0 && bean.data != null && !StringUtils.isEmpty(bean.data.url)) {

                                    Logger2.logInfo(logTag, "----" + bean.errmsg);
                                    // Items fetched from a metadata URL keep the report flag given
                                    // at launch; items from the default endpoint get 0, which
                                    // hides the report row.
                                    if (downLoadUrl != null) {
                                        bean.data.report = reportState;
                                    } else {
                                        bean.data.report = 0;
                                    }
                                    contentBean = bean;
                                    contentCache.put(bean.data.url, bean);
                                    applyNewsBean(bean);

                                    if (context instanceof NewsActivityNew) {
                                        initBottomLayout((NewsActivityNew) context);
                                    }
                                    // Skips the load when loadNewsContent already started the page
                                    // from initialUrl.
                                    if (!finalIsStartNewsDesc) {
                                        webView.stopLoading();
                                        webView.loadUrl(bean.data.url);
                                    }

                                    saveNewsToDatabase(bean);
                                } else {
                                    showToast(R.string.gson_error);
                                    finish();
                                }
                            }
                        }
                    }
                });
            } else {
                Logger2.logInfo(logTag, "showErrorView A");
                ((BaseActivity) context).closeProgressDialog();
                showLoadingState(true);
                showToast(R.string.string_load_more);
                loadingNews = false;
            }
        }
    }

    /**
     * Does nothing when the bean has no URL. Otherwise it copies the server values into the fields
     * that the bar, share, comment and follow code read, resets followInProgress, and makes the
     * bean's URL the current one. It then sets up video and posts a NewsContentEvent.
     */
    private void applyNewsBean(NewsContentBean bean) {
        Logger2.logInfo(logTag, "initBeanData=" + bean.data.url + "  ,docid=" + bean.data.docid);
        if (!StringUtils.isEmpty(bean.data.url)) {
            followInProgress = false;
            docId = bean.data.docid;
            initialUrl = bean.data.url;
            outUrl = bean.data.url;

            shareStat = bean.data.sharestat;
            authorUid = bean.data.uid;

            // The list's text form "[p1.jpg, p2.jpg]" loses its brackets and is split on commas
            // into "p1.jpg" and " p2.jpg", so later entries keep a leading space. Text of 10
            // characters or fewer, such as "[x.jpg]", leaves imageUrls unchanged.
            if (bean.data.imglist != null && bean.data.imglist.size() > 0) {
                imageListJson = bean.data.imglist.toString();
                if (imageListJson != null && imageListJson.length() > 10) {
                    imageListJson = imageListJson.substring(1, imageListJson.length() - 1);
                    imageUrls = imageListJson.split(",");
                }
            }
            flag = bean.data.flag;
            flagId = bean.data.flagid;
            shareIcon = bean.data.shareicon;

            commentCount = bean.data.replycount;

            videoUrl = bean.data.video;
            summary = bean.data.summary;
            title = bean.data.title;
            favoredState = bean.data.favored;
            followedState = bean.data.followed;

            author = bean.data.author;

            currentUrl = outUrl;

            replyStat = bean.data.replystat;
            replyNeed = bean.data.replyneed;

            shareTitle = title;
            reportState = bean.data.report;
            shareCount = bean.data.sharecount;

            barragesState = bean.data.barrages_state;
            videoDuration = bean.data.video_duration;

            if (context instanceof NewsActivityNew) {
                initVideo((NewsActivityNew) context);
            }


            EventBus.getDefault().post(new NewsContentEvent(bean));
        }
    }

    /**
     * Built once; reopening only moves the thumb to the saved level. The bar runs from 0 to 300,
     * and stopping rounds to the nearest hundred. For example, 160 gives 1.6, which rounds to 2;
     * that level is sent to the page and saved, and the thumb snaps to 200 because it is more than
     * 3 away. 149 gives 1. The padding is half a quarter of the screen width minus 6, so a 1080 px
     * screen gives 129 px on each side.
     */
    private void showFontPopup(View v) {
        if (fontPopup == null) {
            View inflate = LayoutInflater.from(context).inflate(
                    R.layout.popup_font, null);
            SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.seekbar_size);
            seekBar.setMax(200 + 100);

            seekBar.setProgress(fontSize * 100);

            Logger2.logInfo(logTag, "init size=" + fontSize * 100);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float temp = seekBar.getProgress() / 100.f;

                    int size = (int) (Math.round(seekBar.getProgress() / 100.f));

                    webView.loadUrl("javascript:if(typeof changeFontSize != 'undefined' && changeFontSize instanceof Function){changeFontSize(" + size + ")}");
                    fontSize = size;
                    PreferenceUtils.putInt(context, "sp_key_webview_font_size", size);
                    if (Math.abs(seekBar.getProgress() - size * 100) > 3) {//允许误差3
                        Logger2.logInfo(logTag, "seekBar.getProgress()=" + seekBar.getProgress() + "temp*100=" + temp * 100);
                        seekBar.setProgress(size * 100);
                    }
                    Logger2.logInfo(logTag, "size=" + size);
                }

            });

            int paddingButton = (AppConstants.screenWidth / 4) / 2;
            seekBar.setPadding(paddingButton - 6, 0, paddingButton - 6, 0);
            fontPopup = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            fontPopup.setBackgroundDrawable(new BitmapDrawable());
            fontPopup.setOutsideTouchable(true);
        } else {
            View contentView = fontPopup.getContentView();
            SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seekbar_size);
            seekBar.setProgress(fontSize * 100);
        }
        if (context instanceof NewsActivityNew) {
            fontPopup.showAtLocation(((NewsActivityNew) context).bottomLayout, Gravity.BOTTOM, 0, 0);
        } else if (context instanceof MainActivity) {
            fontPopup.showAtLocation(((MainActivity) context).bottomBar, Gravity.BOTTOM, 0, 0);
        }

    }

    /****************Share*****************/

    public void shareIsVideo(String shareTitle, String shareInfo, String currentUrl, String shareicon, String docid) {
        // Video items get "&isndappinstalled=0" added to the shared URL. The share type is Epaper
        // for type "1", Detail for no type or "0", and null for everything else.
        Logger2.logInfo("NewsActivity", "shareTitle=" + shareTitle + "  ,shareInfo=" + shareInfo
                + "  ,currentUrl=" + currentUrl + "  ,shareicon=" + shareicon + "  ,docid=" + docid);
        ShareHelper shareHelper = new ShareHelper((BaseActivity) context);
        if (videoUrl != null) {
            shareHelper.setShareTexts(shareInfo, shareTitle, currentUrl + "&isndappinstalled=0");
        } else {
            shareHelper.setShareTexts(shareInfo, shareTitle, currentUrl);
        }
        String type = null;
        if (null != contentType && contentType.equals("1")) {
            type = "Epaper";
        } else if (null == contentType || contentType.equals("0")) {
            type = "Detail";
        }
        shareHelper.openShareBoard(shareicon, type, docid);
    }

    public void openCpLink(String cUrl) {
        Logger2.logInfo("UMUtils", "openCpLink url = " + cUrl);
        if (context.isFinishing()) {
            return;
        }
        if (!StringUtils.isEmpty(cUrl)) {
            if (!cUrl.startsWith("http://") && !cUrl.startsWith("https://")) {
                cUrl = "http://" + cUrl;
            }
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", cUrl));
            showToast("已复制");
        }
    }

    /****************弹出评论相关***************/
    private void openComments(int replyNeed) {
        // Passes the last fetched bean along with docId and the reply flag.
        Intent sourceIntent = new Intent(context, CommentActivity.class);
        sourceIntent.putExtra(DOC_ID_KEY, docId);
        sourceIntent.putExtra("doctype", "0");
        sourceIntent.putExtra(REPLY_NEED_KEY, replyNeed);
        sourceIntent.putExtra("newsContentBean", contentBean);
        startActivityForResult(sourceIntent, 0);
    }

    /****************弹出评论相关 结束***************/

    /**
     * -------------------评论相关-------------------------
     **/
    private void showReplyDialog() {
        // Created once. Non-empty text is kept in public fields together with the dialog and its
        // input, then posted directly when the user is logged in, or sent to login first
        // otherwise.
        if (replyDialog == null) {
            replyDialog = new ReplyDialog();
            replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {

                @Override
                public void onPublished(View v, DialogFragment fragment, EditText txtView) {
                    String content = txtView.getText().toString();
                    if (!StringUtils.isEmpty(content)) {
                        replyDialogFragment = fragment;
                        replyText = content;
                        replyEd = txtView;
                        if (!getNanduApplication().isLoggedIn()) {
                            openLogin(9101);
                        } else {
                            submit(fragment, content, txtView);
                        }
                    }
                }
            });
        }
        if (!replyDialog.isAdded() && !replyDialog.isVisible() && !replyDialog.isRemoving()) {
            replyDialog.show(getChildFragmentManager(), "NewsFragment");
        }
    }

    public String replyText;
    public DialogFragment replyDialogFragment;
    public EditText replyEd;
    public EditText mEd_talkkk;
    public DialogFragment dialogFragmentttt;

    /**
     * submitting blocks a second post until the response arrives. A success with errcode 0 clears
     * the input and broadcasts the new comment, which raises the count in every open screen for
     * this docId, this one included. The server message is shown in either case.
     */
    public void submit(final DialogFragment fragment, String content, final EditText txtView) {
        if (submitting) {
            showToast(R.string.str_submiting);
        } else if (isEmpty(content)) {
            showToast(R.string.str_reply_null);
        } else {
            submitting = true;
            RequestParams params = new RequestParams();
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }

            params.put("comment", content);
            params.put("docid", docId);
            Logger2.logInfo("NewsFragment", "params:" + params.toString());

            NanduClient.post("https://api.newsapp.newsportal.example/friends.php?m=Comment&a=post", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!((BaseActivity) context).isFinishing()) {
                        ((BaseActivity) context).closeProgressDialog();
                        showToast(R.string.network_error);
                        submitting = false;
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!((BaseActivity) context).isFinishing()) {
                        fragment.dismissAllowingStateLoss();
                        ((BaseActivity) context).closeProgressDialog();
                        submitting = false;
                        String content = "";
                        try {
                            content = new String(responseBody, "utf-8");
                        } catch (Exception ignored) {
                        }
                        Logger2.logInfo("NewsFragment", "NewsFragment:" + content);

                        SimpleRequestStatus bean = SimpleRequestStatus.getBean(content);
                        if (bean == null) {
                            showToast(R.string.network_error);
                            return;
                        }
                        if (bean.errcode == 0) {
                            txtView.setText("");
                            showToast(bean.errmsg);
                            broadcastCommentCount();
                        } else {
                            showToast(bean.errmsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Received by CommentsReceiver, which compares the docid extra with its own docId.
     */
    protected void broadcastCommentCount() {
        if (!((BaseActivity) context).isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("docid", docId);
            intent.setAction("action_broad_cast_comment_count");
            ((BaseActivity) context).sendBroadcast(intent);
        }
    }

    /**
     * -------------------评论相关 end -------------------------
     **/

    /**
     * --------------关注和取消关注的相关操作 与js交互--------------
     **/
    private void followAuthor(final int followState, final String authorUid) {
        // Needs a login and a uid, and followInProgress blocks repeats until onFinish. On success,
        // followedState flips between 1 and 0 (other values stay as they are), and events tell
        // other screens about the change.
        if (!getNanduApplication().isLoggedIn()) {
            openLogin(9102);
        } else {
            if (!followInProgress) {
                if (authorUid != null) {
                    RequestParams params = new RequestParams();
                    if (getNanduApplication() != null) {
                        params.put("token", getNanduApplication().getUserToken());
                    } else {
                        params.put("token", "");
                    }
                    params.put("uid", authorUid);
                    followInProgress = true;
                    String url;
                    // 0 follows, any other value unfollows
                    if (followState == 0) {
                        url = "https://api.newsapp.newsportal.example/friends.php?m=Zone&a=follow";
                    } else {
                        url = "https://api.newsapp.newsportal.example/friends.php?m=Zone&a=unfollow";
                    }

                    Logger2.logInfo(logTag, url + "&" + params.toString());
                    NanduClient.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (!((BaseActivity) context).isFinishing()) {
                                ((BaseActivity) context).closeProgressDialog();
                                followInProgress = false;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (!((BaseActivity) context).isFinishing()) {
                                showToast(R.string.network_error);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (!((BaseActivity) context).isFinishing()) {
                                String content = "";
                                try {
                                    content = new String(responseBody, "UTF-8");
                                } catch (Exception ignored) {
                                }
                                Logger2.logInfo(logTag, "login content = " + content);
                                RespBean bean = RespBean.getBean(content);
                                if (bean == null) {
                                    showToast(R.string.str_login_failure);
                                } else {
                                    if (bean.errcode != 0) {
                                        showToast(bean.errmsg);
                                    } else {
                                        Logger2.logInfo(logTag, followedState + "----" + bean.errmsg);
                                        showToast(bean.errmsg);
                                        if (followedState == 1) {
                                            followedState = 0;
                                        } else if (followedState == 0) {
                                            followedState = 1;
                                        }
                                        EventBus.getDefault().post(new FavorEvent(authorUid, 1));
                                        EventBus.getDefault().post(new FollowEvent(FollowEvent.TYPE_FOLLOW_CHANGED, authorUid));
                                    }
                                }

                            }
                        }
                    });
                }
            }
        }


    }
    /**
     * --------------关注和取消关注的相关操作 与js交互 end--------------
     **/

}
