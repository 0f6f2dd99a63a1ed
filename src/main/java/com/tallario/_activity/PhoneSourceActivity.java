/*
 * Hosts one fragment in the container of activity_base_fragment. initViews adds the fragment
 * returned by PhoneSourceFragment.initErrorView() in a single committed transaction, then sets the
 * status bar color.
 */
package com.tallario._activity;

import android.support.v4.app.FragmentTransaction;

import com.tallario.R;
import com.tallario._fragment.PhoneSourceFragment;

/**
 * Shows the list of phone numbers in a fragment.
 */
public class PhoneSourceActivity extends BaseActivity {

    @Override
    void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, PhoneSourceFragment.initErrorView());
        transaction.commit();
        setStatusBarColor(R.color.actionbar_bg3);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_base_fragment;
    }
}
