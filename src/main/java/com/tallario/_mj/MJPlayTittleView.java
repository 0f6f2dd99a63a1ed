/*
 * Builds the title bar of the video and image players: a back button that finishes the hosting
 * Activity, and a text button that acts according to what ApkUtils finds. That button opens the
 * current media in an external app, installs a downloaded package, or starts a download. As in
 * MJPlayRightView, setVideo must be called before setParentView so the right player field is
 * filled. Clicks read path, name and screen status from that player and report the action through
 * SdkTracker.
 */
package com.tallario._mj;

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

import com.jalvarix.sdk.settings.DeviceConfig;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.config.UrlConfig;
import com.mj.sdk.playsdk.download.DownMojingService;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.IntentLauncher;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.util.HashMap;

/**
 * 视频和图片播放界面的头部控制区
 *
 */
public class MJPlayTittleView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	
	private TextView downloadButton;
	private ImageView backButton;
	
	private MJVideoPlayView videoPlayView;
	private MJImagePlayView imagePlayView;
	private boolean isVideo = true;

	
	public MJPlayTittleView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public MJPlayTittleView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();
	}

	/**
	 * The button label is chosen once here from the installed and downloaded checks. It is not
	 * refreshed later except through setInstallButtonText.
	 */
	private void initView() {
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "layout_mjsdk_playtittleview"), null);			
		downloadButton = (TextView) view.findViewById(ResourceUtils.getViewId(context, "mDownloadButton"));
		backButton =(ImageView) view.findViewById(ResourceUtils.getViewId(context, "miv_back_button"));
		if(ApkUtils.isAppInstalled(context,"")){
			downloadButton.setText("");
		}else if(ApkUtils.isApkExists("",DeviceConfig.getFilePath("", "down"))){
			downloadButton.setText("");
		}else{
			downloadButton.setText("");
		}
		setClickListeners();
		this.addView(view);
	}
	
	/**
	 * 设置监听事件
	 */
	private void setClickListeners() {
		downloadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks run again on every click, so the action follows the current state even if the
		// label is stale. The installed app is tried first, then a downloaded file, then a new
		// download.
		if (v.getId() == ResourceUtils.getViewId(context, "mDownloadButton")) {
			if (ApkUtils.isAppInstalled(context, "")) {
				try {
					if (isVideo) {
						IntentLauncher.launchVideoPlayer(context, videoPlayView.videoPath, videoPlayView.resName);
					} else {
						IntentLauncher.launchImageViewer(context, imagePlayView.imagePath, imagePlayView.resName);
					}
					reportPlayerState("open_mojing");
				} catch (Exception e) {
					Toast.makeText(context, "当前魔镜版本不支持打开模式", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else if(ApkUtils.isApkExists("",DeviceConfig.getFilePath("", "down"))){
				ApkUtils.installApk(context,"",
						DeviceConfig.getFilePath("", "down"));
				reportPlayerState("install");
			} else {
				Intent intent = new Intent(context, DownMojingService.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", UrlConfig.apkDownloadUrl);
				bundle.putString("name", "");
				intent.putExtras(bundle);
				context.startService(intent);
				reportPlayerState("download");
			}
		} else if (v.getId() == ResourceUtils.getViewId(context, "miv_back_button")) {
			((Activity) context).finish();
		}
	}
	

    /**
     * A screen status other than 0 or 1 reports nothing.
     */
    private void reportPlayerState(String clickType){
		if(isVideo){
			if(1 ==videoPlayView.getScreenStatus()){
				reportEvent(clickType,"video","full");
			}else if(videoPlayView.getScreenStatus()==0){	
				reportEvent(clickType,"video","half");
			}			
		}else{
			if(1==imagePlayView.getScreenStatus()){
				reportEvent(clickType,"","full");
			}else if(imagePlayView.getScreenStatus()==0){		
				reportEvent(clickType,"","half");
			}
		}
    }

	/**
	 * Takes resType before screenType, the opposite order to MJPlayRightView.reportEvent; the map
	 * keys are the same.
	 */
	private void reportEvent(String clickType, String resType, String screenType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("clickType", clickType);
		map.put("screenType", screenType);
		map.put("resType", resType);
		SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, map);
	}
	
	public void showBackButton(){
		backButton.setVisibility(VISIBLE);
	}
	
	/**
	 * GONE also frees the button's space in the layout.
	 */
	public void hideBackButton(){
		backButton.setVisibility(GONE);
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * A parent that does not match the isVideo flag makes the cast throw ClassCastException.
	 */
	public void setParentView(RelativeLayout relativeLayout) {
		if (isVideo) {
			videoPlayView = (MJVideoPlayView) relativeLayout;
		} else {
			imagePlayView = (MJImagePlayView) relativeLayout;
		}
	}

	public void setInstallButtonText(String str){
		downloadButton.setText(str);
	}

}
