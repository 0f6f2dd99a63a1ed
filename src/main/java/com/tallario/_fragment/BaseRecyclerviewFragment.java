/*
 * Shows a paged list of server content in a RecyclerView inside a pull-to-refresh layout, and
 * switches to an error layout when there is nothing to show. On view creation it wires both
 * layouts and restores the last saved ContentBean from storage. autoLoadData or a pull then calls
 * requestInternetData, whose parsed reply replaces cachedBean and is saved. Reaching the list end
 * calls loadMoreInternet for page pageNum + 1, whose reply goes to appendPage. The isLoading and
 * isLoadingMore flags allow one request of each kind at a time, and HeaderFooterAdapter shifts
 * positions around an optional header and footer.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.WebActivity;
import com.tallario._activity.ZhiKuDetailActivity;
import com.tallario.adapter.ViewHolderListAdapter;
import com.tallario.bean.ContentBean;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.listener.ActionBarTransparentListener;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.widget.DividerDecoration;
import com.tallario.widget.OnLoadMoreListener;
import com.tallario.widget.RecyclerViewUpRefresh;
import com.tallario.common.NetworkInfo2;

import java.math.BigDecimal;

import cz.msebera.android.httpclient.Header;

public abstract class BaseRecyclerviewFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, OnLoadMoreListener {
	/**
	 * Header and footer view types that the adapter checks before asking the subclass, so subclass
	 * view types must avoid these values.
	 */
	public static final int VIEW_TYPE_HEADER = 201705;
	public static final int VIEW_TYPE_FOOTER = 201706;
	public static final int VIEW_TYPE_PLACEHOLDER = 201707;
	protected LinearLayoutManager layoutManager;
	public RecyclerViewUpRefresh recyclerView;
	protected HeaderFooterAdapter adapter;
	protected SwipeRefreshLayout refreshLayout;
	protected View errorLayout;
	protected TextView errorTextView;
	protected SwipeRefreshLayout errorRefreshLayout;
	protected TextView updateTipView;
	protected View followEntryView;
	protected TextView followText;

	/**
	 * Highest last-visible adapter position seen while scrolling; the listener in initRecyclerView
	 * only ever raises it.
	 */
	protected int lastVisiblePosition = RecyclerView.NO_POSITION;
	/**
	 * Last loaded page; autoLoadData sets it to 0 and each accepted load-more reply raises it by
	 * one, so each load-more targets pageNum + 1.
	 */
	protected int pageNum = 1;
	protected final int pageSize = 20;
	/**
	 * Set while a refresh is queued or running and cleared in onFinish or onNetworkError;
	 * loadFromInternet and retryRefresh refuse to start another while it is true.
	 */
	protected boolean isLoading = false;
	/**
	 * Guards loadMoreInternet the same way, for page requests.
	 */
	protected boolean isLoadingMore = false;
	/**
	 * Content currently shown; onDataRefreshed replaces it whole under the fragment's lock, and
	 * after loadLocalCache it holds at least an empty ContentBean.
	 */
	protected ContentBean cachedBean = null;
	/**
	 * True until autoLoadData has run once; it makes that first call load even when isRefresh is
	 * false.
	 */
	public boolean isFirstEntry = true;
	/**
	 * Milliseconds the error layout waits after a tap before it retries.
	 */
	private final int loadDelay = 200;
	protected ImageView emptyTopImage;
	protected TextView emptyTitle;

	public float dividerWidthDp = 0.5f;
	public int dividerColor = com.tallario.R.color.nd_bg;

	/**
	 * Static, so every instance shares the same two decorations, 0.5 dp and 6 dp high, built once
	 * by the first initViews with that instance's dividerColor.
	 */
	public static DividerDecoration thinDivider;
	public static DividerDecoration thickDivider;
	protected String tag = "BaseRecyclerviewFragment";

	private ActionBarTransparentListener scrollListener;
	private View headerView;

	/**
	 * Name sent with refresh requests and shown in log lines; it is also the default for
	 * getPageKey.
	 */
	abstract String getPageName();

	/**
	 * Receives a fresh RequestParams for a refresh and returns what is sent; a null return is
	 * logged and passed on as it is.
	 */
	abstract RequestParams buildRequestParams(RequestParams params);

	/**
	 * Called before each load-more request, while pageNum still holds the last loaded page.
	 */
	abstract RequestParams buildMoreRequestParams(RequestParams params);

	/**
	 * Stores one item at a position; addItem calls it before announcing the insert.
	 */
	abstract void bindData(Object object, int position);

	/**
	 * Number of data rows without header or footer; getItemCount adds one for each extra row that
	 * is attached.
	 */
	abstract int getDataCount();

	abstract Object getItem2(int position);

	/**
	 * Turns a non-empty reply body into content; a null return goes to onEmptyResponse on refresh
	 * and to onLoadMoreEmpty on load-more.
	 */
	abstract ContentBean parseBean(byte[] bytes);

	/**
	 * isContent is false for the header and footer holders, which wrap the stored views, and true
	 * for rows built by createItemView.
	 */
	abstract BaseViewHolder createViewHolder(View view, int viewType, boolean isContent);

	/**
	 * Receives the data position, already moved down by one when a header exists.
	 */
	abstract void bindViewHolder(BaseViewHolder holder, int position);

	abstract View createItemView(ViewGroup parent, int viewType);

	/**
	 * Receives the position the adapter computes, which is position minus one for rows after a
	 * header.
	 */
	abstract int getItemViewType(int position);

	abstract int getPageCount();

	/**
	 * Checked after each refresh: load-more is enabled only when this returns true and the data is
	 * non-null.
	 */
	abstract boolean hasContent();

	/**
	 * Order matters: views must be found before the list and error layouts are set up, and
	 * loadLocalCache comes last because it drives the adapter and the load-more footer that
	 * initRecyclerView creates.
	 */
	@Override protected void initViews(View view) {
		super.initViews(view);
		initViews4(view);
		// Only the first instance builds the shared dividers; later instances reuse them.
		if (thinDivider == null) {
			thinDivider =
					new DividerDecoration(getNanduApplication(), 0,
							DensityUtil.dip2px(getActivity(), 0.5f), getResources().getColor(dividerColor));
			thickDivider =
					new DividerDecoration(getNanduApplication(), 0,
							DensityUtil.dip2px(getActivity(), 6f), getResources().getColor(dividerColor));
		}
		initRecyclerView();
		initErrorView();

		loadLocalCache();
	}

	/**
	 * Looks up every view the class uses; an exception, such as a missing refresh layout, is
	 * printed and leaves the later fields null.
	 */
	private void initViews4(View view) {
		try {
			updateTipView = (TextView) view.findViewById(R.id.tv_update);
			followEntryView = view.findViewById(R.id.gotofollow);
			followText = (TextView) view.findViewById(R.id.follow);
			emptyTopImage = (ImageView) view.findViewById(R.id.empty_top_image);
			emptyTitle = (TextView) view.findViewById(R.id.empty_title);
			refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiprefreshlayout);
			refreshLayout.setColorSchemeResources(R.color.actionbar_bg, R.color.actionbar_bg);
			errorRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_error);
			errorLayout = view.findViewById(R.id.ll_error);
			errorTextView = (TextView) view.findViewById(R.id.tv_error);
			recyclerView = (RecyclerViewUpRefresh) view.findViewById(R.id.recycler_view);
			// A tap on the error page retries after loadDelay ms through retryRefresh, which
			// ignores the tap if a load is already running.
			errorLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							retryRefresh();
						}
					}, loadDelay);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fades the passed view as the adapter's own header scrolls. The listener is added only when
	 * both arguments are non-null, and each such call adds one more listener. Needs initViews to
	 * have run, so that recyclerView and adapter exist.
	 */
	public void attachHeader(ActionBarTransparentListener l, View header) {
		this.headerView = header;
		this.scrollListener = l;
		if (this.headerView != null && scrollListener != null) {
			this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				//滚动时调用此方法
				@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					double price;
					// A later attachHeader with a null header sets this field to null, which turns
					// a listener added earlier into a no-op.
					if (headerView == null) {
						return;
					}
					int vHeaderHeight = headerView.getBottom();
					View realHeader = adapter.getHeaderView();
					if (realHeader == null) {
						return;
					}
					// For a scroll step no larger than the passed view's bottom, the value is 1
					// minus the share of the adapter header still below that view. With a 600 px
					// adapter header, a 100 px passed view and the adapter header's bottom at 350,
					// price is (350 - 100) / (600 - 100) = 0.5 and the listener gets 0.5; at
					// bottom 600 it gets 0. A zero or negative ratio sends 1.
					if (dy <= vHeaderHeight) {
						price = (realHeader.getBottom() - headerView.getHeight())
								* 1.0
								/ ((realHeader.getHeight() - headerView.getHeight()) * 1.0);
						if (new BigDecimal(price).compareTo(new BigDecimal(0)) > 0) {
							scrollListener.onValueChanged(1.0 - price);
						} else {
							//不能小于0
							scrollListener.onValueChanged(1);
						}
					} else {
						// A scroll step larger than the passed view's bottom sends 1 straight
						// away.
						scrollListener.onValueChanged(1);
					}
					Logger2.logInfo(tag, "onScrolled:" + vHeaderHeight + " dy=" + dy);
				}

				//滚动状态改变时调用此方法
				@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}
			});
		}
	}

	/**
	 * Adds a new decoration of the given height in dp on each call, next to any divider added in
	 * initRecyclerView, then makes the list re-measure item offsets.
	 */
	protected void addDividerDecoration(float width) {
		if (hasDivider()) {
			DividerDecoration bigDivider =
					new DividerDecoration(getActivity(), 0,
							DensityUtil.dip2px(getActivity(), width), getResources().getColor(dividerColor));
			recyclerView.addItemDecoration(bigDivider);
			recyclerView.invalidateItemDecorations();
		}
	}

	/**
	 * Creates the adapter and wires up the list; a failure is printed and leaves the list only
	 * partly set up.
	 */
	private void initRecyclerView() {
		try {
			adapter = new HeaderFooterAdapter();
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			if (hasDivider()) {
				// The shared decorations are removed first, so a list that is set up again does
				// not carry both of them, or the same one twice.
				recyclerView.removeItemDecoration(thinDivider);
				recyclerView.removeItemDecoration(thickDivider);
				if (useThickDivider()) {
					recyclerView.addItemDecoration(thickDivider);
				} else {
					recyclerView.addItemDecoration(thinDivider);
				}
			}
			refreshLayout.setOnRefreshListener(this);
			refreshLayout.setEnabled(isRefreshEnabled());
			layoutManager = new LinearLayoutManager(getActivity());
			Logger2.logInfo(tag, "initMultiViewSwipeRefreshLayout:getReverseLayout" + isReverseLayout());
			// A reversed layout draws the first data row at the bottom and starts filled from the
			// end.
			if (isReverseLayout()) {
				layoutManager.setStackFromEnd(true);
				layoutManager.setReverseLayout(true);
			}
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			// Load-more starts enabled; loadLocalCache and onDataRefreshed switch it later.
			recyclerView.setCanloadMore(true);
			recyclerView.setLoadMoreListener(this);
			recyclerView.setOnItemClickListener(this);
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				//滚动状态改变时调用此方法
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				//滑动时调用此方法
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// Only growth is recorded, so scrolling back up keeps the deepest position
					// reached.
					int currentLast = layoutManager.findLastVisibleItemPosition();
					if (lastVisiblePosition < currentLast) {
						lastVisiblePosition = currentLast;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean isReverseLayout() {
		return false;
	}

	protected boolean hasDivider() {
		return true;
	}

	/**
	 * The error layout's own pull gesture is turned off; only retryRefresh shows its spinner.
	 */
	private void initErrorView() {
		try {
			errorRefreshLayout.setColorSchemeResources(R.color.color_refresh);
			errorRefreshLayout.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs 50 ms later; a running pull spinner is stopped first, so both indicators are never
	 * shown at once.
	 */
	@Override public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				loadMoreInternet();
			}
		}, 50);
	}

	/**
	 * Both a pull and the automatic load end here. The work runs 50 ms later, and an active
	 * load-more footer is reset before the refresh request. pageNum is left as it is, because only
	 * autoLoadData resets it.
	 */
	@Override public void onRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				Logger2.logInfo(tag, getPageName() + " onRefresh ");
				if (shouldShowRefresh() && refreshLayout != null) {
					refreshLayout.setRefreshing(true);
				}
				if (recyclerView != null && recyclerView.loadingMore) {
					recyclerView.resetLoadMore();
				}
				requestInternetData();
			}
		}, 50);
	}

	/**
	 * isRefresh comes from BaseFragment. When it or isFirstEntry is set, pageNum goes to 0 and a
	 * load is tried. Both flags are then cleared, so later calls do nothing until isRefresh is set
	 * again.
	 */
	@Override
	public void autoLoadData() {
		Logger2.logInfo(tag, "autoLoadData isFirstEntry:" + isFirstEntry + " isRefresh:"
				+ isRefresh);
		if (isRefresh || isFirstEntry) {
			pageNum = 0;
			tryAutoLoad();
			isFirstEntry = false;
			isRefresh = false;
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View vi, int position, long id) {
		onItemClicked(parent, vi, position, id);
	}

	protected boolean isBeanValid(ContentBean bean) {
		return true;
	}

	/**
	 * When false, a refresh runs without showing the pull spinner.
	 */
	protected boolean shouldShowRefresh() {
		return true;
	}

	protected boolean isViewTypeVisible(int viewType) {
		return true;
	}

	/**
	 * Read once, in initRecyclerView, to turn the pull gesture on or off.
	 */
	protected boolean isRefreshEnabled() {
		return true;
	}

	protected boolean isPullToLoadEnabled() {
		return false;
	}

	/**
	 * Controls both reading the saved bean in loadLocalCache and saving it in onDataRefreshed.
	 */
	protected boolean isLocalCacheEnabled() {
		return true;
	}

	/**
	 * When false, autoLoadData still resets pageNum and the flags but sends no request.
	 */
	protected boolean isAutoLoadEnabled() {
		return true;
	}

	/**
	 * Sent as the first argument of both refresh and load-more requests.
	 */
	protected int getRequestType() {
		return 21;
	}

	/**
	 * Key sent with load-more requests; it defaults to the refresh page name.
	 */
	protected String getPageKey() {
		return getPageName();
	}

	/**
	 * Empty by default; onItemClick forwards every list click here.
	 */
	protected void onItemClicked(AdapterView<?> parent, View vi, int position, long id) {
	}

	/**
	 * Needs initViews to have created the adapter, which then redraws or inserts row 0.
	 */
	protected void addHeaderView(View header) {
		adapter.setHeaderView(header);
	}

	// 追加下一页数据，返回是否还能继续加载更多
	protected boolean appendPage(ContentBean data, int curPage) {
		// With this default of false, and no override, every load-more reply ends with the
		// no-more-data footer.
		return false;
	}

	/**
	 * Shows the tip only for a positive count with beginUpdate set, then animates it away. Message
	 * 8 reads the tip height once the tip is laid out, and message 9, sent 1.5 s later, starts
	 * sliding it up.
	 */
	protected void showUpdateTip(int updateSize, boolean beginUpdate) {
		if (updateTipView != null && beginUpdate && updateSize > 0) {
			// Starts below zero, so the first frames add top padding before the text slides up.
			tipOffset = -DensityUtil.dip2px(context, 6);
			updateTipView.setVisibility(View.VISIBLE);
			updateTipView.setText("为您更新了" + updateSize + "条新内容");
			tipHeight = updateTipView.getHeight();
			tipHandler.sendEmptyMessage(8);
			tipHandler.sendEmptyMessageDelayed(9, 1500);
		}
	}

	/**
	 * Current slide distance and tip height in pixels, shared by showUpdateTip and tipHandler.
	 */
	int tipOffset = 0;
	int tipHeight = 0;
	/**
	 * Bound to the thread that creates the fragment. Each message 9 raises tipOffset by 3 px and
	 * repeats after 5 ms until the offset reaches tipHeight: with tipOffset at -12 and a 60 px
	 * tip, that takes 24 steps. The tip is then hidden and its 6 dp padding restored; any other
	 * message only re-reads the height.
	 */
	private Handler tipHandler = new Handler() {
		@Override public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 9) {
				tipOffset += 3;
				if (tipOffset >= tipHeight) {
					updateTipView.setVisibility(View.GONE);
					updateTipView.setPadding(DensityUtil.dip2px(context, 6),
							DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 6),
							DensityUtil.dip2px(context, 6));
				} else {
					updateTipView.setPadding(0, -tipOffset, 0, DensityUtil.dip2px(context, 6));
					tipHandler.sendEmptyMessageDelayed(9, 5);
				}
			} else {
				tipHeight = updateTipView.getHeight();
			}
		}
	};

	/**
	 * Hides the tip so it is not still showing when the fragment comes back.
	 */
	@Override public void onPause() {
		if (updateTipView != null) {
			updateTipView.setVisibility(View.GONE);
		}
		super.onPause();
	}

	private void tryAutoLoad() {
		if (isAutoLoadEnabled()) {
			loadFromInternet();
		} else {
			Logger2.logInfo(tag, "needAutoLoadData=false");
		}
	}

	//  ````````````````````` 内容数据加载控制主要逻辑（基本是固定逻辑部分分离） `````````````````````

	protected void loadLocalCache() {
		// Load-more is turned off before reading. If a bean is found, onDataRefreshed sets it
		// again from hasContent; otherwise it stays off until a refresh.
		if (isLocalCacheEnabled()) {
			if (hasLocalPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
				setLoadMoreEnabled(false);
				// The saved bean is keyed by getClassName2(), the same key onDataRefreshed saves
				// under.
				cachedBean = (ContentBean) FileUtil.readObject(getClassName2());
			}
		}

		if (cachedBean != null) {
			Logger2.logInfo(tag, getPageName() + " try2loadDataFromLocal从sd卡读bean:"
					+ getClassName2());
			// false stops the bean that was just read from being written back.
			onDataRefreshed(cachedBean, false);
		} else {
			Logger2.logInfo(tag, getPageName() + " try2loadDataFromLocal从sd卡读bean但是bean为空:"
					+ getClassName2());
			// An empty bean replaces null, so later checks see a non-null cachedBean.
			cachedBean = new ContentBean();
		}
	}

	/**
	 * isLoading is set here before onRefresh posts its work, so a second call within the next 50
	 * ms is refused.
	 */
	private void loadFromInternet() {
		if (!isLoading) {
			isLoading = true;
			Logger2.logInfo(tag, getPageName() + "try2LoadDataFromInternet ");
			try {
				onRefresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger2.logInfo(tag, "try2LoadDataFromInternet:isLoading");
		}
	}

	/**
	 * Runs on the error layout's message queue, so its spinner shows before the request starts.
	 */
	private void retryRefresh() {
		if (!isLoading) {
			isLoading = true;
			errorRefreshLayout.post(new Runnable() {
				@Override public void run() {
					errorRefreshLayout.setRefreshing(true);
					onRefresh();
				}
			});
		}
	}

	/**
	 * 加载某一页数据
	 */
	protected void requestInternetData() {
		// Set again because onRefresh can also come straight from a pull gesture, which skips
		// loadFromInternet.
		isLoading = true;
		final String pageName = getPageName();
		RequestParams requestParams = buildRequestParams(new RequestParams());
		if (requestParams != null) {
			Logger2.logInfo(tag, "loadInternetData_true:" + pageName + "&"
					+ requestParams.toString());
		} else {
			Logger2.logInfo(tag, "loadInternetData_false:" + pageName);
		}

		// Without a connection no request is sent, and onNetworkError clears the flags and may
		// show the error page.
		if (NetworkInfo2.isConnected(context)) {
			NanduClient.request(getRequestType(), pageName, requestParams,
					new AsyncHttpResponseHandler() {
						@Override public void onStart() {
							super.onStart();
						}

						// Runs after both success and failure, so the flag and both spinners are
						// cleared whatever the outcome.
						@Override public void onFinish() {
							super.onFinish();
							isLoading = false;
							errorRefreshLayout.setRefreshing(false);
							refreshLayout.setRefreshing(false);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// Replies are ignored unless isAddActivity() returns true.
							if (isAddActivity()) {
								Logger2.logInfo(tag, getPageName() + " loadInternetData_onSuccess:"
										+ (responseBody == null ? "null" : new String(responseBody)));
								// A null or empty body and an unparseable body both end in
								// onEmptyResponse, which does nothing by default; only a parsed
								// bean replaces the content and is saved.
								if (responseBody != null && responseBody.length != 0) {
									ContentBean data =
											parseBean(responseBody);
									if (data == null) {
										onEmptyResponse();
									} else {
										onDataRefreshed(data, true);
									}
								} else {
									onEmptyResponse();
								}
							}
						}

						// Keeps the current content: onRefreshFailed shows the error page only
						// when cachedBean is null, and a toast otherwise.
						@Override public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Logger2.logInfo(tag, "onFailure:" + error.getMessage());
							error.printStackTrace();
							if (isAddActivity()) {
								onRefreshFailed();
							}
						}
					});
		} else {
			Logger2.logInfo(tag, "loadInternetData onNetWorkError");
			onNetworkError();
		}
	}

	protected void loadMoreInternet() {
		Logger2.logInfo(tag, "loadMoreInternetData isLoadMoreData＝" + isLoadingMore);
		// A second call while a page is in flight is only logged.
		if (!isLoadingMore) {
			isLoadingMore = true;
			if (NetworkInfo2.isConnected(getNanduApplication())) {
				// Captured now so the reply can be matched against pageNum when it arrives; with
				// pageNum at 0 this asks for page 1.
				final int curPageNum = pageNum + 1;
				final String pageStatsKey = getPageKey();
				RequestParams requestParams = buildMoreRequestParams(new RequestParams());
				if (requestParams != null) {
					Logger2.logInfo(tag, "loadMoreInternetData_true:" + pageStatsKey + "&"
							+ requestParams.toString());
				} else {
					Logger2.logInfo(tag, "loadMoreInternetData_false:" + pageStatsKey);
				}
				NanduClient.request(getRequestType(), pageStatsKey, requestParams,
						new AsyncHttpResponseHandler() {
							// Clears both flags, so a load-more reply also frees the refresh
							// guard.
							@Override public void onFinish() {
								super.onFinish();
								isLoadingMore = false;
								isLoading = false;
								errorRefreshLayout.setRefreshing(false);
								refreshLayout.setRefreshing(false);
							}

							@Override public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								Logger2.logInfo(tag, "onSuccess:"
										+ (responseBody == null ? "null" : new String(responseBody)));
								if (isAddActivity()) {
									if (responseBody != null && responseBody.length != 0) {
										ContentBean data =
												parseBean(responseBody);
										// A null parse or an empty body shows the no-more-data
										// footer rather than a retry.
										if (data == null) {
											Logger2.logInfo(tag, "loadMoreData data is null");
											onLoadMoreEmpty();
										} else {
											Logger2.logInfo(tag, "loadMoreData data is not null");
											onLoadMoreComplete(data, curPageNum);
										}
									} else {
										Logger2.logInfo(tag, "loadMoreData data=null");
										onLoadMoreEmpty();
									}
								}
							}

							// A failed page resets the footer, so reaching the end again retries
							// the same page number.
							@Override public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if (isAddActivity()) {
									onLoadMoreFailed();
								}
							}
						});
			} else {
				// onLoadMoreFailed resets the footer and onNetworkError clears isLoadingMore, so a
				// later attempt can go ahead.
				Logger2.logInfo(tag, "loadMoreInternetData onNetWorkError");
				onLoadMoreFailed();
				onNetworkError();
			}
		} else {
			Logger2.logInfo(tag, "loadMoreInternetData:" + isLoadingMore);
		}
	}

	/**
	 * true shows a fresh load-more footer; false stops load-more and hides the footer.
	 */
	protected void setLoadMoreEnabled(boolean enable) {
		Logger2.logInfo(tag, "setLoadMoreContainEnable:" + enable);
		if (enable) {
			recyclerView.setCanloadMore(true);
			recyclerView.resetLoadMore();
		} else {
			recyclerView.setCanloadMore(false);
			recyclerView.hideLoadMore();
		}
	}

	/**
	 * Clears both load flags and both spinners so the next attempt is not blocked.
	 */
	protected void onNetworkError() {
		Logger2.logInfo(tag, "onNetWorkError");
		isLoadingMore = false;
		isLoading = false;
		errorRefreshLayout.setRefreshing(false);
		refreshLayout.setRefreshing(false);
		if (followEntryView != null) {
			followEntryView.setVisibility(View.GONE);
		}
		// The error page replaces the list only when there is nothing to show. getItemCount counts
		// header and footer rows, so with a header attached and no data the count is 1 and the
		// list stays visible.
		boolean firstEntry = adapter == null || cachedBean == null || adapter.getItemCount() == 0;
		if (firstEntry) {
			refreshLayout.setVisibility(View.GONE);
			errorRefreshLayout.setVisibility(View.VISIBLE);
			errorTextView.setText(R.string.string_load_more);
		}
	}

	protected void onRefreshFailed() {
		if (cachedBean == null) {
			if (followEntryView != null) {
				followEntryView.setVisibility(View.GONE);
			}
			refreshLayout.setVisibility(View.GONE);
			errorRefreshLayout.setVisibility(View.VISIBLE);
			errorTextView.setText(R.string.string_load_more);
		} else {
			Toast.makeText(context, R.string.nd_refresh_failure, Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected void onEmptyResponse() {
	}

	protected void onLoadMoreAllComplete() {
		Logger2.logInfo(tag, "onDataLoadMoreAllComplete");
		recyclerView.showNoMoreData();
	}

	/**
	 * Drops a reply whose page no longer follows pageNum: if autoLoadData reset pageNum to 0 while
	 * page 3 was in flight, 0 + 1 is not 3 and the reply is discarded.
	 */
	protected void onLoadMoreComplete(ContentBean data, int curPageNum) {
		Logger2.logInfo(tag, "onDataLoadMoreComplete curPageNum=" + curPageNum
				+ " page=" + pageNum);
		if (pageNum + 1 == curPageNum) {
			// pageNum moves forward before appendPage runs, even when isAddActivity() is false and
			// no rows are added.
			pageNum = curPageNum;
			boolean appendSpace = false;
			if (isAddActivity()) {
				// Same lock as the cachedBean swap in onDataRefreshed, so a page is not appended
				// while the content is being replaced.
				synchronized (this) {
					appendSpace = appendPage(data, curPageNum);
				}
			}
			Logger2.logInfo(tag, String.valueOf(appendSpace));
			// appendPage decides whether more pages follow: true re-arms the footer and redraws,
			// false shows the no-more-data footer.
			if (appendSpace) {
				Logger2.logInfo(tag, "canLoadMore");
				recyclerView.resetLoadMore();
				notifyDataChanged();
			} else {
				onLoadMoreAllComplete();
			}
		}
	}

	/**
	 * Resets the footer so reaching the end of the list can try again.
	 */
	protected void onLoadMoreFailed() {
		Logger2.logInfo(tag, "onDataLoadMoreFailure");
		recyclerView.resetLoadMore();
	}

	protected void onLoadMoreEmpty() {
		Logger2.logInfo(tag, "onDataLoadMoreNothing");
		recyclerView.showNoMoreData();
	}

	/**
	 * Shows the list, hides the error page and redraws every row; any exception is printed.
	 */
	protected void onLocalCacheLoaded(ContentBean data) {
		try {
			Logger2.logInfo(tag, "onLoadCacheFromLocalCache");
			refreshLayout.setVisibility(View.VISIBLE);
			errorRefreshLayout.setVisibility(View.GONE);
			notifyDataChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean useThickDivider() {
		return false;
	}

	protected void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * RecyclerView reads the second value as an item count from start, so notifyRangeChanged(5, 3)
	 * redraws positions 5 to 7.
	 */
	protected void notifyRangeChanged(int start, int end) {
		adapter.notifyItemRangeChanged(start, end);
	}

	/**
	 * Replaces all content with data. The error page is hidden, and load-more is enabled only for
	 * non-null data when hasContent() is true. The swap and the redraw run under the fragment's
	 * lock.
	 */
	protected void onDataRefreshed(ContentBean data, boolean save) {
		Logger2.logInfo(tag, getPageName() + " onRefreshComplete:" + save);
		errorRefreshLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		setLoadMoreEnabled(data != null && hasContent());
		synchronized (this) {
			cachedBean = data;
			notifyDataChanged();
		}
		//这里不过是个cache，不在cache没关系
		if ((isLocalCacheEnabled() && save)
				&& hasLocalPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			Logger2.logInfo(tag, getPageName() + "needSaveData保存bean");
			FileUtil.saveObject(data, getClassName2());
		}
	}

	public RecyclerViewUpRefresh getRecyclerView() {
		return recyclerView;
	}

	//====================数据和ui_item绑定====================
	public class HeaderFooterAdapter extends ViewHolderListAdapter {
		/**
		 * Optional extra rows: the header takes position 0 and the footer the last position, and
		 * createItemHolder wraps each one instead of asking the subclass to build it.
		 */
		private View headerView;
		private View footerView;

		//==================实现ViewHolderListAdapter 3个方法===================
		@Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			// The cast relies on every holder coming from createItemHolder, which returns a
			// BaseViewHolder.
			bindItemHolder((BaseViewHolder) holder, position);
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		@Override public void onReset() {
		}

		public View getHeaderView() {
			return headerView;
		}

		public void setHeaderView(View headerView) {
			boolean hadHeader = this.headerView != null;
			this.headerView = headerView;
			// Position 0 is redrawn so it shows the new header; a first header is a row more.
			if (hadHeader) {
				notifyItemChanged(0);
			} else {
				notifyItemInserted(0);
			}
		}

		//==================实现关联数据控件 2个数据绑定== == == == == == == == == == ==  == ==
		public void setData(ContentBean data, int curPage) {
			Logger2.logInfo(tag, "setData=");
			if (data != null) {
				isBeanValid(data);
				// Null data is ignored; otherwise curPage positions, counted from position 0, are
				// redrawn.
				notifyItemRangeChanged(0, curPage);
			}
		}

		public void addItem(Object data, int position) {
			// The position is passed unchanged to both bindData and notifyItemInserted.
			bindData(data, position);
			notifyItemInserted(position);
		}
		//==================实现关联数据控件 2个数据绑定== == == == == == == == == == ==  == ==

		//==================实现关联BaseViewHolder或者是ViewType 3个方法================

		public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
			BaseViewHolder holder;
			// Header and footer holders wrap the single stored view rather than a newly built one.
			if (headerView != null && viewType == VIEW_TYPE_HEADER) {
				holder = BaseRecyclerviewFragment.this.createViewHolder(headerView, viewType, false);
			} else if (footerView != null && viewType == VIEW_TYPE_FOOTER) {
				holder = BaseRecyclerviewFragment.this.createViewHolder(footerView, viewType, false);
			} else {
				View view = createItemView(parent, viewType);
				holder = BaseRecyclerviewFragment.this.createViewHolder(view, viewType, true);
			}
			return holder;
		}

		public void bindItemHolder(BaseViewHolder holder, int position) {
			int mViewType = getItemViewType(position);
			// Header and footer rows get no binding and stay as they were attached.
			if (mViewType == VIEW_TYPE_HEADER || mViewType == VIEW_TYPE_FOOTER) {
			} else {
				// Content rows after a header move back by one: adapter position 3 binds data
				// index 2.
				if ((headerView == null) || (position < 1)) {
					BaseRecyclerviewFragment.this.bindViewHolder(holder, position);
				} else {
					BaseRecyclerviewFragment.this.bindViewHolder(holder, position - 1);
				}
			}
		}

		@Override public int getItemViewType(int position) {
			int mViewType;
			try {
				// Without extra rows, positions map straight through; an exception while asking
				// the subclass gives type 1.
				if (headerView == null && footerView == null) {
					mViewType = BaseRecyclerviewFragment.this.getItemViewType(position);
				} else if ((headerView != null) && (position == 0)) {
					mViewType = VIEW_TYPE_HEADER;
				} else if ((footerView != null) && position == (getItemCount() - 1)) {
					mViewType = VIEW_TYPE_FOOTER;
				} else {
					// Rows between header and footer are passed on as position minus one.
					mViewType = BaseRecyclerviewFragment.this.getItemViewType(position - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mViewType = 1;
			}
			return mViewType;
		}
		//==================实现关联BaseViewHolder或者是ViewType 3个方法================

		@Override public int getItemCount() {
			int count;
			// Adds one row for each attached header or footer to the subclass count: 20 items with
			// a header give 21.
			if (headerView == null && footerView == null) {
				count = BaseRecyclerviewFragment.this.getDataCount();
			} else if (headerView != null && footerView != null) {
				count = BaseRecyclerviewFragment.this.getDataCount() + 2;
			} else {
				count = BaseRecyclerviewFragment.this.getDataCount() + 1;
			}
			return count;
		}

		public Object getItemHolder(int position) {
			Object itemHolder;
			try {
				// getViewHolder comes from ViewHolderListAdapter; an exception returns null
				// instead.
				itemHolder = getViewHolder(position);
			} catch (Exception e) {
				e.printStackTrace();
				itemHolder = null;
			}
			return itemHolder;
		}
	}

	/**
	 * A blank docid sends url under outUrl and a set one under url; a null type becomes "0".
	 */
	protected void startNewsActivity(String docid, String url, String type) {
		Logger2.logDebug(tag, "getNewsDesc==" + docid);
		Intent i = new Intent(getActivity(), NewsActivityNew.class);
		i.putExtra("docid", docid);
		if (StringUtils.isEmpty(docid)) {
			i.putExtra("outUrl", url);
		} else {
			i.putExtra("url", url);
		}
		if (type != null) {
			i.putExtra("type", type);
		} else {
			i.putExtra("type", "0");
		}
		startActivity(i);
	}

	/**
	 * Opens the same screen as startNewsActivity, adding video addresses and images, with type
	 * fixed at "5".
	 */
	protected void startVideoActivity(String docid, String url, String videoUrls,
			String videoImgs) {
		Logger2.logDebug(tag, "getNewsDesc video==" + docid);
		Intent i = new Intent(getActivity(), NewsActivityNew.class);
		i.putExtra("docid", docid);
		i.putExtra("url", url);
		i.putExtra("video", videoUrls);
		i.putExtra("videoImage", videoImgs);
		i.putExtra("type", "5");
		startActivity(i);
	}

	/**
	 * Passes the id under HallOfFameId and the name under author.
	 */
	protected void startAuthorZone(String HallOfFameId, String name) {
		Intent i = new Intent(context, AuthorZoneActivity.class);
		i.putExtra("HallOfFameId", HallOfFameId);
		i.putExtra("author", name);
		startActivity(i);
	}

	/**
	 * The title goes under the key tit.
	 */
	protected void startWebActivity(String url, String tit) {
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("url", url);
		i.putExtra("tit", tit);
		startActivity(i);
	}

	/**
	 * The report id goes under the all-lowercase key reportid.
	 */
	protected void startZhiKuDetail(String reportId) {
		Intent i = new Intent(context, ZhiKuDetailActivity.class);
		i.putExtra("reportid", reportId);
		startActivity(i);
	}
}
