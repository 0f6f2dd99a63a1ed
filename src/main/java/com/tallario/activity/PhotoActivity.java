/*
 * Shows one article's photos in a swipeable gallery with a caption, a page counter and toolbar
 * actions. When the intent's "src" extra is "news", the photo list comes straight from intent
 * extras; otherwise loadData fetches the album by docid and parses it into photoBean. displayData
 * installs a PhotoPagerAdapter on a ViewPager built in code. Its scroll callbacks run
 * updatePageInfo, which keeps currentPage, picUrl, the counter and the caption in step with the
 * visible photo. The toolbar downloads the current image, toggles a favorite on the server and
 * mirrors the result into Constants.like and HistoryStore, or opens the comment and reply screens,
 * all keyed by docId.
 */
package com.tallario.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.CommentActivity;
import com.tallario._activity.PostActivity;
import com.tallario.adapter.PhotoPagerAdapter;
import com.tallario.bean.FavBean;
import com.tallario.bean.NewsItem;
import com.tallario.bean.PhotoBean;
import com.tallario.bean.PhotoData;
import com.tallario.utils.Constants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Md5Util;
import com.tallario.common.Logger2;
import com.tallario.utils.FileUtil;
import com.tallario.db.HistoryStore;
import com.tallario.utils.NanduClient;
import com.tallario.widget.PercentView;
import com.tallario.photoview.ViewPagerFixed;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoActivity extends BaseActivity {
	private Context context;
	private TextView commentCountView;
	private LinearLayout bottomLayout;
	private PercentView percentView;
	private ImageView shareView;
	private ImageView likeView;
	private ImageView downloadView;
	private ProgressDialog progressDialog;
	private PhotoBean photoBean;
	private ViewPager viewPager;
	private TextView titleView;
	private TextView countView;
	private TextView contentView;
	private LinearLayout titleLayout;
	private LinearLayout footLayout;
	private FrameLayout photoLayout;
	private int index;
	private String docId;
	private String title;
	private String source;
	/**
	 * One listener serves every toolbar view; initViews decides which views get it, so an id here
	 * only fires if initViews attached the listener to that view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_activity_pic_share:
				share();
				break;
			case R.id.iv_activity_pic_download:
				downloadImage();
				break;
			case R.id.iv_activity_pic_like:
				toggleFavorite();
				break;
			case R.id.ll_activity_pic_reply:
				openReply();
				break;
			case R.id.commentCount:
				openComments();
				break;
			default:
				break;
			}
		}

	};

	private BitmapDrawable backgroundDrawable = null;
	/** true表示正在加载数据，false表示加载结束 */
	private boolean isLoading = false;
	/** 图片的真实URl */
	private String picUrl = null;
	/** 此activity的log标记 */
	private final String logTag = "PhotoActivity";
	/** 加载提示的UI布局 */
	protected RelativeLayout loadingLayout;
	/** 加载提示的进度条 */
	protected ProgressBar loadingProgress;

	/** 加载提示的文本文字 */
	protected TextView loadingText;

	/**
	 * Page tracking is keyed by webTag and opened here; onPause closes it with the same tag, so
	 * the two must stay paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(webTag);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(webTag);
		MobclickAgent.onPause(context);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed while the window still exists, so a dialog left open is
		// not leaked when the activity goes.
		Logger2.logInfo(webTag, "onDestroy gallery bd.getBitmap().recycle();");

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		if (viewPager != null) {
			Md5Util.releaseView(viewPager);
		}

		// Passing null clears every pending runnable, so the posted adapter setup and page-info
		// updates never touch views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		getWindow().setBackgroundDrawableResource(R.color.tou_ming);
		// -1 marks that no page info has been shown yet; updatePageInfo uses it to hide the
		// loading overlay exactly once, on the first scroll callback.
		currentPage = -1;
		setRightText(currentPage);
		shareView = findImageView(R.id.iv_activity_pic_share);
		likeView = findImageView(R.id.iv_activity_pic_like);
		downloadView = findImageView(R.id.iv_activity_pic_download);

		setLeftIcon(R.drawable.icon50_back);

		isLoading = false;// 标识没有正在加载图片

		// 加载提示的文本文字的初始化设置
		loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
		loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading);
		// Tapping the text retries only while nothing has loaded; once photoBean is set, taps do
		// nothing.
		loadingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoBean == null) {
					loadingText.setBackgroundResource(R.drawable.logoloading);
					loadingProgress.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});

		commentCountView = findTextView(R.id.commentCount);

		// Photos from a news article get only the download action; comments, share and like are
		// hidden because there is no album on the server to act on. This reads source, so source
		// must be set before initViews runs.
		if (source != null && source.equals("news")) {
			downloadView.setOnClickListener(clickListener);
			commentCountView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
			likeView.setVisibility(View.GONE);
		} else {
			commentCountView.setOnClickListener(clickListener);
			findViewById(R.id.ll_activity_pic_reply).setOnClickListener(clickListener);
			likeView.setOnClickListener(clickListener);
			downloadView.setOnClickListener(clickListener);
			shareView.setOnClickListener(clickListener);
		}
	}

	/**
	 * 设置了加载的更新显示
	 */
	private void updateLoadingState() {
		// On failure the overlay stays visible with the failed image and no spinner, inviting a
		// tap on loadingText to retry.
		if (photoBean == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setBackgroundResource(R.drawable.logoload_failed);
			loadingProgress.setVisibility(TextView.INVISIBLE);

		} else {// 新闻详情加载成功
			loadingLayout.setVisibility(View.GONE);
		}
	}

	protected void loadData() {

		Logger2.logInfo("PhotoDetial", "loadData");
		// isLoading stops overlapping requests; it is cleared only in onFinish, so a retry tap
		// during a request is ignored.
		if (!isLoading) {// 当前没有处于加载中
			isLoading = true;// 标识开始加载数据
			// A first load covers the screen with the overlay; when data already exists, a refresh
			// shows a dialog over the current gallery instead.
			if (photoBean == null) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingText.setBackgroundResource(R.drawable.logoloading);
			} else {
				loadingLayout.setVisibility(View.GONE);

				showLoadingDialog(R.string.str_refreshing);
			}
			loadingProgress.setVisibility(View.VISIBLE);

			if (getIntent() != null) {
				docId = getIntent().getStringExtra("docid");
				picUrl = getIntent().getStringExtra("picurl");
				Logger2.logInfo("PhotoDetail", "http://app.news.example/api.php?m=album&a=detail&id=" + docId);
			}
			// 先看内存中有无收藏的图片
			if (Constants.like != null && Constants.like.contains(docId) && !isEmpty(docId)) {
				likeView.setImageResource(R.drawable.icon40_collection_on);
				likeView.setTag("Y");
			} else {
				likeView.setTag("N");
			}
			RequestParams params = new RequestParams();
			params.put("deviceId", DeviceIdProvider.getDeviceId(PhotoActivity.this));
			NanduClient.get("http://app.news.example/api.php?m=album&a=detail&id=" + docId, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					// Each callback checks isFinishing so a late response does not update a
					// closing activity; isLoading also stays set then, which is harmless because
					// the activity is ending.
					if (!isFinishing()) {
						isLoading = false;// 标识加载结束
						if (photoBean == null) {
							dismissLoadingDialog();
						}
						Logger2.logInfo("PhotoDetail", "onFinish");
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (!isFinishing()) {
						String json = null;
						try {
							json = new String(responseBody, "utf-8");
							Logger2.logInfo("PhotoDetail", json);
							// A null result and any exception (decoding or parsing) both fall back
							// to the failure overlay, and the old photoBean is kept.
							PhotoBean res = PhotoBean.getBean(json);

							if (res != null) {
								photoBean = res;
								displayData();
							} else {
								updateLoadingState();
							}
						} catch (Exception e) {
							e.printStackTrace();
							updateLoadingState();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (!isFinishing()) {
						showToast(R.string.network_error);
						updateLoadingState();
					}
				}
			});

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// source is read before super.onCreate because initViews branches on it.
		source = this.getIntent().getStringExtra("src");
		super.onCreate(savedInstanceState);
		Logger2.logInfo(logTag, "onCreate");

		photoLayout = (FrameLayout) findViewById(R.id.PhotoLayout);

		titleLayout = (LinearLayout) findViewById(R.id.PhotoTitleLayout);
		footLayout = (LinearLayout) findViewById(R.id.PhotoLayoutFoot);
		titleView = (TextView) findViewById(R.id.PhotoTitle);
		countView = (TextView) findViewById(R.id.PhotoCount);
		contentView = (TextView) findViewById(R.id.PhotoContent);
		contentView.setMovementMethod(new ScrollingMovementMethod());

		// The pager is created in code and inserted at child index 0, so it sits under the title
		// and footer layouts in the frame.
		viewPager = new ViewPagerFixed(this);
		photoLayout.addView(viewPager, 0);

		context = this;

		MobclickAgent.openActivityDurationTrack(true);
		if (source != null && source.equals("news")) {
			docId = this.getIntent().getStringExtra("docid");
			// With no "idx" extra, index is -1 and the guard below fails, so nothing is displayed.
			// Example: a list of 3 URLs with idx 1 sets picUrl to the second URL and builds 3
			// PhotoData entries, each given the same "info" note.
			index = this.getIntent().getIntExtra("idx", -1);
			String[] imglist = this.getIntent().getStringArrayExtra("list");
			PhotoBean data = new PhotoBean();
			data.imglist = new ArrayList<PhotoData>();
			if (imglist != null && index >= 0 && imglist.length > index) {
				picUrl = imglist[index];
				for (int i = 0; i < imglist.length; ++i) {
					PhotoData d = new PhotoData();
					d.url = imglist[i];
					d.note = this.getIntent().getStringExtra("info");
					data.imglist.add(d);
				}
				data.title = title;
				photoBean = data;
				displayData();
			}
		} else {
			loadData();

		}

	}

	protected void displayData() {
		if (photoBean != null) {// 数据获取成功
			// pageCount feeds the "n / total" counter; the size is read before the null check on
			// imglist inside the runnable.
			pageCount = photoBean.imglist.size();
			titleView.setText(photoBean.title);
			Logger2.logInfo(logTag, "dispalyData()" + photoBean.commentnum);
			commentCountView.setText(this.getString(R.string.str_actionbar_reply_count, photoBean.commentnum));
			// Adapter setup is posted to the handler rather than run inline, so it happens after
			// the current layout work; pending posts are dropped in onDestroy.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (photoBean.imglist != null) {
							Logger2.logInfo(webTag, "SetWebView:  new:" + photoBean.id);
							viewPager.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									toggleFullScreen();
								}
							});
							viewPager.setAdapter(new PhotoPagerAdapter(photoBean, PhotoActivity.this));
							// Page info is refreshed from onPageScrolled, not onPageSelected;
							// updatePageInfo filters out repeat calls by comparing against
							// currentPage.
							viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageScrollStateChanged(int arg0) {

								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									updatePageInfo();
								}

								@Override
								public void onPageSelected(int arg0) {
								}
							});
						} else {
							// A bean without an image list is treated like a failed load and shows
							// the retry overlay.
							dismissLoadingDialog();
							updateLoadingState();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			showToast(R.string.gson_error);
		}

	}

	/**
	 * Records the album as a history entry with the current time in milliseconds as ptime, type
	 * "1" and picUrl as its only image; any failure is ignored.
	 */
	private void addToHistory() {
		try {
			NewsItem sim = new NewsItem();
			sim.title = photoBean.title;
			sim.nickname = photoBean.author;
			sim.docid = docId;
			sim.ptime = "" + System.currentTimeMillis();
			sim.type = "1";
			sim.imglist = new ArrayList<String>();
			sim.imglist.add(picUrl);
			HistoryStore store = new HistoryStore(this);
			store.addHistory(sim);
			store.closeDatabase();

		} catch (Exception e) {
		}
	}

	/**
	 * Index of the page whose counter and caption are on screen; -1 until the first update.
	 */
	private int currentPage = -1;
	private int pageCount = 0;
	Handler handler = new Handler();

	private void updatePageInfo() {
		Logger2.logInfo("onPageScrolled", "initPicContent currentId=" + currentPage + " mViewPager.getCurrentItem()=" + viewPager.getCurrentItem());
		// Work only happens on the first call or when the current item changed, since
		// onPageScrolled fires many times during one swipe.
		if (currentPage == -1 || viewPager.getCurrentItem() != currentPage) {
			if (currentPage == -1) {// 首次加载
				dismissLoadingDialog();
				updateLoadingState();
			}
			currentPage = viewPager.getCurrentItem();
			handler.post(new Runnable() {

				@Override
				public void run() {
					int currentid = viewPager.getCurrentItem();
					Logger2.logInfo("onPageScrolled", "getCurrentItem=" + currentid);
					PhotoData data = photoBean.imglist.get(currentid);
					picUrl = data.url;
					String current = "" + (currentid + 1);
					String total = "" + pageCount;
					// Example: on page 3 of 12 the text is "3 / 12" (6 chars); the bold 14dp spans
					// cover [0,1), and the 13dp span covers [1, 1+2+3), where 3 is the length of "
					// / ".
					Spannable spannable = new SpannableString(current + " / " + total);
					spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(PhotoActivity.this, 14)), 0, current.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, current.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(PhotoActivity.this, 13)), current.length(), current.length() + total.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					countView.setText(spannable, TextView.BufferType.SPANNABLE);
					// Caption priority: the photo's own note, else the album summary, else the
					// caption is hidden. scrollTo resets the scrollable caption so a new photo's
					// text starts at the top.
					if (data != null && data.note != null && data.note.length() > 0) {
						contentView.setText(data.note);
						contentView.setVisibility(View.VISIBLE);
					} else if (photoBean.summary != null && photoBean.summary.length() > 0) {
						contentView.setText(photoBean.summary);
						contentView.setVisibility(View.VISIBLE);
					} else {
						contentView.setVisibility(View.GONE);
					}
					contentView.scrollTo(0, 0);
				}
			});
		}
	}

	private boolean isFullScreen = false;
	private String webTag = "PhotoActivity";

	/**
	 * Swaps the two window flags and hides or shows the title bar and footer together;
	 * isFullScreen records which state is on. The return value is always false.
	 */
	public boolean toggleFullScreen() {
		if (isFullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleBar.setVisibility(View.VISIBLE);
			footLayout.setVisibility(View.VISIBLE);
			isFullScreen = false;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			footLayout.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			isFullScreen = true;
		}

		return false;
	}

	@Override
	int getLayoutId() {
		return R.layout.photo_frame_old;
	}

	private void share() {
		if (photoBean == null) {
			showToast("未加载完数据");
			return;
		}
	}

	private void downloadImage() {

		Logger2.logInfo("PhotoDetial", "download");
		if (photoBean == null) {
			showToast("未加载完数据");
			return;
		}

		int currentItem;
		try {
			currentItem = viewPager.getCurrentItem();
			Logger2.logInfo("PhotoDetial", "download=" + currentItem);
			final PhotoData data = photoBean.imglist.get(currentItem);
			// The saved name is the URL's hash plus its extension, e.g. ".../a.jpg" becomes hash +
			// ".jpg". A URL with no dot makes substring throw, which the catch below absorbs, so
			// nothing is saved.
			String temp = data.url.substring(data.url.lastIndexOf("."));
			final String fileName = String.valueOf(data.url.hashCode()) + temp;
			Logger2.logInfo("LargePhoto", "thread = " + Thread.currentThread());
			if (FileUtil.fileExists(Constants.DOWNLOAD_PATH + fileName)) {
				showToast(R.string.str_file_exist);
			} else {// 不存在这张图，先看缓存里有没有
				// An image already in the cache is saved from the bitmap without a network
				// request; otherwise it is downloaded.
				Bitmap bitmap = FileUtil.getCachedBitmap(data.url);
				if (bitmap == null) {// 缓存中不存在就下载图片
					// Responses with other content types are rejected by BinaryHttpResponseHandler
					// and arrive at onFailure, which shows the network error toast.
					String[] allowedTypes = new String[] { "image/png", "image/jpeg", "image/gif" };
					NanduClient.get(data.url, null, new BinaryHttpResponseHandler(allowedTypes) {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							showToast(R.string.network_error);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (!isFinishing()) {
								if (responseBody != null)
									saveImage(null, responseBody, fileName);

							}
						}
					});
				} else {// 缓存中存在图片
					saveImage(bitmap, null, fileName);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Exactly one of bitmap or data is expected: a null bitmap means the raw bytes are written.
	 * The write runs off the main thread, and the toast with the full path is shown afterwards on
	 * the main thread.
	 */
	private void saveImage(final Bitmap bitmap, final byte[] data, final String fileName) {
		if (!FileUtil.isSdCardAvailable()) {
			showToast(R.string.str_sdcard_can_not_use);
			return;
		}
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... arg0) {

				if (bitmap == null) {
					FileUtil.saveBytes(data, Constants.DOWNLOAD_PATH + fileName);
				} else {
					FileUtil.saveBitmap(bitmap, Constants.DOWNLOAD_PATH + fileName);
				}

				return null;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (!isFinishing())
					showToast(getString(R.string.str_download_and_save, Constants.DOWNLOAD_PATH + fileName));
			};

		}.execute();
	}

	/**
	 * Set while a favorite request is in flight so a second tap cannot send a conflicting add or
	 * cancel; onFinish or a thrown exception clears it.
	 */
	private boolean isFavoriting = false;

	private void toggleFavorite() {
		Logger2.logInfo("PhotoDetial", "like");
		if (photoBean == null) {
			showToast(R.string.activity_not_load);
			return;
		}
		if (isFavoriting) {
			return;
		}

		try {
			isFavoriting = true;
			String url;
			String tag = (String) likeView.getTag();
			// A missing tag counts as "not favorited", so the first tap always sends an add
			// request.
			if (tag == null || tag.equals("N")) {
				url = "https://api.app.news.example/friends.php?m=Favor&a=post";
				showLoadingDialog(R.string.str_fav_ing);
			} else {
				url = "https://api.app.news.example/friends.php?m=Favor&a=cancel";
				showLoadingDialog(R.string.str_del_fav_ing);
			}

			RequestParams params = new RequestParams();
			params.put("token", getNanduApplication().getUserToken());
			params.put("articleid", docId);
			if (picUrl != null)
				params.put("title_img", picUrl);
			params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
			params.put("title", photoBean.title);
			params.put("doctype", "1");
			NanduClient.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (!isFinishing()) {
						try {
							FavBean response = FavBean.getBean(new String(responseBody, "UTF-8"));
							// The tag is read again to pick the message; it still holds the state
							// from before the request because only setLikeState changes it and
							// isFavoriting blocks new taps.
							if (likeView.getTag() == null || ((String) likeView.getTag()).equals("N")) {

								if (response != null && response.success) {
									setLikeState(true);
									showToast(R.string.str_fav_success);
								} else {
									showToast(R.string.str_fav_failure);
								}
							} else {
								if (response != null && response.success) {
									setLikeState(false);
									showToast(R.string.str_del_fav_success);

								} else {
									showToast(R.string.str_del_fav_failure);
								}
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
					isFavoriting = false;
					if (!isFinishing())
						dismissLoadingDialog();

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			isFavoriting = false;
		}

	}

	/**
	 * Keeps three copies of the favorite state in step: Constants.like in memory, the icon and its
	 * tag, and the like_history table. The contains check stops duplicate ids from being added.
	 */
	private synchronized void setLikeState(boolean isLike) {

		if (isLike) {

			Logger2.logInfo(logTag, "setLikePic " + docId);
			if (Constants.like != null && !Constants.like.contains(docId) && !isEmpty(docId)) {
				Logger2.logInfo("NewsPagerActivity", "add" + docId);
				Constants.like.add(docId);
			}
			likeView.setImageResource(R.drawable.icon40_collection_on);
			likeView.setTag("Y");
			try {
				HistoryStore store = new HistoryStore(this);
				NewsItem liked = new NewsItem();
				liked.docid = docId;
				store.addLikeHistory(liked);
				store.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (Constants.like != null && Constants.like.contains(docId) && !isEmpty(docId)) {
				// Removal goes through the iterator so every matching entry can be dropped during
				// the loop without a concurrent-modification error.
				Iterator<String> it = Constants.like.iterator();
				while (it.hasNext()) {
					String temp = it.next();
					if (temp.equals(docId)) {
						it.remove();
					}
				}
			}
			Logger2.logInfo(logTag, "setLikePic ");
			likeView.setTag("N");
			likeView.setImageResource(R.drawable.icon40_collection);
			try {
				HistoryStore store = new HistoryStore(this);
				store.deleteDocFromTable("like_history", docId);
				store.closeDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both openComments and openReply pass docid with doctype "1" and request code 0;
	 * onActivityResult only calls super, so any result is ignored.
	 */
	private void openComments() {
		Intent commentIntent = new Intent(this, CommentActivity.class);
		commentIntent.putExtra("docid", docId);
		commentIntent.putExtra("doctype", "1");
		startActivityForResult(commentIntent, 0);

	}

	private void openReply() {
		// 打开评论界面
		Intent commentIntent = new Intent(this, PostActivity.class);
		commentIntent.putExtra("docid", docId);
		commentIntent.putExtra("doctype", "1");
		startActivityForResult(commentIntent, 0);
	}

	/**
	 * Opens the login screen and tells the user they are not logged in.
	 */
	private void requireLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		showToast(R.string.str_not_login);
	}

	@Override
	protected void onBackClick(View decorView) {
		super.onBackClick(decorView);
		finish();
	}

	/**
	 * Adds one to the shown comment count when a broadcast names this docId, e.g. "7" becomes "8".
	 * A commentnum that is not a number throws NumberFormatException, which the empty catch
	 * absorbs, so the count stays as it was.
	 */
	private class CommentCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || isFinishing()) {
				return;
			}
			try {
				String action = intent.getAction();
				if ("action_broad_cast_comment_count".equals(action)) {
					String tempid = intent.getStringExtra("docid");
					if (!isEmpty(docId) && docId.equals(tempid) && photoBean != null) {

						int count = Integer.parseInt(photoBean.commentnum);
						++count;
						photoBean.commentnum = String.valueOf(count);
						commentCountView.setText(getString(R.string.str_actionbar_reply_count, photoBean.commentnum));
					}

				}
			} catch (Exception e) {
			}

		}

	}

}
