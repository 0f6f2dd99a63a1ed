/*
 * Hosts the theme list screen: initData sets the left label and back arrow on the action bar, then
 * adds a ThemeFragment into R.id.fragment of the scrolling layout.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.R;
import com.tallario._fragment.ThemeFragment;

public class ThemePageActivity extends BaseActionBarActivity  {
    private final String logTag = "ThemePageActivity";

        @Override
        int getLayoutId() {
            return R.layout.activity_fragment_actionbar_scroll;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        }

        @Override
       protected void initData() {
            super.initData();
            setupToolbar();
            addThemeFragment();
        }

    private void setupToolbar() {
        setLeftText(R.string.string_nd_theme,"");

        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setTitleText(-1);
    }

    private void addThemeFragment() {
        // The fragment comes from the static factory ThemeFragment.initRecyclerView and is added,
        // not replaced, each time initData runs.
        ThemeFragment fragment = ThemeFragment.initRecyclerView();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, fragment);
        transaction.commit();
    }
}
