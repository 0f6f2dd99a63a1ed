/*
 * Share callback that turns each outcome into a short toast on the given activity. The
 * WEIXIN_FAVORITE platform gets favourite wording, and every other platform gets share wording
 * that starts with the platform's name.
 */
package com.tallario.listener;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shows a toast with the result of a share.
 */
public class ShareResultListener implements UMShareListener {
    private Activity activity;

    public ShareResultListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
            // Concatenating the enum inserts its toString, e.g. WEIXIN_FAVORITE, before the
            // message text.
            Toast.makeText(activity, platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // Unlike the other branches, this favourite failure message leaves out the platform name.
        if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
            Toast.makeText(activity, "收藏失败啦", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
            Toast.makeText(activity, "收藏取消了", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}
