/*
 * Shows a confirm button for the glasses choice; pressing it records a click event and closes the
 * screen. The isVideo extra, default true, sets the resource type in the event. It also sets the
 * flag passed to the SdkTracker calls made on every resume and pause.
 */
package com.mj.sdk.playsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.util.HashMap;

public class MJGlassesSelectActivity extends Activity implements View.OnClickListener {
    private TextView checkButton;
    /**
     * True unless the launching intent says otherwise; MJGuideActivity sets it from whether it
     * holds a video path.
     */
    private boolean videoMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "activity_mjsdk_mjglasses_select"));
        checkButton = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_start_check"));
        checkButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            videoMode = intent.getBooleanExtra("isVideo", true);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The id is looked up by name at runtime, so it is compared here to the clicked view's id.
        if (viewId == ResourceUtils.getViewId(this, "tv_start_check")) {
            reportClick();
            finish();
        }
    }

    private void reportClick() {
        if(videoMode) {
            // Both branches send the same keys and differ only in resType, video or pic;
            // screenType is always empty.
            HashMap<String, String> mobMap = new HashMap<String, String>();
            mobMap.put("clickType", "changeMojing_confirm");
            mobMap.put("screenType", "");
            mobMap.put("resType", "video");
            SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, mobMap);
        } else {
            HashMap<String, String> mobMap = new HashMap<String, String>();
            mobMap.put("clickType", "changeMojing_confirm");
            mobMap.put("screenType", "");
            mobMap.put("resType", "pic");
            SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, mobMap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoMode) {
            // Paired with resetChangeMojing in onPause, called with the same flag.
            SdkTracker.applyChangeMojing(this, true);
        } else {
            SdkTracker.applyChangeMojing(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoMode) {
            SdkTracker.resetChangeMojing(this, true);
        } else {
            SdkTracker.resetChangeMojing(this, false);
        }
    }
}
