/*
 * A fragment that shows one feed as a paged RecyclerView list of HomeItem entries, fetched from
 * the API URL given in its arguments. A refresh builds request parameters (token, city, page,
 * pageversion, pictheme), parses the reply into a HomeBean, and hands it to onDataRefreshed. That
 * method drops items typeForItem rejects and turns a type 180 or 190 item into a list header. It
 * then either replaces homeData or, in up-turn mode past page 1, puts deduplicated new items ahead
 * of the old ones. Load-more goes through appendPage, which advances page. Picking a city via
 * SelectCityActivity changes the shared AppConstants.defaultCity, reloads the list and retitles
 * the tab.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.AttemtopmActivity;
import com.tallario._activity.CommunityActivity;
import com.tallario._activity.SelectCityActivity;
import com.tallario._bean.HomeBean;
import com.tallario._bean.HomeItem;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.event.FavorEvent;
import com.tallario.holder.BaseViewHolder;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.CategoryTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoveryMainFragmentNew extends NormalRecyclerviewFragment {

	/**
	 * Argument keys: newInstance writes them, and onCreate reads back the name, API and refresh
	 * entries.
	 */
	private static final String PARAM_NAME = "paramName";
	private static final String PARAM_API = "paramApi";
	private static final String PARAM_TYPE = "paramType";
	private static final String PARAM_ID = "paramId";
	private static final String PARAM_REFRESH = "paramRefresh";
	private String fragmentName;
	private String apiUrl;

	/**
	 * True only when the refresh argument is exactly "1". Then each refresh asks for the next page
	 * and merges its items on top, instead of replacing the list.
	 */
	private boolean isUpTurnPage = false;
	/**
	 * Backs the adapter: getItemViewType, getItem2 and getDataCount all read its data list.
	 * initRecyclerView sets it to null, and the next response takes its place.
	 */
	private HomeBean homeData = new HomeBean();
	/**
	 * Page counter. requestInternetData resets it to 1 outside up-turn mode. buildRequestParams
	 * advances it in up-turn mode, and appendPage advances it after each appended page.
	 */
	protected int page = 0;
	private final int pageCount = 200;

	/**
	 * Set once by setHeader; while it is non-null, later header items are not turned into headers.
	 */
	private View headerView3;

	private CategoryTabStrip tabStrip;

	private int tabPosition;

	/**
	 * The strip and index are used by onActivityResult to retitle this tab after a city change, so
	 * they must be set before a city result arrives.
	 */
	public void setTabStrip(CategoryTabStrip tabStrip, int position) {
		this.tabStrip = tabStrip;
		this.tabPosition = position;
	}

	private DiscoveryFragment discoveryFragment;

	/**
	 * Gets the new city name after a city change; like the tab strip, it must be set before a
	 * result comes back.
	 */
	public void setDiscoveryFragment(DiscoveryFragment discoveryFragment) {
		this.discoveryFragment = discoveryFragment;
	}

	/**
	 * After this reset, the next refresh sends no pageversion, because homeData is null. In
	 * up-turn mode it also requests page 1.
	 */
	protected void initRecyclerView() {
		page = 0;
		homeData = null;
	}

	/**
	 * Values go into the argument bundle so they are read again in onCreate whenever the fragment
	 * is created.
	 */
	public static DiscoveryMainFragmentNew newInstance(String name, String api,
			String type, String refresh) {
		DiscoveryMainFragmentNew f = new DiscoveryMainFragmentNew();
		Bundle args = new Bundle();
		args.putString(PARAM_NAME, name);
		args.putString(PARAM_API, api);
		args.putString(PARAM_TYPE, type);
		args.putString(PARAM_REFRESH, refresh);
		f.setArguments(args);
		return f;
	}

	public static DiscoveryMainFragmentNew newInstanceWithId(String name,
			String api, String type, String refresh, String id) {
		DiscoveryMainFragmentNew f = new DiscoveryMainFragmentNew();
		Bundle args = new Bundle();
		args.putString(PARAM_NAME, name);
		args.putString(PARAM_API, api);
		args.putString(PARAM_TYPE, type);
		args.putString(PARAM_REFRESH, refresh);
		args.putString(PARAM_ID, id);
		f.setArguments(args);
		return f;
	}

	private final String logTag = "DiscoveryMainFragment";

	public static final int REQUEST_BASE = 9100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fragmentName = getArguments().getString(PARAM_NAME);
			apiUrl = getArguments().getString(PARAM_API);
			String type = getArguments().getString(PARAM_REFRESH);
			// A null or any other value leaves up-turn mode off.
			isUpTurnPage = (type != null && type.equals("1"));
			com.tallario.common.Logger2.logInfo(logTag, "onCreate:" + fragmentName
					+ " mApi:" + apiUrl + " isUpTurnPage=" + isUpTurnPage);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_recyclerview;
	}

	@Override
	protected void initViews(View view) {
		com.tallario.common.Logger2.logInfo(logTag, "initView:" + fragmentName
				+ " mApi:" + apiUrl);

		super.initViews(view);

		// Runs after the base initViews so that the list views exist before the first load starts.
		autoLoadData();
	}

	@Override
	void bindData(Object data, int viewType) {
	}

	@Override
	void bindViewHolder(BaseViewHolder holder, final int position) {
		if (holder != null) {
			Object data = getItem2(position);
			final int type = getItemViewType(position);
			bindViewHolder(type, holder, data);
			bindItemClick(holder, data, type);
		}

	}

	@Override
	boolean hasContent() {
		// More than four items count as content. For example, five items give true and four give
		// false.
		return homeData != null && homeData.data != null
				&& homeData.data != null && homeData.data.size() > 4;
	}

	@Override
	int getPageCount() {
		return pageCount;
	}

	@Override
	int getItemViewType(int pos) {
		// Expects homeData to be loaded and pos to be in range; there is no null check here.
		return typeForItem(homeData.data.get(pos));
	}

	@Override
	Object getItem2(int pos) {
		// Returns null when the list is absent or empty.
		return (homeData != null && homeData.data != null && homeData.data
				.size() > 0) ? homeData.data.get(pos) : null;
	}

	@Override
	int getDataCount() {
		return (homeData != null && homeData.data != null) ? homeData.data
				.size() : 0;
	}
	

	@Override
	String getPageName() {
		return apiUrl;
	}

	@Override
	protected String getPageKey() {
		return apiUrl;
	}

	@Override
	RequestParams buildRequestParams(RequestParams requestParams) {

		// With no application object the token is sent empty. Otherwise the article style is also
		// copied into AppConstants.sessionCounter, which is sent as pictheme and drives
		// useThickDivider and onResume.
		if (getNanduApplication() != null) {
			requestParams.put("token",
					getNanduApplication().getUserToken());
			AppConstants.sessionCounter = getNanduApplication().getArticleStyle();
		}else{
			requestParams.put("token", "");
		}
		if (AppConstants.defaultCity != null) {
			requestParams.put("city",AppConstants.defaultCity);
		}
		// Outside up-turn mode the refresh always asks for page 1. In up-turn mode page is
		// advanced first: page 2 becomes 3, and 3 is sent.
		int p = 1;
		if (isUpTurnPage) {
			page++;
			p = page;
		}
		requestParams.put("page", p);
		// pageversion is sent only once data has loaded, so the first request after
		// initRecyclerView goes without it.
		if (homeData != null) {
			requestParams.put("pageversion", homeData.pageversion);
		}
		requestParams.put("pictheme", AppConstants.sessionCounter);
		requestParams.put("is_downturn", "1");
		com.tallario.common.Logger2.logInfo(logTag, apiUrl
				+ " getRefreshParams,page=" + page + " isUpTurnPage:"
				+ isUpTurnPage);
		return com.tallario.utils.NanduClient.buildParams(requestParams, context);
	}

	@Override
	RequestParams buildMoreRequestParams(RequestParams requestParams) {
		// Load-more requests the page after the last one fetched; appendPage advances page once that
		// page is appended.
		requestParams.put("page", page + 1);
		if (getNanduApplication() != null) {
			requestParams.put("token",
					getNanduApplication().getUserToken());
			AppConstants.sessionCounter = getNanduApplication().getArticleStyle();
		}else{
			requestParams.put("token", "");
		}
		if (AppConstants.defaultCity != null) {
			requestParams.put("city", AppConstants.defaultCity);
		}
		if (homeData != null) {
			requestParams.put("pageversion", homeData.pageversion);
		}
		requestParams.put("pictheme", AppConstants.sessionCounter);
		com.tallario.common.Logger2.logInfo(logTag, apiUrl
				+ " getLoadMoreParams,page=" + page);
		return com.tallario.utils.NanduClient.buildParams(requestParams, context);
	}

	@Override
	ContentBean parseBean(byte[] responseBody) {
		String json = "";
		try {
			json = new String(responseBody, "utf-8");
		} catch (Exception t2) {
			t2.printStackTrace();
		}
		HomeBean data = null;
		try {
			com.tallario.common.Logger2.logInfo(logTag, apiUrl + " " + json);
			data = HomeBean.getBean(json);
		} catch (Exception t) {
			t.printStackTrace();
		}
		return data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String selectCity = null;
		if (data != null) {
			selectCity = data.getStringExtra("selectCity");
			// 8829 is the request code used by startSelectCity.
			if (requestCode == 8829) {
				// A null city, or one equal to the current city, changes nothing.
				if (selectCity != null
						&& !selectCity.equals(AppConstants.defaultCity)) {
					Logger2.logInfo(logTag, "onActivityResult= isRefresh city");
					// The new city is stored in the shared constant and in preferences, then the
					// list is cleared and reloaded. Last, the parent fragment and the tab strip
					// get the new name.
					AppConstants.defaultCity = selectCity;
					PreferenceUtils.putString(context,
							"sp_key_city_name",
							AppConstants.defaultCity);
					isRefresh = true;
					initRecyclerView();
					autoLoadData();
					discoveryFragment.updateCityName(tabPosition,
							AppConstants.defaultCity);
					tabStrip.updateTabTitle(tabPosition, AppConstants.defaultCity);
				}

			}
		}
		com.tallario.common.Logger2.logInfo(logTag, "onActivityResult="
				+ resultCode + " requestCode=" + requestCode + " selectCity="
				+ selectCity + " Constants.CITY_NAME="
				+ AppConstants.defaultCity);
	}

	@Override
	protected void onDataRefreshed(ContentBean data, boolean isSaveLocal) {
		// First pass over the new data: items with a negative type are removed. Type 180 and 190
		// items are removed and kept as the header candidate, and the last one seen wins.
		try {
			int size = 0;
			Iterator<HomeItem> it = ((HomeBean) data).data.iterator();
			List<HomeItem> tempList = new ArrayList<HomeItem>();
			HomeItem headHomeItem = null;
			int headType = -1;
			while (it.hasNext()) {
				HomeItem item = it.next();
				int type = typeForItem(item);
				if (type < 0) {
					it.remove();
				} else if (type == 180) {
					headType = 180;
					it.remove();
					headHomeItem = item;
				} else if (type == 190){
					headType = 190;
					it.remove();
					headHomeItem = item;
				}
				if (item.topnum != null && item.topnum.equals("1")) {// 现为置顶的数据
					com.tallario.common.Logger2.logInfo(logTag, apiUrl
							+ " compareBean newData topnum:" + item.title);
					tempList.add(item);
				}

			}
			// Has an effect only while no header exists, so the header is built from the first
			// response that carries one.
			setHeader(headHomeItem, headType);

			com.tallario.common.Logger2.logInfo(logTag, apiUrl
					+ " onRefreshComplete:isSaveLocal" + isSaveLocal
					+ " isUpTurnPage:" + isUpTurnPage + " data size:"
					+ ((HomeBean) data).data.size() + " page:" + page);
			// Merging happens only in up-turn mode from page 2 on. Every other response simply
			// replaces homeData.
			if (isUpTurnPage && page > 1) {
				List<HomeItem> newData = null;
				// Merging needs an existing list and isSaveLocal. Old refreshcard markers, pinned
				// items and segbanner items are dropped so the new response's versions take their
				// place.
				if (homeData != null && isSaveLocal && homeData.data != null) {
					it = homeData.data.iterator();
					while (it.hasNext()) {
						HomeItem item = it.next();
						if (item.flag != null
								&& item.flag.equals("refreshcard")) {
							com.tallario.common.Logger2.logInfo(logTag, apiUrl
									+ " compareBean oldData Type_REFRESH remove:");
							it.remove();
						} else if (item.topnum != null
								&& item.topnum.equals("1")) {// 现为置顶的数据
							com.tallario.common.Logger2.logInfo(logTag, apiUrl
									+ " compareBean oldData topnum remove:"
									+ item.title);
							it.remove();
						} else if (item.flag != null
								&& item.flag.equals("segbanner")) {// banner刷新
							com.tallario.common.Logger2.logInfo(logTag, apiUrl
									+ " compareBean oldData segbanner remove:");
							it.remove();
						}

					}
					if (isSaveLocal) {
						newData = compareBean(
								data != null ? ((HomeBean) data).data : null,
								homeData == null ? null : homeData.data);
						// A null result means the new response had no items, so the base class
						// handles it and no update tip is shown.
						if (newData == null) {
							super.onDataRefreshed(data, isSaveLocal);
							return;
						}
						size = newData.size();
					}

					// 插入刷新的无图显示
					HomeItem refreshItem = new HomeItem();
					refreshItem.flag = "refreshcard";

					// Marker placement. With a visible position inside (2, size), the marker goes
					// into the old list at lastVisiblePosition - 1 if new count plus that position
					// exceeds 5. Otherwise it is appended after the new items, but only when there
					// are more than 5. Example: position 4 with 2 new items gives 6 > 5, so the
					// marker goes to index 3, then shifts to 5 once the new items are put in
					// front.
					if (lastVisiblePosition > 2
							&& lastVisiblePosition < homeData.data.size()) {
						if (newData.size() + lastVisiblePosition > 5) {
							homeData.data.add(lastVisiblePosition - 1,
									refreshItem);
						}

					} else {
						if (newData.size() > 5) {
							newData.add(refreshItem);
						}
					}

					com.tallario.common.Logger2.logInfo(logTag, apiUrl
							+ " onRefreshComplete:New" + size + ":"
							+ newData.size());

					// The whole list is reported as changed, since old rows may also have been
					// removed and a marker inserted. Without a header the list scrolls back to the
					// top.
					if (adapter.getHeaderView() != null) {
						com.tallario.common.Logger2.logInfo(logTag, apiUrl
								+ " onRefreshComplete:add position 1");
						homeData.data.addAll(0, newData);

						adapter.notifyDataSetChanged();

					} else {
						com.tallario.common.Logger2.logInfo(logTag, apiUrl
								+ " onRefreshComplete:add position 0");
						homeData.data.addAll(0, newData);

						adapter.notifyDataSetChanged();
						getRecyclerView().scrollToPosition(0);
					}
				} else {
					// Without an old list or local save, the response replaces the list; with
					// isSaveLocal, its full size is what the tip reports.
					homeData = (HomeBean) data;
					if (isSaveLocal) {
						size = homeData.data.size();
					}
					com.tallario.common.Logger2.logInfo(logTag, apiUrl
							+ " onRefreshComplete:Old" + size);
					adapter.notifyDataSetChanged();
				}

				super.onDataRefreshed(data, isSaveLocal);
				// The tip receives the number of new items counted above, or 0 when isSaveLocal is
				// false.
				showUpdateTip(size, isSaveLocal);

			} else {
				homeData = (HomeBean) data;
				super.onDataRefreshed(data, isSaveLocal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 180 inflates a padded header whose title opens the city picker with the header item's
	 * list. Type 190 inflates a header with two tap targets that open their own activities.
	 */
	private void setHeader(final HomeItem headHomeItem, final int type) {
		if (headerView3 == null && headHomeItem != null) {
			com.tallario.common.Logger2.logInfo(logTag, "setHeader");
			if (type == 180) {
				headerView3 = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_nd_homepage_city, null, false);
				RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				headerView3.setLayoutParams(layoutParams);
				headerView3.setPadding(DensityUtil.dip2px(context, 4),
						DensityUtil.dip2px(context, 4),
						DensityUtil.dip2px(context, 4),
						DensityUtil.dip2px(context, 4));

				headerView3.findViewById(R.id.tv_title).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								com.tallario.common.Logger2.logInfo(logTag,
										"setHeader startSelectCity:"
												+ headHomeItem.position);
								startSelectCity(AppConstants.defaultCity,
										headHomeItem.seguserEntityList);
							}
						});
			}else if(type == 190){
				headerView3 = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_nd_homepage_guanzhu, null, false);
				RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				headerView3.setLayoutParams(layoutParams);
				
				headerView3.findViewById(R.id.fl_my).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, AttemtopmActivity.class);
								startActivity(intent);
							}
						});
				headerView3.findViewById(R.id.fl_more).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, CommunityActivity.class);
								startActivity(intent);
							}
						});
			}
			addHeaderView(headerView3);

		}

	}

	/**
	 * Returns the new items not already shown, and may remove old entries from oldData in place.
	 * Null is returned for an empty or null new list, and the new list itself when the old one is
	 * empty.
	 */
	private List<HomeItem> compareBean(List<HomeItem> newData,
			List<HomeItem> oldData) {
		com.tallario.common.Logger2.logInfo(logTag, "compareBean");
		if (newData == null || newData.size() == 0) {
			return null;
		}
		if (oldData == null || oldData.size() == 0) {
			return newData;
		}
		com.tallario.common.Logger2.logInfo(logTag, "compareBean A newData:"
				+ newData.size());

		List<HomeItem> tempData = new ArrayList<HomeItem>();
		HomeItem item = null;
		boolean isHave = false;
		for (int i = 0; i < newData.size(); i++) {
			item = newData.get(i);
			// Ad_VMaker items are never kept. New items are expected to carry a non-null flag,
			// since it is dereferenced directly.
			if (item.flag.equals("Ad_VMaker")) {
				continue;
			}
			isHave = false;
			for (int k = 0; k < oldData.size(); k++) {
				if (oldData.get(k).flag != null
						&& item.flag.equals(oldData.get(k).flag)) {
					// An old entry with the same flag from this set is removed, and the new item
					// is kept as its replacement. For example, a new listnews item removes the old
					// listnews entry and is itself added.
					if ((oldData.get(k).flag.equals("segbanner")
							|| oldData.get(k).flag.equals("rollinews")
							|| oldData.get(k).flag.equals("listnews")
							|| oldData.get(k).flag.equals("setag") || oldData
								.get(k).flag.equals("reportlist"))) {
						com.tallario.common.Logger2.logInfo(logTag, apiUrl
								+ " compareBean oldData Type_REFRESH|segbanner remove:"
								+ oldData.get(k).flag);
						oldData.remove(k);
						isHave = false;
						break;

					}
				}

				// Any other old entry counts as a duplicate when the non-empty titles match, or
				// when both are minicard entries whose first listed account has the same title.
				if (!StringUtils.isEmpty(item.title)
						&& item.title.equals(oldData.get(k).title)) {
					isHave = true;
				} else if (item.flag.equals("minicard")
						&& oldData.get(k).flag.equals("minicard")
						&& item.seguserEntityList
								.get(0).title
								.equals(oldData.get(k).seguserEntityList
										.get(0).title)) {// 同样的推荐账户
					isHave = true;
				}

				if (isHave) {

					break;
				}

			}

			if (!isHave) {
				tempData.add(item);
				com.tallario.common.Logger2.logInfo(logTag, "compareBean A addData:" + item.title+" flag:"+item.flag);
			}

		}

		return tempData;
	}

	@Override
	protected boolean appendPage(ContentBean data, int startPos) {
		boolean hasData = false;
		HomeBean dData = ((HomeBean) data);
		if (dData.data != null && dData.data.size() > 0) {
			com.tallario.common.Logger2.logInfo(logTag, apiUrl
					+ " onDataLoadMoreCompleteSuccess:" + dData.data.size());
			Iterator<HomeItem> it = dData.data.iterator();
			while (it.hasNext()) {
				int type = typeForItem(it.next());
				if (type < 0) {
					it.remove();// 移除无法识别的
				}
			}
			synchronized (this) {
				com.tallario.common.Logger2.logDebug("DiscoveryMainFragment old size",
						homeData.data.size() + "");
				boolean flag = homeData.data.addAll(dData.data);

				homeData.pageversion = dData.pageversion;
				com.tallario.common.Logger2.logDebug("DiscoveryMainFragment new size",
						homeData.data.size() + "");
				com.tallario.common.Logger2.logDebug("add All flag", flag + "");

				hasData = true;
				page++;
			}
		}
		return hasData;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean useThickDivider() {
		// A non-zero style value selects the thick divider.
		return AppConstants.sessionCounter!=0;
	}



	@Override
	protected void onLocalCacheLoaded(ContentBean data) {
		try {
			// The cache becomes homeData before the base class shows it. A failed cast or any
			// other exception is silently ignored.
			homeData = (HomeBean) data;
			super.onLocalCacheLoaded(data);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		com.tallario.common.Logger2.logInfo(logTag, "onResume:"
				+ fragmentName + " mApi:" + apiUrl);
		MobclickAgent.onPageStart(logTag);
		// When the style has changed since the last resume, both dividers are removed so only the
		// matching one is added back. The list then scrolls to the top and refreshes.
		if (sessionCounter != AppConstants.sessionCounter) {
			com.tallario.common.Logger2.logInfo(logTag, "onResume:"
					+ fragmentName + " mApi:" + apiUrl);
			sessionCounter = AppConstants.sessionCounter;
			recyclerView.removeItemDecoration(thinDivider);
			recyclerView.removeItemDecoration(thickDivider);
			if (useThickDivider()) {
				recyclerView.addItemDecoration(thickDivider);
			} else {
				recyclerView.addItemDecoration(thinDivider);
			}
			recyclerView.smoothScrollToPosition(0);
			isRefresh = true;
			autoLoadData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.tallario.common.Logger2.logInfo(logTag, "onPause:" + fragmentName
				+ " mApi:" + apiUrl);
		MobclickAgent.onPageEnd(logTag);
	}

	@Override
	protected void requestInternetData() {
		if (!isUpTurnPage) {
			page = 1;
		}
		super.requestInternetData();
	}

	@Override
	protected String getClassName2() {
		// The cache key is a fixed prefix plus the API URL run through toCacheKey, so each feed
		// gets its own cache.
		return "base_fragment_" + StringUtils.toCacheKey(apiUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView, so each view lifetime registers exactly
		// once.
		EventBus.getDefault().register(this);
		com.tallario.common.Logger2.logInfo(logTag, "onCreateView:"
				+ fragmentName + " mApi:" + apiUrl);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		com.tallario.common.Logger2.logInfo(logTag, "onDestroyView:"
				+ fragmentName + " mApi:" + apiUrl);
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FavorEvent event) {
		// Only event type 2 reaches the call, which passes the current homeData and the event's
		// position to onLoadMoreComplete.
		if (event.type != 1 && event.type == 2) {
			onLoadMoreComplete(homeData, event.position);
		}
	}

	/**
	 * The result comes back to onActivityResult under code 8829, with the chosen city in the
	 * "selectCity" extra.
	 */
	protected void startSelectCity(String city,
			List<HomeItem.SeguserEntity> seguserEntityList) {// 选择城市
		Logger2.logDebug(tag, "startSelectCity==" + city);
		Intent intent = new Intent(getActivity(), SelectCityActivity.class);
		intent.putExtra("cityName", city);
		Bundle bundle = new Bundle();
		bundle.putSerializable("cityList", (Serializable) seguserEntityList);
		intent.putExtras(bundle);
		startActivityForResult(intent, 8829);
	}
}
