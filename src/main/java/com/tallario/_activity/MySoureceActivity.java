/*
 * Shows a SourceFragment loading the myMsg endpoint inside the base fragment layout, with the
 * status bar colored to match.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.R;
import com.tallario._fragment.SourceFragment;

public class MySoureceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    void initViews() {
        // Both steps run from initViews rather than onCreate; the fragment is added first, then
        // the status bar color is set.
        loadSourceFragment();
        setStatusBarColor(R.color.actionbar_bg3);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_base_fragment;
    }

    private void loadSourceFragment() {
        SourceFragment fragment = SourceFragment.newInstance("https://api.newsapp.example/friends.php?m=Witness&a=myMsg", 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, fragment);
        transaction.commit();
    }
}
