// Stand-in for the Umeng share/sign-in API: no platform client is installed, so sign-in reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, 0, new IllegalStateException(platform + " client is not installed"));
        }
    }

    /**
     * Ignored here; the SDK's version passes the result on to the waiting platform listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
