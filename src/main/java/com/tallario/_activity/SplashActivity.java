/*
 * Runs the launch screen: it shows a startup ad or forwards a deep link or push payload, then
 * opens the next screen and finishes itself. onCreate reads the launch intent and picks one route:
 * an applink request, direct push routing, no ad, or loadSplashAd, which reads the ad list from a
 * cached file or the server and hands it to showAdImage. initViews either shows a one-time
 * permission dialog whose result schedules startMain, or schedules startMain directly after
 * sleepTime; onResume and the skip bar can also call it. The ad index and display time are kept
 * between launches as a "position:millis" string under the preference key sp_key_ad_id. The
 * mainStarted flag makes sure only the first of these navigation paths does anything.
 */
package com.tallario._activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.HomeNavigationBean;
import com.tallario._bean.PushBean;
import com.tallario.bean.AdBean;
import com.tallario.bean.AdBean1;
import com.tallario.bean.AdData;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.BitmapUtil;
import com.tallario.utils.FileUtil;
import com.tallario.utils.FileUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.protocol.HTTP;

/**
 * Implements View.OnClickListener so that taps on the ad image and on the skip bar both go through
 * onClick.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SplashActivity";
    private ImageView splashBg;
    private FrameLayout layoutFrame;
    private ViewTreeObserver treeObserver;
    /**
     * Filled from layoutFrame inside showAd's pre-draw listener, so that splashBitmap can be
     * scaled to the frame's real size.
     */
    private int measuredHeight, measuredWidth;
    /**
     * Set in onCreate; onResume compares the time since then with sleepTime to decide whether the
     * wait is already over.
     */
    private long beginTime = 0;
    private Bitmap splashBitmap = null;
    /**
     * Lets the bitmap be set only once, even though the pre-draw listener runs every frame;
     * showAdImage also sets it so that listener never replaces a loaded ad.
     */
    private boolean imageShown = false; //是否已经显示图片
    private ImageView logoImage;
    private LinearLayout skipLayout;
    /**
     * While true, onClick ignores taps on the background image; it is set when the server returns
     * no ads and when a tap has already launched a target.
     */
    private boolean noAd = false;
    /**
     * Index into adBean.ads of the ad to show on this launch; it is advanced and saved for the
     * next launch before the current ad is displayed.
     */
    private int adPosition = 0;
    /**
     * Index actually displayed on this launch, or -1 before showAdImage runs; startWebView prefers
     * it because adPosition has already moved on by then.
     */
    private int shownPosition = -1;
    /**
     * Delay in milliseconds before the automatic startMain; the default is 1500, and stored values
     * below 500 fall back to it.
     */
    private int sleepTime = 1500;
    private AdBean adBean;
    /**
     * Cache file for the raw ad response, kept under the external cache data directory and reused
     * only until the stored next-request time.
     */
    private String adFileName = "adhome.jason";
    private DisplayImageOptions displayOptions;
    private ProgressBar waitProgress;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted runnables can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Filled only by requestStartupAd; startMainWithAd reads it to build the landing page intent.
     */
    private AdBean1 startupAdBean;


    @Override
    protected boolean isSlidingEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo(TAG, "onResume sleep:" + sleepTime + " System.currentTimeMillis()-beginTime:" + (System.currentTimeMillis() - beginTime));
        if (System.currentTimeMillis() - beginTime > sleepTime) {
            startMain();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Holds the "isad" extra; the value "1" means no ad is loaded in onCreate and showAd does
     * nothing.
     */
    private String isAd = "0";

    @Override
    void initViews() {
        Logger2.logInfo(TAG, "initView MLink :");

        waitProgress = (ProgressBar) findViewById(R.id.splash_pb_wait);

        // The stored format is "position:millis": "2:3000" gives adPosition 2 and sleepTime 3000.
        // A missing colon or a non-number throws, and both values reset to their defaults.
        String readps = PreferenceUtils.getString(this, "sp_key_ad_id");

        if (readps != null) {
            try {
                adPosition = Integer.parseInt(readps.split(":")[0]);
                sleepTime = Integer.parseInt(readps.split(":")[1]);
            } catch (Exception e) {
                sleepTime = 1500;
                adPosition = 0;
                e.printStackTrace();
            }
        }

        // Guards against tiny stored delays: a show_time of "0.5" becomes (int)0.5 × 1000 = 0 ms
        // elsewhere, and 0 is replaced by 1500 here.
        if (sleepTime < 500) {
            sleepTime = 1500;
        }

        // 显示图片的配置
        displayOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.drawable_white).showImageForEmptyUri(R.drawable.drawable_white)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.drawable_white).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Defaults to true and is set to false only in the dialog's positive button, so the
        // permission dialog appears at most once while that preference is kept.
        boolean isFirstRunPermission = PreferenceUtils.getBoolean(this, "sp_key_first_run_permission", true);
        Logger2.logInfo(TAG, "Oncreat() isFirstRunPermission:" + isFirstRunPermission);
        // On Android M and later, the first run waits for the permission result before scheduling
        // startMain; every other case schedules it directly in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isFirstRunPermission) {
            // Inflated with a null parent because the view becomes the dialog's content, not part
            // of the activity layout.
            View alertView = (View) ((LayoutInflater) SplashActivity.this.context
                    .getSystemService("layout_inflater")).inflate(R.layout.permission_alert,
                    null);

            TextView tv_content = (TextView) alertView.findViewById(R.id.permission_content);
            tv_content.setLetterSpacing(0.1F);
            tv_content.setLineSpacing(4f, 1f);
            SpannableStringBuilder style;
            // The two texts differ by version, and the spans below use fixed character offsets, so
            // each range must fit inside the chosen string or setSpan throws an
            // IndexOutOfBoundsException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                style = new SpannableStringBuilder(getResources().getString(R.string.str_permiss2));
            } else {
                style = new SpannableStringBuilder(getResources().getString(R.string.str_permiss));
            }
            // Colors characters [10,14) and [15,19) orange for both versions; only the third range
            // differs, [20,24) before N and [20,22) from N on.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_color_orange)), 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_color_orange)), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_color_orange)), 20, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_color_orange)), 20, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_content.setText(style);
            // Not cancelable, so the positive button is the only way out, and the map SDK init,
            // the permission request and the flag write always run together.
            AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this)
                    .setCancelable(false)
                    .setView(alertView)
                    .setPositiveButton(R.string.activity_register_next, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Logger2.logInfo(TAG, "申请权限B");
                            dialog.cancel();

                            try {
                                // The map SDK is initialised on both paths; any exception is
                                // printed and ignored so the launch screen still moves on.
                                SDKInitializer.initialize(getNanduApplication());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String permissions[] = {Manifest.permission.SYSTEM_ALERT_WINDOW,
                                    Manifest.permission.WRITE_APN_SETTINGS,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.SET_DEBUG_APP,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_SETTINGS,
                                    Manifest.permission.READ_LOGS,
                                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION};

                            // Request code 151 must match the case in onRequestPermissionsResult,
                            // the only place that schedules startMain on this path.
                            ActivityCompat.requestPermissions(SplashActivity.this, permissions, 151);
                            // Written after the request is sent, so if the app is closed before
                            // the button is tapped, the dialog shows again on the next launch.
                            PreferenceUtils.putBoolean(SplashActivity.this, "sp_key_first_run_permission", false);
                        }
                    });

            alert.create().show();
        } else {
            try {
                SDKInitializer.initialize(getNanduApplication());

            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.logInfo(TAG, "MLinkstartMain!!sleep=" + sleepTime);
            // The delay is the value sleepTime holds at posting time; later changes to the field
            // don't move this runnable, though its log line reads the current value.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger2.logInfo(TAG, "MLinkstartMain!!!!!!!sleep=" + sleepTime);
                    startMain();
                }
            }, sleepTime);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array returns before anything is scheduled; after that, only onResume or
        // the skip bar can move on.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        Logger2.logInfo(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " grantResults[0]=" + grantResults[0] + " length:" + grantResults.length);
        switch (requestCode) {
            case 151:
                // Whatever grantResults[0] holds, this case goes on to schedule startMain, so
                // refusing permissions does not stop the launch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.logInfo(TAG, "MLinkstartMain!!!!!!!");
                        startMain();
                    }
                }, sleepTime);
        }
    }

    /**
     * Posts to the main thread and requires a bitmap, a live activity and isAd not equal to "1".
     * It moves the rotation on cyclically: with 3 ads and adPosition 2, (2+1)%3 = 0, and a
     * show_time of "2.5" gives (int)2.5 × 1000 = 2000 ms, which is saved for the next launch.
     */
    void showAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (!isFinishing() && splashBitmap != null && (isAd == null || !isAd.equals("1"))) {
                    if (adBean != null) {
                        adPosition = (adPosition + 1) % adBean.ads.size();
                        try {
                            sleepTime = ((int) Float.parseFloat(adBean.ads.get(adPosition).show_time)) * 1000;
                        } catch (Exception e) {
                            sleepTime = 1500;
                        }
                    }
                    try {
                        skipLayout.setVisibility(View.VISIBLE);
                        Logger2.logInfo(TAG, "adPosition=" + adPosition + " sleep=" + sleepTime);
                        PreferenceUtils.putString(SplashActivity.this, "sp_key_ad_id", adPosition + ":" + sleepTime);
                        treeObserver = layoutFrame.getViewTreeObserver();

                        // The frame may not be measured yet, so scaling waits for a pre-draw pass
                        // with a non-zero height; returning true lets that frame draw normally.
                        treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                measuredHeight = layoutFrame.getMeasuredHeight();
                                measuredWidth = layoutFrame.getMeasuredWidth();
                                if (measuredHeight > 0) {
                                    if (!imageShown) {
                                        imageShown = true;
                                        splashBg.setImageBitmap(BitmapUtil.scaleBitmap(splashBitmap, measuredWidth, measuredHeight));
                                    }
                                }
                                Logger2.logInfo(TAG, "height=" + measuredHeight + " width=" + measuredWidth);
                                return true;
                            }
                        });
                    } catch (OutOfMemoryError oeme) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger2.logInfo(TAG, "mHandler=return MLink");
                }
            }
        });
    }

    /**
     * 发送获取服务端启动页广告api
     */
    private void requestStartupAd() {
        // 启动页图片广告
        NanduClient.post("https://api.news.example/friends.php?m=Adv&a=startup", NanduClient.buildParams(new RequestParams(), this.context), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Logger2.logInfo(TAG, "onFailure");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Logger2.logInfo(TAG, "onSuccess");
                // The response can arrive after the activity has moved on, so no views or
                // preferences are touched once it is finishing.
                if (!isFinishing()) {
                    String response = null;
                    try {
                        response = new String(arg2, HTTP.UTF_8);

                        Logger2.logInfo(TAG, "response : " + response);
                        startupAdBean = AdBean1.getBean(response);
                        if (startupAdBean != null) {
                            try {
                                // Wrapped in its own try because ads may be null here, which
                                // throws before the null check below; the error is printed and the
                                // image logic still runs.
                                PreferenceUtils.putString(SplashActivity.this, "sp_key_ad_id", adPosition + ":" + startupAdBean.ads.show_time * 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (startupAdBean.ads != null) {
                                if (startupAdBean.ads.status == 1) {
                                    imageLoader.displayImage(startupAdBean.ads.imglist.get(0), splashBg, displayOptions, new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                        }

                                        @Override
                                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                            if (isFinishing()) {
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String arg0, View arg1) {

                                        }
                                    });
                                }
                            }
                            // Made visible whenever the bean parsed, even if ads is null or status
                            // is not 1.
                            splashBg.setVisibility(View.VISIBLE);
                            noAd = false;
                        } else {
                            splashBg.setVisibility(View.GONE);
                            noAd = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response != null && response.length() > 0) {
                        Logger2.logInfo(TAG, response);
                    }
                }
            }
        });
    }

    /**
     * Several paths call this: the delayed runnables, onResume, the skip bar and applink failures.
     * The mainStarted check lets only the first one navigate.
     */
    private void startMain() {
        Logger2.logInfo(TAG, "startMain");
        if (mainStarted) {
            return;
        }
        mainStarted = true;

        Logger2.logInfo(TAG, "显示广告" +
                "skip" + "skip YYYY");

        // When MainActivity.isFirstLaunch is true, no activity is started and the launch screen
        // just finishes. Otherwise the interest screen opens while the application's
        // isSelectSexShown flag is false; the flag is set first, so later launches go to
        // MainActivity.
        if (!MainActivity.isFirstLaunch) {
            if (!((NanDuApplication) getApplication()).isSelectSexShown()) {
                ((NanDuApplication) getApplication()).setSelectSexShown(true);

                Intent i = new Intent(SplashActivity.this, SelectInterestActivity.class);
                Logger2.logInfo(TAG, "MLink routerAB isRunningMainActivity()");
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
            } else {
                Logger2.logInfo(TAG, "startMain MainActivity");
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        }
        // Runs on every branch, so the launch screen never stays on the back stack.
        finish();
    }

    /**
     * Below Android M, permissions are granted at install time, so the method returns true without
     * checking; checkSelfPermission exists only from API 23, which the version guard covers.
     */
    public boolean hasLocalPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int state = SplashActivity.this.context.checkSelfPermission(permission);
            Logger2.logInfo("BaseActivity","hasLocalPermission 权限 state="+state);
            return state == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Skipped entirely without WRITE_EXTERNAL_STORAGE. It sends the saved token (or "" when there
     * is no application object) and the device id, and caches the navigation bean only when data
     * has more than one entry, so a one-entry reply leaves any earlier cache as it is. Network and
     * parse failures are only logged or dropped.
     */
    public void loadMenuInfo() {
        try {
            if (hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                RequestParams params = new RequestParams();
                if (getNanduApplication() != null) {
                    params.put("token", getNanduApplication().getSavedToken());
                } else {
                    params.put("token", "");
                }

                String deviceId = DeviceIdProvider.getDeviceId(this);
                params.put("deviceid", deviceId);

                Logger2.logInfo(TAG, "loadMenuInfo = https://api.news.example/friends.php?m=Home&a=nav");
                NanduClient.post("https://api.news.example/friends.php?m=Home&a=nav", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        Logger2.logInfo(TAG, "onFailure");
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        Logger2.logInfo(TAG, "loadMenuInfo = onSuccess");
                        try {
                            String response = new String(arg2, HTTP.UTF_8);
                            Logger2.logInfo(TAG, "response = " + response);
                            HomeNavigationBean bean = HomeNavigationBean.getBean(response);
                            if (bean != null && bean.data != null && bean.data.size() > 1) {
                                FileUtil.saveObject(bean, "base_fragment_discovery");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(TAG, "onCreate MLink :" + isAd + " Constants.screenWidth=" + AppConstants.screenWidth + " Constants.screenHeigh=" + AppConstants.screenHeight);

        String linktype = getIntent().getStringExtra("type");
        String docid = getIntent().getStringExtra("id");
        String sign = getIntent().getStringExtra("sign");
        String video = getIntent().getStringExtra("video");
        String url = getIntent().getStringExtra("url");
        String titleimg = getIntent().getStringExtra("image");
        String title = getIntent().getStringExtra("title");
        if (linktype != null) {
            setTheme(R.style.WelcomeThemeDay);
        }
        beginTime = System.currentTimeMillis();
        noAd = false;

        layoutFrame = (FrameLayout) findViewById(R.id.iv_activity_splash_layout);
        splashBg = (ImageView) findViewById(R.id.iv_activity_splash_bg);
        logoImage = (ImageView) findViewById(R.id.iv_activity_splash);
        splashBg.setOnClickListener(this);

        skipLayout = (LinearLayout) findViewById(R.id.iv_activity_splash_skip);
        skipLayout.setOnClickListener(this);

        isAd = getIntent().getStringExtra("isad");

        logoImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.open_logo));

        //类型判断
        if (linktype != null && docid != null && !StringUtils.isEmpty(sign)) {
            requestAppLink(linktype, docid, sign);
        } else if (linktype != null && (docid != null || video != null || url != null)) {
            startPushActivity(new PushBean(docid, url, video, title, titleimg, linktype));
        } else if (isAd != null && isAd.equals("1")) {
            Logger2.logInfo(TAG, "MLink不显示广告");
        } else {
            Logger2.logInfo(TAG, "MLink显示广告");
            loadSplashAd();
        }
        Logger2.logInfo(TAG, "MLinkshow time:" + sleepTime);
    }

    // 判断下次请求时间和本地缓存的广告文件 -> 可用就用缓存的广告 -> 否则网络请求 ->
    // 缓存广告数据并更新 nextreq; -> 广告为空, 不显示广告; 广告不为空, 显示广告
    private void loadSplashAd() {
        //获取广告下次请求时间
        long next_req_ad = 0;
        try {
            // next_req_ad is an absolute time in epoch milliseconds, written when a response with
            // ads arrives; the cache file is reused only while the current time has not passed it.
            next_req_ad = PreferenceUtils.getLong(this, "sp_key_ad_nextreq");
            String readps = PreferenceUtils.getString(this, "sp_key_ad_id");

            if (readps != null) {
                // Unlike initViews, a parse error here resets only sleepTime and leaves adPosition
                // at whatever it already held.
                adPosition = Integer.parseInt(readps.split(":")[0]);
                sleepTime = Integer.parseInt(readps.split(":")[1]);
            }
            if (sleepTime < 500) {
                sleepTime = 1500;
            }
        } catch (Exception e) {
            sleepTime = 1500;
            e.printStackTrace();
        }

        Logger2.logInfo(TAG, "adPosition = " + adPosition + " :" + next_req_ad + " sleep=" + sleepTime);

        if (FileUtil.fileExists(AppConstants.externalCacheDir + AppConstants.dataDirName + adFileName) && System.currentTimeMillis() <= next_req_ad) {
            String responseJson = FileUtil.readString(AppConstants.externalCacheDir + AppConstants.dataDirName, adFileName);
            Logger2.logInfo(TAG, "IOUtil.fileISExists(Constants.AD_PATH + fileName)" + responseJson);

            // A cached file without ads is deleted so the next launch has to ask the server again.
            adBean = AdBean.getBean(responseJson);

            if (adBean != null && adBean.ads != null && adBean.ads.size() != 0) {
                Logger2.logInfo(TAG, adPosition + "downloadPhoto" + responseJson);
                showAdImage(adPosition);
            } else {
                Logger2.logInfo(TAG, adPosition + "deleteFile" + responseJson);
                FileUtils.deleteFile(AppConstants.externalCacheDir + AppConstants.dataDirName + adFileName);
            }

        } else {
            NanduClient.post("https://api.news.example/friends.php?m=Adv&a=startup", NanduClient.buildParams(new RequestParams(), this.context), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    Logger2.logInfo(TAG, "onFailure");
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    Logger2.logInfo(TAG, "onSuccess");

                    if (!isFinishing()) {
                        String responseJson = null;
                        try {
                            responseJson = new String(arg2, HTTP.UTF_8);
                            Logger2.logInfo(TAG, "response : " + responseJson);

                            // The raw bytes are cached before parsing, but the next-request time
                            // below is advanced only when the response holds ads.
                            FileUtil.saveBytes(arg2, AppConstants.externalCacheDir + AppConstants.dataDirName + adFileName);

                            adBean = AdBean.getBean(responseJson);
                            if (adBean != null && adBean.ads != null && adBean.ads.size() > 0) {
                                // nextreq is in seconds; the 1000L makes the product a long so
                                // large values don't overflow int, e.g. 86400 gives now +
                                // 86,400,000 ms.
                                PreferenceUtils.putLong(SplashActivity.this, "sp_key_ad_nextreq", (System.currentTimeMillis() + adBean.nextreq * 1000L));
                                splashBg.setVisibility(View.VISIBLE);
                                noAd = false;
                                showAdImage(adPosition);
                            } else {
                                splashBg.setVisibility(View.GONE);
                                noAd = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (responseJson != null && responseJson.length() > 0) {
                            Logger2.logInfo(TAG, responseJson);
                        }
                    }
                }
            });
        }
    }

    /**
     * Set by startMain, startWebView and startPushActivity; once true, startMain returns at once
     * so no second screen is opened.
     */
    private boolean mainStarted = false;

    /**
     * 启动页广告，点击后，启动Main主页和落地页
     */
    private void startMainWithAd() {
        // A landing page is added only when click_detect_url is non-null, and it opens ads.url,
        // not that field. startActivities puts MainActivity under WebActivity, so Back from the
        // page returns to the main screen.
        Intent webIntent = null;
        if (startupAdBean != null) {
            if (startupAdBean.ads != null) {
                if (startupAdBean.ads.click_detect_url != null) {
                    webIntent = new Intent(this, WebActivity.class);
                    webIntent.putExtra("url", startupAdBean.ads.url);
                    webIntent.putExtra("menushare", 0);
                }
            }
        }

        Logger2.logInfo(TAG, "start MainActivity");
        Intent mainIntent = new Intent(this, MainActivity.class);

        if (webIntent != null) {
            startActivities(new Intent[]{mainIntent, webIntent});
        } else {
            startActivity(mainIntent);
        }
        finish();
    }

    private void startWebView() {
        Logger2.logInfo(TAG, "startWebViewActivityA");
        if (adBean != null && adBean.ads != null && adBean.ads.size() != 0) {
            // shownPosition is the ad actually on screen; adPosition has already been advanced for
            // the next launch, so it is used only if nothing was shown.
            int position = shownPosition >= 0 ? shownPosition : adPosition;
            String link = adBean.ads.get(position).link;
            String docid = adBean.ads.get(position).docid;
            int menushare = adBean.ads.get(position).menushare;
            // The literal text "null" counts as no link, and a link must pass this check even when
            // a docid is present.
            if (link != null && !link.equals("null")) {
                Logger2.logInfo(TAG, "startWebViewActivityB");
                // A docid takes priority and opens the news page; otherwise a non-empty link opens
                // WebActivity over MainActivity. Both set noAd and mainStarted so further taps and
                // the timer do nothing.
                if (docid != null && !docid.equals("")) {
                    noAd = true;
                    mainStarted = true;
                    startNewsDetail(docid);
                } else if (link != null && !link.equals("")) {
                    noAd = true;
                    mainStarted = true;
                    Logger2.logInfo(TAG, "start MainActivity");
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    Intent webIntent = new Intent(this, WebActivity.class);
                    webIntent.putExtra("url", link);
                    webIntent.putExtra("menushare", menushare);
                    startActivities(new Intent[]{mainIntent, webIntent});
                    finish();
                }
            }
        }
    }

    /**
     * Builds a back stack of MainActivity under NewsActivityNew with type "0", so Back from the
     * article lands on the main screen.
     */
    protected void startNewsDetail(String docid) {
        Logger2.logDebug(TAG, "getNewsDesc==" + docid);

        Intent newsIntent = new Intent(this, NewsActivityNew.class);
        newsIntent.putExtra("docid", docid);
        newsIntent.putExtra("type", "0");

        startActivities(new Intent[]{new Intent(this, MainActivity.class), newsIntent});
        finish();
    }

    /**
     * Picks the image by screen width: ≤480 uses simgurl, ≤720 mimgurl, larger imgurl (1080 gives
     * imgurl). A stored position beyond the list, such as 4 with 3 ads, throws in get and deletes
     * the cache file so the next launch refetches.
     */
    private void showAdImage(int position) {
        if (adBean != null && adBean.ads != null && adBean.ads.size() != 0) {
            String adSrc;
            try {
                AdData adData = adBean.ads.get(position);

                if (AppConstants.screenWidth <= 480) // 判断广告大小， 并选择要下载的采用图片
                    adSrc = adData.simgurl;
                else if (AppConstants.screenWidth <= 720)
                    adSrc = adData.mimgurl;
                else
                    adSrc = adData.imgurl;

                if (adSrc == null || adSrc.equals("")) {
                    Logger2.logInfo(TAG, "downloadPhoto adSrc == null || adSrc.equals(\"\")");
                    return;
                }
            } catch (Exception e) {
                FileUtils.deleteFile(AppConstants.externalCacheDir + AppConstants.dataDirName + adFileName);
                return;
            }
            // Built from the text after the last dot, so "x/ad.png" gives the source's hashCode
            // followed by ".png"; it is only logged here.
            String suffix = adSrc.substring(adSrc.lastIndexOf("."));
            String fileName = adSrc.hashCode() + suffix;
            Logger2.logInfo(TAG, "fileName = " + fileName);

            if (adBean != null) {
                // Recorded before adPosition advances so a tap opens the ad the user sees.
                shownPosition = position;
                adPosition = (adPosition + 1) % adBean.ads.size();
                try {
                    // The saved delay is the next ad's show_time in whole seconds × 1000; an
                    // unparsable value falls back to 1500.
                    sleepTime = ((int) Float.parseFloat(adBean.ads.get(adPosition).show_time)) * 1000;
                } catch (Exception e) {
                    sleepTime = 1500;
                }
            }
            skipLayout.setVisibility(View.VISIBLE);
            Logger2.logInfo(TAG, "adPosition=" + adPosition + " sleep=" + sleepTime);
            PreferenceUtils.putString(SplashActivity.this, "sp_key_ad_id", adPosition + ":" + sleepTime);

            // Marks the image as handled so showAd's pre-draw listener will not replace it with a
            // scaled bitmap.
            imageShown = true;
            Logger2.logInfo(TAG, "adSrc=" + adSrc);
            // The skip bar is hidden when the source is the blank placeholder image compared here,
            // since there is no ad to skip.
            if (adSrc != null && !adSrc.equals("") && !adSrc.equals("http://m.news.example/Public/Images/blank.png")) {
                skipLayout.setVisibility(View.VISIBLE);
            } else {
                skipLayout.setVisibility(View.GONE);
            }
            // GIF sources go through Glide with the inherited requestOptions; all others go
            // through the universal image loader.
            if (adSrc.endsWith(".gif")) {
                Logger2.logInfo("NormalRecyclerviewFragmentNew", "gif:" + adSrc);
                Glide.with(SplashActivity.this).load(adSrc).apply(requestOptions).into(splashBg);
            } else {
                imageLoader.displayImage(adSrc, splashBg);
            }
            Logger2.logInfo(TAG, "downloadPhoto displayImage");
        } else {
            Logger2.logInfo(TAG, "downloadPhoto (ad == null || ad.ads == null || ad.ads.size() == 0");
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the image opens the ad only while an ad is shown. A tap on skip shows the
        // progress bar and hides the skip bar with INVISIBLE, which keeps its layout space, before
        // startMain.
        switch (view.getId()) {
            case R.id.iv_activity_splash_bg:
                if (!noAd) {
                    startWebView();
                }
                break;
            case R.id.iv_activity_splash_skip://skip 事件
                waitProgress.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.INVISIBLE);
                Logger2.logInfo(TAG, "显示广告" + "skipskip");
                startMain();
                break;
        }
    }

    /**
     * Makes sure at most one applink request is sent per activity instance.
     */
    private boolean applinkRequested = false;

    /**
     * 发送applink接口
     */
    private void requestAppLink(final String type, String id, String sign) {
        Logger2.logInfo(TAG, "type:" + type + " id:" + id + " sign:" + sign);

        if (!applinkRequested) {
            applinkRequested = true;
            RequestParams params = new RequestParams();
            params.put("type", type);
            params.put("id", id);
            params.put("sign", sign);
            String deviceId = DeviceIdProvider.getDeviceId(this);
            params.put("deviceid", deviceId);
            NanduClient.post("https://api.news.example/friends.php?m=App&a=applink", params, new AsyncHttpResponseHandler() {
                public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte, Throwable paramThrowable) {
                    startMain();
                }

                public void onFinish() {
                    super.onFinish();
                }

                public void onSuccess(int i, Header[] arrayOfHeader, byte[] paramArrayOfByte) {
                    try {
                        String content = new String(paramArrayOfByte, HTTP.UTF_8);
                        Logger2.logInfo(TAG, "getData content=" + content);
                        PushBean pushBean = PushBean.getBean(content);
                        if (pushBean != null && pushBean.errcode == 0) {
                            startPushActivity(pushBean);
                        } else {
                            startMain();
                            Logger2.logInfo(TAG, (pushBean == null) + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startMain();
                    }
                }
            });
        }
    }

    /**
     * 重定向到各页面(新闻、专题、视频…)
     */
    private void startPushActivity(PushBean pushBean) {
        Logger2.logInfo(TAG, "startPushActivity");
        // Set first so a startMain already scheduled by initViews returns early instead of opening
        // a second screen.
        mainStarted = true;
        Intent intent;
        try {
            if (pushBean != null && pushBean.type.equals("doc") && pushBean.docid != null) {
                intent = new Intent(this, NewsActivityNew.class);
                intent.putExtra("docid", pushBean.docid);
                intent.putExtra("type", "6");
                intent.putExtra("url", pushBean.url);
                intent.putExtra("nc", true);
                intent.putExtra("tit", pushBean.title);

            } else if (pushBean != null && pushBean.type.equals("cate") && pushBean.docid != null) {
                intent = new Intent(this, ThemeContentActivity.class);
                intent.putExtra("ThemeId", pushBean.docid);
                intent.putExtra("name", pushBean.title);

            } else if (pushBean != null && pushBean.type.equals("video") && pushBean.video != null) {
                intent = new Intent(this, NewsActivityNew.class);
                intent.putExtra("docid", pushBean.docid);
                intent.putExtra("type", "5");
                intent.putExtra("url", pushBean.url);
                intent.putExtra("nc", true);
                intent.putExtra("video", pushBean.video);
                intent.putExtra("videoImage", pushBean.titleimg);

            } else if (pushBean != null && pushBean.type.equals("epaper") && pushBean.url != null) {
                intent = new Intent(this, NewsActivityNew.class);
                intent.putExtra("type", "1");
                intent.putExtra("outUrl", pushBean.url);
                intent.putExtra("nc", true);
                intent.putExtra("tit", pushBean.title);

            } else if (pushBean != null && pushBean.type.equals("zone") && pushBean.docid != null) {
                intent = new Intent(this, AuthorZoneActivity.class);
                intent.putExtra("HallOfFameId", pushBean.docid);
                intent.putExtra("author", pushBean.title);

            } else if (pushBean != null && pushBean.type.equals("report") && pushBean.docid != null) {
                intent = new Intent(this, ZhiKuDetailActivity.class);
                intent.putExtra("reportid", pushBean.docid);
            } else {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("nc", true);
            }
        } catch (Exception e) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("nc", true);
        }
        // The timestamp action makes each intent differ from earlier ones; the zero transitions
        // open the target with no animation before the launch screen finishes.
        intent.setAction("" + System.currentTimeMillis());
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
