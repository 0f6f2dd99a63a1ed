/*
 * Shows an author's zone: a collapsing header with avatar, blurred avatar background, name,
 * profile, counters and a follow button, above a tab strip and ViewPager whose pages come from the
 * author's navigation list. initViews reads the author id from the intent and wires the views,
 * then binds any cached AuthorZoneBean from storage before asking the server for fresh data; both
 * paths go through bindHeader and initChildView. initChildView replaces the shared authorZoneBean
 * and fragmentBeans, and NavPagerAdapter reads both by index, so they must stay aligned. Following
 * or unfollowing posts to the server, then reloads the zone info and posts a FavorEvent. Finishing
 * the screen starts MainActivity when it is not at the bottom of the task.
 */
package com.tallario._activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._bean.AuthorZoneBean;
import com.tallario._bean.FragmentBean;
import com.tallario._bean.HomeNavigationItem;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario._fragment.AttentionFragment;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.DiscoveryMainFragmentNew;
import com.tallario._fragment.LiveBackListFragment_new;
import com.tallario._fragment.NewsPagerFragment;
import com.tallario._fragment.NormalRecyclerviewFragment;
import com.tallario._fragment.SourceFragment;
import com.tallario._fragment.ThemeFragment;
import com.tallario.event.BackPressEvent;
import com.tallario.event.FavorEvent;
import com.tallario.listener.ActionBarTransparentListener;
import com.tallario.listener.CancelAttentionListener;
import com.tallario.listener.CategoryTabListener;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.ImageBlur;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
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

/**
 * Implements CategoryTabListener so the tab strip reports page selections back through
 * onTabSelected, which refreshes the chosen page's list.
 */
public class AuthorZoneActivity extends BaseActivity implements CategoryTabListener {

    /**
     * Request code passed to startActivityForResult when a user who is not logged in taps the
     * follow button.
     */
    public static final int REQUEST_LOGIN = 111;
    public static final int REQUEST_CODE_ALT = 222;

    protected final String tag = "AuthorZoneActivity";

    /**
     * Current zone data: it starts from the cache, or from an empty bean on a cache miss. When
     * initChildView rebuilds the tabs, it replaces this bean and rewrites its navs so they hold
     * only entries that got a fragment, which keeps navs index i matched to fragmentBeans index i.
     */
    private AuthorZoneBean authorZoneBean;
    private ViewPager viewPager;
    /**
     * Page fragments in tab order, read by NavPagerAdapter.getItem and onTabSelected; replaced
     * wholesale on each tab rebuild.
     */
    private ArrayList<FragmentBean> fragmentBeans;
    private CategoryTabStrip categoryTabStrip;

    private NavPagerAdapter pagerAdapter;

    /**
     * Page index chosen in initChildView from the server's selected value, or 0 when that value
     * cannot be used.
     */
    private int initPageIndex = 0;
    /**
     * Set by the app bar offset listener; it flips to 1 once the header has scrolled far enough
     * for the toolbar to show the author's name.
     */
    private int actionbarState = 0; //0=expaned 1 = collapsed
    /**
     * Passed to ImageBlur.blur both for the default avatar and for each loaded avatar, so the
     * fallback background matches a loaded one.
     */
    private static final int AVATAR_SIZE = 100;

    private ImageView backgroundImage;
    private Bitmap defaultAvatar;

    private String shareUrl;
    private String shareIcon;


    private View leftActionView;
    private View rightActionView;
    private ImageView leftActionIcon;
    private ImageView rightActionIcon;

    private TextView actionbarName;

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    Toolbar toolbar;

    private CircleImageView headerImage;
    private TextView verifyText;
    private TextView nameText;
    private TextView authorDesc;
    private TextView followButton;
    private RelativeLayout headLayout;
    public String hallOfFameId;

    private TextView articleText;
    private TextView careText;
    private TextView praiseText;
    /**
     * Together with lastHeaderUrl, lets bindHeader skip reloading the avatar when the same URL has
     * already loaded once.
     */
    private boolean headerImageLoaded = false;
    private String lastHeaderUrl = "";

    private String shareTitle = null;

    /**
     * Blocks a second follow or unfollow request while one is in flight; set just before the post
     * and cleared in onFinish.
     */
    private boolean followRequesting = false;

    protected boolean menuLoading = false;

    private LinearLayout headerContainer;
    private LinearLayout followBackground;
    public boolean pendingRefresh = false;

    protected RelativeLayout loadingLayout;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;

    private ActionBarTransparentListener loadingHelper;

    @Override
    int getLayoutId() {
        return R.layout.fragment_authorzone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(tag, "Oncreat()");
        // Records one visit statistic each time the screen is created.
        ShareStatistics.recordEvent(context, "Author_visit");
    }

    /**
     * Looks up the toolbar, header and tab strip views and attaches their listeners. An exception
     * is caught and printed, and every lookup after the failing one is skipped.
     */
    private void initViews2() {
        try {
            appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            leftActionView = toolbar.findViewById(R.id.ll_actionbar_left);
            rightActionView = toolbar.findViewById(R.id.ll_actionbar_right);

            // The back arrow goes through finish, which may first start MainActivity.
            leftActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rightActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareStatistics.recordEvent(context, "Detail_actionbar_share");
                    Logger2.logInfo(tag, "onActionbarRightClick:");
                    share();
                }
            });

            leftActionIcon = (ImageView) toolbar.findViewById(R.id.iv_actionbar_left);
            rightActionIcon = (ImageView) toolbar.findViewById(R.id.iv_actionbar_right);
            actionbarName = (TextView) toolbar.findViewById(R.id.tv_actionbar_name);

            // An empty toolbar title and a disabled collapsing title leave actionbarName as the
            // only place the author's name appears in the bar.
            toolbar.setTitle("");
            collapsingToolbar.setTitleEnabled(false);

            backgroundImage = (ImageView) findViewById(R.id.ll_author_bg);
            followBackground = (LinearLayout) findViewById(R.id.ll_follow_bg);

            categoryTabStrip = (CategoryTabStrip) findViewById(R.id.author_category_strip);

            headerImage = (CircleImageView) findViewById(R.id.iv_header);
            verifyText = (TextView) findViewById(R.id.tv_des);
            nameText = (TextView) findViewById(R.id.tv_name);
            authorDesc = (TextView) findViewById(R.id.tv_author_des);
            followButton = (TextView) findViewById(R.id.iv_follow);
            headLayout = (RelativeLayout) findViewById(R.id.rl_head_layout);

            articleText = (TextView) findViewById(R.id.tv_article);
            careText = (TextView) findViewById(R.id.tv_care);
            praiseText = (TextView) findViewById(R.id.tv_praise);

            // verticalOffset is 0 when the app bar is fully expanded and becomes more negative as
            // it collapses. The name appears once the header has scrolled away and only the tab
            // strip is left: with a total scroll range of 600 and a strip 100 high, it shows at an
            // offset of -500 or below. Between 0 and that point, the name is hidden if it had been
            // shown, while actionbarState keeps its last value.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (verticalOffset == 0) {
                        actionbarState = 0;
                        actionbarName.setVisibility(View.GONE);
                    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - categoryTabStrip.getHeight()) {
                        actionbarState = 1;
                        actionbarName.setVisibility(View.VISIBLE);
                    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        actionbarState = 1;
                        actionbarName.setVisibility(View.VISIBLE);
                    } else {
                        if (actionbarState == 1) {
                            actionbarName.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Tapping the profile lets it grow to 10 lines; after that layout pass, the background
            // is resized to the taller header.
            authorDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authorDesc.setMaxLines(10);
                    adjustHeaderImageSize();
                }
            });

            // Only a logged-in user with loaded author data reaches toggleFollow. A not-followed
            // author (followed == 0) is followed at once, while unfollowing needs confirmation in
            // a popup. When author data is missing, the tap does nothing beyond the statistic.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareStatistics.recordEvent(context, "Author_follow");
                    if (getNanduApplication().isLoggedIn()) {
                        //已经登录 直接最终关注结果
                        if (authorZoneBean != null && authorZoneBean.data != null && authorZoneBean.data.author != null) {
                            if (authorZoneBean.data.author.followed == 0) {
                                toggleFollow();
                            } else {
                                DialogUtils.showCancelAttention(AuthorZoneActivity.this.getWindow().getDecorView(), AuthorZoneActivity.this, AuthorZoneActivity.this.getString(R.string.nd_follow_alertdialog, authorZoneBean.data.author.nickname), new CancelAttentionListener() {
                                    @Override
                                    public void onCancel(View alertDialog, PopupWindow window) {
                                        window.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(View alertDialog, PopupWindow window) {
                                        toggleFollow();
                                        window.dismiss();
                                    }
                                });
                            }
                        }
                    } else {
                        // Not logged in: opens the login screen under REQUEST_LOGIN instead of
                        // sending any request.
                        Intent loginIntent = new Intent(AuthorZoneActivity.this, LoginActivity.class);
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                    }
                }
            });

            // Sizes the blurred background to the header on the first layout pass.
            adjustHeaderImageSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束时如果栈底不是主界面，则启动主界面
     */
    @Override
    public void finish() {
        finishOrStartMainActivity();
        super.finish();
    }

    /**
     * 返回主界面
     */
    private void finishOrStartMainActivity() {
        // getRunningTasks(1) returns the most recent task, and its baseActivity is the activity at
        // the bottom of that task. If this screen is itself the task root, className is not
        // MainActivity, so MainActivity is started before this one closes. On API 21 and above the
        // platform limits this call to the caller's own tasks.
        Logger2.logInfo(tag, "finishOrStartMainActivity");
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() >= 1) {
                ComponentName name = taskInfos.get(0).baseActivity;
                String className = name.getClassName();
                Logger2.logInfo(tag, "name = " + className + ":" + MainActivity.class.getName());
                //判断栈底是否是主界面
                if (!MainActivity.class.getName().equals(className)) {
                    //栈底不是主界面，启动主界面
                    Logger2.logInfo(tag, "New name = " + MainActivity.class.getName());
                    startActivity(new Intent(context, MainActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a one-shot global layout listener. On the next layout pass it copies headLayout's
     * measured height onto the background image and then removes itself.
     * removeOnGlobalLayoutListener exists only from API 16, so older devices use
     * removeGlobalOnLayoutListener.
     */
    private void adjustHeaderImageSize() {
        headLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger2.logInfo(tag, "getHeight:" + headLayout.getHeight());
                // New params replace the image's old ones: full width, with height equal to the
                // header's, so the blur covers the header exactly.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headLayout.getHeight());
                backgroundImage.setLayoutParams(params);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    headLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        try {
            hallOfFameId = getIntent().getStringExtra("HallOfFameId");
            String author = getIntent().getStringExtra("author");
            handleAuthorId(author);
            // Only logs the id; the author extra is not otherwise used here.
            logHallOfFameId(hallOfFameId, author);

            initViews2();

            viewPager = (ViewPager) findViewById(R.id.vp_fragment_homepage);
            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);

            loadingLayout = (RelativeLayout) findViewById(R.id.ll_loading);
            loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
            loadingText = (TextView) findViewById(R.id.tv_loading);

            fragmentBeans = new ArrayList<>();

            // The default avatar is decoded and blurred once, and reused as the background
            // whenever a real avatar gives no bitmap or its blur throws.
            defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.icon140_avatar);
            defaultAvatar = ImageBlur.blur(defaultAvatar, AVATAR_SIZE, false);

            loadDataFromLocal();
            loadMenuInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cache only when storage permission is granted. A hit binds the header and tabs at
     * once; a miss leaves a new empty bean, so authorZoneBean is never null after this method.
     */
    protected void loadDataFromLocal() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            authorZoneBean = (AuthorZoneBean) FileUtil.readObject(getCacheKey());
        }

        if (authorZoneBean != null) {
            Logger2.logInfo(tag, "try2loadDataFromLocal从sd卡读bean:" + getCacheKey());
            bindHeader(authorZoneBean);
            initChildView(authorZoneBean, true);
        } else {
            Logger2.logInfo(tag, "try2loadDataFromLocal从sd卡读bean但是bean为空:" + getCacheKey());
            authorZoneBean = new AuthorZoneBean();
        }
    }

    /**
     * Takes an Object and casts it to AuthorZoneBean, then fills every header view from
     * bean.data.author. Nothing is bound when the bean, its data or its author is null, and any
     * exception is printed.
     */
    private void bindHeader(Object object) {
        try {
            Logger2.logInfo(tag, "setListHeader");
            AuthorZoneBean bean = (AuthorZoneBean) object;
            if (bean != null && bean.data != null && bean.data.author != null) {
                if (bean.data.author.headimgurl != null && bean.data.author.headimgurl != "") {
                    optionsBuilder.showImageForEmptyUri(R.drawable.icon140_avatar);
                    // The avatar is requested again only if no load has succeeded yet or the URL
                    // has changed since the last request.
                    if (!headerImageLoaded || !lastHeaderUrl.equals(bean.data.author.headimgurl)) {
                        lastHeaderUrl = bean.data.author.headimgurl;
                        imageLoader.displayImage(bean.data.author.headimgurl, headerImage, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                            // A failed or cancelled load leaves the background as it was. Because
                            // headerImageLoaded is not set, a later bindHeader with the same URL
                            // tries again if no image has loaded yet.
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Logger2.logInfo(tag, "setListHeaderonLoadingComplete");
                                // A null bitmap, or a blur that throws, falls back to the blurred
                                // default avatar.
                                if (loadedImage != null) {
                                    headerImageLoaded = true;
                                    try {

                                        Logger2.logInfo(tag, "setListHeaderonLoadingCompleteA1");

                                        headerBitmap = ImageBlur.blur(loadedImage, AVATAR_SIZE, false);
                                        Logger2.logInfo(tag, "setListHeaderonLoadingCompleteA3");
                                        backgroundImage.setImageBitmap(headerBitmap);
                                        Logger2.logInfo(tag, "setListHeaderonLoadingCompleteA");
                                    } catch (Exception e) {
                                        backgroundImage.setImageBitmap(defaultAvatar);
                                        e.printStackTrace();
                                    }
                                } else {
                                    Logger2.logInfo(tag, "setListHeaderonLoadingCompleteB");
                                    backgroundImage.setImageBitmap(defaultAvatar);
                                }
                                // ImageView.setAlpha(int) takes 0 to 255, so 50 draws the
                                // background at about 20% opacity (50 / 255 ≈ 0.2).
                                backgroundImage.setAlpha(50);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                            }
                        });
                    }
                }
                String verify_flag = bean.data.author.verify_flag;
                // An empty or null verify_flag hides the label entirely rather than showing an
                // empty line.
                if (TextUtils.isEmpty(verify_flag)) {
                    verifyText.setVisibility(View.GONE);
                } else {
                    verifyText.setVisibility(View.VISIBLE);
                    verifyText.setText(verify_flag);
                }
                nameText.setText(bean.data.author.nickname);
                actionbarName.setText(bean.data.author.nickname);
                authorDesc.setText(bean.data.author.profile);

                // docnum goes through String.valueOf before display, while pvcount and praisecount
                // are passed to setText as they are.
                articleText.setText(String.valueOf(bean.data.author.docnum));
                careText.setText(bean.data.author.pvcount);
                praiseText.setText(bean.data.author.praisecount);

                // followed == 0 means not followed. toggleFollow sets the same two styles the
                // other way round while its request runs.
                if (bean.data.author.followed == 0) {
                    followButton.setBackgroundResource(R.drawable.button_semicircle);
                    followButton.setText(R.string.jiaguanzhu);
                } else {
                    followButton.setBackgroundResource(R.drawable.button_blocklist);
                    followButton.setText(R.string.yiguanzhu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last blurred avatar set as the header background.
     */
    Bitmap headerBitmap;

    /**
     * 分享作者空间
     */
    public void share() {

        // Sharing needs an author with a non-empty uid and a nickname; otherwise the
        // string_load_more toast is shown. The title is built from the nickname, and the link and
        // icon come from the loaded data.
        if (authorZoneBean != null && authorZoneBean.data != null && authorZoneBean.data.author != null && authorZoneBean.data.author.uid != null && authorZoneBean.data.author.uid.length() > 0 && authorZoneBean.data.author.nickname != null) {
            shareTitle = "示例号 - " + authorZoneBean.data.author.nickname;
            shareUrl = authorZoneBean.data.author.url;
            shareIcon = authorZoneBean.data.shareicon;
            try {
                // Each channel gets its own text: the two profile-based texts reuse the author's
                // profile, qqMessage is the title, a space and the URL, and wxMessage wraps title,
                // profile and URL together.
                String wxTimeLine = authorZoneBean.data.author.profile;
                String qShare = authorZoneBean.data.author.profile;
                String qqMessage = shareTitle + " " + shareUrl;
                String wxMessage = "【" + shareTitle + "," + authorZoneBean.data.author.profile + "】 " + shareUrl + " （分享自示例日报 http://link.example/app）";
                ShareHelper shareHelper = new ShareHelper(this);
                shareHelper.setShareParams(wxTimeLine, qShare, wxMessage, qqMessage, shareTitle, shareUrl);
                shareHelper.openShareBoard(shareIcon, null, null);
                Logger2.logInfo(tag, "title:" + shareTitle + "shareContent:" + qqMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.string_load_more));
        }
    }

    /**
     * Precondition: authorZoneBean.data.author is non-null, which the follow button checks before
     * calling. The current followed value is captured first; it picks the follow or unfollow
     * endpoint and flips the button to the expected new state before the server replies.
     */
    private void toggleFollow() {

        String url = null;
        final int followed = authorZoneBean.data.author.followed;
        if (followed == 0) {
            followButton.setText(R.string.yiguanzhu);
            followButton.setBackgroundResource(R.drawable.button_blocklist);
            url = "https://api.app.example/friends.php?m=Zone&a=follow";
        } else {
            followButton.setText(R.string.jiaguanzhu);
            followButton.setBackgroundResource(R.drawable.button_semicircle);
            url = "https://api.app.example/friends.php?m=Zone&a=unfollow";
        }

        final String uid = authorZoneBean.data.author.uid;
        // A request already in flight, or a missing uid, stops here, so no request is sent.
        if (followRequesting) {
            return;
        }
        if (uid == null) {
            return;
        }

        // An empty token is sent when the application object is unavailable.
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        params.put("uid", uid);

        showProgressDialog(R.string.str_dialog_loading);
        followRequesting = true;
        Logger2.logInfo("CommunitySubFragment", url + "&uid=" + uid);
        NanduClient.post(url, params, new AsyncHttpResponseHandler() {

            // onFinish runs after either outcome, so the dialog always closes and followRequesting
            // is always cleared.
            @Override
            public void onFinish() {
                super.onFinish();
                closeProgressDialog();
                followRequesting = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                showToast(R.string.network_error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // If decoding throws, content stays empty and is still passed to getBean.
                String content = "";
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                }
                Logger2.logInfo(tag, "login content = " + content);
                SimpleRequestStatus requestStatus = SimpleRequestStatus.getBean(content);
                // There are three outcomes: an unparsable body, a non-zero errcode shown with the
                // server's message or a default, and success. On success the zone info is reloaded
                // so the button matches the server, and a FavorEvent for this uid is posted to
                // other subscribers.
                if (requestStatus == null) {
                    // 解析失败
                    showToast(R.string.str_login_failure);
                } else if (requestStatus.errcode != 0) {
                    // 请求失败
                    showToastWithDefault(requestStatus.errmsg, R.string.str_login_failure);
                } else {
                    Logger2.logInfo(tag, followed + "----" + requestStatus.errmsg);
                    showToastWithDefault(requestStatus.errmsg, R.string.action_login_success);
                    loadMenuInfo();
                    EventBus.getDefault().post(new FavorEvent(uid, 1));
                }
            }
        });
    }

    private void handleAuthorId(String author) {

    }

    private void logHallOfFameId(String HallOfFameId, String author) {
        Logger2.logInfo(tag, "名人堂id:" + HallOfFameId);
    }

    /**
     * Posts the token, the author id and the device id. On a parsable response with data, it binds
     * the header, rebuilds the tabs and, with storage permission, saves the bean under getCacheKey
     * for the next launch. Any parse or bind exception inside onSuccess is swallowed.
     */
    public void loadMenuInfo() {
        menuLoading = true;
        try {
            final RequestParams params = new RequestParams();
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getUserToken());
            } else {
                params.put("token", "");
            }

            params.put("uid", hallOfFameId);
            params.put("deviceid", DeviceIdProvider.getDeviceId(this));
            Logger2.logInfo(tag, "loadMenuInfo = https://api.app.example/friends.php?m=Zone&a=spaceinfo&uid=" + hallOfFameId);
            NanduClient.post("https://api.app.example/friends.php?m=Zone&a=spaceinfo", params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Logger2.logInfo(tag, "onFailure");
                    menuLoading = false;
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Logger2.logInfo(tag, "loadMenuInfo = onSuccess");
                    try {
                        String json = new String(bytes, "utf-8");
                        Logger2.logInfo(tag, "response = " + json);
                        AuthorZoneBean bean = AuthorZoneBean.getBean(json);
                        if (bean != null && bean.data != null) {
                            bindHeader(bean);
                            initChildView(bean, true);
                            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                FileUtil.saveObject(bean, getCacheKey());
                            }
                        }
                    } catch (Exception e) {

                    }
                    menuLoading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuLoading = false;
    }


    /**
     * The cache key is one file per author: the id "42" gives "activity_authorzoneactivity_42". A
     * null id gives "activity_authorzoneactivity_null" through string concatenation.
     */
    protected String getCacheKey() {
        return "activity_authorzoneactivity_" + hallOfFameId;
    }

    /**
     * Below API 23 this returns true, because permissions are granted at install. From API 23 it
     * returns the runtime grant state.
     */
    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int state = context.checkSelfPermission(permission);
            Logger2.logInfo("BaseFragment", "hasLocalPermission 权限 state=" + state);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether the server's tab list differs from the stored one. An empty or null new list
     * counts as unchanged, and a missing or empty old list counts as changed. For equal sizes,
     * each position is compared on type, name and api by equals and on jsbridge by ==. Example:
     * old [home "News", tag "Tech"] against new [tag "Tech", home "News"] differs at index 0, so
     * the result is true.
     */
    private boolean isNavsChanged(List<HomeNavigationItem> params2) {
        //判断Tab是否是相同的,参数不为空的条件下，判断TAB是否相同
        //判断size是否相同,
        if (params2 == null || params2.size() == 0) {
            //新数据空的情况，不更新TAB
            return false;
        } else if (authorZoneBean == null || authorZoneBean.data== null || authorZoneBean.data.navs.size() == 0) {
            //新数据不为空，旧数据为空，必须更新TAB
            return true;
        } else if (authorZoneBean.data.navs.size() == params2.size()) {
            //新数据与旧全局数据大小相同，就比较每个TAB是否相同
            for (int i = 0; i <authorZoneBean.data.navs.size(); i++) {
                HomeNavigationItem homeBean1 = params2.get(i);
                HomeNavigationItem homeBean2 = authorZoneBean.data.navs.get(i);
                if (homeBean1.type.equals(homeBean2.type) && homeBean1.name.equals(homeBean2.name) && homeBean1.api.equals(homeBean2.api) && homeBean1.jsbridge == homeBean2.jsbridge) {
                    // TAB相同，继续比较下一个
                } else {
                    //item不一样，TAB必须更新
                    return true;
                }
            }
            //新旧数据相比，TAB没有改变
            return false;
        } else {
            //新数据与旧全局数据大小不同，TAB必须更新
            return true;
        }
    }

    /**
     * Builds one page per nav entry whose type is known. When actionFlag is false and the tabs are
     * unchanged, the existing pages are kept. Every call in this class passes true, so the pages
     * are always rebuilt.
     */
    private void initChildView(AuthorZoneBean authorzoneBean, boolean actionFlag) {
        //解析需要更新的TAB数据和用于更新的Fragment数据
        try {
            Logger2.logInfo(tag, "   ===initChildView====");
            if (authorzoneBean != null && authorzoneBean.data != null && authorzoneBean.data.navs.size() > 0) {
                //判断返回的数据是否和全局变量的TAB是否一样
                boolean isTabChanged = isNavsChanged(authorzoneBean.data.navs);
                //如果更新，要建立新的数据
                List<HomeNavigationItem> homeBean = new ArrayList<>();
                // Index of the first nav entry with a null or unknown type, or -1 if none; it is
                // used below to choose the starting page.
                int CommunityTabIndex = -1;
                if (!actionFlag && !isTabChanged) {
                    Logger2.logInfo(tag, "homeBeanNow.data数据相同，不需要更新TAB Fragment!");
                } else {
                    ArrayList<FragmentBean> CommunityFragments = new ArrayList<>();
                    // "" + api turns a null api into the text "null" rather than passing null to
                    // the fragment factories.
                    for (int i = 0; i < authorzoneBean.data.navs.size(); i++) {
                        HomeNavigationItem homeBean2 = authorzoneBean.data.navs.get(i);
                        Logger2.logInfo(tag, "communityBean != null  name:" + homeBean2.name + " api:" + homeBean2.api + " type:" + homeBean2.type);
                        if (homeBean2.type == null) {
                            Logger2.logInfo(tag, "item.type==null");
                            if (CommunityTabIndex == -1) {
                                CommunityTabIndex = i;
                            }
                        } else {
                            if (homeBean2.type.equals("home")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                // Both home and vr pages use the same fragment factory and also
                                // receive their position i as text.
                                fragmentBean.fragment = DiscoveryMainFragmentNew.newInstanceWithId(homeBean2.name, "" + homeBean2.api, homeBean2.type, homeBean2.refresh, "" + i);
                                fragmentBean.name = "home";
                                fragmentBean.title = homeBean2.name;
                                homeBean.add(homeBean2);
                                CommunityFragments.add(fragmentBean);

                            } else if (homeBean2.type.equals("livenews")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                fragmentBean.fragment = LiveBackListFragment_new.newInstance(homeBean2.api);
                                fragmentBean.name = "livenews";
                                fragmentBean.title = homeBean2.name;
                                CommunityFragments.add(fragmentBean);
                                homeBean.add(homeBean2);
                            } else if (homeBean2.type.equals("tag")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                fragmentBean.fragment = ThemeFragment.newInstance(homeBean2.name, "" + homeBean2.api);
                                fragmentBean.name = "tag";
                                fragmentBean.title = homeBean2.name;
                                homeBean.add(homeBean2);
                                CommunityFragments.add(fragmentBean);

                            } else if (homeBean2.type.equals("link")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                fragmentBean.fragment = NewsPagerFragment.newInstance(homeBean2.name, "" + homeBean2.api, "1", homeBean2.jsbridge);
                                fragmentBean.name = "link";
                                fragmentBean.title = homeBean2.name;
                                homeBean.add(homeBean2);
                                CommunityFragments.add(fragmentBean);

                            } else if (homeBean2.type.equals("baoliao")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                fragmentBean.fragment = SourceFragment.newInstance(homeBean2.api, 0);
                                fragmentBean.name = "baoliao";
                                fragmentBean.title = homeBean2.name;
                                homeBean.add(homeBean2);
                                CommunityFragments.add(fragmentBean);
                            }  else if (homeBean2.type.equals("vr")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                //VR初始化
                                fragmentBean.fragment = DiscoveryMainFragmentNew.newInstanceWithId(homeBean2.name, "" + homeBean2.api, homeBean2.type, homeBean2.refresh, "" + i);
                                fragmentBean.name = "vr";
                                fragmentBean.title = homeBean2.name;
                                homeBean.add(homeBean2);
                                CommunityFragments.add(fragmentBean);

                            } else if (homeBean2.type.equals("subscribe")) {
                                FragmentBean fragmentBean = new FragmentBean();
                                fragmentBean.fragment = AttentionFragment.newInstance(homeBean2.name, "" + homeBean2.api);
                                fragmentBean.name = "subscribe";
                                fragmentBean.title = homeBean2.name;
                                homeBean.add(homeBean2);
                                CommunityFragments.add(fragmentBean);
                            } else {
                                // Unknown types get no fragment and no entry in homeBean, which
                                // drops them from the tabs.
                                if (CommunityTabIndex == -1) {
                                    CommunityTabIndex = i;
                                }
                            }
                        }
                    }
                    // With exactly one nav entry, the tab strip is hidden.
                    if(authorzoneBean.data.navs.size() == 1){
                        categoryTabStrip.setVisibility(View.GONE);
                    }
                    //修改后存入全局变量中
                    authorZoneBean = authorzoneBean;
                    authorZoneBean.data.navs = homeBean;
                    fragmentBeans = CommunityFragments;
                }
                viewPager.getCurrentItem();
                // The first call creates the adapter and attaches the strip to the pager. Later
                // calls only notify them; because getItemPosition returns POSITION_NONE, every
                // page is then recreated from the new fragmentBeans.
                if (pagerAdapter == null) {
                    //如果第一次使用，需要FragAdapter的初始化
                    Logger2.logInfo(tag, "adapter==null");
                    pagerAdapter = new NavPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    categoryTabStrip.setCategoryTabListener(this);
                    categoryTabStrip.setViewPager(viewPager);

                } else {
                    //刷新TAB都需要更新TAB
                    Logger2.logInfo(tag, "adapter.notifyDataSetChanged()");
                    pagerAdapter.notifyDataSetChanged();
                    categoryTabStrip.notifyDataSetChanged();
                }
                // && binds tighter than ||, so page 0 is chosen when an unknown tab appeared
                // within the first three positions, or when selected is past the end of the
                // filtered navs. Example: three usable tabs and selected 3 gives 3 <= 3, so page 0
                // is used. With no unknown tabs and selected 1, page 1 is used.
                if (CommunityTabIndex != -1 && CommunityTabIndex <= 2 || authorzoneBean.data.navs.size() <= authorzoneBean.data.selected) {
                    //如果没有2个或者2者以上的正常导航，或者默认导航返回的位置越界，就取第一个
                    Logger2.logInfo(tag, "Default initViewPagerNo = 0");
                    initPageIndex = 0;
                } else {
                    initPageIndex = authorzoneBean.data.selected;
                    Logger2.logInfo(tag, "initViewPagerNo=homeBeanNow.selected");
                }

                // homeBean is filled only during a rebuild, and a rebuild with actionFlag false
                // needs changed tabs. So the strip's initial page is set only when actionFlag is
                // false and the tabs changed.
                if (!actionFlag && homeBean.size() > initPageIndex) {
                    Logger2.logInfo(tag, "setInitViewPagerNo:" + initPageIndex);
                    categoryTabStrip.setInitViewPagerNo(initPageIndex);
                }


                Logger2.logInfo(tag, "communityBean != null----index=" + viewPager.getCurrentItem() + " initViewPagerNo:" + initPageIndex);


            } else {
                Logger2.logInfo(tag, "loadInternetData:onFailUre!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabTitle(String category) {
    }

    /**
     * Each tab selection is logged under the page title. A page is reloaded at most once per value
     * of the global session counter: the fragment's counter is synced, its divider is swapped
     * between the two shared decorations, and the list scrolls to the top and reloads. If the cast
     * or a view access throws, the exception is swallowed and that page is not refreshed.
     */
    @Override
    public void onTabSelected(int i) {
        Logger2.logInfo(tag, "position=" + fragmentBeans.get(i).title);
        ShareStatistics.recordEvent(this, "Home_" + fragmentBeans.get(i).title);
        try {
            FragmentBean objectv = fragmentBeans.get(i);
            if (objectv != null && objectv.name != null) {
                NormalRecyclerviewFragment fragment = (NormalRecyclerviewFragment) objectv.fragment;
                if (fragment.sessionCounter != AppConstants.sessionCounter) {
                    Logger2.logInfo("DiscoveryMainFragment", "onResume:" + objectv.name + " mApi:" + objectv.title);
                    fragment.sessionCounter = AppConstants.sessionCounter;
                    // Both shared dividers are removed before one is added back, so repeated
                    // selections never stack decorations.
                    fragment.recyclerView.removeItemDecoration(BaseRecyclerviewFragment.thinDivider);
                    fragment.recyclerView.removeItemDecoration(BaseRecyclerviewFragment.thickDivider);
                    if (fragment.useThickDivider()) {
                        fragment.recyclerView.addItemDecoration(BaseRecyclerviewFragment.thickDivider);
                    } else {
                        fragment.recyclerView.addItemDecoration(BaseRecyclerviewFragment.thinDivider);
                    }
                    fragment.recyclerView.smoothScrollToPosition(0);
                    fragment.isRefresh = true;
                    fragment.autoLoadData();
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while logged in posts a BackPressEvent before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && getNanduApplication().isLoggedIn()) {
            EventBus.getDefault().post(new BackPressEvent(2));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves pages straight from the activity's shared fields: count and titles come from
     * authorZoneBean.data.navs, fragments from fragmentBeans. An exception becomes 0, an empty
     * title or a null fragment.
     */
    private class NavPagerAdapter extends FragmentStatePagerAdapter {
        public NavPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String ret = "";
            try {
                ret = authorZoneBean.data.navs.get(position).name;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public int getCount() {
            int ret = 0;
            try {
                 ret = authorZoneBean.data.navs.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;

        }

        @Override
        public Fragment getItem(int position) {
            Fragment ret = null;
            try {
                if (fragmentBeans != null && fragmentBeans.size() != 0) {
                    Logger2.logInfo(tag, "position=" + position + "homeBean.data.get(position).name=" + authorZoneBean.data.navs.get(position).name + "list_fragments.get(position).fragment=" + fragmentBeans.get(position).fragment.getClass().getName());
                    // Returns the instance stored in fragmentBeans, so a page that the state
                    // adapter destroyed and recreates gets that same instance back.
                    ret = fragmentBeans.get(position).fragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which a tab rebuild needs.
            return POSITION_NONE;
        }
    }


}
