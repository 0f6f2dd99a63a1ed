/*
 * Screen that shows the block list. The base onCreate inflates the shared fragment layout and
 * calls initViews, which adds a BlockListFragment and sets the status bar colour; after that,
 * onCreate logs and records a visit event.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.R;
import com.tallario._fragment.BlockListFragment;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;

public class BlockListActivity extends BaseActivity {
    @Override
    int getLayoutId() {
        return R.layout.activity_base_fragment;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Logger2.logInfo(className, "Oncreat()");
        ShareStatistics.recordEvent(context, "BlockList_visit");

    }

    @Override
    protected void initViews() {
        loadFragment();
        // actionbar_bg3 is not one of the three ids that setStatusBarColor treats specially, so
        // this screen gets dark status icons.
        setStatusBarColor(R.color.actionbar_bg3);
    }

    private void loadFragment() {
        // Exceptions here are only printed, which leaves the fragment container empty.
        try {
            BlockListFragment localFragment = BlockListFragment.newInstance(null, null);
            FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            localFragmentTransaction.add(R.id.fragment, localFragment);
            localFragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
