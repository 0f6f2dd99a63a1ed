/*
 * Shows view history and push history as two tabs of a ViewPager linked to a CategoryTabStrip, and
 * can clear the view history. initViews pairs each title with a fragment and gives them to
 * HistoryPagerAdapter. The action-bar title tagged "his" opens a confirm dialog. Confirming POSTs
 * the user token to the server, and on success the fragment in view reloads from the top.
 * Selecting tab 0 restores the clear action; other tabs only change the status bar color.
 */
package com.tallario._activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.BlockBean;
import com.tallario._bean.FragmentBean;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.HistroyFragment;
import com.tallario._fragment.HistroyPushFragment;
import com.tallario.listener.CategoryTabListener;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class HistoryMainActivity extends BaseActionBarActivity implements
		CategoryTabListener {
	private ViewPager viewPager;
	private HistoryPagerAdapter pagerAdapter;
	private CategoryTabStrip tabStrip;
	private List<FragmentBean> fragmentBeans;
	/**
	 * Parallel arrays: index i pairs a tab title with the name that picks its fragment.
	 */
	String titles[] = { "浏览历史", "推送历史" };
	String names[] = { "historyview", "historypush" };

	@Override
	int getLayoutId() {
		return R.layout.fragment_main_history;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void initViews() {

		super.initViews();
		initActionBar();

		tabStrip = (CategoryTabStrip) this.findViewById(R.id.category_strip);
		viewPager = (ViewPager) findViewById(R.id.vp_fragment_homepage);

		fragmentBeans = new ArrayList<FragmentBean>();
		// Names "historyview" and "historypush" create HistroyFragment(1) and
		// HistroyPushFragment(2). A name matching neither adds no bean, so the tab count follows
		// the bean list.
		for (int i = 0; i < titles.length; i++) {
			FragmentBean item = new FragmentBean();
			item.title = titles[i];
			item.name = names[i];

			if (item.name.equals("historyview")) {
				item.fragment = HistroyFragment.newInstance(1);
				fragmentBeans.add(item);
			} else if (item.name.equals("historypush")){
				item.fragment = HistroyPushFragment.newInstance(2);
				fragmentBeans.add(item);
			}
		}
		pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager(),
				fragmentBeans);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setCategoryTabListener(this);
		tabStrip.setViewPager(viewPager);
	}

	private void initActionBar() {
		this.setActionbarLeftDrawable(R.drawable.ico50_arrow);
		this.setTitleText(-1);
		this.setLeftText(R.string.string_nd_history, "");
		this.setActionbarRightDrawable(R.color.actionbar_bg);

		// The "his" tag is what onTitleClick checks to open the clear dialog.
		this.setTitle(R.string.string_nd_history_clear, "his");
	}

	@Override
	protected void onTitleClick(View v, String tag) {
		// Checks the clicked view's own tag, cast to String, against the tag set in initActionBar.
		if (((String) v.getTag()).equals("his")) {
			confirmClearHistory();
		}
	}

	private void confirmClearHistory() {
		DialogInterface.OnClickListener listene = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearHistory();
			}
		};
		showConfirmDialog(getString(R.string.string_nd_his_clear_message), listene, null);
	}

	private void clearHistory() {
		RequestParams r = new RequestParams();

		// Sends an empty token when no application object is available.
		if (getNanduApplication() != null)
			r.put("token", getNanduApplication().getUserToken());
		else
			r.put("token", "");
		// the parameters carry the user's token, so they are not logged
		Logger2.logInfo("HistoryMainActivity", "params prepared");
		// Callbacks check isFinishing so nothing is shown after the activity has closed.
		NanduClient.post("https://api.news-app.example/friends.php?m=Doc&a=cleanViewlog", r, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				if (!isFinishing()) {
					String content = "";
					try {
						// The body is decoded as UTF-8; any exception, including one from a null
						// body, leaves content empty.
						content = new String(arg2, "UTF-8");
					} catch (Exception e) {
						content = "";
					}
					Logger2.logInfo("HistoryMainActivity", "login content = " + content);
					BlockBean bean = BlockBean.getBean(content);

					// An unparsable reply (null bean) shows nothing. errcode 0 reloads the current
					// list and shows a toast; any other code shows the server's errmsg.
					if (bean != null) {
						if (bean.errcode == 0) {
							refreshCurrentList();
							showToast("清除成功");
						} else {
							showToast(bean.errmsg);
						}
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

				if (!isFinishing())
					showToast(R.string.network_error);

			}
		});
	}

	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener onConfirm,
			DialogInterface.OnClickListener onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.AlertDialogCustom));
		builder.setMessage(message)
				.setPositiveButton(R.string.string_nd_ok, onConfirm)
				.setNegativeButton(R.string.nd_cancel, onCancel).create().show();
	}

	@Override
	public void onTabTitle(String title) {

	}

	@Override
	public void onTabSelected(int index) {
		// Tab 0 restores the right drawable and the "his" clear title; any other tab only sets the
		// status bar color to white.
		if (index == 0) {
			
			this.setActionbarRightDrawable(R.color.actionbar_bg);
			this.setTitle(R.string.string_nd_history_clear, "his");
		}else {
			this.setStatusBarColor2(android.graphics.Color.WHITE);
		}
	}

	/**
	 * Adapter lookups catch their own exceptions and fall back to an empty title, a count of 0 or
	 * a null fragment. getItem returns the fragment already stored in each bean.
	 */
	private class HistoryPagerAdapter extends FragmentStatePagerAdapter {

		private List<FragmentBean> beans;

		public HistoryPagerAdapter(FragmentManager fm,
				List<FragmentBean> fragmentBeans) {
			super(fm);
			this.beans = fragmentBeans;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			try {
				title = this.beans.get(position).title;
			} catch (Exception e) {
				e.printStackTrace();
				title = "";
			}
			return title;
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				count = this.beans.size();
			} catch (Exception e) {
				e.printStackTrace();
				count = 0;
			}
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			try {
				fragment = this.beans.get(position).fragment;
			} catch (Exception e) {
				e.printStackTrace();
				fragment = null;
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every fragment as changed on each data set update.
			return POSITION_NONE;
		}
	}
	
	protected RelativeLayout rootLayout;

	/**
	 * getItem returns the stored fragment, so this reaches the live page. The cast assumes both
	 * fragments extend BaseRecyclerviewFragment. It scrolls to the top, sets isFirstEntry and
	 * calls autoLoadData.
	 */
	public void refreshCurrentList() {
		BaseRecyclerviewFragment histroyFragment = (BaseRecyclerviewFragment) pagerAdapter
				.getItem(viewPager.getCurrentItem());

		histroyFragment.getRecyclerView().smoothScrollToPosition(0);
		histroyFragment.isFirstEntry = true;
		histroyFragment.autoLoadData();
	}
}
