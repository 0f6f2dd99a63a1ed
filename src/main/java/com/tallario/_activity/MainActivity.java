/*
 * Runs the app's five-page main screen: a ViewPager of fragments driven by a bottom tab bar, a
 * left drawer whose menu comes from the server, a source pop-up panel over the mind tab, and
 * start-up work such as push setup, location, version checks and update downloads. Start-up has
 * two phases: view setup through initViews, then initApp posted on uiHandler 200 ms after
 * onCreate. Server callbacks, broadcasts and EventBus events all feed shared state (menuBean,
 * initInfo, defaultTab, the download preference keys and static AppConstants fields), which the
 * tab, drawer and update code read later. An update download takes one of two paths, the system
 * DownloadManager or DownloadManager2, and each path ends in an install step that finds the
 * package by a file name kept in preferences.
 */
package com.tallario._activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.iflytek.cloud.SpeechUtility;
import com.tallario.R;
import com.tallario._bean.InfoInitBean;
import com.tallario._bean.LocationBean;
import com.tallario._bean.MenuBean;
import com.tallario._bean.MySpaceBean;
import com.tallario._fragment.BaseFragment;
import com.tallario._fragment.DiscoveryFragment;
import com.tallario._fragment.MindFragmentNew;
import com.tallario._fragment.NewsFragmentNew;
import com.tallario._fragment.PagerFragment;
import com.tallario._fragment.ZhiKuFragment;
import com.tallario._video.BuriedPointReporter;
import com.tallario._widget.FixedScroller;
import com.tallario.adapter.NavMenuAdapter;
import com.tallario.bean.UserInfoBan;
import com.tallario.bean.VersionBean;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.LocationHelper;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.NetworkInfo2;
import com.tallario.common.PermissionUtils;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.event.LoginFailedEvent;
import com.tallario.utils.DownloadInfo;
import com.tallario.utils.DownloadManager2;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.FullScreenDialog;
import com.tencent.rtmp.ITXLiveBaseListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePusher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Main Tab Activity ,inherited  from BaseActivity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ITXLiveBaseListener {

    // 调用startActivityForResult()用的标示
    public static final int REQUEST_LOGIN = 9001;
    // Main ViewPager 页面 引用顺序，也是底部导航的顺序
    private static final int TAB_HOME = 0;
    /**
     * These values are also indexes into fragments. Casts such as (ZhiKuFragment)
     * fragments.get(TAB_ZHIKU) only hold while initFragments adds the pages in this same order.
     */
    private static final int TAB_ZHIKU = 1;
    private static final int TAB_SERVICE = 2;
    private static final int TAB_PAGER = 3;
    private static final int TAB_MIND = 4;

    // 主界面相关的控件
    public View bottomBar;
    public ImageView mindIcon;
    public ImageView serviceIcon;
    public TextView zhikuText, homeText, mindText, pagerText, serviceText;
    public DrawerLayout drawerLayout;
    // MediaPlayer
    public static MediaPlayer mediaPlayer;
    public static final int REQUEST_CODE_PICK = 539;

    /**
     * Filled by loadInitData from the init response and set back to null on logout.
     * selectBottomTab reads its notice value when the mind tab is selected, so it must be
     * null-checked at each level.
     */
    public static InfoInitBean initInfo;
    public static List<String> searchHistory;
    // 我的空间使用
    public static MySpaceBean mySpace;
    public static boolean isFirstLaunch = false;
    public static int initialTab = -1;
    // 主界面的 ViewPager
    private ViewPager viewPager;
    private LinearLayout homeTab;
    private LinearLayout serviceTab;
    public LinearLayout zhikuTab;
    public ImageView homeIcon;
    private ImageView zhikuIcon;
    public ImageView pagerIcon;
    /**
     * Pages in tab order. The list is built once in initFragments and handed to MainPagerAdapter,
     * so index i here is also page i of the ViewPager.
     */
    private List<BaseFragment> fragments;
    /**
     * Set in onPageScrolled to the page at the scroll's left position and read only by
     * onActivityResult. It stays null until the pager has reported at least one scroll.
     */
    private BaseFragment currentFragment = null;
    /**
     * Back presses counted toward the two-press exit in onKeyDown. It goes back to 0 on exit or
     * when the delayed reset message reaches uiHandler.
     */
    private int backPressCount = 0;
    /**
     * Used twice: as the what of the reset message and, times 1000, as that message's delay. With
     * 5, a second Back press must come within 5000 ms to close the activity.
     */
    private int backPressLimit = 5;
    private ActionReceiver actionReceiver = null;
    private int pendingTab = TAB_HOME;
    // 启动时默认显示的标签页
    private int defaultTab = 0;
    /**
     * Built on first use by initPopupWindow and reused afterwards. onPageSelected dismisses it
     * whenever the page changes.
     */
    private PopupWindow popupWindow = null;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * The video player's auto-fullscreen sensor listener. initVideoPlayer and onResume register it
     * and onPause unregisters it. It stays null until initApp has run.
     */
    private JCVideoPlayer.JCAutoFullscreenListener videoSensorListener;
    private SensorManager sensorManager;
    private Animation buttonHideAnim;
    private Animation buttonShowAnim;
    /**
     * The discovery page's popup menu. onKeyDown checks isShown on it to decide whether Back
     * closes that menu or counts toward exit.
     */
    private View menuSetView;
    /**
     * First-run guide overlay. initFragments shows it only once per install and hides it
     * otherwise.
     */
    private View guideView;
    /**
     * Source panel toggled by onPopupItemClick. It is visible while popupExpanded is true and
     * becomes GONE at the end of hideAnimation.
     */
    private View popupSource;
    private final String TAG = "MainActivity";
    /**
     * Location failures seen so far. startLocation stops the locator once this exceeds 2.
     */
    private int locateFailCount = 0;


    private final int REQUEST_CAMERA_PERMISSION = 130;
    private final int REQUEST_OTHER_PERMISSION = 132;
    /**
     * Permissions already requested by this activity instance. checkPermission uses it to tell a
     * first request from a repeated one. It lives only in memory, so a new instance starts empty.
     */
    private final Set<String> requestedPermissions = new HashSet<String>();
    // 判断onResume是否是第一次执行
    private boolean firstResume = true;
    // 上次记录的登录状态
    boolean lastLoginState;
    /**
     * Assigned only in initApp's non-HMS branch, just before startPushService2 uses it.
     */
    protected PushAgent pushAgent;
    // 爆料弹出层是否展开
    private boolean popupExpanded;
    /**
     * Index of the last tab tapped. Only onClick assigns it, so swiping pages leaves it unchanged.
     * onPopupItemClick and the hide animation compare it with TAB_MIND.
     */
    int currentTab;

    /**
     * System download service, looked up again each time downloadApk runs.
     */
    DownloadManager downloadManager;
    /**
     * Background downloader for the Wi-Fi auto-download path. The receiver pauses it when the
     * connection is no longer Wi-Fi, and onDestroy pauses it too.
     */
    private DownloadManager2 downloader;
    /**
     * Total size reported by the downloader's onSizeKnown. It is the divisor in the progress
     * percentage that gets logged.
     */
    private long fileSize;
    /**
     * Update URL and version kept by downloadAndInstall, so onRequestPermissionsResult can start
     * the download once storage access is granted. loadVersionInfo resets them to null and 0
     * before each check, so an old grant result cannot start an outdated download.
     */
    private String pendingUrl;
    private int pendingVersion;
    /**
     * Request code for the storage permission. onRequestPermissionsResult matches it to resume the
     * pending download.
     */
    public final int REQUEST_WRITE_STORAGE = 42043;
    /**
     * Sidebar data from the last successful loadSidebar. It is null until then, and in that case
     * openDrawer2 loads the data before opening the drawer.
     */
    private MenuBean menuBean;
    private LinearLayout navMenu;
    private ListView listView;
    /**
     * Index of the selected drawer header. It is kept across refreshNavMenu, so the same header
     * stays selected after the menu reloads.
     */
    private int menuPosition = 0;
    private DrawerLayout.DrawerListener drawerListener;
    /**
     * Set when a drawer item is chosen and cleared when the drawer opens or closes. onDrawerClosed
     * navigates only while it is true, so closing the drawer without choosing an item does
     * nothing.
     */
    private boolean cancelDrawer;
    private View gotoFollowView;
    private TextView emptyTitle;

    /**
     * Details of the chosen drawer item. They are captured when the item is clicked and used in
     * onDrawerClosed after the drawer has finished closing.
     */
    private String selectedType;
    private String selectedApi;
    private String selectedName;
    private String selectedUid;

    /**
     * Login state read by loadUserState. The server check only runs when this is true.
     */
    private boolean userLoggedIn;

    /**
     * Built without a looper, so it is bound to the thread that creates the activity. It carries
     * the delayed initApp Runnable, the back-press reset, and the 99 and 199 messages from
     * loadSidebar.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super runs posted Runnables such as the delayed initApp. Those messages have what 0,
            // which matches none of the branches below.
            super.dispatchMessage(msg);
            // Dispatch by what: backPressLimit (5) resets the back-press counter, 99 rebuilds the
            // drawer menu, and 199 rebuilds it and then opens the drawer. Any other value, 9
            // included, does nothing.
            if (msg.what == backPressLimit) {
                // 超时后重新计算返回键次数
                backPressCount = 0;
            } else if (msg.what != 9) {
                if (msg.what == 99) {
                    refreshNavMenu(false);
                } else if (msg.what == 199) {
                    refreshNavMenu(true);
                }
            }
        }
    };

    @Override
    public boolean haveStausBar() {
        return true;
    }

    @Override
    protected boolean isSlidingEnabled() {
        return false;
    }

    /**
     * Builds the five pages in TAB_ order, attaches them to the pager, sets the start page and
     * status bar, and shows the first-run guide. Any exception is caught and printed, and the
     * steps after the failing one are skipped.
     */
    private void initFragments() {
        try {
            fragments = new ArrayList<>();
            fragments.add(DiscoveryFragment.newInstance(null, null));
            fragments.add(ZhiKuFragment.newInstance(null, null));
            fragments.add(NewsFragmentNew.newInstance(null, null, "http://h5.newsapp.example/h5/v18/service/"));
            fragments.add(PagerFragment.newInstance((String) null, (String) null));
            fragments.add(MindFragmentNew.newInstance(null, null));
            // The adapter must be in place before setCurrentItem, and the page-change listener
            // before it as well, so that a non-zero defaultTab updates the bottom bar through
            // onPageSelected.
            viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
            // 合理的缓存页面数
            viewPager.setOffscreenPageLimit(1);
            // 设置 ViewPager 滑动事件监听
            viewPager.addOnPageChangeListener(new PageChangeListener());
            Logger2.logInfo("MainActivity", "initViewPagerData setCurrentItem()" + defaultTab);
            // ViewPager fires onPageSelected only when the page actually changes. With defaultTab
            // 0, the bar keeps the home highlight that initViews3 set.
            viewPager.setCurrentItem(defaultTab);
            // The home page uses actionbar_bg and every other start page uses actionbar_bg3. This
            // matches the colors selectBottomTab applies later.
            if (defaultTab == TAB_HOME) {
                setStatusBarColor(R.color.actionbar_bg);
            } else {
                setStatusBarColor(R.color.actionbar_bg3);
            }
            // Clears the dark-icon flag where the device's window attributes have it. Elsewhere
            // the call returns false and has no effect.
            setStatusBarDark(this.getWindow(), false);
            // The flag is written before the overlay is shown, so the guide appears only once even
            // if the user leaves without tapping it. A tap on the overlay hides it.
            if (PreferenceUtils.getBoolean(this.getApplicationContext(), "NANDU_ZHIYIN", false) == false) {
                PreferenceUtils.putBoolean(this.getApplicationContext(), "NANDU_ZHIYIN", true);
                guideView.setVisibility(View.VISIBLE);
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView.setVisibility(View.GONE);
                    }
                });
            } else {
                guideView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.nd_activity_main_new;
    }

    /**
     * Local data is loaded first and views are looked up next, because initFragments needs
     * viewPager and guideView from initViews3 and the pages may read the AppConstants lists.
     */
    @Override
    protected void initViews() {
        loadLocalData();
        initViews3();
        initFragments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Baseline login state. onResume compares against it to spot a login change that
            // happened while another screen was on top.
            lastLoginState = this.getNanduApplication().isLoggedIn();
            Logger2.logInfo("MainActivity", "onCreate:" + getIntent().getData());
            // Loads the sidebar early without opening it, so the first drawer open usually finds
            // menuBean already set.
            loadSidebar(false);
            Uri appLinkData = getIntent().getData();
            // An incoming link's arg0 parameter is only logged here.
            if (appLinkData != null) {
                // 获取来自外面的参数
                String val1 = appLinkData.getQueryParameter("arg0");
                Logger2.logInfo("MainActivity", "test1:" + (val1 == null ? "null" : val1));
            }
            try {
                // A launch with the boolean extra nc is treated as a push click. The click is
                // reported through UTrack when a msg payload exists, the stored push count is
                // lowered, and action_push_count_update is broadcast.
                boolean isNc = getIntent().getBooleanExtra("nc", false);
                if (isNc) {
                    String msg = getIntent().getStringExtra("msg");
                    if (msg != null) {
                        // 推送点入统计
                        try {
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(new UMessage(new JSONObject(msg)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Logger2.logInfo("MainActivity", "推送");
                    // 未处理的推送数减一
                    int pushCount = PreferenceUtils.getInt(this, "sp_key_push_count");
                    pushCount--;
                    if (pushCount < 0) {
                        pushCount = 0;
                    }
                    PreferenceUtils.putInt(this, "sp_key_push_count", pushCount);
                    Intent intent = new Intent();
                    intent.setAction("action_push_count_update");
                    sendBroadcast(intent);
                }
                Intent i = getIntent();
                Uri uri = i.getData();
                if (uri != null) {
                    String host = uri.getHost();
                    String scheme = i.getDataString();
                    uri.getQueryParameter("id");
                    String path = uri.getPath();
                    Logger2.logInfo("MainActivity", "host:" + host);
                    Logger2.logInfo("MainActivity", "dataString:" + scheme);
                    Logger2.logInfo("MainActivity", "path:" + path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered here and unregistered first thing in onDestroy, so onEventMainThread only
            // receives events while the activity exists.
            EventBus.getDefault().register(this);
            actionReceiver = new ActionReceiver();
            // ActionReceiver handles every action listed here. ACTION_DOWNLOAD_COMPLETE is what
            // ends the system DownloadManager path that downloadApk starts.
            IntentFilter actions = new IntentFilter();
            actions.addAction("action_broad_cast_login_success");
            actions.addAction("action_broad_cast_logout");
            actions.addAction("action_push_count_update");
            actions.addAction("action_broad_cast_discovery");
            actions.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            actions.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(actionReceiver, actions);
            MobclickAgent.enableEncrypt(true);
            MobclickAgent.openActivityDurationTrack(false);
            ShareStatistics.recordEvent(context, "Home_visit");
            // Defers SDK and network start-up by 200 ms on uiHandler. onDestroy removes all
            // pending callbacks, so an activity destroyed inside that window never runs initApp.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.logInfo("MainActivity", "MLinkstartMain!!!!!!!initApp");
                    initApp();
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start-up sequence: video sensor, speech engine, server login check, then exactly one push
     * setup, then version and notification checks, live SDK logging, Fresco, location and the init
     * request.
     */
    private void initApp() {
        initVideoPlayer();
        //初始化语音识别引擎
        SpeechUtility.createUtility(MainActivity.this, "appid=YOUR_IFLYTEK_APP_ID");
        // 校验登录状态
        loadUserState();
        // 判断是否使用华为推送
        if (Md5Util.isHuaweiPushAvailable(this)) {
            Logger2.logInfo("MainActivity", "startHuaWeiPushService" + " HMSCode:" + Md5Util.getHmsVersionCode(this));
            startHuaWeiPush();
        } else {
            // Without HMS, this branch turns off both HMS message types and deletes any saved HMS
            // token. It then starts the Umeng PushAgent and uses MiPushClient on Xiaomi devices or
            // Umeng push everywhere else.
            final String huaweiPushId = PreferenceUtils.getString(context, "HUAWEI_PUSHID");
            HMSAgent.Push.enableReceiveNotifyMsg(false, new EnableReceiveNotifyMsgHandler() {
                @Override
                public void onResult(int rst) {
                    Logger2.logInfo("MainActivity", "stopHuaWeiPushService enableReceiveNotifyMsg:end code=" + rst);
                }
            });
            HMSAgent.Push.enableReceiveNormalMsg(false, new EnableReceiveNormalMsgHandler() {
                @Override
                public void onResult(int rst) {
                    Logger2.logInfo("MainActivity", "startPushService stopHuaWeiPushService enableReceiveNormalMsg:end code=" + rst);
                }
            });
            if (!StringUtils.isEmpty(huaweiPushId)) {
                HMSAgent.Push.deleteToken(huaweiPushId, new DeleteTokenHandler() {
                    @Override
                    public void onResult(int rtnCode) {
                        Logger2.logInfo("MainActivity", "startPushService HuaWei deleteToken:end code=" + rtnCode + " huaweiPushId=" + huaweiPushId);
                    }
                });
            }
            // onAppStart is called on the agent whichever of the two channels follows, and the
            // agent is assigned before startPushService2 reads it.
            pushAgent = PushAgent.getInstance(MainActivity.this);
            pushAgent.onAppStart();
            if (Md5Util.isXiaomiDevice()) {
                Logger2.logInfo("MainActivity", "startXiaomiPushService");
                // 小米推送
                startXiaomiPush();
            } else {
                Logger2.logInfo("MainActivity", "startPushService");
                // 友盟推送
                startPushService2();
            }
        }
        // These run after push setup whatever channel was chosen. The version and notification
        // checks each limit themselves by stored timestamps.
        checkAppVersion();
        checkNotificationPermission();
        initLiveSdk();
        // 初始化 Fresco
        Fresco.initialize(getApplicationContext());
        Logger2.logInfo("MainActivity", "MLink initApp END1");
        // Location and the init request are both asynchronous. Their results arrive in callbacks
        // that update AppConstants and defaultTab later.
        startLocation();
        loadInitData(false);
        Logger2.logInfo("MainActivity", "MLink initApp END");
    }

    /**
     * 启动定位，超时时间 3 秒
     */
    private void startLocation() {
        // Locates with a 3000 ms timeout. Success stores coordinates in AppConstants, and failures
        // are counted so that locating can be stopped.
        LocationHelper.startLocate(context, 3000, new LocationHelper.LocateCallback() {

            @Override
            public void onLocateSucceed(LocationBean location) {
                Logger2.logInfo("MainActivity", "onLocateSucceed:" + location.getLatitude() + " lng=" + location.getLongitude() + " cityName=" + location.getCity());
                // The callback works on a clone, so later changes to the locator's object do not
                // touch the values stored here.
                LocationBean locationBean = (LocationBean) location.clone();
                AppConstants.longitude = locationBean.longitude;
                AppConstants.latitude = locationBean.latitude;
                // The city is stored only if none is set yet, so later fixes update coordinates
                // but not the city. Every occurrence of the 市 character is removed, so a name
                // ending in it is saved without that suffix.
                if (AppConstants.defaultCity == null) {
                    AppConstants.defaultCity = locationBean.getCity().replace("市", "");
                    PreferenceUtils.putString(context, "sp_key_city_name", AppConstants.defaultCity);
                }
            }

            @Override
            public void onLocateFailed() {
                // The check comes before the increment, so the first three failures only count (0,
                // 1, 2 become 1, 2, 3) and the fourth, seeing 3, stops the locator.
                Logger2.logInfo("MainActivity", "onLocateFiled");
                // 失败超过次数后停止定位
                if (locateFailCount > 2) {
                    LocationHelper.stopLocate();
                }
                locateFailCount++;
            }

            @Override
            public void onLocating() {
                Logger2.logInfo("MainActivity", "onLocating");
            }
        });
    }


    @Override
    public void OnLog(int level, String tag, String log) {
        switch (level) {
            case 1:
                Log.e(tag, log);
                break;
            case 2:
                Log.w(tag, log);
                break;
            case 3:
                Log.i(tag, log);
                break;
            case 4:
                Log.d(tag, log);
                break;
            default:
                Log.d(tag, log);
                break;
        }
    }

    private void initLiveSdk() {
        //初始化日志模块
        TXLiveBase.getInstance().listener = this;
        // The SDK version is only used to decide whether to write a log line. An array shorter
        // than four entries or a null one just skips it.
        final int[] ver = TXLivePusher.getSDKVersion();
        if (ver != null && ver.length >= 4) {
            Logger2.logInfo("MainActivity", "init crash report");
        }
    }

    /**
     * Installs the player's action reporter and registers the accelerometer listener. onPause and
     * onResume then keep that registration in step with visibility.
     */
    private void initVideoPlayer() {
        JCVideoPlayer.setJcUserAction(new BuriedPointReporter());
        //初始化SensorManager并注册重力感应器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        videoSensorListener = new JCVideoPlayer.JCAutoFullscreenListener();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(videoSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Connects HMSAgent, requests a token, and applies the article-push setting: the saved token
     * is deleted when push is off, the status is uploaded once, and both HMS message types are
     * enabled or disabled to match.
     */
    private void startHuaWeiPush() {
        Logger2.logInfo("MainActivity", "startHuaWeiPushService RegId device_token = " + AppConstants.pushToken);
        boolean articlePushEnable = getNanduApplication().isArticlePushEnabled();
        HMSAgent.connect(MainActivity.this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Logger2.logInfo("MainActivity", "HMS connect end:" + rst);
            }
        });
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(final int retCode) {
                Logger2.logInfo("MainActivity", "get token: end code=" + retCode);
            }
        });
        final String huaweiPushId = PreferenceUtils.getString(context, "HUAWEI_PUSHID");
        // The saved token is removed only when one exists and article push is disabled. With push
        // enabled, the token is kept.
        if (!StringUtils.isEmpty(huaweiPushId) && !articlePushEnable) {
            HMSAgent.Push.deleteToken(huaweiPushId, new DeleteTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Logger2.logInfo("SettingActivity", "startPushService HuaWei deleteToken:end code=" + rtnCode + " huaweiPushId=" + huaweiPushId);
                }
            });
        }
        // The status is posted only while Md5Util.isPushStatusUploaded reports false, with 1 for
        // enabled and 0 for disabled.
        if (!Md5Util.isPushStatusUploaded(this)) {
            uploadPushStatus(huaweiPushId, articlePushEnable ? "1" : "0");
        }
        // Notification and normal messages both follow the same setting. The results are only
        // logged.
        HMSAgent.Push.enableReceiveNotifyMsg(articlePushEnable, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rst) {
                Logger2.logInfo("MainActivity", "startHuaWeiPushService enableReceiveNotifyMsg:end code=" + rst);
            }
        });
        HMSAgent.Push.enableReceiveNormalMsg(articlePushEnable, new EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rst) {
                Logger2.logInfo("MainActivity", "startPushService stopHuaWeiPushService enableReceiveNormalMsg:end code=" + rst);
            }
        });
        Logger2.logInfo("MainActivity", "startHuaWeiPushService END");
    }

    private void startXiaomiPush() {
        // The Xiaomi registration id and the source name go into AppConstants for code that reads
        // the push token.
        AppConstants.pushToken = MiPushClient.getRegId(this);
        AppConstants.pushSource = "Xiaomi";
        Logger2.logInfo("MainActivity", "startXiaomiPushService RegId device_token = " + AppConstants.pushToken);
        boolean articlePushEnable = getNanduApplication().isArticlePushEnabled();
        // Article-push setting on means push is resumed; off means it is paused. No token is
        // deleted on this path.
        if (articlePushEnable) {
            MiPushClient.resumePush(this, null);
        } else {
            MiPushClient.pausePush(this, null);
        }
        Logger2.logInfo("MainActivity", "startXiaomiPushService END");
    }

    protected void onAfterInit() {
    }

    /**
     * 上报华为推送的开关状态
     */
    private void uploadPushStatus(String hwToken, String allowHuaweiPush) {
        // Posts the HMS switch state with the device ids and the saved HMS token. The response is
        // only logged, and only while the activity is not finishing.
        RequestParams params = new RequestParams();
        params.put("allowHuaweiPush", allowHuaweiPush);
        params.put("imeio", AppConstants.imei);
        params.put("deviceid", AppConstants.deviceId);
        params.put("hwatoken", hwToken);
        NanduClient.post("https://api.newsapp.example/friends.php?m=Push&a=pushStatus", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isFinishing()) {
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isFinishing()) {
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo(className, "postPushState()--response:" + content);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Handles the actions registered in onCreate and ignores everything once the activity is
     * finishing. Login, logout, push count, discovery and connectivity form one else-if chain. The
     * download-complete check is a separate if that runs after the chain.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.logInfo("MainActivity", "onReceive");
            if (intent == null || MainActivity.this.isFinishing()) {
                return;
            }
            String action = intent.getAction();
            Logger2.logInfo("MainActivity", "onReceive:" + action);

            if ("action_broad_cast_login_success".equals(action)) {
                // 登录成功
                onLoginChanged(true);
            } else if ("action_broad_cast_logout".equals(action)) {
                // 注销成功
                onLoginChanged(false);
            } else if ("action_push_count_update".equals(action)) {
                //推送数量变更
                updatePushCount();
            } else if ("action_broad_cast_discovery".equals(action)) {
                // 刷新发现页
                ((DiscoveryFragment) fragments.get(TAB_HOME)).autoRefreshCurrent();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                //网络变化
                Logger2.logInfo("MainActivity", "checkNetworkState::" + NetworkInfo2.isWifi(getNanduApplication()));
                // Leaving Wi-Fi pauses the background downloader. Nothing here restarts it when
                // Wi-Fi comes back.
                if (!NetworkInfo2.isWifi(getNanduApplication())) {
                    Logger2.logInfo("MainActivity", "非WIFI状态，不进行下载::");
                    if (downloader != null) {
                        downloader.pause();
                    }
                }
            }
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // 系统下载完成
                Logger2.logInfo("MainActivity", "onReceive:ACTION_DOWNLOAD_COMPLETE:");
                // Installs only when the finished download's id matches the id downloadApk stored.
                // A missing extra gives -1 and never matches. For example, an enqueue that
                // returned 57 stores 57, and only the broadcast carrying 57 installs.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                long installApkId = PreferenceUtils.getLong(MainActivity.this, "sp_key_install_id");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && downloadApkId == installApkId) {
                    // The system returns the content Uri of the finished file. installApk below
                    // API 23 returns early if this is null.
                    final Uri uri = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(downloadApkId);
                    Logger2.logInfo("MainActivity", "uri=" + uri);
                    installApk(uri, PreferenceUtils.getString(MainActivity.this, "sp_key_install_name"));
                }
            }
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            Logger2.logInfo("MainActivity", "onResume");
            if (firstResume) {
                firstResume = false;
            }
            // Both null checks matter because initApp runs 200 ms after onCreate, so the first
            // onResume can come before initVideoPlayer.
            if (sensorManager != null && videoSensorListener != null) {
                sensorManager.registerListener(videoSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
            // 登录状态变化时刷新发现页
            if ((lastLoginState != this.getNanduApplication().isLoggedIn()) && viewPager.getCurrentItem() != 4) {
                ((DiscoveryFragment) fragments.get(TAB_HOME)).autoRefreshCurrent();
            }
            // Recording the state here and in onPause gives the comparison above its baseline. The
            // discovery page is refreshed on a change unless page 4, the mind tab, is showing.
            lastLoginState = this.getNanduApplication().isLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null && videoSensorListener != null) {
            sensorManager.unregisterListener(videoSensorListener);
        }
        JCVideoPlayer.releaseAllVideos();
        lastLoginState = this.getNanduApplication().isLoggedIn();
    }

    // 展开或收起爆料弹出层
    public void onPopupItemClick(int id) {
        // The panel expands only for the ll_baoliao id, on the mind tab, while collapsed. Any id
        // while expanded collapses it, which is how bottom-tab taps and the panel's own items
        // close it.
        if (currentTab == TAB_MIND && id == R.id.ll_baoliao && !popupExpanded) {
            popupExpanded = true;
            Logger2.logInfo(className, "nicknameFlag = B" + popupExpanded + " popupLayout.getHeight() mPopupAnchorView.getHeight():" + popupSource.getHeight());
            popupSource.setVisibility(View.VISIBLE);
            animateMindIcon(0);
            // The item listeners and the show animation are created together on the first
            // expansion, so initPopupListeners runs only once.
            if (showAnimation == null) {
                initPopupListeners();
                showAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.view_source_enter_animation_come);
                showAnimation.setAnimationListener(new
                        Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // The panel takes focus only after it has slid in.
                                popupSource.setFocusable(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }
                        });
            }
            popupSource.startAnimation(showAnimation);
        } else if (popupExpanded) {
            // Collapsing switches the mind icon's animation, and the panel itself becomes GONE
            // only when the hide animation ends.
            popupExpanded = false;
            animateMindIcon(1);
            Logger2.logInfo(className, "nicknameFlag = C" + popupExpanded);
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.view_source_enter_animation_out);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The mind icon is restored to its selected or plain image depending on
                        // whether the mind tab was the last one tapped.
                        popupSource.setVisibility(View.GONE);
                        if (currentTab == TAB_MIND) {
                            mindIcon.setImageResource(R.drawable.icon50_my_on);
                        } else {
                            mindIcon.setImageResource(R.drawable.icon50_my);
                        }
                        mindText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                });
            }
            popupSource.startAnimation(hideAnimation);
        }
    }

    /**
     * 爆料弹出层中各按钮的点击事件
     */
    private void initPopupListeners() {
        // Each item either opens its screen or, for the two items that need login, opens login
        // first. Every item then calls onPopupItemClick, and since the panel is expanded at that
        // point, this collapses it.
        View phoneSource = findViewById(R.id.tv_phone_source);
        View haveSource = findViewById(R.id.tv_have_source);
        View mySource = findViewById(R.id.tv_my_source);
        // A tap on the panel background passes its own id, which is not ll_baoliao, so it only
        // collapses the panel.
        popupSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupItemClick(v.getId());
            }
        });
        phoneSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PhoneSourceActivity.class);
                startActivity(intent);
                onPopupItemClick(v.getId());
            }
        });
        haveSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login, goLogin starts LoginActivity for a result instead of opening the
                // screen.
                if (!getNanduApplication().isLoggedIn()) {
                    goLogin();
                } else {
                    Intent intent = new Intent(MainActivity.this, BaoLiaoActivity.class);
                    startActivity(intent);
                }
                onPopupItemClick(v.getId());
            }
        });
        mySource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getNanduApplication().isLoggedIn()) {
                    goLogin();
                } else {
                    Intent intent = new Intent(MainActivity.this, MySoureceActivity.class);
                    startActivity(intent);
                }
                onPopupItemClick(v.getId());
            }
        });
    }


    private void initViews3() {
        // Finds every view that initFragments and the tab logic use. It has to run before
        // initFragments, because that method uses viewPager and guideView.
        viewPager = (ViewPager) findViewById(R.id.main_vp);
        // The scroller is replaced before the pager gets an adapter or performs any scroll.
        replaceViewPagerScroller();
        menuSetView = findViewById(R.id.popup_menu_set);
        guideView = findViewById(R.id.ll_zhiyin);
        // 底部的的标签
        homeTab = (LinearLayout) findViewById(R.id.main_home);
        serviceTab = (LinearLayout) findViewById(R.id.main_service);
        bottomBar = findViewById(R.id.main_bottom);
        LinearLayout pagerTab = (LinearLayout) findViewById(R.id.main_pager);
        zhikuTab = (LinearLayout) findViewById(R.id.main_zhiku);
        LinearLayout mindTab = (LinearLayout) findViewById(R.id.main_mind);

        // Icons and labels are looked up inside their own tab layouts, so ids only have to be
        // unique within each tab.
        homeIcon = (ImageView) homeTab.findViewById(R.id.iv_home);
        homeText = (TextView) homeTab.findViewById(R.id.tv_home);
        pagerIcon = (ImageView) pagerTab.findViewById(R.id.iv_pager);
        serviceIcon = (ImageView) serviceTab.findViewById(R.id.iv_service);
        serviceText = (TextView) serviceTab.findViewById(R.id.tv_service);
        pagerText = (TextView) pagerTab.findViewById(R.id.tv_pager);
        zhikuIcon = (ImageView) zhikuTab.findViewById(R.id.iv_zhiku);
        zhikuText = (TextView) zhikuTab.findViewById(R.id.tv_zhiku);
        mindIcon = (ImageView) mindTab.findViewById(R.id.iv_mind);
        mindText = (TextView) mindTab.findViewById(R.id.tv_mind);

        homeTab.setOnClickListener(this);
        pagerTab.setOnClickListener(this);
        serviceTab.setOnClickListener(this);
        zhikuTab.setOnClickListener(this);
        mindTab.setOnClickListener(this);
        // 设置主页被选中的标签
        homeIcon.setSelected(true);
        homeText.setTextColor(getResources().getColor(R.color.nd_homepage_bottom_text_red));
        // The home tag starts as an empty string so that onClick's homeTab.getTag().equals calls
        // never run on a null tag.
        homeTab.setTag("");

        // 底部右侧按钮的动画
        buttonHideAnim = AnimationUtils.loadAnimation(this,
                R.anim.view_source_enter_animation_button_out);
        buttonShowAnim = AnimationUtils.loadAnimation(this,
                R.anim.view_source_enter_animation_button_come);
        // fillAfter keeps the mind icon at the end of the show animation until the hide animation
        // runs or animateMindIcon(2) clears it.
        buttonShowAnim.setFillAfter(true);

        // 爆料弹出层
        popupSource = findViewById(R.id.popup_source);
        // 侧滑栏菜单
        navMenu = (LinearLayout) findViewById(R.id.nav_menu);
        listView = (ListView) findViewById(R.id.nav_listview);
        // 抽屉布局
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        gotoFollowView = findViewById(R.id.nav_gotofollow);
        emptyTitle = (TextView) findViewById(R.id.nav_empty_title);

        // 抽屉布局的监听
        drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.d(className, "onDrawerSlide: " + slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(className, "onDrawerOpened: ");
                cancelDrawer = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Navigation is started here, after the drawer has finished closing, not in the
                // click handler. cancelDrawer and the selected fields carry the choice from the
                // click to this point.
                Log.d(className, "onDrawerClosed: ");
                // 抽屉关闭后再打开选中的条目
                if (cancelDrawer && selectedType != null && selectedName != null) {
                    // user and subscribe both open the author zone with the item's uid, and city
                    // opens CityActivity with the item's api. Any other type is only logged.
                    if (selectedType.equals("user")) {
                        openAuthorZone(selectedUid, selectedName);
                    } else if (selectedType.equals("city")) {
                        openCity(selectedApi, selectedName);
                    } else if (selectedType.equals("subscribe")) {
                        openAuthorZone(selectedUid, selectedName);
                    } else {
                        Logger2.logInfo("MainActivity", "onItemClick unknow type");
                    }
                }
                // Cleared after every close, so a later close that follows no item click does not
                // repeat the last navigation.
                cancelDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                String stateName;
                switch (newState) {
                    case DrawerLayout.STATE_IDLE:
                        stateName = "STATE_IDLE";
                        break;
                    case DrawerLayout.STATE_DRAGGING:
                        stateName = "STATE_DRAGGING";
                        break;
                    case DrawerLayout.STATE_SETTLING:
                        stateName = "STATE_SETTLING";
                        break;
                    default:
                        stateName = "Unknown";
                }
                Log.d(className, "onDrawerStateChanged: state = " + stateName);
            }
        };
        drawerLayout.addDrawerListener(drawerListener);

        // 侧滑栏未登录时候
        gotoFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login the empty-state link opens login, and with login it opens the
                // community screen.
                if (!getNanduApplication().isLoggedIn()) {
                    goLogin();
                } else {
                    goCommunity();
                }
            }
        });

        // 点击条目后关闭侧滑菜单
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the entity at menuPosition and the tapped row. With no menuBean nothing
                // is recorded, and the drawer closes without navigating.
                if (menuBean != null) {
                    MenuBean.MenuEntity menu = menuBean.data.get(menuPosition);
                    MenuBean.DataEntity item = menu.list.get(position);
                    cancelDrawer = true;
                    selectedType = menu.type;
                    selectedApi = item.api;
                    selectedName = item.name;
                    selectedUid = item.uid;
                    Logger2.logInfo("MainActivity", "onItemClick " + "onItemClick:" + position + " menuPosition=" + menuPosition + " item.name=" + item.name + " id=" + item.uid);
                }
                // Closing fires onDrawerClosed, which opens the recorded item.
                drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Keeps currentFragment in step with scrolling and the bottom bar in step with the selected
     * page, whether the change came from a swipe or from setCurrentItem.
     */
    class PageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // arg0 is the page at the left edge of the scroll, so during a swipe this can still be
            // the page being left.
            currentFragment = fragments.get(arg0);
        }

        @Override
        public void onPageSelected(int index) {
            // An open scan popup is dismissed before the bottom bar is updated for the new page.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            selectBottomTab(index);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    //底部菜单被点击
    @Override
    public void onClick(View v) {
        // Called first so that any bottom-tab tap collapses an expanded source panel.
        onPopupItemClick(v.getId());
        switch (v.getId()) {
            case R.id.main_home:
                ShareStatistics.recordEvent(context, "Home_visit");
                viewPager.setCurrentItem(TAB_HOME);
                // Switching from another page fires onPageSelected inside setCurrentItem, which
                // sets the tag to MainHome, so that tap only switches. A second tap while already
                // on the home page finds an empty tag and refreshes. After a login change the tag
                // is mMainHome_refresh, and that also refreshes.
                if (homeTab.getTag().equals("MainHome")) {
                    homeTab.setTag("");
                    Logger2.logInfo("MainActivity", "main_home不刷新");
                } else {
                    if (homeTab.getTag().equals("mMainHome_refresh")) {
                        homeTab.setTag("");
                        Logger2.logInfo("MainActivity", "mMainHome_refresh刷新");
                        ((DiscoveryFragment) fragments.get(TAB_HOME)).autoRefreshCurrent();
                    } else {
                        Logger2.logInfo("MainActivity", "main_home刷新");
                        ((DiscoveryFragment) fragments.get(TAB_HOME)).autoRefreshCurrent();
                    }
                }
                // Only taps set currentTab. Swipes update the bar through selectBottomTab but
                // leave this field unchanged.
                currentTab = TAB_HOME;
                break;
            case R.id.main_zhiku:
                Logger2.logInfo("MainActivity", "ZhiKu_visit");
                ShareStatistics.recordEvent(context, "ZhiKu_visit");
                viewPager.setCurrentItem(TAB_ZHIKU);
                currentTab = TAB_ZHIKU;
                break;
            case R.id.main_service:
                ShareStatistics.recordEvent(context, "Service_visit");
                viewPager.setCurrentItem(TAB_SERVICE);
                currentTab = TAB_SERVICE;
                break;
            case R.id.main_pager:
                ShareStatistics.recordEvent(context, "Epaper_visit");
                viewPager.setCurrentItem(TAB_PAGER);
                currentTab = TAB_PAGER;
                break;
            case R.id.main_mind:
                ShareStatistics.recordEvent(context, "User_visit");
                // Every tap on the mind tab makes that page re-check the login state, even when it
                // is already showing.
                viewPager.setCurrentItem(TAB_MIND);
                currentTab = TAB_MIND;
                ((MindFragmentNew) fragments.get(TAB_MIND)).refreshLoginState();
                break;
            default:
                break;
        }
    }

    /**
     * @param anchor 开始展示的锚定。
     */
    public void initPopupWindow(View anchor) {
        // The popup is built once and reused, so the listeners below are attached only on the
        // first call. The AR button only dismisses the popup, and the scan button opens
        // ZxingActivity before dismissing it.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_ar_zxing,
                    null);
            ImageView arBtn = (ImageView) contentView.findViewById(R.id.iv_ar);
            ImageView zxingBtn = (ImageView) contentView.findViewById(R.id.iv_zxing);
            arBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            zxingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startZxing();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            // Focusable with a background drawable and outside touch enabled, so a tap outside the
            // popup or Back dismisses it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
        }
        // Shown below the anchor's bottom-left corner with no offset.
        popupWindow.showAsDropDown(anchor, 0, 0);
    }

    private void startZxing() {
        Intent zxingIntent = new Intent(getApplication(), ZxingActivity.class);
        startActivity(zxingIntent);
    }

    /**
     * 右下按钮的图片变换
     */
    public void animateMindIcon(int act) {
        // 0 plays the show animation on the mind icon, 1 plays the hide animation, and 2 clears
        // any running animation. Other values do nothing.
        if (act == 0) {
            mindIcon.startAnimation(buttonShowAnim);
        } else if (act == 1) {
            mindIcon.startAnimation(buttonHideAnim);
        } else if (act == 2) {
            mindIcon.clearAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which the platform delivers when a request is interrupted, is
        // ignored before grantResults[0] is read.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        Logger2.logInfo("MainActivity", "onRequestPermissionsResult " + "requestCode=" + requestCode + " grantResults[0]=" + grantResults[0]);
        // A camera refusal only shows a toast. Nothing retries the request.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, R.string.str_camera_can_not_use, Toast.LENGTH_LONG)
                        .show();
            }
        } else if (requestCode == REQUEST_WRITE_STORAGE) {
            // Once storage access is granted, the pending update goes through the system
            // DownloadManager path, whichever path the original request asked for. Both the URL
            // and a positive version must still be set.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingUrl != null && pendingVersion > 0) {
                downloadApk(pendingUrl, pendingVersion);
            }
        }
    }

    /**
     * 高亮左侧的标签
     *
     * @param pos 标签下标从 0开始
     */
    private void highlightMenuItem(int pos) {
        // Every header child is expected to be a FrameLayout whose children 1 and 2 are the
        // selected and unselected markers. The header at pos shows child 1 on a white background,
        // and all other headers show child 2 on grey.
        int childCount = navMenu.getChildCount();
        for (int i = 0; i < childCount; i++) {
            FrameLayout child = (FrameLayout) navMenu.getChildAt(i);
            if (i == pos) {
                child.setBackgroundResource(R.drawable.actionbar_item_selector_white);
                child.getChildAt(1).setVisibility(View.VISIBLE);
                child.getChildAt(2).setVisibility(View.GONE);
            } else {
                child.setBackgroundResource(R.drawable.actionbar_item_selector_hui);
                child.getChildAt(1).setVisibility(View.GONE);
                child.getChildAt(2).setVisibility(View.VISIBLE);
            }
        }
    }

    private NavMenuAdapter menuAdapter = null;
    /**
     * A header's tag is its MenuEntity, whose position refreshNavMenu assigned. A click selects
     * that header and fills the list from the entity's items.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuBean.MenuEntity entity = (MenuBean.MenuEntity) v.getTag();
            menuPosition = entity.position;
            // The subscribe header with no items shows the follow prompt, worded differently for
            // logged-in and logged-out users, in place of the list. Any other header, or subscribe
            // with items, shows the list.
            if (entity.type.equals("subscribe")) {
                // 关注栏目：有列表时显示列表，否则显示去关注
                if (entity.list == null || entity.list.size() == 0) {
                    Logger2.logInfo("MainActivity", "subscribe is null");
                    if (getNanduApplication() != null && getNanduApplication().isLoggedIn()) {
                        emptyTitle.setText(getText(R.string.nd_fragment_find2));
                    } else {
                        emptyTitle.setText(getText(R.string.nd_fragment_find));
                    }
                    gotoFollowView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    Logger2.logInfo("MainActivity", "subscribe ");
                    listView.setVisibility(View.VISIBLE);
                    gotoFollowView.setVisibility(View.GONE);
                    menuAdapter = new NavMenuAdapter(MainActivity.this, entity.list);
                    listView.setAdapter(menuAdapter);
                }
            } else {
                // 其他栏目
                gotoFollowView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                menuAdapter = new NavMenuAdapter(MainActivity.this, entity.list);
                listView.setAdapter(menuAdapter);
            }
            // The highlight follows the new menuPosition whichever branch ran.
            highlightMenuItem(menuPosition);
            Logger2.logInfo("MainActivity", entity.name);
        }
    };

    /**
     * 加载侧滑菜单信息，autoShow 为 true 时加载完成后打开侧滑。
     */
    private void loadSidebar(final boolean autoShow) {
        // Logged-out users send an empty token. The device id is sent in both cases.
        RequestParams params = new RequestParams();
        if (getNanduApplication().isLoggedIn()) {
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }
        params.put("deviceid", DeviceIdProvider.getDeviceId(this));
        NanduClient.post("https://api.newsapp.example/friends.php?m=Zone&a=sidebar", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Responses that arrive after the activity starts finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                String content = "";
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger2.logInfo("MainActivity", "loadLeftMenuInfo content = " + content);
                MenuBean bean = MenuBean.getBean(content);
                // Only a parsed bean with non-empty data replaces menuBean. A failure or an empty
                // response keeps the old menu, and onFailure does nothing.
                if (bean != null && bean.data != null && bean.data.size() != 0) {
                    menuBean = bean;
                    // 有需要的状态之下，打开侧滑菜单
                    if (autoShow) {
                        // The rebuild goes through uiHandler: 199 rebuilds the menu and opens the
                        // drawer, and 99 only rebuilds it.
                        uiHandler.sendEmptyMessage(199);
                    } else {
                        uiHandler.sendEmptyMessage(99);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Opens the author page, passing the id as HallOfFameId and the name as author.
     */
    protected void openAuthorZone(String id, String name) {
        Intent intent;
        intent = new Intent(context, AuthorZoneActivity.class);
        intent.putExtra("HallOfFameId", id);
        intent.putExtra("author", name);
        startActivity(intent);
    }

    /**
     * Opens the city page with the item's api and display name as extras.
     */
    protected void openCity(String api, String name) {
        Intent intent = new Intent(context, CityActivity.class);
        intent.putExtra("api", api);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * 刷新导航数据
     *
     * @param autoShow 是否自动展示
     */
    private void refreshNavMenu(boolean autoShow) {
        // Requires menuBean to be non-null, which holds because only the 99 and 199 messages sent
        // after menuBean is set reach this method. Each header is 54 dp wide with weight 1, so
        // spare width is shared equally: three headers in 300 dp get 300 minus 162 equals 138
        // extra, which is 46 each, giving 100 dp per header.
        int itemWidth = DensityUtil.dip2px(this, 54);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        DensityUtil.dip2px(this, 20);
        gotoFollowView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Old headers are removed first so repeated loads do not pile up duplicates.
        navMenu.removeAllViews();
        for (int i = 0; i < menuBean.data.size(); i++) {
            FrameLayout child = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.nav_header_item, null);
            TextView txt = (TextView) child.getChildAt(0);
            txt.setText(menuBean.data.get(i).name);
            child.setLayoutParams(params);
            // The position stored on the entity is what menuClickListener later copies into
            // menuPosition.
            menuBean.data.get(i).position = i;
            child.setTag(menuBean.data.get(i));
            child.setOnClickListener(menuClickListener);
            navMenu.addView(child);
            // Only the header at the kept menuPosition decides the list. When that header is
            // subscribe with no items, menuAdapter is not reassigned and the list is hidden behind
            // the follow prompt.
            if (menuPosition == i) {
                if (menuBean.data.get(i).type.equals("subscribe")) {
                    if (menuBean.data.get(i).list == null || menuBean.data.get(i).list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        gotoFollowView.setVisibility(View.VISIBLE);
                        if (getNanduApplication() != null && getNanduApplication().isLoggedIn()) {
                            emptyTitle.setText(getText(R.string.nd_fragment_find2));
                        } else {
                            emptyTitle.setText(getText(R.string.nd_fragment_find));
                        }
                    } else {
                        gotoFollowView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        menuAdapter = new NavMenuAdapter(MainActivity.this, menuBean.data.get(i).list);
                    }
                } else {
                    menuAdapter = new NavMenuAdapter(MainActivity.this, menuBean.data.get(i).list);
                }
            }
        }
        listView.setDividerHeight(DensityUtil.dip2px(context, 2));
        // The adapter set here is whatever menuAdapter holds after the loop, which may be the one
        // from an earlier selection.
        listView.setAdapter(menuAdapter);
        highlightMenuItem(menuPosition);
        if (autoShow) {
            // With autoShow, openDrawer2 now finds menuBean set and opens the drawer instead of
            // loading again.
            openDrawer2();
        }
    }

    /**
     * 底部导航选中后的处理
     */
    private void selectBottomTab(int tab) {
        // 先重置所有的底边
        resetBottomTabs();
        // Clears every tab first, then marks the selected one and sets the matching status bar
        // color. Home, zhiku and mind also release any playing video.
        Logger2.logInfo("MainActivity", "selectBottomBarItem:" + tab);
        switch (tab) {
            case TAB_HOME:
                // The MainHome tag tells onClick that this selection came from switching to home,
                // so that tap should not also refresh.
                homeTab.setTag("MainHome");
                homeIcon.setImageResource(R.drawable.icon50_home_on);
                homeText.setTextColor(getResources().getColor(R.color.actionbar_bg));
                setStatusBarColor(R.color.actionbar_bg);
                JCVideoPlayer.releaseAllVideos();
                break;
            case TAB_PAGER:
                homeTab.setTag("MainPage");
                pagerIcon.setImageResource(R.drawable.icon50_epaper_on);
                pagerText.setTextColor(getResources().getColor(R.color.actionbar_bg));
                setStatusBarColor(R.color.actionbar_bg3);
                break;
            case TAB_SERVICE:
                setStatusBarColor(R.color.nd_service_background);
                serviceTab.setTag("MainService");
                serviceIcon.setImageResource(R.drawable.icon50_service_on);
                serviceText.setTextColor(getResources().getColor(R.color.actionbar_bg));
                break;
            case TAB_ZHIKU:
                zhikuTab.setTag("MainZhiKu");
                setStatusBarColor(R.color.actionbar_bg3);
                zhikuIcon.setImageResource(R.drawable.icon50_zhiku_on);
                zhikuText.setTextColor(getResources().getColor(R.color.actionbar_bg));
                JCVideoPlayer.releaseAllVideos();
                break;
            case TAB_MIND:
                zhikuTab.setTag("MainMind");
                setStatusBarColor(R.color.actionbar_bg3);
                mindIcon.setImageResource(R.drawable.icon50_my_on);
                mindText.setTextColor(getResources().getColor(R.color.actionbar_bg));
                JCVideoPlayer.releaseAllVideos();
                // The mind tab copies the server's notice value into the application, but only
                // when the init data and its notice exist.
                if (initInfo != null && initInfo.data != null && initInfo.data.notice != null) {
                    int me = initInfo.data.notice.me;
                    getNanduApplication().setMeState(me);
                }
                break;
            default:

                break;
        }
    }

    /**
     * 重置底部导航条文字和图标的状态
     */
    private void resetBottomTabs() {
        // Sets every tab to its plain icon and grey label so that selectBottomTab only has to mark
        // one tab.
        homeIcon.setImageResource(R.drawable.icon50_home);
        pagerIcon.setImageResource(R.drawable.icon50_epaper);
        serviceIcon.setImageResource(R.drawable.icon50_service);
        zhikuIcon.setImageResource(R.drawable.icon50_zhiku);
        mindIcon.setImageResource(R.drawable.icon50_my);

        serviceText.setTextColor(getResources().getColor(R.color.nd_homepage_bottom_text_gray));
        homeText.setTextColor(getResources().getColor(R.color.nd_homepage_bottom_text_gray));
        pagerText.setTextColor(getResources().getColor(R.color.nd_homepage_bottom_text_gray));
        mindText.setTextColor(getResources().getColor(R.color.nd_homepage_bottom_text_gray));
        zhikuText.setTextColor(getResources().getColor(R.color.nd_homepage_bottom_text_gray));

        // Undoes the source panel's effects on the mind tab: the label is made visible and the
        // icon animation is cleared.
        mindText.setVisibility(View.VISIBLE);
        // 清除“我的”图标动画
        animateMindIcon(2);
    }

    @Override
    protected void onDestroy() {
        // Unregisters EventBus and the receiver, drops pending uiHandler work such as initApp and
        // the back-press reset, pauses the background download, and releases the shared
        // MediaPlayer.
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (downloader != null) {
            downloader.pause();
        }
        if (popupSource != null) {
            popupSource.clearAnimation();
        }
        // mediaPlayer is static, so it is stopped, released and set to null here so a later
        // instance does not see a released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    /**
     * 根据设置开启或关闭友盟推送
     */
    private void startPushService2() {
        // Applies the article-push setting to the Umeng agent. On enable success the agent's
        // enabled flag and the app setting are both set to true. On disable success only the app
        // setting is set to false. Failures are only logged.
        final boolean receivePush = getNanduApplication().isArticlePushEnabled();
        Logger2.logInfo("MainActivity", "startPushService acceptArticlePush = " + receivePush + ":" + android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        if (receivePush) {
            pushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Logger2.logInfo("MainActivity", "startPushService()--device_token:" + pushAgent.getRegistrationId() + ":" + AppConstants.imei);
                    MessageSharedPrefs.getInstance(MainActivity.this).setIsEnabled(true);
                    ((NanDuApplication) getApplication()).setArticlePushEnabled(true);
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger2.logInfo("MainActivity", "startPushService()--enable--onFailure:" + "s=" + s + ", s1=" + s1);
                }
            });
        } else {
            pushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    ((NanDuApplication) getApplication()).setArticlePushEnabled(false);
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger2.logInfo("MainActivity", "startPushService()--disable--onFailure:" + "s=" + s + ", s1=" + s1);
                }
            });

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadUserState() {
        // Only a logged-in user is checked with the server. The result is announced through the
        // same login-success or logout broadcasts that ActionReceiver turns into onLoginChanged.
        userLoggedIn = getNanduApplication().isLoggedIn();
        // 已登录时向服务端确认登录状态
        if (userLoggedIn) {
            RequestParams params = new RequestParams();
            if (getNanduApplication() != null) {
                params.put("token", getNanduApplication().getSavedToken());
            } else {
                params.put("token", "");
            }
            params.put("deviceid", DeviceIdProvider.getDeviceId(this));
            NanduClient.post("https://app.newsapp.example/api/user/state", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (isFinishing()) {
                        return;
                    }
                    String content = "";
                    try {
                        content = new String(responseBody, "UTF-8");
                    } catch (Exception e) {
                    }
                    Logger2.logInfo("MainActivity", "login content = " + content);
                    UserInfoBan bean = UserInfoBan.getBean(content);
                    if (bean != null) {
                        // A response marked unsuccessful logs the user out locally and broadcasts
                        // logout. A response that fails to parse changes nothing.
                        if (!bean.success) {
                            getNanduApplication().logout();
                            sendLogoutBroadcast();
                        } else {
                            // 保存用户信息
                            getNanduApplication().saveUserInfo(bean.username, bean.mobile, bean.avatar);
                            // Saves the returned name, mobile and avatar before broadcasting, so
                            // the receivers read the updated profile.
                            sendLoginSuccessBroadCast();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.logInfo("MainActivity", "onKeyDown()1");
        boolean ret = false;
        // A video player that handles Back consumes the key first. Otherwise Back either closes
        // the discovery popup menu or counts toward exit.
        if (JCVideoPlayer.backPress()) {
            ret = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // On the home page with the popup menu showing, popupShowing is set to true before
                // togglePopupMenu, so the toggle closes the menu. Back is then consumed without
                // counting.
                if (viewPager.getCurrentItem() == TAB_HOME && menuSetView.isShown()) {
                    DiscoveryFragment m = ((DiscoveryFragment) fragments.get(TAB_HOME));
                    m.popupShowing = true;
                    m.togglePopupMenu();
                    Logger2.logInfo("MainActivity", "onKeyDown()2");
                } else {
                    Logger2.logInfo("MainActivity", "onKeyDown()2");
                    backPressCount++;
                    // First press: the count goes to 1, a toast appears, and a reset is scheduled
                    // in 5000 ms. A second press before the reset finishes the activity. After the
                    // reset, the next press counts as a first press again.
                    if (backPressCount == 1) {
                        Logger2.logInfo("MainActivity", "onKeyDown()3");
                        Toast.makeText(getApplicationContext(), R.string.str_finish_if_try_again, Toast.LENGTH_SHORT).show();
                        uiHandler.sendEmptyMessageDelayed(backPressLimit,
                                1000 * backPressLimit);
                    } else {
                        Logger2.logInfo("MainActivity", "onKeyDown()4");
                        backPressCount = 0;
                        finish();
                    }
                }
                ret = true;
            } else {
                // Keys other than Back go to the default handling.
                ret = super.onKeyDown(keyCode, event);
            }
        }
        return ret;
    }

    private void goLogin() {
        // Started for a result with REQUEST_LOGIN. The toast tells the user why the login screen
        // opened.
        Intent i = new Intent(context, LoginActivity.class);
        startActivityForResult(i, REQUEST_LOGIN);
        showToast(R.string.str_not_login);
    }

    public void openSearch(String src, ArrayList<String> data) {
        // src tells SearchActivity the origin, and key carries the list passed in.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("src", src);
        intent.putStringArrayListExtra("key", data);
        startActivity(intent);
    }

    public void openMind(String cat) {
        Intent intent = new Intent(this, MindActivity.class);
        intent.putExtra("src", cat);
        startActivity(intent);
    }

    public void openDrawer2() {
        // With no menu data the drawer opens later: loadSidebar(true) sends 199,
        // refreshNavMenu(true) runs, and it calls this method again with menuBean now set. If the
        // load fails or returns no entries, the drawer does not open.
        if (menuBean == null) {
            // 菜单数据未加载，加载后自动打开
            loadSidebar(true);
        } else {
            if (drawerLayout != null) {
                Logger2.logInfo("MainActivity", "openDrawer()");
                drawerLayout.openDrawer(Gravity.LEFT);
            } else {
                Logger2.logInfo("MainActivity", "Can not openDrawer()");
            }
        }
    }

    private void goCommunity() {
        Intent i = new Intent(context, CommunityActivity.class);
        startActivity(i);
    }

    /**
     * Returns true when the permission is already held, or always below API 23. Otherwise it
     * returns false and either asks for the permission or, for a repeated request, shows a dialog
     * that can lead to the app's settings page.
     */
    public boolean checkPermission(final String permission, final String companyTitle, int requestCode, final boolean showMsgAfterAsk) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) { // Android 6.0
            int state = checkSelfPermission(permission);
            Logger2.logInfo("MainActivity", permission + "权限" + " state=" + state);
            if (state != PackageManager.PERMISSION_GRANTED) {
                Logger2.logInfo("MainActivity", "申请权限:" + permission);
                // A permission asked before whose rationale is no longer offered gets the
                // explanatory dialog instead of another request.
                if (requestedPermissions.contains(permission) && !shouldShowRequestPermissionRationale(permission)) {
                    final String message = getResources().getString(R.string.str_permission_msg, companyTitle);
                    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Logger2.logInfo("MainActivity", "申请权限B");
                            Toast.makeText(MainActivity.this, getString(R.string.str_permission_can_not_use, companyTitle), Toast.LENGTH_LONG).show();
                            if (showMsgAfterAsk) {
                                openPermissionSettings(companyTitle);

                            }
                        }
                    };
                    // With a null cancel listener, the negative button only closes the dialog.
                    DialogInterface.OnClickListener cancelListener = null;
                    showConfirmDialog(message, okListener, cancelListener);
                    result = false;
                } else {
                    // 申请权限
                    requestedPermissions.add(permission);
                    requestPermissions(new String[]{permission}, requestCode);
                    result = false;
                }
            }
        }
        return result;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // The dialog is built on a themed context so it uses AlertDialogCustom. The positive
        // button is the settings label.
        Context context1 = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        new AlertDialog.Builder(context1).setMessage(message)
                .setPositiveButton(R.string.string_nd_setting, okListener)
                .setNegativeButton(R.string.nd_cancel, cancelListener)
                .create()
                .show();
    }

    private void openPermissionSettings(String companyTitle) {
        Toast.makeText(this, getString(R.string.str_permission_msg, companyTitle), Toast.LENGTH_LONG).show();
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the app's own details page is opened. The branch for API 8 and below names
        // the settings component directly. If no activity handles the intent, a toast explains the
        // failure.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        try {
            context.startActivity(localIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.str_permission_can_not_go, companyTitle),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void downloadApk(String url, int versionCode) {
        Logger2.logInfo("MainActivity", "initDownManager::");
        // Queues the update with the system DownloadManager into public Downloads. The enqueue id
        // and file name are stored so that ActionReceiver can recognise the completion and
        // installApk can find the file.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        String[] arr = url.split("/");
        // The name is the last URL segment with _v and the version inserted before .apk: a URL
        // ending in news.apk with version 120 gives news_v120.apk. A segment without .apk keeps
        // its name as it is.
        String name = arr[arr.length - 1].replace(".apk", "_v" + versionCode + ".apk");
        Logger2.logInfo("MainActivity", "downloadAPK::" + url + " " + arr.length + " " + arr[arr.length - 1] + " " + "name=" + name);
        File fileDownload = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name);
        // Any older file with the same name is deleted before the request is queued.
        if (fileDownload.exists()) {
            fileDownload.delete();
        }
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.allowScanningByMediaScanner();
        // 在通知栏中显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setVisibleInDownloadsUi(true);
        request.setTitle(getString(R.string.app_name));
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, name
        );
        // The id returned by enqueue is what the ACTION_DOWNLOAD_COMPLETE handler compares against
        // sp_key_install_id.
        PreferenceUtils.putLong(this, "sp_key_install_id", downloadManager.enqueue(request));
        PreferenceUtils.putString(this, "sp_key_install_name", name);
    }

    protected void installApk(Uri uri, String apkName) {
        Logger2.logInfo("MainActivity", "installApkNew::" + uri + " fileName=" + apkName);
        // The stored id and name are cleared before installing, so the same completion is not
        // handled twice.
        PreferenceUtils.putLong(this, "sp_key_install_id", 0L);
        PreferenceUtils.putString(this, "sp_key_install_name", "");
        // Below API 23 the Uri from DownloadManager is opened directly with the package MIME type.
        // From API 23 the file is rebuilt from Downloads plus the stored name and opened only if
        // it exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下
            Logger2.logInfo("MainActivity", "installApkNew:Build.VERSION.SDK_INT < 23:");
            if (uri == null) {
                return;
            }
            Intent intent = new Intent();
            // 执行动作
            intent.setAction(Intent.ACTION_VIEW);
            // 执行的数据类型
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setType("application/vnd.android.package-archive");
            intent.setData(uri);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (apkName != null) {
                Logger2.logInfo("MainActivity", "installApkNew::" + Environment.getExternalStorageDirectory().getAbsolutePath() + Environment.DIRECTORY_DOWNLOADS + apkName);
                final File fileDownload = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apkName);
                if (fileDownload.exists()) {
                    openFile(fileDownload, context);
                }
            }
        }
    }

    // 打开APK程序代码
    public void openFile(File file, Context context) {
        Logger2.logInfo("MainActivity", "openFile::" + file.getPath());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Above API 23 (M) a FileProvider content Uri with a read grant is used. API 23 and below
        // use a plain file Uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.tallario._activity.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            startActivity(intent);
            // After the installer has been started, the app's own process is killed. If no
            // activity can open the file, the exception is caught and a toast is shown instead.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }

    }

    private void updatePushCount() { }

    /**
     * On login, init data is reloaded without changing the page, and the liked list is loaded if
     * it is empty. On logout, initInfo and the liked list are cleared. In both cases the home tag
     * asks for a refresh on the next home tap, and the zhiku page, sidebar and mind page reload.
     */
    private void onLoginChanged(boolean isLogin) {
        if (isLogin) {
            loadInitData(true);
            if (AppConstants.recentSearches == null
                    || AppConstants.recentSearches.size() == 0) {
                loadLikeHistory();
            }
        } else {
            initInfo = null;
            AppConstants.recentSearches = null;
        }
        // This tag makes the next home-tab tap refresh the discovery page while the home page is
        // already showing.
        homeTab.setTag("mMainHome_refresh");
        ((ZhiKuFragment) fragments.get(TAB_ZHIKU)).refreshCurrentPage();
        // 重新加载侧边栏
        loadSidebar(false);
        // 我的
        ((MindFragmentNew) fragments.get(TAB_MIND)).refreshLoginState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginFailedEvent event) {
        // Type 1 returns the pager to the home page.
        if (event.type == 1) {
            // 切换到首页。
            Logger2.logInfo("MainActivity", "onEventMainThread setCurrentItem()0");
            viewPager.setCurrentItem(TAB_HOME);
        } else if (event.type == 1) {
            initInfo = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo("MainActivity", "onActivityrequestCode:" + requestCode + "------onActivityresultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1012 is forwarded, and it goes to currentFragment. If no scroll has set
        // that field yet, the call throws and the catch prints the exception.
        if (requestCode == 1012) {
            try {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 通过反射替换 ViewPager 的滚动器，控制翻页滑动的速度
     */
    private void replaceViewPagerScroller() {
        // Replaces the pager's private mScroller field with a FixedScroller through reflection. If
        // the field is missing or cannot be set, the exception is swallowed and the default
        // scroller stays.
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            FixedScroller mScroller = new FixedScroller(viewPager.getContext());
            f.set(viewPager, mScroller);
        } catch (NoSuchFieldException |
                IllegalArgumentException |
                IllegalAccessException e) {
        }
    }

    /**
     * 主界面 ViewPager 的适配器
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list instance as the activity's fragments, so page indexes and TAB_ constants
         * stay aligned.
         */
        private List<BaseFragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null list reports zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

    }

    /**
     * 检查上次显示更新信息 - 距离时间1天，就显示更新
     */
    private void checkAppVersion() {
        Logger2.logInfo("MainActivity", "checkAppVersion");
        try {
            // A stored time of 0, meaning never checked, always triggers a check. Otherwise the
            // check runs once more than 86400000 ms (one day) have passed: a check stored 25 hours
            // ago (90000000 ms) runs again.
            long loadTime = PreferenceUtils.getLong(getApplicationContext(),
                    getString(R.string.check_version_time));
            long current = System.currentTimeMillis();
            if (loadTime == 0) {
                loadVersionInfo();
            } else {
                // The time is written only when the update dialog is shown in handleVersionJson,
                // so while the app is current every launch checks again.
                if ((current - loadTime) > 86400000L) {
                    // 如果从上次载入到现在超过一天就重新载入
                    loadVersionInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查更新 .
     */
    private void loadVersionInfo() {
        Logger2.logInfo("MainActivity", "loadVersionInfo");
        // Pending download values are cleared before the request, so a permission grant that
        // arrives later cannot start a download for an older answer.
        pendingUrl = null;
        pendingVersion = 0;
        NanduClient.post("https://app.newsapp.example/api/home/version", null, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (isFinishing()) {
                    return;
                }
                String versionJson = null;
                try {
                    versionJson = new String(responseBody, "utf-8");
                } catch (Exception e) {
                }
                // An empty or undecodable body is ignored. handleVersionJson only sees non-empty
                // text.
                if (versionJson != null && versionJson.length() > 0) {
                    handleVersionJson(versionJson);
                }
            }
        });
    }

    private void checkNotificationPermission() {
        // Prompts at most once every 259200000 ms (three days) when notifications are off. A
        // stored time of 0 makes the elapsed time large, so the first launch with notifications
        // off prompts.
        String notifyString = "CHECK_PERMISSION_WARM_TIME";
        long lastCheckVersionTime = PreferenceUtils.getLong(getApplicationContext(), notifyString);
        Logger2.logInfo("MainActivity", "checkNotifications: " + "lastCheckVersionTime:" + lastCheckVersionTime);
        // 距上次提示超过3天且通知未开启时提示
        boolean timesLast = (System.currentTimeMillis() - lastCheckVersionTime) > 259200000L;
        // Example: a prompt stored 2 days ago (172800000 ms) gives no prompt, and one stored 4
        // days ago (345600000 ms) prompts again if notifications are still off.
        if (timesLast && !PermissionUtils.areNotificationsEnabled(this)) {
            LayoutInflater factory = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = factory.inflate(R.layout.permission_notification, null);
            View okBtn = contentView.findViewById(R.id.permission_ok);
            View cancelBtn = contentView.findViewById(R.id.permission_cancel);
            // Not cancelable, so only the two buttons close the dialog. OK opens the app's
            // settings page.
            final Dialog dialog = new AlertDialog.Builder(this,
                    R.style.UserDialog).setCancelable(false).create();
            // Dims what is behind the dialog to half strength.
            dialog.getWindow().setDimAmount(0.5f);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.logInfo(TAG, "申请权限ok");
                    dialog.cancel();
                    openAppSettings(0);

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.logInfo(TAG, "申请权限cancel");
                    dialog.cancel();
                }
            });
            // The time is stored before the dialog shows, so the three-day wait starts whichever
            // button is pressed.
            PreferenceUtils.putLong(this.getApplicationContext(), notifyString,
                    System.currentTimeMillis());
            dialog.show();
            // The custom layout is set after show, because AlertDialog installs its own content
            // when it is first shown and would replace a layout set earlier.
            dialog.getWindow().setContentView(contentView);
        }
    }

    /**
     * Opens the app's details page, or the settings component on API 8 and below. If that fails,
     * the general settings screen is opened instead.
     */
    protected void openAppSettings(int reason) {
        Logger2.logInfo("MainActivity", "requestPermission Notifications");
        Intent appIntent = new Intent();
        try {
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                Logger2.logInfo("MainActivity", "APPLICATION_DETAILS_SETTINGS");
                appIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                appIntent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                appIntent.setAction(Intent.ACTION_VIEW);
                appIntent.setClassName("com.android.settings",
                        "com.android.settings.InstalledAppDetails");
                appIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(appIntent);
        } catch (Exception e) {
            Logger2.logDebug("MainActivity", e.getLocalizedMessage());
            startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }

    /**
     * 解析版本信息并决定提示更新或安装
     *
     * @param versionJson 版本Json字符串
     */
    private void handleVersionJson(String versionJson) {
        Logger2.logInfo("MainActivity", "versionJson = " + versionJson);
        long ct = System.currentTimeMillis();
        // Compares the server's versionInt with the installed versionCode. With a newer version it
        // either resumes or finishes a background download already under way or shows the update
        // dialog. Otherwise it clears all update state.
        VersionBean versionBean = VersionBean.getBean(versionJson);
        if (versionBean != null) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                int versionCode = info.versionCode;
                int updateCode = versionBean.versionInt;
                // 有新版本
                if (updateCode > versionCode) {
                    // The background download name has no _v: a URL ending in news.apk with update
                    // 120 gives news120.apk. This matches the name downloadAndInstall gives
                    // DownloadManager2, so an earlier download can be found.
                    String[] arr = versionBean.url.split("/");
                    String downFile = arr[arr.length - 1].replace(".apk", updateCode + ".apk");
                    File downFile2 = new File(AppConstants.downloadDir + "/" + downFile);
                    String downloadName = PreferenceUtils.getString(this, DownloadInfo.nameKey);
                    // The earlier download is reused only when auto-download is on, the file
                    // exists, and the saved download name equals the name derived here.
                    if (getNanduApplication().isAutoDownload() && (downFile2.exists())
                            && !StringUtils.isEmpty(downFile) && !StringUtils.isEmpty(downloadName)
                            && downloadName.equals(downFile)) {
                        // 如果文件存在 并且下载文件名已经存在 名称又一致
                        Logger2.logInfo("MainActivity", "ready !file.exists()");
                        long fileSize1 = PreferenceUtils.getLong(this, DownloadInfo.endPosKey, 0L);
                        long completeSize = PreferenceUtils.getLong(this, DownloadInfo.completeSizeKey, 0L);
                        // If the file length differs from the saved completed size, or the
                        // completed size is below the saved end position, the download is resumed.
                        // Otherwise the finished file is offered for install, but only when more
                        // than three days have passed since the last refusal.
                        if (!(downFile2.length() == completeSize) ||
                                (completeSize < fileSize1)) {
                            downloadAndInstall(versionBean.url, updateCode, true);
                        } else if (ct - PreferenceUtils.getLong(getApplicationContext(), "CHECK_VERSION_WARM_TIME") > 259200000L) {
                            promptInstall(downFile);
                        }
                    } else {
                        // The description uses | as a line break, so Fixes|Speed becomes two
                        // lines.
                        String versionDesc = versionBean.desc.replace("|", "\n");
                        String downUrl = versionBean.url;
                        // 将文件 描述以及下载的地址都存储到APP偏好设置表中
                        PreferenceUtils.putString(this.getApplicationContext(), getString(R.string.version_desc), versionDesc);
                        PreferenceUtils.putString(this.getApplicationContext(), getString(R.string.apk_download_url), downUrl);
                        showUpdate(versionDesc, downUrl, updateCode);
                        // The check time is written only in this branch. It makes checkAppVersion
                        // wait a day after the dialog has been shown.
                        PreferenceUtils.putLong(this.getApplicationContext(),
                                getString(R.string.check_version_time), ct);
                    }
                } else {
                    // No newer version means saved download progress, the refusal time and old
                    // update files are cleared.
                    clearVersionCache();
                    FileUtil.clearUpdateFiles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startUpdateService(String url, int verCode) {
        Intent serviceIntent = new Intent(this, UpdateService.class);
        serviceIntent.putExtra("url", url);
        serviceIntent.putExtra("code", verCode);
        this.startService(serviceIntent);
    }

    /**
     * 显示版本更新对话框
     */
    private void showUpdate(String versionDesc, String url, int verCode) {
        // Delegates to the full-screen dialog.
        showNewVersionDialog(versionDesc, url, verCode);
    }

    /**
     * 显示新版本Dialog
     */
    private void showNewVersionDialog(String con, final String url, final int verCode) {
        // The confirm button downloads through the system DownloadManager at once. The other
        // button downloads in the background only when auto-download is on and the device is on
        // Wi-Fi. Either button then restores the window and closes the dialog.
        final FullScreenDialog fullScreenDialog = new FullScreenDialog(this,
                R.style.FullScreenDialog, R.layout.show_version_window);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.logInfo("MainActivity", "showNewVersionDialog::onClick");
                if (v.getId() == R.id.show_version_btn_confirm) {
                    Logger2.logInfo("MainActivity", "showNewVersionDialog::onClick　show_version_btn_confirm");
                    downloadAndInstall(url, verCode, false);
                } else {
                    // 仅在开启自动下载且处于 WIFI 时后台下载
                    boolean dowWithWifi = getNanduApplication().isAutoDownload();
                    // The background download here depends on both the app's auto-download setting
                    // and the current network, checked at the moment of the tap.
                    Logger2.logInfo("MainActivity", "checkNetworkState::" + NetworkInfo2.isWifi(getNanduApplication()));
                    if (dowWithWifi && NetworkInfo2.isWifi(getNanduApplication())) {
                        downloadAndInstall(url, verCode, dowWithWifi);
                    } else {
                        Logger2.logInfo("MainActivity", "非WIFI状态或非自动下载状态，不进行下载::");
                    }
                }
                // Restores full opacity, undoing the 0.6 alpha set before the dialog was shown.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                fullScreenDialog.dismiss();
            }
        };
        fullScreenDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        fullScreenDialog.setOnButtonClickListener(onClickListener);
        // The activity window is dimmed to 0.6 alpha while the dialog is up. The button handler
        // and the cancel listener both restore it.
        WindowManager.LayoutParams lps = getWindow().getAttributes();
        lps.alpha = 0.6f;
        getWindow().setAttributes(lps);
        fullScreenDialog.setContent(con);
        fullScreenDialog.show();
    }


    /**
     * 下载新版本安装包
     */
    private void downloadAndInstall(String url, int verCode, boolean wifi) {
        // The URL and version are saved first so that a later storage grant can resume. Without
        // the grant, the permission is requested and nothing is downloaded yet.
        pendingUrl = url;
        pendingVersion = verCode;
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger2.logInfo("MainActivity", "downloadAPK::" + permission);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 申请写权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            Logger2.logInfo("MainActivity", "downloadAPK:: return");
        } else {
            // wifi false uses the system DownloadManager via downloadApk. wifi true uses
            // DownloadManager2 into AppConstants.downloadDir.
            if (!wifi) {
                downloadApk(url, verCode);
            } else {
                String[] arr = url.split("/");
                // Same naming as handleVersionJson: news.apk with version 120 becomes news120.apk,
                // which lets the next version check recognise this file.
                String name = arr[arr.length - 1].replace(".apk",
                        verCode + ".apk");
                Logger2.logInfo("MainActivity", "downloadAPK::" + url + " " + arr.length + " " + arr[arr.length - 1] + " " + "name=" + name);
                downloader = new DownloadManager2(
                        1, AppConstants.downloadDir, name,
                        url, this);
                downloader
                        .setListener(new DownloadManager2.DownloadListener2() {
                            @Override
                            public void onSizeKnown(long size) {
                                Logger2.logInfo("MainActivity", "fileSize::" + size);
                                fileSize = size;
                            }

                            @Override
                            public void onProgress(long complete) {
                                // The percentage is 100 times complete divided by fileSize in long
                                // arithmetic: 25 of 100 bytes logs 25%, and 2 of 3 logs 66%.
                                Logger2.logInfo("MainActivity", "Compelete::" + complete + "  " + (100 * complete / fileSize) + "%");
                            }

                            @Override
                            public void onFinished(String path) {
                                // A finished background download goes straight to the install
                                // prompt.
                                promptInstall(path);
                                Logger2.logInfo("MainActivity", "ENd");
                            }
                        });
                downloader.start();
            }
        }
    }

    /**
     * 清除版本缓存
     */
    private void clearVersionCache() {
        // Resets the saved download positions, the completed size, the download name and the
        // refusal time. With these reset, handleVersionJson no longer treats any file as an
        // earlier download.
        PreferenceUtils.putLong(context,
                DownloadInfo.startPosKey, 0L);
        PreferenceUtils.putLong(context,
                DownloadInfo.endPosKey, 0L);
        PreferenceUtils.putLong(context,
                DownloadInfo.completeSizeKey, 0L);
        PreferenceUtils.putString(context,
                DownloadInfo.nameKey, "");
        PreferenceUtils.putLong(this.getApplicationContext(), "CHECK_VERSION_WARM_TIME",
                0L);
    }

    /**
     * 提示_安装
     */
    private void promptInstall(final String apkName) {
        // Asks whether to install the downloaded package. OK clears the refusal time and opens the
        // installer, and cancel records the time so the prompt waits three days.
        String str = getResources().getString(R.string.str_download_wifi_finish);
        final String ok = getResources().getString(
                R.string.str_download_wifi_ok);
        final String cancel = getResources().getString(R.string.str_download_cancel);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Logger2.logInfo("MainActivity", "installApkOK");
                // Clearing the refusal time to 0 lets the next version check prompt again if the
                // install did not happen.
                PreferenceUtils.putLong(MainActivity.this.getApplicationContext(), "CHECK_VERSION_WARM_TIME", 0L);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File apkFile = new File(AppConstants.downloadDir + "/" + apkName);
                Uri apkUri = Uri.fromFile(apkFile);
                // From API 24 a FileProvider Uri with a read grant is used. Earlier versions use
                // the file Uri built above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    apkUri = FileProvider.getUriForFile(MainActivity.this, "com.tallario._activity.fileprovider", apkFile);
                }
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(intent);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Logger2.logInfo("MainActivity", "installApkCANCEL");
                // The refusal time stored here is what handleVersionJson compares against its
                // three-day limit.
                PreferenceUtils.putLong(MainActivity.this.getApplicationContext(), "CHECK_VERSION_WARM_TIME",
                        System.currentTimeMillis());
            }
        };
        showConfirmDialog(str, ok, cancel, okListener, cancelListener);
    }

    private void loadLocalData() {
        // Reads the search history, scroll positions and, for a logged-in user, liked ids into
        // AppConstants, replacing every null with an empty collection so that readers can call
        // size without checks. The database is closed afterwards.
        HistoryStore historyStore = new HistoryStore(getApplicationContext());
        AppConstants.searchHistory = historyStore.getDocIds("history");
        if (AppConstants.searchHistory == null) {
            AppConstants.searchHistory = new ArrayList<>();
        }
        AppConstants.badgeCounts = historyStore.getScrollPositions();
        if (AppConstants.badgeCounts == null) {
            AppConstants.badgeCounts = new android.support.v4.util.ArrayMap<>();
        }
        if (getNanduApplication().isLoggedIn()) {
            // Liked ids are read only with login. When logged out, an existing list is kept, or an
            // empty one is created if there is none.
            AppConstants.recentSearches = historyStore.getDocIds("like_history");
        }
        if (AppConstants.recentSearches == null) {
            AppConstants.recentSearches = new ArrayList<>();
        }
        Logger2.logInfo("MainActivity", "getDBData " + "docids:"
                + AppConstants.searchHistory.size() + " scrollDocids:" + AppConstants.badgeCounts.size() + " likes:" + AppConstants.recentSearches.size());
        historyStore.closeDatabase();
        if (AppConstants.favoriteIds == null) {
            AppConstants.favoriteIds = new ArrayList<>();
        }
    }

    private void loadLikeHistory() {
        // Loads the liked ids only for a logged-in user, replaces null with an empty list, and
        // closes the database afterwards.
        if (getNanduApplication().isLoggedIn()) {
            HistoryStore historyStore = new HistoryStore(getApplicationContext());
            AppConstants.recentSearches = historyStore.getDocIds("like_history");
            if (AppConstants.recentSearches == null) {
                AppConstants.recentSearches = new ArrayList<>();
            }
            historyStore.closeDatabase();
        }
    }

    /**
     * 加载初始化数据
     *
     * @param isRefresh 是否刷新
     */
    private void loadInitData(final boolean isRefresh) {
        // Fetches init data with the saved token. The result sets initInfo and the default page,
        // and only a first load, not a refresh, moves the pager.
        Logger2.logInfo("MainActivity", "loadInitData :https://api.newsapp.example/friends.php?m=App&a=init isRefresh:" + isRefresh);

        RequestParams params = new RequestParams();
        if (getNanduApplication() != null) {
            // An empty token is sent only when no application object is available.
            params.put("token", getNanduApplication().getSavedToken());
        } else {
            params.put("token", "");
        }

        NanduClient.post("https://api.newsapp.example/friends.php?m=App&a=init", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger2.logInfo("MainActivity", "onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isFinishing()) {
                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo("MainActivity", "onSuccess:" + content);
                        initInfo = InfoInitBean.getBean(content);
                        // opentab epaper maps to 3 (TAB_PAGER), space to 4 (TAB_MIND), thinktank
                        // to 1 (TAB_ZHIKU), and anything else or a missing value to 0. A null
                        // initInfo or data throws here, and the catch prints it.
                        if (initInfo.data.opentab != null && initInfo.data.opentab.equals("epaper")) {
                            defaultTab = 3;
                        } else if (initInfo.data.opentab != null && initInfo.data.opentab.equals("space")) {
                            defaultTab = 4;
                        } else if (initInfo.data.opentab != null && initInfo.data.opentab.equals("thinktank")) {
                            defaultTab = 1;
                        } else {
                            defaultTab = 0;
                        }
                        Logger2.logInfo("MainActivity", "defaultMenuTab setCurrentItem()" + defaultTab);
                        // A refresh after login keeps the current page. Only the first load jumps
                        // to defaultTab and updates the mind page's login state.
                        if (!isRefresh) {
                            viewPager.setCurrentItem(defaultTab);
                            // 设置我的空间的登录状态
                            ((MindFragmentNew) fragments.get(TAB_MIND)).refreshLoginState();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger2.logInfo("MainActivity", "onSuccess END");
                }
            }
        });
    }

    /**
     * 魅族系统下设置状态栏图标深浅
     */
    public boolean setStatusBarDark(Window window, boolean dark) {
        // Sets or clears a dark status-bar icon bit through two reflected fields of
        // WindowManager.LayoutParams. Where those fields do not exist, getDeclaredField throws,
        // the catch returns false, and nothing changes.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                if (darkFlag != null && meizuFlags != null) {
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    // The bit comes from the static flag field and is OR-ed in or masked out of
                    // the instance's flags: flags 0b0100 with bit 0b0010 become 0b0110 for dark
                    // and stay 0b0100 for light.
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    if (dark) {
                        value |= bit;
                    } else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(lp, value);
                    // The changed attributes only take effect once they are written back to the
                    // window.
                    window.setAttributes(lp);
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

}
