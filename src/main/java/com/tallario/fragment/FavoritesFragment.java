/*
 * Lists the user's favorites, fetched page by page and parsed from UTF-8 into a FavsBean that the
 * rows read from mContentBean. The right action-bar button flips isEdited, which shows or hides a
 * delete control on every row. Delete goes through delFav, which allows one request at a time
 * through isSubmiting, removes the row when the server answers and, on reported success, also
 * drops the docid from Constants.like and the like_history table. Tapping a row opens
 * PhotoActivity when doctype is "1" and NewsPagerActivity otherwise. Later pages are appended to
 * the current bean, and doSomeThing reloads from the start.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.MainActivity;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.bean.FavBean;
import com.tallario.bean.FavsBean;
import com.tallario.db.DBManager;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;
import com.tallario.common.ViewCache;

import java.util.Iterator;

import cz.msebera.android.httpclient.Header;

public class FavoritesFragment extends BaseListFragment {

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
	protected void onAcionbarRightClick(View v) {
		super.onAcionbarRightClick(v);
		// The label names what the next tap will do: while editing it reads cancel, otherwise
		// edit. The flag flips after the label is set, then the redraw shows or hides every row's
		// delete control.
		if (isEdited) {
			setActionbarRightText(R.string.str_actionbar_edit);
		} else {
			setActionbarRightText(R.string.str_actionbar_cancel);
		}
		isEdited = !isEdited;
		notifyDataSetChanged();
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle("我的收藏");
		setActionbarRightText(R.string.str_actionbar_edit);
	}

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			content = new String(byteDatas, "UTF-8");
			Logger2.logInfo("FavoritesFragment", "fav content = " + content);
		} catch (Exception e) {
		}
		return FavsBean.getBean(content);
	}

	/**
	 * Sends the page as the string "1"; load-more sends the base class's page counter as a string
	 * in the same field.
	 */
	@Override
	RequestParams getRefreshParams(RequestParams params) {
		params.put("token", getNanduApplication().getUserToken());
		params.put("page", "1");
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("token", getNanduApplication().getUserToken());
		params.put("page", page + "");
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	String getRefreshUrl() {
		return "http://app.newsportal.example/api/favorites/get";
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
		return true;
	}

	@Override
	View generateItemView(int position, View convertView, ViewGroup parent) {
		FavsBean bean = (FavsBean) mContentBean;
		final FavsBean.FavItem item = bean.items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_histroy, parent, false);
		}
		try {
			ImageView img = ViewCache.findCachedView(convertView, R.id.iv_base_item_image);
			imageLoader.displayImage(item.titleimg, img, itemImgOptions);
			TextView tvTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_title);
			tvTitle.setText(item.title);
			TextView tvSubTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_sub_title);
			tvSubTitle.setVisibility(View.GONE);
			TextView tvAuthor = ViewCache.findCachedView(convertView, R.id.tv_base_item_author);
			tvAuthor.setVisibility(View.GONE);
			TextView tvTime = ViewCache.findCachedView(convertView, R.id.tv_base_item_time);

			String time = StringUtils.formatTime(item.jointime);
			tvTime.setText(time);
			RelativeLayout rlDelete = findRelativeLayoutById(convertView, R.id.rl_base_item_delete);
			rlDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delFav(item);
				}
			});
			if (isEdited) {
				rlDelete.setVisibility(View.VISIBLE);
			} else {
				rlDelete.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Removes every occurrence of docid from Constants.like through the iterator, which avoids
	 * ConcurrentModificationException from removing inside the loop, then deletes it from
	 * like_history using a DBManager opened and closed within the call; database errors are
	 * ignored.
	 */
	private synchronized void setLikePic(boolean isLike, String docid) {
		if (Constants.like != null && Constants.like.contains(docid) && !isBlank(docid)) {
			Iterator<String> iter = Constants.like.iterator();
			while (iter.hasNext()) {
				String s = iter.next();
				if (s.equals(docid)) {
					iter.remove();
				}
			}
		}
		try {
			DBManager manager = new DBManager(getActivity());
			manager.delDocId("like_history", docid);
			manager.closeDB();
		} catch (Exception e) {
		}
	}

	/**
	 * Set when a deletion starts and cleared in onFinish, so taps on other delete controls do
	 * nothing until the current request completes.
	 */
	private boolean isSubmiting = false;

	/**
	 * The host activity must be a MainActivity, because that is what shows and later closes the
	 * progress dialog. The request carries the article id, the favorite record id, the token and
	 * the device id.
	 */
	private void delFav(final FavsBean.FavItem item) {
		if (!isSubmiting) {
			isSubmiting = true;
			try {
				final MainActivity activity = (MainActivity) getActivity();
				activity.showProgressDialog(R.string.str_del_fav_ing);
				RequestParams params = new RequestParams();
				params.put("articleid", item.docid);
				params.put("id", item.id);
				params.put("token", getNanduApplication().getUserToken());
				params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
				NanduClient.post("http://app.newsportal.example/api/favorites/del", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (isAddActivity()) {
							String content;
							try {
								content = new String(arg2, "utf-8");
							} catch (Exception e1) {
								return;
							}
							try {
								Logger2.logInfo("FavoritesFragment", "content = " + content);
								FavBean bean = FavBean.getBean(content);
								// The like state is cleared only when the server reports success,
								// but the row is removed from the list after any parsed response,
								// success or not.
								if (bean != null && bean.success) {
									showToast(R.string.str_del_fav_success);
									setLikePic(false, item.docid);
								} else {
									showToast(R.string.str_del_fav_failure);
								}
								FavsBean favsbean = (FavsBean) mContentBean;
								synchronized (FavoritesFragment.class) {
									if (favsbean != null) {
										favsbean.items.remove(item);
									}
									notifyDataSetChanged();
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						if (isAddActivity()) {
							showToast(R.string.network_error);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (isAddActivity()) {
							isSubmiting = false;
							if (activity != null) {
								activity.closeProgressDialog();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any exception, such as a missing bean or doctype, is caught and the tap does nothing.
		// The image URL, docid and doctype go along as extras to whichever activity is chosen.
		super.onListViewItemClick(parent, view, position, id);
		try {
			FavsBean bean = (FavsBean) mContentBean;
			FavsBean.FavItem item = bean.items.get(position);
			Logger2.logInfo("FavoritesFragment", "onListViewItemClick item = " + item.doctype);
			Intent intent;
			if (item.doctype.equals("1")) {
				intent = new Intent(getActivity(), PhotoActivity.class);
			} else {
				intent = new Intent(getActivity(), NewsPagerActivity.class);
			}
			intent.putExtra("picurl", item.titleimg);
			intent.putExtra("docid", item.docid);
			intent.putExtra("doctype", item.doctype);
			getActivity().startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	int getContentCount() throws Exception {
		// Zero before the first response arrives; after that, the number of favorite items.
		int i = 0;
		if (mContentBean == null) {
			i = 0;
		} else {
			FavsBean bean = (FavsBean) mContentBean;
			i = StringUtils.sizeOf(bean.items);
		}
		return i;
	}

	@Override
	protected boolean needSaveData() {
		return false;
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
		boolean canLoadMore = false;
		try {
			FavsBean oldBean = (FavsBean) mContentBean;
			FavsBean newBean = (FavsBean) bean;
			if (oldBean != null && oldBean.items != null && newBean != null && StringUtils.sizeOf(newBean.items) > 0) {
				synchronized (this) {
					oldBean.items.addAll(newBean.items);
					notifyDataSetChanged();
				}
				canLoadMore = newBean.currentPage < newBean.lastPage;
			}
		} catch (Exception e) {
		}
		return canLoadMore;
	}

	@Override
	public void doSomeThing() {
		super.refreshList();
	}
}
