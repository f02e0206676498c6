// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
// Responses of the older share API.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
