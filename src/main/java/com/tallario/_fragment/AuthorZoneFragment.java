/*
 * Shows one author's zone: a list of the author's articles under a header with avatar, name,
 * profile, article count and a follow button. Paging runs through the NormalListFragment hooks.
 * The first page is built from addFirstPageParams, decoded by parseAuthorZone and stored by
 * applyRefreshedData into zoneBean. Later pages use addNextPageParams and are added by
 * appendItems. Every load rebuilds the header from zoneBean in saveItemToHistory. Tapping a row
 * fetches the article's details, writes history, then opens NewsPagerActivity. The follow and
 * favorite buttons post to the server, and sharing goes through Umeng ShareAction. The host
 * activity must be an AuthorZoneActivity. EventBus delivers FavorChangeEvent only between
 * onCreateView and onDestroyView.
 */
package com.tallario._fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.Header;

import com.a.a.a.RequestParams;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._bean.AuthorZoneBean;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.activity.LoginActivity;
import com.tallario.a.ContentEvent;
import com.tallario.a.FavorChangeEvent;
import com.tallario.b.ActionBarAlphaListener;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsItem;
import com.tallario.c.AppConfig;
import com.tallario.c.ImageUtil;
import com.tallario.c.Logger;
import com.tallario.c.EventTracker;
import com.tallario.c.StringUtil;
import com.tallario.f.HistoryStore;
import com.tallario.h.HttpUtil2;
import com.tallario.h.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AuthorZoneFragment extends NormalListFragment {
    /**
     * onActivityResult acts only when this result code comes back for REQUEST_LOGIN; any other
     * result from LoginActivity leaves the list as it is.
     */
    public static final int RESULT_REFRESH = 222;
    public static final int REQUEST_LOGIN = 111;
    /**
     * 添加修改收藏状态
     */
    public static final int REQUEST_LOGIN_COLLECT = 9210;

    // fragment argument keys
    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";
    /**
     * Passed to ImageUtil.a both for the default avatar bitmap and for the header background built
     * from the loaded avatar.
     */
    private static final int CORNER_RADIUS = 8;
    private final String logTag;
    private String userId;
    /**
     * Single source for all adapter methods: it is replaced on each refresh, and later pages are
     * appended into its data.docs list.
     */
    private AuthorZoneBean zoneBean;
    private ActionBarAlphaListener actionBarListener;
    private View headerView;
    private ImageView authorBgImage;
    private LinearLayout followBgLayout;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView verifyFlagText;
    private TextView descText;
    private ImageView followButton;
    private TextView docNumText;
    private ImageView authorBgOverlay;
    private Bitmap defaultAvatarBitmap;
    /**
     * Header background height is AppConfig.n times 9/16; for example, 1080 gives 607.5, which the
     * int cast truncates to 607.
     */
    private final double headerAspectRatio = 9.0 / 16;
    private final double secondaryRatio = 2.5 / 16;
    /**
     * Set just before the follow request is sent and cleared in onFinish only while the activity
     * is alive; while it is set, further follow taps are dropped.
     */
    private boolean followRequestRunning = false;
    /**
     * Same guard for the article detail request, so rapid row taps start only one request.
     */
    private boolean docRequestRunning = false;
    /**
     * Number of the last page held in zoneBean: it returns to 1 on refresh and goes up by one per
     * appended page, and addNextPageParams asks for the page after it.
     */
    private int pageIndex = 1;
    /**
     * Together with lastHeaderImageUrl, this lets a header rebuild skip reloading an avatar that
     * already loaded from the same URL.
     */
    private boolean headerImageLoaded = false;
    private String lastHeaderImageUrl = "";
    /**
     * Sent as the "row" parameter of next-page requests and returned by getPageSize.
     */
    private int pageSize = 10;
    /**
     * These three are filled only by showShareDialog; copyAuthorLink reads authorUrl afterwards
     * and may rewrite it.
     */
    private String shareTitle = null;
    private String authorUrl;
    private String shareIconUrl;
    /**
     * Shared callback for every share started in shareToPlatform. WEIXIN_FAVORITE gets favorite
     * wording; every other platform gets share wording prefixed with the platform name.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.a("AuthorZoneFragment","platform:"+platform);
            Log.d("plat", "platform" + platform);

            // Comparing by the enum constant's name matches the == SHARE_MEDIA.WEIXIN_FAVORITE
            // checks in the other two callbacks.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(getActivity(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(platform == SHARE_MEDIA.WEIXIN_FAVORITE){
                Toast.makeText(getActivity(),"收藏失败啦",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(platform == SHARE_MEDIA.WEIXIN_FAVORITE){
                Toast.makeText(getActivity(),"收藏取消了",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),platform + " 分享取消了",Toast.LENGTH_SHORT).show();
            }

        }
    };


    public AuthorZoneFragment() {
        super();
        // Starts with an empty bean, so adapter calls made before the first load find data null
        // and report zero items.
        zoneBean = new AuthorZoneBean();
        logTag = "AuthorZoneFragment";
    }

    /**
     * 头部view初始化
     */
    private void initHeaderView() {
        try {
            // Inflated without a parent because saveItemToHistory attaches it to the list as a
            // header; the views looked up here are rewritten on every rebuild.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_nd_authorzone_header, null);
            authorBgOverlay = (ImageView) headerView.findViewById(R.id.ll_author_bg_touming);
            authorBgImage = (ImageView) headerView.findViewById(R.id.ll_author_bg);
            followBgLayout = (LinearLayout) headerView.findViewById(R.id.ll_follow_bg);
            avatarImage = (CircleImageView) headerView.findViewById(R.id.iv_header);
            verifyFlagText = (TextView) headerView.findViewById(R.id.tv_des);
            nameText = (TextView) headerView.findViewById(R.id.tv_name);
            descText = (TextView) headerView.findViewById(R.id.tv_author_des);
            followButton = (ImageView) headerView.findViewById(R.id.iv_follow);
            docNumText = (TextView) headerView.findViewById(R.id.tv_doc_num);
            followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.a(l, "Author_follow");
                    // When l().n() is false, LoginActivity is started for REQUEST_LOGIN, and the
                    // result comes back in onActivityResult.
                    if (l().n()) {
                        // Ignores taps before the author data has loaded, because requestFollow
                        // reads zoneBean.data.author without checking it.
                        if (zoneBean == null || zoneBean.data == null || zoneBean.data.author == null) {
                            return;
                        }
                        // With followed 0 the follow request goes out at once; otherwise a confirm
                        // dialog runs first, and requestFollow runs only from its positive button.
                        if (zoneBean.data.author.followed == 0) {
                            requestFollow();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.nd_follow_alertdialog, zoneBean.data.author.nickname));
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestFollow();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            // The width is changed after show(), using AppConfig.n scaled by the
                            // fixed factor.
                            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
                            layoutParams.width = (int) (AppConfig.n * 0.8888888888888888);
                            alertDialog.getWindow().setAttributes(layoutParams);

                        }



                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);

                    }
                }
            });

            // The background and its overlay share one LayoutParams, so the overlay covers exactly
            // the same area; the width matches the parent and the height comes from
            // headerAspectRatio.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppConfig.n * headerAspectRatio));

            authorBgImage.setLayoutParams(imageParams);
            authorBgOverlay.setLayoutParams(imageParams);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * 登录页面结果返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the follow-login request with RESULT_REFRESH sets F and calls s(); other codes,
        // REQUEST_LOGIN_COLLECT among them, only reach super.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_REFRESH) {
            F = true;
            s();
        }
    }

    /**
     * Sends a follow or unfollow request for the author in zoneBean. The caller must have checked
     * that zoneBean.data.author exists.
     */
    private void requestFollow() {
        String url;

        // The current followed value picks the endpoint, and the button icon is switched to the
        // target state before the server answers: 0 shows the "on" icon and sends follow, anything
        // else shows the plain icon and sends unfollow.
        int type = zoneBean.data.author.followed;
        if (type == 0) {
            //当前为未关注
            followButton.setImageResource(R.drawable.btn330_add_on);
            url = "https://api.news-app.example/friends.php?m=Zone&a=follow";
        } else {
            followButton.setImageResource(R.drawable.btn330_add);
            url = "https://api.news-app.example/friends.php?m=Zone&a=unfollow";
        }


        final String uid = zoneBean.data.author.uid;
        // An in-flight request or a missing uid stops here, after the icon has already been
        // switched above.
        if (followRequestRunning || uid == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // Without l() the token is sent as an empty string rather than left out.
        if (null != l()) {
            params.a("token", l().j());
        } else {
            params.a("token", "");
        }

        params.a("uid", uid);
        ((AuthorZoneActivity) getActivity()).a(R.string.str_dialog_loading);
        followRequestRunning = true;
        // Captured for the success log, because the callback runs after the method has returned.
        final int finalType = type;
        android.util.Log.d("CommunitySubFragment", url + "&" + params.toString());
        HttpUtil2.b(url, params, new com.a.a.a.c_2() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The busy flag is cleared only while the activity is alive, so a request
                // finishing after the activity closed leaves it set.
                if (null != getActivity() && !getActivity().isFinishing()) {
                    ((AuthorZoneActivity) getActivity()).d();
                    followRequestRunning = false;
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    String userJson = "";
                    try {
                        // A decoding failure is swallowed and userJson keeps its initial value.
                        userJson = new String(binaryData, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger.a("LoginActivity", "login content = " + userJson);
                    SimpleRequestStatus bean = SimpleRequestStatus.getBean(userJson);
                    // A null bean shows a generic failure toast, and a non-zero errcode shows the
                    // server's errmsg. Only errcode 0 calls y() and F() and posts
                    // ContentEvent(uid, 1) for other EventBus subscribers.
                    if (bean == null) {
                        d(R.string.str_login_failure);

                    } else if (bean.errcode != 0) {
                        ((AuthorZoneActivity) getActivity()).a(bean.errmsg, R.string.str_login_failure);
                    } else {
                        android.util.Log.d("AuthorZoneFragment", finalType + "----" + bean.errmsg);
                        ((AuthorZoneActivity) getActivity()).a(bean.errmsg, R.string.action_login_success);
                        y();
                        F();
                        EventBus.getDefault().post(new ContentEvent(uid, 1));
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headerArray, byte[] binaryData, Throwable throwable) {

                if (null != getActivity() && !getActivity().isFinishing()) {
                    d(R.string.network_error);
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ActionBarAlphaListener, the error is only logged
            // and actionBarListener stays null.
            actionBarListener = (ActionBarAlphaListener) activity;
        } catch (ClassCastException e) {
            Logger.b(activity.getClass().getName(),
                    "you must implete onActionBarTransparent interface in Activity");
        }
    }


    /**
     * 创建
     */
    public static AuthorZoneFragment newInstance(String param1, String param2) {
        // param1 becomes userId in onCreate; it is the uid of every zone request and part of the
        // cache key.
        AuthorZoneFragment fragment = new AuthorZoneFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1_KEY, param1);
        args.putString(PARAM2_KEY, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId stays null and the requests send a null uid.
        if (getArguments() != null) {
            userId = getArguments().getString(PARAM1_KEY);
        }
    }


    @Override
    protected void setupView(View view) {

        // The header views must exist before super.setupView and s() run, because every load ends
        // in saveItemToHistory writing into them.
        initHeaderView();
        // Decoded and rounded once, then kept as the fallback header background; onDestroy
        // recycles it.
        defaultAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon140_avatar);
        defaultAvatarBitmap = ImageUtil.a(defaultAvatarBitmap, CORNER_RADIUS, false);
        super.setupView(view);
        s();

        ViewAlphaUtil.a(actionBarListener, docNumText);
        // Lets the list draw a divider after its header views.
        E().setHeaderDividersEnabled(true);


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_base_list;
    }

    @Override
    boolean hasEnoughDocs() {

        boolean reached = false;
        try {
            if (zoneBean != null && zoneBean.data != null && zoneBean.data.docs.size() > 3) {
                reached = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reached;
    }

    @Override
    int getPageSize() {
        return pageSize;
    }

    @Override
    int getItemViewType(int position) {
        int type = 0;
        try {
            type = zoneBean == null ? 0 : zoneBean.data == null ? 0 : zoneBean.data.docs == null ? 0 : Integer.valueOf(zoneBean.data.docs.get(position).imgstyle);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    @Override
    int getItemCount() {

        int count = 0;
        try {
            count = zoneBean != null && zoneBean.data != null && zoneBean.data.docs != null ? zoneBean.data.docs.size() : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    @Override
    Object getItem(int position) {
        Object item = null;
        try {
            item = zoneBean != null && zoneBean.data != null && zoneBean.data.docs != null ? zoneBean.data.docs.get(position) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }


    @Override
    View getItemView(int position, View convertView, ViewGroup parent) {
        int itemType = 1;

        try {
            itemType = getItemViewType(position);
            // 0 无图, 1 单图, 3 三图, 4 大图; 其它类型按单图显示
            if (itemType != 0 && itemType != 1 && itemType != 3 && itemType != 4) {
                itemType = 1;
            }
            final AuthorZoneBean.DataEntity.DocsEntity doc = (AuthorZoneBean.DataEntity.DocsEntity) getItem(position);

            // A recycled convertView is used as it is; its tag must be the holder class for
            // itemType, or the cast in bindItem throws there and is caught.
            View userView = convertView;
            if (null == userView) {
                switch (itemType) {
                    case 0:
                        userView = createNoPicItem(parent);
                        break;
                    case 1:
                        userView = createOnePicItem(parent);
                        break;
                    case 3:
                        userView = createThreePicItem(parent);
                        break;
                    case 4:
                        userView = createBannerItem(parent);
                }

            }

            // The click listener is set again on every call because recycled rows move between
            // docs.
            bindDocClick(userView, doc);
            bindItem(itemType, (BaseHolder) userView.getTag(), doc, parent);
            return userView;

        } catch (Exception ex) {
            Logger.a(logTag, "generateItemView:" + position + " itemType:" + itemType);
            ex.printStackTrace();

        }

        // Any failure above makes the method return a null view.
        return null;
    }

    /**
     * Fills the shared holder fields, then the fields specific to itemType. Any exception stops
     * binding part-way and is only printed.
     */
    private void bindItem(int itemType, BaseHolder holder, Object data, ViewGroup parent) {

        try {
            final AuthorZoneBean.DataEntity.DocsEntity doc = (AuthorZoneBean.DataEntity.DocsEntity) data;
            //holder图片显示
            holder.headPic.setImageResource(R.drawable.icon140_avatar);
            if (doc.headimgurl != null) {
                ImageLoaderHelper.a(doc.headimgurl, holder.headPic, avatarOptions);
            }


            holder.nameText.setText(doc.author);
            holder.likeNumText.setText(String.valueOf(doc.favorcount));
            // The like count and the top time are set but hidden; the row shows the time through
            // underTimeText.
            holder.likeNumText.setVisibility(View.GONE);


            holder.timeText.setText(StringUtil.p(doc.ptime));
            holder.timeText.setVisibility(View.GONE);

            holder.underTimeText.setText(StringUtil.p(doc.ptime));

            holder.readNumText.setVisibility(View.VISIBLE);
            holder.readNumText.setText("阅读 " + doc.pvcount + "");
            setTitleColorByRead(holder.titleText, doc.docid);


            // Both favorite states stay enabled; only the icon shows the difference.
            if (doc.favored == 0) {
                holder.likeIcon.setImageResource(R.drawable.icon40_collection);
                holder.likeIcon.setEnabled(true);
            } else {
                holder.likeIcon.setImageResource(R.drawable.icon40_collection_on);
                holder.likeIcon.setEnabled(true);
            }

            // The listener captures this doc, so a tap acts on the doc bound last, not on
            // whichever doc first used the view.
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.a(l, "List_collection");
                    if (!l().n()) {
                        promptLogin();
                    } else {
                        String url = null;
                        // favored 0 picks the post endpoint and 1 the cancel endpoint; any other
                        // value passes a null url to toggleFavorite.
                        if (doc.favored == 0) {
                            url = "http://api.news-app.example/friends.php?m=Favor&a=post";
                        } else if (doc.favored == 1) {
                            url = "http://api.news-app.example/friends.php?m=Favor&a=cancel";
                        }
                        toggleFavorite(holder.likeNumText, holder.likeIcon, doc.docid, doc, url);
                    }
                }
            });

            switch (itemType) {
                case 0:
                    NoPicHolder noPicHolder = (NoPicHolder) holder;
                    noPicHolder.titleText.setText(doc.title);
                    noPicHolder.noPicContent.setText(doc.summary);
                    break;
                case 1:
                    OnePicHolder onePicHolder = (OnePicHolder) holder;
                    onePicHolder.oneContent.setText(doc.summary);
                    onePicHolder.titleText.setText(doc.title);
                    onePicHolder.onePic.setImageResource(R.drawable.icon670_nandu);
                    // Only the single-picture case checks the list size. The three-picture case
                    // needs at least 3 entries and the banner case at least 1; with fewer, get
                    // throws and the rest of the row keeps its placeholders.
                    if (doc.imglist.size() > 0) {
                        ImageLoaderHelper.a(doc.imglist.get(0), onePicHolder.onePic, imageOptions);
                    }
                    break;
                case 3:
                    ThreePicHolder threePicHolder = (ThreePicHolder) holder;
                    threePicHolder.titleText.setText(doc.title);
                    threePicHolder.firstPic.setImageResource(R.drawable.icon670_nandu);
                    threePicHolder.secondPic.setImageResource(R.drawable.icon670_nandu);
                    threePicHolder.thirdPic.setImageResource(R.drawable.icon670_nandu);
                    ImageLoaderHelper.a(doc.imglist.get(0), threePicHolder.firstPic, imageOptions);
                    ImageLoaderHelper.a(doc.imglist.get(1), threePicHolder.secondPic, imageOptions);
                    ImageLoaderHelper.a(doc.imglist.get(2), threePicHolder.thirdPic, imageOptions);
                    break;
                case 4:
                    BannerHolder bannerHolder = (BannerHolder) holder;
                    bannerHolder.bannerPic.setImageResource(R.drawable.icon670_nandu);
                    ImageLoaderHelper.a(doc.imglist.get(0), bannerHolder.bannerPic, bannerOptions);


                    bannerHolder.bannerContent.setText(doc.summary);
                    bannerHolder.titleText.setText(doc.title);
                    break;
            }

        } catch (Exception em) {
            em.printStackTrace();
        }

    }

    /**
     * 未登录时跳转登录页
     */
    private void promptLogin() {
        // Uses REQUEST_LOGIN_COLLECT, and also shows a not-logged-in toast.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN_COLLECT);
        d(R.string.str_not_login);
    }


    /**
     * 文章item 单击事件
     */

    private void bindDocClick(View userView, final AuthorZoneBean.DataEntity.DocsEntity doc) {
        userView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A row tap starts the article detail request for this doc's id.
                saveLikeHistory(doc.docid);
            }
        });
    }

    /**
     * 根据id请求文章详情
     */
    private void saveLikeHistory(String id) {

        // Fetches the article details for an id and, on success, opens the pager through
        // openNewsPager. A second tap while a request runs is dropped.
        if (docRequestRunning) {
            return;
        }
        RequestParams params = new RequestParams();

        // The token falls back to an empty string when l() is null, as in the other requests.
        params.a("id", id);
        if (null != l()) {
            params.a("token", l().j());
        } else {
            params.a("token", "");
        }

        ((AuthorZoneActivity) getActivity()).a(R.string.str_dialog_loading);

        // Set after the loading dialog opens; onFinish closes the dialog and clears the flag.
        docRequestRunning = true;
        Logger.a(logTag, "getNewsDesc url = " + "http://api.news-app.example/friends.php?m=Doc&a=info" + "&" + params.toString());

        HttpUtil2.b("http://api.news-app.example/friends.php?m=Doc&a=info", params, new com.a.a.a.c_2() {

            @Override
            public void onFinish() {
                super.onFinish();
                // As with the follow request, the flag stays set when the activity is gone by the
                // time the request finishes.
                if (null != getActivity() && !getActivity().isFinishing()) {
                    ((AuthorZoneActivity) getActivity()).d();
                    docRequestRunning = false;
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (null != getActivity() && !getActivity().isFinishing()) {
                    String contentJson = "";
                    try {
                        contentJson = new String(binaryData, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger.a(logTag, "getNewsDesc content = " + contentJson);
                    NewsContentBean bean = NewsContentBean.getBean(contentJson);
                    // A null bean or a non-zero errcode shows a parse-error message; success opens
                    // the pager and then calls F().
                    if (bean == null) {
                        d(R.string.gson_error);

                    } else if (bean.errcode != 0) {
                        ((AuthorZoneActivity) getActivity()).a(bean.errmsg, R.string.gson_error);
                    } else {
                        Logger.a(logTag, "----" + bean.errmsg);
                        openNewsPager(bean);
                        F();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headerArray, byte[] binaryData, Throwable throwable) {

                if (null != getActivity() && !getActivity().isFinishing()) {
                    d(R.string.network_error);
                }
            }
        });


    }

    /**
     * 跳转文章详情页
     */
    private void openNewsPager(NewsContentBean bean) {

        // A reply without data only logs and opens nothing.
        if (bean.data == null) {
            Logger.b(logTag, "digital_newspager bean.data==null");
            return;
        }
        // History is written and the doc id recorded before the detail activity starts.
        cacheNewsItem(bean);
        recordDocId(bean.data.docid);
        Intent intentDetail = new Intent(getActivity(), NewsPagerActivity.class);
        intentDetail.putExtra("shareicon", bean.data.shareicon);
        intentDetail.putExtra("author", bean.data.author);

        intentDetail.putExtra("url", bean.data.url);
        // src is always 1 from this screen.
        intentDetail.putExtra("src", 1);
        intentDetail.putExtra("favored", bean.data.favored);
        intentDetail.putExtra("followed", bean.data.followed);
        intentDetail.putExtra("docid", bean.data.docid);
        intentDetail.putExtra("replyneed", bean.data.replyneed);
        intentDetail.putExtra("replystat", bean.data.replystat);
        intentDetail.putExtra("commentnum", bean.data.replycount);
        intentDetail.putExtra("uid", bean.data.uid);
        // The images extra is added only when the list has entries, so the receiver may find it
        // absent.
        if (bean.data.imglist != null && bean.data.imglist.size() > 0)
            intentDetail.putExtra("images", bean.data.imglist.toString());

        intentDetail.putExtra("info", bean.data.summary);
        intentDetail.putExtra("tit", bean.data.title);
        startActivity(intentDetail);


    }

    /**
     * 写入浏览历史
     */
    private void cacheNewsItem(NewsContentBean bean) {
        try {
            // Copies the detail fields into a NewsItem for HistoryStore. favored and followed are
            // turned into strings, and type is the literal text "NULL". Any failure is printed and
            // skips the history write.
            NewsItem item = new NewsItem();
            item.title = bean.data.title;
            item.nickname = bean.data.author;
            item.docid = bean.data.docid;
            item.ptime = bean.data.ptime;
            item.url = bean.data.url;
            item.favored = String.valueOf(bean.data.favored);
            item.followed = String.valueOf(bean.data.followed);

            item.headimgurl=bean.data.headimgurl;
            item.type = "NULL";
            // A new list is filled instead of reusing bean.data.imglist, so the stored item does
            // not share the list with the bean.
            item.imglist = new ArrayList<>();
            if (bean.data.imglist != null && bean.data.imglist.size() > 0) {
                item.imglist.addAll(bean.data.imglist);
            }
            HistoryStore hs = new HistoryStore(getActivity());
            hs.a(item);
            hs.a();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    String getFirstPageUrl() {
        // The first page and the space request both use the same zone endpoint.
        return "http://api.news-app.example/friends.php?m=Zone&a=space";
    }

    @Override
    protected String getSpaceUrl() {
        return "http://api.news-app.example/friends.php?m=Zone&a=space";
    }

    @Override
    RequestParams addFirstPageParams(RequestParams params) {
        // The first page sends only uid and token; addNextPageParams adds the page and row values.
        params.a("uid", userId);
        if (null != l()) {
            params.a("token", l().j());
        } else {
            params.a("token", "");
        }

        Logger.a(logTag, params.toString());
        return params;
    }

    @Override
    RequestParams addNextPageParams(RequestParams params) {

        // Asks for the page after pageIndex: right after a refresh this sends page 2, and after
        // one appended page it sends page 3.
        params.a("page", pageIndex + 1);
        params.a("row", String.valueOf(pageSize));
        params.b("uid", userId);

        if (null != l()) {
            params.a("token", l().j());
        } else {
            params.a("token", "");
        }

        return params;
    }

    @Override
    ContentBean parseAuthorZone(byte[] binaryData) {
        // Returns null when decoding or parsing fails, so callers receive no bean.
        AuthorZoneBean content = null;
        try {
            String contentJson = new String(binaryData, "utf-8");
            Logger.a(logTag, "getRefreshBean:" + contentJson);
            content = AuthorZoneBean.getBean(contentJson);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return content;
    }


    @Override
    protected void applyRefreshedData(ContentBean bean) {
        try {
            // Replaces all loaded docs and sets pageIndex back to 1, so the next-page request
            // starts at 2 again.
            zoneBean = (AuthorZoneBean) bean;
            pageIndex = 1;
            // A reply without data shows the server's errmsg and finishes the activity;
            // saveItemToHistory then returns early because data is null.
            if (zoneBean.data == null) {
                Toast.makeText(getActivity(), zoneBean.errmsg, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            saveItemToHistory(zoneBean);
            super.applyRefreshedData(bean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyMoreData(ContentBean bean) {
        try {
            // pageIndex is raised before super runs, and the header is rebuilt from zoneBean,
            // which keeps the first page's author data.
            pageIndex++;
            saveItemToHistory(zoneBean);
            super.applyMoreData(bean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean appendItems(ContentBean bean, int itemCount) {
        // Adds the new page's docs to zoneBean and returns false when the page is empty, meaning
        // nothing was added.
        AuthorZoneBean authorZoneBean = (AuthorZoneBean) bean;
        boolean hasAppend = false;

        if (authorZoneBean.data.docs.size() > 0) {

            // Locks on the fragment while the list grows.
            synchronized (this) {
                zoneBean.data.docs.addAll(authorZoneBean.data.docs);
                hasAppend = true;
            }

        }
        return hasAppend;
    }


    /**
     * Fades the action bar as the header scrolls: the alpha sent is 0 while the header is fully
     * shown and reaches 1.0 once its main area has scrolled away.
     */
    private void bindScrollListener() {
        try {


            E().setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {


                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View c = view.getChildAt(0);
                    if (c == null) {
                        return;
                    }
                    double r = 1.0;
                    if (0 == firstVisibleItem) {
                        // r is the share of the header's main area still on screen, not counting
                        // the follow bar and the article count. For example, height 600, follow
                        // bar 100, count 50 and bottom 300 give r = 150/450 = 0.333, so the alpha
                        // is 0.667.
                        r = ((c.getBottom() - followBgLayout.getHeight() - docNumText.getHeight()) * 1.0 / ((c.getHeight() - followBgLayout.getHeight() - docNumText.getHeight()) * 1.0));
                        // Once r falls to 0 or below, the alpha stays at 1.0 instead of going over
                        // it.
                        if (new BigDecimal(r).compareTo(new BigDecimal(0)) > 0) {
                            actionBarListener.a(1.0 - r);
                        } else {
                            actionBarListener.a(1.0);
                        }
                    } else {
                        actionBarListener.a(1.0);
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Bitmap placeholderBitmap;
    Bitmap blurredBackground;
    Bitmap cachedBitmap;
    private Bitmap extraBitmap;


    /**
     * Despite its name, this method only rebuilds the list header from the given bean and saves
     * nothing. It removes the header first and adds it back at the end, so repeated calls never
     * leave two copies.
     */
    private void saveItemToHistory(Object content) {

        try {
            Logger.a(logTag, "setListHeader");
            E().removeHeaderView(headerView);
            AuthorZoneBean contentBean = (AuthorZoneBean) content;
            // Returning here leaves the header removed, so the list shows no header until a bean
            // with author data arrives.
            if (contentBean == null || contentBean.data == null || contentBean.data.author == null) {
                return;
            }

            if (contentBean.data.author.headimgurl != null && contentBean.data.author.headimgurl != "") {
                ImageDisplayConfig.c(R.drawable.icon140_avatar);
                // The avatar is loaded again only if no load has completed yet or the URL changed
                // since the last request.
                if (!headerImageLoaded || !lastHeaderImageUrl.equals(contentBean.data.author.headimgurl)) {
                    lastHeaderImageUrl = contentBean.data.author.headimgurl;
                    ImageLoaderHelper.a(contentBean.data.author.headimgurl,

                            avatarImage, avatarOptions, new com.b.a.b.f.a_2() {
                                @Override
                                public void a(String imageUri, View view) {
                                }

                                @Override
                                public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
                                }

                                @Override
                                public void a(String imageUri, View view, Bitmap loadedImage) {


                                    Logger.a(logTag, "setListHeaderonLoadingComplete");
                                    if (loadedImage != null) {
                                        headerImageLoaded = true;
                                        try {
                                            Logger.a(logTag, "setListHeaderonLoadingCompleteA1");

                                            blurredBackground = ImageUtil.a(loadedImage, CORNER_RADIUS, false);
                                            Logger.a(logTag, "setListHeaderonLoadingCompleteA3");
                                            authorBgImage.setImageBitmap(blurredBackground);

                                            Logger.a(logTag, "setListHeaderonLoadingCompleteA");
                                        } catch (Exception ex) {
                                            authorBgImage.setImageBitmap(defaultAvatarBitmap);

                                            ex.printStackTrace();
                                        }
                                    } else {
                                        Logger.a(logTag, "setListHeaderonLoadingCompleteB");
                                        authorBgImage.setImageBitmap(defaultAvatarBitmap);
                                    }
                                }

                                @Override
                                public void b(String imageUri, View view) {

                                }
                            });
                }
            }

            String verifyFlag = contentBean.data.author.verify_flag;
            // An empty or null verify_flag hides the label, so it takes no space.
            if (TextUtils.isEmpty(verifyFlag)) {
                verifyFlagText.setVisibility(View.GONE);
            } else {
                verifyFlagText.setVisibility(View.VISIBLE);
                verifyFlagText.setText(verifyFlag);
            }
            nameText.setText(contentBean.data.author.nickname);
            descText.setText(contentBean.data.author.profile);
            // docnum fills the article count through a format string resource.
            docNumText.setText(getString(R.string.string_nd_doc_num, contentBean.data.docnum));
            // followed 0 shows the plain follow icon, and any other value shows the "on" icon, the
            // same states requestFollow switches between.
            if (contentBean.data.author.followed == 0) {
                followButton.setImageResource(R.drawable.btn330_add);
            } else {
                followButton.setImageResource(R.drawable.btn330_add_on);
            }
            E().addHeaderView(headerView, null, true);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    @Override
    protected String getCacheKey() {
        // Combines l's class name with userId, so each author's zone is cached under its own key.
        return l.getClass().getName() + userId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is tied to the view's lifetime and undone in onDestroyView; EventBus
        // rejects registering the same subscriber twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Each bitmap field is recycled only if it is set and not already recycled, then set to
        // null.
        super.onDestroy();
        if (defaultAvatarBitmap != null && !defaultAvatarBitmap.isRecycled()) {
            defaultAvatarBitmap.recycle();
            defaultAvatarBitmap = null;
        }
        if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }

        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            blurredBackground.recycle();
            blurredBackground = null;
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (extraBitmap != null && !extraBitmap.isRecycled()) {
            extraBitmap.recycle();
            extraBitmap = null;
        }

        // Only asks the VM to collect; it forces nothing.
        System.gc();
    }

    @Subscribe
    public void onEventMainThread(FavorChangeEvent event) {
        if (event.a == FavorChangeEvent.c) {
            F = true;
            s();
        } else if (event.a == FavorChangeEvent.d) {
            // For the other event kind, a matching uid flips followed between 0 and 1, then the
            // header is rebuilt so the follow icon matches. This reads zoneBean.data.author
            // without a null check.
            if (event.b.equals(zoneBean.data.author.uid)) {
                if (zoneBean.data.author.followed == 0) {
                    zoneBean.data.author.followed = 1;
                } else {
                    zoneBean.data.author.followed = 0;
                }
                saveItemToHistory(zoneBean);
            }
        }

    }

    public void shareContent(String message, Uri pictureUri) {
        try {


            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            if (pictureUri != null) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                sendIntent.setType("image/*");
                sendIntent.putExtra("sms_body", message);

            } else {
                sendIntent.setType("text/plain");
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(sendIntent);
        } catch (Exception ex) {
            // startActivity throws, for example, when no app can handle the intent; that case and
            // any other failure show a not-supported toast.
            d(R.string.str_not_support);
        }

    }


    /**
     * 分享
     */
    public void showShareDialog() {
        // Sharing needs a loaded author with a non-empty uid and a nickname; otherwise it only
        // reports the current shareTitle and authorUrl through a(...).
        if (zoneBean == null || zoneBean.data == null || zoneBean.data.author == null || zoneBean.data.author.uid == null
                || zoneBean.data.author.uid.length() <= 0 || zoneBean.data.author.nickname == null) {
            a("未加载完数据:" + shareTitle + ":" + authorUrl);
            return;
        }
        // Stored in fields so that copyAuthorLink and the board callbacks read the same values.
        shareTitle = "示例号 - " + zoneBean.data.author.nickname;
        authorUrl = zoneBean.data.author.url;
        shareIconUrl = zoneBean.data.shareicon;
        try {

            String shareSubTitle = zoneBean.data.author.profile;

            final String shareContent = shareTitle + " " + authorUrl;

            // The SINA text carries the title, the profile and the link in one string, because
            // that platform gets no separate title or target URL below.
            final String sinaContent = "【" + shareTitle + "," + zoneBean.data.author.profile + "】 " + authorUrl + " （分享自示例自媒体 http://short.example/share）";

            Logger.a("AuthorZoneFragment", "title:" + shareTitle + "shareContent:" + shareContent);
            // An icon URL that is null or shorter than 10 characters is replaced by the fixed app
            // logo.
            if (shareIconUrl == null || shareIconUrl.length() < 10) {
                shareIconUrl = "http://corp.news-app.example/app/images/app_logo.png";
            }

            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
            View inflate = LayoutInflater.from(l).inflate(R.layout.dialog, null);
            TextView msgTextView = (TextView) inflate.findViewById(R.id.msgTextView);
            msgTextView.setText(R.string.str_dialog_share_ing);
            dialog.setContentView(inflate);
            // The progress dialog is handed to Umeng's static Config.dialog rather than shown
            // here.
            Config.dialog = dialog;


            // Adds the six platforms plus two custom buttons; a custom button is recognised in the
            // callback by the keyword passed to addButton, which comes back in mShowWord.
            ShareAction shareAction = new ShareAction(getActivity())

                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA,
                            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withTitle(shareTitle).
                            addButton("str_copy_link", "str_copy_link", "icon_share_link", "icon_share_link").
                            addButton("string_main_more", "string_main_more", "logo_share_more", "logo_share_more").
                            setShareboardclickCallback(new ShareBoardlistener() {
                                @Override
                                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                    Logger.a("AuthorZoneFragment", "share_media:" + snsPlatform.mShowWord);
                                    // Custom buttons are checked first, then the platforms. Each
                                    // platform gets its own mix of title, text and link, and QZONE
                                    // gets no title.
                                    if (snsPlatform.mShowWord.equals("str_copy_link")) {
                                        Logger.a("AuthorZoneFragment", "share_media:" + snsPlatform.mShowWord);
                                        EventTracker.a(getActivity(), "Author_share_copylink");
                                        copyAuthorLink();
                                    } else if (snsPlatform.mShowWord.equals("string_main_more")) {
                                        Logger.a("AuthorZoneFragment", "share_media:" + snsPlatform.mShowWord);
                                        EventTracker.a(getActivity(), "Author_share_more");
                                        shareContent(shareContent, null);
                                    } else if (share_media == SHARE_MEDIA.SINA) {
                                        shareToPlatform(share_media, null, sinaContent, shareIconUrl, null);

                                    } else if (share_media == SHARE_MEDIA.QQ) {
                                        shareToPlatform(share_media, shareTitle, shareSubTitle, shareIconUrl, authorUrl);

                                    } else if (share_media == SHARE_MEDIA.QZONE) {
                                        shareToPlatform(share_media, null, shareTitle, shareIconUrl, authorUrl);

                                    } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                        shareToPlatform(share_media, shareTitle, shareSubTitle, shareIconUrl, authorUrl);

                                    } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                        shareToPlatform(share_media, shareTitle, shareContent, shareIconUrl, authorUrl);

                                    } else {
                                        shareToPlatform(share_media, shareTitle, shareContent, shareIconUrl, authorUrl);
                                        Logger.a("AuthorZoneFragment", "share_media:" + snsPlatform.mShowWord);
                                    }
                                }
                            });
            shareAction.open();


        } catch (Exception em) {
            em.printStackTrace();
        }

    }

    /**
     * Sends one share directly to the given platform, with shareListener reporting the outcome.
     * The parameters hide the fields of the same names.
     */
    public void shareToPlatform(final SHARE_MEDIA type, String shareTitle, String shareContent, String shareIconUrl, String localUrl) {

        new ShareAction(getActivity()).setPlatform(type)
                .setCallback(shareListener)
                .withTitle(shareTitle).withText(shareContent)
                .withMedia(new UMImage(getActivity(), shareIconUrl))
                .withTargetUrl(localUrl)
                .share();

        // The tracking event is recorded right after share() is called, without waiting for the
        // share to succeed.
        if (type.equals(SHARE_MEDIA.SINA)) {
            EventTracker.a(getActivity(), "Author_share_weibo");
        } else if (type.equals(SHARE_MEDIA.WEIXIN)) {
            EventTracker.a(getActivity(), "Author_share_wechat_friend");
        } else if (type.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            EventTracker.a(getActivity(), "Author_share_wechat_timeline");
        } else if (type.equals(SHARE_MEDIA.WEIXIN_FAVORITE)) {
            EventTracker.a(getActivity(), "Author_share_wechat_favorite");
        } else if (type.equals(SHARE_MEDIA.QQ)) {
            EventTracker.a(getActivity(), "Author_share_qq");
        } else if (type.equals(SHARE_MEDIA.QZONE)) {
            EventTracker.a(getActivity(), "Author_share_qzone");
        } else if (type.equals(SHARE_MEDIA.SMS)) {
            // SMS is tracked through MobclickAgent directly instead of EventTracker.
            MobclickAgent.onEvent(getActivity(), "Author_share_message");

        }

    }

    /**
     * 复制链接
     */
    private void copyAuthorLink() {
        Logger.a("AuthorZoneFragment", "openCpLink url = " + authorUrl);
        // Does nothing when the activity is gone or StringUtil.a(authorUrl) is true.
        if (getActivity() == null || getActivity().isFinishing() || StringUtil.a(authorUrl)) {
            return;
        }
        if (!authorUrl.startsWith("http://") && !authorUrl.startsWith("https://")) {
            authorUrl = "http://" + authorUrl;
        }
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", authorUrl));
        ToastUtil.a(getActivity(), "已复制");
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must stay paired so MobclickAgent measures
        // this page's visible time.
        MobclickAgent.onPageStart("AuthorZoneFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AuthorZoneFragment");
    }

}
