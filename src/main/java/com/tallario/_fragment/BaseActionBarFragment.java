/*
 * Wires a shared action bar (left slot, title, right slot) found inside the fragment's root view
 * and routes its clicks to overridable hooks. BaseFragment.onCreateView calls initViews once,
 * after the root view is inflated; initViews looks up the action bar views and attaches one shared
 * listener. The setters then switch each slot between image, text or avatar and store a tag string
 * on it. The listener picks a hook by view id: onLeftClick, onRightClick, or onTitleClick, which
 * runs only when the title view carries a String tag. Call the setters only after initViews has
 * found the action bar views.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class BaseActionBarFragment extends BaseFragment {
	/**
	 * Null until initViews runs, and null for good when the layout has no R.id.actionbar view.
	 */
	protected View actionBarView;
	protected TextView titleText;
	protected LinearLayout leftLayout;
	LinearLayout rightLayout;
	TextView rightText;
	TextView leftText;
	ImageView leftImage;
	ImageView rightImage;
	/**
	 * The right slot shows the user's avatar here through showUserAvatar; rightImage holds plain
	 * icons instead.
	 */
	CircleImageView rightCircleImage;
	ImageView titleImage;
	protected View topLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		actionBarView = view.findViewById(R.id.actionbar);
		if (actionBarView != null) {
			leftLayout = (LinearLayout) view.findViewById(R.id.ll_actionbar_left);
			leftImage = (ImageView) view.findViewById(R.id.iv_actionbar_left);
			leftText = (TextView) view.findViewById(R.id.tv_actionbar_left);
			// The left slot is used here without a null check, so any layout with an actionbar
			// view must also contain ll_actionbar_left; the other parts are null-checked or only
			// stored.
			leftLayout.setOnClickListener(clickListener);

			rightLayout = (LinearLayout) view.findViewById(R.id.ll_actionbar_right);
			rightText = (TextView) view.findViewById(R.id.tv_actionbar_right);
			titleText = (TextView) view.findViewById(R.id.tv_actionbar_title);
			titleImage = (ImageView) view.findViewById(R.id.iv_actionbar_title);
			topLine = view.findViewById(R.id.view_line_top);
			if (rightLayout != null) {
				rightLayout.setOnClickListener(clickListener);
			}
			rightImage = (ImageView) view.findViewById(R.id.iv_actionbar_right);
			rightCircleImage = (CircleImageView) view.findViewById(R.id.iv_actionbar_rightcircle);
			if (titleText != null) {
				titleText.setOnClickListener(clickListener);
			}
			if (titleImage != null) {
				titleImage.setOnClickListener(clickListener);
			}
		}
	}

	// 优先显示服务器头像，其次第三方头像，都没有时显示默认图标
	protected void showUserAvatar(boolean isBlackBg) {
		// Sets the avatar's size (24dp square with 10dp margins) only when a URL is loaded; the
		// fallback icon keeps rightImage's own layout.
		if (rightLayout != null) {
			rightLayout.setTag("");
			rightLayout.setVisibility(View.VISIBLE);
			rightCircleImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.GONE);

			LinearLayout.LayoutParams user_layoutparams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(context, 24f), DensityUtil.dip2px(context, 24f));
			user_layoutparams.setMargins(DensityUtil.dip2px(context, 10.0f), DensityUtil.dip2px(context, 10.0f),
					DensityUtil.dip2px(context, 10.0f), DensityUtil.dip2px(context, 10.0f));
			// An avatar value counts only if it is non-null, longer than 8 characters and not the
			// literal text "null"; an empty string fails the length check and falls through to the
			// next branch.
			if (getNanduApplication().getUserAvatar() != null && getNanduApplication().getUserAvatar().length() > 8
					&& !getNanduApplication().getUserAvatar().equals("null")) {
				Logger2.logInfo(BaseActionBarFragment.class.getSimpleName(),
						"服务器 getUserAvatar:" + getNanduApplication().getUserAvatar());
				rightCircleImage.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.GONE);
				rightCircleImage.setLayoutParams(user_layoutparams);
				imageLoader.displayImage(getNanduApplication().getUserAvatar(), rightCircleImage, avatarOptions);
			} else if (getNanduApplication().getThirdUserAvatar() != null
					&& getNanduApplication().getThirdUserAvatar().length() > 8
					&& !getNanduApplication().getThirdUserAvatar().equals("null")) {
				rightCircleImage.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.GONE);
				rightCircleImage.setLayoutParams(user_layoutparams);
				Logger2.logInfo(BaseActionBarFragment.class.getSimpleName(),
						"第三方 getUserAvatar：" + getNanduApplication().getThirdUserAvatar());
				imageLoader.displayImage(getNanduApplication().getThirdUserAvatar(), rightCircleImage, avatarOptions);
			} else {
				rightCircleImage.setVisibility(View.GONE);
				rightImage.setVisibility(View.VISIBLE);
				Logger2.logInfo(BaseActionBarFragment.class.getSimpleName(), "什么都没有 getUserAvatar");
				// isBlackBg picks the white icon variant so it stays visible on a dark action bar.
				if (isBlackBg) {
					rightImage.setImageResource(R.drawable.ico50_user_white);
				} else {
					rightImage.setImageResource(R.drawable.ico50_user);
				}
			}
		}
	}

	protected void setTopLineVisibility(int visibility) {
		if (topLine != null) {
			topLine.setVisibility(visibility);
		}
	}

	protected void setTopLineBackground() {
		if (topLine != null) {
			topLine.setBackgroundResource(R.color.actionbar_bg3);
		}
	}

	/**
	 * Created with the instance, so it already exists when initViews attaches it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_actionbar_left:
				onLeftClick(v);
				break;
			case R.id.tv_actionbar_title:
				// The tag must be a String or null; setTitle and setTitleText(int, String) store
				// one, and a title with no tag ignores clicks.
				String titleStr = (String) v.getTag();
				if (titleStr != null) {
					onTitleClick(v, titleStr);
				}
				break;
			case R.id.iv_actionbar_title:
				String titleStr2 = (String) v.getTag();
				if (titleStr2 != null) {
					onTitleClick(v, titleStr2);
				}
				break;
			case R.id.ll_actionbar_right:
				onRightClick(v);
				break;
			}
		}
	};

	public void setLeftIcon(int resource) {
		setLeftIcon(resource, "");
	}

	public void setLeftIcon(int resource, String tagStr) {
		// -1 hides the slot; here INVISIBLE keeps its width, so the title does not shift, while
		// setLeftText(-1) uses GONE and frees the space.
		if (resource != -1) {
			leftLayout.setTag(tagStr);
			leftImage.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			leftImage.setImageResource(resource);
			leftLayout.setVisibility(View.VISIBLE);
			Logger2.logDebug("BaseActionbarFragment", String.valueOf(leftLayout.getVisibility() == View.VISIBLE));
		} else {
			leftLayout.setVisibility(View.INVISIBLE);
		}
	}

	protected void setLeftText(int resource, String tagStr) {
		if (resource != -1) {
			leftLayout.setTag(tagStr);
			leftImage.setVisibility(View.GONE);
			leftLayout.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.VISIBLE);
			leftText.setText(resource);
		} else {
			leftLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Tags the title so clicks reach onTitleClick with tagStr; titleText must exist, since it is
	 * tagged without a check.
	 */
	protected void setTitleText(int resource, String tagStr) {
		// As in setTitle, titleImage is optional and is only tagged when the layout contains it.
		if (titleImage != null) {
			titleImage.setTag(tagStr);
		}
		titleText.setTag(tagStr);
		setTitleText(resource);
	}

	protected void setTitleText(int resource) {
		if (titleText != null) {
			if (resource != -1) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(resource);
				// Clears any background that setTitleBackground placed on titleImage, so the image
				// and the text do not show together.
				if (titleImage != null) {
					titleImage.setBackgroundResource(0);
				}
			} else {
				titleText.setVisibility(View.GONE);
			}
		}
	}

	public void setTitleTextColor(int color) {
		if (titleText != null) {
			// color is a color resource id, which is resolved here, not an ARGB value.
			titleText.setTextColor(getResources().getColor(color));
		}
	}

	@SuppressWarnings("unused")
	private void setTitleBackground(int resource) {
		if (titleText != null) {
			if (resource != -1) {
				titleText.setVisibility(View.VISIBLE);
				// The text is blanked but left visible, so the title keeps its place while
				// titleImage's background shows.
				titleText.setText("");

				if (titleImage != null) {
					titleImage.setBackgroundResource(resource);
				}
			} else {
				titleText.setVisibility(View.GONE);
			}
		}
	}

	public void setTitle(String titleStr, String tagStr) {
		if (titleImage != null) {
			titleImage.setTag(tagStr);
		}
		titleText.setTag(tagStr);
		setTitleText(titleStr);
	}

	protected void setTitleText(String text) {
		// Null or empty text, as StringUtils.isEmpty judges it, hides the title instead of showing
		// a blank one.
		if (!StringUtils.isEmpty(text)) {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(text);
		} else {
			titleText.setVisibility(View.GONE);
		}
	}

	protected void setRightTextColor(int color) {
		if (rightText != null) {
			rightText.setTextColor(getResources().getColor(color));
		}
	}

	protected void setRightText(int resource) {
		setRightText(resource, "");
	}

	protected void setRightText(int resource, String tagStr) {
		if (resource != -1) {
			rightLayout.setTag(tagStr);
			rightImage.setVisibility(View.GONE);
			rightCircleImage.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(resource);
		} else {
			rightLayout.setVisibility(View.GONE);
		}
	}

	protected void setRightText(String rightTextStr) {
		setRightText(rightTextStr, "");
	}

	protected void setRightText(String rightTextStr, String tagStr) {
		// Only null hides the slot; an empty string still shows an empty, clickable right area.
		if (rightTextStr != null) {
			rightLayout.setTag(tagStr);
			rightImage.setVisibility(View.GONE);
			rightCircleImage.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightTextStr);
		} else {
			rightLayout.setVisibility(View.GONE);
		}
	}

	public void setRightIcon(int resource) {
		setRightIcon(resource, "");
	}

	protected void setRightIcon(int resource, String tagStr) {

		// Like setRightText for the text, this makes rightImage visible again, even after
		// showUserAvatar or a text call has hidden it.
		if (resource != -1) {
			rightLayout.setTag(tagStr);
			rightText.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(resource);
			// The avatar view is hidden as well, so an avatar from showUserAvatar does not stay
			// next to the icon.
			rightCircleImage.setVisibility(View.GONE);
		} else {
			rightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Default hooks do nothing; subclasses override the ones they need. part is the title view's
	 * tag string.
	 */
	protected void onTitleClick(View v, String part) {
	}

	protected void onRightClick(View v) {
	}

	protected void onLeftClick(View v) {
	}

	public void setActionBarBackground(int resource) {
		// Does nothing when the layout has no action bar.
		if (actionBarView != null) {
			Logger2.logInfo("BaseActionBarActivity", "setActionbarBackground");
			actionBarView.setBackgroundResource(resource);
		}
	}
}
