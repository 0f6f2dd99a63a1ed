/*
 * A selection screen that hosts a SourceWhoFragment. It passes four intent extras to the fragment:
 * the "bean" list, the "isSelect" flag, "location" and "city_for_receivers". SelectCountEvents of
 * type 1 rewrite the action-bar title with the current count. Tapping the title returns the
 * fragment's selectedList to the caller and closes.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._bean.PassSourceBeanList;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.SourceWhoFragment;
import com.tallario.common.Logger2;
import com.tallario.event.SelectCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SourceWhoActivity extends BaseActionBarActivity {

    /**
     * 标记 log
     */
    private final String TAG = getClass().getName();
    /**
     * Held as the base type but always assigned a SourceWhoFragment by showFragment, which
     * onTitleClick relies on when it casts.
     */
    private BaseRecyclerviewFragment fragment;
    public static final int REQUEST_SOURCE_WHO = 66666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SelectCountEvent event) {
        // Only type 1 updates the title: a fixed prefix plus the count in parentheses, so a count
        // of 3 gives "...(3)".
        if (event.type == 1) {
            setTitle("\u786e\u5b9a(" + event.count + ")", "");
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        PassSourceBeanList tBean = (PassSourceBeanList) getIntent().getSerializableExtra(
                "bean");
        boolean isSelect = getIntent().getBooleanExtra("isSelect", false);
        String tLocation=getIntent().getStringExtra("location");
    	String tCityForReceivers=getIntent().getStringExtra("city_for_receivers");
        showFragment(tBean, isSelect,tLocation,tCityForReceivers);
        setupActionBar();
    }

    /**
     * 设置标题栏
     */
    private void setupActionBar() {
        setActionbarLeftDrawable(R.drawable.ico50_arrow);
        setTitle(getResources().getString(R.string.string_nd_ok), "");
        setActionbarRightDrawable(R.color.actionbar_bg);
        setLeftText(R.string.string_nd_source_who, "");
    }

    @Override
    protected void onTitleClick(View v, String tag) {
        SourceWhoFragment tFragment = (SourceWhoFragment) fragment;
        Logger2.logInfo("SourceWhoActivity", "onActionbarRightClick:" + tFragment.selectedList);
        // The intent is used only as result data through setResult, so BaoLiaoActivity is never
        // started from here.
        Intent tIntent = new Intent(context, BaoLiaoActivity.class);
        tIntent.putExtra("bean", tFragment.selectedList);
        // The request-code constant is also used as the result code, so the caller must compare
        // resultCode against it.
        setResult(REQUEST_SOURCE_WHO, tIntent);
        finish();
    }

    private void showFragment(PassSourceBeanList bean,
            boolean isActionbarRight,String location,String city_for_receivers) {
        fragment = SourceWhoFragment.newInstance(bean, isActionbarRight,location,city_for_receivers);
        FragmentTransaction mVj = getSupportFragmentManager()
                .beginTransaction();
        // The fragment is added, not replaced, into the fragment container.
        mVj.add(R.id.fragment, fragment);
        mVj.commit();
    }

}
