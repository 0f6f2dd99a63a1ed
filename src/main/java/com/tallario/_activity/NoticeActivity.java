/*
 * Shows the notice list in a NoticeFragment, which initViews adds to R.id.fragment after setting
 * up the action bar. Clicking the title scrolls the list back to the top, and the right text opens
 * BlockListActivity. onCreate records a "Notice_visit" statistics event. Each setup step catches
 * its exceptions and only prints them, so a failure leaves the screen partly built instead of
 * crashing.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tallario.R;
import com.tallario._fragment.NoticeFragment;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;

public class NoticeActivity extends BaseActionBarActivity {
    private final String tag = "NoticeActivity";
    private NoticeFragment noticeFragment;

    @Override
    int getLayoutId() {
        return R.layout.activity_base_fragment_actionbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logInfo(tag,"Oncreat()");
        ShareStatistics.recordEvent(context, "Notice_visit");
    }

    @Override
    protected void initViews() {
        try{
            super.initViews();
            initActionbar();
            addFragment();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 列表回顶监听
     */
    @Override
    protected void onTitleClick(View v,String tag) {
        // Acts only for the "notice" title tag and a list that has child views. The instant jump
        // followed by a smooth scroll both end at position 0.
        if(tag.equals("notice") && noticeFragment.getRecyclerView().getChildCount()>0){
            noticeFragment.getRecyclerView().scrollToPosition(0);
            noticeFragment.getRecyclerView().smoothScrollToPosition(0);
        }
    }
    private void initActionbar() {
        try {
            setActionbarBackground(R.color.actionbar_bg3);
            setActionbarLeftDrawable(R.drawable.ico50_arrow);
            setRightText(R.string.actionbar_title_blocklist);
            // The right text and the title each get their own color after their text is set.
            rightText.setTextColor(getResources().getColor(R.color.actionbar_bg));
            setTitle(R.string.actionbar_title_notice,"notice");
            titleText.setTextColor(getResources().getColor(R.color.actionbar_bg2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActionbarRightClick(View v) {
        super.onActionbarRightClick(v);
        Logger2.logInfo(tag, "onActionbarRightClick:");
        // Opens the block list only once addFragment has created the fragment.
        if (noticeFragment != null) {
            startActivity(new Intent(context,BlockListActivity.class));
        }
    }

    private void addFragment(){
        try {
            // Both factory arguments are null.
            noticeFragment = NoticeFragment.newInstance(null, null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, noticeFragment);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
