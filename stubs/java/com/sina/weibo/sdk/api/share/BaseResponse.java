// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; the version served on Maven Central,
// io.github.sinaweibosdk:core, no longer has the share/SSO classes that the app calls).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0: ok, 1: cancelled, 2: failed. */
    public int errCode;
    public String errMsg;
}
