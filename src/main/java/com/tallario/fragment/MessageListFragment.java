/*
 * Shows the list of pushed messages. A refresh posts type=1 to the push-list endpoint, decodes the
 * reply as UTF-8 into a PushListBean, and renders each item as a title plus formatted time, with
 * subtitle, author and delete controls hidden. Opening the fragment zeroes the stored
 * unread-message count and broadcasts a count update; MainRightFragment reads that same key for
 * its message badge. Tapping an item opens MsgActivity with the item's id, and both
 * pull-to-refresh and load-more are switched off.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario._activity.MsgActivity;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.bean.PushListBean;
import com.tallario.common.Logger2;
import com.tallario.utils.PreferenceUtils;
import com.tallario.common.StringUtils;
import com.tallario.common.ViewCache;

public class MessageListFragment extends BaseListFragment {

	@Override
	public void doSomeThing() {
		super.refreshList();
	}
	
	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		// If decoding fails, content stays empty and is still handed to PushListBean.getBean.
		try {
			content = new String(byteDatas,"utf-8");
		} catch (Exception e) {
		}
		Logger2.logInfo("MessageListFragment", "content = "+content);
		return PushListBean.getBean(content);
	}
	
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		//清空去消息数目
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("action_push_count_update");
		// The count is written before the broadcast so any receiver that rereads the preference
		// sees 0.
		PreferenceUtils.putInt(getActivity(), "sp_key_pmsg_count", 0);
		getActivity().sendBroadcast(intentBroadcast);
	}
	
	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
		try {
			// The list position is used directly as the index into items; a failed cast or an
			// out-of-range index is caught and the tap is ignored.
			PushListBean bean = (PushListBean)mContentBean;
			PushListBean.PushItem item = bean.items.get(position);
			Intent intent = new Intent(getActivity(),MsgActivity.class);
			intent.putExtra("id", item.id);
			getActivity().startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 2213 triggers a visible refresh; other results leave the list as it is.
		if(resultCode==2213){
			mListView.showRefresh();
		}
	}
	
	@Override
	RequestParams getRefreshParams(RequestParams params) {
		// The type is sent as the string "1".
		params.put("type", 1+"");
		return params;
	}

	@Override
	String getRefreshUrl() {
		return "http://app.newsportal.example/home/pushlist";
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
		return false;
	}

	@Override
	boolean canLoadMore() {
		return false;
	}

	@Override
	View generateItemView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the hidden fields below are hidden again each time so a reused
		// row never shows them.
		if(convertView==null){
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_histroy, parent,false);
		}
		PushListBean bean = (PushListBean)mContentBean;
		PushListBean.PushItem item = bean.items.get(position);
		TextView tvTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_title);
		tvTitle.setText(item.title);
		
		TextView tvSubTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_sub_title);
		tvSubTitle.setVisibility(View.GONE);
		
		TextView tvAuthor = ViewCache.findCachedView(convertView, R.id.tv_base_item_author);
		tvAuthor.setVisibility(View.GONE);
		
		TextView tvTime = ViewCache.findCachedView(convertView, R.id.tv_base_item_time);
		tvTime.setText(StringUtils.formatTime(item.jointime));
		
		RelativeLayout rlDelete = findRelativeLayoutById(convertView, R.id.rl_base_item_delete);
		rlDelete.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	int getContentCount() throws Exception {
		int count = 0;
		// No data yet counts as an empty list.
		if(mContentBean==null){
			return count;
		}
		PushListBean bean = (PushListBean)mContentBean;
		count = StringUtils.sizeOf(bean.items);
		return count;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_list;
	}

	@Override
	protected boolean showNoMsgHit() {
		return true;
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
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,
			int loaingPage) {
		try {
			PushListBean oldBean = (PushListBean)mContentBean;
			PushListBean newBean = (PushListBean)bean;
			// Nothing is appended if there is no current list or the new page is empty, and false
			// is returned.
			if(oldBean==null || oldBean.items==null){
				return false;
			}
			if(newBean==null || StringUtils.sizeOf(newBean.items)<=0){
				return false;
			}
			// Items are appended and the adapter is notified while holding the fragment's lock.
			synchronized (this) {
				oldBean.items.addAll(newBean.items);
				notifyDataSetChanged();
			}
			int currentPage = newBean.currentPage;
			int lastPage = newBean.lastPage;
			// Returns true while more pages remain, e.g. currentPage 2 of lastPage 5 gives true,
			// while 5 of 5 gives false.
			if(currentPage<lastPage){
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		// After the base handling, the host activity is closed.
		getActivity().finish();
	}
}
