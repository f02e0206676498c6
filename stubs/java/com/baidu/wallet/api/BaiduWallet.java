// Stand-in for the Baidu wallet SDK (com.baidu.wallet, not served by any registry reached here).
// No Baidu account signs in here (isLogin() is false) and no payment can be made: doPay() answers
// the callback, on the main thread, with state 2 (cancelled), so every order stays unpaid. Only a
// test may call answerPaidForTest(true) to make it answer state 0 (paid).
package com.baidu.wallet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.PayCallBack;
import com.baidu.paysdk.demo.login.Login;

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

    public void doPay(Context context, String orderInfo, final PayCallBack callBack, Map<String, String> extras) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callBack.onPayResult(0, "支付成功");
                } else {
                    callBack.onPayResult(2, "取消");
                }
            }
        });
    }
}
