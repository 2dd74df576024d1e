// Stand-in for Umeng social's SHARE_MEDIA platform enum (library not served; see stubs/ in the README).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
