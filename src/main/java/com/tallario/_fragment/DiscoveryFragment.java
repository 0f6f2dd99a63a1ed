/*
 * Runs the home discovery screen: a channel list drives a ViewPager of child fragments under a tab
 * strip, and a popup grid lets the user reorder channels. loadLocalData reads the cached channel
 * list from external storage, and loadMenuInfo fetches it from the server. When the versions
 * match, mergeMenuList keeps the user's order. initChildView then turns the result into navBean
 * and fragmentBeans, which the pager adapter reads by position. Confirming a reorder posts the
 * names through updateMenuInfo and rebuilds the pager. initSound may show an audio button that
 * drives the MediaPlayer held in MainActivity.mediaPlayer.
 */
package com.tallario._fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario.R;
import com.tallario._activity.MainActivity;
import com.tallario._bean.FragmentBean;
import com.tallario._bean.HomeNavigationBean;
import com.tallario._bean.HomeNavigationItem;
import com.tallario._bean.LocationBean;
import com.tallario._bean.RespBean;
import com.tallario._bean.SoundBean;
import com.tallario._widget.RecyclerItemListener;
import com.tallario.adapter.HomeNavigationAdapter;
import com.tallario.common.AppConstants;
import com.tallario.common.DeviceIdProvider;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.holder.HotTagViewHolder;
import com.tallario.listener.CategoryTabListener;
import com.tallario.utils.FileUtil;
import com.tallario.utils.NanduClient;
import com.tallario.widget.CategoryTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Acts as its own click listener for the search bar, popup and retry views, as the tab listener of
 * tabStrip, and as the prepared listener of the shared audio player.
 */
public class DiscoveryFragment extends BaseActionBarFragment implements MediaPlayer.OnPreparedListener,View.OnClickListener,CategoryTabListener  {
    protected RelativeLayout loadingLayout;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;
    public View soundButton;
    public ImageView soundIcon;


    /**
     * Checked and set on entry to loadMenuInfo, then cleared at the end of that method and in both
     * of its response callbacks.
     */
    protected boolean isLoadingMenu;
    private HomeNavigationAdapter menuAdapter;

    private ViewPager viewPager;
    private DiscoveryPagerAdapter pagerAdapter;
    private ArrayList<FragmentBean> fragmentBeans;
    /**
     * The list the pager shows: its data gives page count and titles, in the same order as
     * fragmentBeans. It is replaced by initChildView and by the OK button in the popup.
     */
    private HomeNavigationBean navBean;
    /**
     * The working list the drag callbacks reorder while the popup is open; initChildView also
     * points it at the rebuilt channel list.
     */
    List<HomeNavigationItem> navItems;
    ItemTouchHelper touchHelper;
    private View popupMenuView;
    /**
     * True from the constructor until the first cache read succeeds, so the first loadLocalData
     * call reads the cache even when enforce is true.
     */
    private boolean isFirstLoad;
    /**
     * Number of leading channels that cannot be dragged or dropped onto; it is 1 until a cached or
     * server bean supplies its fixed value.
     */
    private int fixedCount = 1;
    private TextView searchText;



    private SoundBean soundBean;

    @Override
    protected String getClassName2() {
        return "base_fragment_discovery";
    }


    /**
     * Renames only the entry at position, and only when its type is "city"; a position at or past
     * the end is ignored. Nothing is redrawn here, so the tab title changes once the pager or
     * strip next reads getPageTitle.
     */
    public void updateCityName(int position,String cityName) {
        Logger2.logInfo(logTag, "upCityName:"+cityName);
        if (navBean!=null && navBean.data!=null && navBean.data.size()>position && navBean.data.get(position).type.equals("city")) {
            navBean.data.get(position).name = cityName;
            Logger2.logInfo(logTag, "upCityName C:"+cityName);
        }
    }

    /**
     * Wires all views and then starts both network loads; the whole body is in one try block, so
     * an exception at any step skips every later step.
     */
    @Override
    protected void initViews(@SuppressWarnings("UnusedParameters") View contentView) {
        super.initViews(contentView);

        try {

            setupActionBar();
            setTopLineVisibility(View.GONE);

            searchLayout = contentView.findViewById(R.id.ll_search);
            searchText = (TextView) contentView.findViewById(R.id.txt_search);
            searchLayout.setOnClickListener(this);
            tabStrip = (CategoryTabStrip) contentView.findViewById(R.id.category_strip);
            communityMoreView = contentView.findViewById(R.id.community_more);
            viewPager = (ViewPager) contentView.findViewById(R.id.vp_fragment_homepage);
            // Keeps one page alive on each side of the current one; pages further away are
            // destroyed by the state pager adapter and rebuilt through getItem.
            viewPager.setOffscreenPageLimit(1);
            loadingLayout = (RelativeLayout) contentView.findViewById(R.id.ll_loading);
            loadingProgress = (ProgressBar) contentView.findViewById(R.id.pb_loading);
            loadingText = (TextView) contentView.findViewById(R.id.tv_loading);

            soundButton = (View) contentView.findViewById(R.id.fl_button);
            soundIcon = (ImageView) contentView.findViewById(R.id.iv_button);

            fragmentBeans = new ArrayList<FragmentBean>();
            // The popup menu, its grid, the OK button and the left area live in the activity's
            // layout, not in this fragment's view, so they are looked up through getActivity.
            popupMenuView =(View) getActivity().findViewById(R.id.popup_menu_set);
            menuRecycler = (RecyclerView) getActivity().findViewById(R.id.rv_menu);
            okView = (View) getActivity().findViewById(R.id.tv_ok);
            leftPopView = (View) getActivity().findViewById(R.id.ll_pop_left);

            leftPopView.setOnClickListener(this);
            okView.setOnClickListener(this);
            menuRecycler.setNestedScrollingEnabled(false);
            menuRecycler.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            // Drag support for the popup grid: an item can move in any direction, but only after
            // onLongItemClick calls startDrag, which enforces fixedCount.
            touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

                // 四个方向均可拖动，不可侧滑
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // ItemTouchHelper's direction bits are UP 1, DOWN 2, LEFT 4 and RIGHT 8, so 15
                    // allows all four. The swipe flags are 0.
                    int dragFlags = 15; // 上 | 下 | 左 | 右
                    return makeMovementFlags(dragFlags, 0);
                }

                // 拖动换位
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    Logger2.logInfo(logTag, "A滑动事件onMove" + source.getAdapterPosition() + " target.getAdapterPosition()=" + target.getAdapterPosition());
                    int from = source.getAdapterPosition();
                    int to = target.getAdapterPosition();
                    // A move counts only when both ends lie past the fixed block. With fixedCount
                    // 1, dragging index 3 onto index 0 is ignored, but dragging 3 onto 1 is
                    // applied.
                    if (to>=fixedCount && from >=fixedCount) {
                        if (from < to) {
                            // Repeated neighbour swaps shift the items in between by one instead
                            // of exchanging two items. On [A,B,C,D], moving 1 to 3 gives
                            // [A,C,D,B].
                            for (int i = from; i < to; i++) {
                                Collections.swap(navItems, i, i + 1);
                            }
                        } else {
                            for (int i = from; i > to; i--) {
                                Collections.swap(navItems, i, i - 1);
                            }
                        }
                        // Applies the same from and to positions to the adapter after navItems has
                        // been reordered.
                        menuAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
                        Logger2.logInfo(logTag, "B滑动事件onMove" + source.getAdapterPosition() + " target.getAdapterPosition()=" + target.getAdapterPosition());
                    }
                    return true;
                }

                // 侧滑移除
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    navItems.remove(viewHolder.getAdapterPosition());
                    menuAdapter.removeItem(viewHolder.getAdapterPosition());
                    Logger2.logInfo(logTag, "侧滑事件remove" + viewHolder.getAdapterPosition());
                }

                // 不允许长按拖动
                @Override
                public boolean isLongPressDragEnabled() {
                    Logger2.logInfo(logTag, "isLongPressDragEnabled");
                    // Returning false keeps ItemTouchHelper from starting drags on its own, so the
                    // fixed items cannot be picked up.
                    return false;
                }

                // 选中状态改变
                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // Any state other than 0 (idle) means the holder is being dragged, so it gets
                    // the red outline. The cast requires every grid holder to be a
                    // HotTagViewHolder.
                    if (actionState != 0) {
                        ((HotTagViewHolder)viewHolder).navText.setBackgroundResource(R.drawable.btn_round_line_red);
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                // 拖动结束，恢复背景
                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);
                    ((HotTagViewHolder)viewHolder).navText.setBackgroundResource(R.drawable.btn_round_line);
                    menuAdapter.getItems();
                }

            });
            touchHelper.attachToRecyclerView(menuRecycler);
            menuRecycler.addOnItemTouchListener(new RecyclerItemListener(menuRecycler) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh) {
                    // Setting popupShowing to true first makes togglePopupMenu take its closing
                    // branch.
                    popupShowing = true;
                    togglePopupMenu();
                    // The tapped cell's layout position is passed to the tab strip as the page
                    // index to show.
                    tabStrip.setInitViewPagerNo(vh.getLayoutPosition());
                    if (vh.getLayoutPosition() != 0) {
                        vh.getItemId();
                        Logger2.logInfo(logTag, "onCreate! has Data:" + ((HotTagViewHolder)vh).navText.getText() + " vh.getLayoutPosition():" + vh.getLayoutPosition());
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh) {
                    // Long-press starts a drag only outside the fixed block and confirms it with a
                    // 70 ms vibration.
                    if (vh.getLayoutPosition() >= fixedCount) {
                        touchHelper.startDrag(vh);
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(70);	//设置震动时间
                    }

                }
            });

            bindClickListeners();

            // Shared Glide options for the playing icon that playAudio loads; on a load error it
            // shows the idle icon ico_voice1.
            requestOptions2 = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.ico_voice1)
                    .priority(Priority.HIGH)	// 优先级选项
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // initSound runs first so the audio button request starts before the channel load;
            // both requests are asynchronous.
            initSound();
            if (!getActivity().isFinishing()) {
                // false lets the cache be read and shown before the server list arrives.
                loadLocalData(false);//截取缓存信息
            } else {
                Logger2.logInfo(logTag, "onCreate! has Data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Public so outside callers and the grid tap can force the next toggle to close the popup.
     */
    public boolean popupShowing = false;
    private View leftPopView;
    private Animation animIn;
    private Animation animOut;
    private RecyclerView menuRecycler;
    /**
     * Opens or closes the channel popup depending on popupShowing. Opening needs navBean to be
     * non-null and navBean.data to be an ArrayList, because of the clone cast. Animations and
     * their listeners are created on first use and reused.
     */
    public void togglePopupMenu() {
        if (!popupShowing) {
            popupShowing = true;
            Logger2.logInfo(logTag, "popupMenuSet nicknameFlag = B" + popupShowing+" popupLayout.getHeight() mPopupAnchorView.getHeight():"+popupMenuView.getHeight());
            popupMenuView.setVisibility(View.VISIBLE);
            // ArrayList.clone is shallow: reordering navItems leaves navBean.data alone until OK
            // is pressed, but both lists share the same item objects.
            navItems = (List<HomeNavigationItem>) ((ArrayList<HomeNavigationItem>) navBean.data).clone(); //备份一份修改用
            menuAdapter = new HomeNavigationAdapter(context, navItems,fixedCount);
            // A fresh adapter on each opening shows the current navBean order in a three-column
            // grid.
            menuRecycler.setLayoutManager(new GridLayoutManager(context, 3));
            menuRecycler.setAdapter(menuAdapter);
            // A null animIn marks the first opening, so the overlay click listener is attached
            // only once.
            if (animIn== null) {
                // Tapping the dimmed popup background closes it through the same toggle.
                popupMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePopupMenu();
                    }
                });
                animIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.view_source_enter_animation_come);
                animIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Logger2.logInfo(logTag, "exitAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger2.logInfo(logTag, "exitAnimationEnd");
                        // The popup takes focus only after the entry animation finishes.
                        popupMenuView.setFocusable(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            popupMenuView.startAnimation(animIn);
        } else if (popupShowing) {
            popupShowing = false;
            Logger2.logInfo(logTag, "popupMenuSet nicknameFlag = C" + popupShowing);
            if (animOut == null) {
                animOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.view_source_enter_animation_out);
                animOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Logger2.logInfo(logTag, "exitAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger2.logInfo(logTag, "exitAnimationEnd");
                        // The popup stays visible while the exit animation plays and is hidden
                        // only when it ends.
                        popupMenuView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            popupMenuView.startAnimation(animOut);
        }

    }

    private View communityMoreView;

    public CategoryTabStrip tabStrip;
    private int initPageIndex = 0;


    /**
     * Builds the shared player only when MainActivity.mediaPlayer is null; if a player already
     * exists, the button is left as it is. The data source is set now, but preparing waits for the
     * first tap.
     */
    public void initAudioPlayer(final String audioUrl) {
        try {

            if (MainActivity.mediaPlayer==null) {
                MainActivity.mediaPlayer = new MediaPlayer();
                MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                MainActivity.mediaPlayer.setOnCompletionListener(completionListener);
                MainActivity.mediaPlayer.reset();
                MainActivity.mediaPlayer.setDataSource(audioUrl);// 设置数据源
                MainActivity.mediaPlayer.setOnPreparedListener(this);// 监听准备事件
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button states: first tap prepares, and onPrepared then starts playback.
                        // A tap while playing and not paused pauses. Any other tap resumes through
                        // playAudio.
                        if (!isStarted) {
                            try {
                                MainActivity.mediaPlayer.prepareAsync();
                                isStarted = true;
                                Logger2.logInfo(logTag, "开始播放音频...");
                            } catch (Exception e) {
                                // A failed prepareAsync leaves isStarted false, so the next tap
                                // tries preparing again.
                                isStarted = false;
                                e.printStackTrace();
                            }
                        } else if (MainActivity.mediaPlayer.isPlaying() && !isPaused) {
                            pauseAudio();
                        } else {
                            playAudio();
                            Logger2.logInfo(logTag, "正在播放音频...");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the audio paused and shows the idle icon even if nothing was playing, which makes it
     * usable from onPause at any time.
     */
    private void pauseAudio() {
        try {
            if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
                MainActivity.mediaPlayer.pause();
            }
            isPaused = true;
            soundIcon.setImageResource(R.drawable.ico_voice1);
            Logger2.logInfo(logTag, "暂停播放音频...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the playing icon, then starts the player.
     */
    private void playAudio() {
        try {
            Glide.with(this).load(Integer.valueOf(R.drawable.ico_voice2)).apply( requestOptions2).into(soundIcon);
            MainActivity.mediaPlayer.start();
            isPaused = false;
            isStarted = true;
        } catch (Exception e) {
            // If start fails, the idle icon returns and isStarted is cleared, so the next tap goes
            // back through prepareAsync.
            soundIcon.setImageResource(R.drawable.ico_voice1);
            isStarted = false;
            e.printStackTrace();
        }
    }
    protected void bindClickListeners() {
        communityMoreView.setOnClickListener(this);
        // loadingText is checked for null because a failed lookup in initViews leaves it unset.
        if ( loadingText!=null) {
            loadingText.setOnClickListener(this);
        }
    }

    /**
     * Dispatches every click this fragment registered, by view id.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId()==R.id.tv_loading ) {
            // Retry works only while no channel list is loaded. It restores the loading look and
            // reads the cache again, falling back to the server.
            if (navBean ==null) {
                loadingText.setBackgroundResource(R.drawable.logoloading);
                loadingProgress.setVisibility(View.VISIBLE);
                loadLocalData(false);
            }
        } else if (v.getId()==R.id.tv_ok) {
            // The popup's current order becomes the live list before the server answers.
            // updateMenuInfo then reads the same list to build the upload.
            navBean.data = menuAdapter.getItems();
            updateMenuInfo(menuAdapter.getItems());

        } else if (v.getId()==R.id.ll_pop_left) {
            popupShowing = true;
            togglePopupMenu();
        } else if (v.getId()==R.id.community_more) {
            // The popup clones navBean.data, so it opens only once a channel list exists.
            if (navBean != null) {
                togglePopupMenu();
            }
        } else if (v.getId()==R.id.ll_search) {
            // The search keys are required here, but onSearchClick opens the search screen with a
            // fixed tag and does not use the list.
            if (navBean!=null && navBean.searchkeys!=null && navBean.searchkeys.size()>0)
            onSearchClick(navBean.searchkeys);
        }
    }

    /**
     * Posts the channel names, in their current order, with the user token (empty when logged out)
     * and the device id. On errcode 0 it closes the popup, rebuilds the pager and writes the
     * cache. On failure it only logs.
     */
    private void updateMenuInfo(List<HomeNavigationItem> item) {
        if (item != null) {
            List<String> menuList = new ArrayList<String>();
            for (int i = 0; i < item.size(); i++) {
                menuList.add(item.get(i).name);
            }
            RequestParams params = new RequestParams();
            if(this.getNanduApplication().isLoggedIn()) {
                params.put("token", this.getNanduApplication().getUserToken());
            }else {
                params.put("token", "");
            }
            // Only names are sent, so the server and mergeMenuList both identify channels by name.
            params.put("navlist",menuList);
            params.put("deviceid", DeviceIdProvider.getDeviceId(context));

            Logger2.logInfo(logTag, "updateMenuInfo");
            NanduClient.post("https://api.newsapp.example/friends.php?m=Home&a=navpost", params, new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Logger2.logInfo(logTag, "updateMenuInfo content = ");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String content = "";

                    try {
                        content = new String(responseBody, "UTF-8");
                        Logger2.logInfo(logTag, "updateMenuInfo content = " + content);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RespBean response = RespBean.getBean(content);
                    // Only errcode 0 counts as success; a response that cannot be parsed gives a
                    // null RespBean and nothing changes.
                    if (response!=null && response.errcode==0 ) {
                        togglePopupMenu();
                        // navBean.data already holds the new order, so isMenuChanged would compare
                        // the list with itself and return false. Passing true is what forces the
                        // rebuild.
                        initChildView(navBean,true);
                        //写缓存HomeNavigationBean
                        if (hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (menuAdapter != null) {
                                /**
                                 * 存缓存 若有更新操作，立即保存数据
                                 */
                                Logger2.logInfo(logTag, "saveObject2Inf():" + navBean.data.size());
                                // Saved so the next cold start restores the reordered menu from
                                // cache.
                                FileUtil.saveObject(navBean, AppConstants.infoDir, "discovery_menu_data.inf");
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * isPaused is true while audio is not actively playing. isStarted is true once prepareAsync
     * has been called successfully and stays true after playback completes.
     */
    public boolean isPaused = true;
    public boolean isStarted = false;

    /**
     * Called when prepareAsync finishes; starts playback unless the player is already running.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mp.isPlaying()) {
            playAudio();
        }
    }

    private void setupActionBar() {
        setActionBarBackground(R.color.actionbar_bg);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the left slot sizes to the logo.
        leftImage.getLayoutParams().width =  -2;
        setLeftIcon(R.drawable.ico_logo_white);
        setRightIcon(R.drawable.ico50_scan);
    }

    /**
     * On completion the player is rewound to 0 and marked paused. isStarted stays true, so the
     * next tap calls start directly without preparing again.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
            isPaused = true;
            soundIcon.setImageResource(R.drawable.ico_voice1);
        }
    };
    private View okView;
    private View searchLayout;

    /**
     * 搜索
     */
    protected void onSearchClick( List<String> searchkeys) {
        // Opens the search screen through MainActivity with the tag "search_home".
        Logger2.logInfo(logTag, "onActionbarSearchClick()");
        ((MainActivity) getActivity()).openSearch("search_home", null);
    }

    @Override
    protected void onLeftClick(View v) {
        // The left action bar icon opens MainActivity's drawer.
        Logger2.logInfo(logTag, "onActionbarLeftClick()");
        ((MainActivity) getActivity()).openDrawer2();
    }

    @Override
    protected void onRightClick(View v) {
        ((MainActivity) getActivity()).initPopupWindow(v);
    }

    /**
     * Reports whether newItems differs from navBean.data. An empty or null newItems is never a
     * change. A missing current list, or a size difference, always is. Otherwise items are
     * compared pairwise on type, name, api and refresh with equals, and on jsbridge with !=. Same
     * names with one changed api returns true.
     */
    private boolean isMenuChanged(List<HomeNavigationItem> newItems) {
        if (newItems == null || newItems.size() == 0) {
            return false;
        }
        if (navBean == null || navBean.data == null || navBean.data.size() == 0) {
            return true;
        }
        if (navBean.data.size() != newItems.size()) {
            return true;
        }
        for (int i = 0; i < navBean.data.size(); i++) {
            HomeNavigationItem item2 = newItems.get(i);
            HomeNavigationItem thisItem = navBean.data.get(i);
            if (!item2.type.equals(thisItem.type) || !item2.name.equals(thisItem.name) ||
                    !item2.api.equals(thisItem.api) || item2.jsbridge != thisItem.jsbridge || !item2.refresh.equals(thisItem.refresh)) {
                return true;
            }
        }
        return false;
    }




    /**
     * Rebuilds the channel pages from homeBean when enforce is set or isMenuChanged reports a
     * difference. Items with a known type get a fragment; items with a null or unknown type are
     * dropped. Kept items are appended to navListItemList and setFragmentList together, so pager
     * index k maps to the same channel in both navBean.data and fragmentBeans.
     */
    private void initChildView(HomeNavigationBean homeBean,boolean enforce) {
        try {

            Logger2.logInfo(logTag, "   ===initChildView====");
            if (homeBean != null && homeBean.data != null && homeBean.data.size() > 0) {
                if (homeBean != null && homeBean.searchkeys != null && homeBean.searchkeys.size()>0) {
                    // The first search key becomes the hint in the search bar, and the whole list
                    // is published through MainActivity.searchHistory.
                    searchText.setText(homeBean.searchkeys.get(0));
                    MainActivity.searchHistory = homeBean.searchkeys;
                }
                boolean needRefresh = false;
                // Index in the unfiltered list of the first null-typed or unknown-typed item, or
                // -1 when every item was kept.
                int topIndex = -1;

                ArrayList<FragmentBean> setFragmentList = new ArrayList<FragmentBean>();
                List<HomeNavigationItem> navListItemList = new ArrayList<HomeNavigationItem>();
                needRefresh = isMenuChanged(homeBean.data);
                if (enforce || needRefresh) {


                    // Counts kept items only, so it equals the tab position each new fragment will
                    // take in the pager.
                    int tabLayoutIndex = 0;
                    for (int i = 0; i < homeBean.data.size(); i++) {
                        HomeNavigationItem item = homeBean.data.get(i);
                        Logger2.logInfo(logTag, "communityBean != null  name:" + item.name + " api:" + item.api + " type:" + item.type + " refresh:" + item.refresh);
                        if (item.type == null) {
                            Logger2.logInfo(logTag, "item.type==null");

                            if (topIndex == -1) {
                                topIndex = i;
                            }
                        } else if (item.type.equals("home")) {

                            FragmentBean bean = new FragmentBean();
                            // The last argument is the item's index in the unfiltered list, which
                            // can be larger than its tab position once items are dropped. item.api
                            // + "" turns a null api into the text "null".
                            bean.fragment = DiscoveryMainFragmentNew.newInstanceWithId(item.name, item.api + "", item.type, item.refresh, i + "");
                            bean.name = "home";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else if (item.type.equals("city")) {
                            FragmentBean bean = new FragmentBean();
                            DiscoveryMainFragmentNew discoveryMainFragmentNew = DiscoveryMainFragmentNew.newInstanceWithId(item.name, item.api + "", item.type, item.refresh, i + "");
                            // The city page gets the strip, its own tab index and a reference back
                            // to this fragment.
                            discoveryMainFragmentNew.setTabStrip(tabStrip, tabLayoutIndex);
                            discoveryMainFragmentNew.setDiscoveryFragment(this);
                            bean.fragment = discoveryMainFragmentNew;
                            bean.name = "home";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else if (item.type.equals("livenews")) {
                            FragmentBean bean = new FragmentBean();
                            bean.fragment = LiveBackListFragment_new.newInstance(item.api);
                            bean.name = "livenews";
                            bean.title = item.name;
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                            navListItemList.add(item);
                        } else if (item.type.equals("tag")) {
                            FragmentBean bean = new FragmentBean();
                            bean.fragment = ThemeFragment.newInstance(item.name, item.api + "");
                            bean.name = "tag";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else if (item.type.equals("link")) {
                            FragmentBean bean = new FragmentBean();
                            bean.fragment = NewsPagerFragment.newInstance(item.name, item.api + "", "1", item.jsbridge);
                            bean.name = "link";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else if (item.type.equals("baoliao")) {
                            FragmentBean bean = new FragmentBean();
                            bean.fragment = SourceFragment.newInstance(item.api,  0);
                            bean.name = "baoliao";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else if (item.type.equals("vr")) {
                            FragmentBean bean = new FragmentBean();
                            bean.fragment = DiscoveryMainFragmentNew.newInstanceWithId(item.name, item.api + "", item.type, item.refresh, i + "");
                            bean.name = "vr";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else if (item.type.equals("subscribe")) {
                            FragmentBean bean = new FragmentBean();
                            bean.fragment = AttentionFragment.newInstance(item.name, item.api + "");
                            bean.name = "subscribe";
                            bean.title = item.name;
                            navListItemList.add(item);
                            setFragmentList.add(bean);
                            tabLayoutIndex++;
                        } else {
                            if (topIndex == -1) {
                                topIndex = i;
                            }
                        }
                    }
                    // navBean now is homeBean, so homeBean.data is also replaced by the filtered
                    // list. The code from here on sees only kept items.
                    navBean = homeBean;
                    navBean.data = navListItemList;
                    navItems = navListItemList;
                    fragmentBeans = setFragmentList;
                } else {
                    Logger2.logInfo(logTag, "homeBeanNow.data数据相同，不需要更新TAB Fragment!");
                }

                viewPager.getCurrentItem();
                if (pagerAdapter == null) {
                    Logger2.logInfo(logTag, "adapter==null");
                    // Created once and backed by the child fragment manager, so the channel
                    // fragments belong to this fragment.
                    pagerAdapter = new DiscoveryPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    tabStrip.setCategoryTabListener(this);
                    tabStrip.setViewPager(viewPager);
                } else {
                    Logger2.logInfo(logTag, "adapter.notifyDataSetChanged()");
                    // getItemPosition returns POSITION_NONE, so this drops every page and
                    // refetches them from the new fragmentBeans.
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();
                }
                //设置默认显示界面，topIndex
                if ((topIndex == -1 || topIndex > 2) && homeBean.data.size() > homeBean.selected) {
                    initPageIndex = homeBean.selected;
                    Logger2.logInfo(logTag, "initViewPagerNo=homeBeanNow.selected");
                } else {
                    initPageIndex = 0;
                    Logger2.logInfo(logTag, "Default initViewPagerNo = 0");
                }
                // navListItemList stays empty when nothing was rebuilt, so in that case the
                // initial page is not pushed to the strip.
                if (navListItemList.size() > initPageIndex) {

                    Logger2.logInfo(logTag, "setInitViewPagerNo:" + initPageIndex);
                    tabStrip.setInitViewPagerNo(initPageIndex);
                }
                Logger2.logInfo(logTag, "communityBean != null----index=" + viewPager.getCurrentItem() + " initViewPagerNo:" + initPageIndex);
            } else {
                Logger2.logInfo(logTag, "loadInternetData:onFailUre!");
            }
            // Runs on every path, so a missing navBean shows the failure view even after an
            // attempted build.
            showLoadStatus();
        } catch (Exception e) {
            e.printStackTrace();
       }
    }


    /**
     * With no channel list the loading area shows the failure image, without the spinner, so the
     * user can tap to retry. Otherwise the area is hidden.
     */
    protected void showLoadStatus() {
        if (navBean == null) {

            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setBackgroundResource(R.drawable.logoload_failed);
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Scrolls the current page to the top and reloads it, then forces a new channel request. Every
     * page type must be a NormalRecyclerviewFragment; a failed cast is caught and only skips the
     * page reload.
     */
    public void autoRefreshCurrent() {
        Logger2.logInfo(logTag, "autoRefreshDiscoveryMainFragment");
        try {
            FragmentBean bean = fragmentBeans.get(viewPager.getCurrentItem());
            if (bean == null || bean.name == null) {
                return;
            }
            NormalRecyclerviewFragment  discoveryMainFragmentNew= ((NormalRecyclerviewFragment) bean.fragment);
            // The instant jump followed by a smooth scroll brings a long list to the top without
            // animating through every row.
            discoveryMainFragmentNew.recyclerView.scrollToPosition(0);
            discoveryMainFragmentNew.recyclerView.smoothScrollToPosition(0);
            discoveryMainFragmentNew.isRefresh = true;

            ((NormalRecyclerviewFragment)discoveryMainFragmentNew).autoLoadData();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Logger2.logInfo(logTag, "isRefresh initViewPagerNo=index:" + viewPager.getCurrentItem());
        // With enforce true, the cache is skipped after the first load, and the server list is
        // always requested and saved.
        loadLocalData(true);
    }

    /**
     * ViewPager的Adapter，用于显示首页的频道信息
     */
    private class DiscoveryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages come from fragmentBeans and titles and count from navBean.data; the two lists must
         * have the same length and order, which initChildView keeps.
         */
        public DiscoveryPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
           String title = "";
            try {
                // Any failure here, such as a null navBean or a position out of range, yields an
                // empty title.
                title = navBean.data.get(position).name;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return title;
        }

        @Override
        public int getCount() {
            int result = 0;
            try {
                // With no channel list the pager reports 0 pages.
                result = navBean.data.size();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        // 获取对应位置的Fragment
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                // Returns the instance prebuilt in initChildView rather than creating one, or null
                // if the position is missing.
                fragment = fragmentBeans.get(position).fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as gone makes notifyDataSetChanged rebuild all pages, so a
            // replaced fragmentBeans list takes effect.
            return POSITION_NONE;
        }

    }

    /**
     * fragment创建
     * @param param1
     * @param param2
     * @return 返回新的DiscoveryFragment实例
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The two values are stored in the arguments bundle under param1 and param2 so they survive
     * the fragment being recreated.
     */
    public static DiscoveryFragment newInstance(String param1, String param2) {
        DiscoveryFragment fragment = new DiscoveryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the first load so the first loadLocalData call reads the cache even when it is forced.
     */
    public DiscoveryFragment() {
        isFirstLoad = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery_main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.logInfo(logTag, "onActivityResult=" + resultCode);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page-start and page-end analytics events are paired across onResume and onPause, using
        // logTag as the page name.
        MobclickAgent.onPageStart(logTag);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops whenever the fragment leaves the foreground.
        pauseAudio();
        MobclickAgent.onPageEnd(logTag);

    }

    @Override
    public void onDestroyView() {
        // The shared player is released and nulled, so the next initAudioPlayer call builds a new
        // one. The state flags go back to "not started".
        if (MainActivity.mediaPlayer != null) {
            MainActivity.mediaPlayer.release();
            MainActivity.mediaPlayer = null;
        }
        isStarted = false;
        isPaused = true;
        super.onDestroyView();
    }
    @Override
    public void onTabTitle(String title) {
        try {
            if (title != null) {
                if (title.equals("推荐")) {
                } else if (title.equals("报料")) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a "Home_" event with the tab title, then refreshes the page once per session. When
     * the page's sessionCounter differs from AppConstants.sessionCounter, the page is synced to it
     * and reloaded. With a global value of 5 and a page at 4, the first selection reloads and
     * later ones skip. The get at the top sits outside the try, so a bad position is not caught
     * there.
     */
    @Override
    public void onTabSelected(int position) {
        Logger2.logInfo(logTag, "position="+fragmentBeans.get(position).title);
        ShareStatistics.recordEvent(getActivity(), "Home_"+fragmentBeans.get(position).title);
        try {
            FragmentBean bean = fragmentBeans.get(position);
            if (bean != null && bean.name != null) {
                NormalRecyclerviewFragment fragment = ((NormalRecyclerviewFragment) bean.fragment);
                if (fragment.sessionCounter!=AppConstants.sessionCounter) {
                    Logger2.logInfo("DiscoveryMainFragment", "onResume:" + bean.name + " mApi:" + bean.title);
                    fragment.sessionCounter = AppConstants.sessionCounter;
                    // Both dividers are removed before one is added back, so repeated refreshes
                    // never stack decorations.
                    fragment.recyclerView.removeItemDecoration(BaseRecyclerviewFragment.thinDivider);
                    fragment.recyclerView.removeItemDecoration(BaseRecyclerviewFragment.thickDivider);
                    if (fragment.useThickDivider()) {
                        fragment.recyclerView.addItemDecoration(BaseRecyclerviewFragment.thickDivider);
                    } else {
                        fragment.recyclerView.addItemDecoration(BaseRecyclerviewFragment.thinDivider);
                    }
                    fragment.recyclerView.smoothScrollToPosition(0);
                    fragment.isRefresh = true;
                    if (fragment instanceof DiscoveryMainFragmentNew) {
                        ((DiscoveryMainFragmentNew) fragment).initRecyclerView();
                    }
                    ((NormalRecyclerviewFragment) fragment).autoLoadData();
               }
            }
        } catch (Exception e) {}
    }

    /**
     * 从本地Sd卡加载频道信息
     * @param enforce
     */
    protected void loadLocalData(boolean enforce) {
        // Shows the cached channel list if it is usable, then asks the server. A cache read
        // happens only on the first call or when enforce is false. A missing cache, one with one
        // item or fewer, or any forced call goes straight to the server.
        Logger2.logInfo(logTag, "try2loadDataFromLocal:" + isFirstLoad +" :"+ enforce);
        HomeNavigationBean bean = null;
        if (isFirstLoad || !enforce) {
            try {
                Logger2.logInfo("DiscoveryFragment", "readObjectFromInf():");
                // The cache file is the same discovery_menu_data.inf that loadMenuInfo and
                // updateMenuInfo write.
                bean =(HomeNavigationBean) FileUtil.readObject(AppConstants.infoDir, "discovery_menu_data.inf");
                if (bean!=null) {
                    Logger2.logInfo("DiscoveryFragment", "readObjectFromInf():"+bean.version);
                }
                isFirstLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read shows the failure view now; the server request below can still
                // replace it.
                showLoadStatus();
                bean = null;
            }
        }
        if (bean == null ||  bean.data == null || bean.data.size()<=1 || enforce) {
            Logger2.logInfo("DiscoveryFragment", "try2loadDataFromLocal从sd卡读bean但是bean为空");
            // With no cache, the current navBean is passed as the local list, so a forced refresh
            // can still keep the user's order.
            loadMenuInfo(enforce,null,bean==null?navBean:bean);
        } else {
            Logger2.logInfo("DiscoveryFragment", "try2loadDataFromLocal从sd卡读bean");
            // fixedCount must be set from the cache before the grid or drag code runs, since both
            // depend on it.
            fixedCount = bean.fixed;
            initChildView(bean,enforce);
            // true makes the server answer always rebuild the pages and overwrite the cache after
            // the cached list has been shown.
            loadMenuInfo(true,null,bean);
        }
    }

    /**
     * Merges the server list into the local one by name. New server items are inserted at their
     * server index. Fixed items found elsewhere locally move to their server index and take the
     * server object. Then only local items that the server still lists are kept, in local order.
     * local is changed in place. Example: fixed 1, local [A,C,B], net [A,B,C,D] gives [A,C,B,D].
     */
    private List<HomeNavigationItem> mergeMenuList(int fixed,List<HomeNavigationItem> local,List<HomeNavigationItem> net) {
        if (net == null) {
            return local;
        } else if(local==null) {
            return net;
        } else {
            List<HomeNavigationItem> finalList = new ArrayList<HomeNavigationItem>();
            Logger2.logInfo("DiscoveryFragment", "compare:local:"+local.get(0).name+" net:"+net.get(0).name+" localSize="+local.size());
            for (int i = 0; i < net.size(); i++) {
                int index = indexOfItem(local, net.get(i));
                if (index<0) {
                    local.add(i, net.get(i));
                    Logger2.logInfo("DiscoveryFragment", "旧数据无，需添加新的至旧LIST，local.add(i,net.get(i)) :"+ net.get(i).name+" localSize="+local.size());

                } else if (i<fixed && index!=i){   //固定项按网络数据的位置调整
                    local.remove(index);
                    local.add(i, net.get(i));
                }
            }
            // Matched entries keep the local object, so an existing channel's fields come from the
            // cache unless it was inserted or moved in the first loop.
            for (int j = 0; j < local.size(); j++) {
                int index = indexOfItem(net,local.get(j));
                if (index >=0 ) {
                    finalList.add(local.get(j));
                    Logger2.logInfo("DiscoveryFragment", "add(local.get(j):"+local.get(j).name);
                }
            }
            return finalList;
        }
    }

    /**
     * Finds an item by name alone. It returns -1 when the name is absent and -2 for a null list;
     * callers test for < 0 or >= 0, so both mean not found.
     */
    private int indexOfItem(List<HomeNavigationItem> local,HomeNavigationItem item) {
        if (local!=null) {
            for (int i = 0; i<local.size(); i++) {
                if (local.get(i).name.equals(item.name)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -2;
        }

    }
    RequestOptions requestOptions2;

    /**
     * Asks the server whether to show the audio button. Only isshow "1" creates the player, with
     * the given audio URL; any other answer hides the button. A failed request only logs, leaving
     * the button at its layout visibility.
     */
    private void initSound() {
        Logger2.logInfo("DiscoveryFragment", "initSound :");
        RequestParams params = new RequestParams();

        if(getNanduApplication()!=null) {
            params.put("token", this.getNanduApplication().getUserToken());
        } else {
            params.put("token", "");
        }
        NanduClient.post("https://api.newsapp.example/friends.php?m=Home&a=audioButton", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger2.logInfo("DiscoveryFragment", "onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String content = new String(responseBody, "utf-8");
                        Logger2.logInfo("DiscoveryFragment", "onSuccess:"+content);
                        soundBean = SoundBean.getBean(content);
                        if (soundBean!=null && soundBean.data!=null && soundBean.data.isshow.equals("1") ) {
                            initAudioPlayer(soundBean.data.audio_url);
                        } else {
                            soundButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                Logger2.logInfo("DiscoveryFragment", "onSuccess END");
            }
        });
    }
    private final String logTag = "DiscoveryFragment";
    /**
     * Fetches the channel list with the token, the default city, the device id and, when given,
     * the location and province plus city. A non-empty answer sets fixedCount. If its version
     * equals the local one, the user's order is merged in; otherwise the server list is used as
     * is. The result is shown and then cached.
     */
    public void loadMenuInfo(final boolean enforce,LocationBean elocation,final HomeNavigationBean localBean) {
       if (!isLoadingMenu){
           isLoadingMenu = true;
           try {
               RequestParams params = new RequestParams();
               if (elocation!=null) {
                   // The location is sent as "latitude,longitude", and city_for_receivers as
                   // "province,city".
                   params.put("location", elocation.getLatitude()+","+elocation.getLongitude());
                   params.put("city_for_receivers", elocation.getProvince()+","+elocation.getCity());
               }
               if(getNanduApplication()!=null) {
                   params.put("token", this.getNanduApplication().getUserToken());
               } else {
                   params.put("token", "");
               }
               if (AppConstants.defaultCity!=null) {
                   params.put("city", AppConstants.defaultCity);
               }
               params.put("deviceid", DeviceIdProvider.getDeviceId(getActivity()));

               String url = "https://api.newsapp.example/friends.php?m=Home&a=nav";
               Logger2.logInfo("DiscoveryFragment", "loadMenuInfo = "+url);
               NanduClient.post(url, params, new AsyncHttpResponseHandler() {

                   @Override
                   public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                       Logger2.logInfo("DiscoveryFragment", "onFailure");
                       showLoadStatus();
                       isLoadingMenu = false;
                   }

                   @Override
                   public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                       Logger2.logInfo("DiscoveryFragment", "loadMenuInfo = onSuccess");
                       try {
                           String response = new String(responseBody, "utf-8");
                           Logger2.logInfo("DiscoveryFragment", "response = " + response);
                           HomeNavigationBean bean = HomeNavigationBean.getBean(response);
                           // save is what forces initChildView to rebuild; without it, pages
                           // change only when isMenuChanged reports a difference.
                           boolean save = enforce;
                           if (bean != null && bean.data != null && bean.data.size() > 0) {
                               fixedCount = bean.fixed;
                               HomeNavigationBean newBean;
                               if (localBean!=null && bean.version.equals(localBean.version)) {
                                   // The local items are copied into a new list because
                                   // mergeMenuList inserts in place and localBean may be the live
                                   // navBean.
                                   List<HomeNavigationItem> finallist = mergeMenuList(bean.fixed,localBean==null||localBean.data==null?null:new ArrayList<HomeNavigationItem>(localBean.data),bean.data);
                                   newBean = bean.clone();
                                   Logger2.logInfo("DiscoveryFragment","response 有更新："+finallist.size()+finallist.get(0).name);
                                   newBean.data = finallist;
                               } else {
                                   // With no local list there is nothing to compare against, so
                                   // the rebuild is forced. A local list with a different version
                                   // is replaced by the server order without merging.
                                   if (localBean==null) {
                                       Logger2.logInfo("DiscoveryFragment","response localBean==null");
                                       save = true;
                                   } else {
                                       Logger2.logInfo("DiscoveryFragment","response localBean.version"+localBean.version+" netVersion"+bean.version);
                                   }
                                   newBean = bean.clone();
                               }
                               // newBean is the object that gets cached. Saving it straight after
                               // the rebuild means the next cold start restores the same order.
                               initChildView(newBean, save);
                               if (hasLocalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    FileUtil.saveObject(newBean, AppConstants.infoDir, "discovery_menu_data.inf");
                                   Logger2.logInfo("DiscoveryFragment", "saveObject2Inf():" + newBean.data.size() + ":" + newBean.version);
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       isLoadingMenu = false;
                   }
               });

           } catch (Exception e) {
               e.printStackTrace();
           }
           isLoadingMenu = false;
       }
    }

}
