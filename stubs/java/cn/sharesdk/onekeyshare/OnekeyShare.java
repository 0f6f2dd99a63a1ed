// Stand-in for ShareSDK's one-key share board: show() lists the platforms; a chosen platform's client is not
// installed, so the content hook runs and the listener gets an error.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "SinaWeibo", "QQ"};
    private final Platform.ShareParams params = new Platform.ShareParams();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /**
     * Ignored here, like the title, title url, image path, url, theme and dialog-mode settings,
     * all of which the real OnekeyShare uses.
     */
    public void setAddress(String address) {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImagePath(String path) {
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Platform platform = new Platform(PLATFORMS[which]);
                if (customizeCallback != null) customizeCallback.onShare(platform, params);
                // Every chosen platform fails here; the real board shares through the platform and
                // can report completion.
                if (callback != null) callback.onError(platform, 9, new IllegalStateException("client not installed"));
            }
        }).show();
    }
}
