/*
 * Shows a refresh-only list of push items by overriding the hooks that BaseListFragment declares:
 * the refresh URL and params, parsing of the raw response into a PushListBean, row rendering and
 * the row count. Opening the view zeroes the stored push counter and announces the change with a
 * broadcast. A row click opens PhotoActivity for type "1" and NewsPagerActivity for any other
 * type, passing the item's url as the document id.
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
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.bean.PushListBean;
import com.tallario.common.Logger2;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.common.ViewCache;

public class PushListFragment extends BaseListFragment {

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		// The response is decoded as UTF-8; if decoding throws, content keeps its initial value
		// and that is what gets parsed.
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
		}
		Logger2.logInfo("PushListFragment", "content = " + content);
		return PushListBean.getBean(content);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_list;
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		getActivity().finish();
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.str_fragment_push_list_acionbar_title);
		
		// Opening the push list clears the unread push counter
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("action_push_count_update");
		// The counter is written before the broadcast is sent, so a receiver that reads
		// "sp_key_push_count" on arrival already sees 0.
		PreferenceUtils.putInt(getActivity(), "sp_key_push_count", 0);
		getActivity().sendBroadcast(intentBroadcast);
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
									   int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
		try {
			// The list position indexes bean.items directly. A cast or lookup failure, or a null
			// type, lands in the catch below, and no activity starts.
			PushListBean bean = (PushListBean) mContentBean;
            PushListBean.PushItem item = bean.items.get(position);
			Logger2.logInfo("PushListFragment", "onListViewItemClick item = " + item.type);
			Intent intent = null;
			if (item.type.equals("1")) {
				intent = new Intent(getActivity(), PhotoActivity.class);
			}else {
				intent = new Intent(getActivity(), NewsPagerActivity.class);
			}
			// Both targets receive the item's url under the "docid" key and its type as "doctype".
			intent.putExtra("docid", item.url);
			intent.putExtra("doctype", item.type);
			getActivity().startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2213 triggers a list refresh; any other result is ignored here.
		if (resultCode == 2213) {
			mListView.showRefresh();
		}
	}

    @Override
    RequestParams getRefreshParams(RequestParams params) {
        // Every refresh asks for type "0". Load-more params are passed through unchanged, and
        // canLoadMore returns false.
        params.put("type", "0");
        return params;
    }

    @Override
    String getRefreshUrl() {
        String url = "http://app.news.example/home/pushlist";
        return url;
    }

    @Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		return params;
	}

	@Override
	protected int getRequestType() {
		return 21;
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
	View generateItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_histroy,
					parent, false);
		}
		try {
			PushListBean bean = (PushListBean) mContentBean;
            PushListBean.PushItem item = bean.items.get(position);
			ImageView img = ViewCache.findCachedView(convertView, R.id.iv_base_item_image);
			String url = null;
			// Only the first image of imglist is shown. With no images the url stays null, and the
			// image loader gets null for this row.
			if (item.imglist != null && item.imglist.size() > 0) {
				url  = item.imglist.get(0);
			}
			imageLoader.displayImage(url, img, itemImgOptions);

			TextView tvTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_title);
			tvTitle.setText(item.title);

			TextView tvSubTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_sub_title);
			tvSubTitle.setVisibility(View.GONE);

			TextView tvAuthor = ViewCache.findCachedView(convertView, R.id.tv_base_item_author);
			tvAuthor.setVisibility(View.GONE);

			TextView tvTime = ViewCache.findCachedView(convertView,
					R.id.tv_base_item_time);

			// Pad single-digit minutes with a leading zero
			String time = StringUtils.formatTime(item.jointime);
			// If formatTime returns "9:5", hour is "9" and minute "5", giving "9:05". A result
			// without ":" throws at index 1, the catch prints the trace, and the delete layout
			// below keeps whatever state the recycled view had.
			String hour = time.split(":")[0];
			String minute = time.split(":")[1];
			if (minute.length() < 2) {
				time = hour + ":" + "0" + minute;
			}
			tvTime.setText(time);

			RelativeLayout rlDelete = (RelativeLayout) findRelativeLayoutById(
					convertView, R.id.rl_base_item_delete);
			rlDelete.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	int getContentCount() throws Exception {
		int count = 0;
		if (mContentBean == null) {
			count = 0;
		} else {
			PushListBean bean = (PushListBean) mContentBean;
			count = StringUtils.sizeOf(bean.items);

		}
		return count;
	}

	@Override
	protected boolean needSaveData() {
		return false;
	}

	@Override
	protected String getFragmentKey() {
		return "fragment_push_list";
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
		boolean hasMore = false;
		try {
			PushListBean oldBean = (PushListBean) mContentBean;
			PushListBean newBean = (PushListBean) bean;
			// Items are merged only when both beans and the old item list exist and the new page
			// has items. Otherwise false is returned and the list is untouched.
			if (oldBean == null || oldBean.items == null 
					|| newBean == null || StringUtils.sizeOf(newBean.items) <= 0) {
				return hasMore;
			}
			// The append and the adapter notification sit in one block synchronized on this
			// fragment, so they stay paired for any code that locks on it.
			synchronized (this) {
				oldBean.items.addAll(newBean.items);
				notifyDataSetChanged();
			}
			int currentPage = newBean.currentPage;
			int lastPage = newBean.lastPage;
			// More pages remain only while currentPage is below lastPage: page 2 of 5 returns
			// true, and page 5 of 5 returns false.
			if (currentPage < lastPage) {
				hasMore = true;
			}
		} catch (Exception e) {
		}
		return hasMore;
	}

	@Override
	public void doSomeThing() {
		// Delegates to the base class's list refresh.
		super.refreshList();
	}

}
