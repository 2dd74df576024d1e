// Stand-in for Umeng social's QZoneShareContent (library not served; see stubs/ in the README).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
