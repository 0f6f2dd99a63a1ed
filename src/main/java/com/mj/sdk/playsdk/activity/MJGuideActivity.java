/*
 * Holds the user on a countdown screen before handing off to double-screen video or image
 * playback. Each resume restarts the count from PlayConfig.getRetryCount and starts a chain of
 * one-shot, one-second timers. Each tick reaches the main thread through handler, which shows the
 * new number and calls checkCountdown again. At zero the playback activity starts and this one
 * finishes, and leaving the screen cancels the pending tick. Meanwhile loadIntentData resolves the
 * stored glasses id on a background thread and shows the matching model name, while the buy and
 * glasses-select buttons record a click and open their own screens.
 */
package com.mj.sdk.playsdk.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.tallario._mj.VideoPlayDoubleActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MJGuideActivity extends Activity implements View.OnClickListener {
    private TextView timeView, buyButton, glassSelectButton, introduceView;
    private LinearLayout buyLineLayout, buyLineView;
    /**
     * Timer and task are replaced on every tick; only the latest pair is kept for cancelling.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Remaining seconds; decremented on the timer thread and shown on the main thread through
     * handler messages.
     */
    private int countdown;

    private String videoPath;
    private String imagePath;
    private boolean gyroscopeEnabled = true;
    /**
     * Both 0 and 1 lead to double-screen video in checkCountdown.
     */
    private int fromScreen = 0;

    private boolean vvReport = true;
    private String resName = "";
    private long vvStartTime = 0;// vv播放器打开的时间
    private String yunUrl;

    // 添加Handler处理view的显示属性
    private Handler mainHandler = new Handler();
    /**
     * Created on the main thread with the activity, so its messages run there, where views may be
     * changed; arg1 carries the new count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            timeView.setText(msg.arg1 + "");
            /* 倒计时为0时，则跳转至播放界面 */
            checkCountdown();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "activity_mjsdk_guide"));
        findViews();
        loadIntentData();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty video path selects video mode for the tracker, otherwise image mode; onPause
        // resets with the same test.
        if (videoPath != null && !videoPath.equals("")) {
            SdkTracker.applyPutInMojing(this, true);
        } else {
            SdkTracker.applyPutInMojing(this, false);
        }
        /* 初始化倒计时时间 */
        countdown = PlayConfig.getRetryCount();
        // Shows the full count at once, a second before the first tick.
        timeView.setText(countdown + "");
        String glassesName = GlassesSettings.getInstance(getApplicationContext()).getPreference("GLASSES_NAME");
        // Refreshes the label in case the glasses were changed on the selection screen.
        if(!"".equals(glassesName)) {
            introduceView.setText("当前选择：" + glassesName);
        }
        // Starts a fresh countdown. With a retry count of 3 the screen shows 3, then 2, 1 and 0 at
        // one-second steps, and playback launches at 0.
        checkCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPath != null && !videoPath.equals("")) {
            SdkTracker.resetPutInMojing(this, true);
        } else {
            SdkTracker.resetPutInMojing(this, false);
        }
        // No further task is scheduled once this one is cancelled, so the chain stops here;
        // onResume later restarts from the full count.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Without extras both paths stay null, so the countdown ends with the empty-address toast.
        if (intent != null && intent.getExtras() != null) {
            fromScreen = intent.getIntExtra("intent_screen_from", 0);
            videoPath = intent.getStringExtra("intent_video_path");
            imagePath = intent.getStringExtra("intent_iamge_path");
            gyroscopeEnabled = intent.getBooleanExtra("intent_gyroscope_status", true);
            vvReport = intent.getBooleanExtra("intent_vv_report", true);
            resName = intent.getStringExtra("intent_res_name");
            vvStartTime = intent.getLongExtra("intent_vv_start_time", 0);
            yunUrl = intent.getStringExtra("intent_yun_url");
        }
		// The glasses lookup runs off the main thread; only the label update is posted back
		// through mainHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String KEY = GlassesSettings.getInstance(getApplicationContext()).getPublicGlassesIds();
				// The resolved mode is saved before the list is checked, so it is stored even when
				// no list item matches.
				String glassesMode = GlassesLoader.getInstance(getApplicationContext()).resolveGlassesId(KEY);
				GlassesSettings.getInstance(getApplicationContext())
						.setGlassesMode(glassesMode);

				List<GlassesItem> glasses = GlassesLoader.getInstance(getApplicationContext()).getGlassesList();
				if (glasses == null) {
					return;
				} else if (glasses.size() == 0) {
					return;
				} else {
					for (int i = 0; i < glasses.size(); i++) {
						GlassesItem item = glasses.get(i);
						// The first item whose key equals the mode supplies the saved model name,
						// and the loop stops there.
						if (glassesMode.equals(item.getGlassesKey())) {
							GlassesSettings.getInstance(getApplicationContext())
									.setGlassesMode(glassesMode);
							GlassesSettings.getInstance(getApplicationContext())
									.setPreference("GLASSES_NAME",
											item.getGlassesModel());
							// Views may only be changed on the main thread, so the label update is
							// posted rather than done here.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									String glassesName = GlassesSettings
											.getInstance(getApplicationContext())
											.getPreference(
													"GLASSES_NAME");
									if (!"".equals(glassesName)) {
										introduceView.setText("当前选择："
												+ glassesName);
									}
								}
							});
							break;
						}
					}
				}
			}
		}).start();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtils.getViewId(this, "mtv_buy_button")) {
            // Cancelling the pending task halts the countdown while the shop screen is open;
            // coming back runs onResume, which starts over.
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (videoPath != null && !videoPath.equals("")) {
                reportClick("buyMojing", "video");
            } else {
                reportClick("buyMojing", "pic");
            }
            Intent intent = new Intent(getApplicationContext(),ShopWebActivity.class);
            startActivity(intent);
        } else if (viewId == ResourceUtils.getViewId(this, "mtv_glass_select")) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            Intent intent = new Intent(getApplicationContext(), MJGlassesSelectActivity.class);
            // The selection screen gets isVideo matching this screen's mode, so its own tracking
            // uses the same type.
            if (videoPath != null && !videoPath.equals("")) {
                intent.putExtra("isVideo", true);
                reportClick("changeMojing", "video");
            } else {
                intent.putExtra("isVideo", false);
                reportClick("changeMojing", "pic");
            }
            startActivity(intent);
        }
    }

    private void reportClick(String clickType, String resType) {
        HashMap<String, String> mobMap = new HashMap<String, String>();
        mobMap.put("clickType", clickType);
        // screenType is always sent empty.
        mobMap.put("screenType", "");
        mobMap.put("resType", resType);
        SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, mobMap);
    }

    private void setListeners() {
        buyButton.setOnClickListener(this);
        glassSelectButton.setOnClickListener(this);
    }

    private void findViews() {
        timeView = (TextView) findViewById(ResourceUtils.getViewId(this, "mComputeTime"));
        buyButton = (TextView) findViewById(ResourceUtils.getViewId(this, "mtv_buy_button"));
        glassSelectButton = (TextView) findViewById(ResourceUtils.getViewId(this, "mtv_glass_select"));
        introduceView = (TextView) findViewById(ResourceUtils.getViewId(this, "mtv_glass_introduce"));
        buyLineLayout = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "mBuyLineLayout"));
        buyLineView = (LinearLayout) findViewById(ResourceUtils.getViewId(this, "mBuyLineView"));

        // 是否显示购买按钮
        if (SdkSettings.getInstance(getApplicationContext()).getShowPayButton() == 1) {
            // Buy controls show only when the setting is exactly 1; GONE removes them from the
            // layout instead of leaving blank space.
            buyLineLayout.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            buyLineView.setVisibility(View.VISIBLE);
        } else {
            buyLineLayout.setVisibility(View.GONE);
            buyLineView.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
        }
        // An empty stored name leaves the label's layout text in place.
        String glassesName = GlassesSettings.getInstance(getApplicationContext()).getPreference("GLASSES_NAME");
        if(!"".equals(glassesName)) {
            introduceView.setText("当前选择：" + glassesName);
        }
    }

    /* 检查倒计时状态 */
    private void checkCountdown() {
        // Reached from onResume and from each tick. At zero the last timer is stopped and the
        // count reset before anything launches.
        if (countdown == 0) {
            timer.cancel();
            countdown = PlayConfig.getRetryCount();
            if (videoPath != null && !videoPath.equals("")) {
                // A fromScreen other than 0 or 1 launches nothing and schedules no further tick.
                if (fromScreen == 0) {
                    startDoubleScreenVideo();
                } else if (fromScreen == 1) {
                    startDoubleScreenVideo();
                }
            } else if (imagePath != null && !imagePath.equals("")) {
                startImagePlay();
            } else {
                // With neither a video nor an image path, the user is told and the screen closes.
                Toast.makeText(this, "您的播放地址为空,不能进入双屏播放", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // One-shot task: it decrements once after 1000 ms, and the handler calls back here to
            // schedule the next; for example, 2 becomes 1 after one second.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    countdown = countdown - 1;
                    Message msg = handler.obtainMessage();
                    msg.arg1 = countdown;
                    handler.sendMessage(msg);
                }
            };
            // A new Timer per tick; the previous one has already run its single task.
            timer = new Timer();
            timer.schedule(timerTask, 1000);
        }
    }

    private void startDoubleScreenVideo() {
        Intent intent = new Intent(MJGuideActivity.this, VideoPlayDoubleActivity.class);
        intent.putExtra("intent_video_path", videoPath);
        // Status 2 asks for double-screen playback; yunUrl is added only when non-null.
        intent.putExtra("intent_screen_status", 2);
        intent.putExtra("intent_play_status", 0);
        intent.putExtra("intent_gyroscope_status", gyroscopeEnabled);
        intent.putExtra("intent_vv_report", vvReport);
        intent.putExtra("intent_res_name", resName);
        intent.putExtra("intent_vv_start_time", vvStartTime);
        if(yunUrl != null) {
            intent.putExtra("intent_yun_url", yunUrl);
        }
        startActivity(intent);
        // Finishing removes the guide, so Back from playback does not return to it.
        finish();
    }

    private void startImagePlay() {
        Intent imageIntent = new Intent(MJGuideActivity.this, ImagePlayLandscapeActivity.class);
        imageIntent.putExtra("intent_iamge_path", imagePath);
        imageIntent.putExtra("intent_res_name", resName);
        imageIntent.putExtra("intent_gyroscope_status", gyroscopeEnabled);
        // Status 2 makes ImagePlayActivity use double-screen mode. No half-to-full flag is sent,
        // so its right panel stays hidden.
        imageIntent.putExtra("intent_screen_status", 2);
        imageIntent.putExtra("intent_vv_report", vvReport);
        imageIntent.putExtra("intent_vv_start_time", vvStartTime);
        startActivity(imageIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending tick so it cannot post to handler after the activity is destroyed.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
