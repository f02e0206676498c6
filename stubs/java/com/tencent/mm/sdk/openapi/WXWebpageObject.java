// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
