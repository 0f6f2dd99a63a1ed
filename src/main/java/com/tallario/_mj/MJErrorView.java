/*
 * Shows an error or notice overlay with a prompt text and an action text, and reacts to taps on
 * the action text. setViewVisibility picks the state, sets the texts and visibility, and stores
 * the state in the static PlayConfig.viewState. onClick reads that same shared value to reload the
 * parent video, reload the parent image, or start or resume the video. setIsVideo has to be called
 * before setParentView, because the cast there depends on isVideo. setParentView must also run
 * before any tap in state 1 or 3 so that the parent field is set.
 */
package com.tallario._mj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.util.HashMap;

public class MJErrorView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView promptView;
    private TextView restartView;
    private MJVideoPlayView videoPlayView;
    private MJImagePlayView imagePlayView;
    /**
     * Defaults to true, so unless setIsVideo(false) is called first, setParentView casts the
     * parent to MJVideoPlayView.
     */
    private boolean isVideo = true;

    public MJErrorView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MJErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout and view ids are resolved by name at runtime. The layout is inflated without
        // a parent, so attributes on its root are not applied; addView below attaches it with this
        // layout's default params.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"layout_mjsdk_error_view"), (ViewGroup) null);
        promptView = (TextView) view.findViewById(ResourceUtils.getViewId(context,"mErrorPrompt"));
        restartView = (TextView) view.findViewById(ResourceUtils.getViewId(context,"mErrorRestart"));
        bindListeners();
        addView(view);
    }

    private void bindListeners() {
        promptView.setOnClickListener(this);
        restartView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click is matched by comparing the view id with ids looked up by the same names used in
        // initView.
        int viewId=v.getId();
        if(viewId==ResourceUtils.getViewId(context,"mErrorPrompt")){// 点击提示文字不做处理
        }else if(viewId==ResourceUtils.getViewId(context,"mErrorRestart")){//点击事件
            // The state is static and shared, so the last setViewVisibility call from any instance
            // decides the action. States 0, 2, 4, 5 and any other value do nothing on tap, even
            // though state 2 shows the restart text.
            switch (PlayConfig.viewState){
                case 1://无网络状态继续
                    // In video mode both texts are hidden and the video is loaded again with the
                    // path and name held by the parent before the click is reported.
                    if(isVideo){
                        restartView.setVisibility(View.INVISIBLE);
                        promptView.setVisibility(View.INVISIBLE);
                        videoPlayView.showPlayerView();
                        videoPlayView.loadVideo(videoPlayView.videoPath,videoPlayView.resName,videoPlayView.isLive());
                        reportClick("video");
                    }else{
                        restartView.setVisibility(View.INVISIBLE);
                        promptView.setVisibility(View.INVISIBLE);
                        imagePlayView.playImage(imagePlayView.imagePath,imagePlayView.resName);
                        reportClick("pic");
                    }
                    break;
                // State 3 always acts on the video parent. A play status of 0 is treated as never
                // started, so the video is loaded from its path; any other status resumes the
                // existing player instead.
                case 3:
                    if(videoPlayView.videoPlayerView.getCurrentPlayStatus()==0){//第一次播放
                        videoPlayView.showPlayerView();
                        videoPlayView.loadVideo(videoPlayView.videoPath,videoPlayView.resName,videoPlayView.isLive());
                    }else{
                        videoPlayView.showPlayerView();
                        videoPlayView.playPlayer();
                    }
                    break;
            }
        }
    }

    /**
     * 上报无网络继续播放的点击事件
     */
    private void reportClick(String resType){
        // For example, a tap in video mode reports clickType no_wifi_continue, screenType half and
        // resType video under PlayConfig.CLICK_ACTION.
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("clickType","no_wifi_continue");
        map.put("screenType","half");
        map.put("resType",resType);
        SdkTracker.reportEvent(PlayConfig.CLICK_ACTION,map);
    }
    /**
     * 设置状态
     */
    public void setViewVisibility(int status) {
        // The shared state is stored before the views change, so a later tap sees this value; an
        // unknown status is stored but leaves visibility untouched.
        PlayConfig.viewState=status;
        switch (status) {
            case 0:// 起始状态
                restartView.setVisibility(View.GONE);
                promptView.setVisibility(View.GONE);
                break;
            case 1:// 无网络状态
                restartView.setVisibility(View.VISIBLE);
                promptView.setVisibility(View.VISIBLE);
                promptView.setText("无网络连接！");
                restartView.setText("重新加载");
                break;
            case 2:// 服务器异常状态
                // The restart text is not set here, so it keeps whatever text an earlier state
                // gave it.
                restartView.setVisibility(View.VISIBLE);
                promptView.setVisibility(View.VISIBLE);
                promptView.setText("服务器异常，请重试");
                break;
            case 3:
                restartView.setVisibility(View.VISIBLE);
                promptView.setVisibility(View.VISIBLE);
                promptView.setText("您正在使用移动网络，这将产生费用");
                restartView.setText("继续播放");
                break;
            case 4:
                promptView.setText("请下载极光眼镜观看。");
                // The action text is GONE, so no tap can reach the restart branch of onClick in
                // this state.
                restartView.setVisibility(View.GONE);
                promptView.setVisibility(View.VISIBLE);
                break;
            case 5:
                promptView.setVisibility(View.VISIBLE);
                restartView.setVisibility(View.GONE);
                promptView.setText("正在全力加载，，，");
                break;

        }
    }
    /**
     * 设置父对象
     */
    public void setParentView(RelativeLayout parentView) {
        // A parent of the other type throws ClassCastException at this cast; only one of the two
        // parent fields is filled per call.
        if(isVideo){//videoview
            videoPlayView =(MJVideoPlayView) parentView;
        }else{
            imagePlayView=(MJImagePlayView) parentView;
        }
    }
    /**
     * 设置是否是视频
     */
    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

}
