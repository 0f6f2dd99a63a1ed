/*
 * Shows one news article in a WebView inside NewsActivity and connects the page to native
 * features. onCreate reads the factory arguments. initViews configures the WebView and starts the
 * first load, either by requesting document info through loadNewsDetail or by loading outUrl
 * directly. Each page start feeds a per-URL NewsContentBean cache into applyNewsContent and
 * initBottomLayout. Page script reaches the fragment through the object registered as ndaapp,
 * which posts message codes to mHandler. Replies, favourites, follows, chat posts with image
 * uploads and Alipay or WeChat payments run as asynchronous requests guarded by busy flags, and
 * lifecycle callbacks save scroll, release media and destroy the WebView.
 */
package com.tallario._fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.ImagesSelectorActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario._activity.NewsActivity;
import com.tallario._activity.PhotoLargeActivity;
import com.tallario._activity.ReportActivity;
import com.tallario._activity.ThemeContentActivity;
import com.tallario._bean.MessageBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SendPicBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._video.BuriedPointReporter;
import com.tallario._video.NDVideoPlayerStandard;
import com.tallario.bean.NewsItem;
import com.tallario.common.AlipayChecker;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.LinkOpener;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.ReadAloudController;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.dialogfragment.ReplyDialog;
import com.tallario.dialogfragment.ZhiboDialog;
import com.tallario.event.FavorEvent;
import com.tallario.event.FollowEvent;
import com.tallario.event.NewsContentEvent;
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

@SuppressWarnings("deprecation")
public class NewsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message codes that mHandler switches on. Bridge methods, the Alipay worker thread and the
	 * WebViewClient post these codes instead of touching views, so the work runs on the looper of
	 * the thread that created mHandler. The numbers only need to differ from each other.
	 */
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_PAY_NOT_INSTALLED = 2;
	private static final int MSG_OPEN_NEWS = 7;
	private static final int MSG_FOLLOW = 3;
	private static final int MSG_UNFOLLOW = 4;
	private static final int MSG_READ_AUDIO = 5;
	private static final int MSG_SCROLL = 6;
	/**
	 * Argument-bundle keys shared by the newInstance factories and onCreate. When a factory does
	 * not write a key, onCreate reads back null or the default it passes, for example 0 for the
	 * two reply flags.
	 */
	private static final String REPLY_STAT_KEY = "replystat";
	private static final String TYPE_KEY = "type";
	private static final String PARAM4_KEY = "param4";
	private static final String DOC_ID_KEY = "docid";
	private static final String OUT_URL_KEY = "outUrl";
	private static final String URL_KEY = "url";
	private static final String TITLE_KEY = "tit";
	private static final String MSG_KEY = "msg";
	private static final String DOWNLOAD_URL_KEY = "downLoadUrl";
	private static final String REPORT_KEY = "report";
	private static final String NC_KEY = "nc";
	private static final String VIDEO_KEY = "video";
	private static final String VIDEO_IMAGE_KEY = "videoImage";
	private final String logTag = "NewsFragment";
	private final static String RECEIVER_LOG_TAG = "CommentsBroadcastReceiver";
	private static final String REASON_KEY = "reason";
	/**
	 * Values of the reason extra carried by the close-system-dialogs broadcast, compared in
	 * CommentsReceiver. Only the home-key value changes state there; the other three are just
	 * logged.
	 */
	private static final String REASON_RECENT_APPS = "recentapps";
	private static final String REASON_HOME_KEY = "homekey";
	private static final String REASON_LOCK = "lock";
	private static final String REASON_ASSIST = "assist";
	private static final int MSG_UPDATE_LAYOUT = 8;
	private static final int MSG_RESTORE_SCROLL = 9;
	private static final int MSG_OUTLINK_UPDATE = 10;
	private static final int MSG_REPLY_LIST = 11;
	/**
	 * Request code for ImagesSelectorActivity, started from the ZhiboDialog picture button and
	 * handled in the switch at the end of onActivityResult.
	 */
	private static final int REQUEST_SELECT_IMAGES = 0x100;
	private static final String REPLY_NEED_KEY = "replyneed";
	/**
	 * REQUEST_SELECT_FILE has its own cursor-based branch in onActivityResult.
	 * FILECHOOSER_RESULTCODE is the code NewsChromeClient is built with for every file picker it
	 * opens.
	 */
	private static final int REQUEST_SELECT_FILE = 10;
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final String ACTION_COMMENTS_IMAGE = "action_broad_cast_comments_imge";
	/**
	 * Maximum value of progressBar. NewsChromeClient hides the bar when the reported progress
	 * equals this value and otherwise shows the raw percentage.
	 */
	public static final int PROGRESS_MAX = 100;
	public static final String EMPTY = "";
	/**
	 * Static, so every NewsFragment shares it. -100 means no WeChat payment is pending, and
	 * startWechatPay sets 0 after sendReq returns. onResume treats 0 as a finished payment whose
	 * result page should be shown, and treats any other value except -100 as a reason to go back;
	 * both cases reset it to -100. onCreate also resets it.
	 */
	public static int PAY_STATE = -100;
	/**
	 * Multi-file callback stored by onShowFileChooser. onActivityResult answers it with the chosen
	 * file URI, and clearFileCallbacks answers it with null on cancel; either way it is then
	 * dropped.
	 */
	public ValueCallback<Uri[]> filePathCallback;
	/**
	 * Auto-fullscreen listener and its sensor manager, created in initViews only when a videoUrl
	 * argument exists. onResume registers the listener and onPause unregisters it under the same
	 * condition.
	 */
	private JCVideoPlayer.JCAutoFullscreenListener mSensorEventListener;
	private SensorManager mSensorManager;
	private View bottomLayout;
	/**
	 * Image URLs split out of the bean's imglist by applyNewsContent. The first entry is the share
	 * picture when no shareIcon exists, and it is sent as title_img with a favourite.
	 */
	private String[] mImageUrls;
	private ProgressBar progressBar;
	private WebView mWebView;
	private NDVideoPlayerStandard videoPlayer;
	/**
	 * URL that loadNewsDetail loads at once when it contains the docId text, before the
	 * document-info response arrives. applyNewsContent later replaces it with the bean's URL.
	 */
	private String initialUrl;
	private PopupWindow fontSizePopupWindow;
	private IWXAPI api;
	private String outUrl = null;
	private String authorName = null;
	private PopupWindow morePopupWindow = null;
	/**
	 * 1 when the page was opened from a push, otherwise the src argument or 0.
	 */
	private int source = 0;
	private String replyCount;
	private String shareCount;
	private String shareIcon;
	private ImageView dubaoButton;
	private String audioText;
	private int barragesState;
	private View loadingImage;
	private View loadingLayout;
	/**
	 * Page URL used for sharing, copying, opening in a browser and for the bridge's domain check.
	 * shouldOverrideUrlLoading and onPageStarted update it, but they skip URLs that contain both
	 * shop and pay. applyNewsContent sets it to the applied bean's URL.
	 */
	public String currentUrl;
	public String replyDocId;
	private String newsType;
	/**
	 * 1 or 0, taken from the bean or the arguments. favored picks the star icon in
	 * initBottomLayout. followed is written into the injected scripts and flipped by a successful
	 * follow request.
	 */
	private int favored;
	private int followed;
	private String docId;
	private boolean isPushNews;
	private Context appContext;
	private String imageListJson;
	private ReadAloudController speechPlayer;
	private int report;
	private String authorUid;
	private String summary;
	/**
	 * flag selects per-type bottom-bar and reply behaviour; the values compared are livenews2,
	 * livenews, video and baoliao. flagId is sent as zid with chat messages.
	 */
	private String flag;
	private String flagId;
	private String videoUrl;
	private String videoImageUrl;
	private String downLoadUrl;
	private String videoDuration;
	private boolean isInBackground = false;
	/**
	 * Font step read from preferences in onCreate and passed to the page's changeFontSize. The
	 * font seek bar shows it multiplied by 100.
	 */
	private int fontSize = 1;
	/**
	 * Both flags come from the arguments first and then from each applied bean. initBottomLayout
	 * keeps the comments page only when both are 1, and onClick refuses replies when replyNeed is
	 * 0.
	 */
	private int replyNeed = 1;
	private int replyStat = 1;
	boolean isShowing = false;
	private boolean isFromLink = false;
	public ValueCallback<Uri> fileCallback;
	/**
	 * Registered in onCreate only when arguments exist, and unregistered in onDestroy when
	 * non-null.
	 */
	private CommentsReceiver commentsBroadcastReceiver = null;
	/**
	 * Beans keyed by page URL. loadNewsDetail, the outUrl branch of initViews and
	 * MSG_OUTLINK_UPDATE fill it. onPageStarted reads it to reapply an article's metadata when
	 * that URL starts again. onDestroy clears it.
	 */
	private android.support.v4.util.ArrayMap<String, NewsContentBean> newsCache = new android.support.v4.util.ArrayMap<String, NewsContentBean>();
	/**
	 * Cleared when a payout page starts and set again for any other page. initBottomLayout shows
	 * the inline player only while it is true.
	 */
	private boolean showVideo = true;
	/**
	 * Page to show after a payment succeeds, taken from the appActionsuccess parameter. null or
	 * the literal closePage makes MSG_PAY_RESULT go back instead.
	 */
	private String payResultUrl = null;
	/**
	 * Makes the first initCookies call for this fragment wipe every cookie. Later calls only
	 * overwrite the app's own cookies.
	 */
	private boolean cookiesCleared = false;
	/**
	 * Blocks a second startAlipayPay until MSG_PAY_RESULT or the not-installed paths clear it.
	 */
	private boolean isPaying = false;
	/**
	 * Step in pixels used by the MSG_SCROLL loop.
	 */
	private int scrollOffset = 400;
	/**
	 * Runs every message code posted by the bridge, the pay thread and the WebViewClient. Queued
	 * messages are removed in onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj is the raw string returned by PayTask.pay on the worker thread started in
			// payWithAlipay. Status 9000 loads payResultUrl, or goes back when that URL is null or
			// the literal closePage. 8000 and every other status show a toast and go back. The
			// state reset after the if runs on every path.
			case MSG_PAY_RESULT:
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				Logger2.logInfo(logTag, "resultInfo=" + resultInfo + " url=" + payResultUrl);
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

					Toast.makeText(activity, R.string.activity_newspager_good_pay, Toast.LENGTH_SHORT).show();
					mWebView.stopLoading();
					if (payResultUrl == null || payResultUrl.equals("closePage")) {
						handleGoBack(false);
					} else {
						mWebView.loadUrl(payResultUrl);
					}
				} else {
					// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, R.string.activity_newspager_in_pay, Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						if (resultInfo != null && resultInfo.length() > 1) {
							Toast.makeText(activity, "2131230810" + resultInfo, Toast.LENGTH_SHORT)
									.show();
						}
					}
					handleGoBack(false);
				}

				// Clearing isPaying lets startAlipayPay accept the next payment. Clearing
				// payResultUrl keeps a later onResume from acting on it.
				isPaying = false;
				payResultUrl = null;
				break;
			// Does the same clean-up as the Alipay not-installed branch in
			// shouldOverrideUrlLoading, with msg.obj appended to the fixed notice.
			case MSG_PAY_NOT_INSTALLED:
				String notInstallAlipayTip = "您的手机未安装支付宝，您需要安装支付宝客户端后才能进行支付操作。";
				Toast.makeText(activity, notInstallAlipayTip + msg.obj, Toast.LENGTH_SHORT).show();
				handleGoBack(false);
				mWebView.requestFocus(View.FOCUS_DOWN);
				payResultUrl = null;
				isPaying = false;
				break;
			// followAuthor takes 0 for follow and 1 for unfollow; msg.obj is the uid passed by the
			// bridge.
			case MSG_FOLLOW:
				String followUid = (String) msg.obj;
				followAuthor(0, followUid);
				break;
			case MSG_UNFOLLOW:
				String unfollowUid = (String) msg.obj;
				followAuthor(1, unfollowUid);
				break;
			// Posted by the bridge's read method with the page's text. A running reader is stopped
			// and both flags are reset, so the next dubaoButton tap speaks the new text from the
			// start instead of resuming. updateReadButton then shows or hides the button and
			// stores the text.
			case MSG_READ_AUDIO:
				String readAudioText = (String) msg.obj;
				if (speechPlayer != null) {
					speechPlayer.stop();
					dubaoButton.setImageResource(R.drawable.btn150_read_on);
					isAudioStopped = true;
					isAudioFirstPlay = true;
				}
				updateReadButton(readAudioText);
				break;
			// Scrolls toward the top in steps of scrollOffset, posting itself again after 5 ms.
			// With arg1 1000 and an offset of 400 it scrolls to 600, then 200. The next step
			// computes -200, so it finishes at 0.
			case MSG_SCROLL:
				int y = msg.arg1;
				int resultY = y - scrollOffset;
				Logger2.logInfo(logTag, "y=" + y + ",    resultY=" + resultY);
				if (resultY >= 0) {
					Logger2.logInfo(logTag, "滚动");
					mWebView.scrollTo(0, resultY);
					Message msgr1 = mHandler.obtainMessage();
					msgr1.what = MSG_SCROLL;
					msgr1.arg1 = resultY;
					sendMessageDelayed(msgr1, 5);
				} else {
					mWebView.scrollTo(0, 0);
					Logger2.logInfo(logTag, "结束");
				}
				break;
			// Posted by the opennews bridge method; the related article opens in a new
			// NewsActivity.
			case MSG_OPEN_NEWS:
				Logger2.logInfo(logTag, "Handler    MSG_OPENNEWS");
				String msg_docId = (String) msg.obj;
				openNewsActivity(msg_docId);
				break;
			// Posted by onPageStarted for own-site pages; the bar is rebuilt from the fields as
			// they stand.
			case MSG_UPDATE_LAYOUT:
				Logger2.logInfo(logTag, "Handler     MSG_UPDATE_LAYOUT");
				initBottomLayout();
				break;
			// Posted by onPageFinished with the finished URL. The saved offset is applied only if
			// that page is still currentUrl and AppConstants.badgeCounts holds a positive value
			// for it. The scroll goes through the WebView extension and is skipped when the
			// extension is null.
			case MSG_RESTORE_SCROLL:
				if (currentUrl.equals(msg.obj)) {
					if (AppConstants.badgeCounts != null && AppConstants.badgeCounts.get(currentUrl) != null) {
						Integer y2 = AppConstants.badgeCounts.get(currentUrl);
						if (y2 != null && y2 > 0) {
							if (mWebView != null && mWebView.getX5WebViewExtension() != null) {
								Logger2.logInfo(logTag, "y=" + y2 + " mWebView.getHeight():" + mWebView.getView().getHeight());
								mWebView.getX5WebViewExtension().scrollTo(0, y2);
							}
						}
					}
				}
				break;
			// Posted for pages outside the site's own domain. The synthetic bean has reply,
			// reply-stat and report flags of 0 and no docid. applyNewsContent therefore clears
			// docId, and initBottomLayout hides the bottom bar and removes the comments page.
			// Caching the bean lets onPageStarted reapply it when the same URL starts again.
			case MSG_OUTLINK_UPDATE:
				Logger2.logInfo(logTag, "Handler     MSG_OUTLINK_UPDATE_LAYOUT");
				String outLinkUrl = (String) msg.obj;
				NewsContentBean contentBean = new NewsContentBean();
				contentBean.data = new NewsContentBean.DataEntity();
				contentBean.data.url = outLinkUrl;
				contentBean.data.replyneed = 0;
				contentBean.data.replystat = 0;
				contentBean.data.report = 0;
				newsCache.put(outLinkUrl, contentBean);
				applyNewsContent(contentBean);
				initBottomLayout();
				initCookies();
				break;
			// Posted by both replaylist bridge methods; the pager switches to the comments page.
			case MSG_REPLY_LIST:
				showReplyTab(replyNeed);
				break;
			// Unknown codes only clear isPaying.
			default:
				isPaying = false;
				break;
			}
		};
	};
	private boolean audioPlaying = false;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	/**
	 * Reader state for dubaoButton. isAudioStopped says whether the next tap starts sound.
	 * isAudioFirstPlay says whether that start speaks audioText from the beginning or resumes.
	 */
	private boolean isAudioStopped = true;
	private boolean isAudioFirstPlay = true;
	/**
	 * Set by the menu refresh so that the next onPageFinished skips injectFinishScript. Cleared
	 * after each finished non-payment page and by loadNewsDetail.
	 */
	private boolean isRefreshing = false;
	private LinearLayout selectedImagesLayout;
	private ZhiboDialog chatDialogFragment;
	private ReplyDialog replyDialog;
	/**
	 * Last list returned by ImagesSelectorActivity. It is sent back as the initial selection and
	 * restores SelectedImages.paths when the selector is cancelled.
	 */
	private ArrayList<String> selectedImagePaths = new ArrayList<String>();
	/**
	 * Source paths queued by publishZhibo for compression and upload. CommentsReceiver sends the
	 * chat message once uploadedImageUrls holds as many entries.
	 */
	private final ArrayList<String> pendingImages = new ArrayList<String>();
	private final ArrayList<String> uploadedImageUrls = new ArrayList<String>();
	private boolean isUploadOk = true;//标识上传是否成功，可以防止上传中包遇到上传失败继续上传
	private boolean isSending = false; //标识上传是否在进行中
    /**
     * Blocks a second toggleFavor request until setFavorState or a failure path clears it.
     */
    private boolean isLiking = false;
	public DialogFragment replyDialogFragment;
	public String replyText;
	public EditText replyEditText;
	/**
	 * Blocks repeated submitReply calls until the response arrives while the activity is alive.
	 */
	private boolean isReplySubmitting = false;
	/**
	 * Blocks a second follow request until its onFinish runs; applyNewsContent also clears it for
	 * each new article.
	 */
	private boolean isFollowing = false;
	private boolean hasArguments = false;
	private String title = null;
	private String titleArg = null;
	NewsActivity activity;
	Bitmap cachedBitmap;
	Bitmap cachedBitmap2;
	Bitmap cachedBitmap3;
	/**
	 * Blocks overlapping loadNewsDetail calls. It is cleared in onFinish while the activity is
	 * alive, and in the offline branch.
	 */
	private boolean isLoadingDoc = false;
	/**
	 * Chat dialog and input saved when ZhiboDialog publishes, so CommentsReceiver can send the
	 * message after the last image upload finishes.
	 */
	public DialogFragment pendingDialog;
	public EditText pendingEditText;
	private NewsContentBean newsContent;
	private View reportView;
	private TextView reportText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_pager;
	}
	
	/**
	 * Minimal factory with no type or reply arguments. onCreate then reads replyNeed and replyStat
	 * as 0, so initBottomLayout hides the bottom bar and comments page until a loaded bean
	 * supplies other values.
	 */
	public static NewsFragment newInstance(String docId, String url, String outUrl) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString(DOC_ID_KEY, docId);
		args.putString(OUT_URL_KEY, outUrl);
		args.putString(URL_KEY, url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A non-null downLoadUrl makes initViews and refresh fetch the document from that URL instead
	 * of the default document-info endpoint. loadNewsDetail then keeps this report value instead
	 * of forcing 0.
	 */
	public static NewsFragment newInstance(String docId, String url, String outUrl, String downLoadUrl, int report) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString(DOC_ID_KEY, docId);
		args.putString(OUT_URL_KEY, outUrl);
		args.putString(URL_KEY, url);
		args.putString(DOWNLOAD_URL_KEY, downLoadUrl);
		args.putInt(REPORT_KEY, report);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 推送打开的时候
	 * @param docId
	 * @param url
	 * @param outUrl
	 * @param isPush
	 * @param tit
	 * @return
	 */
	public static NewsFragment newInstance(String docId, String url, String outUrl, boolean isPush, String tit) {
		// Marks the fragment as opened from a push. onCreate sets source to 1, decrements the
		// stored push count and reports the click, and initViews fetches by docId even when outUrl
		// is set. The type is fixed to 6.
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString(DOC_ID_KEY, docId);
		args.putString(OUT_URL_KEY, outUrl);
		args.putString(URL_KEY, url);
		args.putBoolean(NC_KEY, isPush);
		args.putString(TITLE_KEY, tit);
		args.putString(TYPE_KEY, "6");
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Type 1 makes onCreate create the speech reader, lets injectFinishScript define readepaper2
	 * and lets updateReadButton show dubaoButton. The reply flags come from the caller.
	 */
	public static NewsFragment newInstance(String docId, String url, String outUrl, int replyneed, int replystat) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString(DOC_ID_KEY, docId);
		args.putString(OUT_URL_KEY, outUrl);
		args.putString(URL_KEY, url);
		args.putInt(REPLY_NEED_KEY, replyneed);
		args.putInt(REPLY_STAT_KEY, replystat);
		args.putString(TYPE_KEY, "1");
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * A non-null videoUrl enables the sensor listener and the inline player set up in
	 * initBottomLayout.
	 */
	public static NewsFragment newInstance(String docId, String url, String outUrl, String videoUrl, String videoImageUrl) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString(DOC_ID_KEY, docId);
		args.putString(URL_KEY, url);
		args.putString(OUT_URL_KEY, outUrl);
		args.putString(VIDEO_KEY, videoUrl);
		args.putString(VIDEO_IMAGE_KEY, videoImageUrl);
		fragment.setArguments(args);
		return fragment;
	}
	
	public NewsFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Copies the arguments into fields and ends the page when there is nothing to show.
		// Everything runs inside one try, so an exception leaves only the fields set before it.
		try {
			Logger2.logInfo(logTag, "onCreate MLink");
			activity = (NewsActivity) getActivity();
			// The listener abandons focus and drops audioManager when focus is lost while
			// isInBackground is set. After that, requestAudioFocus and onRestartAudio do nothing.
			if (Build.VERSION.SDK_INT > 7) {
				audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		            @Override
		            public void onAudioFocusChange(int focusChange) {
		                Logger2.logInfo(logTag, "onAudioFocusChange: " + focusChange);
		    			if (isInBackground && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
		    				Logger2.logInfo(logTag, "AudioManager.AUDIOFOCUS_LOSS");
		    				audioManager.abandonAudioFocus(audioFocusListener);
		    				audioManager = null;
		    			}
		            }
		        };
			}
			if (getArguments() != null) {
				hasArguments = true;
				isPushNews = getArguments().getBoolean(NC_KEY, false);
				docId = getArguments().getString(DOC_ID_KEY);
				// Default step is 1 when no value is stored.
				fontSize = PreferenceUtils.getInt(activity, "sp_key_webview_font_size", 1);
				// Push path. The click is reported only when a msg body argument parses as JSON.
				// The stored push count is decremented with a floor of 0, so a count of 0 stays 0,
				// and the broadcast tells listeners to refresh their count.
				if (isPushNews) {
					String msgBody = getArguments().getString(MSG_KEY);
					if (msgBody != null) {
						try {
							UMessage msg = new UMessage(new JSONObject(msgBody));
							UTrack.getInstance(activity).trackMsgClick(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					source = 1;
					Logger2.logInfo(logTag, "推送");
					int count = PreferenceUtils.getInt(activity, "sp_key_push_count");
					count = count - 1;
					if (count < 0) count = 0;
					PreferenceUtils.putInt(activity, "sp_key_push_count", count);
					Intent sendPushCountBroadcast = new Intent();
					sendPushCountBroadcast.setAction("action_push_count_update");
					activity.sendBroadcast(sendPushCountBroadcast);
				} else {
					source = getArguments().getInt("src", 0);
				}
				// Listens for comment-count updates, finished image uploads and system-dialog
				// closes; see CommentsReceiver.
				commentsBroadcastReceiver = new CommentsReceiver();
				IntentFilter intentfilter = new IntentFilter();
				intentfilter.addAction("action_broad_cast_comment_count");
				intentfilter.addAction(ACTION_COMMENTS_IMAGE);
				intentfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				activity.registerReceiver(commentsBroadcastReceiver, intentfilter);
				videoImageUrl = getArguments().getString(VIDEO_IMAGE_KEY);
				videoUrl = getArguments().getString(VIDEO_KEY);
				downLoadUrl = getArguments().getString(DOWNLOAD_URL_KEY);
				report = getArguments().getInt(REPORT_KEY, 0);
				initialUrl = getArguments().getString(URL_KEY);
				outUrl = getArguments().getString(OUT_URL_KEY);
				newsType = getArguments().getString(TYPE_KEY);
				Logger2.logInfo(logTag, "onCreate MLink type=" + newsType + " url=" + initialUrl + " downLoadUrl=" + downLoadUrl);
				replyNeed = getArguments().getInt(REPLY_NEED_KEY, 0);
				replyStat = getArguments().getInt(REPLY_STAT_KEY, 0);
				titleArg = getArguments().getString(TITLE_KEY);
				favored = getArguments().getInt("favored", 0);
				followed = getArguments().getInt("followed", 0);
				title = titleArg;
				// Needs a push flag, an outUrl or a docId to show anything. Otherwise
				// super.onCreate still runs before finishPage, so the lifecycle chain is kept.
				if (isPushNews || !isEmpty(outUrl) || !isEmpty(docId)) {
					super.onCreate(savedInstanceState);
					if (outUrl != null && !outUrl.startsWith("http://") && !outUrl.startsWith("https://")) {
						outUrl = "http://" + outUrl;
					}
					isFromLink = getArguments().getBoolean(AppConstants.copyrightExtraKey, false);
					// Resets the shared static state so a value left by another instance cannot
					// trigger onResume's payment handling here.
					PAY_STATE = -100;
					currentUrl = outUrl;
					appContext = getContext();
					if (newsType != null && newsType.equals("1")) {
						createSpeechPlayer();
					}
				} else {
					super.onCreate(savedInstanceState);
					Logger2.logInfo(logTag, "onCreate MLink ENDA");
					finishPage();
				}
			} else {
				Logger2.logInfo(logTag, "onCreate MLink ENDB");
				finishPage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Gives back the transient focus taken by requestAudioFocus when the home key was pressed.
	 */
	public void onRestartAudio() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
		}
		Logger2.logInfo(logTag, "onRestart");
	}
    
    public void checkVideoFullscreen() {
    	if (JCVideoPlayer.backPress()) {
    	}
    }
    
    @Override
    public void onResume() {
    				
				// The image selector may change SelectedImages.paths while the fragment is hidden.
				// The chat adapter is therefore refreshed, and the picture strip is shown only
				// when paths remain.
				if (chatDialogFragment != null) {
					if (chatDialogFragment.adapter != null) {
						chatDialogFragment.adapter.refresh();
						if (selectedImagesLayout != null) {
							if (SelectedImages.paths.size() == 0) {
								selectedImagesLayout.setVisibility(View.GONE);
							} else {
								selectedImagesLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				Logger2.logInfo(logTag, "onResume");
				// Pairs with recordPageLeave in onPause.
				if (speechPlayer != null) {
					speechPlayer.recordPageEnter();
				}
				super.onResume();
				isInBackground = false;
				// mSensorManager exists only when videoUrl was set at initViews, which is the same
				// condition tested here.
				if (videoUrl != null) {
                    Sensor sensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
                    mSensorManager.registerListener( mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
    			if (mWebView != null) {
    				mWebView.onResume();
    			}
				// Return from a WeChat payment. With PAY_STATE 0 the cookies are reset, then the
				// page reloads if it already shows payResultUrl. Otherwise it steps back one entry
				// when possible and loads payResultUrl. Any other value except -100 just goes
				// back.
				if (PAY_STATE == 0) {
					Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK now=" + mWebView.getUrl());
					Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK appActionsuccess=" + payResultUrl);
					PAY_STATE = -100;
					initCookies();
					mWebView.stopLoading();
					if (payResultUrl != null && mWebView.getUrl().equals(payResultUrl)) {
						Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK reload");
						mWebView.reload();
					} else if (payResultUrl != null) {
						Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK appActionsuccess");
						if (mWebView.canGoBackOrForward(-1)) {
							Logger2.logInfo(logTag, "onResume ErrCode.ERR_OK canGoBackOrForward-1");
							mWebView.goBackOrForward(-1);
						}
						mWebView.loadUrl(payResultUrl);
					}
				} else if (PAY_STATE != -100) {
					mWebView.stopLoading();
					Logger2.logInfo(logTag, "onResume payState != -100:" + payResultUrl);
					PAY_STATE = -100;
					handleGoBack(false);
				}
    }
    
    /**
     * Called when the home key is pressed. The result is only logged; the focus listener set in
     * onCreate handles later loss of focus.
     */
    private void requestAudioFocus() {
    	Logger2.logInfo(logTag, "requestAudioFocus");
    	if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger2.logInfo(logTag, "audio focus been granted");
            }
    	}
    }
    
    /**
     * Stores the offset in two places: AppConstants.badgeCounts, which MSG_RESTORE_SCROLL reads
     * while the process lives, and HistoryStore. Both entries are keyed by outUrl. Errors are
     * printed and ignored.
     */
    protected void saveScrollPosition(String url, int scrollY) {
    	try {
			Logger2.logInfo(logTag, "saveScrollSqlite url=" + outUrl + " getScrollY" + scrollY
					+ " getWebScrollY:" + mWebView.getWebScrollY());
			if (AppConstants.badgeCounts == null) {
				AppConstants.badgeCounts = new android.support.v4.util.ArrayMap<String, Integer>();
			}
			AppConstants.badgeCounts.put(outUrl, new Integer(scrollY));
			HistoryStore store = new HistoryStore(getContext());
			store.saveScrollPosition(outUrl, scrollY);
			store.closeDatabase();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Copies the loaded bean into a history NewsItem with type NULL and the two flags as strings.
     * A missing imglist becomes an empty list. Called once per successful loadNewsDetail.
     */
    protected void saveNewsToDb(NewsContentBean contentBean) {
    	try {
			NewsItem item = new NewsItem();
			item.title = contentBean.data.title;
			item.nickname = contentBean.data.author;
			item.docid = contentBean.data.docid;
			item.ptime = contentBean.data.ptime;
			item.url = contentBean.data.url;
			item.favored = String.valueOf(contentBean.data.favored);
			item.followed = String.valueOf(contentBean.data.followed);
			item.headimgurl = contentBean.data.headimgurl;
			item.type = "NULL";
			item.imglist = new ArrayList<String>();
			if (contentBean.data.imglist != null) {
				item.imglist.addAll(contentBean.data.imglist);
			}
			HistoryStore store = new HistoryStore(getActivity());
			store.addHistory(item);
			store.closeDatabase();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void onPause() {
    	Logger2.logInfo(logTag, "onPause()");
    	if (mWebView != null) {
    		if (speechPlayer != null) {
    			speechPlayer.recordPageLeave();
    		}
    		Logger2.logInfo(logTag, "onPause");
			super.onPause();
			// Video playback and the sensor listener stop here. onResume registers the listener
			// again and initBottomLayout sets the player up again.
			if (videoUrl != null) {
				mSensorManager.unregisterListener(mSensorEventListener);
				JCVideoPlayer.releaseAllVideos();
			}
			if (mWebView != null) {
				mWebView.onPause();
			}
    	}
    }

	/**
	 * Created only for type 1 articles. dubaoButton is shown only under the same condition, and
	 * onClick uses the reader through that button.
	 */
	private void createSpeechPlayer() {
		speechPlayer = new ReadAloudController(appContext, logTag);
	}

	/**
	 * Defines the ndapp global for the page; called from onReceivedTitle. The user token is added
	 * only when the page's host passes isOwnSiteUrl, so other pages see just the login and follow
	 * flags. Older SDKs run the script through a javascript: URL, newer ones through
	 * evaluateJavascript with the result logged.
	 */
	private void injectAppScript(WebView view) {
		StringBuilder addJsAppStartBuilder = new StringBuilder();
		addJsAppStartBuilder.append("var ndapp={}; ndapp.version ='" + AppConstants.versionName + "';ndapp.installed=1;ndapp.user={}; var support_replaylist=true;");
		if (getNanduApplication().isLoggedIn()) {
			if (isOwnSiteUrl(view.getUrl())) {
				addJsAppStartBuilder.append(" ndapp.user.token='" + getNanduApplication().getUserToken() + "';");
			}
			addJsAppStartBuilder.append(" ndapp.user.is_logined=1;");
		} else {
			addJsAppStartBuilder.append(" ndapp.user.is_logined=0;");
		}
		addJsAppStartBuilder.append(" ndapp.user.is_followd_author=" + followed + ";");
		Logger2.logInfo(logTag, "addJsStart = " + outUrl + ":" + addJsAppStartBuilder.toString());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			view.loadUrl("javascript:" + addJsAppStartBuilder.toString());
		} else {
			view.evaluateJavascript("javascript:" + addJsAppStartBuilder.toString(), new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String value) {
					logResult(value);
				}

				public void logResult(String resultValue) {
					Logger2.logInfo(logTag, "addJsStart onReceiveValue= " + resultValue);
				}
			});
		}
	}
	
    /**
     * Run from onPageFinished unless a refresh is in progress. Rebuilds ndapp the same way as
     * injectAppScript. For pages with a docId or of type 1 it adds ndapp functions that forward to
     * the doubled-letter bridge methods on window.ndaapp, plus readepaper2 for type 1. It then
     * shows #follow or #unfollow according to followed.
     */
    private void injectFinishScript(WebView view) {
        StringBuilder addJsFinishBuilder = new StringBuilder();
		addJsFinishBuilder.append("var ndapp={}; ndapp.version ='" + AppConstants.versionName + "';ndapp.installed=1;ndapp.user={}; var support_replaylist=true;");
		if (getNanduApplication().isLoggedIn()) {
			if (isOwnSiteUrl(view.getUrl())) {
				addJsFinishBuilder.append(" ndapp.user.token='" + getNanduApplication().getUserToken() + "';");
			}
			addJsFinishBuilder.append(" ndapp.user.is_logined=1;");
		} else {
			addJsFinishBuilder.append(" ndapp.user.is_logined=0;");
		}
		addJsFinishBuilder.append(" ndapp.user.is_followd_author=" + followed + ";");
		if ((docId != null && docId.length() > 0) || (newsType != null && newsType.equals("1"))) {
			addJsFinishBuilder.append(" ndapp.unfollow=function(uid){window.ndaapp.unfolloww(uid); };");
			addJsFinishBuilder.append("ndapp.follow=function(uid){window.ndaapp.followw(uid); };");
			addJsFinishBuilder.append("ndapp.replaylist=function(docid){window.ndaapp.replaylistt(docid);};");
			addJsFinishBuilder.append("ndapp.imgindex=function(idx){window.ndaapp.imgindexx(idx);};");
			addJsFinishBuilder.append("ndapp.user.user_space=function(){window.ndaapp.user_spacee();};");
			if (newsType != null && newsType.equals("1")) {
				addJsFinishBuilder.append("function readepaper2(){window.ndaapp.read(read_content);};");
			}
			addJsFinishBuilder.append("if (ndapp.user.is_followd_author == 1) {  $('#unfollow').show(); $('#follow').hide();" +
					"  } else { $('#unfollow').hide(); $('#follow').show(); };");
		}
		Logger2.logInfo(logTag, "addJsFinish = " + outUrl + ":" + addJsFinishBuilder.toString());
		view.loadUrl("javascript:" + addJsFinishBuilder.toString());
    };
	
	/**
	 * Applies the fields set by applyNewsContent to NewsActivity's bar and pager. A count that is
	 * null, empty, 0 or the text null is hidden. This runs on every page start, so each branch
	 * sets visibility in both directions.
	 */
	private void initBottomLayout() {
		Logger2.logInfo(logTag, "initBottomLayout:" + replyCount + " docid=" + docId + " replystat=" + replyStat);
		if (replyCount == null || replyCount.length() == 0 || replyCount.equals("0") || replyCount.equals("null")) {
			activity.commentNumText.setVisibility(View.GONE);
		} else {
			activity.commentNumText.setVisibility(View.VISIBLE);
			activity.commentNumText.setText(replyCount);
		}
		
		if (shareCount == null || shareCount.length() == 0 || shareCount.equals("0") || shareCount.equals("null")) {
			activity.shareNumText.setVisibility(View.GONE);
		} else {
			activity.shareNumText.setVisibility(View.VISIBLE);
			activity.shareNumText.setText(shareCount);
		}
		if (flag != null && flag.equals("livenews2")) {
			activity.shareLayout.setVisibility(View.GONE);
		} else if (flag != null && flag.equals("livenews")) {
		} else if (flag != null && flag.equals("video")) {
		} else if (flag != null && flag.equals("baoliao")) {
			activity.likeIcon.setVisibility(View.GONE);
		}
		// The bottom bars need a non-zero replyStat and a non-empty docId; a page built by
		// MSG_OUTLINK_UPDATE has neither.
		if (replyStat != 0) {
			if (docId != null && docId.length() >= 1) {
				activity.bottomLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			} else {
				activity.bottomLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			}
		} else {
			activity.bottomLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		// The tag, Y or N, is what toggleFavor reads to choose between the favour and cancel
		// endpoints.
		if (favored == 1) {
			activity.likeIcon.setImageResource(R.drawable.icon60_star_on);
			activity.likeIcon.setTag("Y");
		} else {
			activity.likeIcon.setImageResource(R.drawable.icon60_star);
			activity.likeIcon.setTag("N");
		}

		// Keeps the pager in step with the reply flags. With two pages and either flag at 0, the
		// comments page is removed and swiping turned off. With any other page count, both flags
		// at 1 add a CommentsFragment unless flag is livenews2. Testing the size first stops a
		// second comments page being added while two pages exist.
		if (activity.fragments.size() == 2) {
			if (replyStat == 0 || replyNeed == 0) {
				Logger2.logInfo(logTag, "initBottomLayout: if (replystat！= 1 delFragment");
				activity.pagerAdapter.removeFragment(1);
				activity.viewPager.setPagingEnabled(false);
			}
		} else {
			if (replyStat == 1 && replyNeed == 1) {
				if (flag == null || !flag.equals("livenews2")) {
					Logger2.logInfo(logTag, "initBottomLayout: if (replystat == 1 ");
					CommentsFragment commentsFragment = CommentsFragment
							.newInstance(newsContent, docId, replyNeed);
					activity.pagerAdapter.addFragment(commentsFragment);
					activity.viewPager.setPagingEnabled(true);
				}				
			}
		}
        
        // The player appears only when videoUrl exists and the current page is not a payout page.
        // Height uses integer maths, so a width of 1080 gives 9720 / 16 = 607. booleanCache
        // supplies the animation flag and integerCache a start position, both keyed by videoUrl.
        // performClick starts playback at once.
        if (videoUrl != null && showVideo) {
        	/* 视频播放器高度按16:9设置 */
        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
	        lp.height = AppConstants.screenWidth * 9 / 16;
	        videoPlayer.setLayoutParams(lp);
	        videoPlayer.setVisibility(View.VISIBLE);
        	JCVideoPlayer.FULLSCREEN_ORIENTATION = 0;
        	JCVideoPlayer.NORMAL_ORIENTATION = 1;
	        videoPlayer.resetProgressAndTime();
	        boolean showAnimation = true;
		        if (AppConstants.booleanCache != null) {
		        	if (AppConstants.booleanCache.get(videoUrl) != null) {
			        	showAnimation = AppConstants.booleanCache.get(videoUrl);
		        	}
		        }
        	videoPlayer.setUp(videoUrl
					, 0, new Object[]{"", showAnimation, docId, videoDuration, (BaseActivity)getActivity()});
	        if (AppConstants.integerCache != null) {
	        	if (AppConstants.integerCache.get(videoUrl) != null) {
		        	videoPlayer.seekToInAdvance = AppConstants.integerCache.get(videoUrl);
	        	}
	        }
	        videoPlayer.thumbImageView.setImageResource(R.drawable.icon670_nandu);
	        Logger2.logInfo(logTag, "initBottomLayout:mNd_video.startButton.performClick() replystat=" + replyStat);
	        videoPlayer.startButton.performClick();
        } else {
        	videoPlayer.setVisibility(View.GONE);
        }
        
	}
	

	private void noOp() {

	}

	/**
	 * Gates the user token and most bridge methods. It accepts the site's domain itself or a host
	 * ending in a dot plus that domain. A host that only ends with the same letters, without the
	 * dot, therefore fails. A null URL or one without a host returns false.
	 */
	private boolean isOwnSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && (host.equals("news.example") || host.endsWith(".news.example"));
	}

	/**
	 * Prepares WebView cookies before loads. The first call for this fragment wipes all cookies;
	 * later calls only overwrite. Device and version cookies go to the shop domain, and the in-app
	 * flag goes to three mobile-site hosts. When logged in, the token and logged-in flag go to the
	 * same three hosts. Changes are pushed with sync before API 21 and with flush from API 21 on.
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
		cookieManager.setCookie("http://www.shop.example/",
				"device=android;domain=.shop.example;path=/");
		cookieManager.setCookie("http://www.shop.example/",
				"version=2.3.1;domain=.shop.example;path=/");
		if (getNanduApplication().isLoggedIn()) {
			String tokenEntity = "mmp_token="+ getNanduApplication().getUserToken() + ";domain=.news.example;path=/";
			cookieManager.setCookie("https://m.mp.news.example/", tokenEntity);
			cookieManager.setCookie("https://m.mp.news.example/", "is_logined=1;domain=.news.example;path=/");
			cookieManager.setCookie("http://mmp.test.news.example/", tokenEntity);
			cookieManager.setCookie("http://mmp.test.news.example/", "is_logined=1;domain=.news.example;path=/");
			cookieManager.setCookie("http://m.mp.news.example/", tokenEntity);
			cookieManager.setCookie("http://m.mp.news.example/", "is_logined=1;domain=.news.example;path=/");
		}

		cookieManager.setCookie("https://m.mp.news.example/", "isndapp=1;domain=.news.example;path=/");
		cookieManager.setCookie("http://mmp.test.news.example/", "isndapp=1;domain=.news.example;path=/");
		cookieManager.setCookie("http://m.mp.news.example/", "isndapp=1;domain=.news.example;path=/");
		
		Logger2.logInfo(logTag, "initCookie End");
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}

	/**
	 * Binds views, configures the WebView, its two clients and the ndaapp bridge, then starts the
	 * first load. It depends on onCreate having filled docId, outUrl, downLoadUrl and the other
	 * argument fields.
	 */
	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	@Override
	protected void initViews(View view) {
		Logger2.logInfo(logTag, "initView");
		super.initViews(view);
		ShareStatistics.recordEvent(activity, "Detail_click");
		if (authorName != null)
			activity.setTitle(authorName, "");
		loadingImage = view.findViewById(R.id.iv_loading);
		loadingLayout = view.findViewById(R.id.rl_loading);
		// The error layout shown by showErrorLayout(true) doubles as a retry button.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				refresh();
			}
		});
		progressBar = (ProgressBar) view.findViewById(R.id.bar);
		progressBar.setVisibility(View.GONE);
		progressBar.setMax(PROGRESS_MAX);
		mWebView = (WebView) view.findViewById(R.id.webview);
		videoPlayer = (NDVideoPlayerStandard) view.findViewById(R.id.nd_video);
		bottomLayout = view.findViewById(R.id.bottomLayout);
		dubaoButton = (ImageView) view.findViewById(R.id.dubao);
		dubaoButton.setOnClickListener(this);
		activity.likeIcon.setOnClickListener(this);
		activity.replyLayout.setOnClickListener(this);
		activity.shareLayout.setOnClickListener(this);
		activity.commentLayout.setOnClickListener(this);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true); // setUseWideViewPort与setLoadWithOverviewMode方法使网页适应移动端大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // The application cache has no size limit and uses the app's cache directory as its path.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(webSettings.getMixedContentMode());
		}
		String cacheDirPath = activity.getDir("appcache", Context.MODE_PRIVATE)
				.getPath();
		String appCachePath = activity.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		Logger2.logInfo(logTag, "initView appCachePath=" + cacheDirPath + " appcache="
				+ AppConstants.externalCacheDir);
		webSettings.setAppCachePath(appCachePath);
		// Keeps the pinch zoom enabled by setBuiltInZoomControls but hides the on-screen zoom
		// buttons, a setting that exists from API 11.
		if (Build.VERSION.SDK_INT > 10) {
			disableZoomControls();
		}
		webSettings.setSaveFormData(true);

		// A transparent WebView background lets the layout behind it show until the page paints.
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);
		// Only APK downloads are handled, by handing the URL to whatever app views it; all other
		// downloads are ignored.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if ("application/vnd.android.package-archive".equals(mimetype)) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}
		});
		// File pickers opened by this client report back under FILECHOOSER_RESULTCODE; see
		// onActivityResult.
		mWebView.setWebChromeClient(new NewsChromeClient(activity,
				FILECHOOSER_RESULTCODE, PROGRESS_MAX));
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				Logger2.logInfo(logTag, "onFormResubmission dontResend="
						+ dontResend.toString() + " resend="
						+ resend.toString());
				super.onFormResubmission(view, dontResend, resend);
			}

			public void handleSslError(WebView view, SslErrorHandler handler, SslError err) {
				handler.proceed();
				Logger2.logInfo(logTag, "onReceivedSslError ");
			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, final com.tencent.smtt.export.external.interfaces.SslError error) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				Logger2.logInfo(logTag + "onReceivedSslError", "error toString()=" + error.toString());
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
								handler.cancel();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				builder.create().show();
				Logger2.logInfo("onReceivedSslError", "onReceivedSslError ");
			}

			// Matches app-start links. The exact path fragment matches on any SDK; on SDK above
			// 23, both words anywhere in the URL also match.
			public boolean isStartAppUrl(String url) {
				return url.contains("platformapi/startapp")
						|| (Build.VERSION.SDK_INT > 23
								&& url.contains("platformapi") && url
									.contains("startapp"));
			}

			// Decides who handles a navigation. mqq links open externally and finish the page. Wap
			// pay links and app-start links go to the system, and a close-page URL steps back.
			// LinkOpener.openLink may consume the link, and pay URLs start Alipay or WeChat and
			// return true. Otherwise the WebView loads the URL when LinkOpener declined it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger2.logInfo(logTag, "shouldOverrideUrlLoading = " + url);
				if (url.startsWith("mqq://im/chat")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					finishPage();
					return true;
				} else if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				} else if (isStartAppUrl(url)) {
					// 如果是唤起支付宝App的URL，则直接跳转到支付宝App
					try {
						Intent intent;
						intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						// Clears any component named inside the URI, so the system resolves the
						// target from action, category and data.
						intent.setComponent(null);
						startActivity(intent);
						// Returning true stops the WebView from loading the app-start URL. If
						// parsing or starting throws, the method falls through to the checks
						// below.
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// pay success
				if (url.indexOf("pay.shop.example/mpay/closePage") > 0) {
					Logger2.logInfo(logTag, "支付完捕抓回退页面");
					handleGoBack(false);
				}
				boolean linkOpened = LinkOpener.openLink(activity, url);
				if (url.indexOf("shop.example/payment/alipay/pay") > 0) {
					ShareStatistics.recordEvent(activity, "Detail_webview_donate");
					// 判断手机上是否安装支付宝客户端
					if (AlipayChecker.isAlipayInstalled(activity)) {
						Logger2.logInfo(logTag, "跳转支付:" + url);
						startAlipayPay(url);
						return true;
					} else {
						Logger2.logInfo(logTag, "未安装支付宝:" + url);
						Toast.makeText(activity, R.string.activity_newspager_not_installed_alipay,
								Toast.LENGTH_SHORT).show();
						payResultUrl = null;
						handleGoBack(false);
						mWebView.requestFocus(View.FOCUS_DOWN);
						isPaying = false;
					}
				} else if (url.indexOf("shop.example/payment/wxpay/apppay") > 0) {
					ShareStatistics.recordEvent(activity, "Detail_webview_donate");
					// api is created here and used by startWechatPay, so a WeChat payment depends
					// on this branch running first.
					api = WXAPIFactory.createWXAPI(activity,
							"YOUR_WECHAT_APP_ID");
					api.registerApp("YOUR_WECHAT_APP_ID");
					
			        // WeChat payment needs the installed app to report a supported API level at or
			        // above this constant. A lower level, or no app, shows a toast and steps back.
			        int wxSdkVersion = api.getWXAppSupportAPI();
			        boolean supportWxPay = wxSdkVersion >= 0x22000001;
					if(supportWxPay) {
						Logger2.logInfo(logTag, "跳转微信支付:" + url.length() + ":" + url);
						startWechatPay(url);
						return true;
					} else {
						Toast.makeText(activity, R.string.activity_newspager_not_installed_wechat,
								Toast.LENGTH_SHORT).show();
						handleGoBack(false);
					}
				}
				// When no handler took the link, the WebView loads it. URLs with shop and pay
				// after the first character are not recorded as currentUrl, so sharing and copying
				// keep pointing at the article.
				if (!linkOpened) {
					if (url.toLowerCase().indexOf("shop") > 0 && url.indexOf("pay") > 0) {} else {
						currentUrl = url;
					}
					return false;
				}
				return true;

			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Logger2.logInfo(logTag, "onLoadResource:" + url);
			}

			// Per-page setup before the page draws. Payout pages hide the player, dubaoButton and
			// bottom bar and clear showVideo; every other page sets showVideo again.
			@Override
			public void onPageStarted(WebView view, String urla, Bitmap icon) {

				Logger2.logInfo(logTag, "onPageStarted urla= " + urla);
				if (flag != null && flag.equals("video")) {
					videoPlayer.setVisibility(View.VISIBLE);
				}
				if (urla.indexOf("pay.shop.example/mpay/payout") > 0 || urla.indexOf("checkout.shop.example/mpay/payout") > 0) {
					Logger2.logInfo(logTag, "进去支付页需要隐藏的");
					showVideo = false;
					videoPlayer.setVisibility(View.GONE);
					dubaoButton.setVisibility(View.GONE);
					activity.bottomLayout.setVisibility(View.GONE);
				} else {
					showVideo = true;
				}
				if (urla.toLowerCase().indexOf("shop") > 0 && urla.indexOf("pay") > 0) {} else {
					Logger2.logInfo(logTag, "onPageStarted url= " + outUrl);
					currentUrl = urla;
				}
				if (authorName != null) {
					activity.setTitle(authorName, "");
				}
				// Going back to an earlier article restores its cached bean, so title, flags and
				// counts match that page again. The bean is applied only when its URL differs from
				// the current outUrl.
				if (outUrl == null || !outUrl.equals(urla)) {
					NewsContentBean contentBean = newsCache.get(urla);
					if (contentBean != null) {
						if (outUrl == null || !outUrl.equals(contentBean.data.url)) {
							applyNewsContent(contentBean);
							if (authorName != null) {
								activity.setTitle(authorName, "");
							}
						}
					}
				}
				// Own-site pages, found here by a plain substring test, rebuild the bar from the
				// current fields. Any other URL gets the synthetic out-link bean. Posting instead
				// of calling runs the work after this callback returns.
				if (urla.contains("m.mp.news.example") || urla.contains("ipaper.news.example") || urla.contains(".news.example")) {
					Message msgr = mHandler.obtainMessage();
					msgr.what = MSG_UPDATE_LAYOUT;
					mHandler.sendMessage(msgr);
				} else {
					Message msgr = mHandler.obtainMessage();
					msgr.what = MSG_OUTLINK_UPDATE;
					msgr.obj = urla;
					mHandler.sendMessage(msgr);
				}
				super.onPageStarted(view, urla, icon);
			}

			// Payment pages only clear isRefreshing. Other pages run these steps in order: request
			// focus, call the type 1 reader hook, inject the finish script unless refreshing,
			// apply the stored font size, and post a scroll-restore request for this URL.
			@Override
			public void onPageFinished(WebView view, String url) {
				Logger2.logInfo(logTag, "onPageFinished = " + url);
				if (url.indexOf("shop.example/payment/alipay/pay") > 0 || url.indexOf("shop.example/mpay/payout") > 0) {
					Logger2.logInfo(logTag, "onPageFinished 跳转支付:" + url);
					isRefreshing = false;
				} else {
					view.requestFocus(View.FOCUS_DOWN);
					if (newsType != null && newsType.equals("1")) {
						mWebView.loadUrl("javascript:readepaper2();");
					}
					super.onPageFinished(view, url);
					if (!isRefreshing) {
						injectFinishScript(view);
					}
					isRefreshing = false;
					mWebView.loadUrl("javascript:changeFontSize(" + fontSize + ");");
					Message msgr = mHandler.obtainMessage();
					msgr.what = MSG_RESTORE_SCROLL;
					msgr.obj = url;
					mHandler.sendMessage(msgr);
				}
			}
		});
		// Object exposed to page script as ndaapp. Follow, reply-list, open and read calls are
		// posted to mHandler. The gated methods return at once unless currentUrl passes
		// isOwnSiteUrl, and currentUrl is kept current by the navigation callbacks.
		Object javascriptInterface = new  Object() {
			@JavascriptInterface
			@Override
			public String toString() {
				return "ndaapp";
			}
			@JavascriptInterface
			public void read(String text) {
				Logger2.logInfo(logTag, "dubao:" + text);
				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_READ_AUDIO;
				msgr.obj = text;
				mHandler.sendMessage(msgr);
			};
			@JavascriptInterface
			public void unfolloww(String uid) {
				if (!isOwnSiteUrl(currentUrl)) return;
				ShareStatistics.recordEvent(appContext, "Detail_webview_unfolloww");
				Logger2.logInfo(logTag, "unfollow=" + uid);
				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_UNFOLLOW;
				msgr.obj = uid;
				mHandler.sendMessage(msgr);
			}
			
			// Shares only when both title and link are non-empty; desc and picUrl may be empty.
			@JavascriptInterface
			public void share(String title, String desc,
					String picUrl, String urlLink) {
				if (!isOwnSiteUrl(currentUrl)) return;
				ShareStatistics.recordEvent(appContext, "Detail_webview_share");
				Logger2.logInfo(logTag, "share=" + authorUid);
				if (StringUtils.isEmpty(title)
						|| StringUtils.isEmpty(urlLink)) {
				} else {
					activity.share(title, desc,
							urlLink, picUrl, docId);
				}
			}
			
			@JavascriptInterface
			public void followw(String uid) {
				if (!isOwnSiteUrl(currentUrl)) return;
				ShareStatistics.recordEvent(appContext, "Detail_webview_follow");
				Logger2.logInfo(logTag, "follow=" + uid);
				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_FOLLOW;
				msgr.obj = uid;
				mHandler.sendMessage(msgr);
			}
			
			// replaylistt and replaylist behave the same: both store the docid and open the
			// comments page through mHandler.
			@JavascriptInterface
			public void replaylistt(String docid) {
				ShareStatistics.recordEvent(appContext, "Detail_webview_replaylistt");
				replyDocId = docid;
				Logger2.logInfo(logTag, "replaylistt=" + docid);
				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_REPLY_LIST;
				msgr.obj = docid;
				mHandler.sendMessage(msgr);
			}
			
			@JavascriptInterface
			public void replaylist(String docid) {
				ShareStatistics.recordEvent(appContext, "Detail_webview_replaylist");
				replyDocId = docid;
				Logger2.logInfo(logTag, "replaylistt=" + docid);
				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_REPLY_LIST;
				msgr.obj = docid;
				mHandler.sendMessage(msgr);
			}
			
			@JavascriptInterface
			public void opennews(String docid) {
				if (!isOwnSiteUrl(currentUrl)) return;
				ShareStatistics.recordEvent(appContext, "Detail_webview_relative");
				Logger2.logInfo(logTag, "relative=" + docid);
				Message msgr = mHandler.obtainMessage();
				msgr.what = MSG_OPEN_NEWS;
				msgr.obj = docid;
				mHandler.sendMessage(msgr);
			}
			
			@JavascriptInterface
			public void scrollTop4app(int pos) {
				Logger2.logInfo(logTag, "scrollTop4app=" + pos);
			}
			
			// Only records docId as replyDocId; opening pictures goes through imgindexx2.
			@JavascriptInterface
			public void imgindexx(int idx) {
				replyDocId = docId;
				Logger2.logInfo(logTag, "imgindexx=" + idx);
			}
			
			// Needs a non-empty list and a non-negative index. The viewer receives both, along
			// with the article's docId and summary.
			@JavascriptInterface
			public void imgindexx2(String[] list, int idx) {
				if (!isOwnSiteUrl(currentUrl)) return;
				replyDocId = docId;
				if (list != null && list.length > 0 && idx >= 0) {
					Logger2.logInfo(logTag, "Lenth=" + list.length + " list=" + list[0] + " indexx=" + idx);
					openPhotoViewer(list, idx);
				}
			}
			
			// Uses authorUid from the applied bean rather than a value from the page, so nothing
			// opens before a bean with a uid has been applied.
			@JavascriptInterface
			public void user_spacee() {
				if (!isOwnSiteUrl(currentUrl)) return;
				ShareStatistics.recordEvent(appContext, "Detail_webview_user_spacee");
				Logger2.logInfo(logTag, "user_spacee:" + authorUid);
				if (authorUid != null) {
					openAuthorZone(authorUid);
				}
			}
			
			@JavascriptInterface
			public void theme(String themeId, String themeName) {
				if (!isOwnSiteUrl(currentUrl)) return;
				ShareStatistics.recordEvent(appContext, "Detail_webview_theme");
				Logger2.logInfo(logTag, "theme:" + themeId);
				if (themeId != null && themeName != null) {
					openThemePage(themeId, themeName);
				}
			}
			
			@JavascriptInterface
			public void uploadNdFile() {
				if (!isOwnSiteUrl(currentUrl)) return;
				Logger2.logInfo(logTag, "uploadNdFile:" + authorUid);
				if (authorUid != null) {
					openAuthorZone(authorUid);
				}
			}
		};
		

		// Registered under the same name its toString returns.
		mWebView.addJavascriptInterface(javascriptInterface, "ndaapp");
		// Removes three interface names that some platform WebViews register on their own, so page
		// script sees only ndaapp.
		if (Build.VERSION.SDK_INT >= 11) {
			removeJsInterfaces();
		}
		// First load. A downLoadUrl always goes through loadNewsDetail with that endpoint.
		// Otherwise the default endpoint is used when docId has at least two characters and there
		// is no outUrl, the page came from a push, or the type is 3. A one-character docId with no
		// outUrl therefore loads nothing here.
		boolean isStartNewsDesc = false;
		if (downLoadUrl != null) {
			loadNewsDetail(docId, downLoadUrl);
			isStartNewsDesc = true;
		} else if ((outUrl == null || isPushNews || (newsType != null && newsType.equals("3")))
				&& docId != null && docId.length() > 1) {
			loadNewsDetail(docId, null);
			isStartNewsDesc = true;
		}
        
		// Direct load of outUrl. A bean built from the arguments is cached so onPageStarted can
		// reapply it. The bar is laid out and cookies are set before the URL loads.
		if (!isStartNewsDesc && outUrl != null) {
        	NewsContentBean contentBean = new NewsContentBean();
        	contentBean.data = new NewsContentBean.DataEntity();
        	contentBean.data.url = outUrl;
        	contentBean.data.title = titleArg;
        	contentBean.type = newsType;
        	contentBean.data.report = report;
        	newsCache.put(outUrl, contentBean);
    		initBottomLayout();
    		initCookies();
    		mWebView.stopLoading();
    		isRefreshing = false;
    		mWebView.loadUrl(outUrl);
    		Logger2.logInfo(logTag, "getNewsDesc !isStartNewsDesc:" + outUrl);
        }
        
        // The user-action reporter and the auto-fullscreen listener are set up only for video
        // articles; onResume registers the listener.
        if (videoUrl != null) {
            JCVideoPlayer.setJcUserAction(new BuriedPointReporter());
            mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            mSensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
        }
        Logger2.logInfo(logTag, "video1=" + videoUrl);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeJsInterfaces() {
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.removeJavascriptInterface("accessibility");
		mWebView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Passes the applied author name along with the uid.
	 */
	private void openAuthorZone(String authorUid) {
		Intent intent = new Intent(activity, AuthorZoneActivity.class);
		intent.putExtra("author", authorName);
		intent.putExtra("HallOfFameId", authorUid);
		startActivity(intent);
	}
	
	protected void openThemePage(String themeId, String themeName) {
		if (themeId != null) {
			Intent intent = new Intent(activity, ThemeContentActivity.class);
			intent.putExtra("ThemeId", themeId);
			intent.putExtra("name", themeName);
			startActivity(intent);
		}
	}
	
	/**
	 * newspager_type carries the caller's code to LoginActivity, and a toast explains the
	 * redirect.
	 */
	private void openLoginPage(int newspager_type) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("newspager_type", newspager_type);
		startActivity(intent);
		showToast(R.string.str_not_login);
	}

	/**
	 * Parses the payment URL into sign, a JSON paramestr and appActionsuccess. A result URL that
	 * is missing or shorter than 10 characters falls back to currentUrl, so the 9-character
	 * closePage becomes the article page. PAY_STATE becomes 0 only after sendReq returns, and
	 * onResume acts on it when the user comes back. A JSON error leaves it unchanged and shows the
	 * message.
	 */
	public void startWechatPay(String payString) {
		Map<String, String> map = ParamParser.parse(payString);
		String signString = map.get("sign");
		String paramString = map.get("paramestr");
		payResultUrl = map.get("appActionsuccess");
		if (payResultUrl == null || payResultUrl.length() < 10) payResultUrl = currentUrl;
		Toast.makeText(activity, R.string.activity_newspager_get_order, Toast.LENGTH_SHORT).show();
		try {
			Logger2.logInfo(logTag, "webchatPay appActionsuccess:" + payResultUrl + ": currentUrl:" + currentUrl);
			JSONObject json = new JSONObject(paramString);

			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			req.prepayId = json.optString("prepayid");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.packageValue = "Sign=WXPay";
			req.sign = signString;
			req.extData = "app data"; // optional
			api.sendReq(req);
			PAY_STATE = 0;
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logInfo(logTag, "webchatPay 异常：" + e.getMessage());
			Toast.makeText(activity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the order as key="value" pairs joined by &. Fixed fields are combined with the body,
	 * trade number, subject and total fee taken from the payment URL. Values are inserted as they
	 * are.
	 */
	private String buildAlipayOrder(String subject, String body, String trateNo, String orderNo, String totalPrice) {
		String orderInfo = "_input_charset=\"utf-8\"";

		// 商品详情
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&notify_url=\"http://pay.shop.example/payment/alipay/appnotify\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=\"" + trateNo + "\"";

		// 签约合作者身份ID
		orderInfo += "&partner=\"YOUR_ALIPAY_PARTNER_ID\"";

		orderInfo += "&payment_type=\"1\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=\"seller@mall.example\"";

		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 商品名称
		orderInfo += "&subject=\"" + subject + "\"";

		// 商品金额
		orderInfo += "&total_fee=\"" + totalPrice + "\"";

		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param orderInfo
	 *            待签名订单信息
	 */
	public String signOrderInfo(String orderInfo, String rsaPrivate) {
		// Delegates to RsaSigner with the supplied key.
		return RsaSigner.sign(orderInfo, rsaPrivate);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String alipaySignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Builds the final Alipay string: the order fields, then the server's signature URL-encoded in
	 * UTF-8 (left raw if encoding throws), then the sign type. The result ends like
	 * &sign="<encoded>"&sign_type="RSA". PayTask.pay blocks until the user finishes, so it runs on
	 * a new thread and returns its result to mHandler as MSG_PAY_RESULT.
	 */
	public void payWithAlipay(String payString) {
		Map<String, String> map = ParamParser.parse(payString);
		String total_fee = map.get("total_fee");
		String trade_no = map.get("trade_no");
		String orderno = map.get("orderno");
		String subject = map.get("subject");
		String body = map.get("body");
		String sign = map.get("sign");
		payResultUrl = map.get("appActionsuccess");
		String orderInfo = buildAlipayOrder(subject, body, trade_no, orderno, total_fee);
		Logger2.logInfo(logTag, "orderInfo=" + orderInfo + " total_fee=" + total_fee);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign
				+ "\"&" + alipaySignType();
		Logger2.logInfo(logTag, "payInfo=" + payInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * isPaying stays true until mHandler handles the result, so further taps on the pay link are
	 * ignored meanwhile.
	 */
	public void startAlipayPay(final String payString) {
		if (!isPaying) {
			isPaying = true;
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					payWithAlipay(payString);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	
	/**
	 * dubaoButton is visible only for type 1 articles with non-empty text. That text becomes
	 * audioText for the next first play.
	 */
	private void updateReadButton(String content) {
		if (newsType != null) {
			if (newsType.equals("1")) {
				if (content != null && !content.equals("")) {
					dubaoButton.setVisibility(View.VISIBLE);
					audioText = content;
				} else {
					dubaoButton.setVisibility(View.GONE);
				}
			} else {
				dubaoButton.setVisibility(View.GONE);
			}
		} else {
			dubaoButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 通知网页文件选择已取消
	 */
	private void clearFileCallbacks() {
		// Each callback is set to null after its null answer, so a later chooser result does not
		// reach a request that is already answered.
		if (fileCallback != null) {
			fileCallback.onReceiveValue(null);
			fileCallback = null;
		}
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null);
			filePathCallback = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles the web file pickers and the chat image selector. A cancelled result answers any
		// waiting picker with null first, whatever the request code.
		Logger2.logInfo(logTag, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == Activity.RESULT_CANCELED){
			Logger2.logInfo(logTag, "onActivityResult RESULT_CANCELED");
			clearFileCallbacks();
		}
		if (requestCode == FILECHOOSER_RESULTCODE) {
			Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE");
			if (null == fileCallback && filePathCallback == null) {
				return;
			}
			Uri data = null;
			// A missing intent or a non-OK result counts as no selection and cancels the picker.
			if (intent == null || resultCode != Activity.RESULT_OK) {
				data = null;
			} else {
				data = intent.getData();
			}
			
			if (data == null) {
				clearFileCallbacks();
				return;
			}
			Logger2.logInfo(logTag, "onActivityResult FILECHOOSER_RESULTCODE" + data.toString());
			// The content URI is turned into a file path and back into a file URI; a path that
			// cannot be resolved cancels the picker.
			String filePath = FileUtil.getFilePathFromUri(activity, data);
			if(TextUtils.isEmpty(filePath)){
				clearFileCallbacks();
				return;
			}
			data = Uri.fromFile(new File(filePath));
			Logger2.logInfo(logTag, "onActivityResult after parser uri:" + data.toString());
			// API 21 and later use the array callback from onShowFileChooser; earlier SDKs use the
			// single-URI callback from openFileChooser.
			if (Build.VERSION.SDK_INT >= 21) {
				filePathCallback.onReceiveValue(new Uri[] { data });
			} else {
				fileCallback.onReceiveValue(data);
			}
			fileCallback = null;
			filePathCallback = null;

		} else if (requestCode == REQUEST_SELECT_FILE) {
			// Same delivery, but the path comes from the _data column of a content query, or from
			// FileUtil when the query returns no cursor. A path that is empty or names a missing
			// file returns without delivering.
			Logger2.logInfo(logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE");
            try {
    			if (null == fileCallback && filePathCallback == null) {
    				return;
    			}
                Uri uri = intent.getData();
                Cursor cursor = null;
                String sourcePath = null;
                try {
                    Logger2.logInfo( logTag, "REQUEST_CODE_PICK_IMAGE.REQUEST_SELECT_FILE" + uri.getPath() );
                    cursor = activity.getContentResolver().query( uri, null, null, null, null );
                    if ( cursor == null && uri != null ) {
                        String s = FileUtil.getFilePathFromUri( activity, uri );
                        Logger2.logInfo( logTag, "cursor==null&&uri!=null ss:" + s );
                        sourcePath = s;
                    } else if (cursor.moveToNext()) {
                        sourcePath = cursor.getString( cursor.getColumnIndex( "_data" ) );
                    }
                } catch ( Exception e ) {
                    Logger2.logInfo( logTag, "error uri:" + uri );
                    e.printStackTrace();
                } finally {
                    try {
                        if ( Integer.parseInt( Build.VERSION.SDK ) < 14 && cursor != null ) {
                            cursor.close();
                        }
                    } catch ( Exception e ) {
                    }
                }
                if(TextUtils.isEmpty(sourcePath) || (!new File(sourcePath).exists())){
    				Logger2.logInfo( logTag, "sourcePath empty or not exists.");
                    return;
                }

    			Uri data = Uri.fromFile(new File(sourcePath));
    			if (Build.VERSION.SDK_INT >= 21) {
    				filePathCallback.onReceiveValue(new Uri[] { data });
    			} else {
    				fileCallback.onReceiveValue(data);
    			}
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            clearFileCallbacks();
		}
		
		// Selector results. OK replaces SelectedImages.paths and sizes the preview grid at 28 dp
		// per image plus 3 dp each, so 3 images give 93 dp by 28 dp in 3 columns. Cancel restores
		// the previous selection.
		switch (requestCode) {
        case REQUEST_SELECT_IMAGES:
            if (resultCode == Activity.RESULT_OK) {
				selectedImagePaths = intent.getStringArrayListExtra("selector_results");
                if (selectedImagePaths != null) {
					SelectedImages.paths.clear();
					SelectedImages.paths.addAll(selectedImagePaths);
                	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 
                			SelectedImages.paths.size() * 28 + SelectedImages.paths.size() * 3), DensityUtil.dip2px(activity, 28));
                	if (chatDialogFragment.imageGrid != null) {
    					chatDialogFragment.imageGrid.setNumColumns(SelectedImages.paths.size());
						chatDialogFragment.imageGrid.setLayoutParams(lp);                		
                	}
                    
                    
                    Logger2.logInfo(logTag, "onActivityResult:" + selectedImagePaths.size());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
            	if (selectedImagePaths != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("Totally %d images selected:", selectedImagePaths.size()))
                            .append("\n");
					SelectedImages.paths.clear();
                    for (String p : selectedImagePaths) {
                        sb.append(p).append("\n");
						SelectedImages.paths.add(p);
                    }
				} else {
					SelectedImages.paths.clear();
                }
            }
            break;
        }
	}
	
	/**
	 * Posts a chat message for the current flagId. A non-empty imgUrl, the comma-joined upload
	 * URLs, makes an image message with the text as its description; otherwise it is a text
	 * message. On success the dialog closes and the server's errmsg is shown. errcode 0 also
	 * clears the input and picture strip. onFinish resets all send state.
	 */
	private void sendChatMessage(final DialogFragment fragment, String imgUrl, String text, final EditText editText) {
		RequestParams params = new RequestParams();
		if (getNanduApplication() != null) {
			params.put("token",
					getNanduApplication().getSavedToken());
		} else {
			params.put("token",
					"");
		}
		params.put("zid", flagId);
		Logger2.logInfo(logTag, "imageUrl:" + imgUrl + "    text:" + text);
		if (imgUrl != null && !imgUrl.equals("")) {
			params.put("msgtype", "image");
			params.put("imgurl", imgUrl);
			params.put("imgdesc", text);
		} else if (text != null) {
			params.put("msgtype", "text");
			params.put("text", text);
		}
		String apiURL = "https://api.app.news.example/msg.php?m=LiveChat&a=send";
		Logger2.logInfo(logTag, "url:" + apiURL + "&" + params.toString());
		NanduClient.post(apiURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (!activity.isFinishing()) {
					showToast(R.string.network_error);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!activity.isFinishing()) {
					resetSendState();
					activity.closeProgressDialog();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (!activity.isFinishing()) {
					try {
						fragment.dismissAllowingStateLoss();
						String content = new String(arg2, "utf-8");
						Logger2.logInfo(logTag, "content:" + content);
						MessageBean bean = MessageBean.getBean(content);
						if (bean != null) {
							if (bean.errcode == 0) {
								editText.setText("");
								if (selectedImagesLayout != null) {
									selectedImagesLayout.setVisibility(View.GONE);
								}
							}
							showAlert(bean.errmsg, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int which) {
									dlg.dismiss();
								}
							}, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * Shows the message with a single OK button that uses the given listener.
	 */
	private void showAlert(String message, DialogInterface.OnClickListener positiveButtonListener,
			DialogInterface.OnClickListener negativeButtonListener) {
		new AlertDialog.Builder(new ContextThemeWrapper(
				activity, R.style.AlertDialogCustom))
				.setMessage(message).setPositiveButton(
						R.string.string_nd_ok, positiveButtonListener).create().show();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode,
			Intent intent) {
		Logger2.logInfo(logTag, "onActivityResultAboveL.");
		if (requestCode != FILECHOOSER_RESULTCODE
				|| fileCallback == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null)
					results = new Uri[] { Uri.parse(dataString) };
			}
		}

		filePathCallback.onReceiveValue(results);
		filePathCallback = null;
		return;
	}

	@Override
	public void onDestroy() {
		// Tear-down. The scroll position is saved unless the last page was a payout page. Media
		// and chat state are released, session cookies removed and the WebView destroyed. The
		// receiver, handler messages and bitmaps are handled in a second try, so a failure above
		// does not skip them.
		Logger2.logInfo(logTag, "onDestroy");
		try {
			if (currentUrl != null && (currentUrl.indexOf("pay.shop.example/mpay/payout") < 0)) {
				saveScrollPosition(currentUrl, mWebView.getWebScrollY());
			}
			if (videoPlayer != null) {
				videoPlayer.release();
				videoPlayer.destroyDrawingCache();
			}
			releaseZhiboDialog();
			CookieSyncManager.createInstance(getNanduApplication()).startSync();
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			if (newsCache != null) {
				newsCache.clear();
			}
			if (speechPlayer != null) {
				speechPlayer.stop();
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
			if (commentsBroadcastReceiver != null) {
				activity.unregisterReceiver(commentsBroadcastReceiver);
			}
			// Drops queued messages, including the self-repeating MSG_SCROLL, so none of them
			// reach the destroyed WebView.
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
			}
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
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        
	}

	/**
	 * When ZhiboDialog was opened, clears the shared image selection, the upload lists and the
	 * chat adapter's pending messages.
	 */
	private void releaseZhiboDialog() {
		if (chatDialogFragment != null) {
			SelectedImages.paths.clear();
			ImageCleaner.clean();
			SelectedImages.reset();
			if (pendingImages != null) {
				pendingImages.clear();
			}
			if (uploadedImageUrls != null) {
				uploadedImageUrls.clear();
			}
			super.onDestroy();
			if (chatDialogFragment != null) {
				if (chatDialogFragment.adapter != null) {
					if (chatDialogFragment.adapter.handler != null) {
						chatDialogFragment.adapter.handler.removeCallbacksAndMessages(null);
					}
				}
			}
		}
	}
	
	/**
	 * Hides and stops the WebView and detaches it from its parent before calling destroy.
	 */
	public void destroyWebView() {
		if (mWebView != null) {
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.setVisibility(View.GONE);
			mWebView.stopLoading();
			ViewGroup vg = (ViewGroup) mWebView.getParent();
			if (vg != null) {
				vg.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableZoomControls() {
		// Any exception from this setting is ignored.
		try {
			mWebView.getSettings().setDisplayZoomControls(false);
		} catch (Exception e) {
		}
	}
	
    /**
     * Steps back through WebView history with fresh cookies. Without history it finishes the page
     * only when isFinish is true; with false, the page stays open.
     */
    public void handleGoBack(boolean isFinish) {
		if (mWebView.canGoBack()) {
			Logger2.logInfo(logTag, "handlerGoback canGoBack");
			initCookies();
			mWebView.stopLoading();
			mWebView.goBack();
		} else {
			Logger2.logInfo(logTag, "handlerGoback isFinish:" + isFinish);
			if (isFinish) {
				finishPage();
			}
		}
    }
    
    private void updateBarClose() {
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
		Logger2.logInfo(logTag, "list.getCurrentIndex() = " + mWebBackForwardList.getCurrentIndex());
		if (mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() > 2) {
    		Logger2.logInfo(logTag, "barClose.setVisibility(View.VISIBLE)");
		} else {
			Logger2.logInfo(logTag, "barClose.setVisibility(View.GONE)");
		}
    }

	/**
	 * Builds the more-menu popup once and reuses it. The items are open in browser, copy link,
	 * font size, refresh, share and report. Report is shown only when report is 1, and this is
	 * checked again on every show.
	 */
	public void showMorePopup(View v) {
		if (morePopupWindow == null) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.popup_open_with_web, null);
			TextView openWebBtn = (TextView) contentView
					.findViewById(R.id.tv_popup_open_with_web);
			openWebBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openInBrowser();
					if (morePopupWindow != null) {
						if (morePopupWindow.isShowing()) {
							morePopupWindow.dismiss();
						}
					}
				}
			});
			TextView copyLinkBtn = (TextView) contentView
					.findViewById(R.id.tv_popup_copylink);
			copyLinkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Video articles get an extra query flag appended to the copied link, the same
					// one openInBrowser adds.
					if (videoUrl != null) {
						activity.openCpLink(currentUrl + "&isndappinstalled=0");
					} else {
						activity.openCpLink(currentUrl);
					}
					if (morePopupWindow != null) {
						if (morePopupWindow.isShowing()) {
							morePopupWindow.dismiss();
						}
					}
				}
			});
			TextView fontSizeBtn = (TextView) contentView
					.findViewById(R.id.tv_popup_font);
			fontSizeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFontPopup(v);
					if (morePopupWindow != null) {
						if (morePopupWindow.isShowing()) {
							morePopupWindow.dismiss();
						}
					}
				}
			});
			TextView refreshBtn = (TextView) contentView
					.findViewById(R.id.tv_popup_refresh);
			refreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Makes the reloaded page skip the finish script.
					isRefreshing = true;
					refresh();
					if (morePopupWindow != null) {
						if (morePopupWindow.isShowing()) {
							morePopupWindow.dismiss();
						}
					}
				}
			});
			View vShare = contentView.findViewById(R.id.v_popup_share);
			TextView shareBtn = (TextView) contentView
					.findViewById(R.id.tv_popup_share);
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Share uses shareIcon when it exists, otherwise the first article image, or
					// null when there are no images.
					if (newsType == null || !newsType.equals("1")) {
						ShareStatistics.recordEvent(appContext, "Detail_actionbar_share");
					}
					String ss = null;
					if (mImageUrls != null && mImageUrls.length >= 1) {
						ss = mImageUrls[0];
					}
					String outSide = summary;
					if (shareIcon != null) {
						activity.share(title,
								outSide, currentUrl, shareIcon, docId);
					} else {
						activity.share(title,
								outSide, currentUrl, ss, docId);
					}
					if (morePopupWindow != null) {
						if (morePopupWindow.isShowing()) {
							morePopupWindow.dismiss();
						}
					}
				}
			});
			reportView = contentView.findViewById(R.id.v_popup_report);
			reportText = (TextView) contentView.findViewById(R.id.tv_popup_open_with_report);
			reportText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reports outUrl, the article URL, rather than the page currently shown.
					if (outUrl != null) {
						Intent intent = new Intent(activity, ReportActivity.class);
						intent.putExtra("url", outUrl);
						startActivity(intent);
					}
				}
			});
			morePopupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	        morePopupWindow.setOutsideTouchable(true);
		} 

		if (report == 1) {
			if (reportView != null) {
				if (reportText != null) {
					reportView.setVisibility(View.VISIBLE);
					reportText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (reportView != null) {
				if (reportText != null) {
					reportView.setVisibility(View.GONE);
					reportText.setVisibility(View.GONE);
				}
			}
		}
		morePopupWindow.showAsDropDown(v, 0, 0);
	}

	protected void scrollPage(View view, String docId) {
		// Flings upward with a velocity of three times the content height, for example -6000 for a
		// height of 2000.
		mWebView.flingScroll(0, mWebView.getContentHeight() * -3);
	}

	public void refresh() {
		// With no loaded URL, because the first load failed or never started, it repeats the fetch
		// choice made in initViews. Otherwise it stops and reloads the current page.
		if (!activity.isFinishing()) {
			if (mWebView == null || mWebView.getUrl() == null) {
				Logger2.logInfo(logTag, "refresh reload B: url=" + mWebView.getUrl());
				if (downLoadUrl != null) {
					loadNewsDetail(docId, downLoadUrl);
				}  else if ((outUrl == null || isPushNews || 
						(newsType != null && newsType.equals("3"))) && docId != null
						&& docId.length() > 1) {
					loadNewsDetail(docId, null);
				}
			} else {
				Logger2.logInfo(logTag, "refresh reload A: url=" + mWebView.getUrl());
				mWebView.stopLoading();
				mWebView.reload();
			}
		}
	}

	private void openNewsActivity(String obj) {
		// Opens a related article by docid in a new NewsActivity with type 0.
		Intent intent = new Intent(activity, NewsActivity.class);
		intent.putExtra("docid", obj);
		intent.putExtra("type", "0");
		startActivity(intent);
	}

	public void finishPage() {
		// Starts MainActivity when needed before finishing this page.
		Logger2.logInfo(logTag, "finish");
		finishOrStartMain();
		activity.finish();
	}
	
	private void finishOrStartMain() {
		Logger2.logInfo(logTag, "finishOrStartMainActivity");
		// Looks at the base activity of the top task. When it is not MainActivity, for example
		// after the page was opened from a push, MainActivity is started with a slide animation so
		// finishing does not leave the app. Errors are printed and ignored.
		try {
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (taskInfo != null && taskInfo.size() >= 1) {
				ComponentName componentInfo = taskInfo.get(0).baseActivity;
				String name = componentInfo.getClassName();
				Logger2.logInfo(logTag, "name = " + name + ":" + 
						MainActivity.class.getName());
				if (!MainActivity.class.getName().equals(name)) {
					Logger2.logInfo(logTag, "New name = " + 
							MainActivity.class.getName());
					startActivity(new Intent(activity, MainActivity.class));
					getActivity().overridePendingTransition(R.anim.anim_slide_out,
							R.anim.in_base);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void openInBrowser() {
		// Needs a live activity, a WebView and a non-empty currentUrl. A missing scheme is added
		// to currentUrl itself, so later shares also see the prefix.
		Logger2.logInfo(logTag, "start url = " + currentUrl);
		if (activity.isFinishing()) {
			return;
		}
		if (mWebView == null) {
			return;
		}
		if (StringUtils.isEmpty(currentUrl)) {
			return;
		}
		Intent intent = new Intent();
		if (!currentUrl.startsWith("http://")
				&& !currentUrl.startsWith("https://")) {
			currentUrl = "http://" + currentUrl;
		}
		intent.setAction(Intent.ACTION_VIEW);
		try {
			if (videoUrl != null) {
				intent.setData(Uri.parse(currentUrl + "&isndappinstalled=0"));
			} else {
				intent.setData(Uri.parse(currentUrl));
			}
			
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chrome client that drives the progress bar and injects the start script on each title. It
	 * also opens file pickers for page uploads and swaps the WebView for full-screen video views.
	 */
	public class NewsChromeClient extends WebChromeClient {

		private Activity mActivity;
		private int mRequestCode;
		private int mProgressMax;
		private View mCustomVideoView;
		private IX5WebChromeClient.CustomViewCallback mCallback;

		public NewsChromeClient(Activity activity, int requestCode,
				int progressMax) {
			mActivity = activity;
			mRequestCode = requestCode;
			mProgressMax = progressMax;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Any progress below PROGRESS_MAX shows the bar; exactly PROGRESS_MAX hides it.
			if (!activity.isFinishing()) {
				if (newProgress == PROGRESS_MAX) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title is used for sharing only when neither the arguments nor an applied
			// bean supplied one.
			Logger2.logInfo(logTag, "tit=" + title);
			injectAppScript(view);
			if (titleArg == null) {
				NewsFragment.this.title = title;
			}
			super.onReceivedTitle(view, title);
			if (activity.isFinishing()) {
			}
		}

		/**
		 * Stores the single-URI callback for onActivityResult and opens an image picker through
		 * the hosting activity.
		 */
		public void openChooserImage(ValueCallback<Uri> uploadMsg) {
			Logger2.logInfo(logTag, "openFileChooser1");
			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mActivity.startActivityForResult(
					Intent.createChooser(i, "文件选择"), mRequestCode);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * Same as openChooserImage, but any file type may be picked.
		 */
		public void openChooserAny(ValueCallback uploadMsg,
				String acceptType) {
			Logger2.logInfo(logTag, "openFileChooser3");
			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mActivity.startActivityForResult(
					Intent.createChooser(i, "文件选择"), mRequestCode);
		}
		
		/**
		 * Upload hook for older WebViews. acceptType and capture are ignored and only images are
		 * requested.
		 */
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			Logger2.logInfo(logTag, "openFileChooser4");
			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mActivity.startActivityForResult(
					Intent.createChooser(i, "文件选择"), mRequestCode);
		}

        // For Android  > 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsgs, WebChromeClient.FileChooserParams fileChooserParams) {
            // Started from the fragment rather than the activity, so the result reaches this
            // fragment's onActivityResult. Returning true tells the WebView that filePathCallback
            // will be answered.
            filePathCallback = uploadMsgs;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                NewsFragment.this.startActivityForResult(Intent.createChooser(
                        Intent.createChooser(i, "文件选择"), "File Browser"), mRequestCode);
            return true;
        }

        /**
         * 全屏显示网页中的视频
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
			// A second request while a view is shown only hides the first one and returns.
			// Otherwise the WebView leaves its parent and the full-screen view takes its place;
			// onHideCustomView reverses the swap.
			if (mCallback != null) {
				mCallback.onCustomViewHidden();
				mCallback = null;
				return;
			}
			Logger2.logInfo(logTag, "rong debug in showCustomView Ex: "
					+ Thread.currentThread().getId());
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			Logger2.logInfo(logTag, "rong debug Ex: " + parent.getClass().getName());
			parent.removeView(mWebView);
			parent.addView(view);
			mCustomVideoView = view;
			mCallback = callback;
		}

        @Override
        public void onHideCustomView() {
        	// Does nothing when no view is shown. Otherwise it puts the WebView back in the parent
        	// that held the full-screen view.
        	Logger2.logInfo(logTag, "rong debug in hideCustom Ex: " + Thread.currentThread().getId());
            if (mCustomVideoView == null)
                return;
			if (mCallback != null) {
				mCallback.onCustomViewHidden();
				mCallback = null;
			}
            ViewGroup parent = (ViewGroup) mCustomVideoView.getParent();
            parent.removeView(mCustomVideoView);
            parent.addView(mWebView);
            mCustomVideoView = null;
        }

	}

	/**
	 * Handles three broadcasts. Comment counts are accepted only for this docId. Upload results
	 * are matched by source path against pendingImages, and once every pending image has a URL the
	 * chat message is sent; with three images, the third result triggers the send. A home-key
	 * close marks the page as in background and takes transient audio focus. Exceptions are
	 * ignored.
	 */
	private class CommentsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null)
				return;
			try {
				String action = intent.getAction();
				Logger2.logInfo(RECEIVER_LOG_TAG,
						"onReceive: action: " + action);
				if ("action_broad_cast_comment_count".equals(action)) {
					String id = intent.getStringExtra("docid");
					if (!isEmpty(docId) && docId.equals(id)) {} else {
						return;
					}
				} else if (ACTION_COMMENTS_IMAGE.equals(action)) {
					String imgUrl = intent.getStringExtra("url");
					String imgSrc = intent.getStringExtra("src");
					if (pendingImages.contains(imgSrc)) {
						uploadedImageUrls.add(imgUrl);
					}		
					if (uploadedImageUrls.size() == pendingImages.size()) {
                            if (pendingDialog != null && pendingEditText != null) {
								publishTextOnly(pendingDialog, pendingEditText);
                            }
                            
					}
				}
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {   
		            String reason = intent.getStringExtra(REASON_KEY);   
		            Logger2.logInfo(RECEIVER_LOG_TAG, "reason: " + reason);   
		            if (REASON_HOME_KEY.equals(reason)) {
		            	// Home键
		            	Logger2.logInfo(RECEIVER_LOG_TAG, "homekey");
		    			isInBackground = true;
		            	requestAudioFocus();
		            } else if (REASON_RECENT_APPS.equals(reason)) {
		            	// 最近任务列表键
		            	Logger2.logInfo(RECEIVER_LOG_TAG, "long press home key or activity switch");
		            } else if (REASON_LOCK.equals(reason)) {
		            	// 锁屏
		            	Logger2.logInfo(RECEIVER_LOG_TAG, "lock");   
		            } else if (REASON_ASSIST.equals(reason)) {
		            	Logger2.logInfo(RECEIVER_LOG_TAG, "assist");
		            }
		        }
			} catch (Exception e) {
			}			
		}
	}

	/**
	 * Posts a comment for docId and rejects the call while one is pending or when the text is
	 * empty. On success the dialog closes and the server message is shown. errcode 0 also clears
	 * the input and broadcasts the new count.
	 */
	public void submitReply(
			final DialogFragment fragment, String reply, final EditText editText) {
		if (isReplySubmitting) {
			showToast(R.string.str_submiting);
		} else {
			if (isEmpty(reply)) {
				showToast(R.string.str_reply_null);
			} else {
				isReplySubmitting = true;
				RequestParams params = new RequestParams();
				if (getNanduApplication() != null) {
					params.put("token",
							getNanduApplication().getSavedToken());
				} else {
					params.put("token",
							"");
				}
				params.put("comment", reply);
				params.put("docid", docId);
				String apiURL = "https://api.app.news.example/friends.php?m=Comment&a=post";
				Logger2.logInfo(logTag, "params:" + params.toString());
				NanduClient.post(apiURL, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (!activity.isFinishing()) {
							activity.closeProgressDialog();
							showToast(R.string.network_error);
							isReplySubmitting = false;
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (!activity.isFinishing()) {
							fragment.dismissAllowingStateLoss();
							activity.closeProgressDialog();
							isReplySubmitting = false;
							String content = "";
							try {
								content = new String(arg2, "utf-8");
							} catch (Exception e) {
							}
							Logger2.logInfo(logTag, "NewsFragment:" + content);
							SimpleRequestStatus bean = SimpleRequestStatus
									.getBean(content);
							if (bean.errcode == 0) {
								editText.setText("");
								showToast(bean.errmsg);
								sendCommentCountBroadcast();
							} else {
								showToast(bean.errmsg);
							}
						}
					}

				});
			}

		}
	}

	/**
	 * Picked up by the CommentsReceiver of every fragment showing the same docId, including this
	 * one.
	 */
	protected void sendCommentCountBroadcast() {
		if (!activity.isFinishing()) {
			Intent intent = new Intent();
			intent.putExtra("docid", docId);
			intent.setAction("action_broad_cast_comment_count");
			activity.sendBroadcast(intent);
		}
	}

	/**
	 * isFollow 0 picks the follow endpoint; any other value picks unfollow. Requires login, a uid
	 * and no request in flight. A successful reply flips followed between 0 and 1 rather than
	 * setting it from isFollow, and posts favour and follow events for other screens.
	 */
	private void followAuthor(final int isFollow, final String uid) {
		if (!getNanduApplication().isLoggedIn()) {
			openLoginPage(9102);
		} else if (!isFollowing && uid != null) {
			RequestParams params = new RequestParams();
			if (getNanduApplication() != null) {
				params.put("token",
						getNanduApplication().getSavedToken());
			} else {
				params.put("token",
						"");
			}
			params.put("uid", uid);
			isFollowing = true;
			String apiURL;
			if (isFollow == 0) {
				apiURL = "https://api.app.news.example/friends.php?m=Zone&a=follow";
			} else {
				apiURL = "https://api.app.news.example/friends.php?m=Zone&a=unfollow";
			}
			Logger2.logInfo(logTag, apiURL + "&" + params.toString());
			NanduClient.post(apiURL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
					if (!activity.isFinishing()) {
						activity.closeProgressDialog();
						isFollowing = false;
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					if (!activity.isFinishing()) {
						showToast(R.string.network_error);
					}
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (!activity.isFinishing()) {
						String content = "";
						try {
							content = new String(arg2, "UTF-8");
						} catch (Exception e) {
						}
						Logger2.logInfo(logTag, "login content = " + content);
						RespBean bean = RespBean.getBean(content);
						if (bean == null) {
							showToast(R.string.str_login_failure);
						} else if (bean.errcode != 0) {
							showToast(bean.errmsg);
						} else {
							Logger2.logInfo(logTag, followed + "----" + bean.errmsg);
							showToast(bean.errmsg);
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

	/**
	 * Fetches document info for docId. When initialUrl already contains the docId text, for
	 * example docId 123 in a path ending 123.html, the page loads at once and the response only
	 * updates metadata. Otherwise the bean's URL loads after the response. Offline, the error
	 * layout appears and the guard is released at once.
	 */
	private void loadNewsDetail(String docId, final String apiURL) {
		if (!isLoadingDoc) {
			isRefreshing = false;
			RequestParams params = new RequestParams();
			params.put("id", docId);
			if (getNanduApplication() != null) {
				params.put("token",
						getNanduApplication().getSavedToken());
			} else {
				params.put("token",
						"");
			}
			isLoadingDoc = true;
			initCookies();
			boolean isStartNewsDesc = false;
			if (initialUrl != null && initialUrl.contains(docId)) {
				mWebView.stopLoading();
				mWebView.loadUrl(initialUrl);
				isStartNewsDesc = true;
				Logger2.logInfo(logTag, "getNewsDesc loadUrl:" + initialUrl);
			}
			String requestUrl;
			if (apiURL != null) {
				requestUrl = apiURL;
			} else {
				requestUrl = "https://api.app.news.example/friends.php?m=Doc&a=info";
			}
			Logger2.logInfo(logTag, requestUrl + "&"
					+ (params == null ? "null" : params.toString()));
			if (NetworkInfo2.isConnected(getNanduApplication())) {
				final boolean isStartNewsDesc1 = isStartNewsDesc;
				NanduClient.post(requestUrl, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
						activity.closeProgressDialog();
						super.onFinish();
						if (!activity.isFinishing()) {
							isLoadingDoc = false;
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (!activity.isFinishing()) {
							showErrorLayout(true);
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {
						if (!activity.isFinishing()) {
							showErrorLayout(false);
							String content = "";
							try {
								content = new String(arg2, "UTF-8");
							} catch (Exception e) {
							}
							Logger2.logInfo(logTag, "getNewsDesc content = "
									+ content);
							NewsContentBean bean = NewsContentBean
									.getBean(content);
							// A body that cannot be parsed only shows a toast. A parsed error,
							// missing data or an empty URL also closes the page.
							if (bean == null) {
								showToast(R.string.gson_error);

							} else if (bean.errcode != 0 || bean.data == null
									|| StringUtils.isEmpty(bean.data.url)) {
								showToast(R.string.gson_error);
								finishPage();
							} else {
								Logger2.logInfo(logTag, "----" + bean.errmsg);

								// The report flag from the arguments is kept only for a custom
								// endpoint; the default endpoint always gets 0.
								if (apiURL != null) {
									bean.data.report = report;
								} else {
									bean.data.report = 0;
								}
								newsCache.put(bean.data.url, bean);
								applyNewsContent(bean);
								initBottomLayout();
								if (!isStartNewsDesc1) {
									mWebView.stopLoading();
									mWebView.loadUrl(bean.data.url);
								}
								saveNewsToDb(bean);
							}
						}
					}

				});

			} else {
				Logger2.logInfo(logTag, "showErrorView A");
				activity.closeProgressDialog();
				showErrorLayout(true);
				showToast(R.string.string_load_more);
				isLoadingDoc = false;
			}
		}
	}

	/**
	 * Only one of the error layout and the loading image is visible at a time.
	 */
	private void showErrorLayout(boolean isShow) {
		if (isShow) {
			loadingImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			loadingImage.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies one bean into the fragment's fields; a bean without a URL changes nothing. When
	 * imglist's toString is longer than 10 characters, its brackets are stripped and it is split
	 * on commas. For example, [a.jpg, b.jpg] becomes a.jpg and " b.jpg", with the space kept.
	 * Other screens receive the bean through NewsContentEvent.
	 */
	private void applyNewsContent(NewsContentBean bean) {
		Logger2.logInfo(logTag, "initBeanData=" + bean.data.url + "  ,docid=" + bean.data.docid);
		if (!StringUtils.isEmpty(bean.data.url)) {
			isFollowing = false;
			docId = bean.data.docid;
			initialUrl = bean.data.url;
			outUrl = bean.data.url;
			authorUid = bean.data.uid;
			if (bean.data.imglist != null && bean.data.imglist.size() > 0) {
				imageListJson = bean.data.imglist.toString();
				if (imageListJson != null && imageListJson.length() > 10) {
					imageListJson = imageListJson.substring(1,
							imageListJson.length() - 1);
					mImageUrls = imageListJson.split(",");
				}
			}
			flag = bean.data.flag;
			flagId = bean.data.flagid;
			shareIcon = bean.data.shareicon;
			replyCount = bean.data.replycount;
			summary = bean.data.summary;
			titleArg = bean.data.title;
			favored = bean.data.favored;
			followed = bean.data.followed;
			authorName = bean.data.author;
			currentUrl = outUrl;
			replyStat = bean.data.replystat;
			replyNeed = bean.data.replyneed;
			title = titleArg;
			report = bean.data.report;
			shareCount = bean.data.sharecount;
			barragesState = bean.data.barrages_state;
			videoDuration = bean.data.video_duration;
			newsContent = bean;
			EventBus.getDefault().post(new NewsContentEvent(bean));
		}
	}
	
	/**
	 * Builds the font popup once. The seek bar runs from 0 to 300, which is steps 0 to 3 times
	 * 100. On release the value is rounded to a step: 160 gives 1.6, which rounds to 2. Step 2 is
	 * applied to the page and stored, and because 160 is 40 away from 200 the bar snaps to 200.
	 */
	private void showFontPopup(View v) {
		if (fontSizePopupWindow == null) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.popup_font, null);
			SeekBar seekSize = (SeekBar) contentView
					.findViewById(R.id.seekbar_size);
			seekSize.setMax(300);
			seekSize.setProgress((int) (fontSize * 100));
			Logger2.logInfo(logTag, "init size=" + (int) (fontSize * 100));
			seekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					float temp = (float) seekBar.getProgress() / 100f;
					int intTemp = Math.round(temp);
					mWebView.loadUrl("javascript:changeFontSize(" + intTemp
							 + ")");
					fontSize = intTemp;
					PreferenceUtils.putInt(activity, "sp_key_webview_font_size",
							intTemp);
					if (Math.abs(seekBar.getProgress() - (intTemp * 100)) > 3) {
						Logger2.logInfo(logTag, "seekBar.getProgress()="
								+ seekBar.getProgress() + "temp*100="
								+ (temp * 100));
						seekBar.setProgress(intTemp * 100);
					}
					Logger2.logInfo(logTag, "size=" + fontSize);
				}
			});
			// Side padding is half of a quarter of the screen width minus 6, for example 129 px
			// for a width of 1080.
			int offset = AppConstants.screenWidth / 4;
			seekSize.setPadding((offset / 2) - 6, 0, (offset / 2) - 6, 0);
			fontSizePopupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			fontSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			fontSizePopupWindow.setOutsideTouchable(true);
		} else {
			SeekBar seekBar = (SeekBar) fontSizePopupWindow.getContentView().
					findViewById(R.id.seekbar_size);
			// A reused popup is set back to the current step.
			seekBar.setProgress((int) (fontSize * 100));
			
		}

		fontSizePopupWindow.showAtLocation(activity.bottomLayout,
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Handles bottom-bar and dubaoButton clicks. The reply button opens ZhiboDialog for
		// livenews2 and the reply dialog otherwise, and refuses when replyNeed is 0. Favourites
		// need login, and sharing needs a network connection.
		boolean isLogined = getNanduApplication().isLoggedIn();
		switch (v.getId()) {
		case R.id.ll_activity_news_pager_reply: // 评论
			ShareStatistics.recordEvent(activity, "Detail_comment");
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
			} else { // 评论
				if (replyNeed != 0) {
					showReplyDialog();
				} else {
					showToast(R.string.activity_newspager_close_comments);
				}
			}
			break;
		case R.id.fl_activity_news_pager_comment: // 评论
			ShareStatistics.recordEvent(appContext, "Detail_comment_look");
			showReplyTab(replyNeed);
			break;
		case R.id.iv_activity_news_pager_like:
			ShareStatistics.recordEvent(appContext, "Detail_collection");
			if (!isLogined) {
				openLoginPage(9103);
			} else {
				toggleFavor();
			}
			break;
		case R.id.fl_activity_news_pager_share:
			if (!NetworkInfo2.isConnected(getNanduApplication())) {
				Toast.makeText(getNanduApplication(),
						R.string.nd_network_error, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			ShareStatistics.recordEvent(appContext, "Detail_follow_share");
			if (shareIcon != null) {
				activity.share(title, summary,
						currentUrl, shareIcon, docId);
			} else {
				activity.share(title,
						summary, currentUrl, mImageUrls != null
						&& mImageUrls.length >= 1 ? mImageUrls[0] : null, docId);
			}
			break;
		case R.id.dubao:
			// The first start speaks audioText and later starts resume; the button image shows the
			// opposite action.
			if (isAudioStopped) {
				dubaoButton.setImageResource(R.drawable.btn150_read_off);
				if (isAudioFirstPlay) {
					Logger2.logInfo(logTag, audioText);
					speechPlayer.speak(audioText);
					isAudioFirstPlay = false;
				} else {
					speechPlayer.resume();
				}
				isAudioStopped = false;
			} else {
				dubaoButton.setImageResource(R.drawable.btn150_read_on);
				speechPlayer.pause();
				isAudioStopped = true;
			}
			break;
		default:
			break;
		}
	}

	private void showZhiboDialog() {
		// Created once with its listener. It is shown only when not already added, visible or
		// being removed, so a double tap does not show it twice.
		if (chatDialogFragment == null) {
			chatDialogFragment = new ZhiboDialog();
			chatDialogFragment.setListener(new ZhiboDialog.ZhiboDialogListener() {
				
				@Override
				public void onPublished(View v, DialogFragment fragment, EditText editText) {
					// Saved before the login check so CommentsReceiver can publish after the
					// uploads finish.
					pendingDialog = fragment;
					pendingEditText = editText;
					if (!getNanduApplication().isLoggedIn()) {
						openLoginPage(9111);
					} else {
						publishZhibo(fragment, editText);
					}
				}
				
				@Override
				public void onChoosePic(View v, DialogFragment fragment, LinearLayout layout) {
					selectedImagesLayout = layout;
					// Selector extras: the maximum count comes from SelectorConfig, the minimum
					// size is 100000, the camera is enabled, and the current selection is
					// preselected.
					Intent intent = new Intent(activity, ImagesSelectorActivity.class);
					
					// Set maximum selectable image count, will work in multi selection mode
					intent.putExtra("selector_max_image_number", SelectorConfig.maxImageNumber);
					
					// Min image size
					intent.putExtra("selector_min_image_size", 100000);
					
					intent.putExtra("selector_show_camera", true);
					
					intent.putStringArrayListExtra("selector_initial_selected_list", selectedImagePaths);
					startActivityForResult(intent, REQUEST_SELECT_IMAGES);
				}
				
				@Override
				public void onCancle(View v, DialogFragment fragment, LinearLayout layout) {
					layout.setVisibility(View.GONE);
					resetSendState();
				}
			});
		}
		if (!chatDialogFragment.isAdded() && !chatDialogFragment.isVisible() && !chatDialogFragment.isRemoving()) {
			chatDialogFragment.show(getChildFragmentManager(), logTag);
		}
	}

	public void publishZhibo(DialogFragment fragment, EditText editText) {
		// Starts a chat post. With selected images, each one is compressed and every compressed
		// file is uploaded, and CommentsReceiver sends the message when all URLs are back. Without
		// images the text goes out directly. A failed compression or upload sets isUploadOk to
		// false, which stops further uploads.
		clearSendDataFlag();
		if (!isSending) {
			hideKeyboard(editText);
			activity.showProgressDialog(R.string.str_send_ing);
			isSending = true;
			if (SelectedImages.paths.size() != 0) {
				final ImgCompressor compressor = ImgCompressor.getInstance(activity).setCompressListener(new ImgCompressor.CompressListener() {
					
					@Override
					public void onCompressStart() {
						Logger2.logInfo(logTag, "onActionbarRightClick:onCompressStart");
					}
					
					@Override
					public void onCompressEnd(ImgCompressor.CompressResult result) {
						if (!isUploadOk) {							
							isSending = false;
							return;
						}
						// A null result or status 1 counts as a failed compression and ends the
						// send with a toast.
						if (result != null && result.getStatus() != 1) {
							Logger2.logInfo(logTag, "onActionbarRightClick:onCompressEnd");
							uploadCompressedImage(result);
						} else {
							activity.closeProgressDialog();
							isUploadOk = false;
							isSending = false;
							Logger2.logInfo(logTag, "onActionbarRightClick:onCompressEnd error:" + result
									+ " imageOutPath.getStatus()=" + (result == null ? "null" : String.valueOf(result.getStatus())));
							showToast("压缩图片异常");
						}
					}
				});
				pendingImages.addAll(SelectedImages.paths);
				for (int i = 0; i < pendingImages.size(); i++) {
					if (!isUploadOk) {
						activity.closeProgressDialog();
						Logger2.logInfo(logTag, "onActionbarRightClick:Compress ERROR");
						return;
					}
					compressor.compress(pendingImages.get(i));
				}

			} else {
				publishTextOnly(fragment, editText);
			}
		}
	}


	public String joinList(List<String> list) {
		// Joins with commas and no spaces: a, b and c give a,b,c, and an empty list gives an empty
		// string.
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<list.size();i++){
			sb.append(list.get(i).toString());
			if(i!=(list.size()-1)){
				sb.append(",");
			}
		}
		return sb.toString();
	}

	private void publishTextOnly(DialogFragment fragment, EditText editText) {
		// Sends when there is any uploaded image URL or non-empty text. Images go out as one
		// comma-joined string with the text as their description.
		String text = editText.getText().toString();
		if ((uploadedImageUrls != null && uploadedImageUrls.size() != 0)
				|| !StringUtils.isEmpty(text)) {
			if (uploadedImageUrls == null) {
				sendChatMessage(fragment,null, text, editText);
			} else {
				String imgUrls = joinList(uploadedImageUrls);
				sendChatMessage(fragment,imgUrls, text, editText);
			}
		}
	}

	private void uploadCompressedImage(final ImgCompressor.CompressResult result) {
		// Uploads one compressed file as the multipart field name, with the token when logged in.
		// A success with errcode 0 broadcasts the source path with its new URL. Any other reply or
		// an exception sets isUploadOk to false, so the remaining compressions stop.
		if (!isUploadOk) {
			Logger2.logInfo(logTag, "onActionbarRightClick:StartSend ERROR");
		} else {
			RequestParams rp = new RequestParams();
			NanDuApplication nanDuApplication = (NanDuApplication) activity.getApplication();
			try {
				File file = new File(result.getOutputPath());
				if (file.exists()) {
					Logger2.logInfo(logTag, file.getAbsolutePath());
				}
				rp.put("name", file);
				if (nanDuApplication.isLoggedIn()) {
					rp.put("token", nanDuApplication.getUserToken());
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}									
			String apiURL = "https://api.app.news.example/msg.php?m=UploadRes&a=pic";
			NanduClient.post(apiURL, rp, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (!activity.isFinishing()) {
						try {
							String content = new String(arg2, "utf-8");
							Logger2.logInfo(logTag, "login content = " + content);
							SendPicBean bean = SendPicBean.getBean(content);
							if (bean != null) {
								if (bean.errcode == 0 && isUploadOk) {
									broadcastImageUrl(result.getSourcePath(), bean.data.imgurl);
								} else {
									isUploadOk = false;
									((NewsActivity)getActivity()).closeProgressDialog();
									showToast("上传失败");
								}
							}
						} catch (Exception e2) {
							isUploadOk = false;
							((NewsActivity)getActivity()).closeProgressDialog();
							e2.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFinish() {
					if (!activity.isFinishing()) {
						super.onFinish();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (!activity.isFinishing()) {
						activity.closeProgressDialog();
						isUploadOk = false;
						isSending = false;
						showToast("上传失败");
						Logger2.logInfo(logTag, "onActionbarRightClick:Send ERROR");
					}
				}
			});
			
		}
	}

	private void broadcastImageUrl(String src, String imgurl) {
		// Received by this fragment's CommentsReceiver, which pairs the URL with its pending
		// source path.
		if (!activity.isFinishing()) {
			Intent intent = new Intent();
			intent.setAction(ACTION_COMMENTS_IMAGE);
			intent.putExtra("url", imgurl);
			intent.putExtra("src", src);
			activity.sendBroadcast(intent);
		}
	}

	private void clearSendDataFlag() {
		// Resets the flags and lists for a fresh send.
		isUploadOk = true;
		isSending = false;
		if (pendingImages != null) {
			pendingImages.clear();
		}

		if (uploadedImageUrls != null) {
			uploadedImageUrls.clear();
		}
	}

	private void resetSendState() {
		// Also clears the image selection; used on cancel and after each chat send finishes.
		selectedImagePaths.clear();
		SelectedImages.paths.clear();
		clearSendDataFlag();
	}

	public void toggleFavor() {
		// Favours or unfavours docId according to likeIcon's tag: null or N posts, Y cancels.
		// isLiking blocks repeats until setFavorState or a failure path clears it. Without a docId
		// only a toast is shown.
		Logger2.logInfo("NewPagerActivity", docId + "like"
				+ " isLikeing="
				+ isLiking);
		if (docId != null) {
			if (!isLiking) {
				try {
					RequestParams params1;
					isLiking = true;
					String tag = (String) activity.likeIcon.getTag();
					String apiURL;
					if (tag == null || tag.equals("N")) {
						apiURL = "https://api.app.news.example/friends.php?m=Favor&a=post";
					} else {
						apiURL = "https://api.app.news.example/friends.php?m=Favor&a=cancel";
					}
					params1 = new RequestParams();
					if (getNanduApplication() != null) {
						params1.put("token",
								getNanduApplication().getSavedToken());
					} else {
						params1.put("token",
								"");
					}
					params1.put("docid", docId);
					if (mImageUrls != null && mImageUrls.length > 0) {
						params1.put("title_img", mImageUrls[0]);
					}
					params1.put("deviceid", DeviceIdProvider.getDeviceId(activity));
					params1.put("title", titleArg);
					params1.put("doctype", "0");

					Logger2.logInfo("NewPagerActivity", apiURL + "&"
							+ params1.toString());
					NanduClient.post(apiURL, params1, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if (!activity.isFinishing()) {
								try {
									String content = new String(arg2, "UTF-8");
									Logger2.logInfo("NewPagerActivity",
											"content:" + content);
									RespBean bean = RespBean.getBean(content);
									// The tag is read again to pick the matching response
									// handling; it stays unchanged until setFavorState runs.
									String tag = (String) activity.likeIcon
											.getTag();
									if (tag == null || tag.equals("N")) {
										if (bean == null) {
											showToast(R.string.str_fav_failure);
											isLiking = false;
										} else {
											if (bean.errcode == 0) {
												setFavorState(true);
												showToast(R.string.str_fav_success);
												EventBus.getDefault().post(new FavorEvent(docId, 2));
											} else {
												showToast(R.string.str_fav_failure);
												isLiking = false;
											}
										}

									} else {
										if (bean == null || bean.errcode != 0) {
											showToast(R.string.str_del_fav_failure);
											isLiking = false;
										} else {
											setFavorState(false);
											showToast(R.string.str_del_fav_success);
											EventBus.getDefault().post(new FavorEvent(docId, 2));
										}
									}
								} catch (Exception e1) {
									e1.printStackTrace();
									isLiking = false;
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (!activity.isFinishing()) {
								showToast(R.string.network_error);
								activity.closeProgressDialog();
								isLiking = false;
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (!activity.isFinishing()) {
								activity.closeProgressDialog();
							}
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
					activity.closeProgressDialog();
					isLiking = false;
				}

			}
		} else {
			showToast(R.string.activity_not_load);
		}
	}

	private synchronized void setFavorState(boolean isFav) {
		// Keeps AppConstants.recentSearches and the star icon in step with the favour state.
		// Adding skips duplicates and empty ids. Removing goes through the iterator, so every
		// matching entry is dropped without a concurrent-modification error. The tag set here
		// decides the next toggleFavor endpoint.
		if (isFav) {
			if (AppConstants.recentSearches != null
					&& !AppConstants.recentSearches.contains(docId)
					&& !isEmpty(docId)) {
				AppConstants.recentSearches.add(docId);
			}
			Logger2.logInfo("NewsFragment", "setLikePic isLikeing=" + isLiking);
			activity.likeIcon.setImageResource(R.drawable.icon60_star_on);
			activity.likeIcon.setTag("Y");
		} else {
			if (AppConstants.recentSearches != null
					&& AppConstants.recentSearches.contains(docId)
					&& !isEmpty(docId)) {
				for (Iterator<String> idIterator = AppConstants.recentSearches.iterator(); idIterator.hasNext();) {
					String value = idIterator.next();
					if (value.equals(docId)) {
						idIterator.remove();
					}
				}
			}
			Logger2.logInfo("NewsFragment", "setLikePic isLikeing=" + isLiking);
			activity.likeIcon.setTag("N");
			activity.likeIcon.setImageResource(R.drawable.icon60_star);
		}
		isLiking = false;
	}

	private void openPhotoViewer(String[] list, int index) {
		// The photo viewer receives the URL list, start index, docId and summary, with src fixed
		// to news and doctype to 1.
		Intent intent = new Intent(activity, PhotoLargeActivity.class);
		Logger2.logInfo(logTag, "idx=" + index + " docid="
				+ docId + " info=" + summary);
		intent.putExtra("list", list);
		intent.putExtra("idx", index);
		intent.putExtra("docid", docId);
		intent.putExtra("info", summary);
		intent.putExtra("src",
				"news");
		intent.putExtra("doctype",
				1);
		startActivity(intent);
	}

	private void showReplyTab(int replyNeed2) {
		// Switches NewsActivity's pager to its second page, where initBottomLayout places
		// CommentsFragment.
		activity.viewPager.setCurrentItem(1);
	}

	private void showReplyDialog() {
		// The reply dialog is created once. Empty text is ignored, and the fragment, text and
		// input are stored before the login check.
		if (replyDialog == null) {
			replyDialog = new ReplyDialog();
			replyDialog.setListener(new ReplyDialog.ReplyDialogListener() {
				
				@Override
				public void onPublished(View v, DialogFragment fragment, EditText editText) {
					String content = editText.getText().toString();
					if (!StringUtils.isEmpty(content)) {
						replyDialogFragment = fragment;
						replyText = content;
						replyEditText = editText;
						if (!getNanduApplication().isLoggedIn()) {
							openLoginPage(9101);
						} else {
							submitReply(fragment, content, editText);									
						}
					}
				}
			});
		}
		if (!replyDialog.isAdded() && !replyDialog.isVisible() && !replyDialog.isRemoving()) {
			replyDialog.show(getChildFragmentManager(), logTag);
		}
	}

}
