/*
 * Shows the user's viewing history as a paged list by filling the hooks of
 * BaseRecyclerviewFragment for request parameters, JSON parsing, row binding and page appending.
 * Refreshes and cache loads replace the BrowseBean held in browse. Load-more pages are added to
 * that bean's data list, and the count and item getters read the same list. Each request carries
 * the user token and a device id, and page numbers follow the page field: a refresh resets it to 1
 * and each non-empty appended page raises it by one. A HistoryStore lives from onCreateView to
 * onDestroyView.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.BrowseBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.event.LoginFailedEvent;
import com.tallario.holder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class HistroyFragment extends BaseRecyclerviewFragment {

    private static final String ARG_TYPE = "type";
    private final int pageSize5 = 10;
    /**
     * An empty bean at first, so the count and item getters have something to read before the
     * first load.
     */
    private BrowseBean browse = new BrowseBean();

    private HistoryStore loadingDialog;
    /**
     * Last page merged into browse; it drives the page number that buildMoreRequestParams sends.
     */
    protected int page = 1;

    /**
     * Set from the arguments in onCreate and read only by getClassName2.
     */
    private int argType;

    private final String TAG = "HistroyFragment";

    public static HistroyFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        HistroyFragment f = new HistroyFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean contentBean) {
        // The cached bean becomes the list source before the base class displays it.
        browse = (BrowseBean) contentBean;
        super.onLocalCacheLoaded(contentBean);
    }

    @Override
    protected void requestInternetData() {
        // Sets the counter back to 1 before the base request, to match the first page that
        // buildRequestParams asks for.
        page = 1;
        super.requestInternetData();
    }

    @Override
    public void onDestroyView() {
        // Releases the store opened in onCreateView before the base tears the view down.
        loadingDialog.closeDatabase();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.logInfo(TAG, "onCreateView");
        loadingDialog = new HistoryStore(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argType = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        autoLoadData();
    }

    @Override
    void bindData(Object datas, int pageType) {

    }

    @Override
    boolean hasContent() {
        // Needs at least six items; a null bean, a null list or five items or fewer counts as
        // empty.
        return browse != null && browse.data != null && browse.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return pageSize5;
    }

    @Override
    int getItemViewType(int pos) {
        return 0;
    }

    @Override
    View createItemView(ViewGroup parent, int type) {

        View convertView = LayoutInflater.from(context).inflate(
                R.layout.item_nd_homepage_nopic, parent, false);
        convertView.setTag("" + type);
        return convertView;
    }

    @Override
    BaseViewHolder createViewHolder(View itemView, int viewType, boolean isContent) {
        return new BaseViewHolder(itemView, isContent);
    }

    private void bindClickListener(View convertView, final Object item) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a video open the news page; rows with one open the video page with
                // the row's title image.
                BrowseBean.DataEntity histroy = (BrowseBean.DataEntity) item;
                if (StringUtils.isEmpty(histroy.video)) //不是含视频的新闻/资讯
                    startNewsActivity(histroy.docid, histroy.url, null);
                else //含有视频的新闻/资讯
                    startVideoActivity(histroy.docid, histroy.url, histroy.video, histroy.titleimg);
            }
        });
    }

    /**
     * Called with the view type, always 0, as position, so the title branch runs for every row.
     */
    protected void bindViewHolder(int position, BaseViewHolder holder, Object datas) {
        final BrowseBean.DataEntity histroy = (BrowseBean.DataEntity) datas;

        holder.nameView.setText(histroy.nickname);
        if (histroy != null) {
            // Formats ctime again on every bind and does not store the result back on the entity.
            String dateStr = StringUtils.formatTime(String.valueOf(histroy.ctime));
            holder.timeView.setText(dateStr);
            holder.timeView.setVisibility(View.VISIBLE);
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthorZone(histroy.uid, histroy.nickname);
            }
        });
        switch (position) {
            case 0: {
                holder.titleView.setText(histroy.title);
                break;
            }
        }
    }

    @Override
    Object getItem2(int position) {
        // Expects a position below getDataCount; returns null when the bean or its list is null.
        return browse != null && browse.data != null ? browse.data.get(position) : null;
    }

    @Override
    int getDataCount() {
        return browse != null && browse.data != null ? browse.data.size() : 0;
    }

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Doc&a=viewlog";
    }

    @Override
    protected String getPageKey() {
        return getPageName();
    }

    @Override
    RequestParams buildRequestParams(RequestParams requestParams) {
        if (getNanduApplication() != null)
            requestParams.put("token", getNanduApplication().getUserToken());
        else
            requestParams.put("token", "");
        // Each request also carries the device id from DeviceIdProvider, both on refresh and on
        // load-more.
        requestParams.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        // A refresh always fetches the first page.
        requestParams.put("page", 1);
        return requestParams;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams requestParams) {
        if (getNanduApplication() != null)
            requestParams.put("token", getNanduApplication().getUserToken());
        else
            requestParams.put("token", "");
        requestParams.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        // The next page is requested; the counter advances only once that page is appended.
        requestParams.put("page", page + 1);
        return requestParams;
    }

    @Override
    ContentBean parseBean(byte[] bytes) {
        BrowseBean bean = null;
        try {
            // Decodes the bytes as UTF-8. A decoding or parsing failure is printed and null is
            // returned, which later turns load-more off in onDataRefreshed.
            String json = new String(bytes, "utf-8");


             bean = BrowseBean.getBean(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        // Sends the view type in the position slot of the three-argument overload, then sets the
        // row click for the same item.
        Object item = getItem2(position);
        int viewType = getItemViewType(position);
        bindViewHolder(viewType, holder, item);
        bindClickListener(holder.itemView, item);
    }

    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        // A null bean here makes getDataCount report 0.
        browse = (BrowseBean) contentBean;
        // The empty view with its history message appears only when errmsg is "ok" and the list is
        // null or empty. A null bean or any other response hides it.
        if (browse != null && browse.errmsg != null && browse.errmsg.equals("ok") && (browse.data == null || browse.data.size() == 0)) {
            this.errorRefreshLayout.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.GONE);
            if (followEntryView != null) {
                this.followText.setText(R.string.nd_find2);
                this.emptyTitle.setText("时间会给你答案");
                this.emptyTopImage.setImageResource(R.drawable.icon350_ls);
                this.followText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts a LoginFailedEvent with argument 1, then closes the host activity.
                        EventBus.getDefault().post(new LoginFailedEvent(1));
                        getActivity().finish();
                    }
                });

                this.followEntryView.setVisibility(View.VISIBLE);
            }
        } else {
            if (followEntryView != null)
                followEntryView.setVisibility(View.GONE);
        }

        super.onDataRefreshed(contentBean, fromNetwork);
        // Load-more is enabled after any parsed response, empty or not, and disabled when parsing
        // returned null.
        if (contentBean != null) {
            setLoadMoreEnabled(true);
        } else {
            setLoadMoreEnabled(false);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_follow;
    }

    @Override
    protected boolean appendPage(ContentBean contentBean, int resultCode) {
        boolean appended = false;
        // Result code 5 skips the merge entirely; any other code adds the page.
        if (resultCode != 5) {
            BrowseBean bean = (BrowseBean) contentBean;
            if (bean.data != null) {
                // Adds to the list of whichever bean the last refresh or cache load installed.
                browse.data.addAll(bean.data);
            }
            // Only a non-empty page raises the counter. For example, with page 1, ten new items
            // make it 2 and the next request asks for 3, while an empty reply keeps it at 1 so
            // page 2 is requested again.
            if (bean.data != null && bean.data.size() > 0) {
                appended = true;
                page++;
            }
        }
        return appended;
    }

    @Override
    protected String getClassName2() {
        // Key made from the type argument; for example, type 1 gives
        // "base_fragment_history_view1".
        return "base_fragment_history_view" + argType;
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        // Turns on the base local cache, whose data arrives through onLocalCacheLoaded.
        return true;
    }
}
