/*
 * Hosts a video player view, configures it from launch Intent extras, and returns the playback
 * position and status as the activity result when it finishes. onCreate requests transient audio
 * focus and inflates the layout, and it must find the player view before parseIntent configures
 * it. Resume and pause forward to the view and register or unregister a light sensor; a sharp drop
 * in light stops playback. Audio focus is held until a permanent loss or onDestroy.
 */
package com.tallario._mj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.jalvarix.viewcore.video.PlayerState;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.tallario.common.Logger2;

public class VideoPlayActivity extends Activity implements SensorEventListener {

	private MJVideoPlayView playView;
	private SensorManager sensorManager;
	/**
	 * Starts at 0 so the first reading can never trigger a stop, because the check needs a prior
	 * reading of at least 2.
	 */
	private float lastSensorValue = 0f;
	/**
	 * Nulled once focus is abandoned, so onDestroy does not abandon it a second time.
	 */
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private long vvStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAudioFocus();
		PlayerState.mode = 0;
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtils.getLayoutId(this, "activity_mjsdk_video"));
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		this.initPlayView();
		this.parseIntent();
	}

	private void initAudioFocus() {
		// Audio focus calls exist only from API level 8, so older devices skip focus handling and
		// audioManager stays null.
		if (Build.VERSION.SDK_INT > 7) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

				public void onAudioFocusChange(int focusChange) {
					Logger2.logInfo("VideoPlayActivity", "onAudioFocusChange: " + focusChange);
					// Only a permanent loss releases focus; transient losses are just logged.
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
						Logger2.logInfo("VideoPlayActivity", "AudioManager.AUDIOFOCUS_LOSS");
						audioManager.abandonAudioFocus(audioFocusListener);
						audioManager = null;
					}
				}
			};

			if (audioManager != null) {// 请求音频焦点
				int result = audioManager.requestAudioFocus(audioFocusListener,
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request transient focus.
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					Logger2.logInfo("VideoPlayActivity", "audio focus been granted");
				}
			}
		}
	}

	private void initPlayView() {
		playView = (MJVideoPlayView) findViewById(ResourceUtils.getViewId(this, "view_mjplayview"));
	}

	/**
	 * Missing extras fall back to position 0, gyroscope on, play status 0, screen status 1,
	 * reporting on and not live; with no extras at all, the view is left unconfigured.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			int current_position = intent.getIntExtra("intent_current_position", 0);
			String video_path = intent.getStringExtra("intent_video_path");
			String videoName = intent.getStringExtra("intent_res_name");
			boolean gyroscope_status = intent.getBooleanExtra("intent_gyroscope_status", true);
			int play_status = intent.getIntExtra("intent_play_status", 0);
			int screen_status = intent.getIntExtra("intent_screen_status", 1);
			boolean vv_report = intent.getBooleanExtra("intent_vv_report", true);
			int isHalfToFull = intent.getIntExtra("intent_is_half_to_full", 0);
			vvStartTime = intent.getLongExtra("intent_vv_start_time", 0L);
			boolean islive = intent.getBooleanExtra("intent_islive", false);

			if (screen_status == 2) {
				playView.setDoubleScreen(true);
			} else {
				playView.setDoubleScreen(false);
				playView.setPlayStatus(play_status);
			}
			playView.setGyroscopeEnable(gyroscope_status);
			playView.setScreenStatus(screen_status);
			playView.setVideoAndName(video_path, videoName);
			playView.setCurrentPosition(current_position);
			playView.setCanVVReport(vv_report);
			playView.setIsLive(islive);

			// Example: screen status 1 with half-to-full 1 enables the bar, while screen status 2,
			// or half-to-full 0, disables it.
			if (screen_status == 1 && isHalfToFull == 1) {
				playView.setBottomBarEnabled(true);
			} else {
				playView.setBottomBarEnabled(false);
			}

			// Other play statuses configure the view without loading the video here.
			if (play_status == 0) {
				playView.loadVideo(video_path, videoName, islive);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screen status 2 resumes playback whatever the stored play status is.
		if (playView.getPlayStatus() == 0 || playView.getScreenStatus() == 2) {
			playView.playPlayer();
		}
		playView.onStart();
		// Applied on every resume, so it overrides the gyroscope value taken from the Intent.
		playView.setGyroscopeEnable(PlayConfig.GYROSCOPE_ENABLED_DEFAULT);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		playView.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playView.onDestroy();
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
			audioManager = null;
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();

		// Example: position 30000 of duration 60000, with refresh enabled and screen status 1,
		// returns 30000; at the end of the video, with refresh disabled, or with screen status 2,
		// it returns 0.
		int finishPos = 0;
		if (playView.getCurrentPosition() < playView.getDuration() && playView.bottomView.refreshEnabled
				&& playView.getScreenStatus() != 2) {
			// video is not end
			finishPos = playView.getCurrentPosition();
		}
		intent.putExtra("intent_current_position", finishPos);

		// Screen status 2 always reports play status 1, plus the session start and end times.
		if (playView.getScreenStatus() == 2) {
			intent.putExtra("intent_play_status", 1);
			intent.putExtra("intent_vv_start_time", vvStartTime);
			intent.putExtra("intent_vv_end_time", System.currentTimeMillis());
		} else {
			intent.putExtra("intent_play_status", playView.getPlayStatus());
		}

		this.setResult(10, intent);

		super.finish();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// light level fell below the threshold, e.g. the sensor got covered
		if (lastSensorValue >= 2 && values[0] < 2) {
			if (playView != null) {
				playView.onStop();
			}
		}
		// Stored after the check so the stop fires only on the crossing: readings 5 then 1 stop
		// playback once, and a following 0.5 does not, because 1 is already below 2.
		lastSensorValue = values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
