/*
 * Runs a keyword search and shows the results through the list base class. The type argument
 * selects the endpoint, and the keyword comes from the arguments or the search box.
 * buildRequestParams and parseBean produce the first-page request and its HomeBean reply, and
 * onDataRefreshed installs that reply or shows a no-results view. buildMoreRequestParams and
 * appendPage fetch and add later pages while advancing page. autoLoadData runs when the activity
 * is created, when text is submitted and on BackPressEvent, which arrives only while the view
 * exists.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.HomeBean;
import com.tallario._bean.HomeItem;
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
 * 关键字搜索新闻
 */
public class SearchArticleFragment extends NormalRecyclerviewFragment implements SearchFragment {
    /**
     * newInstance writes and onCreate reads these keys: type under "param1", keyword under
     * "param2".
     */
    private static final String ARG_KEYWORD = "param2";
    private static final String ARG_TYPE = "param1";
    /**
     * Also the page name reported to MobclickAgent in onResume and onPause.
     */
    private final String tag = "SearchArticleFragment";
    /**
     * Last page shown. Refresh always sends 1, and resetData puts this back to 1.
     */
    private int page = 1;

    private int type ;
    private String keyword;
    /**
     * Starts empty so counts and lookups work before the first reply. If onDataRefreshed receives
     * null, getDataCount reports 0 and getItem2 returns null.
     */
    private HomeBean homeBean = new HomeBean();
    public static final int REQUEST_CODE = 9120;


    public SearchArticleFragment() {
    }

    public static SearchArticleFragment newInstance(int type, String keyword) {
        Logger2.logInfo("SearchArticleFragment", "newInstance:");
        SearchArticleFragment fragment = new SearchArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE,type);
        args.putString(ARG_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(tag, "onCreate:");
        if (getArguments() != null) {
            // Defaults to 0 when absent. A type of 1 searches the Zone endpoint and any other
            // value searches the Doc endpoint. The type is also part of the cache key, so each
            // type is cached separately. A keyword submitted before the page was created stays.
            type = getArguments().getInt(ARG_TYPE,0);
            keyword = getArguments().getString(ARG_KEYWORD, keyword);
        }
    }


    protected void resetData() {
        page = 1;
        isRefresh = true;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        Logger2.logInfo(tag, "initView:");

    }

    /**
     * Only records the text; nothing is loaded until a submission or reload.
     */
    @Override
    public void onTextChanged(String value) {
        keyword = value;

    }

    /**
     * Leaves page alone, because buildRequestParams sets it to 1 whenever it builds a first-page
     * request.
     */
    @Override
    public void onTextSubmitted(String value) {
        keyword = value;
        Logger2.logInfo(tag,"searchKeyword:"+keyword);

        isRefresh = true;
        autoLoadData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    /**
     * Example: type 1 gives "base_fragment_discovery_article1".
     */
    @Override
    protected String getClassName2() {
        return "base_fragment_discovery_article" + type;
    }

    /**
     * True from 6 items up; 5 or fewer, or no list, count as no content.
     */
    @Override
    boolean hasContent() {
        return homeBean != null && homeBean.data != null && homeBean.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return pageSize;
    }

    /**
     * Unlike getItem2, this reads homeBean.data without null checks, and every item must be a
     * HomeItem.
     */
    @Override
    int getItemViewType(int position) {
        Object obj = homeBean.data.get(position);
        return typeForItem((HomeItem) obj);
    }

    @Override
    Object getItem2(int position) {
        return homeBean != null && homeBean.data != null ? homeBean.data.get(position) : null;
    }

    /**
     * getPageKey returns the same endpoint for a given type, so refresh and load-more differ only
     * in their parameters.
     */
    @Override
    String getPageName() {
        Logger2.logInfo(tag,"getRefreshUrl:"+type);
        if(type==1){
            return "https://api.news.example/friends.php?m=Zone&a=search";
        }else{
            return "https://api.news.example/friends.php?m=Doc&a=search";
        }
    }

    @Override
    protected String getPageKey() {
        Logger2.logInfo(tag,"getLoadMoreUrl:"+type);
        if(type==1){
            return "https://api.news.example/friends.php?m=Zone&a=search";
        }else{
            return "https://api.news.example/friends.php?m=Doc&a=search";
        }
    }

    /**
     * Builds a first page of 20 rows with the current keyword and device id. The token is empty
     * when no application object is available.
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
        return homeBean != null && homeBean.data != null ? homeBean.data.size() : 0;
    }


    /**
     * homeBean is assigned before super, so anything super reads through getDataCount or getItem2
     * sees the new data. With zero items the list is hidden and the empty image and error text
     * show; failures there are printed and ignored.
     */
    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        homeBean = (HomeBean) contentBean;
        super.onDataRefreshed(contentBean, fromNetwork);
        try {
            if (getDataCount() == 0) {
                refreshLayout.setVisibility(View.GONE);
                emptyTopImage.setVisibility(View.VISIBLE);
                errorRefreshLayout.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.str_search_notmsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a page under a lock on the fragment and advances page only when the page had items. A
     * null or empty page returns false. homeBean.data must already be non-null.
     */
    @Override
    protected boolean appendPage(ContentBean tmp, int startIndex) {
        boolean hasNewData;
        HomeBean loadMoreContentBean = (HomeBean) tmp;
        if (loadMoreContentBean.data != null && loadMoreContentBean.data.size() > 0) {
            synchronized (this) {
                homeBean.data.addAll(loadMoreContentBean.data);
            }
            hasNewData = true;
            page++;
        } else {
            hasNewData = false;
        }
        return hasNewData;
    }

    /**
     * Decodes the bytes as UTF-8 and parses them with HomeBean.getBean; any exception yields null.
     */
    @Override
    ContentBean parseBean(byte[] data) {
        ContentBean bean = null;
        try {
            String content = new String(data, "utf-8");
            int len = content.length();
            Logger2.logInfo(tag, "getRefreshBean:" + content);
            bean = HomeBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    void bindData(Object data, int type) {
    }

    /**
     * Binds through the inherited typed bindViewHolder, then attaches the inherited item click
     * handler.
     */
    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        final Object data = getItem2(position);
        final int type = getItemViewType(position);
        bindViewHolder(type, holder, data);
        //item点击事件
        bindItemClick(holder, data, type);
    }



    //////////////////////////////////////////////
    ////生命周期相关函数
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so BackPressEvent arrives only while the view
        // exists.
        EventBus.getDefault().register(this);//注册事件
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);//解除注册
        super.onDestroyView();
    }

    /**
     * Starts the first load before super.onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        autoLoadData();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Types 1 and 2 both go back to page 1 and reload; other types are ignored.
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
