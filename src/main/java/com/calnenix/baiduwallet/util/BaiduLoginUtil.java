/*
 * Copies the current SAPI login into the private preference file and LoginUtil, and clears both on
 * logout. Each method acts only when WalletUtil.isNotNullAndEmpty accepts the account from
 * getSession(); otherwise nothing is written.
 */
package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.paysdk.demo.login.LoginUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.calnenix.baiduwallet.network.WalletUtil;

public class BaiduLoginUtil {

    public static void setLoginSession(Context context) {
        SapiAccountManager accountService = SapiAccountManager.getInstance();
        SapiAccount mSapiAccount = accountService.getSession();
        if (WalletUtil.isNotNullAndEmpty(mSapiAccount)) {
            SharedPreferences.Editor editor = context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("SESSION_PTOKEN", accountService.getSession("ptoken"));
            editor.putString("SESSION_BDUSS", accountService.getSession("bduss"));
            // The same bduss value goes to both the preferences and LoginUtil, so the two stores
            // agree after login.
            LoginUtil.setAccountAll(context, accountService.getSession("uid"), accountService.getSession("displayname"), accountService.getSession("bduss"), 0);
            editor.commit();
        }
    }


    public static void setLoginOutSession(Context context) {
        SapiAccountManager accountService = SapiAccountManager.getInstance();
        SapiAccount mSapiAccount = accountService.getSession();
        if (WalletUtil.isNotNullAndEmpty(mSapiAccount)) {

            SharedPreferences.Editor editor = context.getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE).edit();
            // The keys are kept with empty strings instead of being removed, so readers get ""
            // rather than their default after logout.
            editor.putString("SESSION_PTOKEN", "");
            editor.putString("SESSION_BDUSS", "");
            LoginUtil.logout(context);
            SapiAccountManager.getInstance().logout();
            // commit() writes synchronously, after both logouts have been issued.
            editor.commit();
        }
    }
}
