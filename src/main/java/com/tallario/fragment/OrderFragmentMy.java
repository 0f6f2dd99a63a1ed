/*
 * Shows the current user's own subscriptions as a pull-to-refresh list, built from the myself list
 * of the OrderBean parsed from the Subscribe endpoint. Each row shows a name, an optional digest
 * and icon, and a toggle image. Tapping the toggle calls submit, which posts an add or cancel
 * action. On success, submit drops the row when cancelling and rewrites the matching items in the
 * parent OrderFragment's photo pager and in the parent's first two list fragments. Tapping a row
 * opens BaseFragmentActivity for a result. Instances must come from newInstance so that
 * parentFragment is set before submit reads it.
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

import java.util.List;

import cz.msebera.android.httpclient.Header;

public class OrderFragmentMy extends BaseListFragment {
	/**
	 * Assigned only by newInstance; the success path of submit dereferences it without a null
	 * check.
	 */
	private OrderFragment parentFragment = null;
    @Override
    RequestParams getRefreshParams(RequestParams params) {
        // Refresh always asks for page 1, with row items per page; uid and deviceId go with every
        // request from this class.
        params.put("a", "lists");
        params.put("page", "1");
        params.put("uid", getNanduApplication().getUserUid());
        params.put("row", String.valueOf(row));
        params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    public void setList(List<OrderItem> list){
    }

    public static OrderFragmentMy newInstance(OrderFragment parent) {
    	OrderFragmentMy f = new OrderFragmentMy();
    	f.parentFragment = parent;
        return f;
    }

    @Override
    String getRefreshUrl() {
        // The same endpoint serves listing, add and cancel; parameter a picks the action.
        return "http://app-server.example/api.php?m=Subscribe";
    }

    @Override
    protected String getLoadMoreUrl() {
        // Load-more shares the refresh endpoint, and only the page value differs.
        return getRefreshUrl();
    }

    @Override
    protected RequestParams getLoadMoreParams(RequestParams params) {
        params.put("a", "lists");
        // Unlike refresh, the page comes from the base class's current counter.
        params.put("page", page);
        params.put("uid", getNanduApplication().getUserUid());
        Logger2.logInfo("OrderFragmentMy", "getLoadMoreParams page = " + page);
        params.put("row", "" + row);
        params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    boolean canPullToRefresh() {
        return true;
    }

    @Override
    boolean canLoadMore() {
        // Returns false, and initView also turns off load-more data, so this list normally changes
        // only through refresh or submit.
        return false;
    }

    @Override
    View generateItemView(int position, View convertView, ViewGroup parent) {
        Logger2.logInfo("OrderFragmentMy", "generateItemView position = " + position);

        try {
            // A null bean or an out-of-range position throws, the catch below absorbs it, and the
            // view passed in is returned without being bound.
            OrderBean bean = (OrderBean) mContentBean;
            OrderItem item = bean.myself.get(position);

            HomePagerHolder holder = null;
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // reuse the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.base_item_order, parent, false);
                holder = new HomePagerHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_base_item_title);
                holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_base_item_sub_title);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_base_item_image);
                holder.ivGroupItem0 = (ImageView) convertView.findViewById(R.id.iv_base_item_order);
                holder.llImagesGroup = (LinearLayout) convertView.findViewById(R.id.ll_base_item_order);
                holder.ivImage.setLayoutParams(this.leftPhotoParamsC);
                holder.ivImage.setLayoutParams(this.leftPhotoParamsC);
                convertView.setTag(holder);
            } else {
                holder = (HomePagerHolder) convertView.getTag();
            }
            // The row index is stored on the item, and the item is stored on the toggle group, so
            // clickOrder can recover both from the tapped view.
            item.position = position;
            holder.llImagesGroup.setTag(item);
            // A value of "0" shows the add image and any other value shows the cancel image,
            // matching the add/cancel choice in submit.
            if(item.is_subscribe.equals("0")){
            	holder.ivGroupItem0.setImageResource(R.drawable.add_small);
            }else{
            	holder.ivGroupItem0.setImageResource(R.drawable.cancel_add);
            }
            holder.llImagesGroup.setOnClickListener(clickOrder);
            holder.tvTitle.setText(FZTextView.ToDBC(item.name));
            // An id found in getDocIdList gets the sub-title colour; otherwise the normal title
            // colour is restored, which recycled rows need.
            if (getDocIdList().contains(item.id)) {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
            } else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.base_item_title_color));
            }
            holder.tvSubTitle.setText(FZTextView.ToDBC(item.digest));

            // An icon that is null or shorter than 10 characters counts as absent; for example, ""
            // or "none" hides the image.
            if(item.icon == null || item.icon.length() < 10){
            	holder.ivImage.setVisibility(View.GONE);
            	holder.tvSubTitle.setVisibility(View.VISIBLE);
            }else{
            	holder.ivImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.icon, holder.ivImage,
                        portraitOptions);
                holder.tvSubTitle.setVisibility(View.VISIBLE);
            }
            
            // This runs after both branches above set the subtitle visible, so a blank digest
            // still ends up hidden on new and recycled rows.
            if(isBlank(item.digest)){
            	holder.tvSubTitle.setVisibility(View.GONE);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    /**
     * One listener is shared by all rows; a missing tag or a null field is swallowed silently.
     */
    private View.OnClickListener clickOrder = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				OrderItem item = (OrderItem) v.getTag();
				submit(item.id, item.is_subscribe, item.position);
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Set before the request and cleared in onFailure and onFinish, so a second tap while a post
	 * is pending is ignored.
	 */
	private boolean isSubmiting = false;
    private void submit(final String cid, final String state, final int pos) {
		if(isSubmiting == true){
			return;
		}
		isSubmiting = true;

		// The host must be a BaseFragmentActivity, or the cast throws before the flag is reset.
		final BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
		activity.showProgressDialog(R.string.str_submiting);

		RequestParams params = new RequestParams();
		// State "0" sends add; any other value, "1" included, sends cancel.
		if(state.equals("0")){
			params.put("a", "add");
		}else{
			params.put("a", "cancel");
		}
		params.put("cid", cid);
		params.put("uid", getNanduApplication().getUserUid());
		params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
		String url = "http://app-server.example/api.php?m=Subscribe";

		NanduClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] arg2, Throwable arg3) {
				isSubmiting = false;
				if (isAddActivity()) {
					showToast(R.string.network_error);
				}
			}
			
			@Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either onSuccess or onFailure, so the flag and the progress
                // dialog are always released here.
                isSubmiting = false;
                if (isAddActivity() && activity != null) {
                    activity.closeProgressDialog();
                }
            }

			@Override
			public void onSuccess(int arg0, Header[] arg1,
					byte[] arg2) {
				if (isAddActivity()) {
					try {
						String content = new String(arg2, "utf-8");
						Logger2.logInfo("OrderFragmentMy", "content = " + content);

						OrderResBean bean = OrderResBean.getBean(content);
						// An errcode of 0 means success; the server's errmsg is toasted in both
						// outcomes.
						if (bean != null && bean.errcode == 0) {
							Logger2.logInfo("OrderFragmentMy", "content = "
									+ bean.errmsg);
							showToast(bean.errmsg);
							OrderBean ob = (OrderBean) mContentBean;
							String st = "0";
							if(ob != null){
								// pos is the index captured when the row was drawn. Only state "1"
								// removes that row; the item is removed by identity and the list
								// redrawn.
								OrderItem item = ob.myself.get(pos);
								if(state.equals("1")){//取消订阅
									if(item != null)
										ob.myself.remove(item);
									
									notifyDataSetChanged();
								}
								
								Logger2.logInfo("OrderFragmentMy", "pos=" + pos + " state="+ state);

								// Finds the first photoData entry with the same cid, sets its
								// is_subscribe to st and refreshes the pager adapter if there is
								// one.
								if(parentFragment.photoData != null){
									for(int j=0;j<parentFragment.photoData.size();j++){
										if(parentFragment.photoData.get(j) != null && parentFragment.photoData.get(j).id.equals(cid)){
											OrderItem it = parentFragment.photoData.get(j);
											it.is_subscribe = st;
											if(parentFragment.photosPagerAdapter != null)
												parentFragment.photosPagerAdapter.notifyDataSetChanged();
											break;
										}
									}
								}
								
								// Assumes fragmentsList holds BaseListFragments with OrderBean
								// content, with hot at index 1 and total at index 0. A failed cast
								// lands in the catch and skips the remaining updates.
								BaseListFragment temp = (BaseListFragment) parentFragment.fragmentsList.get(1);
								if(temp.mContentBean != null){
									ob = (OrderBean) temp.mContentBean;
									for(int j=0;j<ob.hot.size();j++){
										OrderItem it = ob.hot.get(j);
										if(it.id.equals(cid)){
											it.is_subscribe = st;
											temp.notifyDataSetChanged();
											Logger2.logInfo("OrderListFragment", "chg hot :pos=" + j + " state="+ state);
											break;
										}
									}
								}
								
								temp = (BaseListFragment) parentFragment.fragmentsList.get(0);
								if(temp.mContentBean != null){
									ob = (OrderBean) temp.mContentBean;
									for(int j=0;j<ob.total.size();j++){
										OrderItem it = ob.total.get(j);
										if(it.id.equals(cid)){
											it.is_subscribe = st;
											temp.notifyDataSetChanged();
											Logger2.logInfo("OrderListFragment", "chg hot :pos=" + j + " state="+ state);
											break;
										}
									}
								}
							}
						} else {
							// On failure, the server message is toasted when the response parsed,
							// and a generic order-failure string otherwise.
							if (bean != null) {
								showToast(bean.errmsg);
							} else {
								showToast(R.string.str_order_failure);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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
        // Reports 0 rows until the first refresh has stored a bean.
        if (mContentBean == null) {
            return 0;
        } else {
            OrderBean bean = (OrderBean) mContentBean;
            return StringUtils.sizeOf(bean.myself);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        setIsLoadMoreData(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    /**
     * Packs the item's fields into extras; the result with code 1022 is delivered to the host
     * activity, not to this fragment.
     */
    private void startOrderList(String channel_id, String name, String url, String isOrder, String title, int position) {
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 1523);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        intent.putExtra("isorder", isOrder);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        getActivity().startActivityForResult(intent, 1022);
    }

    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListViewItemClick(parent, view, position, id);

        try {
            OrderBean bean = (OrderBean) mContentBean;
            OrderItem item = bean.myself.get(position);

            // The icon is passed as "url" and the digest as "title", in that parameter order.
            startOrderList(item.id, item.name, item.icon, item.is_subscribe, item.digest, item.position);

            Logger2.logInfo("OrderFragmentMy", "onListViewItemClick item = " + item.type);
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
        return "fragment_data_order_my";
    }

    @Override
    protected void onRefreshComplete(ContentBean bean) {
        super.onRefreshComplete(bean);
        OrderBean newBean = (OrderBean) bean;
        // An empty myself list after refresh tells the list view that nothing more is to load.
        if (newBean != null && StringUtils.sizeOf(newBean.myself) == 0) {
            mListView.onLoadMoreAllCompleted();
        }
    }

    @Override
    ContentBean getRefreshBean(byte[] byteDatas) {
        // A decoding error is swallowed, and whatever content holds is logged and handed to
        // OrderBean.getBean.
        String content = "";
        try {
            content = new String(byteDatas, "utf-8");
        } catch (Exception e) {
        }
        Logger2.logInfo("OrderFragmentMy", "content = " + content);
        return OrderBean.getBean(content);
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean,
            int loaingPage) {

        try {
            OrderBean oldBean = (OrderBean) mContentBean;
            OrderBean newBean = (OrderBean) bean;

            Logger2.logInfo("OrderFragmentMy", "StringUtils.sizeOf(newBean.items) = " + StringUtils.sizeOf(newBean.myself));

            // Returns false, meaning no further page, when there is no current data or the new
            // page is empty.
            if (oldBean == null || oldBean.myself == null || newBean == null || StringUtils.sizeOf(newBean.myself) <= 0) {
                return false;
            } else {
                // Appends under the fragment's monitor and redraws inside the same block.
                synchronized (this) {
                    oldBean.myself.addAll(newBean.myself);
                    notifyDataSetChanged();
                }
            }
            // More pages are expected only if the new page holds more than row - 5 and more than 5
            // items. For example, with row 20 a page needs 16 or more items; with row 8 it needs 6
            // or more.
            return (StringUtils.sizeOf(newBean.myself) > row - 5 && StringUtils
                    .sizeOf(newBean.myself) > 5) ? true : false;
        } catch (Exception e) {

            return false;
        }
    }

}
