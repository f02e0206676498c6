// Stand-in for the Baidu wallet SDK (com.baidu.wallet, not served by any registry reached here).
// No Baidu account signs in here (isLogin() is false) and no payment can be made: doPay() answers
// the callback, on the main thread, with state 2 (cancelled), so every order stays unpaid. Only a
// test may call answerPaidForTest(true): doPay then pays the order at the cashier address it is
// given (the order info, as Baidu's recharge server hands it out) and answers state 0 (paid), or
// state 6 (failed) when the cashier refuses.
package com.baidu.wallet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.demo.login.Login;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BaiduWallet {

    private static final BaiduWallet INSTANCE = new BaiduWallet();

    private static boolean paidForTest;

    /** For tests only. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void initWallet(Login login) {
    }

    public boolean isLogin() {
        return false;
    }

    public int getLoginType() {
        return 0;
    }

    public String getLoginToken() {
        return null;
    }

    public void doPay(Context context, final String orderInfo, final PayCallBack callBack, Map<String, String> extras) {
        final boolean paid = paidForTest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean accepted = paid && pay(orderInfo);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!paid) {
                            callBack.onPayResult(2, "取消");
                        } else if (accepted) {
                            callBack.onPayResult(0, "支付成功");
                        } else {
                            callBack.onPayResult(6, "支付失败");
                        }
                    }
                });
            }
        }).start();
    }

    /** The cashier takes the payment of the order: whether it answered ret 0. */
    private static boolean pay(String cashierUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(cashierUrl).openConnection();
            conn.setRequestMethod("POST");
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return "0".equals(new JSONObject(body.toString("UTF-8")).optString("ret"));
        } catch (Exception e) {
            return false;
        }
    }
}
