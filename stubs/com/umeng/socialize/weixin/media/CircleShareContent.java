// Stand-in for Umeng social's CircleShareContent (library not served; see stubs/ in the README).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
