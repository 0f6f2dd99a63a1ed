/*
 * Shows a fragment screen with MindFragmentNew embedded in R.id.fragment. On creation it records a
 * visit statistic. Its action bar's left arrow finishes the activity, and its right icon records a
 * statistic and opens SettingActivity. Page timing is paired through MobclickAgent in onResume and
 * onPause. Every activity result makes the fragment refresh its login state.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._fragment.MindFragmentNew;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.umeng.analytics.MobclickAgent;

public class MindActivity extends BaseActionBarActivity {
    private final String tag = "MindActivity";
    private MindFragmentNew fragment;

    @Override
    int getLayoutId() {
        return R.layout.activity_base_fragment_actionbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo("MindActivity", "Oncreat()");
        ShareStatistics.recordEvent(context, "MindActivity_visit");
    }

    @Override
    protected void onActionbarLeftClick(View view) {
        Logger2.logInfo("MindActivity", "onActionbarLeftClick()");
        finish();
    }

    @Override
    protected void initViews() {
        try {
            // All setup runs in one try, so an exception is only printed and the remaining steps
            // are skipped.
            super.initViews();
            setupActionBar();
            showFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same tag, so each visible stretch of the page
        // is timed.
        MobclickAgent.onPageStart(tag); // 统计页面
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo("MindActivity", "onActivityResult()");
        // Every result, whatever its request code, triggers refreshLoginState; super is not called
        // here.
        fragment.refreshLoginState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    private void goToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // Uses REQUEST_LOGIN so the login result returns through onActivityResult, and the
        // not-logged-in toast shows after the launch.
        startActivityForResult(intent, REQUEST_LOGIN);
        showToast(R.string.str_not_login);
    }

    private void goToNotice() {
        startActivity(new Intent(this, NoticeActivity.class));
    }

    private void goToSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActionbarRightClick(View view) {
        Logger2.logInfo("MindActivity", "onActionbarRightClick()");

        ShareStatistics.recordEvent(context, "User_setting_visit");
        goToSetting();
    }

    public static final int REQUEST_LOGIN = 9001;

    private void setupActionBar() {
        try {
            setActionbarLeftDrawable(R.drawable.ico50_arrow);
            setLeftText(R.string.nd_mind, "");
            // The left text is set and then hidden at once.
            leftText.setVisibility(View.GONE);
            titleIcon.setTextColor(getResources().getColor(R.color.actionbar_bg2));
            setActionbarRightDrawable(R.drawable.icon50_set, "setting");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFragment() {
        try {
            fragment = MindFragmentNew.newInstance(null, null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
