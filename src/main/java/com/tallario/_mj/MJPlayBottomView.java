/*
 * Bottom control bar for a video view, with a play/pause button, a full-screen toggle and a seek
 * bar with elapsed and total time. It calls into the parent MJVideoPlayView set by setParentView
 * for position, duration, seeking, play state and the auto-hide countdown, so setParentView must
 * come before any click, seek or prepared callback. onVideoPrepared sizes the seek bar and starts
 * a ProgressTicker thread that posts to progressHandler once a second. The handler then moves the
 * bar and the elapsed time on its own thread unless the user is dragging. Three flags control the
 * refresh: refreshEnabled pauses posting, refreshStopped ends the thread, and replacing the ticker
 * retires the old thread.
 */
package com.tallario._mj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.mj.sdk.playsdk.helper.TimeUtils;

import java.util.HashMap;

public class MJPlayBottomView extends RelativeLayout implements View.OnClickListener{
	private Context context;
	
	private Button fullScreenButton;
	
	private Button startButton;
	private SeekBar progressBar;
	private TextView playTimeView;
	private TextView totalTimeView;
	
	private Handler progressHandler;
	
	private MJVideoPlayView videoView;
	/**
	 * True when the button shows the play icon, meaning the next click starts playback.
	 */
	private boolean playing = true;
	/**
	 * True while a finger is on the seek bar, so ticks do not move the thumb under it.
	 */
	private boolean tracking = false;
	public boolean refreshEnabled = true;
	private boolean refreshStopped = false;
	/** The one ticker that runs; an earlier one ends at its next tick. */
	private volatile ProgressTicker ticker;
	
	public MJPlayBottomView(Context context) {
		super(context);
		this.context = context;
		
		initViews();
	}
	
	public MJPlayBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResourceUtils.getLayoutId(context, "layout_mjsdk_playbottomview"), null);
		
		startButton = (Button)view.findViewById(ResourceUtils.getViewId(context, "mStartBtn"));
		fullScreenButton = (Button)view.findViewById(ResourceUtils.getViewId(context, "mFullScreen"));
		progressBar = (SeekBar)view.findViewById(ResourceUtils.getViewId(context, "mSpeedProgress"));
		playTimeView = (TextView)view.findViewById(ResourceUtils.getViewId(context, "mPlayTimer"));
		totalTimeView = (TextView)view.findViewById(ResourceUtils.getViewId(context, "mAllPlayTimer"));
		
		bindListeners();
		
		this.addView(view);
	}
	
	public void setParentView(MJVideoPlayView parentView) {
		this.videoView = parentView;
	}
	
	public void setFullScreenVisible(boolean show) {
		if (show) {
			fullScreenButton.setVisibility(View.VISIBLE);
		} else {
			fullScreenButton.setVisibility(View.INVISIBLE);
		}
	}
	
	
	public void updatePlayButton() {
		// Status 0 shows the pause icon and 1 the play icon; any other value leaves button and
		// flag unchanged.
		switch(videoView.getPlayStatus()) {
		case 0:
			playing = false;
			startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_pause_selector")));
			break;
		case 1:
			playing = true;
			startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_play_selector")));
			break;
		}
	}
	
	private void bindListeners() {
		startButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);
		
		progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Positions of zero or less are skipped, so a player that has not started does not
				// reset the bar.
				if (!tracking && videoView.getCurrentPosition() > 0) {
					progressBar.setProgress(videoView.getCurrentPosition());
					playTimeView.setText(TimeUtils.formatDuration(videoView.getCurrentPosition()));
				}
			}
		};
		
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() >= 0) {
					// Seeks, then restarts the parent's three-second hide countdown, which the
					// drag had cancelled.
					videoView.seekTo(seekBar.getProgress());
					videoView.countdown = 3;
					videoView.restartCountdown();
				}
				videoView.setPlayStatus(0);
				tracking = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the parent's hide timer so the controls stay visible while dragging.
				if (videoView.hideTimer != null) {
					videoView.countdown = 3;
					videoView.hideTimer.cancel();
					videoView.hideTimer = null;
				}
				tracking = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
	}
	
	public void setSecondaryProgress(int progress) {
		// Treats progress as a percentage of duration with integer division first; for example,
		// 12,345 ms at 50 gives 123 * 50 = 6,150.
		progressBar.setSecondaryProgress(videoView.getDuration() / 100 * progress);
	}
	
	public void resetProgress() {
		// Only stops posting; the ticker thread keeps looping until startRefresh or
		// onVideoPrepared turns posting back on.
		refreshEnabled = false;
		progressBar.setProgress(0);
		playTimeView.setText(TimeUtils.formatDuration(0L));
	}
	
	public void stopRefresh() {
		// Ends the ticker loop after its current sleep; onVideoPrepared clears the flag for the
		// next ticker.
		refreshStopped = true;
	}
	
	public void startRefresh() {
		refreshEnabled = true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ResourceUtils.getViewId(context, "mStartBtn")) {
			if (playing) {
				// Status 0 reloads the video from its path; otherwise playback resumes.
				if (videoView.videoPlayerView.getCurrentPlayStatus() == 0) {
					videoView.loadVideo(videoView.videoPath, videoView.resName, videoView.isLive());
				} else {
					videoView.playPlayer();
				}
				startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_pause_selector")));
				playing = false;
			} else {
				videoView.pausePlayer();
				
				startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_play_selector")));
				playing = true;
			}
		} else if (id == ResourceUtils.getViewId(context, "mFullScreen")) {
			// Full-screen clicks are ignored while the player reports status 1.
			if (videoView.videoPlayerView.getCurrentPlayStatus() == 1) return;
			if (videoView.getScreenStatus() == 0) {
				videoView.startFullScreenActivity();
				reportClick("zoom_out", "half", "video");
			} else if (videoView.getScreenStatus() == 1){
				reportClick("zoom_out", "full", "video");
				((VideoPlayActivity)context).finish();
			}
		}
		
	}
	
	public void onVideoPrepared() {
		refreshStopped = false;
		refreshEnabled = true;
		int duration = videoView.getDuration();
		progressBar.setMax(duration);
		totalTimeView.setText("/" + TimeUtils.formatDuration(duration));
		// The previous ticker sees it is no longer current and exits after its next sleep.
		ticker = new ProgressTicker(1000);
		ticker.start();
	}
	
	public void refreshPlayTime() {
		playTimeView.setText(TimeUtils.formatDuration(videoView.getCurrentPosition()));
	}
	
	public void setAllScreenBackground(boolean fullscreen) {
		if (!fullscreen) {
			fullScreenButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_allscreen_normal")));
		} else {
			fullScreenButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_halfscreen")));
		}
	}
	
	private void reportClick(String clickType, String screenType, String resType) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clickType", clickType);
		params.put("screenType", screenType);
		params.put("resType", resType);
		SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, params);
	}
	
	class ProgressTicker extends Thread {
		
		int interval;
		
		public ProgressTicker(int interval) {
			this.interval = interval;
		}
		
		@Override
		public void run() {
			while (true) {
				try {
				    // An interrupt is printed and the loop goes on to the checks below.
				    sleep(interval);
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
				
				if (refreshStopped || ticker != this) {
					break;
				}
				
				if (refreshEnabled) {
					progressHandler.sendEmptyMessage(0);
				}
			}
		}
	}
}
