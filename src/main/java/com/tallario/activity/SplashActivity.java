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
import com.tallario.R;
import com.tallario._activity.MainActivity;
import com.tallario._bean.MySpaceBean;
import com.tallario.bean.AdBean;
import com.tallario.bean.AdData;
import com.tallario.common.AppConfig;
import com.tallario.common.Logger;
import com.tallario.util.FileUtils;
import com.tallario.util.ImageUtils;
import com.tallario.util.HttpUtil2;
import com.tallario.util.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面
 */
public class SplashActivity extends ActionBarActivity implements
        View.OnClickListener {

    @Override
    int getLayoutId() {
        return R.layout.activity_splash;
    }

    private final String tag = "SplashActivity";
    private Context context;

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

    @Override
    void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.splash_pb_wait);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    private LinearLayout skipLayout;

    /**
     * 显示图片
     */
    @SuppressWarnings("deprecation")
    void showAd() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (SplashActivity.this.isFinishing()) {
                    return;
                }
                if (adBitmap == null || (isAd != null && isAd.equals("1"))) {
                    return;
                }
                if (bean != null) {
                    adPosition = (adPosition + 1) % bean.ads.size();
                    try {
                        showTime = (int) Float.parseFloat(bean.ads.get(adPosition).show_time) * 1000;
                    } catch (Exception e) {
                        showTime = 1000;
                    }
                }
                try {
                    skipLayout.setVisibility(View.VISIBLE);
                    Logger.d(tag, "adPosition=" + adPosition + " sleep=" + showTime);
                    PrefsUtils.put(SplashActivity.this, "sp_key_ad_id", adPosition + ":" + showTime);
                    viewTreeObserver = adLayout.getViewTreeObserver();
                    viewTreeObserver
                            .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    adHeight = adLayout.getMeasuredHeight();
                                    adWidth = adLayout.getMeasuredWidth();
                                    if (adHeight > 0 && !imageSet) {
                                        imageSet = true;
                                        adImageView
                                                .setImageBitmap(ImageUtils.scaleBitmap(
                                                        adBitmap, adWidth,
                                                        adHeight));
                                    }
                                    // 计算出所需要的高与宽。
                                    Logger.d(tag,"height="+adHeight+" width="+adWidth);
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

    private boolean linkOpened = false;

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
        Logger.d(tag, "onCreate:" + isAd
                + " Constants.screenWidth=" + AppConfig.screenWidth
                + " Constants.screenHeigh=" + AppConfig.screenHeight);
        if (isAd != null && isAd.equals("1")) {
            Logger.d(tag, "不显示广告");
        } else {
            Logger.d(tag, "显示广告");
            loadAd();
        }
        if (AppConfig.versionCode > 203) {
            loadMySpace();
        }
        Logger.d(tag, "show time:" + showTime);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!adClicked) {
                    goToMain();
                }
            }
        }, showTime);

    }

    private void goToMain() {
        if (!linkOpened) {
            Logger.d(tag, "显示广告skipskip YYYY");
            startActivity(new Intent(this, MainActivity.class));// 启动主界面
            finish();
        } else {
            Logger.d(tag, "显示广告skipskip NONO");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adClicked = false;
        try {
            imageSet = false;
            adImageView.setImageBitmap(null);
            if (adBitmap != null) {
                adBitmap.recycle();
                adBitmap = null;
            }
            System.gc();
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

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
                Logger.d(tag, "显示广告skipskip");
                goToMain();
                break;
        }
    }

    private AdBean bean;
    private MySpaceBean mySpaceBean;
    private void loadMySpace() {
        Logger.d(tag,
                "loadMyspace :http://api.example/friends.php?m=Myspace&a=lists");
        RequestParams param = new RequestParams();
        if (getLoginUser() != null) {
            param.put("token", getLoginUser().getToken());
        } else {
            param.put("token", "");
        }
        HttpUtil2.post("http://api.example/friends.php?m=Myspace&a=lists", param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            String resultData = new String(responseBody,
                                    "utf-8");
                            Logger.d(tag, "onSuccess:" + resultData);
                            MainActivity.mySpaceBean = MySpaceBean
                                    .getBean(resultData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        Logger.d(tag, "onFailure");
                    }
                });
    }

    private void openAdLink() {
        if (bean == null || bean.ads == null || bean.ads.size() == 0) {
            return;
        }
        String url = bean.ads.get(adPosition).link;
        if (url == null || url.equals("null")) {
            return;
        }
        this.linkOpened = true;
        this.adClicked = true;
        Intent next = new Intent(this, MainActivity.class);
        Intent home = new Intent(this, WebActivity.class);
        home.putExtra("url", url);
        startActivities(new Intent[]{next, home});
        finish();
    }

    private Bitmap adBitmap = null;
    private ViewTreeObserver viewTreeObserver;
    private FrameLayout adLayout;
    private ImageView adImageView;
    private int adHeight;
    private int adWidth;
    private ProgressBar progressBar;
    private boolean imageSet = false;
    private boolean adClicked = false;
    private String isAd = "0";
    private String adFileName = "adhome.jason";
    private int adPosition = 0;
    private int showTime = 1000;
    private Handler handler = new Handler();

    /**
     * 加载广告图片
     *
     * @param position
     */
    private void loadAdImage(final int position) {
        if (bean == null || bean.ads == null || bean.ads.size() == 0) {
            return;
        }
        final String imgurl;
        try {
            AdData sData = bean.ads
                    .get(position);
            String aimgurl = sData.imgurl;
            int width = AppConfig.screenWidth;
            if (width <= 480) {
                imgurl = sData.simgurl;
            } else if (width <= 720) {
                imgurl = sData.mimgurl;
            } else {
                imgurl = sData.imgurl;
            }
        } catch (Exception e) {
            FileUtils.deleteFile(AppConfig.AD_PATH + adFileName);
            return;
        }
        String type = imgurl.substring(imgurl.lastIndexOf("."));
        final String fileName = imgurl.hashCode() + type;
        Logger.d(tag, "fileName = " + fileName);
        if (FileUtils.fileExists(AppConfig.AD_PATH + fileName)) {
            Logger.d(tag,
                    "IOUtil.fileISExists(Constants.AD_PATH + fileName)");
            adBitmap = FileUtils.readBitmap(AppConfig.AD_PATH, fileName);
            showAd();
        } else {
            Logger.d(tag,
                    "IOUtil.fileISExists is not!");
            String[] allowedTypes = new String[]{"image/png",
                    "image/jpeg", "image/gif"};
            HttpUtil2
                    .get(imgurl, null, new BinaryHttpResponseHandler(
                            allowedTypes) {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, final byte[] fileData) {
                            Logger.d(tag,
                                    "onSuccess "
                                            + AppConfig.AD_PATH
                                            + fileName);
                            if (fileData == null) {
                                return;
                            }
                            Logger.d(
                                    tag,
                                    "AD_PATH = "
                                            + AppConfig.AD_PATH
                                            + fileName);
                            new AsyncTask() {

                                @Override
                                protected Object doInBackground(
                                        Object... params) {
                                    Logger.d(
                                            tag,
                                            "AD_PATH = "
                                                    + AppConfig.AD_PATH
                                                    + fileName);
                                    FileUtils
                                            .writeFile(
                                                    fileData,
                                                    AppConfig.AD_PATH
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
                            Logger.d(tag,
                                    "initView(ImagetUtils.getBitmapFromByte(fileData))");
                            adBitmap = ImageUtils
                                    .decodeBitmap(fileData);
                            showAd();
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            showToast(R.string.network_error);
                        }

                    });
        }
    }

    private void loadAd() {
        long lastTime = 0;
        try {
            lastTime = PrefsUtils.getLong(this,
                    "sp_key_ad_nextreq");
            String sp = PrefsUtils.getString(this,
                    "sp_key_ad_id");
            if (sp != null) {
                adPosition = Integer.parseInt(sp.split(":")[0]);
                showTime = Integer.parseInt(sp.split(":")[1]);
            }
            if (showTime < 500) {
                showTime = 500;
            }
        } catch (Exception e) {
            showTime = 1000;
            e.printStackTrace();
        }
        Logger.d(tag,
                "adPosition = " + adPosition + " :" + lastTime + " sleep=" + showTime);
        // 缓存文件不存在或已过期时从网络获取
        if (FileUtils
                .fileExists(AppConfig.AD_PATH
                        + adFileName)
                && System.currentTimeMillis() <= lastTime) {
            String json = FileUtils
                    .readFile(AppConfig.AD_PATH, adFileName);
            Logger.d(tag,
                    "IOUtil.fileISExists(Constants.AD_PATH + fileName)"
                            + json);
            bean = AdBean.getBean(json);
            if (bean == null || bean.ads == null
                    || bean.ads.size() == 0) {
                Logger.d(tag, adPosition
                        + "deleteFile" + json);
                FileUtils
                        .deleteFile(AppConfig.AD_PATH
                                + adFileName);
            } else {
                Logger.d(tag, adPosition
                        + "downloadPhoto" + json);
                loadAdImage(adPosition);
            }
        } else {
            HttpUtil2.post("http://api.example/friends.php?m=Adv&a=startup", null,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            Logger.d(tag, "onFailure");
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, byte[] responseBody) {
                            Logger.d(tag, "onSuccess");
                            if (isFinishing()) {
                                return;
                            }
                            String resultData = null;
                            try {
                                resultData = new String(
                                        responseBody, "utf-8");
                                FileUtils.writeFile(
                                        responseBody,
                                        AppConfig.AD_PATH
                                                + adFileName);
                                bean = AdBean.getBean(resultData);
                                if (bean != null
                                        && bean.ads != null
                                        && bean.ads.size() > 0) {
                                    PrefsUtils.put(SplashActivity.this,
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
                                Logger.d(tag, resultData);
                            }
                        }
                    });
        }
    }
}
