/*
 * Runs the full-screen splash screen: it can show a rotating startup ad image, then opens
 * MainActivity once a delay has passed. onCreate reads the "isad" extra, and unless it is "1",
 * loadAd gets the ad list, either from a cached JSON file that is still within its next-request
 * time or from a server POST. loadAdImage then picks an image size by screen width and decodes it
 * from a local file, or downloads and caches it. showAd draws the image and saves the next ad
 * index and its display time for the next launch. A tap on the image opens the ad link in
 * WebActivity above MainActivity, and the skip button goes straight to MainActivity.
 */
package com.tallario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import android.graphics.BitmapFactory;
import com.tallario.R;
import com.tallario._activity.MainActivity;
import com.tallario._activity.WebActivity;
import com.tallario._bean.MySpaceBean;
import com.tallario.bean.AdBean;
import com.tallario.bean.AdData;
import com.tallario.utils.Constants;
import com.tallario.common.Logger2;
import com.tallario.utils.FileUtil;
import com.tallario.utils.BitmapUtil;
import com.tallario.utils.FileUtils;
import com.tallario.BuildConfig;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面
 */
public class SplashActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Used both as the log tag and as the page name reported to Umeng analytics.
     */
    private final String tag = "SplashActivity";
    /**
     * Set to this in onCreate, which runs before onResume, so the analytics calls never receive
     * null.
     */
    private Context context;

    /**
     * onPageStart here and onPageEnd in onPause must stay paired for Umeng page timing.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag); // 统计页面
        MobclickAgent.onResume(context); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(context);
    }

    /**
     * This progress bar is made visible only when the skip button is pressed.
     */
    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.splash_pb_wait);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Shown by showAd once an ad is about to be drawn; tapping it runs goToMain.
     */
    private LinearLayout skipLayout;

    /**
     * 显示图片
     */
    @SuppressWarnings("deprecation")
    void showAd() {
        // All the work is posted to the handler, so it runs after onCreate has returned and after
        // postDelayed has already fixed this launch's delay. The showTime computed here therefore
        // only affects what is saved for the next launch.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (SplashActivity.this.isFinishing()) {
                    return;
                }
                // With no decoded bitmap, or with ads turned off by the "isad" extra, nothing is
                // shown or saved.
                if (adBitmap == null || (isAd != null && isAd.equals("1"))) {
                    return;
                }
                // Rotates through the ads, e.g. 3 ads and adPosition 2 give (2 + 1) % 3 = 0.
                // Without a bean, the current index and showTime are saved unchanged.
                int nextPosition = adPosition;
                if (bean != null) {
                    nextPosition = (adPosition + 1) % bean.ads.size();
                    try {
                        // The cast applies before the multiply, so show_time "2.5" gives 2 * 1000
                        // = 2000 ms. Text that cannot be parsed falls back to 1000.
                        showTime = (int) Float.parseFloat(bean.ads.get(nextPosition).show_time) * 1000;
                    } catch (Exception e) {
                        showTime = 1000;
                    }
                }
                try {
                    skipLayout.setVisibility(View.VISIBLE);
                    Logger2.logInfo(tag, "adPosition=" + adPosition + " sleep=" + showTime);
                    // Saved as "index:millis", e.g. "0:2000", which loadAd splits on ":" at the
                    // next start.
                    PreferenceUtils.putString(SplashActivity.this, "sp_key_ad_id", nextPosition + ":" + showTime);
                    viewTreeObserver = adLayout.getViewTreeObserver();
                    // The size is only known after layout, so the bitmap is scaled in a pre-draw
                    // callback to the measured frame size.
                    viewTreeObserver
                            .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    adHeight = adLayout.getMeasuredHeight();
                                    adWidth = adLayout.getMeasuredWidth();
                                    // The listener is never removed and runs on every frame. The
                                    // imageSet flag makes the scale and set happen once, on the
                                    // first frame where the height is above zero.
                                    if (adHeight > 0 && !imageSet) {
                                        imageSet = true;
                                        adImageView
                                                .setImageBitmap(BitmapUtil.scaleBitmap(
                                                        adBitmap, adWidth,
                                                        adHeight));
                                    }
                                    // 计算出所需要的高与宽。
                                    Logger2.logInfo(tag,"height="+adHeight+" width="+adWidth);
                                    // Returning true lets the current frame draw.
                                    return true;
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    // 内存不足时不显示广告图片
                }
            }
        });
    }

    /**
     * Set once the ad link has been opened, so goToMain and further image taps do nothing
     * afterwards.
     */
    private boolean linkOpened = false;

    /**
     * The ad is only loaded when "isad" is not "1". The delayed jump to MainActivity uses whatever
     * showTime loadAd read from preferences, or 1000 ms if loadAd was not called.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MobclickAgent.openActivityDurationTrack(true);
        adLayout = (FrameLayout) findViewById(R.id.iv_activity_splash_layout);
        this.linkOpened = false;
        adImageView = findImageView(R.id.iv_activity_splash_bg);
        adImageView.setOnClickListener(this);
        skipLayout = (LinearLayout) findViewById(R.id.iv_activity_splash_skip);
        skipLayout.setOnClickListener(this);

        isAd = getIntent().getStringExtra("isad");
        Logger2.logInfo(tag, "onCreate:" + isAd
                + " Constants.screenWidth=" + Constants.screenWidth
                + " Constants.screenHeigh=" + Constants.screenHeight);
        if (isAd != null && isAd.equals("1")) {
            Logger2.logInfo(tag, "不显示广告");
        } else {
            Logger2.logInfo(tag, "显示广告");
            loadAd();
        }
        // The MySpace list is only fetched when the build's versionCode is above 203.
        if (BuildConfig.versionCode > 203) {
            loadMySpace();
        }
        Logger2.logInfo(tag, "show time:" + showTime);
        // After showTime ms the main screen opens, unless an ad tap already started it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!adClicked) {
                    goToMain();
                }
            }
        }, showTime);

    }

    /**
     * Starts MainActivity and closes the splash, except after openAdLink, which has already
     * started MainActivity itself.
     */
    private void goToMain() {
        if (!linkOpened) {
            Logger2.logInfo(tag, "显示广告skipskip YYYY");
            startActivity(new Intent(this, MainActivity.class));// 启动主界面
            finish();
        } else {
            Logger2.logInfo(tag, "显示广告skipskip NONO");
        }
    }

    /**
     * Drops the image, recycles the bitmap this activity decoded, and clears the handler, so the
     * delayed goToMain and any pending showAd never run on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adClicked = false;
        try {
            imageSet = false;
            adImageView.setImageBitmap(null);
            if (adBitmap != null) {
                // The bitmap is detached from the ImageView first, so recycling it cannot break a
                // later draw.
                adBitmap.recycle();
                adBitmap = null;
            }
            System.gc();
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A tap on the ad image opens its link at most once. The skip button shows the spinner, hides
     * itself and leaves at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_splash_bg:
                if (!linkOpened) {
                    openAdLink();
                }
                break;
            case R.id.iv_activity_splash_skip:
                progressBar.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.INVISIBLE);
                Logger2.logInfo(tag, "显示广告skipskip");
                goToMain();
                break;
        }
    }

    /**
     * Parsed ad list, filled by loadAd from either the cache or the server.
     */
    private AdBean bean;
    private MySpaceBean mySpaceBean;
    /**
     * Posts the user's token, or an empty string when not logged in, and stores the parsed result
     * in the static MainActivity.mySpace. Parse errors and failures are only logged.
     */
    private void loadMySpace() {
        Logger2.logInfo(tag,
                "loadMyspace :https://api.example/friends.php?m=Myspace&a=lists");
        RequestParams param = new RequestParams();
        if (getNanduApplication().isLoggedIn()) {
            param.put("token", getNanduApplication().getUserToken());
        } else {
            param.put("token", "");
        }
        NanduClient.post("https://api.example/friends.php?m=Myspace&a=lists", param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The response is ignored when the splash is already closing.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            String resultData = new String(responseBody,
                                    "utf-8");
                            Logger2.logInfo(tag, "onSuccess:" + resultData);
                            MainActivity.mySpace = MySpaceBean
                                    .getBean(resultData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        Logger2.logInfo(tag, "onFailure");
                    }
                });
    }

    /**
     * Opens the link of the ad at adPosition. A missing list, a null link or the literal text
     * "null" is ignored.
     */
    private void openAdLink() {
        if (bean == null || bean.ads == null || bean.ads.size() == 0) {
            return;
        }
        String url = bean.ads.get(adPosition).link;
        if (url == null || url.equals("null")) {
            return;
        }
        // Both flags are set before leaving, so the delayed runnable and later clicks do not start
        // MainActivity a second time.
        this.linkOpened = true;
        this.adClicked = true;
        Intent next = new Intent(this, MainActivity.class);
        Intent home = new Intent(this, WebActivity.class);
        home.putExtra("url", url);
        // The two intents build a back stack with WebActivity on top, so going back from the web
        // page lands on MainActivity.
        startActivities(new Intent[]{next, home});
        finish();
    }

    /**
     * Owned by this activity and recycled in onDestroy.
     */
    private Bitmap adBitmap = null;
    private ViewTreeObserver viewTreeObserver;
    private FrameLayout adLayout;
    private ImageView adImageView;
    private int adHeight;
    private int adWidth;
    private ProgressBar progressBar;
    /**
     * Guard so the pre-draw listener sets the scaled image only once.
     */
    private boolean imageSet = false;
    /**
     * Blocks the delayed goToMain once openAdLink has run.
     */
    private boolean adClicked = false;
    /**
     * The "isad" intent extra; "1" turns the ad off.
     */
    private String isAd = "0";
    /**
     * Name of the cached ad-list JSON under Constants.AD_PATH.
     */
    private String adFileName = "adhome.jason";
    /**
     * Index into bean.ads, restored from preferences in loadAd.
     */
    private int adPosition = 0;
    /**
     * Splash delay in milliseconds, kept at 500 or more when it comes from preferences.
     */
    private int showTime = 1000;
    /**
     * Created with the activity on the main thread, so all posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * 加载广告图片
     *
     * @param position
     */
    private void loadAdImage(final int position) {
        // Picks the image URL by screen width: 480 or less uses simgurl, 720 or less uses mimgurl,
        // anything wider uses imgurl. A width of 720, for example, picks mimgurl.
        if (bean == null || bean.ads == null || bean.ads.size() == 0) {
            return;
        }
        final String imgurl;
        try {
            AdData sData = bean.ads
                    .get(position);
            String aimgurl = sData.imgurl;
            int width = Constants.screenWidth;
            if (width <= 480) {
                imgurl = sData.simgurl;
            } else if (width <= 720) {
                imgurl = sData.mimgurl;
            } else {
                imgurl = sData.imgurl;
            }
        } catch (Exception e) {
            // A failed lookup, such as a saved index past the end of the list, deletes the cached
            // ad JSON so the next launch fetches a fresh list.
            FileUtils.deleteFile(Constants.AD_PATH + adFileName);
            return;
        }
        String type = imgurl.substring(imgurl.lastIndexOf("."));
        // The file name is the URL's hash code plus its extension, e.g. ".../a.png" becomes
        // "<hash>.png". The same URL maps to the same file on every launch, and the hash may be
        // negative.
        final String fileName = imgurl.hashCode() + type;
        Logger2.logInfo(tag, "fileName = " + fileName);
        // A cached image is decoded on the main thread and shown straight away.
        if (FileUtil.fileExists(Constants.AD_PATH + fileName)) {
            Logger2.logInfo(tag,
                    "IOUtil.fileISExists(Constants.AD_PATH + fileName)");
            adBitmap = BitmapFactory.decodeFile(Constants.AD_PATH + fileName);
            showAd();
        } else {
            Logger2.logInfo(tag,
                    "IOUtil.fileISExists is not!");
            String[] allowedTypes = new String[]{"image/png",
                    "image/jpeg", "image/gif"};
            // Only PNG, JPEG and GIF responses are accepted by the binary handler.
            NanduClient
                    .get(imgurl, null, new BinaryHttpResponseHandler(
                            allowedTypes) {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, final byte[] fileData) {
                            Logger2.logInfo(tag,
                                    "onSuccess "
                                            + Constants.AD_PATH
                                            + fileName);
                            // A null body is ignored.
                            if (fileData == null) {
                                return;
                            }
                            Logger2.logInfo(
                                    tag,
                                    "AD_PATH = "
                                            + Constants.AD_PATH
                                            + fileName);
                            // The bytes are written to disk on a background thread so a later
                            // launch can take the cached path.
                            new AsyncTask() {

                                @Override
                                protected Object doInBackground(
                                        Object... params) {
                                    Logger2.logInfo(
                                            tag,
                                            "AD_PATH = "
                                                    + Constants.AD_PATH
                                                    + fileName);
                                    FileUtil
                                            .saveBytes(
                                                    fileData,
                                                    Constants.AD_PATH
                                                            + fileName);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(
                                        Object result) {
                                    super.onPostExecute(result);
                                    if (isFinishing()) {
                                        return;
                                    }
                                }
                            }.execute();
                            if (isFinishing()) {
                                return;
                            }
                            if (adBitmap == null
                                    || (isAd != null && isAd
                                    .equals("1"))) {
                                return;
                            }
                            Logger2.logInfo(tag,
                                    "initView(ImagetUtils.getBitmapFromByte(fileData))");
                            adBitmap = BitmapFactory
                                    .decodeByteArray(fileData, 0, fileData.length);
                            showAd();
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // A download failure only shows a network error toast. The splash
                            // still leaves on its timer.
                            showToast(R.string.network_error);
                        }

                    });
        }
    }

    /**
     * Restores the saved index and delay, then uses the cached ad list or fetches a new one.
     */
    private void loadAd() {
        long lastTime = 0;
        try {
            lastTime = PreferenceUtils.getLong(this,
                    "sp_key_ad_nextreq");
            String sp = PreferenceUtils.getString(this,
                    "sp_key_ad_id");
            if (sp != null) {
                // E.g. "2:3000" gives adPosition 2 and showTime 3000. A value that cannot be
                // parsed falls back to 1000 ms.
                adPosition = Integer.parseInt(sp.split(":")[0]);
                showTime = Integer.parseInt(sp.split(":")[1]);
            }
            // Saved delays below 500 ms are raised to 500.
            if (showTime < 500) {
                showTime = 500;
            }
        } catch (Exception e) {
            showTime = 1000;
            e.printStackTrace();
        }
        Logger2.logInfo(tag,
                "adPosition = " + adPosition + " :" + lastTime + " sleep=" + showTime);
        // 缓存文件不存在或已过期时从网络获取
        if (FileUtil
                .fileExists(Constants.AD_PATH
                        + adFileName)
                && System.currentTimeMillis() <= lastTime) {
            // The cache is used only when the file exists and the current time has not passed the
            // stored next-request time. Otherwise the list is requested from the server.
            String json = FileUtil
                    .readString(Constants.AD_PATH, adFileName);
            Logger2.logInfo(tag,
                    "IOUtil.fileISExists(Constants.AD_PATH + fileName)"
                            + json);
            bean = AdBean.getBean(json);
            if (bean == null || bean.ads == null
                    || bean.ads.size() == 0) {
                Logger2.logInfo(tag, adPosition
                        + "deleteFile" + json);
                // A cached list that is unreadable or has no ads is deleted, so the next launch
                // requests it again.
                FileUtils
                        .deleteFile(Constants.AD_PATH
                                + adFileName);
            } else {
                Logger2.logInfo(tag, adPosition
                        + "downloadPhoto" + json);
                loadAdImage(adPosition);
            }
        } else {
            // The POST has no parameters. Failures are only logged, and the splash still leaves on
            // its timer.
            NanduClient.post("http://api.example/friends.php?m=Adv&a=startup", null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            Logger2.logInfo(tag, "onFailure");
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] responseBody) {
                            Logger2.logInfo(tag, "onSuccess");
                            if (isFinishing()) {
                                return;
                            }
                            String resultData = null;
                            try {
                                resultData = new String(
                                        responseBody, "utf-8");
                                // The raw response is cached before parsing, even if it turns out
                                // to hold no ads.
                                FileUtil.saveBytes(
                                        responseBody,
                                        Constants.AD_PATH
                                                + adFileName);
                                bean = AdBean.getBean(resultData);
                                if (bean != null
                                        && bean.ads != null
                                        && bean.ads.size() > 0) {
                                    // nextreq is counted in minutes, so 30 stores now + 1,800,000
                                    // ms. A response with no ads leaves the stored time unchanged.
                                    PreferenceUtils.putLong(SplashActivity.this,
                                            "sp_key_ad_nextreq",
                                            Long.valueOf(System.currentTimeMillis()
                                                    + bean.nextreq * 1000L
                                                    * 60L));
                                    loadAdImage(adPosition);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (resultData != null
                                    && resultData.length() > 0) {
                                Logger2.logInfo(tag, resultData);
                            }
                        }
                    });
        }
    }
}
