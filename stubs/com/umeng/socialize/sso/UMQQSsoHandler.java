// Stand-in for Umeng social's UMQQSsoHandler (library not served; see stubs/ in the README).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
