/*
 * Shows the paged comment list for one document, whose docid and doctype come from the arguments
 * that newInstance stores and onCreate reads back. The base list fragment calls getRefreshUrl with
 * either getRefreshParams (always page 1) or getLoadMoreParams (the current page), and
 * getRefreshBean decodes each raw response as UTF-8 and parses it into a CommentsBean held in
 * mContentBean. generateItemView builds one row per CommentItem, opens PostActivity for replies
 * and applies a praise locally before posting it. When PostActivity returns the expected result
 * code the list reloads, and later pages are appended to the bean already shown.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario._activity.PostActivity;
import com.tallario.R;
import com.tallario.bean.CommentsBean;
import com.tallario.bean.ContentBean;
import com.tallario.utils.CommentPagerHolder;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

public class CommentsFragment extends BaseListFragment {

	/**
	 * Defaults apply only when no arguments Bundle exists; onCreate replaces both with the
	 * argument values, so newInstance is the way to point this fragment at a document.
	 */
	String docid = "";
	String doctype = "0";

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
		}
		Logger2.logInfo("CommentsFragment", "content = " + content);
		return CommentsBean.getBean(content);
	}

	/**
	 * The values go into the arguments Bundle rather than fields because the framework restores
	 * arguments when it recreates the fragment, and onCreate copies them into docid and doctype.
	 */
	public static CommentsFragment newInstance(String docid, String doctype) {
		CommentsFragment f = new CommentsFragment();
		Bundle args = new Bundle();
		args.putString("docid", docid);
		args.putString("doctype", doctype);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			docid = getArguments().getString("docid");
			doctype = getArguments().getString("doctype");
		}
	}

	/**
	 * Posts one praise for comment id, tagged with the current document, user token and device id,
	 * only while isAddActivity() holds. The reply is only logged and failures do nothing, so the
	 * count already raised in generateItemView stays as shown either way.
	 */
	private void praise(String id) {
		if (isAddActivity()) {
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("articleid", docid);
			params.put("doctype", doctype);
			params.put("token", getNanduApplication().getUserToken());
			params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
			NanduClient.post("https://app.newsportal.example/comment/praise", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Logger2.logInfo("CommentsFragment", "content = " + new String(arg2));
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}
			});
		}
	}

	LinearLayout llReply;

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle(R.string.str_fragment_comments_acionbar_title);
		// The bottom reply bar passes a null name, while each row's reply control passes that
		// commenter's username.
		llReply = findLinearLayoutById(rootView, R.id.ll_activity_comments_reply);
		llReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reply(null);
			}
		});

		// Avatars are cached in memory and on disk and drawn by RoundedBitmapDisplayer with a
		// corner radius of 50.
		portraitOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(50))
				.build();
	}

	/**
	 * Request code 0 is not checked on return; onActivityResult looks only at the result code.
	 */
	private void reply(String name) {
		Intent intent = new Intent(getActivity(), PostActivity.class);
		intent.putExtra("docid", docid);
		intent.putExtra("doctype", doctype);
		intent.putExtra("name", name);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2213: a comment was posted, reload the list
		if (resultCode == 2213) {
			// Checking isLoading keeps a second refresh from starting while a load is already in
			// flight.
			if (!isLoading) {
				mListView.showRefresh();
			}
		}
	}

	/**
	 * Identical to getLoadMoreParams except that the page is fixed at 1; both ask for row items
	 * per page.
	 */
	@Override
	RequestParams getRefreshParams(RequestParams params) {
		params.put("articleid", docid);
		params.put("doctype", doctype);
		params.put("page", 1);
		params.put("size", row);
		params.put("token", getNanduApplication().getUserToken());
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
		return params;
	}

	@Override
	String getRefreshUrl() {
		return "https://app.newsportal.example/comment/get";
	}

	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("articleid", docid);
		params.put("doctype", doctype);
		params.put("page", page);
		params.put("size", row);
		params.put("token", getNanduApplication().getUserToken());
		params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));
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
		return true;
	}

	private DisplayImageOptions portraitOptions;

	@Override
	View generateItemView(final int position, View convertView, ViewGroup parent) {
		// The cast holds only while mContentBean is the CommentsBean built by getRefreshBean.
		// convertView is never reused, so each call inflates a new row and a new holder.
		final CommentsBean bean = (CommentsBean) mContentBean;
		final CommentsBean.CommentItem item = bean.items.get(position);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.base_item_reply2, parent, false);
		CommentPagerHolder holder = new CommentPagerHolder();
		holder.tvName = (TextView) view.findViewById(R.id.tv_item_reply_name);
		holder.tvPraise = (TextView) view.findViewById(R.id.tv_item_reply_count);
		holder.tvContent = (TextView) view.findViewById(R.id.tv_item_reply_content);
		holder.tvTime = (TextView) view.findViewById(R.id.tv_item_reply_time);
		holder.ivImage = (ImageView) view.findViewById(R.id.tv_item_reply_head);
		holder.ivDing = (ImageView) view.findViewById(R.id.tv_item_reply_ding);
		holder.tvType = (TextView) view.findViewById(R.id.tv_base_item_type);
		holder.llReply = (LinearLayout) view.findViewById(R.id.base_item_ll_reply);
		view.setTag(holder);

		holder.tvName.setText(item.username);
		holder.tvPraise.setText(item.praise);
		holder.tvContent.setText(item.contents);
		// Only avatar URLs longer than 10 characters are loaded; a null or short value leaves the
		// layout's default image.
		if (item.avatar != null && item.avatar.length() > 10) {
			imageLoader.displayImage(item.avatar, holder.ivImage, portraitOptions);
		}
		holder.tvTime.setText(item.jointime);

		if (item.isPraise) {
			holder.ivDing.setBackgroundResource(R.drawable.icon_praise_red);
		} else {
			holder.ivDing.setBackgroundResource(R.drawable.icon_praise);
		}

		holder.llReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reply(item.username);
			}
		});
		// Ignored once the item is praised, and offline it only shows a toast. Otherwise the flag
		// is set first so repeat taps send nothing, then the count text is raised, for example "7"
		// becomes "8". If that text is not an integer, the count and list stay as they were, but
		// the request is still sent.
		holder.ivDing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!item.isPraise) {
					if (isNetworkAvailable()) {
						item.isPraise = true;
						try {
							int praise = Integer.parseInt(item.praise);
							praise++;
							item.praise = String.valueOf(praise);
							bean.items.set(position, item);
							notifyDataSetChanged();
						} catch (Exception e) {
						}
						praise(item.id);
					} else {
						showToast(R.string.network_error);
					}
				}
			}
		});
		return view;
	}

	@Override
	int getContentCount() throws Exception {
		int i = 0;
		if (mContentBean == null) {
			i = 0;
		} else {
			CommentsBean bean = (CommentsBean) mContentBean;
			i = StringUtils.sizeOf(bean.items);
		}
		return i;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comments_old;
	}

	@Override
	protected boolean needSaveData() {
		return false;
	}

	@Override
	protected String getFragmentKey() {
		return "fragment_comments";
	}

	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
		boolean canLoadMore = false;
		try {
			CommentsBean oldBean = (CommentsBean) mContentBean;
			CommentsBean newBean = (CommentsBean) bean;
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
	protected void onAcionbarLeftClick(View v) {
		// The back arrow closes the whole hosting activity, not only this fragment.
		super.onAcionbarLeftClick(v);
		this.getActivity().finish();
	}
}
