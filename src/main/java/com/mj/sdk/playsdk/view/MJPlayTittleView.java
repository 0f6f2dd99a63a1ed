/*
 * Renders the title bar of the video or image player, with a back button and one download button
 * that acts on a separate app. The button label is chosen once at construction, and each click
 * repeats the same three-way check: launch the app with the current media, install an already
 * downloaded package, or start the download service. setVideo and setParentView choose which
 * parent supplies the media path and the screen status used in click reports.
 */
package com.mj.sdk.playsdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mj.sdk.playsdk.config.UrlConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.IntentLauncher;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkTracker;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.download.DownMojingService;

import com.jalvarix.sdk.settings.DeviceConfig;

import java.util.HashMap;

public class MJPlayTittleView extends RelativeLayout implements View.OnClickListener{
    private Context context;
    private TextView downloadButton;
    private ImageView backButton;
    /**
     * Decides which parent setParentView casts to and reads from, so setVideo must run before
     * setParentView.
     */
    private boolean isVideo = true;
    private MJVideoPlayView videoView;
    private MJImagePlayView imageView;

    public MJPlayTittleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MJPlayTittleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
         View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "layout_mjsdk_playtittleview"), null);
         downloadButton = (TextView)view.findViewById(ResourceUtils.getViewId(context, "mDownloadButton"));
         backButton = (ImageView)view.findViewById(ResourceUtils.getViewId(context, "miv_back_button"));
         // The label is picked by the same install-then-package check that onClick uses, evaluated
         // only here; setInstallButtonText can replace it later.
         if (ApkUtils.isAppInstalled(context, "")) {
             downloadButton.setText("");
         }else if(ApkUtils.isApkExists("", DeviceConfig.getFilePath("", "down"))){
             downloadButton.setText("");
         }else{
             downloadButton.setText("");
         }

         initListeners();
         addView(view);
    }

    private void initListeners() {
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == ResourceUtils.getViewId(context, "mDownloadButton")) {
            // Installed app: launch with the current media path and name, showing a long toast on
            // any exception; package present: install it; otherwise start the download service
            // with the UrlConfig URL.
            if (ApkUtils.isAppInstalled(context, "")) {
                try {
                    if(isVideo){
                        IntentLauncher.launchVideoPlayer(context, videoView.videoPath, videoView.resName);
                    }else{
                        IntentLauncher.launchImageViewer(context, imageView.imagePath, imageView.resName);
                    }
                    reportAction("open_mojing");
                } catch (Exception e) {
                    Toast.makeText(context, "当前魔镜版本不支持打开模式", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }else if (ApkUtils.isApkExists("", DeviceConfig.getFilePath("", "down"))) {
                ApkUtils.installApk(context, "", DeviceConfig.getFilePath("", "down"));
                reportAction("install");
            }else {
                Intent intent = new Intent(context, DownMojingService.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", UrlConfig.apkDownloadUrl);
                bundle.putString("name", "");
                intent.putExtras(bundle);
                context.startService(intent);
                reportAction("download");
            }
        }else if (clickId == ResourceUtils.getViewId(context, "miv_back_button")) {
            ((Activity)context).finish();
        }
    }

    /**
     * Screen status 1 reports full and 0 reports half; any other status sends nothing.
     */
    private void reportAction(String action){
        if (isVideo) {
            if(1 == videoView.getScreenStatus()){
                reportClick(action,"video","full");
            }else if(videoView.getScreenStatus() == 0){
                reportClick(action,"video","half");
            }
        }else{
            if(1 == imageView.getScreenStatus()){
                reportClick(action,"","full");
            }else if(imageView.getScreenStatus() == 0){
                reportClick(action,"","half");
            }
        }
    }

    /**
     * The parameter order here is clickType, resType, screenType, unlike the other views'
     * reportClick, so callers pass the resource type second.
     */
    private void reportClick(String clickType,String resType,String screenType){
        HashMap<String, String> details = new HashMap<>();
        details.put("clickType",clickType);
        details.put("screenType",screenType);
        details.put("resType",resType);
        SdkTracker.reportEvent(PlayConfig.CLICK_ACTION,details);
    }

    public void showBackButton(){
        backButton.setVisibility(View.VISIBLE);
    }

    public void hideBackButton(){
        backButton.setVisibility(View.GONE);
    }

    public void setVideo(boolean isVideo){
        this.isVideo = isVideo;
    }

    public void setParentView(RelativeLayout viewll){
        if(isVideo){
            videoView = (MJVideoPlayView) viewll;
        }else{
            imageView = (MJImagePlayView) viewll;
        }
    }

    public void setInstallButtonText(String text){
        downloadButton.setText(text);
    }
}
