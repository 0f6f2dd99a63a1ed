/*
 * Shows an image in an MJImagePlayView configured from launch intent extras, and resets the
 * panorama when the light sensor reading falls. onCreate finds the view and applies the extras.
 * onResume refreshes the view and registers for light readings; onPause pauses the view and
 * unregisters, and onDestroy stops it.
 */
package com.mj.sdk.playsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;

import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.view.MJImagePlayView;

public class ImagePlayActivity extends Activity implements SensorEventListener {
    private MJImagePlayView playView;
    private SensorManager sensorManager;
    /**
     * Previous light reading; starting at 0 means the first event can never trigger a reset.
     */
    private float lastX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(this, "activity_mjsdk_image"));
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        findViews();
        loadIntentData();
    }

    private void findViews() {
        playView = (MJImagePlayView) findViewById(ResourceUtils.getViewId(this, "view_mjimageview"));
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Without extras, nothing is configured or loaded.
        if (intent != null && intent.getExtras() != null) {
            String imagePath = intent.getStringExtra("intent_iamge_path");
            // Defaults are screen status 1, gyroscope on, reporting on and half-to-full 0; status
            // 2 selects double-screen mode.
            int screenStatus = intent.getIntExtra("intent_screen_status", 1);
            String resName = intent.getStringExtra("intent_res_name");
            boolean gyroscopeStatus = intent.getBooleanExtra("intent_gyroscope_status", true);
            boolean vvReport = intent.getBooleanExtra("intent_vv_report", true);
            int isHalftoFull = intent.getIntExtra("intent_is_half_to_full", 0);
            if (screenStatus == 2) {
                playView.setDoubleScreen(true);
            } else {
                playView.setDoubleScreen(false);
            }
            playView.setImagePaths(imagePath, resName);
            playView.setGyroscopeEnable(gyroscopeStatus);
            playView.setScreenStatus(screenStatus);
            playView.setCanVVReport(vvReport);
            // The right panel shows only for screen status 1 together with half-to-full 1.
            // MJGuideActivity passes status 2 and no flag, so the panel stays hidden there.
            if (screenStatus == 1 && isHalftoFull == 1) {
                playView.setRightPanelShown(true);
            } else {
                playView.setRightPanelShown(false);
            }
            playView.loadImage(imagePath, resName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playView.refreshView();
        // Each resume sets the gyroscope flag to the PlayConfig default, replacing the value
        // applied from the intent.
        playView.setGyroscopeEnable(PlayConfig.GYROSCOPE_ENABLED_DEFAULT);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Game rate keeps light readings frequent; the matching unregister is in onPause.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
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
        playView.onStop();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        // values[0] is ambient light in lux. A drop from at least 2 to below 2, say 5.0 then 1.5,
        // resets the panorama once; readings that stay below 2 do not repeat it.
        if (lastX >= 2 && values[0] < 2 && playView != null) {
            playView.resetPanorama();
        }
        lastX = values[0];
    }
}
