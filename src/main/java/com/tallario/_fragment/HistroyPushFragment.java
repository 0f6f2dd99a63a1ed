/*
 * Shows a paged list loaded from the push log endpoint by filling the hooks of
 * BaseRecyclerviewFragment, in the same way as the viewing history list. Refreshes and cache loads
 * replace the BrowseBean in browse, load-more results are appended to its data list, and the row
 * count and items come from that list. Requests send the user token, a device id and a page
 * number. The page field is reset to 1 on refresh and raised only when a non-empty page is
 * appended. An empty "ok" response hides the list and error layouts and shows no empty-state view.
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
import com.tallario.holder.BaseViewHolder;

public class HistroyPushFragment extends BaseRecyclerviewFragment {

    private static final String ARG_TYPE = "type";
    private final int pageSize6 = 10;
    /**
     * Empty bean until the first load, so getDataCount returns 0 instead of failing.
     */
    private BrowseBean browse = new BrowseBean();

    private HistoryStore loadingDialog;
    /**
     * Last page appended; buildMoreRequestParams asks for the one after it.
     */
    protected int page = 1;

    /**
     * Comes from the arguments in onCreate and only feeds getClassName2.
     */
    private int argType;

    private final String TAG = "HistroyPushFragment";

    public static HistroyPushFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        HistroyPushFragment f = new HistroyPushFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean contentBean) {
        // The cached bean replaces browse before the base class draws it.
        browse = (BrowseBean) contentBean;
        super.onLocalCacheLoaded(contentBean);
    }

    @Override
    protected void requestInternetData() {
        // The counter is reset first so the next load-more follows the fresh first page.
        page = 1;
        super.requestInternetData();
    }

    @Override
    public void onDestroyView() {
        loadingDialog.closeDatabase();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.logInfo(TAG, "onCreateView");
        // Created for each new view and closed again in onDestroyView.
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
        // Counts as content only with more than five items.
        return browse != null && browse.data != null && browse.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return pageSize6;
    }

    @Override
    int getItemViewType(int pos) {
        // A single row type, 0, which is also what bindViewHolder passes as position.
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
                // Chooses the news page when video is empty, and the video page otherwise.
                BrowseBean.DataEntity histroy = (BrowseBean.DataEntity) item;
                if (StringUtils.isEmpty(histroy.video)) //不是含视频的新闻/资讯
                    startNewsActivity(histroy.docid, histroy.url, null);
                else //含有视频的新闻/资讯
                    startVideoActivity(histroy.docid, histroy.url, histroy.video, histroy.titleimg);
            }
        });
    }

    /**
     * The position argument is really the view type, 0 for every row, so the title is always set.
     */
    protected void bindViewHolder(int position, BaseViewHolder holder, Object datas) {
        final BrowseBean.DataEntity histroy = (BrowseBean.DataEntity) datas;

        holder.nameView.setText(histroy.nickname);
        if (histroy != null) {
            // Formats ctime on every bind without caching the result.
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
        // Valid only for positions below getDataCount; returns null without a bean or list.
        return browse != null && browse.data != null ? browse.data.get(position) : null;
    }

    @Override
    int getDataCount() {
        return browse != null && browse.data != null ? browse.data.size() : 0;
    }

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Doc&a=pushlog";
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
        requestParams.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        // Refresh requests always name page 1.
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
            String json = new String(bytes, "utf-8");


             // A UTF-8 decoding or parsing exception is printed and null is returned, which
             // disables load-more in onDataRefreshed.
             bean = BrowseBean.getBean(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        // Looks up the item, binds it using its view type, then attaches the row click.
        Object item = getItem2(position);
        int viewType = getItemViewType(position);
        bindViewHolder(viewType, holder, item);
        bindClickListener(holder.itemView, item);
    }

    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        browse = (BrowseBean) contentBean;
        // For an "ok" response with a null or empty list, both the list and error layouts are
        // hidden before the base handles the result; nothing else changes here.
        if (browse != null && browse.errmsg != null && browse.errmsg.equals("ok") && (browse.data == null || browse.data.size() == 0)) {
            this.errorRefreshLayout.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.GONE);
        }

        super.onDataRefreshed(contentBean, fromNetwork);
        // A non-null bean, even an empty one, keeps load-more on; null turns it off.
        if (contentBean != null) {
            setLoadMoreEnabled(true);
        } else {
            setLoadMoreEnabled(false);
        }

    }

    @Override
    protected int getLayoutId() {
        // Uses the plain list layout, which has no empty-state view.
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    protected boolean appendPage(ContentBean contentBean, int resultCode) {
        boolean appended = false;
        // Code 5 leaves both the list and the counter untouched.
        if (resultCode != 5) {
            BrowseBean bean = (BrowseBean) contentBean;
            if (bean.data != null) {
                browse.data.addAll(bean.data);
            }
            // Empty pages do not raise the counter. For example, with page 3, a page of items
            // makes it 4, while an empty reply keeps it at 3 and page 4 is asked for again.
            if (bean.data != null && bean.data.size() > 0) {
                appended = true;
                page++;
            }
        }
        return appended;
    }

    @Override
    protected String getClassName2() {
        // Key from the type argument; for example, type 0 gives "base_fragment_history_push0".
        return "base_fragment_history_push" + argType;
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        return true;
    }
}
