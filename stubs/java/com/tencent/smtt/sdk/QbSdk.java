// Stand-in for the Tencent X5 QbSdk: there is no X5 core, so pages use the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            // Both callbacks run at once on the calling thread and always report false, whereas
            // the X5 SDK reports after loading its core in the background.
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static long getApkFileSize(Context context) {
        return 0;
    }
}
