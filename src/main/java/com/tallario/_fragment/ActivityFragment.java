/*
 * Shows NewsItem rows in a BaseRecyclerviewFragment list, built from FavHisBean responses, and
 * mirrors each fetched row into a local HistoryStore. The list starts from what
 * dataStore.getLikeHistory(1, 50) returns. The store is opened in onCreateView and closed in
 * onDestroyView, and initViews reads it, so initViews has to run between the two. A refresh clears
 * items and refills them from the response; load-more appends pages through appendPage, which
 * advances pageIndex for the next request. An "ok" response with no rows replaces the list with an
 * empty-state view whose button posts a LoginFailedEvent and finishes the activity.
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
import com.tallario.event.LoginFailedEvent;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsItem;
import com.tallario.common.AppConstants;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.holder.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityFragment extends BaseRecyclerviewFragment {
    private static final String ARG_TYPE = "type";

    private final String logTag = "ActivityFragment";

    private int fragmentType;

    /**
     * Created in onCreateView and closed in onDestroyView; initViews and appendItems use it in
     * between.
     */
    private HistoryStore dataStore;
    /**
     * Backing list read by getItem2 and getDataCount; it is null until initViews fills it, then
     * changed in place by onDataRefreshed and appendItems.
     */
    private List<NewsItem> items;


    public static ActivityFragment newInstance(int type) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        dataStore.closeDatabase();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataStore = new HistoryStore (getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt(ARG_TYPE);
        }
    }

    private int pageSize2 = 10;

    protected int pageIndex = 1;
    @Override
    protected void initViews(View rootView) {
        // Fills items from the store before super.initViews runs, so the list is non-null by the
        // time the base views exist.
        items = dataStore.getLikeHistory(1, 50);
        super.initViews(rootView);
        // Sets the base flags isFirstEntry and isLoading to known values before autoLoadData
        // starts the first load for this view.
        isFirstEntry = true;
        isLoading=false;
        autoLoadData();
    }
    @Override
    void bindData(Object o, int position) {

    }

    @Override
    boolean hasContent() {
        // Content is reported only with more than five rows: 6 items give true, 5 give false.
        return items != null && items.size() > 5;
    }

    @Override
    int getPageCount() {
        return pageSize2;
    }

    @Override
    int getItemViewType(int position) {
        return 0;
    }

    @Override
    View createItemView(ViewGroup parent, int itemType) {
        View itemViw = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_nopic, parent, false);
        // The tag is the item type as text; getItemViewType always returns 0 here, so every row is
        // tagged "0".
        itemViw.setTag("" + itemType);
        return itemViw;
    }

    @Override
    BaseViewHolder createViewHolder(View itemViw, int itemType, boolean isContent) {
        return new BaseViewHolder(itemViw, isContent);
    }

    private void bindItemClick(View itemview, Object data) {

        itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because items only ever receives NewsItem objects.
                NewsItem logEntity = (NewsItem) data;
                startNewsActivity(logEntity.docid, logEntity.url, null);
            }
        });
    }

    protected  void bindItem(int itemType, BaseViewHolder viewHolder, Object o) {
        final NewsItem     item = (NewsItem) o;
        viewHolder.nameView.setText(item.nickname);

        // A numeric ptime is formatted and written back into the item. Later binds of the same
        // item then skip formatting once the stored text is no longer numeric.
        if (StringUtils.isNumeric(item.ptime)) {
            item.ptime = StringUtils.formatTime(item.ptime + "");
        }
        viewHolder.timeView.setText(item.ptime);
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthorZone(item.uid, item.nickname);
            }
        });
        viewHolder.titleView.setText(item.title);


    }

    @Override
    protected void requestInternetData() {
        // A refresh restarts paging at 1, so the next load-more asks for page 2 again.
        pageIndex = 1;
        super.requestInternetData();
    }

    @Override
    Object getItem2(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    int getDataCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Activity&a=mylist2";
    }

    @Override
    protected String getPageKey() {
        return "https://api.newsapp.example/friends.php?m=Activity&a=mylist2";
    }

    @Override
    RequestParams buildRequestParams(RequestParams requestParams) {
        // Without the application object, the token is sent as an empty string rather than left
        // out.
        if (getNanduApplication() != null)
            requestParams.put("token", getNanduApplication().getUserToken());
        else
            requestParams.put("token", "");
        // A refresh always requests the first page, whatever pageIndex holds.
        requestParams.put("page", 1);

        return requestParams;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams requestParams) {
        if (getNanduApplication() != null)
            requestParams.put("token", getNanduApplication().getUserToken());
        else
            requestParams.put("token", "");

        // The first load-more sends page 2; pageIndex keeps the last page appended, advanced by
        // appendPage.
        requestParams.put("page", pageIndex + 1);
        return requestParams;
    }

    @Override
    ContentBean parseBean(byte[] response) {
        FavHisBean homeBean = null;
        try {
            // Decodes the bytes as UTF-8. Any decode or parse failure is printed and null is
            // returned, and onDataRefreshed treats null as a failed load.
            String content = new String(response, "utf-8");

            homeBean = FavHisBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeBean;
    }

    @Override
    void bindViewHolder(BaseViewHolder viewHolder, int position) {
        Object data = getItem2(position);
        bindItem(getItemViewType(position), viewHolder, data);
        bindItemClick(viewHolder.itemView, data);
    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        if (bean != null) {
            // Clearing in place keeps the same list object that getItem2 and getDataCount read.
            // This requires initViews to have set items first.
            items.clear();
            appendItems(bean);
        }
        FavHisBean homeBean = (FavHisBean) bean;

        // The empty-state view is shown only when errmsg equals "ok" and data has no rows. Any
        // other response, or a null bean, hides it instead.
        if (homeBean != null && homeBean.errmsg.equals("ok") && homeBean.data.size() == 0) {
            errorRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            if (followEntryView != null) {
                followText.setText(R.string.nd_find3);
                emptyTitle.setText("找个活动参加一下吧!");
                emptyTopImage.setImageResource(R.drawable.icon350_hd);
                followText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts LoginFailedEvent with 1 and closes the hosting activity; what
                        // happens next depends on the event's subscribers.
                        EventBus.getDefault().post(new LoginFailedEvent (1));
                        getActivity().finish();
                    }
                });
                followEntryView.setVisibility(View.VISIBLE);
            }
        } else {
            if (followEntryView != null) {
                followEntryView.setVisibility(View.GONE);
            }
        }

        super.onDataRefreshed(bean, fromNetwork);
        if (bean != null) {
            // Load-more is enabled after any parsed response, even one with no rows, and disabled
            // only when parsing gave null.
            setLoadMoreEnabled(true);
        } else {
            setLoadMoreEnabled(false);
        }
    }

    /**
     * Copies each FavHisBean row into a new NewsItem and appends it to items. It also records the
     * row's docid through AppConstants.pushRecentSearch and stores the item in dataStore. Nothing
     * is checked against rows already in items, so a row received twice is added twice.
     */
    private void appendItems(ContentBean bean) {
        List<FavHisBean.DataEntity> data = ((FavHisBean) bean).data;
        if (data != null) {
            for (int i = 0; i < data.size();
                 i++) {
                NewsItem     item =  new NewsItem();
                FavHisBean.DataEntity itemEntity =    data.get(i);
                item.headimgurl = itemEntity.headimgurl;
                item.url = itemEntity.url;
                item.title = itemEntity.title;
                item.ptime = itemEntity.ptime;
                item.docid = itemEntity.docid;
                item.nickname = itemEntity.nickname;
                item.id = itemEntity.id;
                item.uid = itemEntity.uid;
                item.replyneed = itemEntity.replyneed;
                item.replystat = itemEntity.replystat;
                items.add(item);
                AppConstants   .pushRecentSearch(itemEntity.docid);
                dataStore.addLikeHistory(item);

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_follow;
    }

    @Override
    protected boolean appendPage(ContentBean bean, int pageIndex) {
        // When the caller passes page 5, nothing is appended and false is returned. This check
        // reads the parameter, which shadows the field advanced below.
        if (pageIndex == 5) {
            return false;
        }
        boolean appended = false;
        FavHisBean homeBean = (FavHisBean) bean;
        if (homeBean.data != null && homeBean.data.size() > 0) {
            appendItems(bean);
            appended = true;
            // The counter advances only after a non-empty page, so an empty response leaves the
            // next request on the same page number.
            this.pageIndex++;
        }
        return appended;
    }

    @Override
    protected String getClassName2() {
        // Joins a fixed prefix with fragmentType; for example, type 2 gives "base_fragment_mind2",
        // so each type gets its own name.
        return "base_fragment_mind"
                + fragmentType;
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        // No local cache is used, so this list is filled only from network responses and the
        // stored history.
        return false;
    }

    @Override
    protected void onRefreshFailed() {
        Toast.makeText(context, R.string.nd_refresh_failure, Toast.LENGTH_SHORT).show();
    }
}
