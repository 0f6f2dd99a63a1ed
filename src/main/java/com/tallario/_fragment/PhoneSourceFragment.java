/*
 * Shows a paged list of names and phone numbers under an action bar, loading through the hooks
 * BaseRecyclerviewFragmentActionBar calls. A full refresh posts page 1 and replaces
 * phoneSourceBean; local cache results are stored the same way. Load-more posts page + 1 and
 * appendPage appends, advancing page only when rows arrive. Tapping a row opens the dialer with
 * that number.
 */
package com.tallario._fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._bean.PhoneSourceBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.holder.BaseViewHolder;

/**
 * 电话号码列表
 */
public class PhoneSourceFragment extends BaseRecyclerviewFragmentActionBar {

    /**
     * Single source for every adapter hook; replaced on refresh or cache load and appended on
     * load-more.
     */
    private PhoneSourceBean phoneSourceBean = new PhoneSourceBean();
    /**
     * Page size reported to the base class through getPageCount.
     */
    private int pageSize9 = 10;
    /**
     * Last page received: reset to 1 by requestInternetData and advanced only by a non-empty
     * appendPage.
     */
    protected int page = 1;//初始页1
    protected final int VIEW_TYPE_DEFAULT = 0;

    public PhoneSourceFragment() {

    }

    /**
     * Creates the fragment with an empty argument bundle; nothing else is set.
     */
    public static PhoneSourceFragment initErrorView() {
        Bundle args = new Bundle();

        PhoneSourceFragment fragment = new PhoneSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recyclerview_actionbar;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setLeftIcon(R.drawable.ico50_arrow);
        setRightIcon(-1);
        setTitleIcon(R.string.string_nd_phone_source, "");

        // The recycler view is set up before the first load starts.
        initRecyclerView();

        autoLoadData();
    }

    @Override
    void bindData(Object o, int position) {

    }

    @Override
    void bindViewHolder(BaseViewHolder holder, int position) {
        Logger2.logInfo(tag, "initItemHolder" + position);

        Object bean = getItem2(position);
        int itemViewType = getItemViewType(position);
        //填充数据
        bindHolder(itemViewType, holder, bean);
        //设置点击监听
        setItemClickListener(holder.itemView, bean);
    }

    @Override
    BaseViewHolder createViewHolder(View itemView, int viewType, boolean isContent) {
        // Views are looked up only for content holders; otherwise both fields stay null.
        return new PhoneViewHolder(itemView, isContent);
    }

    @Override
    View createItemView(ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_DEFAULT inflates a row; other types return null, but getItemViewType
        // never yields them.
        View itemView = null;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                itemView = LayoutInflater.from(context).inflate(R.layout.view_list_phonesource, parent, false);
                break;
            default:
                break;
        }
        return itemView;
    }

    @Override
    boolean hasContent() {
        // Reports content only above six entries: 6 gives false, 7 gives true, and a null bean or
        // list gives false.
        return !(phoneSourceBean == null || phoneSourceBean.data == null || phoneSourceBean.data.size() <= 6);
    }

    @Override
    int getPageCount() {
        return pageSize9;
    }

    @Override
    int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    protected String getClassName2() {
        return "base_fragment_phonesource_list";
    }

    /**
     * 填充列表项数据
     */
    private void bindHolder(int viewType, BaseViewHolder holder, Object itemBean) {
        // The item must be a PhoneSourceBean.DataEntity; only the default type is bound.
        PhoneSourceBean.DataEntity bean = (PhoneSourceBean.DataEntity) itemBean;

        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                PhoneViewHolder viewHolder = (PhoneViewHolder) holder;

                viewHolder.phoneText.setText(bean.phone);
                viewHolder.nameView.setText(bean.name);
                break;
            default:
                break;
        }


    }

    /**
     * 设置点击监听，点击后拨打电话
     */
    private void setItemClickListener(View itemView, final Object item) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneSourceBean.DataEntity bean = (PhoneSourceBean.DataEntity) item;

                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, e.g. phone "123" becomes "tel:123".
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + bean.phone));
                startActivity(intent);
            }
        });
    }

    @Override
    Object getItem2(int position) {
        // Returns null when nothing is loaded; otherwise position must be below data.size().
        if (phoneSourceBean != null && phoneSourceBean.data != null && phoneSourceBean.data.size() > 0) {
            return phoneSourceBean.data.get(position);
        }
        return null;
    }

    @Override
    int getDataCount() {
        // A null bean or list counts as zero rows.
        if (phoneSourceBean != null && phoneSourceBean.data != null) {
            return phoneSourceBean.data.size();
        }

        return 0;
    }

    @Override
    String getPageName() {
        return "https://api.news.example/friends.php?m=Witness&a=msgPhone";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // Without the application object an empty token is sent.
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        // A full refresh always asks for page 1.
        params.put("page", 1);
        return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // The next page is requested; page advances only once that page is appended, and
        // requestInternetData resets it to 1.
        params.put("page", page + 1);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        return params;
    }

    @Override
    protected void requestInternetData() {
        page = 1;
        super.requestInternetData();
    }

    @Override
    ContentBean parseBean(byte[] responseBody) {
        PhoneSourceBean bean = null;
        try {
            // Decodes the body as UTF-8; any error is printed and null is returned.
            String content = new String(responseBody, "utf-8");
            Logger2.logInfo(tag, "content:" + content);
            bean = PhoneSourceBean.getBean(content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean contentBean) {
        // Stores cached content the same way as network content, so the list can show it before
        // the network answers.
        phoneSourceBean = (PhoneSourceBean) contentBean;
        super.onLocalCacheLoaded(contentBean);
    }

    @Override
    protected void onDataRefreshed(ContentBean contentBean, boolean fromNetwork) {
        // phoneSourceBean is replaced before super, so the base class counts and binds the new
        // rows.
        phoneSourceBean = (PhoneSourceBean) contentBean;
        super.onDataRefreshed(contentBean, fromNetwork);
    }

    @Override
    protected boolean appendPage(ContentBean content, int refreshType) {
        boolean result = false;

        PhoneSourceBean bean = (PhoneSourceBean) content;
        // An empty or missing page leaves page and the list unchanged and returns false.
        if (bean.data != null && bean.data.size() > 0) {
            synchronized (this) {
                phoneSourceBean.data.addAll(bean.data);
                result = true;
                page++;
            }
        }

        return result;
    }

    /**
     * Row holder for the phone layout.
     */
    class PhoneViewHolder extends BaseViewHolder {
        TextView phoneText;
        ImageView phoneIcon;

        public PhoneViewHolder(View itemView, boolean isVisibility) {
            super(itemView, isVisibility);
            if (isVisibility) {
                phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
                phoneIcon = (ImageView) itemView.findViewById(R.id.iv_phone);
            }
        }
    }
}
