// Stand-in for the Tencent live SDK base (TXLiveBase): holds the app's log listener.
package com.tencent.rtmp;

public class TXLiveBase {
    private static final TXLiveBase instance = new TXLiveBase();

    public ITXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return instance;
    }
}
