/*
 * Shows one theme's content in a fragment under a transparent action bar whose title and share
 * icon switch with a scroll-driven alpha. initData reads the theme id and name from the launching
 * intent, adds the content fragment into R.id.fragment, then sets up the title. Tapping the title
 * scrolls the fragment's list to the top, and the right action-bar button asks the fragment to
 * share. The fragment reports alpha changes through onValueChanged into updateAlpha. On finish,
 * MainActivity is started first when the current task's root activity is another class.
 */
package com.tallario._activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._fragment.ThemeContentFragment;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.listener.ActionBarTransparentListener;

import java.math.BigDecimal;
import java.util.List;

public class ThemeContentActivity extends BaseActionBarActivity implements ActionBarTransparentListener {
    private final String logTag = "ThemeContentActivity";
    private String themeId = null;
    private String themeName = null;
    private ThemeContentFragment contentFragment ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareStatistics.recordEvent(this,"Topic_visit");
    }

    @Override
    int getLayoutId() {
        return com.tallario.R.layout.activity_base_list_actionbar_transpant ;
    }


    @Override
    protected void initData() {
        super.initData();
        // Either extra may be null if the caller omits it; themeId goes to the fragment and
        // themeName becomes the title.
        themeId = getIntent().getStringExtra("ThemeId");
        themeName = getIntent().getStringExtra("name");
        // Must run after themeId is read, because the fragment is built from it.
        addContentFragment();

        setupTitle(themeName);
    }

    private void addContentFragment() {
        contentFragment = ThemeContentFragment.newInstance(themeId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, contentFragment);
        transaction.commit();
    }

    @Override
    protected void onTitleClick(View textView, String tag) {
        // Only the "themecontent" tag given in setupTitle triggers the scroll, and the inner check
        // skips it when the list has no child views yet.
        if(tag.equals("themecontent"))
        if(contentFragment.getRecyclerView().getChildCount() > 0) {
            contentFragment.getRecyclerView().scrollToPosition(0);
            contentFragment.getRecyclerView().smoothScrollToPosition(0);

        }
    }

    @Override
    public void finish() {
        // Runs before super.finish so MainActivity is launched while this activity is still in
        // place.
        returnToMainActivity();
        super.finish();
    }

    // Starts MainActivity when the current task was not started from it.
    private void returnToMainActivity(){
        Logger2.logInfo(logTag, "finishOrStartMainActivity");

        try {
            // getRunningTasks(1) returns at most the topmost task, whose baseActivity is the
            // activity at its root.
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskList =
                    activityManager.getRunningTasks(1);
            if (runningTaskList != null && runningTaskList.size() >= 1) {
                String name = runningTaskList.get(0).baseActivity.getClassName();

                Logger2.logInfo(logTag, "name = " + name + ":" + MainActivity.class.getName());

                // When MainActivity is already the task root nothing is started; any exception is
                // printed and swallowed so finish still proceeds.
                if (MainActivity.class.getName().equals(name)) {

                } else {
                    Logger2.logInfo(logTag, "New name = " + MainActivity.class.getName());
                    startActivity(new Intent(context, MainActivity.class));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupTitle(String title) {
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setActionbarRightDrawable(R.drawable.ico50_share_white);
        setTitle(title, "themecontent");

        // Applied after setTitle so the colour is set on the text view the title was just written
        // to.
        titleText.setTextColor(getResources().getColor(R.color.actionbar_bg2));
    }

    @Override
    protected void onActionbarRightClick(View view) {
        super.onActionbarRightClick(view);
        ShareStatistics.recordEvent(context,"Detail_actionbar_share");
        Logger2.logInfo(logTag, "onActionbarRightClick:");
        if (contentFragment != null) {
            contentFragment.shareTopic();

        }
    }

    @Override
    public void onValueChanged(double value) {
        updateAlpha(value);
    }

    @Override
    protected void updateAlpha(double alpha) {
        super.updateAlpha(alpha);
        // Below 0.3 the title is hidden and the white share icon is used; otherwise the title
        // shows with the black icon. Example: alpha 0.2 gives hidden title and white icon, 0.5
        // gives visible title and black icon.
        if (new BigDecimal(alpha).compareTo(new BigDecimal(0.3d)) < 0) {
            titleText.setVisibility(View.GONE);
            setActionbarRightDrawable(R.drawable.ico50_share_white);
        } else {
            titleText.setVisibility(View.VISIBLE);
            setActionbarRightDrawable(R.drawable.ico50_share_black);

        }
    }

}
