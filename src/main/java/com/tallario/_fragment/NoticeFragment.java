/*
 * Shows the signed-in user's chat notices as a paged list on top of BaseRecyclerviewFragment,
 * which drives loading and calls back into the hooks overridden here. A full refresh posts page 1
 * and replaces noticeBean in onDataRefreshed. Load-more posts page + 1 plus the last entry's
 * lastdateline, and appendPage adds the results to the same list. Each row shows avatar, unread
 * badge, name, text and time; tapping a row clears its unread flag and opens MessageActivity. A
 * CLOSE_CHAT event from EventBus reloads the whole list while the view exists.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.MessageActivity;
import com.tallario._bean.NoticeBean;
import com.tallario.event.MessageEvent;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.holder.NoticeViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通知列表
 */
public class NoticeFragment extends BaseRecyclerviewFragment {
    /**
     * Keys under which newInstance stores its two strings in the argument bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The one list every adapter hook reads; a refresh replaces it and a load-more appends to its
     * data list.
     */
    private NoticeBean noticeBean = new NoticeBean();
    /**
     * Number of the last page received: requestInternetData resets it to 1 and appendPage adds one
     * per received page.
     */
    protected int page = 1;//初始页1

    public static NoticeFragment newInstance(String param1, String param2) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private final String tag3 = this.getClass().getName();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Starts the first load as soon as the base class has built the views.
        autoLoadData();
    }

    @Override
    void bindData(Object o, int position) {

    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        // The bean comes from noticeBean.data at this position, and the single view type drives
        // both binding and click handling.
        Object bean = getItem2(position);
        int itemViewType = getItemViewType(position);
        //填充数据
        bindHolder(itemViewType, holder, bean);
        //设置点击监听
        setItemClickListener(holder.itemView, bean);
    }

    @Override
    View createItemView(ViewGroup parent, int viewType) {
        // Every view type inflates the same notice row; the tag keeps the type as text, e.g.
        // "130".
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_notice, parent, false);
        itemView.setTag(viewType + "");
        return itemView;
    }

    @Override
    BaseViewHolder createViewHolder(View itemView, int viewType, boolean isContent) {
        return new NoticeViewHolder(itemView, isContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while this
        // fragment has a view.
        EventBus.getDefault().register(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isLocalCacheEnabled() {

        return false;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }


    /**
     * event bus收到通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Only CLOSE_CHAT reloads: isFirstEntry is set before autoLoadData, so the list is fetched
        // again and unread badges match the server.
        if (event.type == MessageEvent.CLOSE_CHAT) {
            Logger2.logInfo("NoticeFragment", "onEventMainThread");
            isFirstEntry = true;
            autoLoadData();
        }
    }

    @Override
    boolean hasContent() {
        // Reports content only from five entries up: 4 entries gives false, 5 gives true, and a
        // null bean or list gives false.
        return !(noticeBean == null || noticeBean.data == null || noticeBean.data.size() < 5);
    }

    @Override
    int getPageCount() {
        // Page size reported to the base class.
        return 200;
    }

    @Override
    int getItemViewType(int position) {
        // The same type for every position, matching the single layout in createItemView.
        return 130;
    }

    @Override
    protected String getClassName2() {
        return "base_fragment_notice";
    }

    /**
     * 设置点击监听
     */
    private void setItemClickListener(View itemView, final Object item) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isnew locally means the badge is gone the next time this row is bound,
                // before any reload; touid and username go to the chat screen.
                NoticeBean.DataEntity bean = (NoticeBean.DataEntity) item;
                bean.isnew = "0";

                Intent intent = new Intent(context, MessageActivity.class);
                intent.putExtra("touid", bean.touid);
                intent.putExtra("author", bean.username);
                startActivity(intent);
            }
        });
    }

    /**
     * 填充列表项数据
     */
    protected void bindHolder(final int viewType, BaseViewHolder holder, Object itemBean) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        NoticeBean.DataEntity bean = (NoticeBean.DataEntity) itemBean;

        // Loads an avatar only for a real value: null, empty and the literal text "null" are
        // skipped, and the image view keeps whatever it showed.
        if (bean.avatar != null && !bean.avatar.equals("") && !bean.avatar.equals("null")) {
            Logger2.logInfo("NoticeFragment", "avatar不为空");
            imageLoader.displayImage(bean.avatar, viewHolder.headPic, icon200Options);
        }

        // isnew must not be null, since equals is called on it; only "1" shows the badge.
        if (bean.isnew.equals("1")) {
            viewHolder.numView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.numView.setVisibility(View.GONE);
        }

        // String.valueOf makes a null field show as the text "null" instead of throwing.
        viewHolder.nameView.setText(String.valueOf(bean.username));
        viewHolder.titleView.setText(String.valueOf(bean.text));
        viewHolder.timeView.setText(StringUtils.formatTime(bean.ctime));
    }

    @Override
    Object getItem2(int position) {
        // Returns null when nothing is loaded; otherwise position must be below data.size().
        if (noticeBean != null && noticeBean.data != null && noticeBean.data.size() > 0) {
            return noticeBean.data.get(position);
        }
        return null;
    }

    @Override
    int getDataCount() {
        // A null bean or list counts as zero items, which is what the base class sees before the
        // first response.
        if (noticeBean != null && noticeBean.data != null) {
            return noticeBean.data.size();
        }

        return 0;
    }

    @Override
    String getPageName() {
        return "https://api.news.example/msg.php?m=SingleChat&a=chatList";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // Without the application object an empty token is sent.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        // A full refresh always asks for page 1.
        params.put("page", 1);
        return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        // The next page is requested; page only advances once that page has been received.
        params.put("page", page + 1);
        // Sends the last loaded entry's lastdateline as a cursor; this reads data.get(size - 1),
        // so at least one entry must be loaded.
        if (noticeBean != null && noticeBean.data != null && noticeBean.data.get(noticeBean.data.size() - 1) != null && noticeBean.data.get(noticeBean.data.size() - 1).lastdateline != null) {
            params.put("lastdateline", noticeBean.data.get(noticeBean.data.size() - 1).lastdateline);
        }
        return params;
    }

    @Override
    ContentBean parseBean(byte[] responseBody) {
        NoticeBean bean = null;
        try {
            // Decodes the body as UTF-8; any decoding or parsing error is printed and null is
            // returned.
            String content = new String(responseBody, "utf-8");
            Logger2.logInfo("NoticeFragment", "content:" + content);
            bean = NoticeBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }


    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        try {
            // noticeBean is replaced before super runs, so the base class counts and binds the new
            // list; any exception from the cast or from super is printed and swallowed.
            noticeBean = (NoticeBean) contentBean;
            super.onDataRefreshed(contentBean, fromNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean appendPage(ContentBean content, int refreshType) {
        boolean result = false;

        NoticeBean bean = (NoticeBean) content;
        // page advances for every received page, even an empty one; only a non-empty page is added
        // and returns true.
        page++;
        if (bean.data != null && bean.data.size() > 0) {
            synchronized (this) {
                // Appends under this fragment's lock and reports true so the base class updates
                // the list.
                noticeBean.data.addAll(bean.data);
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void requestInternetData() {
        // Resets the counter so that after a refresh the next load-more asks for page 2.
        page = 1;
        super.requestInternetData();
    }
}
