// Stand-in for Umeng social's SocializeEntity (library not served; see stubs/ in the README).
package com.umeng.socialize.bean;

/** Handed to SnsPostListener.onComplete; carries nothing in this stand-in. */
public class SocializeEntity {
}
