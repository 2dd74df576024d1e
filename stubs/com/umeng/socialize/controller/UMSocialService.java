// Stand-in for Umeng social's UMSocialService (library not served; see stubs/ in the README).
// Nothing leaves the app: a share completes with code 200, and QQ / WeChat sign-in answers with
// an open id and a profile made from the platform. Listeners are called on the main thread after
// the call returns, onStart first and onComplete in a later message.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private static final int STATUS_OK = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseShareContent mShareContent;

    UMSocialService() {
    }

    public void setShareMedia(BaseShareContent content) {
        mShareContent = content;
    }

    /** Completes the share with code 200. Without a platform there is nothing to share and no callback. */
    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        if (platform == null) {
            return;
        }
        startThenComplete(() -> listener.onStart(), () -> listener.onComplete(platform, STATUS_OK, new SocializeEntity()));
    }

    /** Signs in at once: the bundle carries the platform's open id under "openid". */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        startThenComplete(() -> listener.onStart(platform), () -> {
            Bundle value = new Bundle();
            value.putString("openid", openId(platform));
            listener.onComplete(value, platform);
        });
    }

    /**
     * Answers status 200 with a profile in the platform's own key names: WeChat gives nickname,
     * sex (Integer, 1 = male), headimgurl and openid; QQ gives screen_name, gender ("男"/"女"),
     * profile_image_url and openid. The avatar is a picture of the backend replacement (the
     * dalvano.endpoint setting): no outside picture is named.
     */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        startThenComplete(() -> listener.onStart(), () -> listener.onComplete(STATUS_OK, profile(platform)));
    }

    /** Posts start to the main thread, and complete in a later message. */
    private void startThenComplete(Runnable start, Runnable complete) {
        mHandler.post(() -> {
            start.run();
            mHandler.post(complete);
        });
    }

    private static String openId(SHARE_MEDIA platform) {
        return platform.name().toLowerCase() + "-openid-1";
    }

    private static String avatarUrl() {
        return System.getProperty("dalvano.endpoint", "https://api.example") + "/img/avatar0.png";
    }

    private static Map<String, Object> profile(SHARE_MEDIA platform) {
        Map<String, Object> info = new HashMap<>();
        info.put("openid", openId(platform));
        if (platform == SHARE_MEDIA.WEIXIN) {
            info.put("nickname", "微信用户");
            info.put("sex", 1);
            info.put("headimgurl", avatarUrl());
        } else {
            info.put("screen_name", "QQ用户");
            info.put("gender", "男");
            info.put("profile_image_url", avatarUrl());
        }
        return info;
    }
}
