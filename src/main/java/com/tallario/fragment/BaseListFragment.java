/*
 * Abstract base for fragments that show a pull-to-refresh, load-more list of data parsed into a
 * ContentBean. On view creation it binds the list and loading views, builds image options and
 * layout params, then shows a cached or passed-in bean or fetches the first page. Subclasses
 * supply the URL, request params, byte parsing, item views, item count and whether refresh and
 * load-more are enabled. A refresh runs loadData, then loadInternetData, then NanduClient, then
 * one of onRefreshComplete, onRefreshFailure or onRefreshNothing; a load-more runs loadMoreData,
 * then onDataLoadMoreComplete, which accepts a result only for the page right after the current
 * one.
 */
package com.tallario.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.llc.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.utils.Constants;
import com.tallario.MainActivity;
import com.tallario.utils.FileUtil;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 具有列表的基类
 */
public abstract class BaseListFragment extends BaseActionbarFragment {

	// 列表
	protected XListView mListView;
	/**
	 * Created in initListView from the layout id; stays null when the layout has no R.id.listview.
	 */
	protected BaseAdapter mAdapter;
	/**
	 * The loading panel; on failure resetButtons shows it with tvLoading acting as a retry button
	 * (see initListener).
	 */
	protected RelativeLayout llLoading;
	protected TextView tvLoading;
	protected ProgressBar mProgressBar;
	protected LinearLayout llNoMsgHit;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * itemImgOptions and hotImgOptions are built in onCreateView, the other two in initPicsParams.
	 */
	protected DisplayImageOptions portraitOptions, itemImgOptions, hotImgOptions, imgCicleOptions;

	/**
	 * Reset to 1 by every refresh; it only advances in onDataLoadMoreComplete when a result for
	 * page + 1 arrives.
	 */
	protected int page = 1; // 第几页
	protected int totalPage = 3; // 总页数

	private String name; // 保存的名字
	private boolean needsave = false; // 是否需要保存
	/**
	 * Set by initView from whether the layout has a list view; guards every list and loading-panel
	 * call on the refresh paths.
	 */
	private boolean isListView = true; // 内容是否用ListView显示
	protected int limit = 10;
	protected int selectedIndex = -1; // 当前选择
	/**
	 * Set by loadData and loadInternetData and cleared by both network callbacks, so a second
	 * refresh is ignored while one is in flight.
	 */
	protected boolean isLoading = false; // 正在加载
	/**
	 * Last bean shown; the failure paths redisplay it, and the retry button only reloads while it
	 * is null.
	 */
	ContentBean mContentBean = null;

	/**
	 * Makes the automatic first load happen once per instance even if onCreateView runs again.
	 */
	private boolean isFirst = false; // 是否是首次显示

	// 每列数目
	public int row = 20;
	// 是否为子栏目
	boolean isSubFragment = false;

	protected Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sub fragments prefer a bean given through setContentBean over the disk cache and do not
	 * start the list's refresh state after showing it.
	 */
	protected void isSubFragment(boolean is) {
		isSubFragment = is;
	}

	protected void setContentBean(ContentBean bean) {
		mContentBean = bean;
	}

	/**
	 * Holds the cached or passed-in bean read during onCreateView.
	 */
	ContentBean bean = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views used below (llLoading, mListView) must already be bound when super returns.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		itemImgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.picloading).showImageForEmptyUri(R.drawable.picloading)
				.showImageOnFail(R.drawable.picloading).cacheInMemory(true).cacheOnDisk(true).build();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of these
		// large images.
		hotImgOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.toppicloading)
				.showImageOnFail(R.drawable.toppicloading).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (!isFirst && needAutoLoadData()) {
			isFirst = true;
			if (isAddActivity()) {
				try {
					// Reads the bean cached under the fragment key; any exception here, including
					// a failed cast, is only printed and no load is started.
					bean = (ContentBean) FileUtil
							.readObject(getFragmentKey());
					// 子栏目优先使用外部传入的数据
					if (isSubFragment && mContentBean != null) {
						bean = mContentBean;
					}
					if (bean == null) {
						// Nothing cached or passed in, so the loading panel stays up until a
						// network callback replaces it.
						loadData();
					} else {
						if (isListView) {
							llLoading.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// Shows the stored data at once, then asks the list to show its refresh
						// state when online, or warns when offline.
						onRefreshComplete(bean);
						if (isNetworkAvailable()) {
							if (isListView && !isSubFragment)
								mListView.showRefresh();
						} else {
							showToast(R.string.network_error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (!needAutoLoadData()) {
			// With auto-load off, both the loading panel and the list are hidden until a subclass
			// shows something.
			if (isListView) {
				llLoading.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
		}
		return v;
	}

	protected boolean needAutoLoadData() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger2.logInfo("BaseListFragment", "onAttach = " + activity);
	}

	@Override
	protected void initView(View rootView) {
		Logger2.logInfo("BaseListFragment", "initView");
		super.initView(rootView);
		try {
			// Runs before the views are bound so the image options and layout params exist before
			// any list row is built.
			initPicsParams();
			mListView = (XListView) rootView.findViewById(R.id.listview);
			llLoading = (RelativeLayout) rootView.findViewById(R.id.ll_loading);
			mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
			tvLoading = (TextView) rootView.findViewById(R.id.tv_loading);
			llNoMsgHit = (LinearLayout) rootView.findViewById(R.id.msg_fragment_ll_msg_no_msg_hit);
			initListener();
			if (mListView != null) {
				initListView();
				isListView = true;
			} else {
				isListView = false;
			}
			Logger2.logInfo("BaseListFragment", "initview");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	LinearLayout.LayoutParams orderPhotoCircle;
	RelativeLayout.LayoutParams leftPhotoParams, leftPhotoParamsC, photoParams;
	LinearLayout.LayoutParams photosParams, photoParamsBannerM, photoParamsBannerS;
	protected void initPicsParams(){
		Logger2.logInfo("BaseListFragment", "initPicsParams");
		// Banner height is half the screen width, e.g. 1080 gives 540.
		int picHei = (int) (Constants.screenWidth * 0.5);
		viewpagerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, picHei);
		orderViewpagerParamsLV = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, picHei);
		orderViewpagerParamsLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, picHei);

		// Three photos with gaps and side padding share one row; if dip2px gives 12 and 96 here,
		// 1080 yields (1080 - 12*3 - 96) / 3 = 316 wide and 316 / 4 * 3 = 237 high (4:3).
		int photoWight = (int) ((Constants.screenWidth - dip2px(getActivity(), 4) * 3f - dip2px(getActivity(),32)) / 3f);
		int photoH = (int) (photoWight / 4f * 3);
		Logger2.logInfo("BaseListFragment", "photoWidth = "+photoWight+" , photoHeight = "+((photoWight / 4f) * 3));
		photosParams = new LinearLayout.LayoutParams(photoWight, photoH);
		photosParams.leftMargin = dip2px(getActivity(), 2);
		photosParams.rightMargin = dip2px(getActivity(), 2);

		photoParams = new RelativeLayout.LayoutParams(photoWight, photoH);
		photoParams.leftMargin = dip2px(getActivity(), 2);
		photoParams.rightMargin = dip2px(getActivity(), 2);
		photoParams.topMargin = dip2px(getActivity(), 5);
		photoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		// One third of the screen width, e.g. 1080 gives 360.
		photoParamsBannerS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Constants.screenWidth/3));
		photoParamsBannerS.leftMargin = dip2px(getActivity(), 2);
		photoParamsBannerS.rightMargin = dip2px(getActivity(), 2);
		
		// Integer division happens before doubling; with dip2px giving 108, (1080 - 108) / 3 * 2 =
		// 324 * 2 = 648.
		photoParamsBannerM = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((Constants.screenWidth-dip2px(getActivity(), 36))/3 * 2));
		photoParamsBannerM.leftMargin = dip2px(getActivity(), 2);
		photoParamsBannerM.rightMargin = dip2px(getActivity(), 2);
		
		leftPhotoParams = new RelativeLayout.LayoutParams(photoWight, photoH);
		leftPhotoParams.leftMargin = dip2px(getActivity(), 2);
		leftPhotoParams.rightMargin = dip2px(getActivity(), 2);
		leftPhotoParams.topMargin = dip2px(getActivity(), 5);
		leftPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Four fifths of the photo height using integer steps: 237 / 5 = 47, then * 4 = 188.
		int photoOrderHeight = (photoH / 5) * 4;
		orderPhotoCircle = new LinearLayout.LayoutParams(photoOrderHeight, photoOrderHeight);
		orderPhotoCircle.gravity = Gravity.CENTER;
		// Corner radius is half of photoH (118 in the example), not half of the circle view size.
		imgCicleOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.no_pic)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(photoH
								/ 2)).build();

		leftPhotoParamsC = new RelativeLayout.LayoutParams(photoOrderHeight, photoOrderHeight);
		leftPhotoParamsC.leftMargin = dip2px(getActivity(), 2);
		leftPhotoParamsC.rightMargin = dip2px(getActivity(), 2);
		leftPhotoParamsC.topMargin = dip2px(getActivity(), 5);
		leftPhotoParamsC.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		// Radius is half the side of the square portrait view (94 for a 188 side), which draws it
		// as a circle.
		portraitOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.user72_icon)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(photoOrderHeight
								/ 2)).build();
		Logger2.logInfo("BaseListFragment", "initPicsParams END!");
	}

	/**
	 * Retry only works while no data is shown; it restores the loading background and spinner, and
	 * loadData ignores the call if a load is already running.
	 */
	protected void initListener() {
		if (tvLoading != null) {
			tvLoading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mContentBean == null) {
						tvLoading.setBackgroundResource(R.drawable.logoloading);
						mProgressBar.setVisibility(View.VISIBLE);
						loadData();
					}
				}
			});
		}
	}

	/**
	 * 设置是否需要存储这里的最后一次数据
	 * 
	 * @param needsave
	 * @param name
	 */
	protected void setSaveName(boolean needsave, String name) {
		this.needsave = needsave;
		this.name = name;
	}

	/**
	 * Does nothing until initListView has created the adapter.
	 */
	public void notifyDataSetChanged() {

		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加列表头部
	 */
	protected void addHeadView() {

	}

	/**
	 * The order page layout gets an adapter with every row disabled; every other layout gets
	 * ListViewAdapter.
	 */
	private void initListView() {
		if (getLayoutId() == R.layout.fragment_home_order_page) {
			mAdapter = new ListViewOrderAdapter();
		} else if (getLayoutId() == R.layout.fragment_base_order_with_actionbar) {
			mAdapter = new ListViewAdapter();
		} else {
			mAdapter = new ListViewAdapter();
		}
		// Both flags are read once here, so later changes to canLoadMore or canPullToRefresh have
		// no effect on this list.
		mListView.setPullRefreshEnable(canPullToRefresh());
		mListView.setPullLoadEnable(canLoadMore());
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Logger2.logInfo("BaseListFragment", this + " onRefresh");
				onListViewRefresh();
			}

			@Override
			public void onLoadMore() {
				Logger2.logInfo("BaseListFragment", "onLoadMore");
				loadMoreData();
			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListViewItemClick(parent, view, position, id);
			}
		});
		// Runs before onRefreshComplete first calls setAdapter, so any header a subclass adds sits
		// above the data rows.
		addHeadView();
	}

	AbsListView.LayoutParams viewpagerParams = null, orderViewpagerParamsLV = null;
	LinearLayout.LayoutParams orderViewpagerParamsLL = null;

	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * When false, loadMoreData sends no request and the footer goes straight to its all-loaded
	 * state.
	 */
	protected boolean isLoadMoreData = true;

	protected void setIsLoadMoreData(boolean is) {
		this.isLoadMoreData = is;
	}

	/**
	 * page is raised only while the URL and params are built, so subclass params that read page
	 * see the next page number; it is restored right after dispatch. Example: at page 2 this
	 * requests page 3 with page back at 2, and the response's loaingPage 3 is accepted because 2 +
	 * 1 == 3.
	 */
	protected void loadMoreData() {
		if (!isLoadMoreData) {
			onDataLoadMoreComplete(null, 0);
		} else {
			page++;
			final int loaingPage = page;
			String JSONDataUrl = getLoadMoreUrl();
			RequestParams params = getLoadMoreParams(new RequestParams());
			if (params != null)
				Logger2.logInfo("BaseListFragment",
						"loadMoreData params = " + JSONDataUrl + params.toString());
			NanduClient.request(getRequestType(), JSONDataUrl,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] data) {
							Logger2.logInfo("BaseListFragment", "loadMoreData postOrGet:arg0" + arg0);
							if (isAddActivity()) {

								// An empty body or a null parse result is reported as load-more
								// nothing; callbacks are skipped when isAddActivity() is false.
								if (data != null && data.length != 0) {
									Logger2.logInfo("BaseListFragment", "loadMoreData data:"
											+ data.length);
									ContentBean bean = getRefreshBean(data);
									if (bean == null) {
										onDataLoadMoreNothing();
									} else {
										onDataLoadMoreComplete(bean, loaingPage);
									}
								} else {
									Logger2.logInfo("BaseListFragment", "loadMoreData data=null");
									onDataLoadMoreNothing();
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							Logger2.logInfo("BaseListFragment", "loadMoreData onFailure" + arg0);
							if (isAddActivity()) {

								onDataLoadMoreFailure();
							}
						}

					});
			page--;
		}
	}

	protected ContentBean getLoadMoreBean(byte[] byteDatas) {
		return getRefreshBean(byteDatas);
	}

	/**
	 * Passed to NanduClient.request by both the refresh and the load-more requests; override to
	 * change the kind of request.
	 */
	protected int getRequestType() {
		return 11;
	}

	/**
	 * 加载网络数据
	 */
	protected void loadInternetData() {
		// Set before getRefreshParams so subclass params see page 1.
		page = 1;
		String JSONDataUrl = getRefreshUrl();
		Logger2.logInfo("BaseListFragment", getFragmentKey() + " load data JSONDataUrl = "
				+ JSONDataUrl + " " + getClass());
		// Also set here so a direct call, not only loadData, blocks overlapping refreshes.
		isLoading = true;
		RequestParams params = getRefreshParams(new RequestParams());
		if (params != null)
			Logger2.logInfo("BaseListFragment", "params = " + params.toString());
		NanduClient.request(getRequestType(), JSONDataUrl,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						isLoading = false;
						Logger2.logInfo("BaseListFragment", "loadInternetData:onFailUre!");
						if (isAddActivity()) {
							onRefreshFailure();
						}

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] data) {
						// The flag is cleared whether or not the fragment is still attached.
						isLoading = false;
						if (isAddActivity()) {

							try {
								// Ends the list's pull-to-refresh indicator before the body is
								// handled.
								if (isListView)
									mListView.onRefreshCompleted();

								if (data == null || data.length == 0) {
									onRefreshNothing();
								} else {
									ContentBean bean = getRefreshBean(data);

									if (bean == null) {
										onRefreshNothing();
									} else {
										// Only freshly fetched beans get a new time; beans read
										// from disk keep the time they were saved with, which
										// setLastUpdateTime then shows.
										bean.updateInitTime();
										onRefreshComplete(bean);
									}
								}
							} catch (Exception e) {
								// Any exception while parsing or showing the data falls back to
								// the nothing-loaded path.
								e.printStackTrace();
								onRefreshNothing();
							}

						}
					}
				});
	}

	/**
	 * 是否要显示无数据提示
	 * 
	 * @return
	 */
	protected boolean showNoMsgHit() {
		return false;
	}

	/**
	 * 判断是否数据为空
	 * 
	 * @param data_json
	 * @return
	 */
	protected boolean isEmptyData(String data_json) {
		// Returns true when the outer object lacks a "data" array or it is empty:
		// {"data":{"data":[]}} and {"data":{}} both give true. Text that is not valid JSON is
		// caught and gives false.
		boolean b = false;
		try {
			// A missing outer "data" object is treated the same as a missing inner array.
			JSONObject dataObj = new JSONObject(data_json).optJSONObject("data");
			JSONArray jsonArray = dataObj == null ? null : dataObj.optJSONArray("data");
			if (jsonArray == null || jsonArray.length() == 0) {
				b = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 首次加载调用 or 下拉刷新
	 */
	protected void loadData() {
		if (!isLoading) {
			isLoading = true;

			loadInternetData();
		}
	}

	/**
	 * Default false, so onRefreshComplete writes nothing; onCreateView still tries to read the
	 * cache regardless.
	 */
	protected boolean needSaveData() {
		return false;
	}

	/**
	 * 返回每个栏目的唯一标示
	 * 
	 * @return 栏目唯一标示
	 */
	protected String getFragmentKey() {
		// Each subclass gets its own cache entry by default; all instances of one class share it.
		return getClass().getName();
	}

	protected BaseAdapter getAdapter() {
		return mAdapter;
	}

	// 请求到数据之后执行的函数,
	protected void onRefreshComplete(ContentBean bean) {
		Logger2.logInfo("BaseListFragment", "onRefreshComplete");
		// A refresh always restarts paging at page 1.
		page = 1;
		try {
			if (mListView != null) {
				mListView.onRefreshCompleted();
				Logger2.logInfo("BaseListFragment", "onRefreshComplete***");
				// The bean swap and adapter update are done under the fragment's lock, the same
				// lock that onDataLoadMoreComplete holds while appending. The first call attaches
				// the adapter and later calls only notify it.
				synchronized (this) {
					mContentBean = bean;
					if (mListView.getAdapter() == null) {
						mListView.setAdapter(getAdapter());
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
				mListView.setLastUpdateTime(mContentBean.initTime);
				llLoading.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			// Without a list view, this is the only step that runs; mContentBean is left
			// unchanged.
			if (needSaveData()) {
				FileUtil.saveObject(bean, getFragmentKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onRefreshFailure() {
		Logger2.logInfo("BaseListFragment", "onRefreshFailure");
		try {
			// mListView is assumed present whenever llLoading is.
			if (llLoading != null) {
				llLoading.setVisibility(View.GONE);
				mListView.onRefreshCompleted();
			}
			showToast(R.string.network_error);
			// Keeps the previous data on screen if there is any; otherwise resetButtons shows the
			// failure panel.
			if (mContentBean != null) {

				onRefreshComplete(mContentBean);
			} else {

				resetButtons();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onRefreshNothing() {
		// Same fallback as onRefreshFailure, but with a parse-error message, and the failure panel
		// is only used for list layouts.
		if (isAddActivity()) {
			showToast(R.string.gson_error);

			if (mContentBean != null) {
				onRefreshComplete(mContentBean);
			} else {
				if (isListView)
					resetButtons();
			}
		}
	}

	protected void resetButtons() {
		Log.e("BaseListFragment2", "" + (mContentBean == null));
		// With no data, shows the failed logo and hides the spinner and the list, leaving
		// tvLoading as the retry target.
		if (mContentBean == null) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoading.setBackgroundResource(R.drawable.logoload_failed);
			mProgressBar.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			llLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Three cases: load-more disabled (all loaded), a null bean (failed footer), or a bean that is
	 * applied only when it is for page + 1.
	 */
	protected void onDataLoadMoreComplete(ContentBean bean, int loaingPage) {
		if (!isLoadMoreData) {
			mListView.onLoadMoreAllCompleted();
		} else if (bean == null) {
			mListView.onLoadMoreFalse();
		} else {
			Logger2.logInfo("BaseListFragment", "loaingPage = " + loaingPage);
			boolean canLoadMore = false;
			// Drops stale or repeated results: once page is 3, a second response for page 3 fails
			// 3 + 1 == 3 and changes nothing.
			if (page + 1 == loaingPage) { // 如果当前页数+1等于加载页数
				page++;
				if (isAddActivity()) {

					synchronized (this) {
						// When isAddActivity() is false, canLoadMore stays false and the footer
						// shows all loaded.
						canLoadMore = onDataLoadMoreCompleteSuccess(bean, loaingPage);
					}
				}
				if (canLoadMore) {
					mListView.onLoadMoreCompleted();
				} else {
					mListView.onLoadMoreAllCompleted();
				}
			}
		}

	}

	// 加载更多成功后的添加操作，返回是否还能继续加载
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {

		// By default, any successful load-more ends paging; subclasses append the bean's items and
		// return whether more pages remain.
		return false;
	}

	protected void onDataLoadMoreFailure() {
		showToast(R.string.network_error);
		mListView.onLoadMoreFalse();
	}

	protected void onDataLoadMoreNothing() {
		showToast(R.string.gson_error);
		mListView.onLoadMoreFalse();
	}

	protected void onListViewRefresh() {
		loadData();
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	protected boolean isNetworkAvailable() {
		try {
			// Any exception, such as a detached fragment with no activity, counts as offline.
			ConnectivityManager mConnMan = (ConnectivityManager) getActivity().getSystemService(
					Activity.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnMan.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			return info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	protected RequestParams getLoadMoreParams(RequestParams params) {
		return getRefreshParams(params);
	}

	protected String getLoadMoreUrl() {
		return getRefreshUrl();
	}

	protected void refreshList() {
		if (mListView != null) {
			mListView.showRefresh();
		}
	}

	/**
	 * A null result signals unparseable data and leads to onRefreshNothing or
	 * onDataLoadMoreNothing.
	 */
	abstract ContentBean getRefreshBean(byte[] data);

	abstract RequestParams getRefreshParams(RequestParams params);

	abstract String getRefreshUrl();

	abstract View generateItemView(int position, View convertView, ViewGroup parent);

	/**
	 * An exception here makes both adapters report zero rows.
	 */
	abstract int getContentCount() throws Exception;

	abstract boolean canLoadMore();

	abstract boolean canPullToRefresh();

	/**
	 * Rows come from generateItemView; getItem and getItemId carry no data, and isEnabled defers
	 * to isItemEnabled.
	 */
	protected class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int res = 0;
			try {
				res = getContentCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {

			return isItemEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return generateItemView(position, convertView, parent);
		}
	}

	protected boolean isItemEnabled(int position) {
		return true;
	}

	/**
	 * Every row is disabled, so onListViewItemClick never fires on the order page.
	 */
	protected class ListViewOrderAdapter extends BaseAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			int res = 0;
			try {
				res = getContentCount();
			} catch (Exception e) {

			}
			return res;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return generateItemView(position, convertView, parent);
		}
	}

	protected List<String> getDocIdList() {
		// Returns the MainActivity.docids reference itself, so changes through it are seen by
		// every user of that field.
		return MainActivity.docids;
	}
}
