/*
 * Builds a side menu of five selectable rows plus search and about controls. Tapping a row
 * highlights only that row and passes its tag position to MainActivity.changeFragment.
 * selectedByPosition lets outside code set the highlight by index without switching fragments. The
 * search row and the search box both start BaseFragmentActivity. The about icon starts
 * AboutActivity.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallario._activity.AboutActivity;
import com.tallario.BaseFragmentActivity;
import com.tallario.MainActivity;
import com.tallario.R;

import java.util.ArrayList;

public class MainLeftFragment extends BaseFragment {
	
	ArrayList<LinearLayout> leftItems;
	LinearLayout llHome;
	LinearLayout llNews;
	LinearLayout llLsb;
	LinearLayout llWei;
	LinearLayout llPaper;
	LinearLayout llSearch;
	ImageView ivAbout;
	
	/**
	 * All five rows share this listener. If the tag is not an Integer, or the host is not a
	 * MainActivity, the catch swallows the error, so the highlight still moves but no fragment
	 * change happens.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			for (LinearLayout item : leftItems) {
				if (item == v) {
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
			}
			
			try {
				MainActivity activity = (MainActivity)getActivity();
				int position = (Integer)v.getTag();
				if(activity!= null){
					activity.changeFragment(position);
				}
			} catch (Exception e2) {
			}
			
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_left;
	}
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		llHome = findLinearLayoutById(rootView, R.id.ll_main_left_home);
		llNews = findLinearLayoutById(rootView, R.id.ll_main_left_news);
		llLsb = findLinearLayoutById(rootView, R.id.ll_main_left_lsb);
		llWei = findLinearLayoutById(rootView, R.id.ll_main_left_wei);
		llPaper = findLinearLayoutById(rootView, R.id.ll_main_left_paper);
		llSearch = findLinearLayoutById(rootView, R.id.ll_main_left_search);
		ivAbout = findImageViewById(rootView, R.id.iv_main_left_about);
		
		// Home starts highlighted, which matches its tag position 0.
		llHome.setSelected(true);
		
		leftItems = new ArrayList<LinearLayout>();
		
		leftItems.add(llHome);
		leftItems.add(llNews);
		leftItems.add(llLsb);
		leftItems.add(llWei);
		leftItems.add(llPaper);
		
		// each item's tag is its position, passed on to changeFragment
		int position = 0;
		// Home gets tag 0, News 1, Lsb 2, Wei 3 and Paper 4. Search is not in this list, so it is
		// never highlighted.
		for (LinearLayout item : leftItems) {
			item.setOnClickListener(onClickListener);
			item.setTag(position ++);
		}
		
		llSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
				
			}
		});
		
		// The search box opens the same search screen as the search row instead of taking input
		// here.
		findViewById(rootView, R.id.searchEditText).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
				
			}
		});
		
		ivAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				about();
				
			}
		});
		
	}
	
	/**
	 * This needs the fragment to be attached, since getActivity supplies both the Intent context
	 * and the launcher.
	 */
	private void about(){
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		getActivity().startActivity(intent);
	}
	
	private void search(){
		Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
		// 1123 selects the search fragment in BaseFragmentActivity
		intent.putExtra("extra_fragment_type", 1123);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Any position outside 0 to 4 clears every row. If leftItems is still null because initView
	 * has not run, the exception is swallowed and nothing changes.
	 */
	public void selectedByPosition(int position){
		try {
			for(int i=0;i<leftItems.size();i++){
				LinearLayout item = leftItems.get(i);
				if(position == i){
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
			}
		} catch (Exception e) {
		}
	}
}
