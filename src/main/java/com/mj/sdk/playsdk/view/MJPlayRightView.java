/*
 * Renders the side control column shared by the video and image players, wired to either an
 * MJVideoPlayView or an MJImagePlayView. setIsVideo chooses the mode, and setParentView then
 * stores the matching parent and shows or hides the full-screen icon. onClick dispatches the
 * glasses, gyroscope and full-screen icons to the parent's guide, gyroscope and screen calls,
 * reporting each action through SdkTracker. When double play is not supported, the glasses icon
 * instead opens a dialog whose positive button launches, downloads or installs a separate app.
 */
package com.mj.sdk.playsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mj.sdk.playsdk.activity.ImagePlayActivity;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.config.UrlConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.IntentLauncher;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.mj.sdk.playsdk.download.DownMojingService;

import com.jalvarix.sdk.settings.DeviceConfig;

import java.util.HashMap;

public class MJPlayRightView extends RelativeLayout implements View.OnClickListener{

    private Context context;
    private MJVideoPlayView videoView;
    private MJImagePlayView imageView;
    private ImageView glassesView;
    private ImageView gyroscopeView;
    private ImageView fullScreenView;
    /**
     * Selects which of videoView and imageView every method uses; set it through setIsVideo before
     * setParentView, because setParentView casts by it.
     */
    private boolean isVideo = true;

    public MJPlayRightView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MJPlayRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "layout_mjsdk_playrightview"), null);
        glassesView = (ImageView)view.findViewById(ResourceUtils.getViewId(context, "mGlassesView"));
        gyroscopeView = (ImageView)view.findViewById(ResourceUtils.getViewId(context, "mGyroscope"));
        fullScreenView = (ImageView)view.findViewById(ResourceUtils.getViewId(context, "right_mFullScreen"));
        initListeners();
        addView(view);
    }

    public void setIsVideo(boolean isVideoPlay){
        isVideo = isVideoPlay;
    }

    /**
     * Casts the parent to the type isVideo selects and leaves the other reference unset; video
     * mode hides the full-screen icon and image mode shows it.
     */
    public void setParentView(RelativeLayout parent){
        if(isVideo){
            videoView = (MJVideoPlayView) parent;

            fullScreenView.setVisibility(View.GONE);
        }else{
            imageView = (MJImagePlayView) parent;

            fullScreenView.setVisibility(View.VISIBLE);
        }
    }

    public void setFullScreenVisible(boolean status) {
        if (status) {
            fullScreenView.setVisibility(View.VISIBLE);
        }else {
            fullScreenView.setVisibility(View.INVISIBLE);
        }
    }

    public void setAllScreenBackground(boolean isFullScreen) {
        if (!isFullScreen) {
            fullScreenView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_allscreen_normal")));
        }else {
            fullScreenView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_halfscreen")));
        }
    }

    /**
     * Only reads the active parent's gyroscope state to pick the open or closed icon; it does not
     * change that state.
     */
    public void refreshGyroscopeIcon(){
        if (isVideo) {
            if(videoView.isGyroscopeEnabled()){
                gyroscopeView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscope_selector")));
            }else{
                gyroscopeView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscopeclose_selector")));
            }
        }else{
            if(imageView.isGyroscopeEnabled()){
                gyroscopeView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscope_selector")));
            }else{
                gyroscopeView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscopeclose_selector")));
            }
        }
    }

    /**
     * Flips the active parent's gyroscope, then reports a click whose screen type follows the
     * parent's status: 0 gives half, 1 gives full, and any other status sends no report. Video
     * reports carry resType "video".
     */
    private void toggleGyroscope(){
        if (isVideo) {
            if (!videoView.isGyroscopeEnabled()) {
                videoView.setGyroscopeEnable(true);

                if(videoView.getScreenStatus() == 0) {
                    reportClick("","half","video");
                }else if(1 == videoView.getScreenStatus()){
                    reportClick("","full","video");
                }
            }else{
                videoView.setGyroscopeEnable(false);

                if(videoView.getScreenStatus() == 0) {
                    reportClick("","half","video");
                }else if(1 == videoView.getScreenStatus()){
                    reportClick("","full","video");
                }
            }
		}else{
            if (!imageView.isGyroscopeEnabled()) {
                imageView.setGyroscopeEnable(true);

                if(imageView.getScreenStatus() == 0) {
                    reportClick("","half","");
                }else if(1 == imageView.getScreenStatus()){
                    reportClick("","full","");
                }
            }else{
                imageView.setGyroscopeEnable(false);

                if(imageView.getScreenStatus() == 0) {
                    reportClick("","half","");
                }else if(1 == imageView.getScreenStatus()){
                    reportClick("","full","");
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

    private void initListeners(){
        glassesView.setOnClickListener(this);
        gyroscopeView.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickID = v.getId();
        if (clickID == ResourceUtils.getViewId(context, "mGlassesView")) {
            // Double play counts as supported only when the settings value is exactly 1; the guide
            // activity then receives the current screen status, 0 or 1.
            if (1 == SdkSettings.getInstance(context).getSupportDoublePlay()) {
                if (isVideo) {
                    // In video mode the guide opens only while player status is not 1, and only
                    // for screen status 0 or 1.
                    if (videoView.playerView.getCurrentPlayStatus() != 1) {
                        switch (videoView.getScreenStatus()){
                            case 0:
                                videoView.startGuideActivity(0);
                                reportClick("double_screen","half","video");
                                break;
                            case 1:
                                videoView.startGuideActivity(1);
                                reportClick("double_screen","full","video");
                                break;
                        }
                    }
                }else{
                    switch (imageView.getScreenStatus()){
                        case 0:
                            imageView.openGuideActivity(0);
                            reportClick("double_screen","half","");
                            break;
                        case 1:
                            reportClick("double_screen","full","");
                            imageView.openGuideActivity(1);
                            break;
                    }
                }
            }else{
                // Checks whether the app is installed, then whether its package already sits in
                // the download directory from DeviceConfig; each branch opens the dialog.
                if (ApkUtils.isAppInstalled(context, "")) {
                    showOpenDialog("");
                }else if (ApkUtils.isApkExists("", DeviceConfig.getFilePath("", "down"))) {
                    showOpenDialog("");
                }else {
                    showOpenDialog("");
                }
            }
        }else if (clickID == ResourceUtils.getViewId(context, "mGyroscope")){
            // Restarts the parent's hide countdown at 3 before toggling, so the controls stay up
            // after the tap.
            if (isVideo) {
                videoView.countdownSeconds = 3;
            }else{
                imageView.countdown = 3;
            }
            toggleGyroscope();
        }else if (clickID == ResourceUtils.getViewId(context, "right_mFullScreen")){
            // Always acts on imageView: status 0 opens the image activity, and 1 finishes the
            // host, which must be an ImagePlayActivity for the cast.
            switch (imageView.getScreenStatus()){
                case 0:
                    imageView.openImageActivity();
                    reportClick("zoom_out","half","");
                    break;
                case 1:
                    reportClick("zoom_in","full","");
                    ((ImagePlayActivity)context).finish();
                    break;
            }
        }
    }

    /**
     * The negative button only reports a cancel. The positive button is labelled with action, and
     * its handler compares action to choose between launching the player or viewer, starting the
     * download service, or installing the package, each reporting its own event. Launch exceptions
     * are caught and shown as a long toast.
     */
    public void showOpenDialog(final String action) {
        new AlertDialog.Builder(context)
                .setMessage(ResourceUtils.getStringId(context, ""))
                .setNegativeButton("", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        reportAlertEvent("no_double_alert_cancel");
                    }
                })
                .setPositiveButton(action, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if("".equals(action)){
                            try {
                                if(isVideo){
                                    IntentLauncher.launchVideoPlayer(context, videoView.videoPath, videoView.resName);
                                }else{
                                    IntentLauncher.launchImageViewer(context, imageView.imagePath, imageView.resName);
                                }
                                reportAlertEvent("no_double_alert_open");
                            } catch (Exception e) {
                                Toast.makeText(context, "当前魔镜版本不支持打开模式", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }else if("".equals(action)){
                            // The download service receives the URL from UrlConfig and a file name
                            // through a Bundle of extras.
                            Intent intent = new Intent(context, DownMojingService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", UrlConfig.apkDownloadUrl);
                            bundle.putString("name", "");
                            intent.putExtras(bundle);
                            context.startService(intent);
                            reportAlertEvent("no_double_alert_download");
                        }else if("".equals(action)){
                            ApkUtils.installApk(context, "", DeviceConfig.getFilePath("", "down"));
                            reportAlertEvent("no_double_alert_install");
                        }
                    }
                }).show();
    }

    /**
     * Unlike toggleGyroscope, any status other than 0 is reported as full, so every alert action
     * produces a report.
     */
    private void reportAlertEvent(String clickType){
        if (isVideo) {
            if(videoView.getScreenStatus() == 0) {
                reportClick(clickType,"half","video");
            }else{
                reportClick(clickType,"full","video");
            }
        }else{
            if(imageView.getScreenStatus() == 0) {
                reportClick(clickType,"half","");
            }else{
                reportClick(clickType,"full","");
            }
        }
    }
}
