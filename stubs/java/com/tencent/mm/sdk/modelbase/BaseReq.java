// Stand-in for the WeChat SDK request base (BaseReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
