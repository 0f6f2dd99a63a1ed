// Stand-in for the Tencent live SDK log listener (ITXLiveBaseListener).
package com.tencent.rtmp;

public interface ITXLiveBaseListener {
    void OnLog(int level, String tag, String log);
}
