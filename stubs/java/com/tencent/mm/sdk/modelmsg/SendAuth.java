// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
// A sign-in answer travels to the app's WXEntryActivity as intent extras (toBundle); the
// stand-in's handleIntent reads it back. No WeChat client is here to send one: only a test can.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    /** Type of a sign-in response (what handlers compare getType() with). */
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        static final String CODE = "_standin_sendauth_code";
        static final String STATE = "_standin_sendauth_state";
        static final String ERR = "_standin_sendauth_errcode";

        /** The authorization code that the app exchanges at api.weixin.qq.com. */
        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle b) {
            code = b.getString(CODE);
            state = b.getString(STATE);
            errCode = b.getInt(ERR);
        }

        public static boolean isIn(Bundle b) {
            return b != null && b.containsKey(CODE);
        }

        public void toBundle(Bundle b) {
            b.putString(CODE, code);
            b.putString(STATE, state);
            b.putInt(ERR, errCode);
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
