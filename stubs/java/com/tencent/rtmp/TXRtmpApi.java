// Stand-in for the Tencent RTMP SDK info (TXRtmpApi): there is no live SDK here, so it has no version.
package com.tencent.rtmp;

public class TXRtmpApi {
    public static int[] getSDKVersion() {
        return null;
    }
}
