/*
 * Runs a live-streaming publisher screen. onCreateView inflates the layout, wires the controls to
 * the inherited livePusher and pushConfig, starts the camera preview, and sends two POST requests.
 * One request may offer to resume an earlier broadcast and the other fills the category tag list.
 * Pushing begins when the create response, or the continue button, supplies a bean with an rtmp
 * upstream; togglePublish then pushes to it and swaps the setup panel for the live controls. The
 * static publishBean and orientation hold the session and capture direction across calls, and
 * onConfigurationChanged keeps margins and the pusher's home orientation in step with rotation.
 * SDK push events can stop the stream or drop hardware encoding, and exitLive reports the stop to
 * the server before finishing the activity.
 */
package com.tallario._fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.R;
import com.tallario._bean.LiveCateIdBean;
import com.tallario._bean.LivePublishBean;
import com.tallario._bean.SimpleRequestStatus;
import com.tallario.common.AppConstants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.widget.CheckableButton;
import com.tallario.widget.FlowLayout;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Acts as its own click, seek-bar and push listener. onClick handles the category popup and
 * background taps, and onProgressChanged feeds the beauty levels. onPushEvent and onNetStatus
 * receive SDK callbacks once this object is set as push listener in initPusher or by the play
 * button.
 */
public class LivePublisherActivity extends RTMPBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ITXLivePushListener {

    private static final String logTag = LivePublisherActivity.class.getSimpleName();
    /**
     * Static, so the session bean outlives this instance. It is set by the create response or the
     * continue button, and read by startPushing, the share button and both stop requests.
     */
    private static LivePublishBean publishBean;
    /**
     * True only after startPushing succeeded and before any stopPushing. onResume and onStop use
     * it to resume or pause the pusher, and togglePublish uses it to choose between start and
     * stop.
     */
    private boolean isPublishing;

    private TXCloudVideoView videoView;
    /**
     * Starts false, so the encode button is first drawn at alpha 100. It is flipped by
     * setHardwareEncode and cleared when push event 1103 arrives.
     */
    private boolean hwAccelerate = false;
    private boolean flashOn = false;
    /**
     * Toggled by the focus button and passed to setTouchFocus. It also gates applyTouchFocus,
     * which does anything only while this is true.
     */
    private boolean autoFocus = true;
    /**
     * Both levels are always sent together to setBeautyFilter, so moving one bar also reapplies
     * the other bar's last value.
     */
    private int beautyLevel = 0;
    private int whiteningLevel = 0;

    private LinearLayout beautyLayout, bitrateLayout;
    private Button playButton, hwEncodeButton, bitrateButton, flashButton;
    private View shareButton;
    private TextView logView, stateView;
    private TextView titleView;
    private String title;

    private LiveCateIdBean cateIdBean;
    private FlowLayout tagLayout;
    private LinearLayout popupLayout;
    private View stateLayout;
    private TextView cateIdView;
    private View cateIdButton, playerView, openPanel;
    /**
     * Copied into the title field when the view is created, if it is non-null.
     */
    private static String pendingTitle;

    private Button continueButton;
    private TextView continueView;
    /**
     * Holds the result of the continue request. The continue button becomes visible only when this
     * has data with an upstream, and tapping it copies this bean into publishBean.
     */
    private LivePublishBean continueBean;

    /**
     * After onCreateView this holds the saved preference or "home_right". Rotation, or the
     * continue button, can later replace it. It is sent with the create request and logged by
     * applyBitrateConfig.
     */
    private static String orientation = "home_down";


    /**
     * Set true in onCreateView, which forces landscape, and updated by onConfigurationChanged. The
     * continue button compares it with the saved session orientation to decide whether to request
     * a rotation.
     */
    private boolean isLandscape = false;

    View openLayout;
    protected View actionBarRight;

    /**
     * Appended to the device id before StringUtils.sign to form the devicesign parameter of the
     * continue and create requests.
     */
    private static final String signKey = "YOUR_DEVICE_SIGN_KEY";

    /**
     * Applied to openLayout. Its top margin is 40dp in landscape and 86dp in portrait.
     */
    FrameLayout.LayoutParams frameParams;

    /**
     * Top margin is 10dp in landscape and 50dp in portrait; gravity is centred horizontally.
     */
    LinearLayout.LayoutParams linearParams;

    /**
     * Avatar URL chosen in onCreateView, account avatar first and then the third-party one. It is
     * passed to shareArticle and stays null when neither exists.
     */
    private String serverUrl;
    /**
     * Set true when the continue button requests a rotation so the screen matches the saved
     * session orientation.
     */
    private static boolean orientationChanged = false;
    /**
     * Copied from publishBean.data.shareurl in startPushing, right before the share button is made
     * visible.
     */
    private String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(logTag, "onCreate");
    }

    /**
     * Builds the screen and starts the camera preview at once through initPusher, before any push
     * begins. It ends by sending the continue and category requests, whose responses update the
     * view later on the callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.logInfo(logTag, "onCreateView");
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with a null parent, so the root's layout_ attributes are not turned into layout
        // params here.
        View ret = inflater.inflate(R.layout.tx_activity_publish, null);
        initViews(ret);
        actionBarRight = ret.findViewById(R.id.ll_actionbar_right);
        openLayout = (LinearLayout) ret.findViewById(R.id.ll_open);
        titleView = (TextView) ret.findViewById(R.id.tv_base_item_title);

        if (pendingTitle != null) {
            titleView.setText(pendingTitle);
        }

        // The saved orientation is read only for later use in the create request. The next line
        // forces landscape whatever was saved.
        orientation = PreferenceUtils.getString(getActivity(), "sp_key_live_orientation", null);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // On first run there is no saved value, so "home_right" is stored to match the forced
        // landscape rotation.
        if (orientation == null) {
            orientation = "home_right";
            PreferenceUtils.putString(getActivity(), "sp_key_live_orientation", orientation);
        }

        // Rotation 0 with home orientation 0 is the landscape pair, the same values
        // onConfigurationChanged applies when it sees landscape.
        livePusher.setRenderRotation(0);
        pushConfig.setHomeOrientation(0);
        isLandscape = true;

        // The landscape margins (40dp frame, 10dp linear) are set directly here so the setup
        // layout starts in its landscape position.
        frameParams.setMargins(0, DensityUtil.dip2px(getActivity(), 40.0F), 0, 0);
        linearParams.setMargins(0, DensityUtil.dip2px(getActivity(), 10.0F), 0, 0);
        Logger2.logInfo("LivePublisherActivity", "onConfigurationChanged Configuration.ORIENTATION_LANDSCAPE");

        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        openLayout.setLayoutParams(frameParams);

        videoView = (TXCloudVideoView) ret.findViewById(R.id.video_view);
        videoView.disableLog(true);
        CircleImageView imgView = (CircleImageView) ret.findViewById(R.id.iv_base_item_image);

        logView = (TextView) ret.findViewById(R.id.tvLog);
        stateView = (TextView) ret.findViewById(R.id.tvState);
        tagLayout = (FlowLayout) ret.findViewById(R.id.flow_layout);
        popupLayout = (LinearLayout) ret.findViewById(R.id.ll_popup);
        cateIdView = (TextView) ret.findViewById(R.id.tv_viewcateid);
        playerView = ret.findViewById(R.id.llPlayerView);
        // The live controls stay hidden until updatePublishLayout(true) shows them.
        playerView.setVisibility(View.GONE);
        cateIdButton = (View) ret.findViewById(R.id.btn_viewcateid);
        stateLayout = ret.findViewById(R.id.llState);

        // The category button and the popup's close control both route to onClick, which toggles
        // the popup slide.
        cateIdButton.setOnClickListener(this);

        ret.findViewById(R.id.more_close).setOnClickListener(this);
        // The account avatar wins over the third-party one, which wins over the bundled drawable.
        // The literal text "null" counts as missing, so such a value is never passed to the image
        // loader.
        if (getNanduApplication().getUserAvatar() != null && !getNanduApplication().getUserAvatar().equals("null")) {
            Logger2.logInfo(logTag, "服务器:" + getNanduApplication().getUserAvatar());
            serverUrl = getNanduApplication().getUserAvatar();
            imageLoader.displayImage(getNanduApplication().getUserAvatar(), imgView, avatarOptions);
        } else if (getNanduApplication().getThirdUserAvatar() != null && !getNanduApplication().getThirdUserAvatar().equals("null")) {
            Logger2.logInfo(logTag, "第三方：" + getNanduApplication().getThirdUserAvatar());
            serverUrl = getNanduApplication().getThirdUserAvatar();
            imageLoader.displayImage(getNanduApplication().getThirdUserAvatar(), imgView, avatarOptions);
        } else {
            Logger2.logInfo(logTag, "什么都没有");
            imgView.setImageResource((R.drawable.touxian));
        }

        // Reset on every view creation, although publishBean, being static, may still hold an
        // earlier session.
        isPublishing = false;
        openPanel = ret.findViewById(R.id.fl_open);
        shareButton = ret.findViewById(R.id.btnShare);
        // This button only becomes visible in startPushing, after publishBean.data has been
        // checked for null. The dereference here therefore follows a successful start.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareArticle(title, publishBean.data.sharetxt, serverUrl, shareUrl,publishBean.data.shareicon);
            }

        });

        // The listener set later on the same ll_actionbar_right view replaces this one, because a
        // view keeps a single click listener.
        actionBarRight.setOnClickListener(cameraSwitchListener);

        beautyLayout = (LinearLayout) ret.findViewById(R.id.layoutFaceBeauty);
        SeekBar seekBar2 = (SeekBar) ret.findViewById(R.id.beauty_seekbar);
        SeekBar seekBar3 = (SeekBar) ret.findViewById(R.id.whitening_seekbar);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);

        Button beautyButton = (Button) ret.findViewById(R.id.btnFaceBeauty);


        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beautyLayout.setVisibility(beautyLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        playButton = (Button) ret.findViewById(R.id.btnPlay);
        Button openButton = (Button) ret.findViewById(R.id.btn_open);
        continueButton = (Button) ret.findViewById(R.id.btn_continue);
        continueView = (TextView) ret.findViewById(R.id.tv_continue);
        // Both stay hidden until requestContinueInfo returns a session with an upstream address.
        continueButton.setVisibility(View.GONE);
        continueView.setVisibility(View.GONE);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the chosen category text and the typed title. Pushing starts only in the
                // create response handler, not here.
                hideSoftInput(titleView);
                requestCreatePublish(cateIdView.getText().toString(), titleView.getText().toString());
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSoftInput(titleView);

                // Adopts the earlier session as the current one. startPushing then uses its
                // upstream and shareurl, and the stop requests use its channelid.
                publishBean = continueBean;
                title = continueBean.data.title;

                orientation = publishBean.data.orientation;

                // A rotation is requested only when the saved orientation disagrees with the
                // current one. For example, a saved "home_down" while landscape asks for portrait.
                // togglePublish runs immediately after, without waiting for the rotation.
                if (publishBean.data.orientation != null && publishBean.data.orientation.equals("home_down") && isLandscape) {
                    Logger2.logInfo(logTag, "btn_continue home_down!= isHengPing");
                    orientationChanged = true;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (publishBean.data.orientation != null && publishBean.data.orientation.equals("home_right") && !isLandscape) {
                    Logger2.logInfo(logTag, "btn_continue home_right!= !isHengPing");
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationChanged = true;
                }
                Logger2.logInfo(logTag, "btn_continue startPublish");
                // isPublishing is false here, so togglePublish takes its start branch: bitrate
                // preset, hardware encoding forced on, then the push.
                togglePublish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSoftInput(titleView);

                // Toggles the push locally, with no server request. Stopping here does not call
                // requestStopPublish, and restarting reuses the current publishBean.
                if (isPublishing) {
                    stopPushing();
                } else {
                    // Re-attaches the listener and restarts the preview, both of which stopPushing
                    // detached and stopped.
                    livePusher.setPushListener(LivePublisherActivity.this);
                    livePusher.startCameraPreview(videoView);
                    applyBitrateConfig();
                    // startPushing returns false when there is no valid rtmp upstream, so the
                    // button stays in its play state.
                    isPublishing = startPushing();
                }
            }
        });
        Button soundButton = (Button) ret.findViewById(R.id.btnLog);
        // This is the same view as actionBarRight, so the listener set here replaces
        // cameraSwitchListener.
        final View actionRightView = ret.findViewById(R.id.ll_actionbar_right);
        actionRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While pushing, the camera is switched live; otherwise only pushConfig records
                // the new side. Either way the choice is saved to the preference that initPusher
                // reads.
                frontCamera = !frontCamera;
                if (livePusher.isPushing()) {
                    livePusher.switchCamera();
                } else {
                    pushConfig.setFrontCamera(frontCamera);
                }
                PreferenceUtils.putBoolean(getActivity(), "sp_key_live_cam", frontCamera);
                actionRightView.setBackgroundResource(frontCamera ? R.drawable.camera_change : R.drawable.camera_change2);
            }
        });
        hwEncodeButton = (Button) ret.findViewById(R.id.btnHWEncode);
        // Alpha 255 marks hardware encoding on and 100 marks it off; every redraw of this button
        // uses the same rule.
        hwEncodeButton.getBackground().setAlpha(hwAccelerate ? 255 : 100);
        hwEncodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHardwareEncode(!hwAccelerate);
            }
        });

        bitrateButton = (Button) ret.findViewById(R.id.btnBitrate);
        bitrateLayout = (LinearLayout) ret.findViewById(R.id.layoutBitrate);
        bitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bitrateLayout.setVisibility(bitrateLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        final RadioGroup radioGroup = (RadioGroup) ret.findViewById(R.id.resolutionRadioGroup);
        // Any resolution choice reapplies the preset in applyBitrateConfig, then closes the
        // bitrate panel.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                applyBitrateConfig();
                bitrateLayout.setVisibility(View.GONE);
            }
        });

        flashButton = (Button) ret.findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (livePusher != null) {
                    // flashOn is flipped even when turnOnFlashLight returns false, so the icon
                    // follows the requested state. A failure shows the toast.
                    flashOn = !flashOn;
                    boolean ret = livePusher.turnOnFlashLight(flashOn);
                    if (!ret) {
                        Toast.makeText(getActivity().getApplicationContext(), "打开闪光灯失败（1）大部分前置摄像头并不支持闪光灯（2）该接口需要在启动预览之后调用",
                                Toast.LENGTH_SHORT).show();
                    }

                    flashButton.setBackgroundResource(flashOn ? R.drawable.flash_off : R.drawable.flash_on);
                }
            }
        });

        Button touchFocusButton = (Button) ret.findViewById(R.id.btnTouchFoucs);
        touchFocusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The front camera is refused with a toast, and autoFocus is left unchanged.
                if (frontCamera) {
                    Toast.makeText(getActivity(), "前摄像头，无对焦", Toast.LENGTH_SHORT).show();
                } else {
                    autoFocus = !autoFocus;
                    pushConfig.setTouchFocus(autoFocus);
                    view.setBackgroundResource(autoFocus ? R.drawable.automatic : R.drawable.manual);
                    // While pushing, the preview is restarted with stopCameraPreview(false) so the
                    // new focus setting is applied.
                    if (livePusher.isPushing()) {
                        livePusher.stopCameraPreview(false);
                        livePusher.startCameraPreview(videoView);
                    }
                    Toast.makeText(getActivity(), autoFocus ? "已开启手动对焦" : "已开启自动对焦", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Taps on the root view reach onClick's default branch, which closes the beauty and
        // bitrate panels.
        ret.setOnClickListener(this);

        // Must run after videoView has been found, because initPusher starts the preview into it.
        initPusher();
        requestContinueInfo();
        requestCateIds();
        return ret;
    }

    /**
     * Hardware encoding is refused below API 18. On API 17, a request for true ends with
     * hwAccelerate false, and the config is set to 0 with the "cancel" toast. Turning it off sets
     * the config to 0 without a toast; setConfig is reapplied in every case.
     */
    private void setHardwareEncode(boolean hardware) {
        hwAccelerate = hardware;
        hwEncodeButton.getBackground().setAlpha(hwAccelerate ? 255 : 100);

        if (hwAccelerate && pushConfig != null && Build.VERSION.SDK_INT < 18) {
            Toast.makeText(getActivity().getApplicationContext(), "硬件加速失败，当前手机API级别过低（最低16）", Toast.LENGTH_SHORT).show();
            hwAccelerate = false;
        }

        pushConfig.setHardwareAcceleration(hwAccelerate ? 1 : 0);
        // show a toast when acceleration is on or the request had to be refused
        if (hardware != hwAccelerate || hwAccelerate) {
            if (!hwAccelerate) {
                Toast.makeText(getActivity().getApplicationContext(), "取消硬件加速", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "开启硬件加速", Toast.LENGTH_SHORT).show();
            }
        }
        // Only setConfig hands the updated acceleration flag to the pusher; changing pushConfig
        // alone does not.
        if (livePusher != null) {
            livePusher.setConfig(pushConfig);
        }
    }

    /**
     * The start path always forces hardware encoding on before pushing. The stop path sends the
     * server stop request first and then stops locally. The panels are then switched to match
     * isPublishing, so a failed start leaves the setup panel showing.
     */
    private void togglePublish() {
        if (isPublishing) {
            requestStopPublish();
            stopPushing();
        } else {
            applyBitrateConfig();
            setHardwareEncode(true);
            isPublishing = startPushing();
        }

        updatePublishLayout(isPublishing);
    }


    private boolean startPushing() {
        boolean ret;
        if (publishBean == null || publishBean.data == null || publishBean.data.upstream == null) {
            ret = false;
        } else {
            final String upstream = publishBean.data.upstream;
            if (!TextUtils.isEmpty(upstream) && upstream.trim().toLowerCase().startsWith("rtmp://")) {
                shareButton.setVisibility(View.VISIBLE);
                shareUrl = publishBean.data.shareurl;
                // stopPushing hides videoView, so each start shows it again.
                videoView.setVisibility(View.VISIBLE);
                livePusher.startPusher(upstream.trim());

                onPushStarted();

                // The SDK version is appended to the inherited log buffer only when at least three
                // parts are returned.
                int[] versionArray = TXRtmpApi.getSDKVersion();
                if (versionArray != null && versionArray.length >= 3) {
                    logBuffer.append(String.format("rtmp sdk version:%d.%d.%d ", versionArray[0], versionArray[1], versionArray[2]));
                }

                playButton.setBackgroundResource(R.drawable.icon70_pause);
                logEvent(0, ("点击推流按钮！"));

                startTime = System.currentTimeMillis();
                ret = true;
            } else {
                ret = false;
                this.isPublishing = ret;
                Toast.makeText(getActivity().getApplicationContext(), "推流地址不合法，目前支持rtmp推流!", Toast.LENGTH_SHORT).show();
            }
        }
        return ret;

    }

    /**
     * Clears isPublishing and detaches the listener, so no further push events reach this object.
     * It also stops the preview, which the play button restarts before pushing again. onDestroy
     * and error events call it, so it also runs when no push is active.
     */
    private void stopPushing() {
        isPublishing = false;
        livePusher.stopCameraPreview(true);
        livePusher.stopScreenCapture();
        livePusher.stopPusher();
        livePusher.setPushListener(null);
        videoView.setVisibility(View.GONE);
        // Redraws the encode button from hwAccelerate, which event 1103 may have cleared. This is
        // skipped when the view was never built.
        if (hwEncodeButton != null) {
            pushConfig.setHardwareAcceleration(hwAccelerate ? 1 : 0);
            hwEncodeButton.setBackgroundResource(R.drawable.quick);
            hwEncodeButton.getBackground().setAlpha(hwAccelerate ? 255 : 100);
        }

        playButton.setBackgroundResource(R.drawable.icon70_play);

        if (pushConfig != null) {
            pushConfig.setPauseImg(null);
        }
    }

    /**
     * Swaps the setup panel for the player and state views when publishing, and back when not.
     */
    private void updatePublishLayout(boolean isPublishing) {
        if (isPublishing) {
            openPanel.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.VISIBLE);
        } else {
            playerView.setVisibility(View.GONE);
            openPanel.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Restores the saved camera side, defaulting to the back camera. It applies pushConfig,
     * attaches the listener and starts the preview; the push itself begins only in startPushing.
     */
    private void initPusher() {
        Logger2.logInfo(logTag, "initView()");
        frontCamera = PreferenceUtils.getBoolean(getActivity(), "sp_key_live_cam", false);
        pushConfig.setCustomModeType(0);
        pushConfig.setFrontCamera(frontCamera);
        livePusher.setConfig(pushConfig);
        livePusher.setPushListener(this);
        livePusher.startCameraPreview(videoView);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Resumes the pusher only when a push was active. This pairs with pausePusher in onStop, not
     * with onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger2.logInfo(logTag,  "onResume");
        if (videoView != null) {
            videoView.onResume();
        }

        if (isPublishing && livePusher != null) {
            livePusher.resumePusher();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onPause();
        }
        if (isPublishing && livePusher != null) {
            livePusher.pausePusher();
        }
    }

    /**
     * Stops pushing locally and releases the video view. No stop request is sent to the server
     * from here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.logInfo(logTag, "onDestroy ");
        stopPushing();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    /**
     * Switches the camera without checking isPushing. onCreateView replaces it on
     * ll_actionbar_right with a listener that does check.
     */
    protected View.OnClickListener cameraSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frontCamera = !frontCamera;
            livePusher.switchCamera();
            PreferenceUtils.putBoolean(getActivity(), "sp_key_live_cam", frontCamera);
        }
    };

    /**
     * Acts only while autoFocus is true. With touchFocus false, as push event 1003 passes, it
     * clears autoFocus and turns touch focus off. Later calls then do nothing until the focus
     * button sets autoFocus true again. Any exception is swallowed.
     */
    protected void applyTouchFocus(boolean touchFocus) {
        try {
            if (autoFocus) {
                autoFocus = touchFocus;
                Toast.makeText(getActivity(),"已开启自动对焦", Toast.LENGTH_SHORT).show();
                pushConfig.setTouchFocus(touchFocus);
                if (livePusher.isPushing()) {
                    livePusher.stopCameraPreview(false);
                    livePusher.startCameraPreview(videoView);
                }
                Toast.makeText(getActivity(), touchFocus ? "已开启手动对焦" : "已开启自动对焦", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Created on the constructing thread's looper and used for the 300 ms follow-ups of the popup
     * slides.
     */
    Handler handler = new Handler();
    /**
     * Flipped at the start of each slide, so a second tap during a 300 ms animation starts the
     * reverse slide.
     */
    private boolean popupVisible = false;

    /**
     * Rebuilds the tag layout from cateIdBean, one wrapper LinearLayout per entry holding a
     * CheckableButton. Missing or empty data only logs, and leaves the existing tags in place.
     */
    private void renderCateIds() {
        try {
            if (cateIdBean != null && cateIdBean.data != null && cateIdBean.data.size() > 0) {
                tagLayout.removeAllViews();
                List<LiveCateIdBean.DataEntity> cateids = cateIdBean.data;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getActivity(), 28.0F));
                params.gravity = Gravity.CENTER;
                for (int i = 0; i < cateids.size(); i++) {
                    Logger2.logInfo("LivePublisherActivity", "bean != null" + cateids.get(i).name);
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setPadding(DensityUtil.dip2px(getActivity(), 6.0F), DensityUtil.dip2px(getActivity(), 2.0F), DensityUtil.dip2px(getActivity(), 6.0F), DensityUtil.dip2px(getActivity(), 2.0F));
                    CheckableButton button = new CheckableButton(getActivity());
                    button.setGravity(Gravity.CENTER);
                    button.setLayoutParams(params);
                    button.setPadding(DensityUtil.dip2px(getActivity(), 12.0F), 0, DensityUtil.dip2px(getActivity(), 12.0F), 0);
                    button.setTextSize(15);
                    button.setTextColor(getResources().getColorStateList(R.color.action_bar_title_color_black));
                    button.setBackgroundResource(R.drawable.tag_background2);
                    button.setText(cateids.get(i).name);
                    // The id is the list index 0..n-1. tagClickListener reads the button's text,
                    // not this id.
                    button.setId(i);
                    button.setOnClickListener(tagClickListener);
                    linearLayout.addView(button);
                    tagLayout.addView(linearLayout);
                }

                Logger2.logInfo("LivePublisherActivity", "bean != null");

            } else {
                Logger2.logInfo(LivePublisherActivity.class.getSimpleName(), "loadInternetData:onFailUre!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the tag's name into the category field, then clicks the category button. That toggles
     * the popup through onClick, closing it when it is open.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            cateIdView.setText(tv.getText());
            cateIdButton.performClick();
        }
    };

    /**
     * The category button and the close control share the slide toggle. Any other view using this
     * listener, namely the root view, hides both settings panels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_viewcateid:
            case R.id.more_close:

                try {
                    if (!popupVisible) {
                        popupVisible = !popupVisible;
                        Logger2.logInfo("LivePublisherActivity", "nicknameFlag = B" + popupVisible);
                        popupLayout.setVisibility(View.VISIBLE);
                        // The popup slides down from AppConstants.screenHeight dp above its place
                        // over 300 ms. Focus is only enabled once the slide has finished.
                        TranslateAnimation taAnimation = new TranslateAnimation(0, 0, -DensityUtil.dip2px(getActivity(), AppConstants.screenHeight), 0);
                        taAnimation.setDuration(300);
                        taAnimation.setFillAfter(true);
                        popupLayout.startAnimation(taAnimation);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupLayout.setFocusable(true);
                            }
                        }, 300);
                    } else {
                        popupVisible = !popupVisible;
                        Logger2.logInfo(LivePublisherActivity.class.getSimpleName(), "nicknameFlag = C" + popupVisible);
                        // Slides back up over 300 ms without fill-after. The view is set GONE when
                        // the slide ends, so it is not left showing at its resting place.
                        TranslateAnimation taAnimation = new TranslateAnimation(0, 0, 0, -DensityUtil.dip2px(getActivity(), AppConstants.screenHeight));
                        taAnimation.setDuration(300);
                        popupLayout.startAnimation(taAnimation);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupLayout.setVisibility(View.GONE);
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                beautyLayout.setVisibility(View.GONE);
                bitrateLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts the token, or an empty one when there is no application object, and renders tags from
     * the reply. Failures are ignored, leaving the tag area as it was.
     */
    private void requestCateIds() {
        Logger2.logInfo(logTag, "loadCateId ");

        RequestParams params = new RequestParams();

        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());

        } else {
            params.put("token", "");

        }

        NanduClient.post("https://api.live.example/friends.php?m=LVB&a=tag", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Replies that arrive after the screen is gone or finishing are dropped, so no
                // views are touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String content = null;
                try {
                    content = new String(responseBody, "utf-8");
                    Logger2.logInfo(logTag, "response =" + content);
                    cateIdBean = LiveCateIdBean.getBean(content);
                    renderCateIds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Unlike requestCateIds, it sends nothing when there is no application object. It posts the
     * device id and its signature. A reply with an upstream shows the continue button, labelled
     * with the earlier session's title.
     */
    private void requestContinueInfo() {
        Logger2.logInfo(logTag, "getLastData ");

        RequestParams params = new RequestParams();

        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());

        } else {
            return;
        }

        params.put("deviceid", DeviceIdProvider.getDeviceId(getContext()));
        // devicesign is the sign of the device id concatenated with signKey; requestCreatePublish
        // uses the same formula.
        params.put("devicesign", StringUtils.sign(DeviceIdProvider.getDeviceId(getContext()) + signKey));

        NanduClient.post("https://api.live.example/friends.php?m=LVB&a=iscontinue", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String content = null;
                try {
                    content = new String(responseBody, "utf-8");
                    Logger2.logInfo(logTag, "response =" + content);
                    continueBean = LivePublishBean.getBean(content);
                    if (continueBean != null && continueBean.data != null && continueBean.data.upstream != null) {
                        continueButton.setVisibility(View.VISIBLE);
                        continueView.setVisibility(View.VISIBLE);
                        continueView.setText(getResources().getString(R.string.btn_activity_continue_zhibo_str, continueBean.data.title));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Reports the stop only when a session bean with data exists. The reply is only logged, and
     * togglePublish stops locally whatever the outcome.
     */
    private void requestStopPublish() {
        Logger2.logInfo(logTag, "stopPublish ");

        RequestParams params = new RequestParams();

        if (getNanduApplication() != null && publishBean != null && publishBean.data != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            return;
        }
        params.put("channelid", publishBean.data.channelid);

        NanduClient.post("https://api.live.example/friends.php?m=LVB&a=stop", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String content = null;
                try {
                    content = new String(responseBody, "utf-8");
                    Logger2.logInfo(logTag, "response =" + content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * An empty title is refused with a toast before any request; the category is not checked.
     * title is stored before sending so the share button can use it. On success the parsed bean
     * replaces publishBean and togglePublish attempts the start.
     */
    private void requestCreatePublish(String cateid, final String title) {
        Logger2.logInfo(logTag, "getPublishUrl ");

        if (StringUtils.isEmpty(title)) {
            showToast(R.string.str_live_publish_titleorcateid_null);
            return;
        }
        this.title = title;
        RequestParams params = new RequestParams();

        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            return;
        }

        params.put("cateid", cateid);
        params.put("title", title);
        params.put("devicesign", StringUtils.sign(DeviceIdProvider.getDeviceId(getContext()) + signKey));
        params.put("deviceid", DeviceIdProvider.getDeviceId(getContext()));
        // Sends the current static value, so it reflects the last rotation, the saved preference
        // or a continued session.
        params.put("orientation", orientation);

        NanduClient.post("https://api.live.example/friends.php?m=LVB&a=create", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String content = null;
                try {
                    content = new String(responseBody, "utf-8");
                    Logger2.logInfo(logTag, "response =" + content);
                    // If the reply yields no usable upstream, togglePublish still runs,
                    // startPushing returns false and the setup panel stays visible.
                    publishBean = LivePublishBean.getBean(content);
                    togglePublish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Does nothing until both pusher and config exist. It runs before every start through
     * togglePublish or the play button, and on any resolution radio change.
     */
    public void applyBitrateConfig() {
        if (pushConfig == null || livePusher == null) {
            return;
        }
        Logger2.logInfo(logTag, "FixOrAdjustBitrate:" + orientation);
        if ("home_down".equals(orientation)) {

        }

        // the preset is fixed to 720p with adaptive bitrate
        switch (4) {
            case 1:
                if (livePusher != null) {
                    pushConfig.setVideoResolution(2);
                    pushConfig.setAutoAdjustBitrate(true);
                    pushConfig.setMaxVideoBitrate(1000);
                    pushConfig.setMinVideoBitrate(500);
                    pushConfig.setVideoBitrate(700);
                    livePusher.setConfig(pushConfig);
                }
                bitrateButton.setBackgroundResource(R.drawable.auto_bitrate);
                break;
            case 2:
                if (livePusher != null) {
                    pushConfig.setVideoResolution(2);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(700);
                    livePusher.setConfig(pushConfig);
                }
                bitrateButton.setBackgroundResource(R.drawable.fix_bitrate);
                break;

            case 3:
                if (livePusher != null) {
                    Logger2.logInfo(logTag, "设置竖屏参数540p");
                    pushConfig.setVideoResolution(3);
                    pushConfig.setAutoAdjustBitrate(true);
                    pushConfig.setMaxVideoBitrate(1800);
                    pushConfig.setMinVideoBitrate(800);
                    pushConfig.setVideoBitrate(1000);
                    livePusher.setConfig(pushConfig);
                }
                bitrateButton.setBackgroundResource(R.drawable.fix_bitrate);
                break;
            // The branch that runs: resolution value 4, adaptive bitrate between 700 and 2500
            // starting at 2000, strategy 3, then setConfig. The bitrate button gets the
            // fixed-bitrate icon.
            case 4:
                if (livePusher != null) {
                    Logger2.logInfo(logTag, "设置竖屏参数720p");
                    pushConfig.setVideoResolution(4);
                    pushConfig.setAutoAdjustBitrate(true);
                    pushConfig.setMaxVideoBitrate(2500);
                    pushConfig.setMinVideoBitrate(700);
                    pushConfig.setVideoBitrate(2000);
                    pushConfig.setAutoAdjustStrategy(3);
                    livePusher.setConfig(pushConfig);
                }
                bitrateButton.setBackgroundResource(R.drawable.fix_bitrate);
                break;

            case 31:
                if (livePusher != null) {
                    Logger2.logInfo(logTag, "设置横屏参数540p");
                    pushConfig.setVideoResolution(8);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(1000);
                    livePusher.setRenderRotation(90);
                    pushConfig.setHomeOrientation(0);
                    livePusher.setConfig(pushConfig);
                }
                bitrateButton.setBackgroundResource(R.drawable.fix_bitrate);
                break;
            case 41:
                if (livePusher != null) {
                    Logger2.logInfo(logTag, "设置横屏参数720p");
                    pushConfig.setVideoResolution(4);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(1500);
                    livePusher.setRenderRotation(0);
                    pushConfig.setHomeOrientation(0);
                    livePusher.setConfig(pushConfig);
                }
                bitrateButton.setBackgroundResource(R.drawable.fix_bitrate);
                break;
        }
    }

    /**
     * Logs every event, then reacts by code. Any negative code shows its description as a long
     * toast. 1103 also shows it and turns hardware encoding off. 1003 calls
     * applyTouchFocus(false), and 1101 shows the busy-network toast. -1301, -1307, -1308 and -1309
     * stop the push locally, with no server stop request. 1005 and 1006 are only logged.
     */
    @Override
    public void onPushEvent(int event, Bundle param) {
        String msg = param.getString("EVT_DESCRIPTION");
        logEvent(event, msg);
        Logger2.logInfo(logTag,  "onPushEvent: " + event + " " + msg);

        if (event < 0) {
            Toast.makeText(getActivity().getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_LONG).show();
            if (event == -1301) {
                stopPushing();
            }
        }

        if (event == 1103) {
            Toast.makeText(getActivity().getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_LONG).show();

            // stopPushing later restores the regular encode drawable at alpha 100, because
            // hwAccelerate is now false.
            pushConfig.setHardwareAcceleration(0);
            hwEncodeButton.setBackgroundResource(R.drawable.quick2);
            livePusher.setConfig(pushConfig);
            hwAccelerate = false;
        } else if (event == 1003) {
            applyTouchFocus(false);
            Logger2.logInfo(logTag,  "change 打开摄像头成功");
        } else if (event == 1101) {
            showToast(R.string.network_busy_live);
            Logger2.logInfo(logTag,  "change 网络状况不佳：上行带宽太小，上传数据受阻");
        } else if (event == -1301 || event == -1308 || event == -1307 || event == -1309) {
            stopPushing();
        } else if (event == 1005) {
            Logger2.logInfo(logTag,  "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to"
                    + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Logger2.logInfo(logTag,  "change bitrate to" + param.getInt("EVT_PARAM1"));
        }
    }

    /**
     * Shows the text built by the inherited buildStatsText in the log view, and logs selected SDK
     * status fields read by key.
     */
    @Override
    public void onNetStatus(Bundle status) {
        String str = buildStatsText(status);
        logView.setText(str);

        Logger2.logInfo(logTag,  "Current status, CPU:" + status.getString("CPU_USAGE") +
                ", RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT") +
                ", SPD:" + status.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + status.getInt("VIDEO_FPS") +
                ", ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");
    }

    /**
     * Stores the level of the bar that moved, then reapplies both levels. A false return from
     * setBeautyFilter shows the unsupported toast on every progress change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.beauty_seekbar)
            beautyLevel = progress;
        else if (seekBar.getId() == R.id.whitening_seekbar)
            whiteningLevel = progress;
        if (livePusher != null && !livePusher.setBeautyFilter(beautyLevel, whiteningLevel)) {
            Toast.makeText(getActivity().getApplicationContext(), "当前机型的性能无法支持美颜功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reads the orientation from the current resources rather than from newConfig. Landscape sets
     * "home_right", home orientation 0 and margins of 40dp and 10dp. Portrait sets "home_down",
     * home orientation 1 and margins of 86dp and 50dp. In every case the preview is restarted and
     * openLayout receives the updated frame params.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "home_right";
            frameParams.setMargins(0, DensityUtil.dip2px(getActivity(), 40.0F), 0, 0);
            linearParams.setMargins(0, DensityUtil.dip2px(getActivity(), 10.0F), 0, 0);
            isLandscape = true;
            livePusher.setRenderRotation(0);
            pushConfig.setHomeOrientation(0);
            livePusher.setConfig(pushConfig);
            Logger2.logInfo("LivePublisherActivity",
                    "onConfigurationChanged Configuration.ORIENTATION_LANDSCAPE");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            frameParams.setMargins(0, DensityUtil.dip2px(getActivity(), 86.0F), 0, 0);
            linearParams.setMargins(0, DensityUtil.dip2px(getActivity(), 50.0F), 0, 0);
            isLandscape = false;
            orientation = "home_down";
            livePusher.setRenderRotation(0);
            pushConfig.setHomeOrientation(1);
            livePusher.setConfig(pushConfig);
            Logger2.logInfo(LivePublisherActivity.class.getSimpleName(),
                    "onConfigurationChanged Configuration.ORIENTATION_PORTRAIT");
        }
        livePusher.startCameraPreview(videoView);

        super.onConfigurationChanged(newConfig);
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (openLayout != null) {
            openLayout.setLayoutParams(frameParams);
        }

    }

    /**
     * Hides the keyboard for the view's window and clears its focus. A null view or a missing
     * input service does nothing.
     */
    protected void hideSoftInput(TextView mInputCommentView) {
        if (mInputCommentView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInputCommentView.getWindowToken(), 0);
                mInputCommentView.clearFocus();
            }
        }
    }

    /**
     * Builds the dialog with the AlertDialogCustom theme. A null listener on a button just
     * dismisses the dialog.
     */
    private void showConfirmDialog(String message, String okString, String cancelString, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setMessage(message)
                .setPositiveButton(okString, okListener)
                .setNegativeButton(cancelString, cancelListener)
                .create().show();
    }

    private void showOkCancelDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showConfirmDialog(message, getResources().getString(R.string.string_nd_ok), getResources().getString(R.string.nd_cancel), okListener, cancelListener);
    }

    /**
     * Asks for confirmation first. Only OK leads to stopLiveAndExit; cancel simply closes the
     * dialog.
     */
    public void exitLive() {
        showOkCancelDialog(getResources().getString(R.string.string_zhibo_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger2.logInfo(logTag, "退出直播");
                stopLiveAndExit();
            }
        }, null);
    }

    /**
     * With no channel id the activity finishes at once. Otherwise the stop reply decides: a
     * network failure toasts and finishes, an unparsable reply toasts a failure and keeps the
     * screen, and a parsed reply shows its errmsg and finishes. stopPushing runs later from
     * onDestroy.
     */
    private void stopLiveAndExit() {
        if (publishBean == null || publishBean.data == null || publishBean.data.channelid == null) {
            getActivity().finish();
            return;
        }
        RequestParams params = new RequestParams();

        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        if (publishBean.data.channelid != null) {
            params.put("channelid", publishBean.data.channelid);
        }

        NanduClient.post("https://api.live.example/friends.php?m=LVB&a=stop", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // If decoding fails, content stays empty and is still passed to the parser.
                String content = "";
                try {
                    content = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                }

                Logger2.logInfo(logTag, "login content = " + content);

                SimpleRequestStatus bean = SimpleRequestStatus.getBean(content);

                if (bean == null) {
                    showToast(R.string.str_login_failure);
                } else {
                    showToast(bean.errmsg);
                    getActivity().finish();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                showToast(R.string.network_error);
                getActivity().finish();
            }

        });
    }

}
