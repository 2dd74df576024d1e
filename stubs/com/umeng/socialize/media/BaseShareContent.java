// Stand-in for Umeng social's base share content (library not served; see stubs/ in the README).
package com.umeng.socialize.media;

/** Link, title and image of one share (not its text); the subclass names the target platform. */
public abstract class BaseShareContent {
    private String mTargetUrl;
    private String mTitle;
    private UMImage mShareMedia;

    public void setShareContent(String shareContent) {
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setShareMedia(UMImage shareMedia) {
        mShareMedia = shareMedia;
    }

    public UMImage getShareMedia() {
        return mShareMedia;
    }
}
