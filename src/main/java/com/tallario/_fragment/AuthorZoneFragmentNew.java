/*
 * Shows an author's profile page: a header with avatar, blurred background, description, counters
 * and a follow button, above a tab strip and view pager whose tabs come from a navigation list
 * sent by the server. autoLoadData posts the user token and device id, and on success hands the
 * parsed AuthorZoneBean to updateHeader and then initChildViews, also caching it to a file when
 * write permission is held. initChildViews maps each navigation item's type to a child fragment
 * and rebuilds the pager's fragment list only when isNavChanged reports a difference from the
 * stored navBean. The follow button sends a follow or unfollow request, or opens login first, and
 * a successful login, a successful follow change or a refresh event loads the profile again. The
 * fragment is registered on the EventBus from onCreateView to onDestroyView so follow events from
 * elsewhere update the header.
 */
package com.tallario._fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.AuthorZoneActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._bean.AuthorZoneBean;
import com.tallario._bean.FragmentBean;
import com.tallario._bean.HomeNavigationItem;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.event.FavorEvent;
import com.tallario.event.FollowEvent;
import com.tallario.listener.ActionBarTransparentListener;
import com.tallario.listener.CancelAttentionListener;
import com.tallario.listener.CategoryTabListener;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.ImageBlur;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.utils.DialogUtils;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.widget.CategoryTabStrip;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements CategoryTabListener so the tab strip reports selections back through onTabSelected,
 * which refreshes the chosen child list when its session counter is stale.
 */
public class AuthorZoneFragmentNew extends BaseFragment implements CategoryTabListener {

    /**
     * Request code for login opened from the follow button; onActivityResult reloads the profile
     * only for this code combined with RESULT_LOGIN_OK.
     */
    public static final int REQUEST_LOGIN = 111;
    /**
     * Result code that onActivityResult requires, together with REQUEST_LOGIN, before it reloads;
     * any other result from login leaves the page as it was.
     */
    public static final int RESULT_LOGIN_OK = 222;
    /**
     * Request code used by goToLogin; onActivityResult does not check it, so returning from that
     * login does not reload here.
     */
    public static final int REQUEST_LOGIN_REDIRECT=0x23fa;
    /**
     * Scale passed to ImageBlur.blur for both the default avatar and the downloaded header image,
     * so fallback and real backgrounds are blurred the same way.
     */
    private static final int DEFAULT_THUMB_SIZE = 100;
    private final String logTag = "AuthorZoneFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate; the first value also becomes
     * part of the cache name built in getClassName2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String param1Value;
    private String param2Value;

    private ViewPager viewPager;

    private NavPagerAdapter pagerAdapter;
    /**
     * Kept index-aligned with navBean.data.navs: initChildViews appends to both lists in the same
     * branches, so tab i in the pager shows fragmentBeans.get(i).
     */
    private ArrayList<FragmentBean> fragmentBeans;
    /**
     * Last navigation data accepted by initChildViews, with its navs replaced by the filtered
     * list; null until the first successful build, which showLoadingState uses to decide whether
     * the failure layout stays visible.
     */
    private AuthorZoneBean navBean;

    protected RelativeLayout loadingLayout;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;

    /**
     * Blurred copy of the downloaded avatar shown as header background; recycled in onDestroy.
     */
    Bitmap bgBitmap;
    /**
     * Blurred built-in avatar, used as background whenever the downloaded avatar is missing or
     * blurring it throws; recycled in onDestroy.
     */
    private Bitmap defaultAvatar;
    private int thumbSize = DEFAULT_THUMB_SIZE;

    private ActionBarTransparentListener actionBarListener;

    private ImageView bgImage;
    private LinearLayout followBgLayout;
    private RelativeLayout headLayout;
    private LinearLayout bottomLayout;
    private CircleImageView headerImage;
    private TextView verifyFlagText;
    private TextView nameText;
    private TextView authorDescText;
    private TextView articleCountText;
    private TextView careCountText;
    private TextView praiseCountText;
    private TextView followText;
    private ImageView bgMaskImage;
    /**
     * Starts as an empty bean so the follow click handler can test its nested fields before any
     * response; updateHeader replaces it with each loaded bean.
     */
    private AuthorZoneBean authorBean = new AuthorZoneBean();
    private CategoryTabStrip categoryTabStrip;

    /**
     * Stores both strings as fragment arguments so they survive recreation by the fragment
     * manager; onCreate reads them back.
     */
    public static AuthorZoneFragmentNew newInstance(String param1, String param2) {
        AuthorZoneFragmentNew fragment = new AuthorZoneFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AuthorZoneFragmentNew() {
    }

    /**
     * Looks up all header views and wires the description and follow click handlers; everything
     * runs inside one try, so a missing or mistyped view stops binding at that point and the error
     * is only printed.
     */
    private void bindViews(View view) {
        try {
            bgMaskImage = (ImageView) view.findViewById(R.id.ll_author_bg_touming);
            bgImage = (ImageView) view.findViewById(R.id.ll_author_bg);
            followBgLayout = (LinearLayout) view.findViewById(R.id.ll_follow_bg);
            categoryTabStrip = (CategoryTabStrip) view.findViewById(R.id.author_category_strip);
            headerImage = (CircleImageView) view.findViewById(R.id.iv_header);
            verifyFlagText = (TextView) view.findViewById(R.id.tv_des);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            authorDescText = (TextView) view.findViewById(R.id.tv_author_des);
            followText = (TextView) view.findViewById(R.id.iv_follow);
            bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_layout);
            headLayout = (RelativeLayout) view.findViewById(R.id.rl_head_layout);
            articleCountText = (TextView) view.findViewById(R.id.tv_article);
            careCountText = (TextView) view.findViewById(R.id.tv_care);
            praiseCountText = (TextView) view.findViewById(R.id.tv_praise);
            authorDescText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding the description to ten lines changes the header's height, so the
                    // backgrounds are re-measured to match it on the next layout pass.
                    authorDescText.setMaxLines(10);
                    adjustHeaderHeight();
                }
            });

            followText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The statistic is recorded before the login check, so taps from logged-out
                    // users are counted too.
                    ShareStatistics.recordEvent(context, "Author_follow");
                    if (getNanduApplication().isLoggedIn()) {
                        if (null != authorBean && null != authorBean.data && null != authorBean.data.author) {
                            // A followed value of 0 means not yet following, so the follow request
                            // goes out at once; any other value asks for confirmation in a popup
                            // before unfollowing.
                            if (0 == authorBean.data.author.followed) {
                                requestFollowChange();
                            } else {
                                DialogUtils.showCancelAttention(getActivity().getWindow().getDecorView(), getActivity(),
                                         getString(R.string.nd_follow_alertdialog, authorBean.data.author.nickname),new CancelAttentionListener(){

                                    @Override
                                    public void onConfirm(View v, PopupWindow mPopupWindow) {
                                        // Sends the unfollow request before closing the popup;
                                        // requestFollowChange reads the current followed flag to
                                        // choose the endpoint.
                                        requestFollowChange();
                                        mPopupWindow.dismiss();
                                    }

                                    @Override
                                    public void onCancel(View v, PopupWindow mPopupWindow) {
                                        mPopupWindow.dismiss();
                                    }
                                });
                            }
                        }

                    } else {
                        // Logged-out users go to login with REQUEST_LOGIN; the follow itself is
                        // not retried, but a successful login reloads the profile via
                        // onActivityResult.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
                    }
                }
            });
            // Initial sizing of the background images to the header once the first layout
            // completes.
            adjustHeaderHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers a one-shot global layout listener: after the next layout pass it copies
     * headLayout's measured height onto both background images, then removes itself so later
     * layouts do not keep resizing them.
     */
    private void adjustHeaderHeight() {
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger2.logInfo(logTag, "getHeight:" + headLayout.getHeight());
                // New layout params replace whatever the images had, with full parent width and
                // the header's current height.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headLayout.getHeight());
                bgImage.setLayoutParams(params);
                bgMaskImage.setLayoutParams(params);
                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // earlier removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < 16) {
                    headLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Tab chosen by initChildViews from the server's selected index, or 0 when that index cannot
     * be used.
     */
    private int initPageIndex = 0;
    /**
     * Together with lastHeadImageUrl, stops updateHeader from reloading and re-blurring the same
     * avatar on every profile refresh.
     */
    private boolean headImageLoaded = false;
    private String lastHeadImageUrl = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_LOGIN_OK) {
            autoLoadData();
        }
    }
    /**
     * Guards against overlapping follow requests: set before posting and cleared in onFinish.
     */
    private boolean isFollowing = false;

    /**
     * Picks the follow or unfollow endpoint from the current followed flag and sets the button
     * text to the state being requested; the flag itself is not changed here but comes back from
     * the server through the autoLoadData call made on success.
     */
    private void requestFollowChange() {
        String changeApi;
        int followed = authorBean.data.author.followed;
        if (0 == followed) {
            followText.setText(R.string.yiguanzhu);
            changeApi = "https://api.newsapp.example/friends.php?m=Zone&a=follow";
        } else {
            followText.setText(R.string.jiaguanzhu);
            changeApi = "https://api.newsapp.example/friends.php?m=Zone&a=unfollow";
        }
        final String uid = authorBean.data.author.uid;
        // The request is sent only when no follow request is already running and the author has a
        // uid.
        if (isFollowing == false && uid != null) {
            RequestParams params = new RequestParams();
            // Without the application object an empty token is sent instead of skipping the field.
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }
            params.put("uid", uid);
            // token : 用户token

            ((AuthorZoneActivity) getActivity()).showProgressDialog(R.string.str_dialog_loading);
            // Set before posting so a second tap while the request is running is ignored by the
            // check above.
            isFollowing = true;
            Logger2.logInfo("CommunitySubFragment", changeApi);
            NanduClient.post(changeApi, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Each callback returns early once the host activity is gone or finishing, so
                    // no dialog or toast is touched on a dead window.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    ((AuthorZoneActivity) getActivity()).closeProgressDialog();
                    isFollowing = false;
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
                    String content = "";
                    try {
                        // Decoding failures are swallowed, leaving content as an empty string for
                        // the parser.
                        content = new String(responseBody, "UTF-8");
                    } catch (Exception ex) {
                    }
                    Logger2.logInfo("AuthorZoneFragment", "login content = " + content);
                    SimpleRequestStatus bean = SimpleRequestStatus.getBean(content);
                    // No parsable reply shows the generic failure string; a nonzero errcode shows
                    // the server's errmsg, with that string passed as the fallback.
                    if (bean == null) {
                        showToast(R.string.str_login_failure);
                        return;
                    } else if (bean.errcode != 0) {
                        ((AuthorZoneActivity) getActivity()).showToastWithDefault(bean.errmsg, R.string.str_login_failure);
                    } else {
                        Logger2.logInfo("AuthorZoneFragment", followed + "----" + bean.errmsg);
                        ((AuthorZoneActivity) getActivity()).showToastWithDefault(bean.errmsg, R.string.action_login_success);
                        // On errcode 0 the whole profile is reloaded so the followed flag and
                        // counters come from the server, then a FavorEvent carrying the uid and 1
                        // is posted for other listeners.
                        autoLoadData();
                        EventBus.getDefault().post(new FavorEvent(uid,1));
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            actionBarListener = (ActionBarTransparentListener) activity;
        } catch (ClassCastException e) {
            Logger2.logDebug(activity.getClass().getName(), "you must implete onActionBarTransparent interface in Activity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void initViews(View view) {
        bindViews(view);
        viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_homepage);
        viewPager.setOffscreenPageLimit(1);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.ll_loading);
        loadingProgress = (ProgressBar) view.findViewById(R.id.pb_loading);
        loadingText = (TextView) view.findViewById(R.id.tv_loading);
        fragmentBeans = new ArrayList<FragmentBean>();
        defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.icon140_avatar);
        // The decoded resource is replaced by its blurred copy, so the fallback background matches
        // the blurred look of downloaded avatars.
        defaultAvatar = ImageBlur.blur(defaultAvatar, DEFAULT_THUMB_SIZE, false);
        super.initViews(view);
        autoLoadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_authorzone;
    }

    /**
     * Opens login with REQUEST_LOGIN_REDIRECT and tells the user they are not logged in.
     */
    private void goToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN_REDIRECT);
        showToast(R.string.str_not_login);
    }

    /**
     * Casts the given object to AuthorZoneBean and fills the header; a wrong type or any view
     * error is caught and printed, and missing data or author leaves the header untouched.
     */
    private void updateHeader(Object data) {
        try {

            Logger2.logInfo(logTag, "setListHeader");
            authorBean = (AuthorZoneBean) data;
            if (authorBean != null && authorBean.data != null && authorBean.data.author != null) {
                if (authorBean.data.author.headimgurl != null && !"".equals(authorBean.data.author.headimgurl)) {
                    optionsBuilder.showImageForEmptyUri(R.drawable.icon140_avatar);
                    // The avatar is fetched only if no load has succeeded yet or the URL changed:
                    // a refresh with the same URL after a successful load is skipped, while a
                    // failed load leaves headImageLoaded false so the same URL is tried again next
                    // time.
                    if (headImageLoaded == false || !lastHeadImageUrl.equals(authorBean.data.author.headimgurl)) {
                        // Remembered before the download finishes, so the comparison above uses
                        // the URL most recently requested.
                        lastHeadImageUrl = authorBean.data.author.headimgurl;
                        imageLoader.displayImage(authorBean.data.author.headimgurl, headerImage, imgNoOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Logger2.logInfo(logTag, "setListHeaderonLoadingComplete");
                                if (loadedImage != null) {
                                    headImageLoaded = true;
                                    try {
                                        Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteA1");
                                        // The blurred avatar becomes the header background; if
                                        // blurring throws, the default blurred avatar is shown
                                        // instead.
                                        bgBitmap = ImageBlur.blur(loadedImage, DEFAULT_THUMB_SIZE, false);
                                        Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteA3");
                                        bgImage.setImageBitmap(bgBitmap);
                                        Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteA");
                                    } catch (Exception ex) {
                                        bgImage.setImageBitmap(defaultAvatar);
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Logger2.logInfo(logTag, "setListHeaderonLoadingCompleteB");
                                    bgImage.setImageBitmap(defaultAvatar);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                }
                String verifyFlag = authorBean.data.author.verify_flag;
                // An empty or null verify flag hides its label completely, so it takes no space in
                // the header.
                if (TextUtils.isEmpty(verifyFlag)) {
                    verifyFlagText.setVisibility(View.GONE);
                } else {
                    verifyFlagText.setVisibility(View.VISIBLE);
                    verifyFlagText.setText(verifyFlag);
                }
                nameText.setText(authorBean.data.author.nickname);
                authorDescText.setText(authorBean.data.author.profile);
                // docnum is turned into text with String.valueOf, while the view and praise counts
                // are passed to setText as they are.
                articleCountText.setText(String.valueOf(authorBean.data.author.docnum));
                careCountText.setText(authorBean.data.author.pvcount);
                praiseCountText.setText(authorBean.data.author.praisecount);
                // Button text follows the followed flag, where 0 means the user does not follow
                // this author.
                if (0 == authorBean.data.author.followed) {
                    followText.setText(R.string.jiaguanzhu);
                } else {
                    followText.setText(R.string.yiguanzhu);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected String getClassName2() {
        return  context.getClass().getName()+param1Value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        super.onDestroy();
        if (defaultAvatar != null && !defaultAvatar.isRecycled()) {
            defaultAvatar.recycle();
            defaultAvatar = null;
        }
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        System.gc();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        if (event.type == FollowEvent.TYPE_REFRESH) {
            autoLoadData();
        }  else if(event.type==FollowEvent.TYPE_FOLLOW_CHANGED&&event.uid.equals(authorBean.data.author.uid)){
            if(authorBean.data.author.followed==0){
                authorBean.data.author.followed=1;
            }else{
                authorBean.data.author.followed=0;
            }
            // Redrawing with the same bean keeps the avatar as it is, because its URL is unchanged
            // once it has loaded.
            updateHeader(authorBean);
        }
    }

    /**
     * While no navigation data has been accepted, shows the loading layout with the failure image
     * and hides the spinner; once navBean is set the whole layout is hidden.
     */
    protected void showLoadingState() {
        if (navBean == null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.drawable.logoload_failed);
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set when a profile load starts; cleared in both response callbacks and again right after the
     * request is posted.
     */
    protected boolean isLoadingData = false;
    /**
     * Passed to initChildViews; while false, the server's selected tab is applied to the strip.
     */
    public boolean isFirstLoad=false;
    @Override
    public void autoLoadData() {
        isLoadingData = true;
        try {
            RequestParams params = new RequestParams();
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }
            params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
            Logger2.logInfo("AuthorZoneFragmentNew", "loadMenuInfo = https://api.newsapp.example/friends.php?m=Home&a=nav");
            NanduClient.post("https://api.newsapp.example/friends.php?m=Home&a=nav", params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger2.logInfo("AuthorZoneFragmentNew", "onFailure");
                    showLoadingState();
                    isLoadingData = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger2.logInfo("AuthorZoneFragmentNew", "loadMenuInfo = onSuccess");
                    try {
                        String response = new String(responseBody, "utf-8");
                        Logger2.logInfo("AuthorZoneFragmentNew", "response = " + response);
                        AuthorZoneBean bean = AuthorZoneBean.getBean(response);
                        if (bean != null && bean.data != null) {
                            updateHeader(bean);
                            initChildViews(bean, isFirstLoad);
                            // The response is cached only when external storage write permission
                            // is already granted.
                            if (hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                FileUtil.saveObject(bean, getClassName2());
                            }
                        }

                    } catch (Exception ex) {

                    }
                    isLoadingData = false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isLoadingData = false;

    }

    /**
     * Compares a new navigation list with the stored one: a null or empty new list never counts as
     * a change, a missing or empty stored list always does, equal sizes are compared item by item
     * on type, name, api and jsbridge, and any size difference counts as a change.
     */
    private boolean isNavChanged(List<HomeNavigationItem> newList) {
        boolean isChanged = false;
        if (newList == null || newList.size() == 0) {
            isChanged = false;
        } else if (navBean == null || navBean.data == null || navBean.data.navs.size() == 0) {
            isChanged = true;
        } else if (navBean.data.navs.size() == newList.size()) {
            for (int i = 0; i < navBean.data.navs.size(); i++) {
                HomeNavigationItem newItem = newList.get(i);
                HomeNavigationItem oldItem = navBean.data.navs.get(i);
                // For example, old and new lists of home then tag, identical except for the tag's
                // api, stop at index 1 and report a change.
                if (!newItem.type.equals(oldItem.type) || !newItem.name.equals(oldItem.name) || !newItem.api.equals(oldItem.api)
                        || newItem.jsbridge != oldItem.jsbridge) {
                    isChanged = true;
                    break;
                }
            }
        } else {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Rebuilds the child fragments only when the navigation list changed, then attaches or
     * refreshes the pager adapter and the tab strip, chooses the initial tab, and finally updates
     * the loading layout.
     */
    private void initChildViews(AuthorZoneBean bean, boolean isFirstLoad) {
        try {
            Logger2.logInfo("AuthorZoneFragmentNew", "   ===initChildView====");
            if (bean != null && bean.data != null && bean.data.navs.size() > 0) {
                boolean isChanged = this.isNavChanged(bean.data.navs);
                ArrayList<FragmentBean> list_fragments;
                List<HomeNavigationItem> list_items = new ArrayList<HomeNavigationItem>();
                // Index of the first item whose type is null or not recognised; such items get no
                // tab, and if one of them sits in the first three places the initial tab falls
                // back to 0.
                int positionHomeancCurrentUnknownPosition = -1;
                if (isChanged) {
                    list_fragments = new ArrayList<FragmentBean>();
                    // Each recognised type adds one fragment and its item in the same step,
                    // keeping list_items and list_fragments aligned; "home" and "vr" both build
                    // the discovery fragment, receiving their index as a string.
                    for (int i = 0; i < bean.data.navs.size(); i++) {
                        HomeNavigationItem item = bean.data.navs.get(i);
                        Logger2.logInfo("AuthorZoneFragmentNew", "communityBean != null  name:" + item.name + " api:" + item.api + " type:" + item.type);
                        if (item.type == null) {
                            Logger2.logInfo("AuthorZoneFragmentNew", "item.type==null");
                            if (positionHomeancCurrentUnknownPosition == -1) {
                                positionHomeancCurrentUnknownPosition = i;
                            }
                        } else if (item.type.equals("home")) {
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = DiscoveryMainFragmentNew.newInstanceWithId(item.name, item.api + "", item.type, item.refresh, i + "");
                            bean_fragment.name = "home";
                            bean_fragment.title = item.name;
                            list_items.add(item);
                            list_fragments.add(bean_fragment);
                        } else if (item.type.equals("livenews")) {
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = LiveBackListFragment_new.newInstance(item.api);
                            bean_fragment.name = "livenews";
                            bean_fragment.title = item.name;
                            list_fragments.add(bean_fragment);
                            list_items.add(item);
                        } else if (item.type.equals("tag")) {
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = ThemeFragment.newInstance(item.name, item.api + "");
                            bean_fragment.name = "tag";
                            bean_fragment.title = item.name;
                            list_items.add(item);
                            list_fragments.add(bean_fragment);
                        } else if (item.type.equals("link")) {
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = NewsPagerFragment.newInstance(item.name, item.api + "", "1", item.jsbridge);
                            bean_fragment.name = "link";
                            bean_fragment.title = item.name;
                            list_items.add(item);
                            list_fragments.add(bean_fragment);
                        } else if(item.type.equals("baoliao")){
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = SourceFragment.newInstance(item.api, 0);
                            bean_fragment.name = "baoliao";
                            bean_fragment.title = item.name;
                            list_items.add(item);
                            list_fragments.add(bean_fragment);
                        }else if(item.type.equals("vr")){
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = DiscoveryMainFragmentNew.newInstanceWithId(item.name, item.api + "", item.type, item.refresh, i + "");
                            bean_fragment.name = "vr";
                            bean_fragment.title = item.name;
                            list_items.add(item);
                            list_fragments.add(bean_fragment);
                        }else if(item.type.equals("subscribe")) {
                            FragmentBean bean_fragment = new FragmentBean();
                            bean_fragment.fragment = AttentionFragment.newInstance(item.name, item.api + "");
                            bean_fragment.name = "subscribe";
                            bean_fragment.title = item.name;
                            list_items.add(item);
                            list_fragments.add(bean_fragment);
                        }else {
                            if (positionHomeancCurrentUnknownPosition == -1) {
                                positionHomeancCurrentUnknownPosition = i;
                            }
                        }
                    }

                    // The new bean becomes navBean with its navs swapped for the filtered list, so
                    // the adapter's count always equals the number of fragments built.
                    navBean = bean;
                    navBean.data.navs=list_items;
                    fragmentBeans = list_fragments;

                } else {
                    Logger2.logInfo("AuthorZoneFragmentNew", "homeBeanNow.data数据相同，不需要更新TAB Fragment!");
                }
                int index = viewPager.getCurrentItem();
                // The first build creates the adapter and links the strip to the pager; later
                // builds only notify, and because getItemPosition returns POSITION_NONE every page
                // is recreated from the new fragment list.
                if (pagerAdapter == null) {
                    Logger2.logInfo("AuthorZoneFragmentNew", "adapter==null");
                    pagerAdapter = new NavPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    categoryTabStrip.setCategoryTabListener(this);
                    categoryTabStrip.setViewPager(viewPager);
                } else {
                    Logger2.logInfo("AuthorZoneFragmentNew", "adapter.notifyDataSetChanged()");
                    pagerAdapter.notifyDataSetChanged();
                    categoryTabStrip.notifyDataSetChanged();
                }
                // For example, navs of home, an unknown type and tag with selected 2 give an
                // unknown position of 1, so the first tab is used; selected 5 with only 3 items
                // also falls back to 0.
                if ((positionHomeancCurrentUnknownPosition != -1 && positionHomeancCurrentUnknownPosition <= 2)
                        || (bean.data.navs.size() <= bean.data.selected)) {
                    Logger2.logInfo("AuthorZoneFragmentNew", "Default initViewPagerNo = 0");
                    initPageIndex = 0;
                } else {
                    initPageIndex = bean.data.selected;
                    Logger2.logInfo("AuthorZoneFragmentNew", "initViewPagerNo=homeBeanNow.selected");
                }
                // The chosen index is applied only when isFirstLoad is false and it lies inside
                // the filtered item list.
                if (!isFirstLoad && list_items.size() > initPageIndex) {
                    Logger2.logInfo("AuthorZoneFragmentNew", "setInitViewPagerNo:" + initPageIndex);
                    categoryTabStrip.setInitViewPagerNo(initPageIndex);
                }
                Logger2.logInfo("AuthorZoneFragmentNew",
                        "communityBean != null----index=" + viewPager.getCurrentItem() + " initViewPagerNo:" + initPageIndex);
            } else {
                Logger2.logInfo("AuthorZoneFragmentNew", "loadInternetData:onFailUre!");
            }
            // Runs after every attempt, including unchanged or empty data, so the loading layout
            // reflects whether navBean has ever been set.
            showLoadingState();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabTitle(String tabTitle) {
    }

    @Override
    public void onTabSelected(int position) {
        Logger2.logInfo("AuthorZoneFragmentNew", "position=" + fragmentBeans.get(position).title);
        ShareStatistics.recordEvent(getActivity(), "Home_" + fragmentBeans.get(position).title);
        try {
            FragmentBean bean = fragmentBeans.get(position);
            if (bean != null && bean.name != null) {
                NormalRecyclerviewFragment fragment = (NormalRecyclerviewFragment) bean.fragment;
                if (fragment.sessionCounter != AppConstants.sessionCounter) {
                    Logger2.logInfo("DiscoveryMainFragment", "onResume:" + bean.name + " mApi:" + bean.title);
                    // Copying the global counter first means the next selection of this tab skips
                    // the refresh until the global counter changes again.
                    fragment.sessionCounter = AppConstants.sessionCounter;
                    // Both shared dividers are removed before one is added back, so the list never
                    // carries two dividers at once.
                    fragment.recyclerView.removeItemDecoration(BaseRecyclerviewFragment.thinDivider);
                    fragment.recyclerView.removeItemDecoration(BaseRecyclerviewFragment.thickDivider);
                    if (fragment.useThickDivider()) {
                        fragment.recyclerView.addItemDecoration(BaseRecyclerviewFragment.thickDivider);
                    } else {
                        fragment.recyclerView.addItemDecoration(BaseRecyclerviewFragment.thinDivider);
                    }
                    // The list is scrolled to its top and marked as refreshing before reloading,
                    // so fresh data starts at the first row.
                    fragment.recyclerView.smoothScrollToPosition(0);
                    fragment.isRefresh=true;
                    fragment.autoLoadData();
                }

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Pages, titles and count come from navBean and fragmentBeans; when these are missing or out
     * of range, the caught exceptions yield an empty title, a count of 0 or a null fragment.
     */
    private class NavPagerAdapter extends FragmentStatePagerAdapter {

        public NavPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int index) {
            String title = "";
            try {
                title = navBean.data.navs.get(index).name;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return title;
        }

        @Override
        public int getCount() {
            // A count of 0 keeps the pager empty until navBean has been set.
            int count = 0;
            try {
                count = navBean.data.navs.size();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                Logger2.logInfo("AuthorZoneFragmentNew", "position=" + position + "homeBean.data.get(position).name="
                        + navBean.data.navs.get(position).name + "list_fragments.get(position).fragment="
                        + fragmentBeans.get(position).fragment.getClass().getName());
                // Returns the fragment instance built in initChildViews instead of creating a new
                // one, so each tab shows the fragment made for that navigation item.
                fragment = fragmentBeans.get(position).fragment;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which is
            // needed because the whole fragment list is replaced when navigation data changes.
            return POSITION_NONE;
        }

    }
}
