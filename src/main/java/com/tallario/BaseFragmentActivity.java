/*
 * Hosts one fragment chosen by the integer extra EXTRA_FRAGMENT_TYPE: initView builds it from the
 * intent's extras and places it in R.id.fragment, and onActivityResult forwards results to it. For
 * the comments type only, a gesture detector is installed and fed every touch in
 * dispatchTouchEvent. There, a long, mostly horizontal, fast rightward swipe closes the screen. An
 * unknown or missing type leaves the container empty.
 */
package com.tallario;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tallario.fragment.BaseFragment;
import com.tallario.fragment.CommentsFragment;
import com.tallario.fragment.FavoritesFragment;
import com.tallario.fragment.HistroyFragment;
import com.tallario.fragment.MessageListFragment;
import com.tallario.fragment.OrderFragment;
import com.tallario.fragment.OrderListFragment;
import com.tallario.fragment.PushListFragment;
import com.tallario.fragment.SearchFragment;
import com.tallario.common.Logger2;

public class BaseFragmentActivity extends BaseActivity {
	public static final String EXTRA_FRAGMENT_TYPE = "extra_fragment_type";
	public static final int FRAGMENT_TYPE_SEARCH = 1123;
	public static final int FRAGMENT_TYPE_HISTROY = 1223;
	public static final int FRAGMENT_TYPE_COMMENTS = 1323;
	public static final int FRAGMENT_TYPE_FAV = 1423;
	public static final int FRAGMENT_TYPE_ORDER_LIST = 1523;
	public static final int FRAGMENT_TYPE_PUSH_LIST = 1623;
	public static final int FRAGMENT_TYPE_MSG_LIST = 1723;
	public static final int FRAGMENT_TYPE_ORDER = 1823;

	/**
	 * Last type read from the intent; the default 0 matches no case.
	 */
	protected int fragmentType = 0;

	Fragment mFragment;

	@Override
	int getLayoutId() {
		return R.layout.activity_base_fragment;
	}

	@Override
	void initView() {

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();

		mFragment = getFragmentByType();
		// The transaction is committed only when a fragment was built.
		if (mFragment != null) {
			t.replace(R.id.fragment, mFragment).commit();
		}
	}

	/**
	 * Also sets fragmentType and, for the comments type, gestureDetector. onGestureListener is
	 * already set by then because field initializers run before onCreate.
	 */
	private BaseFragment getFragmentByType() {
		BaseFragment fragment = null;
		Intent intent = getIntent();
		if (intent != null) {
			fragmentType = intent.getIntExtra(EXTRA_FRAGMENT_TYPE, 0);
			Logger2.logInfo("BaseFragmentActivity", "EXTRA_FRAGMENT_TYPE = " + fragmentType);
			switch (fragmentType) {
			case FRAGMENT_TYPE_SEARCH:
				fragment = new SearchFragment();
				break;

			case FRAGMENT_TYPE_HISTROY:
				fragment = new HistroyFragment();
				break;

			case FRAGMENT_TYPE_COMMENTS:
				String docid = intent.getStringExtra("docid");
				String doctype = intent.getStringExtra("doctype");
				fragment = CommentsFragment.newInstance(docid, doctype);
				gestureDetector = new GestureDetector(this, onGestureListener);
				break;

			case FRAGMENT_TYPE_FAV:
				fragment = new FavoritesFragment();
				break;

			case FRAGMENT_TYPE_ORDER_LIST:
				String channel_id = intent.getStringExtra("channel_id");
				String name = intent.getStringExtra("name");
				String url = intent.getStringExtra("url");
				String title = intent.getStringExtra("title");
				String isOrder = intent.getStringExtra("isorder");
				// position is -1 when the extra is absent.
				int position = intent.getIntExtra("position", -1);
				fragment = OrderListFragment.newInstance(channel_id, name, url,
						title, isOrder, position);
				break;

			case FRAGMENT_TYPE_PUSH_LIST:
				fragment = new PushListFragment();
				break;

			case FRAGMENT_TYPE_MSG_LIST:
				fragment = new MessageListFragment();
				break;

			case FRAGMENT_TYPE_ORDER:
				fragment = OrderFragment.newInstance();
				break;
			default:
				break;
			}
		}
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.logInfo("BaseFragmentActivity", "***" + requestCode + " resultCode:" + resultCode);
		if (mFragment != null) {
			// Passes every result on to the hosted fragment, whatever the requestCode.
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private GestureDetector gestureDetector;

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// slipping_x is positive for a left-to-right swipe; slipping_y is measured upward.
			final float slipping_x = e2.getX() - e1.getX();
			final float slipping_x_abs = Math.abs(slipping_x);
			final float slipping_y = e1.getY() - e2.getY();
			final float slipping_y_abs = Math.abs(slipping_y);
			Logger2.logInfo("BaseFragmentActivity", "velocityX = " + velocityX + " slipping_x = "
					+ slipping_x + " slipping_y_abs = " + slipping_y_abs);
			// 根据滑动距离与角度进行判断
			if (slipping_x_abs < 200 || slipping_y_abs > slipping_x_abs
					|| 2 * slipping_y_abs > slipping_x_abs)
				return false;
			// The check above rejects swipes under 200 px horizontally or with vertical travel
			// over half the horizontal. For example, dx 300 and dy 100 passes (200 ≤ 300), but dy
			// 160 fails (320 > 300). A passing swipe finishes the activity only if it moves
			// rightward at over 1000 px/s; a fast leftward one is still reported as handled.
			if (slipping_x > 0 && velocityX > 1000) {
				BaseFragmentActivity.this.finish();
			}

			return true;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's result is ignored and the event always continues to normal dispatch,
			// so child views still receive touches while the swipe is watched.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Any exception thrown by the default back handling is printed instead of propagating.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
