// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public int profileType;
        public String extMsg;
    }
}
