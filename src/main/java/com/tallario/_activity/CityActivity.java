/*
 * Shows one city's discovery list. onCreate reads the city name, API path and refresh flag from
 * the launching intent and asks the activity to finish when no API path is given. It then sets the
 * action bar title to the city name and adds a DiscoveryMainFragmentNew for that path into
 * R.id.fragment. Tapping the title scrolls that fragment's list back to the top, and page start
 * and end are reported to analytics on resume and pause.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._fragment.DiscoveryMainFragmentNew;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.umeng.analytics.MobclickAgent;

public class CityActivity extends BaseActionBarActivity {
    private final String logTag = "CityActivity";
    private DiscoveryMainFragmentNew fragment;
    String cityName,apiPath, refreshFlag;

    @Override
    int getLayoutId() { return R.layout.activity_base_fragment_actionbar;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so all three fields are already set while the
        // base class runs.
        cityName = getIntent().getStringExtra("name");
        apiPath = getIntent().getStringExtra("api");
        refreshFlag = getIntent().getStringExtra("refresh");
        // finish() only requests closing, so the calls after it still run for this instance.
        if (apiPath == null) {
            Logger2.logInfo(logTag, "finish()");
            finish();
        }
        super.onCreate(savedInstanceState);
        Logger2.logInfo(logTag, "Oncreat()");
        ShareStatistics.recordEvent(context, "CityActivity_visit");
    }
    @Override
    protected void initViews() {
        try {
            // All three steps share one try block, so an exception in an earlier step skips the
            // later ones and is only printed.
            super.initViews();
            setupActionBar();
            loadFragment();
        } catch (Exception e) {e.printStackTrace();}
    }
    @Override
    public void onResume() {
        super.onResume();
        // This pairs with onPageEnd in onPause and counts time on screen under the name
        // "CityActivity".
        MobclickAgent.onPageStart("CityActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CityActivity");
    }

    @Override
    protected void onTitleClick(View v, String tag) {
        // The tag must match the one passed to setTitle in setupActionBar. An empty list
        // is skipped.
        if (tag.equals("CityActivity") && fragment.getRecyclerView().getChildCount() > 0) {
            // bring the list back to its first item
            fragment.getRecyclerView().scrollToPosition(0);
            // The smooth scroll follows the instant jump, so a long list does not animate through
            // every item.
            fragment.getRecyclerView().smoothScrollToPosition(0);
        }
    }
    private void setupActionBar() {
        try {
            setActionbarBackground(R.color.actionbar_bg3);
            setActionbarLeftDrawable(R.drawable.ico50_arrow);
            // The tag "CityActivity" given here is the one onTitleClick matches.
            setTitle(cityName, "CityActivity");
            setActionbarTitleColor(R.color.actionbar_bg2);
            // titleIcon gets the same color as the title text.
            titleIcon.setTextColor(getResources().getColor(R.color.actionbar_bg2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadFragment() {
        try {
            // apiPath is joined to an empty string before being passed, and the third argument is
            // always null here.
            fragment = DiscoveryMainFragmentNew.newInstance(cityName, "" + apiPath, null,refreshFlag);
            FragmentTransaction fragmentsManager = getSupportFragmentManager()
                    .beginTransaction();
            fragmentsManager.add(R.id.fragment, fragment);
            fragmentsManager.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
