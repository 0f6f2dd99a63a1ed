/*
 * Error and prompt layer placed over the image or video player. setViewVisibility picks the prompt
 * text and which of the two text views show, and records the chosen state in the shared
 * PlayConfig.viewState. A tap on the restart view reads that same shared state to decide what to
 * retry: it reloads the image, or resumes or reloads the video, through the parent view given to
 * setParentView. setIsVideo must be called before setParentView, because the parent is cast to the
 * image or video player class according to isVideo at that moment.
 */
package com.mj.sdk.playsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.util.HashMap;

/**
 * 播放失败窗口
 *
 */
public class MJErrorView extends RelativeLayout implements View.OnClickListener {

	private Context context; // 上下文

	private TextView errorPrompt; // 文字提示
	private TextView restartButton; // 刷新按钮

	/**
	 * Decides which parent type setParentView casts to and which branch a restart tap takes; it
	 * stays true until setIsVideo changes it.
	 */
	private boolean isVideo = true; // 标示视频播放
	private MJVideoPlayView videoPlayView;
	private MJImagePlayView imagePlayView;

	/**
	 * View方式创建
	 *
	 * @param context
	 */
	public MJErrorView(Context context) {
		super(context);
		this.context = context;

		initViews();
	}

	/**
	 * XML方式创建
	 *
	 * @param context
	 * @param attrs
	 */
	public MJErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initViews();
	}

	/**
	 * 初始化各控件
	 */
	private void initViews() {
		View inflatedView = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "layout_mjsdk_error_view"),
				null);
		errorPrompt = (TextView) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "mErrorPrompt"));
		restartButton = (TextView) inflatedView.findViewById(ResourceUtils
				.getViewId(context, "mErrorRestart"));

		bindClickListeners();
		this.addView(inflatedView);
	}

	/**
	 * 绑定事件监听
	 */
	private void bindClickListeners() {
		errorPrompt.setOnClickListener(this);
		restartButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Only taps on the restart view act; a tap on the prompt text changes nothing.
		if (viewId != ResourceUtils.getViewId(context, "mErrorPrompt")
				&& viewId == ResourceUtils.getViewId(context, "mErrorRestart")) {
			// PlayConfig.viewState is shared, so this value is whatever the last setViewVisibility
			// call stored. State 1 retries after a no-network prompt, state 3 continues on mobile
			// network, and any other state does nothing.
			switch (PlayConfig.viewState) {
			case 1:
				if (isVideo) {
					reportRestartClick("video");
				} else {
					// For images both texts are hidden before the reload; loadImage shows the
					// error layer again if SDK init or permission fails.
					restartButton.setVisibility(INVISIBLE);
					errorPrompt.setVisibility(INVISIBLE);
					// image
					imagePlayView.loadImage(imagePlayView.imagePath,
							imagePlayView.resName);
					reportRestartClick("");
				}
				break;
			case 3:
				// A play status of 0 reloads the stored path and name from scratch; any other
				// status only refreshes the controls and resumes playback.
				if(videoPlayView.playerView.getCurrentPlayStatus()==0){
					videoPlayView.refreshControls();
					videoPlayView.loadVideo(videoPlayView.videoPath,videoPlayView.resName, videoPlayView.isLive());
				}else{
					videoPlayView.refreshControls();
					videoPlayView.resumePlayback();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上报无网点击播放
	 */
	private void reportRestartClick(String resType){
		// Each restart report is tagged as a no-network continue click in half screen and carries
		// the given resource type.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clickType", "no_wifi_continue");
		params.put("screenType", "half");
		params.put("resType", resType);
		SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, params);
	}

	/**
	 * 设置异常提示层的隐藏、显示和提示文字
	 *
	 * @param status
	 *            0：隐藏，1：无网络，3：移动网络提示，4：下载提示
	 */
	public void setViewVisibility(int status) {
		// The state is stored before the switch, so a later restart tap knows which prompt was
		// showing, even for values with no matching case.
		PlayConfig.viewState = status;
		switch (status) {
		case 0:
			restartButton.setVisibility(GONE);
			errorPrompt.setVisibility(GONE);
			break;
		case 1:
			restartButton.setVisibility(VISIBLE);
			errorPrompt.setVisibility(VISIBLE);
			errorPrompt.setText("无网络连接！");
			restartButton.setText("");
			break;
		case 2:
			restartButton.setVisibility(VISIBLE);
			errorPrompt.setVisibility(VISIBLE);
			errorPrompt.setText("");
			break;
		case 3:
			restartButton.setVisibility(VISIBLE);
			errorPrompt.setVisibility(VISIBLE);
			errorPrompt.setText("您正在使用移动网络，这将产生费用");
			restartButton.setText("");
			break;
		case 4:
			errorPrompt.setText("请下载星云VR观看。");
			restartButton.setVisibility(GONE);
			errorPrompt.setVisibility(VISIBLE);
			break;
		case 5:
			errorPrompt.setVisibility(VISIBLE);
			restartButton.setVisibility(GONE);
			errorPrompt.setText("");

			break;
		default:
			break;

		}
	}

	/**
	 * 设置父视图
	 *
	 * @param view
	 */
	public void setParentView(RelativeLayout view) {
		// The cast follows isVideo at call time, so passing a parent of the other type throws
		// ClassCastException.
		if (isVideo) {
			videoPlayView = (MJVideoPlayView) view;
		} else {
			imagePlayView = (MJImagePlayView) view;
		}
	}

	/**
	 * 设置播放类型
	 *
	 * @param isVideo
	 */
	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

}
