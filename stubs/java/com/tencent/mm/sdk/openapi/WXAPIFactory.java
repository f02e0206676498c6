// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
// No WeChat client is reachable here: the API reports WeChat missing, sends no share, sign-in or
// pay request, and so no payment is ever made (sign-in never succeeds). Only a test may call
// answerPaidForTest(true): WeChat then counts as installed, and a pay request is paid as the
// WeChat client pays it: at WeChat Pay (the stand-in server's api.weixin.qq.com/pay/clientpay,
// which checks the request's prepay id and sign and tells the merchant's server); when it is
// paid, sendReq is true and the next handleIntent() hands the handler a pay response with
// errCode 0 (paid). A sign-in answer (SendAuth.Resp, put in the intent by a test) is handed to the
// handler as it is.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class WXAPIFactory {

    /** Type of a pay response (what handlers compare getType() with). */
    public static final int TYPE_PAY = 5;

    /** Where the WeChat client pays (its stand-in, on the stand-in server). */
    private static final String PAY_URL = "https://api.weixin.qq.com/pay/clientpay";

    private static boolean paidForTest;
    private static boolean payPending;

    /** For tests only. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
        payPending = false;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoClientAPI();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoClientAPI();
    }

    private static class NoClientAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return paidForTest;
        }

        @Override
        public boolean isWXAppInstalled() {
            return paidForTest;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return paidForTest;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d("WXAPI", "no WeChat client: request not sent");
            return false;
        }

        @Override
        public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
            if (paidForTest && req instanceof PayReq && pay((PayReq) req)) {
                payPending = true;
                return true;
            }
            Log.d("WXAPI", "no WeChat client: request not sent");
            return false;
        }

        /** WeChat Pay pays the request's prepay order: true when it answers errcode 0. */
        private boolean pay(PayReq req) {
            try {
                String form = "appid=" + enc(req.appId) + "&partnerid=" + enc(req.partnerId) + "&prepayid=" + enc(req.prepayId)
                        + "&package=" + enc(req.packageValue) + "&noncestr=" + enc(req.nonceStr)
                        + "&timestamp=" + enc(req.timeStamp) + "&sign=" + enc(req.sign);
                HttpURLConnection c = (HttpURLConnection) new URL(PAY_URL).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
                JSONObject answer = new JSONObject(in.hasNext() ? in.next() : "{}");
                in.close();
                Log.d("WXAPI", "WeChat Pay: " + answer);
                return answer.optInt("errcode", -1) == 0;
            } catch (Exception e) {
                Log.d("WXAPI", "WeChat Pay not reached", e);
                return false;
            }
        }

        private String enc(String s) throws Exception {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (SendAuth.Resp.isIn(intent.getExtras())) {
                handler.onResp(new SendAuth.Resp(intent.getExtras()));
                return true;
            }
            if (!payPending) {
                return false;
            }
            payPending = false;
            com.tencent.mm.sdk.modelbase.BaseResp resp = new com.tencent.mm.sdk.modelbase.BaseResp() {
                @Override
                public int getType() {
                    return TYPE_PAY;
                }
            };
            resp.errCode = 0;
            handler.onResp(resp);
            return true;
        }
    }
}
