/*
 * Shows the comment list for one report inside an action bar screen. initData sets the action
 * bar's back icon and reply label. It then builds a ZhiKuCommentsFragment from the intent extras
 * "reportid", "replyneed" and "replystate" and adds it to the layout's fragment container.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.R;
import com.tallario._fragment.ZhiKuCommentsFragment;
import com.tallario.common.Logger2;

public class ZhiKuCommentActivity extends BaseActionBarActivity {
	private final String tag = "ZhiKuCommentActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_base_fragment_actionbar;
	}

	@Override
	protected void initData() {
		super.initData();
		// The action bar is set up before the fragment is added.
		initActionBar();
		initFragment();
	}

	private void initFragment() {
		Intent intent = getIntent();
		String reportid = intent.getStringExtra("reportid");
		// Without these extras replyNeed defaults to 1 and state to 0; reportid is null when its
		// extra is absent.
		int replyNeed = intent.getIntExtra("replyneed", 1);
		int state = intent.getIntExtra("replystate",0);
		Logger2.logInfo(tag, "initFragment reportid="+reportid+" replyneed="+replyNeed+" replystate="+state);
		ZhiKuCommentsFragment commentsFragment = ZhiKuCommentsFragment.newInstance(reportid,replyNeed,state);
		// Adds the comments fragment into R.id.fragment, which the layout returned by
		// getLayoutId provides; initData must run after that layout is set.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment, commentsFragment);
		transaction.commit();		
	}
	private void initActionBar() {
		this.setActionbarLeftDrawable(R.drawable.ico50_arrow);
		this.setLeftText(R.string.str_zhiku_reply, "");
		this.setTitleText(-1);
	}
}
