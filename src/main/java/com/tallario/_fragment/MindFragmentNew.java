/*
 * Builds the account tab: a logged-out entry with login, register and third-party icons, a
 * logged-in header with avatar and name, a fixed row of menu entries, and a server-supplied
 * "myspace" list. bindViews looks up and wires every view, builds square icon params shared by the
 * menu and the myspace items, and decides whether the live entry shows and whether the myspace
 * list must be fetched. The myspace list is cached in the static MainActivity.mySpace, which this
 * fragment and its host both use. A LoginStateEvent on EventBus triggers a refetch, and
 * refreshLoginState switches between the layouts. Every click goes through one onClick switch on
 * the view id, and the live entry first passes runtime permission checks in checkPermission.
 */
package com.tallario._fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.CommentsFeedbackActivity;
import com.tallario._activity.FavOrHisOrActActivity;
import com.tallario._activity.HistoryMainActivity;
import com.tallario._activity.LivePublisherActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.MoneyOrRewardActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario._activity.RegisterActivityA;
import com.tallario._activity.SettingActivity;
import com.tallario._activity.StyleActivity;
import com.tallario._activity.UserInfoActivity;
import com.tallario._activity.WebActivity;
import com.tallario._bean.MySpaceBean;
import com.tallario._bean.NewsContentBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.event.LoginStateEvent;
import com.tallario.utils.NanduClient;

import de.hdodenhof.circleimageview.CircleImageView;

import cz.msebera.android.httpclient.Header;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields used here such as context, imageLoader, rootView and the image display options are not
 * declared in this class, so they come from BaseFragment. The fragment is the click listener for
 * every view wired in bindViews.
 */
public class MindFragmentNew extends BaseFragment implements View.OnClickListener {


    /**
     * Keys for the two argument strings that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int REQUEST_LOGIN = 0x1;
    private static final int REQUEST_REGISTER = 0x2;
    public static final int REQUEST_CODE_ACTIVITY = 0x2390;
    protected View actionBar;
    LinearLayout actionBarRight;
    private String mParam1;
    private String mParam2;

    private EditText loginNameEdit;
    private ImageView phoneIcon;
    private ImageView lockIcon;
    private EditText loginPasswordEdit;
    private ImageView nameIndicator;
    private ImageView passwordIndicator;
    private RelativeLayout notLoginLayout;
    private LinearLayout beforeLoginLayout;

    private RelativeLayout loggedInLayout;
    private CircleImageView userHeaderPic;
    private TextView nameText;
    private TextView descText;
    private LinearLayout.LayoutParams iconLayoutParams;
    private LinearLayout myspaceGroup;

    private boolean isVisibleToUser = true;
    private boolean isRefreshing = false;
    /**
     * Checked by openWallet before it posts. It is cleared in onFinish, but only while context is
     * non-null.
     */
    private boolean isMoneyLoading = false;
    private final String TAG = "MindFragmentNew";
    /**
     * Request codes for the live entry's single-permission requests. onRequestPermissionsResult
     * matches them to show a toast on denial.
     */
    private final int REQUEST_RECORD_AUDIO = 130;
    private final int REQUEST_CAMERA = 131;
    /**
     * Permissions this fragment instance has already asked for. checkPermission uses it to tell a
     * first request from a repeat one. A new fragment instance starts with an empty set.
     */
    private final Set<String> requestedPermissions = new HashSet<String>();


    /**
     * The two strings go into the arguments bundle, so they survive fragment recreation and are
     * read back in onCreate.
     */
    public static MindFragmentNew newInstance(String param1, String param2) {
        MindFragmentNew fragment = new MindFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(TAG, "onCreate");
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance. Both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    /**
     * Rebuilds the list from MainActivity.mySpace.data, so callers must first check that data is
     * non-null and non-empty. Clearing the group first keeps a second call, such as the reload
     * after login, from appending duplicate rows.
     */
    private void renderMyspace(LinearLayout vg) {
        vg.removeAllViews();
        for (int i = 0; i < MainActivity.mySpace.data.size(); i++) {
            final MySpaceBean.DataEntity entity = MainActivity.mySpace.data.get(i);
            View myspaceItem = LayoutInflater.from(context).inflate(R.layout.item_myspace, null, false);
            ImageView imageView = (ImageView) myspaceItem.findViewById(R.id.iv_myspace_icon);
            Logger2.logDebug(TAG, "宽度：" + AppConstants.screenWidth + ", 高度：" + AppConstants.screenHeight);
            // Shares the iconLayoutParams object that bindViews built, so myspace icons get the
            // same square size as the menu icons.
            imageView.setLayoutParams(iconLayoutParams);
            imageLoader.displayImage(entity.icon_3x, imageView, icon200Options);

            // The flag image is loaded only when the flag string has more than 10 characters. A
            // null or shorter value leaves the flag view as it was inflated.
            if (entity.flag != null && entity.flag.length() > 10) {
                ImageView flag = (ImageView) myspaceItem.findViewById(R.id.iv_myspace_flag);
                flag.setLayoutParams(iconLayoutParams);
                imageLoader.displayImage(entity.flag, flag, icon200Options);
            }
            TextView tv = (TextView) myspaceItem.findViewById(R.id.tv_myspace_title);
            tv.setText(entity.title);
            // entity is final, so each item's listener keeps its own entry rather than the last
            // one in the loop.
            myspaceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewsPage(entity);
                }
            });

            vg.addView(myspaceItem);
            // Separators go between items only. For 3 entries, i = 0 and i = 1 each add a bar and
            // the last item gets none. Each bar is 0.5dp tall, full width, and indented 50dp from
            // the left.
            if (i < MainActivity.mySpace.data.size() - 1) {
                ImageView gapBar = new ImageView(context);
                LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getNanduApplication(), 0.5f));
                gapParams.setMargins(DensityUtil.dip2px(getNanduApplication(), 50), 0, 0, 0);
                gapBar.setLayoutParams(gapParams);
                gapBar.setBackgroundResource(R.color.color_gap_bar);
                vg.addView(gapBar);
            }
        }
        // The group may have been hidden earlier by loadMyspace or bindViews after an empty
        // result, so it is shown again here.
        vg.setVisibility(View.VISIBLE);
    }



    /**
     * Opens the entry's URL in the reward page with the JS bridge and native pay flags and a
     * title-style header. Request code 9001 is shared with the other pages, and onActivityResult
     * only logs it.
     */
    private void openRewardPage(MySpaceBean.DataEntity entity){
        Intent intent = new Intent(context, MoneyOrRewardActivity.class);
        intent.putExtra("data", entity.url);
        intent.putExtra("jsbridge", entity.jsbridge);
        intent.putExtra("nativepay", entity.navtivepay);
        intent.putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_TITLE);
        intent.putExtra("title", entity.title);
        startActivityForResult(intent, 9001);
    }
    private void openNewsPage(MySpaceBean.DataEntity entity){
        Intent intent = new Intent(context, NewsActivityNew.class);
        intent.putExtra("outUrl", entity.url);
        intent.putExtra("jsbridge", entity.jsbridge);
        intent.putExtra("nativepay", entity.navtivepay);
        intent.putExtra("type", "0");
        intent.putExtra(AppConstants.copyrightExtraKey, entity.allowshare == 0);
        intent.putExtra("tit", entity.title);
        startActivityForResult(intent, 9001);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mind;
    }

    /**
     * bindViews runs after the base class's own view setup, on the view that setup received.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        bindViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before the view exists and is paired with unregister in
        // onDestroyView. This keeps login events, whose handler renders into myspaceGroup, from
        // arriving while the fragment has no view.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Only login events act here. Logout events are ignored, so the cached myspace list stays
     * until the next login replaces it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginStateEvent event) {
        if (event.type == LoginStateEvent.TYPE_LOGIN) {
            loadMyspace();
        }
    }

    /**
     * Sends the user token, or an empty token when the application object is null. A parsed
     * response always replaces the static cache, even an empty one, and then either renders the
     * list or hides it. On failure the cache keeps its previous value, so when it is still null
     * the next bindViews tries again.
     */
    public void loadMyspace() {
        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        Logger2.logInfo(TAG, "loadMyspace");
        NanduClient.post("https://api.newsapp.example/friends.php?m=Myspace&a=lists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Logger2.logInfo(TAG, "onFailure");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Logger2.logInfo(TAG, "onSuccess");
                // The callback can arrive after the fragment lost its context. In that case the
                // response is dropped and the cache is left untouched.
                if (context != null) {
                    try {
                        String response = new String(arg2, "utf-8");
                        Logger2.logInfo(TAG, "onSuccess reponse:" + response);
                        MainActivity.mySpace = MySpaceBean.getBean(response);
                        if (MainActivity.mySpace.data != null && MainActivity.mySpace.data.size() > 0) {
                            renderMyspace(myspaceGroup);
                        }else{
                            myspaceGroup.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Highlights the phone or lock icon and swaps the indicator colours to match whichever input
     * field was touched. Any other id leaves all four views unchanged.
     */
    private void updateLoginIcons(int touchedOn) {
        if (touchedOn == R.id.et_activity_login_name) {
            phoneIcon.setImageResource(R.drawable.icon_input_phone_on);
            lockIcon.setImageResource(R.drawable.icon_lock_off);
            passwordIndicator.setImageResource(R.color.tv_color_red);
            nameIndicator.setImageResource(R.color.gap_bar_color);
            nameIndicator.setVisibility(View.INVISIBLE);
        } else if (touchedOn == R.id.et_activity_login_password) {
            phoneIcon.setImageResource(R.drawable.icon_input_phone_off);
            lockIcon.setImageResource(R.drawable.icon_lock_on);
            nameIndicator.setImageResource(R.color.tv_color_red);
            passwordIndicator.setImageResource(R.color.gap_bar_color);
            nameIndicator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The whole body is inside a try block, so a missing id or a failed cast prints the error and
     * leaves every later field and listener unassigned.
     */
    private void bindViews(View v) {
        try {
            notLoginLayout = (RelativeLayout) v.findViewById(R.id.rl_isnotLogin);
            beforeLoginLayout = (LinearLayout) v.findViewById(R.id.ll_before_login);
            // These views are kept only as locals, because after wiring them the fragment just
            // needs their click ids.
            ImageView mailIcon = (ImageView) v.findViewById(R.id.iv_phone);
            ImageView mailIconA = (ImageView) v.findViewById(R.id.iv_wechat);
            ImageView mailIconB = (ImageView) v.findViewById(R.id.iv_weibo);
            ImageView mailIconC = (ImageView) v.findViewById(R.id.iv_qq);
            TextView mail = (TextView) v.findViewById(R.id.tv_register_new_user);
            //登录成功后
            loggedInLayout = (RelativeLayout) v.findViewById(R.id.rl_isLogin);

            userHeaderPic = (CircleImageView) v.findViewById(R.id.iv_user_header_pic);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            descText = (TextView) v.findViewById(R.id.tv_desc);
            LinearLayout favoriteLL = (LinearLayout) v.findViewById(R.id.ll_fav);
            LinearLayout historyLL = (LinearLayout) v.findViewById(R.id.ll_his);
            LinearLayout feedbackLL = (LinearLayout) v.findViewById(R.id.ll_baoliao);
            LinearLayout commentsLL = (LinearLayout) v.findViewById(R.id.ll_feekback);
            LinearLayout styleLL = (LinearLayout) v.findViewById(R.id.ll_style);
            LinearLayout liveLl = (LinearLayout) v.findViewById(R.id.ll_zhibo);
            myspaceGroup = (LinearLayout) v.findViewById(R.id.ll_myspace_group);
            View liveLine = v.findViewById(R.id.zhibo);

            ImageView favorite = (ImageView) v.findViewById(R.id.iv_fav);
            ImageView history = (ImageView) v.findViewById(R.id.iv_his);
            ImageView feedback = (ImageView) v.findViewById(R.id.iv_baoliao);
            ImageView comments = (ImageView) v.findViewById(R.id.iv_feekback);
            ImageView style = (ImageView) v.findViewById(R.id.iv_style);
            ImageView liveIcon = (ImageView) v.findViewById(R.id.iv_zhibo);

            // Icon edge length is 0.0777... of AppConstants.screenWidth, truncated to int. For
            // example, 1080 * 0.07777 = 84 px. Width and height are equal, so the icons are
            // square. The same params object is shared by every menu icon and later by the myspace
            // items.
            int iconWidth = (int) (AppConstants.screenWidth * 0.07777777777777778);
            int iconHeight = iconWidth;
            iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            favorite.setLayoutParams(iconLayoutParams);
            history.setLayoutParams(iconLayoutParams);
            feedback.setLayoutParams(iconLayoutParams);
            liveIcon.setLayoutParams(iconLayoutParams);
            comments.setLayoutParams(iconLayoutParams);
            style.setLayoutParams(iconLayoutParams);

            // Every entry below goes to onClick, which dispatches on the view id.
            mailIcon.setOnClickListener(this);
            mailIconA.setOnClickListener(this);
            mailIconB.setOnClickListener(this);
            mailIconC.setOnClickListener(this);
            mail.setOnClickListener(this);
            loggedInLayout.setOnClickListener(this);
            favoriteLL.setOnClickListener(this);
            historyLL.setOnClickListener(this);
            feedbackLL.setOnClickListener(this);
            commentsLL.setOnClickListener(this);
            styleLL.setOnClickListener(this);
            notLoginLayout.setOnClickListener(this);
            liveLl.setOnClickListener(this);

            // The live entry shows only when each link of initInfo, data and perm is non-null and
            // lvb is nonzero. Any null link hides it.
            if (MainActivity.initInfo != null && MainActivity.initInfo.data != null && MainActivity.initInfo.data.perm != null && MainActivity.initInfo.data.perm.lvb != 0) {
                liveLine.setVisibility(View.VISIBLE);
            } else {
                liveLine.setVisibility(View.GONE);
            }
            // The myspace list is fetched only when versionCode is above 203. A cached
            // MainActivity.mySpace is reused instead of refetched, and a cached empty list just
            // hides the group.
            if (AppConstants.versionCode > 203) {
                if (MainActivity.mySpace == null) {
                    loadMyspace();
                } else if (MainActivity.mySpace.data != null && MainActivity.mySpace.data.size() > 0) {
                    renderMyspace(myspaceGroup);
                } else {
                    myspaceGroup.setVisibility(View.GONE);
                }
            }

            // Not every layout has the action bar, so the settings entry is wired only when it is
            // present.
            actionBar = v.findViewById(R.id.actionbar);
            if (actionBar != null) {
                actionBarRight = (LinearLayout) v.findViewById(R.id.ll_actionbar_right);
                actionBarRight.setOnClickListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void openSettings() {
        Intent it = new Intent(getActivity(), SettingActivity.class);
        startActivity(it);
    }

    /**
     * Statistics events are recorded before the page opens. Ids not listed fall through to default
     * and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_actionbar_right:
                ShareStatistics.recordEvent(context, "User_setting_visit");
                openSettings();
                break;
            case R.id.iv_phone:
                openLogin();
                break;
            // Each third-party icon passes its own code to handleRequestResult.
            case R.id.iv_wechat:
                handleRequestResult(133);
                break;
            case R.id.iv_weibo:
                handleRequestResult(122);
                break;
            case R.id.iv_qq:
                handleRequestResult(111);
                break;
            case R.id.tv_register_new_user:
                openRegister();
                break;
            case R.id.rl_isnotLogin:
                openLogin();
                break;
            case R.id.rl_isLogin:
                ShareStatistics.recordEvent(context, "User_information_visit");
                openUserInfo();
                break;
            case R.id.ll_zhibo:
                // The && short-circuits, so the camera is checked only once audio is granted. With
                // neither granted: the first tap asks for audio, the second tap after granting
                // asks for the camera, and the third tap opens the publisher.
                if (checkPermission(Manifest.permission.RECORD_AUDIO, "录音", REQUEST_RECORD_AUDIO, true) && checkPermission(Manifest.permission.CAMERA, "照相机", REQUEST_CAMERA, true))
                    openLivePublisher();
                break;
            case R.id.ll_fav:
                ShareStatistics.recordEvent(context, "User_collection_visit");
                // Favorites and history both require a logged-in user; otherwise the login page
                // opens instead.
                if (!getNanduApplication().isLoggedIn()) {
                    openLogin();
                } else {
                    openFavorites(1);
                }
                break;
            case R.id.ll_his:
                ShareStatistics.recordEvent(context, "User_history_visit");
                if (!getNanduApplication().isLoggedIn()) {
                    openLogin();
                } else {
                    openHistory();
                }
                break;
            case R.id.ll_baoliao:
                // Requires the host to be MainActivity. The fragment changes the host's tab icon
                // and text, then hands this view id to the host's popup handler.
                ShareStatistics.recordEvent(context, "User_baoliao_visit");
                ((MainActivity) getActivity()).mindIcon.setImageResource(R.drawable.icon66_disclose_on);
                ((MainActivity) getActivity()).mindText.setVisibility(View.GONE);
                ((MainActivity) getActivity()).onPopupItemClick(v.getId());
                break;
            case R.id.ll_style:
                ShareStatistics.recordEvent(context, "User_style_visit");
                openStyle();
                break;
            case R.id.ll_feekback:
                ShareStatistics.recordEvent(context, "User_feedback_visit");
                openFeedback();
                break;
            default:
                break;

        }
    }

    private void openLivePublisher() {
        Intent it = new Intent(context, LivePublisherActivity.class);
        startActivity(it);
    }


    /**
     * Shows the host's progress dialog, then posts for the wallet page. A null parse shows a
     * parse-error toast. A nonzero errcode shows the server message, falling back to the default
     * string. Otherwise the returned docid, imgstyle and url open the money page.
     */
    private void openWallet() {
        if (!isMoneyLoading) {
            RequestParams param = new RequestParams();
            if (getNanduApplication() != null) {
                param.put("token", getNanduApplication().getUserToken());
            } else {
                param.put("token", "");
            }
            ((MainActivity) context).showProgressDialog(R.string.str_dialog_loading);
            Logger2.logInfo(TAG, "startMoney url = " + "https://api.newsapp.example/friends.php?m=Wallet&a=index");
            NanduClient.post("https://api.newsapp.example/friends.php?m=Wallet&a=index", param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    if (context != null) {
                        try {
                            String content = new String(arg2, "UTF-8");
                            Logger2.logInfo(TAG, "getNewsDesc content = " + content);
                            NewsContentBean mNewsDesc = NewsContentBean.getBean(content);
                            if (mNewsDesc == null) {
                                showToast(R.string.gson_error);
                                return;
                            }

                            if (mNewsDesc.errcode != 0) {
                                ((MainActivity) context).showToastWithDefault(mNewsDesc.errmsg, R.string.gson_error);
                            } else {
                                Logger2.logInfo(TAG, "----" + mNewsDesc.errmsg);
                                Intent it = new Intent(context, MoneyOrRewardActivity.class);
                                it.putExtra("docid", mNewsDesc.data.docid);
                                it.putExtra("type", mNewsDesc.data.imgstyle);
                                it.putExtra("data", mNewsDesc.data.url);
                                it.putExtra("titleType", MoneyOrRewardActivity.TITLE_TYPE_MONEY);
                                startActivity(it);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.gson_error);
                        }
                    }

                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) {
                    if (context != null)
                        showToast(R.string.network_error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (context != null) {
                        ((MainActivity) context).closeProgressDialog();
                        isMoneyLoading = false;
                    }
                }
            });
        }
    }

    /**
     * The transition is set right after starting, so the login page slides in from the bottom.
     */
    private void openLogin() {
        Intent it = new Intent(context, LoginActivity.class);
        startActivityForResult(it, 9001);
        getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_bottom);
    }


    /**
     * Type_Name selects the page's mode, and the only caller passes 1.
     */
    private void openFavorites(int i) {
        Intent it = new Intent(context, FavOrHisOrActActivity.class);
        it.putExtra("Type_Name", i);
        startActivity(it);
    }

    private void openHistory() {
        Intent it = new Intent(context, HistoryMainActivity.class);
        startActivity(it);
    }

    /**
     * Opens comments feedback only when camera, read storage and write storage are all already
     * granted. If any one is missing, all three are requested with code 2 and nothing opens from
     * here.
     */
    private void requestStoragePermissions(boolean withClick) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED

                ) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            openCommentsFeedback(withClick);
        }
    }


    private void openFeedback() {

        Intent it = new Intent(context, WebActivity.class);
        it.putExtra("url", "http://www.mikecrm.com/mGty3g");
        it.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(it);
    }
    private void openStyle() {
        Intent it = new Intent(context, StyleActivity.class);
        it.putExtra("url", "http://www.mikecrm.com/mGty3g");
        it.putExtra(AppConstants.copyrightExtraKey, true);
        startActivity(it);
    }


    private void openCommentsFeedback(Boolean withClick) {
        Intent it = new Intent(context, CommentsFeedbackActivity.class);
        startActivity(it);
    }


    private void openUserInfo() {
        Intent it = new Intent(context, UserInfoActivity.class);
        startActivityForResult(it, 9001);
    }


    /**
     * Starts registration through context without a request code, unlike login, which waits on
     * code 9001.
     */
    private void openRegister() {
        Intent it = new Intent(context, RegisterActivityA.class);
        context.startActivity(it);
    }


    /**
     * Does nothing unless isAddActivity() returns true. The live line is looked up again from
     * rootView on each call, so this method does not depend on bindViews having finished.
     */
    public void refreshLoginState() {
        Logger2.logInfo(TAG, "checkIfLogin");
        if (isAddActivity()) {
            boolean isLoggedIn = getNanduApplication().isLoggedIn();
            final View liveLine = rootView.findViewById(R.id.zhibo);
            if (isLoggedIn) {
                Logger2.logInfo(TAG, "checkIfLogin2");
                if (MainActivity.initInfo != null && MainActivity.initInfo.data != null && MainActivity.initInfo.data.perm != null && MainActivity.initInfo.data.perm.lvb != 0) {
                    // The camera and audio request here goes through the activity, so its result
                    // goes to the activity's callback. The live entry is shown whether or not the
                    // request is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 版本大于等于6.0
                        int checkCallPhonePermission1 = context.checkSelfPermission(Manifest.permission.CAMERA);
                        int checkCallPhonePermission2 = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                        if (checkCallPhonePermission1 != PackageManager.PERMISSION_GRANTED || checkCallPhonePermission2 != PackageManager.PERMISSION_GRANTED) {
                            // 直播需要相机和录音权限
                            String[] permissions = new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO
                            };
                            ActivityCompat.requestPermissions(getActivity(), permissions, 0x97);
                        }
                    }
                    liveLine.setVisibility(View.VISIBLE);
                } else {
                    liveLine.setVisibility(View.GONE);
                }
                loggedInLayout.setVisibility(View.VISIBLE);
                beforeLoginLayout.setVisibility(View.GONE);
                notLoginLayout.setVisibility(View.GONE);
                // Avatar order: the server avatar, then the third-party avatar, then the bundled
                // default. The literal string "null" counts as missing. For example, a server
                // value of "null" with a third-party URL shows the third-party image.
                if (getNanduApplication().getUserAvatar() != null && !getNanduApplication().getUserAvatar().equals("null")) {
                    Logger2.logInfo(TAG, "服务器:" + getNanduApplication().getUserAvatar());
                    imageLoader.displayImage(getNanduApplication().getUserAvatar(), userHeaderPic, imgNoOptions);
                } else if (getNanduApplication().getThirdUserAvatar() != null && !getNanduApplication().getThirdUserAvatar().equals("null")) {
                    Logger2.logInfo(TAG, "第三方：" + getNanduApplication().getThirdUserAvatar());
                    imageLoader.displayImage(getNanduApplication().getThirdUserAvatar(), userHeaderPic, imgNoOptions);
                } else {
                    Logger2.logInfo(TAG, "什么都没有");
                    userHeaderPic.setImageResource(R.drawable.icon140_avatar);
                }

                nameText.setText(getNanduApplication().getUserName());
                // The description gets placeholder text and is then hidden right away, so it never
                // shows.
                descText.setText("还没有数据");
                descText.setVisibility(View.GONE);
            } else {
                Logger2.logInfo(TAG, "checkIfLogin3");
                loggedInLayout.setVisibility(View.GONE);
                beforeLoginLayout.setVisibility(View.GONE);
                notLoginLayout.setVisibility(View.VISIBLE);
                liveLine.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pages started with code 9001 get no handling here beyond a log line. Login changes reach
     * this fragment through LoginStateEvent or through calls to refreshLoginState.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logInfo(TAG, "onActivityrequestCode:" + requestCode + "------onActivityresultCode:" + resultCode);

    }

    /**
     * The cast to MainActivity is inside a try block, so a host of another type prints the
     * exception instead of crashing.
     */
    public void handleRequestResult(int reqeustCode) {
        try {
            MainActivity activity = (MainActivity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected String getClassName2() {
        return "base_fragment_mind";
    }

    /**
     * Returns true only below Android M or when the permission is already granted. On the first
     * miss, the permission is added to requestedPermissions, requested with REQUEST_CODE, and
     * false is returned. On a later miss where the system no longer offers a rationale, a dialog
     * offers the settings page instead. On a later miss where a rationale is still offered, the
     * permission is requested again.
     */
    private boolean checkPermission(String permission, String permissionName, final int REQUEST_CODE, boolean isGotoSetting) {
        boolean isYes = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int state = context.checkSelfPermission(permission);
            Logger2.logInfo("LivePublisherActivity", permission + "权限 state=" + state);
            if (state != PackageManager.PERMISSION_GRANTED) {
                Logger2.logInfo("LivePublisherActivity", "申请权限:" + permission);
                //第一次拒绝后会返回true
                if (requestedPermissions.contains(permission) && !shouldShowRequestPermissionRationale(permission)) {
                    showPermissionDialog(getResources().getString(R.string.str_permission_msg, permissionName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger2.logInfo("LivePublisherActivity", "申请权限B");
                            Toast.makeText(context, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
                            // isGotoSetting is read inside the listener, so it must stay
                            // effectively final. Without it, the settings button shows the toast
                            // only.
                            if (isGotoSetting) {
                                openAppSettings(permissionName);
                            }
                        }
                    }, null);
                    isYes = false;
                } else {
                    isYes = false;
                    requestedPermissions.add(permission);
                    requestPermissions(new String[]{permission}, REQUEST_CODE);
                }
            }
        }

        return isYes;
    }

    /**
     * The themed builder gives both buttons the custom dialog style. A null cancel listener means
     * the negative button only dismisses the dialog.
     */
    private void showPermissionDialog(String Message, DialogInterface.OnClickListener settingsClick, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setMessage(Message)
                .setPositiveButton(R.string.string_nd_setting, settingsClick)
                .setNegativeButton(R.string.nd_cancel, cancelListener)
                .create()
                .show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results, so it returns before indexing.
        if (grantResults == null || grantResults.length == 0) return;
        Logger2.logInfo("LivePublisherActivity", "onRequestPermissionsResult requestCode=" + requestCode);
        // Each live-entry request asks for a single permission, so only grantResults[0] is
        // checked. A grant does nothing here, and the user taps the live entry again to continue.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//录音权限
                Toast.makeText(context, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//照相机权限
                Toast.makeText(context, R.string.str_camera_can_not_use, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens this package's app details screen so the user can grant the permission by hand. The
     * two SDK branches cover every level, and the older one addresses the settings component
     * directly. NEW_TASK lets the start work from a non-activity context.
     */
    private void openAppSettings(String permissionName) {
        Toast.makeText(context, R.string.str_audio_msg, Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.str_permission_can_not_go, permissionName), Toast.LENGTH_LONG).show();
        }

    }

}
