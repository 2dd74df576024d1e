// Stand-in for the WeChat SDK's WXAPIFactory (old package not served; see stubs/ in the README).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context);
    }
}
