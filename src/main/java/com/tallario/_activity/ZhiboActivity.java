/*
 * Supplies the activity_zhibo layout id and does no view setup of its own.
 */
package com.tallario._activity;

import com.tallario.R;

public class ZhiboActivity extends BaseActivity {

    @Override
    int getLayoutId() {
        return R.layout.activity_zhibo;
    }

    @Override
    void initViews() {
    }

}
