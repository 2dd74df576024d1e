// Stand-in for Baidu push's CustomPushNotificationBuilder (library not served; see stubs/ in the README).
package com.baidu.android.pushservice;

/** The look of push notifications; no push messages arrive in this stand-in, so none is kept. */
public class CustomPushNotificationBuilder {
    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
    }

    public void setNotificationFlags(int flags) {
    }

    public void setNotificationDefaults(int defaults) {
    }

    public void setStatusbarIcon(int icon) {
    }

    public void setLayoutDrawable(int drawable) {
    }
}
