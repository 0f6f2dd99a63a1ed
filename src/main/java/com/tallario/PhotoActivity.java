/*
 * Shows one photo album as a swipeable pager. It reads the album id and a cover url from the
 * launching Intent, posts to the album detail endpoint, parses the reply into a PhotoBean and
 * hands that bean to a PhotoPagerAdapter. Until a bean arrives a loading panel is shown; on
 * failure it switches to a failed image that retries when tapped. Page scrolls refresh the caption
 * with a page counter and the image note or album summary. Footer buttons favourite, share and
 * download, which all need the bean loaded, and open the comment and reply screens; favourite
 * state lives in the ivLike tag and the shared Constants.like collection.
 */
package com.tallario;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.adapter.PhotoPagerAdapter;
import com.tallario.bean.FavBean;
import com.tallario.bean.NewsItem;
import com.tallario.bean.PhotoBean;
import com.tallario.bean.PhotoData;
import com.tallario.db.DBManager;
import com.tallario.utils.AsyncImageLoader;
import com.tallario.utils.Constants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.FileUtil;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;

import com.tallario.common.StringUtils;
import com.tallario.photoview.ViewPagerFixed;
import com.tallario.widget.PercentView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * mBean stays null until the detail request succeeds, and most actions check it before doing
 * anything.
 */
public class PhotoActivity extends BaseActionBarActivity {

	private FrameLayout bodylayout;
	private LinearLayout footLayout;
	private LinearLayout tLayout;
	private TextView photoTitle, photoCount, photoContent;
	String docid;
	PercentView percentView;
	private ViewPager mViewPager;
	private PhotoBean mBean;
	ImageView ivShare, ivLike, ivDownload;
	private ProgressDialog weitDialog;
	LinearLayout llReply;
	TextView tvReplyCount;
	protected TextView tvLoading;
	protected RelativeLayout llLoading;
	protected ProgressBar mProgressBar;

	/**
	 * One listener serves the three footer icons, the comment count and the reply row, and picks
	 * the action by view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_activity_pic_like:
				like();
				break;
			case R.id.iv_activity_pic_share:
				share();
				break;
			case R.id.iv_activity_pic_download:
				download();
				break;
			case R.id.commentCount:
				getComments();
				break;
			case R.id.ll_activity_pic_reply:
				reply();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the last ImageView drawable met by unbindDrawables.
	 */
	private BitmapDrawable bd = null;
	/**
	 * Makes loadData ignore a call while a request is in flight; the response's onFinish clears
	 * it.
	 */
	private boolean isLoadingData = false;
	/**
	 * Cover url from the "picurl" extra; favourite requests send it and saveHistory stores it.
	 */
	private String imgurl = null;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Removes each album image from the shared AsyncImageLoader cache and recycles it, but skips
	 * the entry whose url equals title_img, so that cached bitmap survives. It then empties the
	 * list and nulls mBean, after which every bean-guarded action shows the not-loaded toast.
	 */
	private void clearBitmap() {
		if (mBean == null || mBean.imglist == null)
			return;
		List<PhotoData> list = (List<PhotoData>) mBean.imglist;
		Logger2.logInfo(TAG, "onDestroy article is " + list.size());
		for (int i = 0; i < list.size(); i++) {
			PhotoData pf = (PhotoData) list.get(i);
			Logger2.logInfo(TAG, "onDestroy Release Url:" + pf.url);
			if (pf.url.equals(mBean.title_img))
				continue;
			SoftReference<Bitmap> bma = AsyncImageLoader.bitmapCache.remove(pf.url);
			if (bma != null) {
				Bitmap bm = bma.get();
				if (bm != null) {
					// A failing recycle is only logged, and the loop goes on to the next url.
					try {
						if (!bm.isRecycled())
							bm.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		list.clear();
		mBean = null;
	}

	@Override
	protected void onDestroy() {
		Logger2.logInfo(TAG, "onDestroy gallery " + "bd.getBitmap().recycle();");
		// Dismissing a dialog that is still showing before the window is torn down avoids a
		// leaked-window error.
		if (weitDialog != null) {
			if (weitDialog.isShowing())
				weitDialog.dismiss();
			weitDialog = null;
		}
		// Walks the whole body tree so that no drawable keeps a callback pointing at these views.
		unbindDrawables(bodylayout);
		super.onDestroy();

	}

	/**
	 * Depth first: clears this view's image and background callbacks, then recurses into each
	 * child of a ViewGroup.
	 */
	private void unbindDrawables(View view) {
		if (view instanceof ImageView) {
			bd = (BitmapDrawable) ((ImageView) view).getDrawable();
			if (bd != null)
				bd.setCallback(null);
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		getWindow().setBackgroundDrawableResource(R.color.tou_ming);
		// -1 means no page has been shown yet, so the first page scroll closes the dialog and
		// hides the loading panel.
		currentId = -1;
		setActionbarRightText(-1);
		ivShare = findImageViewById(R.id.iv_activity_pic_share);
		ivLike = findImageViewById(R.id.iv_activity_pic_like);
		ivDownload = findImageViewById(R.id.iv_activity_pic_download);
		setActionbarLeftDrawable(R.drawable.icon_back);
		isLoadingData = false;
		llLoading = (RelativeLayout) findViewById(R.id.ll_loading);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		// A tap retries only while no bean has arrived; once the album is loaded the tap does
		// nothing.
		tvLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == mBean) {
					tvLoading.setBackgroundResource(R.drawable.logoloading);
					mProgressBar.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});
		tvReplyCount = findTextViewById(R.id.commentCount);
		tvReplyCount.setOnClickListener(click);
		llReply = (LinearLayout) findViewById(R.id.ll_activity_pic_reply);
		llReply.setOnClickListener(click);

		ivLike.setOnClickListener(click);
		ivDownload.setOnClickListener(click);
		ivShare.setOnClickListener(click);
	}

	/**
	 * With no bean, shows the failed image and stops the spinner, which leaves the panel ready for
	 * a tap-to-retry; otherwise hides the panel.
	 */
	private void resetButtons() {
		if (null == mBean) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoading.setBackgroundResource(R.drawable.logoload_failed);
			mProgressBar.setVisibility(View.INVISIBLE);
		} else {
			llLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the detail request unless one is running. The first load shows the loading panel, and
	 * a reload over existing data shows a refreshing dialog instead.
	 */
	protected void loadData() {
		Logger2.logInfo("PhotoDetial", "loadData");
		if (!isLoadingData) {
			isLoadingData = true;
			if (null == mBean) {
				llLoading.setVisibility(View.VISIBLE);
				tvLoading.setBackgroundResource(R.drawable.logoloading);
			} else {
				llLoading.setVisibility(View.GONE);
				showProgressDialog(R.string.str_refreshing);
			}
			mProgressBar.setVisibility(View.VISIBLE);
			String url = "http://news-api.example/api.php?m=album&a=detail&id=";
			// docid and imgurl are reread from the extras on each call, so a retry uses the same
			// album.
			if (getIntent() != null) {
				docid = getIntent().getStringExtra("docid");
				imgurl = getIntent().getStringExtra("picurl");
				Logger2.logInfo("PhotoDetail", url + docid);
			}

			// The star starts filled only if the shared like set holds this non-blank docid; the
			// "Y"/"N" tag is what like() later reads.
			if (Constants.like != null && Constants.like.contains(docid) && !isBlank(docid)) {
				ivLike.setImageResource(R.drawable.icon50_star_s);
				ivLike.setTag("Y");
			} else {
				ivLike.setTag("N");
			}

			RequestParams params = new RequestParams();
			params.put("deviceId", DeviceIdProvider.getDeviceId(this));
			NanduClient.post(url + docid, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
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
						if (null == mBean)
							closeProgressDialog();
						Logger2.logInfo("PhotoDetail", "onFinish");
					}
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (!isFinishing()) {
						try {
							String content = new String(arg2, "utf-8");
							Logger2.logInfo("PhotoDetail", content);
							PhotoBean temp = PhotoBean.getBean(content);
							if (null != temp) {
								mBean = temp;
								dispalyData();
							} else {
								resetButtons();
							}

						} catch (Exception e) {
							e.printStackTrace();
							resetButtons();
						}
					}
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logInfo("PhotoDetial", "onCreate");
		bodylayout = (FrameLayout) findViewById(R.id.PhotoLayout);
		tLayout = (LinearLayout) findViewById(R.id.PhotoTitleLayout);
		bodylayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger2.logInfo("PhotoDetial", "bodylayout onClick");
			}
		});

		footLayout = (LinearLayout) findViewById(R.id.PhotoLayoutFoot);
		photoTitle = (TextView) findViewById(R.id.PhotoTitle);
		photoCount = (TextView) findViewById(R.id.PhotoCount);
		photoContent = (TextView) findViewById(R.id.PhotoContent);
		photoContent.setMovementMethod(new ScrollingMovementMethod());

		// Inserted at index 0, so the pager is drawn beneath the frame's other children.
		mViewPager = new ViewPagerFixed(this);
		bodylayout.addView(mViewPager, 0);

		// The first request starts as soon as the views are wired.
		loadData();

	}

	/**
	 * pSize is fixed here, because initPicContent uses it as the counter total.
	 */
	protected void dispalyData() {
		if (null != mBean) {
			pSize = mBean.imglist.size();
			photoTitle.setText(mBean.title);
			Logger2.logInfo("NewsPagerActivity", "dispalyData()" + mBean.commentnum);
			tvReplyCount.setText(getString(R.string.str_actionbar_reply_count, mBean.commentnum));

			// Posting defers the adapter setup to a later turn of the main looper, after this
			// callback has returned.
			mJSHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (mBean.imglist != null) {
							Logger2.logInfo(TAG, "SetWebView:  new:" + mBean.id);
							// A pager click toggles fullscreen through onSingleTapUp.
							mViewPager.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									onSingleTapUp();
								}
							});
							mViewPager.setAdapter(new PhotoPagerAdapter(mBean, PhotoActivity.this));
							// Only scroll events are used; initPicContent ignores repeats for the
							// same current item.
							mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int position) {
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2) {
									initPicContent();
								}

								@Override
								public void onPageScrollStateChanged(int arg0) {
								}
							});
							// History is written only after the adapter is set.
							saveHistory();
						} else {
							closeProgressDialog();
							resetButtons();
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
	 * Records the album as a type "1" history item, with the cover url as its only image; any
	 * database error is swallowed.
	 */
	private void saveHistory() {
		try {
			NewsItem item = new NewsItem();
			item.title = mBean.title;
			item.author = mBean.author;
			item.docid = docid;
			// The current time in milliseconds, stored as a string.
			item.ptime = "" + System.currentTimeMillis();
			item.type = "1";
			item.imglist = new ArrayList<String>();
			item.imglist.add(imgurl);
			DBManager manager = new DBManager(this);
			manager.saveArticle(item);
			manager.closeDB();
		} catch (Exception e) {
		}
	}

	/**
	 * Page index whose caption was last shown; -1 until the first page scroll.
	 */
	private int currentId = -1;
	private int pSize = 0;
	private String TAG = "PhotoDetail";
	/**
	 * Created during field initialisation on the main thread, so its Runnables run on the UI
	 * thread.
	 */
	Handler mJSHandler = new Handler();

	/**
	 * Called on every scroll frame, but does work only when the current item differs from
	 * currentId, so the caption updates once per page change.
	 */
	private void initPicContent() {
		Logger2.logInfo("onPageScrolled", "initPicContent currentId=" + currentId + " mViewPager.getCurrentItem()="
				+ mViewPager.getCurrentItem());
		if (currentId == -1 || mViewPager.getCurrentItem() != currentId) {
			if (currentId == -1) {
				closeProgressDialog();
				resetButtons();
			}
			currentId = mViewPager.getCurrentItem();

			mJSHandler.post(new Runnable() {

				@Override
				public void run() {
					int i = mViewPager.getCurrentItem();
					Logger2.logInfo("onPageScrolled", "getCurrentItem=" + i);
					Spannable WordtoSpan;
					PhotoData pf = mBean.imglist.get(i);
					// For item 2 of 12: t1 is "3" and t2 is "12", giving "3 / 12". Characters 0 to
					// 1 get 14sp bold, and 1 to 6 (1+2+3) get 13sp, which is the rest of the text.
					String t1 = "" + (i + 1);
					String t2 = "" + pSize;
					WordtoSpan = new SpannableString(t1 + " / " + t2);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(PhotoActivity.this, 14)), 0, t1.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, t1.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(PhotoActivity.this, 13)), t1.length(),
							t1.length() + t2.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					photoCount.setText(WordtoSpan, TextView.BufferType.SPANNABLE);
					// Caption order: the image's own note, then the album summary, else the
					// caption is hidden.
					if (pf != null && pf.note != null && pf.note.length() > 0) {
						photoContent.setText(pf.note);
						photoContent.setVisibility(View.VISIBLE);
					} else if (mBean.summary != null && mBean.summary.length() > 0) {
						photoContent.setText(mBean.summary);
						photoContent.setVisibility(View.VISIBLE);
					} else {
						photoContent.setVisibility(View.GONE);
					}
					// Back to the top, so a long caption from the previous page isn't shown
					// scrolled.
					photoContent.scrollTo(0, 0);
				}
			});

		}

	}

	/**
	 * True while the action bar and footer are hidden in fullscreen.
	 */
	private boolean aniout = false;

	/**
	 * Toggles between fullscreen with the bars hidden and normal with the bars shown, swapping
	 * FULLSCREEN and FORCE_NOT_FULLSCREEN so only one flag is set; always returns false.
	 */
	public boolean onSingleTapUp() {
		if (aniout) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionbar.setVisibility(View.VISIBLE);
			footLayout.setVisibility(View.VISIBLE);
			aniout = false;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			footLayout.setVisibility(View.GONE);
			actionbar.setVisibility(View.GONE);
			aniout = true;
		}
		return false;
	}

	@Override
	int getLayoutId() {
		return R.layout.photo_frame_old;
	}

	/**
	 * On a comment-count broadcast for this docid, adds one to the loaded bean's count and
	 * refreshes the label.
	 */
	private class CommentsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent && !isFinishing()) {
				try {
					String action = intent.getAction();
					if ("action_broad_cast_comment_count".equals(action)) {
						String castDocid = intent.getStringExtra("docid");
						if (!isBlank(docid) && docid.equals(castDocid)) {

							if (null != mBean) {
								// A commentnum that isn't a number throws here, and the catch
								// below drops the update.
								int count = Integer.parseInt(mBean.commentnum);
								count = count + 1;
								mBean.commentnum = String.valueOf(count);
								tvReplyCount.setText(getString(R.string.str_actionbar_reply_count, mBean.commentnum));
							}

						}
					}
				} catch (Exception e) {
				}
			}

		}

	}

	/**
	 * Builds the one-key share dialog: title, link and text from the album, plus a fixed icon
	 * image url.
	 */
	private void share() {
		if (mBean == null)
			showToast("未加载完数据");
		else
			try {
				String titleUrl = "http://share.example/api.php?m=News&a=album&id=" + docid;
				String shareContent = "【" + mBean.title + "】 （分享自 @示例日报）" + titleUrl;
				ShareSDK.initSDK(this);
				ShareSDK.setConnTimeout(5000);
				ShareSDK.setReadTimeout(10000);
				OnekeyShare oks = new OnekeyShare();
				oks.setAddress("");
				oks.setTitle(mBean.title);
				// 标题的超链接
				oks.setTitleUrl(titleUrl);
				oks.setText(shareContent);
				oks.setImagePath(null);
				oks.setImageUrl("http://app.example/static/images/Icon-200.png");
				oks.setUrl(titleUrl);
				oks.setTheme(OnekeyShareTheme.CLASSIC);
				oks.setDialogMode();
				oks.disableSSOWhenAuthorize();
				// Per platform: both WeChat targets get the album summary as text, and every
				// platform gets the first album image when one exists.
				oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

					@Override
					public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

						try {
							if (platform != null) {
								String name = platform.getName();
								if ("Wechat".equals(name) && mBean != null) {
									paramsToShare.setText(mBean.summary);
								} else if ("WechatMoments".equals(name) && mBean != null) {
									paramsToShare.setText(mBean.summary);
								}
								if (mBean != null && mBean.imglist != null
										&& StringUtils.sizeOf(mBean.imglist) > 0)
									paramsToShare.setImageUrl(mBean.imglist.get(0).url);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Results of sharing are not acted on.
				oks.setCallback(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {

					}

					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

					}

					@Override
					public void onCancel(Platform arg0, int arg1) {

					}
				});
				// 启动分享GUI
				oks.show(this);
			} catch (Exception e) {
			}

	}

	/**
	 * Saves the current page's image under the download path, skipping the save if the file
	 * already exists.
	 */
	private void download() {
		Logger2.logInfo("PhotoDetial", "download");
		if (mBean == null) {
			showToast("未加载完数据");
		} else
			try {

				int i = mViewPager.getCurrentItem();
				Logger2.logInfo("PhotoDetial", "download=" + i);
				PhotoData pf = (PhotoData) mBean.imglist.get(i);
				// For a url ending in ".jpg" the name is the url's hashCode plus ".jpg". A url
				// without a dot makes substring throw, and the catch logs it.
				final String imgType = pf.url.substring(pf.url.lastIndexOf("."));
				final String fileName = String.valueOf(pf.url.hashCode()) + imgType;
				Logger2.logInfo("LargePhoto", "thread = " + Thread.currentThread());
				if (FileUtil.fileExists(Constants.DOWNLOAD_PATH + fileName)) {
					showToast(R.string.str_file_exist);
					return;
				}
				// A cached bitmap is saved directly; otherwise the raw bytes are fetched, and only
				// png, jpeg or gif responses are accepted.
				Bitmap bm = FileUtil.getCachedBitmap(pf.url);
				if (null == bm) {
					String[] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/gif" };
					NanduClient.get(pf.url, null, new BinaryHttpResponseHandler(allowedContentTypes) {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							showToast(R.string.network_error);
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] fileData) {
							if (!isFinishing()) {
								if (null != fileData) {
									savePhoto(null, fileData, fileName);
								}

							}
						}
					});
				} else {
					savePhoto(bm, null, fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Needs writable external storage. A null bm selects writing fileData; otherwise the bitmap is
	 * written. The write runs on the AsyncTask background thread, and the toast comes after it.
	 */
	private void savePhoto(final Bitmap bm, final byte[] fileData, final String fileName) {
		if (!FileUtil.isSdCardWritable()) {
			showToast(R.string.str_sdcard_can_not_use);
			return;
		}

		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... arg0) {
				if (null == bm)
					FileUtil.saveBytes(fileData, Constants.DOWNLOAD_PATH + fileName);
				else
					FileUtil.saveBitmap(bm, Constants.DOWNLOAD_PATH + fileName);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (!isFinishing())
					showToast(getString(R.string.str_download_and_save, Constants.DOWNLOAD_PATH + fileName));
			}

		};
		task.execute();

	}

	/**
	 * Blocks a second favourite request while one is pending; cleared in onFinish or if building
	 * the request throws.
	 */
	private boolean isLikeing = false;

	/**
	 * A missing or "N" tag posts to the set endpoint, and "Y" posts to the delete endpoint, with
	 * the token, docid, device id, title and optional cover url.
	 */
	private void like() {
		Logger2.logInfo("PhotoDetial", "like");
		if (mBean == null)
			showToast("未加载完数据");
		else if (!isLikeing) {
			try {
				isLikeing = true;
				String t = (String) ivLike.getTag();
				String opt;
				if (null == t || t.equals("N")) {
					opt = "https://app.example/api/favorites/set";
					showProgressDialog(R.string.str_fav_ing);
				} else {
					opt = "https://app.example/api/favorites/del";
					showProgressDialog(R.string.str_del_fav_ing);
				}
				RequestParams params = new RequestParams();
				params.put("token", getNanduApplication().getUserToken());
				params.put("articleid", docid);
				if (imgurl != null)
					params.put("title_img", imgurl);
				params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
				params.put("title", mBean.title);
				params.put("doctype", "1");

				NanduClient.post(opt, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (!isFinishing()) {
							try {
								String content = new String(arg2, "UTF-8");
								FavBean bean = FavBean.getBean(content);
								// The tag is read again when the reply arrives and picks which
								// outcome applies; only a bean with success changes the star.
								if (null != ivLike.getTag() && !((String) ivLike.getTag()).equals("N")) {
									if (bean != null && (bean.success)) {
										setLikePic(false);
										showToast(R.string.str_del_fav_success);
									} else {
										showToast(R.string.str_del_fav_failure);
									}
								} else {
									if (bean != null && (bean.success)) {
										setLikePic(true);
										showToast(R.string.str_fav_success);
									} else {
										showToast(R.string.str_fav_failure);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						if (!isFinishing()) {
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						isLikeing = false;
						if (!isFinishing()) {
							closeProgressDialog();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				isLikeing = false;
			}
		}
	}

	/**
	 * Keeps three places in step: the shared like set, the star icon with its tag, and the
	 * "like_history" table; a database error is only logged.
	 */
	private synchronized void setLikePic(boolean like) {
		if (like) {
			Logger2.logInfo("PhotoActivity", "setLikePic " + docid);
			if (Constants.like != null && !Constants.like.contains(docid) && !isBlank(docid)) {
				Logger2.logInfo("NewsPagerActivity", "add" + docid);
				Constants.like.add(docid);
			}

			ivLike.setImageResource(R.drawable.icon50_star_s);
			ivLike.setTag("Y");
			try {
				DBManager manager = new DBManager(this);
				manager.saveDocid("like_history", docid);
				manager.closeDB();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (Constants.like != null && Constants.like.contains(docid) && !isBlank(docid)) {
				// The iterator removes every entry equal to docid, so duplicates go too.
				Iterator<String> iter = Constants.like.iterator();
				while (iter.hasNext()) {
					String s = iter.next();
					if (s.equals(docid))
						iter.remove();
				}
			}
			Logger2.logInfo("PhotoActivity", "setLikePic ");
			ivLike.setTag("N");
			ivLike.setImageResource(R.drawable.icon50_star);
			try {
				DBManager manager = new DBManager(this);
				manager.delDocId("like_history", docid);
				manager.closeDB();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the comment list for this album, passing docid and doctype "1".
	 */
	private void getComments() {
		Intent intent = new Intent(this, BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type", 1323);
		intent.putExtra("docid", docid);
		intent.putExtra("doctype", "1");
		startActivityForResult(intent, 0);
	}

	/**
	 * Opens the reply screen for this album with the same docid and doctype.
	 */
	private void reply() {
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("docid", docid);
		intent.putExtra("doctype", "1");
		startActivityForResult(intent, 0);
	}

	/**
	 * Sends the user to the login screen and shows the not-logged-in toast.
	 */
	private void login() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		showToast(R.string.str_not_login);
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		finish();
	}

}
