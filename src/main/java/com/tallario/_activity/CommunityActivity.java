/*
 * Shows community categories as tabs, one CommunitySubFragment per category, in a ViewPager driven
 * by a CategoryTabStrip. loadMenuInfo first parses the cached menu file and builds tabs from it,
 * then posts the token and device id to the server. When the response holds at least one category,
 * it replaces communityBean and is saved as the new cache. Otherwise the cache is reread, and the
 * tabs are rebuilt either way. While communityBean is null, a failure overlay stays visible, and
 * tapping it retries through requestMenuIfNeeded. The back key and the left action-bar button open
 * MainActivity first when this screen is the root of its task.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.CommunityBean;
import com.tallario._fragment.CommunitySubFragment;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.CategoryTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class CommunityActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	/**
	 * The same name is used to read, write and delete the cached menu under externalCacheDir plus
	 * dataDirName.
	 */
	public static String menuFileName = "menu.jason";
	/**
	 * The tab selected by the strip after each rebuild.
	 */
	private final int initialPage = 0;
	private final String logTag = "CommunityActivity";
	protected RelativeLayout loadingLayout;
	protected ProgressBar loadingProgress;
	protected TextView loadingText;
	private ArrayList<Fragment> tabFragments;
	private List<String> tabTitles;
	private CategoryTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * This holds the menu shown in the tabs and is null when no usable menu is loaded.
	 * loadMenuFromCache and the success handler replace it, and updateLoadingView and
	 * TabPagerAdapter read it.
	 */
	private CommunityBean communityBean = null;
	/**
	 * Set by requestMenuIfNeeded and cleared in both response handlers.
	 */
	protected boolean requested=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic activity-level duration tracking in the analytics library is turned off for
		// this screen.
		MobclickAgent.openActivityDurationTrack(false);

	}

	@Override
	protected void initViews() {
		try {
			super.initViews();
			Logger2.logInfo(logTag, "initView");
			initActionBar();
			tabStrip = (CategoryTabStrip) findViewById(R.id.category_strip);
			viewPager = (ViewPager) findViewById(R.id.vp_fragment_homepage);
			loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
			loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
			loadingText = (TextView) findViewById(R.id.tv_loading);

		    // These lists must exist before loadMenuInfo, because setupTabs clears and fills them.
		    tabFragments = new ArrayList<Fragment>();
			tabTitles = new ArrayList<String>();
			setupLoadingClickListener();
			// communityBean starts null, so on the first build the menu is loaded unless the
			// activity is already finishing.
			if (communityBean == null) {
				if (!isFinishing()) {
					try {
						loadMenuInfo();
					}catch (Exception e){e.printStackTrace();}
				} else {
					Logger2.logInfo(logTag, "onCreate! has Data");
				}
			}
		}catch (Exception  e)
		{e.printStackTrace();}

	}

	@Override
	int getLayoutId() {
		return R.layout.fragment_main_white;
	}

	/**
	 * Called at the end of setupTabs and from the failure handler. With no menu, the overlay shows
	 * the failure image with the spinner hidden, and with a menu it is hidden.
	 */
	protected void updateLoadingView() {

		if (communityBean == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingText.setBackgroundResource(R.drawable.logoload_failed);
			loadingProgress.setVisibility(View.GONE);

		} else {
			loadingLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * A retry tap sends a request only while no retry request is pending. The initial loadMenuInfo
	 * from initViews does not set this flag.
	 */
	protected void requestMenuIfNeeded()
	{
		if (!requested)
		{
			requested=true;
			loadMenuInfo();
		}
	}
	private void initActionBar() {
		setActionbarBackground(R.color.nd_navigation_main);
		setTitle(R.string.nd_community, "");
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		// The tag "search_follow" is what onActionbarRightClick compares against.
		setActionbarRightDrawable(R.drawable.icon50_search_b, "search_follow");
		leftText.setVisibility(View.GONE);
	}

	@Override
	protected void onActionbarRightClick(View v) {
		// The tag is read as a String, so this relies on the right button carrying the tag set in
		// initActionBar.
		String tag = (String) v.getTag();
		if (tag.equals("search_follow")) {
			openSearch("search_follow");

		}
	}

	public void openSearch(String cate) {
		Intent intent = new Intent(context, SearchActivity.class);
		// The "src" extra tells SearchActivity which search this is, here always "search_follow".
		intent.putExtra("src", cate);
		startActivity(intent);
	}


	/**
	 * Titles and fragments are rebuilt on each call, and the previous tab fragments removed.
	 * loadMenuInfo calls this once for the cache and again after a successful response. The
	 * adapter takes its count from
	 * communityBean.data and its items by position from tabFragments.
	 */
	private void setupTabs() {
		try {
			// Without at least one category, the existing tabs are left as they are and only the
			// loading view is updated.
			if (communityBean != null && communityBean.data != null && communityBean.data.size() > 0) {
				List<CommunityBean.DataEntity> categories = communityBean.data; // tab标题

				 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						DensityUtil.dip2px(context, 28.0F));
				layoutParams.gravity = Gravity.CENTER;

				tabTitles.clear();
				// The old fragments are removed and committed synchronously before the new adapter
				// is set. A FragmentPagerAdapter reuses any fragment it finds in the manager under
				// its position tag instead of calling getItem, so without this the rebuilt tabs
				// could show stale pages.
				if (!tabFragments.isEmpty()) {
					FragmentTransaction staleTabs = getSupportFragmentManager().beginTransaction();
					for (Fragment tab : tabFragments) {
						staleTabs.remove(tab);
					}
					staleTabs.commitNowAllowingStateLoss();
				}
				tabFragments.clear();
				for (int i = 0; i < categories.size(); i++) {
					Logger2.logInfo(logTag, "communityBean != null"	+ categories.get(i).name);
					tabTitles.add(categories.get(i).name);
					// Each fragment gets the category's name and its cateid as a string. For three
					// categories this gives three titles and three fragments, and the new adapter
					// then reports a count of three.
					tabFragments.add(CommunitySubFragment.newInstance(categories.get(i).name, "" + categories.get(i).cateid));
					  }
				Logger2.logInfo(logTag, "communityBean != null");
				// A new adapter is created on each rebuild, and setViewPager then reattaches the
				// strip to it.
				TabPagerAdapter pagerAdapter = new TabPagerAdapter(
						getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				if (categories.size() > 0) {
					tabStrip.setInitViewPagerNo(initialPage);
				}
			} else {
				Logger2.logInfo(logTag, "loadInternetData:onFailUre!");
			}
			// This runs after both branches, so a failed rebuild still shows or hides the overlay
			// based on communityBean.
			updateLoadingView();
		}catch (Exception e){e.printStackTrace();}

	}

	public void loadMenuInfo() {
		// The cached menu is shown at once, before the network request. An invalid cache leaves
		// communityBean unusable, and the overlay stays until a response arrives.
		loadMenuFromCache();
		setupTabs();
		final String url = "https://api.newsportal.example/friends.php?m=Zone&a=index";
		try {
			PreferenceUtils.getLong(this, "sp_key_menu_nextreq");
			RequestParams params = new RequestParams();
			// Without an application object, the token is sent as an empty string.
			if (getNanduApplication() != null) {
				params.put("token",
						getNanduApplication().getUserToken());
			} else {
				params.put("token", "");
			}
			params.put("deviceid", DeviceIdProvider.getDeviceId(this));
			Logger2.logInfo(logTag, "loadMenuInfo = "
					+ url);
			NanduClient.post(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Logger2.logInfo(logTag, "onFailure");
							// Both handlers clear the flag, so the retry overlay can send a new
							// request after any response.
							requested = false;
							// A failure does not rebuild the tabs. Tabs built from the cache stay,
							// and the overlay appears only if communityBean is null.
							updateLoadingView();

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Logger2.logInfo(logTag, "loadMenuInfo = onSuccess");
							requested = false;
							String responseStr = null;
							try {
								responseStr = new String( responseBody, "utf-8");

								// The raw response is written to the cache only after it parses
								// to at least one category. Otherwise loadMenuFromCache rereads
								// the existing cached menu.
								Logger2.logInfo(logTag, "response = "
									+ responseStr);
								// communityBean is overwritten before validation, and an unusable
								// response is replaced on the next lines by rereading the cache.
								communityBean =	 CommunityBean.getBean(responseStr);
								if (communityBean != null && communityBean.data != null && communityBean.data.size() > 0) {
									com.tallario.utils.FileUtil.saveBytes(responseBody ,AppConstants.externalCacheDir  + AppConstants.dataDirName
											+ menuFileName);
									// The time of the last good fetch is stored under
									// "sp_key_menu_nextreq".
									PreferenceUtils.putLong(CommunityActivity.this, "sp_key_menu_nextreq", System.currentTimeMillis());
								} else {
									loadMenuFromCache();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (responseStr != null
									&& responseStr.length() > 0) {
								Logger2.logInfo(
										logTag,
										"loadMenuInfo = "
												+ responseStr);
							}
							// This rebuild runs even when decoding or parsing threw, using
							// whatever communityBean holds at that point.
							setupTabs();
						}


					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The variable fileName holds the file's contents, which are parsed straight into
	 * communityBean. A cache that parses to no categories is deleted, but communityBean keeps the
	 * parse result.
	 */
	private void loadMenuFromCache() {
		String  fileName = com.tallario.utils.FileUtil.readString(  AppConstants.externalCacheDir  + AppConstants.dataDirName   , menuFileName);
		Logger2.logInfo(logTag,"loadMenuInfo = IOUtil.fileISExists(Constants.Constants.DATA_PATH  + fileName)" + fileName);
		communityBean =CommunityBean.getBean(fileName);
		if (communityBean == null|| communityBean.data == null || communityBean.data.size() == 0) {
			com.tallario.utils.FileUtils.deleteFile(AppConstants.externalCacheDir
					+ AppConstants.dataDirName + menuFileName);
		}
	}
	protected void setupLoadingClickListener() {
		// The listener is attached only when the layout supplied tv_loading.
		if (loadingText != null) {
			loadingText.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_loading) {
			// A retry happens only while no menu is loaded. The spinner and loading image are
			// shown before the request is sent.
			if (communityBean == null) {   //网络加载
				loadingText.setBackgroundResource(R.drawable.logoloading);
				loadingProgress.setVisibility(View.VISIBLE);
				requestMenuIfNeeded();
			}
		}

	}

	@Override
	protected void onActionbarLeftClick(View v) {
		// When this screen is the root of its task, main is opened before the default navigation or back
		// handling still runs.
		if (isTaskRoot()) {
			openMainActivity();
		}
		super.onActionbarLeftClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key gets the same task-root handling as the left button, and super.onKeyDown
		// then performs the normal back action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTaskRoot()) {
				openMainActivity();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
	}

	/**
	 * The count comes from communityBean.data and the items come from tabFragments. Both are set
	 * together in setupTabs, so the positions line up. Any exception yields an empty title, a
	 * count of zero or a null item.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String pageTitle = "";
			try {
				pageTitle = communityBean.data.get(position).name;
			}catch (Exception e){e.printStackTrace();}
			return pageTitle;
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				count = communityBean.data.size();
			}catch (Exception e){e.printStackTrace();}
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment item = null;
			try {
				item = tabFragments.get(position);
			}catch (Exception e){e.printStackTrace();}
			return item;
		}

	}
}
