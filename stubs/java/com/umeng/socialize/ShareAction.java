// Stand-in for the Umeng ShareAction: open() shows a plain share board (the app's own buttons resolved as the SDK does, their word
// and icon as the app's string and drawable of those names); sharing to a platform reports an error (no client installed).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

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
    private final List<String> buttonIcons = new ArrayList<String>();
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

    /**
     * The text is dropped here, as are the title, link and media set by the methods below; in the
     * SDK they become the content that is shared.
     */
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

    /**
     * Only showWord and icon are kept; the SDK also hands keyWord back in the clicked SnsPlatform,
     * but here the listener only ever gets showWord.
     */
    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        buttons.add(showWord);
        buttonIcons.add(icon);
        return this;
    }

    public void open() {
        final int platforms = displayList.size();
        List<String> labels = new ArrayList<String>();
        final List<Integer> icons = new ArrayList<Integer>();
        for (SHARE_MEDIA media : displayList) {
            labels.add(media.toString());
            // Platform rows get no icon here, unlike the SDK's share board, which shows each
            // platform's own icon.
            icons.add(0);
        }
        for (int i = 0; i < buttons.size(); i++) {
            labels.add(activity.getString(resource(buttons.get(i), "string")));
            icons.add(resource(buttonIcons.get(i), "drawable"));
        }
        ArrayAdapter<String> board = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
                row.setCompoundDrawablePadding(16);
                return row;
            }
        };
        new AlertDialog.Builder(activity).setAdapter(board, new DialogInterface.OnClickListener() {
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

    /** The app's resource of that name and type; the SDK fails the same way when the app lacks it. */
    private int resource(String name, String type) {
        int id = activity.getResources().getIdentifier(name, type, activity.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }

    public void share() {
        if (callback != null) {
            callback.onError(platform, new IllegalStateException(platform + " client is not installed"));
        }
    }
}
