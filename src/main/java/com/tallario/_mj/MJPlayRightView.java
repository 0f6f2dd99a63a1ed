/*
 * Builds the right-hand control strip of the video and image players from an inflated layout and
 * routes its glasses, gyroscope and full-screen buttons to whichever player view it was attached
 * to. Callers must call setIsVideo before setParentView, because the flag decides which cast is
 * made and which player field is filled. The other field stays null, and any branch that reads it
 * would fail. Each click that acts on the player also sends a click event to SdkTracker with a
 * click type, a screen type ("half" or "full", taken from the player's screen status 0 or 1) and a
 * resource type.
 */
package com.tallario._mj;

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

import com.jalvarix.sdk.settings.DeviceConfig;
import com.mj.sdk.playsdk.activity.ImagePlayActivity;
import com.mj.sdk.playsdk.config.PlayConfig;
import com.mj.sdk.playsdk.config.UrlConfig;
import com.mj.sdk.playsdk.download.DownMojingService;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.IntentLauncher;
import com.mj.sdk.playsdk.helper.ResourceUtils;
import com.mj.sdk.playsdk.helper.SdkSettings;
import com.mj.sdk.playsdk.helper.SdkTracker;

import java.util.HashMap;

/**
 * 视频和图片播放界面的右边控制区
 *
 */
public class MJPlayRightView extends RelativeLayout implements View.OnClickListener {

    /**
     * Used for resource lookups by name, dialogs and starting services; the full-screen exit path
     * also casts it to ImagePlayActivity.
     */
    private Context context;

    private ImageView glassesButton;
    private ImageView gyroscopeButton;
    private ImageView fullScreenButton;

    /**
     * Only one of these two players is set, by setParentView, depending on isVideo at the moment
     * it is called.
     */
    private MJVideoPlayView videoPlayView;
    private MJImagePlayView imagePlayView;
    /**
     * Defaults to video mode, so an image host must call setIsVideo(false) before setParentView.
     */
    private boolean isVideo = true;

    public MJPlayRightView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MJPlayRightView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initView();
    }

    /**
     * Views and layouts are found by name through ResourceUtils, so these exact resource names
     * must exist. Listeners are wired before the inflated view is added as this layout's child.
     */
    private void initView() {
        // Inflated with a null root, so the layout params of the XML root are not applied when it
        // is added below.
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "layout_mjsdk_playrightview"), null);
        glassesButton = (ImageView) view.findViewById(ResourceUtils.getViewId(context, "mGlassesView"));
        gyroscopeButton = (ImageView) view.findViewById(ResourceUtils.getViewId(context, "mGyroscope"));
        fullScreenButton = (ImageView) view.findViewById(ResourceUtils.getViewId(context, "right_mFullScreen"));
        setClickListeners();
        this.addView(view);
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * The full-screen button is hidden for video and shown for images, because onClick handles
     * that button only through imagePlayView. A parent of the wrong type makes the cast throw
     * ClassCastException.
     */
    public void setParentView(RelativeLayout relativeLayout) {
        if (isVideo) {
            videoPlayView = (MJVideoPlayView) relativeLayout;
            fullScreenButton.setVisibility(GONE);
        } else {
            imagePlayView = (MJImagePlayView) relativeLayout;
            fullScreenButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置全屏按钮是否显示
     *
     * @param isShow
     */
    public void setFullScreenVisible(boolean isShow) {
        // INVISIBLE keeps the button's space in the layout, unlike the GONE used by setParentView.
        if (isShow) {
            fullScreenButton.setVisibility(View.VISIBLE);
        } else {
            fullScreenButton.setVisibility(View.INVISIBLE);
        }
    }

    /**设置全屏退出按钮样式*/
    public void setAllScreenBackground(boolean isHalfScreen) {
        if (isHalfScreen) {
            fullScreenButton.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_halfscreen")));
        } else {
            fullScreenButton.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_allscreen_normal")));
        }
    }

    /**
     * Reads the current gyroscope state back from the player, so it shows the right icon only when
     * called after the state has changed, for example after toggleGyroscope.
     */
    public void updateGyroscopeIcon() {
        if (isVideo) {
            if (videoPlayView.isGyroscopeEnabled()) {
                gyroscopeButton.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscope_selector")));
            } else {
                gyroscopeButton.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscopeclose_selector")));
            }
        } else {
            if (imagePlayView.isGyroscopeOn()) {
                gyroscopeButton.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscope_selector")));
            } else {
                gyroscopeButton.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(context, "mjsdk_button_gyroscopeclose_selector")));
            }
        }

    }

    // 根据陀螺仪状态，启用或关闭陀螺仪
    private void toggleGyroscope() {
        // Enabling and disabling send the same event with an empty click type, so the report does
        // not say which way the switch went. A screen status other than 0 or 1 sends nothing.
        // Example: video at status 1 with the gyroscope off is switched on and reports ("",
        // "full", "video").
        if (isVideo) {
            if (!videoPlayView.isGyroscopeEnabled()) {
                videoPlayView.setGyroscopeEnable(true);

                if (videoPlayView.getScreenStatus() == 0) {
                    reportEvent("", "half", "video");
                } else if (1 == videoPlayView.getScreenStatus()) {
                    reportEvent("", "full", "video");
                }

            } else {
                videoPlayView.setGyroscopeEnable(false);
                if (videoPlayView.getScreenStatus() == 0) {
                    reportEvent("", "half", "video");
                } else if (1 == videoPlayView.getScreenStatus()) {
                    reportEvent("", "full", "video");
                }
            }
        } else {
            if (!imagePlayView.isGyroscopeOn()) {
                imagePlayView.setGyroscopeEnable(true);
                if (imagePlayView.getScreenStatus() == 0) {
                    reportEvent("", "half", "");
                } else if (1 == imagePlayView.getScreenStatus()) {
                    reportEvent("", "full", "");
                }

            } else {
                imagePlayView.setGyroscopeEnable(false);
                if (imagePlayView.getScreenStatus() == 0) {
                    reportEvent("", "half", "");
                } else if (1 == imagePlayView.getScreenStatus()) {
                    reportEvent("", "full", "");
                }
            }
        }
    }

    /**
     * Takes screenType before resType. MJPlayTittleView.reportEvent takes them in the opposite
     * order, but both fill the same map keys.
     */
    private void reportEvent(String clickType, String screenType, String resType) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("clickType", clickType);
        map.put("screenType", screenType);
        map.put("resType", resType);
        SdkTracker.reportEvent(PlayConfig.CLICK_ACTION, map);

    }


    /**
     * 设置监听事件
     */
    private void setClickListeners() {
        glassesButton.setOnClickListener(this);
        gyroscopeButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Button ids are resolved by name on every click and compared with the clicked view's id.
        if (v.getId() == ResourceUtils.getViewId(context, "mGlassesView")) {

            // A setting of 1 opens the player's guide activity with the current screen status. Any
            // other value shows a dialog instead.
            if (1 == SdkSettings.getInstance(context).getSupportDoublePlay()) {

                if (isVideo) {
                    // When the video player reports play status 1, the click is ignored and
                    // nothing is reported.
                    if (videoPlayView.videoPlayerView.getCurrentPlayStatus() == 1) {
                        return;
                    }
                    switch (videoPlayView.getScreenStatus()) {
                        case 0:
                            videoPlayView.startGuideActivity(0);
                            reportEvent("double_screen", "half", "video");

                            break;
                        case 1:
                            videoPlayView.startGuideActivity(1);
                            reportEvent("double_screen", "full", "video");
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (imagePlayView.getScreenStatus()) {
                        case 0:
                            imagePlayView.openGuideActivity(0);
                            reportEvent("double_screen", "half", "");
                            break;
                        case 1:
                            reportEvent("double_screen", "full", "");
                            imagePlayView.openGuideActivity(1);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (ApkUtils.isAppInstalled(context, "")) {
                    showDoubleScreenDialog("");
                } else if (ApkUtils.isApkExists("", DeviceConfig.getFilePath("", "down"))) {
                    showDoubleScreenDialog("");
                } else {
                    showDoubleScreenDialog("");
                }
            }
        } else if (v.getId() == ResourceUtils.getViewId(context, "mGyroscope")) {

            if (isVideo) {
                // The player's countdown is reset to 3 before the gyroscope is toggled.
                videoPlayView.countdown = 3;
            } else {
                imagePlayView.countdown = 3;
            }
            toggleGyroscope();
        } else if (v.getId() == ResourceUtils.getViewId(context, "right_mFullScreen")) {
            // Always goes through imagePlayView, which is only set in image mode; setParentView
            // hides this button in video mode. Status 0 opens the play activity. Status 1 finishes
            // the host, which must then be an ImagePlayActivity for the cast to succeed.
            switch (imagePlayView.getScreenStatus()) {
                case 0:
                    imagePlayView.openPlayActivity();
                    reportEvent("zoom_out", "half", "");

                    break;
                case 1:
                    reportEvent("zoom_in", "full", "");
                    ((ImagePlayActivity) context).finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The negative button only reports a cancel. The positive button is labelled with the action
     * string, and its handler compares that string to choose an outcome: launching an external
     * viewer with the current path and name, starting a download, or installing a downloaded
     * package. Each outcome reports its own click type.
     */
    public void showDoubleScreenDialog(final String action) {

        final int msg = ResourceUtils.getStringId(context, "");

        new AlertDialog.Builder(context).setMessage(msg)
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportCurrentState("no_double_alert_cancel");
                    }
                }).setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("".equals(action)) {
                            // A failed launch is caught and shown as a toast, so the dialog click
                            // never throws. The open event is reported only when the launch
                            // returns normally.
                            try {
                                if (isVideo) {
                                    IntentLauncher.launchVideoPlayer(context, videoPlayView.videoPath, videoPlayView.resName);
                                } else {
                                    IntentLauncher.launchImageViewer(context, imagePlayView.imagePath, imagePlayView.resName);
                                }
                                reportCurrentState("no_double_alert_open");
                            } catch (Exception e) {
                                Toast.makeText(context, "当前魔镜版本不支持打开模式", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else if ("".equals(action)) {
                            // The download runs in DownMojingService, which gets the URL and name
                            // in a bundle; this call returns at once.
                            Intent intent = new Intent(context, DownMojingService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", UrlConfig.apkDownloadUrl);
                            bundle.putString("name", "");
                            intent.putExtras(bundle);
                            context.startService(intent);
                            reportCurrentState("no_double_alert_download");
                        } else if ("".equals(action)) {
                            ApkUtils.installApk(context, "",
                                    DeviceConfig.getFilePath("", "down"));
                            reportCurrentState("no_double_alert_install");
                        }
                    }
                }).show();
    }

    /**
     * Unlike toggleGyroscope, this reports any status other than 0 as "full", so it always sends
     * an event.
     */
    private void reportCurrentState(String clickType) {
        if (isVideo) {
            if (videoPlayView.getScreenStatus() == 0) {
                reportEvent(clickType, "half", "video");
            } else {
                reportEvent(clickType, "full", "video");
            }
        } else {
            if (imagePlayView.getScreenStatus() == 0) {
                reportEvent(clickType, "half", "");
            } else {
                reportEvent(clickType, "full", "");
            }
        }
    }

}
