/*
 * Holds the title, target URL, per-target texts and thumbnail for one piece of content, and opens
 * a share board built from them. Callers fill the fields with setShareParams or setShareTexts and
 * then call openShareBoard. The board's click callback reads these fields when a target is tapped,
 * so a setter called in between changes what is shared. Platform targets go through
 * shareToPlatform, the copy-link button through copyLink, and the more button through an
 * ACTION_SEND chooser, with statistics events keyed by the caller's event prefix.
 */
package com.tallario.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;

import com.tallario.R;
import com.tallario._activity.BaseActivity;
import com.tallario.listener.ShareResultListener;
import com.tallario.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {
    /**
     * qqText goes to SHARE_MEDIA.QQ, wechatText to WEIXIN and weiboText to SINA. defaultText
     * serves every other board target and the system share.
     */
    private String qqText;
    private String wechatText;
    private String weiboText;
    private String defaultText;
    private String targetUrl;
    private String title;
    /**
     * This is the thumbnail URL for the board that is currently open. openShareBoard resets it on
     * each call, and the click callback reads it through ShareHelper.this.
     */
    private String picUrl;
    private BaseActivity activity;
    public ShareHelper(BaseActivity activity){
        this.activity=activity;
    }

    /**
     * Sets each text separately, so every platform can get its own wording. Nothing is checked
     * here; openShareBoard later refuses to open only when shareTitle or targetUrl is null.
     */
    public void setShareParams(String qq, String wechat, String weibo, String defaultText, String shareTitle, String targetUrl) {
        this.targetUrl=targetUrl;
        this.title=shareTitle;
        this.qqText=qq;
        this.wechatText=wechat;
        this.weiboText=weibo;
        this.defaultText=defaultText;
    }

    /**
     * Derives every text from one body, with the title standing in when shareText is null or
     * empty. For example, shareText "" with title "Storm" and URL "u" gives QQ and WeChat text
     * "Storm" and defaultText "Storm u". The Weibo text puts the title in 【】 brackets, then adds
     * the URL and a fixed attribution suffix.
     */
    public void setShareTexts(String shareText, String shareTitle, String shareUrl) {
        String qq=shareText;
        if (shareText==null||shareText.length()<1)
            qq=shareTitle;
        this.title=shareTitle;
        this.targetUrl=shareUrl;
        this.qqText=qq;
        this.wechatText=qq;
        this.defaultText=qq+" "+shareUrl;
        this.weiboText="【"+shareTitle+"】 "+shareUrl+" （分享自晨光新闻 http://app.example/download）";
    }

    public void openShareBoard(String picUrl, String eventPrefix,final String shareId) {
        // The field is cleared before the null check, so a thumbnail from an earlier board does
        // not survive an early return.
        this.picUrl=null;
        // If the title or target URL is missing, the user sees a toast from
        // R.string.string_load_more and no board opens.
        if (title == null||targetUrl==null) {
            activity.showToast(activity.getString(R.string.string_load_more));
            return;
        }
        try {
            // A null picUrl falls back to a fixed logo image, so the thumbnail handed to
            // buildWebMedia is never null.
            if (picUrl != null) {
                this.picUrl = picUrl;
            } else {
                this.picUrl = "https://media.example/Public/Images/app_logo.png";
            }

            Logger2.logInfo("UMUtils", "title:" + title + "shareContent:" + this.defaultText + " sharePicUrl=" + this.picUrl);
            // The six SDK platforms come first. The two addButton calls then append custom entries
            // whose keys come back as snsPlatform.mShowWord in the click callback.
            ShareAction shareAction=new ShareAction(activity).setDisplayList(
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withMedia(buildWebMedia(targetUrl, title, this.picUrl, this.defaultText));
            shareAction.addButton("str_copy_link", "str_copy_link", "icon_share_link", "icon_share_link");
            shareAction.addButton("string_main_more", "string_main_more", "logo_share_more", "logo_share_more");
            shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform,
                                    SHARE_MEDIA share_media) {
                    Logger2.logInfo("UMUtils", "share_media:" + snsPlatform.mShowWord);
                    // Custom buttons are matched by the key string given to addButton, so these
                    // literals must stay identical to the ones passed to those calls.
                    if (snsPlatform.mShowWord.equals("str_copy_link")) {
                        Logger2.logInfo("UMUtils", "share_media:" + snsPlatform.mShowWord);
                        ShareStatistics.recordEvent(activity,eventPrefix);
                        copyLink(targetUrl);
                    } else if (snsPlatform.mShowWord.equals("string_main_more")) {
                        Logger2.logInfo("UMUtils", "share_media:" + snsPlatform.mShowWord);
                        ShareStatistics.recordEvent(activity,eventPrefix);
                        // No image URI is passed, so sendSystemShare takes its text/plain path.
                        sendSystemShare(defaultText, null);
                    } else {
                        // Each listed platform except WEIXIN_CIRCLE first reports the share with a
                        // channel code and then shares the text chosen for that platform.
                        if (share_media == SHARE_MEDIA.SINA) {
                            ShareStatistics.reportShare(shareId,"wb",activity.getNanduApplication(),activity);
                            shareToPlatform(share_media, title,
                                    weiboText, ShareHelper.this.picUrl, targetUrl,eventPrefix);
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            ShareStatistics.reportShare(shareId,"qq_chat",activity.getNanduApplication(),activity);
                            shareToPlatform(share_media, title,
                                    qqText, ShareHelper.this.picUrl, targetUrl,eventPrefix);
                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            ShareStatistics.reportShare(shareId,"qq_zone",activity.getNanduApplication(),activity);
                            shareToPlatform(share_media, title,
                                    defaultText, ShareHelper.this.picUrl, targetUrl,eventPrefix);

                        } else if (share_media == SHARE_MEDIA.WEIXIN) {
                            ShareStatistics.reportShare(shareId,"wx_chat",activity.getNanduApplication(),activity);
                            shareToPlatform(share_media, title,
                                    wechatText, ShareHelper.this.picUrl, targetUrl,eventPrefix);
                        } else if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                            ShareStatistics.reportShare(shareId,"wx_timeline",activity.getNanduApplication(),activity);
                            shareToPlatform(share_media, title,
                                    defaultText, ShareHelper.this.picUrl, targetUrl,eventPrefix);
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            shareToPlatform(share_media, title,
                                    defaultText, ShareHelper.this.picUrl, targetUrl,eventPrefix);
                        } else {
                            shareToPlatform(share_media, title,
                                    defaultText, ShareHelper.this.picUrl, targetUrl,eventPrefix);
                            Logger2.logInfo("UMUtils", "share_media:" + snsPlatform.mShowWord);
                        }
                    }
                }
            });
            shareAction.open();
            Logger2.logInfo("UMUtils", "shareTitle=" + title
                    + " picUrl=" + this.picUrl);
        } catch (Exception e) {
            // Any exception while building or opening the board is only printed, so the caller
            // gets no signal that nothing was shown.
            e.printStackTrace();
        }
    }

    /**
     * 复制文本到剪贴板
     */
    private void copyLink(String content) {
        Logger2.logInfo("UMUtils", "openCpLink url = " + content);
        if (activity.isFinishing() || StringUtils.isEmpty(content)) {
            return;
        }

        if (!content.startsWith("http://") && !content.startsWith("https://")) {
            content = "http://" + content;
        }

        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", content));
        ToastUtils.showToast(activity, "已复制");
    }

    /**
     * 分享到指定平台
     */
    private void shareToPlatform(SHARE_MEDIA platform, String shareTitle,
                                 String shareContent, String sharePicUrl, String targetUrl,String eventPrefix) {

        Logger2.logInfo("UMUtils", "title=" + shareTitle + " ,shareContent=" + shareContent + " ,targetUrl=" + targetUrl);

        // The share outcome goes to ShareResultListener. The statistics event below is recorded
        // once share() returns, whatever that outcome is.
        new ShareAction(activity).setPlatform(platform).setCallback(new ShareResultListener(activity))
                .withText(shareContent)
                .withMedia(buildWebMedia(targetUrl, shareTitle, sharePicUrl, shareContent))
                .share();
        if (platform.equals(SHARE_MEDIA.SINA) ) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_weibo");
        } else if (platform.equals(SHARE_MEDIA.WEIXIN) ) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_wechat_friend");
        } else if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_wechat_timeline");
        } else if (platform.equals(SHARE_MEDIA.WEIXIN_FAVORITE)) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_wechat_favorite");
        } else if (platform.equals(SHARE_MEDIA.QQ) ) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_qq");
        } else if (platform.equals(SHARE_MEDIA.QZONE)) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_qzone");
        } else if (platform.equals(SHARE_MEDIA.SMS)) {
            // SMS is the only branch that logs a fixed event name straight through MobclickAgent,
            // without the caller's prefix.
            MobclickAgent.onEvent(activity, "_share_message");
        } else if (platform.equals(SHARE_MEDIA.EMAIL)) {
            ShareStatistics.recordEvent(activity,eventPrefix + "_share_email");
        }
    }

    private void sendSystemShare(String message, Uri imageUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                intent.putExtra("sms_body", message);
            } else {
                intent.setType("text/plain");
            }

            intent.putExtra(Intent.EXTRA_TEXT, message);

            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showToast(R.string.str_not_support);
        }
    }

    /**
     * Wraps the link as web media with the title, a thumbnail loaded from sharePicUrl and the
     * share text as its description. Both the board and the direct platform shares use it.
     */
    private UMWeb buildWebMedia(String targetUrl,String shareTitle,String sharePicUrl,String shareText){
        UMWeb web = new UMWeb(targetUrl);
        web.setTitle(shareTitle);
        web.setThumb(new UMImage(activity, sharePicUrl));
        web.setDescription(shareText);
        return web;
    }

}
