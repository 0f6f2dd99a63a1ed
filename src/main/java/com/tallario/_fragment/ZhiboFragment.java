/*
 * Hosts two tabs, live and video, as child fragments in a ViewPager linked to a CategoryTabStrip.
 * initViews builds one FragmentBean for each entry of titles and names, each holding a list
 * fragment pointed at its endpoint, and hands the beans to an inner FragmentStatePagerAdapter.
 * autoLoadData passes a reload to whichever page is current, so initViews must run first to set
 * pagerAdapter and viewPager.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tallario.R;
import com.tallario._bean.FragmentBean;
import com.tallario.listener.CategoryTabListener;
import com.tallario.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播，视频版块
 */
public class ZhiboFragment extends BaseFragment implements CategoryTabListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CategoryTabStrip tabStrip;
    private ViewPager viewPager;
    private ZhiboFragment.TabPagerAdapter pagerAdapter;
    private List<FragmentBean> fragmentList;
    /**
     * titles and names are parallel arrays; index i of each describes one tab.
     */
    String[] titles = {"直播", "视频"};
    String[] names = {"livenews", "video"};

    public ZhiboFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhibo;
    }

    public static ZhiboFragment newInstance(String param1, String param2) {
        ZhiboFragment fragment = new ZhiboFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        tabStrip = (CategoryTabStrip) findViewById(rootView, R.id.category_strip);
        viewPager = (ViewPager) findViewById(rootView, R.id.vp_fragment_homepage);
        fragmentList = new ArrayList<>();

        // Only the names "livenews" and "video" get a fragment and a list entry, so a name added
        // to names without a matching branch here produces no tab.
        for (int position = 0; position < titles.length; position++) {
            FragmentBean fragmentBean = new FragmentBean();
            fragmentBean.title = titles[position];
            fragmentBean.name = names[position];
            if (fragmentBean.name.equals("livenews")) {
                fragmentBean.fragment = LiveBackListFragment_new.newInstance("https://api.app.example/friends.php?m=Home&a=livenews");
                fragmentList.add(fragmentBean);
            } else if (fragmentBean.name.equals("video")) {
                fragmentBean.fragment = DiscoveryMainFragmentNew.newInstance(fragmentBean.title, "https://api.app.example/friends.php?m=Home&a=video", "video", "0");
                fragmentList.add(fragmentBean);
            }
        }
        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the activity.
        pagerAdapter = new ZhiboFragment.TabPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setCategoryTabListener(this);
        ///最终赋值ViewPager
        tabStrip.setViewPager(viewPager);

    }

    @Override
    public void onTabTitle(String channelName) {

    }


    @Override
    public void onTabSelected(int position) {

    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<FragmentBean> fragments;

        public TabPagerAdapter(FragmentManager fm, List<FragmentBean> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // An out-of-range position is caught and yields an empty title; getCount and getItem
            // fall back in the same way to 0 and null.
            try {
                title = fragments.get(position).title;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return title;
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                count = fragments.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                fragment = fragments.get(position).fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        /**
         * Returning POSITION_NONE for every object makes the ViewPager drop and rebuild all pages
         * on each notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }
    }

    @Override
    public void autoLoadData() {
        // instantiateItem returns the fragment the adapter holds for the current page, cast to
        // NormalRecyclerviewFragment. That page is scrolled to the top and marked as a first entry
        // before its own autoLoadData runs.
        NormalRecyclerviewFragment currentFragment = (NormalRecyclerviewFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        currentFragment.recyclerView.smoothScrollToPosition(0);
        currentFragment.isFirstEntry = true;
        currentFragment.autoLoadData();
    }
}
