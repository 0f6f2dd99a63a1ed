/*
 * Runs a camera live-broadcast screen. The user picks a category and a title, the server is asked
 * to create a channel, and the returned RTMP upstream address is fed to TXLivePusher, whose events
 * and network statistics drive the on-screen state. onCreate builds the pusher and its config
 * before initViews wires the controls, starts the camera preview and fires the resume-check and
 * category requests. The open and continue buttons reach toggleLive, which pairs startPushing or
 * stopPushing with updateViewState, and the static livePublishInfo holds the active channel for
 * the share, stop and restart paths. Once a push starts, canExit turns false, so leaving asks for
 * confirmation and stopLiveStream tells the server before finishing.
 */
package com.tallario._activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import com.tallario.common.ShareStatistics;
import com.tallario.common.StatusBarHelper;
import com.tallario.common.StringUtils;
import com.tallario.listener.ShareResultListener;
import com.tallario.utils.NanduClient;
import com.tallario.utils.PreferenceUtils;
import com.tallario.utils.ToastUtils;
import com.tallario.widget.BeautySettingPannel;
import com.tallario.widget.CheckableButton;
import com.tallario.widget.FlowLayout;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.SimpleDateFormat;
import java.util.List;

import cz.msebera.android.httpclient.Header;

//腾讯直播推流Activity
public class LivePublisherActivity extends Activity implements OnClickListener, BeautySettingPannel.BeautyParamsChangeListener, ITXLivePushListener {
    /**
     * updateResolution parses the checked RadioButton's tag and matches it against these values;
     * AUTO, SMOOTH, HIGH and SUPER select pusher video quality 0, 1, 2 and 3.
     */
    public static final int RESOLUTION_AUTO = 1;
    public static final int RESOLUTION_SMOOTH = 2;
    public static final int RESOLUTION_HIGH = 3;
    public static final int RESOLUTION_SUPER = 4;
    private static final String LOG_TAG = LivePublisherActivity.class.getSimpleName();
    /**
     * Appended to the device id before StringUtils.sign to form the devicesign parameter of the
     * create and iscontinue requests.
     */
    private static String appSignKey = "YOUR_SIGN_KEY";
    /**
     * Sent as the orientation of a new channel. onConfigurationChanged sets it to home_right in
     * landscape and home_down in portrait, and the continue button adopts the server's value.
     * Being static, it and the other static fields keep their values for later instances of this
     * activity in the same process.
     */
    private static String homeOrientation = "home_down";//竖屏home_down 横屏home_right
    /**
     * Channel from the create reply or adopted from continueInfo. Its data.upstream is the RTMP
     * address startPushing uses, and data.channelid is what both stop requests send.
     */
    private static LivePublishBean livePublishInfo;
    /**
     * Copied into titleText by initViews, and only when non-null.
     */
    private static String pageTitle;

    /**
     * True after a successful startPushing until stopPushing runs. The play button, toggleLive,
     * onResume and onStop all branch on it.
     */
    private boolean isPushing;
    /**
     * Wall-clock millis set when a push starts. buildStatusText treats 10 or less as not started
     * and shows 00:00:00.
     */
    protected long startTime;
    /**
     * Follows only the manual orientation toggle and SettingsObserver; isLandscapeMode instead
     * follows the actual configuration.
     */
    private boolean isLandscape = true;
    /**
     * initPusher overwrites this from the saved preference, which defaults to false (back camera),
     * before the first preview starts.
     */
    private boolean frontCamera = true;
    private boolean hwEncode = false;
    private boolean flashOn = false;

    private boolean autoFocus = true;
    /**
     * Set by the buttons of the showHardwareWarning dialog.
     */
    private boolean userConfirmed = false;

    protected int streamState;
    private Bitmap pauseBitmap;

    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;
    private TXCloudVideoView videoView;

    /**
     * Shown left of stateText while live (pushingIcon) and while paused (stopIcon).
     */
    private Drawable pushingIcon;
    private Drawable stopIcon;

    /**
     * Last beauty style and strength. They are kept together because setBeautyFilter takes both,
     * so changing one from the panel resends the other; startPushing also copies them into
     * pushConfig.
     */
    private int beautyType = 0;
    private int beautyLevel = 0;

    /**
     * When true, the sound button has put the pusher into audio-only mode.
     */
    private boolean audioMuted = false;
    private Handler uiHandler = new Handler();

    private TextView statusText;
    private TextView stateText;
    private TextView netBusyText;
    /**
     * Created lazily on the main looper by showNetBusy to hide the banner later.
     */
    private Handler mainHandler;

    /**
     * Timestamped event log. appendLog trims it to about 3000 characters before each append, and
     * clearLog empties it when a push starts.
     */
    protected StringBuffer logBuffer = new StringBuffer("");
    private final int maxLogLength = 3000;
    private Button hwEncodeButton;

    private Button touchFocusButton;
    private Button flashButton;
    private ImageView beautyButton;
    private ImageView bitrateButton;
    private ImageView playButton;

    private ImageView switchCameraButton;
    private ImageView switchCameraButton2;
    private Button pushOrientationButton;
    private LinearLayout bitrateLayout;
    private BeautySettingPannel beautyPanel;
    private RadioGroup resolutionGroup;
    private ImageView actionBarLeftIcon;
    private TextView cateIdText;
    private TextView speedText;
    private TextView timeText;
    private TextView resolutionText;
    private TextView titleText;

    private View shareButton;
    private String shareUrl;
    private String defaultSharePicUrl;

    private View openPanel;
    private View playerView;
    private View stateLayout;
    private LivePublishBean continueInfo;
    private Button continueButton;
    private TextView continueText;
    private LiveCateIdBean cateIdInfo;
    private FlowLayout cateFlowLayout;
    private LinearLayout popupLayout2;
    private View cateIdButton;
    private String publishTitle;
    private SettingsObserver settingsObserver = null;
    private View openLayout;
    /**
     * Counts 1101 events for the log line in onPushEvent; it only ever grows within one activity
     * instance.
     */
    private int congestionCount = 0;
    /**
     * Mirrors the current configuration. The continue button compares it with the channel's saved
     * orientation to decide whether to rotate.
     */
    private boolean isLandscapeMode = false;

    /**
     * Cleared when startPushing succeeds. While false, the back key and the on-screen back button
     * ask for confirmation, and onDestroy stops the pusher.
     */
    public boolean canExit = true;

    /**
     * Runs the delayed focus and hide steps of the category popup animation in onClick.
     */
    Handler delayHandler = new Handler();


    /**
     * Decodes a drawable at the density of the resource file it resolves to. openRawResource fills
     * value.density, and passing it as inTargetDensity cancels the usual scaling to the screen
     * density, so the bitmap keeps the pixel size of the chosen file.
     */
    private Bitmap loadBitmap(Resources resources, int drawableId) {
        TypedValue value = new TypedValue();
        resources.openRawResource(drawableId, value);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;

        Bitmap bmp = BitmapFactory.decodeResource(resources, drawableId, opts);

        return bmp;
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags
     * untouched; that flag exists from API 19.
     */
    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 19 and above, the status bar is made translucent, tinted transparent and switched
        // to light-status-bar mode, with the flag added twice through both paths.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setTranslucentFlag(true);
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setTranslucent(true);
            statusBarHelper.setStatusBarTintResource(R.color.transparent);
            statusBarHelper.setStatusBarLightMode(true, this);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The pusher and its config must exist before initViews, which calls setRenderRotation,
        // setHomeOrientation and initPusher on them.
        pusher = new TXLivePusher(this);
        pushConfig = new TXLivePushConfig();
        // Pauses and resumes the push around phone calls; onDestroy unregisters the same listener
        // with LISTEN_NONE.
        TelephonyManager tpManager = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        tpManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Both layout params are created before initViews, which sets their margins and gravity;
        // onConfigurationChanged later adjusts the same instances.
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        canExit = true;
        audioMuted = false;
        // initViews also starts the camera preview and the two startup requests, so everything it
        // uses must be ready before this call.
        initViews();

        // Context.getDrawable(int) exists from API 21, so older devices go through the Resources
        // variant.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            stopIcon = getDrawable(R.drawable.icon30_stop);
            pushingIcon = getDrawable(R.drawable.icon30_ing);
        } else {
            stopIcon = getResources().getDrawable(R.drawable.icon30_stop);
            pushingIcon = getResources().getDrawable(R.drawable.icon30_ing);
        }
        // Bounds are required because stateText uses setCompoundDrawables, which draws nothing for
        // a drawable without bounds.
        stopIcon.setBounds(0, 0, stopIcon.getMinimumWidth(), stopIcon.getMinimumHeight());
        pushingIcon.setBounds(0, 0, pushingIcon.getMinimumWidth(), pushingIcon.getMinimumHeight());
    }

    /**
     * Asks before leaving a live session. Only the positive button acts, by calling
     * stopLiveStream; the null negative listener just dismisses the dialog.
     */
    public void confirmExit() {
        showDialog(getResources().getString(R.string.string_zhibo_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger2.logInfo("LivePublisherActivity", "退出直播");
                stopLiveStream();
            }
        }, null);
    }

    /**
     * Builds the dialog in the AlertDialogCustom theme; either listener may be null, which leaves
     * that button dismiss-only.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LivePublisherActivity.this, R.style.AlertDialogCustom));

        builder.setMessage(msg).setPositiveButton(R.string.string_nd_ok, positiveListener).setNegativeButton(R.string.nd_cancel, negativeListener);

        builder.create().show();
    }

    /**
     * Tells the server the channel ended, then finishes. Without a channel id it finishes at once.
     * A parsable reply shows its errmsg and finishes, an unparsable one shows the login-failure
     * toast and stays open, and a transport failure shows the network error and finishes. Both
     * callbacks do nothing if the activity is already finishing. The local pusher is stopped later
     * in onDestroy, because canExit is false by then.
     */
    private void stopLiveStream() {
        if (livePublishInfo != null && livePublishInfo.data != null && livePublishInfo.data.channelid != null) {
            RequestParams params = new RequestParams();
            // Without an Application object the token is sent as an empty value rather than left
            // out.
            if (getApplication() != null) {
                params.put("token", ((NanDuApplication) getApplication()).getUserToken());
            } else {
                params.put("token", "");
            }
            if (livePublishInfo.data.channelid != null) {
                params.put("channelid", livePublishInfo.data.channelid);
            }

            NanduClient.post("https://api.liveapp.example/friends.php?m=LVB&a=stop", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bodyBytes) {
                    if (!isFinishing()) {
                        String content = "";
                        try {
                            content = new String(bodyBytes, "UTF-8");
                        } catch (Exception e) {
                        }
                        Logger2.logInfo("LivePublisherActivity", "login content = " + content);
                        SimpleRequestStatus mBean = SimpleRequestStatus.getBean(content);
                        if (mBean == null) {
                            Toast.makeText(getApplicationContext(), R.string.str_login_failure, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), mBean.errmsg, Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    if (!isFinishing()) {
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
            });
        } else {
            finish();
        }


    }

    /**
     * Applies the shared push settings (pause image, pause flag, beauty values, nearest-IP off)
     * and the saved camera side, attaches this activity as listener and starts the preview in
     * videoView. It must run after videoView is found, which is why initViews calls it near its
     * end.
     */
    protected void initPusher() {
        Logger2.logInfo("LivePublisherActivity", "initView()");

        pushConfig.setPauseImg(300, 10);
        final Bitmap bitmap = loadBitmap(getResources(), R.drawable.pause_publish);
        pushConfig.setPauseImg(bitmap);
        pushConfig.setPauseFlag(3);
        pushConfig.setBeautyFilter(beautyType, beautyLevel);
        pushConfig.enableNearestIP(false);

        // Reads the side saved by flipCameraListener; the default false opens the back camera on
        // first use.
        frontCamera = PreferenceUtils.getBoolean(getApplicationContext(), "sp_key_live_cam", false);
        pushConfig.setCustomModeType(0);
        pushConfig.setFrontCamera(frontCamera);
        Logger2.logInfo("LivePublisherActivity", "initView() mFrontCamera=" + frontCamera);

        pusher.setConfig(pushConfig);
        pusher.setPushListener(this);
        pusher.startCameraPreview(videoView);
    }


    /**
     * Scrolls so the bottom of inner lines up with the bottom of scroll. For example, inner 1200
     * px tall in an 800 px scroll gives offset 400; an inner view shorter than the scroll gives a
     * negative offset, which is clamped to 0.
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        if (scroll == null || inner == null) {
            return;
        }

        final int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();

        if (offset < 0) {
            scroll.scrollTo(0, 0);
        } else {
            scroll.scrollTo(0, offset);
        }
    }

    FrameLayout.LayoutParams frameParams;
    LinearLayout.LayoutParams linearParams;

    /**
     * Inflates the layout, finds the views, wires the click handlers and puts the screen in
     * landscape, then starts the preview and the resume-check and category requests.
     */
    public void initViews() {
        setContentView(R.layout.activity_publish);

        speedText = (TextView) findViewById(R.id.tv_speed);
        timeText = (TextView) findViewById(R.id.tv_time);
        resolutionText = (TextView) findViewById(R.id.tv_width);
        stateText = (TextView) findViewById(R.id.tvState);

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
        actionBarLeftIcon = (ImageView) findViewById(R.id.iv_actionbar_left);

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canExit) {
                    finish();
                } else {
                    confirmExit();
                }
            }
        });
        switchCameraButton = (ImageView) findViewById(R.id.btnChange);
        switchCameraButton2 = (ImageView) findViewById(R.id.btnChange2);
        openLayout = (LinearLayout) findViewById(R.id.ll_open);
        titleText = (TextView) findViewById(R.id.tv_base_item_title);
        if (pageTitle != null) {
            titleText.setText(pageTitle);
        }

        // Starts in landscape. The home orientation 0 and the 24 dp and 10 dp margins below repeat
        // the landscape branch of onConfigurationChanged, which the system does not call for the
        // initial configuration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // homeOrientation starts as home_down, so this only runs when the static field was left
        // null, for example by a continued channel with no orientation; it is then filled with
        // home_right and saved.
        if (homeOrientation == null) {
            homeOrientation = "home_right";
            PreferenceUtils.putString(getApplicationContext(), "sp_key_live_orientation", homeOrientation);
        }
        pusher.setRenderRotation(0);
        pushConfig.setHomeOrientation(0);
        isLandscapeMode = true;
        frameParams.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 24), 0, 0);
        frameParams.gravity = Gravity.CENTER;
        linearParams.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 10), 0, 0);
        Logger2.logInfo("LivePublisherActivity", "onConfigurationChanged Configuration.ORIENTATION_LANDSCAPE");
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        openLayout.setLayoutParams(frameParams);


        videoView = (TXCloudVideoView) findViewById(R.id.video_view);
        videoView.disableLog(true);
        netBusyText = (TextView) findViewById(R.id.netbusy_tv);

        // A new screen always starts idle, even though livePublishInfo may still hold a channel
        // from an earlier instance.
        isPushing = false;

        playerView = findViewById(R.id.llPlayerView);
        // The live controls stay hidden until updateViewState(true) shows them.
        playerView.setVisibility(View.GONE);
        openPanel = findViewById(R.id.fl_open);

        cateIdText = (TextView) findViewById(R.id.tv_viewcateid);
        cateFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        popupLayout2 = (LinearLayout) findViewById(R.id.ll_popup);
        cateIdText = (TextView) findViewById(R.id.tv_viewcateid);
        cateIdButton = findViewById(R.id.btn_viewcateid);

        stateLayout = findViewById(R.id.llState);
        stateLayout.setVisibility(View.GONE);
        cateIdButton.setOnClickListener(this);
        findViewById(R.id.more_close).setOnClickListener(this);

        shareButton = findViewById(R.id.btnShare);
        // Reads livePublishInfo.data directly. startPushing only makes this button visible after
        // checking that livePublishInfo.data and its upstream are non-null.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent(publishTitle, livePublishInfo.data.sharetxt, defaultSharePicUrl, shareUrl, livePublishInfo.data.shareicon);
            }
        });
        beautyPanel = (BeautySettingPannel) findViewById(R.id.layoutFaceBeauty);
        beautyPanel.setBeautyParamsChangeListener(this);
        beautyButton = (ImageView) findViewById(R.id.btnFaceBeauty);
        // Toggles between no beauty (type 0, level 0) and a preset of type 5 at level 3, replacing
        // whatever the beauty panel had set; the icon shows "on" only for type 5.
        beautyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beautyType == 0) {
                    beautyType = 5;
                    beautyLevel = 3;
                } else {
                    beautyType = 0;
                    beautyLevel = 0;
                }
                if (pusher != null) {
                    beautyButton.setImageResource(beautyType == 5 ? R.drawable.icon70_beauty_on : R.drawable.icon70_beauty);
                    pusher.setBeautyFilter(beautyType, beautyLevel);
                }
            }
        });
        playButton = (ImageView) findViewById(R.id.btnPlay);
        Button openButton = (Button) findViewById(R.id.btn_open);
        continueButton = (Button) findViewById(R.id.btn_continue);
        continueText = (TextView) findViewById(R.id.tv_continue);
        continueButton.setVisibility(View.GONE);
        continueText.setVisibility(View.GONE);
        // Hides the keyboard and asks the server to create a channel from the chosen category
        // label and title; createLive starts pushing from the reply.
        openButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(titleText);
                createLive(cateIdText.getText().toString(), titleText.getText().toString());
            }
        });
        // Resumes the channel reported by loadLastLive. It becomes livePublishInfo, and its title
        // and orientation replace the local ones. The screen rotates when the saved orientation
        // differs from the current mode: for example, home_down while in landscape requests
        // portrait. toggleLive then starts pushing to its upstream when not already pushing.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(titleText);
                livePublishInfo = continueInfo;
                publishTitle = continueInfo.data.title;
                homeOrientation = livePublishInfo.data.orientation;
                if (livePublishInfo.data.orientation != null
                        && livePublishInfo.data.orientation.equals("home_down") && isLandscapeMode) {
                    Logger2.logInfo("LivePublisherActivity", "btn_continue home_down!= isHengPing");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (livePublishInfo.data.orientation != null
                        && livePublishInfo.data.orientation.equals("home_right") && !isLandscapeMode) {
                    Logger2.logInfo("LivePublisherActivity", "btn_continue home_right!= !isHengPing");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                Logger2.logInfo("LivePublisherActivity", "btn_continue startPublish");
                toggleLive();
            }
        });
        // Pauses or resumes the local push only. Unlike toggleLive, it sends no stop request and
        // leaves the panel visibility unchanged. updateResolution runs first so that the selected
        // quality applies to the new push.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPushing) {
                    stopPushing();
                } else {
                    updateResolution();
                    isPushing = startPushing();
                }
            }
        });
        switchCameraButton.setOnClickListener(flipCameraListener);
        switchCameraButton2.setOnClickListener(flipCameraListener);

        hwEncodeButton = (Button) findViewById(R.id.btnHWEncode);
        hwEncodeButton.getBackground().setAlpha(hwEncode ? 255 : 100);
        // Flips hardware encoding, but below API 18 it reverts to off with a toast. The
        // acceleration setting and the on/off toast are applied only when the effective value
        // changed; for example, tapping "on" at API 17 ends where it started and shows only the
        // failure toast. The config is pushed to the pusher in either case.
        hwEncodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                boolean onOff = hwEncode;
                hwEncode = !hwEncode;

                hwEncodeButton.getBackground().setAlpha(hwEncode ? 255 : 100);
                if (hwEncode && pushConfig != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Toast.makeText(getApplicationContext(), "硬件加速失败，当前手机API级别过低（最低18）", Toast.LENGTH_SHORT).show();
                    hwEncode = false;
                }

                if (onOff != hwEncode) {
                    pushConfig.setHardwareAcceleration(hwEncode ? 1 : 0);
                    if (!hwEncode) {
                        Toast.makeText(getApplicationContext(), "取消硬件加速", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "开启硬件加速", Toast.LENGTH_SHORT).show();
                    }
                }
                if (pusher != null) {
                    pusher.setConfig(pushConfig);
                }
            }
        });

        bitrateButton = (ImageView) findViewById(R.id.btnBitrate);
        bitrateLayout = (LinearLayout) findViewById(R.id.layoutBitrate);
        bitrateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bitrateLayout.setVisibility(bitrateLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        resolutionGroup = (RadioGroup) findViewById(R.id.resolutionRadioGroup);
        // Choosing a resolution applies it at once and closes the bitrate panel.
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateResolution();
                bitrateLayout.setVisibility(View.GONE);
            }
        });

        flashButton = (Button) findViewById(R.id.btnFlash);
        // The result of turnOnFlashLight decides only whether the failure toast appears; the
        // stored flag and the icon follow the tap either way.
        flashButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (pusher != null) {
                    flashOn = !flashOn;
                    if (!pusher.turnOnFlashLight(flashOn)) {
                        Toast.makeText(getApplicationContext(), "打开闪光灯失败（1）大部分前置摄像头并不支持闪光灯（2）该接口需要在启动预览之后调用", Toast.LENGTH_SHORT).show();
                    }
                    flashButton.setBackgroundResource(flashOn ? R.drawable.flash_off : R.drawable.flash_on);
                }
            }
        });

        touchFocusButton = (Button) findViewById(R.id.btnTouchFoucs);
        // Acts only with the back camera. While pushing, the preview is restarted with
        // stopCameraPreview(false) so that the new touch-focus setting is picked up, the same
        // sequence setTouchFocusMode uses.
        touchFocusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frontCamera) {
                    autoFocus = !autoFocus;
                    pushConfig.setTouchFocus(autoFocus);

                    v.setBackgroundResource(autoFocus ? R.drawable.automatic : R.drawable.manual);

                    if (pusher.isPushing()) {
                        pusher.stopCameraPreview(false);
                        pusher.startCameraPreview(videoView);
                    }

                    Toast.makeText(LivePublisherActivity.this, autoFocus ? "已开启手动对焦" : "已开启自动对焦", Toast.LENGTH_SHORT).show();
                }
            }
        });

        pushOrientationButton = (Button) findViewById(R.id.btnPushOrientation);

        // With system auto-rotate on, the manual orientation toggle is hidden, as SettingsObserver
        // also does when the setting changes later.
        if (isAutoRotateOn()) {
            pushOrientationButton.setVisibility(View.GONE);
        }
        pushOrientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape gives render rotation 0 and home orientation 0. Portrait gives render
                // rotation 270 and home orientation 1, as in onConfigurationChanged.
                int rotation = 0;
                isLandscape = !isLandscape;
                if (isLandscape) {
                    rotation = 0;
                    pushConfig.setHomeOrientation(0);
                    pushOrientationButton.setBackgroundResource(R.drawable.landscape);
                } else {
                    rotation = 270;

                    pushConfig.setHomeOrientation(1);
                    pushOrientationButton.setBackgroundResource(R.drawable.portrait);
                }
                pusher.setRenderRotation(rotation);
                pusher.setConfig(pushConfig);
            }
        });

        // Toggles audio-only pushing with enablePureAudioPush. Leaving audio-only mode also sets
        // pause flag 2 instead of the 3 that initPusher and startPushing set.
        findViewById(R.id.btnSound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioMuted) {
                    pushConfig.setPauseFlag(2);
                    pushConfig.enablePureAudioPush(false);
                } else {
                    pushConfig.enablePureAudioPush(true);
                }
                audioMuted = !audioMuted;
                pusher.setConfig(pushConfig);
            }
        });


        // Taps on the root content view reach the default branch of onClick, which hides the
        // bitrate and beauty panels.
        findViewById(android.R.id.content).setOnClickListener(this);
        initPusher();
        loadLastLive();
        loadCateIds();
    }

    /**
     * Sends the create request with token, category, title, device id, its signature and the
     * current homeOrientation. On a reply, it stores the parsed channel in livePublishInfo and
     * calls toggleLive. An empty title only shows a toast, and a failed request leaves the screen
     * unchanged. If the parsed channel has no upstream, startPushing returns false and the open
     * panel stays.
     */
    private void createLive(String cateId, String title) {
        Logger2.logInfo("LivePublisherActivity", "getPublishUrl ");
        if (StringUtils.isEmpty(title)) {
            Toast.makeText(getApplicationContext().getApplicationContext(), R.string.str_live_publish_titleorcateid_null, Toast.LENGTH_SHORT).show();
        } else {
            publishTitle = title;
            RequestParams params = new RequestParams();
            if (getApplication() != null) {
                params.put("token", ((NanDuApplication) getApplication()).getUserToken());
                params.put("cateid", cateId);

                params.put("title", title);
                // The signature covers the device id with appSignKey appended, and the same pair
                // is built in loadLastLive.
                params.put("devicesign", StringUtils.sign(DeviceIdProvider.getDeviceId(getApplicationContext()) + appSignKey));
                params.put("deviceid", DeviceIdProvider.getDeviceId(getApplicationContext()));
                params.put("orientation", homeOrientation);
                NanduClient.post("https://api.liveapp.example/friends.php?m=LVB&a=create", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] header, byte[] bodyBytes, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bodyBytes) {
                        if (!isFinishing()) {
                            try {
                                String content = new String(bodyBytes, "utf-8");
                                Logger2.logInfo("LivePublisherActivity", "response =" + content);
                                livePublishInfo = LivePublishBean.getBean(content);
                                toggleLive();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The start/stop switch used by the open and continue buttons. Stopping notifies the server
     * first and then tears down the local push. Starting applies the resolution choice and
     * requests hardware encoding, so both are in place before startPushing sets the config and
     * starts. updateViewState then shows the live controls or the open panel according to the new
     * isPushing.
     */
    private void toggleLive() {
        if (isPushing) {
            stopPublish();
            stopPushing();//停止播放
        } else {
            updateResolution();
            setHardwareEncode(true);
            isPushing = startPushing();//开始播放
        }
        updateViewState(isPushing);
    }

    /**
     * Called with false when event 1003 arrives. It acts only while autoFocus is true: it stores
     * succ in autoFocus and in the touch-focus setting, and while pushing it restarts the preview.
     * Exceptions are swallowed so that a focus problem does not escape into onPushEvent.
     */
    protected void setTouchFocusMode(boolean succ) {
        try {
            if (autoFocus) {
                autoFocus = succ;
                Toast.makeText(getApplicationContext(), "已开启自动对焦", Toast.LENGTH_SHORT).show();
                pushConfig.setTouchFocus(succ);

                if (pusher.isPushing()) {
                    pusher.stopCameraPreview(false);
                    pusher.startCameraPreview(videoView);
                }

                Toast.makeText(getApplicationContext(), succ ? "已开启手动对焦" : "已开启自动对焦", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Switches camera sides and saves the new side under sp_key_live_cam, which initPusher reads,
     * so the next screen opens the same camera.
     */
    protected View.OnClickListener flipCameraListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            frontCamera = !frontCamera;
            pusher.switchCamera();
            PreferenceUtils.putBoolean(getApplicationContext(), "sp_key_live_cam", frontCamera);
            switchCameraButton.setImageResource(frontCamera ? R.drawable.icon70_flip : R.drawable.icon70_flip);
            switchCameraButton2.setImageResource(frontCamera ? R.drawable.icon70_flip : R.drawable.icon70_flip);
        }
    };

    /**
     * Live: the open panel and the second camera button are hidden and the player, state text and
     * state bar are shown, with the back icon switched to the quit image. Idle: the reverse,
     * except that the back icon is left as it was.
     */
    private void updateViewState(boolean isStart) {
        if (isStart) {
            actionBarLeftIcon.setImageResource(R.drawable.icon50_quit);
            openPanel.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.VISIBLE);
            stateLayout.setVisibility(View.VISIBLE);
            switchCameraButton2.setVisibility(View.GONE);

        } else {
            playerView.setVisibility(View.GONE);
            openPanel.setVisibility(View.VISIBLE);
            switchCameraButton2.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Unlike the button handler, this reapplies the setting and shows a toast whenever hwEncode
     * ends up true, even when nothing changed; with on false and nothing reverted, no toast
     * appears. Example: at API 17 with on true, hwEncode is forced false, on != hwEncode holds,
     * acceleration is set to 0, and the "cancel" toast follows the failure toast.
     */
    private void setHardwareEncode(boolean on) {
        hwEncode = on;

        hwEncodeButton.getBackground().setAlpha(hwEncode ? 255 : 100);
        if (hwEncode && pushConfig != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(getApplicationContext(), "硬件加速失败，当前手机API级别过低（最低16）", Toast.LENGTH_SHORT).show();
            hwEncode = false;
        }

        if (on != hwEncode || hwEncode) {
            pushConfig.setHardwareAcceleration(hwEncode ? 1 : 0);
            if (!hwEncode) {
                Toast.makeText(getApplicationContext(), "取消硬件加速", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "开启硬件加速", Toast.LENGTH_SHORT).show();
            }
        }
        if (pusher != null) {
            pusher.setConfig(pushConfig);
        }
    }

    /**
     * Hides the soft keyboard through the given field's window token and drops its focus; a null
     * field or a missing input service does nothing.
     */
    protected void hideKeyboard(TextView editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
            }
        }
    }

    /**
     * Asks the server whether an earlier channel for this device can be resumed. Only a reply
     * whose data carries an upstream address reveals the continue button and its text with that
     * channel's title. A failure or an unusable reply keeps them hidden.
     */
    private void loadLastLive() {
        Logger2.logInfo("LivePublisherActivity", "getLastData ");
        RequestParams params = new RequestParams();
        if (getApplication() != null) {
            params.put("token", ((NanDuApplication) getApplication()).getUserToken());
            params.put("deviceid", DeviceIdProvider.getDeviceId(getApplication()));
            params.put("devicesign", StringUtils.sign(DeviceIdProvider.getDeviceId(getApplication()) + appSignKey));
            NanduClient.post("https://api.liveapp.example/friends.php?m=LVB&a=iscontinue", params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] header, byte[] bodyBytes, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bodyBytes) {
                    if (!isFinishing()) {
                        try {
                            String content = new String(bodyBytes, "utf-8");
                            Logger2.logInfo("LivePublisherActivity", "response =" + content);
                            continueInfo = LivePublishBean.getBean(content);
                            if (continueInfo != null && continueInfo.data != null && continueInfo.data.upstream != null) {
                                continueButton.setVisibility(View.VISIBLE);
                                continueText.setVisibility(View.VISIBLE);
                                continueText.setText(getResources().getString(R.string.btn_activity_continue_zhibo_str, continueInfo.data.title));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Notifies the server that the channel stopped. The reply is only logged and a failure is
     * ignored, so toggleLive goes on with the local stop regardless. Nothing is sent if no channel
     * is known.
     */
    private void stopPublish() {
        Logger2.logInfo("LivePublisherActivity", "stopPublish ");
        RequestParams params = new RequestParams();
        if (getApplication() != null && livePublishInfo != null && livePublishInfo.data != null) {
            params.put("token", ((NanDuApplication) getApplication()).getUserToken());
            params.put("channelid", livePublishInfo.data.channelid);
            NanduClient.post("https://api.liveapp.example/friends.php?m=LVB&a=stop", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int arg0, Header[] header, byte[] bodyBytes, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bodyBytes) {
                    if (!isFinishing()) {
                        try {

                            String content = new String(bodyBytes, "utf-8");
                            Logger2.logInfo("LivePublisherActivity", "response =" + content);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancelable dialog and then runs a nested Looper.loop() on the calling thread, so
     * the method does not return until a button is pressed. Each button stores the choice in
     * userConfirmed and throws, and the exception unwinds out of the nested loop into the empty
     * catch below, ending the wait.
     */
    protected void showHardwareWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("警告：当前机型不在白名单中,是否继续尝试硬编码？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                userConfirmed = true;
                throw new RuntimeException();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                userConfirmed = false;
                throw new RuntimeException();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        try {
            Looper.loop();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the camera preview and RTMP push when livePublishInfo carries a valid upstream
     * address, and returns whether it did. Without channel data it returns false silently. It also
     * sets canExit false, reveals the share button and records startTime for the elapsed-time
     * label.
     */
    private boolean startPushing() {
        boolean connected = false;
        if (livePublishInfo != null && livePublishInfo.data != null && livePublishInfo.data.upstream != null) {
            String rtmpUrl = livePublishInfo.data.upstream;
            if (!TextUtils.isEmpty(rtmpUrl) && rtmpUrl.trim().toLowerCase().startsWith("rtmp://")) {
                canExit = false;
                shareButton.setVisibility(View.VISIBLE);
                shareUrl = livePublishInfo.data.shareurl;
                videoView.setVisibility(View.VISIBLE);
                // Reapplies the same settings as initPusher, because stopPushing clears the pause
                // image and other paths may have changed the config since.
                pushConfig.setCustomModeType(0);
                pushConfig.setPauseImg(300, 10);
                final Bitmap bitmap = loadBitmap(getResources(), R.drawable.pause_publish);
                pushConfig.setPauseImg(bitmap);
                pushConfig.setPauseFlag(3);
                pushConfig.setBeautyFilter(beautyType, beautyLevel);
                pushConfig.enableNearestIP(false);

                // set config
                pusher.setConfig(pushConfig);
                pusher.setPushListener(this);
                pusher.startCameraPreview(videoView);
                // start RTMP push
                pusher.startPusher(rtmpUrl.trim());
                // The event log is emptied so that it covers only this push.
                clearLog();
                playButton.setImageResource(R.drawable.icon70_pause);
                stateText.setCompoundDrawables(pushingIcon, null, null, null);
                stateText.setText("正在直播");

                appendLog(0, "点击推流按钮！");
                startTime = System.currentTimeMillis();
                connected = true;
            } else {
                // Marks the screen idle; the caller also stores the false return value into
                // isPushing.
                isPushing = false;
                Toast.makeText(getApplicationContext().getApplicationContext(), "推流地址不合法，目前支持rtmp推流!", Toast.LENGTH_SHORT).show();
            }
        }
        return connected;
    }

    /**
     * Tears down preview, screen capture, listener and push, then resets the controls to the
     * paused look. Clearing the listener stops further onPushEvent and onNetStatus calls for this
     * push. canExit is left as it was, so leaving still asks for confirmation. Also called from
     * onPushEvent and onDestroy.
     */
    private void stopPushing() {
        isPushing = false;
        pusher.stopCameraPreview(true);
        pusher.stopScreenCapture();
        pusher.setPushListener(null);
        pusher.stopPusher();

        videoView.setVisibility(View.GONE);


        // Writes the current hwEncode choice back into the config and redraws the button with the
        // plain background at full or dimmed alpha.
        if (hwEncodeButton != null) {
            pushConfig.setHardwareAcceleration(hwEncode ? 1 : 0);
            hwEncodeButton.setBackgroundResource(R.drawable.quick);
            hwEncodeButton.getBackground().setAlpha(hwEncode ? 255 : 100);
        }

        playButton.setImageResource(R.drawable.icon70_play);
        stateText.setCompoundDrawables(stopIcon, null, null, null);
        stateText.setText("直播暂停");

        // startPushing loads the pause image again before the next push.
        if (pushConfig != null) {
            pushConfig.setPauseImg(null);
        }
    }

    //显示和切换"分辨率"和"码率"调节调节
    public void updateResolution() {
        // Returns early until the radio group, config and pusher exist. The checked button's tag
        // is parsed as an int and matched against the RESOLUTION_ values; a tag outside 1 to 4
        // changes nothing. Only SMOOTH fixes the bitrate (700, auto-adjust off) and pushes the
        // config. Every branch changes only the hwEncode flag and the button alpha; the encoder
        // setting itself is written by setHardwareEncode or stopPushing.
        if (resolutionGroup == null || pushConfig == null || pusher == null) return;
        int id = resolutionGroup.getCheckedRadioButtonId();
        RadioButton btn = (RadioButton) findViewById(id);
        String tag = (String) btn.getTag();
        switch (Integer.parseInt(tag)) {
            case RESOLUTION_AUTO: // 自适应
                if (pusher != null) {
                    pusher.setVideoQuality(0);
                    hwEncode = false;
                    hwEncodeButton.getBackground().setAlpha(100);
                }
                bitrateButton.setImageResource(R.drawable.icon70_zidong);
                break;
            case RESOLUTION_SMOOTH: // 流畅
                if (pusher != null) {
                    pusher.setVideoQuality(1);
                    pushConfig.setAutoAdjustBitrate(false);
                    pushConfig.setVideoBitrate(700);
                    pusher.setConfig(pushConfig);

                    hwEncode = false;
                    hwEncodeButton.getBackground().setAlpha(100);
                }
                bitrateButton.setImageResource(R.drawable.icon70_liuchang);
                break;
            case RESOLUTION_HIGH: // 高清
                if (pusher != null) {
                    pusher.setVideoQuality(2);

                    hwEncode = false;
                    hwEncodeButton.getBackground().setAlpha(100);
                }
                bitrateButton.setImageResource(R.drawable.icon70_gaoqing);
                break;
            case RESOLUTION_SUPER: // 超清
                if (pusher != null) {
                    pusher.setVideoQuality(3);
                    // Hardware encoding is flagged on only from API 18 upward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        hwEncode = true;
                    }

                    hwEncodeButton.getBackground().setAlpha(255);
                }
                bitrateButton.setImageResource(R.drawable.icon70_chaoqing);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the network-busy banner and hides it 5000 ms later. While it is visible, further calls
     * start no new timer, so a run of 1101 events still hides it 5 s after the first one shown.
     */
    private void showNetBusy() {
        final Runnable showNetBusyRunnable = new Runnable() {
            @Override
            public void run() {
                netBusyText.setVisibility(View.GONE);
            }
        };
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (!netBusyText.isShown()) {
            netBusyText.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(showNetBusyRunnable, 5000);
        }
    }


    /**
     * Off-hook and ringing pause the push and idle resumes it, each only when a pusher exists;
     * other states are ignored.
     */
    final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pusher != null) {
                        pusher.resumePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
                default:
            }
        }
    };


    /**
     * Only the base call is made; the pusher keeps running until onStop pauses it.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Pairs with onStop: resumes the video view and, if a push was running, the pusher.
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
        if (isPushing && pusher != null) {
            pusher.resumePusher();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onPause();
        }
        if (isPushing && pusher != null) {
            pusher.pausePusher();
        }
    }

    /**
     * Unregisters the phone listener, stops the push if one was ever started, destroys the video
     * view and releases the auto-rotate observer if one was registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TelephonyManager tpManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tpManager != null) {
            tpManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // canExit is false once any push started in this instance, so stopPushing runs here even
        // if the push was already stopped.
        if (!canExit) {
            stopPushing();
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
        if (settingsObserver != null) {
            settingsObserver.unregisterObserver();
        }
    }

    /**
     * Logs the event number to logcat but stores only the timestamp and message in logBuffer.
     * Entries begin with a newline, so trimming alternates: indexOf at 0 removes that single
     * character, the next pass finds the following entry's newline and removes the rest of the
     * first entry. With no newline at all, the whole buffer is cleared.
     */
    protected void appendLog(int event, String msg) {
        String log = "receive event: " + event + ", " + msg;
        Log.d(LOG_TAG, log);

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        String date = formatter.format(System.currentTimeMillis());

        while (logBuffer.length() > 3000) {
            int pos = logBuffer.indexOf("\n");
            if (pos == 0) pos = 1;
            else if (pos < 0) pos = logBuffer.length();

            logBuffer = logBuffer.delete(0, pos);
        }

        logBuffer = logBuffer.append("\n[" + date + "]" + msg);
    }

    /**
     * Updates the resolution, speed and elapsed-time labels from a status bundle and returns the
     * same values as a three-line string. Network speed is divided by 8 for the K/s label; for
     * example, 800 becomes 100K/s.
     */
    protected String buildStatusText(Bundle status) {

        String strStatus = "";
        String strTime = "";
        // Example: 3725 s elapsed gives hour 1, minute (3725 - 3600) / 60 = 2, sec 3725 - 3600 -
        // 120 = 5, shown as 01:02:05.
        if (startTime > 10) {
            long sec = (System.currentTimeMillis() - startTime) / 1000;
            long hour = sec / 3600;
            long minute = (sec - hour * 3600) / 60;
            sec = sec - hour * 3600 - minute * 60;
            if (sec < 10) {
                strTime = "0" + hour + ":0" + minute + ":0" + sec;
            } else {
                strTime = "0" + hour + ":0" + minute + ":" + sec;
            }
        } else {
            strTime = "00:00:00";
        }

        strStatus += String.format("%-14s\n%-14s\n%-14s %-12s", "录播时间:" + strTime,
                "分辩率:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"), "网速:" + status.getInt("NET_SPEED") / 8 + "K/s", "帧率:" + status.getInt("VIDEO_FPS"));
        resolutionText.setText(status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"));
        speedText.setText(status.getInt("NET_SPEED") / 8 + "K/s");
        timeText.setText(strTime);
        return strStatus;
    }

    /**
     * Formats the pusher statistics into a fixed-width four-line block, keeping network speed in
     * Kbps as reported, unlike the divided value in buildStatusText.
     */
    protected String buildDebugText(Bundle status) {
        String strStatus = "";

        strStatus += String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s",
                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                "JIT:" + status.getInt("NET_JITTER"),
                "FPS:" + status.getInt("VIDEO_FPS"),
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE"),
                "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE"),
                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString("SERVER_IP"),
                "AVRA:" + status.getInt("SET_VIDEO_BITRATE")
        );
        return strStatus;
    }

    protected void clearLog() {
        logBuffer.setLength(0);
    }

    /**
     * Handles each pusher event: appends it to the log, shows any negative event as a toast, and
     * reacts to the specific codes below.
     */
    @Override
    public void onPushEvent(int event, Bundle param) {
        String msg = param.getString("EVT_DESCRIPTION");
        appendLog(event, msg);
        Logger2.logInfo(LOG_TAG, "onPushEvent: " + event + " " + msg);

        // Any negative event is shown as a toast with its description, whatever the branches below
        // do.
        if (event < 0) {
            Toast.makeText(getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();

            if (event == -1301) {
                stopPushing();
            }
        }

        // Only the first matching branch of this chain runs. The 1103 branch switches the config
        // to software encoding, gives the button the alternate background and clears hwEncode.
        if (event == -1307) {
            stopPushing();
        } else if (event == 1103) {
            // hardware encoding failed: fall back to software encoding
            Toast.makeText(getApplicationContext(), param.getString("EVT_DESCRIPTION"), Toast.LENGTH_SHORT).show();

            pushConfig.setHardwareAcceleration(0);
            hwEncodeButton.setBackgroundResource(R.drawable.quick2);
            pusher.setConfig(pushConfig);
            hwEncode = false;
        } else if (event == 1003) {
            setTouchFocusMode(false);
            Logger2.logInfo(LOG_TAG, "change 打开摄像头成功");
        } else if (event == -1309) {
            stopPushing();
        } else if (event == -1308) {
            stopPushing();
        } else if (event == 1005) {
            Log.d(LOG_TAG, "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Log.d(LOG_TAG, "change bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1101) {
            // Each 1101 event is counted, logged and shown through the network-busy banner.
            ++congestionCount;
            Logger2.logInfo(LOG_TAG, "change 网络状况不佳：上行带宽太小，上传数据受阻count=" + congestionCount);
            showNetBusy();
        } else if (event == -1301 ||
                event == -1307 ||
                event == -1308 ||
                event == -1309) {
            stopPushing();
        } else if (event == 1008) {
            // EVT_PARAM1 equal to 1 marks hardware encoding as on; any other value marks it off,
            // and the button alpha follows.
            hwEncode = param.getInt("EVT_PARAM1") == 1;
            hwEncodeButton.getBackground().setAlpha(hwEncode ? 255 : 100);
        }
    }

    /**
     * Refreshes the resolution, speed and elapsed-time labels from each status report and logs the
     * main figures.
     */
    @Override
    public void onNetStatus(Bundle status) {
        buildStatusText(status);
        Log.d(LOG_TAG, "Current status, CPU:" + status.getString("CPU_USAGE") +
                ", RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT") +
                ", SPD:" + status.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + status.getInt("VIDEO_FPS") +
                ", ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");
    }

    protected String sharePicUrl;

    /**
     * Landscape records home_right, home orientation 0 and margins of 24 dp and 10 dp; portrait
     * records home_down, orientation 1 and 86 dp and 50 dp. Both keep render rotation 0.
     * homeOrientation set here is what the next create request sends, and isLandscapeMode is what
     * the continue button compares against.
     */
    @Override
    public void onConfigurationChanged
            (Configuration
                     newConfig) {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            homeOrientation = "home_right";
            frameParams.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 24), 0, 0);
            frameParams.gravity = Gravity.CENTER;
            linearParams.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 10), 0, 0);
            isLandscapeMode = true;
            pusher.setRenderRotation(0);
            pushConfig.setHomeOrientation(0);
            pusher.setConfig(pushConfig);
            Logger2.logInfo("LivePublisherActivity", "onConfigurationChanged Configuration.ORIENTATION_LANDSCAPE");
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            frameParams.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 86), 0, 0);
            frameParams.gravity = Gravity.CENTER;
            linearParams.setMargins(0, DensityUtil.dip2px(getApplicationContext(), 50), 0, 0);
            isLandscapeMode = false;
            homeOrientation = "home_down";
            pusher.setRenderRotation(0);
            pushConfig.setHomeOrientation(1);
            pusher.setConfig(pushConfig);
            Logger2.logInfo("LivePublisherActivity", "onConfigurationChanged Configuration.ORIENTATION_PORTRAIT");
        }
        // The preview is restarted after every configuration change, in either orientation.
        pusher.startCameraPreview(videoView);
        super.onConfigurationChanged(newConfig);
        linearParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (openLayout != null) {
            openLayout.setLayoutParams(frameParams);
        }
    }

    /**
     * Maps the display rotation to a home orientation and applies it with render rotation 0.
     * ROTATION_90 gives 0, ROTATION_270 gives 2, and ROTATION_0 and ROTATION_180 both give the
     * default 1.
     */
    protected void updateOrientation() {

        int mobileRotation = getWindowManager().getDefaultDisplay().getRotation();

        int mobileHomeOritation = 1;
        if (mobileRotation == Surface.ROTATION_0) {
            mobileHomeOritation = 1;
        } else if (mobileRotation == Surface.ROTATION_90) {
            mobileHomeOritation = 0;
        } else if (mobileRotation == Surface.ROTATION_270) {
            mobileHomeOritation = 2;
        }
        pusher.setRenderRotation(0);
        pushConfig.setHomeOrientation(mobileHomeOritation);
        pusher.setConfig(pushConfig);
    }

    /**
     * A missing setting counts as 0, so auto-rotate is treated as off.
     */
    protected boolean isAutoRotateOn() {
        return (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0);
    }

    /**
     * Watches the system auto-rotate setting and switches between following the display rotation
     * and the manual landscape default.
     */
    private class SettingsObserver extends ContentObserver {

        ContentResolver resolver;

        public SettingsObserver(Handler handler) {
            super(handler);

            resolver = getContentResolver();
        }

        /**
         * Auto-rotate on hides the manual toggle and follows the display through
         * updateOrientation; off shows the toggle and resets to landscape with home orientation 0
         * and render rotation 0.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isAutoRotateOn()) {
                pushOrientationButton.setVisibility(View.GONE);
                updateOrientation();
            } else {
                pushOrientationButton.setVisibility(View.VISIBLE);
                isLandscape = true;
                pushConfig.setHomeOrientation(0);
                pushOrientationButton.setBackgroundResource(R.drawable.landscape);
                pusher.setRenderRotation(0);
                pusher.setConfig(pushConfig);
            }
        }

        /**
         * notifyForDescendants is false, so only the exact ACCELEROMETER_ROTATION URI triggers
         * onChange.
         */
        public void registerObserver() {
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void unregisterObserver() {
            resolver.unregisterContentObserver(this);
        }
    }

    /**
     * Routes one changed beauty-panel value to the matching pusher call by key: 0 exposure, 1
     * beauty type, 2 beauty level, 3 face slim, 4 eye scale, 5 filter, 6 motion template and 7
     * green-screen file. Keys 1 and 2 update the cached field first, because setBeautyFilter needs
     * both values.
     */
    @Override
    public void onBeautyParamChanged(BeautySettingPannel.BeautyParams params, int key) {
        switch (key) {
            case 0:
                if (pusher != null) {
                    pusher.setExposureCompensation(params.exposure);
                }
                break;
            case 1:
                beautyType = params.beautyType;
                if (pusher != null) {
                    pusher.setBeautyFilter(beautyType, beautyLevel);
                }
                break;
            case 2:
                beautyLevel = params.beautyLevel;
                if (pusher != null) {
                    pusher.setBeautyFilter(beautyType, beautyLevel);
                }
                break;
            case 3:
                if (pusher != null) {
                    pusher.setFaceSlimLevel(params.faceSlimLevel);
                }
                break;
            case 4:
                if (pusher != null) {
                    pusher.setEyeScaleLevel(params.eyeScaleLevel);
                }
                break;
            case 5:
                if (pusher != null) {
                    pusher.setFilter(params.filter);
                }
                break;
            case 6:
                if (pusher != null) {
                    pusher.setMotionTmpl(params.motionTmpl);
                }
                break;
            case 7:
                if (pusher != null) {
                    pusher.setGreenScreenFile(params.greenScreenFile);
                }
                break;
            default:
                break;
        }

        // The icon is "on" if either value is positive; for example, type 0 with level 3 shows on,
        // and 0 with 0 shows off.
        boolean beauty = true;
        if (beautyType <= 0 && beautyLevel <= 0) {
            beauty = false;
        }
        beautyButton.setImageResource(beauty ? R.drawable.icon70_beauty_on : R.drawable.icon70_beauty);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == 100 && data != null && data.getExtras() != null
                && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
            data.getExtras().getString("result");
        }
    }

    /**
     * Opens the share board for the live page. It needs a title and a URL, otherwise it only shows
     * a toast. The text is srtText when non-empty, otherwise the title, and textWithUrl appends
     * the URL. Custom buttons are recognised by their mShowWord keys, and each platform gets its
     * own mix of title, text and link through shareToPlatform.
     */
    protected void shareContent(String shareTitle, String srtText, String defaultPicUrl, String shareUrl, String mShareImgUrl) {
        sharePicUrl = null;
        if (shareTitle != null && shareUrl != null) {
            try {
                String text;
                if (srtText != null && srtText.length() >= 1) {
                    text = srtText;
                } else {
                    text = shareTitle;
                }
                String textWithUrl = text + " " + shareUrl;
                // Used only for SHARE_MEDIA.SINA; it puts the bracketed title and the URL first,
                // followed by a fixed attribution.
                String weiboContent = "【" + shareTitle + "】 " + shareUrl + " （分享自示例新闻 https://short.example/app）";

                // The image is the explicit share image if given, else defaultPicUrl if it has at
                // least 10 characters, else the fixed app logo; a 3-character defaultPicUrl
                // therefore falls through to the logo.
                if (mShareImgUrl != null) {
                    sharePicUrl = mShareImgUrl;
                } else if (defaultPicUrl != null && defaultPicUrl.length() >= 10) {
                    sharePicUrl = defaultPicUrl;
                } else {
                    sharePicUrl = "https://m.liveapp.example/Public/Images/app_logo.png";
                }

                Logger2.logInfo("RTMPBaseActivity", "title:" + shareTitle + "shareContent:" + textWithUrl + " sharePicUrl=" + sharePicUrl);
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(new UMImage(getApplicationContext(), sharePicUrl));
                web.setDescription(textWithUrl); //描述

                // The board lists six platforms in display order plus two custom buttons, one to
                // copy the link and one for the system share sheet, whose keys are matched in the
                // callback below.
                ShareAction shareAction = new ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,// 自定义显示的平台，按照显示顺序排列
                                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)//传入平台
                        .withMedia(web)
                        .addButton("str_copy_link", "str_copy_link", "icon_share_link", "icon_share_link")
                        .addButton("string_main_more", "string_main_more", "logo_share_more", "logo_share_more")
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                Logger2.logInfo("RTMPBaseActivity", "share_media:" + snsPlatform.mShowWord);
                                // Copy-link and "more" are recorded with ShareStatistics. SINA
                                // gets the attribution text without title or link, QQ, QZONE and
                                // WEIXIN get the plain text, and the rest get the text with the
                                // URL appended.
                                if (snsPlatform.mShowWord.equals("str_copy_link")) {//复制链接
                                    Logger2.logInfo("RTMPBaseActivity", "share_media:" + snsPlatform.mShowWord);
                                    ShareStatistics.recordEvent(getApplicationContext(), "Detail_share_copylink");
                                    copyLink(shareUrl);
                                } else if (snsPlatform.mShowWord.equals("string_main_more")) {//更多
                                    Logger2.logInfo("RTMPBaseActivity", "share_media:" + snsPlatform.mShowWord);
                                    ShareStatistics.recordEvent(getApplicationContext(), "Detail_share_more");
                                    shareText(textWithUrl, null);
                                } else if (share_media == SHARE_MEDIA.SINA) {
                                    shareToPlatform(share_media, null, weiboContent, sharePicUrl, null);
                                } else if (share_media == SHARE_MEDIA.QQ) {
                                    shareToPlatform(share_media, shareTitle, text, sharePicUrl, shareUrl);
                                } else if (share_media == SHARE_MEDIA.QZONE) {
                                    shareToPlatform(share_media, shareTitle, text, sharePicUrl, shareUrl);
                                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                                    shareToPlatform(share_media, shareTitle, text, sharePicUrl, shareUrl);
                                } else if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                                    shareToPlatform(share_media, shareTitle, textWithUrl, sharePicUrl, shareUrl);
                                } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                    shareToPlatform(share_media, shareTitle, textWithUrl, sharePicUrl, shareUrl);
                                } else {
                                    shareToPlatform(share_media, shareTitle, textWithUrl, sharePicUrl, shareUrl);
                                    Logger2.logInfo("RTMPBaseActivity", "share_media:" + snsPlatform.mShowWord);
                                }
                            }
                        });

                shareAction.open();
                Logger2.logInfo("RTMPBaseActivity", "shareTitle=" + shareTitle + " picUrl=" + sharePicUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.string_load_more), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares straight to one platform without the board. The content is set both as plain text and
     * as the web card description, and the result goes to ShareResultListener.
     */
    public void shareToPlatform(SHARE_MEDIA platform_sina, String title, String shareContent, String picUrl, String shareUrl) {
        Logger2.logInfo("ShareActionBarActivity", "title=" + title + " ,shareContent=" + shareContent + " ,targetUrl=" + shareUrl);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setThumb(new UMImage(getApplicationContext(), picUrl));
        web.setDescription(shareContent); //描述

        new ShareAction(this)
                .setPlatform(platform_sina)
                .setCallback(new ShareResultListener(this))
                .withText(shareContent)
                .withMedia(web)
                .share();
    }

    public void shareText(String data, Uri filepath) {
        try {
            Intent shareIntent = new Intent(
                    Intent.ACTION_SEND);
            if (filepath != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, filepath);
                shareIntent.setType("image/*");
                shareIntent.putExtra("sms_body", data);
            } else {
                shareIntent.setType("text/plain");
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, data);
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.str_not_support, Toast.LENGTH_SHORT).show();
        }
    }

    public void copyLink(String shareUrl) {
        Logger2.logInfo("RTMPBaseActivity", "openCpLink url = " + shareUrl);
        if (isFinishing() || StringUtils.isEmpty(shareUrl)) {
            return;
        }
        if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://")) {
            shareUrl = "http://" + shareUrl;
        }
        ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", shareUrl);
        cm.setPrimaryClip(mClipData);
        ToastUtils.showToast(getApplicationContext(), "已复制");
    }


    /**
     * Fetches the category list and hands the parsed result to showCateIds. The token is sent
     * empty when there is no Application, and a failure leaves the category area as it is.
     */
    private void loadCateIds() {
        Logger2.logInfo("LivePublisherActivity", "loadCateId ");
        RequestParams params = new RequestParams();
        if (getApplication() != null) {
            params.put("token", ((NanDuApplication) getApplication()).getUserToken());
        } else {
            params.put("token", "");
        }
        NanduClient.post("https://api.liveapp.example/friends.php?m=LVB&a=tag", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] header, byte[] bodyBytes, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bodyBytes) {
                if (!isFinishing()) {
                    try {
                        String content = new String(bodyBytes, "utf-8");
                        Logger2.logInfo("LivePublisherActivity", "response =" + content);

                        cateIdInfo = LiveCateIdBean.getBean(content);
                        showCateIds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 把分类标签显示为按钮
    private void showCateIds() {
        // Rebuilds the category buttons inside the flow layout, each wrapped in a padded
        // LinearLayout. removeAllViews runs first so that a reload does not duplicate buttons. A
        // null or empty list leaves the existing buttons untouched.
        try {
            if (cateIdInfo != null && cateIdInfo.data != null && cateIdInfo.data.size() > 0) {
                cateFlowLayout.removeAllViews();
                List<LiveCateIdBean.DataEntity> beanList = cateIdInfo.data;

                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getApplicationContext(), 28));
                mLayoutParams.gravity = Gravity.CENTER;

                for (int j = 0; j < beanList.size(); j++) {
                    Logger2.logInfo("LivePublisherActivity", "bean != null" + beanList.get(j).name);
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setPadding(DensityUtil.dip2px(getApplicationContext(), 6), DensityUtil.dip2px(getApplicationContext(), 2), DensityUtil.dip2px(getApplicationContext(), 6), DensityUtil.dip2px(getApplicationContext(), 2));
                    Button button = new CheckableButton(this);
                    button.setGravity(Gravity.CENTER);
                    button.setLayoutParams(mLayoutParams);
                    button.setPadding(DensityUtil.dip2px(getApplicationContext(), 12), 0, DensityUtil.dip2px(getApplicationContext(), 12), 0);
                    button.setTextSize(15);
                    button.setTextColor(getResources().getColorStateList(R.color.action_bar_title_color_black));// 按钮内容颜色
                    button.setBackgroundResource(R.drawable.tag_background2);

                    button.setText(beanList.get(j).name);
                    // The list index is used as the view id; these buttons use cateClickListener
                    // rather than the activity's onClick.
                    button.setId(j);
                    button.setOnClickListener(cateClickListener);

                    linearLayout.addView(button);
                    cateFlowLayout.addView(linearLayout);
                }
                Logger2.logInfo("LivePublisherActivity", "bean != null");

            } else {
                Logger2.logInfo("LivePublisherActivity", "loadInternetData:onFailUre!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the tapped label into cateIdText, which the open button sends as cateid, then
     * simulates a tap on btn_viewcateid so onClick slides the open popup closed.
     */
    private View.OnClickListener cateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cateIdText.setText(((TextView) v).getText());
            cateIdButton.performClick();
        }
    };

    /**
     * True while the category popup is open; onClick flips it before each slide animation.
     */
    private boolean nicknameFlag = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_viewcateid:
            case R.id.more_close:
                try {
                    if (!nicknameFlag) {
                        nicknameFlag = !nicknameFlag;
                        Logger2.logInfo("LivePublisherActivity", "nicknameFlag = B" + nicknameFlag);
                        popupLayout2.setVisibility(View.VISIBLE);
                        // Starts the popup one screen height above (AppConstants.screenHeight
                        // converted as dp) and slides it to its place; fillAfter keeps it at the
                        // end position.
                        TranslateAnimation animation = new TranslateAnimation(0, 0,
                                -DensityUtil.dip2px(getApplicationContext(), AppConstants.screenHeight),
                                0);

                        animation.setDuration(300);
                        animation.setFillAfter(true);
                        popupLayout2.startAnimation(animation);

                        // Focus is enabled only after the 300 ms slide has finished.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupLayout2.setFocusable(true);
                            }
                        }, 300);
                    } else {
                        nicknameFlag = !nicknameFlag;
                        Logger2.logInfo("LivePublisherActivity", "nicknameFlag = C" + nicknameFlag);

                        TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                                -DensityUtil.dip2px(getApplicationContext(), AppConstants.screenHeight));

                        animation.setDuration(300);
                        popupLayout2.startAnimation(animation);

                        // The 300 ms delay matches the slide-out duration, so the popup is set
                        // GONE only after it has left the screen.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupLayout2.setVisibility(View.GONE);
                            }
                        }, 300);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any other tap routed here, including the root content view, hides the bitrate
                // and beauty panels.
                bitrateLayout.setVisibility(View.GONE);
                beautyPanel.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Consumes the back key. With no push started it finishes directly; otherwise it asks through
     * confirmExit, the same as the on-screen back button. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) //捕捉返回事件按钮
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit) {
                finish();
            } else {
                confirmExit();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
