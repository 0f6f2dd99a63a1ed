/*
 * Shows the full subscription list of columns inside a parent order fragment. It loads page 1 from
 * the subscribe API and draws each OrderItem of the bean's total list with a title, a digest, an
 * optional icon and an add/cancel toggle. Tapping the toggle posts an add or cancel request. On
 * success the item's is_subscribe flag is flipped and the same change is copied into the parent's
 * photo pager data, the hot list at fragmentsList index 1 and the myself list at index 2. The
 * isSubmiting flag blocks new toggle requests until a response arrives. Tapping a row opens a
 * detail screen for result.
 */
package com.tallario.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.BaseFragmentActivity;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.bean.OrderBean;
import com.tallario.bean.OrderItem;
import com.tallario.bean.OrderResBean;
import com.tallario.common.DeviceIdProvider;
import com.tallario.utils.HomePagerHolder;
import com.tallario.common.Logger2;
import com.tallario.utils.NanduClient;
import com.tallario.common.StringUtils;
import com.tallario.widget.FZTextView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * 全部栏目订阅列表
 */
public class OrderFragmentAll extends BaseListFragment {

	/**
	 * 父fragment 栏目，用于获取新闻图片数据，用于更新外层新闻图片订阅状态
	 */
	private OrderFragment parentFragment = null;
	/**
	 * Keeps the parent so submit can reach its photoData and fragmentsList, and shares the
	 * parent's mContentBean reference as this list's data; a null parent throws here.
	 */
	public static OrderFragmentAll newInstance(OrderFragment parentFragment) {
		OrderFragmentAll fragment = new OrderFragmentAll();
		fragment.parentFragment = parentFragment;
		fragment.mContentBean = parentFragment.mContentBean;
		fragment.isSubFragment(true);
		return fragment;
	}
	
	@Override
	RequestParams getRefreshParams(RequestParams params) {
		// Refresh always asks for page 1 of the "lists" action; uid and deviceId identify the
		// caller.
		params.put("a", "lists");
		params.put("page", "1");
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
		return getRefreshUrl();
	}
	@Override
	protected RequestParams getLoadMoreParams(RequestParams params) {
		params.put("a", "lists");
		// Same request as refresh except that the page comes from the inherited page counter.
		params.put("page", page);
		params.put("uid", getNanduApplication().getUserUid());
		Logger2.logInfo("OrderFragmentAll", "getLoadMoreParams page = "+page);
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
	View generateItemView(int position, View convertView, ViewGroup parent) {
		Logger2.logInfo("OrderFragmentAll", "generateItemView position = " + position);
		try {
			// Any failure here, such as a null bean, a wrong bean type or an index past the end of
			// total, is caught and printed, and convertView is returned as it stands.
			OrderBean bean = (OrderBean) mContentBean;
			OrderItem item = bean.total.get(position);
			HomePagerHolder holder;
			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// holder kept in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.base_item_order, parent, false);
				holder = new HomePagerHolder();

				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_base_item_title);
				holder.tvSubTitle = (TextView) convertView
						.findViewById(R.id.tv_base_item_sub_title);
				holder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_base_item_image);
				holder.ivGroupItem0 = (ImageView) convertView
						.findViewById(R.id.iv_base_item_order);
				holder.llImagesGroup = (LinearLayout) convertView
						.findViewById(R.id.ll_base_item_order);

				holder.ivImage.setLayoutParams(leftPhotoParamsC);

				convertView.setTag(holder);
			} else {
				holder = (HomePagerHolder) convertView.getTag();
			}
			// The toggle group only gets the item through its tag, so the row index is stored on
			// the item for submit to use later.
			item.position = position;
			holder.llImagesGroup.setTag(item);
			// "0" means not subscribed and shows the add icon; any other value shows the cancel
			// icon.
			if (item.is_subscribe.equals("0")) {
				holder.ivGroupItem0.setImageResource(R.drawable.add_small);
			} else {
				holder.ivGroupItem0.setImageResource(R.drawable.cancel_add);
			}

			holder.llImagesGroup.setOnClickListener(clickOrder);
			holder.tvTitle.setText(FZTextView.ToDBC(item.name));
			// Titles whose id is in getDocIdList are drawn in the sub-title colour, the rest in
			// the normal title colour.
			if (getDocIdList().contains(item.id)) {
				holder.tvTitle.setTextColor(getResources().getColor(
						R.color.base_item_sub_title_color));
			} else {
				holder.tvTitle.setTextColor(getResources().getColor(
						R.color.base_item_title_color));
			}
			holder.tvSubTitle.setText(FZTextView.ToDBC(item.digest));
			// An icon string shorter than 10 characters counts as no image, so "" or a 9-character
			// value hides the image view.
			if (item.icon != null && item.icon.length() >= 10) {
				holder.ivImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.icon, holder.ivImage,
						portraitOptions);
				holder.tvSubTitle.setVisibility(View.VISIBLE);
			} else {
				holder.ivImage.setVisibility(View.GONE);
				holder.tvSubTitle.setVisibility(View.VISIBLE);
			}
			// The sub-title is made visible above and hidden here when the digest is blank, so a
			// recycled row never keeps an earlier row's visibility.
			if (isBlank(item.digest)) {
				holder.tvSubTitle.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Set by submit and cleared by the response callbacks; while true, further toggle taps are
	 * ignored.
	 */
	private boolean isSubmiting = false;

	private View.OnClickListener clickOrder = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				OrderItem item = (OrderItem) v.getTag();
				// Passes the current state; submit turns it into an add or a cancel request.
				submit(item.id, item.is_subscribe, item.position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows a progress dialog, posts the request, and on success updates this list and the
	 * parent's other lists in place, using cid to match items and pos to find the row here.
	 */
	private void submit(final String cid, final String state, final int pos) {
		if (isSubmiting ) {
			return;
		}
		isSubmiting = true;
		final BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
		activity.showProgressDialog(R.string.str_submiting);

		RequestParams params = new RequestParams();
		// State "0" (not subscribed) sends "add"; any other state sends "cancel".
		if (state.equals("0")) {
			params.put("a", "add");
		} else {
			params.put("a", "cancel");
		}
		params.put("cid", cid);
		params.put("uid", getNanduApplication().getUserUid());
		params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
		NanduClient.post("http://api.news.example/api.php?m=Subscribe", params,
				new AsyncHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Clears the flag even when the fragment is detached, and shows the toast
						// only while it is still attached.
						isSubmiting = false;
						if (!isAddActivity())
							return;
						// 服务器异常
						showToast(R.string.network_error);
					}
					// Runs after success or failure, so the flag is cleared and the progress
					// dialog closed in either case.
					public void onFinish() {
						super.onFinish();
						isSubmiting = false;
						if (!isAddActivity() || activity == null)
							return;
						activity.closeProgressDialog();
					};
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (!isAddActivity())
							return;
						try {
							String content = "";
							try {
								content = new String(responseBody, "utf-8");
							} catch (Exception e1) {
								e1.printStackTrace();
								return;
							}
							Logger2.logInfo("OrderListFragment", "content = "
									+ content);
							// An errcode of 0 means success; the server's errmsg is shown as the
							// toast.
							OrderResBean bean = OrderResBean.getBean(content);
							// 返回正常
							if (bean != null && bean.errcode == 0) {
								Logger2.logInfo("OrderListFragment", "content = "
										+ bean.errmsg);
								showToast(bean.errmsg);
								OrderBean ob = (OrderBean)mContentBean;
								if(ob!=null){
									OrderItem item = ob.total.get(pos);
									String st = "";
									// The new state is the opposite of the one sent: "0" becomes
									// "1", anything else becomes "0".
									if(state.equals("0")){
										st = "1";
									}else{
										st = "0";
									}
									Logger2.logInfo("OrderFragmentAll", "pos="+pos+" state="+state);
									item.is_subscribe = st;									
									notifyDataSetChanged();
									//刷新外层的头部订阅列表
									if(parentFragment.photoData!=null){
										// Only the first photo entry with a matching id is updated
										// before the pager is refreshed.
										for (int j = 0; j < parentFragment.photoData.size(); j++) {
											if(parentFragment.photoData.get(j)!=null&&parentFragment.photoData.get(j).id.equals(cid)){
												OrderItem it = parentFragment.photoData.get(j);
												it.is_subscribe = st;
												if(parentFragment.photosPagerAdapter!=null)
													parentFragment.photosPagerAdapter.notifyDataSetChanged();
												break;
											}
										}
									}
									//刷新热门栏目中的数据
									BaseListFragment temp = (BaseListFragment) parentFragment.fragmentsList.get(1);
									// Index 1 of the parent's fragmentsList is cast to
									// BaseListFragment, and its hot list is searched by id for the
									// first match.
									if(temp.mContentBean!=null){
										OrderBean ob1 = (OrderBean)temp.mContentBean;
										for (int j = 0; j < ob1.hot.size(); j++) {
											OrderItem it = ob1.hot.get(j);
											if(it.id.equals(cid)){
												it.is_subscribe = st; 
												temp.notifyDataSetChanged();
												Logger2.logInfo("OrderFragmentAll", "chg hot :" +"pos="+j+" state="+state);
												break;
											}
										}
									}
									//刷新我的栏目列表的数据
									temp = (BaseListFragment) parentFragment.fragmentsList.get(2);
									if(temp.mContentBean!=null){
										OrderBean ob1 = (OrderBean)temp.mContentBean;
										// The myself list is created when absent so the add branch
										// below always has a list to insert into.
										if(ob1.myself==null){
											ob1.myself = new ArrayList<OrderItem>();
										}
										// Sent state "1" was a cancel, so the first matching entry
										// is removed from the user's own list.
										if(state.equals("1")){
											for (int j = 0; j < ob1.myself.size(); j++) {
												OrderItem it = ob1.myself.get(j);
												if(it!=null&&it.id.equals(cid)){
													ob1.myself.remove(j);
													Logger2.logInfo("OrderFragment", "del my :"+"pos="+j+" state="+state);
													break;
												}
											}
										}else{
											boolean isHas = false;
											for (int j = 0; j < ob1.myself.size(); j++) {
												OrderItem it = ob1.myself.get(j);
												if(it!=null&&it.id.equals(cid)){
													isHas = true;
													break;
												}
											}
											Logger2.logInfo("OrderFragment", "add my :"+"pos=add"+" state="+state);
											if(!isHas){
												// A clone is put at the top only when no entry with
												// this id is there, so repeated adds never duplicate
												// it.
												ob1.myself.add(0,item.clone());
											}
										}
										temp.notifyDataSetChanged();
									}
								}
								
								return;
							}
							// A parsed reply with a non-zero errcode shows the server message; an
							// unparsed reply shows the generic failure text.
							if (bean != null) {
								showToast(bean.errmsg);
								return;
							}
							showToast(R.string.str_order_failure);
							// 返回异常或者返回结果错误
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs on every path, early returns included, so the flag is cleared
							// after any response.
							isSubmiting = false;
						}

					}

				});
	}

	@Override
	protected void addHeadView() {
		super.addHeadView();
	}

	@Override
	int getContentCount() throws Exception {
		// The row count is the size of the total list, or 0 when no data has been loaded.
		int count = mContentBean == null ? 0 : StringUtils
				.sizeOf(((OrderBean) mContentBean).total);
		return count;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// Turns off load-more for this list, matching canLoadMore returning false.
		setIsLoadMoreData(false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home_page;
	}

	private void startOrderList(String channel_id, String name, String url,
			String isSubscribe, String title, int position) {
		// Started from the host activity, so the result for request code 1022 arrives in that
		// activity, not in this fragment.
		Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
		intent.putExtra("extra_fragment_type",
				1523);
		intent.putExtra("channel_id", channel_id);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.putExtra("isorder", isSubscribe);
		intent.putExtra("position", position);
		intent.putExtra("title", title);
		getActivity().startActivityForResult(intent, 1022);
	}

	@Override
	protected void onListViewItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onListViewItemClick(parent, view, position, id);
		try {
			OrderBean bean = (OrderBean) mContentBean;
			OrderItem item = bean.total.get(position);
			// The item's icon is sent as the url extra and its digest as the title extra.
			startOrderList(item.id, item.name, item.icon, item.is_subscribe,
					item.digest, item.position);
			Logger2.logInfo("OrderFragmentAll", "onListViewItemClick item = " + item.type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean needSaveData() {
		return false;
	}

	@Override
	protected String getFragmentKey() {
		return "fragment_data_order_all";
	}

	@Override
	protected void onRefreshComplete(ContentBean bean) {
		super.onRefreshComplete(bean);
		OrderBean newBean = (OrderBean) bean;
		
		// An empty total after refresh tells the list view that everything has been loaded.
		if (newBean != null && StringUtils.sizeOf(newBean.total) == 0) {
			mListView.onLoadMoreAllCompleted();
		}
	}

	@Override
	ContentBean getRefreshBean(byte[] byteDatas) {
		String content = "";
		try {
			// A decoding error is swallowed, leaving content as "" for OrderBean.getBean to parse.
			content = new String(byteDatas,"utf-8");
		} catch (Exception e) {
		}
		Logger2.logInfo("OrderFragmentAll","content = "+content);
		return OrderBean.getBean(content);
	}
	
	@Override
	protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,int loaingPage) {
		try {
			OrderBean oldBean = (OrderBean) mContentBean;
			OrderBean newBean = (OrderBean) bean;
			Logger2.logInfo("OrderFragmentAll","StringUtils.sizeOf(newBean.items) = "+StringUtils.sizeOf(newBean.total));
			// New items are appended only when the old list exists and the new page has at least
			// one item; otherwise false is returned.
			if (oldBean != null && oldBean.total != null && newBean != null && StringUtils.sizeOf(newBean.total)>0) {
				synchronized (this) {
					oldBean.total.addAll(newBean.total);
					notifyDataSetChanged();
				}
			} else {
				return false;
			}
			int itemc = StringUtils.sizeOf(newBean.total);
			// More pages are expected only when the page held over row - 5 items and over 5; with
			// row 20, 16 items gives true and 15 gives false.
			return itemc > row - 5 && itemc > 5;
		} catch (Exception e) {
			return false;
		}
	}
}
