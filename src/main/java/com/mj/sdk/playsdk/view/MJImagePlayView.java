/*
 * Panorama image player for half, full or double screen. It combines a panorama view with title,
 * right-panel, back-button, progress and error layers. loadImage checks the path and name and
 * waits for SDK initialisation. It then either shows the error layers or runs ImageLoadTask, which
 * downloads the file and hands the decoded bitmap to the panorama view. A three-second countdown,
 * driven by a Timer and a Handler, hides the right panel or back button, and screen taps bring it
 * back. Viewing reports go through SdkTracker, with the shown duration reduced by time spent away,
 * which is carried between screens in the shared PlayConfig.lastVvTime.
 */
package com.mj.sdk.playsdk.view;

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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvarix.playersdk.widget.PanoramImagePlayerView;
import com.jalvarix.sdk.listener.OnGLClickListener;
import com.jalvarix.sdk.settings.DeviceConfig;
import com.mj.sdk.playsdk.activity.ImagePlayActivity;
import com.mj.sdk.playsdk.activity.ImagePlayLandscapeActivity;
import com.mj.sdk.playsdk.activity.MJGuideActivity;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.MediaHelper;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkAccessor;
import com.mj.sdk.playsdk.helper.SdkInitializer;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("rawtypes")
public class MJImagePlayView extends RelativeLayout {

	private Context context;
	private PanoramImagePlayerView panoramView;
	private Button backButton; // 退出全屏按钮

	private LinearLayout progressLayout;// 进度圈

	private MJErrorView errorView; // 错误层
	private MJPlayTittleView titleView; // 标题
	private MJPlayRightView rightView; // 右侧面板

	protected String imagePath; // 图片路径,用来全屏时处理

	private ImageView logoView; // logo
	/**
	 * 当前的播放模式
	 * 0:半屏
	 * 1:全屏
	 * 2:双屏
	 */
	private int screenStatus = 0;
	private TextView versionView; // 版本号

	/**
	 * True while the right panel, or in double screen the back button, is hidden; the tap and
	 * countdown handling flip it only through the two toggle methods.
	 */
	private boolean isPanelHidden = false;

	/**
	 * Even when this is false, start, display and failure reports still go out in double screen
	 * (screenStatus 2).
	 */
	private boolean canVVReport = true; // 是否上报播放数据
	/**
	 * Set when the bitmap is handed over; 0 means nothing is being shown, which blocks the end
	 * report on image switch and, when reporting is on, in onStop.
	 */
	private long startTime = 0; // 播放开始时间
	private boolean imageLoaded = false;
	/**
	 * Milliseconds added up in onResume from PlayConfig.lastVvTime, subtracted from the end-report
	 * duration and then cleared.
	 */
	private long pausedDuration = 0; // 暂停时长
	protected String resName;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the view; ticks
	 * from the Timer thread post here so tickCountdown runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tickCountdown();
		}
	};;
	/**
	 * Seconds left before the panel hides itself; reset to 3 whenever the panel is shown or the
	 * screen is tapped while it is visible.
	 */
	protected int countdown = 3;
	protected Timer timer;
	TimerTask timerTask;

	public MJImagePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MJImagePlayView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// The gyroscope default is turned on each time a view is built; setGyroscopeEnable
		// overwrites it later in half and full screen.
		PlayConfig.GYROSCOPE_ENABLED_DEFAULT = true;
		View inflatedView = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "layout_mjsdk_imageview"),
				null);
		panoramView = (PanoramImagePlayerView) inflatedView
				.findViewById(ResourceUtils
						.getViewId(context, "view_picview"));

		titleView = (MJPlayTittleView) inflatedView
				.findViewById(ResourceUtils.getViewId(context,
						"mMJPlayTittleView"));
		rightView = (MJPlayRightView) inflatedView
				.findViewById(ResourceUtils.getViewId(context,
						"mMJPlayRightView"));
		errorView = (MJErrorView) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "mImageErrorView"));
		backButton = (Button) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "button_back"));
		progressLayout = (LinearLayout) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "mMJProgressBarLay"));
		logoView = (ImageView) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "imageview_logo"));
		versionView = (TextView) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "textview_wm_version"));

		// The children learn that this is an image player before setParentView, because
		// MJErrorView casts its parent according to its isVideo flag.
		rightView.setIsVideo(false);
		errorView.setIsVideo(false);
		titleView.setVideo(false);
		rightView.setParentView(this);
		errorView.setParentView(this);
		titleView.setParentView(this);

		setupListeners();
		this.addView(inflatedView);
	}

	/**
	 * 设置图片路径
	 *
	 * @param path
	 */
	public void setImagePaths(String path, String resName) {
		// Null or empty values are ignored and the earlier path or name is kept.
		if (path != null && !path.equals("")) {
			imagePath = path;
		}
		if (resName != null && !resName.equals("")) {
			this.resName = resName;
		}
	}

	/**
	 * 设置是否是双屏
	 * 
	 * @param isDouble
	 */
	public void setDoubleScreen(boolean isDouble) {
		panoramView.setDoubleScreen(isDouble);
	}

	/**
	 * 设置播放状态
	 * 
	 * @param screenStatus
	 *            0:半屏 1:全屏 2:双屏
	 */
	public void setScreenStatus(int screenStatus) {
		this.screenStatus = screenStatus;
		// Any status other than 1 or 2 gets the half-screen layout.
		if (screenStatus == 2)
			showBackOnly(); // 双屏 --》只有返回
		else if (screenStatus == 1)
			showAllScreenLayout(); // 全屏的View
		else
			showNormalLayout(); // 半屏的View
	}

	/**
	 * 获取播放状态
	 * 
	 * @return
	 */
	public int getScreenStatus() {
		return screenStatus;
	}

	public void setRightPanelShown(boolean shown) {
		rightView.setFullScreenVisible(shown);
	}

	/** 更新水印是否显示 */
	private void updateWatermarkViews() {
		// The logo and version watermarks show only when their setting is 1 and the view is not in
		// double screen.
		if (1 == SdkSettings.getInstance(context).getWmLogo()) {
			// 显示logo
			if (screenStatus == 2) {
				logoView.setVisibility(View.GONE);
			} else {
				logoView.setVisibility(View.VISIBLE);
			}
		} else {
			logoView.setVisibility(View.GONE);
		}
		if (1 == SdkSettings.getInstance(context).getWmVersion()) {
			if (screenStatus == 2) {
				versionView.setVisibility(View.GONE);
			} else {
				versionView.setText("");
				versionView.setVisibility(View.VISIBLE);
			}
		} else {
			versionView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param path
	 * @param resName
	 */
	public void loadImage(String path, String resName) {
		// When images are switched, the end report for the previous image is sent first, but only
		// if that image was actually shown.
		if (canVVReport && startTime != 0 && imageLoaded) {
			// 切换图片的时候先上报之前的数据
			reportPlayEvent("7");
			startTime = 0;
		}
		// The path is stored before the name is checked, so an empty name still replaces
		// imagePath. Either failure clears imageLoaded and returns before the SDK is touched.
		if (path == null || path.equals("")) {
			imageLoaded = false;
			Toast.makeText(context, "图片地址为空", Toast.LENGTH_SHORT).show();
			return;
		}
		this.imagePath = path;
		if (resName == null || resName.equals("")) {
			imageLoaded = false;
			Toast.makeText(context, "图片名字为空", Toast.LENGTH_SHORT).show();
			return;
		}
		this.resName = resName;
		progressLayout.setVisibility(VISIBLE);
		// 初始化SDK
		SdkAccessor.getInstance(context).init(new SdkInitializer.InitCallback() {

			@Override
			public void onInitResult(boolean result) {
				// The init result also gates screen taps, because onGLClick returns early while
				// debugEnabled is false.
				PlayConfig.debugEnabled = result;
				if (result) {
					int permission = SdkSettings.getInstance(context)
							.getSdkPermission();
					// Permission 1 shows the player and starts the download. Any other value shows
					// the error layer, and a failed init shows the no-network prompt.
					if (1 == permission) {
						if (canVVReport || screenStatus == 2)
							reportPlayEvent("1");
						showImageView();
						// Reapplies the layout for the current status after showImageView's
						// general settings. For example, in double screen showImageView makes the
						// right panel visible and setScreenStatus(2) hides it again.
						setScreenStatus(screenStatus); // 设置相应的view状态
						progressLayout.setVisibility(GONE);
						ImageLoadTask loadTask = new ImageLoadTask();
						loadTask.execute(new String[0]);
					} else {
						showErrorView();
					}
				} else {
					showNetworkError();
				}
			}
		});

	}

	/** 显示图片视图 */
	private void showImageView() {
		// State 0 hides both error texts and writes the shared viewState, so a later restart tap
		// does nothing.
		errorView.setViewVisibility(0);
		errorView.setVisibility(GONE);
		panoramView.setVisibility(VISIBLE);
		int adStatus = SdkSettings.getInstance(context).getShowBanner();
		if (1 == adStatus) {
			// The title shows only in half or full screen, and only when the banner setting is 1.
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

	/** 显示错误提示视图 */
	private void showErrorView() {
		progressLayout.setVisibility(View.GONE);
		panoramView.setVisibility(View.INVISIBLE);
		if (screenStatus == 0 || screenStatus == 1) {
			titleView.setVisibility(View.VISIBLE);
		}
		rightView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		// View.INVISIBLE equals 4, so this picks the download prompt in MJErrorView, with the
		// restart view hidden.
		errorView.setViewVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		return;
	}

	/**
	 * 重置定时
	 */
	public void restartCountdown() {
		tickCountdown();
	}

	/**
	 * 监听事件
	 */
	private void setupListeners() {
		// 点击屏幕
		panoramView.setOnGLClickListener(new OnGLClickListener() {
			@Override
			public void onGLClick() {
				// Taps are ignored until SDK init has succeeded.
				if (!PlayConfig.debugEnabled) {
					return;
				}
				// While the panel is visible, a tap only resets the countdown to three seconds
				// instead of toggling the panel.
				if (!isPanelHidden) { // 面板没有隐藏
					countdown = 3;
					return;
				}
				// 面板隐藏
				if (screenStatus == 2) {
					toggleBackButton(); // 构建的双屏播放有一个返回键悬浮在屏幕上面。面板隐藏恢复方法
				} else {
					toggleRightPanel();
				}
			}
		});

		// 点击返回按钮时调用
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上报点击返回键
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("clickType", "double_screen_back");
				params.put("screenType", "double");
				params.put("resType", "image");
				// The host context must be an ImagePlayLandscapeActivity, because it is cast and
				// finished right after this report.
				SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, params);
				((ImagePlayLandscapeActivity) MJImagePlayView.this.context)
						.finish();
			}
		});

	}

	/**
	 * 无网络状态时调用
	 */
	private void showNetworkError() {
		progressLayout.setVisibility(View.GONE);
		panoramView.setVisibility(View.INVISIBLE);;
		titleView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		// State 1 shows the no-network text; a restart tap then reloads the stored path and name.
		errorView.setViewVisibility(1);
		errorView.setVisibility(View.VISIBLE);
	}

	// 打开播放图片的Activity
	protected void openImageActivity() {
		Intent intent = new Intent(context, ImagePlayActivity.class);
		intent.putExtra("intent_iamge_path", imagePath);
		intent.putExtra("intent_gyroscope_status", isGyroscopeEnabled()); // 是否启用陀螺仪
		intent.putExtra("intent_screen_status", 1); // 全屏
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_vv_report", false);
		intent.putExtra("intent_is_half_to_full", 1);
		context.startActivity(intent);
	}

	// 打开引导Activity
	protected void openGuideActivity(int position) {
		Intent intentGuide = new Intent(context, MJGuideActivity.class);
		intentGuide.putExtra("intent_iamge_path", imagePath);
		intentGuide.putExtra("intent_gyroscope_status", isGyroscopeEnabled());
		intentGuide.putExtra("intent_screen_from", position);
		intentGuide.putExtra("intent_res_name", resName);
		intentGuide.putExtra("intent_vv_report", false);
		context.startActivity(intentGuide);
		// lastVvTime marks when this screen was left, so onResume can add the time away to
		// pausedDuration. It is cleared instead when reporting is on in full screen, where the
		// host is finished below.
		if (canVVReport && screenStatus == 1) {
			// 该字段在全屏时需要置0
			PlayConfig.lastVvTime = 0;
		} else {
			PlayConfig.lastVvTime = System.currentTimeMillis();
		}
		// 如果是从全屏界面点击进来的
		if (screenStatus == 1) {
			// In full screen the host must be an ImagePlayActivity; it is closed after the guide
			// opens.
			ImagePlayActivity activity = (ImagePlayActivity) context;
			activity.finish();
		}

	}

	// 重置全景图，为了释放GLSurfaceView 所创建的资源
	public void resetPanorama() {
		panoramView.onDestroy();
	}

	/**
	 * 双屏游戏的播放 显示返回按钮
	 */
	private void showBackOnly() {
		titleView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 全屏播放
	 */
	private void showAllScreenLayout() {
		showTitleOnly();

		rightView.setVisibility(View.VISIBLE);
		rightView.setAllScreenBackground(true);
		backButton.setVisibility(View.GONE);
	}

	private void showTitleOnly() {
		int adStatus = SdkSettings.getInstance(context).getShowBanner();
		if (1 == adStatus && (screenStatus == 0 || screenStatus == 1)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.showBackButton();
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * 半屏播放
	 */
	private void showNormalLayout() {
		int adStatus = SdkSettings.getInstance(context).getShowBanner();
		if (1 == adStatus && (screenStatus == 0 || screenStatus == 1)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.hideBackButton();
		} else {
			titleView.setVisibility(View.GONE);
		}

		rightView.setVisibility(View.VISIBLE);
		rightView.setAllScreenBackground(false);
		backButton.setVisibility(View.GONE);
	}

	// 切换右侧面板的显示和隐藏
	private void toggleRightPanel() {
		// panel is visible currently
		if (!isPanelHidden) {
			isPanelHidden = true;
			rightView.startAnimation(AnimationUtils.loadAnimation(context,
					ResourceUtils.getAnimId(context, "mjsdk_slide_out_right")));
			rightView.setVisibility(View.INVISIBLE);
			// 发送停止倒计时
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

		} else {
			// panel is gone currently
			countdown = 3;
			isPanelHidden = false;
			rightView.startAnimation(AnimationUtils.loadAnimation(context,
					ResourceUtils.getAnimId(context, "mjsdk_slide_in_right")));
			rightView.setVisibility(View.VISIBLE);
			restartCountdown();
		}
	}

	private void toggleBackButton() {
		// Same show and hide pattern as the right panel, applied to the back button used in double
		// screen.
		if (!isPanelHidden) {
			// panel is visible currently
			// 发送停止倒计时
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			isPanelHidden = true;
			backButton.startAnimation(AnimationUtils.loadAnimation(context,
					ResourceUtils.getAnimId(context, "mjsdk_slide_out")));
			backButton.setVisibility(View.GONE);
		} else {
			// panel is gone currently
			countdown = 3;
			isPanelHidden = false;
			backButton.startAnimation(AnimationUtils.loadAnimation(context,
					ResourceUtils.getAnimId(context, "")));
			backButton.setVisibility(View.VISIBLE);
			restartCountdown();
		}
	}

	public void onResume() {
		// Example: leaving at 1,000 ms and resuming at 6,000 ms adds 5,000 ms to pausedDuration.
		// lastVvTime is cleared so the same gap is never added twice.
		if (PlayConfig.lastVvTime != 0) { // 为了计算暂停时长的代码
			long timeEnd = System.currentTimeMillis();
			long resumeStart = PlayConfig.lastVvTime;
			PlayConfig.lastVvTime = 0;
			pausedDuration += (timeEnd - resumeStart);
		}
		panoramView.onResume();
		// Reapplies the stored gyroscope default; setGyroscopeEnable forces the gyroscope on in
		// double screen regardless.
		setGyroscopeEnable(PlayConfig.GYROSCOPE_ENABLED_DEFAULT);
		// 切换按钮状态
		if (ApkUtils.isAppInstalled(context, "")) {
			titleView.setInstallButtonText("");
		} else {
			if (ApkUtils.isApkExists("",
					DeviceConfig.getFilePath("", "down"))) {
				titleView.setInstallButtonText("");
			} else {
				titleView.setInstallButtonText("");
			}
		}
		SdkTracker.applyPicDisplayMode(context, screenStatus);
	}

	/**
	 * 发现权限状态变化和安装情况的变化时
	 */
	public void refreshView() {
		// Resumes rendering without touching pausedDuration; the banner title is updated only when
		// permission is 1.
		panoramView.onResume();
		int permission = SdkSettings.getInstance(context).getSdkPermission();
		if (1 == permission) {
			int adStatus = SdkSettings.getInstance(context).getShowBanner();
			if (1 == adStatus && (screenStatus == 0 || screenStatus == 1)) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}

		// 切换按钮状态
		if (ApkUtils.isAppInstalled(context, "")) {
			titleView.setInstallButtonText("");
		} else {
			if (ApkUtils.isApkExists("",
					DeviceConfig.getFilePath("", "down"))) {
				titleView.setInstallButtonText("");
			} else {
				titleView.setInstallButtonText("");
			}
		}

		SdkTracker.applyPicDisplayMode(context, screenStatus);
	}

	public void onPause() {
		panoramView.onPause();
		SdkTracker.resetPicDisplayMode(context, screenStatus);
	}

	public void onStop() {
		panoramView.reset();
		// The end report goes out when reporting is on and an image was shown, or in double screen
		// whenever an image loaded.
		if ((canVVReport && imageLoaded && startTime!=0) || screenStatus == 2 && imageLoaded) {
			reportPlayEvent("7");
		}

		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}

		// In half screen the pause marker is cleared, so a later onResume adds no time away.
		if (screenStatus == 0) {
			PlayConfig.lastVvTime = 0;
		}
	}

	/**
	 * 设置是否启动陀螺仪重力感应。
	 * 
	 * @param enable
	 *            true启动，false关闭
	 */
	public void setGyroscopeEnable(boolean enable) {
		// Half and full screen store the choice as the shared default. Double screen always runs
		// with the gyroscope on and leaves the default unchanged.
		if (screenStatus == 0 || screenStatus == 1) {
			PlayConfig.GYROSCOPE_ENABLED_DEFAULT = enable;
			panoramView.setGyroscopeEnable(enable);
		} else {
			panoramView.setGyroscopeEnable(true);
		}
		rightView.refreshGyroscopeIcon();
	}

	/**
	 * 陀螺仪是否启动
	 * 
	 * @return
	 */
	public boolean isGyroscopeEnabled() {
		return panoramView.isGyroscopeEnabled();
	}

	/**
	 * 设置是否上报播放数据
	 */
	public void setCanVVReport(boolean canVVReport) {
		this.canVVReport = canVVReport;
	}

	// 播放结束上报或Video ready后上报
	private void reportPlayEvent(String vvEventType) {
		long duration = 0;
		// Only end reports (type 7) carry a duration: seconds shown minus seconds paused, each
		// truncated. For example, 10,900 ms shown and 2,500 ms paused gives 10 - 2 = 8.
		if (vvEventType.equals("7")) {
			duration = (System.currentTimeMillis() - startTime) / 1000
					- pausedDuration / 1000;
			// 上报之后清零
			pausedDuration = 0;
		}
		// Double screen is reported as double, and every other status as single.
		String fromType = screenStatus == 2 ? "double" : "single";
		String vendor = "";
		SdkTracker.reportVideoView(resName, imagePath, vvEventType, "" + duration,
				"0", fromType, vendor);
	}

	private void tickCountdown() {
		// Each tick waits one second on a new Timer, decrements the count and posts back here, so
		// starting from 3 the panel hides on the third post, about three seconds later.
		// isPanelHidden is set to false first so the toggle always takes its hide branch.
		if (countdown <= 0) {
			timer.cancel();
			countdown = 3;
			isPanelHidden = false;
			if (screenStatus == 2) {
				toggleBackButton(); // 双屏的按钮处理
			} else {
				toggleRightPanel();
			}
		} else {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					countdown--;
					handler.sendMessage(handler.obtainMessage());
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 1000);
		}
	}

	/**
	 * Downloads imagePath in the background, then hands the resulting Uri on for decoding; a null
	 * Uri is passed on as well.
	 */
	private final class ImageLoadTask extends AsyncTask {
		MediaHelper loader = new MediaHelper();

		public ImageLoadTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressLayout.setVisibility(VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The arguments arrive as the empty String array given to execute; resolveImageUri
			// ignores them and reads imagePath.
			return resolveImageUri((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Uri uri = (Uri) result;
			onUriLoaded(uri);
		}

		protected Uri resolveImageUri(String... params) {
			Uri uri = null;
			try {
				// Any exception is printed and leaves the Uri null.
				uri = loader.downloadFile(imagePath, new File(
						PlayConfig.SDK_DATA_DIR));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return uri;
		}

		protected void onUriLoaded(Uri uri) {
			super.onPostExecute(uri);
			progressLayout.setVisibility(GONE);

			try {
				// Decoding, display, the countdown restart and reporting all run inside the queued
				// Runnable, after this method has returned.
				panoramView.getRootView().queueEvent(new Runnable() {

					@Override
					public void run() {
						Bitmap bitmap = loader.loadBitmap(context, uri);
						panoramView.setImageBitmap(bitmap);
						restartCountdown();
						// The start time is recorded even when the bitmap is null. imageLoaded
						// then stays false, so no end report follows when reporting is on.
						startTime = System.currentTimeMillis();
						if (canVVReport || screenStatus == 2) {
							if (bitmap != null) { // 上报图片开始播放
								imageLoaded = true;
								reportPlayEvent("2");
							} else {
								imageLoaded = false;
								// 上报图片加载失败
								reportPlayEvent("3");
							}

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// 上报加载失败
				if (canVVReport || screenStatus == 2) {
					imageLoaded = false;
					reportPlayEvent("3");
				}
			}
		}
	}
}
