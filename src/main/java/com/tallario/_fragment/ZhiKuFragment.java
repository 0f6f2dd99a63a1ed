/*
 * Shows a tab strip over a view pager whose tabs come from a navigation request rather than a
 * fixed list. initViews binds the views and calls loadNavigation, which posts the user token and
 * device id. On success the response is parsed into navigationBean, and loadTabs builds one page
 * per entry of type "report", "home" or "order" and installs ZhiKuPagerAdapter. updateLoadingState
 * shows a retry overlay while navigationBean is null, and tapping that overlay retries.
 * refreshCurrentPage reloads only the page at index 2, on resume and when that tab is selected.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.MainActivity;
import com.tallario._activity.WebActivity;
import com.tallario._bean.FragmentBean;
import com.tallario._bean.ThinkThankNavigationBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.listener.CategoryTabListener;
import com.tallario.utils.NanduClient;
import com.tallario.widget.CategoryTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class ZhiKuFragment extends BaseActionBarFragment implements View.OnClickListener,CategoryTabListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private List<FragmentBean> fragmentBeans;
    private CategoryTabStrip tabStrip;
    private ViewPager viewPager;
    private ZhiKuPagerAdapter pagerAdapter;
    private boolean isLoading = false;
    private ThinkThankNavigationBean navigationBean;
    protected RelativeLayout loadingLayout;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhiku;
    }

    /**
     * Stores both strings in the arguments bundle under the ARG_PARAM1 and ARG_PARAM2 keys.
     */
    public static ZhiKuFragment newInstance(String param1, String param2) {
        ZhiKuFragment fragment = new ZhiKuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns at once until loadTabs has built fragmentBeans, so a resume before the
        // navigation response arrives reloads nothing.
        refreshCurrentPage();
        Logger2.logInfo("ZhiKuFragment","onResume=");
        MobclickAgent.onPageStart("ZhiKuFragment");
    }

    @Override
    protected void initViews(View view) {

        super.initViews(view);
        setLeftIcon(R.drawable.ico50_kf);
        setTitleText(R.string.string_main_zhiku, "");
        showUserAvatar(false);
        setTopLineVisibility(View.GONE);
        tabStrip = (CategoryTabStrip) findViewById(view, R.id.category_strip);
        viewPager = (ViewPager) findViewById(view, R.id.vp_fragment_homepage);

        loadingLayout = (RelativeLayout) view.findViewById(R.id.ll_loading);
        loadingLayout.setOnClickListener(this);
        loadingProgress = (ProgressBar) view
                .findViewById(R.id.pb_loading);
        loadingText = (TextView) view.findViewById(R.id.tv_loading);
        // Runs after every view lookup, because the response path reaches loadTabs and
        // updateLoadingState, which use the pager, tab strip and overlay views.
        loadNavigation();
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ll_loading:
                // Switches the overlay back to its loading look before the retry; if the request
                // fails again, updateLoadingState swaps in the failed image and hides the spinner.
                loadingText.setBackgroundResource(R.drawable.logoloading);
                loadingProgress.setVisibility(View.VISIBLE);
                loadNavigation();
                break;
            default:
                break;
        }
    }

    /**
     * Tabs follow the order of navigationBean.data, but entries of any other type are dropped, so
     * tab positions can differ from data positions. Example: types report, foo, order give two
     * tabs, with order at index 1.
     */
    private void loadTabs() {

        fragmentBeans = new ArrayList<>();
        if(navigationBean!=null){
            for(int i=0;i<navigationBean.data.size();i++) {

                FragmentBean fragmentBean = new FragmentBean();
                fragmentBean.title= navigationBean.data.get(i).name;
                fragmentBean.name= navigationBean.data.get(i).type;

                if(fragmentBean.name.equals("report") ){
                    fragmentBean.fragment = ZhiKuSub1Fragment.newInstance();
                    fragmentBeans.add(fragmentBean);
                }else if(fragmentBean.name.equals("home") ){
                    // Only the "home" tab passes its entry's title and api value, plus the fixed
                    // "home" and "0" values, into the page it creates.
                    fragmentBean.fragment = DiscoveryMainFragmentNew.newInstance(fragmentBean.title,navigationBean.data.get(i).api,"home","0");
                    fragmentBeans.add(fragmentBean);
                }else if(fragmentBean.name.equals("order") ){
                    fragmentBean.fragment = ZhiKuSub2Fragment.newInstance();
                    fragmentBeans.add(fragmentBean);
                }
            }
            pagerAdapter = new ZhiKuPagerAdapter(getChildFragmentManager(), fragmentBeans);

            viewPager.setAdapter(pagerAdapter);

            tabStrip.setCategoryTabListener(this);
            tabStrip.setViewPager(viewPager);
        }

        // This also hides the overlay, because the only caller runs it after navigationBean was
        // set with at least one entry.
        updateLoadingState();
    }

    @Override
    protected void onRightClick(View view) {
        Logger2.logInfo("ZhiKuFragment", "onActionbarRightClick()");
        ((MainActivity)getActivity()).openMind("mind_home");
    }

    @Override
    protected void onLeftClick(View view) {
        Logger2.logInfo("ZhiKuFragment", "onActionbarLeftClick()");

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", "http://h5.newsapp.example/index.php?m=Thinktank&a=index");
        intent.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(intent);
    }

    @Override
    public void onTabTitle(String title) {

    }

    @Override
    public void onTabSelected(int position) {
        // Index 2 matches the only index that refreshCurrentPage acts on, so selecting any other
        // tab does nothing.
        if(position==2){
            refreshCurrentPage();
        }
    }

    @Override
    public void autoLoadData() {
        // instantiateItem returns the page already attached at the current position, or creates
        // it. The page must be a NormalRecyclerviewFragment and pagerAdapter must exist, so this
        // only works after loadTabs. The list scrolls to the top and isFirstEntry is set before
        // the load starts.
        NormalRecyclerviewFragment fragment=(NormalRecyclerviewFragment)pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        fragment.recyclerView.smoothScrollToPosition(0);
        fragment.isFirstEntry=true;
        fragment.autoLoadData();
    }

    public void refreshCurrentPage(){
        Logger2.logInfo("ZhiKuFragment", "refresh");
        if(fragmentBeans==null || fragmentBeans.size()==0)
            return;
        int index = viewPager.getCurrentItem();
        FragmentBean fragment = fragmentBeans.get(index);
        if (index ==2) {
            Logger2.logInfo("ZhiKuFragment", "refresh 1");
            // A third page that is not a BaseRecyclerviewFragment throws on the cast; the error is
            // printed and nothing reloads.
            try {
                ((BaseRecyclerviewFragment) fragment.fragment).isFirstEntry = true;
                ((BaseRecyclerviewFragment) fragment.fragment).autoLoadData();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Depends only on whether any navigation response was ever parsed: a failure after an earlier
     * success leaves the overlay hidden.
     */
    protected void updateLoadingState() {
        if (navigationBean == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.drawable.logoload_failed);
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void loadNavigation() {

        if (!isLoading) {

            isLoading = true;

            try {
                RequestParams params = new RequestParams();
                // Sends an empty token when no application object is available.
                if(getNanduApplication()!=null) {
                    params.put("token", getNanduApplication().getUserToken());
                }else{
                    params.put("token", "");
                }
                params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
                String url= "https://api.newsapp.example/friends.php?m=Thinktank&a=nav";
                Logger2.logInfo("ZhiKuFragment", "loadMenuInfo ="+url);
                NanduClient.post(url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Logger2.logInfo("ZhiKuFragment", "onFailure");
                        updateLoadingState();
                        isLoading = false;
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        Logger2.logInfo("ZhiKuFragment", "loadMenuInfo = onSuccess");
                        try {
                            String s = new String(arg2,"utf-8");
                            Logger2.logInfo("ZhiKuFragment", "response = "+s);
                            // The parsed bean is kept even when its data is null or empty; then
                            // loadTabs is skipped and the current tabs and overlay stay as they
                            // are.
                            navigationBean = ThinkThankNavigationBean.getBean(s);

                            if (navigationBean != null && navigationBean.data != null
                                    && navigationBean.data.size() > 0) {
                                loadTabs();
                            }
                        } catch (Exception e) {

                        }
                        isLoading = false;
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLoading = false;
        }
    }

    /**
     * Serves the prebuilt fragments from fragmentBeans instead of creating new ones. Each accessor
     * catches exceptions, such as an out-of-range position, and then falls back to an empty title,
     * a count of 0 or a null fragment.
     */
    private class ZhiKuPagerAdapter extends FragmentStatePagerAdapter {
        private List<FragmentBean> fragments;
        public ZhiKuPagerAdapter(FragmentManager fm,List<FragmentBean> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        // Always recreate the pages when the data set changes
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title = "";
            try {
                title = fragments.get(position).title;
            }catch (Exception e){
                e.printStackTrace();
            }
            return title;
        }

        @Override
        public int getCount() {
            int count = 0;
            try{
                count = fragments.size();
            }catch(Exception e){
                e.printStackTrace();
            }

            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragmemt = null;
            try{
                fragmemt = fragments.get(position).fragment;
            }catch(Exception e){
                e.printStackTrace();
            }

            return fragmemt;
        }
    }
}
