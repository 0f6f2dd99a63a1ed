/*
 * Adds a configurable action bar to the recycler-view fragment base. After the inherited view
 * setup, initViews4 looks up a left slot, a title text and icon, and a right slot in the inflated
 * layout, and routes their clicks through one shared listener. Subclasses call the setters to
 * switch each slot between icon, text and hidden. They override onLeftClicked, onRightClicked or
 * onTitleClicked to react. The tag set on a slot travels with its view to the listener, and a
 * title click reaches onTitleClicked only once a tag has been set.
 */
package com.tallario._fragment;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;

public abstract class BaseRecyclerviewFragmentActionBar extends BaseRecyclerviewFragment {
	protected TextView titleText;
	protected View actionBar;
	LinearLayout leftLayout;
	ImageView leftIcon;
	ImageView titleIcon;
	TextView leftText;
	LinearLayout rightLayout;
	ImageView rightIcon;
	TextView rightText;
	AppBarLayout appBarLayout;

	@Override
	protected void initViews(View v) {
		Logger2.logInfo("BaseRecyclerviewFragmentActionBar", "initView:");
		super.initViews(v);
		initViews4(v);
	}

	/**
	 * Fields are filled only when the layout contains the actionbar view. Otherwise they stay
	 * null, and only the setters that check for null, such as setTitle(int) and setTitleColor, do
	 * nothing. The left layout and title text are used without a check, so an action bar layout
	 * must contain them, while the right layout and title icon may be absent.
	 */
	protected void initViews4(View v) {
		actionBar = v.findViewById(R.id.actionbar);
		if (actionBar != null) {
			appBarLayout = (AppBarLayout) v.findViewById(R.id.appbar);
			leftLayout = (LinearLayout) v.findViewById(R.id.ll_actionbar_left);
			leftIcon = (ImageView) v.findViewById(R.id.iv_actionbar_left);

			leftText = (TextView) v.findViewById(R.id.tv_actionbar_left);
			leftLayout.setOnClickListener(clickListener);
			rightLayout = (LinearLayout) v.findViewById(R.id.ll_actionbar_right);
			rightText = (TextView) v.findViewById(R.id.tv_actionbar_right);
			titleText = (TextView) v.findViewById(R.id.tv_actionbar_title);
			titleIcon = (ImageView) v.findViewById(R.id.iv_actionbar_title);
			if (rightLayout != null) {
				rightLayout.setOnClickListener(clickListener);
			}
			rightIcon = (ImageView) v.findViewById(R.id.iv_actionbar_right);
			titleText.setOnClickListener(clickListener);
			if (titleIcon != null)
				titleIcon.setOnClickListener(clickListener);
		}
	}

	protected void initRecyclerView() {
		if (actionBar != null) {
			// keep the action bar fixed while the list scrolls
			AppBarLayout.LayoutParams actionBarLayoutParams = (AppBarLayout.LayoutParams) actionBar.getLayoutParams();
			actionBarLayoutParams.setScrollFlags(0);
		}
	}

	public void setLeftIcon(int icon) {
		setLeftIcon(icon, "");
	}

	/**
	 * An icon of -1 hides the slot with INVISIBLE, so it still takes its space. Any other value
	 * shows the icon in place of the left text. The tag goes on the layout, which is the view the
	 * click listener receives.
	 */
	public void setLeftIcon(int icon, String tag) {
		if (icon != -1) {
			leftLayout.setTag(tag);
			leftIcon.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			leftIcon.setImageResource(icon);
			leftLayout.setVisibility(View.VISIBLE);
			// The logged value is always "true" here, since the layout was just made visible.
			String msg = (leftLayout.getVisibility() == View.VISIBLE) + "";
			Logger2.logDebug(this.tag, msg);
		} else
			leftLayout.setVisibility(View.INVISIBLE);
	}

	protected void setLeftText(int icon) {
		setLeftText(icon, "");
	}

	/**
	 * Unlike setLeftIcon, -1 hides the slot with GONE, which releases its space. Any other value
	 * is a string resource id shown as the left text.
	 */
	protected void setLeftText(int icon, String tag) {
		if (icon != -1) {
			leftLayout.setTag(tag);
			leftIcon.setVisibility(View.GONE);
			leftLayout.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.VISIBLE);
			leftText.setText(icon);
		} else
			leftLayout.setVisibility(View.GONE);
	}

	/**
	 * The value is passed to setTitle(int) as a string resource for the title text. The tag put on
	 * both title views is what the click listener hands to onTitleClicked.
	 */
	protected void setTitleIcon( int icon, String tag) {
		titleIcon.setTag(tag);
		titleText.setTag(tag);
		setTitle(icon);
	}

	protected void setTitle(int title) {
		if (titleText != null)
			if (title != -1) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(title);
				// Resource 0 removes any drawable that setTitleBackground put on the icon, so the
				// text and the background image are not shown together.
				if (titleIcon != null)
					titleIcon.setBackgroundResource(0);
			} else {
				titleText.setVisibility(View.GONE);
			}
	}

	public void setTitleColor(int color) {
		if (titleText != null)
			titleText.setTextColor(getResources().getColor(color));
	}

	/**
	 * Puts the drawable on the title icon and empties the text rather than hiding it, so the title
	 * text view stays visible.
	 */
	private void setTitleBackground(int icon) {
		if (titleText != null)
			if (icon != -1) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText("");
				if (titleIcon != null) {
					titleIcon.setBackgroundResource(icon);
				}
			} else {
				titleText.setVisibility(View.GONE);
			}
	}

	public void setTitle(String title, String tag) {
		if (titleIcon != null)
			titleIcon.setTag(tag);
		titleText.setTag(tag);
		setTitleText(title);
	}

	/**
	 * An empty title hides the text view, and StringUtils.isEmpty decides what counts as empty.
	 */
	protected void setTitleText(String title) {
		if (!StringUtils.isEmpty(title)) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		} else {
			titleText.setVisibility(View.GONE);
		}
	}

	protected void setRightTextColor(int color) {
		if (rightText != null)
			rightText.setTextColor(getResources().getColor(color));
	}

	protected void setRightText(int icon) {
		setRightText(icon, "");
	}

	protected void setRightText(int icon, String tag) {
		if (icon != -1) {
			rightLayout.setTag(tag);
			rightIcon.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(icon);
		} else
			rightLayout.setVisibility(View.GONE);
	}
	protected void setRightText(String text) {
		setRightText(text, "");
	}

	/**
	 * Only null hides the slot; an empty string still shows the right layout with blank text.
	 */
	protected void setRightText(String text, String tag) {
		if (text != null) {
			rightLayout.setTag(tag);
			rightIcon.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(text);
		} else
			rightLayout.setVisibility(View.GONE);
	}

	public void setRightIcon(int icon) {
		setRightIcon(icon, "");
	}

	/**
	 * Shows the right icon and hides the right text, even if setRightText ran before.
	 */
	protected void setRightIcon(int icon, String tag) {
		if (icon != -1) {
			rightLayout.setTag(tag);
			rightText.setVisibility(View.GONE);
			rightIcon.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.VISIBLE);
			rightIcon.setImageResource(icon);
		} else
			rightLayout.setVisibility(View.GONE);
	}

	/**
	 * Closes the hosting activity by default, which suits the back arrow BlockListFragment puts in
	 * this slot.
	 */
	protected void onLeftClicked(View v) {
		getActivity().finish();
	}

	protected void onRightClicked(View v) {

	}

	protected void onTitleClicked(View v, String tag) {

	}

	/**
	 * Dispatches by view id, so only the views registered in initViews4 reach a handler. Both
	 * title views forward their tag, which must be a String or null, and a title click with no tag
	 * is dropped.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_actionbar_left:
					onLeftClicked(v);
					break;
				case R.id.tv_actionbar_title:
					String tag2 = (String) v.getTag();
					if (tag2 != null)
						onTitleClicked(v, tag2);
					break;
				case R.id.iv_actionbar_title:
					String tag4 = (String) v.getTag();
					if (tag4 != null)
						onTitleClicked(v, tag4);
					break;
				case R.id.ll_actionbar_right:
					onRightClicked(v);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Does nothing when the layout has no action bar. The id may be a drawable or a colour
	 * resource.
	 */
	public void setActionBarBackground(int icon) {
		if (actionBar != null) {
			Logger2.logInfo(tag, "setActionbarBackground");
			actionBar.setBackgroundResource(icon);
		}
	}

}
