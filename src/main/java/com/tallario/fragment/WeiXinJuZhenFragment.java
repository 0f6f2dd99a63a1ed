/*
 * Shows a paged list of news items for one channel. The channel id and display title come from
 * fragment arguments set by newInstance and read back in onCreate. Refresh and load-more both call
 * the same endpoint and differ only in the page number they send. Responses are decoded as UTF-8
 * and parsed into a WeiXinJuZhenBean, and each load-more page is appended to the current bean's
 * item list. generateItemView binds each item to a shared news row layout, choosing between no
 * image, one image or a three-image strip. Tapping a row opens a photo, web or news-pager
 * activity, depending on the item's type and link.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsItem;
import com.tallario.bean.WeiXinJuZhenBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.common.ViewCache;

public class WeiXinJuZhenFragment extends BaseListFragment {
    private String channel_id;
    private String name;

    /**
     * The values travel in the arguments Bundle, so onCreate can read channel_id and name back
     * when the framework recreates the fragment.
     */
    public static WeiXinJuZhenFragment newInstance(String channel_id, String name) {
        WeiXinJuZhenFragment f = new WeiXinJuZhenFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channel_id);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            channel_id = getArguments().getString("channel_id");
            name = getArguments().getString("name");
        }
    }

    @Override
    RequestParams getRefreshParams(RequestParams params) {
        // A refresh always asks for page 1, and row comes from the base class.
        params.put("page", "1");
        params.put("channel_id", channel_id);
        params.put("row", row);
        return params;
    }

    @Override
    String getRefreshUrl() {
        return "http://api.example/api.php?m=Weijuzhen&a=timeline";
    }

    @Override
    protected String getLoadMoreUrl() {
        return getRefreshUrl();
    }

    @Override
    protected RequestParams getLoadMoreParams(RequestParams params) {
        // Unlike a refresh, the page number here is the inherited page value, turned into a string
        // by concatenation.
        params.put("page", "" + page);
        params.put("channel_id", channel_id);
        params.put("row", row);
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
    View generateItemView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below resets visibility and layout params rather than
        // relying on the inflated defaults.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.base_item_news, parent, false);
        }
        //set rectype not show
        TextView tvType = ViewCache.findCachedView(convertView, R.id.tv_base_item_type);
        tvType.setVisibility(View.GONE);
        // Assumes mContentBean holds a WeiXinJuZhenBean and that position is within its items,
        // whose size getContentCount reports to the list.
        final WeiXinJuZhenBean bean = (WeiXinJuZhenBean) mContentBean;
        final NewsItem item = bean.items.get(position);
        TextView tvTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_title);
        tvTitle.setText(item.title);
        TextView tvSubTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_sub_title);
        tvSubTitle.setText(item.digest);
        TextView tvReplyCounts = ViewCache.findCachedView(convertView, R.id.tv_base_item_reply_nums);
        tvReplyCounts.setText(getString(R.string.str_reply_count, item.replyCount));
        TextView tvPraiseCounts = ViewCache.findCachedView(convertView, R.id.tv_base_item_dianzan_nums);
        tvPraiseCounts.setText(getString(R.string.str_dianzan_count, item.praiseNum));
        TextView tvTime = ViewCache.findCachedView(convertView, R.id.tv_base_item_time);
        tvTime.setText(StringUtils.formatTime(item.ptime));


        int count = StringUtils.sizeOf(item.imglist);
        ImageView ivImage = ViewCache.findCachedView(convertView, R.id.iv_base_item_image);
        LinearLayout llImagesGroup = ViewCache.findCachedView(convertView, R.id.ll_base_images_group);
        // With 0 images, both image views are hidden. With 1 or 2, only the first image is shown,
        // in the single ImageView. With 3 or more, the first three fill the strip and the digest
        // is hidden to make room, so 5 images show indices 0 to 2.
        if (count == 0) {   //0 张图片
            ivImage.setVisibility(View.GONE);
            ivImage.setLayoutParams(photoParams);
            llImagesGroup.setVisibility(View.GONE);
            tvSubTitle.setVisibility(View.VISIBLE);
        } else if (count < 3) {    //1-2 张图片，只显示第一张
            ivImage.setVisibility(View.VISIBLE);
            llImagesGroup.setVisibility(View.GONE);
            imageLoader.displayImage(item.imglist.get(0), ivImage, itemImgOptions);
            tvSubTitle.setVisibility(View.VISIBLE);
            ivImage.setLayoutParams(photoParams);
        } else {
            ivImage.setVisibility(View.GONE);
            llImagesGroup.setVisibility(View.VISIBLE);
            tvSubTitle.setVisibility(View.GONE);
            ImageView ivGroupItem0 = ViewCache.findCachedView(convertView, R.id.iv_base_item_images_0);
            imageLoader.displayImage(item.imglist.get(0), ivGroupItem0, itemImgOptions);
            ivGroupItem0.setLayoutParams(photosParams);

            ImageView ivGroupItem1 = ViewCache.findCachedView(convertView, R.id.iv_base_item_images_1);
            imageLoader.displayImage(item.imglist.get(1), ivGroupItem1, itemImgOptions);
            ivGroupItem1.setLayoutParams(photosParams);

            ImageView ivGroupItem2 = ViewCache.findCachedView(convertView, R.id.iv_base_item_images_2);
            imageLoader.displayImage(item.imglist.get(2), ivGroupItem2, itemImgOptions);
            ivGroupItem2.setLayoutParams(photosParams);
        }

        // This runs after the branches, so a blank digest hides the subtitle even when a branch
        // has just made it visible.
        if (isBlank(item.digest)) {
            tvSubTitle.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    int getContentCount() throws Exception {
        // Before the first response there is no bean, so the list is empty.
        if (mContentBean == null) {
            return 0;
        }
        WeiXinJuZhenBean bean = (WeiXinJuZhenBean) mContentBean;
        return StringUtils.sizeOf(bean.items);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        setActionbarLeftDrawable(R.drawable.icon_back);
        setActionbarTitle(name);
    }

    @Override
    protected void onAcionbarLeftClick(View v) {
        super.onAcionbarLeftClick(v);
        // Back closes the whole host activity instead of popping this fragment.
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position,
                                       long id) {
        super.onListViewItemClick(parent, view, position, id);
        // Any exception in this block, such as a failed cast or a null type, ends the click
        // without starting an activity.
        try {
            WeiXinJuZhenBean bean = (WeiXinJuZhenBean) mContentBean;
            NewsItem item = bean.items.get(position);

            Logger2.logInfo("WeiXinJuZhenFragment", "onListViewItemClick item = " + item.type);
            Intent intent;
            // Type "1" opens the photo viewer. Otherwise, a link_url longer than 10 characters
            // opens in the web view along with the digest and title, and anything else opens the
            // news pager.
            if (item.type.equals("1")) {
                intent = new Intent(getActivity(), PhotoActivity.class);
            } else {
                if (item.link_url != null && item.link_url.length() > 10) {
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", item.link_url);
                    intent.putExtra("digtest", item.digest);
                    intent.putExtra("tit", item.title);
                } else {
                    intent = new Intent(getActivity(), NewsPagerActivity.class);
                }
            }
            // docid and doctype are attached on every path, but picurl only when the item has a
            // url.
            if (item.url != null) {
                intent.putExtra("picurl", item.url);
            }
            intent.putExtra("docid", item.docid);
            intent.putExtra("doctype", item.type);
            getActivity().startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean needSaveData() {
        return false;
    }

    @Override
    protected String getFragmentKey() {
        return "fragment_weixin_ju_zhen";
    }

    @Override
    protected void onRefreshComplete(ContentBean bean) {
        super.onRefreshComplete(bean);
        WeiXinJuZhenBean newBean = (WeiXinJuZhenBean) bean;
        // An empty refresh result marks the list as having nothing more to load, while a null bean
        // skips this step.
        if (newBean != null && StringUtils.sizeOf(newBean.items) == 0) {
            mListView.onLoadMoreAllCompleted();
        }
    }

    @Override
    ContentBean getRefreshBean(byte[] byteDatas) {
        String content = "";
        try {
            // If decoding throws, content stays empty and that is what gets parsed.
            content = new String(byteDatas, "utf-8");
        } catch (Exception e) {
        }
        Logger2.logInfo("WeiXinJuZhenFragment", "content = " + content);
        return WeiXinJuZhenBean.getBean(content);
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
        try {
            WeiXinJuZhenBean oldBean = (WeiXinJuZhenBean) mContentBean;
            WeiXinJuZhenBean newBean = (WeiXinJuZhenBean) bean;
            Logger2.logInfo("WeiXinJuZhenFragment", "StringUtils.sizeOf(newBean.items) = " + StringUtils.sizeOf(newBean.items));
            // Items are appended only when an existing list and a non-empty new page are both
            // present; in every other case the method returns false.
            if (oldBean != null && oldBean.items != null) {
                if (newBean != null && StringUtils.sizeOf(newBean.items) > 0) {
                    // The append and the adapter notification happen together under the fragment's
                    // lock.
                    synchronized (this) {
                        oldBean.items.addAll(newBean.items);
                        notifyDataSetChanged();
                    }
                    int newItemCount = StringUtils.sizeOf(newBean.items);
                    int row = this.row;
                    // Returns true when the page came back nearly full. With row 20, 16 new items
                    // return true but 15 return false. A page of 5 or fewer items always gives
                    // false.
                    if (newItemCount > row - 5 && newItemCount > 5) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

}
