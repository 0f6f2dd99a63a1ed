/*
 * Reacts to connectivity broadcasts by telling PushService to reconnect when the network is up and
 * to cancel reconnecting when it is down. It acts only while the "isStarted" preference is true.
 */
package com.tallario.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallario.utils.PreferenceUtils;

public class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnect = false;
        // A missing NetworkInfo extra is treated as disconnected.
        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            isConnect = false;
        } else {
            isConnect = info.isConnected();
        }
        // If the push service was never marked as started, connectivity changes are ignored.
        boolean isStarted = PreferenceUtils.getBoolean(context, "isStarted", false);
        if (isStarted) {
            if (isConnect) {
                //网络可用
                System.out.println("------actionReconnect");
                PushService.actionReconnect(context);
            } else {
                //网络不可用
                System.out.println("------actionCancelReconnect");
                PushService.actionCancelReconnect(context);
            }
        }
    }
}
