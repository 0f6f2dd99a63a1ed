/*
 * Runs a countdown screen before opening double-screen playback of a video or image. onCreate
 * requests transient audio focus, finds views, reads launch extras, and starts a background lookup
 * that stores the matched glasses model name for the label. Each onResume resets the count from
 * PlayConfig.getRetryCount() and starts a chain of ticks. In each tick a one-shot TimerTask
 * decrements the count and sends it to countdownHandler, which shows it and schedules the next
 * tick. At zero the chain opens the video or image player and finishes. onPause, onDestroy and the
 * two buttons cancel the pending tick.
 */
package com.tallario._mj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvarix.sdk.glasses.GlassesItem;
import com.jalvarix.sdk.settings.GlassesLoader;
import com.jalvarix.sdk.settings.GlassesSettings;
import com.mj.sdk.playsdk.activity.ImagePlayLandscapeActivity;
import com.mj.sdk.playsdk.activity.MJGlassesSelectActivity;
import com.mj.sdk.playsdk.activity.ShopWebActivity;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.tallario.common.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MJGuideActivity extends Activity implements View.OnClickListener {
    /**
     * Decremented on the Timer thread and read on the main thread in tickCountdown.
     */
    private int countdownSeconds;//倒计时时间
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    private TextView computeTimeView;// 倒计时
    private TextView buyButton;// 现在买
    private TextView glassSelectView;// 重新选择
    private TextView introduceView;
    private String videoPath;// 视频路径
    private String imagePath;//图片路径
    /**
     * loadGlassesInfo replaces this with the extra, which is null when the extra is absent.
     */
    private String resName = "";// 资源名称
    private boolean gyroscopeEnabled = true;// 是否开启陀螺仪
    /**
     * Both 0 and 1 open the video player at zero. With any other value and a video path, the
     * countdown stops and this screen stays open.
     */
    private int screenFrom = 0;


    private boolean vvReport = true;// 是否上报vv
    private long vvStartTime = 0;
    /**
     * Created during field initialization on the main thread, so the background glasses lookup
     * posts its label update through it.
     */
    private Handler mainHandler = new Handler();

    private String yunUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestAudioFocus();
        setContentView(ResourceUtils.getLayoutId(this, "activity_mjsdk_guide"));
        initViews();
        loadGlassesInfo();
        bindListeners();
    }

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        // Focus is requested only on API levels above ECLAIR_MR1. Below that, audioManager stays
        // null and onDestroy skips abandoning focus.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            audioManager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Logger2.logInfo("MJGuideActivity", "onAudioFocusChange: " + focusChange);
                    // Only a permanent loss gives up focus; transient losses are only logged.
                    // Nulling audioManager makes onDestroy skip a second abandon.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Logger2.logInfo("MJGuideActivity", "AudioManager.AUDIOFOCUS_LOSS");
                        audioManager.abandonAudioFocus(focusListener);
                        audioManager = null;
                    }
                }
            };
            if (audioManager != null) {
                int result = audioManager.requestAudioFocus(focusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // A denied request is only left unlogged; nothing else depends on the result.
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Logger2.logInfo("MJGuideActivity", "audio focus been granted");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Throughout this class, a non-empty videoPath selects the video branch and anything else
        // is treated as an image.
        if (videoPath != null && !videoPath.equals("")) {
            SdkTracker.applyPutInMojing(this, true);
        } else {
            SdkTracker.applyPutInMojing(this, false);
        }
        // 每次界面恢复时重置倒计时
        countdownSeconds = PlayConfig.getRetryCount();
        computeTimeView.setText(String.valueOf(countdownSeconds));
        String showName = GlassesSettings.getInstance(getApplicationContext())
                .getPreference("GLASSES_NAME");
        if (!"".equals(showName)) {
            introduceView.setText("当前选择：" + showName);
        }

        // Starts a new tick chain on every resume; the chain from the previous resume was
        // cancelled in onPause.
        tickCountdown();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPath != null && !videoPath.equals("")) {
            SdkTracker.resetPutInMojing(this, true);
        } else {
            SdkTracker.resetPutInMojing(this, false);
        }
        // The task and the timer are both cancelled so no further tick is scheduled while the
        // screen is paused.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 读取启动参数，并在后台匹配之前保存的眼镜信息
     */
    private void loadGlassesInfo() {
        Intent intent = getIntent();
        // Without extras both paths stay null, so the countdown ends with the toast and finish().
        if (null != intent && intent.getExtras() != null) {
            screenFrom = intent.getIntExtra("intent_screen_from", 0);
            videoPath = intent.getStringExtra("intent_video_path");
            // The key must keep this exact spelling, matching the extra that openImagePlayer
            // sends.
            imagePath = intent.getStringExtra("intent_iamge_path");
            gyroscopeEnabled = intent.getBooleanExtra("intent_gyroscope_status", true);
            vvReport = intent.getBooleanExtra("intent_vv_report", true);// 是否上报vv
            resName = intent.getStringExtra("intent_res_name");// 资源名称
            vvStartTime = intent.getLongExtra("intent_vv_start_time", 0);
            yunUrl = intent.getStringExtra("intent_yun_url");
        }
        // The lookup runs off the main thread. The resolved key is stored straight away, but the
        // name is stored only when an item's key equals it. If nothing matches, the previously
        // stored name and label stay as they were.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String glassKey = GlassesSettings.getInstance(getApplicationContext()).getPublicGlassesIds();
                String resolvedKey = GlassesLoader.getInstance(getApplicationContext()).resolveGlassesId(glassKey);
                // 存储最新匹配的key值
                GlassesSettings.getInstance(getApplicationContext()).setGlassesMode(resolvedKey);
                List<GlassesItem> list = GlassesLoader.getInstance(getApplicationContext()).getGlassesList();
                if (list == null || list.size() == 0) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    GlassesItem item = list.get(i);
                    if (resolvedKey.equals(item.getGlassesKey())) {
                        // 找到对应的镜子信息
                        // 存储
                        GlassesSettings.getInstance(getApplicationContext()).setGlassesMode(resolvedKey);
                        GlassesSettings.getInstance(getApplicationContext()).setPreference("GLASSES_NAME", item.getGlassesModel());
                        // introduceView is a view, so the label update is posted to the main
                        // thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String showName = GlassesSettings.getInstance(getApplicationContext())
                                        .getPreference("GLASSES_NAME");
                                if (!"".equals(showName)) {
                                    introduceView.setText("当前选择：" + showName);
                                }
                            }
                        });
                        // The first matching item wins and ends the search.
                        return;
                    }
                }


            }
        }).start();

    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtils.getViewId(this, "mtv_buy_button")) {// 现在购买
            // Only the task is cancelled here; the onPause that follows startActivity also cancels
            // the timer.
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            if (videoPath != null && !videoPath.equals("")) {// 视频
                reportClick("buyMojing", "video");
            } else {// 图片
                reportClick("buyMojing", "pic");
            }
            startActivity(new Intent(getApplicationContext(), ShopWebActivity.class));
        } else if (viewId == ResourceUtils.getViewId(this, "mtv_glass_select")) {// 重新选择镜子
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            Intent intent = new Intent(getApplicationContext(), MJGlassesSelectActivity.class);
            if (videoPath != null && !videoPath.equals("")) {// 视频
                intent.putExtra("isVideo", true);
                reportClick("changeMojing", "video");
            } else {// 非视频
                intent.putExtra("isVideo", false);
                reportClick("changeMojing", "pic");
            }
            startActivity(intent);
        }
    }

    /**
     * 重新选择镜子和现在买上报
     */
    private void reportClick(String clickType, String resType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("clickType", clickType);
        // Unlike the error view's report, screenType is sent empty here.
        map.put("screenType", "");
        map.put("resType", resType);
        SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, map);
    }

    private void bindListeners() {
        buyButton.setOnClickListener(this);
        glassSelectView.setOnClickListener(this);
    }

    private void initViews() {
        computeTimeView = (TextView) findViewById(ResourceUtils.getViewId(this, "mComputeTime"));
        buyButton = (TextView) findViewById(ResourceUtils.getViewId(this, "mtv_buy_button"));
        glassSelectView = (TextView) findViewById(ResourceUtils.getViewId(this, "mtv_glass_select"));
        introduceView = (TextView) findViewById(ResourceUtils.getViewId(this, "mtv_glass_introduce"));
        LinearLayout buyLineLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "mBuyLineLayout"));
        LinearLayout buyLineView = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "mBuyLineView"));
        // 控制面板购买按钮的显示
        int status_bar = SdkSettings.getInstance(getApplicationContext()).getShowPayButton();
        // The buy row, line and button are shown only when the setting is exactly 1; any other
        // value hides all three.
        if (1 == status_bar) {// 购买按钮可用
            buyLineLayout.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            buyLineView.setVisibility(View.VISIBLE);
        } else {// 购买按钮不可用
            buyLineLayout.setVisibility(View.GONE);
            buyLineView.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
        }
        // This sets the initial label from the stored name; onResume and the background lookup
        // refresh it later.
        if (!"".equals(GlassesSettings.getInstance(getApplicationContext()).getPreference("GLASSES_NAME"))) {
            introduceView.setText("当前选择："
                    + GlassesSettings.getInstance(getApplicationContext())
                    .getPreference("GLASSES_NAME"));
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there. It shows the count carried in arg1
     * and then calls tickCountdown to schedule the next tick.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            computeTimeView.setText(String.valueOf(msg.arg1));
            tickCountdown();
        }
    };

    /**
     * Each call either finishes the countdown or schedules exactly one tick. For example, with a
     * count of 3 the ticks show 2, 1 and 0, and the call after 0 opens the player about three
     * seconds after the start.
     */
    private void tickCountdown() {
        if (countdownSeconds == 0) {
            countdownTimer.cancel();
            // The count is reset to the retry count before this screen is left.
            countdownSeconds = PlayConfig.getRetryCount();
            if (videoPath != null && !videoPath.equals("")) {// 视频
                if (screenFrom == 0) {
                    openVideoPlayer();
                } else if (screenFrom == 1) {
                    openVideoPlayer();
                }
            } else if (imagePath != null && !imagePath.equals("")) {//图片
                openImagePlayer();
            } else {
                // Neither a video path nor an image path is set, so the user is told and the
                // screen closes.
                Toast.makeText(this, "您的播放地址为空,不能进入双屏播放", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdownSeconds--;
                    Message msg = countdownHandler.obtainMessage();
                    msg.arg1 = countdownSeconds;
                    countdownHandler.sendMessage(msg);
                }
            };
            countdownTimer = new Timer();
            // This is a one-shot delay of 1000 ms on a new Timer; repetition comes only from the
            // handler calling tickCountdown again.
            countdownTimer.schedule(countdownTask, 1000);
        }
    }


    /**
     * 打开视频双屏
     */
    private void openVideoPlayer() {
        Intent intent = new Intent(this, VideoPlayDoubleActivity.class);
        intent.putExtra("intent_video_path", videoPath);
        intent.putExtra("intent_screen_status", 2);// 双屏
        // The screen and play status values are read by the receiving activity.
        intent.putExtra("intent_play_status", 0);
        intent.putExtra("intent_gyroscope_status", gyroscopeEnabled);
        intent.putExtra("intent_vv_report", vvReport);// 是否上报vv
        intent.putExtra("intent_res_name", resName);
        intent.putExtra("intent_vv_start_time", vvStartTime);
        // The cloud URL extra is added only when it was received; the image player never gets it.
        if (yunUrl!=null){
            intent.putExtra("intent_yun_url", yunUrl);
        }
        startActivity(intent);
        // finish() removes this screen, so going back from the player does not return to the
        // countdown.
        finish();
    }

    /**
     * 打开图片双屏
     */
    private void openImagePlayer() {
        Intent intent = new Intent(this, ImagePlayLandscapeActivity.class);
        intent.putExtra("intent_iamge_path", imagePath);
        intent.putExtra("intent_res_name", resName);
        intent.putExtra("intent_gyroscope_status", gyroscopeEnabled);
        intent.putExtra("intent_screen_status", 2);// 双屏
        intent.putExtra("intent_vv_report", vvReport);// 是否上报vv
        intent.putExtra("intent_vv_start_time", vvStartTime);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Focus is abandoned only if it is still held, because a permanent loss already nulled
        // audioManager.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it does not close this screen; other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
