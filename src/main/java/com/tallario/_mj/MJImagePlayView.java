/*
 * Wraps a panoramic image player in a layout with a title bar, a side panel, an error view, a back
 * button, a progress indicator and watermark views, and drives image loading and view-count
 * reporting. playImage first sends an end report for any previous image. It then starts
 * asynchronous SDK init; on success with permission it shows the player, applies the screen layout
 * and runs LoadImageTask, which downloads the file in the background and hands the bitmap to the
 * player's event queue. screenStatus (0, 1 or 2, per the field comment) decides which controls
 * appear, whether a gyroscope choice is kept and how reports are tagged. A Timer and Handler
 * countdown hides the side panel or back button about three seconds after it starts; taps on the
 * panorama push that back or bring the control back. startTime, pausedTime and imageLoaded feed
 * the end report sent from playImage or onStopView.
 */
package com.tallario._mj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvarix.playersdk.widget.PanoramImagePlayerView;
import com.jalvarix.sdk.listener.OnGLClickListener;
import com.jalvarix.sdk.settings.DeviceConfig;
import com.mj.sdk.playsdk.activity.ImagePlayActivity;
import com.mj.sdk.playsdk.activity.ImagePlayLandscapeActivity;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.MediaHelper;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkAccessor;
import com.mj.sdk.playsdk.helper.SdkInitializer;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.mj.sdk.playsdk.view.MJPlayRightView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MJImagePlayView extends RelativeLayout {
	/**
	 * Two click paths cast this to an activity: the back button to ImagePlayLandscapeActivity, and
	 * openGuideActivity in full screen to ImagePlayActivity, so those paths fail with a
	 * ClassCastException under any other host.
	 */
	private Context context;
	
	private PanoramImagePlayerView panoramaView;
	private MJPlayTittleView titleView;
	private MJPlayRightView rightView;
	private MJErrorView errorView;
	private Button backButton;
	private LinearLayout progressView;
	private ImageView logoView;
	private TextView versionView;
	
	protected String imagePath;
	protected String resName;
	
	// 0 半屏，1 全屏，2 双屏
	private int screenStatus = 0;
	/**
	 * True while the side panel or back button is slid out; the countdown and the tap handler
	 * branch on it.
	 */
	private boolean panelHidden = false;
	
	//是否可以上报VV数据
	private boolean canVVReport = true;
	
	/**
	 * Set when the bitmap is applied; zero means no running session, and playImage sends its end
	 * report only when this is nonzero.
	 */
	private long startTime = 0;
	private boolean imageLoaded = false;
	/**
	 * Milliseconds spent away in another activity, gathered in onResumeView and subtracted from
	 * the duration of the next end report.
	 */
	private long pausedTime = 0;
	
	protected Timer countdownTimer;
	TimerTask countdownTask;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so
	 * onCountdownTick runs there and not on the Timer thread.
	 */
	private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onCountdownTick();
        }
    };
	/**
	 * Seconds left before the controls auto-hide; taps and toggles set it back to 3.
	 */
	protected int countdown = 3;
	
	public MJImagePlayView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public MJImagePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		// Resets the shared default on each construction; onResumeView later applies this default
		// through setGyroscopeEnable.
		PlayConfig.GYROSCOPE_ENABLED_DEFAULT = true;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Views are found by names resolved at runtime through ResourceUtils, not by generated R
		// ids.
		View view = inflater.inflate(ResourceUtils.getLayoutId(context, "layout_mjsdk_imageview"), null);
		
		panoramaView = (PanoramImagePlayerView)view.findViewById(ResourceUtils.getViewId(context, "view_picview"));
		titleView = (MJPlayTittleView) view.findViewById(ResourceUtils.getViewId(context, "mMJPlayTittleView"));
		rightView = (MJPlayRightView) view.findViewById(ResourceUtils.getViewId(context, "mMJPlayRightView"));
		errorView = (MJErrorView)view.findViewById(ResourceUtils.getViewId(context, "mImageErrorView"));
		backButton = (Button)view.findViewById(ResourceUtils.getViewId(context, "button_back"));
		progressView = (LinearLayout)view.findViewById(ResourceUtils.getViewId(context, "mMJProgressBarLay"));
		logoView = (ImageView)view.findViewById(ResourceUtils.getViewId(context, "imageview_logo"));
		versionView = (TextView)view.findViewById(ResourceUtils.getViewId(context, "textview_wm_version"));
		
		rightView.setIsVideo(false);
		errorView.setIsVideo(false);
		titleView.setVideo(false);
		
		rightView.setParentView(this);
		errorView.setParentView(this);
		titleView.setParentView(this);
		
		bindListeners();
		
		this.addView(view);
	}
	
	public void setPlayInfo(String url, String title) {
		// Only non-empty values overwrite, so passing null or "" keeps the earlier path or title.
		if (null != url && !url.equals("")) {
			this.imagePath = url;
		}
		if (null != title && !title.equals("")) {
			this.resName = title;
		}
	}
	
	public void setDoubleScreen(boolean isDoubleScreen) {
		panoramaView.setDoubleScreen(isDoubleScreen);
	}
	
	public void setScreenStatus(int status) {
		// The raw value is stored even when unknown; for example 5 gets the half-screen layout,
		// but the checks elsewhere for 0 or 1 treat it as neither.
		screenStatus = status;
		if (1 == status) {
			showAllScreenLayout();
		} else if (2 == status) {
			showDoubleScreenLayout();
		} else {
			showHalfScreenLayout();
		}
	}
	
	public int getScreenStatus() {
		return screenStatus;
	}
	
	public void setRightViewShown(boolean show) {
		rightView.setFullScreenVisible(show);
	}
	
	private void updateWatermarkViews() {
		// Logo and version appear only when their setting is 1 and the view is not in double
		// screen.
		if (1 == SdkSettings.getInstance(context).getWmLogo()) {
			if (2 == screenStatus) {
				logoView.setVisibility(View.GONE);
			} else {
				logoView.setVisibility(View.VISIBLE);
			}
		} else {
			logoView.setVisibility(View.GONE);
		}
		
		if (1 == SdkSettings.getInstance(context).getWmVersion()) {
			if (2 == screenStatus) {
				versionView.setVisibility(View.GONE);
			} else {
				versionView.setText("");
				versionView.setVisibility(View.VISIBLE);
			}
		} else {
			versionView.setVisibility(View.GONE);
		}
	}
	
	public void playImage(String url, String title) {
		// The end report is sent before the fields below change, so its duration and title still
		// belong to the previous image.
		if (canVVReport && startTime != 0 && imageLoaded) {
			//上报播放结束事件
			reportPlayEvent("7");
			startTime = 0;
		}
		
		
		if (null == url || url.equals("")) {
			imageLoaded = false;
			return;
		}
		imagePath = url;
		
		// An empty title returns after imagePath was already replaced, leaving the new path with
		// the old title.
		if (null == title || title.equals("")) {
			imageLoaded = false;
			return;
		}
		resName = title;
		
		progressView.setVisibility(View.VISIBLE);
		
		SdkAccessor.getInstance(context).init(new SdkInitializer.InitCallback() {

			@Override
			public void onInitResult(boolean success) {
				// The tap handler checks this flag, so taps on the panorama do nothing until init
				// succeeds.
				PlayConfig.debugEnabled = success;
				
				if (success) {
					if (1 == SdkSettings.getInstance(context).getSdkPermission()) {
						//如果SDK权限打开，才上报VV数据
						if (canVVReport || screenStatus == 2) {
							reportPlayEvent("1");
						}
						
						showImageViews();
						// Reapplies the mode layout after showImageViews has reset title and panel
						// visibility.
						setScreenStatus(screenStatus);
						progressView.setVisibility(View.GONE);
						// The task's onPreExecute shows the progress indicator again right after
						// the line above hides it, and it stays until the download ends.
						new LoadImageTask().execute();
					} else {
						showErrorView();
					}
				} else {
					showLoadFailed();
				}
			}
			
		});
	}
	
	private void showImageViews() {
		// Prepares the error view for later use but keeps it hidden while the player is shown.
		errorView.setViewVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		panoramaView.setVisibility(View.VISIBLE);
		if (1 == SdkSettings.getInstance(context).getShowBanner()) {
			if (screenStatus == 0 || screenStatus == 1) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		} else {
			titleView.setVisibility(View.GONE);
		}
		rightView.setVisibility(View.VISIBLE);
		updateWatermarkViews();
	}
	
	/**
	 * Shown when init succeeds but SDK permission is off; the title visibility changes only in
	 * modes 0 and 1.
	 */
	private void showErrorView() {
		progressView.setVisibility(View.GONE);
		panoramaView.setVisibility(View.INVISIBLE);
		if (screenStatus == 0 || screenStatus == 1) {
			titleView.setVisibility(View.VISIBLE);
		}
		rightView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	public void startCountdown() {
		// Each tick schedules the next, so one call starts a chain that ends in hiding the
		// controls.
		onCountdownTick();
	}
	
	private void bindListeners() {
		panoramaView.setOnGLClickListener(new OnGLClickListener() {

			@Override
			public void onGLClick() {
				if (PlayConfig.debugEnabled) {
					// While the controls are visible a tap only resets the count, so the pending
					// tick chain runs three more seconds before hiding them.
					if (!panelHidden) {
						countdown = 3;
					} else {
						if (screenStatus == 2) {
							toggleBackButton();
						} else {
							toggleRightPanel();
						}
					}
				}
			}
			
		});
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//上报双屏穿件返回按钮点击监测
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("clickType", "double_screen_back");
				params.put("screenType", "double");
				params.put("resType", "image");
				SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, params);
				
				((ImagePlayLandscapeActivity)context).finish();
			}
			
		});
	}
	
	/**
	 * Shown when SDK init fails; unlike showErrorView it also hides the title bar.
	 */
	private void showLoadFailed() {
		progressView.setVisibility(View.GONE);
		panoramaView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(1);
		errorView.setVisibility(View.VISIBLE);
	}
	
	protected void openPlayActivity() {
		// Opens the full-screen activity with reporting turned off, so the view it opens does not
		// report the same image again; the gyroscope state is carried over.
		Intent intent = new Intent(context, ImagePlayActivity.class);
		intent.putExtra("intent_iamge_path", imagePath);
		intent.putExtra("intent_gyroscope_status", isGyroscopeOn());
		intent.putExtra("intent_screen_status", 1);
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_vv_report", false);
		intent.putExtra("intent_is_half_to_full", 1);
		context.startActivity(intent);
	}
	
	protected void openGuideActivity(int screen) {
		Intent intent = new Intent(context, MJGuideActivity.class);
		intent.putExtra("intent_iamge_path", imagePath);
		intent.putExtra("intent_gyroscope_status", isGyroscopeOn());
		intent.putExtra("intent_screen_from", screen);
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_vv_report", false);
		context.startActivity(intent);
		
		// A nonzero lastVvTime makes onResumeView add the time spent in the guide to pausedTime;
		// when reporting in full screen it is cleared because this activity is finished below.
		if (canVVReport && screenStatus == 1) {
			PlayConfig.lastVvTime = 0;
		} else {
			PlayConfig.lastVvTime = System.currentTimeMillis();
		}
		
		if (screenStatus == 1) {
			((ImagePlayActivity)context).finish();
		}
	}
	
	private final class LoadImageTask extends AsyncTask<String, Integer, Uri> {
		MediaHelper loader = new MediaHelper();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Uri doInBackground(String... arg0) {
			Uri uri = null;
			try {
				uri = loader.downloadFile(imagePath, new File(PlayConfig.SDK_DATA_DIR));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return uri;
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			showImage(result);
		}
		
		protected void showImage(final Uri uri) {
			super.onPostExecute(uri);
			progressView.setVisibility(View.GONE);
			
			try {
				// Decoding, setting the bitmap and reporting run in a Runnable queued through the
				// player's root view, not inside this callback.
				panoramaView.getRootView().queueEvent(new Runnable() {
					public void run() { 
						Bitmap bitmap = loader.loadBitmap(context, uri);
						
						panoramaView.setImageBitmap(bitmap);
						
						// The countdown and startTime begin only once the bitmap is set, so the
						// reported duration counts from display.
						startCountdown();
						
						startTime = System.currentTimeMillis();
						
						if (canVVReport || screenStatus == 2) {
							// A null bitmap, such as after a failed download, reports failure and
							// leaves imageLoaded false, which later blocks the end report.
							if (bitmap != null) {
								imageLoaded = true;
								//上报开始播放
								reportPlayEvent("2");
							} else {
								imageLoaded = false;
								//上报播放失败
								reportPlayEvent("3");
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Reached only when queueing the Runnable throws; it reports the same failure as a
				// null bitmap.
				if (canVVReport || screenStatus == 2) {
					imageLoaded = false;
					//上报播放失败
					reportPlayEvent("3");
				}
			}
			
			
		}
	}
	
	public void pausePanorama() {
		// Forwards to the player's onDestroy, not to its onPause.
		panoramaView.onDestroy();
	}
	
	private void showDoubleScreenLayout() {
		// Double screen shows only the back button; title and side panel are removed.
		titleView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
	}
	
	private void showAllScreenLayout() {
		// Full screen shows the title with its back button and switches the side panel's
		// full-screen icon.
		updateTitleForFullScreen();
		rightView.setVisibility(View.VISIBLE);
		rightView.setAllScreenBackground(true);
		backButton.setVisibility(View.GONE);
	}
	
	private void updateTitleForFullScreen() {
		if (1 == SdkSettings.getInstance(context).getShowBanner() && (screenStatus == 0 || screenStatus == 1)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.showBackButton();
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
	
	private void showHalfScreenLayout() {
		if (1 == SdkSettings.getInstance(context).getShowBanner() && (screenStatus == 0 || screenStatus == 1)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.hideBackButton();
		} else {
			titleView.setVisibility(View.GONE);
		}
		rightView.setVisibility(View.VISIBLE);
		rightView.setAllScreenBackground(false);
		backButton.setVisibility(View.GONE);
	}
	
	private void toggleRightPanel() {
		// Hiding cancels and drops the timer so no pending tick can toggle again; showing resets
		// the count and starts a new chain.
		if (!panelHidden) {
			panelHidden = true;
			Animation anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "mjsdk_slide_out_right"));
			rightView.startAnimation(anim);
			rightView.setVisibility(View.INVISIBLE);
			
			if (null != countdownTimer) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
		} else {
			countdown = 3;
			panelHidden = false;
			Animation anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "mjsdk_slide_in_right"));
			rightView.startAnimation(anim);
			rightView.setVisibility(View.VISIBLE);
			startCountdown();
		}
	}
	
	private void toggleBackButton() {
		// Same hide and show cycle as toggleRightPanel, applied to the back button in double
		// screen.
		if (!panelHidden) {
			if (null != countdownTimer) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			panelHidden = true;
			Animation anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "mjsdk_slide_out"));
			backButton.startAnimation(anim);
			backButton.setVisibility(View.GONE);
		} else {
			countdown = 3;
			panelHidden = false;
			Animation anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, ""));
			backButton.startAnimation(anim);
			backButton.setVisibility(View.VISIBLE);
			startCountdown();
		}
	}

	public void onResumeView() {
		// Adds the time since lastVvTime to pausedTime and clears it; for example, a stamp of
		// 10,000 ms resumed at 25,000 ms adds 15,000 ms, and 15 s later comes off the reported
		// duration.
		if (0 != PlayConfig.lastVvTime) {
			long backTime = PlayConfig.lastVvTime;
			PlayConfig.lastVvTime = 0;
			pausedTime += System.currentTimeMillis() - backTime;
		}
		panoramaView.onResume();
		// Reapplies the shared default, so a gyroscope choice made in another instance of this
		// view carries over.
		setGyroscopeEnable(PlayConfig.GYROSCOPE_ENABLED_DEFAULT);
		
		//更新按钮文字
		if (ApkUtils.isAppInstalled(context, "")) {
			titleView.setInstallButtonText("");
		} else if (ApkUtils.isApkExists("", DeviceConfig.getFilePath("", "down"))) {
			titleView.setInstallButtonText("");
		} else {
			titleView.setInstallButtonText("");
		}
		
		SdkTracker.applyPicDisplayMode(context, screenStatus);
	}
	
	public void onShowView() {
		panoramaView.onResume();
		// Banner visibility is updated only when SDK permission is 1; otherwise the title keeps
		// its current state.
		if (1 == SdkSettings.getInstance(context).getSdkPermission()) {
			//判断是否显示banner
			if (1 == SdkSettings.getInstance(context).getShowBanner() && (screenStatus == 0 || screenStatus == 1)) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		//更新按钮文字
		if (ApkUtils.isAppInstalled(context, "")) {
			titleView.setInstallButtonText("");
		} else if (ApkUtils.isApkExists("", DeviceConfig.getFilePath("", "down"))) {
			titleView.setInstallButtonText("");
		} else {
			titleView.setInstallButtonText("");
		}
		SdkTracker.applyPicDisplayMode(context, screenStatus);
	}
	
	public void onHideView() {
		panoramaView.onPause();
		SdkTracker.resetPicDisplayMode(context, screenStatus);
	}
	
	public void onStopView() {
		panoramaView.reset();
		
		// In double screen the end report needs only a loaded image, ignoring canVVReport and
		// startTime.
		if ((canVVReport && imageLoaded && startTime != 0) || (screenStatus == 2 && imageLoaded)) {
			//上报播放结束事件
			reportPlayEvent("7");
		}
		
		if (null != countdownTimer) {
			countdownTimer.cancel();
		}
		
		if (null != countdownTask) {
			countdownTask.cancel();
		}
		
		// Only half screen clears the stamp; other modes leave it for the next onResumeView.
		if (screenStatus == 0) {
			PlayConfig.lastVvTime = 0;
		}
	}
	
	/**
	 * 值为true时支持陀螺仪，false则不支持
	 * @param support
	 */
	public void setGyroscopeEnable(boolean support) {
		// Half and full screen store the choice in the shared default; double screen always turns
		// the gyroscope on and leaves the default alone.
		if (screenStatus == 0 || screenStatus == 1) {
			PlayConfig.GYROSCOPE_ENABLED_DEFAULT = support;
			panoramaView.setGyroscopeEnable(support);
		} else {
			panoramaView.setGyroscopeEnable(true);
		}
		rightView.refreshGyroscopeIcon();
	}
	
	/**
	 * 检查陀螺仪是否打开
	 * @return 陀螺仪打开返回true，否则false
	 */
	public boolean isGyroscopeOn() {
		return panoramaView.isGyroscopeEnabled();
	}
	
	/**
	 * 设置是否可以上报VV数据
	 * @param canVVReport true表示可以上报，false反之
	 */
	public void setCanVVReport(boolean canVVReport) {
		this.canVVReport = canVVReport;
	}
	
	/**
	 * 上报播放统计
	 * @param playType 播放事件类型：1 开始事件，2 播放，3 播放失败，7 播放结束
	 */
	private void reportPlayEvent(String playType) {
		long duration = 0;
		if (playType.equals("7")) {
			// Each part is truncated to whole seconds separately; for example, start 0, now 20,500
			// and paused 5,900 give 20 - 5 = 15.
			duration = (System.currentTimeMillis() - startTime) / 1000 - pausedTime / 1000;
			pausedTime = 0;
		}
		SdkTracker.reportVideoView(resName, imagePath, playType, String.valueOf(duration), "0", screenStatus == 2 ? "double" : "single", "");
	}
	
	private void onCountdownTick() {
		// At zero the flag is forced to false so the toggle takes its hide branch; the count is
		// reset for the next chain.
		if (countdown <= 0) {
			countdownTimer.cancel();
			countdown = 3;
			panelHidden = false;
			if (screenStatus == 2) {
				toggleBackButton();
			} else {
				toggleRightPanel();
			}
			
		} else {
			// Otherwise a one-shot task 1000 ms later lowers the count and posts back through
			// tickHandler, with a new Timer for each tick.
			countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdown -= 1;
                    tickHandler.sendMessage(tickHandler.obtainMessage());
                }
            };
			countdownTimer = new Timer();
			countdownTimer.schedule(countdownTask, 1000);
		}
	}
}
