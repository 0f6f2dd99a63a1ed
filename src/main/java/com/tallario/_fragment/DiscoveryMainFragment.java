/*
 * Builds the discovery tab's list: a header with an auto-turning image banner and a hall-of-fame
 * row, then an optional hot-category row, a tip row, and a paged list of hot documents whose row
 * layout comes from each document's imgstyle. It overrides the NormalListFragment hooks that
 * supply the request URL and parameters, parse the response, and merge later pages into the shared
 * discoveryBean. getItemCount, getItemType, getItemData and bindItemView all read that one bean,
 * so they must agree on the same position offsets. Tapping a document posts its id for details,
 * stores it in local history and opens a pager activity; like and follow need a logged-in user.
 * Banner turning runs between onResume and onPause, and event bus registration spans onCreateView
 * to onDestroyView.
 */
package com.tallario._fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.Header;

import com.a.a.a.RequestParams;
import com.a.a.a.c_2;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.b.CBViewHolderCreator;
import com.bigkoo.convenientbanner.b.Holder;
import com.bigkoo.convenientbanner.c.OnItemClickListener;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.CommunityActivity;
import com.tallario._activity.LoadingCallback;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.ThemeContentActivity;
import com.tallario._activity.ThemePageActivity;
import com.tallario._bean.DiscoveryBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._widget.FullGridView;
import com.tallario.a.ContentEvent;
import com.tallario.activity.LoginActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsItem;
import com.tallario.c.AppConfig;
import com.tallario.c.DensityUtil;
import com.tallario.c.EventTracker;
import com.tallario.c.Logger;
import com.tallario.c.StringUtil;
import com.tallario.c.ViewFinder;
import com.tallario.f.HistoryStore;
import com.tallario.h.HttpUtil2;
import com.tallario.widget.PositionBar;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is itself the banner's page-change and item-click listener, and createHeader
 * registers it with the banner on that basis.
 */
public class DiscoveryMainFragment extends NormalListFragment implements ViewPager.OnPageChangeListener, OnItemClickListener {

    /**
     * Passed to the banner's setScrollDuration in onResume, alongside AUTO_TURN_DELAY.
     */
    public static final int SCROLL_DURATION = 500;
    /**
     * Interval handed to startTurning each time the fragment resumes.
     */
    public static final int AUTO_TURN_DELAY = 4000;
    public static final int HOT_CATE_COLUMNS = 2;
    /**
     * 请求登录
     */
    public static final int REQUEST_LOGIN = 9100;
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final int HOT_CATE_ROWS = 2;
    /**
     * Threshold for hasEnoughHotDocs: fewer than five hot documents in the current bean makes it
     * return false.
     */
    private final int MIN_HOT_DOCS = 5;
    /**
     * Returned by getPageSize; the page number sent to the server is tracked separately in
     * pageIndex.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Banner container height as a fraction of screen width: a 1080 px wide screen gives a 540 px
     * tall banner.
     */
    private final double WIDTH_RATIO = 1.0 / 2;
    private final double MIN_RATIO = 0.0;
    private String mParam1;
    private String mParam2;
    private ConvenientBanner convenientBanner;
    /**
     * 热门分类view
     */
    private View themeItemView;
    /**
     * Inflated once in createHeader; renderHeader removes it and adds it back on every call, so it
     * is never attached twice.
     */
    private View headerView;
    private View viewPagerContainer;
    private View hallOfFameView;
    private TextView barTitleView;
    private PositionBar positionBar;
    private FullGridView gridView;
    /**
     * 发现主页显示数据的的model
     */
    private DiscoveryBean discoveryBean = new DiscoveryBean();
    /**
     * 热门分类显示数据model
     */
    private List<DiscoveryBean.DataEntity.HotcateEntity> hotCateList = new ArrayList<>();
    private final int TYPE_HEADER = 0;
    private final int TYPE_BANNER = 1;
    /**
     * Neither adapter keeps its own copy of the data; both read the fragment's fields each time
     * they are asked.
     */
    private CelebrityAdapter celebrityAdapter = new CelebrityAdapter();
    private HotCateAdapter hotCateAdapter = new HotCateAdapter();
    /**
     * Lets only one detail request from saveLikeHistory run at a time. It is set before the post
     * and cleared in onFinish while the activity is still alive.
     */
    private boolean isRequesting = false;
    /**
     * Last page number requested. fillMoreRequestParams increments it before each load-more and
     * resetPageIndex returns it to 1, while the first-page request always sends 1.
     */
    protected int pageIndex = 1;
    private final String TAG = "DiscoveryMainFragment";

    public DiscoveryMainFragment() {
    }

    /**
     * Stores both arguments in the fragment's Bundle so they survive the system re-creating the
     * fragment; onCreate reads them back.
     */
    public static DiscoveryMainFragment newInstance(String param1, String param2) {
        DiscoveryMainFragment fragment = new DiscoveryMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built through the empty constructor has no arguments, and both fields then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            Log.d(TAG, mParam1 + ":" + mParam2);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initViews(View view) {
        // Builds the header views first, then lets the base class set up its own views from the
        // same root.
        createHeader(view);
        super.initViews(view);
    }

    private void createHeader(View view) {
        //header view
        headerView = LayoutInflater.from(mContext).inflate(R.layout.item_nd_discovery_header, null);
        //头条头图轮播
        viewPagerContainer = headerView.findViewById(R.id.item_nd_discovery_viewpager);
        convenientBanner = (ConvenientBanner) viewPagerContainer.findViewById(R.id.convenientBanner);
        barTitleView = (TextView) viewPagerContainer.findViewById(R.id.tv_bar);
        positionBar = (PositionBar) viewPagerContainer.findViewById(R.id.positionBar);
        // Sizes the container from AppConfig.screenWidth so the banner keeps a 2:1 width-to-height
        // shape on any screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppConfig.screenWidth, (int) (AppConfig.screenWidth * WIDTH_RATIO));
        viewPagerContainer.setLayoutParams(layoutParams);
        // Banner taps arrive in onItemClick and page changes in onPageSelected.
        convenientBanner.setOnItemClickListener((OnItemClickListener) this);
        convenientBanner.setOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        //名人堂
        hallOfFameView = headerView.findViewById(R.id.item_nd_discovery_halloffame);
        RelativeLayout moreLayout = (RelativeLayout) hallOfFameView.findViewById(R.id.rl_more);
        // The hall-of-fame "more" row opens CommunityActivity. Its handler is set once here, not
        // on every render.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommunityActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    boolean hasEnoughHotDocs() {
        // Checks every level for null: an unloaded bean, missing data or a missing hotdocs list
        // all give false, and five or more documents give true.
        boolean result = discoveryBean != null && discoveryBean.data != null && discoveryBean.data.hotdocs != null
                && discoveryBean.data.hotdocs.size() >= MIN_HOT_DOCS;

        return result;
    }

    /**
     * Rebuilds the header for a loaded bean, taking banner pages and captions from toutu and
     * hall-of-fame entries from celebrity. An exception anywhere skips the final addHeaderView, so
     * the header stays detached until the next successful render.
     */
    private void renderHeader(DiscoveryBean discoveryBean) {
        try {
            // Removing the header first lets this run on every load and load-more without stacking
            // duplicate headers.
            getListView().removeHeaderView(headerView);
            // banner
            if (discoveryBean.data.toutu != null && discoveryBean.data.toutu.size() > 0) {
                List imgUrlList = new ArrayList();
                if (discoveryBean.data.toutu != null) {
                    for (DiscoveryBean.DataEntity.ToutuEntity t : discoveryBean.data.toutu) {
                        // The banner receives only image URLs. Titles stay in discoveryBean and
                        // are looked up by position in onPageSelected.
                        imgUrlList.add(t.titleimg);
                    }
                }
                // Each page is drawn by a BannerHolderView, which loads its URL into a full-size
                // ImageView.
                convenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView();
                    }
                }, imgUrlList);
                if (discoveryBean.data.toutu != null) {
                    // The bar and caption start at page 0 to match the banner's first page. For
                    // example, three toutu entries give a three-position bar showing the first
                    // entry's title.
                    positionBar.setPageCount(discoveryBean.data.toutu.size());
                    barTitleView.setText(discoveryBean.data.toutu.get(0).title);
                    positionBar.setCurrentPage(0);
                }
            } else {
                viewPagerContainer.setVisibility(View.GONE);
            }

            // 名人堂
            if (discoveryBean.data.celebrity != null) {
                bindHallOfFame(hallOfFameView);
            } else {
                hallOfFameView.setVisibility(View.GONE);
            }
            getListView().addHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // A banner tap only shows a toast with the tapped entry's docid. position indexes toutu in
        // the same order renderHeader used to build the URL list.
        Toast.makeText(mContext, "id : " + discoveryBean.data.toutu.get(position).docid, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The bar follows the page first. The caption falls back to empty text when the bean has
        // no more toutu entries than the page index, for example after a reload shortened the
        // list.
        positionBar.setCurrentPage(position);
        if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.toutu != null && discoveryBean.data.toutu.size() > position) {
            barTitleView.setText(discoveryBean.data.toutu.get(position).title);
        } else {
            barTitleView.setText("");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int itemType;
        Object itemData;
        try {

            itemType = getItemType(position);
            // Any type outside 0 to 5 is rendered as type 0, the no-picture layout, so an unknown
            // imgstyle from the server still gets a row.
            switch (itemType) {
                case 2:
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    break;
                default:
                    itemType = 0;
            }

            itemData = getItemData(position);
            // A recycled row is reused without checking its type. bindItemView casts its tag to
            // the holder class for the current itemType; a mismatch throws into the catch below,
            // and the row is returned without being bound.
            if (rowView == null) {
                //create new itemview
                rowView = createViewByType(itemType, parent);
            }
            bindItemView(itemType, (BaseHolder) rowView.getTag(), itemData, parent);

            // Rows of type 2 (hot categories) and type 5 (tip) carry no document, so only document
            // rows get the open-detail click handler.
            if (itemType != 5 && itemType != 2) {
                Logger.debug(TAG, "generateItemView itemType = " + itemType);
                setItemClickListener(rowView, itemData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * The cast runs at tap time; item is the HotdocsEntity that getItemData returned for the row.
     */
    private void setItemClickListener(View rowView, final Object item) {
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveryBean.DataEntity.HotdocsEntity data = (DiscoveryBean.DataEntity.HotdocsEntity) item;
                saveLikeHistory(data.docid);
            }
        });
    }

    /**
     * Fetches the document detail for id. It posts the id with the user's token (an empty token
     * when there is no user info) and shows the activity's loading indicator. On success it opens
     * the pager and refreshes the list.
     */
    private void saveLikeHistory(String id) {
        // Taps made while a request is pending are ignored.
        if (!isRequesting) {
            RequestParams params = new RequestParams();
            params.a("id", id);
            if (getUserInfo() != null) {
                params.a("token", getUserInfo().getToken());
            } else {
                params.a("token", "");
            }

            // The host must be MainActivity and implement LoadingCallback; any other host throws
            // ClassCastException here.
            LoadingCallback loadingCallback = (LoadingCallback) (MainActivity) getActivity();
            loadingCallback.showLoading(R.string.str_dialog_loading);

            isRequesting = true;
            // the request parameters carry the user's token, so they stay out of the log
            Logger.debug(TAG, "getNewsDesc url = https://api.newsapp.example/friends.php?m=Doc&a=info");
            HttpUtil2.post("https://api.newsapp.example/friends.php?m=Doc&a=info", params, new c_2() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Callbacks can arrive after the fragment has left its activity, and each
                    // callback returns early in that case.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((MainActivity) getActivity()).dismissLoading();
                    isRequesting = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    showToast(R.string.network_error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // Decoding errors are swallowed, leaving content empty for the parse below.
                    String content = "";
                    try {
                        content = new String(responseBody, "UTF-8");
                    } catch (Exception e) {

                    }
                    Logger.debug(TAG, "getNewsDesc content = " + content);
                    NewsContentBean bean = NewsContentBean.getBean(content);
                    // There are three outcomes. An unparseable body shows a parse-error toast. A
                    // non-zero errcode shows the server's errmsg through the activity. errcode 0
                    // opens the document and refreshes the list.
                    if (bean == null) {
                        showToast(R.string.gson_error);
                    } else {
                        if (bean.errcode != 0) {
                            LoadingCallback loadingCallback = (LoadingCallback) (MainActivity) getActivity();
                            loadingCallback.showError(bean.errmsg, R.string.gson_error);
                        } else {
                            Log.d(TAG, "----" + bean.errmsg);
                            openNewsPager(bean);
                            refreshList();
                        }
                    }
                }
            });
        }
    }

    private void openNewsPager(NewsContentBean bean) {
        // A response without data is only logged; nothing is stored and no activity is opened.
        if (bean.data == null) {
            Logger.info(TAG, "digital_newspager bean.data==null");

        } else {
            // The history entry and the read-id record are written before the pager activity
            // starts.
            saveNewsItem(bean);
            recordDocId(bean.data.docid);
            Intent intent = new Intent(getActivity(), NewsPagerActivity.class);
            intent.putExtra("shareicon", bean.data.shareicon);
            intent.putExtra("author", bean.data.author);
            intent.putExtra("url", bean.data.url);
            intent.putExtra("src", 1);
            intent.putExtra("favored", bean.data.favored);
            intent.putExtra("followed", bean.data.followed);
            intent.putExtra("docid", bean.data.docid);
            intent.putExtra("replyneed", bean.data.replyneed);
            intent.putExtra("replystat", bean.data.replystat);
            //reply count
            intent.putExtra("commentnum", bean.data.replycount);
            intent.putExtra("uid", bean.data.uid);

            if (bean.data.imglist != null && bean.data.imglist.size() > 0) {
                // Images are passed as the list's toString() text, not as an array extra, so the
                // receiving activity gets that string form.
                intent.putExtra("images", bean.data.imglist.toString());
            }
            intent.putExtra("info", bean.data.summary);
            intent.putExtra("tit", bean.data.title);
            startActivity(intent);
        }
    }

    /**
     * Copies the detail fields into a NewsItem tagged with type "Discovery" and inserts it through
     * a HistoryStore that is opened and closed within this call. Failures are printed and ignored,
     * so openNewsPager still goes on to start the activity.
     */
    private void saveNewsItem(NewsContentBean bean) {
        try {
            NewsItem newsItem = new NewsItem();
            newsItem.title = bean.data.title;
            newsItem.nickname = bean.data.author;
            newsItem.docid = bean.data.docid;
            newsItem.ptime = bean.data.ptime;
            newsItem.url = bean.data.url;
            // favored and followed are stored as their string forms; for example, 1 becomes "1".
            newsItem.favored = String.valueOf(bean.data.favored);
            newsItem.followed = String.valueOf(bean.data.followed);
            newsItem.headimgurl = bean.data.headimgurl;

            newsItem.type = "Discovery";
            // imglist is set to a non-null list, which stays empty when the response has no
            // images.
            newsItem.imglist = new ArrayList();
            if (bean.data.imglist != null && bean.data.imglist.size() > 0) {
                newsItem.imglist.addAll(bean.data.imglist);
            }
            HistoryStore historyStore = new HistoryStore(getActivity());
            historyStore.insert(newsItem);
            historyStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps list positions to row types. With hot categories present, position 0 is the category
     * row (type 2), position 1 is the tip (type 5), and document i sits at i+2 with its imgstyle.
     * Without categories, the tip is at 0 and document i sits at i+1. For example, with
     * categories, position 4 is hotdocs[2].
     */
    @Override
    int getItemType(int position) {
        int itemType = 0;

        if (discoveryBean != null && discoveryBean.data.hotcate != null) {
            if (position == 0) {
                //theme view
                itemType = 2;
            } else if (position == 1) {
                itemType = 5;
            } else {
                //normal item
                try {
                    // An index outside hotdocs, or a null list, is printed and falls back to type
                    // 0.
                    itemType = discoveryBean.data.hotdocs.get(position - 2).imgstyle;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (position == 0) {
                itemType = 5;
            } else {
                //normal item
                try {
                    itemType = discoveryBean.data.hotdocs.get(position - 1).imgstyle;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return itemType;
    }

    /**
     * Uses the same offsets as getItemType. In the category layout the tip row gets null. Position
     * 0 returns hotdocs[0] in both layouts, a value the category and tip rows never read.
     */
    @Override
    Object getItemData(int position) {

        Object itemData = null;
        if (discoveryBean != null && discoveryBean.data.hotcate != null) {
            if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.hotdocs != null) {
                if (position == 0) {
                    itemData = discoveryBean.data.hotdocs.get(0);
                } else if (position != 1) {
                    itemData = discoveryBean.data.hotdocs.get(position - 2);
                }
            }
        } else {
            if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.hotdocs != null) {
                if (position == 0) {
                    itemData = discoveryBean.data.hotdocs.get(0);
                } else {
                    itemData = discoveryBean.data.hotdocs.get(position - 1);
                }
            }
        }
        return itemData;
    }


    /**
     * Adds one row for the category row and one for the tip before the documents. For example, 8
     * documents give 10 rows with categories and 9 without, and a missing hotdocs list gives 0
     * rows.
     */
    @Override
    int getItemCount() throws Exception {
        boolean hasBean = discoveryBean != null;
        boolean hasData = hasBean && discoveryBean.data != null;
        boolean hasHotCate = hasData && discoveryBean.data.hotcate != null;
        int itemCount = 0;
        if (hasHotCate) {
            if (discoveryBean.data.hotdocs != null) {
                //hot cate item and tip item
                itemCount = 1 + 1 + discoveryBean.data.hotdocs.size();
            }
        } else if (hasData) {
            if (discoveryBean.data.hotdocs != null) {
                itemCount = 1 + discoveryBean.data.hotdocs.size();
            }
        }
        return itemCount;
    }

    /**
     * Each view must carry in its tag the holder that bindItemView casts back; createThemeView
     * does this for type 2. The tip row (type 5) is inflated with no tag, and bindItemView never
     * reads the holder for that type.
     */
    private View createViewByType(int itemType, ViewGroup parent) {
        View view;
        switch (itemType) {
            case 0:
                view = createNoPicItem(parent);
                break;
            case 1:
                view = createOnePicItem(parent);
                break;
            case 2:
                view = createThemeView(parent);
                break;
            case 3:
                view = createThreePicItem(parent);
                break;
            case 4:
                view = createBannerItem(parent);
                break;
            case 5:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_nd_discovery_hotpage_tip, parent, false);
                break;
            default:
                view = createNoPicItem(parent);
                break;
        }
        return view;
    }

    /**
     * For every type except 2 and 5, binds the shared document fields first (avatar, author, read
     * count, time, like and follow state, and their click handlers), then fills the type-specific
     * views in the switch. itemData is cast to HotdocsEntity up front, so it must be a document or
     * null.
     */
    private void bindItemView(int itemType, final BaseHolder itemHolder, Object itemData, ViewGroup parent) {
        final DiscoveryBean.DataEntity.HotdocsEntity listEntity = (DiscoveryBean.DataEntity.HotdocsEntity) itemData;

        try {
            if (itemType == 2 || itemType == 5) {
                Logger.debug(TAG, "itemType=" + itemType);
            } else {
                Logger.debug(TAG, "itemType=" + itemType + " listEntity=" + listEntity.docid);

                // The default avatar is set first so a recycled row never keeps a previous
                // author's picture when headimgurl is null or the literal text "null".
                itemHolder.headPic.setImageResource(R.drawable.icon140_avatar);
                if (listEntity.headimgurl != null && !listEntity.headimgurl.equals("null")) {
                    mImageLoader.a(listEntity.headimgurl, itemHolder.headPic, mImageOptions);
                }
                itemHolder.nameText.setText(listEntity.author);
                itemHolder.likeNumText.setText(String.valueOf(listEntity.favorcount));
                itemHolder.likeNumText.setVisibility(View.GONE);

                itemHolder.underTimeText.setText(StringUtil.formatTime(listEntity.ptime));
                itemHolder.readNumText.setVisibility(View.VISIBLE);
                // The read count is shown as the label 阅读 followed by pvcount.
                itemHolder.readNumText.setText("阅读 " + listEntity.pvcount);
                itemHolder.timeText.setVisibility(View.GONE);
                setTitleColorByRead(itemHolder.titleText, listEntity.docid);
                //设置是否已点赞
                if (listEntity.favored == 0) {
                    itemHolder.likeIcon.setImageResource(R.drawable.icon40_collection);
                    itemHolder.likeIcon.setEnabled(true);
                } else {
                    itemHolder.likeIcon.setImageResource(R.drawable.icon40_collection_on);
                    itemHolder.likeIcon.setEnabled(true);
                }
                // 点赞.
                itemHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent(mContext, "List_collection");
                        // A user who is not logged in is sent to LoginActivity instead of
                        // toggling.
                        if (!getUserInfo().isLogin()) {
                            requireLogin();
                        } else {
                            String url = null;
                            // favored values other than 0 or 1 leave url null, and it is passed to
                            // toggleFavorite as it is.
                            if (listEntity.favored == 0) {
                                url = "https://api.newsapp.example/friends.php?m=Favor&a=post";
                            } else if (listEntity.favored == 1) {
                                url = "https://api.newsapp.example/friends.php?m=Favor&a=cancel";
                            }
                            toggleFavorite(itemHolder.likeNumText, itemHolder.likeIcon, listEntity.docid, listEntity, url);
                        }
                    }
                });
                //跳转到用户空间
                itemHolder.headClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAuthorZone(listEntity.uid, listEntity.author);
                    }
                });

                // 关注.
                if (listEntity.followed == 0) {
                    itemHolder.followIcon.setImageResource(R.drawable.btn100_add);
                } else {
                    itemHolder.followIcon.setImageResource(R.drawable.btn100_add_on);
                }
                if (listEntity.followed == 0) {
                    itemHolder.followLayout.setVisibility(View.VISIBLE);
                } else if (listEntity.followed == 1) {
                    itemHolder.followLayout.setVisibility(View.GONE);
                }
                itemHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent(mContext, "List_follow");
                        if (!getUserInfo().isLogin()) {
                            requireLogin();
                        } else {
                            // Following happens at once; unfollowing first asks for confirmation
                            // in a dialog that names the author.
                            if (listEntity.followed == 0) {
                                followUser(true, listEntity.uid, discoveryBean);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getString(R.string.nd_follow_alertdialog, listEntity.author));
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        followUser(false, listEntity.uid, discoveryBean);
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                // The width is changed through the shown dialog's window
                                // attributes, as that fraction of AppConfig.screenWidth.
                                WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                                p.width = (int) (AppConfig.screenWidth * 0.8888888888888888);
                                alertDialog.getWindow().setAttributes(p);     //设置生效
                            }
                        }
                    }
                });
            }

            switch (itemType) {
                case 0: // 无图
                    NoPicHolder noPicHolder = (NoPicHolder) itemHolder;
                    noPicHolder.titleText.setText(listEntity.title);
                    // A null or empty summary hides the summary view.
                    if (listEntity.summary == null || listEntity.summary.equals("")) {
                        noPicHolder.noPicContent.setVisibility(View.GONE);
                    } else {
                        noPicHolder.noPicContent.setText(listEntity.summary);
                    }
                    break;
                case 1: // 底部图
                    OnePicHolder onePicHolder = (OnePicHolder) itemHolder;
                    onePicHolder.oneContent.setText(listEntity.summary);
                    onePicHolder.titleText.setText(listEntity.title);
                    // The placeholder is set first and replaced only when the document has at
                    // least one image, in which case the first image is used.
                    onePicHolder.onePic.setImageResource(R.drawable.icon670_nandu);
                    if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                        mImageLoader.a(listEntity.imglist.get(0), onePicHolder.onePic, mPicOptions);
                    }
                    break;
                case 2:
                    //theme view
                    ThemeViewHolder theItemHolder = (ThemeViewHolder) itemHolder;
                    // The category row rebuilds its child views from discoveryBean.data.hotcate on
                    // every bind.
                    bindHotCate(discoveryBean.data.hotcate, theItemHolder.themeLayout);
                    break;
                case 3: // 三图

                    ThreePicHolder threePicHolder = (ThreePicHolder) itemHolder;
                    threePicHolder.titleText.setText(listEntity.title);
                    threePicHolder.firstPic.setImageResource(R.drawable.icon670_nandu);
                    threePicHolder.secondPic.setImageResource(R.drawable.icon670_nandu);
                    threePicHolder.thirdPic.setImageResource(R.drawable.icon670_nandu);
                    // The three pictures load only when at least three images exist; with one or
                    // two, all three keep the placeholder.
                    if (listEntity.imglist != null && listEntity.imglist.size() >= 3) {
                        mImageLoader.a(listEntity.imglist.get(0), threePicHolder.firstPic, mPicOptions);
                        mImageLoader.a(listEntity.imglist.get(1), threePicHolder.secondPic, mPicOptions);
                        mImageLoader.a(listEntity.imglist.get(2), threePicHolder.thirdPic, mPicOptions);
                    }
                    break;
                case 4:
                    //banner fengmian
                    BannerHolder bannerHolder = (BannerHolder) itemHolder;
                    bannerHolder.bannerPic.setImageResource(R.drawable.icon670_nandu);
                    if (listEntity.imglist != null && listEntity.imglist.size() > 0) {
                        mImageLoader.a(listEntity.imglist.get(0), bannerHolder.bannerPic, mBannerOptions);
                    }
                    // flag chooses between the article ("doc") and event ("act") layouts. Any
                    // other flag leaves the banner sub-views as the recycled row had them.
                    switch (listEntity.flag) {
                        //文章
                        case "doc":
                            bannerHolder.activityIcon.setVisibility(View.GONE);
                            bannerHolder.firstTextPic.setVisibility(View.GONE);
                            bannerHolder.secondTextPic.setVisibility(View.GONE);
                            bannerHolder.bannerPicText.setVisibility(View.GONE);
                            bannerHolder.followIcon.setVisibility(View.VISIBLE);
                            //摘要
                            bannerHolder.bannerContent.setText(listEntity.summary);
                            bannerHolder.titleText.setText(listEntity.title);
                            // The sizes come from dimen resources in pixels and are converted to
                            // sp, because setTextSize(float) takes sp.
                            bannerHolder.titleText.setTextSize(DensityUtil.px2sp(getActivity(), getResources().getDimension(R.dimen.default_item_title)));
                            bannerHolder.bannerContent.setTextSize(DensityUtil.px2sp(getActivity(), getResources().getDimension(R.dimen.default_item_sub_title)));
                            bannerHolder.bannerContent.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
                            break;
                        //活动
                        case "act":
                            bannerHolder.activityIcon.setVisibility(View.VISIBLE);
                            bannerHolder.firstTextPic.setVisibility(View.VISIBLE);
                            bannerHolder.secondTextPic.setVisibility(View.VISIBLE);
                            bannerHolder.bannerPicText.setVisibility(View.VISIBLE);
                            bannerHolder.followIcon.setVisibility(View.GONE);
                            //活动时间
                            bannerHolder.titleText.setText(listEntity.startime + " 至 " + listEntity.endime);
                            //活动地点
                            bannerHolder.bannerContent.setText(listEntity.position);
                            bannerHolder.titleText.setTextSize(DensityUtil.px2sp(getActivity(), getResources().getDimension(R.dimen.default_item_title_as)));
                            bannerHolder.bannerContent.setTextSize(DensityUtil.px2sp(getActivity(), getResources().getDimension(R.dimen.default_item_title_as)));
                            bannerHolder.bannerContent.setTextColor(getResources().getColor(R.color.base_item_title_color));
                            //活动图片上的描述。
                            bannerHolder.bannerPicText.setText(listEntity.title);

                            break;
                    }
                    break;
                default:
                    break;
            }

            Logger.debug(TAG, "END itemType=" + itemType);

        } catch (Exception e) {
            Logger.debug(TAG, "Err:itemType:" + itemType);
            e.printStackTrace();
        }
    }

    /**
     * Starts login for a result with REQUEST_LOGIN and shows a not-logged-in toast.
     */
    private void requireLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        showToast(R.string.str_not_login);
    }

    /**
     * 名人堂
     */

    private void bindHallOfFame(View datas) {
        // Clears the row and builds one child per celebrity entry on each call, so repeated
        // renders do not pile up entries.
        LinearLayout fameLayout = (LinearLayout) datas.findViewById(R.id.id_gallery_halloffame);
        fameLayout.removeAllViews();
        for (int i = 0; i < discoveryBean.data.celebrity.size(); i++) {
            final DiscoveryBean.DataEntity.CelebrityEntity entity = discoveryBean.data.celebrity.get(i);
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_nd_halloffame_item, fameLayout, false);
            ImageView favorIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            TextView itemTitle = (TextView) itemView.findViewById(R.id.tv_title);
            TextView favorCount = (TextView) itemView.findViewById(R.id.tv_like);
            CircleImageView itemPic = (CircleImageView) itemView.findViewById(R.id.iv_pic);

            favorCount.setVisibility(View.GONE);
            favorIcon.setVisibility(View.GONE);

            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            // getSizeInPx(4, 10, 5) gives the base size. The item is that width plus 8.5 dp, and
            // the avatar is 75% of the base, so a 200 px base gives a 150 px avatar.
            int sizeOfItem = getSizeInPx(4, 10, 5);
            itemParams.width = sizeOfItem + DensityUtil.dip2px(getActivity(), 8.5f);
            itemParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(itemParams);

            itemPic.setLayoutParams(new LinearLayout.LayoutParams((int) (sizeOfItem * 0.75), (int) (sizeOfItem * 0.75)));
            if (entity.headimgurl != null) {
                mImageLoader.a(entity.headimgurl, itemPic, mImageOptions);
            }
            itemTitle.setText(entity.nickname);
            fameLayout.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorZone(entity.uid, entity.nickname);
                }
            });
        }
    }

    /**
     * Shows CelebrityAdapter in a single row, with one column per celebrity, then sets the grid
     * width from the item widths.
     */
    private void bindHotCateGrid(View themeView) {
        gridView = (FullGridView) themeView.findViewById(R.id.gridview);

        gridView.setAdapter(celebrityAdapter);
        gridView.setNumColumns(celebrityAdapter.getCount());
        setGridViewWidth(gridView);
        celebrityAdapter.notifyDataSetChanged();
    }

    /**
     * Builds each item once to read its layout width, then adds a 15 dp gap between neighbours.
     * For example, three 200 px items with 15 dp at 45 px give 600 + 2 × 45 = 690 px. Each item
     * needs layout params with a fixed width, which CelebrityAdapter.getView sets.
     */
    public void setGridViewWidth(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        int totalWidth = 0;
        int gridViewItemCount = listAdapter.getCount();
        for (int i = 0; i < gridViewItemCount; i++) {
            View gridViewItem = listAdapter.getView(i, null, gridView);
            totalWidth += gridViewItem.getLayoutParams().width;
        }
        int spaceWidth = DensityUtil.dip2px(mContext, 15.0F);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth + spaceWidth * (gridViewItemCount - 1);
        gridView.setLayoutParams(params);
    }

    /**
     * 热门分类
     */

    private void bindHotCate(List datas, LinearLayout themeLayout) {
        // After this, hotCateList is the bean's own list, so HotCateAdapter sees the same entries.
        // Each category gets a square item of getSizeInPx(3, 7, 0), and its picture and title are
        // getSizeInPx(3, 12, 10) wide. themeItemView ends up holding the last item built.
        final List hotCate = datas;
        hotCateList = hotCate;
        themeLayout.removeAllViews();
        for (int i = 0; i < hotCateList.size(); i++) {
            final DiscoveryBean.DataEntity.HotcateEntity themeEntity = hotCateList.get(i);
            themeItemView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_content, themeLayout, false);
            ImageView themePic = (ImageView) themeItemView.findViewById(R.id.iv_pic);
            TextView themeTitle = (TextView) themeItemView.findViewById(R.id.tv_title);

            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) themeItemView.getLayoutParams();
            int sizeOfItem = getSizeInPx(3, 7, 0);
            itemParams.height = itemParams.width = sizeOfItem;
            themeItemView.setLayoutParams(itemParams);

            RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) themePic.getLayoutParams();
            int picWidth = getSizeInPx(3, 12, 10);
            picParams.width = picParams.height = picWidth;
            themePic.setLayoutParams(picParams);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) themeTitle.getLayoutParams();
            titleParams.width = getSizeInPx(3, 12, 10);
            themeTitle.setLayoutParams(titleParams);

            // Without an image URL, the picture keeps whatever it was inflated with.
            if (themeEntity.img != null) {
                mImageLoader.a(themeEntity.img, themePic, mImageOptions);
            }
            themeTitle.setText(themeEntity.name);
            themeLayout.addView(themeItemView);

            themeItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openThemeContent(themeEntity.id, themeEntity.name);
                }
            });
        }
    }

    /**
     * Tags the row with a ThemeViewHolder whose themeLayout bindItemView later fills. The "more"
     * row opens ThemePageActivity.
     */
    protected View createThemeView(ViewGroup parent) {
        View themeView = LayoutInflater.from(mContext).inflate(R.layout.item_nd_discovery_theme, parent, false);
        try {
            ThemeViewHolder themeHolder = new ThemeViewHolder();
            themeHolder.moreLayout = (RelativeLayout) themeView.findViewById(R.id.rl_thememore);
            themeHolder.themeLayout = (LinearLayout) themeView.findViewById(R.id.id_gallery_theme);
            themeHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ThemePageActivity.class);
                    startActivity(intent);
                }
            });
            themeView.setTag(themeHolder);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeView;
    }

    /**
     * getListUrl and getDataUrl return the same discover endpoint.
     */
    @Override
    String getListUrl() {
        return "https://api.newsapp.example/friends.php?m=Discover&a=index";
    }

    @Override
    protected String getDataUrl() {
        return "https://api.newsapp.example/friends.php?m=Discover&a=index";
    }

    /**
     * The first-page request sends page 1 and the user's token, or an empty token when there is no
     * user info. It leaves pageIndex alone; resetPageIndex handles that.
     */
    @Override
    RequestParams fillRequestParams(RequestParams requestParams) {
        if (getUserInfo() != null) {
            requestParams.a("token", getUserInfo().getToken());
        } else {
            requestParams.a("token", "");
        }
        requestParams.a("page", 1);
        return requestParams;
    }

    /**
     * Decoding or parsing failures are printed, and the method returns null.
     */
    @Override
    ContentBean parseResponse(byte[] responseBody) {
        String content = "";
        try {
            content = new String(responseBody, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        DiscoveryBean bean = null;
        try {
            Log.d(TAG, content);
            bean = DiscoveryBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    protected void onDataLoaded(ContentBean data) {
        // The new bean is stored before rendering because renderHeader's helpers and all list
        // callbacks read the field. A null bean still replaces the previous one, but the header is
        // rebuilt only when a hotdocs list exists.
        discoveryBean = (DiscoveryBean) data;

        if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.hotdocs != null) {
            renderHeader((DiscoveryBean) data);
        }
        super.onDataLoaded(data);
    }

    @Override
    protected void onMoreDataLoaded(ContentBean data) {
        // This local hides the field, which stays unchanged here; the header is re-rendered from
        // the page just loaded.
        DiscoveryBean discoveryBean = (DiscoveryBean) data;

        if (discoveryBean != null && discoveryBean.data != null && discoveryBean.data.hotdocs != null) {
            renderHeader((DiscoveryBean) data);
        }
        super.onMoreDataLoaded(data);
    }

    @Override
    RequestParams fillMoreRequestParams(RequestParams requestParams) {
        // The counter is incremented before the request is sent, so the first load-more after a
        // reset asks for page 2.
        pageIndex++;
        requestParams.a("page", pageIndex);
        if (getUserInfo() != null) {
            requestParams.a("token", getUserInfo().getToken());
        } else {
            requestParams.a("token", "");
        }
        return requestParams;
    }

    @Override
    public void onResume() {
        // Auto-turning starts every time the fragment resumes and is stopped in onPause, so the
        // banner turns only while the fragment is in the foreground.
        super.onStart();
        //开始轮播
        convenientBanner.startTurning(AUTO_TURN_DELAY);
        convenientBanner.setScrollDuration(SCROLL_DURATION);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止轮播
        convenientBanner.c();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Appends a page's hotdocs to the current bean's list while holding the fragment's lock.
     * Returns true only when the page had at least one document; an empty page changes nothing and
     * returns false.
     */
    @Override
    protected boolean appendData(ContentBean data, int position) {
        boolean result = false;
        DiscoveryBean discoveryBean = (DiscoveryBean) data;
        Logger.debug("HomeFragment", "" + discoveryBean.data.hotdocs.size());
        if (discoveryBean.data.hotdocs.size() > 0) {
            synchronized (this) {
                Logger.info("homePageBean old size", String.valueOf(this.discoveryBean.data.hotdocs.size()));
                boolean flag = this.discoveryBean.data.hotdocs.addAll(discoveryBean.data.hotdocs);
                Logger.info("homePageBean new size", String.valueOf(this.discoveryBean.data.hotdocs.size()));
                Logger.info("add All flag", String.valueOf(flag));
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void resetPageIndex() {
        // The local page counter is reset before the base class resets its own state.
        pageIndex = 1;
        super.resetPageIndex();
    }

    @Override
    protected String getLayoutName() {

        return "base_fragment_discovery_main";
    }

    /**
     * 跳转到作者空间页
     */
    private void openAuthorZone(String uid, String nickName) {
        Intent intent = new Intent(mContext, AuthorZoneActivity.class);
        intent.putExtra("HallOfFameId", uid);
        intent.putExtra("author", nickName);
        startActivity(intent);
    }


    /**
     * 跳转到主题详细页
     */
    private void openThemeContent(String cateid, String cnName) {
        // A null category id opens nothing.
        if (cateid != null) {
            Intent intent = new Intent(mContext, ThemeContentActivity.class);
            intent.putExtra("ThemeId", cateid);
            intent.putExtra("name", cnName);
            startActivity(intent);
        }
    }

    /**
     * This holder is stored as the tag of the category row; bindItemView reads its themeLayout.
     */
    class ThemeViewHolder extends BaseHolder {
        RelativeLayout moreLayout;
        LinearLayout themeLayout;
        FullGridView themeGrid;
    }

    /**
     * 名人堂
     */
    class CelebrityAdapter extends BaseAdapter {

        /**
         * Any failure, such as a missing celebrity list, counts as zero items.
         */
        @Override
        public int getCount() {
            int result = 0;
            try {
                result = discoveryBean.data.celebrity.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            Object result;
            // On failure this returns Integer 0; getView's cast of that value throws, is caught,
            // and the row is returned without being bound.
            try {
                result = discoveryBean.data.celebrity.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each row is getSizeInPx(4, 10, 15) wide with an avatar three quarters of that width. The
         * like count and icon are hidden, and a tap opens the author's zone.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            try {
                final DiscoveryBean.DataEntity.CelebrityEntity item = (DiscoveryBean.DataEntity.CelebrityEntity) getItem(position);
                if (rootView == null) {
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.item_nd_halloffame_item, parent, false);
                }
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) rootView.getLayoutParams();
                int width = getSizeInPx(4, 10, 15);
                params.width = width;
                params.height = AbsListView.LayoutParams.WRAP_CONTENT;
                rootView.setLayoutParams(params);
                CircleImageView picImageView = (CircleImageView) ViewFinder.find(rootView, R.id.iv_pic);
                TextView titleTextView = (TextView) ViewFinder.find(rootView, R.id.tv_title);
                TextView likeTextView = (TextView) ViewFinder.find(rootView, R.id.tv_like);
                ImageView likeImageView = (ImageView) ViewFinder.find(rootView, R.id.iv_like);
                picImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (width * 0.75), (int) (width * 0.75)));
                likeTextView.setVisibility(View.GONE);
                likeImageView.setVisibility(View.GONE);

                if (item.headimgurl != null) {
                    mImageLoader.a(item.headimgurl, picImageView, mImageOptions);
                }
                titleTextView.setText(item.nickname);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAuthorZone(item.uid, item.nickname);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }
    }

    /**
     * 热门分类
     */
    class HotCateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            Object result;
            // A position past the list's end, or a failing list, gives Integer 0; getView's cast
            // of that value throws and is caught.
            try {
                result = hotCateList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each row is a square of getSizeInPx(3, 12, 10), the same size bindHotCate gives category
         * pictures. A tap opens that category's content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            try {
                final DiscoveryBean.DataEntity.HotcateEntity hotCate = (DiscoveryBean.DataEntity.HotcateEntity) getItem(position);
                if (rootView == null) {
                    rootView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_content, parent, false);
                }
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) rootView.getLayoutParams();

                int width = getSizeInPx(3, 12, 10);
                params.height = params.width = width;
                rootView.setLayoutParams(params);

                ImageView themePic = (ImageView) ViewFinder.find(rootView, R.id.iv_pic);
                TextView themeTitle = (TextView) ViewFinder.find(rootView, R.id.tv_title);
                if (hotCate.img != null) {
                    mImageLoader.a(hotCate.img, themePic, mImageOptions);
                }
                themeTitle.setText(hotCate.name);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openThemeContent(hotCate.id, hotCate.name);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }
    }

    /**
     * createView builds one FIT_XY ImageView and keeps it in a field, which UpdateUI then fills,
     * so createView must run before UpdateUI on the same holder.
     */
    class BannerHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The placeholder is set first so a reused page never keeps a previous image while the
            // new URL loads.
            imageView.setImageResource(R.drawable.icon140_avatar);
            mImageLoader.a(data, imageView, mImageOptions);
        }
    }

    /**
     * A plain pair of strings with no behaviour of its own.
     */
    class KeyValue {
        String key;
        String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // 注册事件监听.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // 取消事件监听.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Type 1 goes to appendData and type 2 to appendMoreData, both with the current bean and the
     * event's position. Other types are ignored.
     */
    @Subscribe
    public void onEventMainThread(ContentEvent event) {
        if (event.type == 1) {
            appendData(discoveryBean, event.position);
        } else if (event.type == 2) {
            appendMoreData(discoveryBean, event.position);
        }
    }
}
