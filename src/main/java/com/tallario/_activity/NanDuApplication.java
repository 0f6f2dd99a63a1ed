/*
 * Acts as the app-wide Application object: at process start it copies package data into the shared
 * AppConstants fields, sets up third-party SDKs, and picks a push channel by device type.
 * attachBaseContext installs MultiDex first, and onCreate then drives setup in order: package
 * info, then initThirdPartySdks, which does its work only in the process named "com.tallario",
 * then push registration. Other app code reaches the object through the static instance field and
 * uses its getters and setters as a thin layer over PreferenceUtils for login data, profile
 * fields, onboarding flags and reading options. Several options pair a value key with a "setted"
 * key so that an option never written can report its own default.
 */
package com.tallario._activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.huawei.android.hms.agent.HMSAgent;
import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.common.NetworkInfo2;
import com.tallario.common.StringUtils;
import com.tallario.push.MyPushIntentService;
import com.tallario.utils.FileUtil;
import com.tallario.utils.PreferenceUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import cz.msebera.android.httpclient.util.EncodingUtils;

public class NanDuApplication extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate, so it is null before the Application is created; each
     * process that runs the app holds its own copy.
     */
    public static NanDuApplication instance;
    public static final String XIAOMI_PUSH_TAG = "com.tallario.xiaomipush";

    /**
     * Broadcast with no extras after Umeng push registration succeeds, so that listeners can
     * refresh their push status.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";

    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_APP_KEY";

    private static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private static final String PUSH_APP_KEY = "YOUR_APP_KEY";
    /**
     * Set only when initUmengPush runs; on devices that take the Xiaomi or HMS-only path it stays
     * null.
     */
    private PushAgent mPushAgent;
    /**
     * True only when the current process name is exactly "com.tallario", so secondary processes
     * skip SDK and image-loader setup.
     */
    private boolean mHasInit = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super so that classes in secondary dex files can be loaded before
        // onCreate touches any of them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Flag 0 asks only for the basic package fields. If anything in this try block throws,
            // the catch skips every later step, including SDK setup and push registration.
            PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppConstants.versionName = pkg.versionName;
            AppConstants.versionCode = pkg.versionCode;
            AppConstants.packageName = pkg.packageName;
            // Restores the city saved under "sp_key_city_name" so other code can read it from
            // AppConstants without a Context.
            AppConstants.defaultCity = PreferenceUtils.getString(NanDuApplication.this, "sp_key_city_name");
            // Gets the stored article style, which is 0 when it was never set.
            AppConstants.sessionCounter = getArticleStyle();
            // Adds the version name to the welcome key, so that a new versionName gives a key with
            // no stored value, and isWelcomeShown then returns false again after such an upgrade.
            welcomeKeyPrefix = welcomeKeyPrefix + AppConstants.versionName;
            //第三方初始化
            initThirdPartySdks(getApplicationContext());
            //初始化推送
            if (Md5Util.isHuaweiPushDevice(this)) {
                Logger2.logInfo("NanDuApplication", "initHuaWeiPush");
                if (!Md5Util.isHmsAvailable(this)) {
                    Logger2.logInfo("NanDuApplication", "initHuaWeiPush");
                    initUmengPush();
                }
                // Runs whether or not Umeng was set up just before it.
                initHuaweiPush();
            } else {
                if (Md5Util.isXiaomiDevice()) {
                    Logger2.logInfo("NanDuApplication", "initXiaomiPush");
                    initXiaomiPush();
                } else if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    Logger2.logInfo("NanDuApplication", "initPush");
                    initUmengPush();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the device fields in AppConstants. It runs only in the process named "com.tallario", and
     * any failure leaves the remaining fields unset.
     */
    private void initSysData() {
        try {
            Logger2.logInfo("NanDuApplication", "initSysData");
            AppConstants.appName = (String) getPackageManager().getApplicationLabel(getApplicationInfo());
            AppConstants.macAddress = NetworkInfo2.getWifiAddress(this);
            // deviceId and imei both come from DeviceIdProvider.getDeviceId; imei is read only
            // when the permission check below passes.
            AppConstants.deviceId = DeviceIdProvider.getDeviceId(NanDuApplication.this);
            AppConstants.currentMenuId = Md5Util.getCurrentMenuId(this);
            // The IMEI is read only with READ_PHONE_STATE. Otherwise imei is set to an empty
            // string rather than left null.
            if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                AppConstants.imei = DeviceIdProvider.getDeviceId(this);
            } else {
                AppConstants.imei = "";
            }
            Logger2.logInfo("NanDuApplication", "Product Model: " + android.os.Build.MODEL + "," + AppConstants.deviceId + "," + Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true without
     * checking. From API 23 it returns the runtime grant state for the given permission.
     */
    public boolean hasPermission(String permission) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            int state = this.checkSelfPermission(permission);
            Logger2.logInfo("NanDuApplication", "hasLocalPermission 权限 state=" + state);
            return state == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }

    }

    /**
     * Registers the share credentials for WeChat, Sina Weibo, QQ Zone and Alipay.
     * initThirdPartySdks calls it only in the main process, on the start where it also sets up
     * ImageLoader.
     */
    private void initShareSdkPlatforms() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setAlipay("YOUR_ALIPAY_APP_ID");
    }

    /**
     * 小米推送
     */
    private void initXiaomiPush() {
        // Registers only in the process named after the package. The logger below is installed in
        // every process that reaches this method.
        if (isMainProcess()) {
            MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }
        // The MiPush logger discards every tag and message, so the SDK produces no log output
        // through this interface.
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                // ignore
            }

            @Override
            public void log(String content) {
                // ignore
            }
        });
    }

    /**
     * 华为推送
     */
    private void initHuaweiPush() {
        //开启华为HMS推送
        HMSAgent.init(this);
    }

    /**
     * Returns true only when an entry in the running-process list has this process's pid and a
     * name equal to the package name. Processes with a ":suffix" name therefore return false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 友盟推送
     */
    private void initUmengPush() {
        UMConfigure.setLogEnabled(true);

        // UMConfigure.init must run before PushAgent.getInstance and register below; it sets up
        // the common SDK that the push agent relies on.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // Lets Umeng deliver pushes through the Huawei channel where one is available.
        HuaWeiRegister.register(getApplicationContext());
        mPushAgent = PushAgent.getInstance(this);
        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                NanDuApplication.this.sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
                // On Huawei push devices the Umeng token is only logged, and pushToken and
                // pushSource are left as they were.
                if (!Md5Util.isHuaweiPushDevice(NanDuApplication.this)) {
                    AppConstants.pushToken = deviceToken;
                    AppConstants.pushSource = "umeng";
                }
                Logger2.logInfo("NanDuApplication", "acceptArticlePush device_token= " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger2.logInfo("NanDuApplication", "mPushAgent.register     onFailure");
            }
        });
        //自定义消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // new Handler() binds to the Looper of the thread that calls
                // dealWithCustomMessage, so the Runnable runs on that thread's queue.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        Logger2.logInfo("NanDuApplication", "dealWithCustomMessage");
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger2.logInfo("NanDuApplication", "getNotification");
                Notification myNotification = null;
                // builder_id 1 builds a RemoteViews notification that fills the title, text and
                // both icons. Any other id, for example 0, falls through to the SDK's default
                // style.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);
                        myNotification = builder.build();
                        break;
                    default:
                        //其他builder_id使用默认样式
                        myNotification = super.getNotification(context, msg);
                        break;
                }
                return myNotification;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        //通知栏单击事件处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger2.logInfo("NanDuApplication", "openActivity");
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Logger2.logInfo("NanDuApplication", "openActivity");
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // Messages that the Umeng SDK routes to an intent service are handed to
        // MyPushIntentService.
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    private void initThirdPartySdks(Context context) {
        // getProcessName can return null. Calling equals on the literal then gives false, so an
        // unknown process is treated as a secondary one.
        mHasInit = "com.tallario".equals(getProcessName(getApplicationContext()));
        Logger2.logInfo("NanDuApplication", "hasInit = " + mHasInit);
        if (mHasInit) {
            //系统初始化
            initSysData();

            // X5 set-up is asynchronous. The image-scan switch and AppConstants.userAgent are set
            // only when the callbacks fire, so userAgent stays unset until onViewInitFinished
            // runs.
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    // Writes 0 to the image-scan switch in this process's X5 preference file; see
                    // setImageScanSwitch for how the file name is built.
                    setImageScanSwitch(NanDuApplication.this, 0);
                    Logger2.logInfo("NanDuApplication", "onCoreInitFinished()");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    Logger2.logInfo("NanDuApplication", "onViewInitFinished()  b=" + b);
                    // The WebView is created only to read the default user agent. Adding
                    // ";nanduApp_android" lets pages loaded with that agent detect the app, and
                    // the result is stored for other WebViews to reuse.
                    WebView webView = new WebView(getApplicationContext());
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    String mUA = settings.getUserAgentString();
                    mUA = mUA + ";nanduApp_android";
                    settings.setUserAgentString(mUA);
                    AppConstants.userAgent = settings.getUserAgentString();
                }
            });

            // The isInited guard stops a second init call on the ImageLoader singleton. The
            // share-platform setup below sits inside the same guard, so it runs only on the start
            // that configures ImageLoader.
            if (!ImageLoader.getInstance().isInited()) {
                Logger2.logInfo("NanDuApplication", "ImageLoader =isInited ");
                File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
                Logger2.logInfo("NanDuApplication", "initAppDirectory = " + cacheDir.getPath());
                FileUtil.initAppDirectory(NanDuApplication.this, "com.tallario");

                // Uses three loader threads. Decoded images are capped at 1080x1920 in memory and
                // kept only weakly. Disk files are named by MD5 of the URL, and LIFO order serves
                // the most recent requests first, which suits fast scrolling.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .threadPoolSize(3)
                        .memoryCacheExtraOptions(1080, 1920)
                        .threadPriority(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                        .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .diskCache(new UnlimitedDiskCache(cacheDir))
                        .diskCacheSize(20 * 1024 * 1024)  // 20 Mb
                        .build();
                ImageLoader.getInstance().init(config);

                /* 微信的appID   腾讯的appID  新浪的appKey  qq的
                api_key*/
                initShareSdkPlatforms();
            }
        }
    }

    /**
     * Returns the name of the running process whose pid matches this one, or null when none
     * matches or the lookup throws.
     */
    String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * The preference file name is built from the process name with ':' replaced by '_'. For
     * example, "com.tallario:web" becomes "com.tallario_web_tbs_public_settings". If no process matches,
     * the name is just "_tbs_public_settings".
     */
    public void setImageScanSwitch(Context context, int value){
        try {
            String processName = "";
            int myPid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // The loop does not stop at the first match, so if several entries share the pid the
            // last one wins. When none match, processName stays "".
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mActivityManager.getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == myPid) {
                    processName = runningAppProcessInfo.processName;
                }
            }
            String sharePreName = processName.replace(":","_")+"_tbs_public_settings";
            Logger2.logInfo("NanDuApplication", "processName=" + processName +" sharePreName="+sharePreName);

            SharedPreferences sp = context.getSharedPreferences(sharePreName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("key_tbs_general_feature_switch_click_image_scan", value);
            // commit() writes the file synchronously before returning. Any exception in this
            // method is swallowed, so a failed write leaves the old switch value in place.
            edit.commit();

        }catch (Exception e){}
    }

    // Welcome-screen flag key; onCreate appends the version name.
    private static String welcomeKeyPrefix = "nandu_welcome_";

    //是否显示启动欢迎界面
    public boolean isWelcomeShown() {
        // Reads false until setWelcomeShown(true) has been called under the current versioned key.
        return PreferenceUtils.getBoolean(getApplicationContext(), welcomeKeyPrefix, false);
    }

    public void setWelcomeShown(boolean state) {
        PreferenceUtils.putBoolean(getApplicationContext(), welcomeKeyPrefix,
                state);
    }

    /**
     * Unlike the welcome key, no version suffix is added, so once the select-sex flag is set it
     * stays set across upgrades.
     */
    private static String selectSexKeyPrefix = "nandu_selectsex_";

    public boolean isSelectSexShown() {
        return PreferenceUtils.getBoolean(getApplicationContext(),
                selectSexKeyPrefix, false);
    }

    public void setSelectSexShown(boolean state) {
        PreferenceUtils.putBoolean(getApplicationContext(), selectSexKeyPrefix,
                state);
    }

    private static final String ARTICLE_PUSH_KEY = "article_push";
    /**
     * The integer style value itself is stored under this key: setArticleStyle writes it, and
     * getArticleStyle reads it with a default of 0.
     */
    private static final String ARTICLE_STYLE_SETTED_KEY = "article_style_setted";

    private static final String ARTICLE_PUSH_SETTED_KEY = "article_push_setted";

    public String getPhotoHtml() {
        return readAssetText("photo.html");
    }

    // 资讯样式实现
    public String getNewsTemplateHtml(){
        return readAssetText("news_template.html");
    }

    /**
     * Sizes the buffer from available(), makes a single read() call, and decodes the bytes as
     * UTF-8. It returns null when the asset cannot be opened or read.
     */
    public String readAssetText(String htmlFileName) {
        String newsBody = null;
        try {
            InputStream in = getResources().getAssets().open(htmlFileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            newsBody = EncodingUtils.getString(buffer, "utf-8");
            if (in != null)
                in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsBody;
    }

    /**
     * Until setArticlePushEnabled has been called once, the "setted" flag is false and this
     * returns true. After setArticlePushEnabled(false), both keys are read and it returns false.
     */
    public boolean isArticlePushEnabled() {
        // default to be true by default
        if (!PreferenceUtils.getBoolean(getApplicationContext(),
                ARTICLE_PUSH_SETTED_KEY))
            return true;
        return PreferenceUtils.getBoolean(getApplicationContext(),
                ARTICLE_PUSH_KEY);
    }

    /**
     * get article style, 0 by default
     */
    public int getArticleStyle() {
        return PreferenceUtils.getInt(getApplicationContext(),
                ARTICLE_STYLE_SETTED_KEY,0);
    }

    /**
     * set article style
     */
    public void setArticleStyle(int value) {
         PreferenceUtils.putInt(getApplicationContext(),
                 ARTICLE_STYLE_SETTED_KEY,value);
    }

    /**
     * Also sets the "setted" flag, which makes isArticlePushEnabled read the stored value from
     * then on instead of its default of true.
     */
    public void setArticlePushEnabled(boolean state) {
        PreferenceUtils.putBoolean(getApplicationContext(), ARTICLE_PUSH_KEY,
                state);
        PreferenceUtils.putBoolean(getApplicationContext(),
                ARTICLE_PUSH_SETTED_KEY, true);

    }

    // 自动下载
    private static final String AUTO_DOWNLOAD_KEY = "auto_download";
    private static final String AUTO_DOWNLOAD_SETTED_KEY = "auto_download_setted";

    /**
     * Returns false until setAutoDownload has been called once; after that it returns the stored
     * value.
     */
    public boolean isAutoDownload() {
        // default to be not true by default
        if (!PreferenceUtils.getBoolean(getApplicationContext(),AUTO_DOWNLOAD_SETTED_KEY))
            return false;
        return PreferenceUtils.getBoolean(getApplicationContext(), AUTO_DOWNLOAD_KEY);
    }

    public void setAutoDownload(boolean downView) {
        PreferenceUtils.putBoolean(getApplicationContext(), AUTO_DOWNLOAD_KEY, downView);
        PreferenceUtils.putBoolean(getApplicationContext(), AUTO_DOWNLOAD_SETTED_KEY, true);
    }

    // 用户记录
    public void saveUserTokenAndUid(String token, String uid) {
        PreferenceUtils.putString(getApplicationContext(), "sp_key_user_token",
                token);
        PreferenceUtils.putString(getApplicationContext(), "sp_key_user_uid",
                uid);

    }

    /**
     * Writes the three profile fields in order name, avatar, mobile; each setter writes to
     * preferences on its own.
     */
    public void saveUserInfo(String name, String mobile, String avatar) {
        setUserName(name);
        setUserAvatar(avatar);
        setUserMobile(mobile);
    }

    public void setLoginState(int loginState) {
        PreferenceUtils.putInt(getApplicationContext(), "sp_key_user_login_state",
                loginState);
    }

    public void setUserMobile(String mobile) {
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_user_mobile", mobile);
    }

    public void setUserName(String name) {
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_user_name", name);
        Logger2.logInfo("Application", "saveUserName = " + name);
    }

    public void setUserAvatar(String avatar) {
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_user_avatar", avatar);
        Logger2.logInfo("Application", "saveUserAvatar = " + avatar);
    }

    public void setMeState(int meState) {
        PreferenceUtils.putInt(getApplicationContext(), "sp_key_me",
                meState);

    }

    public void setNoticeState(int noticeState) {
        PreferenceUtils.putInt(getApplicationContext(), "sp_key_notice",
                noticeState);

    }

    public String getUserToken() {
        return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_token");
    }

    public String getUserName() {
        return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_name");
    }

    public String getUserAvatar() {
        return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_avatar");
    }

    public String getThirdUserAvatar() {
        return PreferenceUtils.getString(getApplicationContext(), "sp_key_third_user_avatar");
    }



    public int getMeState() {
        return PreferenceUtils.getInt(getApplicationContext(), "sp_key_me");
    }

    public int getNoticeState() {
        return PreferenceUtils.getInt(getApplicationContext(), "sp_key_notice");
    }

    public int getLoginState() {
        return PreferenceUtils.getInt(getApplicationContext(), "sp_key_user_login_state");
    }

    /**
     * Reads the same key as getUserToken.
     */
    public String getSavedToken() {
        return PreferenceUtils.getString(getApplicationContext(),
                "sp_key_user_token");
    }

    public String getUserMobile() {
        return PreferenceUtils.getString(getApplicationContext(),
                "sp_key_user_mobile");
    }

    public String getUserUid() {
        return PreferenceUtils.getString(getApplicationContext(), "sp_key_user_uid");
    }

    /**
     * Writes empty strings rather than removing keys, so isLoggedIn returns false afterwards. The
     * login state becomes -1, and the X5 cookie store is cleared after its sync manager has been
     * created.
     */
    public void logout() {
        PreferenceUtils.putString(getApplicationContext(), "sp_key_user_token",
                "");
        PreferenceUtils.putString(getApplicationContext(), "sp_key_user_uid",
                "");
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_user_name", "");
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_user_mobile", "");
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_user_avatar", "");
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_third_user_avatar", "");
        PreferenceUtils.putInt(getApplicationContext(), "sp_key_user_login_state",
                -1);

        CookieSyncManager.createInstance(this).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        Logger2.logInfo("Application", "logout ");
    }

    /**
     * Both the token and the uid must be non-empty. For example, a saved token with an empty uid
     * still counts as logged out.
     */
    public boolean isLoggedIn() {
        String token = PreferenceUtils.getString(getApplicationContext(), "sp_key_user_token");
        String uid = PreferenceUtils.getString(getApplicationContext(), "sp_key_user_uid");
        return !StringUtils.isEmpty(token) && !StringUtils.isEmpty(uid);
    }

    /**
     * Stores the avatar under its own key, separate from the regular avatar; logout clears both.
     */
    public void setThirdUserAvatar(String thirdAvatar){
        saveThirdUserAvatar(thirdAvatar);
    }

    private void saveThirdUserAvatar(String avatar) {
        PreferenceUtils.putString(getApplicationContext(),
                "sp_key_third_user_avatar", avatar);
        Logger2.logInfo("Application", "saveUserAvatar = " + avatar);
    }

    /**
     * Only the in-memory bitmap cache is cleared, so files in the disk cache stay in place.
     */
    protected void clearImageMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

}
