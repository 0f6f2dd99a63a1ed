/*
 * Searches one endpoint by keyword and lists entries with a nickname, profile and avatar, all in
 * one row type. onCreate stores the two arguments as category and subtitle, so keyword stays null
 * until onTextChanged or onTextSubmitted sets it. A submission resets to page 1 and reloads.
 * Replies are parsed into a SearchPoBean, which onDataRefreshed installs and appendPage extends,
 * advancing page for load-more requests. bindViewHolder fills each row, and a tap on a row calls
 * toggleFavor. BackPressEvent also triggers reloads while the view exists.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.SearchPoBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.holder.BaseViewHolder;
import com.tallario.listener.SearchFragment;
import com.tallario.event.BackPressEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关键字搜索自记
 */
public class SearchPoFragment extends NormalRecyclerviewFragment implements SearchFragment {
    /**
     * Written by newInstance and read in onCreate. The second value is stored as subtitle, which
     * appears only in log lines here.
     */
    private static final String ARG_KEY_ONE = "param1";
    private static final String ARG_KEY_TWO = "param2";
    private final String tag = "SearchPoFragment";
    private int page = 1;

    private String category;
    private String subtitle;
    private String keyword;
    /**
     * Starts empty so counts work before the first reply. getDataCount and getItem2 treat a null
     * bean or list as empty.
     */
    private SearchPoBean searchPoBean = new SearchPoBean();

    public SearchPoFragment() {
    }

    public static SearchPoFragment newInstance(String category, String keyword) {
        SearchPoFragment fragment = new SearchPoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_ONE, category);
        args.putString(ARG_KEY_TWO, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments are read before super.onCreate, so category and subtitle are set before the base
     * class creation runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            category = getArguments().getString(ARG_KEY_ONE);
            subtitle = getArguments().getString(ARG_KEY_TWO);
        }
        super.onCreate(savedInstanceState);
        Logger2.logInfo(tag, "onCreate:" + subtitle);
    }


    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        Logger2.logInfo(tag, "initView:" + subtitle);

    }

    protected void resetData() {
        page = 1;
        isRefresh = true;
    }

    /**
     * True from 7 items up; 6 or fewer count as no content.
     */
    @Override
    boolean hasContent() {
        return searchPoBean != null && searchPoBean.data != null && searchPoBean.data.size() > 6;
    }

    @Override
    int getPageCount() {
        return 1;
    }

    /**
     * Every row uses type 140, the only case the typed bindViewHolder fills.
     */
    @Override
    int getItemViewType(int position) {
        return 140;
    }

    @Override
    public void onTextChanged(String value) {
        keyword = value;

    }

    /**
     * Unlike onTextChanged, resets page to 1 and sets isRefresh before loading with the new
     * keyword.
     */
    @Override
    public void onTextSubmitted(String value) {
        keyword = value;
        Logger2.logInfo(tag,"searchKeyword:"+keyword);

        resetData();
        autoLoadData();

    }

    /**
     * The holder must be an OrderViewHolder and the item a SearchPoBean.DataEntity; a failed cast
     * is printed and the row is left unbound. For type 140 it shows nickname and profile, hides
     * orderLayout and loads the avatar with imgNoOptions. A row tap passes the entry's uid and
     * nickname to toggleFavor.
     */
    @Override
    protected void bindViewHolder(int dataType, final BaseViewHolder holder, Object data) {
        try {
            final SearchPoBean.DataEntity entry = (SearchPoBean.DataEntity) data;
            OrderViewHolder h = (OrderViewHolder) holder;
            switch (dataType) {
                case 140://自记用户
                    h.subTitle.setText(entry.profile);
                    h.titleView.setText(entry.nickname);
                    //右侧按钮
                    h.orderLayout.setVisibility(View.GONE);
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFavor(entry.uid,entry.nickname);
                        }
                    });
                    imageLoader.displayImage(entry.headimgurl,h.headPic, imgNoOptions);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    Object getItem2(int position) {
        return searchPoBean != null && searchPoBean.data != null ? searchPoBean.data.get(position) : null;
    }

    /**
     * getPageKey returns the same endpoint, so refresh and load-more differ only in page.
     */
    @Override
    String getPageName() {
        Logger2.logInfo(tag,"getRefreshUrl:https://api.news.example/friends.php?m=Zone&a=search");
        return "https://api.news.example/friends.php?m=Zone&a=search";
    }

    @Override
    protected String getPageKey() {
        Logger2.logInfo(tag,"getLoadMoreUrl:https://api.news.example/friends.php?m=Zone&a=search");
        return "https://api.news.example/friends.php?m=Zone&a=search";
    }

    /**
     * Builds a first page of 20 rows with the keyword (null until text arrives) and device id. The
     * token is empty when no application object exists.
     */
    @Override
    RequestParams buildRequestParams(RequestParams params) {
        page = 1;
        params.put("page", "1");
        params.put("row", String.valueOf(20));
        params.put("keyword", keyword);
        //2.请求token
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());

        } else {
            params.put("token", "");
        }
        // 3.设备id
        params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // Asks for the next page, so the first load-more after a refresh or reset asks for page 2;
        // appendPage advances page once that page is appended.
        params.put("page", page + 1);
        params.put("row", String.valueOf(20));
        params.put("keyword", keyword);
        //2.请求token
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());

        } else {
            params.put("token", "");
        }
        // 3.设备id
        params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    int getDataCount() {
        return searchPoBean != null && searchPoBean.data != null ? searchPoBean.data.size() : 0;
    }


    /**
     * searchPoBean is installed before super, so the base sees the new count. With zero results
     * the list and top image are hidden and the error layout shows the no-results text.
     */
    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        searchPoBean = (SearchPoBean) contentBean;
        super.onDataRefreshed(contentBean, fromNetwork);
        try {
            if (getDataCount() == 0) {
                refreshLayout.setVisibility(View.GONE);
                emptyTopImage.setVisibility(View.GONE);
                errorRefreshLayout.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.str_search_notmsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends under a lock on the fragment and advances page only for a non-empty page. A null or
     * empty page returns false, and searchPoBean.data must already exist.
     */
    @Override
    protected boolean appendPage(ContentBean tmp, int startIndex) {
        boolean hasNewData;
        SearchPoBean loadMoreContentBean = (SearchPoBean) tmp;
        if (loadMoreContentBean.data != null && loadMoreContentBean.data.size() > 0) {
            synchronized (this) {
                searchPoBean.data.addAll(loadMoreContentBean.data);
            }
            hasNewData = true;
            page++;
        } else {
            hasNewData = false;
        }
        return hasNewData;
    }

    /**
     * Decodes the bytes as UTF-8 and parses them with SearchPoBean.getBean; any exception yields
     * null.
     */
    @Override
    ContentBean parseBean(byte[] data) {
        ContentBean bean = null;
        try {
            String content = new String(data, "utf-8");
            Logger2.logInfo(tag, "getRefreshBean:" + content);
            bean = SearchPoBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    void bindData(Object data, int type) {

    }

    /**
     * Adds no separate click handler, because the typed bindViewHolder sets the row's own click.
     */
    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        final Object data = getItem2(position);
        final int type = getItemViewType(position);
        bindViewHolder(type, holder, data);
    }

    @Override
    protected String getClassName2() {
        return "fragment_data_searchpofragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }


    //////////////////////////////////////////////
    ////生命周期相关函数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so events arrive only while the view exists.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Loads before super.onActivityCreated. The keyword is still null unless text was entered
     * first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        autoLoadData();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Types 1 and 2 both reset to page 1 and reload; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackPressEvent event) {
        if (event.type == 1) {//重置数据
            resetData();
            autoLoadData();
        } else if (event.type == 2) {
            resetData();
            autoLoadData();
        }
    }

    /**
     * Paired with onPageEnd in onPause under the same tag.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }
    ////生命周期相关函数
    //////////////////////////////////////////////
}
