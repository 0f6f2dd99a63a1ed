/*
 * Fills a recycler list from one fixed endpoint. The first request asks for page 1 with the user's
 * token, and each load-more asks for the page after currentPage; responses are decoded as UTF-8
 * into a HomeBean. A network refresh replaces homeBean, counts how many new items come before the
 * old list's first title, and hands that count to showUpdateTip. A loaded page is appended to the
 * same list under a lock. When the reply carries the not-logged-in message, or says ok with no
 * items, the follow entry view is filled in and shown instead, with a button leading to login or
 * to the community screen.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.CommunityActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._bean.HomeBean;
import com.tallario._bean.HomeItem;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.holder.BaseViewHolder;

public class HomeFragment extends NormalRecyclerviewFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";

    private static final String ARG_PARAM2 = "param2";
    /**
     * View type returned by getItemViewType when there is no bean or list to read.
     */
    public static final int DEFAULT_TYPE = 0;
    private String mParam1;
    private String mParam2;
    /**
     * Fixed value handed out by getPageCount.
     */
    private final int pageSize7 = 200;
    /**
     * Starts as an empty bean so the accessors have an object before the first load; cache loads
     * and refreshes replace it, and load-more appends to its list.
     */
    private HomeBean homeBean = new HomeBean();
    private final String tag2 = "HomeFragment";

    /**
     * The arguments travel in a Bundle so they come back with the fragment; onCreate copies them
     * into mParam1 and mParam2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Number of the last page shown. requestInternetData resets it to 1 and
     * buildMoreRequestParams asks for the page after it, so the first load-more asks for page 2;
     * appendPage advances it once that page is appended.
     */
    protected int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_follow;
    }

    @Override
    protected void initViews(View view) {
        // autoLoadData runs only once the superclass has set up the views.
        super.initViews(view);
        autoLoadData();
    }

    @Override
    int getItemViewType(int position) {
       // Parses the item's imgstyle string into the view type, so the server's value picks each
       // row's template; with no bean or list the default type 0 is used.
       if ( homeBean == null || homeBean.data == null || homeBean.data == null)
            return DEFAULT_TYPE;
        else {
                  return Integer.valueOf(homeBean.data.get(position).imgstyle);

        }
    }

    @Override
     void bindData(Object data, int itemType)  {
    }

    @Override
     Object getItem2(int position){
        // Gives null instead of throwing when the bean or its list is missing.
        if (homeBean == null || homeBean.data == null)
            return null;
        else
            return homeBean.data.get(position);
    }


    @Override
    void bindViewHolder( BaseViewHolder holder,int position) {
        // Content is bound through the three-argument overload first, then the click handler is
        // attached for the same item.
        Object item=getItem2(position);
        bindViewHolder(getItemViewType(position),holder,item);
        bindItemClick(holder,item);
    }


    /**
     * The item is cast to HomeItem and captured at bind time, so a recycled holder gets a fresh
     * listener on every bind. A click opens the document by docid and url, records the docid in
     * history and recolors the title.
     */
    private void bindItemClick(final BaseViewHolder holder, Object item) {
        final HomeItem homeItem = (HomeItem) item;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewsActivity(homeItem.docid, homeItem.url, null);
                recordHistory(homeItem.docid);
                setTitleColor(holder.titleView, homeItem.docid);
            }
        });
    }

    @Override
    boolean hasContent() {
        // Fewer than five items counts as no content: a list of 4 gives false, a list of 5 gives
        // true.
        return !(homeBean == null || homeBean.data == null ||  homeBean.data.size() < 5);
    }

    @Override
    int getPageCount() {
        return pageSize7;
    }



    @Override
    int getDataCount() {
        int count = 0;
        // Only the items in homeBean's list are counted; 0 when the bean or list is absent.
        if (homeBean != null && homeBean.data != null) {
            count += homeBean.data.size();
        }
        return count;
    }

    @Override
    String getPageName() {
        // Page name and page key return the same endpoint string.
        return "https://api.news-app.example/friends.php?m=Subscribe&a=index";
    }

    @Override
    protected String getPageKey() {
        return "https://api.news-app.example/friends.php?m=Subscribe&a=index";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // The first request always asks for page 1, sent as a string; the token is the
        // application's user token, or an empty string when there is no application object.
        params.put("page", "1");
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        return params;
    }



    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // Asks for the page after currentPage, e.g. page 2 when currentPage is 1; the token is
        // filled the same way as for the first page.
        params.put("page", currentPage + 1);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        return params;
    }


    @Override
    ContentBean parseBean(byte[] bytes) {
        String contentText = "";
        // If decoding fails, contentText stays empty and parsing is still tried; if
        // HomeBean.getBean throws, null is returned.
        try {
            contentText = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HomeBean homeBean2 = null;
        try {
            homeBean2 = HomeBean.getBean(contentText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeBean2;
    }


    @Override
    protected void onLocalCacheLoaded(ContentBean bean) {
        // homeBean is set before the superclass call, so getDataCount and getItem2 already reflect
        // the cached bean while it runs.
        homeBean = (HomeBean) bean;
        setupListHeader((HomeBean) bean);
        super.onLocalCacheLoaded(bean);
    }

    // Number of items before the first one whose title matches the old list's first title
    private int findInsertPosition(HomeBean hBean, HomeBean newBean) {
        // When the second bean has no items, the whole first list counts, e.g. a first list of 6
        // gives 6.
        if (newBean == null || newBean.data == null || newBean.data.size() == 0) {
            return (hBean == null || hBean.data == null) ? 0 : hBean.data.size();
        }
        int position = 0;
        // If no title matches, position ends at the first list's size; titles A, B, C searched for
        // B give 1.
        if (hBean != null && hBean.data != null && hBean.data.size() != 0)
            for (int i = 0; i < hBean.data.size(); i++) {
                if (hBean.data.get(i).title.equals(newBean.data.get(0).title)) {
                    break;
                }
                position = i + 1;
            }

        return position;
    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        int position = 0;
        // The new bean goes first and the current homeBean second, so the count is taken before
        // homeBean is replaced below; a cache load always reports 0.
        if (fromNetwork) {
            position = findInsertPosition((HomeBean) bean, homeBean);
        } else {
            position = 0;
        }

        homeBean = (HomeBean) bean;
        // A missing bean or errmsg is treated as neither "not logged in" nor "ok".
        if (homeBean != null && getString(R.string.str_not_login).equals(homeBean.errmsg)) {
            // This case and an ok reply with no items both fill in and show the follow entry view.
            initRecyclerView();
        } else if (homeBean != null && "ok".equals(homeBean.errmsg) && (homeBean.data == null || homeBean.data.size() == 0)) {
            initRecyclerView();
        } else {
            // Any other reply, a missing bean included, hides the follow entry view when it
            // exists.
            if (followEntryView != null)
                followEntryView.setVisibility(View.GONE);
        }
        setupListHeader((HomeBean) bean);
        super.onDataRefreshed(bean, fromNetwork);
        // showUpdateTip runs after the superclass has taken the new bean, using the count worked
        // out before homeBean was replaced.
        showUpdateTip(position, fromNetwork);

    }

    /**
     * The error layout is always hidden; the follow entry view is filled in and shown only when it
     * exists. A click with a null or empty token opens the login screen for result with request
     * code 9001 and shows the not-logged-in toast; with a token it opens the community screen.
     */
    private void initRecyclerView() {
        errorRefreshLayout.setVisibility(View.GONE);
        if (followEntryView != null) {
            followText.setText(R.string.nd_find3);
            emptyTitle.setText(R.string.nd_fragment_list);
            emptyTopImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon200_leida));
            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getNanduApplication().getUserToken() == null || getNanduApplication().getUserToken().equals("")) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 9001);
                        showToast(R.string.str_not_login);
                    } else {
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        startActivity(intent);

                    }
                }
            });
            followEntryView.setVisibility(View.VISIBLE);
        }
    }


    private void setupListHeader(HomeBean hBean) {
        // Only writes a log line; the bean argument is not read.
        Logger2.logInfo(tag2, "setListHeader");
    }


    @Override
    public void onClick(View v) {
        // Only the iv_header id is handled, and only by logging; other ids fall through the
        // switch.
        switch (v.getId()) {
            case R.id.iv_header:
                Logger2.logInfo(tag2, "广告图 click");
                break;
        }
    }

    @Override
    protected boolean appendPage(ContentBean bean, int currentPageNo) {
        HomeBean homeBean2 = (HomeBean) bean;
         // A missing list leaves the page counter alone so the same page is asked for again. The
         // method then falls through and returns false.
         if (homeBean2.data == null) {
        } else {
            Logger2.logInfo(tag2, homeBean2.data.size() + "");
            if (homeBean2.data == null || homeBean2.data.size() <= 0) {
                return false;
            } else {
                boolean addAllFlag;
                synchronized (this) {
                    Logger2.logDebug("followBean old size", String.valueOf(homeBean.data.size()));
                    // Items are added to homeBean's list while holding the fragment's monitor.
                    addAllFlag = homeBean.data.addAll(homeBean2.data);
                    Logger2.logDebug("followBean new size", String.valueOf(homeBean.data.size()));
                    Logger2.logDebug("add All flag", String.valueOf(addAllFlag));
                }
                // The counter moves only after an append: from 1, adding page 2 sets it to 2, so
                // the next load-more asks for page 3.
                currentPage++;
                return true;
            }
        }
        return false;
    }
    @Override
    protected void requestInternetData() {
        currentPage = 1;
        super.requestInternetData();
    }

    @Override
    protected String getClassName2() {
        return "base_fragment_home";
    }
}
