// Stand-in for the Umeng ShareAction: open() shows a plain share board; sharing to a platform reports an error (no client installed).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
    private final List<String> buttons = new ArrayList<String>();
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        displayList.addAll(Arrays.asList(list));
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        buttons.add(showWord);
        return this;
    }

    public void open() {
        final int platforms = displayList.size();
        String[] labels = new String[platforms + buttons.size()];
        for (int i = 0; i < platforms; i++) {
            labels[i] = displayList.get(i).toString();
        }
        for (int i = 0; i < buttons.size(); i++) {
            String word = buttons.get(i);
            int id = activity.getResources().getIdentifier(word, "string", activity.getPackageName());
            labels[platforms + i] = id != 0 ? activity.getString(id) : word;
        }
        new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SHARE_MEDIA media = which < platforms ? displayList.get(which) : null;
                String word = media != null ? media.name() : buttons.get(which - platforms);
                if (boardListener != null) {
                    boardListener.onclick(new SnsPlatform(word), media);
                } else if (media != null) {
                    setPlatform(media).share();
                }
            }
        }).show();
    }

    public void share() {
        if (callback != null) {
            callback.onError(platform, new IllegalStateException(platform + " client is not installed"));
        }
    }
}
