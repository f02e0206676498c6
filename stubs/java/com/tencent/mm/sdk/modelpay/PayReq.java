// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
