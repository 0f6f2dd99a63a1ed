/*
 * Hosts a ZhiKuSub1Fragment list for one category, named by the "name" and "cateid" intent extras.
 * initViews reads the extras first because showFragment needs cateId and setupActionBar needs
 * name, then adds the fragment to the R.id.fragment container and titles the action bar.
 */
package com.tallario._activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tallario.R;
import com.tallario._fragment.BaseRecyclerviewFragment;
import com.tallario._fragment.ZhiKuSub1Fragment;

public class ZhikuOrderActivity extends BaseActionBarActivity{
	private final String tag="ZhikuOrderActivity";
	private BaseRecyclerviewFragment fragment;
	private String name,cateId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	int getLayoutId()
	{
		return R.layout.activity_base_list;
	}
	@Override
	protected void initViews()
	{
		super.initViews();
		loadIntentExtras();
		showFragment();
		setupActionBar();
	}
	private void loadIntentExtras()
	{
		name=getIntent().getStringExtra("name");
		cateId=getIntent().getStringExtra("cateid");
	}
	private void showFragment()
	{
		fragment=ZhiKuSub1Fragment.newInstanceWithId(cateId);
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment,fragment);
		// commit schedules the transaction, so the fragment attaches after initViews returns, not
		// inside this call.
		ft.commit();
	}
	private void setupActionBar(){
		setActionbarLeftDrawable(R.drawable.ico50_arrow);
		setActionbarTitleColor(-1);
		setTitle(name, "");
	}
}
