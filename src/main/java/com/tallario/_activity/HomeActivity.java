/*
 * Hosts a single HomeFragment under the base action bar and records a visit event each time the
 * activity is created. Umeng page start and end are reported on resume and pause. Tapping the left
 * text, tagged with TAG, scrolls the fragment's list back to the top.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._fragment.HomeFragment;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends BaseActionBarActivity {

    private HomeFragment homeFragment;
    private final String TAG = "HomeActivity";

    @Override
    int getLayoutId() {
        return R.layout.activity_base_fragment_actionbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(TAG, "Oncreat()");
        final String id = "HomeActivity_visit";
        // Recorded under the fixed id "HomeActivity_visit" through ShareStatistics.
        ShareStatistics.recordEvent(context, id);
    }

    @Override
    protected void initViews() {
        // Errors from setting up the action bar or fragment are printed, not rethrown.
        try {
            super.initViews();
            initActionBar();
            initFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onTitleClick(View v, String title) {
        // Fires for the left text, tagged with TAG in initActionBar; it scrolls only when the list
        // has children, jumping to the top and then smooth-scrolling there.
        if (title.equals(TAG)) {
            if (homeFragment.getRecyclerView().getChildCount() > 0) {
                homeFragment.getRecyclerView().scrollToPosition(0);
                homeFragment.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    private void initActionBar() {
        try {
            this.setActionbarBackground(R.color.actionbar_bg3);
            this.setActionbarLeftDrawable(R.drawable.ico50_arrow);
            this.setLeftText(R.string.actionbar_title_all_update, TAG);

            this.setActionbarRightDrawable(R.color.actionbar_bg2);
            titleIcon.setTextColor(this.getResources().getColor(R.color.actionbar_bg2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the fragment into the R.id.fragment container; onTitleClick relies on homeFragment
     * having been set here.
     */
    private void initFragment() {
        try {
            homeFragment = HomeFragment.newInstance(null, null);
            FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
            mFragTransaction.add(R.id.fragment, homeFragment);
            mFragTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
