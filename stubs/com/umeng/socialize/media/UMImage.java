// Stand-in for Umeng social's UMImage (library not served; see stubs/ in the README).
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given by its URL; nothing is downloaded. */
public class UMImage {
    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
