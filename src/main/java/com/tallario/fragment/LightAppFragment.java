/*
 * Shows a paged news list fetched from a URL, with rows of one image and a title, and puts an
 * auto-scrolling photo pager of hot news in the list header. Refresh asks for page 1 and replaces
 * the pager data. Load-more asks for the base class page and appends items to the stored bean.
 * Pager data gets a copy at each end so swiping past either end lands on a copy, and the page
 * listener then jumps silently to the matching real page. photoData, mCurrentPagePosition and
 * mIsChanged are shared by onRefreshComplete, the page listener and mHandler, which advances the
 * pager from onResume until onPause or onStop drops its pending message.
 */
package com.tallario.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.HomePageBean;
import com.tallario.bean.NewsItem;
import com.tallario.utils.Constants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;
import com.tallario.widget.PositionBar;

import java.util.ArrayList;
import java.util.List;

public class LightAppFragment extends BaseListFragment {
	/**
	 * Built once by getTitle_ThreePic_Layout, and that same instance is returned on every later
	 * call.
	 */
	RelativeLayout.LayoutParams threeParams;
	private View headView;
	
	/**
	 * Holds five empty placeholders from addHeadView until the first refresh with hot news, then
	 * the wrapped hot news list.
	 */
	private List<NewsItem> photoData = new ArrayList<NewsItem>();

	ViewPager viewPager;
	PositionBar positionBar;
	TextView photoTitle;
	PhotosPagerAdapter photosPagerAdapter;
	boolean isLoop = false;

	HomePageFragment2 parent;

	String url;
	String name;
	String type;

	/**
	 * Set on every page selection and cleared when scrolling next goes idle, so the silent jump
	 * happens once per swipe.
	 */
	private boolean mIsChanged = false;
	/**
	 * True while headView is out of the list, so onRefreshComplete adds it back at most once.
	 */
	private boolean mHeadRemoved = false;
	/**
	 * Index of the real page within the wrapped list, kept in 1..size-2 when there are two or more
	 * photos.
	 */
	int mCurrentPagePosition = 1;

	/**
	 * url is returned as the refresh URL, and name becomes part of the saved-data key in
	 * getFragmentKey.
	 */
	public static LightAppFragment newInstance(HomePageFragment2 parent,
			String name, String url, String type) {
		LightAppFragment f = new LightAppFragment();
		f.url = url;
		f.name = name;
		f.type = type;
		f.parent = parent;
		return f;
	}

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		// If decoding throws, this empty default is still handed to HomePageBean.getBean.
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.logInfo("HomePageFragment", "getRefreshBean content = " + content);
		return HomePageBean.getBean(content);
	}

	@Override
	RequestParams getRefreshParams(RequestParams params) {
		// Refresh always starts again from page 1, with the page size taken from the base class
		// row field.
		params.put("page", "1");
		params.put("row", String.valueOf(row));
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	String getRefreshUrl() {
		return url;
	}

	@Override
	protected String getLoadMoreUrl() {
		return super.getLoadMoreUrl();
	}

	protected RequestParams getLoadMoreParams(RequestParams params) {
		// Unlike refresh, the page number comes from the base class page field.
		params.put("page", page);
		params.put("row", String.valueOf(row));
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	boolean canPullToRefresh() {
		return true;
	}

	boolean canLoadMore() {
		return true;
	}

	@Override
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		HomePageBean newBean = (HomePageBean) bean;
		// An empty item list tells the list view that no further pages will be requested.
		if (newBean != null
				&& StringUtils.sizeOf(newBean.items) == 0) {
			mListView.onLoadMoreAllCompleted();
		}
		if (newBean != null
				&& StringUtils.sizeOf(newBean.hotNews) > 0) {
			if (mHeadRemoved) {
				mListView.addHeaderView(headView);
				mHeadRemoved = false;
			}
			// photoData becomes the same list object as newBean.hotNews, so the wrapping below
			// also shows in hotNews and keeps the index lookups in onPageSelected aligned.
			photoData = newBean.hotNews;
			photoData = addData2PhotoDataList(photoData);
			photosPagerAdapter.notifyDataSetChanged();
			// A single photo is not wrapped, so its dots are hidden and page 0 is the only page.
			if (photoData.size() <= 1) {
				positionBar.setPageCount(photoData.size());
				positionBar.setVisibility(View.GONE);
				viewPager.setCurrentItem(0, false);
				photoTitle.setText(photoData.get(0).title);
				isLoop = false;
			} else {
				// The two wrap copies are not counted as dots. For example, 3 hot news become 5
				// entries with 3 dots, and a stored position above 3 falls back to 1.
				positionBar.setPageCount(photoData.size() - 2);
				if (mCurrentPagePosition > photoData.size() - 2) {
					mCurrentPagePosition = 1;
				}
				viewPager.setCurrentItem(mCurrentPagePosition, false);
				photoTitle.setText(photoData.get(mCurrentPagePosition).title);
				isLoop = true;
			}

			positionBar.setCurrentPage(0);
		} else {
			// No hot news means no pager, so the header is dropped from the list until hot news comes again.
			mListView.removeHeaderView(headView);
			mHeadRemoved = true;
		}
	}

	/**
	 * Wraps the list for endless paging: the last item is copied to the
	 * front and the first item to the end.
	 */
	private List<NewsItem> addData2PhotoDataList(List<NewsItem> photoData) {
		// Changes the given list in place. For example, [A,B,C] becomes [C,A,B,C] and then
		// [C,A,B,C,A], because get(1) is the old first item after the front insert. Lists of size
		// 0 or 1 come back unchanged.
		if (photoData.size() >= 2) {
			photoData.add(0, photoData.get(photoData.size() - 1));
			photoData.add(photoData.size(), photoData.get(1));
		}
		return photoData;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the pending auto-advance so the pager does not move while the fragment is paused.
		mHandler.removeMessages(1);
	}

	@Override
	public void onStop() {
		mHandler.removeMessages(1);
		isLoop = false;
		super.onStop();
	}

	@Override
	public void onResume() {
		// The first auto-advance comes after 3 seconds, and the handler then repeats every
		// Constants.AD_WAIT. Because onPause removes the pending message, resuming does not stack
		// a second loop.
		mHandler.sendEmptyMessageDelayed(1, 3000L);
		super.onResume();
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,
			int loaingPage) {
		try {
			HomePageBean oldBean = (HomePageBean) mContentBean;
			HomePageBean newBean = (HomePageBean) bean;
			if (oldBean == null || oldBean.items == null || newBean == null
					|| StringUtils.sizeOf(newBean.items) <= 0) {
				return false;
			}
			synchronized (this) {
				oldBean.items.addAll(newBean.items);
				notifyDataSetChanged();
			}

			int newItemCount = StringUtils.sizeOf(newBean.items);
			return newItemCount > (row - 5) && newItemCount > 5;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void skipActivity(NewsItem item) {
		Intent intent ;
		// Type "1" opens PhotoActivity. Other types open WebActivity when link_url is longer than
		// 10 characters, and NewsPagerActivity otherwise.
		if (item.type.equals("1")) {
			intent = new Intent(getActivity(), PhotoActivity.class);
		} else {
			if (item.link_url != null && item.link_url.length() > 10) {
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", item.link_url);
				intent.putExtra("digtest", item.digest);
				intent.putExtra("tit", item.title);
			} else {
				intent = new Intent(getActivity(), NewsPagerActivity.class);
			}
		}

		// Every target gets the docid, the type and, when present, the first image URL.
		if (item.imglist != null && item.imglist.size() > 0) {
			intent.putExtra("picurl", item.imglist.get(0));
		}
		intent.putExtra("docid", item.docid);
		intent.putExtra("doctype", item.type);
		getActivity().startActivity(intent);

		// Each non-blank docid is stored once in the base class list, and the list is redrawn
		// after it is added.
		if (!getDocIdList().contains(item.docid) && !isBlank(item.docid)) {
			getDocIdList().add(item.docid);
			notifyDataSetChanged();
		}
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
		try {
			HomePageBean bean = (HomePageBean) mContentBean;
			NewsItem item = bean.items.get(position);
			skipActivity(item);
			Logger2.logInfo("HomePageFragment", "onListViewItemClick item = "
					+ item.type + " item.special_topic_id=");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	int getContentCount() throws Exception {
		return mContentBean == null ? 0 : StringUtils
				.sizeOf(((HomePageBean) mContentBean).items);
	}

	/**
	 * Keeps the views found in a row so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		ImageView imageView;
	}

	@Override
	View generateItemView(int position, View convertView, ViewGroup parent) {
		HomePageBean bean = (HomePageBean) mContentBean;
		NewsItem item = bean.items.get(position);
		ViewHolder viewHolder = null;

		try {
			// A fresh row is inflated and tagged with its holder, and a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.waterfall_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.light_app_pic);
				
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.light_app_title);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(FZTextView.ToDBC(item.title));
			// Any exception here, for example from an empty imglist, is caught and the row is
			// returned as it stands.
			imageLoader.displayImage(item.imglist.get(0), viewHolder.imageView,
					itemImgOptions);
			viewHolder.imageView.setLayoutParams(getImageViewLayout());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The image is as wide as the screen less 10dp, at a 2:1 ratio. For example, on a 1080px
	 * screen where dip2px gives 30, it is 1050 by 525.
	 */
	private android.widget.LinearLayout.LayoutParams getImageViewLayout() {
		int screen_width = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		int image_width = screen_width - DensityUtil.dip2px(getActivity(), 10);
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				image_width,
				image_width / 2);

		return layoutParams;
	}

	private RelativeLayout.LayoutParams getTitle_OnePic_Layout(int pic_id) {
		RelativeLayout.LayoutParams onrParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the title to the right of the view pic_id, with an 8dp left margin and a 3px top
		// margin.
		onrParams.addRule(RelativeLayout.RIGHT_OF, pic_id);

		onrParams.setMargins(DensityUtil.dip2px(getActivity(), 8), 3, 0, 0);

		return onrParams;
	}

	private RelativeLayout.LayoutParams getTitle_ThreePic_Layout() {
		if (threeParams == null) {
			threeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			threeParams.setMargins(0, 0, 0, 0);
		}
		return threeParams;
	}

	private void setType(TextView tvType, NewsItem item) {
		// Returns without change when there is no item or channel name.
		if (item == null || item.channel_name == null)
			return;
		try {
			// If the color does not parse, the failure is logged and visibility is left as it was,
			// but the text below is still set.
			tvType.setTextColor(Color.parseColor("#" + item.channel_color));
			tvType.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger2.logInfo("HomePageFragment", "color err:" + item.channel_color);
		}
		tvType.setText(item.channel_name);
	}

	@Override
	protected void addHeadView() {
		super.addHeadView();

		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.center_home_photo, null);
		headView.setLayoutParams(viewpagerParams);
		viewPager = (ViewPager) headView.findViewById(R.id.viewPager);

		// Keeps up to five pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(5);
		positionBar = (PositionBar) headView.findViewById(R.id.positionBar);
		photoTitle = (TextView) headView.findViewById(R.id.photoTitle);
		photoTitle.setText("");
		mListView.addHeaderView(headView);
		mHeadRemoved = false;
		// Five placeholders give the pager pages to show before the first refresh.
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photosPagerAdapter = new PhotosPagerAdapter();
		viewPager.setAdapter(photosPagerAdapter);

		viewPager.setCurrentItem(0);
		positionBar.setPageCount(photoData.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// once scrolling stops, jump silently from a wrapped copy to the real page
				if (arg0 == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
					mIsChanged = false;
					viewPager.setCurrentItem(mCurrentPagePosition, false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Before any refresh mContentBean can be null, and the title is then left
				// unchanged because the exception is swallowed.
				position = position % photoData.size();
				try {
					HomePageBean bean = (HomePageBean) mContentBean;
					NewsItem item = bean.hotNews.get(position);
					photoTitle.setText(StringUtils.toDisplayText(item.title));

				} catch (Exception e) {
				}
				mIsChanged = true;

				// Maps a wrap copy back to its real page. In [C,A,B,C,A], position 4 gives 1,
				// position 0 gives 3, and positions 1 to 3 stay as they are. The dot index is one
				// less.
				if (position > photoData.size() - 2) {
					mCurrentPagePosition = 1;

				} else if (position < 1) {
					mCurrentPagePosition = photoData.size() - 2;

				} else {
					mCurrentPagePosition = position;
				}

				positionBar.setCurrentPage(mCurrentPagePosition - 1);
			}
		});

		positionBar.setCurrentPage(0);

	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
	}

	/**
	 * Message 1 moves the pager one page forward with animation, going back to 0 after the last
	 * entry, and schedules itself again. For example, with 5 entries, page 4 goes to 0, which the
	 * page listener maps to real page 3.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isLoop = true;
				int totalcount = photoData.size();
				int currentItem = viewPager.getCurrentItem();
				int i = currentItem + 1 == totalcount ? 0 : currentItem + 1;
				viewPager.setCurrentItem(i, true);
				sendEmptyMessageDelayed(1, Constants.AD_WAIT);
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_page;
	}

	private class PhotosPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Any non-empty list gives one page per entry, wrap copies included.
			if (photoData != null && photoData.size() > 1) {
				return photoData.size();
			} else if (photoData != null && photoData.size() == 1) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so the views show the
			// new photoData.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int realPosition = position % photoData.size();
			View view = (LayoutInflater
					.from(container.getContext())
					.inflate(R.layout.item_viewpager_photo, container, false));
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			photo.setScaleType(ImageView.ScaleType.CENTER);

			// The click handler reads photoData when the click happens, so it opens whatever item
			// is at realPosition at that time.
			photo.setOnClickListener(null);

			NewsItem item = photoData.get(realPosition);
			String url = "";
			if (StringUtils.sizeOf(item.imglist) > 0) {
				url = item.imglist.get(0);
			}
			Logger2.logInfo("HomePageFragment", "imageView width:" + container.getHeight() + " height:" + container.getWidth());
			// The image request is sized to the container's measured size.
			imageLoader.displayImage(url, new ImageViewAware(photo), hotImgOptions, new ImageSize(container.getMeasuredWidth(), container.getMeasuredHeight()), null, null);

			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						NewsItem item = photoData.get(realPosition);
						skipActivity(item);
					} catch (Exception e) {
					}
				}
			});

			return view;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected boolean needSaveData() {
		// Tells the base class to store this fragment's data, under the key from getFragmentKey.
		return true;
	}

	@Override
	protected String getFragmentKey() {
		// Adding name gives each instance its own saved-data key.
		return "fragment_data_homepager" + name;
	}

}
