/*
 * Shows the main news feed as a list that refreshes on pull and loads more pages on scroll.
 * Refresh and load-more use the same endpoint. Refresh sends page 1, the row size, a start date
 * and the device id; load-more sends the current page and the row size. Responses are decoded as
 * UTF-8 into a NewsBean held in mContentBean, and later pages are appended to its items. Each row
 * shows one image, a strip of three, or no image, depending on how many images the article has. A
 * tap opens a reader and records the docid so the title changes to the read color.
 */
package com.tallario.fragment;

import android.content.Intent;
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
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsBean;
import com.tallario.bean.NewsItem;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.HomePagerHolder;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;

public class NewsFragment extends BaseListFragment {

	@Override
	RequestParams getRefreshParams(RequestParams params) {
		params.put("page", "1");
		// row comes from the base class and also sets the page-full test in
		// onDataLoadMoreCompleteSuccess.
		params.put("row", String.valueOf(row));
		params.put("stime", "20140101");
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	String getRefreshUrl() {
		return "http://api.news.example/api.php?m=NewsLine&a=index";
	}

	@Override
	protected String getLoadMoreUrl() {
		return getRefreshUrl();
	}

	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		// deviceid and stime are sent only on refresh; paging sends just page and row.
		params.put("page", page);
		Logger2.logInfo("NewsFragment", "getLoadMoreParams page = " + page);
		params.put("row", row + "");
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

	private static final String TAG = "NewsFragment";

	@Override
	View generateItemView(int position, View convertView, ViewGroup parent) {
		HomePagerHolder holder;
		NewsBean bean = (NewsBean) mContentBean;
		NewsItem item = bean.items.get(position);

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

			holder.ivGroupItem0 = (ImageView) convertView
					.findViewById(R.id.iv_base_item_images_0);
			holder.ivGroupItem1 = (ImageView) convertView
					.findViewById(R.id.iv_base_item_images_1);

			holder.ivGroupItem2 = (ImageView) convertView
					.findViewById(R.id.iv_base_item_images_2);
			holder.tvType = (TextView) convertView
					.findViewById(R.id.tv_base_item_type);
			holder.rlGroup1 = (RelativeLayout) convertView.findViewById(R.id.rl_base_item_menu1);

			// The second menu block is hidden once at inflation, and nothing in this class shows
			// it again.
			holder.rlGroup1.setVisibility(View.GONE);
			holder.rl_newbottomView=(RelativeLayout) convertView.findViewById(R.id.rl_base_item_menu);
			// The single-image and three-image sizes come from the base class and are applied once
			// per inflated view.
			holder.ivImage.setLayoutParams(photoParams);
			holder.ivGroupItem0.setLayoutParams(photosParams);
			holder.ivGroupItem1.setLayoutParams(photosParams);
			holder.ivGroupItem2.setLayoutParams(photosParams);

			convertView.setTag(holder);
		} else {
			holder = (HomePagerHolder) convertView.getTag();
		}

		holder.tvTitle.setText(FZTextView.ToDBC(item.title));

		// Titles whose docid is in the shared read list get the sub-title color. Both branches set
		// a color because a recycled view may still carry the other one.
		if (getDocIdList().contains(item.docid)) {
			holder.tvTitle.setTextColor(getResources().getColor(
					R.color.base_item_sub_title_color));

		} else {
			holder.tvTitle.setTextColor(getResources().getColor(
					R.color.base_item_title_color));
		}

		holder.tvReplyCounts.setText(getString(R.string.str_reply_count,
				item.replyCount));
		holder.tvPraiseCounts.setText(getString(R.string.str_dianzan_count,
				item.praiseNum));
		holder.tvTime.setText(StringUtils.formatTime(item.ptime));
		// The layout follows the image count. With no images the row shows text only, and 1 or 2
		// images show the first alone. With 3 or more, the first three fill the strip and the
		// bottom info bar is hidden. For example, 2 images show only index 0, and 5 images show
		// indexes 0 to 2.
		int count = StringUtils.sizeOf(item.imglist);
		if (count == 0) {
			holder.ivImage.setVisibility(View.GONE);
			holder.llImagesGroup.setVisibility(View.GONE);
			holder.rl_newbottomView.setVisibility(View.VISIBLE);
		} else if (count < 3) {
			holder.ivImage.setVisibility(View.VISIBLE);
			holder.llImagesGroup.setVisibility(View.GONE);
			imageLoader.displayImage(item.imglist.get(0), holder.ivImage,
					itemImgOptions);
			holder.rl_newbottomView.setVisibility(View.VISIBLE);
		} else {
			holder.ivImage.setVisibility(View.GONE);
			holder.llImagesGroup.setVisibility(View.VISIBLE);
			holder.rl_newbottomView.setVisibility(View.GONE);
			imageLoader.displayImage(item.imglist.get(0),
					holder.ivGroupItem0, itemImgOptions);
			imageLoader.displayImage(item.imglist.get(1),
					holder.ivGroupItem1, itemImgOptions);
			imageLoader.displayImage(item.imglist.get(2),
					holder.ivGroupItem2, itemImgOptions);
		}
		isBlank(item.digest);
 
		// The type label is hidden on every row.
		holder.tvType.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	protected void addHeadView() {
		super.addHeadView();

	}

	@Override
	int getContentCount() throws Exception {
		// Returns zero before the first load, so no rows are drawn.
		return mContentBean == null ? 0 : StringUtils
				.sizeOf(((NewsBean) mContentBean).items);
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_page;
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListViewItemClick(parent, view, position, id);

		// Any exception, such as a failed cast or an out-of-range position, is swallowed, so a tap
		// does nothing instead of failing.
		try {
			final NewsBean bean = (NewsBean) mContentBean;
			final NewsItem item = bean.items.get(position);
			Logger2.logInfo("NewsFragment", "onListViewItemClick item = " + item.type);

			Intent intent = null;
			// Type "1" opens the photo viewer. Otherwise a link longer than 10 characters opens
			// the web view with its title and digest, and the rest open the article pager. Every
			// branch receives docid and the item's own type.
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
			// The first image becomes the preview picture when the article has one.
			if (item.imglist != null && item.imglist.size() > 0) {
				intent.putExtra("picurl", item.imglist.get(0));
			}
			intent.putExtra("docid", item.docid);
			intent.putExtra("doctype", item.type);

			getActivity().startActivity(intent);
			// The docid is recorded after the reader starts, and only when it is non-blank and
			// new; the redraw then gives the title the read color.
			if (!getDocIdList().contains(item.docid) && !isBlank(item.docid)) {
				getDocIdList().add(item.docid);
				notifyDataSetChanged();
			}

		} catch (Exception e) {

		}

	}

	@Override
	protected boolean needSaveData() {
		// Feed data is saved under the key below, while MyOrderFragment returns false here.
		return true;
	}

	@Override
	protected String getFragmentKey() {
		return "fragment_data_news";
	}

	@Override
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		NewsBean newBean = (NewsBean) bean;
		// An empty first page tells the list view that loading is finished.
		if (newBean != null && StringUtils.sizeOf(newBean.items) == 0) {
			mListView.onLoadMoreAllCompleted();
		}

	}

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			// On a decoding failure the exception is dropped and NewsBean.getBean parses the empty
			// string.
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {

		}

		Logger2.logInfo(TAG, "content = " + content);
		return NewsBean.getBean(content);
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,
			int loaingPage) {
		try {
			NewsBean oldBean = (NewsBean) mContentBean;
			NewsBean newBean = (NewsBean) bean;
			Logger2.logInfo(
					TAG,
					"StringUtils.sizeOf(newBean.items) = "
							+ StringUtils.sizeOf(newBean.items));
			if (oldBean != null && oldBean.items != null && newBean != null
					&& StringUtils.sizeOf(newBean.items) > 0) {

				// Later pages are appended under the fragment's lock and the list is redrawn. With
				// row at 10, a page must hold more than 5 items to report more pages, so 6 items
				// returns true and 5 returns false.
				synchronized (this) {
					oldBean.items.addAll(newBean.items);
					notifyDataSetChanged();
				}
				// more pages are expected only when this one was nearly full
				int count = StringUtils.sizeOf(newBean.items);
				return count > (row - 5) && count > 5 ? true : false;

			}
		} catch (Exception e) {

		}

		return false;

	}
}
