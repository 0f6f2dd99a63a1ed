/*
 * Shows the user's subscribed channels as a pull-to-refresh list, where each row carries a
 * channel's name and icon plus two of its articles. The base list fragment drives loading: it
 * takes the refresh URL and parameters from here, passes the response bytes to getRefreshBean,
 * keeps the parsed MyOrderBean in mContentBean, and calls getContentCount and generateItemView to
 * draw rows. Tapping an article opens a reader and adds its docid to the shared read list, so its
 * title changes to the read color. Tapping a channel opens that channel's list for a result, and
 * onActivityResult can drop the row. The header adds two buttons: one opens the subscription
 * screen and the other opens a web page.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario.BaseFragmentActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.MyOrderBean;
import com.tallario.bean.OrderItem;
import com.tallario.bean.OrderNewsItem;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.MyOrderHolder;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;

public class MyOrderFragment extends BaseListFragment {
	private View headView;

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		// If decoding fails, content stays empty and MyOrderBean.getBean parses that empty text,
		// so no exception leaves this method.
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger2.logInfo("MyOrderFragment", "getRefreshBean content = " + content);
		return MyOrderBean.getBean(content);
	}

	@Override
	protected void setIsLoadMoreData(boolean isload) {
		// Writes the base class's flag; initView calls this with false before the base setup runs.
		isLoadMoreData = isload;
	}

	@Override
	RequestParams getRefreshParams(RequestParams params) {
		// Identifies the user by both the account uid and the device id; getLoadMoreParams sends
		// the same fields plus page.
		params.put("a", "myself");
		params.put("uid", getNanduApplication().getUserUid());
		params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	String getRefreshUrl() {
		return "http://api.news.example/api.php?m=Subscribe";
	}

	@Override
	protected String getLoadMoreUrl() {
		return super.getLoadMoreUrl();
	}

	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("a", "myself");
		params.put("page", page);
		params.put("uid", getNanduApplication().getUserUid());
		params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	boolean canPullToRefresh() {
		return true;
	}

	@Override
	boolean canLoadMore() {
		return false;
	}

	@Override
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		MyOrderBean newBean = (MyOrderBean) bean;
		// An empty channel list after a refresh tells the list view that loading is finished.
		if (newBean != null
				&& StringUtils.sizeOf(newBean.myself) == 0) {
			mListView.onLoadMoreAllCompleted();
		}
		// Runs after the null check, so a null bean is logged as size 0.
		Logger2.logInfo("MyOrderFragment", "newBean.hotNews = "
				+ (newBean == null ? 0 : StringUtils.sizeOf(newBean.myself)));
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,
			int loaingPage) {
		try {
			// Appends the new page to the list already shown instead of replacing it. The lock
			// keeps the append and the adapter refresh together. Any cast failure or other
			// exception is swallowed and reported as no more pages.
			MyOrderBean oldBean = (MyOrderBean) mContentBean;
			MyOrderBean newBean = (MyOrderBean) bean;
			if (oldBean != null && oldBean.myself != null
					&& newBean != null
					&& StringUtils.sizeOf(newBean.myself) > 0) {
				synchronized (this) {
					oldBean.myself.addAll(newBean.myself);
					notifyDataSetChanged();
				}
				// more pages are expected only when this one was nearly full
				int count = StringUtils.sizeOf(newBean.myself);
				// With row at 20, a page of 16 returns true and a page of 15 returns false; the
				// count > 5 part also matters for small row sizes, so with row at 8 a page of 4
				// returns false.
				return count > (row - 5) && count > 5 ? true : false;
			}
		} catch (Exception e) {

		}

		return false;
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
	}

	@Override
	int getContentCount() throws Exception {
		// Counts rows, not articles; each OrderItem fills one row that shows two articles.
		return mContentBean == null ? 0 : StringUtils
				.sizeOf(((MyOrderBean) mContentBean).myself);

	}

	/**
	 * Shared by both article panes of every row; the tapped pane's tag tells which article to
	 * open.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// The tag is one article of a row, set in generateItemView; the type check below
				// throws on a null type, which the catch then hides; a null link_doctype counts as
				// not "1".
				OrderNewsItem item = (OrderNewsItem) v.getTag();
				Logger2.logInfo("MyOrderFragment", "onListViewItemClick item = "
						+ item.type+" item.special_topic_id=");

				Intent intent = null;
				// Photo sets, flagged either by the article's own type or by its link's doctype,
				// open the photo viewer keyed by link_docid. Otherwise a link longer than 10
				// characters opens the web view, and anything else opens the article pager by
				// docid.
				if (item.type.equals("1") || "1".equals(item.link_doctype)) {
					intent = new Intent(getActivity(), PhotoActivity.class);
					intent.putExtra("docid", item.link_docid);
				} else {
					if (item.link_url != null && item.link_url.length() > 10) {
						intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("url", item.link_url);
						intent.putExtra("digtest", item.digest);
						intent.putExtra("tit", item.title);
					} else {
						intent = new Intent(getActivity(),
								NewsPagerActivity.class);
						intent.putExtra("docid", item.docid);
					}


				}
				if (item.title_img != null) {
					intent.putExtra("picurl", item.title_img);

				}
			
				// doctype goes out as "0" whichever branch was taken, while NewsFragment forwards
				// the item's own type.
				intent.putExtra("doctype", "0");

				getActivity().startActivity(intent);

				// Marks the article read once: blank or already listed docids are not added. The
				// redraw then gives its title the read color through generateItemView.
				if (!getDocIdList().contains(item.docid)
						&& !isBlank(item.docid)) {
					getDocIdList().add(item.docid);
					notifyDataSetChanged();
				}

			} catch (Exception e) {

			}

		}
	};

	/**
	 * Builds the row for the channel at position and reuses convertView when the list recycles
	 * one. Child views are looked up only when the view is inflated and are cached in a
	 * MyOrderHolder stored as the view's tag.
	 */
	@Override
	View generateItemView(final int position, View convertView, ViewGroup parent) {
		MyOrderHolder holder;
		MyOrderBean bean = (MyOrderBean) mContentBean;

		OrderItem item = bean.myself.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.base_item_myorder, parent, false);
			holder = new MyOrderHolder();

			holder.rlOrder0 = (RelativeLayout) convertView
					.findViewById(R.id.rl_base_item_order);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_base_item_name);

			holder.tvTitle1 = (TextView) convertView
					.findViewById(R.id.tv_base_item_title1);
			holder.tvTitle2 = (TextView) convertView
					.findViewById(R.id.tv_base_item_title2);

			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_base_item_icon);

			holder.tvReplyCounts1 = (TextView) convertView
					.findViewById(R.id.tv_base_item_reply_nums1);
			holder.tvReplyCounts2 = (TextView) convertView
					.findViewById(R.id.tv_base_item_reply_nums2);
			holder.tvPraiseCounts1 = (TextView) convertView
					.findViewById(R.id.tv_base_item_dianzan_nums1);
			holder.tvPraiseCounts2 = (TextView) convertView
					.findViewById(R.id.tv_base_item_dianzan_nums2);

			holder.tvTime1 = (TextView) convertView
					.findViewById(R.id.tv_base_item_time1);

			holder.tvTime2 = (TextView) convertView
					.findViewById(R.id.tv_base_item_time2);
			holder.ivImage1 = (ImageView) convertView
					.findViewById(R.id.iv_base_item_image1);
			holder.ivImage2 = (ImageView) convertView
					.findViewById(R.id.iv_base_item_image2);

			holder.rlOrder1 = (RelativeLayout) convertView
					.findViewById(R.id.iv_base_item_order1);
			holder.rlOrder2 = (RelativeLayout) convertView
					.findViewById(R.id.iv_base_item_order2);
			// Both article images take the base class's leftPhotoParams, applied once when the
			// view is created.
			holder.ivImage1.setLayoutParams(leftPhotoParams);
			holder.ivImage2.setLayoutParams(leftPhotoParams);
			convertView.setTag(holder);
		} else {
			// We already have a view to use. We have to fill it with content.
			holder = (MyOrderHolder) convertView.getTag();
		}
		
		// Stores the row index on the item so that a channel tap can pass it to startOrderList,
		// and the index comes back to onActivityResult.
		item.position = position;
		// Every row has at least two articles: MyOrderBean leaves out channels with fewer.
		holder.rlOrder1.setTag(item.news.get(0));
		holder.rlOrder2.setTag(item.news.get(1));
		// The tags carry data to the click listeners: each article pane holds its OrderNewsItem,
		// and the channel area holds the OrderItem.
		holder.rlOrder0.setTag(item);
		

		holder.tvName.setText(item.name);
		

		holder.tvTitle1.setText(FZTextView.ToDBC(item.news.get(0).title));
		// Both branches set a color because a recycled view may still carry the other one.
		if (getDocIdList().contains(item.news.get(0).docid)) {
			holder.tvTitle1.setTextColor(getResources().getColor(
					R.color.base_item_sub_title_color));

		} else {
			holder.tvTitle1.setTextColor(getResources().getColor(
					R.color.base_item_title_color));
		}		

		holder.tvTime1.setText(StringUtils
				.formatTime(item.news.get(0).ptime));
		holder.tvReplyCounts1.setText(getString(R.string.str_reply_count,
				item.news.get(0).replyCount));

		holder.tvPraiseCounts1.setText(getString(R.string.str_dianzan_count,
				item.news.get(0).praiseNum));

		holder.tvTitle2.setText(FZTextView.ToDBC(item.news.get(1).title));
		if (getDocIdList().contains(item.news.get(1).docid)) {
			holder.tvTitle2.setTextColor(getResources().getColor(
					R.color.base_item_sub_title_color));

		} else {
			holder.tvTitle2.setTextColor(getResources().getColor(
					R.color.base_item_title_color));
		}		

		holder.tvTime2.setText(StringUtils
				.formatTime(item.news.get(1).ptime));
		holder.tvReplyCounts2.setText(getString(R.string.str_reply_count,
				item.news.get(1).replyCount));

		holder.tvPraiseCounts2.setText(getString(R.string.str_dianzan_count,
				item.news.get(1).praiseNum));

		Logger2.logInfo("MyOrderFragment",
				item.news.get(0).title + " " + item.news.get(0).title_img+ " " + item.news.get(0).praiseNum+ " " + holder.tvPraiseCounts1.getText());

		
		// Only a non-null URL shorter than 10 characters hides the image. The visible branch
		// resets visibility because a recycled view may have been hidden.
		if (item.news.get(0).title_img!=null&&item.news.get(0).title_img.length()<10) {
			holder.ivImage1.setVisibility(View.GONE);
		} else {
			holder.ivImage1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.news.get(0).title_img,
					holder.ivImage1, itemImgOptions);
		}
		
		if (item.news.get(1).title_img!=null&&item.news.get(1).title_img.length()<10) {
			holder.ivImage2.setVisibility(View.GONE);
		} else {
			holder.ivImage2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.news.get(1).title_img,
					holder.ivImage2, itemImgOptions);
			
		}
		
		// The channel icon uses the portrait display options, not the article image options.
		imageLoader.displayImage(item.icon, holder.ivIcon, portraitOptions);
		holder.rlOrder1.setOnClickListener(click);
		holder.rlOrder2.setOnClickListener(click);

		// A new listener is made on every bind, but it reads the OrderItem from the tag, so it
		// sees the current item even after recycling; exceptions are swallowed.
		holder.rlOrder0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					OrderItem item = (OrderItem) v.getTag();
					Logger2.logInfo("MyOrderFragment", "digest:"+item.digest);
					
					startOrderList(item.id, item.name, item.icon, item.digest,item.position);

				} catch (Exception e) {

				}

			}
		});

		return convertView;

	}

	/**
	 * Opens the subscription screen in BaseFragmentActivity, chosen by the fragment-type extra,
	 * with the same request code as startOrderList.
	 */
	private void startOrder() {
		Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type", 1823);
		getActivity().startActivityForResult(intent, 1012);

	}

	/**
	 * Sends isorder and the row position with the request, so onActivityResult can read a returned
	 * position and find the row again.
	 */
	private void startOrderList(String channel_id, String name, String url,
			String title,int position) {
		Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type", 1523);
		intent.putExtra("channel_id", channel_id);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("isorder", "1");
		intent.putExtra("position", position);
		getActivity().startActivityForResult(intent, 1012);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo("MyOrderFragment", " requestCode:" + requestCode
				+ "resultCode" + resultCode);

		// requestCode is not checked. Only result code 1013 changes a row, and a returned isorder
		// of "0" removes it; any other result code reloads the whole list through showRefresh.
		if (resultCode == 1013) {
			int pos = data.getExtras().getInt("position");
			String state = data.getExtras().getString("isorder");
			Logger2.logInfo("MyOrderFragment", "pos=" + pos + " state=" + state
					+ " requestCode:" + requestCode + "resultCode" + resultCode);
			if (pos >= 0) {
				MyOrderBean bean = (MyOrderBean) mContentBean;
				OrderItem item = (OrderItem) bean.myself.get(pos);
				if (state.equals("0")) {
					
					if (item != null) {
						// remove takes out the first entry equal to this item, and the list is
						// then redrawn without it.
						bean.myself.remove(item);
					}
					notifyDataSetChanged();
				}

			}
		} else {

			mListView.showRefresh();
		}
	}

	@Override
	protected void addHeadView() {
		super.addHeadView();
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_myorder_head, null);
		// The two header icons open the subscription screen and a fixed web page.
		View view = headView.findViewById(R.id.iv_base_item_icon_dy);
		mListView.addHeaderView(headView);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOrder();
			}
		});
		
		
		View viewa = headView.findViewById(R.id.iv_base_item_icon_td);
		viewa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDuBao();
			}
		});

	}
	
	/**
	 * Not started for a result, so returning from this page does not reach onActivityResult.
	 */
	private void startDuBao(){
        	Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", "http://epaper.news.example");		
			intent.putExtra("tit", "今日读报");
			
		
			getActivity().startActivity(intent);
	}

	@Override
	protected void initView(View rootView) {
		// Set before super.initView, so the flag already reads false while the base class sets up
		// the list.
		setIsLoadMoreData(false);
		super.initView(rootView);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_order_page;
	}

	@Override
	protected boolean needSaveData() {
	 	// NewsFragment returns true for this hook.
	 	return false;
	}

	@Override
	protected boolean needAutoLoadData() {
		return true;

	}

	@Override
	protected String getFragmentKey() {
		return "fragment_data_myorder";
	}

}
