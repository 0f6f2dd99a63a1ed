// Stand-in for the WeChat SDK request base (BaseReq).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
