// Stand-in for Umeng social's platform handler base (library not served; see stubs/ in the README).
package com.umeng.socialize.sso;

import android.content.Context;

/** Holds a platform's app id and key; adding it to the SDK changes nothing in this stand-in. */
public abstract class UMSsoHandler {
    protected final Context mContext;
    protected final String mAppId;
    protected final String mAppKey;

    protected UMSsoHandler(Context context, String appId, String appKey) {
        mContext = context;
        mAppId = appId;
        mAppKey = appKey;
    }

    public void addToSocialSDK() {
    }
}
