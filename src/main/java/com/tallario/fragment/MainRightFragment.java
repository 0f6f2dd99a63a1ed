/*
 * Runs the main screen's side menu. It switches between a logged-in header (name and round avatar)
 * and a panel of login choices, shows unread counts read from preferences, and turns taps on seven
 * menu rows into page switches or activity launches. initView finds every view, tags each menu row
 * with its index in leftItems, builds the avatar options and then fills in user and count data;
 * the two public update methods can be called again later to refresh that data. Menu-row taps go
 * through onClickListener, which tracks currentPos and frontPos, redraws on/off icons and tells
 * MainActivity which page to show, while login, register and header taps go through onClick.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.BaseFragmentActivity;
import com.tallario.FeedbackActivity;
import com.tallario._activity.LoginActivity;
import com.tallario.MainActivity;
import com.tallario.R;
import com.tallario._activity.RegisterActivity;
import com.tallario._activity.SettingActivity;
import com.tallario._activity.UserInfoActivity;
import com.tallario.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MainRightFragment extends BaseFragment implements View.OnClickListener {

	ImageView ivPortrait;
	private TextView tvUsername;
	LinearLayout llHome;
	RelativeLayout rlSetting;
	RelativeLayout rlMsgList;
	RelativeLayout rlReply;
	RelativeLayout rlPushList;
	RelativeLayout rlHistroy;
	RelativeLayout rlBomb;

	RelativeLayout rlLoginWithQQ;
	RelativeLayout rlLoginWithWeibo;
	RelativeLayout rlLoginWithWeixin;
	RelativeLayout rlLoginWithPhone;
	LinearLayout llLogined;
	LinearLayout llLogouted;
	TextView tvPushNew;
	TextView tvMsgNew;
	
	LinearLayout llregister;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Menu rows in tag order: home 0, push 1, history 2, reply 3, messages 4, bomb 5, setting 6;
	 * the tag is the value handed to MainActivity.changeFragment for rows other than setting and
	 * bomb.
	 */
	public ArrayList<View> leftItems;
	private DisplayImageOptions portraitOptions;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_right;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// Exactly one of these two panels is visible at a time, chosen by updateInfoIfNeed from
		// the login state.
		llLogined = findLinearLayoutById(rootView, R.id.ll_fragment_main_right_logined);
		llLogouted = findLinearLayoutById(rootView, R.id.ll_fragment_main_right_logouted);
		
		llHome = findLinearLayoutById(rootView, R.id.ll_main_left_home);
		//注册
		llregister=findLinearLayoutById(rootView, R.id.fragment_left_ll_register);
		llregister.setOnClickListener(this);
		// Home starts selected, which matches the initial currentPos of 0.
		llHome.setSelected(true);
		tvPushNew = findTextViewById(rootView, R.id.tv_main_right_push_new);
		llLogined.setOnClickListener(this);
		rlSetting = findRelativeLayoutById(rootView, R.id.rl_main_right_setting);
		rlMsgList = findRelativeLayoutById(rootView, R.id.rl_main_right_msg);
		tvMsgNew = findTextViewById(rootView, R.id.tv_main_right_push_msg_new);
		rlReply = findRelativeLayoutById(rootView, R.id.rl_main_right_reply);
		rlPushList = findRelativeLayoutById(rootView, R.id.rl_main_right_push);
		rlHistroy = findRelativeLayoutById(rootView, R.id.rl_main_right_histroy);
		rlBomb = findRelativeLayoutById(rootView, R.id.rl_main_right_bomb);

		tvUsername = findTextViewById(rootView, R.id.tv_main_right_name);
		ivPortrait = findImageViewById(rootView, R.id.iv_main_right_portrait);

		//右侧登陆注销
		rlLoginWithQQ = findRelativeLayoutById(rootView, R.id.rl_login_with_qq);
		rlLoginWithWeibo = findRelativeLayoutById(rootView, R.id.rl_login_with_weibo);
		rlLoginWithWeixin = findRelativeLayoutById(rootView, R.id.rl_login_with_weixin);
		rlLoginWithPhone = findRelativeLayoutById(rootView, R.id.rl_login_with_phone);

		rlLoginWithQQ.setOnClickListener(this);
		rlLoginWithWeibo.setOnClickListener(this);
		rlLoginWithWeixin.setOnClickListener(this);
		rlLoginWithPhone.setOnClickListener(this);

		leftItems = new ArrayList<View>();
		leftItems.add(llHome);
		leftItems.add(rlPushList);
		leftItems.add(rlHistroy);
		leftItems.add(rlReply);
		leftItems.add(rlMsgList);
		leftItems.add(rlBomb);
		leftItems.add(rlSetting);
		
		// Each row's tag is its list index, so reordering the adds above changes which page every
		// row opens.
		int i = 0;
		for(View item:leftItems){
			item.setOnClickListener(onClickListener);
			item.setTag(Integer.valueOf(i));
			i++;
		}
		// Avatars are cached in memory and on disk, an empty URI shows img_no, and the bitmap is
		// drawn with corner radius 100.
		portraitOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.img_no)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();
		// These run after portraitOptions is built so that the first avatar load already uses
		// those options.
		updateInfoIfNeed();
		updatePushInfoIfNeed();
	}
	private void login(){
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		getActivity().startActivity(intent);
	}
//	跳转注册界面
	private void register(){
		Intent intent = new Intent(getActivity(),RegisterActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Shows a badge only for a non-zero count, e.g. a stored count of 3 shows "3"; nothing changes
	 * unless isAddActivity() returns true.
	 */
	public void updatePushInfoIfNeed(){
		if(this.isAddActivity()){
			int count = PreferenceUtils.getInt(getActivity(), "sp_key_push_count");
			// INVISIBLE rather than GONE keeps the badge's space in the row layout.
			if(count == 0){
				tvPushNew.setVisibility(View.INVISIBLE);
			}else{
				tvPushNew.setVisibility(View.VISIBLE);
				tvPushNew.setText(""+count);
			}
			// The same message-count key is set to 0 by MessageListFragment.initView when the
			// message list is opened.
			count = PreferenceUtils.getInt(getActivity(), "sp_key_pmsg_count");
			if(count == 0){
				tvMsgNew.setVisibility(View.INVISIBLE);
			}else{
				tvMsgNew.setVisibility(View.VISIBLE);
				tvMsgNew.setText(""+count);
			}
		}
    }
	
	/**
	 * Reads login state, name and avatar URL from the application object and swaps the header
	 * panels accordingly.
	 */
	public void updateInfoIfNeed(){
		if(this.isAddActivity()){
			boolean isLogined = this.getNanduApplication().isLoggedIn();
			if(isLogined){
				llLogined.setVisibility(View.VISIBLE);
				llLogouted.setVisibility(View.GONE);
				tvUsername.setText(getNanduApplication().getUserName());
				// The placeholder is set before the async load so a previously shown picture is
				// not left in place while the new one downloads.
				ivPortrait.setImageResource(R.drawable.img_no);
				imageLoader.displayImage(getNanduApplication().getUserAvatar(), ivPortrait, portraitOptions);
			}else{
				llLogined.setVisibility(View.GONE);
				llLogouted.setVisibility(View.VISIBLE);
				ivPortrait.setImageResource(R.drawable.icon50_user);
			}
		}
	}
	
	/**
	 * Sets every menu row to its off icon and unselected text color; setLayoutSelectStatus then
	 * lights up one row.
	 */
	private void clearLayoutSelectStatus(){
		ColorStateList notSelectColor = getActivity().getBaseContext().getResources().getColorStateList(R.color.fragment_main_left_item_text_color_not_select);

		llHome.findViewById(R.id.fragment_main_left_iv_home).setBackgroundResource(R.drawable.icon_home_off);
		((TextView)llHome.findViewById(R.id.fragment_main_left_tv_home)).setTextColor(notSelectColor);

		rlSetting.findViewById(R.id.fragment_main_left_iv_setting).setBackgroundResource(R.drawable.icon_setting_off);
		((TextView)rlSetting.findViewById(R.id.fragment_main_left_tv_setting)).setTextColor(notSelectColor);
		
		rlHistroy.findViewById(R.id.fragment_main_left_iv_history).setBackgroundResource(R.drawable.icon_history_off);
		((TextView)rlHistroy.findViewById(R.id.fragment_main_left_tv_history)).setTextColor(notSelectColor);
		
		rlReply.findViewById(R.id.fragment_main_left_iv_like).setBackgroundResource(R.drawable.icon_like_off);
		((TextView)rlReply.findViewById(R.id.fragment_main_left_tv_like)).setTextColor(notSelectColor);
		
		rlPushList.findViewById(R.id.fragment_main_left_iv_push).setBackgroundResource(R.drawable.icon_push_off);
		((TextView)rlPushList.findViewById(R.id.fragment_main_left_tv_push)).setTextColor(notSelectColor);
		
		rlMsgList.findViewById(R.id.fragment_main_left_iv_msg).setBackgroundResource(R.drawable.icon_message_off);
		((TextView)rlMsgList.findViewById(R.id.fragment_main_left_tv_msg)).setTextColor(notSelectColor);
		
		rlBomb.findViewById(R.id.fragment_main_left_iv_bomb).setBackgroundResource(R.drawable.icon_bomb_off);
		((TextView)rlBomb.findViewById(R.id.fragment_main_left_tv_bomb)).setTextColor(notSelectColor);
	}
	
	/**
	 * currentPos is the index of the last tapped row; frontPos keeps the last index below 5, i.e.
	 * a row other than bomb or setting.
	 */
	public int frontPos = 0;
	public int currentPos = 0;
	View.OnClickListener onClickListener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Example: from history (2) tapping setting gives frontPos 2, currentPos 6; tapping
			// bomb next leaves frontPos at 2 because 6 is not below 5.
			if(currentPos<5){
				frontPos = currentPos;
			}
			// Rows are matched by identity with the clicked view, so currentPos becomes that row's
			// list index.
			for(int i=0;i<leftItems.size();i++){
				View item = leftItems.get(i);
				if(item==v){
					currentPos = i;
					item.setSelected(true);
				}else{
					item.setSelected(false);
				}
			}
			// Clearing must come first; reversing these calls would turn the clicked row back off.
			clearLayoutSelectStatus();
			setLayoutSelectStatus(v);
			try {
				MainActivity activity = (MainActivity)getActivity();
				// Setting and bomb pass -1 to changeFragment and then open their own activity
				// instead of a page.
				if(v.getId()==R.id.rl_main_right_setting){
					if(activity!=null){
						activity.changeFragment(-1);
					}
					startSettingActivity();
				}else if(v.getId()==R.id.rl_main_right_bomb){
					if(activity!=null){
						activity.changeFragment(-1);
					}
					feedback();
				}
				else{
					// Any exception here, including a failed cast of the host to MainActivity, is
					// caught and ignored, leaving only the highlight change.
					int tag = (Integer)v.getTag();
					if(activity!=null){
						activity.changeFragment(tag);
					}
					
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Matches on view id; the home case draws through the passed view, the others through their
	 * fields, which point at the same rows.
	 */
	private void setLayoutSelectStatus(View view){
		ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.fragment_main_left_item_text_color_select);
		switch (view.getId()) {
		case R.id.ll_main_left_home:
			view.findViewById(R.id.fragment_main_left_iv_home).setBackgroundResource(R.drawable.icon_home_on);
			((TextView)view.findViewById(R.id.fragment_main_left_tv_home)).setTextColor(csl);
			break;
		case R.id.rl_main_right_setting:
			rlSetting.findViewById(R.id.fragment_main_left_iv_setting).setBackgroundResource(R.drawable.icon_setting_on);
			((TextView)rlSetting.findViewById(R.id.fragment_main_left_tv_setting)).setTextColor(csl);
			break;
		case R.id.rl_main_right_push:
			rlPushList.findViewById(R.id.fragment_main_left_iv_push).setBackgroundResource(R.drawable.icon_push_on);
			((TextView)rlPushList.findViewById(R.id.fragment_main_left_tv_push)).setTextColor(csl);
			break;
		case R.id.rl_main_right_histroy:
			rlHistroy.findViewById(R.id.fragment_main_left_iv_history).setBackgroundResource(R.drawable.icon_history_on);
			((TextView)rlHistroy.findViewById(R.id.fragment_main_left_tv_history)).setTextColor(csl);
			break;
		case R.id.rl_main_right_reply:
			rlReply.findViewById(R.id.fragment_main_left_iv_like).setBackgroundResource(R.drawable.icon_like_on);
			((TextView)rlReply.findViewById(R.id.fragment_main_left_tv_like)).setTextColor(csl);
			break;
		case R.id.rl_main_right_msg:
			rlMsgList.findViewById(R.id.fragment_main_left_iv_msg).setBackgroundResource(R.drawable.icon_message_on);
			((TextView)rlMsgList.findViewById(R.id.fragment_main_left_tv_msg)).setTextColor(csl);
			break;
		case R.id.rl_main_right_bomb:
			rlBomb.findViewById(R.id.fragment_main_left_iv_bomb).setBackgroundResource(R.drawable.icon_bomb_on);
			((TextView)rlBomb.findViewById(R.id.fragment_main_left_tv_bomb)).setTextColor(csl);
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * Handles register, login and logged-in header taps; menu rows get onClickListener instead.
	 */
	@Override
	public void onClick(View v) {
		// A tap on any non-menu view leaves every menu row deselected, since none of them equals
		// v.
		for(View item:leftItems){
			item.setSelected(item==v);
		}
		switch (v.getId()) {
			case R.id.fragment_left_ll_register:
				register();
				break;
			case R.id.ll_main_left_home:
				try{
					MainActivity activity = (MainActivity)getActivity();
					int tag = (Integer)v.getTag();
					if(activity!=null){
						activity.changeFragment(tag);
					}
				}catch (Exception e) {
				}
				break;
			case R.id.rl_login_with_phone:
				login();
				break;
			case R.id.rl_login_with_weixin:
				// The integer codes are passed through unchanged to MainActivity.login.
				loginWithOther(133);
				break;
			case R.id.rl_login_with_weibo:
				loginWithOther(122);
				break;
			case R.id.rl_login_with_qq:
				loginWithOther(111);
				break;
			case R.id.ll_fragment_main_right_logined:
				startUserInfoActivity();
			break;
			case R.id.rl_main_right_setting:
				startSettingActivity();
			break;
			default:
				break;
		}
	}


		/**
		 * Started through the host activity with request code 539, so the result is delivered to
		 * the activity rather than to this fragment.
		 */
		private void feedback() {
		Intent intent = new Intent(getActivity(),
				FeedbackActivity.class);
		getActivity().startActivityForResult(intent, 539);
	}

	/**
	 * Does nothing if the fragment is detached and getActivity() is null.
	 */
	public void loginWithOther(int type){
		MainActivity activity = (MainActivity)getActivity();
		if(activity!=null){
			activity.login(type);
		}
	}

	private void startPushListActivity() {
		startFragmentActivityByType(1623);
	}

	/**
	 * Opens the generic container activity, which receives the type in the "extra_fragment_type"
	 * extra.
	 */
	private void startFragmentActivityByType(int type) {
		Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        intent.putExtra("extra_fragment_type", type);
        getActivity().startActivity(intent);
	}
	private void  startSettingActivity(){
		 Intent intent = new Intent(getActivity(), SettingActivity.class);
	        getActivity().startActivityForResult(intent,539);
	}
	
	private void startUserInfoActivity(){
		Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        getActivity().startActivity(intent);
	}
	
	/**
	 * Changes only the selected state, not icons or colors; a position outside 0 to 6 deselects
	 * every row, and an exception such as leftItems being null before initView is swallowed.
	 */
	public void selectedByPosition(int position){
		try{
			for(int i=0;i<leftItems.size();i++){
				View item = leftItems.get(i);
				if(position==i){
					item.setSelected(true);
				}else{
					item.setSelected(false);
				}
			}
		}catch (Exception e) {
			
		}
	}
}
