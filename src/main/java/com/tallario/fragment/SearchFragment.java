/*
 * Runs a keyword search against a remote endpoint and lists the results, reusing
 * BaseListFragment's loading, paging and list plumbing. A search starts only when the user presses
 * the keyboard's search action. search() then stores the typed text in keyword, shows the loading
 * view and calls loadData(), and getRefreshUrl builds the request URL from that keyword. The
 * isSearching flag blocks a second search until one of the three refresh callbacks clears it. A
 * row click opens a photo, web or news screen, chosen from the item's type and link fields.
 */
package com.tallario.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario._activity.NewsPagerActivity;
import com.tallario._activity.PhotoActivity;
import com.tallario.R;
import com.tallario._activity.WebActivity;
import com.tallario.bean.ContentBean;
import com.tallario.bean.NewsItem;
import com.tallario.bean.SearchBean;
import com.tallario.utils.EditTextWithClear;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.common.ViewCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BaseListFragment {
	
	/**
	 * Search box and its clear button, bound together in initView.
	 */
	EditText etSearch;
	View vClear;
	
	/**
	 * Last submitted search text; getRefreshUrl appends it to the request URL.
	 */
	String keyword = "";
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search;
	}

	@Override
	protected boolean needAutoLoadData() {
		return false;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		etSearch = findEditTextById(rootView, R.id.editText);
		vClear = findViewById(rootView, R.id.nav_clear);
		EditTextWithClear.bindEditTextAndClearView(vClear, etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search and consumes the event. Other actions
				// return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		
		setActionbarLeftDrawable(R.drawable.icon_back);
		setActionbarTitle("搜 索");
		
		etSearch.requestFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Show the soft keyboard shortly after the fragment becomes visible
		Timer timer = new Timer();
		// The task runs on the timer's own thread after 300 ms. isAddActivity() is checked first
		// because the fragment may have been detached by then, and getActivity() could then return
		// null.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				try {
					if (isAddActivity()) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
					}
				} catch (Exception e) {
				}
			}
			
		}, 300);
	}

	@Override
	protected void onAcionbarLeftClick(View v) {
		super.onAcionbarLeftClick(v);
		getActivity().finish();
	}
	
	/**
	 * Set to true when a search is sent and cleared by a refresh callback; while it is true,
	 * further search requests only show a toast.
	 */
	private boolean isSearching = false;
	
	private void search() {
		if (isSearching) {
			showToast("正在搜索中..");
		}else {
			String key = etSearch.getText().toString();
			if (isBlank(key)) {
				showToast("未输入搜索内容");
			}else {
				// keyword is assigned before loadData() is called, because getRefreshUrl builds
				// the URL from it.
				keyword = key;
				mListView.setVisibility(View.GONE);
			    llLoading.setVisibility(View.VISIBLE);
			    mProgressBar.setVisibility(View.VISIBLE);
			    tvLoading.setBackgroundResource(R.drawable.logoloading);
			    isSearching = true;
			    closeKeyBoard(etSearch);
			    loadData();
			}
		}
	}
	
	/**
	 * Each of the three outcomes (nothing found, failure and success) clears isSearching. Without
	 * this reset the flag would stay true, and every later search would only show a toast.
	 */
	protected void onRefreshNothing() {
		super.onRefreshNothing();
		isSearching = false;
	}
	
	protected void onRefreshFailure() {
		super.onRefreshFailure();
		isSearching = false;
	}
	
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		isSearching = false;
	};

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			content = new String(byteDatas, "utf-8");
		} catch (Exception e) {
		}
		Logger2.logInfo("SearchFragment", "content = " + content);
		return SearchBean.getBean(content);
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
		try {
			SearchBean bean = (SearchBean) mContentBean;
			NewsItem item = bean.items.get(position);
			Logger2.logInfo("SearchFragment", "onListViewItemClick item = " + item.type);
			Intent intent = null;
			// A photo screen opens when the item itself has type "1" or links to a type "1"
			// document; in the second case the linked docid and doctype are passed instead of the
			// item's own. A null type throws here, the catch swallows it, and nothing opens.
			if (item.type.equals("1") || "1".equals(item.link_doctype)) {
				intent = new Intent(getActivity(), PhotoActivity.class);
				if (item.type.equals("1")) {
					intent.putExtra("docid", item.docid);
					intent.putExtra("doctype", item.type);
				}else {
					intent.putExtra("docid", item.link_docid);
					intent.putExtra("doctype", item.link_doctype);
				}
			}else {
				if (item.link_url != null && item.link_url.length() > 10) {
					intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("docid", item.docid);
					intent.putExtra("url", item.link_url);
					intent.putExtra("digtest", item.digest);
					intent.putExtra("tit", item.title);
					intent.putExtra("doctype", item.type);
				}else {
					intent = new Intent(getActivity(), NewsPagerActivity.class);
					intent.putExtra("docid", item.docid);
					intent.putExtra("doctype", item.type);
				}
			}
			
			// picurl is added in every branch whenever the item has a url.
			if (item.url != null) {
				intent.putExtra("picurl", item.url);
			}
			
			getActivity().startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	RequestParams getRefreshParams(RequestParams params) {
		// Refresh always requests page 1; load-more sends the inherited page value instead.
		params.put("page", "1");
		return params;
	}

	@Override
	String getRefreshUrl() {
		String url = "http://api.news.example/api.php?s=/Search/keyword/keyword/";
		try {
			// URLEncoder applies form encoding: "a b" is appended as "a+b", and non-ASCII text
			// becomes UTF-8 percent escapes.
			url += URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("page", page);
		return params;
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
	View generateItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.base_item_news,
					parent,false);
		}

		((TextView) ViewCache.findCachedView(convertView, R.id.tv_base_item_type)).setVisibility(View.GONE);

		SearchBean bean = (SearchBean) mContentBean;
		NewsItem item = bean.items.get(position);
		
		TextView tvTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_title);
		tvTitle.setText(item.title);
		
		TextView tvSubTitle = ViewCache.findCachedView(convertView, R.id.tv_base_item_sub_title);
		tvSubTitle.setText(item.digest);

		TextView tvReplyCounts = ViewCache.findCachedView(convertView, R.id.tv_base_item_reply_nums);
		// Reply and praise counts are filled into formatted string resources rather than set as
		// raw numbers.
		tvReplyCounts.setText(getString(R.string.str_reply_count, item.replyCount));
		
		TextView tvPraiseCounts = ViewCache.findCachedView(convertView, R.id.tv_base_item_dianzan_nums);
		tvPraiseCounts.setText(getString(R.string.str_dianzan_count, item.praiseNum));
		
		TextView tvTime = ViewCache.findCachedView(convertView,R.id.tv_base_item_time);
		tvTime.setText(StringUtils.formatTime(item.ptime));

		ImageView ivImage = ViewCache.findCachedView(convertView, R.id.iv_base_item_image);
		LinearLayout llImagesGroup = ViewCache.findCachedView(convertView, R.id.ll_base_images_group);
		
		ivImage.setVisibility(View.GONE);
		llImagesGroup.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	int getContentCount() throws Exception {
		int count = 0;
		// A null bean gives zero rows.
		if (mContentBean == null) {
			count = 0;
		} else {
			SearchBean bean = (SearchBean) mContentBean;
			count = StringUtils.sizeOf(bean.items);
		}
		return count;
	}

}
