/*
 * A dialog-style screen offering three source entries, with a panel that slides in on open and out
 * before closing. Tapping the background, or a broadcast with action
 * "action_broad_cast_sourcedialog", both dismiss it through playExitAnimation, which finishes with
 * no window transition once the animation ends. The phone entry opens its screen directly. The
 * other two entries first require a login and otherwise send the user to LoginActivity. The
 * receiver registered in initViews is unregistered in onDestroy.
 */
package com.tallario._activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;

public class SourceDialogActivity extends BaseActivity {

    @Override
    int getLayoutId() {
        return R.layout.view_source_enter;
    }

    private LinearLayout animLayout;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private class SourceDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and broadcasts that arrive while the screen is already closing.
            if (intent != null && !isFinishing()) {
                String action = intent.getAction();
                if ("action_broad_cast_sourcedialog".equals(action)) {
                    playExitAnimation();
                }
            }

        }

    }

    private SourceDialogReceiver receiver;

    @Override
    void initViews() {
        receiver = new SourceDialogReceiver();
        IntentFilter tIntentFilter = new IntentFilter();
        tIntentFilter.addAction("action_broad_cast_sourcedialog");
        registerReceiver(receiver, tIntentFilter);
        enterAnimation = AnimationUtils.loadAnimation(this,
                R.anim.view_source_enter_animation_come);
        exitAnimation = AnimationUtils.loadAnimation(this,
                R.anim.view_source_enter_animation_out);
        // Keeps the panel at its end position after the exit animation, so it does not jump back
        // before the screen closes.
        exitAnimation.setFillAfter(true);
        TextView mPhoneSourceBtn = (TextView) findViewById(R.id.tv_phone_source);
        TextView mHaveSourceBtn = (TextView) findViewById(R.id.tv_have_source);
        TextView mMySourceBtn = (TextView) findViewById(R.id.tv_my_source);
        RelativeLayout mEnterLayout = (RelativeLayout) findViewById(R.id.ll_source_enter);
        animLayout = (LinearLayout) findViewById(R.id.ll_source_enter_anim);
        // The outer layout acts as the dim background; tapping it dismisses with the exit
        // animation.
        mEnterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playExitAnimation();
            }
        });
        mPhoneSourceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent tIntent = new Intent(SourceDialogActivity.this,
                        PhoneSourceActivity.class);
                startActivity(tIntent);
                // Entry buttons open their screen and close this one at once, skipping the exit
                // animation.
                finish();

            }
        });
        mHaveSourceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 未登录，先登录
                if (!getNanduApplication().isLoggedIn()) {
                    redirectToLogin(SourceDialogActivity.this);
                } else {
                    Intent tIntent = new Intent(SourceDialogActivity.this,
                            BaoLiaoActivity.class);
                    startActivity(tIntent);
                    finish();
                }
            }
        });
        mMySourceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 未登录，先登录
                if (!getNanduApplication().isLoggedIn()) {
                    redirectToLogin(SourceDialogActivity.this);
                } else {
                    Intent tIntent = new Intent(SourceDialogActivity.this,
                            MySoureceActivity.class);
                    startActivity(tIntent);
                    finish();
                }
            }
        });
        playEnterAnimation();
    }

    private void playEnterAnimation() {
        animLayout.startAnimation(enterAnimation);
    }

    private void playExitAnimation() {
        animLayout.startAnimation(exitAnimation);
        // The listener is set anew on each call, replacing any earlier one; its end callback
        // closes the screen.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishWithoutAnimation();
            }
        });

    }

    private void finishWithoutAnimation() {
        finish();
        // Called right after finish so the window closes with no transition, since the panel has
        // already animated out.
        overridePendingTransition(0, 0);
    }

    private void redirectToLogin(BaseActivity activity) {
        // 未登录，先登录
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, 9001);
        // The not-login toast shows after login is launched, telling the user why the login screen
        // appeared.
        activity.showToast(R.string.str_not_login);
    }

    @Override
    protected void onDestroy() {
        // Guards against initViews never having run, in which case no receiver was registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
