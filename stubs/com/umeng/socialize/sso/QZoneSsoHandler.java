// Stand-in for Umeng social's QZoneSsoHandler (library not served; see stubs/ in the README).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
