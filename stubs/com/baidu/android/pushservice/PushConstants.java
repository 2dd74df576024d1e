// Stand-in for Baidu push's broadcast protocol constants (library not served; see stubs/ in the README).
package com.baidu.android.pushservice;

/** Action and extras of the bind broadcast that PushManager sends to the app's PushMessageReceiver. */
public final class PushConstants {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";

    private PushConstants() {
    }
}
