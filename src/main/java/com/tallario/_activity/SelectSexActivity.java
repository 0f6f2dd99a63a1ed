/*
 * Runs the screen where the user picks a sex before choosing interests. The two image views each
 * open SelectInterestActivity with a "sex" extra and finish this screen. Skip and the back key
 * open SelectInterestActivity without the extra. togglePopup separately slides popupView in or
 * out, using popupShown to choose the direction and loading each animation on first use.
 */
package com.tallario._activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tallario.R;
import com.tallario.common.Logger2;
import com.umeng.analytics.MobclickAgent;

public class SelectSexActivity extends Activity {


	private Context mContext;

	private final String TAG = "SelectSexActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.nd_activity_selectsex);
		
		// popupView is looked up here because togglePopup reads it on every call.
		popupView = (View) findViewById(R.id.popup_source);
		
		
		bindClickListeners();
		
		Logger2.logInfo(TAG, "onCreate ");
	}

	@Override
	protected void onDestroy() {

		Logger2.logInfo(TAG, "MLink onDestroy");

		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * popupShown flips at the start of each toggle, before the animation runs, so it reflects the
	 * requested state rather than what is on screen.
	 */
	private boolean popupShown = false;
	private View popupView;
	private Animation enterAnimation;
	private Animation exitAnimation;
	public void togglePopup() {
		if(!popupShown) {

			popupShown = true;

			Logger2.logInfo(TAG, "nicknameFlag = B" + popupShown + " popupLayout.getHeight() mPopupAnchorView.getHeight():" + popupView.getHeight());

			popupView.setVisibility(View.VISIBLE);

			// enterAnimation is null only before the first show, so loading it and attaching its
			// listener happen once. bindClickListeners runs again here and replaces the existing
			// listeners with equivalent ones.
			if (enterAnimation == null) {
				bindClickListeners();
				
				enterAnimation = AnimationUtils.loadAnimation(this, R.anim.view_source_enter_animation_come);
				
				// setFillAfter keeps the view at the animation's end position once the animation
				// stops.
				enterAnimation.setFillAfter(true);
				enterAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) {
						// The popup becomes focusable only after it has fully slid in.
						popupView.setFocusable(true);
					}
				});
			}


			popupView.startAnimation(enterAnimation);
		}else if(popupShown) {
			popupShown = false;


			Logger2.logInfo(TAG, "nicknameFlag = C" + popupShown);

			if (exitAnimation == null) {
				exitAnimation = AnimationUtils.loadAnimation(this,R.anim.view_source_enter_animation_out);
				exitAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) {
						// The view is set to GONE only when the exit animation ends, so it stays
						// visible while it slides out.
						popupView.setVisibility(View.GONE);
				}
				});
			}


			popupView.startAnimation(exitAnimation);
		}

	}
	
	private void bindClickListeners() {
		
		View manView = findViewById(R.id.iv_man);
		View girlView = findViewById(R.id.iv_girl);
		// Skip passes no "sex" extra, so the next screen reads null for it.
		findViewById(R.id.iv_activity_skip).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(SelectSexActivity.this, SelectInterestActivity.class);
				SelectSexActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
				finish();
			}
		});
		
		girlView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(SelectSexActivity.this, SelectInterestActivity.class);
				// The extra string is passed through unchanged and later posted as the "sex"
				// parameter by SelectInterestActivity.
				intent.putExtra("sex", "女");
				SelectSexActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
				finish();
			}
		});
		manView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(SelectSexActivity.this, SelectInterestActivity.class);
				intent.putExtra("sex", "男");
				SelectSexActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger2.logInfo("MainActivity", "onKeyDown()1");
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bRet = true;

			Intent intent = new Intent(this, SelectInterestActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.in_base);
			finish();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
