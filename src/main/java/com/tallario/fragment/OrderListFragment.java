/*
 * Shows one channel's news timeline as a paged list, with a header pager for the channel's picture
 * and description and an action-bar button that subscribes or unsubscribes. newInstance packs the
 * arguments that onCreate reads back. The base list class then calls the refresh and load-more
 * hooks to build requests, parse replies into a NewsBean and draw rows through generateItemView. A
 * refresh can swap the header item for the server's channel item and set isOrder, which drives
 * both the action-bar label and the request sent by submit. Tapping a row opens a photo, web or
 * news-pager activity and marks its docid as read; the back button hands position, subscription
 * state and channel id back to the caller.
 */
package com.tallario.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.BaseFragmentActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsBean;
import com.tallario.bean.NewsItem;
import com.tallario.bean.OrderResBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.utils.OrderPagerHolder;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;
import com.tallario.widget.PositionBar;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class OrderListFragment extends BaseListFragment {
    private String channel_id;
    private String name;
    private String url;
    private String title;
    /**
     * Index passed in by the caller; zero or more makes the back button return a result, while a
     * negative value skips it.
     */
    private int position;

    /**
     * url and title are stored only when non-null, so onCreate reads null for them otherwise.
     * isOrder is stored as given and replaces the field's "0" default; initActionBarRight and
     * submit compare it against "0" and "1".
     */
    public static OrderListFragment newInstance(String channel_id, String name, String url, String title,String isOrder, int position) {
        OrderListFragment f = new OrderListFragment();

        Bundle args = new Bundle();
        args.putString("channel_id", channel_id);
        args.putString("name", name);
        if (url != null) {
            args.putString("url", url);
        }
        if (title != null) {
            args.putString("title", title);
        }
        args.putString("isorder", isOrder);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so isOrder stays "0" and position stays
        // 0.
        if (getArguments() != null) {
            channel_id = getArguments().getString("channel_id");
            name = getArguments().getString("name");
            url = getArguments().getString("url");
            title = getArguments().getString("title");
            isOrder = getArguments().getString("isorder");
            position = getArguments().getInt("position");
        }
    }

    @Override
    ContentBean getRefreshBean(byte[] byteDatas) {
        String content = "";
        try {
            content = new String(byteDatas, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.logInfo("OrderListFragment", "getRefreshBean content = " + content);
        return NewsBean.getBean(content);
    }

    @Override
    RequestParams getRefreshParams(RequestParams params) {
        params.put("page", "1");
        params.put("row", String.valueOf(row));
        params.put("channel_id", channel_id);
        params.put("uid", getNanduApplication().getUserUid());
        params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    String getRefreshUrl() {
        return "http://api.news.example/api.php?m=Weijuzhen&a=timeline";
    }
    @Override
    protected String getLoadMoreUrl() {
        return super.getLoadMoreUrl();
    }

    @Override
    protected RequestParams getLoadMoreParams(RequestParams params) {
        params.put("page", page);
        params.put("channel_id", channel_id);
        params.put("row", String.valueOf(row));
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
        return true;
    }

    @Override
    protected void onRefreshComplete(ContentBean bean) {
        // The base class runs first; an empty item list then tells the list view that nothing more
        // can be loaded.
        super.onRefreshComplete(bean);
        NewsBean newBean = (NewsBean) bean;
        if (newBean != null && StringUtils.sizeOf(newBean.items) == 0) {
            mListView.onLoadMoreAllCompleted();
        }
        try {
            // This log allows for a missing channelItem and prints the whole imglist, so it does
            // not throw before the header update below.
            Logger2.logInfo("OrderListFragment"," newBean.channelItem.is_subscribe = "+(newBean != null && newBean.channelItem != null ? newBean.channelItem.is_subscribe+" imglist="+newBean.channelItem.imglist : null));
            // The header takes the server's channel item only when the url argument is null or
            // shorter than 10 characters. For example, a 30-character url keeps the placeholder
            // built in addHeadView. The new subscription flag updates the action-bar label before
            // the pager is redrawn.
            if(newBean != null && newBean.channelItem != null &&(url == null||url.length()<10)){
                photoData.clear();
                isOrder = ""+newBean.channelItem.is_subscribe;
                initActionBarRight(isOrder);
                photoData.add(newBean.channelItem);
                // getItemPosition returns POSITION_NONE, so this call rebuilds the header page
                // from the new photoData entry.
                photosPagerAdapter.notifyDataSetChanged();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
        try {
            NewsBean oldBean = (NewsBean) mContentBean;
            NewsBean newBean = (NewsBean) bean;
            if (oldBean == null || oldBean.items == null) {
                return false;
            }
            if (newBean != null && StringUtils.sizeOf(newBean.items) > 0) {
                // Locks on the fragment instance while the shared item list grows and the adapter
                // is told.
                synchronized (OrderListFragment.this) {
                    oldBean.items.addAll(newBean.items);
                    notifyDataSetChanged();
                }
                int count = StringUtils.sizeOf(newBean.items);
                if (count > row - 5 && count > 5) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListViewItemClick(parent, view, position, id);
        try {
            NewsBean bean = (NewsBean) mContentBean;
            NewsItem item = bean.items.get(position);
            Logger2.logInfo("OrderListFragment", "onListViewItemClick item = " + item.docid + " item.type=" + item.type+" linkurl="+item.link_url);
            Intent intent;
            // Type "1", on the item or on its link, opens the photo viewer; a null link_doctype
            // counts as not "1".
            if (item.type!=null && (item.type.equals("1")||"1".equals(item.link_doctype))) {

                intent = new Intent(getActivity(), PhotoActivity.class);
                // In the photo branch, the item's own docid and type are sent when its type is
                // "1"; otherwise the link's docid and doctype are sent.
                if(item.type.equals("1")){
                    intent.putExtra("docid", item.docid);
                    intent.putExtra("doctype", item.type);
                }else{
                    intent.putExtra("docid", item.link_docid);
                    intent.putExtra("doctype", item.link_doctype);
                }
            }else if (item.link_url != null && item.link_url.length() > 10) {
                Logger2.logInfo("OrderListFragment", "onListViewItemClick item url= " + item.url
                        + " item.digest=" + item.digest
                        + " title=" + item.title);
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("docid", item.docid);
                intent.putExtra("url", item.link_url);
                intent.putExtra("picurl", item.url);
                intent.putExtra("digtest", item.digest);
                intent.putExtra("tit", item.title);
                intent.putExtra("doctype", item.type);
            } else {
                intent = new Intent(getActivity(), NewsPagerActivity.class);
                intent.putExtra("docid", item.docid);
                intent.putExtra("doctype", item.type);
            }
            // The picture URL is added for every target whenever it is present.
            if (item.url != null) {
                intent.putExtra("picurl", item.url);
            }
            getActivity().startActivity(intent);
            // Each docid is recorded once and blank ids are skipped; the refresh makes
            // generateItemView draw that title in the read color.
            if (!getDocIdList().contains(item.docid) && !isBlank(item.docid)) {
                getDocIdList().add(item.docid);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    int getContentCount() throws Exception {
        if (mContentBean == null) {
            return 0;
        } else {
            NewsBean bean = (NewsBean) mContentBean;
            return StringUtils.sizeOf(bean.items);
        }
    }

    @Override
    View generateItemView(int position, View convertView, ViewGroup parent) {
        NewsBean bean = (NewsBean) mContentBean;
        NewsItem item = bean.items.get(position);
        try {
            OrderPagerHolder holder;
            if (convertView == null) {

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.base_item_news_left, parent, false);
                holder = new OrderPagerHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_base_item_title);
                holder.tvReplyCounts = (TextView) convertView.findViewById(R.id.tv_base_item_reply_nums);
                holder.tvPraiseCounts = (TextView) convertView.findViewById(R.id.tv_base_item_dianzan_nums);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_base_item_time);
                holder.tvReplyCounts1 = (TextView) convertView.findViewById(R.id.tv_base_item_reply_nums1);
                holder.tvPraiseCounts1= (TextView) convertView.findViewById(R.id.tv_base_item_dianzan_nums1);
                holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_base_item_time1);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_base_item_image);
                holder.llImagesGroup = (LinearLayout) convertView.findViewById(R.id.ll_base_images_group);
                // The second image group and the type label are hidden once at inflation, and this
                // fragment never shows them.
                convertView.findViewById(R.id.ll_base_images_group1).setVisibility(View.GONE);
                holder.rlGroup = (RelativeLayout)convertView.findViewById(R.id.rl_base_item_menu);
                holder.rlGroup1 = (RelativeLayout)convertView.findViewById(R.id.rl_base_item_menu1);
                holder.ivGroupItem0 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_0);
                holder.ivGroupItem1 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_1);
                holder.ivGroupItem2 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_2);
                convertView.findViewById(R.id.tv_base_item_type).setVisibility(View.GONE);
                holder.ivImage.setLayoutParams(leftPhotoParams);
                holder.ivGroupItem0.setLayoutParams(photosParams);
                holder.ivGroupItem1.setLayoutParams(photosParams);
                holder.ivGroupItem2.setLayoutParams(photosParams);

                convertView.setTag(holder);

            } else {
                holder = (OrderPagerHolder) convertView.getTag();
            }

            holder.tvTitle.setText(FZTextView.ToDBC(item.title));
            // Titles of items already opened use the sub-title color. Both branches set a color
            // because a recycled view keeps its old one.
            if (getDocIdList().contains(item.docid)) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            } else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.base_item_title_color));
            }
            holder.tvReplyCounts.setText(getString(R.string.str_reply_count, item.replyCount));
            holder.tvPraiseCounts.setText(getString(R.string.str_dianzan_count, item.praiseNum));
            holder.tvTime.setText(StringUtils.formatTime(item.ptime));
            holder.tvReplyCounts1.setText(holder.tvReplyCounts.getText());
            holder.tvPraiseCounts1.setText(holder.tvPraiseCounts.getText());
            holder.tvTime1.setText(holder.tvTime.getText());
            Logger2.logInfo("OrderListFragment", item.title + " " + item.replyCount + " " + item.praiseNum + " " + holder.tvPraiseCounts.getText());
            int count = StringUtils.sizeOf(item.imglist);
            if (count == 0) {
                holder.ivImage.setVisibility(View.GONE);
                holder.llImagesGroup.setVisibility(View.GONE);
                holder.rlGroup1.setVisibility(View.GONE);
                holder.rlGroup.setVisibility(View.VISIBLE);
            } else if (count < 3) {
                holder.ivImage.setVisibility(View.VISIBLE);
                holder.llImagesGroup.setVisibility(View.GONE);
                holder.llImagesGroup.setVisibility(View.GONE);
                imageLoader.displayImage(item.imglist.get(0), holder.ivImage, itemImgOptions);
                holder.rlGroup1.setVisibility(View.GONE);
                holder.rlGroup.setVisibility(View.VISIBLE);
            }else {
                holder.ivImage.setVisibility(View.GONE);
                holder.llImagesGroup.setVisibility(View.VISIBLE);
                holder.rlGroup.setVisibility(View.GONE);
                holder.rlGroup1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.imglist.get(0), holder.ivGroupItem0, itemImgOptions);
                imageLoader.displayImage(item.imglist.get(1), holder.ivGroupItem1, itemImgOptions);
                imageLoader.displayImage(item.imglist.get(2), holder.ivGroupItem2, itemImgOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    protected void addHeadView() {
        super.addHeadView();
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.center_home_photo, null);
        headView.setLayoutParams(orderViewpagerParamsLV);
        viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(5);
        positionBar = (PositionBar) headView.findViewById(R.id.positionBar);
        ll = (LinearLayout) headView.findViewById(R.id.ll_title);
        photoTitle = (TextView) headView.findViewById(R.id.photoTitle);
        photoTitle.setText("");
        mListView.addHeaderView(headView);
        NewsItem tem = new NewsItem();
        tem.imglist = new ArrayList<>();
        tem.imglist.add(url);
        tem.title = name;
        tem.digest = title;

        photoData.add(tem);
        photosPagerAdapter = new PhotosPagerAdapter();
        viewPager.setAdapter(photosPagerAdapter);
        viewPager.setCurrentItem(0);
        ll.setVisibility(View.GONE);
    }

    /**
     * Only "1" shows the cancel label; any other value shows the subscribe label. state must be
     * non-null.
     */
    private void initActionBarRight(String state) {
        if (state.equals("1")) {
            setActionbarRightText(R.string.str_order_cancel);
        } else {
            setActionbarRightText(R.string.str_order_n);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        setActionbarLeftDrawable(R.drawable.icon_back);
        setActionbarTitle(name);
        ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.base_item_sub_title_color);
        if (tvActionbarRight != null) {
            tvActionbarRight.setTextColor(csl);
            tvActionbarRight.setTextSize(16);
        }
        // The label starts from the subscription state given in the arguments, before any refresh
        // changes it.
        initActionBarRight(isOrder);

    }

    @Override
    protected void onAcionbarLeftClick(View v) {
        super.onAcionbarLeftClick(v);
        if (position >= 0) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("isorder", isOrder);
            intent.putExtra("cid", channel_id);
            getActivity().setResult(1013, intent);
        }

        getActivity().finish();
    }

    @Override
    protected void onAcionbarRightClick(View v) {
        super.onAcionbarLeftClick(v);
        submit(isOrder);
    }

    /**
     * Posts "add" when state is "0" and "cancel" for any other state. isSubmiting blocks new calls
     * until onFinish clears it while attached, so repeated taps send one request. On errcode 0 the
     * local flag flips and the label updates. Other errcodes show the server's message, an
     * unparsable reply shows a generic failure, and a network failure shows a network-error toast.
     */
    private void submit(final String state) {
        if (!isSubmiting) {
            isSubmiting = true;
            final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.showProgressDialog(R.string.str_submiting);
            RequestParams params = new RequestParams();
            if(state.equals("0")){
                params.put("a", "add");
            }else{
                params.put("a", "cancel");
            }
            params.put("cid", channel_id);
            params.put("uid", getNanduApplication().getUserUid());
            params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
            Logger2.logInfo("OrderListFragment", "submit state = " + state+" cid="+channel_id);
            NanduClient.post("http://api.news.example/api.php?m=Subscribe", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (OrderListFragment.this.isAddActivity()) {
                        showToast(R.string.network_error);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (OrderListFragment.this.isAddActivity()) {
                        isSubmiting = false;
                        if (activity != null) {
                            activity.closeProgressDialog();
                        }
                    }
                }
                @Override
                public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                    if (OrderListFragment.this.isAddActivity()) {
                        try {
                            String content = new String(responseBody, "utf-8");
                            Logger2.logInfo("OrderListFragment", "content = " + content);
                            OrderResBean bean = OrderResBean.getBean(content);
                            if (bean != null && bean.errcode == 0) {
                                showToast(bean.errmsg);
                                // The flip is based on the state captured when submit was called,
                                // not on the current field.
                                if(state.equals("0")){
                                    isOrder = "1";
                                }else{
                                    isOrder = "0";
                                }
                                initActionBarRight(isOrder);
                            } else if(bean != null){
                                showToast(bean.errmsg);
                            }else{
                                showToast(R.string.str_order_failure);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    /**
     * Items shown by the header pager: addHeadView adds the placeholder, and onRefreshComplete may
     * replace it with the channel item.
     */
    private List<NewsItem> photoData = new ArrayList<NewsItem>();
    private PhotosPagerAdapter photosPagerAdapter;
    private TextView photoTitle;
    private PositionBar positionBar;
    private ViewPager viewPager;
    private View headView;
    private LinearLayout ll;
    /**
     * Subscription flag as "0" or "1", read by initActionBarRight, submit and the back-button
     * result.
     */
    private String isOrder = "0";
    /**
     * True while a subscribe request is in flight.
     */
    private boolean isSubmiting = false;

    /**
     * Pager adapter over photoData. Each page inflates a fresh view showing the item's first
     * image, title and digest.
     */
    private class PhotosPagerAdapter extends PagerAdapter{


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            try {
                // getCount never exceeds the list size, so this modulo leaves the position
                // unchanged.
                int realPosition = position % photoData.size();
                Context context = container.getContext();
                view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_order_head, container, false);
                ImageView photo = (ImageView) view.findViewById(R.id.iv_base_item_photo);
                TextView title = (TextView) view.findViewById(R.id.tv_base_item_title);
                TextView digest = (TextView) view.findViewById(R.id.tv_base_item_digest);
                photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                photo.setOnClickListener(null);
                NewsItem item = photoData.get(realPosition);
                // Stays empty when the item has no images.
                String url = "";
                if (StringUtils.sizeOf(item.imglist) > 0) {
                    url = item.imglist.get(0);
                }
                title.setText(item.title);
                digest.setText(item.digest);
                Logger2.logInfo("OrderListFragment", "imageView width:" + container.getHeight() + " height:" + container.getWidth());
                photo.setLayoutParams(orderPhotoCircle);
                imageLoader.displayImage(url, photo, imgCicleOptions);
                // Index -1 appends the view; the same view is the key object that isViewFromObject
                // compares.
                container.addView(view, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list and the list size otherwise.
            if (photoData == null || photoData.size() <= 1) {
                return photoData != null && photoData.size() == 1 ? 1 : 0;
            }
            return photoData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which is
            // how a replaced header item appears.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int arg1, Object objecet) {
            container.removeView((View) objecet);
        }


        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            if (v == arg1) {
                return true;
            }
            return false;
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list_with_actionbar;
    }

    @Override
    protected boolean needSaveData() {
        return false;
    }

    @Override
    protected String getFragmentKey() {
        return "fragment_data_order_list";
    }
}
