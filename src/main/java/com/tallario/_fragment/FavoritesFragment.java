/*
 * Shows the signed-in user's favorites as a paged list by filling the hooks of
 * BaseRecyclerviewFragment: request parameters, JSON parsing, row creation and binding, and page
 * appending. A refresh or a cache load replaces the FavHisBean held in favHis. Load-more results
 * are added to that bean's data list, and the row count and items are read from the same list. The
 * page field tracks the last page appended: a refresh resets it to 1, load-more asks for page + 1,
 * and appendPage raises it only when a non-empty page arrives. A HistoryStore is opened in
 * onCreateView and closed in onDestroyView.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.FavHisBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.event.LoginFailedEvent;
import com.tallario.holder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class FavoritesFragment extends BaseRecyclerviewFragment {

    private static final String ARG_TYPE = "type";
    private final int pageSize4 = 10;
    /**
     * Starts as an empty bean so getDataCount and getItem2 work before any data arrives.
     */
    private FavHisBean favHis = new FavHisBean();


    private HistoryStore loadingDialog;

    /**
     * Number of the last page held in favHis: 1 after a refresh, then one higher for each
     * non-empty page appended.
     */
    protected int page = 1;

    /**
     * Read from the arguments in onCreate and used only by getClassName2; it stays 0 when no
     * arguments were set.
     */
    private int argType;

    private final String TAG = "FavoritesFragment";

    public static FavoritesFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        FavoritesFragment f = new FavoritesFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void requestInternetData() {
        // Resets the counter before the base request, because buildRequestParams always asks for
        // page 1 and load-more must continue from there.
        page = 1;
        super.requestInternetData();
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean contentBean) {
        // Kept as the data source before the base class renders it, so the count and item getters
        // read the cached list.
        favHis = (FavHisBean) contentBean;
        super.onLocalCacheLoaded(contentBean);
    }

    @Override
    public void onDestroyView() {
        loadingDialog.closeDatabase();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // True only with six or more items; a null bean or list, or five items or fewer, counts as
        // no content.
        return favHis != null && favHis.data != null && favHis.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return pageSize4;
    }

    @Override
    int getItemViewType(int pos) {
        // Every row uses type 0, which the two-argument bindViewHolder passes on in place of a
        // position.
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
                // Uses the entity captured at bind time. An empty video field opens the news page;
                // otherwise the video page opens with the entity's title image.
                FavHisBean.DataEntity favorites = (FavHisBean.DataEntity) item;
                if (StringUtils.isEmpty(favorites.video)) //不是含视频的新闻/资讯
                    startNewsActivity(favorites.docid, favorites.url, null);
                else //含有视频的新闻/资讯
                    startVideoActivity(favorites.docid, favorites.url, favorites.video, favorites.titleimg);
            }
        });
    }

    /**
     * The position parameter receives the view type, which is always 0, so case 0 runs for every
     * row and every row gets its title.
     */
    protected void bindViewHolder(int position, BaseViewHolder holder, Object datas) {
        final FavHisBean.DataEntity favorites = (FavHisBean.DataEntity) datas;

        holder.nameView.setText(favorites.nickname);
        // raw timestamps are formatted once and kept on the entity
        if (StringUtils.isNumeric(favorites.ctime)) {
            // The formatted text is stored back, so a later rebind finds it no longer numeric and
            // shows it as it is rather than formatting it twice.
            favorites.ctime = StringUtils.formatTime(String.valueOf(favorites.ctime));
        }
        holder.timeView.setText(favorites.ctime);
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthorZone(favorites.uid, favorites.nickname);
            }
        });
        switch (position) {
            case 0: {
                holder.titleView.setText(favorites.title);
                break;
            }
        }
    }

    @Override
    Object getItem2(int position) {
        // position must be below getDataCount; with no bean or list this returns null.
        return favHis != null && favHis.data != null ? favHis.data.get(position) : null;
    }

    @Override
    int getDataCount() {
        return favHis != null && favHis.data != null ? favHis.data.size() : 0;
    }

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Favor&a=lists";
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

        requestParams.put("page", 1);
        return requestParams;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams requestParams) {
        if (getNanduApplication() != null)
            requestParams.put("token", getNanduApplication().getUserToken());
        else
            requestParams.put("token", "");
        // The next page is requested; the counter advances only once that page is appended.
        requestParams.put("page", page + 1);
        return requestParams;
    }

    @Override
    ContentBean parseBean(byte[] bytes) {
        FavHisBean bean = null;
        try {
            // Decodes the bytes as UTF-8. Any failure here or in FavHisBean.getBean is printed and
            // null is returned, and onDataRefreshed then turns load-more off.
            String json = new String(bytes, "utf-8");
            bean = FavHisBean.getBean(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        // Passes the view type where the three-argument overload expects a position, then binds
        // the row click to the same item.
        Object item = getItem2(position);
        int viewType = getItemViewType(position);
        bindViewHolder(viewType, holder, item);
        bindClickListener(holder.itemView, item);
    }

    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        favHis = (FavHisBean) contentBean;
        // The empty view is shown only when the server reported "ok" with a null or empty list. A
        // null bean or any other errmsg hides it instead.
        if (favHis != null && favHis.errmsg != null && favHis.errmsg.equals("ok") && (favHis.data == null || favHis.data.size() == 0)) {
            this.errorRefreshLayout.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.GONE);

            if (followEntryView != null) {
                this.followText.setText(R.string.nd_find2);
                this.emptyTitle.setText("喜欢，就收藏起来吧!");
                this.emptyTopImage.setImageResource(R.drawable.icon350_sc);
                this.followText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
        // Load-more stays on after any non-null result, even an empty one, and goes off only after
        // a parse failure.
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
    protected void onRefreshFailed() {

        Toast.makeText(context, R.string.nd_refresh_failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean appendPage(ContentBean contentBean, int resultCode) {
        boolean appended = false;
        // Any result code other than 5 is merged; with 5 nothing is added and the counter is
        // unchanged.
        if (resultCode != 5) {
            FavHisBean bean = (FavHisBean) contentBean;
            if (bean.data != null) {
                favHis.data.addAll(bean.data);
            }
            // An empty page does not count. After a refresh page is 1; a 10-item response raises
            // it to 2 and the next request asks for 3, while an empty response leaves it at 1 and
            // the next request asks for 2 again.
            if (bean.data != null && bean.data.size() > 0) {
                appended = true;
                page++;
            }
        }
        return appended;
    }

    @Override
    protected String getClassName2() {
        Logger2.logInfo("FavoritesFragment", "getFragmentKey保存");
        // Builds the key from the type argument, so each type gets its own key; for example, type
        // 2 gives "base_fragment_fav2".
        return "base_fragment_fav" + argType;
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        return true;
    }
}
