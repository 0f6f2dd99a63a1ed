/*
 * Shows a topic's detail: a header with title, summary, a small cover and a blurred large cover,
 * above a paged list of the topic's items. The topic id from the arguments is sent with every
 * request and forms part of the class name. Both a cache load and a refresh replace contentBean
 * and rebind the header. appendPage adds items and advances page, and load-more asks for page + 1.
 * onDestroy recycles the bitmaps this class holds, and shareTopic builds the share texts from the
 * loaded topic.
 */
package com.tallario._fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tallario.R;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._bean.ThemeContentBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.ImageBlur;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.listener.ActionBarTransparentListener;

/**
 * 专题内容
 */
public class ThemeContentFragment extends NormalRecyclerviewFragment {
    /**
     * Number of the last page held; buildRequestParams sets it back to 1 on each full load.
     */
    protected int page = 1;
    /**
     * Current topic and items; getItem2, getDataCount, getItemViewType, appendPage and shareTopic
     * all read it.
     */
    private ThemeContentBean contentBean = new ThemeContentBean();
    private static final String THEME_ID = "THEME_ID";
    /**
     * Passed to ImageBlur.blur for both the placeholder and the cover.
     */
    private static final int THUMB_SIZE = 100;
    private String themeId;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView headerSmallPic;
    /**
     * Header view inflated once in loadFromInternet and handed to addHeaderView by bindHeader.
     */
    private View headerView4;
    private ActionBarTransparentListener actionBarCallback;
    /**
     * Page size reported through getPageCount; the requests themselves ask for 20 rows.
     */
    private final int pageLimit = 10;
    private final double headerRatioSmall = 0.32135416666666666;
    /**
     * Multiplied by the screen width to give the large header height: a 1080 px wide screen gives
     * (int)(446.4) = 446 px.
     */
    private final double headerRatio = 0.41333333333333333;
    Bitmap headerBitmap;
    private ImageView headerPic;
    /**
     * Set once the cover load delivers a non-null bitmap.
     */
    private boolean headerLoaded = false;
    private View newTipView;
    private Bitmap placeholderBitmap;
    private String shareTitle = null;
    private String shareUrl;//網站
    private String pendingText = "";
    private String shareImage;//圖片
    private final String logTag = "ThemeContentFragment";
    /**
     * Request code used by retryRefresh when it opens the login screen.
     */
    public static final int REQUEST_LOGIN = 9120;
    private Bitmap cachedBitmap1;
    private Bitmap cachedBitmap2;
    private Bitmap cachedBitmap3;

    public ThemeContentFragment() {
    }

    public static ThemeContentFragment newInstance(String id) {
        ThemeContentFragment fragment = new ThemeContentFragment();
        Bundle args = new Bundle();
        args.putString(THEME_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // If the activity does not implement the listener, the failure is only logged and
        // actionBarCallback stays null; initViews then passes that null to attachHeader.
        super.onAttach(activity);
        try {
            actionBarCallback = (ActionBarTransparentListener) activity;
        } catch (ClassCastException e) {
            Logger2.logDebug(activity.getClass().getName(), "you must implete onActionBarTransparent interface in Activity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeId = getArguments().getString(THEME_ID);
        }

    }

    @Override
    protected void initViews(View v) {
        // The header must be inflated before super.initViews and before attachHeader, which needs
        // newTipView; the placeholder is decoded and blurred here so bindHeader can fall back to
        // it.
        loadFromInternet();
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon140_avatar);
        placeholderBitmap = ImageBlur.blur(placeholderBitmap, THUMB_SIZE, false);
        super.initViews(v);
        autoLoadData();
        attachHeader(actionBarCallback, newTipView);


    }

    @Override
    void bindData(Object data, int position) {
    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        Object entity = getItem2(position);
        int type = getItemViewType(position);
        bindViewHolder(type, holder, entity);
        bindItemClick(holder,entity,type);
    }

    private void loadFromInternet() {
        // Only inflates the header and sizes its images; it makes no request. The small cover's
        // side is 180 * screenWidth / 750, for example 180 * 1080 / 750 = 259 px.
        headerView4 = LayoutInflater.from(context).inflate(R.layout.item_theme_content_header_view, null, true);
        headerView4.setEnabled(false);
        newTipView = headerView4.findViewById(R.id.tv_new_tip);
        headerPic = (ImageView) headerView4.findViewById(R.id.iv_header_pic);
        headerSmallPic = (ImageView) headerView4.findViewById(R.id.iv_header_s);
        titleView = (TextView) headerView4.findViewById(R.id.tv_title);
        subtitleView = (TextView) headerView4.findViewById(R.id.tv_sub_title);
        ImageView headerTouming = (ImageView) headerView4.findViewById(R.id.iv_header_pic_touming);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerSmallPic.getLayoutParams();
        layoutParams.height = 180 * AppConstants.screenWidth / 750;
        layoutParams.width = layoutParams.height;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The large cover and its overlay are given one shared LayoutParams, so both have the same
        // height.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (headerRatio * AppConstants.screenWidth));
        headerPic.setLayoutParams(layoutParams);
        headerTouming.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    int getPageCount() {
        return pageLimit;
    }

    @Override
    int getItemViewType(int position) {
        // Reads contentBean.data.list directly, without the null checks that getItem2 makes.
        return typeForItem(contentBean.data.list.get(position));
    }

    private void retryRefresh() {
        //登录
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        showToast(R.string.str_not_login);
    }


    @Override
    Object getItem2(int position) {
        return contentBean != null && contentBean.data != null && contentBean.data.list != null ? contentBean.data.list.get(position) : null;
    }

    @Override
    int getDataCount() {
        return contentBean != null && contentBean.data != null && contentBean.data.list != null ? contentBean.data.list.size() : 0;
    }

    @Override
    String getPageName() {
        return "https://api.newsapp.example/friends.php?m=Tag&a=detail";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        Logger2.logDebug(logTag, themeId);
        params.add("id", themeId);
        // A full load restarts paging: page goes back to 1 and the request asks for page 1 with 20
        // rows.
        page = 1;
        params.add("page", String.valueOf(1));
        params.put("row", String.valueOf(20));
        return params;
    }

    @Override
    protected String getPageKey() {
        return "https://api.newsapp.example/friends.php?m=Tag&a=detail";
    }

    private void bindHeader(ThemeContentBean data) {
        // Does nothing when the topic is null. The small cover loads as is, while the large one is
        // blurred on arrival; a null bitmap or a blur error falls back to the blurred placeholder.
        // Both cache loads and refreshes call this method.
        final ThemeContentBean.DataEntity.TopicEntity topic = data.data.topic;
        if (topic != null) {
            titleView.setText(topic.name);
            imageLoader.displayImage(topic.titleimg, headerSmallPic, icon200Options);
            subtitleView.setText(topic.summary);
            imageLoader.displayImage(topic.titleimg, headerPic, huiOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        headerLoaded = true;
                        try {
                            Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteA1");
                            headerBitmap = ImageBlur.blur(loadedImage, THUMB_SIZE, false);
                            Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteA3");
                            headerPic.setImageBitmap(headerBitmap);
                            Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteA");
                        } catch (Exception e) {
                            headerPic.setImageBitmap(placeholderBitmap);
                            e.printStackTrace();
                        }
                    } else {
                        Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteB");
                        headerPic.setImageBitmap(placeholderBitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        addHeaderView(headerView4);
        }
    }

    @Override
    boolean hasContent() {
        // True only with more than six items: 6 items give false, 7 give true.
        return contentBean != null
                && contentBean.data != null
                && contentBean.data.list != null
                && contentBean.data.list.size() > 6;
    }

    @Override
    ContentBean parseBean(byte[] data) {
        try {
            // Decodes the response as UTF-8 and delegates to ThemeContentBean.getBean; any
            // exception is printed and the method returns null.
            String content = new String(data, "utf-8");
            return ThemeContentBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // Asks for the next page, so the first load-more requests page 2; appendPage advances page
        // once that page is appended.
        params.put("page", page + 1);
        params.put("row", String.valueOf(20));
        params.add("id", themeId);
        return params;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean data) {
        // Cached data is treated like a refresh: contentBean is replaced and the header rebound
        // before the base class shows the list.
        contentBean = (ThemeContentBean) data;
        bindHeader((ThemeContentBean) contentBean);
        super.onLocalCacheLoaded(data);
    }

    @Override
    protected boolean appendPage(ContentBean data, int pageOrder) {
        // Appends only non-empty pages, under a lock on the fragment, and advances page only then;
        // an empty page returns false.
        boolean hasAppend = false;
        ThemeContentBean invitedata = (ThemeContentBean) data;
        if (invitedata.data.list != null && invitedata.data.list.size() > 0) {
            synchronized (this) {
                contentBean.data.list.addAll(invitedata.data.list);
                hasAppend = true;
                page++;
            }
        }
        return hasAppend;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled only if it is non-null and not yet recycled, then cleared, so a
        // second pass does nothing.
        if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
        if (headerBitmap != null && !headerBitmap.isRecycled()) {
            headerBitmap.recycle();
            headerBitmap = null;
        }
        if (cachedBitmap1!=null&&!cachedBitmap1.isRecycled()){
            cachedBitmap1.recycle();
            cachedBitmap1 = null;
        }  if (cachedBitmap2!=null&&!cachedBitmap2.isRecycled()){
            cachedBitmap2.recycle();
            cachedBitmap2 = null;
        }  if (cachedBitmap3!=null&&!cachedBitmap3.isRecycled()){
            cachedBitmap3.recycle();
            cachedBitmap3 = null;
        }

    }

    @Override
    protected void onDataRefreshed(ContentBean data, boolean fromInternet) {
        contentBean = (ThemeContentBean) data;
        bindHeader((ThemeContentBean) data);
        super.onDataRefreshed(data, fromInternet);
    }

    @Override
    protected String getClassName2() {
        // The topic id is appended, so each topic gets its own name.
        return "base_fragment_theme_content" + themeId;
    }

    public void shareContent(String shareContent, Uri imagefileUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (imagefileUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imagefileUri);
                intent.setType("image/*");
                intent.putExtra("sms_body", shareContent);
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.str_not_support);
        }

    }

    private void openCpLink() {
        Logger2.logInfo(logTag, "openCpLink url = " + shareUrl);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (StringUtils.isEmpty(shareUrl)) {
            return;
        }
        if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://")) {
            shareUrl = "http://" + shareUrl;
        }
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", shareUrl));
        showToast("已复制");
    }


    public void shareTopic() {
        // Sharing needs a loaded topic with a title; otherwise only a toast is shown. The summary
        // falls back to default text, and an empty image falls back to the app logo. The host
        // activity is cast to BaseActivity, and any exception is printed.
        if (contentBean != null && contentBean.data != null && contentBean.data.topic != null && contentBean.data.topic.title != null) {
            shareTitle = "晨光话题 - " + contentBean.data.topic.title;
            shareUrl = contentBean.data.topic.shareurl;
            shareImage = contentBean.data.topic.titleimg;
            try {
            String shareTextDetail = StringUtils.isEmpty(contentBean.data.topic.summary)?"分享自晨光日报":contentBean.data.topic.summary;
            String shareContent = shareTitle + " " + shareUrl;
                String smsContent = "【分享晨光话题-" + contentBean.data.topic.title + "】 " + shareUrl + " （分享自晨光日报 http://t.example/app）";
                Logger2.logInfo("AuthorZoneActivity", "title:" + shareTitle + "shareContent:" + shareContent);
                if (shareImage == null ||shareImage.length() < 1 ) {
                    shareImage = "https://m.newsapp.example/Public/Images/app_logo.png";
                }
                ShareHelper helper = new ShareHelper((BaseActivity) getActivity());
                helper.setShareParams("分享自-晨光日报", shareTextDetail, smsContent, shareContent, shareTitle, shareUrl);
                helper.openShareBoard(shareImage, "Topic", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.string_load_more));
        }
    }

}
