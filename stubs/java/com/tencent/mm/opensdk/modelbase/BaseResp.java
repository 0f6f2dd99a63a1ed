// Stand-in for the WeChat SDK response base (BaseResp) and its error codes.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }
}
