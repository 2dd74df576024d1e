// Stand-in for Umeng social's QQShareContent (library not served; see stubs/ in the README).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
