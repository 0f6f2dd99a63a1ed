// Stand-in for the Huawei HMS agent push result handler (DeleteTokenHandler).
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rst);
}
