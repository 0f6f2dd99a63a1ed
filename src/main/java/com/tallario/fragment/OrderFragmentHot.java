/*
 * Shows a list of subscribable channels taken from the hot list of an OrderBean, and lets the user
 * subscribe to or unsubscribe from each row. A refresh fetches page one, getRefreshBean parses the
 * reply, and getContentCount and generateItemView read the hot list from the shared mContentBean.
 * Tapping a row's order button reaches submit through the OrderItem tag set in generateItemView.
 * On success, submit flips is_subscribe in this list, in the parent's photoData, in the total list
 * of the parent's first child fragment and in the myself list of its third. The isSubmiting flag
 * stops a second toggle request from starting while one is pending, and row clicks open a detail
 * screen through startOrderList.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.BaseFragmentActivity;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.bean.OrderBean;
import com.tallario.bean.OrderItem;
import com.tallario.bean.OrderResBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.HomePagerHolder;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class OrderFragmentHot extends BaseListFragment {

    /**
     * Reads the OrderItem that generateItemView stored as the clicked view's tag and passes its
     * id, current state and row index to submit; an exception, such as from a view with no
     * OrderItem tag, is swallowed and the click does nothing.
     */
    private View.OnClickListener clickOrder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                OrderItem item = (OrderItem) v.getTag();
                submit(item.id, item.is_subscribe, item.position);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Set just before a toggle request is posted; cleared in onFailure, in onFinish and in the
     * finally block of onSuccess, so submit ignores taps while it is set.
     */
    private boolean isSubmiting = false;
    /**
     * Gives access to the parent's photoData, photosPagerAdapter and fragmentsList that submit
     * updates; it is assigned only in newInstance.
     */
    private OrderFragment parentFragment = null;

    /**
     * The new fragment shares the parent's mContentBean reference, so both see the same OrderBean
     * until a refresh replaces it.
     */
    public static OrderFragmentHot newInstance(OrderFragment parentFragment) {
        final OrderFragmentHot f = new OrderFragmentHot();
        f.parentFragment = parentFragment;
        f.mContentBean = parentFragment.mContentBean;
        f.isSubFragment(true);
        return f;
    }

    @Override
    RequestParams getRefreshParams(RequestParams params) {
        // A refresh always asks for page "1" and sends row as the page size, so it reloads the
        // list from the start.
        params.put("a", "lists");
        params.put("page", "1");
        params.put("uid", getNanduApplication().getUserUid());
        params.put("row", String.valueOf(row));
        params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    protected void setContentBean(ContentBean bean) {
        mContentBean = bean;
    }

    @Override
    String getRefreshUrl() {
        return "http://api.news.example/api.php?m=Subscribe";
    }

    @Override
    protected String getLoadMoreUrl() {
        // Load-more uses the same endpoint as refresh; only the parameters differ.
        return getRefreshUrl();
    }

    @Override
    protected RequestParams getLoadMoreParams(RequestParams params) {
        Logger2.logInfo("OrderFragmentHot", "getLoadMoreParams page = " + page);
        params.put("a", "lists");
        // Takes the page counter kept by the base class and, unlike the refresh, sends no row
        // value.
        params.put("page", page);
        params.put("uid", getNanduApplication().getUserUid());
        params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    boolean canPullToRefresh() {
        return true;
    }

    @Override
    boolean canLoadMore() {
        // Load-more is switched off here and again in initView through setIsLoadMoreData(false).
        return false;
    }

    @Override
    View generateItemView(int position, View convertView, ViewGroup parent) {
        Logger2.logInfo("OrderFragmentHot", "generateItemView position = " + position);
        try {
            // A null bean or an out-of-range position throws here; the catch below logs it and
            // returns convertView unchanged.
            OrderBean bean = (OrderBean) mContentBean;
            OrderItem item = bean.hot.get(position);
            HomePagerHolder holder;

            // Inflates a row only when there is no recycled view, and caches its child views in a
            // HomePagerHolder kept in the row's tag so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.base_item_order, parent, false);
                holder = new HomePagerHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_base_item_title);
                holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_base_item_sub_title);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_base_item_image);
                holder.ivGroupItem0 = (ImageView) convertView.findViewById(R.id.iv_base_item_order);
                holder.llImagesGroup = (LinearLayout) convertView
                        .findViewById(R.id.ll_base_item_order);
                holder.ivImage.setLayoutParams(leftPhotoParamsC);
                convertView.setTag(holder);
            } else {
                holder = (HomePagerHolder) convertView.getTag();
            }

            // Stores the row index on the item so that submit, which gets the item through the
            // tag, knows which hot entry to update.
            item.position = position;
            holder.llImagesGroup.setTag(item);
            // "0" means not subscribed and shows the add icon; any other value shows the cancel
            // icon, which matches submit sending "add" only for "0".
            if (item.is_subscribe.equals("0")) {
                holder.ivGroupItem0.setImageResource(R.drawable.add_small);
            } else {
                holder.ivGroupItem0.setImageResource(R.drawable.cancel_add);
            }

            holder.llImagesGroup.setOnClickListener(clickOrder);

            holder.tvTitle.setText(FZTextView.ToDBC(item.name));
            // 标题过滤
            if (getDocIdList().contains(item.id)) {
                holder.tvTitle.setTextColor(getResources().getColor(
                        R.color.base_item_sub_title_color));
            } else {
                holder.tvTitle
                        .setTextColor(getResources().getColor(R.color.base_item_title_color));
            }
            holder.tvSubTitle.setText(FZTextView.ToDBC(item.digest));
            // The image shows only when the icon string has at least ten characters; a null or
            // shorter value hides the image view.
            if (item.icon != null && item.icon.length() >= 10) {
                holder.ivImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.icon, holder.ivImage, portraitOptions);
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            } else {
                holder.ivImage.setVisibility(View.GONE);
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            }
            // This check runs after the icon branch, so a blank digest hides the sub-title even
            // though both branches set it visible.
            if (isBlank(item.digest)) {
                holder.tvSubTitle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * cid is the channel id, state is its current is_subscribe value ("0" means not subscribed),
     * and pos is its index in the hot list.
     */
    private void submit(final String cid, final String state, final int pos) {
        if (isSubmiting) {
            return;
        }
        isSubmiting = true;

        // This cast needs the host activity to be a BaseFragmentActivity, which owns the progress
        // dialog.
        final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
        activity.showProgressDialog(R.string.str_submiting);
        RequestParams params = new RequestParams();
        // Chooses the action from the current state: "0" sends "add", and any other value sends
        // "cancel".
        if (state.equals("0")) {
            params.put("a", "add");
        } else {
            params.put("a", "cancel");
        }
        params.put("cid", cid);
        params.put("uid", getNanduApplication().getUserUid());
        params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
        // The callbacks below change shared list data, so they check isAddActivity() before
        // touching the UI.
        NanduClient.post("http://api.news.example/api.php?m=Subscribe", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Clears the flag even when no toast is shown, so a later tap can retry.
                isSubmiting = false;
                if (isAddActivity()) {
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void onFinish() {
                // In this HTTP library onFinish follows both success and failure, so the progress
                // dialog is closed here for either outcome.
                super.onFinish();
                isSubmiting = false;
                if (isAddActivity() && activity != null) {
                    activity.closeProgressDialog();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (isAddActivity()) {
                    try {
                        String content = "";
                        try {
                            content = new String(responseBody, "utf-8");
                            Logger2.logInfo("OrderListFragment", "content = " + content);
                            OrderResBean bean = OrderResBean.getBean(content);
                            // errcode 0 marks success. Otherwise the server's errmsg is shown, or
                            // a generic failure string when the reply cannot be parsed.
                            if (bean != null && bean.errcode == 0) {
                                Logger2.logInfo("OrderListFragment", "content = " + bean.errmsg);
                                showToast(bean.errmsg);

                                OrderBean ob;
                                String st;
                                ob = (OrderBean) mContentBean;
                                if (ob != null) {
                                    // pos comes from item.position, so it must still index the
                                    // same entry in hot; a reload in between would point it
                                    // elsewhere.
                                    OrderItem item = ob.hot.get(pos);

                                    // The new state is the opposite of the old one: for example,
                                    // state "0" sends "add", the item becomes "1" and the row
                                    // redraws with the cancel icon.
                                    if (state.equals("0")) {
                                        st = "1";
                                    } else {
                                        st = "0";
                                    }

                                    Logger2.logInfo("OrderFragmentHot", "pos=" + pos + " state=" + state);
                                    item.is_subscribe = st;
                                    notifyDataSetChanged();

                                    // Updates only the first photoData entry whose id matches cid,
                                    // then refreshes the pager so its button state agrees with
                                    // this list.
                                    if (parentFragment.photoData != null) {
                                        for (int j = 0; j < parentFragment.photoData.size(); j++) {
                                            if (parentFragment.photoData.get(j) != null
                                                    && parentFragment.photoData.get(j).id
                                                            .equals(cid)) {
                                                OrderItem it = parentFragment.photoData.get(j);
                                                it.is_subscribe = st;
                                                if (parentFragment.photosPagerAdapter != null) {
                                                    parentFragment.photosPagerAdapter
                                                            .notifyDataSetChanged();
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    // Assumes the parent's fragmentsList holds BaseListFragment
                                    // instances at indexes 0 and 2; index 0 is searched by id in
                                    // its total list.
                                    BaseListFragment temp = (BaseListFragment) parentFragment.fragmentsList
                                            .get(0);

                                    if (temp.mContentBean != null) {
                                        ob = (OrderBean) temp.mContentBean;
                                        for (int j = 0; j < ob.total.size(); j++) {
                                            OrderItem it = ob.total.get(j);
                                            if (it.id.equals(cid)) {
                                                it.is_subscribe = st;
                                                temp.notifyDataSetChanged();
                                                Logger2.logInfo("OrderFragmentHot", "chg total :pos=" + j
                                                        + " state=" + state);
                                                break;
                                            }
                                        }
                                    }

                                    // Index 2 keeps the myself list. Cancelling removes the
                                    // matching entry, and subscribing inserts a clone at the head
                                    // unless the id is already present.
                                    temp = (BaseListFragment) parentFragment.fragmentsList.get(2);
                                    if (temp.mContentBean != null) {
                                        ob = (OrderBean) temp.mContentBean;

                                        if (ob.myself == null) {
                                            // Creates an empty list so that the add branch below
                                            // has somewhere to insert when the bean came without
                                            // one.
                                            ob.myself = new ArrayList<OrderItem>();
                                        }

                                        if (state.equals("1")) {
                                            for (int j = 0; j < ob.myself.size(); j++) {
                                                OrderItem it = ob.myself.get(j);
                                                if (it != null && it.id.equals(cid)) {
                                                    // The loop breaks right after the removal, so the
                                                    // index shift that remove causes never affects
                                                    // iteration.
                                                    ob.myself.remove(it);
                                                    Logger2.logInfo("OrderFragmentHot", "del my :pos=" + j
                                                            + " state=" + state);
                                                    break;
                                                }
                                            }
                                        } else {
                                            boolean isHas = false;
                                            for (int j = 0; j < ob.myself.size(); j++) {
                                                OrderItem it = ob.myself.get(j);
                                                if (it != null && it.id.equals(cid)) {
                                                    isHas = true;
                                                    break;
                                                }
                                            }
                                            Logger2.logInfo("OrderFragmentHot", "add my :pos=add" + " state="
                                                    + state);
                                            if (!isHas) {
                                                // Inserting at index 0 puts the newest subscription
                                                // first in that list.
                                                ob.myself.add(0, item.clone());
                                            }
                                        }
                                        temp.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (bean != null) {
                                    showToast(bean.errmsg);
                                } else {
                                    showToast(R.string.str_order_failure);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Clears the flag even when parsing or list updates throw.
                        isSubmiting = false;
                    }
                }
            }
        });
    }

    @Override
    protected void addHeadView() {
        super.addHeadView();
    }

    @Override
    int getContentCount() throws Exception {
        // No bean yet means an empty list; otherwise the row count is the size of the hot list.
        if (mContentBean == null) {
            return 0;
        }
        OrderBean bean = (OrderBean) mContentBean;
        return StringUtils.sizeOf(bean.hot);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Runs after the base view setup so that it overrides any load-more setting made there.
        setIsLoadMoreData(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    /**
     * Packs the channel's fields into extras and starts a BaseFragmentActivity through the host
     * activity's startActivityForResult, so the result is delivered to that activity.
     */
    private void startOrderList(String channel_id, String name, String url,
            String isSubscribe, String title, int position) {
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 1523);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        intent.putExtra("isorder", isSubscribe);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        getActivity().startActivityForResult(intent, 1022);
    }


    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListViewItemClick(parent, view, position, id);
        try {
            OrderBean bean = (OrderBean) mContentBean;
            OrderItem item = bean.hot.get(position);
            // The icon is sent as the url extra and the digest as the title. The position extra is
            // item.position, set in generateItemView, not the position argument of this click.
            startOrderList(item.id, item.name, item.icon, item.is_subscribe, item.digest,
                    item.position);
            Logger2.logInfo("OrderFragmentAll", "onListViewItemClick item = " + item.type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean needSaveData() {
        return false;
    }

    @Override
    protected String getFragmentKey() {
        // Key under which the base class identifies this fragment's data; needSaveData above
        // returns false.
        return "fragment_data_order_hot";
    }

    @Override
    protected void onRefreshComplete(ContentBean bean) {
        super.onRefreshComplete(bean);
        OrderBean newBean = (OrderBean) bean;
        // An empty hot list after a refresh tells the list view that everything has been loaded.
        if (newBean != null && StringUtils.sizeOf(newBean.hot) == 0) {
            mListView.onLoadMoreAllCompleted();
        }
    }

    @Override
    ContentBean getRefreshBean(byte[] byteDatas) {
        String content = "";
        try {
            // If decoding fails, content stays empty and is still passed to OrderBean.getBean.
            content = new String(byteDatas, "utf-8");
        } catch (Exception e) {
        }
        Logger2.logInfo("OrderFragmentHot", "content = " + content);
        return OrderBean.getBean(content);
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
        try {
            OrderBean oldBean = (OrderBean) mContentBean;
            OrderBean newBean = (OrderBean) bean;

            Logger2.logInfo("OrderFragmentHot",
                    "StringUtils.sizeOf(newBean.items) = "
                            + StringUtils.sizeOf(newBean.hot));
            // New items are appended only when both beans and the old hot list exist and the new
            // batch is non-empty; in every other case the method reports false.
            if (oldBean != null && oldBean.hot != null && newBean != null
                    && StringUtils.sizeOf(newBean.hot) > 0) {
                synchronized (this) {
                    oldBean.hot.addAll(newBean.hot);
                    notifyDataSetChanged();
                }
                int newItemCount = StringUtils.sizeOf(newBean.hot);
                // True only when the batch is larger than both row minus five and five. With row
                // 20, 16 items give true and 15 give false; with row 8, at least 6 items are
                // needed.
                boolean isNearEnd = newItemCount > (row - 5) && newItemCount > 5;
                return isNearEnd;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast, reports false.
            return false;
        }
    }
}
