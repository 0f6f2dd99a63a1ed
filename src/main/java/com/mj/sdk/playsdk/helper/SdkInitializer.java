/*
 * Process-wide singleton that keeps the application context, hands it to App when first made, and
 * checks network state on request. Later getInstance calls ignore the context they pass.
 */
package com.mj.sdk.playsdk.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.jalvarix.sdk.common.App;

/**
 * Sets up the VR SDK and reports on the main thread whether the network is there.
 */
public class SdkInitializer {

    public interface InitCallback {
        void onInitResult(boolean success);
    }

    private static SdkInitializer instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SdkInitializer(Context context) {
        // The application context outlives any activity passed in.
        this.context = context.getApplicationContext();
        App.setContext(this.context);
    }

    public static synchronized SdkInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new SdkInitializer(context);
        }
        return instance;
    }

    public void init(final InitCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        // The state is read now on the calling thread but delivered by a post to the main looper,
        // so the callback always runs later on the main thread, even when init is called there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onInitResult(online);
            }
        });
    }
}
