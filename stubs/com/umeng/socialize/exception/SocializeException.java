// Stand-in for Umeng social's SocializeException (library not served; see stubs/ in the README).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
