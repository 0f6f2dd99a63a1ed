/*
 * Supplies shared plumbing for fragments that push a live stream. onCreate creates a pusher and an
 * empty push config, and initViews wires the title bar and back button, while empty hooks leave
 * behavior to subclasses. logEvent keeps a rolling, timestamped text log, and buildStatsText and
 * buildDebugText turn a status Bundle into aligned text blocks. shareArticle picks the share texts
 * and picture, stores the picture in sharePicUrl and opens a share board. The board's callback
 * reads that field later and routes each choice to openCpLink, sendShareIntent or shareToPlatform.
 */
package com.tallario._fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ScrollView;

import com.tallario.R;
import com.tallario.common.Logger2;
import com.tallario.common.ShareStatistics;
import com.tallario.common.StringUtils;
import com.tallario.listener.ShareResultListener;
import com.tallario.utils.ToastUtils;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.SimpleDateFormat;

/**
 * 直播和点播页面的基类
 */
public class RTMPBaseActivity extends BaseFragment {

    static final int STATE_LIVE_START = 1;
    static final int STATE_LIVE_PAUSE = 2;
    static final int STATE_LIVE_STOP = 3;

    private static final String TAG = RTMPBaseActivity.class.getSimpleName();

    private View titleBar;

    /**
     * Created in onCreate together with pushConfig, so both are null until subclasses have run
     * super.onCreate.
     */
    protected TXLivePusher livePusher;
    protected TXLivePushConfig pushConfig;
    protected boolean frontCamera = true;


    protected boolean running = true;
    /**
     * Start of the timed session in epoch milliseconds. buildStatsText treats any value of 10 or
     * less, including the default 0, as not started.
     */
    protected long startTime;
    protected View backButton;

    /**
     * Holds events oldest first. Each entry is a newline, then "[HH:mm:ss.SSS]" and the message.
     * logEvent trims it from the front and clearLog empties it in place.
     */
    StringBuffer logBuffer = new StringBuffer("");
    /**
     * Checked before each append, so the buffer can exceed this by the newest entry until the next
     * logEvent call trims it.
     */
    private final int maxLogLength = 3000;
    private long lastEventTime = 0;
    private long lastStatusTime = 0;
    private long lastPushTime = 0;

    /**
     * Set by the latest shareArticle call. The board callback reads this field when a target is
     * tapped, not a copy taken when the board opened.
     */
    protected String sharePicUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 新建一个TXLivePusher对象和Push配置文件
        livePusher = new TXLivePusher(getActivity());
        pushConfig = new TXLivePushConfig();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with a non-empty "result" string extra reaches the inner branch.
        // Any other code, or missing extras, is ignored.
        switch (requestCode) {
            case 100:
                if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getExtras().getString("result"))) {
                    String url = data.getExtras().getString("result");
                }
                break;
            default:
                break;
        }
    }

    protected void setTitleVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    /**
     * The layout must contain R.id.btnBack, because backButton is used without a null check. If
     * R.id.rl_title is absent, setTitleVisibility simply does nothing.
     */
    @Override
    protected void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.rl_title);
        backButton = rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }


    /**
     * Builds on a themed context so R.style.AlertDialogCustom applies. A null listener leaves that
     * button only dismissing the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onYesListener,
                                   DialogInterface.OnClickListener onNoListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                .setMessage(message)
                .setPositiveButton(R.string.str_try2emptyhistory_confirm, onYesListener)
                .setNegativeButton(R.string.nd_cancel, onNoListener)
                .create().show();
    }

    /**
     * Empty hook run by the back button's click listener, for subclasses to override.
     */
    public void onBackClick() {
    }

    protected void onPushStarted() {
    }


    /**
     * The event code goes only to Logger2, while logBuffer stores just the timestamp and message.
     */
    protected void logEvent(int event, String message) {
        String logMsg = "receive event: " + event + ", " + message;
        Logger2.logInfo(TAG, logMsg);

        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
        String time = df.format(System.currentTimeMillis());
        // Drops the oldest entry in two passes. Entries start with a newline, so the first pass
        // finds it at index 0 and removes that one character; the next pass deletes up to the
        // following newline. Example: "\n[a]x\n[b]y" becomes "[a]x\n[b]y", then "\n[b]y". With no
        // newline left, the whole buffer is cleared.
        while (logBuffer.length() > maxLogLength) {
            int startPos = logBuffer.indexOf("\n");
            if (startPos == 0) {
                startPos = 1;
            } else if (startPos < 0) {
                startPos = logBuffer.length();
            }
            logBuffer = logBuffer.delete(0, startPos);
        }
        logBuffer = logBuffer.append("\n[" + time + "]" + message);
    }

    /**
     * Splits the whole seconds since startTime into two-digit hours, minutes and seconds; hours
     * past 99 print more digits. Example: 3725 s gives 1 h, 2 min, 5 s, shown as 01:02:05.
     */
    protected String buildStatsText(Bundle bd) {
        String strStatus;
        if (startTime > 10) {
            long s = (System.currentTimeMillis() - startTime) / 1000;
            long hour = s / 3600;
            long min = (s - hour * 3600) / 60;
            long sec = s - hour * 3600 - min * 60;
            String strHour = hour < 10 ? "0" + hour : "" + hour;
            String strMin = min < 10 ? "0" + min : "" + min;
            String strSec = sec < 10 ? "0" + sec : "" + sec;
            strStatus = strHour + ":" + strMin + ":" + strSec;
        } else {
            strStatus = "00:00:00";
        }

        // Produces three lines of left-aligned labels padded to 14 columns, with speed and frame
        // rate sharing the last line. NET_SPEED, which buildDebugText labels Kbps, is divided by 8
        // with integer division, so 800 shows as 100K/s. Missing keys read as 0.
        return String.format("%-14s\n%-14s\n%-14s %-12s",
                "\u5f55\u64ad\u65f6\u95f4:" + strStatus,
                "\u5206\u8fa9\u7387:" + bd.getInt("VIDEO_WIDTH") + "*" + bd.getInt("VIDEO_HEIGHT"),
                "\u7f51\u901f:" + bd.getInt("NET_SPEED") / 8 + "K/s",
                "\u5e27\u7387:" + bd.getInt("VIDEO_FPS"));
    }

    /**
     * Lays out three rows of three padded columns plus a server row. Missing int keys print 0, and
     * missing CPU_USAGE or SERVER_IP print "null".
     */
    protected String buildDebugText(Bundle bd) {
        return String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s",
                "CPU:" + bd.getString("CPU_USAGE"),
                "RES:" + bd.getInt("VIDEO_WIDTH") + "*" + bd.getInt("VIDEO_HEIGHT"),
                "SPD:" + bd.getInt("NET_SPEED") + "Kbps",
                "JIT:" + bd.getInt("NET_JITTER"),
                "FPS:" + bd.getInt("VIDEO_FPS"),
                "ARA:" + bd.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + bd.getInt("CODEC_CACHE") + "|" + bd.getInt("CACHE_SIZE"),
                "DRP:" + bd.getInt("CODEC_DROP_CNT") + "|" + bd.getInt("DROP_SIZE"),
                "VRA:" + bd.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + bd.getString("SERVER_IP"));
    }

    protected void clearLog() {
        logBuffer.setLength(0);
    }


    /**
     * Aligns the bottom of inner with the bottom of scroll using measured heights. Example: inner
     * at 1200 px inside an 800 px view scrolls to 400; shorter content clamps to 0.
     */
    public static void scrollToBottom(final ScrollView scroll, final View inner) {
        if (scroll == null || inner == null) {
            return;
        }

        int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
        if (offset < 0) {
            offset = 0;
        }

        scroll.scrollTo(0, offset);
    }


    protected int orientation;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }




    /**
     * Needs non-null shareTitle and baseInfoUrl, otherwise it only shows a toast. The description
     * falls back to the title when null or empty, and shareContent is that description, a space
     * and baseInfoUrl. Exceptions while building or opening the board are printed and swallowed.
     */
    protected void shareArticle(final String shareTitle,
                                final String shareDesc,
                                final String commonShareUrl,
                                final String baseInfoUrl,
                                final String picUrl) {

      // Cleared first so a rejected or failed call leaves no picture from the previous share.
      this.sharePicUrl = null;//清空分享图片地址
        if (shareTitle != null && baseInfoUrl != null) {
            try {
                /** 1.构造分享的链接*/
                String shortDesc = shareDesc;
                if (shareDesc == null || shareDesc.length() < 1) {
                    shortDesc = shareTitle;//直接分享标题
                }
                final String shareContent = shortDesc + " " + baseInfoUrl;

                /** 2.转博分享内容*/
                final String weiBoShareContent = "\u3010" + shareTitle + "\u3011 " + baseInfoUrl +
                        " \uff08\u5206\u4eab\u81ea\u6668\u5149\u65b0\u95fb http://link.example/share\uff09";

                /** 3. 分享时的图片*/
                if (picUrl != null) {
                    this.sharePicUrl = picUrl;

                } else {

                    // The picture is picUrl when non-null, even if empty. Otherwise it is
                    // commonShareUrl with at least 10 characters, otherwise a fixed logo. Example:
                    // picUrl null and commonShareUrl "abc" (3 characters) fall through to the
                    // logo.
                    if (commonShareUrl != null && commonShareUrl.length() >= 10) {
                        this.sharePicUrl = commonShareUrl;
                    } else {
                        this.sharePicUrl = "https://static.news.example/Public/Images/app_logo.png";
                    }
                }

                Logger2.logInfo(TAG, "title:" + shareTitle + "shareContent:" + shareContent + " sharePicUrl=" + sharePicUrl);

                /**打开分享界面*/
                UMWeb web = new UMWeb(baseInfoUrl);     //分享的网址
                web.setTitle(shareTitle);   //分享的标题
                web.setThumb(new UMImage(getActivity(), sharePicUrl));  //分享的的缩略图
                web.setDescription(shareContent);//分享的内容
                // The plain description without the link, used for QQ, QZONE and WEIXIN.
                final String shortShareContent = shortDesc;
                // Six platforms plus two custom buttons. The first addButton argument is the show
                // word the callback compares, so renaming a button needs the matching equals check
                // changed too.
                new ShareAction(getActivity()).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withMedia(web)
                        .addButton("str_copy_link", "str_copy_link", "icon_share_link", "icon_share_link")
                        .addButton("string_main_more", "string_main_more", "logo_share_more", "logo_share_more")
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                Logger2.logInfo(TAG, "share_media:" + snsPlatform.mShowWord);
                                // Custom buttons are matched before share_media is looked at. Copy
                                // puts baseInfoUrl on the clipboard, and more hands shareContent
                                // to sendShareIntent without an image.
                                if (snsPlatform.mShowWord.equals("str_copy_link")) {
                                    Logger2.logInfo(TAG, "share_media:" + snsPlatform.mShowWord);
                                    ShareStatistics.recordEvent(getActivity(), "Detail_share_copylink");
                                    openCpLink(baseInfoUrl);
                                } else if (snsPlatform.mShowWord.equals("string_main_more")) {
                                    Logger2.logInfo(TAG, "share_media:" + snsPlatform.mShowWord);
                                    ShareStatistics.recordEvent(getActivity(), "Detail_share_more");
                                    sendShareIntent(shareContent, null);
                                } else {
                                    // SINA gets the bracketed-title text with no title or target
                                    // link. QQ, QZONE and WEIXIN get the title and plain
                                    // description, with baseInfoUrl as target. WEIXIN_FAVORITE,
                                    // WEIXIN_CIRCLE and any other platform get the description
                                    // with the link appended.
                                    if (share_media == SHARE_MEDIA.SINA) {
                                        shareToPlatform(share_media, null, weiBoShareContent, sharePicUrl, null);
                                    } else if (share_media == SHARE_MEDIA.QQ) { //qq的分享
                                        shareToPlatform(share_media, shareTitle, shortShareContent, sharePicUrl, baseInfoUrl);
                                    } else if (share_media == SHARE_MEDIA.QZONE) { //qq空间的分享
                                        shareToPlatform(share_media, shareTitle, shortShareContent, sharePicUrl, baseInfoUrl);
                                    } else if (share_media == SHARE_MEDIA.WEIXIN) { //友盟定义的微信的分享
                                        shareToPlatform(share_media, shareTitle, shortShareContent, sharePicUrl, baseInfoUrl);
                                    } else if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) { //友盟定义的微信收藏的分享
                                        shareToPlatform(share_media, shareTitle, shareContent, sharePicUrl, baseInfoUrl);
                                    } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) { //友盟定义的朋友圈的分享
                                        shareToPlatform(share_media, shareTitle, shareContent, sharePicUrl, baseInfoUrl);
                                    } else {
                                        shareToPlatform(share_media, shareTitle, shareContent, sharePicUrl, baseInfoUrl);
                                        Logger2.logInfo(TAG, "share_media:" + snsPlatform.mShowWord);
                                    }
                                }
                            }
                        }).open();

                Logger2.logInfo(TAG, "shareTitle=" + shareTitle + " picUrl=" + sharePicUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.string_load_more));
        }
    }

    /**
     * Shares straight to one platform with a link card of title, thumbnail and description.
     * shareContent is also sent as text, and the outcome goes to a ShareResultListener.
     */
    public void shareToPlatform(SHARE_MEDIA platform, String shareTitle, String shareContent, String picUrl, String targetUrl) {
        Logger2.logInfo("ShareActionBarActivity", "title=" + shareTitle + " ,shareContent=" + shareContent + " ,targetUrl=" + targetUrl);
        UMWeb web = new UMWeb(targetUrl);     //分享的网址
        web.setTitle(shareTitle);   //分享的标题
        web.setThumb(new UMImage(getActivity(), picUrl));  //分享的的缩略图
        web.setDescription(shareContent);//分享的内容
        new ShareAction(getActivity()).setPlatform(platform)
                .setCallback(new ShareResultListener(getActivity()))
                .withText(shareContent).withMedia(web).share();
    }

    public void sendShareIntent(String title, Uri uri) {
        try {
            Intent it = new Intent(Intent.ACTION_SEND);
            if (uri != null) {
                it.putExtra(Intent.EXTRA_STREAM, uri);
                it.setType("image/*");
                it.putExtra("sms_body", title);
            }else{
                it.setType("text/plain");
            }
            it.putExtra(Intent.EXTRA_TEXT, title);
            startActivity(it);
        } catch (Exception e) {
            showToast(R.string.str_not_support);
        }
    }

    public void openCpLink(String url) {
        Logger2.logInfo(TAG, "openCpLink url = " + url);

        if (getActivity().isFinishing() || StringUtils.isEmpty(url)) return;
        String _url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            _url = "http://" + url;
        } else {
            _url = url;
        }

        // Replaces the clipboard contents with the url as plain text labelled "text", then shows a
        // short confirmation toast.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text", _url);//把要复制的内容放进去
        cm.setPrimaryClip(data);

        ToastUtils.showToast(getActivity(), "\u5df2\u590d\u5236");
    }
}
