// Stand-in for the WeChat SDK's BaseReq (old package not served; see stubs/ in the README).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
