// Stand-in for the Huawei push receiver: a broadcast with extra "token", "pushMsg" (bytes), "event" or "pushState" reaches onToken, onPushMsg, onEvent or onPushState.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The stub dispatches on which extra is present, not on the broadcast action as Huawei's
        // receiver does; an unknown event name makes Event.valueOf throw.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (extras.containsKey("token")) {
            onToken(context, extras.getString("token"), extras);
        } else if (extras.containsKey("pushMsg") && extras.get("pushMsg") instanceof byte[]) {
            onPushMsg(context, extras.getByteArray("pushMsg"), extras);
        } else if (extras.containsKey("event")) {
            onEvent(context, Event.valueOf(extras.getString("event")), extras);
        } else if (extras.containsKey("pushState")) {
            onPushState(context, extras.getBoolean("pushState"));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
