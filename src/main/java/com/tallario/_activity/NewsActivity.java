/*
 * Shows one news item from launch-intent extras in a two-page pager: a NewsFragment and, when
 * replies are allowed, a CommentsFragment. onCreate copies the extras into fields. For a push
 * launch it also logs the click and lowers a stored push counter. It then registers with EventBus,
 * and initViews builds the pager from those fields. The action bar's left and right buttons carry
 * a "news" or "comment" tag that setActionbarForTab sets per page, and the click and back-key
 * handlers branch on the tag or the current page. EventBus NewsEvents arrive on the main thread
 * and replay a pending reply, favourite or live-message action once login completes, then refresh
 * page 0.
 */
package com.tallario._activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.BaseFragment;
import com.tallario._fragment.CommentsFragment;
import com.tallario._fragment.NewsFragment;
import com.tallario._widget.CustomViewPager;
import com.tallario.event.NewsEvent;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.ShareHelper;
import com.tallario.common.StringUtils;
import com.tallario.utils.PreferenceUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewsActivity extends BaseActionBarActivity{
    public CustomViewPager viewPager;
    public NewsPagerAdapter pagerAdapter;
    public List<BaseFragment> fragments;
    private int pageLimit = 5;
    /**
     * Page to jump to once a second page exists; it is read from the "position" extra but only
     * used by NewsPagerAdapter.addFragment, since initViewPager always opens page 0.
     */
    private int initialPosition = 0;
    private PopupWindow popupWindow = null;
    private ViewGroup actionbarLayout;
    private String videoUrl, downloadUrl, videoImageUrl;
    private int report;
    private String url;
    /**
     * The initial 1 values are overwritten in onCreate with an intent default of 0, so a launch
     * without "replystat" builds no comments page.
     */
    private int replyNeed = 1;
    private int replyStat = 1;
    private String type;
    private String title;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    boolean loaded = false;
    /**
     * When true, page 0 gets no right-hand "more" button.
     */
    boolean copyrightExtra = false;


    public View bottomLayout;
    public View replyLayout,commentLayout,shareLayout;
    public TextView commentNumText,shareNumText;
    public ImageView likeIcon;

    @Override
    int getLayoutId() {
        return R.layout.activity_main_content;
    }

    @Override
    protected void initViews() {
        // bindViews must run before initViewPager, which dereferences viewPager and reads
        // actionbarLayout. initViewPager also reads the intent-derived fields, so it needs
        // onCreate to have parsed the extras first.
        super.initViews();
        bindViews();

        initViewPager();
        bindBottomViews();

    }

    private void bindViews() {
        viewPager = (CustomViewPager) findViewById(R.id.main_vp);
        actionbarLayout = (ViewGroup) findViewById(R.id.actionbar);
        setActionbarTitleColor(R.color.action_bar_title_color);
        setActionbarBackground(R.color.actionbar_bg3);
    }

    private void bindBottomViews() {
        bottomLayout = findViewById(R.id.bottomLayout);
        replyLayout = findViewById(R.id.ll_activity_news_pager_reply);
        commentLayout = findViewById(R.id.fl_activity_news_pager_comment);//评论按钮
        commentNumText = (TextView) findViewById(R.id.tv_commend_num);
        likeIcon = (ImageView) findViewById(R.id.iv_activity_news_pager_like);
        shareLayout = findViewById(R.id.fl_activity_news_pager_share);//分享按钮
        shareNumText = (TextView) findViewById(R.id.tv_share_num);
    }
    private final String TAG = "NewsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared here and again in onDestroy, so this activity always leaves
        // MainActivity.initialTab at -1.
        MainActivity.initialTab = -1;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // The audio-focus API exists from API level 8, so the manager and listener are only
        // created above level 7.
        if (Build.VERSION.SDK_INT > 7) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Logger2.logInfo(TAG, "onAudioFocusChange: "+focusChange);
                    // Focus is given up only on a permanent loss while paused. Nulling
                    // audioManager afterwards makes onDestroy skip a second abandonAudioFocus
                    // call.
                    if (paused && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Logger2.logInfo(TAG, "AudioManager.AUDIOFOCUS_LOSS");
                        audioManager.abandonAudioFocus(audioFocusListener);
                        audioManager = null;
                    }
                }
            };

        }

        if (getIntent() != null) {
            intentReceived = true;
        } else {
            Logger2.logInfo(TAG, "onCreate MLink ENDB");
            finish();
            return;
        }

        isPush = getIntent().getBooleanExtra("nc", false);
        docId = (String) getIntent().getStringExtra("docid");

        if (isPush) {
            setTheme(R.style.WelcomeThemeDay);
            String msg = getIntent().getStringExtra("msg");
            if (msg != null) {
                // A malformed "msg" JSON is only printed; the rest of the push handling still
                // runs.
                try {
                    UTrack.getInstance(this.getApplicationContext())
                            .trackMsgClick(new UMessage(new JSONObject(msg)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger2.logInfo(TAG, "推送");
            // The stored push count is decremented and clamped at zero, e.g. 0 becomes -1 and is
            // reset to 0. A broadcast then tells listeners the count changed.
            int count = PreferenceUtils.getInt(this, "sp_key_push_count");
            count--;
            if (count < 0) {
                count = 0;
            }
            PreferenceUtils.putInt(this, "sp_key_push_count", count);
            Intent intent = new Intent();
            intent.setAction("action_push_count_update");
            sendBroadcast(intent);
        }
        // These extras are all read before super.onCreate, so the fields are ready before the
        // views are built.
        videoImageUrl = (String) getIntent().getStringExtra("videoImage");
        videoUrl = getIntent().getStringExtra("video");
        downloadUrl = getIntent().getStringExtra("downLoadUrl");
        report = getIntent().getIntExtra("report", 0);
        url = (String) getIntent().getStringExtra("url");
        outUrl = (String) getIntent().getStringExtra("outUrl");
        type = getIntent().getStringExtra("type");
        replyNeed = getIntent().getIntExtra("replyneed", 0);//是否需要评论,0不需要，1需要
        replyStat = getIntent().getIntExtra("replystat", 0);//是否允许评论,0不允许，1允许
        initialPosition = getIntent().getIntExtra("position", 0);
        Logger2.logInfo(TAG, "onCreate MLink dubao=" + type + " replyneed=" + replyNeed + " replystat=" + replyStat);
        title = getIntent().getStringExtra("tit");
        copyrightExtra = getIntent().getBooleanExtra(AppConstants.copyrightExtraKey, false);

        // With no push flag and neither an outUrl nor a docid, there is nothing to show, so the
        // activity finishes right after super.onCreate runs and before EventBus registration. The
        // registration in the else branch is what onDestroy later undoes.
        if (!isPush && isBlank(outUrl) && isBlank(docId)) {
            Logger2.logInfo(TAG, "onCreate MLink ENDA");
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            if (null != outUrl && !outUrl.startsWith("http://") && !outUrl.startsWith("https://")) {
                outUrl = "http://" + outUrl;
            }
            // Resets the shared static tab marker to its initial value of -100.
            lastTab = -100;
            EventBus.getDefault().register(this);

        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Audio is only resumed when the news page is visible.
        if (viewPager.getCurrentItem() == 0){
            ((NewsFragment)fragments.get(0)).onRestartAudio();
        }
        Logger2.logInfo("NewsActivity","onRestart");
    }

    @Override
    public void onBackPressed() {
        Logger2.logInfo("NewsActivity","onBackPressed");
        // Lets the news page handle full-screen video before the default back handling runs.
        if (viewPager.getCurrentItem() == 0){
            ((NewsFragment)fragments.get(0)).checkVideoFullscreen();
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViewPager() {

        fragments = new ArrayList<BaseFragment>();
        // Picks the NewsFragment factory by the "type" extra. A null type, "0" or any unlisted
        // value gets the basic page, "5" adds the video URLs, "4" the download URL and report
        // flag, "1" the reply flags, and "6" passes true plus the title.
        if (type == null || type.equals("0")) {
            fragments.add(NewsFragment.newInstance(docId, url, outUrl));
        } else if (type.equals("5")) {
            fragments.add(NewsFragment.newInstance(docId, url, outUrl, videoUrl, videoImageUrl));
        } else if (type.equals("4")) {
            fragments.add(NewsFragment.newInstance(docId, url, outUrl, downloadUrl, report));
        } else if (type.equals("1")) {
            fragments.add(NewsFragment.newInstance(docId, url, outUrl, replyNeed, replyStat));
        } else if (type.equals("6")) {
            fragments.add(NewsFragment.newInstance(docId, url, outUrl, true, title));
        } else {
            fragments.add(NewsFragment.newInstance(docId, url, outUrl));
        }
        // The comments page is added only when replystat is exactly 1, so the pager holds one or
        // two pages.
        if (replyStat == 1) {
            fragments.add(CommentsFragment.newInstance(docId, "0", replyNeed));
        }
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With at most two pages, a limit of 1 keeps the neighbouring page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        Logger2.logInfo(TAG, "initViewPagerData setCurrentItem()" + initialPosition);
        viewPager.setCurrentItem(0);
        setActionbarForTab(0);
        if (actionbarLayout != null) {
            // The cast requires the action bar's parent to be an AppBarLayout. Scroll flags of 0
            // keep the bar fixed instead of scrolling away with content.
            AppBarLayout.LayoutParams p1 = (AppBarLayout.LayoutParams) actionbarLayout.getLayoutParams();
            p1.setScrollFlags(0);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int p2) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger2.logInfo(TAG, "onPageSelected:" + position);
            // An open popup is dismissed before the action bar is switched to the new page's
            // buttons.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            setActionbarForTab(position);
            Logger2.logInfo(TAG, "onPageSelected2:" + position);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void addFragment(BaseFragment fragment) {
        // Does nothing before initViewPager has created the list and adapter.
        if (fragments == null || pagerAdapter == null) {

            return;
        }

        fragments.add(fragment);

        // Because getItemPosition returns POSITION_NONE, this makes the ViewPager re-check every
        // page, not just the new one.
        pagerAdapter.notifyDataSetChanged();
    }

    public class NewsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same list object the activity holds, so additions through either addFragment show up
         * in both.
         */
        private List<BaseFragment> fragments;
        private FragmentManager fragmentManager;

        public NewsPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        // always recreate pages when the data set changes
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments == null) return null;
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        public void removeFragment(int position) {
            Logger2.logInfo(TAG, "delFragment");
            // The manager's fragment list is indexed with the adapter position, so this relies on
            // both lists being in the same order. The entry is removed from the backing list first
            // so the later notifyDataSetChanged sees the new count.
            List<Fragment> fragments = fragmentManager.getFragments(); //所有的Fragment
            FragmentTransaction ft = fragmentManager.beginTransaction();
            this.fragments.remove(position);
            ft.remove(fragments.get(position));
            ft.commit();
            notifyDataSetChanged();
        }

        public void addFragment(BaseFragment fragment) {
            try {
                Logger2.logInfo(TAG, "addFragment");
                fragments.add(fragment);
                notifyDataSetChanged();
                // Jumps to the saved page only when it is 1 and that page now exists. For example,
                // a "position" of 1 with no comments page at first switches to comments once one
                // is added here.
                if (initialPosition == 1 && getCount() > 1) {
                    viewPager.setCurrentItem(initialPosition);
                    setActionbarForTab(initialPosition);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private void setActionbarForTab(int tabIndex) {
        // The tags set here are what onActionbarLeftClick and onActionbarRightClick compare
        // against. Indices other than 0 and 1 leave the bar unchanged.
        switch (tabIndex) {
            case 0:
                setActionbarLeftDrawable(R.drawable.ico50_arrow, "news");
                if (copyrightExtra) {
                    setTitleText(-1);
                } else {
                    setActionbarRightDrawable(R.drawable.icon50_more_red, "news");

                }
                break;
            case 1:
                setActionbarLeftDrawable(R.drawable.ico50_arrow, "comment");
                setTitleText(-1);
                break;


        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        Logger2.logInfo(TAG, "onDestroy");
        MainActivity.initialTab = -1;

        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
        // Also reached when onCreate finished early without registering.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as handled, so the framework's default back handling is
        // not used for it. Other keys go to the superclass.
        boolean pass_on = false;

        Logger2.logInfo(TAG, "onKeyDown:news");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the news page the fragment decides how to go back; on the comments page the key
            // returns to the news page.
            if (viewPager.getCurrentItem() == 0) {
                ((NewsFragment) fragments.get(0)).handleGoBack(true);
            } else {
                viewPager.setCurrentItem(0);
            }
            pass_on = true;
        } else {
            pass_on = super.onKeyDown(keyCode, event);
        }

        return pass_on;
    }

    @Override
    protected void onActionbarLeftClick(View v) {
        // The tag must be non-null, because equals is called on it; it comes from
        // setActionbarForTab.
        if (v.getTag().equals("news")) {
            Logger2.logInfo(TAG, "onActionbarLeftClick:news");
            ((NewsFragment) fragments.get(0)).handleGoBack(true);
        } else if (v.getTag().equals("comment")) {
            Logger2.logInfo(TAG, "onActionbarLeftClick:comment");
            viewPager.setCurrentItem(0);
        }  else {
            showToast(R.string.activity_main_actionbar_left);
        }
    }

    private String docId;//新闻id
    private boolean intentReceived = false;

    @Override
    protected void onActionbarRightClick(View v) {
        // The superclass handler runs first. The "comment" branch below then only logs.
        super.onActionbarRightClick(v);
        Logger2.logInfo(TAG, "onActionbarRightClick:" + viewPager.getCurrentItem());
        if (v.getTag().equals("news")) {
            Logger2.logInfo(TAG, "onActionbarRightClick:news");

            ((NewsFragment) fragments.get(0)).showMorePopup(v);
        } else if (v.getTag().equals("comment")) {
            Logger2.logInfo(TAG, "onActionbarRightClick:comment");

        }  else {
            showToast(R.string.activity_main_actionbar_left);
        }
    }

    private boolean isPush = false;

    private String outUrl = null;// 外部链接地址

    /**
     * These codes are matched against NewsEvent.newspagerType in onEventMainThread; EVENT_DEFAULT
     * falls to the no-op default case.
     */
    public static final int EVENT_DEFAULT = 9001;
    public static final int EVENT_SUBMIT_REPLY = 9101;
    public static final int EVENT_REFRESH = 9102;
    public static final int EVENT_REFRESH_FAVOR = 9103;
    public static final int EVENT_COMMENT_REPLY = 9202;
    public static final int EVENT_LIVE_MESSAGE = 9222;
    public static final int EVENT_PUBLISH_ZHIBO = 9111;
    public static int lastTab = -100;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsEvent event) {
        Logger2.logInfo(TAG, "event.newspager_type = " + event.newspagerType);
        // Page 0 is cast to NewsFragment. The comments page is null when only one page was built,
        // so the comment and live-message cases check it before use.
        NewsFragment newsFragment = (NewsFragment) fragments.get(0);
        CommentsFragment commentsFragment = fragments.size() > 1 ? (CommentsFragment) fragments.get(1) : null;

        if (event.type == NewsEvent.TYPE_REFRESH) {
            newsFragment.refresh();
        }else if(event.type == NewsEvent.TYPE_LOGIN) {
            switch (event.newspagerType) {
                case EVENT_SUBMIT_REPLY:
                    newsFragment.submitReply(newsFragment.replyDialogFragment, newsFragment.replyText, newsFragment.replyEditText);
                    newsFragment.refresh();
                    break;
                case EVENT_REFRESH:
                    newsFragment.refresh();
                    break;
                case EVENT_REFRESH_FAVOR:
                    newsFragment.refresh();
                    // Refresh runs before the favourite toggle, so the toggle acts on the
                    // refreshed page.
                    newsFragment.toggleFavor();
                    break;
                case EVENT_PUBLISH_ZHIBO:
                    newsFragment.publishZhibo(newsFragment.pendingDialog, newsFragment.pendingEditText);
                    newsFragment.refresh();
                    break;
                case EVENT_COMMENT_REPLY:
                    if (commentsFragment != null) {
                        commentsFragment.sendComment(commentsFragment.replyDialogFragment, commentsFragment.replyText, commentsFragment.replyInput);
                    }
                    newsFragment.refresh();//更新newsFragment并且先更新commentFragment，再更新newsFragment
                    break;
                case EVENT_LIVE_MESSAGE:
                    if (commentsFragment != null) {
                        commentsFragment.sendLiveMessage(commentsFragment.pendingLiveDialog, commentsFragment.pendingLiveInput);
                    }
                    newsFragment.refresh();
                    break;
                default:
                    break;


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Logger2.logInfo(TAG, "onActivityrequestCode:" + requestCode + "------" + "onActivityresultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void openCpLink(String url) {
        Logger2.logInfo("UMUtils", "openCpLink url = " + url);

        // Ignored when the activity is finishing or the URL is empty.
        if (isFinishing() || StringUtils.isEmpty(url))
            return;

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText("text", url);
        cm.setPrimaryClip(clip);


        showToast("已复制");
    }

    public void share(String shareTitle, String shareInfo, String currentUrl, String shareicon, String docid) {
        Logger2.logInfo("NewsActivity", "shareTitle=" + shareTitle + "  ,shareInfo=" + shareInfo + "  ,currentUrl=" + currentUrl + "  ,shareicon=" + shareicon + "  ,docid=" + docid);

        ShareHelper shareHelper = new ShareHelper(this);
        // A video item gets the fixed suffix appended to the shared URL as written, without
        // checking for an existing query string.
        if (videoUrl != null) {
            shareHelper.setShareTexts(shareInfo, shareTitle, currentUrl + "&isndappinstalled=0");
        } else {
            shareHelper.setShareTexts(shareInfo, shareTitle, currentUrl);
        }
        // Type "1" maps to "Epaper", and a null type or "0" maps to "Detail". Any other type, e.g.
        // "5", passes a null docType to openShareBoard.
        String docType = null;
        if (null != type && type.equals("1")) {
            docType = (String) "Epaper";
        } else if (null == type || (type != null && type.equals("0"))) {
            docType = (String) "Detail";
        }
        shareHelper.openShareBoard(shareicon, docType, docid);

    }
}
