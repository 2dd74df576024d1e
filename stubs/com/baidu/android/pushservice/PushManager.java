// Stand-in for Baidu push's PushManager (library not served; see stubs/ in the README). No push
// server is contacted: startWork binds at once, answered by a broadcast to the app's own
// PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    /**
     * Sends the bind result (error code 0) to the app's receiver. The channel and user ids are
     * derived from the app's package and api key, so they stay the same across starts.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        String seed = context.getPackageName() + "/" + apiKey;
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(Math.abs(apiKey.hashCode())));
        intent.putExtra(PushConstants.EXTRA_USER_ID, "user-" + Integer.toHexString(seed.hashCode()));
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, "channel-" + Integer.toHexString(seed.hashCode()));
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
    }

    public static void setDefaultNotificationBuilder(Context context, CustomPushNotificationBuilder builder) {
    }
}
