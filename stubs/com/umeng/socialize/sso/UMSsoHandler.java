// Stand-in for Umeng social's platform handler base (library not served; see stubs/ in the README).
package com.umeng.socialize.sso;

/** A platform's handler; adding it to the SDK changes nothing in this stand-in. */
public abstract class UMSsoHandler {
    public void addToSocialSDK() {
    }
}
