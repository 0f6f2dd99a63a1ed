/*
 * Shows a channel subscription screen with two pagers: a header banner of featured OrderItems that
 * a Handler advances on a timer, and a pager of three child list fragments (All, Hot, My) switched
 * by tab views. A pull-to-refresh returns an OrderBean. onRefreshComplete builds the child list
 * once, attaches a new tab pager adapter and replaces the banner data with the bean's top list.
 * Tapping a banner starts a detail activity with request code 1022. onActivityResult then writes
 * the returned subscribe state into the banner item and into each child's OrderBean, adding or
 * removing the entry in the My list. The refresh, timer and click code all use views and the
 * banner adapter that initView looks up.
 */
package com.tallario.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario.BaseFragmentActivity;
import com.tallario.MainActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tallario.R;
import com.tallario.bean.ContentBean;
import com.tallario.bean.OrderBean;
import com.tallario.bean.OrderItem;
import com.tallario.utils.Constants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.widget.PositionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Its own list draws no rows: generateItemView returns the recycled view unchanged, and the item
 * count comes from OrderBean.myself.
 */
public class OrderFragment extends BaseListFragment {
    private LinearLayout llAll, llHot, llMy;
    private ViewPager viewPager_list;

    /**
     * Takes no arguments; views, banner data and child fragments are set up later in initView and
     * onRefreshComplete.
     */
    public static OrderFragment newInstance() {
        OrderFragment f = new OrderFragment();
        return f;
    }

    @Override
    ContentBean getRefreshBean(byte[] byteDatas) {
        // If UTF-8 decoding throws, the stack trace is printed and the initial value is logged and
        // parsed instead.
        String content = "";
        try {
            content = new String(byteDatas, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.logInfo("OrderFragment", "getRefreshBean content = " + content);
        // The result is cast back to OrderBean in onRefreshComplete,
        // onDataLoadMoreCompleteSuccess, getContentCount and onActivityResult.
        OrderBean bean = OrderBean.getBean(content);
        return bean;
    }

    @Override
    RequestParams getRefreshParams(RequestParams params) {
        // Adds the action, user uid and device id to the params object the base class passes in,
        // and returns that same object.
        params.put("a", "lists");
        params.put("uid", getNanduApplication().getUserUid());
        params.put("deviceId", DeviceIdProvider.getDeviceId(getActivity()));
        return params;
    }

    @Override
    String getRefreshUrl() {
        return "http://news.example/api.php?m=Subscribe";
    }

    @Override
    protected String getLoadMoreUrl() {
        // Uses the base class URL; load-more is turned off anyway by canLoadMore and by
        // setIsLoadMoreData(false) in initView.
        return super.getLoadMoreUrl();
    }

    @Override
    protected RequestParams getLoadMoreParams(RequestParams params) {
        // Sends the same uid and deviceId as a refresh, but without the "a" action parameter.
        params.put("uid", getNanduApplication().getUserUid());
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
    protected void onRefreshComplete(ContentBean bean) {
        super.onRefreshComplete(bean);
        OrderBean newBean = (OrderBean) bean;
        Logger2.logInfo("OrderFragment", "newBean.hotNews = " + StringUtils.sizeOf(newBean.myself));
        try {
            viewPager_list = (ViewPager) rootView.findViewById(R.id.main_vp_list);

            // The child list is built once and the pager adapter is rebuilt on every refresh. Keeping three pages
            // offscreen holds all three children alive, so onActivityResult can read each one's
            // mContentBean.
            if (fragmentsList == null) {
                fragmentsList = new ArrayList<Fragment>();
                fragmentsList.add(OrderFragmentAll.newInstance(this));
                fragmentsList.add(OrderFragmentHot.newInstance(this));
                fragmentsList.add(OrderFragmentMy.newInstance(this));
            }
            viewPager_list.setOffscreenPageLimit(3);
            // Each refresh builds a new adapter over the same fragmentsList, so the same three
            // child instances are kept. Page 0 (All) is then selected.
            viewPager_list.setAdapter(new MyFragmentPagerAdapter(
                    getActivity().getSupportFragmentManager(), fragmentsList));
            viewPager_list.setOnPageChangeListener(new OnPageChangeListener_list());
            viewPager_list.setCurrentItem(0);
            Logger2.logInfo("OrderFragment", "newBean.hotNews = " + StringUtils.sizeOf(newBean.top));
            // Banner data is replaced only when the response has at least one top item. Otherwise
            // the two placeholders from initView, or the previous top list, stay in place.
            if (newBean != null && StringUtils.sizeOf(newBean.top) > 0) {
                // photoData now refers to the bean's own list, not a copy, so changes made in
                // onActivityResult also change the bean's top items.
                photoData = newBean.top;
                photosPagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0, false);
                // The indicator is reset to the new count. For example, five top items set the
                // page count to 5 and the current page to 0.
                positionBar.setPageCount(photoData.size());
                positionBar.setCurrentPage(0);
                // Handles the first page the way the banner page listener does: a null or empty
                // title makes the strip transparent and hides the title. A present title only sets
                // the text here; visibility and background are restored by the listener on later
                // page changes.
                if (photoData.get(0).recommend_title == null
                        || photoData.get(0).recommend_title.length() == 0) {
                    ll.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    photoTitle.setVisibility(View.INVISIBLE);
                } else {
                    photoTitle.setText(StringUtils
                            .toDisplayText(photoData.get(0).recommend_title));
                }
            }

        } catch (Exception e) {
            // Any failure, such as a bean that is not an OrderBean, is only printed, and the
            // screen keeps its previous state.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onDataLoadMoreCompleteSuccess(ContentBean bean, int loaingPage) {
        try {
            // Appends a page of myself items to the current bean and reports whether more pages
            // may follow. It returns false when there is no current bean, no myself list, or an
            // empty new page.
            OrderBean oldBean = (OrderBean) mContentBean;
            OrderBean newBean = (OrderBean) bean;
            if (oldBean == null || oldBean.myself == null || newBean == null
                    || StringUtils.sizeOf(newBean.myself) <= 0) {
                return false;
            } else {
                // The append and the adapter refresh both run while holding this fragment's
                // monitor.
                synchronized (this) {
                    oldBean.myself.addAll(newBean.myself);
                    notifyDataSetChanged();
                }
                int size = StringUtils.sizeOf(newBean.myself);
                // More pages are reported only when the page is larger than both row - 5 and 5.
                // For example, with row 20 a page of 16 items returns true and a page of 15
                // returns false.
                if (size > row - 5 && size > 5) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListViewItemClick(parent, view, position, id);
    }

    @Override
    int getContentCount() throws Exception {
        // Without a bean the base list sees zero items; otherwise the count is the size of myself.
        if (mContentBean == null)
            return 0;
        OrderBean bean = (OrderBean) mContentBean;
        return StringUtils.sizeOf(bean.myself);
    }

    @Override
    View generateItemView(int position, View convertView, ViewGroup parent) {
        // Returns convertView unchanged; no row layout is inflated for this fragment's own list.
        return convertView;
    }

    /**
     * Casts the host to MainActivity, so it throws ClassCastException if the fragment sits in any
     * other activity.
     */
    private void changeNews() {
        ((MainActivity) getActivity()).changeFragment(1);
    }

    private void startOrderList(String channel_id, String name, String url, String isSubscribe,
                                String title, int count) {
        // The extras describe one channel, and "isorder" carries its subscribe state. The result
        // must bring back "isorder" and "cid" extras, which onActivityResult reads.
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 1523);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        intent.putExtra("isorder", isSubscribe);
        intent.putExtra("position", count);
        intent.putExtra("title", title);
        // The activity starts it, not this fragment, so Android delivers the result to the
        // activity's onActivityResult first.
        getActivity().startActivityForResult(intent, 1022);
    }

    @Override
    protected void addHeadView() {

        super.addHeadView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logInfo("OrderFragment", " requestCode:" + requestCode + "resultCode" + resultCode);
        try {

            // Only request 1022 is handled. If data is null, getExtras() throws, the catch prints
            // it, and nothing is updated.
            if (requestCode == 1022) {
                String state = data.getExtras().getString("isorder");
                String cid = data.getExtras().getString("cid");
                OrderItem item = null;
                List<OrderItem> list = null;
                // Only the first banner item with a matching id gets the new state, and the banner
                // pages are rebuilt so the change shows.
                if (photoData != null) {
                    for (int j = 0; j < photoData.size(); j++) {
                        if (photoData.get(j) != null && photoData.get(j).id.equals(cid)) {
                            OrderItem it = photoData.get(j);
                            it.is_subscribe = state;
                            if (photosPagerAdapter != null) {
                                photosPagerAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
                // Children are visited in list order: All, Hot, My. The All and Hot passes store
                // the matching item in item, and the later My pass clones it into myself. Changing
                // that order would leave item null when My is handled.
                for (int k = 0; k < fragmentsList.size(); k++) {
                    BaseListFragment fragment = (BaseListFragment) fragmentsList.get(k);
                    OrderBean bean = (OrderBean) fragment.mContentBean;
                    // A child without a bean ends the whole method, so the children after it are
                    // not updated.
                    if (bean == null)
                        return;
                    if (fragment.getFragmentKey().equals("fragment_data_order_my")) {

                        // State "0" removes the first myself entry with this id. Any other state
                        // treats the channel as subscribed.
                        if (state.equals("0")) {
                            for (int j = 0; j < bean.myself.size(); j++) {
                                if (bean.myself.get(j).id.equals(cid)) {
                                    bean.myself.remove(j);
                                    Logger2.logInfo("OrderFragment", "del my :pos=" + j + " state="
                                            + state);
                                    break;
                                }
                            }
                        } else {

                            // isHas keeps the index of an existing entry, so a channel already in
                            // myself is not added a second time.
                            int isHas = -1;
                            for (int j = 0; j < bean.myself.size(); j++) {
                                OrderItem it = bean.myself.get(j);
                                if (it != null && it.id.equals(cid)) {
                                    isHas = j;
                                    Logger2.logInfo("OrderFragment", "add my :pos=" + j + " state="
                                            + state);
                                    break;
                                }
                            }
                            Logger2.logInfo("OrderFragment", "add my :pos=add state=" + state);
                            if (isHas < 0) {
                                if (item != null) {
                                    Logger2.logInfo("OrderFragment", "fragment=" + k + " add list.get(j).id="
                                            + isHas + " state=" + state);
                                    // Inserts item.clone() at index 0, so the newest subscription
                                    // is shown first. Nothing is added when neither the All list
                                    // nor the Hot list contained the id.
                                    bean.myself.add(0, item.clone());
                                }
                            }
                        }
                    } else {
                        // list is declared outside the loop, so a child whose key matches neither
                        // branch reuses the previous child's list.
                        if (fragment.getFragmentKey().equals("fragment_data_order_all")) {
                            list = bean.total;
                        } else if (fragment.getFragmentKey().equals("fragment_data_order_hot")) {
                            list = bean.hot;
                        }
                        if (list != null)
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).id.equals(cid)) {
                                    item = list.get(j);
                                    item.is_subscribe = state;
                                    fragment.notifyDataSetChanged();
                                    Logger2.logInfo("OrderFragment", "fragment=" + k + " add list.get(j).id="
                                            + list.get(j).id + " state=" + state);
                                    break;
                                }
                            }
                    }
                    // Every child that is reached is notified after its update, including My after
                    // an add or a removal.
                    fragment.notifyDataSetChanged();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the fixed fragment list by position. It is built on the activity's support
     * FragmentManager, not a child manager.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list) {
            super(fragmentManager);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }


    }

    /**
     * Highlights the tab for the current page: clearBar resets all three tabs, then the matching
     * bar image is shown and its label turns red.
     */
    public class OnPageChangeListener_list implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger2.logInfo("OrderFragment", "OnPageChangeListener_list");

            if (viewPager_list != null) {
                clearBar();
                switch (viewPager_list.getCurrentItem()) {
                    case 0:// 全部
                        ivBar1.setVisibility(View.VISIBLE);
                        tvBar1.setTextColor(getResources().getColor(R.color.tv_color_red));
                        break;
                    case 1:// 最热
                        ivBar2.setVisibility(View.VISIBLE);
                        tvBar2.setTextColor(getResources().getColor(R.color.tv_color_red));
                        break;
                    case 2:// 我的
                        ivBar3.setVisibility(View.VISIBLE);
                        tvBar3.setTextColor(getResources().getColor(R.color.tv_color_red));
                        break;
                }
            }
        }
    }

    /**
     * Tab clicks only move the pager; the highlight changes through OnPageChangeListener_list.
     * Before the first refresh viewPager_list is still null, so a click throws and the catch
     * prints it.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.ll_order_all) {// 全部频道
                    viewPager_list.setCurrentItem(0);
                } else if (v.getId() == R.id.ll_order_hot) {// 最热
                    viewPager_list.setCurrentItem(1);
                } else if (v.getId() == R.id.ll_order_my) {// 我的频道
                    viewPager_list.setCurrentItem(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tab indicator images and labels, looked up in initView and restyled by clearBar and the page
     * listener.
     */
    private ImageView ivBar1, ivBar2, ivBar3;
    private TextView tvBar1, tvBar2, tvBar3;

    @Override
    protected void initView(View rootView) {

        try {
            super.initView(rootView);
            Logger2.logInfo("OrderFragment", "initview");

            // Turns off load-more in the base class, matching canLoadMore returning false.
            setIsLoadMoreData(false);

            llAll = (LinearLayout) rootView.findViewById(R.id.ll_order_all);
            llHot = (LinearLayout) rootView.findViewById(R.id.ll_order_hot);
            llMy = (LinearLayout) rootView.findViewById(R.id.ll_order_my);

            llAll.setOnClickListener(click);
            llHot.setOnClickListener(click);
            llMy.setOnClickListener(click);

            ivBar1 = (ImageView) rootView.findViewById(R.id.main_iv_bar1);
            ivBar2 = (ImageView) rootView.findViewById(R.id.main_iv_bar2);
            ivBar3 = (ImageView) rootView.findViewById(R.id.main_iv_bar3);
            tvBar1 = (TextView) rootView.findViewById(R.id.tv_order_all);
            tvBar2 = (TextView) rootView.findViewById(R.id.tv_order_hot);
            tvBar3 = (TextView) rootView.findViewById(R.id.tv_order_my);

            // The banner header is a view already in this layout; its size comes from
            // orderViewpagerParamsLL.
            headView = rootView.findViewById(R.id.main_llayout_scroll);
            headView.setLayoutParams(orderViewpagerParamsLL);
            viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
            // Keeps up to five banner pages alive on each side of the current one.
            viewPager.setOffscreenPageLimit(5);
            positionBar = (PositionBar) headView.findViewById(R.id.positionBar);
            ll = (LinearLayout) headView.findViewById(R.id.ll_title);
            // The strip's original background is saved so the page listener can put it back after
            // a page without a title made it transparent.
            llBackground = ll.getBackground();

            photoTitle = (TextView) headView.findViewById(R.id.photoTitle);
            photoTitle.setText("");
            // Two empty placeholder items give the banner two pages before any data arrives, so
            // the adapter and the timer have pages to work with.
            OrderItem tem = new OrderItem();
            photoData.add(tem);
            photoData.add(new OrderItem());
            photosPagerAdapter = new PhotosPagerAdapter();
            viewPager.setAdapter(photosPagerAdapter);
            viewPager.setCurrentItem(0);
            positionBar.setPageCount(photoData.size());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    try {
                        // Keeps the index within photoData. Because getCount equals
                        // photoData.size(), the position is usually already in range; for example,
                        // page 3 of 5 stays 3.
                        position = position % photoData.size();
                        Logger2.logInfo("OrderFragment", "position = " + position);
                        positionBar.setCurrentPage(position);
                        OrderItem item = photoData.get(position);
                        if (item.recommend_title == null || item.recommend_title.length() == 0) {
                            ll.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                            photoTitle.setVisibility(View.INVISIBLE);
                        } else {
                            ll.setBackgroundDrawable(llBackground);
                            photoTitle.setVisibility(View.VISIBLE);
                            photoTitle.setText(StringUtils
                                    .toDisplayText(item.recommend_title));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Starts with the All tab highlighted, matching page 0 of viewPager_list.
            positionBar.setCurrentPage(0);
            Logger2.logInfo("OrderFragment", "initviewa**");
            setActionbarLeftDrawable(R.drawable.icon_back);
            setActionbarTitle(R.string.str_order_all);
            clearBar();
            ivBar1.setVisibility(View.VISIBLE);
            tvBar1.setTextColor(getResources().getColor(R.color.tv_color_red));
            Logger2.logInfo("OrderFragment", "initviewa******");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all three bars and gives every label the sub-title color; callers then highlight one
     * tab.
     */
    public void clearBar() {
        ivBar1.setVisibility(View.INVISIBLE);
        ivBar2.setVisibility(View.INVISIBLE);
        ivBar3.setVisibility(View.INVISIBLE);
        tvBar1.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
        tvBar2.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
        tvBar3.setTextColor(getResources().getColor(R.color.base_item_sub_title_color));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedules the first banner advance after Constants.AD_WAIT. onStop removes pending
        // message 1, which ends the chain that handleMessage keeps rescheduling.
        mHandler.sendEmptyMessageDelayed(1, Constants.AD_WAIT);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeMessages(1);
    }

    /**
     * Banner items. They start as the two placeholders and are replaced by the bean's top list on
     * refresh. The adapter, page listener, timer and onActivityResult all read this list.
     */
    List<OrderItem> photoData = new ArrayList<OrderItem>();
    PhotosPagerAdapter photosPagerAdapter;
    PositionBar positionBar;
    TextView photoTitle;
    ViewPager viewPager;
    private View headView;
    private LinearLayout ll;
    private Drawable llBackground;
    private View actionbar;
    /**
     * Created once in onRefreshComplete in the order All, Hot, My. The tab indexes and the pass
     * order in onActivityResult depend on this order.
     */
    protected ArrayList<Fragment> fragmentsList;

    @Override
    protected void onAcionbarLeftClick(View v) {
        super.onAcionbarLeftClick(v);
        Intent intent = new Intent();
        // The back button returns result code 1014 with an empty intent and closes the host
        // activity.
        getActivity().setResult(1014, intent);
        getActivity().finish();

    }

    class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page be destroyed and re-created on
            // notifyDataSetChanged, so new images and subscribe states appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = null;
            try {
                // Because getCount equals photoData.size(), realPosition equals position; it also
                // fixes the index used later by the click handler.
                final int realPosition = position % getCount();
                Context context = container.getContext();
                view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_photo,
                        container, false);
                final ImageView photo = (ImageView) view.findViewById(R.id.photo);
                photo.setScaleType(ImageView.ScaleType.CENTER);
                photo.setOnClickListener(null);
                OrderItem item = photoData.get(realPosition);
                String url = item.banner;
                Logger2.logInfo("OrderFragment", "imageView width:" + container.getHeight() + " height:"
                        + container.getWidth() + " url=" + url);
                // Loads the banner URL asynchronously through the base class imageLoader,
                // targeting the container's measured width and height.
                imageLoader.displayImage(url, new ImageViewAware(photo), hotImgOptions, new ImageSize(container.getMeasuredWidth(), container.getMeasuredHeight()), null, null);
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The item is looked up again when the click happens, so the click opens whatever
                // photoData holds at that index at that moment.
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            OrderItem item = photoData.get(realPosition);
                            startOrderList(item.id, item.name, item.icon, item.is_subscribe,
                                    item.digest, item.position);
                            Logger2.logInfo("OrderFragment", "onItemClick item = " + item.is_subscribe);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the inflated views themselves, which is why isViewFromObject compares them
            // by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The result is photoData.size() whenever the list is not null, whether that size is
            // more than one, exactly one, or zero. A null list gives 0.
            if (photoData != null && photoData.size() > 1) {
                return photoData.size();
            } else if (photoData != null && photoData.size() == 1) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    // Auto-advances the banner pager and reschedules itself.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Wraps from the last page to the first. For example, with 4 items and the
                    // current page at 3, currentItem + 1 equals 4, so the target page is 0.
                    int totalcount = photoData.size();
                    int currentItem = viewPager.getCurrentItem();
                    int toItem;
                    if (currentItem + 1 == totalcount) {
                        toItem = 0;
                    } else {
                        toItem = currentItem + 1;
                    }
                    Logger2.logInfo("OrderFragment", "totalcount: " + totalcount + "   currentItem: "
                            + currentItem + "   toItem: " + toItem);
                    viewPager.setCurrentItem(toItem, true);
                    this.sendEmptyMessageDelayed(1, Constants.AD_WAIT);
                    break;
            }
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_order_with_actionbar;
    }

    @Override
    protected boolean needSaveData() {
        return false;
    }

    @Override
    protected String getFragmentKey() {
        // This is the parent's key. onActivityResult tells the children apart by their own keys,
        // such as "fragment_data_order_my".
        return "fragment_data_order";
    }
}
