/*
 * Builds a panoramic video player screen by inflating a layout and linking its title, right,
 * bottom, error and back-button subviews to a PanoramVideoPlayerView. loadVideo runs asynchronous
 * SDK initialization and, on success, shows the player and calls startPlay. The player listener's
 * onPrepared then decides whether to seek, start, or show a network error. The shared fields
 * playStatus (0 playing, 1 paused), screenStatus (0 half, 1 full, 2 double) and controlsHidden
 * steer the visibility choices, and a chain of one-second timers hides the controls after a
 * countdown. The hosting activity forwards its lifecycle calls here, and onDestroy sends the
 * closing play report and unregisters the connectivity receiver.
 */
package com.tallario._mj;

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
import com.jalvarix.viewcore.video.PlayerState;
import com.jalvarix.viewcore.view.AbstractRenderView;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkAccessor;
import com.mj.sdk.playsdk.helper.SdkInitializer;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MJVideoPlayView extends RelativeLayout {
	private Context context = null;
	public MJPlayBottomView bottomView = null;
	private MJPlayTittleView titleView = null;
	private MJPlayRightView rightView = null;
	protected PanoramVideoPlayerView videoPlayerView = null; 
	private Button backButton = null;
	private LinearLayout progressBarLayout = null;
	private LinearLayout wmProgressBarLayout = null;
	private MJErrorView errorView = null;
	private ImageView logoView = null;
	private TextView versionView = null;

	/**
	 * True while the right and bottom panels (or the back button in double screen) are hidden; it
	 * starts true, so the first toggle shows them.
	 */
	private boolean controlsHidden = true;
	/**
	 * Replaced by a fresh Timer on every countdown tick; cancelling it stops only the most
	 * recently scheduled tick.
	 */
	protected Timer hideTimer = null; 
	/**
	 * Both values change only through setVideoAndName or loadVideo, and only to non-null,
	 * non-empty input.
	 */
	protected String videoPath = "";
	protected String resName = "";
	
	/**
	 * Set by setCurrentPosition; onPrepared seeks only when the value is above 0, so the default
	 * -1 means start from the beginning.
	 */
	private int seekPosition = -1;
	private int screenStatus = 0;
	/**
	 * Read by the bottom view through updatePlayButton after each change, and passed to the
	 * full-screen activity so it can be restored on return.
	 */
	private int playStatus = 0;
	private boolean canVVReport = true;
	/**
	 * Set when the player is prepared and cleared by the closing report; a non-zero value means a
	 * report session is still open.
	 */
	private long startTime = 0;
	private boolean playerPrepared = false;
	/**
	 * Milliseconds spent away in the guide activity, added up in onResume and subtracted from the
	 * watch time in reportVV.
	 */
	private long totalPauseTime = 0;
	protected boolean isCloudVideo = false;
	private boolean isLiveStream = false;
	
	/**
	 * When true, the next onResume keeps the restored playStatus instead of always starting
	 * playback.
	 */
	boolean resumeFromActivity = false;
	
	private NetworkChangeReceiver networkReceiver = null;
	/**
	 * False right after registration, so the receiver ignores the broadcast delivered at
	 * registration time, which reports the current state rather than a change.
	 */
	private boolean networkReady = false;
	
	//隐藏控件
	TimerTask hideTask = null; 
	/**
	 * Created on the constructing thread's looper, so messages sent from the Timer thread run
	 * tickCountdown back on the UI thread.
	 */
	private Handler handler = new Handler(){   
		public void handleMessage(Message msg) {   
			tickCountdown();
		};   
	};
	/**
	 * Seconds left before the controls auto-hide; each timer tick lowers it by one.
	 */
	protected int countdown = 3;
	
	public MJVideoPlayView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MJVideoPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * 监听网络状态变化、初始化控件
	 */
	private void initView(){
		// Turns the gyroscope default back on every time a view is built; onResume applies it
		// through setGyroscopeEnable.
		PlayConfig.GYROSCOPE_ENABLED_DEFAULT = true;
		
		View playView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"layout_mjsdk_playview"), null);
		videoPlayerView = (PanoramVideoPlayerView) playView.findViewById(ResourceUtils.getViewId(context,"view_playview"));
		titleView = (MJPlayTittleView) playView.findViewById(ResourceUtils.getViewId(context,"mPlayTittleView"));
		rightView = (MJPlayRightView) playView.findViewById(ResourceUtils.getViewId(context,"mMJPlayRightView"));
		backButton = (Button) playView.findViewById(ResourceUtils.getViewId(context,"button_back"));
		bottomView = (MJPlayBottomView) playView.findViewById(ResourceUtils.getViewId(context,"mBottomProgress"));
		progressBarLayout = (LinearLayout) playView.findViewById(ResourceUtils.getViewId(context,"mMJProgressBarLay"));
		errorView = (MJErrorView) playView.findViewById(ResourceUtils.getViewId(context,"mErrorView"));
		logoView = (ImageView) playView.findViewById(ResourceUtils.getViewId(context,"imageview_logo"));
		versionView = (TextView) playView.findViewById(ResourceUtils.getViewId(context,"textview_wm_version"));
		wmProgressBarLayout = (LinearLayout) playView.findViewById(ResourceUtils.getViewId(context,"view_wm_mMJProgressBarLay"));
		
		// Gives each subview a back-reference so its buttons can call play, pause, screen-change
		// and gyroscope methods here.
		rightView.setParentView(MJVideoPlayView.this);
		bottomView.setParentView(MJVideoPlayView.this);
		errorView.setParentView(MJVideoPlayView.this);
		titleView.setParentView(MJVideoPlayView.this);
		
		// setListeners also registers the connectivity receiver, so a view that is built without
		// reaching onDestroy keeps its receiver registered.
		setListeners();
		addView(playView);
	}
	
	/**
	 * 设置视频地址及视频名称，空值不覆盖原值
	 * @param path 视频地址
	 * @param name  视频标题
	 */
	public void setVideoAndName(String path, String name){
		// Blank arguments leave the previous path or title in place instead of clearing it.
		if(path != null && !path.equals("")){
			videoPath = path;
		}
		
		if(name != null && !name.equals("")){
			resName = name;
		}
	}
	
	/**
	 * Shown when SDK initialization succeeds but the permission setting is not 1. It hides the
	 * player and controls and leaves only the error view in mode 4.
	 */
	private void showInitState(){
		progressBarLayout.setVisibility(View.GONE);
		wmProgressBarLayout.setVisibility(View.GONE);
		if (screenStatus == 0 || screenStatus == 1){
			if(ApkUtils.isAppInstalled(context, "") && isCloudVideo == true){
				titleView.setVisibility(View.GONE);
			}else{
				titleView.setVisibility(View.VISIBLE);
			}
		}
		videoPlayerView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(4);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The back button reports a click event and then finishes the host, cast to VideoPlayActivity.
	 */
	private void setListeners(){
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("clickType", "double_screen_back");
				map.put("screenType", "double");
				map.put("resType", "video");
				SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, map);
				
				((VideoPlayActivity)context).finish();
			}
		});
		
		videoPlayerView.setOnGLClickListener(new OnGLClickListener() {
			
			// Ignored until SDK init succeeds. A tap shows the hidden controls, or, if they are
			// already shown, resets the countdown to 3 to keep them up longer.
			@Override
			public void onGLClick() {
				if(PlayConfig.debugEnabled){
					if(controlsHidden == true){
						if (screenStatus == 2){
							toggleBackButton();
						} else {
							toggleRightPanel();
						}
					} else {
						countdown = 3;
					}
				}
			}
		});
		
		videoPlayerView.setPlayerListener(new PlayerListener() {
			
			@Override
			public void onStarted(AbstractRenderView arg0) {
				playerPrepared = true;
			}
			
			// Marks the player unprepared so onDestroy skips the closing report, then sets the
			// paused state and hides both loading spinners.
			@Override
			public boolean onError(AbstractRenderView renderView, int whatError, int extra) {
				playerPrepared = false;
				if(canVVReport || screenStatus == 2){
					reportVV("3");
				}
				
				playStatus = 1;
				bottomView.updatePlayButton();
				bottomView.resetProgress();
				progressBarLayout.setVisibility(View.GONE);
				wmProgressBarLayout.setVisibility(View.GONE);
				return false;
			}
			
			@Override
			public void onVideoSizeChanged(AbstractRenderView arg0, int arg1, int arg2) {}
			
			// In double screen, finishing VideoPlayDoubleActivity ends playback; otherwise the
			// controls reappear with a reset progress bar and a play button.
			@Override
			public void onCompletion(AbstractRenderView arg0) {
				playStatus = 1;
				if(screenStatus == 2){
					((VideoPlayDoubleActivity)context).finish();
				}else{
					bottomView.updatePlayButton();
					bottomView.resetProgress();
					bottomView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onTimedText(AbstractRenderView arg0, String arg1) {}
			
			// The buffering value goes straight to the bottom bar's secondary progress.
			@Override
			public void onBufferingUpdate(AbstractRenderView arg0, int arg1) {
				bottomView.setSecondaryProgress(arg1);
			}
			
			@Override
			public boolean onInfo(AbstractRenderView arg0, int arg1, Object arg2) {
				return false;
			}
			
			// Opens a report session by stamping startTime, then chooses how to begin. A paused
			// state stays paused. A saved position above 0 seeks on VOD without calling start,
			// while live streams just play. Double screen always plays. With reporting on, network
			// type decides: for example, Wi-Fi off and mobile on shows the mobile-data warning and
			// leaves the prepared player unstarted.
			@Override
			public void onPrepared(AbstractRenderView mpView) {
				playerPrepared = true;
				startTime = System.currentTimeMillis();
				if(canVVReport || screenStatus == 2){
					reportVV("2");
				}
				progressBarLayout.setVisibility(View.GONE);
				wmProgressBarLayout.setVisibility(View.GONE);
				bottomView.onVideoPrepared();
				
				if(playStatus == 1){
					return;
				}else{
					if(seekPosition > 0){
						if(isLiveStream){
							playPlayer();
						} else {
							seekTo(seekPosition);
						} 
						bottomView.refreshPlayTime();
					} else {
						if(screenStatus == 2){
							playPlayer();
						}else{
							if(canVVReport){
								ConnectivityManager connectivityManager = (ConnectivityManager) context
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
								NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								// A device with no mobile (or no Wi-Fi) radio has no info for it.
								boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
								boolean mobileConnected = activeNetInfo != null && activeNetInfo.isConnected();
								if(!wifiConnected && mobileConnected){
									showMobileNetError();
								}else if(!wifiConnected && !mobileConnected){
									showNoNetworkError();
								}else{
									playPlayer();
								}
							}else{
								playPlayer();
							}
						}
					}
				}
			}
		});
		
		registerNetworkReceiver();
	}
	
	/**
	 * Hiding posts the slide-out animations to the handler and cancels the timer. Showing resets
	 * the countdown to 3 and starts a new countdown chain.
	 */
	private void toggleRightPanel() {
		if(!controlsHidden){ // 隐藏
			controlsHidden = true;
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					rightView.startAnimation(AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context,"mjsdk_slide_out_right")));
					bottomView.startAnimation(AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context,"mjsdk_slide_out_down")));
					bottomView.setVisibility(View.INVISIBLE);
					rightView.setVisibility(View.INVISIBLE);
				}
			});
			if(hideTimer != null){
				hideTimer.cancel();
				hideTimer = null;
			}
		} else {// 显示
			countdown = 3;
			controlsHidden = false;
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					rightView.startAnimation(AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context,"mjsdk_slide_in_right")));
					bottomView.startAnimation(AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context,"mjsdk_slide_in_down")));
					bottomView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
			});
			restartCountdown();
		}
	}
	
	/**
	 * The double-screen counterpart of toggleRightPanel, acting on the back button alone and
	 * animating it directly instead of through the handler.
	 */
	private void toggleBackButton(){
		if(!controlsHidden){ // 隐藏
			controlsHidden = true;
			backButton.startAnimation(AnimationUtils.loadAnimation(context,ResourceUtils.getAnimId(context,"mjsdk_slide_out")));
			backButton.setVisibility(View.GONE);
			if(hideTimer != null){
				hideTimer.cancel();
				hideTimer = null;
			}
		} else {// 显示
			controlsHidden = false;
			countdown = 3;
			
			backButton.startAnimation(AnimationUtils.loadAnimation(context,ResourceUtils.getAnimId(context,"mjsdk_slide_in")));
			backButton.setVisibility(View.VISIBLE);
			restartCountdown();
		}
	}
	
	/**
	 * 是否启用双屏模式
	 * @param enabled
	 */
	public void setDoubleScreen(boolean enabled){
		videoPlayerView.setDoubleScreen(enabled);
	}
	
	/**
	 * 设置视频播放的进度
	 * @param pos
	 */
	public void setCurrentPosition(int pos){
		// Only stored here; the seek happens later in onPrepared, so this must be called before
		// the video is prepared.
		seekPosition = pos;
	}
	
	/**
	 * 获取当前视频的播放进度
	 * @return
	 */
	public int getCurrentPosition(){
		// Live streams report 0, which also makes startFullScreenActivity pass position 0 for live
		// sources.
		if(isLiveStream){
			return 0;
		}
		return videoPlayerView.getCurrentPosition();
	}
	
	/**
	 * 获取视频的长度
	 * @return
	 */
	public int getDuration(){
		if(isLiveStream){
			return 0;
		}
		return videoPlayerView.getDuration();
	}
	
	/**
	 * 设置正在播放的视频是否是直播源
	 * @param live
	 */
	public void setIsLive(boolean live){
		isLiveStream = live;
	}
	
	/**
	 * 判断是否是直播源在播放
	 * @return
	 */
	public boolean isLive(){
		return isLiveStream;
	}
	
	/**
	 * 设置视频的播放进度
	 * @param pos
	 */
	public void seekTo(int pos) {
		videoPlayerView.seekTo(pos);
	}
	
	/**
	 * 设置视频播放的屏幕模式
	 * @param status 0 半屏，1 全屏，2 双屏
	 */
	public void setScreenStatus(int status){
		// Double and full screen both use landscape rendering. Double shows only the back button,
		// while full and half differ in the title back button and the bottom-bar background.
		screenStatus = status;
		if(status == 2){
			videoPlayerView.setLandscape(true);
			showBackOnly();
		}else if (status == 1){
			videoPlayerView.setLandscape(true);
			showFullScreenControls();
		}else{
			videoPlayerView.setLandscape(false);
			showNormalControls();
		}
	}
	
	public int getScreenStatus(){
		return screenStatus;
	}
	
	public void setBottomBarEnabled(boolean flag){
		bottomView.setFullScreenVisible(flag);
	}

	/**
	 * 首次播放视频
	 */
	private void startPlay(){
		// Does nothing until SDK init has succeeded. Setting the path makes the player prepare,
		// and playback continues in onPrepared.
		if(PlayConfig.debugEnabled){
			playStatus = 0;
			videoPlayerView.setVideoPath(videoPath);
			bottomView.updatePlayButton();
		}
	}

	/**
	 * 继续播放
	 */
	public void playPlayer(){
		// Gated on the SDK init result like startPlay. pausePlayer below is not gated, so a pause
		// always takes effect.
		if(PlayConfig.debugEnabled){
			bottomView.startRefresh();
			playStatus = 0;
			videoPlayerView.start();
			bottomView.updatePlayButton();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayer(){
		playStatus = 1;
		bottomView.updatePlayButton();
		videoPlayerView.pause();
	}
	
	/**
	 * 释放资源
	 */
	private void release(){
		// Player state is reset only for single-screen views that report, or when
		// startGuideActivity has flagged the switch to double screen.
		videoPlayerView.stop();
		bottomView.stopRefresh();
		if((canVVReport && screenStatus != 2) || PlayConfig.doubleScreenActive){
			PlayerState.reset();
			PlayerState.mode = 0;
		}
		unregisterNetworkReceiver();
	}
	
	/**
	 *    根据应用安装状态更新标题栏安装按钮的文字
	 */
	private void updateInstallButton(){
		if (ApkUtils.isAppInstalled(context, "")) {
			titleView.setInstallButtonText("");
			if(isCloudVideo){
				titleView.setVisibility(View.GONE);
			}
		} else if (ApkUtils.isApkExists("",
				DeviceConfig.getFilePath("", "down"))) {
			titleView.setInstallButtonText("");
		} else {
			titleView.setInstallButtonText("");
		}
	}
	
	/**
	 * 对应Activity的onStart
	 */
	public void onStart(){
		// Because controlsHidden starts true, the first onStart shows the controls and starts the
		// auto-hide countdown.
		videoPlayerView.onResume();
		if(1 == SdkSettings.getInstance(context).getSdkPermission()){
			if (1 == SdkSettings.getInstance(context).getShowBanner() && (screenStatus == 0 || screenStatus == 1 )){
				titleView.setVisibility(View.VISIBLE);
			}else{
				titleView.setVisibility(View.GONE);
			}
		}
		updateInstallButton();
		SdkTracker.applyDisplayMode(context, screenStatus);
		// 重启倒计时，恢复按钮显示状态
		if (screenStatus == 2){
			toggleBackButton();
		} else {
			toggleRightPanel(); 
		}
	}
	
	/**
	 * Restores the position and play state returned by the full-screen activity. It is skipped
	 * while a guide timestamp is pending, because onResume then rewinds and pauses instead.
	 */
	public void setActivityResult(Intent intent) {
		resumeFromActivity = true;
		if(PlayConfig.lastVvTime == 0){
			int playProgress = intent.getIntExtra("intent_current_position", 0);
			playStatus = intent.getIntExtra("intent_play_status", 0);
			seekTo(playProgress);
			if(playProgress == 0){
				bottomView.resetProgress();
			}
			setPlayStatus(playStatus);
		}
	}

	/**
	 * 对应Activity的onResume
	 */
	public void onResume(){
		// Toggles the panels; if they were visible this call hides them, and otherwise it shows
		// them and starts the countdown.
		toggleRightPanel(); // 重启倒计时用于隐藏右侧面板及底部面板
		
		// A non-zero timestamp means the guide activity was opened. On return the view rewinds to
		// 0, pauses, and counts the time away: for example, a timestamp of 10000 and a current
		// time of 25000 add 15000 ms to totalPauseTime.
		if(PlayConfig.lastVvTime != 0){
			resumeFromActivity = true;
			seekTo(0);
			bottomView.resetProgress();
			setPlayStatus(1);
			long lastTime = PlayConfig.lastVvTime;
			PlayConfig.lastVvTime = 0L;
			long nowTime = System.currentTimeMillis();
			if(lastTime != 0){
				totalPauseTime += nowTime - lastTime;
			}
		}
		videoPlayerView.onResume();
		SdkTracker.applyDisplayMode(context, screenStatus);
		setGyroscopeEnable(PlayConfig.GYROSCOPE_ENABLED_DEFAULT);
		// Playback is restored to the saved state only after an activity return or a guide return;
		// a plain resume always plays.
		if(resumeFromActivity == true){
			if(playStatus == 0){
				playPlayer();
			}else{
				pausePlayer();
			}
			resumeFromActivity = false;
		}else{
			playPlayer();
		}
		updateInstallButton();
	}
	
	/**
	 * 对应Activity的onPause
	 */
	public void onPause(){
		// The player's own onPause follows pausePlayer so the playback state is recorded before
		// rendering stops.
		pausePlayer();
		videoPlayerView.onPause();
		SdkTracker.resetDisplayMode(context, screenStatus);
	}
	
	/**
	 * 对应Activity的onDestroy
	 */
	public void onDestroy(){
		videoPlayerView.onDestroy();
		// The closing report needs a prepared player and an open session. Double screen only needs
		// the player prepared, because startTime may already have been cleared.
		if((canVVReport && playerPrepared && startTime != 0) || (screenStatus == 2 && playerPrepared)){
			reportVV("7");
		}
		release();
		
		// Stops the pending countdown tick so it cannot touch the views after destruction.
		if(hideTimer != null){
			hideTimer.cancel();
		}
		if(hideTask != null){
			hideTask.cancel();
		}
		
		// Only half screen clears the guide timestamp; other modes leave it for the view that
		// resumes next.
		if(screenStatus == 0){
			PlayConfig.lastVvTime = 0;
		}
	}
	
	public void onStop(){
		videoPlayerView.release();
	}
	
	/**
	 * Updates the play button without starting or pausing the player itself.
	 */
	public void setPlayStatus(int status){
		playStatus = status;
		bottomView.updatePlayButton();
	}
	
	/**
	 * 获取当前播放的状态
	 * @return 0 播放中，1 暂停或停止
	 */
	public int getPlayStatus(){
		return playStatus;
	}
	
	/**
	 * Both error screens hide the player and every control; they differ only in the mode passed to
	 * the error view (3 here, 1 for no network).
	 */
	private void showMobileNetError(){
		progressBarLayout.setVisibility(View.GONE);
		wmProgressBarLayout.setVisibility(View.GONE);
		videoPlayerView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(3);
		errorView.setVisibility(View.VISIBLE);
	}
	
	private void showNoNetworkError(){
		progressBarLayout.setVisibility(View.GONE);
		wmProgressBarLayout.setVisibility(View.GONE);
		videoPlayerView.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
		errorView.setViewVisibility(1);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * In double screen the back button is the only control, and the countdown hides it through
	 * toggleBackButton.
	 */
	private void showBackOnly(){ // 双屏
		titleView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The title bar appears only when the banner setting is 1, except for installed-app cloud
	 * videos, and here it shows its own back button.
	 */
	private void showFullScreenControls(){ // 全屏
		if (1 == SdkSettings.getInstance(context).getShowBanner()){
			if(ApkUtils.isAppInstalled(context, "") && isCloudVideo == true){
				titleView.setVisibility(View.GONE);
			}else{
				titleView.setVisibility(View.VISIBLE);
				titleView.showBackButton();
			}
		}
		rightView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		bottomView.setAllScreenBackground(true);
		backButton.setVisibility(View.GONE);
	}
	
	/**
	 * Same title rules as full screen, but the title back button is hidden and the bottom bar uses
	 * its non-full-screen background.
	 */
	private void showNormalControls(){ // 半屏
		if (1 == SdkSettings.getInstance(context).getShowBanner()){
			if(ApkUtils.isAppInstalled(context, "") && isCloudVideo == true){
				titleView.setVisibility(View.GONE);
			}else{
				titleView.setVisibility(View.VISIBLE);
				titleView.hideBackButton();
			}
		}
		rightView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.VISIBLE);
		bottomView.setAllScreenBackground(false);
		backButton.setVisibility(View.GONE);
	}
	
	/**
	 * The logo and version watermarks each follow their own setting and are always hidden in
	 * double screen.
	 */
	private void updateLogoAndVersion(){
		// 设置logo水印
		if (1 == SdkSettings.getInstance(
				context).getWmLogo()) {
			if (screenStatus == 2) {
				logoView.setVisibility(View.GONE);
			} else {
				logoView.setVisibility(View.VISIBLE);
			}
		} else {
			logoView.setVisibility(View.GONE);
		}

		// 设置版本水印
		if (1 == SdkSettings.getInstance(
				context).getWmVersion()) {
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
	 * 播放视频
	 * @param path
	 * @param name 
	 */
	public void playVideo(String path, String name) {
		loadVideo(path, name, false);
	}

	/**
	 * 加载视频
	 * @param path
	 * @param name
	 * @param islive
	 */
	public void loadVideo(String path, String name, boolean islive) {
		// Closes any open report session before switching sources, so the previous video gets its
		// final report with its own durations.
		isLiveStream = islive;
		
		if (canVVReport && startTime != 0 && playerPrepared) {
			reportVV("7");
		}
		if(path != null && !path.equals("")){
			videoPath = path;
			// The cloud flag hides the title bar in several places when the app is installed.
			if(videoPath.startsWith("baofengyun://")){
				isCloudVideo = true;
				
			}else{
				isCloudVideo = false;
			}
			
			if(name != null && !name.equals("")){
				resName = name;
				
				// Re-applies the current screen mode so the controls are set up before the
				// asynchronous init returns.
				setScreenStatus(screenStatus);

				// The loading-watermark setting picks one of the two spinners; the other is always
				// hidden.
				if(SdkSettings.getInstance(context).getWmLoading() == 1){
					wmProgressBarLayout.setVisibility(View.VISIBLE);
					progressBarLayout.setVisibility(View.GONE);
				}else{
					progressBarLayout.setVisibility(View.VISIBLE);
					wmProgressBarLayout.setVisibility(View.GONE);
				}
				
				// The init result is stored in PlayConfig.debugEnabled, which gates startPlay,
				// playPlayer and tap handling for every view in the process.
				SdkAccessor.getInstance(context).init(new SdkInitializer.InitCallback() {
					
					@Override
					public void onInitResult(boolean result) {
						PlayConfig.debugEnabled = result;
						if(result == true){
							if(1 == SdkSettings.getInstance(context).getSdkPermission()){
								showPlayerView();
								setScreenStatus(screenStatus);
								
								// If double screen is not supported, the view shows a toast and
								// hides the spinners without starting playback or sending the
								// opening report.
								if(screenStatus == 2 && 1 != SdkSettings.getInstance(context).getSupportDoublePlay()){
									Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
									progressBarLayout.setVisibility(View.GONE);
									wmProgressBarLayout.setVisibility(View.GONE);
								}else{
									if(canVVReport || screenStatus == 2){
										reportVV("1");
									}
									startPlay();
									restartCountdown();
								}
							}else{
								showInitState();
							}
						}else{
							showNoNetworkError();
						}
					}
				});
			}else{
				// The path has already been saved above even though loading stops here.
				playerPrepared = false;
				Toast.makeText(context, "视频名字为空", Toast.LENGTH_SHORT).show();
			}
		}else{
			playerPrepared = false;
			Toast.makeText(context, "视频地址为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts a countdown chain from the current value; callers that need a full three seconds set
	 * countdown to 3 first.
	 */
	public void restartCountdown() {
		tickCountdown();
	}
	
	/**
	 * Replaces the error view with the player. Half and full screen get the side and bottom
	 * panels, and double screen gets only the back button.
	 */
	public void showPlayerView(){
		errorView.setViewVisibility(0);
		errorView.setVisibility(View.GONE);
		videoPlayerView.setVisibility(View.VISIBLE);
		if (1 == SdkSettings.getInstance(context).getShowBanner()){
			if (screenStatus == 0 || screenStatus == 1) {
				if(ApkUtils.isAppInstalled(context, "") && isCloudVideo == true){
					titleView.setVisibility(View.GONE);
				}else{
					titleView.setVisibility(View.VISIBLE);
				}
			} else {
				titleView.setVisibility(View.GONE);
			}
		}else{
			titleView.setVisibility(View.GONE);
		}
		
		if(screenStatus == 0 || screenStatus == 1){
			rightView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.VISIBLE);
		}
		updateLogoAndVersion();
	}
	
	/**
	 * 设置陀螺仪是否可用，仅在半屏或全屏时有效
	 * @param enable
	 */
	public void setGyroscopeEnable(boolean enable){
		// Only half and full screen store the choice as the default; double screen always forces
		// the gyroscope on.
		if (screenStatus == 0 || screenStatus == 1) {
			PlayConfig.GYROSCOPE_ENABLED_DEFAULT = enable;
			videoPlayerView.setGyroscopeEnable(enable);
		} else {
			videoPlayerView.setGyroscopeEnable(true);
		}
		rightView.updateGyroscopeIcon();
	}
	
	/**
	 * 获取陀螺仪是否可用
	 * @return
	 */
	public boolean isGyroscopeEnabled(){
		return videoPlayerView.isGyroscopeEnabled();
	}
	
	/**
	 * 设置是否上报播放信息
	 * @param canVVReport
	 */
	public void setCanVVReport(boolean canVVReport) {
		this.canVVReport = canVVReport;
	}
	
	/**
	 * 获取播放控件
	 * @return
	 */
	public PanoramVideoPlayerView getVideoPlayerView(){
		return videoPlayerView;
	}
	
	/**
	 * 向后台上报播放信息
	 */
	public void reportVV(String status){
		// Only status "7" computes durations, in whole seconds after integer division. For
		// example, startTime 1000000, now 1095000 and pause 15000 give 95 - 15 = 80 s watched, and
		// a position of 60500 ms gives 60 s played. Resetting startTime afterwards stops a second
		// closing report for the same session.
		long playDuration = 0;
		long watchDuration = 0;
		if (status.equals("7")) {
			playDuration = videoPlayerView.getCurrentPosition() /1000;
			watchDuration = (System.currentTimeMillis() - startTime)/1000 - totalPauseTime/1000;
			startTime = 0;
			totalPauseTime = 0;
		}
		SdkTracker.reportVideoView(resName, videoPath, status, String.valueOf(watchDuration),
				String.valueOf(playDuration), screenStatus == 2?"double":"single", "video");
	}
	
	/**
	 * 设置网络状态监听并根据不同的网络状态做相应的提示
	 */
	private void registerNetworkReceiver(){
		// Registers the receiver at most once, but re-arms the first-broadcast skip each time it
		// is called.
		if(networkReceiver == null){
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			networkReceiver = new NetworkChangeReceiver();
			context.registerReceiver(networkReceiver, filter);
		}
		networkReady = false;
	}
	
	private void unregisterNetworkReceiver(){
		if(networkReceiver != null){
			context.unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	/**
	 * Reacts to connectivity changes after the first broadcast. No network pauses playback only if
	 * it was playing, mobile-only always pauses with a warning, and Wi-Fi either reloads the
	 * source or resumes a paused player.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) MJVideoPlayView.this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
			boolean mobileConnected = activeNetInfo != null && activeNetInfo.isConnected();
			if(networkReady == false){
				networkReady = true;
				return;
			}
			if(!wifiConnected && !mobileConnected){
				if(playStatus == 0){
					pausePlayer();
				}
				showNoNetworkError();
			}else if(!wifiConnected && mobileConnected){
				pausePlayer();
				showMobileNetError();
			}else{
				// A player status of 0 triggers a full reload through loadVideo, which closes the
				// open report session and runs SDK init again.
				if(videoPlayerView.getCurrentPlayStatus() == 0){
					loadVideo(videoPath, resName, isLiveStream);
				}else{
					if(playStatus == 1){
						playPlayer();
					}
				}
				showPlayerView();
			}
		}
	}
	
	/**
	 * Each call either schedules one tick a second later or, once the count reaches 0, hides the
	 * controls. Starting from 3, the ticks run 3→2→1→0 and the controls hide after about three
	 * seconds.
	 */
	private void tickCountdown(){
		// 倒计时显示完，隐藏面板 (two countdowns running at once, as on opening, can step past 0)
		if(countdown <= 0){
			if(hideTimer != null){
				hideTimer.cancel();
			}
			countdown = 3;
			// Setting the flag to false makes the following toggle take its hide branch.
			controlsHidden = false;
			if(screenStatus == 2){
				toggleBackButton();
			}else{
				toggleRightPanel();
			}
		}else{
			// Runs on the Timer thread, so it only decrements the count and hands control back to
			// the UI-thread handler.
			hideTask = new TimerTask() {
				@Override
				public void run() {
					countdown--;
					handler.sendMessage(handler.obtainMessage()); 
				}
			};
			hideTimer = new Timer();
			hideTimer.schedule(hideTask, 1000);
		}
	}
	
	/**
	 * Request code 10 returns to the host, which passes the result to setActivityResult. Reporting
	 * is turned off for the full-screen copy, so only this view sends play reports.
	 */
	protected void startFullScreenActivity(){
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("intent_current_position", getCurrentPosition());
		intent.putExtra("intent_video_path", videoPath);
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_screen_status", 1);
		intent.putExtra("intent_play_status", playStatus);
		intent.putExtra("intent_gyroscope_status", isGyroscopeEnabled());
		intent.putExtra("intent_vv_report", false); // 全屏时不上报VV
		intent.putExtra("intent_is_half_to_full", 1);
		intent.putExtra("intent_islive", isLiveStream);
		((Activity)context).startActivityForResult(intent, 10);
	}
	
	protected void startGuideActivity(int screenFrom){
		Intent intent = new Intent(context, MJGuideActivity.class);
		intent.putExtra("intent_video_path", videoPath);
		intent.putExtra("intent_res_name", resName);
		intent.putExtra("intent_screen_from", screenFrom); 
		intent.putExtra("intent_gyroscope_status", isGyroscopeEnabled());
		// From full screen with reporting on, no guide timestamp is left and the double-screen
		// flag is set. Otherwise the current time is stored so onResume can measure the time spent
		// away.
		if(canVVReport && screenStatus == 1){
			PlayConfig.lastVvTime = 0;
			PlayConfig.doubleScreenActive = true;
		}else{
			PlayConfig.lastVvTime = System.currentTimeMillis();
			PlayConfig.doubleScreenActive = false;
		}
		context.startActivity(intent);
		// Full screen finishes itself so the guide replaces it rather than stacking on top of it.
		if(screenStatus == 1){
			((VideoPlayActivity)context).finish();
		}
	}
}
