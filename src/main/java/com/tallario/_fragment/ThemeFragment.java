/*
 * Shows a list of theme tags, each with up to two article previews, through the hooks
 * NormalRecyclerviewFragment calls for requests, parsing, caching and binding. A refresh sends
 * page 1 and replaces themeBean. Load-more sends pageIndex + 1 and appends to the same list, and
 * pageIndex advances only when items arrive. Cached and network results are both stored in
 * themeBean, which getItem2 and getDataCount read. On a network refresh the new list is compared
 * with the old one before it is replaced, and the number of new themes goes to showUpdateTip.
 */
package com.tallario._fragment;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.bumptech.glide.Glide;
import com.tallario._bean.ThemeBean;
import com.tallario.bean.ContentBean;
import com.tallario.common.Logger2;
import com.tallario.holder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

public class ThemeFragment extends NormalRecyclerviewFragment {

    // 标题
    private static final String ARG_NAME = "paramName";
    // 类型
    private static final String ARG_TYPE = "paramType";
    private static final String ARG_API = "paramApi";

    /**
     * This is the only value newInstance writes under ARG_TYPE.
     */
    private static final String TYPE_HOME = "home";

    /**
     * 列表数据
     */
    private ThemeBean themeBean;


    /**
     * Page number for load-more; reset to 1 by requestInternetData, and advanced by appendPage once
     * a page is appended. Load-more asks for the page after it, so the first load-more asks for
     * page 2.
     */
    protected int pageIndex = 1;

    /**
     * getPageCount returns this fixed value on every call.
     */
    private final int defaultPageCount = 200;

    /**
     * Used both for log lines and for the paired analytics page start and end calls in onResume
     * and onPause.
     */
    private final String logTag;

    /**
     * 构造器
     */
    public ThemeFragment() {
        super();
        logTag = "ThemeFragment";
    }

    /**
     * 加载布局文件
     */
    @Override
    protected int getLayoutId() {
        return com.tallario.R.layout.fragment_base_recyclerview;
    }

    @Override
    protected void initViews(View view) {
        // The base class sets up its views first, and only then does autoLoadData start loading.
        super.initViews(view);

        autoLoadData();
    }

    @Override
    void bindData(Object object, int position) {

    }

    @Override
    void bindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // Each row is bound through the typed overload below. getItemViewType always returns 60,
        // so every row takes the single case there.
        Object o = getItem2(position);
        this.bindViewHolder(getItemViewType(position), baseViewHolder, o);
    }


    /**
     * 实例化对象
     */
    public static ThemeFragment initRecyclerView() {
        // Creates the fragment with an empty argument bundle, unlike newInstance, which fills in
        // name, api and type.
        Bundle args = new Bundle();

        ThemeFragment f = new ThemeFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * 取得实例对象
     */
    public static ThemeFragment newInstance(String name, String api) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_API, api);
        args.putString(ARG_TYPE, TYPE_HOME);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLocalCacheLoaded(ContentBean contentBean) {
        // The field is set before the base call, so any list callbacks the base triggers read the
        // cached themes through getItem2 and getDataCount.
        this.themeBean = (ThemeBean) contentBean;
        super.onLocalCacheLoaded(contentBean);
    }

    @Override
    boolean hasContent() {
        // True only with more than 5 themes; nothing loaded or a list of 0 to 5 themes counts as
        // no content.
        return themeBean != null && themeBean.data != null && themeBean.data.size() > 5;
    }

    @Override
    int getPageCount() {
        return defaultPageCount;
    }

    @Override
    int getItemViewType(int position) {
        // Every row uses view type 60, which matches the only case in the typed bindViewHolder.
        return 60;
    }

    @Override
    protected void bindViewHolder(int type, BaseViewHolder baseViewHolder, Object object) {
        // Any exception while binding, for example from a null entry returned by getItem2 or an
        // empty listEntities, is caught and printed. The row then keeps whatever was set before
        // the step that failed.
        try {
            final ThemeBean.DataEntity entry = (ThemeBean.DataEntity) object;
            switch (type) {
                case 60: {
                    Theme2ViewHolder holder = (Theme2ViewHolder) baseViewHolder;
                    holder.titleView.setText(entry.tag.name);
                    holder.num.setText(entry.size);
                    holder.name1.setText(entry.listEntities.get(0).author);
                    holder.title1.setText(entry.listEntities.get(0).title);
                    if (entry.listEntities.get(0).headimgurl != null) {
                        imageLoader.displayImage(entry.listEntities.get(0).headimgurl, holder.headPic1, avatarOptions);
                    }
                    // For the first image of the first article, a URL ending in .gif is loaded by
                    // Glide with requestOptions and other URLs by imageLoader. When there is no
                    // usable image, the tag's titleimg is shown instead.
                    if (entry.listEntities.get(0).imglist != null && entry.listEntities.get(0).imglist.size() > 0 && entry.listEntities.get(0).imglist.get(0) != null) {
                        if (entry.listEntities.get(0).imglist.get(0).endsWith(".gif")) {
                            Glide.with(this).load(entry.listEntities.get(0).imglist.get(0)).apply(requestOptions).into(holder.pic1);
                        } else {
                            imageLoader.displayImage(entry.listEntities.get(0).imglist.get(0), holder.pic1, icon200Options, imageOptions);
                        }
                    } else {
                        imageLoader.displayImage(entry.tag.titleimg, holder.pic1, icon200Options, imageOptions);
                    }
                    holder.layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startNewsActivity(entry.listEntities.get(0).docid, entry.listEntities.get(0).url, null);
                        }
                    });
                    // The second preview is filled only when a second article exists. Otherwise
                    // layout2 is made INVISIBLE, which keeps its space, and unclickable. Both
                    // branches set visibility and clickability because a recycled holder may still
                    // carry the other state.
                    if (entry.listEntities.size() > 1 && entry.listEntities.get(1) != null) {
                        holder.name2.setText(entry.listEntities.get(1).author);
                        holder.title2.setText(entry.listEntities.get(1).title);
                        if (entry.listEntities.get(1).headimgurl != null) {
                            imageLoader.displayImage(entry.listEntities.get(1).headimgurl, holder.headPic2, avatarOptions);
                        }
                        if (entry.listEntities.get(1).imglist != null && entry.listEntities.get(1).imglist.size() > 0 && entry.listEntities.get(1).imglist.get(0) != null) {
                            if (entry.listEntities.get(1).imglist.get(0).endsWith(".gif")) {
                                Glide.with(this).load(entry.listEntities.get(1).imglist.get(0)).apply(requestOptions).into(holder.pic2);
                            } else {
                                imageLoader.displayImage(entry.listEntities.get(1).imglist.get(0), holder.pic2, icon200Options, imageOptions);
                            }
                        } else {
                            imageLoader.displayImage(entry.tag.titleimg, holder.pic2, icon200Options, imageOptions);
                        }
                        holder.layout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startNewsActivity(entry.listEntities.get(1).docid, entry.listEntities.get(1).url, null);
                            }
                        });
                        holder.layout2.setVisibility(View.VISIBLE);
                        holder.layout2.setClickable(true);
                    } else {
                        holder.layout2.setVisibility(View.INVISIBLE);
                        holder.layout2.setClickable(false);
                    }
                    // The more link and the watch-all link both open the same theme content, using
                    // the tag's cateid and name.
                    holder.themeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openThemeContent(entry.tag.cateid, entry.tag.name);
                        }
                    });
                    holder.watchAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openThemeContent(entry.tag.cateid, entry.tag.name);
                        }
                    });
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    Object getItem2(int position) {
        // Returns null when nothing is loaded; the typed bind then throws on entry.tag, and the
        // exception is caught there.
        return themeBean != null && themeBean.data != null ? themeBean.data.get(position) : null;
    }

    @Override
    int getDataCount() {
        // Stays 0 until a cache load or a refresh has set themeBean.
        return themeBean != null && themeBean.data != null ? themeBean.data.size() : 0;
    }


    @Override
    String getPageName() {
        return "https://api.news-app.example/friends.php?m=Tag&a=tagList";
    }

    @Override
    RequestParams buildRequestParams(RequestParams params) {
        // A refresh always asks for page 1. When no application object is available the token is
        // sent as an empty string, so the token parameter is always present.
        params.put("page", 1);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }

        return params;
    }

    @Override
    RequestParams buildMoreRequestParams(RequestParams params) {
        // pageIndex 1 sends page 2; once page 2 is appended pageIndex is 2, so the next load-more
        // sends 3.
        params.put("page", pageIndex + 1);
        if (getNanduApplication() != null) {
            params.put("token", getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        return params;
    }

    @Override
    ContentBean parseBean(byte[] returnByte) {
        try {
            // The bytes are decoded as UTF-8 and logged. Any decoding or parsing failure is
            // printed and gives null.
            String response = new String(returnByte, "utf-8");
            Logger2.logInfo(logTag, "getRefreshBean:" + response);
            return ThemeBean.getBean(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Finds where the new list stops holding items not seen before, by matching tag names against
     * the first old theme. Example: new names A,B,C,D with old first C gives 2, the number of
     * items before the match. An empty old list gives the full new size; an empty new list gives 0.
     * With no match the result is the full new size.
     */
    private int findInsertPosition(ThemeBean newBean, ThemeBean localBean) {
        if (null == localBean || null == localBean.data || localBean.data.size() == 0) {
            return newBean == null || newBean.data == null ? 0 : newBean.data.size();
        } else {
            if (null == newBean || null == newBean.data || newBean.data.size() == 0) {
                return 0;
            } else {
                int position = 0;
                for (int i = 0; i < newBean.data.size(); i++) {
                    if (newBean.data.get(i).tag.name.equals(localBean.data.get(0).tag.name)) {
                        break;
                    }
                    position = i + 1;
                }
                return position;
            }
        }
    }


    @Override
    protected void onDataRefreshed(ContentBean newContentBean, boolean fromNetwork) {
        // Stays 0 for cache results, so showUpdateTip receives 0 for them.
        int position = 0;
        if (fromNetwork) {
            // The count must be computed before themeBean is replaced, because findInsertPosition
            // compares against the first theme of the list currently shown.
            position = findInsertPosition((ThemeBean) newContentBean, themeBean);
        }
        themeBean = (ThemeBean) newContentBean;
        super.onDataRefreshed(newContentBean, fromNetwork);
        // For example, an old first theme C and a new list A, B, C pass 2 new themes to the tip.
        showUpdateTip(position, fromNetwork);
    }

    @Override
    protected boolean appendPage(ContentBean newContentBean, int page) {
        boolean isSuccess = false;
        ThemeBean newThemeBean = (ThemeBean) newContentBean;
        // Logs the size of the incoming page, or 0 when it has no data.
        Logger2.logInfo(logTag, (newThemeBean.data != null ? newThemeBean.data.size() : 0) + "");

        // An empty or missing page leaves both the list and pageIndex unchanged and returns false,
        // so the next load-more asks for the same page again. The append assumes themeBean.data
        // already exists from an earlier cache load or refresh.
        if (newThemeBean.data != null && newThemeBean.data.size() > 0) {
            synchronized (this) {
                themeBean.data.addAll(newThemeBean.data);
            }
            isSuccess = true;
            pageIndex++;
        }
        return isSuccess;
    }

    @Override
    protected void requestInternetData() {
        // Reset before the base request, so the first load-more after a refresh asks for page 2
        // again.
        pageIndex = 1;
        super.requestInternetData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here is paired with the page end in onPause under the same tag.
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }
}
