/*
 * Hosts a ViewPager that shows three MainLeftFragment tabs through a PagerAdapter built when the
 * root view is set up. The layout comes from getLayoutId, and initView fills in the pager. A
 * MainActivity.OnMainContentListener can be stored and read back through the getter and setter.
 */
package com.tallario.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallario.MainActivity;
import com.tallario.R;

public class MainContentFragment extends BaseFragment {

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;

	MainActivity.OnMainContentListener onMainContentListener = null;

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		mViewPager = (ViewPager)rootView.findViewById(R.id.view_pager);

		// The adapter must exist before initData runs, because initData adds the tabs to it.
		mPagerAdapter = new PagerAdapter(getActivity());
		initData();
	}

	private void initData(){

		mPagerAdapter.addTab(MainLeftFragment.class, null);
		mPagerAdapter.addTab(MainLeftFragment.class, null);
		mPagerAdapter.addTab(MainLeftFragment.class, null);
		// The adapter is attached only after all three tabs are added, so the pager sees the full
		// tab count at once.
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_content;
	}
	
	public MainActivity.OnMainContentListener getOnMainContentListener() {
		return onMainContentListener;
	}

	public void setOnMainContentListener(MainActivity.OnMainContentListener onMainContentListener) {
		this.onMainContentListener = onMainContentListener;
	}
	
	
}
