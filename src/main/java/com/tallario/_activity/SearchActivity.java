/*
 * Runs a search screen with two states. The first is a suggestion panel (scrollerView) that holds
 * a two-column grid of hot keywords and a list of stored history. The second is a results view: a
 * ViewPager of two search fragments under a tab strip. A search can start from the keyboard
 * action, the right action-bar text, a history row or a hot keyword. Each path hides the panel,
 * shows the pager, takes currentFragment from the pager's current page if none is set yet, and
 * calls onTextSubmitted on it. Keywords are kept in HistoryStore, which is opened in bindViews and
 * closed in onDestroy, and switching tabs resubmits the current text to the new page.
 */
package com.tallario._activity;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._bean.FragmentBean;
import com.tallario._fragment.SearchArticleFragment;
import com.tallario._fragment.SearchPoFragment;
import com.tallario.listener.CategoryTabListener;
import com.tallario.listener.SearchFragment;
import com.tallario.common.DensityUtil;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.db.HistoryStore;
import com.tallario.holder.HotTagViewHolder;
import com.tallario.utils.EditTextUtils;
import com.tallario.widget.CategoryTabStrip;
import com.tallario.widget.DividerDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActionBarSearchActivity implements CategoryTabListener {
    private final String tag = "SearchActivity";

    private View scrollerView;

    // hot候选词
    private RecyclerView hotRecycler;
    /**
     * Taken from the launching intent's key extra, or else from MainActivity.searchHistory. It can
     * still be null or empty, which hides the hot title and removes the empty-input fallback in
     * performSearch.
     */
    private List<String> hotKeywords;
    private HotKeywordAdapter hotAdapter;

    // 历史页面的数据源
    private List<String> historyItems;
    // 历史记录列表
    private RecyclerView resultList;
    // 历史列表的adapter
    private HistoryAdapter historyAdapter;

    // 用于存储搜索历史的引用
    private HistoryStore historyStore;

    // tab和viewpager
    private ViewPager viewPager;
    private CategoryTabStrip tabStrip;

    /**
     * These are parallel arrays: index i gives a tab's title and its name, and the name decides
     * which fragment bindViews creates. Both arrays must keep the same length and order.
     */
    String[] tabTitles = new String[]{"文章", "南都号"};
    String[] tabNames = new String[]{"news", "nanduhao"};
    private List<FragmentBean> fragmentBeans;
    // 用来显示ViewPager的内容fragment
    private SearchFragment currentFragment;

    public DividerDecoration itemDecoration;
    private String source;
    /**
     * The page shown first. bindViews sets it to 1, the second tab, when the src extra is
     * search_follow.
     */
    private int initialPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭友盟自动的Activity时长统计
        MobclickAgent.openActivityDurationTrack(false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    int getLayoutId() {
        return R.layout.fragment_discovery_search;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The intent extras are read before the search bar and lists are built, because
        // setupSearchBar and bindViews both depend on hotKeywords.
        source = getIntent().getStringExtra("src");
        hotKeywords = getIntent().getStringArrayListExtra("key");
        if (hotKeywords == null) {
            hotKeywords = MainActivity.searchHistory;
        }

        setupSearchBar();
        bindViews();
        showSearchLayout();

        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger2.logInfo(tag, "onFocusChange+" + hasFocus);

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean processed = false;
                // Treats the search action, action id 6 and any Enter key event as a submit and
                // consumes it. Every other action returns false, so its default handling still
                // applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 6
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    processed = true;
                    Logger2.logInfo(tag, "onEditorAction searching");

                    performSearch();

                } else {
                    Logger2.logInfo(tag, "onEditorAction others");

                }
                return processed;
            }
        });
    }

    /**
     * An empty box falls back to the first hot keyword, which is also written into the box to
     * match the hint set in setupSearchBar. With no hot keywords, a toast is shown and nothing is
     * searched. For example, an empty box with hot keywords ["a", "b"] searches for "a". The
     * keyword is saved to history after the fragment receives it.
     */
    private void performSearch() {
        // 开始搜索，隐藏历史列表，显示viewpager和categorytab，传递keyword给fragment
        String keyword = searchEdit.getText().toString();
        if (StringUtils.isEmpty(keyword)) {
            if(hotKeywords == null||hotKeywords.size()==0){
                showToast(R.string.str_search_null);
                return;
            }else{
                keyword = hotKeywords.get(0);
                searchEdit.setText(keyword);
            }
        }

        hideSearchKeyboard();
        scrollerView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.VISIBLE);
        // currentFragment stays null until a tab is selected or the first search runs, so it is
        // taken here from the pager's current page. That page is initialPage unless the user has
        // swiped.
        if (currentFragment == null) {
            currentFragment = (SearchFragment) fragmentBeans.get(viewPager.getCurrentItem()).fragment;

        }
        currentFragment.onTextSubmitted(keyword);

        historyStore.addSearchHistory(keyword);
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);

        // setupSearchBar sets the right action-bar text to the search label, so tapping it runs
        // the same search as the keyboard action.
        performSearch();

        Logger2.logInfo(tag, "onActionbarRightClick:");
    }


    private void hideSearchKeyboard() {

        hideKeyboard(searchEdit);
    }

    /**
     * Sets up the action bar for searching and attaches the clear button to the box. The hint
     * shows the first hot keyword, the same word performSearch uses when the box is empty. Without
     * hot keywords, the hot title is hidden.
     */
    private void setupSearchBar() {
        setLeftIconWithTag(R.drawable.ico50_arrow,"search");

        setRightText(R.string.str_search);
        setRightTextColor(R.color.actionbar_bg);

        setTopLineVisibility(View.GONE);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.logInfo(tag, "editText onClick");
                if (searchEdit.getText().toString().trim().length() > 0) {
                 }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger2.logInfo(tag, "editText onTextChanged");
                if (s.toString().trim().length() > 0) {
                    Logger2.logInfo(tag, "editText onTextChanged:"+s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        RelativeLayout ll_clear = (RelativeLayout) findViewById(R.id.rl_activity_reset_search_clear);
        EditTextUtils.bindClearButton(ll_clear, searchEdit);
        if (hotKeywords != null && hotKeywords.size() > 0)
            searchEdit.setHint(hotKeywords.get(0));
        else {
            findViewById(R.id.tv_hot_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The history database is closed before the base teardown runs. It is opened in bindViews,
        // so this relies on initViews having run.
        historyStore.closeDatabase();
        super.onDestroy();
    }

    /**
     * 在后台线程模拟按下返回键
     */
    public void simulateBack() {
        // Instrumentation's synchronous key injection cannot be called on the main thread, so it
        // runs on a new thread. Any exception it throws is dropped.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Serves the fragment list built in bindViews, where position i maps to fragmentBeans.get(i).
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        private List<FragmentBean> fragments;

        public SearchPagerAdapter(FragmentManager fm, List<FragmentBean> fragment) {
            super(fm);
            fragments = fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A bad position or a missing entry gives an empty title instead of throwing.
            String pageTitle = "";
            try {
                pageTitle = fragments.get(position).title;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pageTitle;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments == null ? null : fragments.get(i).fragment;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged on this adapter
            // makes the ViewPager rebuild its pages.
            return PagerAdapter.POSITION_NONE;
        }

    }
    private void bindViews() {

        Logger2.logInfo(tag, "bindViews:");

        // One divider decoration, 0.5 dp converted to pixels, is shared by the hot grid and the
        // history list.
        itemDecoration = new DividerDecoration(getNanduApplication(), 0, DensityUtil.dip2px(this, 0.5f),
                getResources().getColor(R.color.line));
        // 热词列表
        if (hotKeywords != null && hotKeywords.size() > 0) {
            // The hot grid is built only when there are keywords, so hotRecycler and hotAdapter
            // stay null otherwise.
            hotRecycler = (RecyclerView) findViewById(R.id.rv_hotlist);
            hotRecycler.setNestedScrollingEnabled(false);
            hotRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
            hotRecycler.addItemDecoration(itemDecoration);
            hotAdapter = new HotKeywordAdapter(hotKeywords);
            hotRecycler.setLayoutManager(new GridLayoutManager(context, 2));
            hotRecycler.setAdapter(hotAdapter);
        }

        // 搜索历史存储
        historyStore = new HistoryStore(context);

        // 历史记录列表
        resultList = (RecyclerView) findViewById(R.id.rv_listview);
        resultList.addItemDecoration(itemDecoration);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        scrollerView = findViewById(R.id.scrollerListView);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (CategoryTabStrip) findViewById(R.id.category_strip);
        fragmentBeans = new ArrayList<>();
        // Only the names news and nanduhao create a bean, so fragmentBeans follows the array
        // order: position 0 is the article search fragment and position 1 is the SearchPoFragment.
        // An unrecognized name would shift every later position.
        for (int i = 0; i < tabTitles.length; i++) {
            FragmentBean bean = new FragmentBean();
            bean.title = tabTitles[i];
            bean.name = tabNames[i];
            if (bean.name.equals("news")) {
                bean.fragment = SearchArticleFragment.newInstance(0, null);
                fragmentBeans.add(bean);
            } else if (bean.name.equals("nanduhao")) {

                bean.fragment = SearchPoFragment.newInstance((String) null, (String) null);
                fragmentBeans.add(bean);
            }
        }
        // The tab strip is attached after the adapter is set, and this activity is registered for
        // its tab callbacks.
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager(), fragmentBeans));
        tabStrip.setCategoryTabListener(this);
        tabStrip.setViewPager(viewPager);
        if(source!= null&&source.equals("search_follow")){
            initialPage = 1;
        }
        // The start page is chosen now, but the pager and tabs stay hidden until a search runs.
        // The suggestion panel is what shows first.
        viewPager.setCurrentItem(initialPage);

        viewPager.setVisibility(View.GONE);
        tabStrip.setVisibility(View.GONE);
        scrollerView.setVisibility(View.VISIBLE);

        // 历史记录列表
        historyItems = historyStore.getSearchHistory(1, 50);
        // The history loaded just above becomes the adapter's list. Later edits to historyItems
        // appear after refreshHistoryAdapter is called.
        refreshHistoryAdapter();
        Logger2.logInfo(tag, "bindViews:END");

    }

    /**
     * 获取列表数据后刷新列表
     */
    private void refreshHistoryAdapter() {
        Logger2.logInfo(tag, "updateSearchListAdapter:");
        // The first call wraps historyItems in a new adapter. Later calls only notify, because the
        // adapter holds the same list object that callers edit in place.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(historyItems);
            resultList.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each row shows one stored keyword. Tapping a row searches for it without adding it to
     * history again, and its delete button removes it.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
        private List<String> historyKeywords;

        public HistoryAdapter(List<String> keywords) {
            historyKeywords = keywords;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes when a row above it is deleted.
            return position;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.base_item_search, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, final int position) {
            // The position is captured by the listeners below. A deletion therefore refreshes the
            // whole list, and the rebind gives each row's listeners their new index.
            final String keyword = historyKeywords.get(position);
            holder.titleText.setText(keyword);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.logInfo(tag, "onItemClick:" + position);
                    hideKeyboard(searchEdit);

                    // The box text comes from historyItems at the captured position, which is the
                    // same list this adapter reads.
                    searchEdit.setText(historyItems.get(position));
                    searchEdit.setSelection(searchEdit.getText().length());
                    scrollerView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    tabStrip.setVisibility(View.VISIBLE);
                    if (currentFragment == null) {
                        currentFragment = (SearchFragment) fragmentBeans.get(viewPager.getCurrentItem()).fragment;
                    }
                    currentFragment.onTextSubmitted(searchEdit.getText().toString());
                }
            });

            // 从数据库和本地列表中删除对应点的关键词
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the keyword from the database and from the in-memory list, then
                    // refreshes. For example, deleting row 1 of ["a","b","c"] leaves ["a","c"],
                    // and "c" is rebound at position 1.
                    String deleteKey = historyItems.get(position);
                    historyStore.removeSearchHistory(deleteKey);
                    historyItems.remove(position);
                    refreshHistoryAdapter();
                }
            });
        }

        @Override
        public int getItemCount() {
            return historyKeywords != null ? historyKeywords.size() : 0;
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public View deleteButton;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tvMLIPoiName);
                deleteButton = (ImageView) itemView.findViewById(R.id.ivDel);
            }
        }
    }

    @Override
    public void onTabTitle(String category) {

    }

    @Override
    public void onTabSelected(int position) {
        Logger2.logInfo(tag, "onPageSelectedViewPager:" + position);
        // Switching tabs makes that page's fragment the target of later searches. It first
        // receives the current text through onTextChanged, and a non-empty box is submitted again
        // so the new tab shows results for the same keyword.
        currentFragment = (SearchFragment) fragmentBeans.get(position).fragment;
        currentFragment.onTextChanged(searchEdit.getText().toString());
        String keyword = searchEdit.getText().toString();
        if (keyword != null && keyword.length() > 0) {
            currentFragment.onTextSubmitted(searchEdit.getText().toString());
        }
    }

    /**
     * Feeds the two-column hot grid. Unlike a history row, tapping a hot keyword also saves it to
     * history before submitting it.
     */
    public class HotKeywordAdapter extends RecyclerView.Adapter<HotTagViewHolder> {
        private List<String> keywords;

        public HotKeywordAdapter(List<String> keywords) {
            this.keywords = keywords;
        }

        @Override
        public HotTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot_item, parent, false);
            HotTagViewHolder holder = new HotTagViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(HotTagViewHolder holder, final int position) {
            final String keyword = keywords.get(position);
            holder.navText.setText(keyword);
            // Items in the right column of the two-column grid show a divider.
            holder.splitView.setVisibility(position % 2 == 1 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 输入关键词到搜索词框中，隐藏键盘，隐藏listview显示viewpager，然后把关键词添加到数据库中
                    hideKeyboard(searchEdit);
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(searchEdit.getText().length());
                    scrollerView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    tabStrip.setVisibility(View.VISIBLE);
                    historyStore.addSearchHistory(keyword);
                    if (currentFragment == null) {
                        currentFragment = (SearchFragment) fragmentBeans.get(viewPager.getCurrentItem()).fragment;
                    }
                    currentFragment.onTextSubmitted(searchEdit.getText().toString());
                }
            });
        }

        @Override
        public int getItemCount() {
            // keywords is non-null here, because bindViews creates this adapter only for a
            // non-empty list.
            return keywords.size();
        }

    }
}
