/*
 * Shows a paged list of VR video entries as banner rows, each with a title, a cover image and a
 * share icon. Tapping a row opens a video player, but only on a device with a gyroscope. The
 * second argument string, param2Value, serves as both the page name and the page key given to
 * NormalRecyclerviewFragment. A refresh sends page 1 and replaces liveListBean, while load-more
 * sends pageIndex + 1 and appends. A network refresh reports to showUpdateTip how many entries
 * come before the previous first title.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.tallario._activity.BaseActivity;
import com.tallario._bean.LiveListBean;
import com.tallario._mj.VideoPlayActivity;
import com.tallario.bean.ContentBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tallario.holder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

public class VrListFragment extends NormalRecyclerviewFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String KEY_IS_PAUSED = "isPaused";
    private static final int PAGE_SIZE_DEFAULT = 12;

    private static final String TAG = VrListFragment.class.getSimpleName();

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final int REQUEST_CODE = 9120;

    private static final String KEY_PROGRESS_TIME = "progressTime";
    private static final String KEY_VIDEO_DURATION = "videoDuration";


    /**
     * Both values are read from the arguments in onCreate. param2Value feeds getPageName and
     * getPageKey, while param1Value is only logged.
     */
    private String param1Value;
    private String param2Value;

    private String unusedText;

    /**
     * 数据列表
     */
    private LiveListBean liveListBean = new LiveListBean();

    /**
     * 一页请求的数据条数
     */
    private final int pageSize11 = 10;

    /**
     * 当前Fragment是否暂停过<br/> true表示暂停过
     */
    private boolean isPaused = false;

    /**
     * isPaused is set in onPause and never cleared within this class.
     */
    private int lastPosition = 0;

    private boolean isLoading2 = false;

    private boolean hasError = false;

    private String pendingText = "";

    /**
     * Load-more page counter, reset to 1 in requestInternetData and advanced in appendPage per
     * appended page; load-more asks for the page after it.
     */
    protected int pageIndex = 1;

    private final String logTag;

    /**
     * param1 is stored under ARG_PARAM2, so it serves as getPageName and getPageKey for fragments
     * built this way.
     */
    public static VrListFragment newInstance(String param1) {
        VrListFragment fragment = new VrListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static VrListFragment newInstance(String param1, String param2) {
        VrListFragment fragment = new VrListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        fragment.setArguments(args);
        return fragment;
    }

    public VrListFragment() {
        super();
        logTag = "VrListFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments leaves both values null.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
            Logger2.logInfo(logTag, param1Value + ":" + param2Value);
        }
    }

    /**
     * 是否已经初始化了
     */
    private boolean isInitialized = false;

    @Override
    protected void initViews(View view) {
        Logger2.logInfo(TAG, "initView");
        // Resets isInitialized, then lets the base class build its views before autoLoadData
        // starts loading.
        this.isInitialized = false;

        loadFromInternet();

        super.initViews(view);
        autoLoadData();
        Logger2.logInfo(TAG, "initView END");
    }

    @Override
    void bindData(Object object, int position) {

    }

    @Override
    void bindViewHolder(BaseViewHolder baseViewHolder, int position) {
        Object o = getItem2(position);
        this.bindViewHolder(getItemViewType(position), baseViewHolder, o);
        // setOnClickListener replaces any earlier listener on a recycled item view, so each tap
        // acts on the entry bound most recently.
        bindClickListener(baseViewHolder.itemView, (LiveListBean.DataEntity) o);
    }

    private void loadFromInternet() {
    }

    @Override
    protected int getLayoutId() {
        return com.tallario.R.layout.fragment_base_recyclerview;
    }

    @Override
    int getPageCount() {
        return pageSize11;
    }

    @Override
    int getItemViewType(int position) {
        // Every row is view type 49, the only case the typed bindViewHolder handles.
        return 49;
    }

    private void bindClickListener(View convertView, final LiveListBean.DataEntity listEntity) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.logInfo(TAG, "setConvertViewListener listEntity.vurl=" + listEntity.vurl + " listEntity.title=" + listEntity.title);
                // 判断手机是否有陀螺仪
                if (DeviceIdProvider.hasSystemFeature2(context, PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("intent_video_path", listEntity.vurl);
                    intent.putExtra("intent_res_name", "ttt");
                    startActivity(intent);
                } else {
                    showToast("该设备没有陀螺仪，不能正常播放VR视频");
                }
            }
        });
    }

    @Override
    protected void bindViewHolder(int type, BaseViewHolder baseViewHolder, Object object) {
        final LiveListBean.DataEntity entry = (LiveListBean.DataEntity) object;
        switch (type) {
            case 49:
                Logger2.logInfo(TAG, "Type_BannerPic");
                BannerVrViewHolder bannerHolder = (BannerVrViewHolder) baseViewHolder;
                bannerHolder.startIcon.setVisibility(View.VISIBLE);
                bannerHolder.picText.setVisibility(View.VISIBLE);
                bannerHolder.picText.setText(entry.title);
                bannerHolder.shareIcon.setVisibility(View.VISIBLE);
                // The share handler casts the host activity to BaseActivity, so sharing needs the
                // fragment to sit in a BaseActivity subclass. The share text joins the entry title
                // with a fixed suffix, and the cover is passed as the first openShareBoard
                // argument.
                bannerHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper shareHelper = new ShareHelper((BaseActivity) getActivity());
                        shareHelper.setShareTexts("示例日报出品", entry.title + "-示例VR", entry.shareurl);
                        shareHelper.openShareBoard(entry.cover, null, null);
                    }
                });
                Logger2.logInfo(TAG, entry.toString());
                // Cover images are loaded with icon670Options.
                imageLoader.displayImage(entry.cover, bannerHolder.pic, icon670Options, imageOptions);
                break;
        }
    }

    @Override
    Object getItem2(int position) {
        return liveListBean != null && liveListBean.data != null ? liveListBean.data.get(position) : null;
    }

    @Override
    int getDataCount() {
        // Stays 0 while liveListBean has no data list.
        return liveListBean != null && liveListBean.data != null ? liveListBean.data.size() : 0;
    }


    @Override
    String getPageName() {
        return param2Value;
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        Logger2.logDebug(logTag, "getRefreshParams");
        // With no application object the token is left out entirely, whereas ThemeFragment sends
        // an empty string.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        }

        params.put("page", 1);
        // The row count goes as the string 20 on both refresh and load-more.
        params.put("row", String.valueOf(20));
        return params;
    }

    @Override
    protected String getPageKey() {
        return param2Value;
    }

    @Override
    boolean hasContent() {
        // Counts as content only with more than 3 entries, so a list of 0 to 3 entries is treated
        // as empty.
        return liveListBean != null && liveListBean.data != null && liveListBean.data.size() > 3;
    }

    @Override
    ContentBean parseBean(byte[] returnByte) {
        Logger2.logInfo(TAG, "getRefreshBean");
        try {
            // Decodes the bytes as UTF-8 and parses them. Any failure is printed and gives null.
            String response = new String(returnByte, "utf-8");
            return LiveListBean.getBean(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // The first load-more sends page 2.
        params.put("page", pageIndex + 1);
        params.put("row", String.valueOf(20));
        if (getNanduApplication() != null) {
            // The token is put with add() here, while the refresh uses put().
            params.add("token", getNanduApplication().getUserToken());
        }
        return params;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean contentBean) {
        Logger2.logInfo(TAG, "onLoadCacheFromLocalCache");
        // Set before the base call, so list callbacks triggered by the base read the cached
        // entries.
        this.liveListBean = (LiveListBean) contentBean;
        super.onLocalCacheLoaded(contentBean);
    }

    @Override
    protected boolean appendPage(ContentBean newContentBean, int page) {
        Logger2.logInfo(TAG, "onDataLoadMoreCompleteSuccess");
        boolean isSuccess = false;
        LiveListBean listBean = (LiveListBean) newContentBean;

        // An empty page returns false without advancing pageIndex, so the same page is requested
        // next time. The append needs liveListBean.data to be non-null already.
        if (listBean.data != null && listBean.data.size() > 0) {
            synchronized (this) {
                this.liveListBean.data.addAll(listBean.data);
            }
            isSuccess = true;
            pageIndex++;
        }

        return isSuccess;
    }

    @Override
    public void onDestroy() {
        Logger2.logInfo(TAG, "onDestroy");
        // Exceptions thrown by the base onDestroy are caught and printed, so they do not propagate
        // out of teardown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as in ThemeFragment, but matched on title: it returns the number of new items
     * before the first one whose title equals the old first title. An empty old list gives the new
     * size and an empty new list gives 0. With no match the result is the full new size.
     */
    private int findInsertPosition(LiveListBean newBean, LiveListBean localBean) {
        if (null == localBean || null == localBean.data || localBean.data.size() == 0) {
            return newBean == null || newBean.data == null ? 0 : newBean.data.size();
        } else {
            if (null == newBean || null == newBean.data || newBean.data.size() == 0) {
                return 0;
            } else {
                int position = 0;
                for (int i = 0; i < newBean.data.size(); i++) {
                    if (newBean.data.get(i).title.equals(localBean.data.get(0).title)) {
                        break;
                    }
                    position = i + 1;
                }
                return position;
            }
        }
    }

    @Override
    protected void onDataRefreshed(ContentBean newContentBean, boolean fromNetwork) {
        Logger2.logInfo(TAG, "onRefreshComplete");
        int position = 0;
        if (fromNetwork) {
            // Computed before liveListBean is replaced, because the comparison uses the old first
            // title. Cache results keep 0.
            position = findInsertPosition((LiveListBean) newContentBean, liveListBean);
        }
        liveListBean = (LiveListBean) newContentBean;
        super.onDataRefreshed(newContentBean, fromNetwork);
        showUpdateTip(position, fromNetwork);
    }

    @Override
    protected void requestInternetData() {
        Logger2.logInfo(TAG, "loadInternetData");
        // Reset before the base request, so the next load-more asks for page 2.
        pageIndex = 1;
        super.requestInternetData();

    }

    @Override
    protected String getClassName2() {
        return "base_fragment_vr_list";
    }

    @Override
    public void onResume() {
        Logger2.logInfo(TAG, "onResume");
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        Logger2.logInfo(TAG, "onPause");
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Set after the analytics page end and never reset here, so it stays true for the rest of
        // the fragment's life.
        isPaused = true;
    }
}
