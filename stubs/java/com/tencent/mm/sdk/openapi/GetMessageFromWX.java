// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {

    public static class Req extends BaseReq {

        /** Reads the request that WeChat put into an intent's extras. */
        public Req(Bundle bundle) {
            if (bundle != null) {
                transaction = bundle.getString("_wxapi_basereq_transaction");
            }
        }
    }
}
