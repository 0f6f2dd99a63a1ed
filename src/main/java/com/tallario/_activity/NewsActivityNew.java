/*
 * Shows one news item inside a single NewsFragmentNew. onCreate reads the launch extras into
 * fields: document id, urls, video and download data, type, and reply flags. initViews then uses
 * those fields to pick a fragment factory and attach the fragment to R.id.fragment. When the
 * intent came from a push, onCreate also reports the click to Umeng, lowers the stored unread push
 * count and broadcasts that change. After setup the activity mostly forwards to the fragment: the
 * back key, back press, restart, action bar clicks and NewsEvent bus messages all call fragment
 * methods. EventBus registration happens at the end of onCreate and is undone in onDestroy, which
 * also gives up any audio focus still held.
 */
package com.tallario._activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallario.R;
import com.tallario._fragment.NewsFragmentNew;
import com.tallario._video.NDVideoPlayerStandard;
import com.tallario.event.NewsEvent;
import com.tallario.common.AppConstants;
import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.utils.PreferenceUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewsActivityNew extends BaseActionBarActivity {
    private final String tag = "NewsActivity";
    public static final int REQUEST_ACTIVITY_LOGIN = 9001;

    private NewsFragmentNew fragment;
    /**
     * isPush comes from the "nc" extra and turns on the push handling in onCreate. hasIntent is
     * set as soon as an intent is present.
     */
    private boolean isPush, hasIntent = false;
    private String docId, url;

    /**
     * Public and static, so other code can read or change it; onCreate puts it back to -100 on
     * every launch.
     */
    public static int payState = -100;

    public static final int REQUEST_ACTIVITY_LOGIN_COMMENT = 9101;
    public static final int REQUEST_ACTIVITY_LOGIN_FOLLOW = 9102;
    public static final int REQUEST_ACTIVITY_LOGIN_LIKE = 9103;
    public static final int REQUEST_ACTIVITY_LOGIN_WEB = 9302;
    public static final int REQUEST_ACTIVITY_LOGIN_COMMENT_IMAGE = 9111;
    public static final int REQUEST_FRAGMENT_LOGIN_COMMENT = 9202;
    public static final int REQUEST_FRAGMENT_LOGIN_COMMENT_IMAGE = 9222;

    private String type;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Read from the "jsbridge" extra, and 1 when that extra is absent.
     */
    public int jsbridge;
    private String videoImage;//此咨询为视频咨询情况下的，视频封面图的url。
    private String videoUrl;
    private String downloadUrl;
    private int reportType;
    public NDVideoPlayerStandard mNd_video;
    private int maxCount = 5;
    private String title;
    private int position = 0;
    /**
     * These start at 1, but onCreate overwrites them from the "replyneed" and "replystat" extras
     * with a default of 0. They reach the fragment only for type "1".
     */
    private int replyNeed = 1;
    private int replyStat = 1;
    private String outUrl = null;
    boolean loaded = false;
    boolean hideMoreMenu = true;
    public View bottomLayout;
    public View bottomLine;
    public ImageView ivLike;

    public View ivShare;

    public View llReply;
    public TextView tvCommentNum;
    public View llComment;
    public TextView tvShareNum;

    @Override
    public boolean haveStausBar(){
        return true;
    }

    @Override
    public boolean isFullScreen(){
        return true;
    }

    /**
     * Chooses one of two action bar looks. With a video url the bar turns transparent over the
     * video, with a back icon, no top line and no notify bar background. Without one it gets an
     * opaque background and an arrow icon, plus the more icon unless hideMoreMenu is set.
     */
    public void assignViews(String videoUrl){

        setActionbarTitleColor(-1);//恢复标题文字颜色
        if(!StringUtils.isEmpty(videoUrl)) {
            setActionbarLeftDrawable(R.drawable.icon50_back,"news");
            notifyBar.setBackground(null);
            topLine.setVisibility(View.GONE);
            setStatusBarColor(R.color.actionbar_bg2);
            actionbar.setBackgroundResource(R.color.transparent);
        }else{
            setActionbarTitleColor(R.color.action_bar_title_color);
            setActionbarBackground(R.color.actionbar_bg3);
            setActionbarLeftDrawable(R.drawable.ico50_arrow,"news");
            if(!hideMoreMenu) {
                setActionbarRightDrawable(R.drawable.icon50_more_red,"news");
            }
        }

    }

    @Override
    int getLayoutId() {
        return R.layout.activity_main_news;
    }

    @Override
    protected void initViews() {
        super.initViews();
        addFragment();
        bindViews();
    }

    private void bindViews() {
        bottomLayout = findViewById(R.id.bottomLayout);
        bottomLine = findViewById(R.id.bottom_divider);
        llReply = findViewById(R.id.ll_activity_news_pager_reply);
        llComment = findViewById(R.id.fl_activity_news_pager_comment);
        tvCommentNum = (TextView) findViewById(R.id.tv_commend_num);
        ivLike = (ImageView) findViewById(R.id.iv_activity_news_pager_like);
        ivShare = findViewById(R.id.fl_activity_news_pager_share);
        tvShareNum = (TextView) findViewById(R.id.tv_share_num);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.initialTab = -1;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Only on API 8 and up. Otherwise audioManager stays null and onDestroy skips releasing
        // focus.
        if (Build.VERSION.SDK_INT > 7) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Logger2.logInfo(tag,"onAudioFocusChange: "+focusChange);
                    // Focus is given up only on a permanent loss while the activity is paused.
                    // Setting the manager to null makes onDestroy skip a second abandon call.
                    if (paused && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Logger2.logInfo(tag, "AudioManager.AUDIOFOCUS_LOSS");
                        audioManager.abandonAudioFocus(audioFocusListener);
                        audioManager = null;
                    }
                }
            };
        }

        // With no intent the activity finishes at once and nothing else in onCreate runs.
        if (getIntent() != null) {
            hasIntent = true;
            isPush = getIntent().getBooleanExtra("nc", false);
            docId = getIntent().getStringExtra("docid");
        }
        else {
            Logger2.logInfo(tag, "onCreate MLink ENDB");
            finish();
            return;
        }
        // Push launches report the click from the "msg" JSON to Umeng. A message that fails to
        // parse is only printed.
        if (isPush) {
            setTheme(R.style.WelcomeThemeDay);//主题样式
            String msg = getIntent().getStringExtra("msg");
            if (msg != null) {
                try {
                    UMessage message = new UMessage(new JSONObject(msg));
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(message);//友盟统计
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger2.logInfo(tag, "推送");
            // The unread push count drops by one for the push just opened and never goes below 0.
            // For example 3 becomes 2, and 0 gives -1 which is stored as 0. The broadcast lets
            // listeners show the new count.
            int count = PreferenceUtils.getInt(this,"sp_key_push_count");
            count -=1;
            PreferenceUtils.putInt(this,"sp_key_push_count",count<0?0:count);
            Intent intent = new Intent();
            intent.setAction("action_push_count_update");
            sendBroadcast(intent);
        }

        jsbridge = getIntent().getIntExtra("jsbridge", 1);

        videoImage = getIntent().getStringExtra("videoImage");
        videoUrl = getIntent().getStringExtra("video");
        downloadUrl = getIntent().getStringExtra("downLoadUrl");
        reportType = getIntent().getIntExtra("report", 0);

        url = getIntent().getStringExtra("url");
        outUrl = getIntent().getStringExtra("outUrl");

        type = getIntent().getStringExtra("type");
        replyNeed = getIntent().getIntExtra("replyneed", 0);
        replyStat = getIntent().getIntExtra("replystat",0);
        position = getIntent().getIntExtra("position",0);
        Logger2.logInfo(tag, "onCreate MLink dubao=" + type + " replyneed=" + replyNeed +" replystat="+replyStat );

        title = getIntent().getStringExtra("tit");

        hideMoreMenu = getIntent().getBooleanExtra(AppConstants.copyrightExtraKey,true);
        // A launch that is not a push needs either an outUrl or a docId. With neither,
        // super.onCreate still runs and then the activity finishes.
        if (!isPush && isBlank(outUrl) && isBlank(docId)) {
            super.onCreate(savedInstanceState);
            Logger2.logInfo(tag, "onCreate MLink ENDA");
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        if(outUrl!=null && !outUrl.startsWith("http://")  && !outUrl.startsWith("https://") ) {
            outUrl = "http://" + outUrl;
        }

        mNd_video = (NDVideoPlayerStandard) findViewById(R.id.nd_video);

        assignViews(videoUrl);

        // The shared payState is reset, and the bus subscription is made only when onCreate
        // reaches its end. onDestroy undoes it.
        payState = -100;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Forwards the restart so the fragment can react as well.
        fragment.onRestart();
        Logger2.logInfo(tag,"onRestart");
    }
    @Override
    public void onBackPressed(){
        Logger2.logInfo(tag,"onBackPressed");
        // The fragment sees the back press first, then super handles it.
        fragment.onBackPressed();
        super.onBackPressed();
    }

    private void addFragment() {
        // A null type or "0" uses the plain three-argument factory, and so does any unknown type.
        // Type "5" adds videoUrl and videoImage, "4" adds downloadUrl and reportType, "1" adds
        // replyNeed and replyStat, and "6" adds true and the title.
        if (type != null && !type.equals("0")) {
            if (type.equals("5")) {
                fragment = NewsFragmentNew.newInstance(docId, url, outUrl, videoUrl, videoImage);
            } else if (type.equals("4")) {
                fragment = NewsFragmentNew.newInstance(docId, url, outUrl, downloadUrl, reportType);
            } else if (type.equals("1")) {
                fragment = NewsFragmentNew.newInstance(docId, url,outUrl,replyNeed,replyStat);
            } else if (type.equals("6")) {
                fragment = NewsFragmentNew.newInstance(docId, url, outUrl, true, title);
            }else {
                fragment = NewsFragmentNew.newInstance(docId, url,outUrl);
            }
        } else {
            fragment = NewsFragmentNew.newInstance(docId, url,outUrl);
        }

        Logger2.logInfo(tag, "initViewPagerData setCurrentItem()" + position);
        // If the transaction throws, the exception is only printed and the fragment is not
        // attached, though the field still holds it.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Does not call super and writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Logger2.logInfo(tag,"onDestroy");
        MainActivity.initialTab = -1;
        // Null when the API check failed or when the focus listener already gave focus up.
        if(audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
        EventBus.getDefault().unregister(this);
        Logger2.logInfo(tag,"onDestroy END");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger2.logInfo(tag, "onKeyDown:news");
        // The back key is consumed here. The fragment's handlerGoback(true) decides what happens,
        // and super never gets this key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.handlerGoback(true);
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsEvent event) {
        Logger2.logInfo(tag, "event.newspager_type = " + event.newspagerType);
        // A refresh event reloads the fragment. A login event carries a newspagerType matched
        // against the REQUEST_* codes, which picks the action to resume after login.
        if (event.type == NewsEvent.TYPE_REFRESH) {
            fragment.refresh();
        } else if (event.type == NewsEvent.TYPE_LOGIN) {
            switch (event.newspagerType) {
                // Both comment-image codes retry sending the image with the dialog and edit text
                // the fragment kept, then refresh.
                case REQUEST_ACTIVITY_LOGIN_COMMENT_IMAGE:
                    fragment.initSendImage(fragment.dialogFragmentttt, fragment.mEd_talkkk);
                    fragment.refresh();
                    break;
                case REQUEST_ACTIVITY_LOGIN_COMMENT:
                    // Resends the pending reply with the dialog, text and edit box the fragment
                    // stored before the login.
                    fragment.submit(fragment.replyDialogFragment, fragment.replyText, fragment.replyEd);
                    fragment.refresh();
                    break;
                case REQUEST_ACTIVITY_LOGIN_FOLLOW:
                case REQUEST_ACTIVITY_LOGIN_WEB:
                    fragment.refresh();
                    break;
                case REQUEST_ACTIVITY_LOGIN_LIKE:
                    // Refreshes first, then repeats the like for the now signed-in user.
                    fragment.refresh();
                    fragment.like(this);
                    break;

                case REQUEST_FRAGMENT_LOGIN_COMMENT_IMAGE:
                    fragment.initSendImage(fragment.dialogFragmentttt, fragment.mEd_talkkk);
                    fragment.refresh();
                    break;
                case REQUEST_FRAGMENT_LOGIN_COMMENT:
                    fragment.refresh();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onActionbarLeftClick(View v){

        Logger2.logInfo(tag, "onActionbarLeftClick:news");
        // The left action bar button does the same as the back key.
        fragment.handlerGoback(true);

    }
    @Override
    protected void onActionbarRightClick(View v) {
        super.onActionbarRightClick(v);
        Logger2.logInfo(tag, "onActionbarRightClick:news");
        // Opens the fragment's popup menu anchored on the clicked view.
        fragment.initPopupWindow(v);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the codes; results are not handled here beyond super.
        Logger2.logInfo(tag, "onActivityrequestCode:" + requestCode + "------onActivityresultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

    }
}
