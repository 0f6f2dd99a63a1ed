/*
 * Shows the users the current user has blocked. Each row has an avatar, a name and a button that
 * sends an isblock value of 0 for that user. buildRequestParams asks for page 1, parseBean turns
 * the response into a BlockListBean, and onDataRefreshed stores it as blockList.
 * buildMoreRequestParams asks for the page after currentPage, and appendPage adds that page's
 * entries. getDataCount and getItem2 serve rows from blockList, and a confirmed request removes
 * its row and redraws the list.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.BlockBean;
import com.tallario._bean.BlockListBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.holder.BaseViewHolder;
import com.tallario.utils.NanduClient;

import de.hdodenhof.circleimageview.CircleImageView;

import cz.msebera.android.httpclient.Header;

public  class BlockListFragment extends BaseRecyclerviewFragmentActionBar {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * The only row type: getItemViewType returns it for every position, so createItemView and
	 * bindBlockItem handle just this case.
	 */
	private final int itemViewType = 1;
	private final int spanSize = 1;

	private BlockListBean blockList = new BlockListBean();
	/**
	 * Last page loaded; reset to 1 on refresh and advanced for each appended page, so the first
	 * load-more asks for page 2.
	 */
	protected int currentPage = 1;

	public static BlockListFragment newInstance(String param1, String param2) {
		BlockListFragment fragment = new BlockListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The base setup runs first so the action bar views exist before the setters use them. The
	 * "blocklist" tag lets title clicks reach onTitleClicked, setRightIcon(-1) hides the right
	 * slot, and the load starts last, once the list is configured.
	 */
	@Override
	protected void initViews(View v) {
		super.initViews(v);
		setLeftIcon(R.drawable.ico50_arrow);
		setRightIcon(-1);
		setActionBarBackground(R.color.actionbar_bg3);
		initRecyclerView();
		setTitleIcon(R.string.actionbar_title_blocklist, "blocklist");
		autoLoadData();
	}

	@Override
	void bindData(Object item, int position) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_recyclerview_actionbar;
	}

	@Override
	boolean hasContent() {
		// Counts as having content only with more than five entries: 6 entries give true, 5 give
		// false, and a null list gives false.
		return blockList != null && blockList.data != null && blockList.data.size() > 5;
	}

	@Override
	int getPageCount() {
		return 1;
	}

	@Override
	int getItemViewType(int position) {
		return itemViewType;
	}

	@Override
	BaseViewHolder createViewHolder(View v, int viewType, boolean isContent) {
        return new BlockViewHolder(v, isContent);
    }

	@Override
	void bindViewHolder(BaseViewHolder holder, final int position) {
		Object o = getItem2(position);
		int viewType = getItemViewType(position);
		bindBlockItem(viewType,holder,o,position);
	}

	@Override
	View createItemView(ViewGroup group, int viewType) {
		View v = null;
		// Any view type other than itemViewType leaves v null.
		switch (viewType) {
			case itemViewType:
				v = LayoutInflater.from(context).inflate(R.layout.view_block, group, false);
				break;
		}
		return v;
	}

	@Override
	protected String getClassName2() {
		return "base_fragment_blocklist";
	}

	@Override
	protected void requestInternetData() {
		// Resetting before the inherited refresh means the first appendPage afterwards again moves
		// the counter from 1 to 2.
		currentPage = 1;//刷新
		super.requestInternetData();
	}


	class BlockViewHolder extends BaseViewHolder{
		CircleImageView avatarView;
		TextView blockButton;
		/**
		 * When the flag is false, the avatar and button stay null, so only holders built with true
		 * can be bound as block rows.
		 */
		public BlockViewHolder(View v, boolean hasSizeChanged) {
			super(v, hasSizeChanged);
			if (hasSizeChanged){
				avatarView = (CircleImageView) v.findViewById(R.id.iv_headpic);
				blockButton = (TextView) v.findViewById(R.id.tv_block);
			}
		}
	}

	/**
	 * Any exception, including a failed cast of the item or the holder, is caught and printed,
	 * which leaves the row partly bound. The listener keeps the position from bind time and passes
	 * 0 as the isblock value.
	 */
	private void bindBlockItem(int viewType,BaseViewHolder h,Object o,final int position) {
		try {
			final BlockListBean.DataEntity entity = (BlockListBean.DataEntity) o;
			BlockViewHolder holder = (BlockViewHolder) h;
			switch (viewType) {
				case itemViewType:

					if (entity.username != null)
						holder.titleView.setText(entity.username);

					imageLoader.displayImage(entity.avatar, holder.avatarView, avatarOptions);
					holder.blockButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendBlockRequest(0,position, entity.touid);
						}
					});

					break;

				default:
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The item object is captured before the request, so the removal later goes by object rather
	 * than by a position that may have shifted meanwhile. Without an application object the token
	 * is sent as an empty string.
	 */
	private void sendBlockRequest(int i,final int position, String touid) {
		RequestParams params = new RequestParams();
		if (getNanduApplication()!=null)
			params.put("token", getNanduApplication().getUserToken());
		else
			params.put("token","");
		params.put("touid", touid);
		params.put("isblock",i);
		final Object target = getItem2(position);
		Logger2.logInfo("BlockListFragment", "params:touid=" + touid + "&isblock=" + i);
		NanduClient.post("https://api.newsapp.example/msg.php?m=SingleChat&a=block", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				// Skips all handling once the activity is gone or finishing, so the list is not
				// changed for a closed screen.
				if (getActivity() != null && !getActivity().isFinishing()) {
					String content = "";
					// If decoding fails, content stays empty and is still handed to
					// BlockBean.getBean.
					try {
						content = new String(responseBody, "UTF-8");
					} catch (Exception e) {
					}
					Logger2.logInfo("BlockListFragment", "login content = " + content);
					BlockBean bean = BlockBean.getBean(content);
					if (bean.data != null)
					if (bean.data.isblock==0){
						blockList.data.remove(target);
						notifyDataChanged();
					}

				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					showToast(R.string.network_error);

				}
			}
		});
	}

	@Override
	Object getItem2(int position) {
		return blockList != null && blockList.data != null ? blockList.data.get(position) : null;
	}

	@Override
	int getDataCount() {
		return blockList != null && blockList.data != null ? blockList.data.size() : 0;
	}

	@Override
	String getPageName() {
		// Page name and page key return the same list endpoint address.
		return "https://api.newsapp.example/msg.php?m=SingleChat&a=blocklist";
	}

	@Override
	protected String getPageKey() {
		return "https://api.newsapp.example/msg.php?m=SingleChat&a=blocklist";
	}

	@Override
	RequestParams buildRequestParams(RequestParams params) {
		if (getNanduApplication()!=null)
			params.put("token", getNanduApplication().getUserToken());
		else
			params.put("token","");
		// A refresh always asks for the first page, whatever currentPage holds.
		params.put("page",1);
		return params;
	}

	@Override
	RequestParams buildMoreRequestParams(RequestParams params) {
		if (getNanduApplication()!=null)
			params.put("token", getNanduApplication().getUserToken());
		else
			params.put("token","");
		// The next page is requested; currentPage advances only once that page is appended.
		params.put("page",currentPage + 1);
		return params;
	}

	@Override
	ContentBean parseBean(byte[] responseBody) {
		// Returns null when decoding or parsing throws.
		try {
			String content = new String(responseBody, "utf-8");
			Logger2.logInfo("BlockListFragment", "content:" + content);
			return BlockListBean.getBean(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDataRefreshed(ContentBean object, boolean fromNetwork) {
		// blockList is replaced before the inherited handling, so any getDataCount or getItem2
		// call made during it sees the new list.
		blockList = (BlockListBean) object;
		super.onDataRefreshed(object, fromNetwork);

	}

	@Override
	protected boolean appendPage(ContentBean object, int currentPage) {

		// The currentPage parameter is ignored, and the field reached through this is what
		// advances. With the field at 1, a page of 10 entries grows the list by 10 and sets the
		// field to 2. An empty or null page returns false and leaves both unchanged.
		boolean upDate = false;
		BlockListBean blockListTemp = (BlockListBean) object;
		if (blockListTemp.data != null && blockListTemp.data.size() > 0) {
			upDate = true;
			synchronized (this) {
				blockList.data.addAll(blockListTemp.data);
			}
			this.currentPage++;
		}
		return upDate;
	}

}
