/*
 * Helpers for an activity's short-lived UI, each built on first use. The loading overlay is added
 * to the layout once, then shown or hidden by visibility. The cancel-attention prompt is centered
 * on screen, and the source-entry popup offers three shortcuts to other screens and animates in
 * and out. Both popups live in static fields, so later calls only rebind text and listeners or
 * replay animations. setWindowAlpha dims the activity while the prompt is up, and the prompt's
 * dismiss listener restores it. The source popup is closed through closePopupWindow, which also
 * asks MainActivity to animate an icon.
 */
package com.tallario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._activity.BaoLiaoActivity;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.MainActivity;
import com.tallario._activity.MySoureceActivity;
import com.tallario._activity.PhoneSourceActivity;
import com.tallario.common.Logger2;
import com.tallario.listener.CancelAttentionListener;

public class DialogUtils {

    /**
     * These statics persist across calls. The first Activity and rootView used build the popups,
     * and later calls reuse them along with the listeners bound to that Activity. The source
     * popup is rebuilt when a different Activity shows it.
     */
    protected static View sourceEnterView;
    private static View cancelAttentionView;
    // 资源入口和取消关注的popupwindow
    private static PopupWindow cancelPopup;
    private static PopupWindow sourcePopup;
    private static BaseActivity sourceActivity;
    private static View sourceEnterLayout;
    private static Animation exitAnimation;
    private static Animation enterAnimation;
    private static Animation buttonExitAnimation;
    private static Animation buttonEnterAnimation;

    /**
     * @param dialogView 如果dialogView不为空则直接显示，否则为空，那么inflate出一个dialogView
     */
    public static View showLoading(Context context, String msg, View dialogView) {

        // A null context returns null and builds nothing.
        if (context == null) {
            return null;
        }
        boolean isfirst = false;

        // With no view passed in, a new overlay is inflated, its background alpha is set to 200 of
        // 255, and it is added to the activity below. Passing the returned view back on later
        // calls only makes it visible again, so one overlay is reused rather than stacked.
        if (dialogView == null) {
            isfirst = true;
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);

            LinearLayout parentLayout = (LinearLayout) dialogView.findViewById(R.id.parentLayout);
            parentLayout.getBackground().setAlpha(200);

        } else

        {
            dialogView.setVisibility(View.VISIBLE);
        }
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        ImageView doneBar = (ImageView) dialogView.findViewById(R.id.done);
        // Each call resets the overlay to its loading state, with the spinner visible and the done
        // image hidden, whatever a previous use left behind.
        msgTextView.setText(msg);
        progressBar.setVisibility(View.VISIBLE);
        doneBar.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // Only a newly inflated view is added; the context is cast to Activity here, so it must be
        // one.
        if (isfirst) {
            ((Activity) context).addContentView(dialogView, layoutParams);

        }
        return dialogView;

    }

    /**
     * 以字符串资源显示加载框
     */
    public static View showLoading(Context context, int loadingMsgResId, View dialogView) {
        // Checked before getString, which needs a context to resolve the resource id.
        if (context == null) {
            return null;
        }
        return showLoading(context, context.getString(loadingMsgResId), dialogView);
    }

    /**
     * Hides without removing, so the same view can be passed back to showLoading.
     */
    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 显示取消关注提示框
     */
    public static void showCancelAttention(View rootView, final Activity activity, String title, final CancelAttentionListener cancelAttentionListener) {
        // The popup and its view are built once for the process. A focusable popup with a
        // background drawable and outside touch enabled closes on a tap outside it.
        if (cancelPopup == null) {
            if (cancelAttentionView == null) {
                cancelAttentionView = LayoutInflater.from(activity).inflate(R.layout.view_cancel_attention, null);
            }
            cancelPopup = new PopupWindow(cancelAttentionView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            cancelPopup.setBackgroundDrawable(new BitmapDrawable());
            cancelPopup.setOutsideTouchable(true);
        }
        // Dims the calling activity; the dismiss listener set next replaces the one from any
        // earlier call, so it undoes the dim on the activity of the latest call.
        setWindowAlpha(activity, 0.8f);
        cancelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
        // The view is shared, so the title and both click listeners are rebound on each call; the
        // latest call's listener receives the clicked view and the popup.
        TextView cancelTxt = (TextView) cancelAttentionView.findViewById(R.id.cancel);
        TextView cancelAttentionTxt = (TextView) cancelAttentionView.findViewById(R.id.cancel_attention);
        TextView cancelAttentionTitle = (TextView) cancelAttentionView.findViewById(R.id.cancel_attention_title);
        cancelAttentionTitle.setText(title);
        cancelTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAttentionListener.onCancel(v, cancelPopup);
            }
        });
        cancelAttentionTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAttentionListener.onConfirm(v, cancelPopup);
            }
        });
        // Centered over the window that rootView belongs to.
        cancelPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * @param activity
     * @param alpha    0.0-1.0
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        // Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND before applying
        // the attributes; nothing here clears that flag afterwards.
        WindowManager.LayoutParams windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(windowParams);
    }

    /**
     * 显示资源入口
     */
    public static void showSourceEnter(View rootView, final BaseActivity activity) {
        // The popup and animations are built once per Activity. The height measured here from
        // rootView is fixed for every later show from that Activity.
        if (sourcePopup == null || sourceActivity != activity) {
            // Every listener below captures this activity, which is why a different activity
            // forces a full rebuild.
            sourceActivity = activity;
            enterAnimation = AnimationUtils.loadAnimation(activity, R.anim.view_source_enter_animation_come);
            exitAnimation = AnimationUtils.loadAnimation(activity, R.anim.view_source_enter_animation_out);
            // The popup closes only when the exit animation ends, passing source 1 on to the icon
            // animation.
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    closePopupWindow(sourcePopup, activity, 1);
                }
            });
            buttonExitAnimation = AnimationUtils.loadAnimation(activity, R.anim.view_source_enter_animation_button_out);
            buttonEnterAnimation = AnimationUtils.loadAnimation(activity, R.anim.view_source_enter_animation_button_come);
            buttonEnterAnimation.setFillAfter(true);
            sourceEnterView = LayoutInflater.from(activity).inflate(R.layout.view_source_enter, null);
            TextView tvPhotoSource = (TextView) sourceEnterView.findViewById(R.id.tv_phone_source);
            TextView tvHaveSource = (TextView) sourceEnterView.findViewById(R.id.tv_have_source);
            TextView tvMySource = (TextView) sourceEnterView.findViewById(R.id.tv_my_source);

            sourceEnterLayout = (RelativeLayout) sourceEnterView.findViewById(R.id.ll_source_enter);
            // A tap on the layout itself plays the exit animation instead of closing at once.
            sourceEnterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startExitAnimation(activity, 1);

                }
            });
            // Picking an entry starts its screen and closes the popup straight away with source 2,
            // skipping the exit animation.
            tvPhotoSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentPhoneSource = new Intent(activity, PhoneSourceActivity.class);
                    activity.startActivity(intentPhoneSource);
                    closePopupWindow(sourcePopup, activity, 2);
                }
            });
            tvHaveSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login, the login screen opens and the popup stays shown; the
                    // entry's own screen is not started.
                    if (!activity.getNanduApplication().isLoggedIn()) {
                        gotoLogin(activity);
                    } else {
                        Intent intentHaveSource = new Intent(activity, BaoLiaoActivity.class);
                        activity.startActivity(intentHaveSource);
                        closePopupWindow(sourcePopup, activity, 2);
                    }
                }
            });

            tvMySource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.getNanduApplication().isLoggedIn()) {
                        gotoLogin(activity);
                    } else {
                        Intent intentMySource = new Intent(activity, MySoureceActivity.class);
                        activity.startActivity(intentMySource);
                        closePopupWindow(sourcePopup, activity, 2);
                    }
                }
            });
            // 弹窗高度为rootView在屏幕上的纵坐标
            int[] location =new int[2];
            // The popup therefore covers the screen from its top edge down to where rootView
            // starts; with rootView at y 1600 it is 1600 px tall.
            rootView.getLocationOnScreen(location);
            int height = location[1];
            sourcePopup = new PopupWindow(sourceEnterView, WindowManager.LayoutParams.MATCH_PARENT, height, true);
            sourcePopup.setBackgroundDrawable(new BitmapDrawable());
            // Focusable is switched off after construction, so the popup does not take key focus
            // from the activity.
            sourcePopup.setFocusable(false);
        }

        // The enter animation replays on every show, including reuse of an existing popup.
        startEnterAnimation();
        sourcePopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);

    }

    private static void startEnterAnimation() {
        sourceEnterLayout.startAnimation(enterAnimation);
    }

    public static void startExitAnimation(BaseActivity activity, int source) {
        // Does nothing before the first showSourceEnter has built the view; otherwise the popup is
        // dismissed later, by the exit animation's end listener.
        if (sourceEnterView != null) {
            sourceEnterLayout.startAnimation(exitAnimation);
        }
    }
    private static void closePopupWindow(PopupWindow pw, BaseActivity activity, int source) {
        Logger2.logInfo("DialogUtils", "closePopupWindow");
        // A source of -1 skips the icon animation; any other value casts the activity to
        // MainActivity, so the popup's activity must be one.
        if (source != -1) {
            ((MainActivity) activity).animateMindIcon(source);
        }
        // Dismisses only if showing, so a second close after the popup is gone just logs and
        // animates the icon.
        if (pw != null && pw.isShowing()) {
            Logger2.logInfo("DialogUtils", "closePopupWindow dismiss");
            pw.dismiss();
        }
    }
    private static void gotoLogin(BaseActivity activity) {
        // The result comes back to the activity's onActivityResult under request code 9001; the
        // toast tells the user why the login screen appeared.
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(i, 9001);
        activity.showToast(R.string.str_not_login);
    }
}
