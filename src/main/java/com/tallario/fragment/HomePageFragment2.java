/*
 * Builds a tabbed home screen whose pager holds one fixed first page followed by one page per item
 * of the menu kept in MainActivity.menuBean. initView creates the fixed page, wires the retry tap
 * and calls initview. onCreateView calls loadData when no menu is in memory. loadMenuInfo fills
 * menuBean from a cached file or a network post and then calls initview again. initview appends
 * the pages, installs the adapter and ends in resetButtons, which shows or hides the loading and
 * failure view; isLoading keeps fetches from overlapping.
 */
package com.tallario.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.MainActivity;
import com.tallario.R;
import com.tallario.bean.MenuBean;
import com.tallario.bean.MenuData;
import com.tallario.utils.Constants;
import com.tallario.utils.FileUtil;
import com.tallario.utils.FileUtils;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class HomePageFragment2 extends BaseActionbarFragment {

	private CategoryTabStrip tabs;
	/**
	 * list_fragments and title_name_list are parallel: index i of each describes the same tab, and
	 * MyPagerAdapter reads both by position.
	 */
	private ArrayList<Fragment> list_fragments;
	private List<String> title_name_list;
	private MyPagerAdapter adapter;
	ViewPager vp_homePager;
	/**
	 * cityFramePosition is a pager index, so it counts the fixed first page; chgCity uses it to
	 * retitle the city tab.
	 */
	int cityFramePosition, newsFramePosition;

	/**
	 * Index 1 is the first page built from the menu, because index 0 always holds the fixed first
	 * page.
	 */
	private final int initViewPagerNo = 1;

	protected RelativeLayout llLoading;
	protected ProgressBar mProgressBar;
	protected TextView tvLoading;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_page2;
	}

	@Override
	protected void initView(View view) {
		tabs = (CategoryTabStrip) view.findViewById(R.id.category_strip);
		vp_homePager = (ViewPager) view.findViewById(R.id.vp_fragment_homepage);
		// ViewPager keeps up to five pages on each side of the current one alive, so nearby tabs
		// are not rebuilt when swiping.
		vp_homePager.setOffscreenPageLimit(5);
		llLoading = (RelativeLayout) view.findViewById(R.id.ll_loading);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		
		// The lists are created here so the fixed page is always at index 0 and initview can only
		// append after it.
		list_fragments = new ArrayList<Fragment>();
		title_name_list = new ArrayList<String>();
		list_fragments.add(new MyOrderFragment());
		title_name_list.add("订阅");
		// Must run after tvLoading is looked up, since initListener wires nothing when tvLoading
		// is null.
		initListener();
		initview(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Only fetches when no menu is cached in memory. initView has already run with a null
		// menu, so loadMenuInfo builds the tabs later through initview; loadData marks the fetch
		// as pending, so a tap on the failure view meanwhile starts no second one.
		if (MainActivity.menuBean == null && isAddActivity()) {
			try {
				loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * <p>
	 * Description:切换到相应城市
	 * </p>
	 * 
	 */
	
	void chgCity(int city) {
		// Looks up the city by index in menuBean.citys and shows its name on the city tab;
		// List.get throws for an index outside the list.
		if (MainActivity.menuBean != null && MainActivity.menuBean.citys != null)
			tabs.updateTabTitle(cityFramePosition, MainActivity.menuBean.citys.get(city).name);
	}

	/**
	 * Uses the given name directly, but only once a menu with a citys list is loaded.
	 */
	void chgCity(String city) {
		if (MainActivity.menuBean != null && MainActivity.menuBean.citys != null)
			tabs.updateTabTitle(cityFramePosition, city);
	}

	/**
	 * initview appends to list_fragments and title_name_list rather than replacing them. For each
	 * item it adds one title and one page, chosen first by type and then by name.
	 */
	private void initview(View view) {
		if (MainActivity.menuBean != null && MainActivity.menuBean.items != null) {
			List<MenuData> list = MainActivity.menuBean.items;
			for (int i = 0; i < list.size(); i++) {
				title_name_list.add(list.get(i).name);
				if (list.get(i).type != null && list.get(i).type.equals("news")){
					list_fragments
							.add(HomePageFragment.newInstance(this, list.get(i).name,
									list.get(i).url, list.get(i).type));
					newsFramePosition = i;
				}
				else if (list.get(i).type != null
						&& list.get(i).type.equals("link")) {
					list_fragments.add(new PaperFragment());
				} else if (list.get(i).type != null
						&& list.get(i).type.equals("city")) {
					// Worked example: items [news A, city B] give pages 0 fixed, 1 for A and 2 for
					// B, so cityFramePosition = 1 + 1 = 2.
					cityFramePosition = i + 1;
					String url = PreferenceUtils.getString(
							getActivity(), "city_url_flag");
					String city = PreferenceUtils.getString(
							getActivity(), "city_name_flag");
					// The saved city name and URL replace the item's own values only when both
					// preference values are present.
					if (url != null & city != null)
						list_fragments.add(LBSFragment.newInstance(this, city,
								url, "city"));
					else
						list_fragments.add(LBSFragment.newInstance(this,
								list.get(i).name, list.get(i).url, "city"));
				} else if (list.get(i).name.contains("轻应用")) {
					list_fragments.add(LightAppFragment.newInstance(this,
							list.get(i).name, list.get(i).url, list.get(i).type));
				} 
				else if(list.get(i).name.equals("头条")){
					list_fragments.add(HomePageFragment.newInstance(this,
							list.get(i).name, list.get(i).url, list.get(i).type));
				}
				else {
					list_fragments.add(HomePageFragment.newInstance(this,
							list.get(i).name, list.get(i).url, list.get(i).type));
				}
			}
			// Each call builds a new adapter over the same lists, and setViewPager links the strip
			// to the pager so its titles come from getPageTitle.
			adapter = new MyPagerAdapter(getChildFragmentManager());
			vp_homePager.setAdapter(adapter);
			tabs.setViewPager(vp_homePager);
			if (list.size() > 0) {
				tabs.setInitViewPagerNo(initViewPagerNo);
			}
			for (int i = 0; i < title_name_list.size(); i++) {
				Logger2.logInfo("HomePageFragment", title_name_list.get(i));
			}
		} else {
			Logger2.logInfo("BaseListFragment", "loadInternetData:onFailUre!");

		}
		// Runs whether or not a menu was found, clearing isLoading and switching the loading view.
		resetButtons();
	}

	/**
	 * getItem returns the instances prebuilt by initview rather than creating pages on demand.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title_name_list.get(position);
		}

		@Override
		public int getCount() {
			return list_fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list_fragments.get(position);
		}

	}

	/**
	 * Set in loadData and cleared only in resetButtons; until it is cleared, further loadData
	 * calls do nothing.
	 */
	protected boolean isLoading = false;

	protected void resetButtons() {
		isLoading = false;
		// With no menu, the failure image stays visible and the spinner is hidden, and tapping the
		// image retries through initListener.
		if (MainActivity.menuBean == null) {
			llLoading.setVisibility(View.VISIBLE);
			tvLoading
					.setBackgroundResource(R.drawable.logoload_failed);
			mProgressBar.setVisibility(View.INVISIBLE);
		} else {
			llLoading.setVisibility(View.GONE);
		}
	}

	protected void loadData() {
		if (!isLoading) { // 如果目前没有正在执行的加载任务
			isLoading = true;
			loadMenuInfo();
		}
	}

	Handler mJSHandler = new Handler();

	public void loadMenuInfo() {
		// If the read fails, nextReq stays 0, so the cache window ends at 259200000 ms after the
		// epoch, long past, and the network is used.
		long nextReq = 0;
		try {
			nextReq = PreferenceUtils.getLong(getActivity(),
					"sp_key_menu_nextreq");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.logInfo("HomePageFragment2", "loadMenuInfo =  :" + nextReq);
		// use the cached menu file for up to three days after the last successful request
		if (FileUtil.fileExists(Constants.DATA_PATH + MainActivity.MENU_NAME)
				&& System.currentTimeMillis() <= 0 + 259200000 + nextReq) {
			String menuText = FileUtil.readString(Constants.DATA_PATH,
					MainActivity.MENU_NAME);
			Logger2.logInfo("HomePageFragment2",
					"loadMenuInfo = FileUtil.fileExists(Constants.Constants.DATA_PATH  + fileName)"
							+ menuText);
			MainActivity.menuBean = MenuBean.getBean(menuText);
			// An unusable cached file is deleted so the next load goes to the network; initview
			// still runs and shows the failure view if menuBean is null.
			if (MainActivity.menuBean == null
					|| MainActivity.menuBean.items == null
					|| MainActivity.menuBean.items.size() == 0) {
				FileUtils.deleteFile(Constants.DATA_PATH + MainActivity.MENU_NAME);
			}
			initview(rootView);
		} else {
			NanduClient.post("http://api.newsapp.example/api.php?m=headline&a=nav",
					null, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							Logger2.logInfo("HomePageFragment2", "onFailure");
							// menuBean is left as it was; the flag is cleared and the failure view
							// is shown if menuBean is null.
							resetButtons();
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Logger2.logInfo("HomePageFragment2", "loadMenuInfo = onSuccess");
							String response = null;
							try {
								response = new String(arg2, "utf-8");
								// The raw bytes are saved before parsing, so a response that does
								// not parse is still written to the cache file.
								FileUtil.saveBytes(
										arg2,
										Constants.DATA_PATH
												+ MainActivity.MENU_NAME);
								Logger2.logInfo("HomePageFragment2", "loadMenuInfo = arg2="
										+ arg2);
								MainActivity.menuBean = MenuBean.getBean(response);
								// The timestamp is updated only when the parsed menu has at least
								// one item, so only such a response starts a new cache window.
								if (MainActivity.menuBean != null
										&& MainActivity.menuBean.items != null
										&& MainActivity.menuBean.items.size() > 0)
									PreferenceUtils.putLong(
											getActivity(),
											"sp_key_menu_nextreq",
											System.currentTimeMillis());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (response != null && response.length() > 0) {
								Logger2.logInfo("HomePageFragment2", "loadMenuInfo = "
										+ response);
							}
							// This runs even after an exception. With menuBean still null,
							// initview only shows the failure view. A screen already left is
							// not built.
							if (isAddActivity()) {
								initview(rootView);
							}
						}
					});
		}
	}

	/** 点击加载失败的提示时重新加载菜单 */
	
	protected void initListener() {
		if (tvLoading != null) {
			tvLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Retries only while no menu is loaded, switching to the loading image and
					// showing the spinner before the fetch starts.
					if (MainActivity.menuBean == null) {
						tvLoading.setBackgroundResource(R.drawable.logoloading);
						mProgressBar.setVisibility(View.VISIBLE);
						loadData();
					}
				}

			});
		}
	}
}
