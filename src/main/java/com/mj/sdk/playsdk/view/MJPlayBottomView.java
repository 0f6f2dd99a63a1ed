/*
 * Renders the playback control bar and keeps it in step with the parent MJVideoPlayView. Clicks on
 * the start and full-screen buttons are routed through onClick to the parent's play, pause, load
 * and screen-switch calls. startTimer sizes the seek bar to the duration and starts a
 * ProgressTimer thread. That thread wakes each second and posts to a Handler, which writes the
 * current position into the seek bar and elapsed-time label. The flags seeking, updateProgress and
 * timerCancelled, together with the volatile progressTimer field, decide whether a tick updates
 * the widgets, is skipped, or ends the thread.
 */
package com.mj.sdk.playsdk.view;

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
import com.tallario._mj.VideoPlayActivity;

import java.util.HashMap;

public class MJPlayBottomView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private MJVideoPlayView parentView;
    private Button startButton;
    private Button fullScreenButton;
    private SeekBar speedProgress;
    private TextView playTimer;
    private TextView allPlayTimer;
    /**
     * Mirrors the start button's icon: true shows the play icon, so the next click resumes or
     * loads, and false shows pause; it starts true before any playback.
     */
    private boolean paused=true;
    /**
     * True from the start to the end of a drag on the seek bar; the handler skips updates
     * meanwhile so the thumb stays where the user holds it.
     */
    private boolean seeking=false;
    /**
     * Gates only whether timer ticks post messages, not the thread itself; resetProgress clears
     * it, and enableProgressUpdate or startTimer set it again.
     */
    public boolean updateProgress = true;
    /**
     * Read by the timer thread only after each sleep, so cancelTimer takes effect up to one
     * interval later.
     */
    private boolean timerCancelled = false;
    /** The one timer that runs; an earlier one ends at its next tick. */
    private volatile ProgressTimer progressTimer;
    private Handler handler;

    public MJPlayBottomView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public MJPlayBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "layout_mjsdk_playbottomview"), null);
        startButton=(Button)view.findViewById(ResourceUtils.getViewId(context, "mStartBtn"));
        fullScreenButton=(Button) view.findViewById(ResourceUtils.getViewId(context, "mFullScreen"));
        speedProgress=(SeekBar) view.findViewById(ResourceUtils.getViewId(context, "mSpeedProgress"));
        playTimer=(TextView)view.findViewById(ResourceUtils.getViewId(context, "mPlayTimer"));
        allPlayTimer=(TextView)view.findViewById(ResourceUtils.getViewId(context, "mAllPlayTimer"));
        initListeners();
        addView(view);
    }

    public void setParentView(MJVideoPlayView parent) {
        this.parentView = parent;
    }

    public void setFullScreenVisible(boolean status) {
    	if (status) {
    		fullScreenButton.setVisibility(View.VISIBLE);
    	}else {
    		fullScreenButton.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Parent status 0 shows the pause icon and 1 the play icon; any other status leaves both the
     * icon and the paused flag unchanged.
     */
    public void refreshPlayButton(){
        switch (parentView.getPlayStatus()){
            case 0:
                paused = false;
                startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_pause_selector")));
                break;
            case 1:
                paused = true;
                startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_play_selector")));
                break;
            default:
                break;
        }
    }

    private void initListeners(){
        startButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        // A Handler built without a looper binds to the constructing thread's looper, so the timer
        // thread's messages run here on that thread and can touch the widgets; positions of 0 or
        // less are skipped.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg){
            	if (!seeking && parentView.getCurrentPosition()>0) {
            	    speedProgress.setProgress(parentView.getCurrentPosition());
            	    playTimer.setText(TimeUtils.formatDuration(parentView.getCurrentPosition()));
				}
            }
        };
        
        speedProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	// Seeks to the released position and restarts the parent's three-second auto-hide;
        	// play status is set to 0 in every case, and clearing seeking lets timer updates
        	// resume.
        	public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress()>=0) {
						parentView.seekTo(seekBar.getProgress());
						parentView.countdownSeconds = 3;
						parentView.scheduleAutoHide();
				}
                parentView.setPlayStatus(0);
                seeking = false;
			}
        	
        	// Cancels any pending auto-hide so the controls stay visible for the whole drag.
        	public void onStartTrackingTouch(SeekBar seekBar) {
        		if (parentView.hideTimer != null) {
        		    parentView.countdownSeconds = 3;
        		    parentView.hideTimer.cancel();
        		    parentView.hideTimer = null;
				}
        		seeking = true;
			}
        	
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		
			}
        });
    }

    /**
     * Treats progress as a percent of the duration and divides first in integer math: duration
     * 125000 and progress 40 give 125000/100 = 1250, times 40 = 50000, in the same units as the
     * seek bar max set by startTimer.
     */
    public void setSecondaryProgress(int progress){
        speedProgress.setSecondaryProgress(parentView.getDuration()/100*progress);
    }

    public void resetProgress(){
        // Cleared before zeroing so the next tick does not overwrite the zero with the old
        // position; ticks stay silent until enableProgressUpdate or startTimer.
        updateProgress = false;
        speedProgress.setProgress(0);
        playTimer.setText(TimeUtils.formatDuration(0));
    }
    
    public void cancelTimer() {
    	this.timerCancelled = true;
	}
    
    public void enableProgressUpdate() {
    	this.updateProgress  = true;
	}

    @Override
    public void onClick(View v) {
        int controlID=v.getId();
        if (controlID==ResourceUtils.getViewId(context, "mStartBtn")) {
            if (paused) {
                // When paused, player status 0 reloads from the parent's path, name and live flag,
                // and any other status resumes; the icon switches to pause either way.
                if(parentView.playerView.getCurrentPlayStatus() == 0){
                    parentView.loadVideo(parentView.videoPath, parentView.resName, parentView.isLive());
                }else{
                    parentView.resumePlayback();
                }
                startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_pause_selector")));
                paused = false;
			}else {
			    parentView.pausePlayback();
			    startButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_play_selector")));
			    paused = true;
			}
		}else if (controlID==ResourceUtils.getViewId(context, "mFullScreen")){
            // Screen switching is ignored while player status is 1; screen status 0 opens the
            // full-screen activity, and 1 closes the current one, which must be a
            // VideoPlayActivity for the cast.
            if (parentView.playerView.getCurrentPlayStatus() != 1) {
                if(parentView.getScreenStatus() == 0){

                    parentView.startFullScreenActivity();
                    reportClick("zoom_out","half","video");
                }else if(parentView.getScreenStatus() == 1){
                    reportClick("zoom_out","full","video");
                    ((VideoPlayActivity)context).finish();
                }
            }
		}
	}

    /**
     * Call only once the duration is known, since it becomes the seek bar max and the total label,
     * e.g. "/" plus the formatted duration. Replacing progressTimer makes any earlier thread exit
     * at its next wake, so repeated calls leave one thread posting.
     */
    public void startTimer(){
    	timerCancelled = false;
    	updateProgress = true;
        int timer=parentView.getDuration();
        speedProgress.setMax(timer);
        allPlayTimer.setText("/"+TimeUtils.formatDuration(timer));
        progressTimer = new ProgressTimer(1000);
        progressTimer.start();
    }

    public void updateCurrentTime() {
        playTimer.setText(TimeUtils.formatDuration(parentView.getCurrentPosition()));
    } 

    public void setAllScreenBackground(boolean isFullScreen) {
        if (!isFullScreen) {
            fullScreenButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_allscreen_normal")));
		}else {
            fullScreenButton.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_halfscreen")));
		}
	}

    // Asks the handler for a progress refresh every interval until the timer is cancelled
    class ProgressTimer extends Thread{

        int interval;

        public ProgressTimer(int interval){
            this.interval = interval;
        }

        @Override
        public void run() {
            // Sleeps before checking, so the first update comes one interval after start; an
            // interrupt is logged and the loop still reaches the exit checks. With updateProgress
            // false the thread keeps looping without posting.
            while (true) {
                try {
                    sleep(interval);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timerCancelled || progressTimer != this) {
                    return ;
                }
                if (updateProgress) {
                    handler.sendEmptyMessage(0);
				}
            }
        }
    }

    /**
     * Sends the three fields as one click event under PlayConfig.CLICK_ACTION.
     */
    private void reportClick(String clickType,String screenType,String resType){
        HashMap<String, String> details = new HashMap<>();
        details.put("clickType",clickType);
        details.put("screenType",screenType);
        details.put("resType",resType);
        SdkTracker.reportEvent(PlayConfig.CLICK_ACTION,details);
    }
}
