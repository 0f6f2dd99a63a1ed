/*
 * Shows HomeItem rows from HomeBean responses in the base recycler fragment. Rows flagged isnew
 * show a badge, and a tap clears that flag on every row with the same uid before opening the
 * author's zone. A load starts in initViews, on a MessageEvent of UPDATE_TYPE from EventBus, and
 * on a broadcast with action "action_broad_cast_update_attention". The event and broadcast paths
 * set isFirstEntry before calling autoLoadData. A refresh replaces the shared homeBean, while
 * appendPage adds later pages to its data list and advances pageIndex. A not-logged-in or empty
 * "ok" response shows an empty-state view whose button opens CommunityActivity when logged in, or
 * LoginActivity otherwise.
 */
package com.tallario._fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.CommunityActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._bean.HomeBean;
import com.tallario._bean.HomeItem;
import com.tallario.event.MessageEvent;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.holder.NoticeViewHolder;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttentionFragment extends BaseRecyclerviewFragment {

    private final String logTag = "AttentionFragment";
    private View headerView2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
     * fragment's whole life, not only while its views exist.
     */
    private AttentionUpdateReceiver updateReceiver;


    public static AttentionFragment newInstance(String param1, String param2) {
        AttentionFragment attfragment = new AttentionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        attfragment.setArguments(args);
        return attfragment;
    }
    private int pageSize3 = 100;
    /**
     * Starts as an empty HomeBean so the adapter callbacks have a bean before the first response.
     * Each refresh replaces it, and appendPage extends its data list.
     */
    private HomeBean homeBean = new HomeBean();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_follow;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        autoLoadData();
    }
    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        Object data = getItem2(position);
        bindItem(getItemViewType(position), holder, data);
        bindItemClick(holder.itemView, data);
    }

    @Override
    void bindData(Object o, int arg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
            Logger2.logInfo(logTag, firstParam + ":" + secondParam);
        }

        updateReceiver = new AttentionUpdateReceiver();
        IntentFilter   filter = new IntentFilter ();
        filter.addAction("action_broad_cast_update_attention");
        // Registering uses the attached activity, so this relies on getActivity being non-null
        // during onCreate.
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paired with the unregister in onDestroyView. Greenrobot EventBus rejects a second
        // registration of the same subscriber, so each view creation must be matched by its
        // destroy before the next one.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initRecyclerView() {
        Logger2.logInfo(logTag,"setHeader");
    }

    private void initErrorView() {
        startActivity(new Intent (context, CommunityActivity.class));


    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        Logger2.logInfo(logTag, "onEventMainThread");
        if (event.type == MessageEvent.UPDATE_TYPE) {
            Logger2.logInfo(logTag, "onEventMainThread UPDATE_TYPE");
            // Marks the reload as a first entry before autoLoadData, the same way the broadcast
            // receiver does.
            isFirstEntry = true;
            autoLoadData();
        }
    }

    @Override
    boolean hasContent() {
        // Content is reported only with more than six rows: 7 give true, 6 give false.
        if (homeBean != null && homeBean.data != null && homeBean.data.size() > 6) {
            return true;
        }
        return false;
    }

    @Override
    int getPageCount() {
        return pageSize3;
    }

    @Override
    int getItemViewType(int position) {
        // Every row uses type 130, which createItemView stores as the tag "130".
        return 130;
    }

    @Override
    View createItemView(ViewGroup parent, int itemType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_notice, parent, false);
        itemView.setTag("" + itemType);
        return itemView;
    }

    @Override
    BaseViewHolder createViewHolder(View itemView, int itemType, boolean isContent) {
        return new NoticeViewHolder(itemView, isContent);
    }

    private void bindItemClick(View itemview, Object data) {

        itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeItem logEntity = (HomeItem) data;

                // Clears isnew on every row with the same uid, not just the tapped one, then
                // notifies the adapter so those badges hide. logEntity.uid must be non-null for
                // equals to work.
                for (int i = 0; i < homeBean.data.size(); i++) {
                    if (logEntity.uid.equals(homeBean.data.get(i).uid)) {
                        homeBean.data.get(i).isnew =0;
                    }
                }
                notifyDataChanged();
                startAuthorZone(logEntity.uid, logEntity.author);
            }
        });
    }


    protected void bindItem(final int pos, final BaseViewHolder viewHolder, Object data) {
        final HomeItem     homeItem = (HomeItem) data;
        NoticeViewHolder   viewHolder2= (NoticeViewHolder) viewHolder;

        // Skips loading when the URL is null, empty or the literal text "null", so the view keeps
        // whatever image it already showed.
        if (homeItem.headimgurl != null && !homeItem.headimgurl.equals("") && !homeItem.headimgurl.equals("null")) {
            imageLoader.displayImage(homeItem.headimgurl, viewHolder2.headPic, icon200Options);
        }
        if (homeItem.isnew == 1) {

            viewHolder2.numView.setVisibility(View.VISIBLE);
        } else {
            viewHolder2.numView.setVisibility(View.GONE);
        }
        // Concatenating with "" shows a null author as the text "null" rather than throwing.
        viewHolder2.nameView.setText(homeItem.author + "");
        viewHolder.titleView.setText(homeItem.title + "");
        viewHolder2.timeView.setText(StringUtils.formatTime(homeItem.ptime));
    }

    @Override
    Object getItem2(int position) {
        return homeBean != null && homeBean.data != null ? homeBean.data.get(position)
                : null;
    }

    @Override
    int getDataCount() {
        return homeBean != null && homeBean.data != null ? homeBean.data.size() : 0;
    }

    protected int pageIndex = 1;

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Subscribe&a=lists";

    }

    RequestParams buildRequestParams(RequestParams params) {

        if (getNanduApplication() != null)
            params.put("token", getNanduApplication().getUserToken());
        else
            params.put("token", "");
        params.put("page", 1);
        // Each request asks for 20 rows, sent as a string.
        params.put("row", String.valueOf(20));
        return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams requestParams) {
        if (getNanduApplication() != null)
            requestParams.put("token", getNanduApplication().getUserToken());
        else
            requestParams.put("token", "");
        // The first load-more asks for page 2; appendPage advances pageIndex once that page is
        // appended.
        requestParams.put("page", pageIndex + 1);
        requestParams.put("row", String.valueOf(20));
        return requestParams;
    }

    @Override
    ContentBean parseBean(byte[] response) {
        HomeBean homeBean = null;
        try {
            String content = new String(response, "utf-8");
            Logger2.logInfo(logTag, "content:" + content);
            homeBean = HomeBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeBean;
    }

    /**
     * Shows the empty-state view in place of the list and chooses the follow button's action by
     * login state. Logged-in users go to CommunityActivity through initErrorView; others go to
     * LoginActivity through loadFromInternet.
     */
    private void tryAutoLoad() {
        Logger2.logInfo(logTag, "setFollow:");
        errorRefreshLayout.setVisibility(View.GONE);


        if (followEntryView != null) {
            followText.setText(R.string.nd_find);
            followEntryView.setVisibility(View.VISIBLE);
            emptyTitle.setText(R.string.nd_fragment_list );
            emptyTopImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon200_leida));

        }

        if (getNanduApplication().isLoggedIn()) {
            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initErrorView();

                }
            });
        } else {
            followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFromInternet();

                }
            });
        }
    }

    private void loadFromInternet() {

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        showToast(R.string.str_not_login);
    }


    /**
     * Returns the index of the last row, in the first argument, that comes before the first row
     * whose title equals the second argument's first title. The first argument's final row is
     * never examined. Example: titles A, B, C, D against a list starting with C give 1; with no
     * match, 4 rows give 2; a single row gives 0.
     */
    private int findRefreshIndex(HomeBean homeBean, HomeBean newData) {
        if (newData == null || newData.data == null || newData.data.size() == 0) {
            // With no new data the whole old list counts, or none without an old list.
            return homeBean == null || homeBean.data == null ? 0 : homeBean.data.size();
        }
        if (homeBean == null || homeBean.data == null || homeBean.data.size() == 0) {
            return 0;
        }
        int refreshIndex = 0;

        // The bound stops one short of the end, so the final row is never compared.
        for (int i = 0; i < homeBean.data.size() - 1; i++) {

            if (!homeBean.data.get(i).title.equals(newData.data.get(0).title)) {
                refreshIndex = i;
            } else {
                break;
            }
        }
        return refreshIndex;
    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        // Any exception in this block is printed, and the remaining steps, including
        // super.onDataRefreshed and showUpdateTip, are skipped; this includes a null bean reaching
        // homeBean.errmsg.
        try {
            Logger2.logInfo(logTag, "onRefreshComplete:" + fromNetwork);
            int refreshIndex = 0;
            if (fromNetwork) {
                // Runs before homeBean is replaced, so the second argument is still the previous
                // list. Results that do not come from the network keep index 0.
                refreshIndex = findRefreshIndex((HomeBean) bean, homeBean);
            }

            homeBean = (HomeBean) bean;
            addHeaderView(null);
            // Compares errmsg with the localized not-logged-in text, so the server message must
            // match that resource exactly.
            if (homeBean.errmsg.equals(getString(R.string.str_not_login))) {
                tryAutoLoad();
            } else if (homeBean.errmsg.equals("ok") && (homeBean.data == null || homeBean.data.size() == 0)) {
                tryAutoLoad();

            } else {
                initRecyclerView();

                if (followEntryView != null) {
                    followEntryView.setVisibility(View.GONE);
                }
            }

            super.onDataRefreshed(bean, fromNetwork);
            showUpdateTip(refreshIndex, fromNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean appendPage(ContentBean bean, int pageIndex) {
        boolean appended = false;
        HomeBean homeBean2 = (HomeBean) bean;
        if (homeBean2.data != null && homeBean2.data.size() > 0) {
            // Locks on the fragment while appending to the shared list that the adapter callbacks
            // read.
            synchronized (this) {
                // Appends into the current homeBean's list, which must already exist; the new
                // page's rows follow the existing ones in order.
                this.homeBean.data.addAll(homeBean2.data);

            }
            appended = true;
            // The counter advances only after a non-empty page, so an empty response repeats the
            // same page number next time.
            this.pageIndex++;
        }

        return appended;
    }

    @Override
    protected void requestInternetData() {
        // A refresh restarts paging at 1, so the next load-more asks for page 2 again.
        pageIndex = 1;
        super.requestInternetData();
    }




    @Override
    protected String getClassName2() {
        return  "base_fragment_attentionfragment";
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        // With the local cache on, onDataRefreshed can run with fromNetwork false, which skips the
        // refresh-index calculation.
        return true;
    }

    public AttentionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo(logTag,"onResume:");
        // Page start and end are reported under the same logTag, so onResume and onPause must stay
        // paired.
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);

    }

    private class AttentionUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Ignores null input and any action other than the attention update.
                if (intent == null || context == null ||
                        !"action_broad_cast_update_attention".equals(intent.getAction())) {
                    return;
                }

                // Any exception thrown while reloading is swallowed without logging.
                isFirstEntry = true;;
                autoLoadData();

            } catch (Exception e) {

            }
        }
    }
}
