// Stand-in for the WeChat SDK's BaseResp (old package not served; see stubs/ in the README).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
