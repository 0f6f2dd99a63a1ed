// Stand-in for the Huawei HMS agent push result handler (GetTokenHandler).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
