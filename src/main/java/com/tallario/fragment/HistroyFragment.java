/*
 * Shows reading history stored in a local database as a list, with no network refresh:
 * pull-to-refresh is off and the URL, params and parser hooks return null. loadData reads the
 * first batch through DBManager.getArticleList. loadMoreData re-reads up to the next page boundary
 * and passes only the unseen rows to onDataLoadMoreCompleteSuccess, which appends them to the
 * shared mContentBean that generateItemView, getContentCount and the click handlers index by
 * position. The action bar's right button toggles isEdited, which shows a delete control on each
 * row. mDbManager is created in onCreateView and closed in onDestroy, so every database call must
 * fall between the two.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.HistroyBean;
import com.tallario.bean.NewsItem;
import com.tallario.db.DBManager;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.common.ViewCache;

public class HistroyFragment extends BaseListFragment {

	DBManager mDbManager;

	@Override
	public void doSomeThing() {

		loadData();

	}

	@Override
	protected boolean needSaveData() {
		return false;
	}

	@Override
	public void loadData() {
		HistroyBean bean = new HistroyBean();
		bean.items = mDbManager.getArticleList(1, row);
		Logger2.logInfo("HistroyFragment", "size = " + StringUtils.sizeOf(bean.items));
		onRefreshComplete(bean);
	}

	@Override
	protected void loadMoreData() {
		HistroyBean bean = new HistroyBean();
		// Loads everything up to the end of the next page and keeps only the rows not already
		// shown; page and row come from the base class, and page only advances through
		// onDataLoadMoreComplete.
		int shown = mContentBean == null ? 0 : StringUtils.sizeOf(((HistroyBean) mContentBean).items);
		// For example, with page 1, row 10 and 10 rows shown, the limit passed is 20.
		bean.items = mDbManager.getArticleList(1, (page + 1) * row);
		if (bean.items != null) {
			// Math.min keeps the clear in bounds when the database now returns fewer rows than are
			// shown, for example after deletions, which leaves an empty batch.
			bean.items.subList(0, Math.min(shown, bean.items.size())).clear();
		}
		onDataLoadMoreComplete(bean, page + 1);
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
		boolean result = false;
		try {
			HistroyBean latestBean = (HistroyBean) mContentBean;
			HistroyBean loadMoreBean = (HistroyBean) bean;
			// Returns false when nothing has been loaded yet or the batch is null, so the new rows
			// are dropped rather than becoming the first content.
			if (latestBean == null || latestBean.items == null || loadMoreBean == null) {
				return result;
			}

			if (StringUtils.sizeOf(loadMoreBean.items) > 0) {
				// Appending and notifying happen together under the fragment's lock, so the
				// adapter is told of the change in the same step that makes it.
				synchronized (this) {
					latestBean.items.addAll(loadMoreBean.items);
					notifyDataSetChanged();
				}

				// a full page means more may follow
				if (StringUtils.sizeOf(loadMoreBean.items) >= 10) {
					result = true;
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	String getRefreshUrl() {
		return null;
	}

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		return null;
	}

	@Override
	boolean canPullToRefresh() {
		return false;
	}

	@Override
	boolean canLoadMore() {
		return true;
	}

	@Override
	RequestParams getRefreshParams(RequestParams params) {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_list;
	}

	@Override
	View generateItemView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_histroy, parent, false);
		}
		HistroyBean contentBean = (HistroyBean) mContentBean;
		// The position indexes mContentBean's list directly, so it must match getContentCount.
		NewsItem item = contentBean.items.get(position);

		ImageView ivImage = ViewCache.findCachedView(convertView, R.id.iv_base_item_image);
		String imgUrl = null;
		if (item.imglist != null && item.imglist.size() > 0) {
			imgUrl = item.imglist.get(0);
		}
		// imgUrl stays null when the item has no images, and it is still passed to the loader.
		imageLoader.displayImage(imgUrl, ivImage, itemImgOptions);

		TextView tvTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_title);
		tvTitle.setText(item.title);

		TextView tvSubTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_sub_title);
		tvSubTitle.setVisibility(View.GONE);

		TextView tvAuthor = ViewCache.findCachedView(convertView, R.id.tv_base_item_author);
		tvAuthor.setText(item.author);

		TextView tvTime = ViewCache.findCachedView(convertView, R.id.tv_base_item_time);
		tvTime.setText(StringUtils.formatTime(item.ptime));

		RelativeLayout rlDelete = findRelativeLayoutById(convertView, R.id.rl_base_item_delete);
		rlDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					HistroyBean curBean = (HistroyBean) mContentBean;
					NewsItem curItem = curBean.items.get(position);
					// The row is deleted from the database by docid before it is removed from the
					// list. Any failure, such as a stale position after an earlier delete, is
					// swallowed.
					mDbManager.delArticle(curItem.docid);
					curBean.items.remove(curItem);
					notifyDataSetChanged();
				} catch (Exception e) {

				}

			}
		});
		// Visibility is set on every bind because recycled views keep their last state.
		if (isEdited) {
			rlDelete.setVisibility(View.VISIBLE);
		} else {
			rlDelete.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onListViewItemClick(parent, view, position, id);

		try {
			HistroyBean curBean = (HistroyBean) mContentBean;
			NewsItem curItem = curBean.items.get(position);

			Logger2.logInfo("HistroyFragment", "onListViewItemClick item = " + curItem.type);
			Intent intent;
			// Type "1" opens PhotoActivity. A link_url longer than 10 characters opens
			// WebActivity, and anything else opens NewsPagerActivity. A null type throws here and
			// is caught below.
			if (curItem.type.equals("1")) {
				intent = new Intent(getActivity(), PhotoActivity.class);
			} else if (curItem.link_url != null && curItem.link_url.length() > 10) {
				intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", curItem.link_url);
				intent.putExtra("picurl", curItem.url);
				intent.putExtra("digtest", curItem.digest);
				intent.putExtra("tit", curItem.title);
			} else {
				intent = new Intent(getActivity(), NewsPagerActivity.class);
			}

			// This overwrites the picurl put for WebActivity whenever the item has at least one
			// image.
			if (curItem.imglist != null && curItem.imglist.size() > 0) {
				intent.putExtra("picurl", curItem.imglist.get(0));
			}
			intent.putExtra("docid", curItem.docid);
			intent.putExtra("doctype", curItem.type);
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	int getContentCount() throws Exception {
		// Returns zero before the first load has set mContentBean.
		if (mContentBean == null) {
			return 0;
		}

		HistroyBean contentBean = (HistroyBean) mContentBean;
		return StringUtils.sizeOf(contentBean.items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created before delegating to super, so the manager exists for any base-class code that
		// runs during view creation.
		mDbManager = new DBManager(getActivity());
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.str_fragment_histroy_actionbar_title);
		setActionbarRightText(R.string.str_actionbar_edit);
	}

	@Override
	protected void onAcionbarLeftClick(View view) {
		super.onAcionbarLeftClick(view);
		getActivity().finish();
	}

	@Override
	protected void onAcionbarRightClick(View view) {
		super.onAcionbarRightClick(view);
		// The label names the action that the next tap will take: "edit" while not editing,
		// "cancel" while editing.
		if (isEdited) {
			setActionbarRightText(R.string.str_actionbar_edit);
		} else {
			setActionbarRightText(R.string.str_actionbar_cancel);
		}
		isEdited = !isEdited;
		// Rebinds the rows so every delete control picks up the new isEdited value.
		notifyDataSetChanged();
	}

	@Override
	protected boolean showNoMsgHit() {
		return false;
	}

	@Override
	public void onDestroy() {
		// The database is closed before the base teardown runs.
		mDbManager.closeDB();
		super.onDestroy();
	}
}
