/*
 * Base for the app's activities. onCreate builds the image-loading options, picks status bar and
 * window flags from the isFullScreen and haveStausBar hooks, runs the framework onCreate,
 * optionally attaches a SlidingLayout and records the screen size. Only after that does it inflate
 * getLayoutId() and call initViews(), so subclasses can find their views in initViews.
 * systemUiFlagState is shared with setStatusBarColor and records which flag set was last applied.
 * The other methods are helpers for subclasses: toasts and a progress overlay that do nothing once
 * the activity is finishing, keyboard control, broadcasts for login, logout and list refreshes,
 * and a confirm dialog, while the lifecycle callbacks forward to the analytics agent and the share
 * API.
 */
package com.tallario._activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallario.R;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StatusBarHelper;
import com.tallario.common.StringUtils;
import com.tallario.utils.DialogUtils;
import com.tallario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Points at the activity itself, so code that passes context (for example to ShareStatistics)
     * passes this activity rather than the application.
     */
    public Context context = this;

    /**
     * Built once in onCreate. imageOptions and iconOptions scale EXACTLY and differ only in their
     * placeholder drawable. columnOptions uses ImageScaleType.NONE so images keep their decoded
     * size. All three decode to RGB_565 and cache both in memory and on disk.
     */
    protected DisplayImageOptions imageOptions;
    protected DisplayImageOptions iconOptions;
    protected DisplayImageOptions columnOptions;

    /**
     * Null until the first onCreate of this instance; the null check there keeps the options from
     * being rebuilt.
     */
    protected DisplayImageOptions.Builder optionsBuilder;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Simple name of the runtime subclass, for example BlockListActivity, used as a log tag.
     */
    protected final String className = this.getClass().getSimpleName();

    /**
     * Glide options built alongside the image-loader options: center-crop, the same placeholder
     * and error drawable as iconOptions, high priority, and a disk cache holding only the
     * transformed resource.
     */
    RequestOptions requestOptions;

    /**
     * When true, onCreate wraps the window in a SlidingLayout; a subclass returns false to opt
     * out.
     */
    protected boolean isSlidingEnabled() {
        return true;
    }

    /**
     * Bundle key under which the support library saves fragment state; onCreate overwrites it with
     * null before calling super.onCreate.
     */
    static final String SAVED_FRAGMENTS_KEY = "android:support:fragments";
    /**
     * 1 while the light-status-bar flag is applied (dark status icons), 0 while it is not; written
     * by onCreate and setStatusBarColor.
     */
    public int systemUiFlagState = 0;
    public StatusBarHelper tintManager;
    /**
     * Called last in onCreate, after setContentView, so findViewById works here.
     */
    abstract void initViews();

    abstract int getLayoutId();

    /**
     * Order matters here. Window flags are set before super.onCreate and setContentView. The
     * sliding wrapper goes in after the framework onCreate. initViews runs only once the layout
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Logger2.logInfo("BaseActivity", "onCreate MLink");
            // Dropping the saved fragment state stops super.onCreate from recreating old
            // fragments, so a subclass that adds its fragment in initViews does not end up with a
            // restored copy underneath the new one.
            if (savedInstanceState != null) {
                savedInstanceState.putParcelable(SAVED_FRAGMENTS_KEY, null);
            }
            if (optionsBuilder == null) {
                optionsBuilder = new DisplayImageOptions.Builder();

                imageOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.img_no)
                        .showImageForEmptyUri(R.drawable.img_no)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                        .showImageOnFail(R.drawable.img_no)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                iconOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.icon670_nandu)
                        .showImageForEmptyUri(R.drawable.icon670_nandu)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                        .showImageOnFail(R.drawable.icon670_nandu)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                columnOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.danlie)
                        .showImageForEmptyUri(R.drawable.danlie)
                        .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
                        .showImageOnFail(R.drawable.danlie)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.icon670_nandu)
                        .error(R.drawable.icon670_nandu)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            }
            // There are three cases: full screen, transparent bar (haveStausBar true) and the
            // default. Only the default branch sets systemUiFlagState to 1.
            if (isFullScreen()) {

                // setStatusBarColor exists only from API 21, so a full-screen activity on older
                // releases keeps the window's default flags.
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // 获得 Window 对象, 我们可以调用 addFlags(int) 来设置 flags. 调用 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 来申请状态栏的背景. 并设置颜色
                    //只有当 FLAG_TRANSLUCENT_STATUS 没有设置的时候才生效.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(Color.TRANSPARENT);

                }
            } else {
                if (haveStausBar()) {

                    // Below API 19 this branch changes nothing, and systemUiFlagState keeps its
                    // field value of 0.
                    if (Build.VERSION.SDK_INT >= 19) {
                        Logger2.logInfo("BaseActivity", "MLink haveStausBar true");

                        // LAYOUT_STABLE without LIGHT_STATUS_BAR leaves the status icons light,
                        // which is what state 0 stands for.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        systemUiFlagState = 0;
                    }

                } else {
                    // This is the default path, and unlike the two branches above it has no API
                    // level check.
                    systemUiFlagState = 1;
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


                }
            }
            super.onCreate(savedInstanceState);
            // Attached after super.onCreate so the window's decor view exists to be wrapped.
            // setFitsSystemWindows(true) makes the layout pad itself for the system bars, since
            // the flags above let content draw under the status bar.
            if (isSlidingEnabled()) {
                final SlidingLayout slidingLayout = new SlidingLayout(this);
                slidingLayout.setFitsSystemWindows(true);
                slidingLayout.attachToActivity(this);
            }
            // The screen size is measured only once per process; AppConstants.screenWidth holds the
            // width in pixels and screenHeight the height, for example 1080 and 1920.
            if (AppConstants.screenWidth <= 0) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                AppConstants.screenWidth = dm.widthPixels;
                AppConstants.screenHeight = dm.heightPixels;
            }
            setContentView(getLayoutId());
            initViews();
            Logger2.logInfo("BaseActivity", "MLink onCreate END");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 是否透明
     */
    public boolean haveStausBar() {
        // Defaults to false, so onCreate takes the light-status-bar branch unless a subclass
        // overrides this.
        return false;
    }

    /**
     * Takes a colour resource id, not a colour value, and compares it by id. The three action-bar
     * and service backgrounds get light status icons (state 0). Any other id, such as
     * actionbar_bg3 in BlockListActivity, gets dark icons (state 1). Below API 21 nothing happens
     * and systemUiFlagState is left as it was.
     */
    public void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (statusBarColor == R.color.actionbar_bg || statusBarColor == R.color.actionbar_bg2 || statusBarColor == R.color.nd_service_background) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                systemUiFlagState = 0;
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                systemUiFlagState = 1;
            }
            getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
        }
    }

    public boolean isFullScreen() {
        // Defaults to false; a subclass returning true gets the transparent, full-screen status
        // bar path in onCreate.
        return false;
    }

    /**
     * Uses the application as context, so the toast is not tied to this activity's window; calls
     * made while finishing are dropped.
     */
    public void showToast(String paramString) {
        if (isFinishing()) {
            return;
        }
        ToastUtils.showToast(getNanduApplication(), paramString);
    }

    public void showToast(int paramInt) {
        if (isFinishing()) {
            return;
        }
        ToastUtils.showToast(getNanduApplication(), paramInt);
    }

    public void showToastWithDefault(String paramString, int paramInt) {
        if (isFinishing()) {
            return;
        }
        // Falls back to the string resource when the text is empty, so a null server message
        // becomes the given default text. Unlike showToast, this passes the activity as context.
        if (isBlank(paramString)) {
            paramString = getString(paramInt);
        }
        ToastUtils.showToast(this, paramString);
    }

    /**
     * toggle soft keyboard visibility.
     */
    protected void toggleKeyboard(View view) {
        // The view only guards against null. toggleSoftInput acts on whichever window currently
        // has input, showing the keyboard if it is hidden and hiding it if it is shown.
        if (view != null) {
            InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (localInputMethodManager != null) {
                localInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void hideKeyboard(TextView paramTextView) {
        if (paramTextView != null) {
            InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (localInputMethodManager != null) {
                // Hides the keyboard through the field's own window token, then clears focus so
                // the field does not pull the keyboard back.
                localInputMethodManager.hideSoftInputFromWindow(paramTextView.getWindowToken(), 0);
                paramTextView.clearFocus();
            }
        }
    }

    protected void hideKeyboardIfShown() {
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Skips the call when the window already asks for a hidden keyboard or when nothing has
        // focus, since the focused view supplies the window token.
        if ((localInputMethodManager != null) && (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) && (getCurrentFocus() != null) && (localInputMethodManager != null)) {
            localInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showCenterToast(String content) {
        Context context = getApplicationContext();
        if (isFinishing() || context == null) {
            return;
        }
        // A plain Toast centred on screen, built with the application context.
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showCenterToast(int paramInt) {
        Context context = getApplicationContext();
        if (isFinishing() || context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, paramInt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected boolean isBlank(String paramString) {
        return StringUtils.isEmpty(paramString);
    }

    public NanDuApplication getNanduApplication() {
        // Casts the application object; if the manifest declares a different Application class,
        // this throws ClassCastException.
        return (NanDuApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics agent; each onResume is paired with the onPause
        // below.
        MobclickAgent.onResume(this);
        paused = false;
    }

    /**
     * True between onPause and the next onResume, so subclasses can skip work while the screen is
     * in the background.
     */
    protected boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        paused = true;
    }


    /**
     * Overlay view returned by DialogUtils.showLoading. Each show passes the previous view back in
     * and stores whatever comes back, and closeProgressDialog hides that same view.
     */
    private View progressDialog;

    public void showProgressDialog(String content) {
        if (isFinishing()) {
            return;
        }
        progressDialog = DialogUtils.showLoading(this, content,
                progressDialog);
    }

    public void showProgressDialog(int resId) {
        if (isFinishing()) {
            return;
        }
        progressDialog = DialogUtils.showLoading(this, resId, progressDialog);
    }

    public void closeProgressDialog() {
        if (isFinishing()) {
            return;
        }
        DialogUtils.hide(progressDialog);
    }

    /**
     * 登录成功
     */
    public void sendLoginSuccessBroadCast() {
        // The event is recorded before the finishing check, so it is counted even when no
        // broadcast is sent.
        ShareStatistics.recordEvent(context, "Total_login_Authors_visit");
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // Receivers match on this exact action string; the send methods below follow the same
        // pattern, each with its own action.
        intent.setAction("action_broad_cast_login_success");
        sendBroadcast(intent);
    }

    /**
     * 注销广播
     */
    protected void sendLogoutBroadcast() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("action_broad_cast_logout");
        sendBroadcast(intent);
    }

    /**
     * 更新关注列表广播
     */
    protected void sendUpdateAttentionBroadcast() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("action_broad_cast_update_attention");
        sendBroadcast(intent);
    }

    /**
     * 发现模块广播
     */
    protected void sendDiscoveryBroadcast() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("action_broad_cast_discovery");
        sendBroadcast(intent);
    }


    protected void showConfirmDialog(String content, String leftButtonName,
                                     String rightButtonName, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        // The themed wrapper applies the custom alert style. The left button maps to the positive
        // button and the right one to the negative button.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        AlertDialog alertDialog = builder
                .setMessage(content)
                .setPositiveButton(leftButtonName, leftListener)
                .setNegativeButton(rightButtonName, rightListener).create();
        alertDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so its login and share flows receive their callbacks;
        // a subclass that overrides this must call super.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
