/*
 * Fills a recycler list from the URL passed in as a fragment argument, which also serves as page
 * name and cache key. Requests carry the user's token and a page number; responses are decoded as
 * UTF-8 into a LiveBackListBean whose doclist feeds the rows. A refresh replaces the bean and
 * passes showUpdateTip the number of new items ahead of the old first title, while load-more
 * appends under a lock. Each entry's imgstyle picks a template (text, one picture, three pictures
 * or a banner), with margins set by useThickDivider, which reads AppConstants.sessionCounter.
 * onResume rebuilds dividers and reloads when that counter changed since last applied, and reports
 * page start to MobclickAgent; onPause reports page end.
 */
package com.tallario._fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.LiveBackListBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 直播回顾
 */
public class LiveBackListFragment_new extends NormalRecyclerviewFragment {


    /**
     * Argument key holding the request URL.
     */
    private static final String ARG_PARAM2 = "param2";

    public static final int REQUEST_CODE = 9100;
    private String requestUrl;
    /**
     * Starts as an empty bean so the accessors have an object before the first load.
     */
    private LiveBackListBean liveBackList = new LiveBackListBean();
    /**
     * Fixed value handed out by getPageCount.
     */
    private final int pageCount = 200;
    /**
     * Value of AppConstants.sessionCounter last applied to the list; onResume compares it with the
     * current counter to decide whether to rebuild dividers and reload.
     */
    private int lastLayoutMode = 0;
    /**
     * The runtime class name, used as the analytics page name in onResume and onPause.
     */
    private final String pageName = getClass().getName();


    /**
     * The URL is stored under the argument key so it comes back with the fragment; onCreate reads
     * it into requestUrl.
     */
    public static LiveBackListFragment_new newInstance(String param2) {
        Logger2.logInfo("LiveBackListFragment_new", "LiveBackListFragment_new");
        LiveBackListFragment_new fragment = new LiveBackListFragment_new();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveBackListFragment_new() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout mode in force at creation is recorded, so onResume reloads only after the
        // counter changes.
        lastLayoutMode = AppConstants.sessionCounter;
        super.onCreate(savedInstanceState);
        // Without arguments requestUrl stays null, and that is what getPageName and getPageKey
        // then return.
        if (getArguments() != null) {
            requestUrl = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Badge styling for flag text: stroke width and corner radius as plain values, and textColor,
     * which each badge bind overwrites with the entry's parsed color.
     */
    int strokeWidth = 1;
    int cornerRadius = 4;
    int textColor = Color.parseColor("#9DA2A6");


    @Override
    protected void initViews(View view) {
        Logger2.logInfo("LiveBackListFragment_new", "initView");
        super.initViews(view);
        // isLoading is cleared and isFirstEntry set before autoLoadData, so the automatic load
        // starts from a first-entry, not-loading state.
        isLoading = false;
        isFirstEntry = true;
        autoLoadData();
    }

    @Override
    void bindData(Object data, int itemType) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    boolean hasContent() {
        // Any data object counts as content, even one whose doclist is empty.
        return !(liveBackList == null || liveBackList.data == null);
    }


    /**
     * Page last shown; requestInternetData resets it to 1 and load-more asks for the page after
     * it.
     */
    protected int currentPage = 1;

    @Override
    protected void requestInternetData() {
        currentPage = 1;
        super.requestInternetData();
    }

    @Override
    int getPageCount() {
        return pageCount;
    }

    @Override
    int getItemViewType(int position) {
        // Uses the entry's integer imgstyle as the view type; 0 when the bean, its data or the
        // entry at this position is missing.
        if (liveBackList == null || liveBackList.data == null || liveBackList.data.doclist.get(position) == null)
            return 0;
        else {
            return liveBackList.data.doclist.get(position).imgstyle;
        }
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        // Content is bound first, then the click handler for the same item.
        Object item = getItem2(position);
        bindViewHolder(getItemViewType(position), holder, item);
        bindItemClick(holder, item);
    }

    /**
     * The cast to the entry type happens at click time; a click opens the document, records it in
     * history and recolors the title.
     */
    private void bindItemClick(final BaseViewHolder holder, final Object item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveBackListBean.DataEntity.DocListEntity listEntity = (LiveBackListBean.DataEntity.DocListEntity) item;
                startNewsActivity(listEntity.docid, listEntity.url, null);
                recordHistory(listEntity.docid);
                setTitleColor(holder.titleView, listEntity.docid);
            }
        });
    }

    @Override
    protected void bindViewHolder(int itemType, BaseViewHolder viewHolder, Object item) {
        // Binding makes two passes over itemType: the first sets margins and padding, the second
        // fills title and images. Everything sits in one try block, so any exception, such as a
        // holder of the wrong class for its type, is logged with the type and the rest of that
        // row's binding is skipped.
        final LiveBackListBean.DataEntity.DocListEntity listEntity = (LiveBackListBean.DataEntity.DocListEntity) item;
        RecyclerView.LayoutParams layoutParams;
        try {
            Logger2.logInfo("LiveBackListFragment_new", "itemType= listEntity=" + listEntity.docid);
            switch (itemType) {// 根据图片个数与位置选择项目展示模板
                case 0:
                case 1:
                    layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                    // Thick mode gives 8dp side margins and 6dp side padding; the other mode has
                    // no margins and 12dp side padding; both use 8dp vertical padding.
                    if (useThickDivider()) {
                        layoutParams.setMargins(DensityUtil.dip2px(context, 8), 0, DensityUtil.dip2px(context, 8), 0);
                        viewHolder.itemView.setPadding(DensityUtil.dip2px((context), 6), DensityUtil.dip2px(context, 8), DensityUtil.dip2px((context), 6), DensityUtil.dip2px(context, 8));
                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                        viewHolder.itemView.setPadding(DensityUtil.dip2px((context), 12), DensityUtil.dip2px(context, 8), DensityUtil.dip2px((context), 12), DensityUtil.dip2px(context, 8));

                    }
                    break;

                // In thick mode the banner keeps only 8dp bottom padding and moves a 6dp side and
                // 3dp top inset onto the title and like row; type 3 and unknown types keep their
                // layout as it is.
                case 4://大图展示头条内的单图展示
                    BannerPicViewHolder bannerPicViewHolder = (BannerPicViewHolder) viewHolder;
                    layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                    if (useThickDivider()) {
                        layoutParams.setMargins(DensityUtil.dip2px(context, 8), 0, DensityUtil.dip2px(context, 8), 0);
                        viewHolder.itemView.setPadding(0, 0, 0, DensityUtil.dip2px(context, 8));
                        bannerPicViewHolder.titleView.setPadding(DensityUtil.dip2px((context), 6), DensityUtil.dip2px((context), 3), DensityUtil.dip2px((context), 6), 0);
                        bannerPicViewHolder.likeLayout.setPadding(DensityUtil.dip2px((context), 6), DensityUtil.dip2px((context), 3), DensityUtil.dip2px((context), 6), 0);

                    } else {
                        layoutParams.setMargins(0, 0, 0, 0);
                        viewHolder.itemView.setPadding(DensityUtil.dip2px((context), 12), DensityUtil.dip2px(context, 8), DensityUtil.dip2px((context), 12), DensityUtil.dip2px(context, 8));
                        ((BannerPicViewHolder) viewHolder).titleView.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);
                        ((BannerPicViewHolder) viewHolder).likeLayout.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);

                    }

                    break;
                default:
                    break;
            }
            // Fields shared by every template; ptime goes through StringUtils.formatTime before
            // display.
            viewHolder.nameView.setText(listEntity.author);
            viewHolder.timeView.setText(StringUtils.formatTime(listEntity.ptime));
            viewHolder.readView.setVisibility(View.VISIBLE);
            viewHolder.readView.setText(listEntity.indicator);
            setTitleColor(viewHolder.titleView, listEntity.docid);
            if (!StringUtils.isEmpty(listEntity.flagtext)) {
                viewHolder.bottomRightView.setVisibility(View.VISIBLE);
                viewHolder.bottomRightView.setText(listEntity.flagtext);
                GradientDrawable drawable = new GradientDrawable();//创建drawable
                drawable.setCornerRadius(cornerRadius);
                // An empty color falls back to 9DA2A6 and is written back into the entry, so later
                // binds of the same entry already find a color.
                if (StringUtils.isEmpty(listEntity.flagtext_color))
                    listEntity.flagtext_color = "9DA2A6";//默认色值
                // If the color string cannot be parsed, Color.parseColor throws and the badge is
                // hidden instead.
                try {
                    // textColor is a shared field, so it ends up holding the color of the last
                    // badge bound.
                    textColor = Color.parseColor("#" + listEntity.flagtext_color);
                    drawable.setStroke(strokeWidth, textColor);
                    viewHolder.bottomRightView.setBackground(drawable);
                    viewHolder.bottomRightView.setTextColor(Color.parseColor("#" + listEntity.flagtext_color));

                } catch (Exception e) {
                    viewHolder.bottomRightView.setVisibility(View.GONE);
                    Logger2.logInfo("LiveBackListFragment_new", "listEntity.flagtext_color:" + listEntity.flagtext_color);
                }

            } else {
                viewHolder.bottomRightView.setVisibility(View.GONE);
            }

            // Tapping the author name opens that author's zone with uid and author.
            viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAuthorZone(listEntity.uid, listEntity.author);
                }
            });

            //item 绑定图片

            switch (itemType) {// 根据图片个数与位置选择项目展示模板
                case 0:
                    viewHolder.titleView.setText(listEntity.title);
                    break;

                case 1:
                    //显示一张图片时
                    OnePicViewHolder onePicViewHolder = (OnePicViewHolder) viewHolder;
                    onePicViewHolder.titleView.setText(listEntity.title);
                    // Only the first image is shown, and only when the list has at least one.
                    if (listEntity.imglist != null && listEntity.imglist.size() > 0)
                        imageLoader.displayImage(listEntity.imglist.get(0), onePicViewHolder.pic, icon200Options, imageOptions);

                    break;

                // 展示3张大图模式
                case 3:
                    ThreePicViewHolder threePicViewHolder = (ThreePicViewHolder) viewHolder;
                    threePicViewHolder.titleView.setText(listEntity.title);
                    // With fewer than three images no picture view gets a new image, though the
                    // title is still set.
                    if ((listEntity.imglist != null && listEntity.imglist.size() >= 3)) {
                        imageLoader.displayImage(listEntity.imglist.get(0), threePicViewHolder.pic1, icon200Options, imageOptions);
                        imageLoader.displayImage(listEntity.imglist.get(1), threePicViewHolder.pic2, icon200Options, imageOptions);
                        imageLoader.displayImage(listEntity.imglist.get(2), threePicViewHolder.pic3, icon200Options, imageOptions);
                    }

                    break;
                case 4:
                    BannerPicViewHolder bannerPicViewHolder = (BannerPicViewHolder) viewHolder;
                    if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                        // GIF URLs get a fixed drawable first and are then loaded with Glide;
                        // other URLs go through imageLoader with icon670Options.
                        if (listEntity.imglist.get(0).endsWith(".gif")) {
                            bannerPicViewHolder.pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon670_nandu));
                            Logger2.logInfo("NormalRecyclerviewFragmentNew", "gif:" + listEntity.imglist.get(0));
                            com.bumptech.glide.Glide.with(this).load(listEntity.imglist.get(0)).apply(requestOptions).into(bannerPicViewHolder.pic);
                        } else {
                            // This branch repeats the first pass's margin and padding rules for
                            // type 4.
                            layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                            Logger2.logInfo("NormalRecyclerviewFragmentNew", "!gif:" + listEntity.imglist.get(0));
                            if (useThickDivider()) {
                                layoutParams.setMargins(DensityUtil.dip2px(context, 8), 0, DensityUtil.dip2px(context, 8), 0);
                                viewHolder.itemView.setPadding(0, 0, 0, DensityUtil.dip2px(context, 8));
                                bannerPicViewHolder.titleView.setPadding(DensityUtil.dip2px((context), 6), DensityUtil.dip2px((context), 3), DensityUtil.dip2px((context), 6), 0);
                                bannerPicViewHolder.likeLayout.setPadding(DensityUtil.dip2px((context), 6), DensityUtil.dip2px((context), 3), DensityUtil.dip2px((context), 6), 0);

                            } else {
                                layoutParams.setMargins(0, 0, 0, 0);
                                viewHolder.itemView.setPadding(DensityUtil.dip2px((context), 12), DensityUtil.dip2px(context, 8), DensityUtil.dip2px((context), 12), DensityUtil.dip2px(context, 8));
                                ((BannerPicViewHolder) viewHolder).titleView.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);
                                ((BannerPicViewHolder) viewHolder).likeLayout.setPadding(0, DensityUtil.dip2px(context, 3), 0, 0);

                            }
                            imageLoader.displayImage(listEntity.imglist.get(0), bannerPicViewHolder.pic, icon670Options, imageOptions);

                        }
                    }
                    // The title is set even when imglist is empty or missing.
                    bannerPicViewHolder.titleView.setText(listEntity.title);
                    break;


                default:
                    break;
            }
            Logger2.logInfo("LiveBackListFragment_new", "END itemType=" + itemType);
        } catch (Exception e) {
            Logger2.logInfo("LiveBackListFragment_new", "Err:itemType:" + itemType);
            e.printStackTrace();
        }

    }

    @Override
    Object getItem2(int position) {
        // Gives null when the bean, its data or its doclist is missing; getDataCount gives 0 in
        // the same cases.
        if (liveBackList == null || liveBackList.data == null || liveBackList.data.doclist == null)
            return null;
        else
            return liveBackList.data.doclist.get(position);
    }


    @Override
    int getDataCount() {
        if (liveBackList == null || liveBackList.data == null || liveBackList.data.doclist == null)
            return 0;
        else
            return liveBackList.data.doclist.size();
    }

    @Override
    String getPageName() {

        // Page name and page key both return the request URL from the arguments.
        return requestUrl;
    }

    @Override
    protected String getPageKey() {
        return requestUrl;
    }


    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // The token comes from the application, or is an empty string when there is none; the
        // first request always asks for page 1.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        params.put("page", 1);
        return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // Same token rule; the page is currentPage + 1, e.g. 3 when currentPage is 2.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        params.put("page", currentPage + 1);
        return params;
    }

    @Override
    protected String getClassName2() {
        return "base_fragment_live_back_recycler";
    }



    @Override
    ContentBean parseBean(byte[] bytes) {

        String contentText = "";
        LiveBackListBean liveBackListBean = null;
        // Decoding and parsing share one try block, so either failure returns null.
        try {
            contentText = new String(bytes, "utf-8");
            liveBackListBean = LiveBackListBean.getBean(contentText);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return liveBackListBean;
    }

    // Number of items before the first one whose title matches the old list's first title
    private int findInsertPosition(LiveBackListBean hBean, LiveBackListBean newBean) {
        // Called with the new bean first: an empty old list counts the whole new list, e.g. 5 new
        // items give 5, while an empty new list gives 0.
        if (newBean == null || newBean.data == null || newBean.data.doclist == null || newBean.data.doclist.size() == 0) {
            return (hBean == null || hBean.data == null || hBean.data.doclist == null) ? 0 : hBean.data.doclist.size();
        }
        int position = 0;
        if (hBean == null || hBean.data == null || hBean.data.doclist == null || hBean.data.doclist.size() == 0)
            return 0;
        // Same search as the home list: counts the items before the first matching title, or all
        // of them when none matches.
        for (int i = 0; i < hBean.data.doclist.size(); i++) {
            if (hBean.data.doclist.get(i).title.equals(newBean.data.doclist.get(0).title)) {
                break;
            }
            position = i + 1;
        }
        return position;
    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {//刷新数据完毕
        Logger2.logInfo("LiveBackListFragment_new", "onRefreshComplete");
        int position = 0;
        // The count is taken only for network results and before liveBackList is replaced; cache
        // loads report 0.
        if (fromNetwork) {
            position = findInsertPosition((LiveBackListBean) bean, liveBackList);
        }
        liveBackList = (LiveBackListBean) bean;
        // liveBackList is replaced before the superclass call so the accessors see the new data;
        // showUpdateTip follows.
        super.onDataRefreshed(bean, fromNetwork);
        showUpdateTip(position, fromNetwork);
    }


    @Override
    protected boolean appendPage(ContentBean bean, int currentPageNo) {//添加下一个页面
        Logger2.logInfo("LiveBackListFragment_new", "onDataLoadMoreCompleteSuccess");

        LiveBackListBean moreItemBean = (LiveBackListBean) bean;

        // A missing bean or data object counts as an empty page and leaves currentPage alone.
        if (moreItemBean == null || moreItemBean.data == null || moreItemBean.data.doclist == null || moreItemBean.data.doclist.size() <= 0) {
            return false;
        } else {
            synchronized (this) {
                // New entries go onto the current doclist while holding the fragment's monitor.
                liveBackList.data.doclist.addAll(moreItemBean.data.doclist);
            }
            // From currentPage 2, appending page 3 sets it to 3, so the next load-more asks for 4.
            currentPage++;
            return true;
        }
    }

    @Override
    public boolean useThickDivider() {
        // Thick dividers whenever AppConstants.sessionCounter is non-zero.
        return AppConstants.sessionCounter != 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo("LiveBackListFragment_new", "onResume:");
        MobclickAgent.onPageStart(pageName);   //统计页面
        // Acts only when the counter differs from the value last applied, and records the new
        // value first.
        if (lastLayoutMode != AppConstants.sessionCounter) {
            lastLayoutMode = AppConstants.sessionCounter;

            if (hasDivider()) {
                // Both decorations are removed before one is added, so the list keeps just the
                // style that matches useThickDivider.
                recyclerView.removeItemDecoration(thinDivider);
                recyclerView.removeItemDecoration(thickDivider);

                if (useThickDivider()) {
                    recyclerView.addItemDecoration(thickDivider);
                } else {
                    recyclerView.addItemDecoration(thinDivider);
                }

            }

            // The list then scrolls back to the top, isRefresh is set and the data is reloaded
            // through autoLoadData.
            recyclerView.smoothScrollToPosition(0);
            isRefresh = true;
            autoLoadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume.
        MobclickAgent.onPageEnd(pageName);
    }

}
