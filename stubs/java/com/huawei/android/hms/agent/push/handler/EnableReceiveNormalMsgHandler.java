// Stand-in for the Huawei HMS agent push result handler (EnableReceiveNormalMsgHandler).
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNormalMsgHandler {
    void onResult(int rst);
}
