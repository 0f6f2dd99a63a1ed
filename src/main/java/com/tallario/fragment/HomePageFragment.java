/*
 * Shows one news tab as a pull-to-refresh, load-more list with a swipeable carousel of hot news at
 * the top. Each refresh decodes the response as UTF-8 into a HomePageBean. Its items fill the rows
 * built by generateItemView. Its hotNews list is padded at both ends and fed to
 * PhotosPagerAdapter, and the carousel header is removed when there is no hot news. A Handler
 * advances the carousel on a timer from onResume until onPause or onStop, and the page listener
 * silently jumps from a padded edge page to its real twin so that swiping seems endless. Taps on
 * rows or carousel pages go through skipActivity, which opens a detail screen and records the
 * docid so the row redraws as read.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tallario.utils.HomePagerHolder;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;
import com.tallario.widget.PositionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页tab Fragment
 *
 */
public class HomePageFragment extends BaseListFragment {

	/**
	 * Carousel header inflated in addHeadView; onRefreshComplete takes it out of the list and puts
	 * it back, tracked by mHeadRemoved.
	 */
	private View headView;
	/**
	 * Pages shown by the carousel. After a refresh with two or more hot items it is the bean's own
	 * hotNews list, padded with one copy at each end, so the real pages sit at indices 1 to
	 * size-2.
	 */
	private List<NewsItem> photoData = new ArrayList<NewsItem>();
	PhotosPagerAdapter photosPagerAdapter;
	ViewPager viewPager;
	PositionBar positionBar;
	TextView photoTitle;
	boolean isLoop = false;
	String url;
	String name;
	String type;
	/**
	 * Set on every page selection so that, once scrolling goes idle, the pager is moved without
	 * animation to mCurrentPagePosition.
	 */
	private boolean mIsChanged = false;
	private boolean mHeadRemoved = false;
	/**
	 * Padded index of the real page the carousel should rest on; 1 is the first real item.
	 */
	int mCurrentPagePosition = 1;

	/**
	 * Writes the tab's menu name, request URL, type and parent straight into fields. name becomes
	 * part of the saved-data key, and a type of "news" turns on the time labels in rows.
	 */
	public static HomePageFragment newInstance(HomePageFragment2 fg,
			String menuname, String url, String type) {
		HomePageFragment f = new HomePageFragment();
		f.url = url;
		f.name = menuname;
		f.type = type;
		f.parent = fg;
		return f;
	}

	HomePageFragment2 parent;

	/**
	 * If decoding throws, content stays empty and the empty string is what gets parsed.
	 */
	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.logInfo("HomePageFragment", "getRefreshBean content = " + content);
		return HomePageBean.getBean(content);
	}

	/**
	 * A refresh always asks for page 1, with the base class's row count and this device's id.
	 */
	@Override
	RequestParams getRefreshParams(RequestParams params) {
		params.put("page", "1");
		params.put("row", "" + row);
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

	/**
	 * Load-more sends the base class's current page counter rather than a fixed first page.
	 */
	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("page", page);
		params.put("row", "" + row);
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	boolean canPullToRefresh() {
		return true;
	}

	@Override
	boolean canLoadMore() {
		return true;
	}

	@Override
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		HomePageBean newBean = (HomePageBean) bean;
		// An empty items list means there is nothing more to load, so load-more is switched off.
		if (newBean != null)
			if (StringUtils.sizeOf(newBean.items) == 0)
				mListView.onLoadMoreAllCompleted();
		if (newBean != null && StringUtils.sizeOf(newBean.hotNews) > 0) {
			// The header is re-added only if an earlier refresh removed it, so it is never added
			// twice.
			if (mHeadRemoved) {
				mListView.addHeaderView(headView);
				mHeadRemoved = false;
			}
			// photoData now points at newBean.hotNews, so the padding below changes the bean's
			// list itself. onPageSelected relies on this when it reads titles from bean.hotNews by
			// padded index.
			photoData = newBean.hotNews;
			photoData = addData2PhotoDataList(photoData);
			photosPagerAdapter.notifyDataSetChanged();

			// One item gets no padding, no dots and no looping, and stays on page 0. n real items
			// give n+2 pages and n dots. For example, 3 items give 5 pages and 3 dots, starting at
			// padded index 1.
			if (photoData.size() <= 1) {
				positionBar.setPageCount(photoData.size());
				positionBar.setVisibility(View.GONE);
				viewPager.setCurrentItem(0, false);
				photoTitle.setText(photoData.get(0).title);
				isLoop = false;
			} else {
				positionBar.setPageCount(photoData.size()-2);
				mCurrentPagePosition = 1;
				viewPager.setCurrentItem(mCurrentPagePosition, false);
				photoTitle.setText(photoData.get(mCurrentPagePosition).title);
				isLoop = true;
			}
			positionBar.setCurrentPage(0);
		} else {
			// Without hot news the carousel header is taken out of the list until hot news comes again.
			mListView.removeHeaderView(headView);
			mHeadRemoved = true;
		}
	}

	// Pads the list with the last item in front and the first item at the end for wrap-around paging
	private List<NewsItem> addData2PhotoDataList(List<NewsItem> photoData) {
		// Example: [A,B,C] becomes [C,A,B,C] after the first insert. get(1) is then A, giving
		// [C,A,B,C,A]. Lists of zero or one item come back unchanged. The list passed in is
		// modified in place and returned.
		if (photoData.size() >= 2) {
			photoData.add(0, photoData.get(photoData.size() - 1));
			photoData.add(photoData.size(), photoData.get(1));
		}
		return photoData;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Message 1 is the carousel tick; removing it stops auto-advance while the fragment is not
		// in front.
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
		// The first tick comes 3 seconds after resuming; each later tick schedules the next with
		// Constants.AD_WAIT.
		mHandler.sendEmptyMessageDelayed(1, 3000L);
		super.onResume();
	}

	/**
	 * Appends a loaded page to the current bean's items and reports whether another page is
	 * likely.
	 */
	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,
			int loaingPage) {
		try {
			HomePageBean oldBean = (HomePageBean) mContentBean;
			HomePageBean newBean = (HomePageBean) bean;
			boolean hasMore = false;
			if (oldBean != null && oldBean.items != null && newBean != null
					&& StringUtils.sizeOf(newBean.items) > 0) {
				// The append and the redraw both run while holding the fragment's monitor.
				synchronized (HomePageFragment.this) {
					oldBean.items.addAll(newBean.items);
					notifyDataSetChanged();
				}
				// More pages are assumed only when the page came back nearly full. With row 20,
				// more than 15 items are needed, and always more than 5. A missing old bean, an
				// empty page or any exception returns false.
				int addCount = StringUtils.sizeOf(newBean.items);
				if (addCount > row - 5 && addCount > 5)
					hasMore = true;
			}
			return hasMore;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Type "1" opens PhotoActivity. Otherwise, a link_url longer than 10 characters opens
	 * WebActivity with the url, digest and title, and anything else opens NewsPagerActivity. Every
	 * target gets docid and doctype, plus the first image URL when there is one.
	 */
	private void skipActivity(NewsItem itemdata) {
		Intent intent;
		NewsItem item = itemdata;
		if(item.type.equals("1"))
			{
			intent = new Intent(getActivity(),PhotoActivity.class);
		}else{
		if (item.link_url == null || item.link_url.length() <= 10)
			intent = new Intent(getActivity(), NewsPagerActivity.class);
		else {
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", item.link_url);
			intent.putExtra("digtest", item.digest);
			intent.putExtra("tit", item.title);
		}
		}
		if (item.imglist != null && item.imglist.size() > 0) {
			intent.putExtra("picurl", item.imglist.get(0));
		}
		intent.putExtra("docid", item.docid);
		intent.putExtra("doctype", item.type);
		getActivity().startActivity(intent);
		// Records a non-blank docid as read once, then redraws so that generateItemView shows the
		// title in the read colour.
		if (!getDocIdList().contains(item.docid)
				&& !isBlank(item.docid)) {
			getDocIdList().add(item.docid);
			notifyDataSetChanged();
		}
	}

	/**
	 * Any failure, such as no bean yet or a position outside items, is printed and the tap is
	 * dropped.
	 */
	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
		try {
			HomePageBean bean = (HomePageBean) mContentBean;
			NewsItem item = bean.items.get(position);

			skipActivity(item);
			Logger2.logInfo("HomePageFragment", "onListViewItemClick item = " + item.type
					+ " item.special_topic_id=");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row count for the base list; it is 0 until the first bean arrives.
	 */
	@Override
	int getContentCount() throws Exception {
		if (mContentBean == null)
			return 0;
		HomePageBean bean = (HomePageBean) mContentBean;
		return StringUtils.sizeOf(bean.items);
	}

	/**
	 * Created once by getTitle_ThreePic_Layout and shared by the titles of all multi-image rows.
	 */
	RelativeLayout.LayoutParams threeParams;

	/**
	 * Binds one row using a view holder: the layout is inflated and its views looked up only when
	 * no recycled view is passed in. Because views are recycled, the branches below set the
	 * visibility of the image groups and bottom rows explicitly.
	 */
	@Override
	View generateItemView(int position, View convertView, final ViewGroup parent) {
		HomePageBean bean = (HomePageBean) mContentBean;
		final NewsItem item = bean.items.get(position);
		try {
			HomePagerHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.base_item_news_left, parent, false);
				holder = new HomePagerHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_base_item_title);
				holder.tvReplyCounts = (TextView) convertView
						.findViewById(R.id.tv_base_item_reply_nums);
				holder.tvPraiseCounts = (TextView) convertView
						.findViewById(R.id.tv_base_item_dianzan_nums);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_base_item_time);
				holder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_base_item_image);

				holder.llImagesGroup = (LinearLayout) convertView
						.findViewById(R.id.ll_base_images_group);
				holder.llImagesGroup1 = (LinearLayout) convertView
						.findViewById(R.id.ll_base_images_group1);
				holder.ivGroupItem0 = (ImageView) convertView
						.findViewById(R.id.iv_base_item_images_0);
				holder.ivGroupItem1 = (ImageView) convertView
						.findViewById(R.id.iv_base_item_images_1);
				holder.ivGroupItem2 = (ImageView) convertView
						.findViewById(R.id.iv_base_item_images_2);
				holder.ivGroupItem3 = (ImageView) convertView
						.findViewById(R.id.iv_base_item_images_3);

				holder.tvType = (TextView) convertView
						.findViewById(R.id.tv_base_item_type);

				holder.tvType1 = (TextView) convertView
						.findViewById(R.id.tv_base_item_type1);

				holder.rlGroup = (RelativeLayout) convertView
						.findViewById(R.id.rl_base_item_menu);

				holder.rlGroup1 = (RelativeLayout) convertView
						.findViewById(R.id.rl_base_item_menu1);
				holder.tvReplyCounts1 = (TextView) convertView
						.findViewById(R.id.tv_base_item_reply_nums1);
				holder.tvPraiseCounts1 = (TextView) convertView
						.findViewById(R.id.tv_base_item_dianzan_nums1);
				holder.tvTime1 = (TextView) convertView
						.findViewById(R.id.tv_base_item_time1);

				holder.rlGroup1.setVisibility(View.GONE);
				// Looked up with the same id as rlGroup, so both fields refer to the same view.
				holder.rl_newbottomView = (RelativeLayout) convertView
						.findViewById(R.id.rl_base_item_menu);
				convertView.setTag(holder);
			} else {
				holder = (HomePagerHolder) convertView.getTag();
			}
			holder.ivImage.setLayoutParams(photoParams);
			holder.ivGroupItem0.setLayoutParams(photosParams);
			holder.ivGroupItem1.setLayoutParams(photosParams);
			holder.ivGroupItem2.setLayoutParams(photosParams);
			holder.ivGroupItem3.setLayoutParams(photoParamsBannerS);

			holder.tvTitle.setText(FZTextView.ToDBC(item.title));
			if (getDocIdList().contains(item.docid))
				holder.tvTitle
						.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
			else
				holder.tvTitle
						.setTextColor(getResources().getColor(R.color.base_item_title_color));
			holder.tvReplyCounts.setText(getString(R.string.str_reply_count,
					item.replyCount));
			holder.tvPraiseCounts.setText(getString(R.string.str_dianzan_count,
					item.praiseNum));
			holder.tvTime.setText(StringUtils
					.formatTime(item.ptime));

			// The second bottom row copies the first row's text, so whichever row is visible shows
			// the same counts and time.
			holder.tvReplyCounts1.setText(holder.tvReplyCounts.getText());
			holder.tvPraiseCounts1.setText(holder.tvPraiseCounts.getText());
			holder.tvTime1.setText(holder.tvTime.getText());
			Logger2.logInfo("HomePageFragment", item.title + " " + item.replyCount + " "
					+ item.praiseNum + " " + holder.tvPraiseCounts.getText());

			// The layout depends on image count. No images gives a text row. One or two give
			// either a banner (imgstyle "3" small, "4" medium) or one thumbnail with the title to
			// its right. Three or more show the first three images. isType1 marks the layouts
			// whose label is tvType1 and whose bottom row is rlGroup1.
			int temp = StringUtils.sizeOf(item.imglist);
			boolean isType1 = false;
			if (temp == 0) {
				holder.ivImage.setVisibility(View.GONE);

				holder.llImagesGroup.setVisibility(View.GONE);
				holder.llImagesGroup1.setVisibility(View.GONE);
				holder.rlGroup1.setVisibility(View.GONE);
				holder.rlGroup.setVisibility(View.VISIBLE);
				holder.rl_newbottomView.setVisibility(View.VISIBLE);
			} else if (temp < 3) {
				if (item.imgstyle != null && (item.imgstyle.equals("3") || item.imgstyle.equals("4"))) {
					isType1 = true;
					holder.ivImage.setVisibility(View.GONE);
					holder.llImagesGroup.setVisibility(View.GONE);
					holder.llImagesGroup1.setVisibility(View.VISIBLE);
					if(item.imgstyle.equals("4")) {
						holder.ivGroupItem3.setLayoutParams(photoParamsBannerM);
					} else {
						holder.ivGroupItem3.setLayoutParams(photoParamsBannerS);
					}
					imageLoader.displayImage(item.imglist.get(0),
							holder.ivGroupItem3, itemImgOptions);

					holder.rl_newbottomView.setVisibility(View.GONE);
					holder.rlGroup.setVisibility(View.GONE);
					holder.rlGroup1.setVisibility(View.VISIBLE);
					holder.tvTitle.setLayoutParams(getTitle_ThreePic_Layout());
				} else {
					holder.ivImage.setVisibility(View.VISIBLE);
					holder.llImagesGroup.setVisibility(View.GONE);
					holder.llImagesGroup1.setVisibility(View.GONE);
					imageLoader.displayImage(item.imglist.get(0),
							holder.ivImage, itemImgOptions);
					holder.rlGroup1.setVisibility(View.GONE);
					holder.rlGroup.setVisibility(View.VISIBLE);

					holder.rl_newbottomView.setVisibility(View.VISIBLE);
					holder.tvTitle.setLayoutParams(getTitle_OnePic_Layout(holder
							.ivImage.getId()));
				}
				holder.tvType.setVisibility(View.VISIBLE);
			} else {
				holder.llImagesGroup1.setVisibility(View.GONE);
				holder.ivImage.setVisibility(View.GONE);
				holder.llImagesGroup.setVisibility(View.VISIBLE);

				holder.rl_newbottomView.setVisibility(View.GONE);
				holder.tvType.setVisibility(View.GONE);
				holder.tvType1.setVisibility(View.VISIBLE);
				isType1 = true;
				imageLoader.displayImage(item.imglist.get(0),
						holder.ivGroupItem0, itemImgOptions);
				imageLoader.displayImage(item.imglist.get(1),
						holder.ivGroupItem1, itemImgOptions);
				imageLoader.displayImage(item.imglist.get(2),
						holder.ivGroupItem2, itemImgOptions);
				holder.rlGroup.setVisibility(View.GONE);
				holder.rlGroup1.setVisibility(View.VISIBLE);
				holder.tvTitle.setLayoutParams(getTitle_ThreePic_Layout());
			}

			isBlank(item.digest);

			// This uses the same 10-character threshold that makes skipActivity open a web page;
			// such rows hide the reply and praise counts.
			if (item.link_url != null && item.link_url.length() > 10) {
				holder.tvReplyCounts.setVisibility(View.GONE);
				holder.tvPraiseCounts.setVisibility(View.GONE);
				holder.tvReplyCounts1.setVisibility(View.GONE);
				holder.tvPraiseCounts1.setVisibility(View.GONE);
			} else {
				holder.tvReplyCounts.setVisibility(View.VISIBLE);
				holder.tvPraiseCounts.setVisibility(View.VISIBLE);
				holder.tvReplyCounts1.setVisibility(View.VISIBLE);
				holder.tvPraiseCounts1.setVisibility(View.VISIBLE);
			}
			// The time is shown only in tabs created with type "news".
			if (type != null && type.equals("news")) {
				holder.tvTime.setVisibility(View.VISIBLE);
				holder.tvTime1.setVisibility(View.VISIBLE);
			} else {
				holder.tvTime.setVisibility(View.GONE);
				holder.tvTime1.setVisibility(View.GONE);
			}

			// A channel_show of 1 puts the channel label on whichever label view the layout uses,
			// and a live item (zhibo "1") replaces the text with the live string. A colour that
			// fails to parse in the live branch throws to the outer catch, leaving the row as
			// bound so far.
			if (item.channel_show != 1) {
				holder.tvType1.setVisibility(View.GONE);
				holder.tvType.setVisibility(View.GONE);
			} else {
				if (!isType1) {
					setType(holder.tvType, item);
				} else {
					setType(holder.tvType1, item);
				}
				if ("1".equals(item.zhibo)) {
					if (!isType1) {
						holder.tvType.setTextColor(Color
								.parseColor("#" + item.channel_color));
						holder.tvType.setText(getString(R.string.str_zhibo));
					} else {
						holder.tvType1.setTextColor(Color
								.parseColor("#" + item.channel_color));
						holder.tvType1.setText(getString(R.string.str_zhibo));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Builds new params on each call. They place the title to the right of the given image, with
	 * an 8 dp left margin converted to pixels and a 3 px top margin.
	 */
	private RelativeLayout.LayoutParams getTitle_OnePic_Layout(int pic_id) {
		RelativeLayout.LayoutParams onrParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		onrParams.addRule(RelativeLayout.RIGHT_OF, pic_id);
		onrParams.setMargins(DensityUtil.dip2px(getActivity(), 8), 3, 0, 0);
		return onrParams;
	}

	/**
	 * Built once with zero margins and then reused, so every row gets the same instance.
	 */
	private RelativeLayout.LayoutParams getTitle_ThreePic_Layout() {
		if (threeParams == null) {
			threeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			threeParams.setMargins(0, 0, 0, 0);
		}
		return threeParams;
	}

	/**
	 * Does nothing without a channel name. If channel_color does not parse as a hex colour, the
	 * error is logged and visibility is left as it was, but the name is still set.
	 */
	private void setType(TextView tvType, NewsItem item) {
		if (item != null && item.channel_name != null) {
			try {
				tvType.setTextColor(Color.parseColor("#" + item.channel_color));
				tvType.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger2.logInfo("HomePageFragment", "color err:" + item.channel_color);
			}
			tvType.setText(item.channel_name);
		}
	}

	/**
	 * Builds the carousel header, wires up its pager and dot bar, and adds it to the list.
	 */
	@Override
	protected void addHeadView() {
		super.addHeadView();
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.center_home_photo, null);
		headView.setLayoutParams(viewpagerParams);
		viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
		// Keeps up to five pages on each side of the current one alive instead of rebuilding them.
		viewPager.setOffscreenPageLimit(5);
		positionBar = (PositionBar) headView.findViewById(R.id.positionBar);
		photoTitle = (TextView) headView.findViewById(R.id.photoTitle);
		photoTitle.setText("");
		mListView.addHeaderView(headView);
		// Five empty placeholder items give the pager pages to show before the first refresh
		// replaces photoData.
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

			// State 0 is idle. After a selection, the pending move to mCurrentPagePosition is made
			// without animation, so the swap away from a padded copy is not seen.
			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (arg0 == 0 && mIsChanged) {
					mIsChanged = false;
					viewPager.setCurrentItem(mCurrentPagePosition, false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				// The modulo leaves arg0 unchanged while the adapter holds photoData.size() pages.
				// Before any bean arrives the title lookup fails, and the error is ignored.
				int position = arg0 % photoData.size();
				try {
					HomePageBean bean = (HomePageBean) mContentBean;
					final NewsItem item = bean.hotNews.get(position);
					photoTitle.setText(StringUtils
							.toDisplayText(item.title));
				} catch (Exception e) {

				}
				mIsChanged = true;

				// Jump from the padded edge pages back to their real counterparts
				if (position > photoData.size() - 2) {
					mCurrentPagePosition = 1;
				} else {
					if (position < 1)
						mCurrentPagePosition = photoData.size() - 2;
					else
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
	 * Each tick moves forward one page with animation, wrapping to 0 only from the last index,
	 * then schedules the next tick. With a single page, 0+1 equals the count, so the carousel
	 * stays on page 0.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				isLoop = true;
				int totalcount = photoData.size();
				int curIdex = viewPager.getCurrentItem();
				curIdex = curIdex + 1 == totalcount ? 0 : curIdex + 1;
				viewPager.setCurrentItem(curIdex, true);
				sendEmptyMessageDelayed(1, Constants.AD_WAIT);
			}
		}
	};

	/**
	 * Serves carousel pages directly from photoData; getCount is its size, or 0 when it is null.
	 */
	private class PhotosPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int counts = 0;
			if (photoData != null && photoData.size() > 1)
				counts = photoData.size();
			else if (photoData != null && photoData.size() == 1)
				counts = 1;
			return counts;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		 * refreshed hot list replaces the placeholder or old pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;

		}

		/**
		 * Loads the item's first image, or an empty URL when it has none, sized to the container's
		 * measured width and height.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			final int realPosition = position % photoData.size();
			View imageLayout = LayoutInflater.from(view.getContext()).inflate(
					R.layout.item_viewpager_photo, view, false);
			final ImageView photo = (ImageView) imageLayout
					.findViewById(R.id.photo);
			photo.setScaleType(ImageView.ScaleType.CENTER);
			photo.setOnClickListener(null);
			final NewsItem item = photoData.get(realPosition);
			String url = "";
			if (StringUtils.sizeOf(item.imglist) > 0) {
				url = item.imglist.get(0);
			}

			Logger2.logInfo("HomePageFragment",
					"imageView width:" + view.getHeight() + " height:"
							+ view.getWidth());
			imageLoader.displayImage(url, new ImageViewAware(photo), hotImgOptions, new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight()), null, null);
			view.addView(imageLayout, -1, -1);
			// The click reads photoData when tapped rather than when the page was built, and
			// ignores any failure.
			photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						final NewsItem item = photoData.get(realPosition);
						skipActivity(item);
					} catch (Exception e) {
					}

				}
			});
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_page;
	}

	@Override
	protected boolean needSaveData() {
		return true;
	}

	/**
	 * Appending the menu name gives each tab its own saved-data key.
	 */
	@Override
	protected String getFragmentKey() {
		return "fragment_data_homepager" + name;
	}
}
