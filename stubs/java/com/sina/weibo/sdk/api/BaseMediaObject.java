// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; the version served on Maven Central,
// io.github.sinaweibosdk:core, no longer has the share/SSO classes that the app calls).
// Common type of what a share message carries as its media object.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
