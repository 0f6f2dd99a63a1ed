/*
 * Shows a grid of entries fetched from a fixed endpoint. Each cell shows a circular logo and a
 * name, plus a badge icon for two particular names. initView sizes the cells, wires the loading
 * text as a retry button and clicks it once, which calls loadData(). A successful parse stores a
 * WeiBean in this class's own mContentBean and installs the adapter, and onFinish then switches
 * between the grid and the load-failed view. Tapping a cell opens its link in WebActivity when its
 * type is "weibo"; otherwise it opens BaseFragmentActivity for the cell's channel.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallario.BaseFragmentActivity;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.WeiBean;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.tallario.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

public class WeiFragment extends BaseActionbarFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_wei;
	}

	GridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected RelativeLayout llLoading;
    protected ProgressBar mProgressBar;
    protected TextView tvLoading;

    /**
     * Shared singleton image loader; every cell is drawn with portraitOptions, which initView
     * builds.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions portraitOptions;

    /**
     * One LayoutParams instance, built in initView, is given to every inflated cell.
     */
    AbsListView.LayoutParams itemParams = null;
    int screenWidth = 0;

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// Logos are cached in memory and on disk, drawn as circles, and replaced by the nophoto80
		// drawable when the uri is empty.
		portraitOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.nophoto80).cacheOnDisc(true)
				.displayer(new CircleBitmapDisplayer()).build();

		// Grid cells are square, three per screen width
		WindowManager windowManager = getActivity().getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		// Each cell is a square a third of the screen wide: a 1080-pixel-wide display gives 360 by
		// 360 cells.
		int height = screenWidth / 3;

		itemParams = new AbsListView.LayoutParams(height, height);
		mGridView = (GridView) findViewById(rootView, R.id.gv_fragment_wei);

		llLoading = (RelativeLayout) rootView.findViewById(R.id.ll_loading);
	      mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
            tvLoading = (TextView) rootView.findViewById(R.id.tv_loading);
	      tvLoading.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The loading text acts as a retry button only while no data has loaded; after a
				// successful load, taps do nothing.
				if (mContentBean == null) {
					tvLoading.setBackgroundResource(R.drawable.logoloading);
				      	mProgressBar.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});
	      
	    // This programmatic click makes the first load request, since mContentBean is still null
	    // at this point.
	    tvLoading.performClick();
	}

	private void loadData() {
		NanduClient.get("http://api.news.example/api.php?m=Weijuzhen&a=show", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String content = new String(responseBody, "utf-8");
							Logger2.logInfo("WeiFragment", "content = " + content);
							// The field is replaced on every successful response, and the adapter
							// is installed only when parsing produced a bean.
							mContentBean = WeiBean.getBean(content);
							if (mContentBean != null) {
								setAdapter();
							}
						} catch (Exception e) {
						} 
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after either success or failure, and the views are touched
						// only while isAddActivity() is true. In the null case the failed image
						// replaces the spinner, and tapping it retries.
						if (isAddActivity()) {
							if (mContentBean == null) {
								llLoading.setVisibility(View.VISIBLE);
			                    tvLoading.setBackgroundResource(R.drawable.logoload_failed);
			                    mProgressBar.setVisibility(View.INVISIBLE);
								mGridView.setVisibility(View.GONE);
							} else {
								llLoading.setVisibility(View.GONE);
								mGridView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Holds the parsed grid data. The adapter and click listener read it on every call, so a later
	 * successful load changes what they return.
	 */
	WeiBean mContentBean;

	private void setAdapter() {

		mGridView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				WeiBean.WeiItem item = mContentBean.items.get(position);
				Holder holder = null;
				if (convertView == null) {
					holder = new Holder();
					// With no parent, the inflated root gets no layout params from one, so the
					// square itemParams is set on it explicitly. The views found once are kept in
					// the Holder tag for reuse.
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_wei, null);
					convertView.setLayoutParams(itemParams);
					convertView.setTag(holder);
					holder.ivImage = findImageViewById(convertView, R.id.iv_fragment_wei_image);
					holder.tvTitle = findTextViewById(convertView, R.id.tv_fragment_wei_title);
					holder.ivTag = findImageViewById(convertView, R.id.iv_fragment_wei_image_falg);
				} else {
					holder = (Holder) convertView.getTag();
				}
				
				imageLoader.displayImage(item.logo, holder.ivImage, portraitOptions);
				holder.tvTitle.setText(item.name);
				if ("南都微博".equals(item.name)) {
					holder.ivTag.setVisibility(View.VISIBLE);
					holder.ivTag.setBackgroundResource(R.drawable.weibo);
				}else if ("南都微信".equals(item.name)) {
					holder.ivTag.setVisibility(View.VISIBLE);
					holder.ivTag.setBackgroundResource(R.drawable.weixin);
				}else {
					// The badge is hidden explicitly because a recycled cell may still show a
					// badge from an earlier name.
					holder.ivTag.setVisibility(View.GONE);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				int count = 0;
				if (mContentBean == null) {
					count = 0;
				} else {
					count = StringUtils.sizeOf(mContentBean.items);
					Logger2.logInfo("WeiFragment", "count = " + count);
				}
				return count;
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					WeiBean.WeiItem item = mContentBean.items.get(position);
					// Only an exact "weibo" type opens link in the web view. Any other type,
					// including null, opens the channel screen with channel_id and name.
					if ("weibo".equals(item.type)) {
						startWebActivity(item.link);
					}else {
						startWeiXinJuZhen(item.channel_id, item.name);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	private void startWeiXinJuZhen(String channel_id, String name) {
		Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
		// Fragment type 1523, channel_id and name are the extras BaseFragmentActivity receives for
		// this screen.
		intent.putExtra("extra_fragment_type", 1523);
		intent.putExtra("channel_id", channel_id);
		intent.putExtra("name", name);
		getActivity().startActivity(intent);
	}
	
	private void startWebActivity(String url) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("url", url);
		getActivity().startActivity(intent);
	}
	
	/**
	 * View holder stored as a cell's tag, so a recycled cell reuses its looked-up views.
	 */
	private static class Holder {
		ImageView ivImage;
		TextView tvTitle;
		ImageView ivTag;
	}

}
