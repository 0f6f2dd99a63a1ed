/*
 * Shows a paged list of rated comments for one report, identified by reportId, on top of
 * NormalRecyclerviewFragment. Arguments set by newInstance give reportId and two flags that hide
 * the reply button, make it a "评价" prompt, or show it as an inert "已评价" label. parseBean turns
 * response bytes into a ZhiKuCommentsBean. onDataRefreshed takes the first page and appendPage
 * adds later ones, both into commentsBean, which getDataCount, getItem2 and bindViewHolder read.
 * Tapping the prompt opens the reply screen when logged in, or the login screen first;
 * onActivityResult then continues to the reply screen or reloads the list.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.LoginActivity;
import com.tallario._activity.ZhiKuReplyActivity;
import com.tallario._bean.NewsContentBean;
import com.tallario._bean.ZhiKuCommentsBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.event.NewsContentEvent;
import com.tallario.holder.BaseViewHolder;
import com.tallario.holder.CommentViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhiKuCommentsFragment extends NormalRecyclerviewFragment {
	public static final int REQUEST_LOGIN = 39101;

	/**
	 * Holds the list the adapter methods read; it stays null until a first page arrives, so the
	 * item count is zero until then.
	 */
	private ZhiKuCommentsBean commentsBean = null;
	private String reportId = "";
	/**
	 * replyNeed of 0 hides the reply button; otherwise a replyState of 0 makes it tappable, and
	 * any other value shows the answered label.
	 */
	private int replyNeed, replyState;
	private View replyView;

	/**
	 * Last page number merged into the list; load-more asks for page + 1.
	 */
	protected int page = 1;

	private NewsContentBean newsContentBean;

	@Override
	ContentBean parseBean(byte[] content) {
		// Any decoding or parsing exception leaves bean null and logs the raw text, so a malformed
		// response reaches the caller as null.
		ZhiKuCommentsBean bean = null;
		String jsonString = "";
		try {
			jsonString = new String(content, "utf-8");
			bean = ZhiKuCommentsBean.getBean(jsonString);
		} catch (Exception ignore) {
			Logger2.logInfo("ZhiKuCommentsFragment", "content = " + jsonString);
		}
		return bean;
	}

	@Override
	protected int getRequestType() {
		return 21;
	}

	@Override
	protected boolean isLocalCacheEnabled() {
		return false;
	}

	protected void initViews4(View view) {
		Logger2.logInfo("ZhiKuCommentsFragment", "onActionbarLeftClick:comment");
	}

	public static ZhiKuCommentsFragment newInstance(String reportid, int replyneed, int replystate) {
		ZhiKuCommentsFragment fragment = new ZhiKuCommentsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("reportid", reportid);
		bundle.putInt("replyneed", replyneed);
		bundle.putInt("replystate", replystate);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void requestInternetData() {
		// Resets paging before a full reload so a later load-more starts again from page 2.
		page = 1;
		super.requestInternetData();
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NewsContentEvent event) {
		Logger2.logInfo("ZhiKuCommentsFragment", "initBeanData=    ZhiKuCommentsFragmentEvent==================");
		// A posted NewsContentEvent replaces whatever bean came in the arguments.
		this.newsContentBean = event.bean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			reportId = getArguments().getString("reportid");
			// Defaults apply when a key is absent: reply needed (1) and not yet replied (0).
			replyNeed = getArguments().getInt("replyneed", 1);
			replyState = getArguments().getInt("replystate", 0);
			// newInstance puts no "bean" key, so this is null unless a caller adds it to the
			// arguments.
			newsContentBean = (NewsContentBean) getArguments().getSerializable("bean");
		}

		Logger2.logInfo("ZhiKuCommentsFragment", "onCreate docid=" + reportId + " replyneed=" + replyNeed + " replystate=" + replyState);

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDataRefreshed(ContentBean bean, boolean fromNetwork) {
		commentsBean = (ZhiKuCommentsBean) bean;

		// An empty "ok" result hides both the list and the error layout and shows followEntryView
		// instead; any other result, including a null bean, hides followEntryView.
		if (commentsBean != null && commentsBean.errmsg.equals("ok")) {
			if (commentsBean.data.size() == 0) {
				errorRefreshLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				if(followEntryView != null){
					followEntryView.setVisibility(View.VISIBLE);
				}
			}else if(followEntryView != null){
				followEntryView.setVisibility(View.GONE);
			}
		}
		else {
			if(followEntryView != null){
				followEntryView.setVisibility(View.GONE);
			}
		}

		super.onDataRefreshed(bean, fromNetwork);
		// Load-more is enabled only after a parsed response; a failed parse turns it off.
		if (bean != null) {
			setLoadMoreEnabled(true);
		}
		else {
			setLoadMoreEnabled(false);
		}
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		replyView = view.findViewById(R.id.tv_zhiku_reply);

		if (replyNeed == 0) {
			replyView.setVisibility(View.GONE);
		}
		else {
			if (replyState == 0) {
				replyView.setBackgroundColor(getResources().getColor(R.color.white));
				((TextView) replyView).setText("评价");
				((TextView) replyView).setTextColor(getResources().getColor(
						R.color.actionbar_bg));
				replyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A logged-out user is sent to login first; onActivityResult resumes to
						// the reply screen once login succeeds.
						if (getNanduApplication().isLoggedIn() == false) {
							initRecyclerView();
						}
						else {
							loadFromInternet();
						}

					}
				});
			}
			else {
				replyView.setBackgroundColor(getResources().getColor(R.color.nd_bg));
				((TextView) replyView).setText("已评价");
				((TextView) replyView).setTextColor(getResources().getColor(
						R.color.base_item_sub_title_color));
			}
		}

		// Loading starts only after the views above are set up.
		autoLoadData();
	}

	@Override
	void bindData(Object data, int position) {
	}

	@Override
	void bindViewHolder(BaseViewHolder holder, int position) {
		Object obj = getItem2(position);
		bindCommentItem(getItemViewType(position), holder, obj, position);
	}

	/**
	 * Starts LoginActivity with REQUEST_LOGIN so that onActivityResult can continue once it
	 * returns.
	 */
	private void initRecyclerView() {

		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
		showToast(R.string.str_not_login);

	}

	@Override
	boolean hasContent() {
		// Holds only for more than five comments; an empty or short list returns false.
		return commentsBean != null && commentsBean.data != null && commentsBean.data.size() > 5;
	}

	@Override
	int getPageCount() {
		return 10;
	}

	@Override
	int getItemViewType(int position) {
		return 172;
	}

	private void loadFromInternet() {
		Intent intent = new Intent(getActivity(), ZhiKuReplyActivity.class);
		intent.putExtra("reportid", reportId);
		startActivity(intent);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Logger2.logInfo("ZhiKuCommentsFragment", "onActivityResult requestCode" + requestCode + " resultCode" + resultCode);

		// This check runs before the login branch, so a result code of 2213 reloads the list
		// whatever the request code was, and it is skipped while a load is already running.
		if (resultCode == 2213 && !isLoading) {
			Logger2.logInfo("ZhiKuCommentsFragment", "RESULT_SUCCESS");
			autoLoadData();
		}
		else if (requestCode == REQUEST_LOGIN) {
			Logger2.logInfo("ZhiKuCommentsFragment", "REQUEST_ACTIVITY_LOGIN");
			// Opens the reply screen only if login actually succeeded; a cancelled login does
			// nothing.
			if (getNanduApplication().isLoggedIn()) {
				this.loadFromInternet();
			}
		}

	}

	@Override
	String getPageName() {
		return "https://api.newsapp.example/friends.php?m=Thinktank&a=commemtList";
	}

	@Override
	protected String getPageKey() {
		return "https://api.newsapp.example/friends.php?m=Thinktank&a=commemtList";
	}

	@Override
	RequestParams buildRequestParams(RequestParams params) {
		params.put("reportid", reportId);
		// The first request always asks for page 1, whatever page holds.
		params.put("page", 1);
		if (getNanduApplication() != null) {

			// A null application object sends an empty token.
			params.put("token", getNanduApplication().getUserToken());
		}
		else {
			params.put("token", "");
		}
		return params;
	}

	@Override
	protected RequestParams buildMoreRequestParams(RequestParams params) {

		params.put("reportid", reportId);
		// The next page is asked for, so the first load-more asks for page 2; appendPage advances
		// page once that page is appended. requestInternetData resets page to 1 for a full refresh.
		params.put("page", page + 1);
		if (getNanduApplication() != null) {
			params.put("token", getNanduApplication().getUserToken());
		}
		else {
			params.put("token", "");
		}
		return params;
	}

	private void bindCommentItem(int type, BaseViewHolder holder, Object obj, int position) {
		final ZhiKuCommentsBean.DataEntity data = (ZhiKuCommentsBean.DataEntity) obj;

		CommentViewHolder commentHolder = (CommentViewHolder) holder;

		commentHolder.nameView.setText(data.username);
		// Integer.parseInt throws NumberFormatException when score is not a plain integer, so
		// score must be numeric text.
		int score = Integer.parseInt(data.score);
		commentHolder.ratingBar.setRating(score);

		commentHolder.titleView.setText(data.comment);
		imageLoader.displayImage(data.avatar, commentHolder.headPic,
				avatarOptions);
		commentHolder.timeView.setText(data.ctime);

	}

	@Override
	Object getItem2(int position) {
		// Expects position to be below getDataCount(); with no data it returns null.
		return commentsBean == null || commentsBean.data == null ? null
				: commentsBean.data.get(position);
	}

	@Override
	int getDataCount() {
		return commentsBean == null || commentsBean.data == null ? 0 : commentsBean.data.size();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_comments_noactionbar;
	}

	@Override
	protected String getClassName2() {
		return "fragment_zhikucomments";
	}

	// Appends the newly loaded page to the cached comments; returns true if anything was added
	@Override
	protected boolean appendPage(ContentBean bean, int pageNo) {
		try {
			ZhiKuCommentsBean oldBean = (ZhiKuCommentsBean) cachedBean;
			ZhiKuCommentsBean newBean = (ZhiKuCommentsBean) bean;
			// Example: with page at 1, load-more asks for page 2; once it arrives with items, they
			// are added to the cached list and page becomes 2, so the next request asks for 3.
			if (oldBean != null && oldBean.data != null && newBean != null
					&& StringUtils.sizeOf(newBean.data) > 0) {
				synchronized (this) {
					oldBean.data.addAll(newBean.data);
					page++;
					commentsBean = oldBean;
					notifyDataChanged();
					return true;
				}
			}
			else {
				// An empty or unusable page still resets commentsBean to the cached list and
				// refreshes, but leaves page unchanged and returns false.
				commentsBean = oldBean;
				notifyDataChanged();
			}
		} catch (Exception ignore) {
			// A cast or merge exception is printed and reported as nothing added.
			ignore.printStackTrace();
		}
		return false;
	}
}
