// Stand-in for the Umeng push notification click handler: a click with a custom action goes to dealWithCustomAction, else to openActivity.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void openActivity(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    void handleClick(Context context, UMessage msg) {
        if (msg.custom != null) {
            dealWithCustomAction(context, msg);
        } else {
            openActivity(context, msg);
        }
    }
}
