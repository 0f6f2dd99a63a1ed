/*
 * Reads an array of image URLs, a start index and a caption from the intent, and pages through the
 * images with a ViewPager made of PhotoLargeFragments. A counter such as 2/5, followed by the
 * caption, is rewritten on every page change. onImageClick shows or hides that line.
 */
package com.tallario._activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.PhotoLargeFragment;

/**
 * Shows a list of pictures full size, one page each, with their caption.
 */
public class PhotoLargeActivity extends BaseActivity {
	private String[] list;
	private String info;
	private TextView infoText;

	@Override
	int getLayoutId() {
		return R.layout.activity_photo_large;
	}

	@Override
	void initViews() {
		list = getIntent().getStringArrayExtra("list");
		if (list == null) {
			// An empty array lets the pager and counter run when no list was passed.
			list = new String[0];
		}
		info = getIntent().getStringExtra("info");
		infoText = (TextView) findViewById(R.id.tv_photo_large_info);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_photo_large);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				PhotoLargeFragment fragment = new PhotoLargeFragment();
				fragment.setImageUrl(list[position]);
				return fragment;
			}

			@Override
			public int getCount() {
				return list.length;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		int idx = getIntent().getIntExtra("idx", 0);
		// An index outside the list is ignored and the pager stays on page 0.
		if (idx >= 0 && idx < list.length) {
			viewPager.setCurrentItem(idx);
		}
		// setCurrentItem does not report a page change when idx is 0 or skipped, so the counter is
		// set once here by hand.
		showInfo(viewPager.getCurrentItem());
	}

	private void showInfo(int position) {
		// Example: position 1 of 5 with info "Beach" shows "2/5  Beach"; with no info it shows
		// just "2/5".
		infoText.setText((position + 1) + "/" + list.length + (info == null ? "" : "  " + info));
	}

	public void onImageClick() {
		infoText.setVisibility(infoText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
