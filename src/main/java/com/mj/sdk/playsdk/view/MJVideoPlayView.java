/*
 * Wraps a panoramic video player in a relative layout with title, side, bottom, back-button,
 * loading and error overlays, and drives playback, control visibility, network handling and play
 * reporting. loadVideo checks the path and name, shows a loading layout and starts SDK init
 * asynchronously. The init result sets the global PlayConfig.debugEnabled flag, which gates
 * startPlayback, resumePlayback and tap handling; onPrepared then finishes startup by seeking,
 * resuming or showing a network error. The host activity must forward onStart, onResume, onPause
 * and onDestroy, and setActivityResult before onResume, because these restore play state, count
 * time spent in the guide screen and send the closing report. A Timer countdown, fed back through
 * uiHandler, hides the controls about three seconds after they appear.
 */
package com.mj.sdk.playsdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.jalvarix.playersdk.widget.PanoramVideoPlayerView;
import com.jalvarix.sdk.listener.OnGLClickListener;
import com.jalvarix.sdk.listener.PlayerListener;
import com.jalvarix.sdk.settings.DeviceConfig;
import com.jalvarix.viewcore.view.AbstractRenderView;
import com.mj.sdk.playsdk.activity.MJGuideActivity;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkAccessor;
import com.mj.sdk.playsdk.helper.SdkInitializer;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.tallario._mj.VideoPlayActivity;
import com.tallario._mj.VideoPlayDoubleActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MJVideoPlayView extends RelativeLayout {
	protected PanoramVideoPlayerView playerView;
	private MJPlayTittleView titleView;
	private MJPlayRightView rightView;
	public MJPlayBottomView bottomView;
	private Button backButton;
	private MJErrorView errorView;
	private LinearLayout progressBarLayout;
	private LinearLayout wmProgressLayout;
	private ImageView logoView;
	private TextView versionText;

	private Context context;
	TimerTask hideTimerTask;
	protected Timer hideTimer;
	/**
	 * Despite its name, true means the controls are currently hidden: the toggle methods show them
	 * when this is true and then set it false, and hide them when it is false. It starts true, so
	 * the first toggle from onStart shows the controls.
	 */
	private boolean panelVisible = true;
	protected String videoPath = "";
	protected String resName = "";
	/**
	 * Position set by setCurrentPosition for onPrepared to restore; the default -1 and 0 both fail
	 * its greater-than-zero test, so no seek happens.
	 */
	private int currentPosition = -1;
	/**
	 * Screen mode 0, 1 or 2 as described on setScreenStatus; mode 2 uses the back-button-only
	 * layout, closes VideoPlayDoubleActivity on completion and is reported as double.
	 */
	private int screenStatus = 0;
	private int playStatus = 0;// 播放状态，0为播放，1为暂停
	private NetworkChangeReceiver networkReceiver;
	/**
	 * When false, the "1", "2" and "3" play reports are sent only in mode 2 and onPrepared skips
	 * its network check; startFullScreenActivity passes false to the screen it opens through
	 * intent_vv_report.
	 */
	private boolean canVVReport = true;
	/**
	 * Wall-clock time of the last onPrepared, used by the "7" report to compute watched seconds; 0
	 * means no session is open, and that report sets it back to 0.
	 */
	private long playStartMillis = 0;
	private boolean playing = false;
	/**
	 * Milliseconds spent away in the guide screen, added in onResume and subtracted from the
	 * watched time in the "7" report, which then clears it.
	 */
	private long pausedDuration = 0;
	protected boolean isCloudUrl = false;//标识视频地址是否以云播放协议开头
	private boolean isLive = false;//视频是否是直播
	
	// 记录是否已接收到需要恢复的播放参数
	boolean activityResultReceived = false;
	// 忽略第一次网络状态变化事件
	private boolean firstNetworkEvent = false;

	public MJVideoPlayView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MJVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Each new view turns the shared gyroscope default back on, so onResume enables the
		// gyroscope unless setGyroscopeEnable changes the default first.
		PlayConfig.GYROSCOPE_ENABLED_DEFAULT = true;
		// Layout and child ids are looked up by name through ResourceUtils; the inflated tree is
		// added to this layout only after the children and listeners are wired.
		View playView = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "layout_mjsdk_playview"),
				null);

		playerView = (PanoramVideoPlayerView) playView
				.findViewById(ResourceUtils.getViewId(context, "view_playview"));

		titleView = (MJPlayTittleView) playView
				.findViewById(ResourceUtils.getViewId(context,
						"mPlayTittleView"));

		rightView = (MJPlayRightView) playView
				.findViewById(ResourceUtils.getViewId(context,
						"mMJPlayRightView"));

		backButton = (Button) playView.findViewById(ResourceUtils.getViewId(
				context, "button_back"));

		bottomView = (MJPlayBottomView) playView
				.findViewById(ResourceUtils.getViewId(context,
						"mBottomProgress"));

		progressBarLayout = (LinearLayout) playView
				.findViewById(ResourceUtils.getViewId(context,
						"mMJProgressBarLay"));

		errorView = (MJErrorView) playView.findViewById(ResourceUtils.getViewId(
				context, "mErrorView"));

		logoView = (ImageView) playView
				.findViewById(ResourceUtils.getViewId(
						context, "imageview_logo"));

		versionText = (TextView) playView
				.findViewById(ResourceUtils.getViewId(
						context, "textview_wm_version"));
		
		wmProgressLayout = (LinearLayout) playView
				.findViewById(ResourceUtils.getViewId(context,
						"view_wm_mMJProgressBarLay"));

		rightView.setParentView(this);
		bottomView.setParentView(this);
		errorView.setParentView(this);
		titleView.setParentView(this);

		// initListeners also registers the connectivity receiver, so constructing the view
		// registers a receiver that is removed only through onDestroy and releaseResources.
		initListeners();

		this.addView(playView);
	}

	/**
	 * description:设置初始化的视频信息
	 * 
	 * @param vPath
	 *            视频地址
	 * @param name
	 *            视频名
	 */
	public void setVideoInfo(String vPath, String name) {
		// Null or empty values are ignored and the previous path or name is kept; unlike loadVideo
		// this neither updates isCloudUrl nor starts playback.
		if (vPath != null && !vPath.equals("")) {
			this.videoPath = vPath;
		}

		if (name != null && !name.equals("")) {
			this.resName = name;
		}
	}

	
	/**
	 * Used when SDK init succeeds without permission 1: hides the loading layouts, the player and
	 * every control, and shows the error view; in modes 0 and 1 the title bar stays visible unless
	 * ApkUtils reports the app installed and the path is a cloud path.
	 */
	private void resetLoadingViews() {
		progressBarLayout.setVisibility(View.GONE);
		wmProgressLayout.setVisibility(View.GONE);
        
		if (screenStatus == 0 || screenStatus == 1) {
			if(ApkUtils.isAppInstalled(context, "") && isCloudUrl) {
        		titleView.setVisibility(View.GONE);
        	}else {
                titleView.setVisibility(View.VISIBLE);
			}
		}

		playerView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
	}

	private void initListeners() {
		// Sends a click event with fixed double-screen parameters, then finishes the host, which
		// must be a VideoPlayActivity for the cast to work.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上报点击事件
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("clickType", "double_screen_back");
				params.put("screenType", "double");
				params.put("resType", "video");
				SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, params);

				((VideoPlayActivity) MJVideoPlayView.this.context).finish();
			}
		});

		// Taps do nothing until SDK init has succeeded. While the controls show (flag false) a tap
		// only restarts the three-second countdown, so tapping never hides them; while hidden, a
		// tap shows the back button in mode 2 or the panel otherwise.
		playerView.setOnGLClickListener(new OnGLClickListener() {

			@Override
			public void onGLClick() {
				if (PlayConfig.debugEnabled) {
				if (!panelVisible) {
					 countdownSeconds = 3;
				} else {
					if (screenStatus == 2) {
						toggleBackButton();
					} else {
						togglePlayPanel();
					}
				}
				}
			}
		});

		playerView.setPlayerListener(new PlayerListener() {

			@Override
			public void onCompletion(AbstractRenderView aplayer) {
				// Marks the status as paused (1) before the play button is refreshed; mode 2
				// closes the double-screen activity, other modes reset progress and show the
				// controls again.
				playStatus = 1;
				if (screenStatus == 2) {
					((VideoPlayDoubleActivity) context).finish();
				} else {
					bottomView.refreshPlayButton();
					bottomView.resetProgress();
					bottomView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onBufferingUpdate(AbstractRenderView aplayer, int percent) {
				bottomView.setSecondaryProgress(percent);
			}

			@Override
			public void onPrepared(AbstractRenderView aplayer) {
				// Opens the watched-time session that the "7" report closes.
				playing = true;
				playStartMillis = System.currentTimeMillis();
				if (canVVReport || screenStatus == 2) {
					reportPlayEvent("2");
				}

				progressBarLayout.setVisibility(View.GONE);
				wmProgressLayout.setVisibility(View.GONE);
				bottomView.startTimer();

				// Skipped after completion, error or an explicit pause. A restored position above
				// 0 is sought to, except live streams, which just resume; mode 2 resumes directly;
				// with reporting on, mobile-only data shows the mobile warning, no network shows
				// the error view, and a Wi-Fi connection resumes.
				if (playStatus != 1) {
					if (currentPosition > 0) {
						if(isLive) {
							resumePlayback();
						}else {
							seekTo(currentPosition);
						}
						bottomView.updateCurrentTime();
					} else if (screenStatus == 2) {
						resumePlayback();
					} else if(canVVReport) {
						ConnectivityManager connMgr =
		                (ConnectivityManager)context.getSystemService(Context. CONNECTIVITY_SERVICE );
						NetworkInfo mobileNetwork = connMgr.getNetworkInfo( ConnectivityManager. TYPE_MOBILE);
						NetworkInfo wifiNetInfo = connMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
						boolean mobileConnected = mobileNetwork != null && mobileNetwork.isConnected();
						boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
						if(!wifiConnected && mobileConnected) {
							showMobileDataError();
						}else if(!wifiConnected && !mobileConnected) {
							showNoNetworkError();
						}else {
							resumePlayback();
						}
					} else {
						resumePlayback();
					}
				}
			}

			@Override
			public void onTimedText(AbstractRenderView aplayer, String content) {
			}

			@Override
			public boolean onError(AbstractRenderView aplayer, int errorCode, int arg) {
				// Clearing playing stops onDestroy and loadVideo from sending a closing "7"
				// report, unless onStarted sets it again.
				playing = false;
				if (canVVReport || screenStatus == 2) {
					reportPlayEvent("3");
				}

				playStatus = 1;
				bottomView.refreshPlayButton();
				bottomView.resetProgress();
				progressBarLayout.setVisibility(View.GONE);
				wmProgressLayout.setVisibility(View.GONE);
				// Returns false in every case.
				return false;
			}

			@Override
			public boolean onInfo(AbstractRenderView aplayer, int event, Object arg) {
				return false;
			}

			@Override
			public void onVideoSizeChanged(AbstractRenderView aplayer, int arg1, int arg2) {
			}

			@Override
			public void onStarted(AbstractRenderView aplayer) {
				playing = true;
			}
		});

		registerNetworkReceiver();
	}

	private void togglePlayPanel() {
		// Flag false means the panel is showing, so it slides out, is marked hidden and the
		// countdown timer is cancelled; otherwise it slides in, is marked shown and a new
		// three-second countdown starts. Animations are posted to uiHandler as runnables, which
		// run as callbacks and never reach handleMessage, so they do not count as countdown ticks.
		if (!panelVisible) {
			panelVisible = true;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					rightView
							.startAnimation(AnimationUtils.loadAnimation(
									context,
									ResourceUtils.getAnimId(context,
											"mjsdk_slide_out_right")));
					bottomView
							.startAnimation(AnimationUtils.loadAnimation(
									context,
									ResourceUtils.getAnimId(context,
											"mjsdk_slide_out_down")));
					bottomView.setVisibility(View.INVISIBLE);
					rightView.setVisibility(View.INVISIBLE);
				}
			});
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
		} else {
			countdownSeconds = 3;
			panelVisible = false;
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					rightView
					.startAnimation(AnimationUtils.loadAnimation(
									context,
									ResourceUtils.getAnimId(context,
											"mjsdk_slide_in_right")));
					bottomView
							.startAnimation(AnimationUtils.loadAnimation(
									context,
									ResourceUtils.getAnimId(context,
											"mjsdk_slide_in_down")));
					bottomView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
			});

			scheduleAutoHide();
		}
	}

	/**
	 * Mode 2 counterpart of togglePlayPanel, moving only the back button, and running its
	 * animation directly instead of through uiHandler.
	 */
	private void toggleBackButton() {
		if (!panelVisible) {
			panelVisible = true;
			backButton.startAnimation(AnimationUtils.loadAnimation(context,
					ResourceUtils.getAnimId(context, "mjsdk_slide_out")));
			backButton.setVisibility(View.GONE);
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
		} else {
			panelVisible = false;
			countdownSeconds = 3;
			backButton.startAnimation(AnimationUtils.loadAnimation(
					context,
					ResourceUtils.getAnimId(context, "mjsdk_slide_in")));
			backButton.setVisibility(View.VISIBLE);
			scheduleAutoHide();
		}
	}

	/**
	 * description:设置是否双屏显示<br>
	 * 
	 * @param isDouble
	 */
	public void setDoubleScreen(boolean isDouble) {
		playerView.setDoubleScreen(isDouble);
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public int getCurrentPosition() {
		// Live streams report 0 for position and duration, so startFullScreenActivity passes
		// position 0 for a live video.
		if (isLive) {
			return 0;
		} else {
			return playerView.getCurrentPosition();
		}
	}

	public int getDuration() {
		if (isLive) {
			return 0;
		} else {
			return playerView.getDuration();
		}
	}
	
	/**
	 * 设置是否是直播视频
	 * @param live
	 */
	public void setIsLive(boolean live) {
		isLive = live;
	}
	
	/**
	 * 返回视频是否是直播，默认是false
	 * @return
	 */
	public boolean isLive() {
		return isLive;
	}
	
	/**
	 * 跳转到指定位置
	 * 
	 * @param position
	 */
	public void seekTo(int position) {
		playerView.seekTo(position);
	}

	/**
	 * 设置当前播放的引导是半屏还是全屏，0为全景正常状态，1为全景半屏状态，2为全景全屏状态
	 * 
	 * @param status
	 */
	public void setScreenStatus(int status) {
		// Modes 1 and 2 render in landscape and any other value in portrait, each with its own
		// control layout; the stored value is read later by every layout, gyroscope and reporting
		// decision.
		screenStatus = status;
		if (status == 2) {
			playerView.setLandscape(true);
			applyFullScreenLayout();
		} else if (status == 1) {
			playerView.setLandscape(true);
			applyLandscapeLayout();
		} else {
			playerView.setLandscape(false);
			applyPortraitLayout();
		}
	}

	/**
	 * 返回全景屏幕状态，0为全景正常状态，1为全景半屏状态，2为全景全屏状态
	 * 
	 * @return
	 */
	public int getScreenStatus() {
		return screenStatus;
	}

	/**
	 * 设置底部控制栏是否显示全屏按钮
	 * 
	 * @param fullscreen
	 */
	public void setBottomFullscreen(boolean fullscreen) {
		bottomView.setFullScreenVisible(fullscreen);
	}

	private void startPlayback() {
		// Does nothing until SDK init succeeds; it only hands the path to the player, and playback
		// is started later from onPrepared.
		if (PlayConfig.debugEnabled) {
		playStatus = 0;
		playerView.setVideoPath(videoPath);
		bottomView.refreshPlayButton();
		}
	}

	/**
	 * description: 继续播放视频 <br>
	 */
	public void resumePlayback() {
		// Gated by the init flag like startPlayback; sets status 0 before starting the player so
		// refreshPlayButton sees the new state.
		if (PlayConfig.debugEnabled) {
		bottomView.enableProgressUpdate();
		playStatus = 0;
		playerView.start();
		bottomView.refreshPlayButton();
		}
	}

	/**
	 * description: 暂停视频播放 <br>
	 */
	public void pausePlayback() {
		// Unlike resumePlayback this is not gated by the init flag, so pausing works even before
		// init succeeds.
		playStatus = 1;
		bottomView.refreshPlayButton();
		playerView.pause();
	}

	/**
	 * Called only from onDestroy. The shared PlayerState is reset when this screen reports outside
	 * mode 2, or when the guide screen was opened from mode 1 with reporting on, which sets
	 * doubleScreenActive.
	 */
	private void releaseResources() {
		playerView.stop();
		bottomView.cancelTimer();
		if ((canVVReport && screenStatus != 2) || PlayConfig.doubleScreenActive) {
			com.jalvarix.viewcore.video.PlayerState.reset();
			com.jalvarix.viewcore.video.PlayerState.mode = 0;
		}
		unregisterNetworkReceiver();
	}
	
	private void updateInstallButton() {
		// Picks the install button text from whether ApkUtils reports the app installed or finds a
		// package file in the download directory; for cloud paths an installed app also hides the
		// title bar.
		if (ApkUtils.isAppInstalled(context, "")) {
			titleView.setInstallButtonText("");
			if(isCloudUrl) {
				titleView.setVisibility(View.GONE);
			}
		} else {
			if (ApkUtils.isApkExists("",
					DeviceConfig.getFilePath("", "down"))) {
				titleView.setInstallButtonText("");
			} else {
				titleView.setInstallButtonText("");
			}
		}
	}

	/**
	 * description:处理onStart方法 <br>
	 */
	public void onStart() {
		playerView.onResume();

		// Banner visibility changes only with permission 1; it shows for banner setting 1 in mode
		// 0 or 1 and is hidden otherwise.
		if (SdkSettings.getInstance(context).getSdkPermission() == 1) {
			if (SdkSettings.getInstance(context).getShowBanner() == 1
					&& (screenStatus == 0 || screenStatus == 1)) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}

		updateInstallButton();

		SdkTracker.applyDisplayMode(context, screenStatus);

		// With the initial flag true, this first toggle shows the back button in mode 2 or the
		// panel otherwise, and starts the hide countdown.
		if (screenStatus == 2) {
			toggleBackButton();
		} else {
			togglePlayPanel();
		}
	}

	public void setActivityResult(Intent data) {
		// Reads extras under the same keys startFullScreenActivity writes, and data must not be
		// null. Ignored while a guide-screen departure time is pending, because onResume then
		// restarts from the beginning anyway.
		activityResultReceived = true;
		
		if(PlayConfig.lastVvTime == 0) {
			int position = data.getIntExtra("intent_current_position", 0);
			playStatus = data.getIntExtra("intent_play_status", 0);
			seekTo(position);
			
			// 位置为0时重置底部播放栏进度
			if(position == 0) {
				bottomView.resetProgress();	
			}
			
			setPlayStatus(playStatus);
		}
	}

	/**
	 * description:处理onResume方法<br>
	 */
	public void onResume() {
		// 展示面板
		togglePlayPanel();

		// 记录过离开时间时，从头开始并暂停，同时累计离开时长
		if(PlayConfig.lastVvTime != 0) {
			// A nonzero lastVvTime was left by startGuideActivity; marking a restored result makes
			// the forced pause below survive the play-or-pause choice.
			activityResultReceived = true;

			// 跳转到开头并重置底部播放栏进度
			seekTo(0);
			bottomView.resetProgress();
			
			setPlayStatus(1);
			
			// Example: leaving at 100,000 ms and resuming at 130,000 ms adds 30,000 ms, later
			// taken off the watched time as 30 s.
			long currentTime = PlayConfig.lastVvTime;
			PlayConfig.lastVvTime = 0;
			long resumeTime = System.currentTimeMillis();
			if(currentTime != 0) {
				pausedDuration += resumeTime - currentTime;
			}
		}
		
		playerView.onResume();

		SdkTracker.applyDisplayMode(context, screenStatus);

		// Reapplies the shared gyroscope default; in mode 2 setGyroscopeEnable forces it on.
		setGyroscopeEnable(PlayConfig.GYROSCOPE_ENABLED_DEFAULT);

		// Without a restored result the video always resumes, even though onPause set the status
		// to paused.
		if (activityResultReceived) {
			if (playStatus == 0) {
				// 继续播放
				resumePlayback();
			} else {
				// 暂停播放
				pausePlayback();
			}

			activityResultReceived = false;
		} else {
			resumePlayback();
		}
		
		updateInstallButton();
	}

	/**
	 * description:处理onPause逻辑 <br>
	 */
	public void onPause() {
		// Sets status 1, but onResume resumes anyway unless a restored result asks for a pause.
		pausePlayback();
		playerView.onPause();
		SdkTracker.resetDisplayMode(context, screenStatus);
	}

	/**
	 * description:处理OnDestroy逻辑
	 */
	public void onDestroy() {
		playerView.onDestroy();

		// A closing "7" report needs an open session with reporting on, or playback in mode 2.
		if ((canVVReport && playing && playStartMillis != 0)
				|| (screenStatus == 2 && playing)) {
			reportPlayEvent("7");
		}
		// releaseResources unregisters the connectivity receiver; both hide timers are cancelled
		// so no tick reaches the handler after teardown.
		releaseResources();
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		if (hideTimerTask != null) {
			hideTimerTask.cancel();
		}

		// Mode 0 drops any pending guide-screen departure time so it cannot affect a later screen.
		if(screenStatus == 0) {
			PlayConfig.lastVvTime = 0;
		}
	}

	/**
	 * description:释放播放器资源<br>
	 */
	public void releasePlayer() {
		playerView.release();
	}

	public void setPlayStatus(int status) {
		// Only records the status and refreshes the button; it neither starts nor pauses the
		// player.
		playStatus = status;
		bottomView.refreshPlayButton();
	}

	/**
	 * 返回当前视频播放状态，0表示继续播放，1表示暂停
	 * 
	 * @return
	 */
	public int getPlayStatus() {
		return playStatus;
	}
	
	/**
	 * 显示移动网络提示
	 */
	private void showMobileDataError() {
		// Hides the loading layouts, player and controls and shows the error view with mode value
		// 3; showNoNetworkError uses 1 and refreshControls passes 0 when clearing it.
		progressBarLayout.setVisibility(View.GONE);
		wmProgressLayout.setVisibility(View.GONE);
		playerView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(3);
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示网络错误
	 */
	private void showNoNetworkError() {
		progressBarLayout.setVisibility(View.GONE);
		wmProgressLayout.setVisibility(View.GONE);
		playerView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(1);
		errorView.setVisibility(View.VISIBLE);
	}

	private void applyFullScreenLayout() {
		// Mode 2 shows only the back button; title, side and bottom controls are removed from
		// layout.
		titleView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
	}

	private void applyLandscapeLayout() {
		// The title bar changes only when the banner setting is 1; side and bottom controls always
		// show, with the bottom background set for landscape.
		if (SdkSettings.getInstance(context).getShowBanner() == 1) {
			if(ApkUtils.isAppInstalled(context, "") && isCloudUrl) {
				titleView.setVisibility(View.GONE);
			}else {
				titleView.setVisibility(View.VISIBLE);
				titleView.showBackButton();
			}
		}

			rightView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			bottomView.setAllScreenBackground(true);

		backButton.setVisibility(View.GONE);
	}

	private void applyPortraitLayout() {
		// Same as the landscape layout except the title's back button is hidden and the bottom
		// background is set for portrait.
		if (SdkSettings.getInstance(context).getShowBanner() == 1) {
			if(ApkUtils.isAppInstalled(context, "") && isCloudUrl) {
				titleView.setVisibility(View.GONE);
			}else {
				titleView.setVisibility(View.VISIBLE);
				titleView.hideBackButton();
			}
		}

			rightView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			bottomView.setAllScreenBackground(false);

		backButton.setVisibility(View.GONE);
	}

	private void updateWatermark() {
		// Logo and version text each need their setting at 1 and a mode other than 2.
		if (SdkSettings.getInstance(context).getWmLogo() == 1) {
			if (screenStatus == 2) {
				logoView.setVisibility(View.GONE);
			} else {
				logoView.setVisibility(View.VISIBLE);
			}
		} else {
			logoView.setVisibility(View.GONE);
		}

		if (SdkSettings.getInstance(context).getWmVersion() == 1) {
			if (screenStatus == 2) {
				versionText.setVisibility(View.GONE);
			} else {
				versionText.setText("");
				versionText.setVisibility(View.VISIBLE);
			}
		} else {
			versionText.setVisibility(View.GONE);
		}
	}

	/**
	 * 播放视频
	 * 
	 * @param vPath
	 *            视频地址
	 * @param name
	 *            视频名
	 */
	public void playVideo(final String vPath, final String name) {
		// Plays the path as a non-live video.
		loadVideo(vPath, name, false);
	}

	/**
	 * 播放视频
	 * 
	 * @param vPath
	 *            视频地址
	 * @param name
	 *            视频名
	 * @param islive
	 *            视频是否是直播
	 */
	public void loadVideo(final String vPath, final String name, boolean islive) {
		// isLive is stored before validation, so it changes even if the path or name is rejected.
		this.isLive = islive;

		// Closes the report for a session still running before the new video replaces it.
		if (canVVReport && playStartMillis != 0 && playing) {
			reportPlayEvent("7");
		}

		// An empty path keeps the old path and shows a toast; nothing else changes.
		if (vPath == null || vPath.equals("")) {
			playing = false;
			Toast.makeText(context, "\u89c6\u9891\u5730\u5740\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
		} else {

			this.videoPath = vPath;
			
			// A fixed scheme prefix marks a cloud path, which later hides the title bar when
			// ApkUtils reports the app installed.
			if(videoPath.startsWith("baofengyun://")) {
				isCloudUrl = true;
			}else {
				isCloudUrl = false;
			}

			// The new path is already stored even when the name is rejected here.
			if (name == null || name.equals("")) {
				playing = false;
				Toast.makeText(context, "\u89c6\u9891\u540d\u5b57\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			} else {
				this.resName = name;

				setScreenStatus(screenStatus);

				// Loading layout setting 1 selects the watermark loading layout, any other value
				// the plain progress layout.
				if (SdkSettings.getInstance(context).getWmLoading() == 1) {
					wmProgressLayout.setVisibility(View.VISIBLE);
					progressBarLayout.setVisibility(View.GONE);
				} else {
					progressBarLayout.setVisibility(View.VISIBLE);
					wmProgressLayout.setVisibility(View.GONE);
				}
				
				SdkAccessor.getInstance(context).init(
						new SdkInitializer.InitCallback() {
							@Override
							public void onInitResult(boolean success) {
							    // This flag gates startPlayback, resumePlayback and taps, so a
							    // failed init leaves them all doing nothing.
							    PlayConfig.debugEnabled = success;
								if (success) {
									
									if(SdkSettings.getInstance(context).getSdkPermission() == 1) {
										refreshControls();

										setScreenStatus(screenStatus);
										
										// Mode 2 needs double-play support; otherwise the loading
										// layouts are just hidden and nothing plays.
										if(screenStatus == 2 && SdkSettings.getInstance(context).getSupportDoublePlay() != 1) {
											Toast.makeText(context, "", Toast.LENGTH_LONG).show();
											progressBarLayout.setVisibility(View.GONE);
											wmProgressLayout.setVisibility(View.GONE);
										} else {
											if(canVVReport || screenStatus == 2) {
												reportPlayEvent("1");
											}
											
											startPlayback();
											scheduleAutoHide();
										}
								    } else {
								    	resetLoadingViews();
								    }
								} else {
									// A failed SDK init is shown with the no-network error view.
									showNoNetworkError();
								}
							}
						});

			}
		}
	}

	/**
	 * Seconds left before the controls hide; the timer task decrements it on its own thread, and
	 * taps and toggles reset it to 3.
	 */
	protected int countdownSeconds = 3;

	/**
	 * Bound to the looper of the thread that builds the view; each message from the timer task is
	 * one countdown tick.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			onHideTick();
		}
	};

	/**
	 * 开始自动隐藏控制面板的倒计时
	 */
	public void scheduleAutoHide() {
		// Runs one tick at once; with the count at 3 this schedules the first one-second
		// decrement.
		onHideTick();
	}

	public void refreshControls() {
		// Clears the error view and shows the player; in modes 0 and 1 the side and bottom
		// controls show, in mode 2 the back button.
		errorView.setViewVisibility(0);
		errorView.setVisibility(View.GONE);
		playerView.setVisibility(View.VISIBLE);

		if (SdkSettings.getInstance(context).getShowBanner() == 1) {
			if (screenStatus == 0 || screenStatus == 1) {
				if(ApkUtils.isAppInstalled(context, "") && isCloudUrl) {
					titleView.setVisibility(View.GONE);
				}else {
					titleView.setVisibility(View.VISIBLE);
				}
			} else {
				titleView.setVisibility(View.GONE);
			}
		} else {
			titleView.setVisibility(View.GONE);
		}
		
		if (screenStatus == 0 || screenStatus == 1) {
			rightView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}

		updateWatermark();
	}

	public void setGyroscopeEnable(boolean enable) {
		// In modes 0 and 1 the choice is also stored as the shared default; mode 2 forces the
		// gyroscope on without storing it.
		if (screenStatus == 0 || screenStatus == 1) {
			PlayConfig.GYROSCOPE_ENABLED_DEFAULT = enable;

			playerView.setGyroscopeEnable(enable);
		} else {
			playerView.setGyroscopeEnable(true);
		}

		rightView.refreshGyroscopeIcon();
	}

	public boolean isGyroscopeEnabled() {
		return playerView.isGyroscopeEnabled();
	}

	public void setCanVVReport(boolean canVVReport) {
		this.canVVReport = canVVReport;
	}

	public PanoramVideoPlayerView getVideoPlayerView() {
		return playerView;
	}

	public void reportPlayEvent(String action) {
		// For "7" the position is sent in seconds, along with watched seconds: start 10,000 ms,
		// now 70,000 ms and 15,500 ms paused gives 60 minus 15, so 45; both timing fields then
		// reset. Other actions send 0 for both.
		long pdur = 0;
		long cpos = 0;
		if (action.equals("7")) {
			cpos = (playerView.getCurrentPosition()) / 1000;
			long currentTime  = System.currentTimeMillis();
			long duration = (currentTime - playStartMillis) / 1000;
			long totalPausedTime = pausedDuration / 1000;
			pdur = duration - totalPausedTime;
			playStartMillis = 0;
			pausedDuration = 0;
		}

		SdkTracker.reportVideoView(resName, videoPath, action, pdur + "", cpos + "",
				(screenStatus == 2) ? "double" : "single", "video");
	}

	private void registerNetworkReceiver() {
		// Registers at most once; the first-event flag is reset on every call.
		if (networkReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			networkReceiver = new NetworkChangeReceiver();
			context.registerReceiver(networkReceiver, filter);
		}
		
		// 重置状态
		firstNetworkEvent = false;
	}

	private void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	/**
	 * The connectivity action is sticky, so the receiver hears the current state right after
	 * registering; skipping that first event means only later changes act.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) MJVideoPlayView.this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean mobileConnected = mobNetInfo != null && mobNetInfo.isConnected();
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();

			// 注册后收到的第一次广播不处理
			if (!firstNetworkEvent) {
				firstNetworkEvent = true;
			} else {
				// No network pauses only if playing; mobile-only pauses always; in the last branch
				// Wi-Fi is connected.
				if (!mobileConnected && !wifiConnected) {
					// 断网状态
					if (playStatus == 0) {
						pausePlayback();
					}
					
					showNoNetworkError();
				} else if (!wifiConnected && mobileConnected) {
					// 移动网络状态
					pausePlayback();
					showMobileDataError();
				} else {
					// WIFI状态
					if (playerView.getCurrentPlayStatus() == 0) {
						loadVideo(videoPath, resName, isLive);
					} else {
						if(playStatus == 1) {
							resumePlayback();
						}
					}
					refreshControls();
				}
			}
		}
	}

	private void onHideTick() {
		// Trace from 3: ticks at about 1 s and 2 s schedule again with 2 and 1; at about 3 s the
		// count is 0, so the flag is set false and the toggle then hides the controls and resets
		// the count to 3.
		if (countdownSeconds <= 0) {
			if (hideTimer != null) {
				hideTimer.cancel();
			}

			countdownSeconds = 3;
			panelVisible = false;
			if (screenStatus == 2) {
				toggleBackButton();
			} else {
				togglePlayPanel();
			}
		} else {
			// Each tick uses a new one-shot Timer whose task decrements the count and sends a
			// message, so the next tick runs on the handler thread.
			hideTimerTask = new TimerTask() {
				@Override
				public void run() {
					countdownSeconds--;
					uiHandler.sendMessage(uiHandler.obtainMessage());
				}
			};

			hideTimer = new Timer();
			hideTimer.schedule(hideTimerTask, 1000);
		}
	}

	protected void startFullScreenActivity() {
		// Opens the half-screen player with request code 10, passing position, status, gyroscope
		// and live flag, and turning off reporting in that screen.
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("intent_current_position", getCurrentPosition());
		intent.putExtra("intent_video_path", videoPath);
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_screen_status", 1);
		intent.putExtra("intent_play_status", playStatus);
		intent.putExtra("intent_gyroscope_status", isGyroscopeEnabled());
		intent.putExtra("intent_vv_report", false);
		intent.putExtra("intent_is_half_to_full", 1);
		intent.putExtra("intent_islive", isLive);
		((Activity) context).startActivityForResult(intent, 10);
	}

	protected void startGuideActivity(int fromId) {
		Intent intent = new Intent(context, MJGuideActivity.class);
		intent.putExtra("intent_video_path", videoPath);
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_screen_from", fromId);
		intent.putExtra("intent_gyroscope_status", isGyroscopeEnabled());
		// Opening from mode 1 with reporting on clears the departure time and sets
		// doubleScreenActive; otherwise the departure time is stored so onResume restarts paused
		// and counts the time away.
		if(canVVReport && screenStatus == 1) {
			PlayConfig.lastVvTime = 0;
			PlayConfig.doubleScreenActive = true;
		}else {
			PlayConfig.lastVvTime = System.currentTimeMillis();
			PlayConfig.doubleScreenActive = false;
		}
		context.startActivity(intent);

		if (screenStatus == 1) {
			// 屏幕状态为1时关闭当前播放页面
			((VideoPlayActivity) context).finish();
		}
	}
}
