/*
 * Hosts the user's follow list: an AttentionFragment added into the R.id.fragment container of a
 * shared fragment-with-actionbar layout. onCreate records a visit event. initViews styles the
 * action bar and then adds the fragment, and each step catches and prints its own exceptions.
 * onResume and onPause bracket Umeng page timing under pageName, and tapping the title scrolls the
 * fragment's list back to the top.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._fragment.AttentionFragment;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户关注
 * 
 */
public class AttemtopmActivity extends BaseActionBarActivity {
	private AttentionFragment attentionFragment;
	/**
	 * Serves both as the Umeng page name and as the title tag that onTitleClick matches.
	 */
	private final String pageName = "AttemtopmActivity";

	@Override
	int getLayoutId() {
		return R.layout.activity_base_fragment_actionbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logInfo("AttemtopmActivity", "Oncreat()");
		ShareStatistics.recordEvent(context, "AttemtopmActivity_visit");
	}

	@Override
	protected void initViews() {
		try {
			super.initViews();
			initActionbar();
			initFragment();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		/** 页面统计 */
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 页面统计 */
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onTitleClick(View v, String tag) {
		// This string must match the tag passed to setTitle in initActionbar.
		if (tag.equals("AttemtopmActivity")) {
			// With no child views there is nothing to scroll; otherwise the list jumps to item 0
			// and then smooth-scrolls to the same item.
			if (attentionFragment.getRecyclerView().getChildCount() > 0) {
				attentionFragment.getRecyclerView()
						.scrollToPosition(0);
				attentionFragment.getRecyclerView()
						.smoothScrollToPosition(0);
			}
		}
	}

	private void initActionbar() {
		try {
			setActionbarBackground(R.color.actionbar_bg3);
			setActionbarLeftDrawable(R.drawable.ico50_arrow);
			setTitle(R.string.nd_my_guanzhu, pageName);
			setActionbarTitleColor(R.color.actionbar_bg2);
			// rightText is inherited; only its colour is set here, not its text.
			rightText.setTextColor(getResources().getColor(R.color.actionbar_bg2));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void initFragment() {
		try {
			// The (String) casts give both null arguments a type, so the call resolves to the
			// two-String newInstance.
			attentionFragment = AttentionFragment.newInstance((String) null, (String) null);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.fragment, attentionFragment);
			// commit schedules the add rather than running it immediately.
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
