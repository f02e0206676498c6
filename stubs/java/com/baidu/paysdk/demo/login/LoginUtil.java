// Stand-in for the Baidu wallet SDK's login glue (com.baidu.paysdk.demo.login): passes a Baidu
// account to the wallet. The wallet here has no account service, so it keeps none and stays
// logged out (see BaiduWallet).
package com.baidu.paysdk.demo.login;

import android.content.Context;

public class LoginUtil {

    public static void setAccountAll(Context context, String uid, String displayName, String bduss, int type) {
    }

    public static void logout(Context context) {
    }
}
