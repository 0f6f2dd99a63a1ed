/*
 * Shows the signed-in user's purchased report orders as a paged list, fetched with the user token
 * and parsed into a ZhiKuOrderBean held in orderBean. The base recyclerview fragment drives
 * loading: buildRequestParams asks for page 1, onDataRefreshed replaces orderBean and chooses
 * between the list, an empty view or a login prompt, and buildMoreRequestParams with appendPage
 * add later pages while the page field tracks the last one appended. Each row is bound by
 * bindReportItem. Its buttons either open an already paid report through openReport, which reuses
 * a local PDF only when its MD5 matches the server sign, or go to the report detail.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.PDFViewActivity;
import com.tallario._activity.WebActivity;
import com.tallario._activity.ZhiKuDownLoadActivity;
import com.tallario._activity.ZhiKuReplyActivity;
import com.tallario._bean.ZhiKuOrderBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.holder.BaseViewHolder;
import com.tallario.holder.ZhiKuItemHolder;

import java.io.File;

public class ZhiKuSub2Fragment extends BaseRecyclerviewFragment
{
    private static final String TYPE_KEY = "type";
    private final int pageSize13 = 10;
    /**
     * Starts as an empty bean so parseBean can call getBean on it before any data arrives;
     * refreshes and cache loads replace it, and appendPage adds to its data list.
     */
    private ZhiKuOrderBean orderBean = new ZhiKuOrderBean();

    public static ZhiKuSub2Fragment newInstance( ){
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, android.R.attr.type);
        ZhiKuSub2Fragment fragment = new ZhiKuSub2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void requestInternetData() {
        // Resets the page counter so that the first load-more after a full reload asks for page 2
        // again.
        page = 1;
        super.requestInternetData();
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean bean) {
        orderBean = (ZhiKuOrderBean) bean;
        super.onLocalCacheLoaded(bean);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.logInfo(TAG,"onCreateView:");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        autoLoadData();
    }

    @Override
    void bindData(Object object, int position) {

    }

    @Override
    boolean hasContent() {
        // True only when the list holds more than five orders; a null bean or a null list counts
        // as no content.
        return orderBean != null && orderBean.data != null && orderBean.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return pageSize13;
    }

    @Override
    int getItemViewType(int position) {
        return 0;
    }

    @Override
    View createItemView(ViewGroup parentView, int viewType) {
        // The view type is stored as the view's tag in string form; here it is always "0", since
        // getItemViewType returns 0 for every position.
        View child = LayoutInflater.from(context).inflate(R.layout.item_nd_homepage_zhiku, parentView, false);
        child.setTag(viewType + "");
        return child;
    }

    @Override
    BaseViewHolder createViewHolder(View itemView, int viewType, boolean isContent) {
        return new ZhiKuItemHolder(itemView, isContent);
    }

    /**
     * Tapping anywhere on a row opens the detail for that row's report id; the read and rate
     * buttons set their own listeners in bindReportItem.
     */
    private void setItemClick(View view, final Object item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhiKuOrderBean.DataEntity itemBean = (ZhiKuOrderBean.DataEntity) item;
                startZhiKuDetail(itemBean.reportid);
            }
        });
    }

    /*
    fileSign :文件校验码
    basic_file_sign :简版文件校验码
    whole_file_sign :完整版文件校验码
     */
    protected void openReport(String url, String title, String thumbUrl, String reportId, String fileSign, int replyState) {
        // Chooses between reuse and download. If a local copy exists and its MD5 equals fileSign,
        // the report opens in PDFViewActivity; otherwise ZhiKuDownLoadActivity starts with the
        // title and cover.
        boolean shouldDownload = true;
        Logger2.logDebug(tag, "getNewsDesc==" + url);
        // The file name is the last '/' segment of url, e.g. ".../files/r1.pdf" gives "r1.pdf"
        // under AppConstants.downloadDir.
        String[] strings = url.split("/");
        //末尾内容
        String downloadFile = strings[strings.length - 1];
        Logger2.logDebug(tag, "pdf文件名：" + downloadFile);

        File file = new File(AppConstants.downloadDir, downloadFile);

        if (file.exists()) {
            Logger2.logDebug(tag, "报告已经存在！" );
            //拿到本地MD5跟服务区比较
            String md5Value = Md5Util.computeFileMd5(file);

            if (md5Value != null && md5Value.equals(fileSign)) {
                shouldDownload = false;
            } else {
                Logger2.logDebug(tag, "报告已经存在！Md5验证错误");
                // A file whose MD5 is null or differs from fileSign is deleted, so the download
                // screen is started with no stale copy left behind.
                file.delete();
            }
        }

        Intent intent;
        if (shouldDownload) {//下载
            intent = new Intent(getContext(), ZhiKuDownLoadActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("titleImg", thumbUrl);
        } else {//直接打开
            intent = new Intent(getContext(), PDFViewActivity.class);
        }
        // Both targets get the reply state, report id and url; only the download screen also
        // receives the title and cover image.
        intent.putExtra("replystate", replyState);
        intent.putExtra("reportid", reportId);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    protected void bindReportItem(final int position, final BaseViewHolder viewHolder, Object item) {
        final ZhiKuOrderBean.DataEntity itemBean = (ZhiKuOrderBean.DataEntity) item;
        ZhiKuItemHolder holder = (ZhiKuItemHolder) viewHolder;
        //缩略图尺寸
        int tuWidth = AppConstants.screenWidth * 249 / 750;
        int tuHeight = tuWidth * 360 / 249;
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(tuWidth, tuHeight);
        holder.coverView.setLayoutParams(relLayoutParams);

        imageLoader.displayImage(itemBean.titleimg, holder.coverView, avatarOptions);
        holder.titleView.setText(itemBean.title);

        // enter_type picks which read buttons show: "all" shows both, "whole" only the full
        // version, "base" only the brief version, and null or any other value shows neither.
        if (itemBean.enter_type != null && itemBean.enter_type.equals("all")) {
            holder.wholeView.setVisibility(View.VISIBLE);
            holder.baseView.setVisibility(View.VISIBLE);
        } else if (itemBean.enter_type != null && itemBean.enter_type.equals("whole")) {
            holder.wholeView.setVisibility(View.VISIBLE);
            holder.baseView.setVisibility(View.GONE);
        } else if (itemBean.enter_type != null && itemBean.enter_type.equals("base")) {
            holder.wholeView.setVisibility(View.GONE);
            holder.baseView.setVisibility(View.VISIBLE);
        } else {
            holder.wholeView.setVisibility(View.GONE);
            holder.baseView.setVisibility(View.GONE);
        }

        // A pay status of "1" means purchased and shows the bare label; any other value appends
        // the price, e.g. a basic_price of "9.9" gives "简版阅读 ¥9.9".
        holder.baseView.setText("简版阅读" + (itemBean.basic_pay_status.equals("1") ? "" : " ¥" + itemBean.basic_price));
        holder.baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A purchased brief version opens through openReport with the brief url and sign;
                // an unpaid one goes to the detail page. The full-version button below mirrors
                // this with the whole fields.
                if (itemBean.basic_pay_status.equals("1")) {
                    //已购买  直接打开
                    openReport(itemBean.basic_url, itemBean.title, itemBean.titleimg, itemBean.reportid,itemBean.basic_file_sign, itemBean.replystate);

                } else {
                    //未购买详情
                    startZhiKuDetail(itemBean.reportid);
                }
            }
        });
        holder.wholeView.setText("阅读报告" + (itemBean.whole_pay_status.equals("1") ? "" : " ¥" + itemBean.whole_price));
        holder.wholeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemBean.whole_pay_status.equals("1")) {
                    //已购买  直接打开
                    openReport(itemBean.whole_url, itemBean.title, itemBean.titleimg, itemBean.reportid,itemBean.whole_file_sign, itemBean.replystate);

                } else {
                    //未购买详情
                    startZhiKuDetail(itemBean.reportid);
                }
            }
        });
        holder.questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback page; startWebActivity appends the token and the report id.
                startWebActivity("https://m.mp.example/uncache.php?m=Thinktank&a=feedback", itemBean.reportid);
            }
        });
        // A reply state of 0 shows an active red rate button; any other value shows a gray rated
        // label with no action.
        if (itemBean.replystate == 0) {//未评价
            holder.commentView.setBackgroundResource(R.drawable.activity_shape_redline);
            holder.commentView.setText("评价");
            holder.commentView.setTextColor(getResources().getColor(R.color.actionbar_bg));
            holder.commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login, the tap starts LoginActivity for a result instead of
                    // opening the reply screen.
                    if (!getNanduApplication().isLoggedIn()) {//未登录
                        initErrorView();
                    } else {
                        openComments(itemBean.reportid);
                    }
                }
            });
        } else {//已评价
            holder.commentView.setBackgroundResource(R.drawable.activity_shape_line_gray);
            holder.commentView.setText("已评价");
            holder.commentView.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            // Clearing the listener matters because holders are recycled: a row first bound as
            // unrated would otherwise keep opening the reply screen.
            holder.commentView.setOnClickListener(null);
        }
    }

    @Override
    protected void startWebActivity(String url, String reportId) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        // The added parameters begin with '&', so url must already carry a query string, as the
        // feedback url does.
        String param = "&token=" + getNanduApplication().getUserToken() +"&reportid=" + reportId;
        intent.putExtra("url", url + param);
        intent.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(intent);
    }

    protected void openComments(String reportId) {
        Logger2.logDebug("ZhiKuSub2Fragment", "startComment==" + reportId);
        Intent intent = new Intent(getActivity(), ZhiKuReplyActivity.class);
        intent.putExtra("reportid", reportId);
        startActivity(intent);
    }

    @Override
    Object getItem2(int position) {
        if (orderBean != null && orderBean.data != null)
            return orderBean.data.get(position);
        return null;
    }

    @Override
    int getDataCount() {
        if (orderBean != null && orderBean.data != null)
            return orderBean.data.size();
        return 0;
    }

    @Override
    String getPageName() {
        // Page name and page key return the same order-list endpoint.
        return "https://api.app.example/friends.php?m=Thinktank&a=userOrder";
    }

    @Override
    protected String getPageKey() {
        return "https://api.app.example/friends.php?m=Thinktank&a=userOrder";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // With no application object, an empty token is sent.
        if (getNanduApplication() != null)
            params.put("token", getNanduApplication().getUserToken());
        else
            params.put("token", "");
        // A refresh always asks for the first page, whatever the counter holds.
        params.put("page", 1);
        return params;
    }

    protected int page = 1;

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        if (getNanduApplication() != null)
            params.put("token", getNanduApplication().getUserToken());
        else
            params.put("token", "");
        // The first load-more after a refresh sends page 2; appendPage advances page once that page
        // is appended.
        params.put("page", page + 1);
        return params;
    }

    @Override
    ContentBean parseBean(byte[] jsonBytes) {
        ZhiKuOrderBean bean1 = null;
        try {
            // The response is decoded as UTF-8 and parsed through the current bean's getBean; any
            // exception, including a parse error, yields null.
            String bean = new String(jsonBytes, "utf-8");
            bean1 = orderBean.getBean(bean);
        } catch (Exception e2) {
            bean1 = null;
            e2.printStackTrace();
        }
        return bean1;
    }

    @Override
    void bindViewHolder(BaseViewHolder viewHolder, int position) {
        Object object = getItem2(position);
        // bindReportItem receives getItemViewType(position), which is always 0, as its position
        // argument; that argument is not read inside it.
        this.bindReportItem(this.getItemViewType(position), viewHolder, object);
        setItemClick(viewHolder.itemView, object);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo(TAG,"onResume:");
    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        orderBean = (ZhiKuOrderBean) bean;
        //暂无数据
        if (orderBean.errmsg.equals("ok") && (orderBean.data == null || orderBean.data.size() == 0)) {
            errorRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            // followText, emptyTitle and emptyTopImage are only touched when followEntryView is
            // not null.
            if (followEntryView != null) {
                followText.setVisibility(View.GONE);
                emptyTitle.setText("暂无已购买订单!");
                emptyTopImage.setImageResource(R.drawable.icon350_sc);
                followEntryView.setVisibility(View.VISIBLE);
            }
        } else if (orderBean.errcode == 1010) {//未登录
            errorRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            if (followEntryView != null) {
                followText.setText(R.string.nd_login);
                followText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initErrorView();
                    }
                });
                followText.setVisibility(View.VISIBLE);
                emptyTitle.setText(orderBean.errmsg);
                emptyTopImage.setImageResource(R.drawable.icon350_sc);
                followEntryView.setVisibility(View.VISIBLE);
            }
        } else {
            if (followEntryView != null)
                followEntryView.setVisibility(View.GONE);
        }
        super.onDataRefreshed(bean, fromNetwork);
        // Load-more is enabled only after a non-null bean, so a failed parse leaves it off.
        if (bean != null) {
            setLoadMoreEnabled(true);
        } else {
            setLoadMoreEnabled(false);
        }
    }

    private void initErrorView() {
        Intent mIntent = new Intent(context, LoginActivity.class);
        // The login result comes back under the REQUEST_LOGIN code.
        startActivityForResult(mIntent, REQUEST_LOGIN);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_follow;
    }

    @Override
    protected boolean appendPage(ContentBean bean, int page) {
        // The parameter page shadows the field. When it is 5, nothing is appended and false is
        // returned.
        if (page == 5) {
            return false;
        }
        ZhiKuOrderBean appendOrderBean = (ZhiKuOrderBean) bean;
        if (appendOrderBean.data != null)
            orderBean.data.addAll(appendOrderBean.data);
        // this.page, the counter read by buildMoreRequestParams, advances only when the appended
        // page had orders. After an empty page, false is returned and the next load-more asks for
        // the same page again.
        if (appendOrderBean.data != null && appendOrderBean.data.size() > 0) {
            this.page++;
            return true;
        }
        return false;
    }

    @Override
    protected String getClassName2() {
        Logger2.logInfo(TAG, "getFragmentKey保存");
        return "base_fragment_zhiKusub2";
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        return false;
    }

    /**
     * Request code for LoginActivity, used by both the rate button and the login prompt.
     */
    public static final int REQUEST_LOGIN = 19001;
    private final String TAG = "ZhiKuSub2Fragment";

    @Override
    protected void onRefreshFailed() {
        Toast.makeText(context, R.string.nd_refresh_failure, Toast.LENGTH_SHORT).show();
    }

}
