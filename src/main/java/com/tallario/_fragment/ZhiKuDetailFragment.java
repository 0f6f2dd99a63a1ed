/*
 * Shows one report's detail screen and lists its related links below a header. The report id comes
 * in through the fragment arguments, and the inherited recycler-list flow fetches the detail from
 * the network with it. parseBean turns the response into a ZhiKuDetailBean, and onDataRefreshed
 * stores it in the shared bean field, fills the header and passes it to the host activity. The
 * adapter callbacks (getDataCount, getItem2, getItemViewType, bindViewHolder) all read
 * bean.data.outlinks, and appendPage grows that list and the pageNo counter. initViews must
 * inflate the header before loading starts, because setListHeader writes into the header views it
 * caches.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.PDFViewActivity;
import com.tallario._activity.ZhiKuCommentActivity;
import com.tallario._activity.ZhiKuDetailActivity;
import com.tallario._activity.ZhiKuDetailActivityOld;
import com.tallario._activity.ZhiKuDownLoadActivity;
import com.tallario._activity.ZhikuOrderActivity;
import com.tallario._bean.ZhiKuDetailBean;
import com.tallario.listener.CategoryTabListener;
import com.tallario.bean.ContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.StringUtils;
import com.tallario.holder.BaseViewHolder;
import com.tallario.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * The header views are cached here once by initRecyclerView and filled by setListHeader. The price
 * views belong to the host activity's layout, not to this fragment's root.
 */
public class ZhiKuDetailFragment extends NormalRecyclerviewFragment implements View.OnClickListener, CategoryTabListener {

    /**
     * RESULT_COMMENT and REQUEST_COMMENT work as a pair. onActivityResult reloads the detail only
     * when the comment screen started by openComment returns with RESULT_COMMENT.
     */
    public static final int RESULT_COMMENT = 222;
    public static final int REQUEST_COMMENT = 111;
    //login
    public static final int REQUEST_LOGIN = 9210;

    /**
     * Argument key that newInstance writes the report id under and onCreate reads it back from.
     */
    private static final String ARG_REPORT_ID = "param1";
    LinearLayout topLayout;
    LinearLayout baseLayout;
    LinearLayout wholeLayout;
    LinearLayout bottomLayout;
    RelativeLayout loadingLayout;
    TextView loadingText;

    TextView mainTitle;
    TextView mainTime;
    TextView mainContent;

    TextView basePrice;
    TextView wholePrice;
    TextView payCount;
    TextView titleText;
    TextView basePriceLabel;
    TextView wholePriceLabel;
    TextView commentButton;
    TextView nicknameText;
    ProgressBar loadingProgress;
    /**
     * The latest detail response. It stays null until a network refresh or a cache load sets it;
     * the list callbacks and click handlers read their data from it.
     */
    ZhiKuDetailBean bean;
    RatingBar ratingBar;
    private View headerView5;
    private View headerSplit;
    private TextView infoText;
    private ImageView coverImage;
    private View teleLayout;
    private View detailSplit;
    private View tryReadButton;
    private View footerView;
    private TextView commentCountText;
    private TextView cateText;
    private CircleImageView headImage;

    private final String logTag = "ZhiKuDetailFragment";
    /**
     * getPageCount returns this as the page count reported to the base list.
     */
    private int pageSize12 = 100;
    private ArrayList<Integer> selectedIndices = new ArrayList<>();
    String reportId;
    private String pendingKey = null;
    /**
     * Number of the last page held in bean. requestInternetData resets it to 1 and appendPage adds
     * one after each non-empty page.
     */
    private int pageNo = 1;


    @Override
    public void onTabTitle(String from) {
        // Tab callback; it only logs the title.
        Logger2.logDebug(tag, "setCancelListener==" + from);
    }

    @Override
    public void onTabSelected(int index) {
        // Tab callback; it only logs the index.
        Logger2.logDebug(tag, "onPageSelectedViewPager==" + index);
    }

    /**
     * Passes the reply flags from the loaded bean along with the id. Starting it for a result lets
     * onActivityResult reload the detail after a comment.
     */
    private void openComment(String reportId) {
        Intent replyIntent = new Intent(this.getContext(), ZhiKuCommentActivity.class);
        replyIntent.putExtra("reportid", reportId);
        replyIntent.putExtra("replyneed", bean.data.replyneed);
        replyIntent.putExtra("replystate", bean.data.replystate);
        startActivityForResult(replyIntent, REQUEST_COMMENT);
    }

    @Override
    public boolean useThickDivider() {
        return true;
    }

    /**
     * Opens a PDF, using the local copy when it can. The file name is the last segment of the url:
     * "a/b/report.pdf" splits into a, b, report.pdf and keeps "report.pdf". The file is looked up
     * in AppConstants.downloadDir.
     */
    protected void openPdf(String url, String sign) {
        Logger2.logDebug(tag, "startPdfActivity==" + url);
        String[] ss = url.split("/");
        String fileName = ss[ss.length - 1];
        Logger2.logDebug(tag, "pdf文件名：" + fileName);
        File downloadFile = new File(AppConstants.downloadDir, fileName);
        boolean downLoad = true;
        if (downloadFile.exists()) {
            Logger2.logDebug(tag, "报告已经存在！" + downloadFile.getPath());
            //Md5验证一下
            String md5 = Md5Util.computeFileMd5(downloadFile);
            // A local file is reused only when its MD5 equals the sign from the server. A null
            // hash counts as a mismatch, so the file is deleted and downloaded again.
            if (md5 != null && md5.equals(sign)) {
                downLoad = false;
            } else {
                Logger2.logDebug(tag, "报告已经存在！Md5验证错误:" + sign + " local:" + md5);
                //Md5 不一致！remove
                downloadFile.delete();
            }
        }
        Intent intent = null;
        // Only the download screen gets the title and cover image; both target screens get
        // replystate, reportid and url.
        if (downLoad) {
            intent = new Intent(getContext(), ZhiKuDownLoadActivity.class);
            intent.putExtra("title", bean.data.title);
            intent.putExtra("titleImg", bean.data.titleimg);
        } else {
            intent = new Intent(getContext(), PDFViewActivity.class);
        }
        intent.putExtra("replystate", bean.data.replystate);
        intent.putExtra("reportid", reportId);
        intent.putExtra("url", url);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. The header registers its views here in initRecyclerView,
        // and the head image and nickname register in setListHeader.
        switch (v.getId()) {
            case R.id.tv_activity_reg_title:
                openWeb("http://corp.newsportal.example/app/ffxz/");
                break;
            case R.id.tv_activity_hidden_title:
                openWeb("http://corp.newsportal.example/app/ys/");
                break;
            case R.id.zhiku_detail_comment:
                openComment(reportId);
                break;
            case R.id.zhiku_detail_tv_catename:
                // A tap on the category does nothing when the report has no cateid.
                if (bean.data.cateid != null)
                    openOrder(bean.data.cateid, bean.data.catename);
                break;
            case R.id.zhiku_detail_iv_head:
            // The head image and nickname share one action. Their listeners are set only when the
            // report has a uid and a head image url.
            case R.id.zhiku_detail_tv_nickname:
                startAuthorZone(bean.data.uid, bean.data.nickname);
                break;
            case R.id.try_read:
                // Opens the free trial with its own checksum. setListHeader hides this button when
                // freetrials is null or shorter than 10 characters.
                openPdf(bean.data.freetrials, bean.data.free_file_sign);
                break;
            case R.id.zhiku_detail_rl_tele:
                openWeb("http://h5.newsportal.example/index.php?m=Thinktank&a=index");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the category's order screen with the category id and display name.
     */
    protected void openOrder(String cateId, String cateName) {
        Intent orderIntent = new Intent(context, ZhikuOrderActivity.class);
        orderIntent.putExtra("cateid", cateId);
        orderIntent.putExtra("name", cateName);
        startActivity(orderIntent);
    }

    /**
     * The header is inflated with no parent, so it gets explicit RecyclerView layout params. Any
     * exception is only printed, which leaves the later header fields null.
     */
    private void initRecyclerView() {
        try {

            headerView5 = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_zhiku_detail_header, null);
            headerView5.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerSplit = headerView5.findViewById(R.id.zhiku_split);
            commentCountText = (TextView) headerView5.findViewById(R.id.zhiku_detail_tv_commentcount);
            cateText = (TextView) headerView5.findViewById(R.id.zhiku_detail_tv_catename);
            coverImage = (ImageView) headerView5.findViewById(R.id.zhiku_detail_iv_cover);
            payCount = (TextView) headerView5.findViewById(R.id.zhiku_detail_tv_paycount);
            nicknameText = (TextView) headerView5.findViewById(R.id.zhiku_detail_tv_nickname);
            headImage = (CircleImageView) headerView5.findViewById(R.id.zhiku_detail_iv_head);
            commentButton = (TextView) headerView5.findViewById(R.id.zhiku_detail_comment);
            tryReadButton = headerView5.findViewById(R.id.try_read);
            ratingBar = (RatingBar) headerView5.findViewById(R.id.rating_bar3);
            titleText = (TextView) headerView5.findViewById(R.id.zhiku_detail_tv_name);
            teleLayout = (View) headerView5.findViewById(R.id.zhiku_detail_rl_tele);
            infoText = (TextView) headerView5.findViewById(R.id.zhiku_detail_info);

            // Cover width is a third of AppConstants.screenWidth minus twice the
            // theme_fragment_list_pic2 dimension, and the height keeps a 40:57 ratio. For example,
            // a width of 400 gives a height of 400 * 57 / 40 = 570. The integer division
            // truncates, so a width of 41 gives 58.
            int w1 = AppConstants.screenWidth / 3 - (int) getResources().getDimension(R.dimen.theme_fragment_list_pic2) * 2;
            int h1 = w1 * 57 / 40;
            //设置宽高
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    w1, h1);
            // The 16dp right margin is converted to pixels for the current screen density.
            mLayoutParams.setMargins(0, 0, DensityUtil.dip2px(getContext(), 16.0F), 0);
            coverImage.setLayoutParams(mLayoutParams);

            // The head image and nickname are not registered here. setListHeader adds their
            // listeners only when author data exists.
            teleLayout.setOnClickListener(this);
            tryReadButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            cateText.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result is left to the base class. isFirstEntry is set before
        // autoLoadData so the reload runs with the same flag as the first load.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_COMMENT) {

            isFirstEntry = true;
            autoLoadData();

        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ZhiKuDetailFragment.
     */
    public static ZhiKuDetailFragment newInstance(String param1) {
        // The id travels in the arguments Bundle, so onCreate reads it back through getArguments.
        ZhiKuDetailFragment fragment = new ZhiKuDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REPORT_ID, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ZhiKuDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The divider width is assigned before super.onCreate runs.
        dividerWidthDp = 8.0F;
        super.onCreate(savedInstanceState);
        // Without arguments reportId stays null, and the requests send that value.
        if (getArguments() != null) {
            reportId = getArguments().getString(ARG_REPORT_ID);
        }
        Logger2.logInfo(logTag, "onCreate reportid" + reportId);
    }


    @Override
    protected void initViews(View rootView) {
        // The header must exist before loading, since setListHeader writes into its views.
        // autoLoadData runs last, after super.initViews has set up the list.
        initRecyclerView();
        Logger2.logInfo(logTag, "initView reportid" + reportId);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.ll_loading);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading);
        detailSplit = rootView.findViewById(R.id.zhiku_detail_split);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        // These four views are looked up in the host activity, so that activity's layout must
        // contain them.
        basePrice = (TextView) getActivity().findViewById(R.id.zhiku_detail_tv_base);
        wholePrice = (TextView) getActivity().findViewById(R.id.zhiku_detail_tv_whole);
        basePriceLabel = (TextView) getActivity().findViewById(R.id.zhiku_detail_tv_base1);
        wholePriceLabel = (TextView) getActivity().findViewById(R.id.zhiku_detail_tv_whole1);
        baseLayout = (LinearLayout) rootView.findViewById(R.id.zhiku_detail_ll_base);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.zhiku_detail_ll_whole);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.zhiku_detail_ll_bottom);

        mainTitle = (TextView) rootView.findViewById(R.id.tv_activity_msg_main_title);
        mainTime = (TextView) rootView.findViewById(R.id.tv_activity_msg_main_time);
        mainContent = (TextView) rootView.findViewById(R.id.tv_activity_msg_main_content);
        super.initViews(rootView);

        autoLoadData();
    }

    @Override
    void bindData(Object bean, int position) {

    }

    @Override
    BaseViewHolder createViewHolder(View root, int viewType, boolean isContent) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case 173:
            case 174:
                viewHolder = new ContentPicViewHolder(root, isContent);
                break;

            default:
                viewHolder = new BaseViewHolder(root, isContent);
                break;
        }
        return viewHolder;

    }

    @Override
    void bindViewHolder(BaseViewHolder baseViewHolder, int position) {
        Logger2.logInfo(logTag, "initItemHolder" + position);
        Object tag = getItem2(position);
        bindViewHolder(getItemViewType(position), baseViewHolder, tag);
        bindTagClick(baseViewHolder.itemView, tag);
    }

    /**
     * Row click: a non-empty docid opens the news screen (linkurl is passed along too). Otherwise
     * a non-empty linkurl opens in the web view, and if both are empty nothing happens.
     */
    private void bindTagClick(View view, final Object item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhiKuDetailBean.DataEntity.TagEntity bean = (ZhiKuDetailBean.DataEntity.TagEntity) item;
                if (bean.docid != null && !bean.docid.equals("")) {
                    startNewsActivity(bean.docid, bean.linkurl, null);
                } else if (bean.linkurl != null && !bean.linkurl.equals("")) {
                    openWeb(bean.linkurl);
                }
            }
        });
    }

    @Override
    View createItemView(ViewGroup viewGroup, int viewType) {
        View item;
        item = LayoutInflater.from(context).inflate(R.layout.item_nd_zhiku_txt, viewGroup, false);
        item.setTag("" + viewType);
        return item;
    }

    @Override
    protected void bindViewHolder(int itemViewType, BaseViewHolder baseViewHolder, Object tag) {
        ZhiKuDetailBean.DataEntity.TagEntity bean = (ZhiKuDetailBean.DataEntity.TagEntity) tag;
        ContentPicViewHolder viewHolder = (ContentPicViewHolder) baseViewHolder;
        viewHolder.titleView.setText(bean.title);
        viewHolder.nameView.setText(bean.summary);
        if (bean.titleimg != null && bean.titleimg.length() >= 5) {
            viewHolder.pic.setVisibility(View.VISIBLE);
            imageLoader.displayImage(bean.titleimg, viewHolder.pic, icon200Options);
        } else
            viewHolder.pic.setVisibility(View.GONE);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview;
    }

    @Override
    boolean hasContent() {
        return bean != null && bean.data != null && bean.data.outlinks != null && bean.data.outlinks.size() > 3;
    }

    @Override
    int getPageCount() {
        return pageSize12;
    }

    @Override
    int getItemViewType(int pos) {
        int viewType = 0;
        try {

            if (bean == null || bean.data == null || bean.data.outlinks == null) {
                return viewType;
            }
            ZhiKuDetailBean.DataEntity.TagEntity bean1 = bean.data.outlinks.get(pos);
            String flag = bean1.flag;
            viewType = flag.equals("doc") ? 173 : 174;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewType;
    }


    @Override
    int getDataCount() {
        int count = 0;
        if (bean != null && bean.data != null && bean.data.outlinks != null) {
            count = bean.data.outlinks.size();
        }
        return count;
    }

    @Override
    Object getItem2(int position) {
        Object o = null;
        if (bean != null && bean.data != null && bean.data.outlinks != null) {
            o = bean.data.outlinks.get(position);
        }
        return o;
    }

    /**
     * Starts login for a result under REQUEST_LOGIN and shows the not-logged-in toast.
     */
    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        showToast(R.string.str_not_login);
    }

    @Override
    String getPageName() {
        return "https://api.app.newsportal.example/friends.php?m=Thinktank&a=reportDetail";
    }

    @Override
    protected String getPageKey() {
        return "https://api.app.newsportal.example/friends.php?m=Thinktank&a=reportDetail";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        if (getNanduApplication().isLoggedIn()) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        params.put("reportid", reportId);
        params.put("page", 1);
        Logger2.logInfo(logTag, "buildRequestParams reportid" + reportId);
        return params;
    }

    @Override
    protected void requestInternetData() {
        pageNo = 1;
        super.requestInternetData();
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // Each load-more asks for the page after the last one appended; appendPage advances the
        // counter once that page is appended.
        params.put("page", pageNo + 1);
        params.put("reportid", reportId);
        // Here the token comes from the application whenever it exists, without checking the login
        // state as buildRequestParams does.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else
            params.put("token", "");
        return params;
    }

    @Override
    ContentBean parseBean(byte[] data) {
        ZhiKuDetailBean bean;
        try {
            String s = new String(data, "utf-8");
            Logger2.logInfo(logTag, "getRefreshBean:" + s);
            bean = ZhiKuDetailBean.getBean(s);

        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    @Override
    protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
        try {
            this.bean = (ZhiKuDetailBean) bean;
            if (this.bean.data == null) {
                Toast.makeText(this.getActivity(), this.bean.errmsg, Toast.LENGTH_SHORT).show();
            }
            setListHeader(this.bean);
            // ZhiKuDetailActivityOld receives the bean through bindDetail; any other host is cast
            // to ZhiKuDetailActivity and receives it through showDetail.
            if (getActivity() instanceof ZhiKuDetailActivityOld) ((ZhiKuDetailActivityOld) getActivity()).bindDetail(this.bean);
            else ((ZhiKuDetailActivity) getActivity()).showDetail(this.bean);
            super.onDataRefreshed(bean, fromNetwork);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onLocalCacheLoaded(ContentBean bean) {
        try {

            this.bean = (ZhiKuDetailBean) bean;
            setListHeader(this.bean);
            super.onLocalCacheLoaded(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean appendPage(ContentBean bean, int pageNo) {
        ZhiKuDetailBean zhiKuBean = (ZhiKuDetailBean) bean;
        if (zhiKuBean.data != null && zhiKuBean.data.outlinks != null && zhiKuBean.data.outlinks.size() > 0) {
            synchronized (this) {
                this.bean.data.outlinks.addAll(zhiKuBean.data.outlinks);
                this.pageNo++;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early when the data or title is missing. Apart from the category, each view it hides
     * here stays hidden on later calls.
     */
    private void setListHeader(Object mBean) {
        try {
            Logger2.logInfo(logTag, "setListHeader");
            ZhiKuDetailBean bean = (ZhiKuDetailBean) mBean;
            if (bean == null || bean.data == null || bean.data.title == null) {
                return;
            }

            // An empty or null comment count hides the label instead of showing an empty count.
            if (bean.data.commentcount != null && bean.data.commentcount.length() > 0) {
                commentCountText.setText(bean.data.commentcount + " 人评价");
            } else {
                commentCountText.setVisibility(View.GONE);
            }
            if (bean.data.catename != null && bean.data.catename.length() > 0) {
                cateText.setText(bean.data.catename);
                cateText.setVisibility(View.VISIBLE);
            } else
                cateText.setVisibility(View.GONE);
            // The purchase count is hidden only when both prices are exactly "0.00"; if either is
            // priced, for example basic "0.00" and whole "9.90", it is shown.
            if (bean.data.basic_price.equals("0.00") && bean.data.whole_price.equals("0.00")) {
                payCount.setVisibility(View.GONE);
            } else {
                payCount.setText(bean.data.paycount + " 人已购");
            }
            if (!StringUtils.isEmpty(bean.data.uid) && bean.data.headimgurl != null) {
                imageLoader.displayImage(bean.data.headimgurl, headImage, imgNoOptions);
                headImage.setOnClickListener(this);
                nicknameText.setText(bean.data.nickname);
                nicknameText.setOnClickListener(this);
            } else {
                headImage.setVisibility(View.GONE);
                nicknameText.setVisibility(View.GONE);
            }

            // Only hides the try-read button; it is never shown again here.
            if (bean.data.freetrials == null || bean.data.freetrials.length() < 10) {
                tryReadButton.setVisibility(View.GONE);

            }
            // A 30-character title gets size 14 with the default line limit. A 40-character title
            // also gets size 14 and is capped at 3 lines.
            if (bean.data.title != null && bean.data.title.length() > 25) {
                titleText.setTextSize(14);
                if (bean.data.title.length() > 35)
                    titleText.setMaxLines(3);
            }
            titleText.setText(bean.data.title);
            // The whole price is shown only when it is unpaid (status "0") and not "0.00".
            // Otherwise the label switches to the read text and the price is hidden.
            if (bean.data.whole_pay_status.equals("0") && !bean.data.whole_price.equals("0.00")) {
                wholePrice.setText("¥" + bean.data.whole_price);
            } else {
                wholePriceLabel.setText("阅读报告");
                wholePrice.setVisibility(View.GONE);
                Logger2.logInfo(logTag, "showMsg 阅读报告");
            }
            // The same rule as the whole price, applied to the basic tier.
            if (bean.data.basic_pay_status.equals("0") && !bean.data.basic_price.equals("0.00")) {
                basePrice.setText("¥" + bean.data.basic_price);
            } else {
                basePriceLabel.setText("阅读简洁版");
                basePrice.setVisibility(View.GONE);
                Logger2.logInfo(logTag, "showMsg 阅读简洁版");

            }
            ratingBar.setRating((float) bean.data.score);
            imageLoader.displayImage(bean.data.titleimg, coverImage, icon200Options);
            // The summary is rendered as HTML markup rather than plain text.
            infoText.setText(Html.fromHtml(bean.data.summary));

            selectedIndices.clear();
            Logger2.logInfo(logTag, "showMsg mBean.data.outlinks.size():");
            // The separator below the header is hidden when there are no related links.
            if (bean.data.outlinks == null || bean.data.outlinks.size() == 0) {
                headerSplit.setVisibility(View.GONE);
            }
            addHeaderView(headerView5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void startAuthorZone(String authorId, String nickname) {
        Intent intent = new Intent(context, AuthorZoneActivity.class);
        intent.putExtra("HallOfFameId", authorId);
        intent.putExtra("author", nickname);
        startActivity(intent);
    }

    @Override
    protected boolean isLocalCacheEnabled() {
        return false;
    }

    @Override
    protected String getClassName2() {
        return "zhiKudetailFragment" + "_" + reportId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
