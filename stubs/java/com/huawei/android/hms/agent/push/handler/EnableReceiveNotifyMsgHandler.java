// Stand-in for the Huawei HMS agent push result handler (EnableReceiveNotifyMsgHandler).
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rst);
}
