/*
 * Shows a location-based news list whose feed URL follows the current city, with a swipeable,
 * auto-advancing strip of hot-news photos as the list header. loadData starts a Baidu location
 * request. The listener either keeps the city already stored in preferences or saves the network
 * fix's coordinates, city and address, then stops the client, passes the city to the parent
 * fragment and calls loadInternetData. Refresh and load-more both resolve the URL by matching that
 * city against MainActivity.menuBean.citys, and both send the saved longitude and latitude.
 * onRefreshComplete feeds hotNews, padded with wrap-around copies, to the header pager, and
 * tapping a row or photo opens a detail screen chosen by item type and marks its docid read.
 */
package com.tallario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.tallario.FeedbackActivity;
import com.tallario.MainActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tallario.R;
import com.tallario.SelectCity;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.HomePageBean;
import com.tallario.bean.NewsItem;
import com.tallario.utils.Constants;
import com.tallario.common.DensityUtil;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.HomePagerHolder;
import com.tallario.common.Logger2;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;
import com.tallario.widget.PositionBar;

import java.util.ArrayList;
import java.util.List;

public class LBSFragment extends BaseListFragment 
{
	/**
	 * Request code for SelectCity; onActivityResult acts only on results that carry this code and
	 * RESULT_OK.
	 */
	public static final int REQUSET_CODE_SelectCity = 0;

	/**
	 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
	 */
	private static final int LBS_INTERVAL = 1000 * 60 * 5;
	
	public LocationClient mLocationClient = null;
	/**
	 * Receives the fix that loadData requests; initLoc registers it with mLocationClient.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * True while headView is detached from the list because the last refresh had no hot news, so
	 * onRefreshComplete adds it back exactly once.
	 */
	private boolean is_listHeadView_Remove = false;
	/**
	 * Set by changeCity when the picked city differs from the current one.
	 */
	boolean isChange=false;
	
	/**
	 * Stores the parent and feed settings on the new instance; url here is the fallback that
	 * getRefreshUrl returns when no city name matches.
	 */
	public static LBSFragment newInstance(HomePageFragment2 parent, String name, String url, String type) {
		LBSFragment f = new LBSFragment();
		f.parent = parent;
		f.url = url;
		f.name = name;
		f.type = type;
		return f;
	}
	
	HomePageFragment2 parent;
	String name;
	String url;
	String type;
	
	/**
	 * First-page request: page is fixed to "1" and deviceid is sent, which getLoadMoreParams does
	 * not send.
	 */
	@Override 
	RequestParams getRefreshParams(RequestParams params) 
	{ 
        	params.put("page", "1");
		params.put("row", String.valueOf(row));
		params.put("lng", getLng()); 
		params.put("lat", getLat());
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	} 

	/**
	 * Scans the menu's city list for an entry whose name equals city and adopts its url and name.
	 * If menuBean, its list or city is null, or no name matches, the url from newInstance (or from
	 * the last match) is returned unchanged.
	 */
	@Override  
	String getRefreshUrl() { 
		if(MainActivity.menuBean != null && MainActivity.menuBean.citys != null && city != null) {
			for(int i = 0; i < MainActivity.menuBean.citys.size(); i++) {
				if(MainActivity.menuBean.citys.get(i).name.equals(city)) {
					url = MainActivity.menuBean.citys.get(i).url;
					name = city;
					break;
				}
			}
		}
		return url;	
	}

	/**
	 * Paging uses the same city-resolved URL as refresh, so a city change applies to both.
	 */
	@Override
	protected String getLoadMoreUrl() {
		return getRefreshUrl();
	}

	/**
	 * stime is the current time in seconds passed through StringUtils.formatTime; page comes from
	 * the base class's paging counter.
	 */
	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("page", "" + page);
		params.put("row", "" + row);
		params.put("lng", getLng()); 
		params.put("lat", getLat());
		params.put("stime", StringUtils.formatTime(String.valueOf(System.currentTimeMillis() / 1000)));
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

	/**
	 * Binds one news row, reusing the HomePagerHolder stored as the view tag. Because rows are
	 * recycled, each image-count branch below sets every group's visibility and the title's layout
	 * params explicitly; leaving one out would show parts of whatever row the view last held.
	 */
	@Override
	View generateItemView(int position, View convertView, ViewGroup parent) {
		HomePageBean bean = (HomePageBean) mContentBean;
		NewsItem item = bean.items.get(position);
		
		HomePagerHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.base_item_news_left, parent, false);
			holder = new HomePagerHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_base_item_title);
			holder.tvReplyCounts = (TextView) convertView.findViewById(R.id.tv_base_item_reply_nums);
			holder.tvPraiseCounts = (TextView) convertView.findViewById(R.id.tv_base_item_dianzan_nums);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_base_item_time);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_base_item_image);
			holder.llImagesGroup = (LinearLayout) convertView.findViewById(R.id.ll_base_images_group);
			holder.llImagesGroup1 = (LinearLayout) convertView.findViewById(R.id.ll_base_images_group1);
			holder.ivGroupItem0 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_0);
			holder.ivGroupItem1 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_1);
			holder.ivGroupItem2 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_2);
			holder.ivGroupItem3 = (ImageView) convertView.findViewById(R.id.iv_base_item_images_3);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_base_item_type);
			holder.tvType1 = (TextView) convertView.findViewById(R.id.tv_base_item_type1);
			holder.rlGroup = (RelativeLayout) convertView.findViewById(R.id.rl_base_item_menu);
			holder.rlGroup1 = (RelativeLayout) convertView.findViewById(R.id.rl_base_item_menu1);
			holder.tvReplyCounts1 = (TextView) convertView.findViewById(R.id.tv_base_item_reply_nums1);
			holder.tvPraiseCounts1 = (TextView) convertView.findViewById(R.id.tv_base_item_dianzan_nums1);
			holder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_base_item_time1);
			
			// The second bottom row starts hidden; only the banner and three-image layouts switch
			// to it.
			holder.rlGroup1.setVisibility(View.GONE); 
			
			// This looks up the same id as rlGroup, so both fields toggle one view.
			holder.rl_newbottomView=(RelativeLayout) convertView.findViewById(R.id.rl_base_item_menu);

			holder.ivImage.setLayoutParams(photoParams);
			holder.ivGroupItem0.setLayoutParams(photosParams);
			holder.ivGroupItem1.setLayoutParams(photosParams);
			holder.ivGroupItem2.setLayoutParams(photosParams);
			holder.ivGroupItem3.setLayoutParams(photoParamsBannerS);
			convertView.setTag(holder);
		} else {
			holder = (HomePagerHolder) convertView.getTag();
		}  
		holder.tvTitle.setText(FZTextView.ToDBC(item.title));
		// Titles of items already opened, whose docid skipActivity put in the read list, are drawn
		// in the subtitle colour.
		if(getDocIdList().contains(item.docid)) {
			holder.tvTitle.setTextColor(this.getResources().getColor(R.color.base_item_sub_title_color));
		} else {
			holder.tvTitle.setTextColor(this.getResources().getColor(R.color.base_item_title_color));
		}
		holder.tvReplyCounts.setText(getString(R.string.str_reply_count, item.replyCount));
		holder.tvPraiseCounts.setText(getString(R.string.str_dianzan_count, item.praiseNum));
		holder.tvTime.setText(StringUtils.formatTime(item.ptime));
		// The counts and time are copied into the second bottom row so whichever row the layout
		// below shows carries the same values.
		holder.tvReplyCounts1.setText(holder.tvReplyCounts.getText());
		holder.tvPraiseCounts1.setText(holder.tvPraiseCounts.getText());
		holder.tvTime1.setText(holder.tvTime.getText());
		
		Logger2.logInfo("HomePageFragment", item.title + " " + item.replyCount + " " + item.praiseNum + " " + holder.tvPraiseCounts.getText());
		
		// Layout depends on the image count. With 0 images the row is text only. With 1 or 2 it
		// shows a banner when imgstyle is "3" or "4", else a left thumbnail. With 3 or more it
		// shows the first three images in a row. For example, two images with imgstyle "4" use
		// ivGroupItem3 with the medium banner params.
		int count = StringUtils.sizeOf(item.imglist);
		//作为判断是否为三图底部状态
		boolean isTheeImage=false;
		if(count == 0) {
			holder.ivImage.setVisibility(View.GONE);
			holder.llImagesGroup.setVisibility(View.GONE);
			holder.llImagesGroup1.setVisibility(View.GONE);
			holder.rlGroup1.setVisibility(View.GONE);
			holder.rlGroup.setVisibility(View.VISIBLE);
			holder.rl_newbottomView.setVisibility(View.VISIBLE);
		} else if(count < 3) {
			if(item.imgstyle != null && (item.imgstyle.equals("3") || item.imgstyle.equals("4"))){		
				holder.ivImage.setVisibility(View.GONE);
				holder.llImagesGroup.setVisibility(View.GONE);
				holder.llImagesGroup1.setVisibility(View.VISIBLE);
				// Style "4" picks the medium banner size and "3" the small one; both are set each
				// time because a recycled view may carry the other size.
				if(item.imgstyle.equals("4")) {
					holder.ivGroupItem3.setLayoutParams(photoParamsBannerM);
				} else {
					holder.ivGroupItem3.setLayoutParams(photoParamsBannerS);
				}
				imageLoader.displayImage(item.imglist.get(0), holder.ivGroupItem3, itemImgOptions);
				holder.rl_newbottomView.setVisibility(View.GONE);
				isTheeImage=true;
				holder.rlGroup.setVisibility(View.GONE);
				holder.rlGroup1.setVisibility(View.VISIBLE);
				// Banner rows use the full-width title params, as the three-image layout does, and
				// move the counts to the second bottom row.
				holder.tvTitle.setLayoutParams(getTitle_ThreePic_Layout());
			}else{
				holder.ivImage.setVisibility(View.VISIBLE);
				holder.llImagesGroup.setVisibility(View.GONE);
				holder.llImagesGroup1.setVisibility(View.GONE);
				imageLoader.displayImage(item.imglist.get(0), holder.ivImage, itemImgOptions);
				holder.rlGroup1.setVisibility(View.GONE);
				holder.rlGroup.setVisibility(View.VISIBLE);
				holder.rl_newbottomView.setVisibility(View.VISIBLE);
				// With a single thumbnail the title sits to the right of the image, using params
				// rebuilt from the image view's id.
				holder.tvTitle.setLayoutParams(getTitle_OnePic_Layout(holder.ivImage.getId()));
			}
			holder.tvType.setVisibility(View.VISIBLE);
		} else {
			holder.llImagesGroup1.setVisibility(View.GONE);
			holder.ivImage.setVisibility(View.GONE);
			holder.llImagesGroup.setVisibility(View.VISIBLE);
			isTheeImage=true;
			System.out.println(holder.tvTitle.getText().toString());
			holder.rl_newbottomView.setVisibility(View.GONE);
			holder.tvType.setVisibility(View.GONE);
			imageLoader.displayImage(item.imglist.get(0), holder.ivGroupItem0, itemImgOptions);
			imageLoader.displayImage(item.imglist.get(1), holder.ivGroupItem1, itemImgOptions);
			imageLoader.displayImage(item.imglist.get(2), holder.ivGroupItem2, itemImgOptions);
			holder.rlGroup.setVisibility(View.GONE);
			holder.rlGroup1.setVisibility(View.VISIBLE);
			holder.tvTitle.setLayoutParams(getTitle_ThreePic_Layout());
		}
		isBlank(item.digest);
		// Publish time is hidden in both bottom rows regardless of layout.
		holder.tvTime.setVisibility(View.GONE);
		holder.tvTime1.setVisibility(View.GONE);
		// The channel label appears only when channel_show is 1. It goes on tvType for thumbnail
		// and text-only rows and on tvType1 for banner and three-image rows. A zhibo value of "1"
		// replaces the label text with the live string while keeping the channel colour.
		if(item.channel_show != 1) {
			holder.tvType1.setVisibility(View.GONE);
			holder.tvType.setVisibility(View.GONE);
		} else {
			if(!isTheeImage) {
				setType(holder.tvType, item);
			}else{
				setType(holder.tvType1, item);
			}
			if("1".equals(item.zhibo)) {
				if(!isTheeImage) {
					holder.tvType.setTextColor(Color.parseColor("#" + item.channel_color));
					holder.tvType.setText(getString(R.string.str_zhibo));
				}else{
					holder.tvType1.setTextColor(Color.parseColor("#" + item.channel_color));
					holder.tvType1.setText(getString(R.string.str_zhibo));
				}
			}
		}
		return convertView;
	}

	/**
	 * channel_color is used as hex digits without the leading '#', which is prepended here for
	 * Color.parseColor.
	 */
	private void setType(TextView tvType, NewsItem item) {
		tvType.setTextColor(Color.parseColor("#" + item.channel_color));
		tvType.setVisibility(View.VISIBLE);
		tvType.setText(item.channel_name);
	}
	
	/**
	 * The left margin is 8dp converted to pixels; the top margin is 3 raw pixels.
	 */
	private RelativeLayout.LayoutParams getTitle_OnePic_Layout(int pic_id) {
		RelativeLayout.LayoutParams onrParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		onrParams.addRule(RelativeLayout.RIGHT_OF, pic_id);
		onrParams.setMargins(DensityUtil.dip2px(getActivity(), 8.0F), 3, 0, 0);
		return onrParams;
	}
	
	/**
	 * One LayoutParams instance is created lazily and shared by every banner and three-image
	 * title, so a change to it affects all such rows.
	 */
	RelativeLayout.LayoutParams threeParams;
	private RelativeLayout.LayoutParams getTitle_ThreePic_Layout() {
		if(threeParams == null) {
			threeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			threeParams.setMargins(0, 0, 0, 0);
		}
		return threeParams;
	}
	private View headView;
	
	/**
	 * Builds the photo header and adds it to the list. Five empty NewsItem placeholders give the
	 * pager pages to show before the first refresh; onRefreshComplete later replaces photoData
	 * with the padded hot-news list.
	 */
	@Override
	protected void addHeadView() {
		super.addHeadView();
		is_listHeadView_Remove = false;
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.center_home_lbs_photo, null);
		headView.setLayoutParams(viewpagerParams);
		viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(5);
		positionBar = (PositionBar) headView.findViewById(R.id.positionBar);
		photoTitle = (TextView) headView.findViewById(R.id.photoTitle);		
		photoTitle.setText("");
		mListView.addHeaderView(headView);
		
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photoData.add(new NewsItem());
		photosPagerAdapter = new PhotosPagerAdapter();
		viewPager.setAdapter(photosPagerAdapter);
		viewPager.setCurrentItem(0);
		positionBar.setPageCount(photoData.size());
		// onPageSelected maps a page that lands on a padding copy to the matching real page, and
		// onPageScrollStateChanged makes that jump without animation once scrolling is idle. With
		// photoData [C,A,B,C,A] (size 5), landing on 4 sets mCurrentPagePosition to 1 and landing
		// on 0 sets it to 3; the position bar shows mCurrentPagePosition - 1.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int i = position % photoData.size();
				Logger2.logInfo("HomePageFragment", "position = " + i);
				
				// After a refresh, hotNews is the same list object that addData2PhotoDataList
				// padded, so index i matches the page. Before any data the lookup throws and the
				// title stays as it is.
				try {
					HomePageBean bean = (HomePageBean) mContentBean;
					NewsItem item = bean.hotNews.get(i);
					photoTitle.setText(StringUtils.toDisplayText((item.title)));
				} catch (Exception e) {
				}
				
				mIsChanged = true;
				if (i > photoData.size() - 2) {
					mCurrentPagePosition = 1;
				} else if (i < 1) {
					mCurrentPagePosition = photoData.size() - 2;
				} else {
					mCurrentPagePosition = i;
				}

				positionBar.setCurrentPage(mCurrentPagePosition - 1);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
				// State 0 is ViewPager's idle state; jumping only then avoids cutting into the
				// swipe animation.
				if (position == 0 && mIsChanged) {
					mIsChanged = false;
					viewPager.setCurrentItem(mCurrentPagePosition, false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		positionBar.setCurrentPage(0);
	}

	ViewPager viewPager;
	PositionBar positionBar;
	TextView photoTitle;
	PhotosPagerAdapter photosPagerAdapter;
	/**
	 * Pages shown by the header pager; after a refresh it holds the padded hot-news list, with
	 * real items at indexes 1 to size-2.
	 */
	private List<NewsItem> photoData = new ArrayList<NewsItem>();
	
 	/**
 	 * Message 1 advances the pager one page with animation and reposts itself after
 	 * Constants.AD_WAIT, so one message keeps the carousel turning until onStop removes it. If it
 	 * lands on a padding page, the page-change listener corrects it.
 	 */
 	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int currentItem = viewPager.getCurrentItem();
				viewPager.setCurrentItem(currentItem + 1, true);
				sendEmptyMessageDelayed(1, Constants.AD_WAIT);
				break;
			}
		}
	};
	
	/**
	 * Pads the list in place for wrap-around scrolling: the last item is copied to the front, then
	 * the original first item, now at index 1, is appended. [A,B,C] becomes [C,A,B,C,A]; a list
	 * with fewer than 2 items is returned unchanged.
	 */
	private List<NewsItem> addData2PhotoDataList(List<NewsItem> photoData) {
		if (photoData.size() >= 2) {
			photoData.add(0, photoData.get(photoData.size() - 1));
			photoData.add(photoData.size(), photoData.get(1));
		}
		return photoData;
	}
	
	/**
	 * Counts news rows only; hot-news items live in the header and are not counted.
	 */
	@Override
	int getContentCount() throws Exception {
		if(mContentBean == null) { 
			return 0;
		}
		HomePageBean bean = (HomePageBean)mContentBean;
		return StringUtils.sizeOf(bean.items);
	}
	
	/**
	 * Shows the city title bar, wires the change-city and feedback links, and creates the location
	 * client that loadData uses, so this must run before the first loadData.
	 */
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		
		rlLBSTitle = findLinearLayoutById(rootView,	R.id.rl_main_homepager_ll_change_city);
		tvLBSTitle = findTextViewById(rootView, R.id.tv_main_homepager_refreshed_nums);
		rlLBSTitle.setVisibility(View.VISIBLE);

		tvLBSFeedBack = findTextViewById(rootView, R.id.tv_fragment_lbs_feedback);
		tv_changeCity = findTextViewById(rootView, R.id.tv_location_change_city);
		tv_changeCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toSelectCityActivity(city);
			}
		});
		

		tvLBSFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedback(); 
			}
		});
		
		
		initLoc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reads the picked city's index from the "selectCityNo" extra, defaulting to 0.
		if (requestCode == REQUSET_CODE_SelectCity && resultCode == Activity.RESULT_OK) {
			int selectCityNo = data.getIntExtra("selectCityNo", 0);
			changeCity(selectCityNo);		
		}
	}
	
	/**
	 * selectCityNo indexes MainActivity.menuBean.citys. Nothing happens while city is still null,
	 * that is, before any location result or stored choice. onReceiveLocation reads the stored
	 * name first, so once it is saved the manual choice takes precedence over the device location.
	 */
	public void changeCity(int selectCityNo) {
		if(city != null) {
			if(!city.equals( MainActivity.menuBean.citys.get(selectCityNo).name)) {
				isChange=true;
			}
			PreferenceUtils.putString(getActivity(), "city_name_flag", MainActivity.menuBean.citys.get(selectCityNo).name);
			PreferenceUtils.putString(getActivity(), "city_url_flag", MainActivity.menuBean.citys.get(selectCityNo).url);
			parent.chgCity(selectCityNo);
			mListView.showRefresh();
		}
	}
	
	TextView tvLBSTitle;
	TextView tvLBSFeedBack;
	TextView tv_changeCity;
	LinearLayout rlLBSTitle;
	String city;
	
	/**
	 * Sends both the current feed city and the value from getCity() to the picker.
	 */
	public void toSelectCityActivity(String curName) {
		Intent intent = new Intent(getActivity(), SelectCity.class);
		intent.putExtra("curCity", curName);
		intent.putExtra("loc",getCity());
		startActivityForResult(intent, REQUSET_CODE_SelectCity);
	}
	
	private void feedback() {
		Intent intent = new Intent(getActivity(), FeedbackActivity.class);
		getActivity().startActivity(intent);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_lbs;
	}
	/**
	 * type "1" opens PhotoActivity. Otherwise a link_url longer than 10 characters opens
	 * WebActivity with url, digest and title, and anything else opens NewsPagerActivity. After
	 * launching, a non-blank docid not yet read is added to the read list and the list is redrawn
	 * so the title changes colour.
	 */
	private void skipActivity(NewsItem item){
		Intent intent;
		if(item.type.equals("1")){
			intent = new Intent(getActivity(),PhotoActivity.class);
		}else{
			if(item.link_url!=null&&item.link_url.length()>10){
				intent=new Intent(getActivity(),WebActivity.class);
				intent.putExtra("url", item.link_url);
				intent.putExtra("digtest", item.digest);
				intent.putExtra("tit", item.title);
			}else{
				intent =new Intent(getActivity(),NewsPagerActivity.class);
			}
		}
		if(item.imglist!=null&&item.imglist.size()>0){
			intent.putExtra("picurl", item.imglist.get(0));
		} 
		intent.putExtra("docid", item.docid); 
		intent.putExtra("doctype", item.type); 
		getActivity().startActivity(intent);

	    if(!getDocIdList().contains(item.docid) && !isBlank(item.docid)) {
			getDocIdList().add(item.docid);
			notifyDataSetChanged();
		}
		
	}

	/**
	 * Any exception, such as a position outside items, is swallowed and the tap does nothing.
	 */
	@Override  
	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		super.onListViewItemClick(parent, view, position, id);
		try {
			HomePageBean bean = (HomePageBean)mContentBean;
			NewsItem item = bean.items.get(position);
			Logger2.logInfo("LBSFragment","onListViewItemClick item = " + item.type);
			skipActivity(item);
		} catch (Exception e) { 
		}
	}
	
	@Override
	protected boolean needSaveData() {		
		return true;
	}

	@Override
	protected String getFragmentKey() {
		return "fragment_data_lbs";
	}
	
	/**
	 * True only when the last refresh produced at least two hot-news items; onResume and onStop
	 * use it to start and stop the carousel.
	 */
	boolean isLoop = false;
	/**
	 * Starts true, so the first idle scroll state also snaps the pager to mCurrentPagePosition.
	 */
	private boolean mIsChanged = true;
	/**
	 * Page index in the padded list; 1 is the first real item.
	 */
	int mCurrentPagePosition = 1;
	
	@Override
	protected boolean needAutoLoadData() {
		return true;
	}
	
	/**
	 * Marks paging finished when the first page has no items. With hot news, the header is
	 * re-attached if needed and the pager gets the padded list. A single item, too few to pad, is
	 * shown alone without the position bar or looping. Without hot news the header is removed.
	 */
	@Override 
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		HomePageBean newBean = (HomePageBean)bean;
		
		if(newBean != null && StringUtils.sizeOf(newBean.items) == 0) {
			mListView.onLoadMoreAllCompleted();
		}
		
		Logger2.logInfo("HomePageFragment", "newBean.hotNews = " + (newBean != null ? StringUtils.sizeOf(newBean.hotNews) : 0));
		if(newBean != null && StringUtils.sizeOf(newBean.hotNews) > 0) {
			if(is_listHeadView_Remove){
				mListView.addHeaderView(headView);
				is_listHeadView_Remove=false;
			}
			photoData = newBean.hotNews;
			photoData = addData2PhotoDataList(photoData);
			photosPagerAdapter.notifyDataSetChanged();
			if(photoData.size() <= 1) {	
				  	 positionBar.setVisibility(View.GONE);
				 	 positionBar.setPageCount(photoData.size());
					 viewPager.setCurrentItem(0, false);
					 photoTitle.setText(photoData.get(0).title);
					 isLoop = false;
				 }else{
					 // The bar counts only real pages, excluding the two padding copies.
					 positionBar.setPageCount(photoData.size() - 2);
					 // mCurrentPagePosition is kept from the last swipe, so after a refresh the
					 // pager returns to that index when the new list still has it, else to the
					 // first real page.
					 if (mCurrentPagePosition > photoData.size() - 2) {
						 mCurrentPagePosition = 1;
					 }
					 viewPager.setCurrentItem(mCurrentPagePosition, false);

					 photoTitle.setText(photoData.get(mCurrentPagePosition).title);
					 isLoop = true;
				 }
			positionBar.setCurrentPage(0);
		}else{
			mListView.removeHeaderView(headView);
			is_listHeadView_Remove=true;
			
		}
	}
	
	/**
	 * Decodes the response as UTF-8 and parses it with HomePageBean.getBean; a decoding exception
	 * is ignored.
	 */
	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
		}
		Logger2.logInfo("LBSFragment", "content = " + content);
		return HomePageBean.getBean(content);
	}
	
	/**
	 * Appends the new page to the existing items while holding the fragment's lock, then redraws.
	 * Returns true only when the batch exceeds both row - 5 and 5: with row 20, a batch of 16
	 * returns true and a batch of 15 returns false. Missing beans, empty batches and exceptions
	 * return false.
	 */
	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
		try {
			HomePageBean oldBean = (HomePageBean)mContentBean;
			HomePageBean newBean = (HomePageBean)bean;
			
			Logger2.logInfo("LBSFragment", "StringUtils.sizeOf(newBean.items) = " + StringUtils.sizeOf(newBean.items));
			
			if(oldBean != null && oldBean.items != null && newBean != null && StringUtils.sizeOf(newBean.items) > 0){
				synchronized(this){
					oldBean.items.addAll(newBean.items);
					notifyDataSetChanged();	
				}
				
				int newItemCount = StringUtils.sizeOf(newBean.items);
				
				if(newItemCount > this.row - 5 && newItemCount > 5) {
					return true;
				} else {
					return false;
				}
				
			} else { 
				return false; 
			}
		} catch (Exception e) {
			return false;
		}
	} 
	
	/**
	 * Configures a battery-saving fix in bd09ll coordinates, with address lookup and a 5 second
	 * timeout. A scan span of 0 leaves each fix to the explicit requestLocation call in loadData.
	 * Exceptions are printed.
	 */
	private void initLoc()
	{
		try
		{
			mLocationClient = new LocationClient(getActivity());
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");
			option.setScanSpan(0);
			option.setIsNeedAddress(true);
			option.setTimeOut(5000);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(myListener);
			mLocationClient.setDebug(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only one load runs at a time. When the current time is later than latUpdateLBS, this starts
	 * the client and requests a fix, and the network load happens in the listener once the fix
	 * arrives; otherwise it loads right away.
	 */
	@Override
	public void loadData() {
		if(!isLoading) {
			isLoading = true;
			long now = System.currentTimeMillis();
			if (now - latUpdateLBS > 0L) {
				Logger2.logInfo("LBSFragment", "update lbs");
				mLocationClient.start();
				mLocationClient.requestLocation();
			}else {
				Logger2.logInfo("LBSFragment", "not update lbs");
				loadInternetData();
			}
		}
	}

	/**
	 * Time of the last successful network fix in milliseconds, 0 before any.
	 */
	private long latUpdateLBS = 0L;

	/**
	 * Handles a fix only when isAddActivity() returns true. A city stored in preferences takes
	 * priority and the location data is skipped. Otherwise a network fix saves longitude,
	 * latitude, city and address; a fix of any other type except 68 saves an empty-address title,
	 * and type 68 saves nothing. In every handled case the client is stopped, the parent gets the
	 * city if one is known, and loadInternetData runs.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(isAddActivity()) {
				try {
					city = PreferenceUtils.getString(getActivity(), "city_name_flag");
					if(city == null) {
						Log.e("LBSFragment", "location:" + (location == null) + "location.getLocType()" + location.getLocType());
						if (location == null || location.getLocType() != 68) {
							if (location != null && location.getLocType() == BDLocation.TypeNetWorkLocation) {
								String lng = String.valueOf(location.getLongitude());
								saveLng(lng);
					
								String lat = String.valueOf(location.getLatitude());
								saveLat(lat);
					
								city = location.getCity();
								if(!isBlank(city)) {
									// Removes the character 市 from the city name, so "上海市" becomes
									// "上海".
									city = city.replace("市", "");
								}
								
								saveCity(city);
					
								String addr = location.getAddrStr();
								try {
									// Removing the province and city leaves the rest of the
									// address for the title; a null address or part throws here
									// and is ignored, leaving the title unchanged.
									addr = addr.replace(location.getProvince(), "").replace(location.getCity(), "");
									saveAddr(addr);
					
									if(typePart) {
										tvLBSTitle.setText(getString(R.string.str_lbs_title, addr));
									} else {
										tvLBSTitle.setText(getString(R.string.str_lbs_all_news));
									}
								} catch (Exception e) {
					
								}
					
								Logger2.logInfo("LBSFragment", "location = " + location.getStreet() + " city=" + city);
					
								// Recorded only for a successful network fix.
								latUpdateLBS = System.currentTimeMillis();
							} else {
								Logger2.logInfo("LBSFragment", "can not get lbs");
								saveAddr(getString(R.string.str_lbs_title, ""));
							}
						}
						Log.e("LBSFragment", "city:" + city);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				
				if(city != null) {
					parent.chgCity(city);
				}
				loadInternetData();
			}
		}
	}

	
	/**
	 * Removes pending auto-advance messages so the carousel does not run while stopped.
	 */
	@Override
	public void onStop() {
		if (isLoop) {
			mHandler.removeMessages(1);
		}
		super.onStop();
	}

	/**
	 * The first auto-advance comes 3 seconds after resuming; later ones follow Constants.AD_WAIT.
	 */
	@Override
	public void onResume() {
		if (isLoop) {
			mHandler.sendEmptyMessageDelayed(1, 3000L);
		}
		super.onResume();
	}
	
	/**
	 * true shows the address-based title, false the all-news title.
	 */
	boolean typePart = true;
	/**
	 * Toggles typePart, updates the title, and starts a refresh when content exists and nothing is
	 * loading.
	 */
	View.OnClickListener onLBSTypeChangeListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			typePart = !typePart;
			
			if (typePart) {
				tvLBSTitle.setText(getString(R.string.str_lbs_title, getAddr()));
			} else {
				tvLBSTitle.setText(R.string.str_lbs_all_news);
			}
			
			if(!isLoading) {
				if(mContentBean != null) {
					mListView.showRefresh();
				}
			}
		}
	};
	
	/**
	 * Pager over photoData. Returning POSITION_NONE makes notifyDataSetChanged rebuild every page,
	 * which is needed because onRefreshComplete swaps in a whole new list.
	 */
	private class PhotosPagerAdapter extends PagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Wraps the pager position into photoData's range.
			final int realPosition = position % photoData.size();

			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_viewpager_photo, container, false);
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			
			photo.setScaleType(ImageView.ScaleType.CENTER);
			photo.setOnClickListener(null);

			NewsItem item = photoData.get(realPosition);

			String url = "";
			if(StringUtils.sizeOf(item.imglist) > 0) {
				url = item.imglist.get(0);
			}

			Logger2.logInfo("HomePageFragment", "imageView width:" + url +" " + container.getHeight() + " height:" + container.getWidth());
			// Requests the image at the container's measured size; an item without images gets an
			// empty URL.
			imageLoader.displayImage(url, new ImageViewAware(photo), hotImgOptions, new ImageSize(container.getMeasuredWidth(), container.getMeasuredHeight()), null, null);
			
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Looks the item up again at click time, so a list swapped in by a refresh
						// is used.
						NewsItem item = photoData.get(realPosition);
						
						skipActivity(item);
					} catch (Exception e) {
					}
				}
			});
			return view;
		}

		/**
		 * Returns one page for a single item, the full padded size for two or more, and 0 when
		 * empty.
		 */
		@Override
		public int getCount() {
			int ret = 0;
			if (photoData != null && photoData.size() > 1) {
				ret = photoData.size();
			} else if(photoData != null && photoData.size() == 1) {
				ret = 1;
			}
			return ret;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
