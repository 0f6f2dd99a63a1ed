/*
 * Shows a scrolling list of report rows by overriding the loading, parsing and binding hooks of
 * NormalRecyclerviewFragment. Responses are decoded as UTF-8 and parsed into ZhiKuSub1Bean. The
 * result is kept in bean, whether it came from the local cache or from a refresh, and later pages
 * are appended to bean.data. Each row's flag picks its layout: "reportslide" gives a banner (171)
 * and "flowlist" gives a card of up to three reports (170). Whether a category id was passed
 * decides which endpoint is called and which cache key is used.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario._activity.ZhikuOrderActivity;
import com.tallario._bean.ZhiKuSub1Bean;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZhiKuSub1Fragment extends NormalRecyclerviewFragment {

    private ZhiKuSub1Bean bean;
    private static final String ARG_PARAM_NAME = "paramName";
    private static final String ARG_PARAM_ID = "paramId";
    /**
     * Null unless the fragment was made by newInstanceWithId; it picks the endpoint, is sent as
     * "cateid" and ends the cache key.
     */
    private String categoryId;
    /**
     * The number of the last page held in bean; it is reset to 1 on a network refresh and raised
     * by each non-empty append.
     */
    protected int page = 1;
    /**
     * Used both as the log tag and as input to the cache key in getClassName2.
     */
    private final String tag5 = "ZhiKuSub1Fragment";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    protected void initViews(View view) {

        super.initViews(view);
        if (getArguments() != null) {
            this.categoryId = getArguments().getString(ARG_PARAM_ID);
        }
        // Runs after categoryId is read, so the first load already targets the right endpoint and
        // cache key.
        this.autoLoadData();
    }

    @Override
    void bindData(Object dataObject, int position) {

    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {

        // Binds each row from bean.data through the three-argument overload, keyed by the row's
        // flag-derived view type; the two-argument bindData does nothing.
        Object object = getItem2(position);
        this.bindViewHolder(getItemViewType(position), holder, object);
    }

    public ZhiKuSub1Fragment() {
    }

    /**
     * The bundle holds no id, so categoryId stays null and the general report endpoint is used.
     */
    public static ZhiKuSub1Fragment newInstance() {
        Bundle args = new Bundle();
        ZhiKuSub1Fragment fragment = new ZhiKuSub1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ZhiKuSub1Fragment newInstanceWithId(String id) {
        ZhiKuSub1Fragment fragment = new ZhiKuSub1Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean bean) {
        // The cache must hold a ZhiKuSub1Bean. The field is set before super, so any call super
        // makes back into hasContent, getDataCount or getItem2 reads the new data.
        this.bean = (ZhiKuSub1Bean) bean;
        super.onLocalCacheLoaded(bean);
    }


    /**
     * True only when more than two rows exist; no bean or no data yet, or one or two rows, count as
     * no content.
     */
    @Override
    boolean hasContent() {
        return bean != null && bean.data != null && bean.data.size() > 2;
    }

    @Override
    int getPageCount() {
        // Returns the base class's pageSize, not the number of rows held.
        return pageSize;
    }

    @Override
    int getItemViewType(int position) {

        // An unknown flag yields -1, and bindViewHolder has no case for -1, so such a row is left
        // unbound. bean must be non-null and the position in range.
        int itemViewType = -1;
        String flag = bean.data.get(position).flag;

        if (flag.equals("reportslide")) {

            itemViewType = 171;
        } else if (flag.equals("flowlist")) {

            itemViewType = 170;
        }

        return itemViewType;
    }

    @Override
    protected void bindViewHolder(int itemViewType, BaseViewHolder viewHolder, Object object) {

        try {
            // Any failure while binding, such as a wrong object type or a missing entry, is caught
            // at the end and printed, which leaves the row partly bound.
            final ZhiKuSub1Bean.DataEntity  dataEntity = (ZhiKuSub1Bean.DataEntity) object;
            switch (itemViewType) {

                case 171: // banner
                    Logger2.logInfo(tag5, "Type_Banner");
                    final ZhiKuBannerViewHolder bannerData = (ZhiKuBannerViewHolder) viewHolder;

                    bannerData.titleView.setText(dataEntity.listEntities.get(0).title);

                    List<String> urls = null;

                    if (dataEntity.listEntities != null) {

                        urls = new ArrayList<>();

                        // Holders are recycled, so the dots from a previous bind are removed
                        // before one disabled dot is added per banner entry.
                        bannerData.pageDots.removeAllViews();
                        for(int i=0;i<dataEntity.listEntities.size();i++) {

                            urls.add(dataEntity.listEntities.get(i).titleimg);

                            RadioButton radioButton = new RadioButton(context);
                            radioButton.setEnabled(false);
                            radioButton.setButtonDrawable(new ColorDrawable());
                            radioButton.setBackgroundResource(R.drawable.point_radio);
                            // LayoutParams sizes are in pixels: each dot is 8 by 8 px with 5 px
                            // side and 3 px top and bottom margins, so 4 entries take 4 × 18 = 72
                            // px of width.
                            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(8, // width
                                    8// height
                            );
                            params.setMargins(5, 3, 5, 3);
                            radioButton.setLayoutParams(params);
                            // 添加视图
                            bannerData.pageDots.addView(radioButton);
                        }
                        bannerData.titleView.setTag(dataEntity.listEntities.get(0));
                    }
                    bannerData.banner.setPages(new CBViewHolderCreator<ImageBannerHolder>() {
                        @Override
                        public ImageBannerHolder createHolder() {
                            return new ImageBannerHolder();
                        }
                    }, urls);

                    // With one image the banner does not page or show dots, and a tap opens that
                    // report. With more images, dot 0 is selected, item taps open the tapped
                    // report, and each page change moves the title text, tag and selected dot.
                    if (urls.size()==1) {

                        bannerData.pageDots.setVisibility(View.GONE);
                        bannerData.banner.setManualPageable(false);
                        bannerData.titleView.setTag(dataEntity.listEntities.get(0));
                        bannerData.banner.setOnClickListener(new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {

                                startZhiKuDetail(dataEntity.listEntities.get(0).reportid);

                            }
                        });

                    } else {

                        Logger2.logInfo(tag5, "Type_Banner list.size()>1:");
                        bannerData.pageDots.setVisibility(View.VISIBLE);
                        selectPageDot(bannerData.pageDots, 0);

                        bannerData.banner.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {

                                startZhiKuDetail(dataEntity.listEntities.get(position).reportid);
                            }
                        });

                        bannerData.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {
                                bannerData.titleView.setText(dataEntity.listEntities.get(position).title);
                                bannerData.titleView.setTag(dataEntity.listEntities.get(position));
                                selectPageDot(bannerData.pageDots, position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset,
                                                       int positionOffsetPixels) {
                            }

                        });

                        // interval is in seconds and is turned into milliseconds. Example: 5
                        // becomes 5000 ms between turns. The library's own indicator is hidden
                        // because pageDots is used instead.
                        bannerData.banner.setPointViewVisible(false).startTurning(
                                dataEntity.interval * 1000);
                        Logger2.logInfo(tag5, "dataEntity.interval:" + dataEntity.interval);
                        bannerData.banner.setManualPageable(true);
                    }

                    // The title is hidden after the text and tag are set, so the page-change
                    // listener still updates a hidden view.
                    bannerData.titleView.setVisibility(View.GONE);

                    break;

                case 170: // list of up to three reports

                    // Slot 1 is always filled from entry 0; slots 2 and 3 are filled only when
                    // those entries exist and are not null.
                    ThemeBigViewHolder listData = (ThemeBigViewHolder) viewHolder;
                    listData.title1.setText(dataEntity.listEntities.get(0).title);
                    listData.price1.setText(dataEntity.listEntities.get(0).whole_price);
                    listData.rating1.setRating((float) dataEntity.listEntities.get(0).score);

                    if (dataEntity.listEntities.get(0).titleimg != null) {
                        listData.pic1.setVisibility(View.VISIBLE);
                        // A GIF address gets the placeholder bitmap first and is then loaded with
                        // Glide; any other address goes through imageLoader with icon200Options.
                        if (dataEntity.listEntities.get(0).titleimg.endsWith(".gif")) {

                            listData.pic1.setImageBitmap(BitmapFactory.decodeResource(
                                    this.getResources(), R.drawable.icon670_nandu));

                            Glide.with(this)
                                    .load(dataEntity.listEntities.get(0).titleimg)
                                    .apply(requestOptions)
                                    .into(listData.pic1);
                        } else {
                            imageLoader.displayImage(dataEntity.listEntities.get(0).titleimg,
                                    listData.pic1, icon200Options, imageOptions);
                        }
                    } else {
                        // Image is hidden here and shown again when a later row has an image.
                        listData.pic1.setVisibility(View.INVISIBLE);
                    }

                    listData.layout1.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {

                            startZhiKuDetail(dataEntity.listEntities.get(0).reportid);
                        }
                    });

                    if (dataEntity.listEntities.size()>1 && dataEntity.listEntities.get(1)!=null ) {

                        listData.title2.setText(dataEntity.listEntities.get(1).title);
                        listData.price2.setText(dataEntity.listEntities.get(1).whole_price);
                        listData.rating2.setRating((float) dataEntity.listEntities.get(1).score);

                        if (dataEntity.listEntities.get(1).titleimg != null) {
                            listData.pic2.setVisibility(View.VISIBLE);
                            if (dataEntity.listEntities.get(1).titleimg.endsWith(".gif")) {

                                listData.pic2.setImageBitmap(BitmapFactory.decodeResource(
                                        this.getResources(), R.drawable.icon670_nandu));

                                Glide.with(this)
                                        .load(dataEntity.listEntities.get(1).titleimg)
                                        .apply(requestOptions)
                                        .into(listData.pic2);
                            } else {
                                imageLoader.displayImage(dataEntity.listEntities.get(1).titleimg,
                                        listData.pic2, icon200Options, imageOptions);
                            }
                        } else {
                            listData.pic2.setVisibility(View.INVISIBLE);
                        }

                        listData.layout2.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                startZhiKuDetail(dataEntity.listEntities.get(1).reportid);
                            }
                        });

                        listData.layout2.setVisibility(View.VISIBLE);
                        listData.layout2.setClickable(true);

                    } else {

                                // INVISIBLE keeps the slot's space in the layout, and turning
                                // clickability off matters because a recycled holder may still
                                // carry the listener from an earlier row.
                                listData.layout2.setVisibility(View.INVISIBLE);
                                listData.layout2.setClickable(false);

                    }

                    if (dataEntity.listEntities.size()>2 && dataEntity.listEntities.get(2)!=null ) {

                        listData.title3.setText(dataEntity.listEntities.get(2).title);
                        listData.price3.setText(dataEntity.listEntities.get(2).whole_price);
                        listData.rating3.setRating((float) dataEntity.listEntities.get(2).score);

                        if (dataEntity.listEntities.get(2).titleimg != null) {
                            listData.pic3.setVisibility(View.VISIBLE);
                            if (dataEntity.listEntities.get(2).titleimg.endsWith(".gif")) {

                                Glide.with(this)
                                        .load(dataEntity.listEntities.get(2).titleimg)
                                        .apply(requestOptions)
                                        .into(listData.pic3);
                            } else {
                                imageLoader.displayImage(dataEntity.listEntities.get(2).titleimg,
                                        listData.pic3, icon200Options, imageOptions);
                            }
                        } else {
                            listData.pic3.setVisibility(View.INVISIBLE);
                        }

                        listData.layout3.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                startZhiKuDetail(dataEntity.listEntities.get(2).reportid);
                            }
                        });

                        listData.layout3.setVisibility(View.VISIBLE);
                        listData.layout3.setClickable(true);

                    } else {

                        listData.layout3.setVisibility(View.INVISIBLE);
                        listData.layout3.setClickable(false);

                    }

                    // With no category name the order link is hidden; it is shown again when a
                    // name is present.
                    if ((dataEntity.name != null) && (!dataEntity.name.equals(""))) {
                        listData.themeMore.setVisibility(View.VISIBLE);
                        listData.num.setText(dataEntity.name);
                        listData.themeMore.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Logger2.logInfo(tag5, "order setOnClickListener");
                                // Opens the order screen for this row's cateid and uses the row
                                // name as its title.
                                openOrderActivity(dataEntity.cateid,dataEntity.name);
                            }
                        });
                    } else {
                        listData.themeMore.setVisibility(View.GONE);
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    Object getItem2(int position) {

        // Returns null when no data has loaded yet; the position must be within bean.data.
        Object object = null;
        if (bean != null && bean.data != null) {
            object = bean.data.get(position);
        }
        return object;
    }


    @Override
    protected void openWeb(String url) {

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(intent);
    }

    protected void openOrderActivity(String id , String zhiKuOrderTitle) {

        // The category id and title travel as the "cateid" and "name" extras.
        Intent intent = new Intent(context, ZhikuOrderActivity.class);
        intent.putExtra("cateid", id);
        intent.putExtra("name",zhiKuOrderTitle);
        startActivity(intent);
    }

    @Override
    int getDataCount() {
        // Reports 0 until a bean with data is held, and otherwise the number of rows, including
        // any appended pages.
        int dataCount;
        if (bean == null || bean.data == null) {
            dataCount = 0;
        } else {
            dataCount = bean.data.size();
        }
        return dataCount;
    }

    @Override
    String getPageName() {
        // A null or empty categoryId selects the general report listing; any other value selects
        // the by-category listing. getPageKey makes the same choice.
        return (categoryId == null || categoryId.length() <= 0) ? "https://api.newsapp.example/friends.php?m=Thinktank&a=report"
                : "https://api.newsapp.example/friends.php?m=Thinktank&a=getListBycateid";
    }

    @Override
    protected String getPageKey() {
        return (categoryId == null || categoryId.length() <= 0) ? "https://api.newsapp.example/friends.php?m=Thinktank&a=report"
                : "https://api.newsapp.example/friends.php?m=Thinktank&a=getListBycateid";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // A refresh always asks for page 1, to match requestInternetData resetting page to 1.
        params.put("page", 1);
        if(getNanduApplication()!=null) {
            params.put("token", getNanduApplication().getUserToken());
        }
        else{
            params.put("token", "");
        }
        // For fragments made by newInstance, categoryId is null here.
        params.put("cateid",categoryId);
        return params;
    }

    /**
     * Asks for the next page, so the first load-more asks for page 2; appendPage advances page once
     * that page is appended.
     */
    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // Example: after one successful append page is 2, so the next request sends 3. An empty
        // append leaves page unchanged, so the same number is asked for again.
        params.put("page", page + 1);
        if(getNanduApplication()!=null) {
            params.put("token", getNanduApplication().getUserToken());
        }
        else{
            params.put("token", "");
        }
        params.put("cateid",categoryId);
        return params;
    }

    @Override
    ContentBean parseBean(byte[] object) {
        // Returns null when decoding or parsing throws, and the error is printed.
        ZhiKuSub1Bean loadBean = null;
        try {

            String responseStr = new String(object, "utf-8");
            Logger2.logInfo(tag5, "getRefreshBean:" + responseStr);
            loadBean = ZhiKuSub1Bean.getBean(responseStr);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return loadBean;
    }


    @Override
    protected void onDataRefreshed(ContentBean b, boolean fromNetwork) {

        // Replaces the whole bean, so rows appended earlier are dropped on refresh.
        this.bean = (ZhiKuSub1Bean) b;
        super.onDataRefreshed(b, fromNetwork);
    }


    @Override
    protected boolean appendPage(ContentBean bean, int position) {
        // Needs this.bean and its data list to exist already. New rows are added while holding the
        // fragment's monitor. Returns false and leaves page unchanged when the new page is null or
        // empty.
        boolean hasData = false;
        ZhiKuSub1Bean appendBean = (ZhiKuSub1Bean) bean;

        Logger2.logInfo(tag5,""+(appendBean.data == null ? 0 : appendBean.data.size()));
        if (appendBean.data != null && appendBean.data.size() > 0) {

            List<ZhiKuSub1Bean.DataEntity> newData = appendBean.data;

            synchronized (this) {
                this.bean.data.addAll(newData);
            }
            hasData = true;
            page++;


        }
        return hasData;
    }

    @Override
    protected void requestInternetData() {
        // Reset before the request so that load-more after a refresh counts on from page 2.
        page = 1;
        super.requestInternetData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so MobclickAgent times each visible stretch of this
        // page.
        MobclickAgent.onPageStart("ZhiKuSub1Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZhiKuSub1Fragment");
    }

    @Override
    protected String getClassName2() {
        // Each category gets its own cache entry: the same prefix and key from tag5, followed by
        // categoryId, or nothing when the id is null.
        return "base_fragment_" + StringUtils.toCacheKey(tag5) + (categoryId == null
                ? "" : categoryId);
    }
}
