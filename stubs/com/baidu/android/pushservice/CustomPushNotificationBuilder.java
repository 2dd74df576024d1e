// Stand-in for Baidu push's CustomPushNotificationBuilder (library not served; see stubs/ in the README).
package com.baidu.android.pushservice;

/** The look of push notifications: layout and view ids, flags, defaults and icons. */
public class CustomPushNotificationBuilder {
    private final int mLayoutId;
    private final int mIconId;
    private final int mTitleId;
    private final int mTextId;
    private int mNotificationFlags;
    private int mNotificationDefaults;
    private int mStatusbarIcon;
    private int mLayoutDrawable;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        mLayoutId = layoutId;
        mIconId = iconId;
        mTitleId = titleId;
        mTextId = textId;
    }

    public void setNotificationFlags(int flags) {
        mNotificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mNotificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        mLayoutDrawable = drawable;
    }
}
