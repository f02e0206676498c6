// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
// The app has handlers written against both generations of the SDK (openapi.BaseReq/BaseResp and
// modelbase.BaseReq/BaseResp), so each pair is a default method here and a handler overrides the
// pair it was written for.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    default void onReq(BaseReq req) {
    }

    default void onResp(BaseResp resp) {
    }

    default void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
    }

    default void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
    }
}
