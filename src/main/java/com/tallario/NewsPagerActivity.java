/*
 * Shows one news article in an X5 WebView and wires its toolbar actions to the news server.
 * loadData posts for the article by docid; on success getCommentsList fetches up to three hot
 * comments, and either way dispalyData then fills the app's HTML template on the first pass or
 * swaps content through page JavaScript on later refreshes. A JavaScript bridge named "news" lets
 * page scripts call back in, and its methods post work to mJSHandler so it runs on the main
 * thread. Upvote, favourite, subscribe and share go through NanduClient behind in-flight flags,
 * record results in the Constants lists and DBManager, and articles flagged needRefresh reload
 * every 30 seconds while the screen is not paused.
 */
package com.tallario;

import com.tallario._activity.PhotoActivity;
import com.tallario._activity.WebActivity;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.bean.FavBean;
import com.tallario.bean.HotCommentsBean;
import com.tallario.bean.NewsItem;
import com.tallario.bean.NewsPagerBean;
import com.tallario.bean.OrderResBean;
import com.tallario.bean.UpVoteBean;
import com.tallario.db.DBManager;
import com.tallario.swiperefresh.ScrollSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.common.LinkOpener;
import com.tallario.widget.PercentView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

public class NewsPagerActivity extends BaseActionBarActivity implements
		SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

	public static final int WAILIAN = 101;
	WebView mWebView;
	NewsPagerBean mBean = null;
	HotCommentsBean mCommentsBean = null;
	/**
	 * Guards loadData against overlapping requests; it is cleared only in the request's onFinish,
	 * and only while the activity is not finishing.
	 */
	private boolean isLoadingData = false;
	NanduWebChromeClient nanduWebChromeClient = new NanduWebChromeClient();
	/**
	 * Assigned from the "docid" intent extra inside loadData, before the request is sent, so every
	 * later action uses the id of the article being shown.
	 */
	String docid = "";
	ImageView ivShare;
	ImageView ivDianzan;
	ImageView ivLike;
	SwipeRefreshLayout swipeRefreshLayout;
	LinearLayout llReply;
	TextView tvReplyCount;
	PercentView percentView;
	/**
	 * Delay in milliseconds before scheduleRefresh reloads an article flagged needRefresh: 30 *
	 * 1000 = 30 seconds.
	 */
	private int refreshInterval = 30 * 1000;
	/**
	 * Set by onPause and cleared by onResume; scheduleRefresh skips the reload while it is true.
	 */
	private boolean isPause = false;


	CommentsBroadcastReceiver commentsBroadcastReceiver = null;
	/**
	 * True while a scheduleRefresh run is queued, so onResume does not start a second reload on
	 * top of the scheduled one.
	 */
	private boolean isWaitingForRefresh = false;
	private ScrollSwipeRefreshLayout refreshLayout = null;
	/**
	 * Lets only one subscribe or unsubscribe request run at a time; the response handler's
	 * onFinish clears it.
	 */
	private boolean isSubmiting = false;

	/**
	 * Created while the activity is being constructed, so it is bound to the main looper; bridge
	 * methods called from the page post to it to reach the UI thread.
	 */
	Handler mJSHandler = new Handler();
	protected RelativeLayout llLoading;
	protected ProgressBar mProgressBar;
	protected TextView tvLoading;
	/**
	 * Picture URL from the "picurl" extra; it is sent as the favourite's title image and stored as
	 * the only image of the saved history item.
	 */
	private String imgurl=null;
	/**
	 * Written by onConfigurationChanged: false in landscape, true in portrait.
	 */
	private Boolean islandport=true;
	private FrameLayout flVideo;
	/**
	 * True until the template has been loaded once; after that, needRefresh reloads replace
	 * content and title through page functions instead of reloading the whole page.
	 */
	boolean isFirst = true;
	/**
	 * Guards getCommentsList so a second article response cannot start a duplicate comment
	 * request.
	 */
	private boolean isGetCommentsList = false;
	/**
	 * Comment markup rebuilt by praise, kept in a field so the posted runnable can read it.
	 */
	private String comments = null;

	@Override
	int getLayoutId() {
		return R.layout.activity_news_pager_old;
	}

	/**
	 * Static, so it is shared by every instance of this screen; initView resets it, which means
	 * each newly opened article starts as not upvoted for this session.
	 */
	private static boolean isZan = false;

	/**
	 * Looks up the views, attaches listeners, sets up the web view (which starts the first load)
	 * and then colours the upvote and favourite icons from the Constants lists.
	 */
	@Override
	protected void initView() {
		super.initView();
		isZan = false;
		setActionbarRightText(-1);
		mWebView = (WebView) findViewById(R.id.webview);
		flVideo=(FrameLayout)findViewById(R.id.fl_video);
		ivShare = findImageViewById(R.id.iv_activity_news_pager_share);
		ivDianzan = findImageViewById(R.id.iv_activity_news_pager_dianzan);
		ivLike = findImageViewById(R.id.iv_activity_news_pager_like);
		llReply=findLinearLayoutById(R.id.ll_activity_news_pager_reply);
		llReply.setOnClickListener(this);
		setActionbarLeftDrawable(R.drawable.icon_back);
		isLoadingData = false;
		llLoading=(RelativeLayout)findViewById(R.id.ll_loading);
		mProgressBar=(ProgressBar)findViewById(R.id.pb_loading);
		tvLoading=(TextView)findViewById(R.id.tv_loading);
		// The loading overlay doubles as a retry button, but only while no article has been loaded
		// yet; once mBean is set, taps do nothing.
		tvLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBean == null) {
					tvLoading.setBackgroundResource(R.drawable.logoloading);
					mProgressBar.setVisibility(View.VISIBLE);
					loadData();
				}

			}
		});
		tvReplyCount = findTextViewById(R.id.commentCount);
		tvReplyCount.setOnClickListener(this);
		// initWebView ends by calling loadData, which reads docid from the intent synchronously,
		// so the zans and like checks just below compare against the real id rather than "".
		initWebView();
		ivLike.setOnClickListener(this);
			ivShare.setOnClickListener(this);
			ivDianzan.setOnClickListener(this);
		if (Constants.zans != null&&Constants.zans.contains(docid)&&!isBlank(docid)) {
			ivDianzan.setImageResource(R.drawable.dianzan_big_s);
			// The tag records the icon state as "Y" or "N"; like() reads ivLike's tag to choose
			// between the add and remove endpoints.
			ivDianzan.setTag("Y");
		}else {
			ivDianzan.setTag("N");
		}
		if (Constants.like != null&&Constants.like.contains(docid)&&!isBlank(docid)) {
			ivLike.setImageResource(R.drawable.icon50_star_s);
			ivLike.setTag("Y");
		}else {
			ivLike.setTag("N");
		}
		
		refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		// The swipe layout is handed the web view's inner view, so pull-to-refresh works over the
		// page and calls onRefresh.
		refreshLayout.setViewGroup((ViewGroup) mWebView.getView());
		refreshLayout.setOnRefreshListener(this);
		// The detector is fed every touch by dispatchTouchEvent so horizontal flings anywhere on
		// the screen are seen.
		gestureDetector = new GestureDetector(this, onGestureListener);
		
		
	}
	/**
	 * Pauses the web view and marks the screen paused so a scheduled refresh does not reload in
	 * the background; errors from the web view are ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();

		isPause = true;
		try {
			mWebView.onPause();
		} catch (Exception e) {
		}
		
	}

	/**
	 * If the scheduled refresh already fired while paused, it skipped loading and cleared
	 * isWaitingForRefresh, so the reload it missed happens here on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isPause = false;
		try {
			mWebView.onResume();
		} catch (Exception e) {
		}
		if (!isWaitingForRefresh&&mBean!=null &&mBean.needRefresh) {
			loadData();
		}
	}


	/**
	 * Enables JavaScript, which both the bridge and the later javascript: calls in dispalyData and
	 * praise depend on, registers the bridge, installs both clients and starts the first load.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setClickable(true);
        
		mWebView.setVisibility(View.VISIBLE);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setBackgroundColor(getResources().getColor(
				R.color.default_activity_bg));
		// Registered under the name "news": page scripts call news.zan(i),
		// window.news.startReplys() and the others defined here, and each call arrives on a web
		// view thread rather than the UI thread.
		mWebView.addJavascriptInterface(new Object() {
			// Unlike the other bridge methods, this one starts the activity directly from the
			// bridge thread instead of posting to mJSHandler.
			@JavascriptInterface
			public void viewLargePhoto(String smallPhotoSrc,
					String largePhotoSrc) {
				Logger2.logInfo("NewsPAGERaCTIVITY", "initWebView.viewLargePhoto()");
				startLargePhotoActivity(smallPhotoSrc, largePhotoSrc);
			}

			@JavascriptInterface
			public void startReplys() {
				Logger2.logInfo("NewsPAGERaCTIVITY", "initWebView.startReplys()");
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						startReplysActivity();
					}
				});
			}


			@JavascriptInterface
			public void showAll() {
				Logger2.logInfo("NewsPAGERaCTIVITY", "initWebView.showAll()");
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						getComments();
					}
				});
			}
			//点赞
			@JavascriptInterface
			public void zan(final int pos) {
				// Hands the comment index from the page to praise on the main thread; the index
				// matches the position used when getCommentsStr2 built that comment.
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						praise(pos);
					}
				});
			}
						//点赞
						@JavascriptInterface
						public void dianZan(){;
							mJSHandler.post(new Runnable() {

								@Override
								public void run() {
									dianzan();
								}
							});
							
						}
			@JavascriptInterface
			public void order(final String id) {
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// State "1" makes submit send the add action; "0" below sends cancel.
						submit("1", id);
					}
				});
				
			}

			@JavascriptInterface
			public void unorder(final String id) {
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						submit("0", id);
					}
				});
			}

			@JavascriptInterface
			public void list(final String id, final String title) {
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Opens the subscription list for the channel id and title passed by the
						// page script.
						Logger2.logInfo("OrderListFragment", "list" + id + " title=" + title);
						startOrderList(id, title);
					}
				});
			}
		}, "news");

		// The chrome client handles full-screen video; the view client intercepts every link the
		// page tries to open.
		mWebView.setWebChromeClient(nanduWebChromeClient);
		mWebView.setWebViewClient(new NanduWebViewClient());
		loadData();
	}

	/**
	 * Opens the generic fragment host with fragment type 1523, the channel id and name, an
	 * "isorder" of "-1" and a position of -1.
	 */
	private void startOrderList(String channel_id, String name) {
		Intent intent = new Intent(this, BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type", 1523);
		intent.putExtra("channel_id", channel_id);
		intent.putExtra("name", name);
		intent.putExtra("isorder", "-1");
		intent.putExtra("position", -1);
		startActivity(intent);
	}

	/**
	 * Subscribes to ("1") or unsubscribes from (anything else) the channel, sending the user uid
	 * and device id; a call made while one is in flight is dropped.
	 */
	private void submit(final String state, String channel_id) {
		Logger2.logInfo("OrderListFragment", "submit state = " + state + " cid=" + channel_id);
		if (isSubmiting) {
			return;
		}
		isSubmiting = true;
		try {
			RequestParams params = new RequestParams();
			if (state.equals("1")) {
				params.put("a", "add");
			} else {
				params.put("a", "cancel");
			}
			params.put("cid", channel_id);
			params.put("uid", getNanduApplication().getUserUid());
			params.put("deviceId", DeviceIdProvider.getDeviceId(this));
			NanduClient.post("http://api.news.example/api.php?m=Subscribe", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							super.onFinish();

							isSubmiting = false;
							closeProgressDialog();
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {
								String content = new String(arg2, "utf-8");
								Logger2.logInfo("OrderListFragment", "content = "
										+ content);
								OrderResBean bean = OrderResBean
										.getBean(content);
								// With a parsed response, the server's errmsg is shown whether
								// errcode is 0 or not; only an unparsable body falls back to the
								// generic failure string.
								if (bean != null && bean.errcode == 0) {
									showToast(bean.errmsg);
								} else if (bean != null) {
									showToast(bean.errmsg);
								} else {
									showToast(R.string.str_order_failure);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							showToast(R.string.network_error);

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Upvotes the article once: refused when this session already upvoted or docid is in
	 * Constants.zans. The query fields are appended to the URL, so the RequestParams sent stays
	 * empty.
	 */
	private void dianzan() {
		Logger2.logInfo("NewsPAGERaCTIVITY", "dianzan()");
		if (isZan||(Constants.zans!=null&&Constants.zans.contains(docid))) {
			showToast(R.string.str_dianzan_already);

			return;
		}
		// Set before the request and not cleared on failure, so later taps show the
		// already-upvoted toast until initView resets it.
		isZan=true;
		RequestParams params = new RequestParams();
		String url = "http://api.news.example/app.php?s=/Upvote/saveUpvote";

		
		url = url + "&TYPE=0" + "&UPVOTE=1" + "&ARTICLE_ID=" + docid
				+ "&DEVICE_TYPE=Android" + "&USER_ID="
				+ getNanduApplication().getUserToken() + "&DEVICE_ID="
				+ DeviceIdProvider.getDeviceId(this);
		showProgressDialog(R.string.str_submit_ing);
		NanduClient.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Logger2.logInfo("NewsPAGERaCTIVITY", "dianZan onSuccess");
				if (!isFinishing()) {
					try {
						String content = new String(arg2, "utf-8");
						UpVoteBean bean = UpVoteBean.getBean(content);
						// Status "200" means the upvote was stored and "401" means the server
						// already had one; both mark the icon and record the id.
						if (bean != null && bean.status.equals("200")) {
							setZanPic();
							showToast(R.string.str_dianzan_success);
						} else if (bean != null && bean.status.equals("401")) {
							setZanPic();
							showToast(R.string.str_dianzan_already);
						} else {
							showToast(bean.msg);
						}
						Logger2.logInfo("NewsPagerActivity", "content = " + content+" , "+bean.msg);

					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.str_dianzan_failure);
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				arg3.printStackTrace();
				showToast(R.string.network_error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!isFinishing()) {
					closeProgressDialog();
				}
			}

		});
	}
	
	/**
	 * Adds docid to Constants.zans (blank ids and duplicates are skipped), shows the filled icon
	 * and persists the id in the "zan_history" table; database errors are swallowed.
	 */
	private void setZanPic() {
		if (Constants.zans!=null&&!Constants.zans.contains(docid)&&!isBlank(docid)) {
			Constants.zans.add(docid);
		}
		Logger2.logInfo("NewsPagerActivity", "setZanPic ");
		ivDianzan.setImageResource(R.drawable.dianzan_big_s);
		try {
			DBManager manager=new DBManager(this);
			manager.saveDocid("zan_history", docid);
			manager.closeDB();
		} catch (Exception e) {
		}
	}

	/**
	 * Applies a favourite change that the server accepted: adds or removes docid in Constants.like
	 * and the "like_history" table, swaps icon and tag, and always clears isLikeing, ending the
	 * in-flight guard that like() set.
	 */
	private synchronized void setLikePic(boolean like) {
		if (like) {
			if (Constants.like!=null&&!Constants.like.contains(docid)&&!isBlank(docid)) {
				Constants.like.add(docid);
			}
			Logger2.logInfo("NewsPagerActivity", "setLikePic isLikeing=" + isLikeing);
			ivLike.setImageResource(R.drawable.icon50_star_s);
			ivLike.setTag("Y");
			try {
				DBManager manager=new DBManager(this);
				manager.saveDocid("like_history", docid);
				manager.closeDB();
			} catch (Exception e) {
			}
		} else {
			if (Constants.like!=null&&Constants.like.contains(docid)&&!isBlank(docid)) {
				// Walks the whole list, so every copy of docid is removed, not only the first.
				Iterator<String> iter=Constants.like.iterator();
				while (iter.hasNext()) {
					String s=iter.next();
					if (s.equals(docid)) {
						iter.remove();
					}
				}
			}
			Logger2.logInfo("NewsPagerActivity", "setLikePic isLikeing=" + isLikeing);
			ivLike.setTag("N");
			ivLike.setImageResource(R.drawable.icon50_star);
			try {
				DBManager manager=new DBManager(this);
				manager.delDocId("like_history", docid);
				manager.closeDB();
			} catch (Exception e) {
			}
		}

		isLikeing = false;
	}

	/**
	 * Registers the comment-count receiver for the lifetime of the screen; onDestroy unregisters
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.logInfo("NewsPAGERaCTIVITY", "Oncreat()");
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		comfromPushServer=getIntent().getBooleanExtra("nc", false);
		// Opened from a push ("nc" extra): the stored push count drops by one but never below zero
		// (0 stays 0, 3 becomes 2), and a broadcast lets other screens show the new count.
		if (comfromPushServer) {
			int count=PreferenceUtils.getInt(this, "sp_key_push_count");
			count--;
			if (count<0) {
				count=0;
			}
			PreferenceUtils.putInt(this, "sp_key_push_count", count);
			Intent intentBroadcast=new Intent();
			intentBroadcast.setAction("action_push_count_update");
			sendBroadcast(intentBroadcast);
		}

		commentsBroadcastReceiver = new CommentsBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_broad_cast_comment_count");
		registerReceiver(commentsBroadcastReceiver, filter);
	}

	/**
	 * Also read by finishOrStartMainActivity to decide whether to open MainActivity after closing.
	 */
	private boolean comfromPushServer;
	/**
	 * Invoked from the bridge's startReplys; it only logs.
	 */
	private void startReplysActivity() {
		Logger2.logInfo("NewsPagerActivity", "startReplysActivity");
	}
	/**
	 * Opens LargePhoto2 with both sources; the link interceptor passes the same image URL for
	 * both.
	 */
	private void startLargePhotoActivity(String smallPhotoSrc,
			String largePhotoSrc) {
		Intent intent = new Intent(NewsPagerActivity.this, LargePhoto2.class);
		intent.putExtra("smallPhotoSrc", smallPhotoSrc);
		intent.putExtra("largePhotoSrc", largePhotoSrc);
		startActivity(intent);
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

	/**
	 * Every exit path (back button, right fling) goes through here, so the push-launch check in
	 * finishOrStartMainActivity runs after the screen is finished.
	 */
	@Override
	public void finish() {
		super.finish();
		finishOrStartMainActivity();
	}

	
	/**
	 * Unregisters the receiver, blanks the page and drops every queued runnable, including a
	 * pending scheduleRefresh, so nothing touches the views after destruction.
	 */
	@Override
	public void onDestroy() {
		if (commentsBroadcastReceiver != null) {
			unregisterReceiver(commentsBroadcastReceiver);
		}
		try {
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
			}
			mJSHandler.removeCallbacks(scheduleRefresh);
			mJSHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Starts the chain loadData, getCommentsList, dispalyData. The first load shows the
	 * full-screen loading overlay; a refresh over loaded content shows a progress dialog instead.
	 * docid, imgurl and special_topic_id are re-read from the intent every time.
	 */
	protected void loadData() {
		if (isLoadingData) {
			return;
		}
		isLoadingData = true;
		if (mBean == null) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoading.setBackgroundResource(R.drawable.logoloading);

		} else {
			llLoading.setVisibility(View.GONE);
			showProgressDialog(R.string.str_refreshing);
		}
		mProgressBar.setVisibility(View.VISIBLE);
		
		String url = "http://api.news.example/api.php?s=/Content/json/id/";
		if (getIntent() != null) {
			docid = getIntent().getStringExtra("docid");
			imgurl=getIntent().getStringExtra("picurl");
			special_topic_id = getIntent().getIntExtra("special_topic_id", 0);
			Logger2.logInfo("newsPagerActivity", url + docid );
			RequestParams params = new RequestParams();
			params.put("uid", getNanduApplication().getUserUid());
			params.put("deviceId", DeviceIdProvider.getDeviceId(this));

			NanduClient.post(url + docid, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if (!isFinishing()) {
								try {
									String content = new String(arg2, "utf-8");
										Logger2.logInfo("newsPagerActivity", "mBean.content=" + content);
									NewsPagerBean temp = NewsPagerBean
											.getBean(content);
									// A body that fails to parse leaves the previous mBean in
									// place, so a refresh that fails still redisplays the earlier
									// article.
									if (temp != null) {
										mBean = temp;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (mBean != null) {
									getCommentsList();
								} else {
									Logger2.logInfo("newsPagerActivity", "还没内容！");
									resetButtons();
								}
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (!isFinishing()) {
								showToast(R.string.network_error);
								resetButtons();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (!isFinishing()) {
								isLoadingData = false;
								// Also stops the pull-to-refresh spinner that onRefresh started.
								refreshLayout.setRefreshing(false);
								closeProgressDialog();
							}
						}
					});
		}
	}

	/**
	 * 重置按钮
	 */
	private void resetButtons() {
		// With nothing loaded, turns the overlay into the failed state with the spinner hidden,
		// ready for the tap-to-retry handler; otherwise hides the overlay.
		if (mBean == null) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoading.setBackgroundResource(R.drawable.logoload_failed);
			mProgressBar.setVisibility(View.INVISIBLE);
		} else {
			llLoading.setVisibility(View.GONE);
		}

		
	}

	/**
	 * Pull-to-refresh is a plain reload; loadData ignores the call if a load is already running.
	 */
	@Override
	public void onRefresh() {

		loadData();
	}

	

	/**
	 * Opens the mail app for a mailto-style URL; any exception, such as no app handling the
	 * intent, is swallowed.
	 */
	private void startEmailActivity(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(emailIntent);
		} catch (Exception e) {
		}

	}

	/**
	 * Opens the dialer with the number in the URL; exceptions are swallowed.
	 */
	private void startTelActivity(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
		}

	}

	/**
	 * 启动WebActivity
	 * 
	 * @param url
	 */
	private void startWebActivity(String url) {
		// Takes the text after the last "id=" and before the next "&": for
		// ".../app.php?m=News&a=show&id=123&p=2" that is "123". A positive numeric id on the
		// recognised news domains (excluding the touch subdomain) opens in-app: album pages in
		// PhotoActivity, everything else in a new NewsPagerActivity. Anything else goes to
		// WebActivity.
		if (url != null) {
			// Lower-casing first means "ID=" and "Id=" are split too, so idt always comes from the
			// lower-cased URL.
			String[] t = url.toLowerCase().split("id=");
			if (t.length > 1) {
				String idt = t[t.length - 1];
				t = idt.split("&");
				if (t.length > 1) {
					idt = t[0];
				}

				long id = 0;
				try {
					id = Long.valueOf(idt);
				} catch (Exception e) {
				}
				if (id > 0 && (url.indexOf("daily.example") > 0 || url.indexOf("news.example") > 0)
				// 把主要的域名到内部页面处理
						&& url.indexOf("touch.news.example") < 0) {
					Intent intent;
					if (url.indexOf("news.example/app.php?m=News&a=album") > 0) {
						intent = new Intent(NewsPagerActivity.this,
								PhotoActivity.class);
						intent.putExtra("doctype", "1");

					} else {
						intent = new Intent(NewsPagerActivity.this,
								NewsPagerActivity.class);
						Logger2.logInfo("NewsPagerA", "startWebActivity id > 0:"
								+ idt);
						intent.putExtra("doctype", "0");
					}

					intent.putExtra("docid", idt);
					startActivity(intent);
					return;
				}

			}

			Intent intent = new Intent(NewsPagerActivity.this, WebActivity.class);
			Logger2.logInfo("NewsPagerA", "startWebActivity id<0:" + url);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	}

	
	/**
	 * Builds fixed markup for a single reply whose name link calls the bridge's startReplys.
	 */
	private String getRely() {
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"reply\">");
		sb.append("<div class=\"title\">");
		sb.append("<span class=\"good\">289顶</span>");
		sb.append("<a onClick=\"window.news.startReplys();\">晨光手机网友</a>");
		sb.append("</div>");
		sb.append("<div class=\"cont\">断轴修复哪家强？</div>");
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Takes over every link the page opens; returning true means the web view never navigates on
	 * its own, so the article page stays loaded.
	 */
	private class NanduWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger2.logInfo("NewsPagerActivity",
					"NanduWebViewClient.shouldOverrideUrlLoading = " + url);
			if (!StringUtils.isBlank(url) && !isFinishing()&&!isBlank(url)) {
				// The suffix test is case-sensitive per listed spelling: "x.jpg" and "x.JPG" open
				// the photo viewer, but "x.Jpg" falls through to the http branch.
				if (url.endsWith("jpg") || url.endsWith("png")
						|| url.endsWith("jpeg") || url.endsWith("bmp")
						|| url.endsWith("gif") || url.endsWith("JPG")
						|| url.endsWith("PNG") || url.endsWith("JPEG")
						|| url.endsWith("BMP") || url.endsWith("GIF")) {
					Logger2.logInfo("NewsPagerActivity",
							"NanduWebViewClient.shouldOverrideUrlLoading =startLargePhotoActivity ");
					startLargePhotoActivity(url, url);
				} else if(url.startsWith("http://")|| url.startsWith("https://")){
					Logger2.logInfo("NewsPagerActivity",
							"NanduWebViewClient.shouldOverrideUrlLoading =startWebActivity ");
					startWebActivity(url);
				}else if("action:comments".equals(url)){
							Logger2.logInfo("NewsPagerActivity",
									"NanduWebViewClient.shouldOverrideUrlLoading =getComments ");
							getComments();
				}else{
						Logger2.logInfo("NewsPagerActivity",
								"NanduWebViewClient.shouldOverrideUrlLoading =handlerUrl ");
						LinkOpener.openLink(NewsPagerActivity.this, url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger2.logInfo("NewsPagerActivity",
					"NanduWebViewClient.onPageFinished = " + url);
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Only records the orientation; the rest of the configuration change is left to the
	 * superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger2.logInfo("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		// 检查是否是横屏还是竖屏

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger2.logInfo("webview", "   现在是横屏1");
			islandport = false;
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger2.logInfo("webview", "   现在是竖屏1");
			islandport = true;
		}
	}

	/**
	 * Renders mBean. First pass: fills the template's #news_title#, #news_writer#, #news_content#,
	 * #news_replys# and #news_ad# placeholders and loads it. Later needRefresh passes: pushes the
	 * new content and title into the loaded page. Either way it saves a history item and may
	 * schedule the next refresh.
	 */
	protected void dispalyData() {
		Logger2.logInfo("NewsPagerActivity", "dispalyData()");
		String html = getNanduApplication().getNewsTemplateHtml();

		if (isBlank(html) || mBean == null) {
			showToast(R.string.gson_error);
			return;
		}
		Logger2.logInfo("NewsPagerActivity", "dispalyData()");
		try {

			// An article without needRefresh never reaches this branch, so every display of it
			// reloads the full template.
			if (!isFirst && mBean.needRefresh) {
				tvReplyCount.setText(getString(R.string.str_actionbar_reply_count,mBean.replyCount));
				mJSHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// Escapes the content to sit inside a single-quoted JavaScript string:
							// backslashes are doubled first so the backslashes added afterwards
							// are not doubled again, double quotes become \", single quotes are
							// dropped and CR/LF become \r and \n. For example a"b'c becomes a\"bc.
							String content = setImageTag(mBean.content).replace("\\", "\\\\").replaceAll("\"", "\\\\\"").replaceAll("'", "").replace("\r", "\\r").replace("\n", "\\n");
							Logger2.logInfo("NewsPagerActivity", "mBean.content = " + mBean.content);
							mWebView.loadUrl("javascript:replacecontents('"+ content + "');");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				
				mJSHandler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							mWebView.loadUrl("javascript:replacetitle('"+ mBean.title + "');");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				Logger2.logInfo("NewsPagerActivity", "mBean.content = isFirst");
				// A hideTitle of 0 fills the title and byline; any other value deletes the title
				// block, which only works while the template contains that exact markup.
				if (mBean.hideTitle==0) {
					 html = html
							.replace("#news_title#", mBean.title);

					html = html.replace(
							"#news_writer#",
							mBean.source + " " + mBean.author + " "
									+ StringUtils.formatTime(mBean.ptime));
				}else {
					 html = html
								.replace("<div id=\"TitleSection\"><div class=\"title\" id=\"tt\">#news_title#</div><div class=\"writer\" >#news_writer#</div></div>",
										"");
				}
				html = html.replace("#news_content#",
						setImageTag(mBean.content));

				String comment = getCommentsStr2();
				html = html.replace("#news_replys#",
						comment);
				html = html.replace("#news_ad#", mBean.adv);
				Logger2.logInfo("NewsPagerActivity", "isFirst:" + comment);
				// The asset base URL lets relative names in the markup, such as touxian.png and
				// good.png from getCommentsStr2, resolve against the app's bundled assets.
				mWebView
						.loadDataWithBaseURL("file:///android_asset/", html,
								"text/html", "utf-8", null);
				// 第一次加载完获取焦点
				mWebView.requestFocus(130);

				tvReplyCount.setText(getString(R.string.str_actionbar_reply_count,mBean.replyCount));
				isFirst = false;
			}
			// Runs on every display, so each refresh rewrites the history entry.
			saveNewsItem();
			if (mBean.needRefresh) {
				Logger2.logInfo("NewsPagerActivity", "dispalyData()mBean.needRefresh");
				isWaitingForRefresh = true;
				// Removing before posting keeps at most one refresh queued, however often
				// dispalyData runs.
				mJSHandler.removeCallbacks(scheduleRefresh);
				mJSHandler.postDelayed(scheduleRefresh, refreshInterval);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Fires refreshInterval after an article flagged needRefresh is displayed; when paused it only
	 * clears isWaitingForRefresh, leaving onResume to do the reload.
	 */
	Runnable scheduleRefresh = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("NewsPagerActivity", "scheduleRefresh news");
			if (isFinishing()) {
				return;
			}
			isWaitingForRefresh = false;
			if (!isPause) {
				loadData();
			}
		}
	};

	/**
	 * 获取热门评论
	 */
	private void getCommentsList() {
		// Requests up to three hot comments for the article. Success and failure both end in
		// dispalyData, so the article is shown even without comments; an unparsable body becomes
		// an empty HotCommentsBean, which renders no comment section.
		Logger2.logInfo("NewsPagerActivity", "getCommentsList()" + docid);
		if (isGetCommentsList||this.isFinishing()) {
			Logger2.logInfo("NewsPagerActivity", "getCommentsList() return");

			return;
		}
		isGetCommentsList = true;
		setPicWidth();
		RequestParams params = new RequestParams();
		params.put("articleid", docid);
		params.put("doctype", 0);

		params.put("num", 3);
		params.put("type", "hot");
		params.put("token", getNanduApplication().getUserToken());
		params.put("deviceid", DeviceIdProvider.getDeviceId(this));
		String url = "https://mobile.news.example/api/comment/hot";
		NanduClient.post(url, params, new AsyncHttpResponseHandler() {


			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (!isFinishing()) {
					try {
						String content = new String(arg2, "utf-8");
						Logger2.logInfo("NewsPagerActivity", "comment content = "
								+ content);
						HotCommentsBean bean = HotCommentsBean
								.getBean(content);
						Logger2.logInfo("NewsPagerActivity", "comment bean = " + bean);
						if (bean == null) {
							bean = new HotCommentsBean();
						}
						mCommentsBean = bean;
						
						if (mCommentsBean != null) {
							Logger2.logInfo(
									"NewsPagerActivity",
									"getListCount = "
											+ StringUtils
													.sizeOf(mCommentsBean.items));
						} else {
							Logger2.logInfo("NewsPagerActivity", "getListCount =null ");
						}

					} catch (Exception e) {

						e.printStackTrace();

					}
					isGetCommentsList = false;
					resetButtons();
					if (mBean != null) {
						Logger2.logInfo("NewsPagerActivity", "resetButtons();"+"dispalyData()");
						dispalyData();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Logger2.logInfo("NewsPagerActivity", "comment onFailure：" + arg3.getMessage());
				resetButtons();
				if (mBean != null) {
					Logger2.logInfo("NewsPagerActivity", ";"+"dispalyData()");
					dispalyData();
				}
				isGetCommentsList = false;
			}
		});
	}
	/**
	 * Converts the avatar drawable's intrinsic width to density-independent units and takes 90%: a
	 * 60 px drawable at density 2.0 gives 60 / 2.0 * 0.9 = 27.
	 */
	private void setPicWidth() {
		
		Drawable drawable=getResources().getDrawable(R.drawable.touxian);
		int picWidth_temp=drawable.getIntrinsicWidth();
		picWidth = (int)(picWidth_temp/ getResources().getDisplayMetrics().density*0.9) ;
		Logger2.logInfo("NewsPagerActivity", "picWidth="+picWidth+" getResources().getDisplayMetrics().density"+getResources().getDisplayMetrics().density+" Constants.screenWidth="+Constants.screenWidth);
	}
	
	/**
	 * Shared by every instance; setPicWidth and getCommentsStr2 both overwrite it.
	 */
	private static  int picWidth = 30;
	
	/**
	 * Renders at most three hot comments as HTML: avatar, praise count with a tappable thumb, name
	 * link and body. Any exception produces an empty string, so the template's reply placeholder
	 * is simply cleared.
	 */
	private String getCommentsStr2() {
		StringBuffer sb = new StringBuffer();
		try {

			Logger2.logInfo("NewsPagerActivity", "getCommentsStr2");

			if (mCommentsBean != null &&StringUtils.sizeOf(mCommentsBean.items) > 0) {
				sb.append("<div class=\"title-p\">热门评论</div>");
				int n=Math.min(3, StringUtils.sizeOf(mCommentsBean.items));
				// With 25 as the avatar width, the praise icon is (int)(25 * 0.8) = 20 wide.
				picWidth = 25;
				for (int i = 0; i < n; i++) {
					HotCommentsBean.HotCommentItem item = mCommentsBean.items.get(i);
					sb.append("<div class=\"reply\">");
					sb.append("<div class=\"title\">");
					
					sb.append("<span class=\"avator\" style=\"float:left;\"><img width=\""
							+ picWidth );
					// Avatar values shorter than ten characters are treated as missing and
					// replaced by the bundled default picture.
					if (item.avatar != null && item.avatar.length() >= 10) {
						sb.append("\" src=\"" + TextUtils.htmlEncode(item.avatar) +"\" /></span>");
					} else {
						sb.append("\" src=\"" + "touxian.png" +"\" /></span>");
					}
					// The thumb's onclick passes loop index i to the bridge's zan, which praise
					// uses to find the same item in mCommentsBean.items.
					sb.append("<span class=\"good\">"
							+  htmlText(item.praise)+" <img width=\""+(int)(picWidth*0.8)+"\" onclick=\"news.zan("+i);
					if (item.isPraise) {
						sb.append(");\"  src=\"good_active.png\" /></span>");
					} else {
						sb.append(");\"  src=\"good.png\" /></span>");
					}

					sb.append("<span style=\"margin-left:6px;\"><a href=\"action:comments\">"
						+ htmlText(item.username) + "</a></span>"
						+ "</div>");

					sb.append("<div class=\"cont\">" + htmlText(item.contents) + "</div>");
					sb.append("</div>");

				}
				Logger2.logInfo("NewsPagerActivity", "getCommentsStr2 sb.toString() = "+sb.toString());
			}
		} catch (Exception e) {
			sb = new StringBuffer();
		}

	
		
		return sb.toString();
	}

	/**
	 * Null becomes the empty string; other text is HTML-escaped so comment fields cannot inject
	 * markup into the page.
	 */
	private static String htmlText(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
	
	
	/**
	 * Praises a hot comment optimistically: marks it, adds one to its count, rebuilds the markup
	 * and hands it to the page's replace function before the request is sent. The server's reply
	 * is only logged and a failure is ignored; an already-praised item is left alone.
	 */
	private void praise(int pos) {
		if (mCommentsBean == null||StringUtils.sizeOf(mCommentsBean.items)==0) {
			return;
		}
		HotCommentsBean.HotCommentItem item=mCommentsBean.items.get(pos);
		if (item == null) {
			return;
		}
		if (item.isPraise) {
			return;
		}
		item.isPraise = true;
		try {
			// A count of "7" becomes "8"; a non-numeric count throws, skipping the page update,
			// but isPraise is already set and the request below is still sent.
			item.praise=String.valueOf(Integer.parseInt(item.praise)+1);
			mCommentsBean.items.set(pos, item);
			comments =getCommentsStr2();
			mJSHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:replace('"+ comments + "');");
					Logger2.logInfo("NewsPagerActivity", "javascript:replace('comments'):"+comments);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		RequestParams params = new RequestParams();
		params.put("id", item.id);
		params.put("articleid", docid);
		params.put("doctype", "0");
		params.put("token", getNanduApplication().getUserToken());
		params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
		NanduClient.post("https://mobile.news.example/comment/praise", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Logger2.logInfo("CommentsFragment", "content = " + new String(arg2));
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						
					}
				});
	

	
	}
	
	/**
	 * Picks a size class from the screen width in pixels: above 720 gives "F1080", 481 to 720
	 * gives "F720", 480 or less gives "F480"; a 720-pixel screen gets "F720".
	 */
	private String getBodyClass() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		String returnString = "F1080";
		if (width > 720) {
			returnString = "F1080";
		} else if (width > 480) {
			returnString = "F720";
		} else {
			returnString = "F480";
		}
		return returnString;
	}

	/**
	 * Stores the article as a history NewsItem; ptime is the viewing time in milliseconds, not the
	 * publish time, and imglist holds imgurl even when it is null.
	 */
	private void saveNewsItem() {
		try {
			NewsItem item = new NewsItem();
			item.title = mBean.title;
			item.author = mBean.author;
			item.docid = docid;
			item.ptime = System.currentTimeMillis() + "";
			item.type = "0";
			item.imglist = new ArrayList<String>();
			item.imglist.add(imgurl);
			Logger2.logInfo("NewsPagerActivity", "imgurl:" + imgurl);
			DBManager manager = new DBManager(this);

			manager.saveArticle(item);
			manager.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给所有图片添加超链接
	 */
	
	public static String setImageTag(String content) {
		// Wraps each img tag in a link to its own src, so tapping a picture reaches
		// shouldOverrideUrlLoading and its image branch: <img src="a.jpg"> becomes <a
		// href="a.jpg"><img src="a.jpg"></a>. Null content is returned as null and any error
		// returns the content built so far.
		String contextHtml =content;
		try {
			if (content != null) {

				String reg = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
				Pattern p = Pattern.compile(reg);
				Matcher m = p.matcher(content);
				while (m.find()) {
					String image = m.group();
					String src = m.group(1);
					String newSrc = "<a href=\"" + src + "\">" + image + "</a>";
					contextHtml = contextHtml.replace(image, newSrc);
				}

			}
		} catch (Exception e) {
			
		}
		return contextHtml;
	}

	/**
	 * Read from the "special_topic_id" extra in loadData, defaulting to 0.
	 */
	int special_topic_id;


	/**
	 * Handles full-screen video by moving the player out of the web view into flVideo and back;
	 * the fields hold what onHideCustomView needs to undo the move.
	 */
	private class NanduWebChromeClient extends WebChromeClient {

		View mCustomView;
		private boolean isInCustomView;
		VideoView mVideo;
		IX5WebChromeClient.CustomViewCallback mcCallback;
		private View mVideoProgressView;

		/**
		 * Acts only when the custom view is a FrameLayout whose focused child is a VideoView; that
		 * view is moved into flVideo, started, and rotation is left to the sensor while the web
		 * view is hidden.
		 */
		@Override
		public void onShowCustomView(View view,
				IX5WebChromeClient.CustomViewCallback callback) {
			try {
				// video播放界面，每次只有一个界面
				if (view instanceof FrameLayout) {
					FrameLayout frame = (FrameLayout) view;
					
					
					if (frame.getFocusedChild() instanceof VideoView) {
						
						
						
						VideoView video = (VideoView) frame.getFocusedChild();
						frame.removeView(video);
						flVideo.addView(video);
						// 保存回调接口，等待退出的时候回调
						mCustomView = view;
						mcCallback = callback;
						
						mVideo = video;
						isInCustomView = true;
						flVideo.setVisibility(View.VISIBLE);
						mWebView.setVisibility(View.GONE);

						Logger2.logInfo("NewsPagerActivity", "video = ");
						video.start();
						
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused for every video that loads.
			if (mVideoProgressView==null) {
				mVideoProgressView=LayoutInflater.from(NewsPagerActivity.this).inflate(R.layout.video_loading_progress, null);
			}
			return mVideoProgressView;
		}
		/**
		 * Reverses onShowCustomView: removes the video, notifies the saved callback, shows the web
		 * view again, locks portrait and stops playback; without a saved custom view it does
		 * nothing.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (mCustomView != null) {
				Logger2.logInfo("NewsPagerActivity", "onHideCustomView");
				try {
					flVideo.removeView(mVideo);
					flVideo.setVisibility(View.GONE);
					isInCustomView = false;
					mcCallback.onCustomViewHidden();
					flVideo.setVisibility(View.GONE);
					mCustomView.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
					mVideo.stopPlayback();
					mCustomView = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Logger2.logInfo("NewsPagerActivity", "onJsAlert()" + url + ":" + message);
			return super.onJsAlert(view, url, message, result);
		}
	}

	/**
	 * Adds one to the displayed reply count when a comment-count broadcast names this article; a
	 * non-numeric replyCount throws and is ignored.
	 */
	private class CommentsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || isFinishing()) {
				return;
			}
			try {
				String action = intent.getAction();

				if ("action_broad_cast_comment_count".equals(action)) {
					String castDocid = intent.getStringExtra("docid");
					if (!isBlank(docid) && docid.equals(castDocid)&&mBean!=null) {
						int count=Integer.parseInt(mBean.replyCount)+1;
						mBean.replyCount=String.valueOf(count);
						tvReplyCount.setText(getString(R.string.str_actionbar_reply_count,mBean.replyCount));
					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Set while a favourite request is in flight; it is cleared by setLikePic on success or by the
	 * failure branches in like().
	 */
	private boolean isLikeing = false;

	/**
	 * Dispatches toolbar taps: the count opens the comment list, the reply bar opens the post
	 * screen, and the icons share, upvote or favourite.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentCount:
			getComments();
			break;
		case R.id.ll_activity_news_pager_reply:
			reply();
			break;
		case R.id.iv_activity_news_pager_share:
			share();
			break;
		case R.id.iv_activity_news_pager_dianzan:
			dianzan();
			break;
		case R.id.iv_activity_news_pager_like:
			like();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shares the title, a link built from docid and a fixed icon; for the two Wechat platforms the
	 * text becomes the digest, and the article's first image replaces the icon when it has one.
	 */
	private void share(){
		if (mBean == null) {
			showToast("未加载完数据");
		} else {

			String titleUrl = "http://api.news.example/app.php?m=News&a=show&id="
					+ docid;
			String shareContent = "【" + mBean.title + "】"
					+ " （分享自 @晨光新闻）" + titleUrl;

			ShareSDK.initSDK(this);
			ShareSDK.setConnTimeout(5000);
			ShareSDK.setReadTimeout(10000);
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress("");
			oks.setTitle(mBean.title);
			oks.setTitleUrl(titleUrl);
			oks.setText(shareContent);
			oks.setImagePath(null);
			oks.setImageUrl("http://mobile.news.example/static/images/Icon-200.png");
			oks.setUrl(titleUrl);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.setDialogMode();

			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					try {
						if (platform != null) {
							String name = platform.getName();
							if ("Wechat".equals(name) && mBean != null) {
								paramsToShare.setText(mBean.digest);
							} else if ("WechatMoments".equals(name)
									&& mBean != null) {
								paramsToShare.setText(mBean.digest);
							}

							if (mBean != null
									&& mBean.imglist != null
									&& StringUtils.sizeOf(mBean.imglist) > 0) {
								paramsToShare.setImageUrl(mBean.imglist.get(0));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			oks.setCallback(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {

				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {

				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
				}

			});

			oks.show(this);
		}
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Toggles the favourite: a tag other than "N" sends the remove request, otherwise the add
	 * request. A second tap while one is in flight is dropped, and the icon only changes once the
	 * server reports success.
	 */
	private void like() {
		Logger2.logInfo("NewPagerActivity", docid + "like"
				+ " isLikeing="
				+ isLikeing);
		if (mBean == null) {
			showToast("未加载完数据");
		} else {

			if (isLikeing) {
				return;
			}
			try {
				isLikeing = true;
				String opt;
				String t = (String) ivLike.getTag();
				if (t != null && !t.equals("N")) {
					opt = "http://mobile.news.example/api/favorites/del";
					showProgressDialog(R.string.str_del_fav_ing);
				} else {
					opt = "http://mobile.news.example/api/favorites/set";
					showProgressDialog(R.string.str_fav_ing);
				}

				RequestParams params = new RequestParams();
				params.put("token", getNanduApplication().getUserToken());
				params.put("articleid", docid);
				if (imgurl != null) {
					params.put("title_img", imgurl);
				}
				params.put("deviceid",
						DeviceIdProvider.getDeviceId(getApplicationContext()));
				params.put("title", mBean.title);
				params.put("doctype", "0");

				NanduClient.post(opt, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (!isFinishing()) {
							try {
								String content = new String(arg2, "UTF-8");
								FavBean bean = FavBean.getBean(content);
								// The tag is read again when the response arrives; isLikeing
								// blocks other taps, so it still matches the endpoint chosen when
								// sending.
								if (ivLike.getTag() != null
										&& !((String) ivLike.getTag())
												.equals("N")) {
									if (bean != null && bean.success) {
										setLikePic(false);
										showToast(R.string.str_del_fav_success);
									} else {
										showToast(R.string.str_del_fav_failure);
										isLikeing = false;
									}
								} else {
									if (bean != null && bean.success) {
										setLikePic(true);
										showToast(R.string.str_fav_success);
									} else {
										showToast(R.string.str_fav_failure);
										isLikeing = false;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								isLikeing = false;
							}

						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (!isFinishing()) {
							showToast(R.string.network_error);
							closeProgressDialog();
							isLikeing = false;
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
				isLikeing = false;
			}
		}

	}

	/**
	 * Opens the full comment list (fragment type 1323) for this article; the result comes back to
	 * onActivityResult, which only calls the superclass.
	 */
	private void getComments() {
		Intent intent = new Intent(this, BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type", 1323);
		intent.putExtra("docid", docid);
		intent.putExtra("doctype", "0");
		startActivityForResult(intent, 0);
	}

	/**
	 * Opens the post screen for a new reply to this article.
	 */
	private void reply() {
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("docid", docid);
		intent.putExtra("doctype","0");
		startActivityForResult(intent, 0);
	}

	/**
	 * Opens the login screen and shows the not-logged-in toast.
	 */
	private void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		showToast(R.string.str_not_login);
	}

	/**
	 * When the screen was opened from a push and the base of the top task is not MainActivity,
	 * starts MainActivity as this screen closes; any error, including a null or empty task list,
	 * leaves nothing started.
	 */
	private void finishOrStartMainActivity() {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
					.getRunningTasks(1);
			if (runningTaskInfos != null && runningTaskInfos.size() >= 1) {
				// 判断当前释放正执行置顶的是MainActivity.class
				String name = runningTaskInfos.get(0).baseActivity
						.getClassName();
				Logger2.logInfo("NewsPagerActivity", "name = "
						+ MainActivity.class.getName());

				if (!MainActivity.class.getName().equals(name) && comfromPushServer) {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	/**
	 * slipping
	 */

	  private GestureDetector gestureDetector;  
	    /**
	     * Counts a fling only when it is mostly horizontal: |dx| of at least 200 px and |dy| no
	     * more than half of it. dx=300, dy=120 passes (240 <= 300), dy=160 fails (320 > 300). Past
	     * that, a rightward fling faster than 1000 px/s closes the screen and a leftward one opens
	     * the comments.
	     */
	    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {  
	        @Override  
	        public boolean onFling(MotionEvent e1, MotionEvent e2,  
	                float velocityX, float velocityY) {  
	        	boolean result = false;
	            float slipping_x = e2.getX()-e1.getX();
	            float slipping_x_abs = Math.abs(slipping_x);
	            float slipping_y_abs = Math.abs(e1.getY() - e2.getY());

	                if (slipping_x_abs < 200) {
	                    result = false;
	                } else if (slipping_y_abs > slipping_x_abs) {
	                	result = false;
	                } else if ((2*slipping_y_abs) > slipping_x_abs) {
	                	result = false;
	                } else {
	                	result = true;
	                    if (slipping_x > 0 && velocityX > 1000) {
	                        //惯性滑动，从左边滑到右边
	                    	finish();
	                    } else if (slipping_x < 0 && velocityX < -1000) {
	                        //惯性滑动，从右边滑到左侧
	                    	getComments();
	                    } 
	                }
	                return result;
	        }  
	    };  
	  
	    /**
	     * Every touch reaches the detector before normal dispatch, and its result is ignored, so a
	     * fling never stops the web view or buttons from receiving the same events.
	     */
	    @Override  
	    public boolean dispatchTouchEvent(MotionEvent ev) {  
	        gestureDetector.onTouchEvent(ev);  
	        return super.dispatchTouchEvent(ev);  
	    }  
}
